package com.skt.wifiagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the daily keep-alive alarm set by InstallRptService and has the main service send it. */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("ID_KEEPALIVE".equals(intent.getStringExtra("ALM_ID"))) {
			Intent service = new Intent(context, MainControlService.class);
			service.putExtra("CMD_ID", AgentParam.CMDID_KEEP_ALIVE);
			context.startService(service);
		}
	}
}
