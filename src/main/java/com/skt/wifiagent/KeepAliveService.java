/*
 * Runs one keep-alive round trip with the location server and reports its outcome to
 * MainControlService as an RSP_KEEP_ALIVE start intent carrying an error cause. onStart launches a
 * SetupNetwork thread that opens the socket. Its result comes back as a Handler message on the
 * main thread, which then starts a ReceivedDataReader thread and writes the keep-alive request.
 * The reader waits for one reply and posts success or failure to the same Handler, which reports
 * the result and stops the service. mIsGoing is set when a round starts and cleared on each
 * terminal Handler path, so a second round cannot start while one runs; mConnRetryCnt allows one
 * socket retry.
 */
package com.skt.wifiagent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.skt.wifiagent.network.AgNetworkManager;
import com.skt.wifiagent.network.SlpMsgManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * <pre>
 * This service is for check out server condition(alive status).
 * It sends a KEEP_ALIVE message to the server and reports the result
 * (RSP_KEEP_ALIVE) to MainControlService.
 * </pre>
 */

public class KeepAliveService extends Service {

	public static final String TAG = "KeepAliveService";
	/**
	 * Line number from TelephonyManager, or "0" when it is unavailable; its bytes are kept in
	 * mByteMsIsdn, which sendSlpMessage puts into the keep-alive request.
	 */
	private String mStrMsIsdn;
	private byte[] mByteMsIsdn;
	private String mCmdId;
	private String mSvcReqType;
	Thread setupNwThread;
	Thread receiverThread;
	ArrayList<ScanResult> wifiScanResult;
	/**
	 * Written by the SetupNetwork thread and then read by the Handler and the reader thread; each
	 * setup attempt replaces it with a new manager.
	 */
	AgNetworkManager mNetMan;
	private Message message;
	/**
	 * Updated by the cell-location listener: the GSM cell id, the CDMA base station id, or 0 when
	 * the cell flag is set on a GSM phone.
	 */
	private int mCid = 0;
	private int mLatitudeGps;
	private int mLongitudeGps;
	private int mNumSat;
	/**
	 * True from the start of a round until the Handler reaches a terminal case; startSetupNetwork
	 * uses it to refuse overlapping rounds.
	 */
	private boolean mIsGoing = false;
	private boolean mLogFlag = false;
	/**
	 * Reset only in onCreate, so the single retry allowance covers the whole life of one service
	 * instance.
	 */
	private int mConnRetryCnt = 0;
	private PhoneStateListener phoneStateListener;
	
	//-----------------------------------------------------------------//
	// Send the KeepAlive result to MainControlService
	//-----------------------------------------------------------------//
	private void sendIntentKeepAliveAck(int errorCode) {
		// The result goes back as a service start, not a broadcast, so MainControlService receives
		// it as a command with CMD_ID RSP_KEEP_ALIVE and the errorCause extra.
		Intent intent = new Intent(getApplicationContext(), MainControlService.class);
		intent.putExtra("CMD_ID", "RSP_KEEP_ALIVE");
		intent.putExtra("errorCause", errorCode);
		startService(intent);
	}
		
	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is not supported.
		return null;
	}

	//-----------------------------------------------------------------//
	// Handler
	//-----------------------------------------------------------------//
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The Handler is built during service construction, so every case here runs on the
			// main thread even when the message was sent from a worker thread.
			switch (msg.what) {
			case AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_FAIL:
				printLog(TAG, "e", "Sock Setup Tout",mLogFlag, true, false);
				
				/* Retry socket connection */
				if(mConnRetryCnt < 1) {
					
					// With the bound of 1, the first setup failure retries once; a second failure
					// reports ERROR_CAUSE_SOCK_CONNECT_TOUT and ends the round.
					mConnRetryCnt++;
					printLog(TAG, "e", "IR Sock Setup Tout, Retry n="+mConnRetryCnt, mLogFlag, true, true);
					setupNwThread = new Thread(new SetupNetwork());
					setupNwThread.start();
					
				} else {
					printLog(TAG, "e", "IR Sock Setup Tout, Tout", mLogFlag, true, true);					
					sendIntentKeepAliveAck(AgentParam.ERROR_CAUSE_SOCK_CONNECT_TOUT);
					mIsGoing = false;
					stopSelf();
				}
				
				break;
			
			case AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_DONE:
				// The reader is started before the request is written and then blocks on the input
				// stream for the reply.
				receiverThread = new Thread(new ReceivedDataReader());
				receiverThread.start();
				// When there is no output stream nothing is sent, so the reader's read fails or
				// times out and the round ends with ERROR_CAUSE_RX_MSG_TOUT.
				boolean ret = sendSlpMessage();

				if (ret) {
					printLog(TAG, "i", "tx kalive", mLogFlag, true, false);
				}
				break;
			
			case AgentParam.HMSG_MAIN_RX_NETWORK_RX_FAIL:
				printLog(TAG, "e", "Network rx Tout", mLogFlag, true, false);
				sendIntentKeepAliveAck(AgentParam.ERROR_CAUSE_RX_MSG_TOUT);
				mIsGoing = false;
				stopSelf();
				break;

			case AgentParam.HMSG_MAIN_RX_KEEPALIVE_ACK:
				printLog(TAG, "i", "Rx KeepAliveAckSig", mLogFlag, true, false);
				sendIntentKeepAliveAck(AgentParam.ERROR_CAUSE_SUCCESS);
				mIsGoing = false;
				stopSelf();
				break;

			// Unknown message ids only clear mIsGoing; nothing is reported and the service keeps
			// running.
			default:
				mIsGoing = false;
				break;
			}
		}
	};

	
	//---------------------------------------------------------------------------//
	// getSharedPreferences
	//---------------------------------------------------------------------------//
	public boolean getLogFlagInfo() {
		// Reads logFlag from the private "MyPref_001" preferences; the result is false when the
		// key is absent.
		SharedPreferences sharedPrefs = getSharedPreferences("MyPref_001", Context.MODE_PRIVATE);
		sharedPrefs.edit();
		boolean logFlag = false;
		if (sharedPrefs != null && sharedPrefs.contains("logFlag")) {
			logFlag = sharedPrefs.getBoolean("logFlag", false);
		}

		return logFlag;
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		/* Get Log Flag from SharedPreference */
		mLogFlag = getLogFlagInfo();
		
		mConnRetryCnt = 0;
		
		// Voice 번호
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyMgr == null) {
			mStrMsIsdn = "0";
		} else {
			// getLine1Number can return null when the SIM carries no number, and "0" is used in
			// that case.
			mStrMsIsdn = mTelephonyMgr.getLine1Number();
			if (mStrMsIsdn == null) {
				mStrMsIsdn = "0";
			}
			
			mByteMsIsdn = mStrMsIsdn.getBytes();
		}

		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCellLocationChanged(CellLocation location) {

				// A true result from Utility.checkPhoneType is treated as a GSM phone, and the
				// location is cast to match; otherwise it is cast as CDMA.
				if (Utility.checkPhoneType(KeepAliveService.this)) {
					GsmCellLocation gsm = (GsmCellLocation) location;
					if (!Utility.getCellFlagInfo(KeepAliveService.this)) {
						mCid = gsm.getCid();
					} else {
						mCid = 0;
					}
				} else {
					CdmaCellLocation cdma = (CdmaCellLocation) location;
					mCid = cdma.getBaseStationId();
				}
			}

			@Override
			public void onSignalStrengthChanged(int asu) {
			}
		};

		if (mTelephonyMgr != null) {
			// The listener stays registered until onDestroy unregisters it with LISTEN_NONE.
			mTelephonyMgr.listen(phoneStateListener,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTH
							| PhoneStateListener.LISTEN_CELL_LOCATION);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Get a cmdId
		mCmdId = (intent == null) ? null : intent.getStringExtra("CMD_ID");
		if (mCmdId == null) {
			mCmdId = "KEEP_ALIVE";
		}

		printLog(TAG, "i", "cmdId:" + mCmdId,mLogFlag, true, false);
		
		/* Does the device support "Wi-Fi Location Service" ? */
		if (Utility.checkSupportDevice(getApplicationContext()) == false) {
			printLog(TAG, "e", "no support dev, Svc is Stopped",mLogFlag, true, false);
			stopSelf();
			
		} else {					
			// Only KEEP_ALIVE and FILE_SAVE_DONE start a round; any other command is logged and
			// ignored. Only KEEP_ALIVE records mSvcReqType.
			if (mCmdId.equals("KEEP_ALIVE")) {
				mSvcReqType = mCmdId;

				startSetupNetwork();
			} else if(mCmdId.equals("FILE_SAVE_DONE")) {
				startSetupNetwork();
			}
		}
	}

	// Starts the network round; a command that comes while one runs gets the error 21 back.
	private void startSetupNetwork() {
		// onStart and the Handler both run on the main thread, so this check and set of mIsGoing
		// cannot interleave with the Handler clearing it.
		if (!mIsGoing) {
			mIsGoing = true;
			setupNwThread = new Thread(new SetupNetwork());
			setupNwThread.start();
		} else {
			sendIntentKeepAliveAck(AgentParam.ERROR_CAUSE_SUB_SVC_BUSY);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops cell-location callbacks from updating mCid after the service is
		// gone.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && phoneStateListener != null) {
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		printLog(TAG, "i", "onDestroy",mLogFlag, true, false);
	}
    
	//---------------------------------------------------------------------------//
	// Send a Message to Handler
	//---------------------------------------------------------------------------//
	private void sendHmsgSetupDone(int result) {
		// A setupSocket result of 0 means connected. Any other value takes the failure path with
		// its one retry, as does the reader's call with 1 when no input stream exists.
		int MsgChildToMain;
		if (result == 0) {
			MsgChildToMain = AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_DONE;
		} else {
			MsgChildToMain = AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_FAIL;
		}

		// Called from worker threads; posting to the Handler moves the next step onto the main
		// thread.
		message = handler.obtainMessage(MsgChildToMain);
		handler.sendMessage(message);
	}
	
	//---------------------------------------------------------------------------//
	// Send KeepAlive Message
	//---------------------------------------------------------------------------//
	private boolean sendSlpMessage() {
		SlpMsgManager slpMsg = new SlpMsgManager();
		// Uses the stream of the manager created by the latest SetupNetwork run.
		DataOutputStream outstream = mNetMan.getOutStream();
		
		if(outstream == null) {
			return false;
		}

		/* LS 에 KeepAlive 메시지 전송 */
		slpMsg.transmitKeepAlive(outstream, mByteMsIsdn, "/sdcard/locdata.txt");

		// True means only that an output stream existed and transmitKeepAlive was called.
		return true;
	}
	
	private void sendHmsgKeepAliveAck() {
		message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_KEEPALIVE_ACK);
		handler.sendMessage(message);			
	}
	
	private void sendHmsgReceiverFail() {
		int MsgChildToMain = AgentParam.HMSG_MAIN_RX_NETWORK_RX_FAIL;
		message = handler.obtainMessage(MsgChildToMain);
		handler.sendMessage(message);
	}
   
   
	//---------------------------------------------------------------------------//
	// Network Work Thread
	//---------------------------------------------------------------------------//
   private class SetupNetwork implements Runnable {
		
		public static final String TAG = "SetupNetwork";
		
		public SetupNetwork() { 
			
		}
		
		@Override
	    public void run() {
			printLog(TAG, "e", "svrIp=203.0.113.86, port=17277",mLogFlag, true, false);
			// Each attempt builds a new manager for the fixed server address and port; the
			// blocking setupSocket call runs on this worker thread, not the main thread.
			mNetMan = new AgNetworkManager("203.0.113.86", 17277);
	    	int ret = mNetMan.setupSocket();
	    	sendHmsgSetupDone(ret);
	    }
    }

   
   //---------------------------------------------------------------------------//
   // Message Recv Thread
   //---------------------------------------------------------------------------//
   private class ReceivedDataReader implements Runnable {
		public static final String TAG = "ReceivedDataReader";
		
        @Override
       public void run() {      	
        	printLog(TAG, "d", "** ReceivedDataReader run **", mLogFlag, false, false);
			DataInputStream instream = mNetMan.getInStream();
		    if (instream == null) {
		    	sendHmsgSetupDone(1);
		    } else {
		    	try {               		
	    			// Each read is bounded to 10 seconds. On expiry, SocketTimeoutException leads
	    			// to RX_FAIL, which the Handler reports as ERROR_CAUSE_RX_MSG_TOUT.
	    			mNetMan.setSoTimeout(10000);
	    			
	    			SlpMsgManager slpMsg = new SlpMsgManager();
	    			// The reply starts with two big-endian shorts, a length and then a message id;
	    			// the length is only logged.
	    			short msgLen = instream.readShort();
	    			printLog(TAG, "d", "msgLen : " + msgLen, mLogFlag, false, false);
	    			short msgid = instream.readShort();
	    			
	    			// Only message id 12067 counts as the keep-alive ack. Any other id is reported
	    			// the same way as a receive failure.
	    			if(msgid == 12067) {
	    				slpMsg.parseMsgKeepAliveAck(instream);
	    				sendHmsgKeepAliveAck();
	    			} else {
	    				sendHmsgReceiverFail();
	    			}
	    			
		    	} catch (SocketTimeoutException soex) {   
		    		printLog(TAG, "e", "SocketTimeoutException  **" + soex.getMessage(), mLogFlag, true,false);
		    		sendHmsgReceiverFail();
		    	} catch (IOException ex) {
		    		printLog(TAG, "e", "IOException @@" + ex.getMessage(), mLogFlag, true,false);
		    		sendHmsgReceiverFail();
		    	} finally {
		    		// Runs on every outcome once the input stream was obtained, so each round
		    		// drops its connection and the next one opens a fresh socket.
		    		mNetMan.NetworkDrop();		            	 
		    	}
		    	
		    	printLog(TAG, "d", "Run End", mLogFlag, false, false);
	        }
       }
   }

	
   //---------------------------------------------------------------------------//
   // Print Local Log
   //---------------------------------------------------------------------------//
	private void printLog(String logTag, String logLevel, String strStatus,
			boolean logFlag, boolean saveFlag, boolean bcastFlag) {
		// bcastFlag is not passed on; only logFlag and saveFlag reach Utility.logout.
		Utility.logout(logTag, logLevel, strStatus, logFlag, saveFlag);
	}
	
}
