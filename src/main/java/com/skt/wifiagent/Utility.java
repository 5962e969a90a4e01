package com.skt.wifiagent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is Utility (Common Function) Class.
 *
 */
public class Utility {
	/**
	 * The Constant HEXES.
	 */
	final static String HEXES = "0123456789abcdef";
	
	public static final byte[] shortToByteArray(short value)
	{
		return new byte[] { 
				(byte)(value >>> 8), 
				(byte)value
			};
	}
	
	public static final byte[] intToByteArray(int value) {
		return new byte[] { 
				(byte)(value >>> 24), 
				(byte)(value >>> 16), 
				(byte)(value >>> 8), 
				(byte)value 
			};
	}
	
	public static final int byteArrayToInt(byte [] b) {
		return (b[0] << 24)
		          + ((b[1] & 0xFF) << 16)
		          + ((b[2] & 0xFF) << 8)
		          + (b[3] & 0xFF);
	}
	
	/**
	 * Gets the hex.
	 * 
	 * @param raw the raw
	 * 
	 * @return the hex
	 */
	public static String getHex(byte[] raw) {
		if (raw != null)	{
			final StringBuilder hex = new StringBuilder(2 * raw.length);
			for (final byte b : raw) {
				hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
			}
			return hex.toString();
		} else {
			return null;
		}
	}
	
	public static byte[] getMacByteArray(String strMac) {
		String[] octets = strMac.split(":");
		byte[] macAddr = new byte[6];
		
		if (octets.length != 6) {
			for (int i = 0; i < 6; i++)
				macAddr[i] = 0;
			
			return macAddr;
		}
		
		for (int i = 0; i < 6; i++) {
			byte highNibble = 0;
			byte lowNibble = 0;
			byte[] digits = octets[i].getBytes();
			
			if (digits[0] >= 0x30 && digits[0] <= 0x39)	{
				highNibble = (byte) ((digits[0] - 0x30) << 4);
			} else if (digits[0] >= 0x61 && digits[0] <= 0x66) {
				highNibble = (byte) ((digits[0] - 0x57) << 4);
			} else if (digits[0] >= 0x41 && digits[0] <= 0x46) {
				highNibble = (byte) ((digits[0] - 0x37) << 4);
			}
			
			if (digits[1] >= 0x30 && digits[1] <= 0x39)	{
				lowNibble = (byte) (digits[1] - 0x30);
			} else if (digits[1] >= 0x61 && digits[1] <= 0x66) {
				lowNibble = (byte) (digits[1] - 0x57);
			} else if (digits[1] >= 0x41 && digits[1] <= 0x46) {
				lowNibble = (byte) (digits[1] - 0x37);
			}
			
			macAddr[i] = (byte) (highNibble | lowNibble);
		}
		
		return macAddr;
	}
	
	public static short getMCC(Context context) {
		TelephonyManager mTelephonyMgr;
		String strMCC = null;
		
		mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		strMCC = mTelephonyMgr.getNetworkOperator();
		if (strMCC != null && strMCC.length() >= 3) {
			return Short.parseShort(strMCC.substring(0, 3));
		}
		
		return 0x0000;
	}
	
	/**
	 * Check support device.
	 * 
	 * @param context the context
	 * 
	 * @return true, if successful
	 */
	public static boolean checkSupportDevice(Context context)	{
		String model = Build.MODEL;
		boolean flag = (Utility.isAirplaneModeOn(context) || Utility.checkSktImsi(context)) 
		&& Utility.checkSdkVersion() && !model.equals("X10i") && Utility.checkPhoneType(context);
		return flag;
	}
	
	public static boolean getLogFlag(Context context)
	{
		SharedPreferences sharedPrefs;
		String strFileName = "MyPref_001";
		boolean logFlag = false;

		sharedPrefs = context.getSharedPreferences(strFileName, Context.MODE_PRIVATE);

		if (sharedPrefs != null && sharedPrefs.contains("logFlag")) {
			logFlag = sharedPrefs.getBoolean("logFlag", false);
		}
		
		return logFlag;
	}
	
	public static void printLog(Context context, String TAG, String level, String strStatus, boolean logFlag, boolean saveFlag, boolean bcastFlag)
	{
		Utility.logout(TAG, level, strStatus, logFlag, saveFlag);
		
		if(logFlag == true && bcastFlag == true)
		{
			sendBroadcastAgentStatus(context, strStatus);
		}
	}
	
	private static void sendBroadcastAgentStatus(Context context, String strStatus)	{
		final String STR_ACTION_AGENT_STATUS = "com.skt.intent.action.AGENT_STATUS";
		
		Intent intent = new Intent(STR_ACTION_AGENT_STATUS);
		
		intent.putExtra("strStatus", strStatus);		
		context.sendBroadcast(intent);
		
	}
	
	/**
	 * Logout.
	 * 
	 * @param TAG the tag
	 * @param level the level
	 * @param strContents the str contents
	 * @param logFlag the log flag
	 */
	public static void logout(String TAG, String level, String strContents, boolean logFlag, boolean saveFlag)	{
		if(logFlag == true)	{
			if(level.equals("e"))	{
				Log.e(TAG, strContents);
			}
			else if(level.equals("w")) 	{
				Log.w(TAG, strContents);
			}
			else if(level.equals("i"))	{
				Log.i(TAG, strContents);
			}
			else if(level.equals("d"))	{
				Log.d(TAG, strContents);
			}
			else if(level.equals("v"))	{
				Log.v(TAG, strContents);
			}
			
			if(saveFlag == true)	{
				AgentLogger agentLogger = new AgentLogger();
				agentLogger.saveLog(strContents);
			}			
		}
	}
	
	/**
	 * Check SKT imsi.
	 * 
	 * @param context the context
	 * 
	 * @return true, if successful
	 */
	public static boolean checkSktImsi(Context context)	{
		TelephonyManager mTelephonyMgr;
		String mImsiString;
		String SKT_IMSI = "45005";
		
		mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (mTelephonyMgr == null) {
			mImsiString = "0";	
		} else {
			mImsiString = mTelephonyMgr.getSubscriberId();
			if (mImsiString == null) {
				mImsiString = "0";	
			}
		}
		
		boolean isSKTImsi = mImsiString.startsWith(SKT_IMSI);
		
		return isSKTImsi;
	}
	
	/**
	 * Check sdk version.
	 * 
	 * @return true, if successful
	 */
	public static boolean checkSdkVersion()	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			return true;
		else
			return false;
	}
	
	/**
	 * Gets the phone number.
	 * 
	 * @param context the context
	 * 
	 * @return the phone number
	 */
	public static byte[] getPhoneNumber(Context context)	{
		TelephonyManager mTelephonyMgr;
		String mStrMsIsdn;
		byte[] mByteMsIsdn = null;
		
		mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(mTelephonyMgr != null) {
			mStrMsIsdn = mTelephonyMgr.getLine1Number();
			if (mStrMsIsdn == null) {
				mStrMsIsdn = "0";
			}
			mByteMsIsdn = mStrMsIsdn.getBytes();
		}
		
		return mByteMsIsdn;
	}
	
	/**
	 * Check phone type.
	 * 
	 * @param context the context
	 * 
	 * @return true, if successful
	 */
	public static boolean checkPhoneType(Context context)	{
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)	{
			return true;
		} else {
			return false;
		}	
	}
	
	/**
	 * Hex to byte array.
	 * 
	 * @param hex the strSrc
	 * 
	 * @return the byte[]
	 */
	public static byte[] hexToByteArray(String hex)	{
		byte[] ba;
		if (hex == null || hex.length() == 0) {
			return null;
		}
		
		ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++)
		{
			ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ba;
	}

	/**
	 * Gets the dec to hex.
	 * 
	 * @param dec the dec
	 * 
	 * @return the dec to hex
	 */
	public static String getDecToHex(String dec) {
		Long intDec = Long.parseLong( dec );
		
		return Long.toHexString(intDec).toUpperCase();
	}
	
	/**
	 * Crypto message.
	 * 
	 * 
	 */
	public static class CryptoMessage {
		private static final String keyString = "PLACEHOLDER_KEY!";
		private static final String initialVectorParam = "ABC1234567890DEF";
	    private static final String algorithm = "AES/CBC/NoPadding";

		private static final String HEX = "0123456789ABCDEF";
	    
	    /**
	     * Encrypt.
	     * 
	     * @param cleartext the cleartext
	     * 
	     * @return the byte[]
	     * 
	     * @throws Exception the exception
	     */
	    public static byte[] encrypt(byte[] cleartext) throws Exception {
	        byte[] rawKey = keyString.getBytes("UTF-8");
	        byte[] result = encrypt(rawKey, cleartext);
	        return result;
	    }
	    
	    /**
	     * Decrypt.
	     * 
	     * @param encrypted the encrypted
	     * 
	     * @return the string
	     * 
	     * @throws Exception the exception
	     */
	    public static String decrypt(byte[] encrypted) throws Exception {
	        byte[] rawKey = keyString.getBytes("UTF-8");
	        byte[] result = decrypt(rawKey, encrypted);
	        return new String(result);
	    }
	    
	    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
	        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
	        Cipher cipher = Cipher.getInstance(algorithm);
	        IvParameterSpec initalVector = new IvParameterSpec(initialVectorParam.getBytes());
	        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, initalVector);
	        byte[] encrypted = cipher.doFinal(clear);
	        return encrypted;
	    }
	    
	    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
	        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
	        Cipher cipher = Cipher.getInstance(algorithm);
	        IvParameterSpec initalVector = new IvParameterSpec(initialVectorParam.getBytes());
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec, initalVector);
	        byte[] decrypted = cipher.doFinal(encrypted);
	        return decrypted;
	    }
	
	    /**
	     * To hex.
	     * 
	     * @param txt the txt
	     * 
	     * @return the string
	     */
	    public static String toHex(String txt) {
	        return toHex(txt.getBytes());
	    }
	    
	    /**
	     * From hex.
	     * 
	     * @param hex the hex
	     * 
	     * @return the string
	     */
	    public static String fromHex(String hex) {
	        return new String(toByte(hex));
	    }
	    
	    /**
	     * To byte.
	     * 
	     * @param hexString the hex string
	     * 
	     * @return the byte[]
	     */
	    public static byte[] toByte(String hexString) {
	        int len = hexString.length()/2;
	        byte[] result = new byte[len];
	        for (int i = 0; i < len; i++)
	            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
	        return result;
	    }
	    
	    /**
	     * To hex.
	     * 
	     * @param buf the buf
	     * 
	     * @return the string
	     */
	    public static String toHex(byte[] buf) {
	        if (buf == null)
	            return "";
	        StringBuffer result = new StringBuffer(2*buf.length);
	        for (int i = 0; i < buf.length; i++) {
	            appendHex(result, buf[i]);
	        }
	        return result.toString();
	    }
	    
	    private static void appendHex(StringBuffer sb, byte b) {
	        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
	    }

	}
	
	/**
	 * Gets the encrypt msid.
	 * 
	 * @param text the MSISDN
	 * 
	 * @return the encrypt msid
	 * 
	 * @throws Exception the exception
	 */
	public static byte[] getEncryptMSID(byte[] text) throws Exception {
		byte[] returnValue = new byte[16];
		byte[] tempArray = new byte[16];
		
		System.arraycopy(text, 0, tempArray, 0, text.length);
		
		try {
			returnValue = CryptoMessage.encrypt(tempArray);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}
	
	/**
	 * Checks if is airplane mode on.
	 * 
	 * @param context the context
	 * 
	 * @return true, if is airplane mode on
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	/**
	 * Sets the airplane mode.
	 * 
	 * @param context the context
	 * @param flag the flag
	 */
	public static void setAirplaneMode(Context context, boolean flag) {
		boolean isAirplaneModeOn = Utility.isAirplaneModeOn(context);

		if((isAirplaneModeOn == true && flag == true) || (isAirplaneModeOn == false && flag == false)) {
			// do nothing 
		} else if(isAirplaneModeOn == true && flag == false) {
			// on -> off
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON,0);
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", 0);
			context.sendBroadcast(intent);

		} else if(isAirplaneModeOn == false && flag == true) {
			// off -> on: airplane mode 적용.  
			Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", 1);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Gets the cell flag info.
	 * 
	 * @param context the context
	 * 
	 * @return the cell flag info
	 */
	public static boolean getCellFlagInfo(Context context) {
		SharedPreferences sharedPrefs;
		String strFileName = "MyPref_001";
		boolean cellFlag = false;
		
		sharedPrefs = context.getSharedPreferences(strFileName, Context.MODE_PRIVATE);
		
		if (sharedPrefs != null && sharedPrefs.contains("cellFlag")) {
			cellFlag = sharedPrefs.getBoolean("cellFlag", false);
		}
		
		return cellFlag;
	}

	/**
	 * Returns an <code>int</code> as an unsigned quantity by zero-extending it
	 * to a <code>long</code> and keeping only the low 32 bits. For
	 * example, the int <code>0xaabbccdd</code> would be returned as the long
	 * <code>0x00000000aabbccdd</code>.
	 * 
	 * @param n
	 *            the signed quantity
	 * @return the unsigned quantity
	 */
	public static long unsigned32(int n) {

		return n & 0xFFFFFFFFl;
	}
}
