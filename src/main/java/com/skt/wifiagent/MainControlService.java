/*
 * Runs one location or reporting session at a time as an Android service. Each command arrives as
 * the CMD_ID extra of a start intent. A started session may turn Wi-Fi on and scan, resolves the
 * server host, gets a route over mobile, Wi-Fi or the MMS feature network, and then hands the scan
 * list to a child service. That child service's RSP_ reply comes back as another command that ends
 * the session. Worker threads and timers post to the main-thread handler, and the receivers
 * restart this service with SCAN_RESULT or CONNECTIVITY_RESULT. Shared flags record which steps
 * are done, and onDestroy kills the process, so only shared preferences outlive a session.
 */
package com.skt.wifiagent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.skt.wifiagent.network.AgNetworkManager;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Most fields describe the single active session. They are reset by the command handler that
 * starts a session and read by the handler cases and receivers that move it forward.
 */
public class MainControlService extends Service 
{
	public static final String TAG = "MainControlService";
	private WifiManager wifiMan;
	private ConnectivityManager connMan;
	
	private BroadcastReceiver scanReceiver;
	private BroadcastReceiver connectivityReceiver;
	private BroadcastReceiver gpsReceiver;
	
	/**
	 * The CMD_ID of the intent being handled now. It is replaced on every onStart, including
	 * SCAN_RESULT and RSP_ restarts, so it only names the current step.
	 */
	private String mCmdId = "INIT";
	/**
	 * The command that opened the running session, kept across restarts. startAgentService, the
	 * scan receiver and controlNetworkState choose their branch by this value, and it stays "INIT"
	 * until a session starts.
	 */
	private String mSvcReqType = "INIT";
	
	/**
	 * Scan list handed to the location child service. It is replaced with an empty list whenever
	 * Wi-Fi power-on or the scan times out, so a session can go on with zero access points.
	 */
	ArrayList<ScanResult> wifiScanResult;
	/**
	 * The last warm-up scan that was not sent. It is reused when the final scans come back empty.
	 */
	ArrayList<ScanResult> discardScanInfo;
	/**
	 * Cell identity from the phone state listener. It is -1 when the cell flag asks for it to be
	 * hidden, and it is sent in every location response and result log.
	 */
	private int mCid = 0;
	private Intent gpsServiceIntent = null;
	
	private Location mLocation;
	private double mLatitudeGps;
	private double mLongitudeGps;
	private float mAccuracyGps;
	private int mNumSat;
	private boolean mGpsFixFlag;
	private String mAppId;
	
	// state 'wifi turn off'
	boolean mInitialWifiPowerState = false;
	// state 'lookup host'
	private String mHostName;
	/**
	 * The resolved host address packed by getHostAddressInt. It is passed to requestRouteToHost
	 * for whichever network is chosen.
	 */
	private int mIntHostIp;
	private String mStrHostIp;
	// state 'scan start'
	private int mToutCause = 0;
	/**
	 * Access point count of the scan actually used. It is 0 after a Wi-Fi-on or scan timeout.
	 */
	private int mNumAp = 0;
	// state 'check connectivity'
	int mActNetworkType;
	boolean mIsAvailable;
	boolean mIsConnected;
	
	/**
	 * Session id and server address given by NW_INIT_LOC_REQ or WAPPUSH_CMD. Both are forwarded
	 * unchanged to the child service.
	 */
	private int mSessionId;
	private String mSlpIp;
	private int mSlpPort;
	private int mOpcode;
	private int mConfigField;
	
	// state timer
	EventTimer mScanTimer;
	/**
	 * Each timer is built with the handler and its timeout message code. An expiry arrives in
	 * handleMessage like any other step.
	 */
	EventTimer mFeatureNwTimer;
	EventTimer mLookupHostTimer;
	EventTimer mSvcTimer;
	
	// control field
	private int mScanSequence = 0;
	/**
	 * Set only once Wi-Fi is known to be on. WiFiScanReceiver drops every scan broadcast while it
	 * is false, so scans made before this session's power-on are ignored.
	 */
	private boolean mWifiOn = false;
	/**
	 * Set once a scan list, possibly empty, has been stored. It acts as one half of the join with
	 * host lookup, stops later scan broadcasts, and is required before an MMS connectivity event
	 * is forwarded for location requests.
	 */
	private boolean mScanDone = false;
	/**
	 * True once the MMS feature network has been requested or found active. Only then does
	 * stopFeatureNetwork call stopUsingNetworkFeature.
	 */
	boolean mSpecialNetwork = false;
	/**
	 * Set by the first accepted connectivity result, so later connectivity broadcasts and restarts
	 * are discarded.
	 */
	private boolean mConnDone = false;
	private String mStrLastIp = "203.0.113.10";
	/**
	 * The other half of the join. It is set when a host address is known, either resolved or taken
	 * from the stored fallback. A scan result only goes on to the network check when this is
	 * already true.
	 */
	private boolean mLookHostDone = false;
	boolean mStopSvcFlag;
	private boolean mInstallRptFlag;
	/**
	 * Busy flag for the whole session. Every session-starting command returns early while it is
	 * set, and every end path clears it before stopSelf.
	 */
	private boolean mIsGoing = false;
	
	private int mSaveCnt = 0;
	/**
	 * mScanRetryCnt limits scan-timeout retries to one per scan and is reset by each accepted
	 * result. mScanRetryLogCnt counts the same retries for the result log and is only reset when a
	 * session starts.
	 */
	private int mScanRetryCnt = 0;
	/**
	 * Allows one rescan after an empty result before the session settles on the warm-up list or an
	 * empty list.
	 */
	private int mZeroRetryCnt = 0;
	private int mTestCnt = 0;
	private int mScanRetryLogCnt = 0;
	
	private boolean mLogFlag  = false;
	private boolean mCellFlag = false;
	/**
	 * When true, a location request turns Wi-Fi on itself. Otherwise it only scans if Wi-Fi is
	 * already on.
	 */
	private boolean mAutoWifiControl = true;
	
	PowerManager mPowerMan;
	/**
	 * The wake lock is taken by powerOn or powerOnPartial, and the Wi-Fi lock by powerOnPartial
	 * only. cancelWakeLock releases both from onDestroy.
	 */
	PowerManager.WakeLock mWakeLock;
	WifiManager.WifiLock wifiLock;
	AgNetworkManager mNetMan;
	private Message message;
	private Bundle intentBundle;
	private Location recvedLocation = null;
	SharedPreferences sharedPrefs;
	SharedPreferences.Editor spEditor;
	
	ComponentName service;
	
	/**
	 * Start-only service: binding returns no interface.
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		mAutoWifiControl = true;
		// Read Configuration
		sharedPrefs = this.getSharedPreferences("MyPref_001", MODE_PRIVATE);
		// The presence of "stopSvc" marks preferences that have already been written. On the first
		// run the defaults are stored, and the fields keep their initial values, which match them.
		spEditor = sharedPrefs.edit();
		
		
		if(sharedPrefs!=null && sharedPrefs.contains("stopSvc"))
		{
			mStopSvcFlag = sharedPrefs.getBoolean("stopSvc", false);
			mLogFlag = sharedPrefs.getBoolean("logFlag", false);
			mCellFlag = sharedPrefs.getBoolean("cellFlag", false);
			mSlpIp = sharedPrefs.getString("slpIp", "203.0.113.10");
			mSlpPort = sharedPrefs.getInt("slpPort", 7277);
			String msg = String.format("read: stop=%b log=%b ip=%s port=%d Cell_ID=%b", mStopSvcFlag, mLogFlag, mSlpIp, mSlpPort, mCellFlag);
			printLog(TAG, "e", msg, mLogFlag, true, false);
		}
		else
		{
			spEditor.putBoolean("stopSvc", false);
			spEditor.putBoolean("logFlag", false);
			spEditor.putBoolean("cellFlag", false);
			spEditor.putString("slpIp", "203.0.113.10");
			spEditor.putInt("slpPort", 7277);
			spEditor.commit();
		}
		
		// register wifi
		printLog(TAG, "e", "  ", mLogFlag, true, false);
		printLog(TAG, "e", "== onCreate : main ==", mLogFlag, true, false);
		// Both receivers run on the main thread. They are registered here and unregistered in
		// onDestroy, so they live as long as the service instance.
		wifiMan = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if(scanReceiver == null)
			scanReceiver = new WiFiScanReceiver();
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// register connectivity
		connMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityReceiver == null)
			connectivityReceiver = new ConnectivityReceiver();
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The subscriber id is read here without being used; checkSktImsi reads it again when
        // needed.
        mTelephonyMgr.getSubscriberId();
		// Keeps mCid current for responses. The listener is registered below on the telephony
		// manager.
		PhoneStateListener phoneStateListener = new PhoneStateListener() 
		{
			@Override
			public void onCellLocationChanged(CellLocation location) 
			{
				// When the check passes, the location is cast to a GSM location; otherwise it is
				// treated as CDMA. With the cell flag set, a GSM cell id is replaced by -1, while
				// a CDMA base station id is always reported.
				if(Utility.checkPhoneType(MainControlService.this))
				{
					// GSM Base Station CellID
					GsmCellLocation gsmLocation = (GsmCellLocation)location;
					boolean flag = Utility.getCellFlagInfo(MainControlService.this);
					if(flag == false)
					{
						mCid = gsmLocation.getCid();
					}
					else
					{
						mCid = -1;
					}
				}
				else
				{
					// CDMA Base Station CellID
					CdmaCellLocation cdmaLocation = (CdmaCellLocation)location;
					mCid = cdmaLocation.getBaseStationId();
				}
			}
			
			@Override
			public void onSignalStrengthChanged(int asu ) 
			{
			}       
		};
		if(mTelephonyMgr != null)
		{
			mTelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
		}      
		
		// Timers must exist before onStart, because every session handler arms mSvcTimer and the
		// scan paths arm mScanTimer.
		mScanTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_SCAN_TOUT);
		mFeatureNwTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_RX_CONNECTIVITY_TOUT);
		mLookupHostTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT);
		mSvcTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_SERVICE_TOUT);
	}

	/**
	 * Full wake lock that also wakes the device. It is used for network-initiated requests, which
	 * can arrive while the device sleeps. It is held until onDestroy.
	 */
	private void powerOn()
	{
		mPowerMan = (PowerManager)getSystemService(POWER_SERVICE);
		if(mPowerMan == null)
		{
			printLog(TAG, "e", "pwr man null", mLogFlag, true, false);
		}
		else
		{
			mWakeLock = mPowerMan.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
			mWakeLock.acquire();
		}
	}
	
	/**
	 * Partial wake lock plus a Wi-Fi lock. This keeps the CPU and radio up for the scan of a
	 * device-initiated location request without turning the screen on.
	 */
	private void powerOnPartial()
	{
		mPowerMan = (PowerManager)getSystemService(POWER_SERVICE);
		if(mPowerMan == null)
		{
			printLog(TAG, "e", "pwr man null", mLogFlag, true, false);
		}
		else
		{
			mWakeLock = mPowerMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			mWakeLock.acquire();
			getWifiLock();
		}
	}
	
	/**
	 * The lock is reference counted, so each acquire here needs a matching release through
	 * relWifiLock.
	 */
	private void getWifiLock()
	{
		wifiLock = wifiMan.createWifiLock(TAG);
		wifiLock.setReferenceCounted(true);
		wifiLock.acquire();
	}
	
	private void relWifiLock()
	{
		if(wifiLock != null)
		{
			wifiLock.release();
		}
	}
	
	/**
	 * Nulls the wake lock so a second call is harmless, then releases the Wi-Fi lock.
	 */
	private void cancelWakeLock()
	{
		if(mWakeLock != null)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
		relWifiLock();
	}
	
	/**
	 * Prefix test on the build model string. Either prefix gives true, for example "IM-A600"
	 * matches the shorter prefix.
	 */
	private boolean isSkyModel(String strModel)
	{
		String SKY_IM = "SKY IM-";
		String IM = "IM-";
		if(strModel.startsWith(SKY_IM) || strModel.startsWith(IM))
			return true;
		else
			return false;
	}
	
	/**
	 * Chooses the scan timeout armed before every startScan. Models matched by isSkyModel get
	 * TOUT_SCAN_RESULT2, and all others get TOUT_SCAN_RESULT1.
	 */
	private int getScanToutVal(String strModel)
	{
		int toutVal;
		// SKY models get a longer scan timeout
		if(isSkyModel(strModel))
		{	
			toutVal = AgentParam.TOUT_SCAN_RESULT2;
			printLog(TAG, "d", "SKY MODEL=" + strModel, mLogFlag, true, true);	
		}
		else
		{
			toutVal = AgentParam.TOUT_SCAN_RESULT1;
		}
		
		return toutVal;
	}
	
	/**
	 * Single entry point for external commands and for the service's own restarts. Every command
	 * is dispatched here on the main thread.
	 */
	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		
		// A null intent or a missing extra becomes "nothing", which matches no branch, so that
		// start does nothing.
		mCmdId = (intent == null) ? null : intent.getStringExtra("CMD_ID");
		if(mCmdId==null)
			mCmdId = "nothing";
		printLog(TAG, "i", "onCmd : " + mCmdId + " (LIB_TYPE)", mLogFlag, true, false);
		
		// check stop flag
		if(mStopSvcFlag)
		{
			// With the stop flag set, only the configuration and push commands get through. Every
			// other command, including RSP_ replies, stops the service.
			if( mCmdId.equals("WAPPUSH_CMD") ||  mCmdId.equals("GET_CONFIG") || mCmdId.equals("CHG_CONFIG"))
			{
				printLog(TAG, "e", "Svc is Stopped, pass", mLogFlag, true, false);
			}
			else
			{
				printLog(TAG, "e", "Svc is Stopped, block", mLogFlag, true, false);
				stopSelf();
				return;
			}
		}

		
		
		// Device support is checked after the stop flag, so an unsupported device stops the
		// service even for configuration commands.
		if(!Utility.checkSupportDevice(getApplicationContext()))
		{
			printLog(TAG, "e", "no support dev, Svc is Stopped", mLogFlag, true, false);
			printLog(TAG, "e", "no support DEV", mLogFlag, true, false);
			stopSelf();
			return;
		}
		
		if(mCmdId.equals("INSTALL_REPORT"))
		{
			cmdInstallReportHandler();
		}
		else if(mCmdId.equals("KEEP_ALIVE"))
		{
			cmdKeepAliveHandler();
		}
		else if(mCmdId.equals("SET_INIT_LOC_REQ"))
		{
			// The GPS fix sent by the caller is used only if checkGpsValidation accepts it.
			// Otherwise a dummy location with zero satellites and no fix flag is forwarded, so the
			// child service never receives a stale fix.
			mAppId = "unknown";
			if(intent.hasExtra("appId"))
				mAppId = intent.getStringExtra("appId");
			else
				mAppId = "unknown";
			printLog(TAG, "i", "appId=" + mAppId, mLogFlag, true, false);
			
			// get on the extras returns null when the key is absent, so each value is read only if
			// present. The number of satellites and the fix flag keep their earlier values
			// otherwise.
			recvedLocation = (Location)intent.getExtras().get("gpsLocation");
			if(intent.getExtras().get("numSat") != null)
			{
				mNumSat = intent.getExtras().getInt("numSat");
			}
			if(intent.getExtras().get("gpsFixFlag") != null)
			{
				mGpsFixFlag = intent.getExtras().getBoolean("gpsFixFlag");
			}
			if(checkGpsValidation(recvedLocation, mNumSat))
			{
				mGpsFixFlag = true;
			}
			else
			{
				recvedLocation = new Location("dummy");
				mNumSat = 0;
				mGpsFixFlag = false;
			}
			// Cleared so that a scan finishing before this session's lookup waits for the lookup,
			// rather than relying on an earlier session's host.
			mLookHostDone = false;
			cmdSetInitLocReqHandler();
		}
		else if(mCmdId.equals("NW_INIT_LOC_REQ"))
		{
			// A network-initiated request never carries a GPS fix, so the fields are reset before
			// the handler runs.
			mAppId = "unknown";
			if(intent.hasExtra("appId"))
				mAppId = intent.getStringExtra("appId");
			else
				mAppId = "unknown";
			printLog(TAG, "i", "appId=" + mAppId, mLogFlag, true, false);
			recvedLocation = new Location("dummy");
			mNumSat = 0;
			mGpsFixFlag = false;
			cmdNetInitLocReqHandler(intent);
		}
		else if(mCmdId.equals("SCAN_RESULT"))
		{
			cmdScanResultHandler(intent);
		}
		else if(mCmdId.equals("CONNECTIVITY_RESULT"))
		{
			cmdConnectivityHandler(intent);
		}
		else if(mCmdId.equals("RSP_INSTALL_REPORT")  || 
				mCmdId.equals("RSP_KEEP_ALIVE") ||
				mCmdId.equals("RSP_NW_INIT_LOC_REQ") || 
				mCmdId.equals("RSP_SET_INIT_LOC_REQ") )
		{
			// A child service has answered: the result is broadcast, the MMS route is released,
			// the busy flag is cleared, and the service stops. onDestroy then ends the process.
			serviceRspHandler(intent);
			stopFeatureNetwork();
			mIsGoing = false;
			stopSelf();
		}
		else if(mCmdId.equals("KEEPALIVE_CANCEL"))
		{
			// alarm cancel
			AlarmManager mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
			Intent in = new Intent(getApplicationContext(), AlarmReceiver.class);
			in.putExtra("ALM_ID", "ID_KEEPALIVE");
			// Intent matching ignores extras, so this cancels a pending broadcast to AlarmReceiver
			// with request code 0 whatever its ALM_ID.
			PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, in, 0);
			mgr.cancel(pi);
			stopSelf();
		}
		else if(mCmdId.equals("WAPPUSH_CMD"))
		{
			cmdWappushCmdHandler(intent);
		}
		else if(mCmdId.equals("CHG_CONFIG"))
		{
			cmdChgConfigHandler(intent);
		}
		else if(mCmdId.equals("GET_CONFIG"))
		{
			cmdGetConfigHandler(intent);
		}
	}

	
	/**
	 * Unregisters both receivers, releases the feature network, timer and locks, and then kills
	 * its own process. Any worker thread still running ends with it, and the next start rebuilds
	 * every field.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if(scanReceiver!=null)
			unregisterReceiver(scanReceiver);
		printLog(TAG, "e", "== onDestroy : main ==", mLogFlag, true, false);
		if(connectivityReceiver!=null)
			unregisterReceiver(connectivityReceiver);
		stopFeatureNetwork();
		if(mSvcTimer != null)
		{
			mSvcTimer.cancelTimer();
		}
		cancelWakeLock();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	// received command handler
	private void cmdInstallReportHandler()
	{
		// Install report and keep-alive need no scan. They go straight to host lookup, and lookup
		// success reaches stateCheckNetHandler because mInitialWifiPowerState is still false. The
		// 30000 ms service timer bounds the whole session.
		if(mIsGoing)
		{
			printLog(TAG, "e", "Main Service is busy", mLogFlag, true, true);
			return;
		}

		// save service state
		mSvcReqType = mCmdId;
		mIsGoing = true;
		mWifiOn = false;
		mScanSequence = 0;
		mScanDone = false;
		
		if(mSvcTimer != null)
		{
			mSvcTimer.setTimer(30000);
		}
		
		ArrayList<String> RxCmds = new ArrayList<String>();
		RxCmds.add(mCmdId);

		mHostName = "locserver.example";
		stateLookupHostHandler(mHostName);
	}
	
	/**
	 * Same flow as the install report, differing only in the command stored in mSvcReqType, which
	 * later starts KeepAliveService.
	 */
	private void cmdKeepAliveHandler()
	{
		if(mIsGoing)
		{
			printLog(TAG, "e", "Main Service is busy", mLogFlag, true, true);
			return;
		}
		
		// save service state
		mSvcReqType = mCmdId;
		mIsGoing = true;
		mWifiOn = false;
		mScanSequence = 0;
		mScanDone = false;
		
		if(mSvcTimer != null)
		{
			mSvcTimer.setTimer(30000);
		}
		
		ArrayList<String> RxCmds = new ArrayList<String>();
		RxCmds.add(mCmdId);

		mHostName = "locserver.example";
		stateLookupHostHandler(mHostName);
	}
	
	/**
	 * Accepts a GPS fix only if both the platform's last known GPS location and the supplied one
	 * are at most 10000 ms old. For example, a last fix 4000 ms old with a supplied fix 12000 ms
	 * old gives false. A null on either side also gives false.
	 */
	private boolean checkGpsValidation(Location gpsLocation, int numSat)
	{
		boolean result = false;
		LocationManager mgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Location lastLocation = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		
		if(lastLocation == null)
		{
			printLog(TAG, "i", "input: lastLocation is null", mLogFlag, true, false);
		}
		else if(gpsLocation == null)
		{
			printLog(TAG, "i", "input: gps is null", mLogFlag, true, false);
		}
		else
		{
			long timegap = System.currentTimeMillis()-lastLocation.getTime();
			if(timegap > 10000)
			{
				printLog(TAG, "i", "input: gps old data, timegap=" + timegap, mLogFlag, true, false);
		    }
			else
			{		
				timegap = System.currentTimeMillis()-gpsLocation.getTime();
				if(timegap > 10000)
				{
					printLog(TAG, "i", "input: gps old data, timegap=" + timegap, mLogFlag, true, false);
			    }
				else
				{
					printLog(TAG, "i", "input: gps timegap=" + timegap + ", numSat=" + numSat, mLogFlag, true, false);
					result = true;					
			    }			    
			}
		}
		return result;
	}
	
	/**
	 * Device-initiated location request. The host lookup and the scan run in parallel when Wi-Fi
	 * is already on. When it is off, the scan comes first, then Wi-Fi is turned off again, and the
	 * lookup starts only after mobile data is active.
	 */
	private void cmdSetInitLocReqHandler()
	{
		if(mIsGoing)
		{
			printLog(TAG, "e", "Main Service is busy", mLogFlag, true, true);
			// Only this command gets a busy reply, so the caller learns its request was refused.
			if(mCmdId.equals("SET_INIT_LOC_REQ"))
			{
				int reason = getLocRespReason(AgentParam.ERROR_CAUSE_SVC_BUSY);
				sendBroadcastLocResp(reason, AgentParam.ERROR_CAUSE_SVC_BUSY, 0, mNumAp, 0, 0, 0, 0, mCid, 0);				
			}
			return;
		}
		
		// The locks are taken before the IMSI check. The refusal path calls stopSelf, and
		// onDestroy releases them there.
		powerOnPartial();

		// save service state
		mSvcReqType = mCmdId;
		mIsGoing = true;
		mWifiOn = false;
		mScanSequence = 0;
		mScanDone = false;
		mScanRetryCnt = 0;
		mZeroRetryCnt = 0;
		mTestCnt = 0;
		mScanRetryLogCnt = 0;
		mToutCause = 0;
		if(mSvcTimer != null)
		{
			mSvcTimer.setTimer(30000);
		}
		
		ArrayList<String> RxCmds = new ArrayList<String>();
		RxCmds.add(mCmdId);

		mHostName = "locserver.example";

		// A subscriber outside the expected prefix is refused with a denial response, and the
		// service stops before any Wi-Fi or network work starts.
		if(checkSktImsi() == false)
		{
			printLog(TAG, "e", "not skt imsi", mLogFlag, true, true);

			int reason = getLocRespReason(AgentParam.ERROR_CAUSE_NOT_SKT_IMSI);
			sendBroadcastLocResp(reason, AgentParam.ERROR_CAUSE_NOT_SKT_IMSI, 0, mNumAp, 0, 0, 0, 0, mCid, 0);

			mIsGoing = false;
			stopSelf();
		}
		else
		{
			printLog(TAG, "e", "Rx SI loc req", mLogFlag, true, true);

			// check initial wifi state
			if(wifiMan.isWifiEnabled())
				mInitialWifiPowerState = true;
			else
				mInitialWifiPowerState = false;
			
			if(mAutoWifiControl)
			{
				// Starting the lookup here lets it overlap the scan. Whichever finishes second
				// calls stateCheckNetHandler.
				if(mInitialWifiPowerState)
				{
					if(mHostName == null)
						mHostName =  "locserver.example";
					stateLookupHostHandler(mHostName);
				}
				// If Wi-Fi was on, this scans right away; otherwise a worker thread turns it on
				// and the handler starts the scan.
				wifiEnableDevice();
			}
			else
			{
				if(mInitialWifiPowerState)
				{
					if(mHostName == null)
						mHostName =  "locserver.example";
					stateLookupHostHandler(mHostName);
				}
				wifiCheckDevice();
			}
		}
	}
	
	/**
	 * Network-initiated request: same scan and lookup order as the device-initiated one, but the
	 * host comes from the intent's slpIp. The full wake lock is held until the service is
	 * destroyed.
	 */
	private void cmdNetInitLocReqHandler(Intent intent)
	{
		if(mIsGoing)
		{
			printLog(TAG, "e", "Main Service is busy", mLogFlag, true, true);
			return;
		}

		powerOn();
		// save service state
		mSvcReqType = mCmdId;
		mIsGoing = true;
		mWifiOn = false;
		
		mScanSequence = 0;
		mScanDone = false;
		mScanRetryCnt = 0;
		mZeroRetryCnt = 0;
		mTestCnt = 0;
		mScanRetryLogCnt = 0;
		mToutCause = 0;
		
		if(mSvcTimer != null)
		{
			mSvcTimer.setTimer(30000);
		}
		
		ArrayList<String> RxCmds = new ArrayList<String>();
		RxCmds.add(mCmdId);
		
		// The host to resolve is the given slpIp. If that extra is missing, the null checks below
		// fall back to the default host name.
		mSessionId = intent.getIntExtra("sessionId", 0);
		mSlpIp = intent.getStringExtra("slpIp");
		mSlpPort = intent.getIntExtra("slpPort", 0);
	    intent.getIntExtra("periodicVal", 0);
	    mHostName = mSlpIp;
	    
	    // check initial wifi state
	    if(wifiMan.isWifiEnabled())
			mInitialWifiPowerState = true;
		else
			mInitialWifiPowerState = false;
	    
	    if(mAutoWifiControl)
	    {
	    	if(mInitialWifiPowerState)
			{
				if(mHostName == null)
					mHostName =  "locserver.example";
				stateLookupHostHandler(mHostName);
			}
	    	wifiEnableDevice();
	    }
	    else
	    {
	    	if(mInitialWifiPowerState)
			{
				if(mHostName == null)
					mHostName =  "locserver.example";
				stateLookupHostHandler(mHostName);
			}
	    	wifiCheckDevice();
	    }
	    
	    
	    printLog(TAG, "e", "Rx NI loc req", mLogFlag, true, true);
	}
	
	/**
	 * Called through the SCAN_RESULT restart sent by WiFiScanReceiver. A missing list counts as
	 * zero access points.
	 */
	private void cmdScanResultHandler(Intent intent)
	{
		wifiScanResult = intent.getParcelableArrayListExtra("scanResults");
		if(wifiScanResult == null)
			wifiScanResult = new ArrayList<ScanResult>();
		
		mNumAp = wifiScanResult.size();
		mScanDone = true;
		printLog(TAG, "e", "rx scan result", mLogFlag, true, false);
		// If this session powered Wi-Fi on, it is turned off first, and the lookup follows once
		// mobile data is active. Otherwise the scan joins the lookup started in parallel.
		if(mInitialWifiPowerState == false)
			stateWifiTurnoffHandler();
		else
		{
			if(mLookHostDone == true)
			{
				printLog(TAG, "d", "scan, mLookHostDone done", mLogFlag, true, false);
				stateCheckNetHandler(mIntHostIp);
			}
			else
			{
				printLog(TAG, "d", "just wait until Lookup host done", mLogFlag, true, false);
			}
		}
	}
	
	/**
	 * Reached through the CONNECTIVITY_RESULT restart after the MMS network comes up, or is
	 * assumed up, following ConnectFeatureNetwork.
	 */
	private void cmdConnectivityHandler(Intent intent)
	{
		printLog(TAG, "e", "rx connectivity event", mLogFlag, true, false);
		// Only the first accepted event continues; repeated broadcasts for the same network are
		// ignored.
		if(mConnDone)
		{
			printLog(TAG, "d", "mConnDone true -> discard", mLogFlag, true, false);
			return;
		}

		// Without a host address there is nothing to route to, so the event is dropped and the
		// feature-network timer stays armed.
		if(mLookHostDone == false)
		{
			printLog(TAG, "d", "mLookHostDone not true -> discard", mLogFlag, true, false);
			return;
		}
			
		mConnDone = true;
		if(mFeatureNwTimer != null)
		{
			mFeatureNwTimer.cancelTimer();
		}
		stateConnectEventHandler(intent, mIntHostIp);		
	}
	
	/**
	 * Push command: no scan, only a host lookup of the given server and then CmdAckService.
	 * mWifiOn is not changed here, and WiFiScanReceiver drops scans for this command type anyway.
	 */
	private void cmdWappushCmdHandler(Intent intent)
	{
		if(mIsGoing)
		{
			printLog(TAG, "e", "Main Service is busy", mLogFlag, true, true);
			return;
		}

		// save service state
		mSvcReqType = mCmdId;
		mIsGoing = true;
		mScanSequence = 0;
		mScanDone = false;
		
		if(mSvcTimer != null)
		{
			mSvcTimer.setTimer(30000);
		}

		ArrayList<String> RxCmds = new ArrayList<String>();
		RxCmds.add(mCmdId);
		
		// The opcode and session id are kept only to be forwarded by startCmdAckService.
		mOpcode = intent.getIntExtra("opcode", 0);
		mSessionId = intent.getIntExtra("sessionId", 0);
		mSlpIp = intent.getStringExtra("slpIp");
		mSlpPort = intent.getIntExtra("slpPort", 0);
		printLog(TAG, "e", "Rx Wappush Cmd", mLogFlag, true, true);

		mHostName = mSlpIp;
		stateLookupHostHandler(mHostName);		
	}
	
	/**
	 * configField is a bit mask: 2 sets the log flag, 4 the server address, 8 the port and 0x10
	 * the cell flag. Each set bit is stored in preferences at once. For example, 0x16 updates log,
	 * address and cell flag and sends two acknowledgements, one for the log flag and one for the
	 * cell flag.
	 */
	private void cmdChgConfigHandler(Intent intent)
	{
		if(mIsGoing)
		{
			printLog(TAG, "e", "Main Service is busy", mLogFlag, true, true);
			return;
		}
		
		// change config field
		mConfigField = intent.getIntExtra("configField", 0);
		
		// check log option field
		if((mConfigField&2) == 2)
		{
			mLogFlag = intent.getBooleanExtra("logFlag", false);
			spEditor.putBoolean("logFlag", mLogFlag);
			spEditor.commit();
			sendBroadcastChgConfigAck(mConfigField, mLogFlag);
		}
		// check slp ip field
		if((mConfigField&4) == 4)
		{
			mSlpIp = intent.getStringExtra("slpIp");
			spEditor.putString("slpIp", mSlpIp);
			spEditor.commit();
		}
		// check slp port field
		if((mConfigField&8) == 8)
		{
			mSlpPort = intent.getIntExtra("slpPort", 0);
			spEditor.putInt("slpPort", mSlpPort);
			spEditor.commit();
		}
		// check cellid change flag
		if((mConfigField&0x10) == 0x10)
		{
			mCellFlag = intent.getBooleanExtra("cellFlag", false);
			spEditor.putBoolean("cellFlag", mCellFlag);
			spEditor.commit();
			sendBroadcastChgCellAck(mConfigField, mCellFlag);
		}

		stopSelf();
	}
	
	/**
	 * Refreshes the fields from preferences, then reports them. mInstallRptFlag is only set by
	 * InitConfigInfo and otherwise stays false.
	 */
	private void cmdGetConfigHandler(Intent intent)
	{
		if(mIsGoing)
		{
			printLog(TAG, "e", "Main Service is busy", mLogFlag, true, true);
			return;
		}
		
		if(sharedPrefs!=null && sharedPrefs.contains("stopSvc"))
		{
			mStopSvcFlag = sharedPrefs.getBoolean("stopSvc", false);
			mLogFlag = sharedPrefs.getBoolean("logFlag", false);
			mCellFlag = sharedPrefs.getBoolean("cellFlag", false);
			mSlpIp = sharedPrefs.getString("slpIp", "203.0.113.10");
			mSlpPort = sharedPrefs.getInt("slpPort", 7277);
		}
		
		// send broadcast message
		sendBroadcastGetConfigAck(mStopSvcFlag, mInstallRptFlag, mLogFlag, mCellFlag, mSlpIp, mSlpPort);
		stopSelf();
	}
	
	/**
	 * Restores Wi-Fi to off after a scan this session started. The 500 ms pause blocks the main
	 * thread to let the radio start going down before the polling thread looks for active mobile
	 * data.
	 */
	private void stateWifiTurnoffHandler()
	{
		wifiSetEnableState(false);
		try
		{
			Thread.sleep(500);
		}
		catch(Exception ex)
		{}
		
		Thread thWaitActMobile = new Thread(new RunnableWaitActMobile());
		thWaitActMobile.start();
		printLog(TAG, "e", "turn off wifi", mLogFlag, true, false);
	}

	/**
	 * The lookup timer and the worker thread both post HMSG_MAIN_RX_LOOKUPHOST_TOUT on failure.
	 * The handler cancels the timer on either outcome.
	 */
	private void stateLookupHostHandler(String strHostName)
	{
		if(mLookupHostTimer == null)
			mLookupHostTimer = new EventTimer(handler, AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT);
		mLookupHostTimer.setTimer(AgentParam.TOUT_LOOKUP_HOST);
		
		Thread threadLookupHost = new Thread(new RunnableLookupHost(strHostName));
		threadLookupHost.start();
	}
	
	/**
	 * Acts on controlNetworkState. With 1, the child service starts at once. With 2, the MMS
	 * feature network is requested and the session waits for a connectivity event. With 0, the
	 * failure path reports and stops.
	 */
	private void stateCheckNetHandler(int intHostIp)
	{
		int conResult = controlNetworkState(intHostIp);
		if(conResult == 1)	// path exist state
		{
			boolean bRes = startAgentService();
			if(bRes == false)
			{
				sendHmsgConnectivityFail();
				mIsGoing = false;
				stopSelf();
			}
		}
		else if(conResult == 2)	// feature network needed
		{
			ConnectFeatureNetwork();
		}
		else if(conResult == 0)
		{
			sendHmsgConnectivityFail();
			mIsGoing = false;
			stopSelf();
		}
	}

	/**
	 * Same outcome handling as stateCheckNetHandler for the MMS event. checkConnectEvent never
	 * returns 2, so there is no feature-network branch.
	 */
	private void stateConnectEventHandler(Intent intent, int intHostIp)
	{
		int conResult= checkConnectEvent(intent, intHostIp);
		if(conResult == 1)
		{
			boolean bRes = startAgentService();
			if(bRes == false)
			{
				sendHmsgConnectivityFail();
				mIsGoing = false;
				stopSelf();
			}
		}
		else if(conResult == 0)
		{
			sendHmsgConnectivityFail();
			mIsGoing = false;
			stopSelf();
		}
	}
	
	// automatic wifi control
	private void wifiSetEnableState(boolean flag)
	{
		// Power-on runs on a worker thread because it polls. The thread reports either
		// HMSG_MAIN_WIFI_ON or HMSG_MAIN_WIFI_ON_TOUT to the handler and never touches session
		// state itself.
		if(flag)
		{
			Thread wifiOnThread = new Thread
					(
							new Runnable()
							{
								public void run() 
								{
									int loopCnt = 0;
									if(wifiMan.isWifiEnabled() == false)
									{
										wifiMan.setWifiEnabled(true);								
									}

									// Polls every 500 ms. After WIFI_ON_LOOPCNT polls, 20 by the
									// existing note, so about 10 s, it posts the timeout and stops
									// waiting.
									while(wifiMan.isWifiEnabled() == false)
									{																		
										try
										{
											Thread.sleep(500);
										}
										catch(Exception ex)
										{}
										loopCnt++;
										if(loopCnt >= AgentParam.WIFI_ON_LOOPCNT)	// 500msec x 20
										{
											Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_WIFI_ON_TOUT);											
											handler.sendMessage(msg);
											break;
										}
									}															
									
									// Checked again after the loop, so Wi-Fi that came up on the
									// last poll still reports success instead of the timeout.
									if(wifiMan.isWifiEnabled() == true)
									{
										Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_WIFI_ON);
										handler.sendMessage(msg);
									}
								
									return;
								}
							}
					);
			
			wifiOnThread.start();
		}
		else
		{
			wifiMan.setWifiEnabled(false);
		}
	}

	/**
	 * Records whether Wi-Fi was already on, which later decides whether the session turns it off
	 * again. The scan timer guards the scan if Wi-Fi was on.
	 */
	private void wifiEnableDevice()
	{
		if(wifiMan.isWifiEnabled())
			mInitialWifiPowerState = true;
		else
			mInitialWifiPowerState = false;
		printLog(TAG, "e", "wifi pwr_state : " + mInitialWifiPowerState, mLogFlag, true, false);
		
		if(mInitialWifiPowerState == false)
		{
			mWifiOn = false;
			wifiSetEnableState(true);
		}
		else
		{
			mWifiOn = true;
			boolean res = wifiMan.startScan();
			printLog(TAG, "e", "Searching . . .: scanRes=" + res, mLogFlag, true, true);
			// start timer
			if(mScanTimer != null)
				mScanTimer.setTimer(getScanToutVal(Build.MODEL));			
		}
	}
	
	/**
	 * Variant without Wi-Fi control. If Wi-Fi is off, the scan is skipped with an empty list and
	 * the lookup starts directly. mInitialWifiPowerState stays false, so the lookup result goes
	 * straight to the network check.
	 */
	private void wifiCheckDevice()
	{
		if(wifiMan.isWifiEnabled())
			mInitialWifiPowerState = true;
		else
			mInitialWifiPowerState = false;
		
		printLog(TAG, "e", "wifi pwr_state : " + mInitialWifiPowerState, mLogFlag, true, false);
		if(mInitialWifiPowerState)
		{
			mWifiOn = true;
			
			boolean res = wifiMan.startScan();
			printLog(TAG, "e", "Searching . . .: scanRes=" + res, mLogFlag, true, true);
			// start timer
			if(mScanTimer != null)
				mScanTimer.setTimer(getScanToutVal(Build.MODEL));		
		}
		else
		{
			wifiScanResult = new ArrayList<ScanResult>();
			stateLookupHostHandler(mHostName);
		}
	}
	
	/**
	 * A missing telephony service or a null subscriber id is replaced by the expected prefix
	 * itself, so the check then passes.
	 */
	private boolean checkSktImsi()
	{
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imsi;
		if(mTelephonyMgr == null)
		{
			imsi = "45005";
		}
		else
		{
			imsi = mTelephonyMgr.getSubscriberId();
			if(imsi == null)
				imsi = "45005";
		}
		String SKT_IMSI = "45005";
		boolean isSktImsi = imsi.startsWith(SKT_IMSI);
		return isSktImsi;
	}
	
	// send broadcast
	private void sendBroadcastLocResp(int reason, int errorCause, int wlsCode, int numAp, int lat, int lon, int accuracy, int numUsedAp, int cid, int fixType)
	{
		// Result broadcast for location requests. The coordinates and accuracy are ints exactly as
		// the child service reported them.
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
		intent.putExtra("fixType", fixType);
		sendBroadcast(intent);
	}
	
	private void sendBroadcastInstallAck(int reason, int errorCause)
	{
		Intent intent = new Intent("com.skt.intent.action.INSTALL_RPT_ACK");
		intent.putExtra("reason", reason);
		intent.putExtra("errorCause", errorCause);
		sendBroadcast(intent);
	}
	
	private void sendBroadcastAgentStatus(String strStatus)
	{
		// Sent by printLog for status lines when logging is on.
		Intent intent = new Intent("com.skt.intent.action.AGENT_STATUS");
		intent.putExtra("strStatus", strStatus);
		sendBroadcast(intent);
	}
	
	private void sendBroadcastChgConfigAck(int configField, boolean logFlag)
	{
		// The broadcast flag is taken from mLogFlag, which the caller has just set to the same
		// value as logFlag.
		Intent intent = new Intent("com.skt.intent.action.CHG_CONFIG_ACK");
		intent.putExtra("configField", configField);
		intent.putExtra("logFlag", mLogFlag);
		sendBroadcast(intent);
	}
	
	private void sendBroadcastChgCellAck(int configField, boolean cellFlag)
	{
		Intent intent = new Intent("com.skt.intent.action.CHG_CONFIG_ACK");
		intent.putExtra("configField", configField);
		intent.putExtra("cellFlag", mCellFlag);
		sendBroadcast(intent);
	}
	
	/**
	 * Reports the current configuration together with the fixed version string.
	 */
	private void sendBroadcastGetConfigAck(
			boolean stopSvc, boolean installRptFlag, boolean logFlag, boolean cellFlag, String slpIp, int slpPort)
	{
		Intent intent = new Intent("com.skt.intent.action.GET_CONFIG_ACK");
		intent.putExtra("stopSvc", stopSvc);
		intent.putExtra("installRpt", installRptFlag);
		intent.putExtra("logFlag", logFlag);
		intent.putExtra("cellFlag", cellFlag);
		intent.putExtra("slpIp", slpIp);
		intent.putExtra("slpPort", slpPort);
		intent.putExtra("version", "1.1.1 lib");
		sendBroadcast(intent);
	}
	
	/**
	 * Turns a child service's RSP_ reply into a result log line and, where required, a broadcast.
	 * A missing errorCause reads as -1, which getLocRespReason maps to reason 0.
	 */
	private void serviceRspHandler(Intent intent)
	{
		AgentLogger locLog = new AgentLogger("cause_result", true);
		if(mCmdId.equals("RSP_INSTALL_REPORT"))
		{
			// get parameter
			int errorCause = intent.getIntExtra("errorCause",  -1);
			// print log
			String strStatus = String.format("Rx %s : cause(%d)", "RSP_INSTALL_REPORT", errorCause);
			printLog(TAG, "e", strStatus, mLogFlag, true, true);
			if(mLogFlag)
				locLog.saveLog(String.format("Result: %s, cause(%d)", mCmdId, errorCause));
			
			// send broadcast message
			int reason = getLocRespReason(errorCause);
			sendBroadcastInstallAck(reason, errorCause);
		}
		else if(mCmdId.equals("RSP_KEEP_ALIVE"))
		{
			// get parameter
			int errorCause = intent.getIntExtra("errorCause",  -1);
			// print log
			String strStatus = String.format("Rx %s : cause(%d)", "RSP_KEEP_ALIVE", errorCause);
			printLog(TAG, "e", strStatus, mLogFlag, true, true);
			if(mLogFlag)
				locLog.saveLog(String.format("Result: %s, cause(%d)", mCmdId, errorCause));
		}
		else if(mCmdId.equals("RSP_NW_INIT_LOC_REQ"))
		{
			// get parameters
			int errorCause = intent.getIntExtra("errorCause",  -1);
			// Both location replies read the same extras. The reply for a network-initiated
			// request is broadcast only when logging is on, while the device-initiated one is
			// always broadcast.
			int wlsCode = intent.getIntExtra("wlsCode",  -1);
			int lat = intent.getIntExtra("latitude", 0);
			int lon = intent.getIntExtra("longitude", 0);
			int accuracy = intent.getIntExtra("accuracy", 0);
			int numUsedAp = intent.getIntExtra("numUsedAp", 0);
			int cid = intent.getIntExtra("cid", 0);
			int fixType = intent.getIntExtra("fixType", 0);
			int connRetry = intent.getIntExtra("connRetry", 0);
			// print log
			
			String strStatus = String.format("Result: %s, cause(%d), wlsCode(%d), ap(%d:%d), cid(0x%x), fType(%d), tc(%d),rs(%d),rz(%d),rc(%d)", "RSP_NW_INIT_LOC_REQ", errorCause, wlsCode, mNumAp, numUsedAp, cid, fixType, mToutCause, mScanRetryLogCnt, mZeroRetryCnt, connRetry);

			printLog(TAG, "e", strStatus, mLogFlag, true, true);
			if(mLogFlag)
				locLog.saveLog(strStatus);
	
			// send broadcast message
			if(mLogFlag)
			{
				int reason = getLocRespReason(errorCause);
				sendBroadcastLocResp(reason, errorCause, wlsCode, mNumAp, lat, lon, accuracy, numUsedAp, cid, fixType);
			}
		}
		else if(mCmdId.equals("RSP_SET_INIT_LOC_REQ"))
		{
			// get parameters
			int errorCause = intent.getIntExtra("errorCause",  -1);
			int wlsCode = intent.getIntExtra("wlsCode",  -1);
			int lat = intent.getIntExtra("latitude", 0);
			int lon = intent.getIntExtra("longitude", 0);
			int accuracy = intent.getIntExtra("accuracy", 0);
			int numUsedAp = intent.getIntExtra("numUsedAp", 0);
			int cid = intent.getIntExtra("cid", 0);
			int fixType = intent.getIntExtra("fixType", 0);
			int connRetry = intent.getIntExtra("connRetry", 0);
			// print log
			
			String strStatus = String.format("Result: %s, cause(%d), wlsCode(%d), ap(%d:%d), cid(0x%x), fType(%d), tc(%d),rs(%d),rz(%d),rc(%d)", "RSP_SET_INIT_LOC_REQ", errorCause, wlsCode, mNumAp, numUsedAp, cid, fixType, mToutCause, mScanRetryLogCnt, mZeroRetryCnt, connRetry);
			
			printLog(TAG, "e", strStatus, mLogFlag, true, true);
			if(mLogFlag)
				locLog.saveLog(strStatus);
			
			// send broadcast message
			{
				int reason = getLocRespReason(errorCause);
				sendBroadcastLocResp(reason, errorCause, wlsCode, mNumAp, lat, lon, accuracy, numUsedAp, cid, fixType);
			}
		}
	}
	
	/**
	 * Maps each error cause to one of four reasons: success, denial, timeout or network or server
	 * failure. Any cause not listed, including -1, gives 0.
	 */
	private int getLocRespReason(int errorCause)
	{
		int retReason;

		switch (errorCause) 
		{		
			case AgentParam.ERROR_CAUSE_SUCCESS:
				retReason = AgentParam.LOC_RESP_REASON_SUCCESS;
				break;
			case AgentParam.ERROR_CAUSE_SVC_BUSY:
				retReason = AgentParam.LOC_RESP_REASON_DENIAL;
				break;
			case AgentParam.ERROR_CAUSE_NOT_SKT_IMSI:
				retReason = AgentParam.LOC_RESP_REASON_DENIAL;
				break;
			case AgentParam.ERROR_CAUSE_WIFI_ON_TOUT:
				retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
				break;
			case AgentParam.ERROR_CAUSE_SCAN_TOUT:
				retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
				break;
			case AgentParam.ERROR_CAUSE_ACT_MOBILE_FAIL:
				retReason = AgentParam.LOC_RESP_REASON_NW_FAIL;
				break;
			case AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT:
				retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
				break;
			case AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT:                
				retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
				break;
			case AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL:
				retReason = AgentParam.LOC_RESP_REASON_NW_FAIL;
				break;
			case AgentParam.ERROR_CAUSE_SOCK_CONNECT_TOUT:
				retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
				break;
			case AgentParam.ERROR_CAUSE_SUB_SVC_BUSY:
				retReason = AgentParam.LOC_RESP_REASON_DENIAL;
				break;
			case AgentParam.ERROR_CAUSE_RX_MSG_TOUT:
				retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
				break;
			case AgentParam.ERROR_CAUSE_UNKNOWN_CMD:
				retReason = AgentParam.LOC_RESP_REASON_TIMEOUT;
				break;
			case AgentParam.ERROR_CAUSE_WLS_FAIL:
				retReason = AgentParam.LOC_RESP_REASON_WLS_FAIL;
				break;
			default:
				retReason = 0;
				break;
		}
		return retReason;
	}
	
	/**
	 * Starts the child service chosen by the command that opened the session. Any other value, or
	 * null, returns false, and the caller then takes the connectivity-fail path.
	 */
	private boolean startAgentService()
	{
		boolean ret = true;
		if(mSvcReqType != null)
		{
			if(mSvcReqType.equals("INSTALL_REPORT"))
			{
				startInstallReportService();
			}
			else if(mSvcReqType.equals("KEEP_ALIVE"))
			{
				startKeepAliveService();
			}
			else if(mSvcReqType.equals("NW_INIT_LOC_REQ"))
			{
				startLocReqService();				
			}
			else if(mSvcReqType.equals("SET_INIT_LOC_REQ"))
			{
				startLocReqService();				
			}
			else if(mSvcReqType.equals("WAPPUSH_CMD"))
			{
				startCmdAckService();
			}
			else
			{
				printLog(TAG, "e", "mSvcReqType invalid", mLogFlag, true, true);
				ret = false;
			}
		}
		else 
		{
			printLog(TAG, "e", "mSvcReqType null", mLogFlag, true, true);				
			ret = false;
		}
		
		return ret;
	}
	
	private void startInstallReportService()
	{
		// execute service
        Intent intent = new Intent(getApplicationContext(), InstallRptService.class);
        intent.putExtra("CMD_ID", "INSTALL_REPORT");
        startService(intent);
	}
	
	private void startKeepAliveService()
	{
		// execute service
        Intent intent = new Intent(getApplicationContext(), KeepAliveService.class);
        intent.putExtra("CMD_ID", "KEEP_ALIVE");
        startService(intent);
	}
	
	/**
	 * Bundles the scan list with the request details. The device-initiated form always uses port
	 * 7277 and the resolved address, or the default host name if none was stored.
	 */
	private void startLocReqService()
	{
		// check control values
		printLog(TAG, "e", "Connecting . . .", mLogFlag, true, true);		
		if(wifiScanResult == null)
			wifiScanResult = new ArrayList<ScanResult>();
		
		if(mSvcReqType != null)
		{
			// execute service
			Intent intent = new Intent(getApplicationContext(), LocRequestService.class);
			// A network-initiated request forwards its own session and server values. It never
			// forwards a GPS fix, even if one was received.
			if(mSvcReqType.equals("NW_INIT_LOC_REQ"))	// nw_init_loc_req
			{
				intent.putExtra("CMD_ID", "NW_INIT_LOC_REQ");
				intent.putExtra("sessionId", mSessionId);
				intent.putExtra("slpIp", mSlpIp);
				intent.putExtra("slpPort", mSlpPort);
				intent.putExtra("appId", mAppId);
				intent.putExtra("gpsLocation", new Location("dummy"));
				intent.putExtra("numSat", 0);
    			intent.putExtra("gpsFixFlag", false);
			}
			else if(mSvcReqType.equals("SET_INIT_LOC_REQ"))	// set_init_loc_req
			{
				intent.putExtra("CMD_ID", "SET_INIT_LOC_REQ");
				intent.putExtra("sessionId", 0);
				String strHostAddress = (mStrHostIp == null) ? "locserver.example" : mStrHostIp;
				intent.putExtra("slpIp", strHostAddress);
				intent.putExtra("slpPort", 7277);
				intent.putExtra("appId", mAppId);
				intent.putExtra("gpsLocation", recvedLocation);
    			intent.putExtra("numSat", mNumSat);
    			intent.putExtra("gpsFixFlag", mGpsFixFlag);
			}
			// send scan list
			intent.putParcelableArrayListExtra("scanResults", wifiScanResult);
			
			startService(intent);
		}
		else
		{
			// The fallback form carries only the command, a zero session id and the scan list.
			printLog(TAG, "e", "mSvcReqType null", mLogFlag, true, false);	
			// execute service
			Intent intent = new Intent(getApplicationContext(), LocRequestService.class);
			intent.putExtra("CMD_ID", "SET_INIT_LOC_REQ");
			intent.putExtra("sessionId", 0);	
			
			// send scan list
			intent.putParcelableArrayListExtra("scanResults", wifiScanResult);
			
			startService(intent);
		}
	}
	
	/**
	 * A missing server address is replaced by the fixed default before it is forwarded.
	 */
	private void startCmdAckService()
	{
		Intent intent = new Intent(getApplicationContext(), CmdAckService.class);
		intent.putExtra("CMD_ID", "WAPPUSH_CMD");
		intent.putExtra("opcode", mOpcode);
		intent.putExtra("sessionId", mSessionId);
		if(mSlpIp == null)
			mSlpIp = "203.0.113.10";
		intent.putExtra("slpIp", mSlpIp);
		intent.putExtra("slpPort", mSlpPort);
		startService(intent);
	}

	// request a route to the host over the reported network
	private int checkConnectEvent(Intent intent, int intHostIp)
	{
		// Reads the network state carried by the CONNECTIVITY_RESULT intent. Only an event both
		// available and connected gets a route request: 1 on success, and 0 in every other case.
		int result = 0;
		mActNetworkType = intent.getIntExtra("actNetworkType", -1);
		mIsAvailable = intent.getBooleanExtra("isAvailable", false);
		mIsConnected = intent.getBooleanExtra("isConnected", false);
		if(mIsAvailable && mIsConnected)
		{
			boolean res = requestRoute(mActNetworkType, intHostIp);
			printLog(TAG, "e", "reqroute_host, actnw="+mActNetworkType + "," + res, mLogFlag, true, true);
			if(res)
				result = 1;
			else
				result = 0;
		}
		else
		{
			result = 0;
		}
		return result;
	}
	
	/**
	 * Returns -1 only when there is no active network. Otherwise it returns the active type
	 * whether or not it is connected; both checks below return that same value.
	 */
	private int getActiveNetwork()
	{
		int actNetworkType;
		boolean isAvailable, isConnected;

		NetworkInfo activeNwInfo = connMan.getActiveNetworkInfo();
		if(activeNwInfo == null)
		{
			return -1;
		}
		
		actNetworkType = activeNwInfo.getType();
		isAvailable = activeNwInfo.isAvailable();
		isConnected = activeNwInfo.isConnected();
		printLog(TAG, "d", "Act Nw("+actNetworkType+") avail("+isAvailable+") conn("+isConnected+")", mLogFlag, true, false);

		if(actNetworkType == ConnectivityManager.TYPE_MOBILE)
		{
			if(isAvailable && isConnected)
				return actNetworkType;
		}
		else if(actNetworkType == ConnectivityManager.TYPE_WIFI)
		{
			if(isAvailable && isConnected)
				return actNetworkType;
		}
		
		return actNetworkType;
	}
	
	/**
	 * True only if the network exists, is available and is connected.
	 */
	private boolean getNetworkState(int networkType)
	{
		boolean isAvail = false;
		NetworkInfo networkInfo = connMan.getNetworkInfo(networkType);
		if(networkInfo != null)
		{
			isAvail = networkInfo.isAvailable();
			if(isAvail)
			{
				isAvail = networkInfo.isConnected();
			}
		}
		
		return isAvail;
	}

	/**
	 * Arms the feature-network timer first, so a network that never comes up ends in
	 * HMSG_MAIN_RX_CONNECTIVITY_TOUT. Where the call is supported, the actual start is reported
	 * later by ConnectivityReceiver.
	 */
	private void ConnectFeatureNetwork()
	{
		mFeatureNwTimer.setTimer(AgentParam.TOUT_FEATURE_NW);
		// use mms network
		try
		{
			int enableMMS = connMan.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
			printLog(TAG, "d", "== startUsingNetworkFeature() : " + enableMMS, mLogFlag, true, false);  
		}
		catch(UnsupportedOperationException ex)
		{
			// the platform no longer has feature networks: the route counts as there
			sendConnectivityIntent(ConnectivityManager.TYPE_MOBILE_MMS, true, true);
		}
		// Set even when the call threw, so stopFeatureNetwork later tries to release it and
		// absorbs the same exception.
		mSpecialNetwork = true;
	}
	
	/**
	 * Called from every path that ends a session. It does nothing unless this session marked the
	 * MMS network as used.
	 */
	private void stopFeatureNetwork()
	{
		if(mSpecialNetwork)
		{	
			try
			{
				int stopRes =  connMan.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
				printLog(TAG, "d", "stopRes : " + stopRes, mLogFlag, true, false); 
			}
			catch(UnsupportedOperationException ex)
			{
				// nothing was started on a platform without feature networks
			}
		}
	}
	
	// a route to the host over the given network; where the platform no longer has this call, the route counts as there
	private boolean requestRoute(int networkType, int intHostIp)
	{
		// On success this returns the platform's answer; on failure it goes straight to the
		// fallback below.
		try
		{
			return connMan.requestRouteToHost(networkType, intHostIp);
		}
		catch(UnsupportedOperationException ex)
		{
			return true;
		}
	}
	
	private int controlNetworkState(int intHostIp)
	{
		// return value 0: fail, 1: route exists, 2: feature network needed
		int result = 0;		
		// Example: with mobile active and Wi-Fi also connected, a route must use MMS. If MMS is
		// down the result is 2. If MMS is up and the route request succeeds, the result is 1.
		int actNetwork = getActiveNetwork();
		if(actNetwork == -1)
		{	
			// fail
		}
		else
		{
			printLog(TAG, "d", "getActiveNetwork() : actNw="+actNetwork, mLogFlag, true, false);
			if(actNetwork == ConnectivityManager.TYPE_MOBILE)
			{	
				// wifi check
				boolean wifiState = getNetworkState(ConnectivityManager.TYPE_WIFI);
				// With both radios connected, traffic to the host is pinned to MMS rather than to
				// the default route.
				if(wifiState == true)
				{	
					printLog(TAG, "d", "wifi connected", mLogFlag, true, false);
					boolean netAvail = getNetworkState(ConnectivityManager.TYPE_MOBILE_MMS);
					if(netAvail == false)
					{
						printLog(TAG, "d", "mms is Not active", mLogFlag, true, false);
						result = 2;
					}
					else
					{
						printLog(TAG, "d", "mms is already active", mLogFlag, true, false);
						mSpecialNetwork = true;
						
						boolean res = requestRoute(ConnectivityManager.TYPE_MOBILE_MMS, intHostIp);
						printLog(TAG, "e", "reqroute_host, actnw=2," + res, mLogFlag, true, true);
						if(res)
							result = 1;
						else
							result = 2;
					}
				}
				else
				{
					// Mobile alone: the route goes over mobile, and a refused route is a plain
					// failure (0) with no MMS attempt.
					boolean res = requestRoute(actNetwork, intHostIp);
					printLog(TAG, "e", "reqroute_host, actnw="+actNetwork + "," + res, mLogFlag, true, true);
					if(res)
						result = 1;
					else
						result = 0;
				}
			}
			else if(actNetwork == ConnectivityManager.TYPE_WIFI)
			{
				// On Wi-Fi, the device-initiated request, keep-alive and install report use Wi-Fi
				// directly without a route request. A network-initiated request must still go over
				// MMS. A push command, or any other active type, leaves the result at 0.
				if(mSvcReqType.equals("SET_INIT_LOC_REQ") || 
						mSvcReqType.equals("KEEP_ALIVE") || 
						mSvcReqType.equals("INSTALL_REPORT"))
				{
					result = 1;				// use wifi network as usual
				}
				else if(mSvcReqType.equals("NW_INIT_LOC_REQ"))
				{
						// A refused MMS route returns 2, so ConnectFeatureNetwork is still tried
						// even though MMS reported connected.
						boolean netAvail = getNetworkState(ConnectivityManager.TYPE_MOBILE_MMS);
						if(netAvail == false)
						{
							printLog(TAG, "d", "mms is Not active", mLogFlag, true, false);
							result = 2;
						}
						else
						{
							printLog(TAG, "d", "mms is already active", mLogFlag, true, false);
							mSpecialNetwork = true;
							boolean res = requestRoute(ConnectivityManager.TYPE_MOBILE_MMS, intHostIp);
							printLog(TAG, "e", "reqroute_host, actnw=2," + res, mLogFlag, true, true);
							if(res)
								result = 1;
							else
								result = 2;
						}
				}						
			}
		}
		return result;
	}
	
	// for make connectivity intent
	private void sendConnectivityIntent(int evtNetworkType, boolean isAvailable, boolean isConnected)
	{
		// Synthesises the restart that ConnectivityReceiver would send. It is used where feature
		// networks do not exist.
		Intent myIntent = new Intent(getApplicationContext(), MainControlService.class);
		
		myIntent.putExtra("CMD_ID", "CONNECTIVITY_RESULT");
		myIntent.putExtra("actNetworkType", evtNetworkType);
		myIntent.putExtra("isAvailable", isAvailable);
		myIntent.putExtra("isConnected", isConnected);
		startService(myIntent);
	}
	
	/**
	 * Packs a reason and coordinates into a bundle and posts them to the handler as
	 * HMSG_MAIN_RX_POS_RESULT.
	 */
	private void sendLocResultToMain(int reason, int lat, int lon, int accuracy)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("reason", reason);
		bundle.putInt("latitude", lat);
		bundle.putInt("longitude", lon);
		bundle.putInt("accuracy", accuracy);
		message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_POS_RESULT);
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	/**
	 * Failure goes through the handler rather than being handled inline, so the result log and the
	 * broadcast are done in one place.
	 */
	private void sendHmsgConnectivityFail()
	{
		message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_CONNECTIVITY_FAIL);
		handler.sendMessage(message);		
	}

	// return 1: split_3rd(after 3rd), 2: split_1st(before 3rd)
	private int getWifiScanType(String strModel)
	{
		// Per-model scan policy used by the checkScanResult helpers. A null model and one listed
		// model give 1, while the other listed model and every unlisted model give 2.
		int ret;
		if(strModel == null)
		{
			ret = 1;
		}
		else if(strModel.equals("SHW-M100S"))
		{
			ret = 2;
		}
		else if(strModel.equals("SHW-M110S"))
		{
			ret = 1;
		}
		else
		{
			ret = 2;
		}
		
		return ret;
	}
	
	/**
	 * Number of warm-up scans to discard before a result is used. Only one listed model gets 2;
	 * every other model, and a null model, gets 0.
	 */
	private int getWifiScanNum(String strModel)
	{
		int ret;
		if(strModel == null)
		{
			ret = 0;
		}
		else if(strModel.equals("SHW-M100S"))
		{
			ret = 2;
		}
		else if(strModel.equals("SHW-M110S"))
		{
			ret = 0;
		}
		else if(strModel.equals("SKY IM-A600S"))
		{
			ret = 0;
		}		
		else
		{
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * Loads the settings from a configuration file, creating it with its defaults if absent.
	 * Either way the same four fields are copied from the manager and logged.
	 */
	private void InitConfigInfo()
	{
		ConfigInfoManager configInfoMan = new ConfigInfoManager("config_info.dat");
		File myFile = new File("config_info.dat");
		if(myFile.exists())
		{
			configInfoMan.readConfigInfo();
			mInstallRptFlag = configInfoMan.getInstallRptFlag();
			mLogFlag = configInfoMan.getLogFlag();
			mSlpIp = configInfoMan.getSlpIp();
			mSlpPort = configInfoMan.getSlpPort();
			
			String strConfig = String.format("installRpt(%b) logFlag(%b) addr(%s) port(%d)", mInstallRptFlag, mLogFlag, mSlpIp, mSlpPort);
			printLog(TAG, "d", "exist : " + strConfig, mLogFlag, true, false); 
		}
		else
		{
			configInfoMan.createConfigInfo();
			mInstallRptFlag = configInfoMan.getInstallRptFlag();
			mLogFlag = configInfoMan.getLogFlag();
			mSlpIp = configInfoMan.getSlpIp();
			mSlpPort = configInfoMan.getSlpPort();
			
			String strConfig = String.format("installRpt(%b) logFlag(%b) addr(%s) port(%d)", mInstallRptFlag, mLogFlag, mSlpIp, mSlpPort);
			printLog(TAG, "d", "not exist : " +strConfig, mLogFlag, true, false); 
		}	
	}
	
	/**
	 * Every line goes to Utility.logout, which receives both flags. A status broadcast is added
	 * only when logging is on and the caller asks for it.
	 */
	private void printLog(String logTag, String logLevel, String strStatus, boolean logFlag, boolean saveFlag, boolean bcastFlag)
	{
		Utility.logout(logTag, logLevel, strStatus, logFlag, saveFlag);
		if(logFlag && bcastFlag)
		{	
			sendBroadcastAgentStatus(strStatus);
		}
	}
	
	//------------------------------------------------------------------------
	//  internal classes
	//------------------------------------------------------------------------
	private class GPSLocationReceiver extends BroadcastReceiver
	{		
        public static final String TAG = "GPSLocationReceiver";
        
        @Override
        public void onReceive(Context context, Intent callerIntent) 
        {
        	double dlat = callerIntent.getDoubleExtra("latitude", -1);
        	mLatitudeGps = (int)(dlat * 1E6);
        	mLatitudeGps = 38000888;
        	double dlon = callerIntent.getDoubleExtra("longitude", -1);
        	mLongitudeGps = (int)(dlon* 1E6);
        	mLongitudeGps = 128000888;
        }        		
	}
	
	/**
	 * Receives each scan-results broadcast for the session. It filters out broadcasts the session
	 * does not want, throws away warm-up scans, retries an empty scan once, and sends the chosen
	 * list back to the service as SCAN_RESULT.
	 */
	public class WiFiScanReceiver extends BroadcastReceiver
	{
		private static final String TAG = "WiFiScanReceiver";	
		public void onReceive(Context context, Intent intent)
		{
			// The list is read before the filters below, so it reflects the broadcast being
			// handled even when that broadcast is dropped.
			List<ScanResult> results = wifiMan.getScanResults();
			
			if(mWifiOn == false)
			{
				printLog(TAG, "e", "Rx ScanResult : before wifi on -> discard", mLogFlag, true, false);
				return;
			}
			
			if(mScanDone)
			{
				printLog(TAG, "e", "Rx ScanResult : scan done -> discard", mLogFlag, true, false);
				return;
			}
			
			// These commands do not use a scan, so a scan started by another app is ignored during
			// their sessions.
			if( mSvcReqType.equals("INSTALL_REPORT") || 		
				mSvcReqType.equals("KEEP_ALIVE") || 		
				mSvcReqType.equals("WAPPUSH_CMD") )

			{
				printLog(TAG, "e", "Rx ScanResult : not scan state -> discard", mLogFlag, true, false);
				return;
			}		
			
			if(results == null)
			{
				printLog(TAG, "e", "Rx ScanResult : results is null", mLogFlag, true, false);
				results = new ArrayList<ScanResult>();
			}

			// reset rescan count
			mScanRetryCnt = 0;
			
			// A result has arrived, so the scan timeout for this attempt is cancelled; the paths
			// below re-arm it if they scan again.
			if(mScanTimer != null)
				mScanTimer.cancelTimer();
			
			printLog(TAG, "e", "Rx ScanResult : seq(" + mScanSequence + ") num : " + results.size(), mLogFlag, true, false);
			displayApInfo(results);
			
			// Example with scanNum 2: results at sequence 0 and 1 are stored as warm-up lists and
			// a new scan starts each time. The result at sequence 2 is used. With scanNum 0, the
			// first result is used.
			int scanNum = getWifiScanNum(Build.MODEL);
			if(mScanSequence < scanNum)
			{
				mScanSequence++;
				// The 300 ms pause blocks the main thread before the rescan. The timer is armed
				// before startScan so a lost scan still times out.
				discardScanInfo = (ArrayList<ScanResult>)results; 
				try
				{
					Thread.sleep(300);
				}
				catch(Exception ex)
				{				
				}
				if(mScanTimer != null)
					mScanTimer.setTimer(getScanToutVal(Build.MODEL));
				boolean res = wifiMan.startScan();
				printLog(TAG, "e", "Searching . . .: scanRes=" + res, mLogFlag, true, true);
				return;
			}
			
			if(results.size() > 0)
			{
				mScanSequence++;
				if(mScanDone == false)
				{
					sendScanResultIntent(results);
					printLog(TAG, "i", "send scan result cnt=" + results.size(), mLogFlag, true, true);
				}
			}
			else // results.size() == 0
			{
				// The first empty result triggers one more scan. A second empty result falls back
				// to the last warm-up list if it holds any entries, and otherwise sends the empty
				// list.
				if(mZeroRetryCnt < 1)
				{
					mZeroRetryCnt++;
					if(mScanTimer != null)
						mScanTimer.setTimer(getScanToutVal(Build.MODEL));
					boolean res = wifiMan.startScan();
					printLog(TAG, "e", "Zero, ReScan . . .: scanRes=" + res, mLogFlag, true, true);
				}
				else
				{
					if(mScanDone == false)
					{
						if(discardScanInfo == null)
							discardScanInfo = new ArrayList<ScanResult>();
						if(discardScanInfo.size() > 0)
						{
							results = discardScanInfo;
							printLog(TAG, "i", "reuse discard info cnt=" + results.size(), mLogFlag, true, true);
						}
						
						sendScanResultIntent(results);
						printLog(TAG, "i", "send scan zero result cnt=" + results.size(), mLogFlag, true, true);
					}
				}
			}
		}
		
		/**
		 * Logs each access point's BSSID and signal level with its index.
		 */
		private void displayApInfo(List<ScanResult> results)
		{
			StringBuffer apInfo = new StringBuffer();
			int idx = 0;
			if(results != null)
			{	
				apInfo.append("apinfo : \r\n");	
				for (ScanResult result : results)
				{
					apInfo.append("\t" + idx + " " + (result.BSSID) + " : ");
					apInfo.append(result.level + "\r\n");
					idx++;
				}
				printLog(TAG, "e", apInfo.toString(), mLogFlag, true, false);
			}
			else
				printLog(TAG, "e", "disp results null", mLogFlag, true, false);
		} 		

		/**
		 * Alternative policy by scan type. Type 1 sends immediately; otherwise it rescans after
		 * 300 ms until three scans have been taken, then sends. mScanDone stops a duplicate send
		 * after a retry.
		 */
		private void checkScanResult_3rd(List<ScanResult> results)
		{
			// for reference, getWifiScanType return 1 : only after 3rd scan result send
			if(getWifiScanType(Build.MODEL) == 1)
			{
				mScanSequence++;
				
				if(mScanDone == false)				// for duplicating by retry
				{
					sendScanResultIntent(results);					
				}
			}
			// before 3rd scan
			else if(mScanSequence < 3)
			{
				mScanSequence++;
				try
				{
					Thread.sleep(300);
				}
				catch(Exception ex)
				{				
				}
				wifiMan.startScan();
			}
			else
			{
				mScanSequence++;
				if(mScanDone == false)
				{
					sendScanResultIntent(results);
				}
			}
		}
		
		/**
		 * Another policy: the first scan of a session that powered Wi-Fi on is sent immediately
		 * only for type 1 and rescanned otherwise. Later scans are sent once, unless the scan is
		 * already done.
		 */
		private void checkScanResult_1st(List<ScanResult> results)
		{	
			// 1st : power off case regard as 3rd scan result
			if(mInitialWifiPowerState == false && mScanSequence == 0)	
			{
				mScanSequence++;
				// for reference, getWifiScanType return 1 : only after 3rd scan result send
				if(getWifiScanType(Build.MODEL) == 1)
				{
					sendScanResultIntent(results);
				}
				// before 3rd scan and power off case
				else
				{
					wifiMan.startScan();
				}
			}
			// other case
			else
			{
				if(mScanDone == false)
				{
					mScanSequence++;
					sendScanResultIntent(results);	
				}
			}
		}
		
		/**
		 * Restarts the service with the list. This moves the result from the broadcast into
		 * onStart, where cmdScanResultHandler stores it.
		 */
		private void sendScanResultIntent(List<ScanResult> results)
		{
			if(results == null)
			{
				results = new ArrayList<ScanResult>();
				printLog(TAG, "e", "sndscan results null", mLogFlag, true, false);
			}
			Intent myIntent = new Intent(getApplicationContext(), MainControlService.class);
			myIntent.putExtra("CMD_ID", "SCAN_RESULT");
			myIntent.putParcelableArrayListExtra("scanResults", (ArrayList<ScanResult>)results);
			startService(myIntent);
		}
	}
	
	/**
	 * Watches connectivity changes for the MMS feature network that ConnectFeatureNetwork
	 * requests. Mobile and Wi-Fi events are only logged.
	 */
	public class ConnectivityReceiver extends BroadcastReceiver
	{
		private final static String TAG = "ConnectivityReceiver";

		@Override
		public void onReceive(Context context, Intent intent)
		{			
			String action = intent.getAction();
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION) == false)
				return;
			
			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);			
			if(networkInfo == null)
			{
				printLog(TAG, "e", "networkInfo null", mLogFlag, true, false);
				return;
			}
			
			String typeName = networkInfo.getTypeName();
			int evtNetworkType = networkInfo.getType();
			boolean isAvailable = networkInfo.isAvailable();
			boolean isConnected = networkInfo.isConnected();
			printLog(TAG, "d", "## NetworkType=" + evtNetworkType + "(" + typeName + "), avail=" + isAvailable + ", connect=" + isConnected, mLogFlag, true, false);
			
			// After the first accepted result, further events are ignored here as well as in
			// cmdConnectivityHandler.
			if(mConnDone)
			{
				printLog(TAG, "e", "mConnDone true - discard", mLogFlag, true, false);
				return;
			}
			
			// only the mms network event is handled
			switch(evtNetworkType)
			{
				case ConnectivityManager.TYPE_MOBILE:
					break;
				case ConnectivityManager.TYPE_WIFI:
					break;
				case ConnectivityManager.TYPE_MOBILE_MMS:
					// Install report and keep-alive have no scan, so they are forwarded at once.
					// Every other session type waits for mScanDone, and an event arriving before
					// that is dropped rather than queued.
					if(isAvailable && isConnected && mSvcReqType != null)
					{
						if(mSvcReqType.equals("INSTALL_REPORT"))
						{
							sendConnectivityIntent(evtNetworkType, isAvailable, isConnected);
						}
						else if(mSvcReqType.equals("KEEP_ALIVE"))
						{
							sendConnectivityIntent(evtNetworkType, isAvailable, isConnected);
						}
						else
						{
							if(mScanDone)
							{
								sendConnectivityIntent(evtNetworkType, isAvailable, isConnected);
							}
							else
							{
								printLog(TAG, "e", "mScanDone is false", mLogFlag, true, false);
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * Resolves the host off the main thread, since name lookup may block. The result goes back to
	 * the handler as an address bundle or as the lookup-timeout message.
	 */
	private class RunnableLookupHost implements Runnable
	{
		private static final String TAG = "RunnableLookupHost";
		private String mStrHost;
		public RunnableLookupHost(String strHostName)
		{
			mStrHost = strHostName; 
		}
		public void run()
		{
			printLog(TAG, "e", "getInetAddress("+mStrHost+")", mLogFlag, true, true);
			InetAddress inetAddress = getInetAddress(mStrHost);
			if(inetAddress == null)
			{
				Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT);
				handler.sendMessage(msg);				
			}
			else
			{
				int intHostIp = getHostAddressInt(inetAddress);
				String strHostIp = inetAddress.getHostAddress();
				printLog(TAG, "e", "intHostIp=" + intHostIp + ", strHostIp=" + strHostIp, mLogFlag, true, false);
				// The packed value -1 is treated as a failure. An address with all four octets at
				// 255 also packs to -1.
				if(intHostIp == -1)
				{
					Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT);
					handler.sendMessage(msg);
				}
				else
				{
					Bundle bundle = new Bundle();
					bundle.putInt("intHostIp", intHostIp);
					bundle.putString("strHostIp", strHostIp);
					Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_LOOKUPHOST);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Polls the active network every 500 ms, up to ACT_MOBILE_LOOPCNT times. It reports
	 * HMSG_MAIN_GET_ACT_MOBILE once mobile is active and Wi-Fi is off, or the timeout once the
	 * count runs out.
	 */
	private class RunnableWaitActMobile implements Runnable
	{
		private static final String TAG = "WaitActMobile";

		public void run()
		{
			int loopCnt = 0;
			boolean found = false;
			// check connectivity result
			while((loopCnt < AgentParam.ACT_MOBILE_LOOPCNT) && (found == false))
			{
				// A missing active network counts as one poll and the loop tries again after the
				// pause.
				NetworkInfo actNetwork = connMan.getActiveNetworkInfo();
				if(actNetwork == null)
				{
					printLog(TAG, "e", "actnw null", mLogFlag, true, false);
					if(actNetwork == null)
					{
						try
						{
							Thread.sleep(500);
						}
						catch(Exception ex)
						{				
						}
						loopCnt++;
						continue;
					}
				}
				
				// Active mobile with Wi-Fi still on keeps polling. The break leaves loopCnt under
				// the limit, so no timeout message follows a success.
				if(actNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					if(wifiMan.isWifiEnabled() == false)
					{
						Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_GET_ACT_MOBILE);
						handler.sendMessage(msg);
						break;
					}	
				}
		
				try
				{
					Thread.sleep(500);
				}
				catch(Exception ex)
				{			
				}
				loopCnt++;
			}
			
			if(loopCnt >= AgentParam.ACT_MOBILE_LOOPCNT)
			{
				Message msg = handler.obtainMessage(AgentParam.HMSG_MAIN_GET_ACT_MOBILE_TOUT);
				handler.sendMessage(msg);
			}
		}
	}
	
	
	/**
	 * Created when the service instance is built on the main thread, so it runs there. Worker
	 * threads, timers and the Wi-Fi power thread all post here, so session fields change on the
	 * main thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			AgentLogger locLog = new AgentLogger("cause_result", true);
			
			switch(msg.what)
			{
				// waiting for active mobile network timed out
				case AgentParam.HMSG_MAIN_GET_ACT_MOBILE_TOUT:
				{
					// Wi-Fi is turned off again here only if this session turned it on.
					if(mInitialWifiPowerState == false)
						wifiSetEnableState(false);
					
					printLog(TAG, "e", "get act mobile tout", mLogFlag, true, true);
					// print result
					if(mLogFlag)
					{
						if(mSvcReqType == null)
							mSvcReqType = "unknown";
						
						String strStatus = String.format("Result: %s, cause(%d), wlsCode(%d), ap(%d:%d), cid(0x%x), fType(%d), tc(%d),rs(%d),rz(%d),rc(%d)", 
								mSvcReqType,
								AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT, 
								0, 
								mNumAp, 
								0,
								mCid,
								0,
								mToutCause, 
								mScanRetryLogCnt, 
								mZeroRetryCnt,
								0);
						printLog(TAG, "e", strStatus, mLogFlag, true, true);
						locLog.saveLog(strStatus);
					}
					
					// Among the session types, only the device-initiated location request gets a
					// failure broadcast on this path.
					if(mSvcReqType != null && mSvcReqType.equals("SET_INIT_LOC_REQ"))
					{
						int reason = getLocRespReason(AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT);
						sendBroadcastLocResp(reason, AgentParam.ERROR_CAUSE_ACT_MOBILE_TOUT, 0, mNumAp, 0, 0, 0, 0, mCid, 0);	
					}
					mIsGoing = false;
					stopSelf();

					break;
				}
				// act mobile ok
				case AgentParam.HMSG_MAIN_GET_ACT_MOBILE:
				{
					printLog(TAG, "e", "get act mobile", mLogFlag, true, true);
					// Mobile data is up after Wi-Fi was turned off, so the host lookup that was
					// put off can start now.
					if(mHostName == null)
						mHostName =  "locserver.example";
					stateLookupHostHandler(mHostName);
					break;
				}
				
				// wifi on complete
				case AgentParam.HMSG_MAIN_WIFI_ON:
				{
					printLog(TAG, "e", "wifi become on", mLogFlag, true, true);
					// The scan timer is armed before startScan so that a scan that never reports
					// still times out.
					mWifiOn = true;
					mScanTimer.setTimer(getScanToutVal(Build.MODEL));
					boolean res = wifiMan.startScan();
					printLog(TAG, "e", "Searching . . .: scanRes=" + res, mLogFlag, true, true);
					break;
				}
				// wifi on failed
				case AgentParam.HMSG_MAIN_WIFI_ON_TOUT:
				{
					// Power-on failed: the session goes on with no access points. It turns Wi-Fi
					// off, waits for mobile, and then does the lookup and network check.
					wifiScanResult = new ArrayList<ScanResult>();
					mNumAp = wifiScanResult.size();
					mScanDone = true;
					mToutCause = AgentParam.TOUT_CAUSE_WIFI_ON_TOUT;
					stateWifiTurnoffHandler();
					break;
				}
				// wifi scan tout
				case AgentParam.HMSG_MAIN_SCAN_TOUT:
				{
					// One retry per scan. The second timeout gives up with an empty list, and the
					// zeroed counter lets a later scan retry once again.
					if(mScanRetryCnt < 1)
					{
						mScanTimer.setTimer(getScanToutVal(Build.MODEL));
						boolean res = wifiMan.startScan();
						printLog(TAG, "e", "Searching . . .: scanRes=" + res, mLogFlag, true, true);
						mScanRetryCnt++;
						mScanRetryLogCnt++;
						break;
					}
					
					printLog(TAG, "e", "scan_tout", mLogFlag, true, true);
					
					wifiScanResult = new ArrayList<ScanResult>();
					mNumAp = wifiScanResult.size();
					mScanDone = true;
					mToutCause = AgentParam.TOUT_CAUSE_SCAN_TOUT;
					// If this session powered Wi-Fi on, turning it off leads to the lookup.
					// Otherwise a new lookup starts here, alongside any lookup already started at
					// session start.
					if(mInitialWifiPowerState==false)
						stateWifiTurnoffHandler();
					else
					{
						if(mHostName == null)
							mHostName =  "locserver.example";
						stateLookupHostHandler(mHostName);
					}
					
					mScanRetryCnt = 0;
					break;
				}
				// host lookup done, check network state
				case AgentParam.HMSG_MAIN_RX_LOOKUPHOST:
				{
					printLog(TAG, "e", "get lookuphost", mLogFlag, true, true);
					if(mLookupHostTimer != null)
						mLookupHostTimer.cancelTimer();
					
					Bundle bundle = msg.getData();
					// The resolved address is stored as the new fallback, so a later lookup
					// failure reuses it. It also replaces the configured slpIp that onCreate and
					// GET_CONFIG read.
					mIntHostIp = bundle.getInt("intHostIp");
					mStrHostIp = bundle.getString("strHostIp");
					if(mStrHostIp == null)
						mStrHostIp = "203.0.113.10";
					else
					{
						saveLastIp(mStrHostIp);						
					}
					mLookHostDone = true;
					
					// When this session powered Wi-Fi on, the lookup only started after the scan
					// was done, so it goes straight to the network check.
					if(mInitialWifiPowerState==false)
					{
						stateCheckNetHandler(mIntHostIp);
					}
					else if(mScanDone)
					{
						printLog(TAG, "d", "mLookHostDone, scan done", mLogFlag, true, false);
						stateCheckNetHandler(mIntHostIp);
					}	
					else
					{
						printLog(TAG, "d", "just wait until scan done", mLogFlag, true, false);
					}
					break;
				}
				// host lookup timeout or failure, fall back to the last ip
				case AgentParam.HMSG_MAIN_RX_LOOKUPHOST_TOUT:
				{
					printLog(TAG, "e", "get lookuphost tout", mLogFlag, true, true);
					if(mLookupHostTimer != null)
						mLookupHostTimer.cancelTimer();
					// Falls back to the stored address, or the default if none was stored. It is
					// resolved here on the main thread; a literal address resolves without a DNS
					// query.
					String strLastIp = getLastIp();
					InetAddress inetAddress = getInetAddress(strLastIp);
					if(inetAddress == null)
					{	
						printLog(TAG, "e", "inetAddress null", mLogFlag, true, false);
						// result & log
						if(mLogFlag)
						{
							if(mSvcReqType == null)
								mSvcReqType = "unknown";
						
							String strStatus = String.format("Result: %s, cause(%d), wlsCode(%d), ap(%d:%d), cid(0x%x), fType(%d), tc(%d),rs(%d),rz(%d),rc(%d)", 
									mSvcReqType, AgentParam.ERROR_CAUSE_LOOKUPHOST_TOUT, 0, mNumAp, 0, mCid, 0, mToutCause, mScanRetryLogCnt, mZeroRetryCnt, 0);
							printLog(TAG, "e", strStatus, mLogFlag, true, true);
							locLog.saveLog(strStatus);
						}

						if(mSvcReqType != null)
						{	
							if(mSvcReqType.equals("SET_INIT_LOC_REQ"))
							{
								int reason = getLocRespReason(AgentParam.ERROR_CAUSE_LOOKUPHOST_TOUT);
								sendBroadcastLocResp(reason, AgentParam.ERROR_CAUSE_LOOKUPHOST_TOUT, 0, mNumAp, 0, 0, 0, 0, mCid, 0);
							}
						}
						mIsGoing = false;
						stopSelf();
					}
					else
					{
						// OK
						mLookHostDone = true;
						mIntHostIp = getHostAddressInt(inetAddress);
						mStrHostIp = strLastIp;		
						
						if(mInitialWifiPowerState==false)
						{
							stateCheckNetHandler(mIntHostIp);
						}
						else if(mScanDone)
						{
							printLog(TAG, "d", "mLookHostDone, scan done", mLogFlag, true, false);
							stateCheckNetHandler(mIntHostIp);
						}	
						else
						{
							printLog(TAG, "d", "mLookHostDone, scan not exist", mLogFlag, true, false);
							// With a usable fallback, the session does not wait for a scan still
							// running. It continues with whatever list exists, possibly empty.
							if(wifiScanResult == null)
							{
								wifiScanResult = new ArrayList<ScanResult>();
							}
							mNumAp = wifiScanResult.size();
							stateCheckNetHandler(mIntHostIp);
						}
					}

					break;
				}
				// connectivity fail
				case AgentParam.HMSG_MAIN_RX_CONNECTIVITY_FAIL:
				{
					// The busy flag is cleared and MMS released before reporting, so any later
					// handling sees the session as finished.
					mIsGoing = false;
					stopFeatureNetwork();
					
					printLog(TAG, "e", "connectivity fail", mLogFlag, true, true);
					
					// print result
					if(mLogFlag)
					{
						if(mSvcReqType == null)
							mSvcReqType = "unknown";
						
						String strStatus = String.format("Result: %s, cause(%d), wlsCode(%d), ap(%d:%d), cid(0x%x), fType(%d), tc(%d),rs(%d),rz(%d),rc(%d)", 
								mSvcReqType, AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL, 0, mNumAp, 0, mCid,  0, mToutCause, mScanRetryLogCnt, mZeroRetryCnt, 0);
						printLog(TAG, "e", strStatus, mLogFlag, true, true);
						locLog.saveLog(strStatus);
					}
					
					if(mSvcReqType != null)
					{	
						if(mSvcReqType.equals("SET_INIT_LOC_REQ"))
						{
							int reason = getLocRespReason(AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL);
							sendBroadcastLocResp(reason, AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL, 0, mNumAp, 0, 0, 0, 0, mCid, 0);
						}
					}
					else 
					{
						// A session with no recorded type still gets a broadcast; the type is only
						// replaced by "unknown" when logging is on.
						int reason = getLocRespReason(AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL);
						sendBroadcastLocResp(reason, AgentParam.ERROR_CAUSE_CONNECTIVITY_FAIL, 0, mNumAp, 0, 0, 0, 0, mCid, 0);
					}
					stopSelf();
					break;
				}
				// connectivity timeout
				case AgentParam.HMSG_MAIN_RX_CONNECTIVITY_TOUT:
				{
					// Reached when the feature-network timer expires before a usable MMS
					// connectivity event. It is reported like a connectivity failure but with the
					// timeout cause.
					mIsGoing = false;
					stopFeatureNetwork();
					
					printLog(TAG, "e", "connectivity tout", mLogFlag, true, true);
					
					// print result
					if(mLogFlag)
					{
						if(mSvcReqType == null)
							mSvcReqType = "unknown";
						
						String strStatus = String.format("Result: %s, cause(%d), wlsCode(%d), ap(%d:%d), cid(0x%x), fType(%d), tc(%d),rs(%d),rz(%d),rc(%d)", 
								mSvcReqType, AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT, 0, mNumAp, 0, mCid, 0, mToutCause, mScanRetryLogCnt, mZeroRetryCnt, 0);
						printLog(TAG, "e", strStatus, mLogFlag, true, true);
						locLog.saveLog(strStatus);
					}
					
					if(mSvcReqType != null)
					{	
						if(mSvcReqType.equals("SET_INIT_LOC_REQ"))
						{
							int reason = getLocRespReason(AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT);
							sendBroadcastLocResp(reason, AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT, 0, mNumAp, 0, 0, 0, 0, mCid, 0);
						}
					}
					else 
					{
						int reason = getLocRespReason(AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT);
						sendBroadcastLocResp(reason, AgentParam.ERROR_CAUSE_CONNECTIVITY_TOUT, 0, mNumAp, 0, 0, 0, 0, mCid, 0);
					}
					stopSelf();
					break;
				}
				
				// service timeout
				case AgentParam.HMSG_MAIN_SERVICE_TOUT:
				{
					// print result
					if(mLogFlag)
					{
						if(mSvcReqType == null)
							mSvcReqType = "unknown";
						String strStatus = String.format("Result: %s, cause(%d), wlsCode(%d), ap(%d:%d), cid(0x%x), fType(%d), tc(%d),rs(%d),rz(%d),rc(%d)", 
								mSvcReqType, AgentParam.ERROR_CAUSE_MAINSVC_TOUT, 0, mNumAp, 0, mCid, 0, mToutCause, mScanRetryLogCnt, mZeroRetryCnt, 0);
						printLog(TAG, "e", strStatus, mLogFlag, true, true);
						locLog.saveLog(strStatus);
					}
					
					// The whole-session limit of 30000 ms: the location, install-report and
					// keep-alive child services are stopped with this service.
					stopService(new Intent(getApplicationContext(), LocRequestService.class));
					stopService(new Intent(getApplicationContext(), InstallRptService.class));
					stopService(new Intent(getApplicationContext(), KeepAliveService.class));
					
					mIsGoing = false;
					stopSelf();
					
					break;
				}

			}
		}
	};
	
	/**
	 * Stores a resolved address under the same key as the configured server address. getLastIp and
	 * later configuration reads see it.
	 */
	private void saveLastIp(String strIp)
	{
		spEditor.putString("slpIp", strIp);
		spEditor.commit();
		return;
	}
	
	/**
	 * Returns the stored address, or the fixed default when preferences lack the key.
	 */
	private String getLastIp()
	{
		String strLastIp = "203.0.113.10";
		if(sharedPrefs!=null && sharedPrefs.contains("slpIp"))
		{
			strLastIp = sharedPrefs.getString("slpIp", "203.0.113.10");
		}
		return strLastIp;
	}
	
	/**
	 * Resolves the host and packs its first four address bytes with the lowest first. It returns
	 * -1 if resolution throws.
	 */
	private int getlookupHost(String hostname)
	{
		int iip= -1;
		InetAddress inetAddress;
		try
		{
			// ovjet.slp.host, when set, names the SLP in place of the code's host
			inetAddress = InetAddress.getByName(System.getProperty("ovjet.slp.host", hostname));
		}
		catch(java.net.UnknownHostException unknownHostEx)
		{
			printLog("getlookupHost", "e", "unknownHostEx=" + unknownHostEx.getMessage(), mLogFlag, true, false);
			return iip;
		}
		catch(Exception ex)
		{
			printLog("getlookupHost", "e", "ex=" + ex.getMessage(), mLogFlag, true, false);
			return iip;
		}
		byte[] addrBytes = inetAddress.getAddress();
		iip = ((addrBytes[3] & 0xFF) << 24) |
				((addrBytes[2] & 0xFF) << 16) |
				((addrBytes[1] & 0xFF) << 8) |
				(addrBytes[0] & 0xFF) ;
		
		return iip;
	}
	
	/**
	 * Returns null instead of throwing when resolution fails. Callers treat null as a failed
	 * lookup.
	 */
	private InetAddress getInetAddress(String hostname)
	{
		InetAddress address = null;
		try
		{
			// The same system property takes precedence here too, so it also replaces the stored
			// fallback address used after a lookup timeout.
			address = InetAddress.getByName(System.getProperty("ovjet.slp.host", hostname));
		}
		catch(java.net.UnknownHostException unknownHostEx)
		{
			printLog("getInetAddress", "e", "unknownHostEx=" + unknownHostEx.getMessage(), mLogFlag, true, false);
		}
		catch(Exception ex)
		{
			printLog("getInetAddress", "e", "ex=" + ex.getMessage(), mLogFlag, true, false);
		}
		
		return address;
	}

	// ip address packed into an int, lowest octet first
	private int getHostAddressInt(InetAddress inetAddress)
	{
		// A null address gives -1, the same value callers treat as a failed lookup.
		int iip;
		if(inetAddress == null)
		{
			iip = -1;
		}
		else
		{
			byte[] addrBytes = inetAddress.getAddress();
			// Byte 0 goes to the low 8 bits and byte 3 to the high 8 bits. This packed form is
			// what requestRouteToHost receives.
			iip = ((addrBytes[3] & 0xFF) << 24) |
					((addrBytes[2] & 0xFF) << 16) |
					((addrBytes[1] & 0xFF) << 8) |
					(addrBytes[0] & 0xFF) ;
		}
		return iip;
	}

}
