/*
 * Sends one install report to the location server and answers MainControlService with the outcome.
 * onStart takes an INSTALL_REPORT command and, unless a report is already running, starts a thread
 * that opens the socket and posts success or failure to the handler. On success the handler starts
 * a reader thread and then sends the notification; the reader posts an ack or a receive failure,
 * and the handler replies with an errorCause, clears the busy flag and stops the service. Socket
 * setup is retried up to MAX_CONNECT_RETRY_CNT times, and onCreate also schedules a daily
 * keep-alive alarm.
 */
package com.skt.wifiagent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.skt.wifiagent.network.AgNetworkManager;
import com.skt.wifiagent.network.SlpMsgManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Random;

public class InstallRptService extends Service {

    public static final String TAG = "InstallRptService";
    private byte[] mByteMsIsdn;
    private String mCmdId;
    private String mSvcReqType;
    private String mStrMsIsdn;
    /**
     * True from the start of a report until the handler finishes it; while set, another
     * INSTALL_REPORT gets a busy reply instead of a new thread.
     */
    private boolean mIsGoing = false;
    private boolean mLogFlag = false;
    /**
     * Reset only in onCreate, not per report, so retries already used count against a later report
     * in the same service instance.
     */
    private int mConnRetryCnt = 0;
    /**
     * Assigned on the setup thread, then read by the handler and the reader thread.
     */
    AgNetworkManager mNetMan;
    ComponentName service;
    Intent serviceIntent;
    Thread setupNwThread;
    Thread receiverThread;
    private Message message;

    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Returns the logFlag entry of the private MyPref_001 preferences, or false when it is absent.
     */
    public boolean getLogFlagInfo() {
        boolean logFlag = false;
        SharedPreferences sharedPref = getSharedPreferences("MyPref_001", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (sharedPref != null) {
            if(sharedPref.contains("logFlag")) {
                logFlag = sharedPref.getBoolean("logFlag", false);
            }
        }
        return logFlag;
    }
    
    public void onCreate() {
       super.onCreate();
       mLogFlag = getLogFlagInfo();
       mConnRetryCnt = 0;
       // The device line number goes into the install notification as bytes; "0" is used when no
       // number is available.
       TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
       if(mTelephonyMgr == null) {
           mStrMsIsdn = "0";
       } else {
           mStrMsIsdn = mTelephonyMgr.getLine1Number();
           if(mStrMsIsdn == null) {
               mStrMsIsdn = "0";
           }
           mByteMsIsdn = mStrMsIsdn.getBytes();
       }
       // Runs on each creation of the service, so the alarm is scheduled again every time.
       setKeepAliveAlarm();
    }

    public void onStart(Intent intent, int startId) {

       super.onStart(intent, startId);
       // A null intent or a missing extra becomes "nothing", which matches no command and is only
       // logged.
       mCmdId = (intent == null) ? null : intent.getStringExtra("CMD_ID");
       if(mCmdId == null) {
           mCmdId = "nothing";
       }
       printLog(TAG, "i", "cmdId:" + mCmdId, mLogFlag, true, false);
       if(mCmdId.equals(AgentParam.CMDID_INSTALL_REPORT)) {
           mSvcReqType = mCmdId;
           // The flag is checked and set on the main thread, so two requests cannot both start a
           // setup thread.
           if(!mIsGoing) {
               mIsGoing = true;
               setupNwThread = new Thread(new SetupNetwork());
               setupNwThread.start();
           } else {
               // 이미 진행 중인 경우 별도의 Resp Message를 전송한다.
               sendIntentInstallRptAck(AgentParam.ERROR_CAUSE_SUB_SVC_BUSY);
           }
       }
    }

    public void onDestroy() {
       super.onDestroy();
       printLog(TAG, "i", "onDestroy", mLogFlag, true, false);
    }

    private void setKeepAliveAlarm() {
       Time t = new Time();
       t.setToNow();

       Random gen = new Random();
       // Picks a time between 01:00:00 and 04:59:59 on today's date; randHour 2, randMin 30 and
       // randSec 5 give 02:30:05.
       int randHour = gen.nextInt(4)+1;   // 1~4
       int randMin = gen.nextInt(60);      // 0~59
       int randSec = gen.nextInt(60);      // 0~59
       Utility.logout(TAG, "i", " randHour=" + randHour + " randMin=" + randMin + " randSec=" + randSec, mLogFlag, true);
       t.set(randSec, randMin, randHour, t.monthDay, t.month, t.year);
       t.normalize(true);
       long when = t.toMillis(true);
       long now = System.currentTimeMillis();
       // A time already passed today moves to the next day, so the first alarm is not in the past.
       if(now > when) {
           t.set(randSec, randMin, randHour, t.monthDay+1, t.month, t.year);
           when = t.toMillis(true);
       }

       AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
       Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class );
       intent.putExtra("ALM_ID", "ID_KEEPALIVE");
       PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0 );
       
       // Repeats every KEEPALIVE_PERIOD, 24 hours, from the first time; the PendingIntent always
       // has the same request code and extras, so scheduling again from a new onCreate replaces
       // the earlier alarm instead of adding one.
       am.setRepeating(AlarmManager.RTC_WAKEUP, when, AgentParam.KEEPALIVE_PERIOD, pi );
    }

    private void sendIntentInstallRptAck(int error) {
       Intent intentData = new Intent(getApplicationContext(),
               MainControlService.class);
       intentData.putExtra("CMD_ID", AgentParam.CMDID_RSP_INSTALL_REPORT);
       intentData.putExtra("errorCause", error);
       startService(intentData);
    }

    /**
     * Maps the setupSocket result to a handler message: 0 means setup done, any other value means
     * failure.
     */
    private void sendHmsgSetupDone(int flag) {

       int MsgOpCode;
       if(flag == 0)
           MsgOpCode = AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_DONE;
       else
           MsgOpCode = AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_FAIL;

       message = handler.obtainMessage(MsgOpCode);
       handler.sendMessage(message);
    }


    /**
     * Writes the install notification with the line-number bytes to the open socket; returns false
     * only when there is no output stream.
     */
    private boolean sendSlpMessage() {
       boolean res = false;

       SlpMsgManager msgMgr = new SlpMsgManager();
       DataOutputStream out = mNetMan.getOutStream();
       if(out == null) {
           res = false;
       } else {
           msgMgr.transmitInstallNoti(out, mByteMsIsdn);
           res = true;
       }
       return res;
    }

   private void sendHmsgInstallRptAck(){
       message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_INSTALL_RPT_ACK);
       handler.sendMessage(message);
   }

   private void sendHmsgReceiverFail(){
       message = handler.obtainMessage(AgentParam.HMSG_MAIN_RX_NETWORK_RX_FAIL);
       handler.sendMessage(message);
   }

   // Socket setup 실패 시 MAX_CONNECT_RETRY_CNT 만큼 재시도
   Handler handler = new Handler() {

       // The handler is built without a Looper argument, so it runs on the thread that created the
       // service, and results from both worker threads are handled here one at a time.
       public void handleMessage(Message msg) {

           AgentLogger AgLog = new AgentLogger();
           switch (msg.what) {

           case AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_DONE:
               // handler for network receiver.
               receiverThread = new Thread(new ReceivedDataReader());
               // The reader starts before the request goes out, so it is already waiting when the
               // reply arrives.
               receiverThread.start();

               // Send Request Signal
               boolean ret = sendSlpMessage();
               if(ret == true) {
                   printLog(TAG, "i", "Tx InstallRptSig", mLogFlag, true, false);
               }

               break;
           case AgentParam.HMSG_MAIN_RX_NETWORK_SETUP_FAIL:
               printLog(TAG, "e", "Sock Setup Tout", mLogFlag, true, false);
               // With a limit of 1, the first failure retries with the count going from 0 to 1,
               // and the second failure replies SOCK_CONNECT_TOUT and stops.
               if(mConnRetryCnt < AgentParam.MAX_CONNECT_RETRY_CNT) {
                   mConnRetryCnt++;
                   printLog(TAG, "e", "IR Sock Setup Tout, Retry n=" + mConnRetryCnt, mLogFlag, true, true);
                   setupNwThread = new Thread(new SetupNetwork());
                   setupNwThread.start();
               } else {
                   printLog(TAG, "e", "IR Sock Setup Tout, Tout", mLogFlag, true, true);
                   sendIntentInstallRptAck(AgentParam.ERROR_CAUSE_SOCK_CONNECT_TOUT);
                   // Clearing the flag before stopSelf lets a later request start a new report.
                   mIsGoing = false;
                   stopSelf();
               }
               break;
           case AgentParam.HMSG_MAIN_RX_NETWORK_RX_FAIL:
               printLog(TAG, "e", "Network rx Tout", mLogFlag, true, false);
               sendIntentInstallRptAck(AgentParam.ERROR_CAUSE_RX_MSG_TOUT);
               mIsGoing = false;
               stopSelf();
               break;
           case AgentParam.HMSG_MAIN_RX_INSTALL_RPT_ACK:
               printLog(TAG, "i", "Rx InstallRptAckSig", mLogFlag, true, false);
               sendIntentInstallRptAck(AgentParam.ERROR_CAUSE_SUCCESS);
               mIsGoing = false;
               stopSelf();
               break;
           default:
               // Unknown codes only clear the busy flag and send no reply.
               mIsGoing = false;
               break;
           }

       }
   };

   private class SetupNetwork implements Runnable {
       public static final String TAG = "SetupNetwork";

       public void run() {
           printLog(TAG, "i", "svrIp=" + AgentParam.SERVER_IP + ", port=" + AgentParam.SERVER_PORT_INSTALLRPT, mLogFlag, true, false);
           // Each attempt makes a new manager and replaces mNetMan, which the reader later uses
           // for its streams.
           mNetMan = new AgNetworkManager(AgentParam.SERVER_IP, AgentParam.SERVER_PORT_INSTALLRPT);

           int res = mNetMan.setupSocket();
           sendHmsgSetupDone(res);
       }
   }

   private class ReceivedDataReader implements Runnable {
       public static final String TAG = "ReceivedDataReader";
       
       public void run() {
           printLog(TAG, "d", "** ReceivedDataReader run **", mLogFlag, false, false);

           DataInputStream in = mNetMan.getInStream();
           if(in == null) {
               // A missing input stream is posted as a setup failure, so it goes through the same
               // retry path.
               sendHmsgSetupDone(1);
               return;
           }

           try {

               mNetMan.setSoTimeout(AgentParam.TO_SOCKET_RECV);

               SlpMsgManager slpMgr = new SlpMsgManager();
               // The reply starts with two big-endian shorts, length and then message type; the
               // length is only logged.
               short receiveLen = in.readShort();

               printLog(TAG, "d", "msgLen : " + (int) receiveLen, mLogFlag, false, false);

               short msgType = in.readShort();

               // Only this type counts as the install-report ack; any other type is posted as a
               // receive failure.
               if(msgType == 0x2F21) { // Installation Notify Ack.
                   slpMgr.parseMsgInstallRptAck(in);
                   sendHmsgInstallRptAck();
               } else {
                   sendHmsgReceiverFail();
               }
           } catch (SocketTimeoutException soex) {

               printLog(TAG, "e", "SocketTimeoutException  **" + soex.getMessage(), mLogFlag, true, false);
               sendHmsgReceiverFail();

           } catch (IOException ex) {

               printLog(TAG, "e", "IOException @@" + ex.getMessage(), mLogFlag, true, false);
               sendHmsgReceiverFail();

           } finally {
               // The connection is dropped after every read attempt, whether it succeeded or
               // failed.
               mNetMan.NetworkDrop();
           }

           printLog(TAG, "d", "Run End", mLogFlag, false, false);
       }

   }
   
   /**
    * Passes the tag, level, text, logFlag and isSaveLog on to Utility.logout.
    */
   private void printLog(String TAG, String level, String strLog, boolean logFlag, boolean isSaveLog, boolean isBcast) {
       Utility.logout(TAG, level, strLog, logFlag, isSaveLog);
   }
}
