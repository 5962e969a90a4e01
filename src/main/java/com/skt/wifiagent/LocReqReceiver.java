/*
 * Handles three broadcast actions by forwarding them to the main agent service or by shutting the
 * process down. A WIFI_LOC_REQ becomes a SET_INIT_LOC_REQ service start carrying a Bundle (app id,
 * GPS fix flag, satellite count) and a Location; an INSTALL_RPT becomes an INSTALL_REPORT start.
 * Both paths first check the stopSvc preference and device support. A stored true kills the
 * process; an unsupported device gets a failure broadcast with reason 3 and error cause 23, then
 * the kill. STOP_LIB_SVC clears the preferences, stores stopSvc=true and kills the process, so
 * later requests end at the preference check.
 */
package com.skt.wifiagent;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

public class LocReqReceiver extends BroadcastReceiver {
	private static final String TAG = "LocRequestReceiver";
	/**
	 * Holds either the caller's GPS fix or a zeroed placeholder, and is always sent to the
	 * service.
	 */
	private Location dummyLocation;
	private Bundle locBundle;
	/**
	 * Saved in onReceive because both broadcast helpers build their PendingIntents from it.
	 */
	private Context mContext;
	private boolean mLogFlag = false;	// false가 Log를 비활성화
	
	//---------------------------------------------------------------------------//
	// onReceiver
	//---------------------------------------------------------------------------//
	@Override public void onReceive(Context context, Intent locReqIntent) {

		// Logging is forced off on every receive, so every logout call here passes false.
		mLogFlag = false;		
		mContext = context;
		
		String action = locReqIntent.getAction();
		
		Utility.logout(TAG, "i", "onRecv (LIB_TYPE)",mLogFlag, true);
		
		if (action.equals("com.skt.intent.action.WIFI_LOC_REQ")) {
			locBundle = new Bundle();
			
			// Location 정보를 확인한다.
			String mAppId;
			if(locReqIntent.hasExtra("appId") == true) {
				mAppId = locReqIntent.getStringExtra("appId");
			} else {
				mAppId = "unknown";
			}
			locBundle.putString("appId", mAppId);
			
			if(locReqIntent.hasExtra("gpsLocation") == true) {
				// The extra is cast to Location; gpsFixFlag true tells the service that a real fix
				// came with the request.
				dummyLocation = (Location)locReqIntent.getExtras().get("gpsLocation");
				locBundle.putBoolean("gpsFixFlag", true);
				
			} else {
				// Without a fix, a placeholder at latitude 0, longitude 0 with accuracy 0 is sent,
				// and gpsFixFlag false lets the service tell it apart from a real fix.
				dummyLocation = new Location("dummy");
				dummyLocation.setLatitude(0.0);
				dummyLocation.setLongitude(0.0);
				dummyLocation.setAccuracy(0.0f);				
				locBundle.putBoolean("gpsFixFlag", false);
			}	
			
			// Number of GPS satellites
			int mNumSat = locReqIntent.getIntExtra("numSat", 0);
			// Defaults to 0 when the caller sends no satellite count.
			locBundle.putInt("numSat", mNumSat);
			
			Utility.logout(TAG, "i", "action is ACTION_WIFI_LOC_REQ, appId=" + mAppId,mLogFlag, true);
						
			/* check Stop Service */
			SharedPreferences sharedPrefs = context.getSharedPreferences("MyPref_001", Context.MODE_PRIVATE);
			boolean stopSvcFlag = false;
			// A missing key means the service has not been stopped.
			if (sharedPrefs != null && sharedPrefs.contains("stopSvc") ) {
				stopSvcFlag = sharedPrefs.getBoolean("stopSvc", false);
				Utility.logout(TAG, "i", "stopSvcFlag="+stopSvcFlag, mLogFlag, true);
			}

			if(stopSvcFlag == true) {
				Utility.logout(TAG, "i", "svc stop",mLogFlag, true);
				// Killing this app's own process also ends any of its services running in that
				// process.
				android.os.Process.killProcess(android.os.Process.myPid());
				
			} else if (Utility.checkSupportDevice(context) == false) {
				Utility.logout(TAG, "i", "no support dev, svc stop",mLogFlag, true);
				// Reason 3 and cause 23, with every location field 0, form the reply for an
				// unsupported device.
				sendBroadcastLocResp(3, 23, 
						 0, 0, 0, 0, 0, 0,0);
				
				android.os.Process.killProcess(android.os.Process.myPid());

			} else {

				// set up to call service		
				Intent svcIntent = new Intent("com.skt.wifiagent.MAIN_SERVICE_START");
				// setPackage makes the service intent explicit to this app, which newer Android
				// versions require for starting services.
				svcIntent.setPackage(context.getPackageName());
				svcIntent.putExtra("CMD_ID", "SET_INIT_LOC_REQ");
				svcIntent.putExtras(locBundle);
				svcIntent.putExtra("gpsLocation", dummyLocation);
				// Request code 0 with FLAG_ONE_SHOT; if the PendingIntent has been cancelled, send
				// throws CanceledException, which is only printed.
				PendingIntent pIntent = PendingIntent.getService(context, 0, svcIntent, PendingIntent.FLAG_ONE_SHOT);
				// Start service
				try {
					pIntent.send();
				} catch (PendingIntent.CanceledException e1) {
					e1.printStackTrace();
				}
			}
			
		} else if (action.equals("com.skt.intent.action.INSTALL_RPT")) {
			// A missing appId becomes "unknown"; the value is used only in the log line.
			String strAppId = locReqIntent.getStringExtra("appId");
			if(strAppId == null) {
				strAppId = "unknown";
			}
			
			Utility.logout(TAG, "i", "action is ACTION_INSTALL_RPT, appId=" + strAppId, mLogFlag, true);
			
			/* check Stop Service */
			SharedPreferences sharedPrefs = context.getSharedPreferences("MyPref_001", Context.MODE_PRIVATE);
			sharedPrefs.edit();
			boolean stopSvcFlag = false;
			if (sharedPrefs != null && sharedPrefs.contains("stopSvc") ) {
				stopSvcFlag = sharedPrefs.getBoolean("stopSvc", false);
				Utility.logout(TAG, "i", "stopSvcFlag="+stopSvcFlag, mLogFlag, true);
			}

			if(stopSvcFlag == true) {
				Utility.logout(TAG, "i", "svc stop",mLogFlag, true);
				android.os.Process.killProcess(android.os.Process.myPid());

			} else if(Utility.checkSupportDevice(context) == false) {
				Utility.logout(TAG, "i", "no support dev, svc stop",mLogFlag, true);
				// Same reason and cause as the location path, but on the INSTALL_RPT_ACK action.
				sendBroadcastInstallAck(3, 23);
				
				android.os.Process.killProcess(android.os.Process.myPid());
				
			} else {
				// Set a svcIntent
				Intent svcIntent = new Intent("com.skt.wifiagent.MAIN_SERVICE_START");
				svcIntent.setPackage(context.getPackageName());
				svcIntent.putExtra("CMD_ID", "INSTALL_REPORT");
				PendingIntent pIntent = PendingIntent.getService(context, 0, svcIntent, PendingIntent.FLAG_ONE_SHOT);
				// Start service
				try {
					pIntent.send();
				} catch (PendingIntent.CanceledException e1) {
					e1.printStackTrace();
				}
			}		
			
		} else if (action.equals("STOP_LIB_SVC")) {
			if("LIB_TYPE".equals("LIB_TYPE") == false) {
				return;
			}
			
			Utility.logout(TAG, "i", "action is STOP_LIB_SVC", mLogFlag, true);
			
			/* check Stop Service */
			SharedPreferences sharedPrefs = context.getSharedPreferences("MyPref_001", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// clear() wipes every stored preference, logFlag included, before stopSvc is written.
			// commit writes synchronously, so the flag is on disk before the process is killed
			// below.
			editor.clear();
			editor.putBoolean("stopSvc", true);
			Utility.logout(TAG, "i", "set stopSvc=true", mLogFlag, true);
			editor.commit();
			
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	private void sendBroadcastLocResp(int reason, int errorCause, int wlsCode, int numAp, 
			int lat, int lon, int accuracy, int numUsedAp, int cid) {
		// Every field is sent as an int extra.
		Intent intent = new Intent("com.skt.intent.action.WIFI_LOC_RESP");
		intent.putExtra("reason", reason);
		intent.putExtra("errorCause", errorCause);
		intent.putExtra("wlsCode", wlsCode);
		intent.putExtra("numAp", numAp);
		intent.putExtra("latitude", lat);
		intent.putExtra("longitude", lon);
		intent.putExtra("accuracy", accuracy);
		intent.putExtra("numUsedAp", numUsedAp);
		intent.putExtra("cid", cid);
		
		// Needs mContext, which onReceive sets before any call to this method.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		try {
			pi.send();
		} catch (android.app.PendingIntent.CanceledException e) { 
			e.printStackTrace();
		}
	}
	
	private void sendBroadcastInstallAck(int reason, int errorCause){
		Intent intent = new Intent("com.skt.intent.action.INSTALL_RPT_ACK");
		intent.putExtra("reason", reason);
		intent.putExtra("errorCause", errorCause);
		
		// Built like the location reply, with only the reason and error cause extras.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		try {
			pi.send();
		} catch (android.app.PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
