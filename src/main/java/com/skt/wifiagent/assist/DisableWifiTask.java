package com.skt.wifiagent.assist;

/**
 * Turns Wi-Fi off after the wifi runner stops while the agent had forced it on, as the runner's
 * OFF state does: configured networks are enabled again, the radio is switched off and the
 * WIRELESS_* flags are cleared.
 */
final class DisableWifiTask implements Runnable {
	private final AssistWifi wifi;

	DisableWifiTask(AssistWifi wifi) {
		this.wifi = wifi;
	}

	@Override
	public void run() {
		try {
			for (int i = 0; i < 5 && wifi.wifiManager.isWifiEnabled(); i++) {
				wifi.logger.debug("HPS", "[wifi] disable task, turn off count=" + i);
				Celizion4Utility.enableConfiguredNetworks(wifi.context, wifi.logger);
				wifi.wifiManager.setWifiEnabled(false);
				Thread.sleep(5000L);
			}
			if (!wifi.wifiManager.isWifiEnabled()) {
				AssistPreference.putBoolean(wifi.context, PrefKey.WIRELESS_FORCE_ON_FLAG, Boolean.FALSE);
				AssistPreference.putBoolean(wifi.context, PrefKey.WIRELESS_SCANNING_FLAG, Boolean.FALSE);
				AssistPreference.putBoolean(wifi.context, PrefKey.WIRELESS_ENFORCE_MOBILE_FLAG, Boolean.FALSE);
			}
		} catch (Exception e) {
			wifi.logger.debug("HPS", "[wifi] disable task error", e);
		}
	}
}
