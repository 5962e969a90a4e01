package com.skt.wifiagent.assist;

import com.skt.wifiagent.AgentParam;

/**
 * Keys of the "hps.pref" file with the value AssistPreference.initPreference writes for each.
 * A null default is left unset. WifiAgent passes the names CACHE_ENABLE and WIFI_AUTO_CTRL.
 */
enum PrefKey {
	INIT_FLAG(Boolean.FALSE),
	LOG_DEBUG_FLAG(Boolean.FALSE),
	LOG_PRINT_FLAG(Boolean.FALSE),
	LOG_STORE_FLAG(Boolean.FALSE),
	PERIODIC_FLAG(Boolean.FALSE),
	NETWORK_DISABLE_FLAG(Boolean.FALSE),
	CACHE_ENABLE(Boolean.TRUE),
	WIFI_AUTO_CTRL(Boolean.FALSE),
	ALWAYS_FIX_FLAG(Boolean.FALSE),
	WIRELESS_SCANNING_FLAG(Boolean.FALSE),
	WIRELESS_FORCE_ON_FLAG(Boolean.FALSE),
	WIRELESS_ENFORCE_MOBILE_FLAG(Boolean.FALSE),
	CONNECTION_SLP_URL(AgentParam.SERVER_IP),
	CONNECTION_SLP_PORT(Integer.valueOf(AgentParam.SERVER_PORT_LOC)),
	CONNECTION_SLP_PROTOCOL(Integer.valueOf(AgentParam.SLP_IF_VERSION)),
	LAST_FIX_VALUE(null),
	/** seconds, from the server's reply */
	PERIODIC_DELAY(Long.valueOf(0)),
	/** milliseconds of the last fix the server answered */
	LAST_NW_FIX_TIME(Long.valueOf(0));

	private final Object defaultValue;

	private PrefKey(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	String getKey() {
		return name();
	}

	Object getDefaultValue() {
		return defaultValue;
	}
}
