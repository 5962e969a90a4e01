package com.skt.wifiagent.assist;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.math.BigDecimal;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Celizion4Utility
  implements AssistParameter
{
  public static final byte TYPE_2G = 1;
  public static final byte TYPE_3G = 0;
  public static final byte TYPE_LTE = 2;
  public static final String MODEL_M250S = "SHW-M250S";
  public static final String MODEL_M110S = "SHW-M110S";
  public static final String MODEL_M100S = "SHW-M100S";
  public static final String MODEL_M180S = "SHW-M180S";

  // right-pads the value with zeros to 9 digits and scales it down by 10^7
  protected static double scaleCoordinate9(int value)
  {
    String str = String.valueOf(value);
    if (str.length() != 9)
    {
      for (int i = str.length(); i < 9; i++)
      {
        str = new StringBuilder(String.valueOf(str)).append("0").toString();
      }
    }
    return new BigDecimal(str).divide(new BigDecimal(10000000.0D)).doubleValue();
  }

  protected static int getDeviceType()
  {
    int i = 1;
    if (!TextUtils.isEmpty(Build.DEVICE))
    {
      if (Build.DEVICE.equals("SHW-M100S"))
        i = 3;
      else if ((!Build.DEVICE.equals("SHW-M110S")) && (Build.DEVICE.equals("SHW-M250S")))
      {
      }
    }
    return i;
  }

  protected static int getCellId(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null)
    {
      switch (getNetworkType(context))
      {
      case TYPE_3G:
        return -1;
      case TYPE_2G:
      case TYPE_LTE:
        CellLocation cellLocation = telephonyManager.getCellLocation();
        return (cellLocation instanceof GsmCellLocation) ? ((GsmCellLocation)cellLocation).getCid() : -1;
      default:
        break;
      }
    }
    return -1;
  }

  protected static boolean isNetworkAvailable(Context context, AssistLogger assistLogger)
  {
    NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    boolean bool;
    if (networkInfo == null)
    {
      bool = false;
      return bool;
    }
    if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting()))
    {
      assistLogger.info("HPS", new StringBuilder("current active [network:").append(networkInfo.getTypeName()).append("] is online. [OK]").toString());
      bool = true;
    }else
    {
      assistLogger.warn("HPS", new StringBuilder("current active [network:").append(networkInfo.getTypeName()).append("] is offline. [NOK]").toString());
      bool = false;
    }
    return bool;
  }

  protected static byte[] encryptMsid(Context context, boolean masked)
    throws AssistException
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    byte[] plain = new byte[16];
    byte[] encrypted = new byte[18];
    if ((telephonyManager != null) && (!TextUtils.isEmpty(telephonyManager.getLine1Number())))
    {
      String str = telephonyManager.getLine1Number();
      telephonyManager.getCellLocation();
      if (str.startsWith("+82"))
      {
        String localNumber = "0" + str.substring(3, str.length());
        try {
          throw new AssistException("KT USIM detected.");
        } catch (Exception exception) {
        }
        str = localNumber;
      }
      System.arraycopy(str.getBytes(), 0, plain, 0, str.length());
      if (masked)
      {
        // hide the leading digits behind '*'
        byte[] mask = { 42, 42, 42, 42, 42, 42, 42, 42, 42, 42 };
        System.arraycopy(mask, 0, plain, 0, mask.length);
      }
    }
    try
    {
      byte[] keyBytes = "MSID_AES_KEY_16B".getBytes("UTF-8");
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      IvParameterSpec ivSpec = new IvParameterSpec("ABC1234567890DEF".getBytes());
      cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
      byte[] cipherText = cipher.doFinal(plain);
      System.arraycopy(cipherText, 0, encrypted, 0, 16);
      return encrypted;
    }
    catch (Exception exception)
    {
      throw new AssistException("error occured while encrypt msid.");
    }
  }

  protected static byte[] encodeSsid(String value)
  {
    byte[] bytes = new byte[32];
    if ((value != null) && (value.length() > 0))
    {
      byte[] raw = value.getBytes();
      System.arraycopy(raw, 0, bytes, 0, raw.length <= 32 ? raw.length : 32);
    }
    return bytes;
  }

  // right-pads the value with zeros to 10 digits and scales it down by 10^7
  protected static double scaleCoordinate10(int value)
  {
    String str = String.valueOf(value);
    if (str.length() != 10)
    {
      for (int i = str.length(); i < 10; i++)
      {
        str = new StringBuilder(String.valueOf(str)).append("0").toString();
      }
    }
    return new BigDecimal(str).divide(new BigDecimal(10000000.0D)).doubleValue();
  }

  protected static int getScanInterval()
  {
    int i = 10000;
    if (!TextUtils.isEmpty(Build.DEVICE))
    {
      if (Build.DEVICE.equals("SHW-M100S"))
        i = 5000;
      else if (Build.DEVICE.equals("SHW-M110S"))
        i = 5000;
      else if (Build.DEVICE.equals("SHW-M250S"))
        i = 5000;
    }
    return i;
  }

  protected static short getMcc(Context context)
  {
    String str = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    short s;
    if (str != null)
    {
      if (str.length() >= 5)
        s = Short.parseShort(str.substring(0, 3));
      else
        s = 450;
    }
    else
      s = 450;
    return s;
  }

  protected static boolean isMobileNetworkAvailable(Context context, AssistLogger assistLogger)
  {
    NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    boolean bool;
    if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting()))
    {
      assistLogger.info("HPS", "network Mobile [OK]");
      bool = true;
    }else
    {
      assistLogger.warn("HPS", "network Mobile [NOK]");
      bool = false;
    }
    return bool;
  }

  protected static byte getNetworkType(Context context)
  {
    int k = getRawNetworkType(context);
    byte b;
    switch (k)
    {
    case TelephonyManager.NETWORK_TYPE_GPRS:
    case TelephonyManager.NETWORK_TYPE_EDGE:
    case TelephonyManager.NETWORK_TYPE_UMTS:
    case TelephonyManager.NETWORK_TYPE_HSDPA:
    case TelephonyManager.NETWORK_TYPE_HSUPA:
    case TelephonyManager.NETWORK_TYPE_HSPA:
      b = TYPE_2G;
      break;
    case TelephonyManager.NETWORK_TYPE_CDMA:
    case TelephonyManager.NETWORK_TYPE_EVDO_0:
    case TelephonyManager.NETWORK_TYPE_EVDO_A:
    case TelephonyManager.NETWORK_TYPE_1xRTT:
    case TelephonyManager.NETWORK_TYPE_EVDO_B:
      b = TYPE_3G;
      break;
    case TelephonyManager.NETWORK_TYPE_LTE:
      b = TYPE_LTE;
      break;
    default:
      b = TYPE_2G;
      break;
    }
    return b;
  }

  protected static int getRetryLimit()
  {
    int i = 2;
    if ((TextUtils.isEmpty(Build.DEVICE)) || (Build.DEVICE.equals("SHW-M100S")) || (Build.DEVICE.equals("SHW-M110S"))
        || (!Build.DEVICE.equals("SHW-M250S")))
    {
    }
    return i;
  }

  protected static void enableConfiguredNetworks(Context context, AssistLogger assistLogger)
  {
    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks())
    {
      assistLogger.verbose("HPS", new StringBuilder("Enable AP ssid=").append(configuration.SSID).toString());
      if (!wifiManager.enableNetwork(configuration.networkId, false))
      {
        assistLogger.warn("HPS", "enableNetwork false, " + "networkId=" + configuration.networkId + ", " + "ssid=" + configuration.SSID);
      }
    }
  }

  private static String getPhoneNumber(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String str;
    if ((telephonyManager != null) && (!TextUtils.isEmpty(telephonyManager.getLine1Number())))
    {
      str = telephonyManager.getLine1Number();
      str = str.replace("+", "0");
    }else
      str = null;
    return str;
  }

  protected static void disableConfiguredNetworks(Context context, AssistLogger assistLogger)
  {
    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks())
    {
      assistLogger.verbose("HPS", new StringBuilder("Disable AP ssid=").append(configuration.SSID).toString());
      if (!wifiManager.disableNetwork(configuration.networkId))
      {
        assistLogger.warn("HPS", "disableNetwork false, " + "networkId=" + configuration.networkId + ", " + "ssid=" + configuration.SSID);
      }
    }
  }

  protected static byte[] getModelBytes()
  {
    byte[] modelBytes = new byte[16];
    byte[] rawModel = Build.MODEL.getBytes();
    System.arraycopy(rawModel, 0, modelBytes, 0, rawModel.length <= 16 ? rawModel.length : 16);
    return modelBytes;
  }

  // device profile of the request frame: the 18-byte encrypted MSID, then the 16-byte model name
  protected static byte[] getDeviceProfile(Context context, boolean masked)
    throws AssistException
  {
    byte[] profile = new byte[34];
    System.arraycopy(encryptMsid(context, masked), 0, profile, 0, 18);
    System.arraycopy(getModelBytes(), 0, profile, 18, 16);
    return profile;
  }

  // two reserved bytes between the SLP version and the cell id
  protected static byte[] getMpc()
  {
    return new byte[2];
  }

  private static int getRawNetworkType(Context context)
  {
    return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
  }

  private static boolean isSdkAtLeast5()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
  }

  protected static byte[] getEmailId(Context context, AssistLogger assistLogger)
  {
    byte[] appIdBytes = new byte[52];
    String str = context.getPackageName();
    if ((str != null) && (str.length() > 0))
    {
      System.arraycopy(str.getBytes(), 0, appIdBytes, 0, str.length() <= 52 ? str.length() : 52);
    }
    assistLogger.debug("HPS", new StringBuilder("appid=").append(str).toString());
    return appIdBytes;
  }

  private static void logAllNetworkInfo(Context context, AssistLogger assistLogger)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
    for (int i = 0; i < networkInfos.length; i++)
    {
      assistLogger.debug("HPS", "Network Info[" + i + "]=" + networkInfos[i].toString());
    }
  }

  private static boolean isSpecialSubscriber(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String str;
    if (telephonyManager == null)
    {
      str = "0";
    }
    else
    {
      str = telephonyManager.getSubscriberId();
      if (str == null)
        str = "0";
    }
    boolean bool;
    if (!str.startsWith("45005"))
      bool = false;
    else if (!isSdkAtLeast5())
      bool = false;
    else if (Build.MODEL.equals("X10i"))
      bool = false;
    else
      bool = true;
    return bool;
  }

  private static boolean hasTargetSubscriber(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String str;
    if (telephonyManager == null)
    {
      str = "0";
    }
    else
    {
      str = telephonyManager.getSubscriberId();
      if (str == null)
        str = "0";
    }
    return str.startsWith("45005");
  }

  private static boolean isWifiOnline(Context context, AssistLogger assistLogger)
  {
    NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    boolean bool;
    if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting()))
    {
      assistLogger.info("HPS", "network Wi-Fi [OK]");
      bool = true;
    }else
    {
      assistLogger.warn("HPS", "network Wi-Fi [NOK]");
      bool = false;
    }
    return bool;
  }
}
