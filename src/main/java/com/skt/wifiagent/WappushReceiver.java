package com.skt.wifiagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;

/**
 * <p>
 * WAP Push를 수신한 경우 전달 받는 클래스 <br>
 * Manifest에 BroadcastReceiver로 등록해야 함.
 */
public class WappushReceiver extends BroadcastReceiver {
	static final String TAG = "WappushReceiver";
	private boolean mLogFlag = false;
	
	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		boolean stopSvcFlag = false;
		SharedPreferences sharedPrefs;
		SharedPreferences.Editor edit;
		String strFileName = "MyPref_001";
		
		int transactionId;
		int pduType;
		byte[] data;
		
		sharedPrefs = context.getSharedPreferences(strFileName, Context.MODE_PRIVATE);		
		edit = sharedPrefs.edit();
		
		// check logFlag to print
		if (sharedPrefs != null && sharedPrefs.contains("logFlag")) {
			mLogFlag = sharedPrefs.getBoolean("logFlag", false);
			Utility.logout(TAG, "i", "logFlag="+mLogFlag, mLogFlag, true);
		}		
		
		Utility.logout(TAG, "i", "onReceive : LIB_TYPE", mLogFlag, true);
		Utility.logout(TAG, "i", "Action : " + intent.getAction(), mLogFlag, true);
				
		// check whether service stop
		if (sharedPrefs != null && sharedPrefs.contains("stopSvc")) {
			stopSvcFlag = sharedPrefs.getBoolean("stopSvc", false);
			Utility.logout(TAG, "i", "stopSvcFlag="+stopSvcFlag, mLogFlag, true);
		}		
		
		if(stopSvcFlag) {
			Utility.logout(TAG, "i", "svc stop", mLogFlag, true);
			Process.killProcess(Process.myPid());
		} else if (Utility.checkSupportDevice(context) == false) {
			//no support dev
			Utility.logout(TAG, "i", "no support dev, svc stop", mLogFlag, true);
			Process.killProcess(Process.myPid());
		} else if (intent.getAction().equals( "android.provider.Telephony.WAP_PUSH_RECEIVED")) {
			
			Utility.logout(TAG, "i", "push received!", mLogFlag, true);
			
			transactionId = intent.getIntExtra("transactionId", 0);
			pduType = intent.getIntExtra("pduType", 0);
			data = intent.getByteArrayExtra("data");
			
			Utility.logout(TAG, "v", "transactionId : " + transactionId, mLogFlag, true);
			Utility.logout(TAG, "v", "pduType : " + pduType, mLogFlag, true);
			
			parsePushData(context, data);
		}
		
	}
	
	/**
	 * Checks whether the push data starts with a header (0x00 0x06).
	 **/
	private boolean hasHeader(byte[] data) {
        if (data != null && data.length >= 2 && data[0] == 0x00 && data[1] == 0x06) {
        	// has header
            return true;
        } else {
            // does not have header.
            return false;
        }
    }
	
	/**
	 * Parses the WAP push data and forwards the command to the main service.
	 * 
	 * @param context 
	 * <br>
	 * @param data 			
	 * <br>
	 * @return int <br>
	 * 				결과값
	 */
	private int parsePushData(Context context, byte[] data)	{
		int 	i;
		int idx = 0;
		byte[] uriData = new byte[9];
		int uriPos = 0;
		
		int inlineStrPos;
		int cause = 0;
		
		// make the expected uri
		uriData[idx++] = 0x63;
		uriData[idx++] = 0x65;
		uriData[idx++] = 0x6c;
		uriData[idx++] = 0x69;
		uriData[idx++] = 0x7a;
		uriData[idx++] = 0x69;
		uriData[idx++] = 0x6f;
		uriData[idx++] = 0x6e;
		
		if(Build.MODEL.equals("XT720")) {
			uriPos = 8;
			inlineStrPos = 18;			
		} else if(Build.MODEL.equals("XT800W")) {
			uriPos = 8;
			inlineStrPos = 18;
		} else if(Build.MODEL.equals("A853")) {
			uriPos = 8;
			inlineStrPos = 18;
		} else {
			// check header exist
			if(hasHeader(data)) {
				Utility.logout(TAG, "i", "Has Header", mLogFlag, true);
			
		        uriPos = 28;
		        inlineStrPos = 38;
			} else {
				Utility.logout(TAG, "i", "Dose Not Have header", mLogFlag, true);
			
		        uriPos = 8;
		        inlineStrPos = 18;
			}
		}
		
		// Compare uri
		if (data == null || data.length < uriPos + uriData.length) {
			Utility.logout(TAG, "i", "Invalid uri : ", mLogFlag, true);
			cause = 4;
			return cause;
		}
		for(i = 0; i < uriData.length; i++)	{
			if (uriData[i] != data[uriPos+i])	{
				Utility.logout(TAG, "i", "Invalid uri : ", mLogFlag, true);
				cause = 4;
				return cause;
			}
		}
		
		// check inlineStrPos
		if (data.length <= inlineStrPos) {
			cause = 5;
			Utility.logout(TAG, "i", "Invalid inlineStrPos", mLogFlag, true);
			
			return cause;
		}
		if (data[inlineStrPos] != 0x03)	{
			cause = 5;
			Utility.logout(TAG, "i", "Invalid inlineStrPos : " + data[inlineStrPos], mLogFlag, true);
			
			return cause;
		}
		
		inlineStrPos++;

		// parsing the data
		// ex)supl%1000%0%203.0.113.17%7276%3600	
		int po = inlineStrPos;
		idx = 0;
		final int MAX = 300;
		byte[] cmdBytes = new byte[MAX];
		for (i = 0; i < MAX; i++)
			cmdBytes[i] = 0;

		while (po < data.length && data[po] != 0 && idx < MAX - 1) {
			cmdBytes[idx] = data[po];
			idx++;
			po++;
		}

		cmdBytes[idx] = 0;

		String strCmd = new String(cmdBytes, 0, idx);

		String[] tokens = strCmd.split("%");

		idx = 0;
		for (String token : tokens)	{
			idx++;
		}

		if (tokens.length >= 2 && tokens[0].equals("supl"))
		{
			try {
			int opcode = Integer.parseInt(tokens[1]);
			
			Utility.logout(TAG, "i", "opcode="+opcode, mLogFlag, true);
			
			if (opcode == 0 && tokens.length >= 6) {
				int sessionId = Integer.parseInt(tokens[2]);
				String slpIp = tokens[3];
				int slpPort = Integer.parseInt(tokens[4]);
				int periodicValue = Integer.parseInt(tokens[5]);

				Utility.logout(TAG, "i", "sessionId="+sessionId, mLogFlag, true);
				Utility.logout(TAG, "i", "slpIp="+slpIp, mLogFlag, true);
				Utility.logout(TAG, "i", "slpPort="+slpPort, mLogFlag, true);
				Utility.logout(TAG, "i", "periodicValue="+periodicValue, mLogFlag, true);
				
				// Send Intent to MainService
				// network initiated
				sendIntentLocReq(context, "NW_INIT_LOC_REQ", sessionId, slpIp, slpPort, periodicValue);
				
			} else if (opcode == 1 && tokens.length >= 5) {
				int sessionId = Integer.parseInt(tokens[2]);
				String slpIp = tokens[3];
				int slpPort = Integer.parseInt(tokens[4]);
				
				// Send Intent to MainService
				sendIntentCtrlSvc(context, "WAPPUSH_CMD", opcode, sessionId, slpIp, slpPort);
				
			} else if (opcode == 2 && tokens.length >= 5) {
				int sessionId = Integer.parseInt(tokens[2]);
				String slpIp = tokens[3];
				int slpPort = Integer.parseInt(tokens[4]);				
				
				// Send Intent to MainService
				sendIntentCtrlSvc(context, "WAPPUSH_CMD", opcode, sessionId, slpIp, slpPort);
				
			} else if (opcode == 3 && tokens.length >= 5) {
				int sessionId = Integer.parseInt(tokens[2]);
				String slpIp = tokens[3];
				int slpPort = Integer.parseInt(tokens[4]);
                
				// Send Intent to MainService
				sendIntentCtrlSvc(context, "WAPPUSH_CMD", opcode, sessionId, slpIp, slpPort);
				
			} else {
			    Utility.logout(TAG, "i", "Invalid opcode="+opcode, mLogFlag, true);
			}
			} catch (NumberFormatException e) {
			}
			
		}
		
		return cause;
	}
	
	/**
	 * Sends a location request to the main service.
	 * 
	 * @param context
	 * <br>
	 * @param mainSvcCmd
	 * <br>
	 * @param sessionId
	 * <br>
	 * @param slpIp
	 * <br>
	 * @param slpPort
	 * <br>
	 * @param periodicValue
	 * <br>
	 */
	private void sendIntentLocReq(Context context, String mainSvcCmd, int sessionId, String slpIp, int slpPort, int periodicValue) {
		final String strIntentMainServiceStart = "com.skt.wifiagent.MAIN_SERVICE_START";
		Intent intent = new Intent(strIntentMainServiceStart);
		intent.setPackage(context.getPackageName());
		intent.putExtra("CMD_ID", mainSvcCmd);
		intent.putExtra("sessionId", sessionId);
		intent.putExtra("slpIp", slpIp);
		intent.putExtra("slpPort", slpPort);
		intent.putExtra("periodicValue", periodicValue);
		
		context.startService(intent);
	}
	
	/**
	 * Sends a control command to the main service.
	 * 
	 * @param context <br>
	 * 
	 * @param mainSvcCmd <br>
	 * 
	 * @param opcode <br>
	 * 
	 * @param sessionId <br>
	 * 
	 * @param slpIp <br>
	 * 
	 * @param slpPort <br>
	 * 
	 */
	private void sendIntentCtrlSvc(Context context, String mainSvcCmd, int opcode, int sessionId, String slpIp, int slpPort)
	{
		final String strIntentMainServiceStart = "com.skt.wifiagent.MAIN_SERVICE_START";
		Intent intent = new Intent(strIntentMainServiceStart);
		intent.setPackage(context.getPackageName());
		intent.putExtra("CMD_ID", mainSvcCmd);
		intent.putExtra("opcode", opcode);
		intent.putExtra("sessionId", sessionId);
		intent.putExtra("slpIp", slpIp);
		intent.putExtra("slpPort", slpPort);
		
		context.startService(intent);
	}
	
	/**
	 * Sends the raw push data to the main service.
	 * 
	 * @param context <br>
	 * 
	 * @param transactionId <br>
	 * 
	 * @param pduType <br>
	 * 
	 * @param data <br>
	 * 
	 */
	private void sendIntentPushData(Context context, int transactionId, int pduType, byte[] data) {
		
		final String strIntentMainServiceStart = "com.skt.wifiagent.MAIN_SERVICE_START";
		Intent intent = new Intent(strIntentMainServiceStart);
		intent.setPackage(context.getPackageName());
		intent.putExtra("CMD_ID", "NW_INIT_LOC_REQ");
		intent.putExtra("transactionId", transactionId);
		intent.putExtra("pduType", pduType);
		intent.putExtra("data", data);
		
		context.startService(intent);
	}
	
	
}
