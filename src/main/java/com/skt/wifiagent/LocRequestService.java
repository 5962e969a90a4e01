/*
 * Runs one Wi-Fi positioning request per start. onStart reads the GPS fix, scan results, session
 * id and server address from the intent. A worker thread then opens a socket to that server and
 * posts the outcome to the main-thread handler. The handler starts a reader thread and writes the
 * location request, or retries the connection once, and finally relays either the parsed position
 * or an error cause to MainControlService before stopping the service. mIsGoing marks a request in
 * flight so that an overlapping location request is answered busy. The cell id kept current by the
 * phone-state listener from onCreate goes into both the request and every reply.
 */
package com.skt.wifiagent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.skt.wifiagent.network.AgNetworkManager;
import com.skt.wifiagent.network.LocationResult;
import com.skt.wifiagent.network.SlpMsgManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class LocRequestService extends Service {
	public static final String TAG = "LocRequestService";
	private String mAppId;
	private String mCmdId = "SET_INIT_LOC_REQ";
	private byte[] mByteMsIsdn;
	private int mSessionId;
	private boolean mGpsFixFlag;
	private float mAccuracyGps;
	private double mLongitudeGps;
	private double mLatitudeGps;
	private Location mGpsLocation;
	private int mNumSat;
	ArrayList<ScanResult> wifiScanResult;
	private String mStrMsIsdn;
	/**
	 * Written by the phone-state listener callback and read when building the request and each
	 * reply; stays 0 until the first cell-location callback, and is -1 on GSM when the cell flag
	 * is set.
	 */
	private int mCid = 0;
	private Message message;
	/**
	 * Set true only when a location command starts a session; cleared by every terminal branch of
	 * the handler and by the unknown-command path.
	 */
	private boolean mIsGoing = false;
	AgNetworkManager mNetMan;
	private Context mContext;
	private boolean mLogFlag = false;
	private boolean mCellFlag = false;
	private String mSvcReqType;
	private String mSlpIp;
	private int mSlpPort;
	/**
	 * Counts socket setup retries; it is reset only in onCreate and is reported to
	 * MainControlService in every reply.
	 */
	private int mConnRetryCnt = 0;
	private TelephonyManager mListenTelMgr;
	private PhoneStateListener mPhoneStateListener;

	/**
	 * Any request type other than SET_INIT_LOC_REQ is answered with RSP_NW_INIT_LOC_REQ, which is
	 * why the unknown-command path passes "SET_INIT_LOC_REQ" explicitly.
	 */
	private void sendIntentLocResult(String svcReqType, int errorCause, int wlsCode,
									 int lat, int lon, int accuracy, int numUsedAp, int fixType) 
	{
		Intent intent = new Intent(getApplicationContext(), MainControlService.class);

		if(svcReqType.equals("SET_INIT_LOC_REQ"))
			intent.putExtra("CMD_ID", "RSP_SET_INIT_LOC_REQ");
		else
			intent.putExtra("CMD_ID", "RSP_NW_INIT_LOC_REQ");

		intent.putExtra("errorCause", errorCause);
		intent.putExtra("wlsCode", wlsCode);
		intent.putExtra("latitude",lat);
		intent.putExtra("longitude",lon);
		intent.putExtra("accuracy", accuracy);
		intent.putExtra("numUsedAp", numUsedAp);
		intent.putExtra("cid", mCid);
		intent.putExtra("fixType", fixType);
		intent.putExtra("connRetry", mConnRetryCnt);
		startService(intent);
	}


	@Override 
	public IBinder onBind(Intent intent) { 
		return null; 
	} 


	public boolean getLogFlagInfo() 
	{
		boolean logFlag = false;
		// Returns false both when the key is absent and when the preferences object is null.
		SharedPreferences sharedPrefs = getSharedPreferences("MyPref_001", Context.MODE_PRIVATE);  

		if(sharedPrefs != null) {
			if(sharedPrefs.contains("logFlag") )
				logFlag = sharedPrefs.getBoolean("logFlag", false);
		}
		return logFlag;
	}


	@Override
	public void onCreate() {
		super.onCreate();

		mContext = getApplicationContext();
		mLogFlag = getLogFlagInfo();
		mConnRetryCnt = 0;

	    TelephonyManager mTelephonyMgr;
	    //MSISDN
	    mTelephonyMgr= (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

	    // The MSISDN falls back to "0" so later logging never sees null; mByteMsIsdn stays null
	    // when there is no telephony manager.
	    if(mTelephonyMgr == null)
	    	mStrMsIsdn = "0";
	    else {
	    	mStrMsIsdn = mTelephonyMgr.getLine1Number();
	    	if(mStrMsIsdn == null) 
	    		mStrMsIsdn = "0";
	    	mByteMsIsdn = mStrMsIsdn.getBytes();
	    }

		// telephony listen
		PhoneStateListener phoneStateListener = new PhoneStateListener(){
			@Override
			public void onCellLocationChanged(CellLocation location) {

				// The phone-type check chooses the cast. On GSM the cell id is replaced by -1 when
				// the cell flag is set, and on CDMA the base station id is used instead.
				if( Utility.checkPhoneType((Context)LocRequestService.this) ) {//GSM
					GsmCellLocation gsm = (GsmCellLocation) location;
					if ( ! Utility.getCellFlagInfo(LocRequestService.this) ) 
						mCid = gsm.getCid();
					else
						mCid = -1;	
				} else {//CDMA
					CdmaCellLocation cdma = (CdmaCellLocation) location;
					mCid = cdma.getBaseStationId();
				}

			}
			@Override
			public void onSignalStrengthChanged(int asu) { }
		};

		//Telephony status listen 
		if (mTelephonyMgr != null) {
			mTelephonyMgr.listen(phoneStateListener, 
					PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
			// Kept so that onDestroy can unregister exactly the listener registered here.
			mListenTelMgr = mTelephonyMgr;
			mPhoneStateListener = phoneStateListener;
		}

	}


	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A null intent carries no request, so the service stops without replying.
		if(intent == null) {
			stopSelf();
			return;
		}
		mCmdId = intent.getStringExtra("CMD_ID");
		if(mCmdId == null)
			mCmdId = "nothing";

		// Only the two location commands are rejected as busy, and the reply uses the incoming
		// command so its response type matches the caller's request.
		if(mIsGoing && (mCmdId.equals("SET_INIT_LOC_REQ")
				|| mCmdId.equals("NW_INIT_LOC_REQ"))) {	//busy
			sendIntentLocResult(mCmdId, AgentParam.ERROR_CAUSE_SUB_SVC_BUSY, 
					0, 0, 0, 0, 0, 0);
			return;
		}

		//gps-loc
		Location mLocation = (Location)intent.getExtras().get("gpsLocation");
		
		mAppId = intent.getExtras().getString("appId");

		//numSat
		mNumSat = intent.getExtras().getInt("numSat");
		
		//gpsFixFlag
		mGpsFixFlag = intent.getExtras().getBoolean("gpsFixFlag");
       
        printLog(TAG, "i", "mAppId:" + mAppId, mLogFlag, true, false) ;

		mLatitudeGps = mLocation.getLatitude();
		mLongitudeGps = mLocation.getLongitude();
		mAccuracyGps = mLocation.getAccuracy();
		// Without a fix, a fresh Location with provider "dummy" is passed to the request instead
		// of the intent's location.
		if(mGpsFixFlag)
			mGpsLocation = mLocation;
		else
			mGpsLocation = new Location("dummy");

		wifiScanResult = intent.getParcelableArrayListExtra("scanResults");
		// An absent scan list becomes empty, so the request and the AP log loop handle zero access
		// points.
		if(wifiScanResult == null)
			wifiScanResult = new ArrayList<ScanResult>();
		
		mSessionId = intent.getIntExtra("sessionId", 0);

        printLog(TAG, "i", "cmdId:" + mCmdId, mLogFlag, true, false) ;
		mSlpIp = intent.getStringExtra("slpIp");
		if(mSlpIp == null)
			mSlpIp = "0.0.0.0";

		mSlpPort =  intent.getIntExtra("slpPort", 0);

		if(mCmdId.equals("SET_INIT_LOC_REQ")
				|| mCmdId.equals("NW_INIT_LOC_REQ")) {

			mSvcReqType = mCmdId; //cmd type

			// The flag is set before the worker starts, so a request arriving during connection
			// setup is already seen as busy.
			mIsGoing = true;

			//network-init
			setupNwThread = new Thread(new SetupNetwork());
			setupNwThread.start();				
		} else {

			//error
			sendIntentLocResult("SET_INIT_LOC_REQ", AgentParam.ERROR_CAUSE_UNKNOWN_CMD, 
					0, 0, 0, 0, 0, 0);
			mIsGoing = false;
			LocRequestService.this.stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mListenTelMgr != null)
			mListenTelMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		printLog(TAG, "i", "onDestroy", mLogFlag, true, false);
	}

	Thread receiverThread;
	Thread setupNwThread;
	Thread logFileThread;

	/**
	 * Worker threads report only through this handler, so session teardown, retries and replies to
	 * MainControlService all run on the handler's thread.
	 */
	Handler handler = new Handler(){ 
		@Override 
		public void handleMessage(Message msg) { 
			switch (msg.what) { 
			case AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_DONE:

				//recv-thread-start
				receiverThread = new Thread(new ReceivedDataReader());
				receiverThread.start();  


				boolean ret;


				ret = sendSlpMessage();
				if(ret) {
					printLog(TAG, "i", "tx locreq", mLogFlag, true, false);
				}

				break; 
			case AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_FAIL:
				printLog(TAG, "e", "Sock Setup Tout", mLogFlag, true, false);
				// With the counter at 0, the first failure raises it to 1 and reconnects; a second
				// failure reports ERROR_CAUSE_SOCK_CONNECT_TOUT and ends the session.
				if(mConnRetryCnt < 1) {
					mConnRetryCnt++;

					printLog(TAG, "e", "Sock Setup Tout, Retry n=" + mConnRetryCnt, mLogFlag, true, true);

					//Retry-Thread
					setupNwThread = new Thread(new SetupNetwork());
					setupNwThread.start();
				} else {
					Bundle bundle = msg.getData();
					bundle.getInt("reason");

					printLog(TAG, "e", "Sock Setup Tout, Tout", mLogFlag, true, true);

					sendIntentLocResult(mSvcReqType, AgentParam.ERROR_CAUSE_SOCK_CONNECT_TOUT, 
							0, 0, 0, 0, 0, 0);

					mIsGoing = false;
					LocRequestService.this.stopSelf();
				}
				break;

			case AgentParam.HMSG_MAIN_RX_NETWORK_RX_FAIL:
				printLog(TAG, "e", "Network rx Tout", mLogFlag, true, false);
				//error
				Bundle failBundle = msg.getData();
				failBundle.getInt("reason");

				sendIntentLocResult(mSvcReqType, AgentParam.ERROR_CAUSE_RX_MSG_TOUT, 
						0, 0, 0, 0, 0, 0);
				mIsGoing = false;
				LocRequestService.this.stopSelf();
				break;

			case AgentParam.HMSG_MAIN_RX_POS_RESULT:
				Bundle bundle = msg.getData();
				int errorCause = bundle.getInt("errorCause");
				int wlsCode = bundle.getInt("wlsCode");
				int lat = bundle.getInt("latitude");
				int lon = bundle.getInt("longitude");
				int accuracy = bundle.getInt("accuracy");
				int numUsedAp = bundle.getInt("numUsedAp");
				int fixType = bundle.getInt("fixType");

				printLog(TAG, "i", "Rx WiFiPosResultSig", mLogFlag, true, false);
				// Coordinates arrive as integers scaled by one million. For example, 37566535 is
				// logged as 37.566535.
				String formLog = String.format("errorCause(%d) wlsCode(%d), %.6f, %.6f, acc(%d), numUsedAp(%d)\r\n",
						errorCause, wlsCode, lat/1000000.0, lon/1000000.0, accuracy, numUsedAp);

				printLog(TAG, "i", formLog, mLogFlag, true, false);

				// A logger is created for each result, but the result is written only when the log
				// flag is on.
				AgentLogger locLog = new AgentLogger("wls_result", true);
				if(mLogFlag)
					locLog.saveResult(errorCause, lat, lon, accuracy, numUsedAp);

				sendIntentLocResult(mSvcReqType, errorCause, wlsCode, lat, lon, accuracy, numUsedAp, fixType);

				mIsGoing = false;
				LocRequestService.this.stopSelf();
				break;		
			default:
				// Unrecognised messages clear the busy flag but do not stop the service or send a
				// reply.
				mIsGoing = false;
				break;		
			} 
		} 
	};


	private class SetupNetwork implements Runnable {
		public static final String TAG = "SetupNetwork";
		public void run() {
			printLog(TAG, "i", "svrIp=" + mSlpIp + ", port="+ mSlpPort, mLogFlag, true, false);
			// Each attempt builds a new manager that replaces mNetMan, so a retry never reuses a
			// half-opened socket; a setupSocket return of 0 counts as success.
			mNetMan = new AgNetworkManager(mSlpIp, mSlpPort);
			int ret = mNetMan.setupSocket();

			sendHmsgSetupDone(ret);
		}
	}//end of SetupNetwork

	/**
	 * Reads exactly one reply (a length short, an id short and then the body), and it always drops
	 * the connection in finally, whatever the outcome.
	 */
	private class ReceivedDataReader implements Runnable {
		public static final String TAG = "ReceivedDataReader";

		public void run() {

			printLog(TAG, "d", "** ReceivedDataReader run **", mLogFlag, false, false);

			DataInputStream instream = mNetMan.getInStream();

			if(instream == null) {
				// A missing input stream is reported as setup result 1, which sends it through the
				// handler's setup-failure and retry path.
				sendHmsgSetupDone(1);
			} else {

				try {
					// A 10 s read timeout turns a silent server into a SocketTimeoutException and
					// so into an RX failure.
					mNetMan.setSoTimeout(10000);
					SlpMsgManager slpMsg = new SlpMsgManager();
					// The length is only logged; the parser reads the body directly from the
					// stream.
					short msgLen = instream.readShort();
					printLog(TAG, "d", "msgLen : " + msgLen, mLogFlag, false, false);

					short msgId = instream.readShort();
					// position result message
					if(msgId == (short) 0xBB13) {
						int errorCause, lat, lon, wlsCode, fixType, accuracy, numUsedAp;
						LocationResult locResult = slpMsg.parseMsgPosResult(instream);

						lat = locResult.getLatitude();
						lon = locResult.getLongitude();
						wlsCode = locResult.getReason();
						fixType = locResult.getFixType();
						accuracy = locResult.getAccuracy();
						numUsedAp = locResult.getNumUsedAp();

						// A wlsCode of 0 maps to errorCause 0, and any other value maps to 40,
						// while wlsCode itself is still passed on.
						if(wlsCode == 0)
							errorCause = 0;
						else
							errorCause = 40;

						sendHmsgLocResult(errorCause, wlsCode, lat, lon, accuracy, numUsedAp, fixType);
					} else {
						sendHmsgReceiverFail();
					}

				} catch(SocketTimeoutException soex) {

					String error = "SocketTimeoutException  **" + soex.getMessage();
					printLog(TAG, "e", error, mLogFlag, true, false);
					sendHmsgReceiverFail();
				} catch (IOException ex) {
					String error = "IOException @@" + ex.getMessage();
					printLog(TAG, "e", error, mLogFlag, true, false);
					sendHmsgReceiverFail();
				} finally {
					mNetMan.NetworkDrop();
				}
				printLog(TAG, "d", "Run End", mLogFlag, false, false);
			}
		}
	}//end of ReceivedDataReader

	/**
	 * A result of 0 means the socket is ready; any other value is posted as a setup failure.
	 */
	private void sendHmsgSetupDone(int result) {
		int MsgChildToMain;

		if(result == 0)
			MsgChildToMain = AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_DONE;
		else
			MsgChildToMain = AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_FAIL;


		message = handler.obtainMessage(MsgChildToMain);

		handler.sendMessage(message); 
	}

	/**
	 * Returns false only when there is no output stream; the handler uses the result just to
	 * decide whether to log the transmission.
	 */
	private boolean sendSlpMessage() {
		boolean ret = true;

		SlpMsgManager slpMsg = new SlpMsgManager(mContext);

		DataOutputStream outstream = mNetMan.getOutStream();

		if(outstream != null) {
			if(mStrMsIsdn == null)   
				mStrMsIsdn = "0";

			if(wifiScanResult == null) {
				wifiScanResult = new ArrayList<ScanResult>();
				printLog(TAG, "e", "wiscan res null", mLogFlag, true, false);
			}

			short mcc = Utility.getMCC(mContext);

			byte algorithm;
			// The flag is 1 when the phone-type check is true, the same test the listener uses to
			// pick GSM, and 0 otherwise.
			byte netType = (byte) ( (Utility.checkPhoneType(mContext) ) ? 1 : 0 );
			byte posType = 0x0;
			algorithm = 0;
			byte filterAlgo = 0;

			printLog(TAG, "i",
					String.format("sess(%d) msisdn(%s) cid(0x%x) numap(%d)", 
							mSessionId, mStrMsIsdn, mCid, wifiScanResult.size()),
							mLogFlag, true, false);

			printLog(TAG, "i",
					String.format("appId(%s) mcc(%d) netType(%s) posType(0x%x) algorithm(%d)", 
							mAppId, mcc, netType, posType, algorithm),
							mLogFlag, true, false);

			// Builds one log line per scanned AP as index, BSSID and signal level.
			StringBuffer apInfo = new StringBuffer();
			apInfo.append("apinfo : \r\n");

			int idx = 0;
			for (ScanResult scanResult : wifiScanResult) {

				apInfo.append("\t\t" + idx + " " + scanResult.BSSID + " : ");					 
				apInfo.append(scanResult.level + "\r\n");
				idx++;
			}

			printLog(TAG, "i", apInfo.toString(), mLogFlag, true, false);

			// send location request
			slpMsg.transmitLocationRequest(outstream, mSessionId, Utility.getPhoneNumber(mContext), 
					mCid, mcc, netType, mAppId.getBytes(), posType, algorithm, filterAlgo,
					wifiScanResult, mGpsLocation, mGpsFixFlag, mNumSat); 
		} 
		else
			ret = false;

		return ret;
	}


	/**
	 * Carries the parsed result from the reader thread to the handler under the same keys that the
	 * POS_RESULT case reads back.
	 */
	private void sendHmsgLocResult(int errorCause, int wlsCode, int lat, int lon, 
			int accuracy, int numUsedAp, int fixType) {

		Bundle bundle = new Bundle();
		bundle.putInt("errorCause", errorCause);
		bundle.putInt("wlsCode", wlsCode);
		bundle.putInt("latitude", lat);
		bundle.putInt("longitude", lon);
		bundle.putInt("accuracy", accuracy);
		bundle.putInt("numUsedAp", numUsedAp);
		bundle.putInt("fixType", fixType);
		message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_POS_RESULT);
		message.setData(bundle);

		handler.sendMessage(message); 
	}

	private void sendHmsgReceiverFail() {
		int MsgChildToMain = AgentParam.HMSG_MAIN_RX_NETWORK_RX_FAIL;
		message = handler.obtainMessage(MsgChildToMain);

		handler.sendMessage(message); 
	}

	/**
	 * Forwards to Utility.logout, passing logFlag and saveFlag through as given.
	 */
	private void printLog(String logTag, String logLevel, String strStatus, boolean logFlag, boolean saveFlag, boolean bcastFlag) {
		Utility.logout(logTag, logLevel, strStatus, logFlag, saveFlag);
	}

}//end of LocRequestService
