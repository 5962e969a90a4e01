package com.skt.wifiagent;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.skt.wifiagent.network.AgNetworkManager;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Carries out a WAP-push command for the main service: opcode 1 stops the agent's services and
 * 2 starts them again (the "stopSvc" flag of "MyPref_001" that the receivers read), then the
 * command is acknowledged to the SLP that sent it: frame 0x2F24 with the session id and opcode.
 */
public class CmdAckService extends Service {

	private static final String TAG = "CmdAckService";
	private static final int MSG_CMD_ACK = 0x2F24;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || !AgentParam.CMDID_WAPPUSH_CMD.equals(intent.getStringExtra("CMD_ID"))) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final int opcode = intent.getIntExtra("opcode", 0);
		final int sessionId = intent.getIntExtra("sessionId", 0);
		final String slpIp = intent.getStringExtra("slpIp");
		final int slpPort = intent.getIntExtra("slpPort", 0);
		final int id = startId;
		SharedPreferences prefs = getSharedPreferences("MyPref_001", MODE_PRIVATE);
		if (opcode == AgentParam.OPCODE_PUSH_STOP_SVC) {
			prefs.edit().putBoolean("stopSvc", true).commit();
		} else if (opcode == AgentParam.OPCODE_PUSH_START_SVC) {
			prefs.edit().putBoolean("stopSvc", false).commit();
		}
		new Thread(new Runnable() {
			public void run() {
				AgNetworkManager net = new AgNetworkManager(slpIp, slpPort);
				if (net.setupSocket() == 0) {
					try {
						DataOutputStream out = net.getOutStream();
						out.writeShort(7);
						out.writeShort(MSG_CMD_ACK);
						out.writeInt(sessionId);
						out.writeByte(opcode);
						out.flush();
					} catch (IOException e) {
						Utility.logout(TAG, "e", "ack not sent: " + e.getMessage(), true, false);
					}
				}
				net.NetworkDrop();
				stopSelf(id);
			}
		}, TAG).start();
		return START_NOT_STICKY;
	}
}
