/*
 * Static helpers that read device, telephony and connectivity state and build fixed-width byte
 * fields. The device name sets the scan timing (getScanInterval, getDeviceType, getRetryLimit)
 * that AssistWifi uses. getNetworkType maps Android network types onto three codes, and getCellId
 * relies on that mapping. The byte helpers return arrays of fixed length, truncated or
 * zero-padded: encryptMsid, getModelBytes, getDeviceProfile, encodeSsid, getEmailId and getMpc.
 * The rest scale integer coordinates and report whether networks are available, logging through
 * AssistLogger.
 */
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
  /**
   * Codes returned by getNetworkType; getCellId returns -1 for TYPE_3G.
   */
  public static final byte TYPE_2G = 1;
  public static final byte TYPE_3G = 0;
  public static final byte TYPE_LTE = 2;
  /**
   * The helpers below compare Build.DEVICE against these same names as literals.
   */
  public static final String MODEL_M250S = "SHW-M250S";
  public static final String MODEL_M110S = "SHW-M110S";
  public static final String MODEL_M100S = "SHW-M100S";
  public static final String MODEL_M180S = "SHW-M180S";

  // right-pads the value with zeros to 9 digits and scales it down by 10^7
  protected static double scaleCoordinate9(int value)
  {
    // Example: 1271234 has 7 digits, becomes "127123400" and returns 12.71234. A minus sign counts
    // toward the length.
    String digits = String.valueOf(value);
    if (digits.length() != 9)
    {
      for (int i = digits.length(); i < 9; i++)
      {
        digits = new StringBuilder(String.valueOf(digits)).append("0").toString();
      }
    }
    // Dividing by a power of ten always terminates, so the exact BigDecimal divide cannot throw.
    return new BigDecimal(digits).divide(new BigDecimal(10000000.0D)).doubleValue();
  }

  /**
   * Returns 3 only for the MODEL_M100S name and 1 for every other or empty name; the last branch
   * sets nothing.
   */
  protected static int getDeviceType()
  {
    int deviceType = 1;
    if (!TextUtils.isEmpty(Build.DEVICE))
    {
      if (Build.DEVICE.equals("SHW-M100S"))
        deviceType = 3;
      else if ((!Build.DEVICE.equals("SHW-M110S")) && (Build.DEVICE.equals("SHW-M250S")))
      {
      }
    }
    return deviceType;
  }

  /**
   * Returns -1 when there is no TelephonyManager, for TYPE_3G, or when the location is not a
   * GsmCellLocation.
   */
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

  /**
   * A null active network returns false without logging; "connecting" counts as online.
   */
  protected static boolean isNetworkAvailable(Context context, AssistLogger assistLogger)
  {
    NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    boolean online;
    if (networkInfo == null)
    {
      return false;
    }
    if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting()))
    {
      assistLogger.info("HPS", new StringBuilder("current active [network:").append(networkInfo.getTypeName()).append("] is online. [OK]").toString());
      online = true;
    }else
    {
      assistLogger.warn("HPS", new StringBuilder("current active [network:").append(networkInfo.getTypeName()).append("] is offline. [NOK]").toString());
      online = false;
    }
    return online;
  }

  /**
   * The phone number is placed in a 16-byte zero-filled block and encrypted, giving 16 bytes
   * inside an 18-byte array. Without a number, the zero-filled block is encrypted.
   */
  protected static byte[] encryptMsid(Context context, boolean masked)
    throws AssistException
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    byte[] plain = new byte[16];
    byte[] encrypted = new byte[18];
    if ((telephonyManager != null) && (!TextUtils.isEmpty(telephonyManager.getLine1Number())))
    {
      String number = telephonyManager.getLine1Number();
      telephonyManager.getCellLocation();
      // Example: "+821012345678" becomes "01012345678".
      if (number.startsWith("+82"))
      {
        String localNumber = "0" + number.substring(3, number.length());
        try {
          throw new AssistException("KT USIM detected.");
        } catch (Exception exception) {
        }
        number = localNumber;
      }
      // The number must be at most 16 characters; a longer one makes arraycopy throw outside the
      // try.
      System.arraycopy(number.getBytes(), 0, plain, 0, number.length());
      if (masked)
      {
        // hide the leading digits behind '*'
        byte[] mask = { 42, 42, 42, 42, 42, 42, 42, 42, 42, 42 };
        System.arraycopy(mask, 0, plain, 0, mask.length);
      }
    }
    try
    {
      // The key and the IV are fixed 16-byte strings. NoPadding needs the input to be a multiple
      // of 16 bytes, which the plain block always is.
      byte[] keyBytes = "MSID_AES_KEY_16B".getBytes("UTF-8");
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      IvParameterSpec ivSpec = new IvParameterSpec("ABC1234567890DEF".getBytes());
      cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
      byte[] cipherText = cipher.doFinal(plain);
      // The last two bytes of the 18-byte result stay zero.
      System.arraycopy(cipherText, 0, encrypted, 0, 16);
      return encrypted;
    }
    catch (Exception exception)
    {
      throw new AssistException("error occured while encrypt msid.");
    }
  }

  /**
   * Uses the default charset, cuts at 32 bytes and zero-pads; null or empty input gives 32 zero
   * bytes.
   */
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
    // Example: 1271234 becomes "1271234000" and returns 127.1234. BigDecimal avoids the overflow
    // that int padding would cause.
    String digits = String.valueOf(value);
    if (digits.length() != 10)
    {
      for (int i = digits.length(); i < 10; i++)
      {
        digits = new StringBuilder(String.valueOf(digits)).append("0").toString();
      }
    }
    return new BigDecimal(digits).divide(new BigDecimal(10000000.0D)).doubleValue();
  }

  /**
   * 5000 ms for the three listed device names, 10000 ms otherwise.
   */
  protected static int getScanInterval()
  {
    int interval = 10000;
    if (!TextUtils.isEmpty(Build.DEVICE))
    {
      if (Build.DEVICE.equals("SHW-M100S"))
        interval = 5000;
      else if (Build.DEVICE.equals("SHW-M110S"))
        interval = 5000;
      else if (Build.DEVICE.equals("SHW-M250S"))
        interval = 5000;
    }
    return interval;
  }

  /**
   * Example: operator "12345" gives 123. Strings shorter than 5 characters, or null, give 450.
   * Non-digit characters make parseShort throw.
   */
  protected static short getMcc(Context context)
  {
    String operator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    short mcc;
    if (operator != null)
    {
      if (operator.length() >= 5)
        mcc = Short.parseShort(operator.substring(0, 3));
      else
        mcc = 450;
    }
    else
      mcc = 450;
    return mcc;
  }

  /**
   * Checks the mobile network itself, whichever network is active.
   */
  protected static boolean isMobileNetworkAvailable(Context context, AssistLogger assistLogger)
  {
    NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    boolean online;
    if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting()))
    {
      assistLogger.info("HPS", "network Mobile [OK]");
      online = true;
    }else
    {
      assistLogger.warn("HPS", "network Mobile [NOK]");
      online = false;
    }
    return online;
  }

  /**
   * Any unlisted type, unknown included, falls to TYPE_2G; for example NETWORK_TYPE_LTE gives 2.
   */
  protected static byte getNetworkType(Context context)
  {
    int rawType = getRawNetworkType(context);
    byte type;
    switch (rawType)
    {
    case TelephonyManager.NETWORK_TYPE_GPRS:
    case TelephonyManager.NETWORK_TYPE_EDGE:
    case TelephonyManager.NETWORK_TYPE_UMTS:
    case TelephonyManager.NETWORK_TYPE_HSDPA:
    case TelephonyManager.NETWORK_TYPE_HSUPA:
    case TelephonyManager.NETWORK_TYPE_HSPA:
      type = TYPE_2G;
      break;
    case TelephonyManager.NETWORK_TYPE_CDMA:
    case TelephonyManager.NETWORK_TYPE_EVDO_0:
    case TelephonyManager.NETWORK_TYPE_EVDO_A:
    case TelephonyManager.NETWORK_TYPE_1xRTT:
    case TelephonyManager.NETWORK_TYPE_EVDO_B:
      type = TYPE_3G;
      break;
    case TelephonyManager.NETWORK_TYPE_LTE:
      type = TYPE_LTE;
      break;
    default:
      type = TYPE_2G;
      break;
    }
    return type;
  }

  /**
   * Returns 2 whatever the device name.
   */
  protected static int getRetryLimit()
  {
    int retryLimit = 2;
    if ((TextUtils.isEmpty(Build.DEVICE)) || (Build.DEVICE.equals("SHW-M100S")) || (Build.DEVICE.equals("SHW-M110S"))
        || (!Build.DEVICE.equals("SHW-M250S")))
    {
    }
    return retryLimit;
  }

  /**
   * Passing false for disableOthers keeps the other saved networks enabled; failures are logged,
   * not thrown.
   */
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

  /**
   * Replaces every '+' with '0' ("+8210…" becomes "08210…"), unlike encryptMsid, which strips the
   * prefix. Returns null when there is no number.
   */
  private static String getPhoneNumber(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String number;
    if ((telephonyManager != null) && (!TextUtils.isEmpty(telephonyManager.getLine1Number())))
    {
      number = telephonyManager.getLine1Number();
      number = number.replace("+", "0");
    }else
      number = null;
    return number;
  }

  /**
   * Mirrors enableConfiguredNetworks; failures are only logged.
   */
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

  /**
   * Uses the default charset, cut at 16 bytes and zero-padded.
   */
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
    // Any exception from encryptMsid propagates.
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

  /**
   * Returns the raw TelephonyManager constant that getNetworkType maps.
   */
  private static int getRawNetworkType(Context context)
  {
    return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
  }

  /**
   * True on API level 5 and above.
   */
  private static boolean isSdkAtLeast5()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
  }

  /**
   * Fills a 52-byte zero-padded field with the app's package name, cut at 52 bytes.
   */
  protected static byte[] getEmailId(Context context, AssistLogger assistLogger)
  {
    byte[] appIdBytes = new byte[52];
    String packageName = context.getPackageName();
    if ((packageName != null) && (packageName.length() > 0))
    {
      System.arraycopy(packageName.getBytes(), 0, appIdBytes, 0, packageName.length() <= 52 ? packageName.length() : 52);
    }
    assistLogger.debug("HPS", new StringBuilder("appid=").append(packageName).toString());
    return appIdBytes;
  }

  /**
   * Logs each NetworkInfo at debug level, with its index.
   */
  private static void logAllNetworkInfo(Context context, AssistLogger assistLogger)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
    for (int i = 0; i < networkInfos.length; i++)
    {
      assistLogger.debug("HPS", "Network Info[" + i + "]=" + networkInfos[i].toString());
    }
  }

  /**
   * True only when the subscriber id starts with "45005", the API level is at least 5, and the
   * model is not the excluded name. A missing id is read as "0" and gives false.
   */
  private static boolean isSpecialSubscriber(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String subscriberId;
    if (telephonyManager == null)
    {
      subscriberId = "0";
    }
    else
    {
      subscriberId = telephonyManager.getSubscriberId();
      if (subscriberId == null)
        subscriberId = "0";
    }
    boolean special;
    if (!subscriberId.startsWith("45005"))
      special = false;
    else if (!isSdkAtLeast5())
      special = false;
    else if (Build.MODEL.equals("X10i"))
      special = false;
    else
      special = true;
    return special;
  }

  /**
   * Same subscriber-id prefix test as isSpecialSubscriber, without the API and model checks.
   */
  private static boolean hasTargetSubscriber(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String subscriberId;
    if (telephonyManager == null)
    {
      subscriberId = "0";
    }
    else
    {
      subscriberId = telephonyManager.getSubscriberId();
      if (subscriberId == null)
        subscriberId = "0";
    }
    return subscriberId.startsWith("45005");
  }

  /**
   * Connected or connecting on the Wi-Fi network counts as online.
   */
  private static boolean isWifiOnline(Context context, AssistLogger assistLogger)
  {
    NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    boolean online;
    if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting()))
    {
      assistLogger.info("HPS", "network Wi-Fi [OK]");
      online = true;
    }else
    {
      assistLogger.warn("HPS", "network Wi-Fi [NOK]");
      online = false;
    }
    return online;
  }
}
