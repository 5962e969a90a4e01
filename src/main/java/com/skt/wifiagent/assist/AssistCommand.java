/*
 * Reads and writes the boolean switches kept through AssistPreference, with one getter and one
 * setter per PrefKey flag. The periodic, log, network-disable and always-fix setters store a value
 * only when the caller passes the exact code string each method compares against. The cache and
 * Wi-Fi auto-control setters store without a code. Every method catches any exception, logs it and
 * returns false, so false can mean the flag is off, the write was refused, or the call failed.
 */
package com.skt.wifiagent.assist;

import android.content.Context;
import android.text.TextUtils;

final class AssistCommand implements AssistParameter{

	/** Application context **/
	private Context context;

	private AssistLogger logger;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            Application context
	 */
	public AssistCommand(Context context, AssistLogger logger) {
		this.context = context;
		this.logger  = logger;
	}
	
	/**
	 * Returns true only if the code matched and the write did not throw; an empty, null or
	 * different code leaves the stored flag unchanged and returns false.
	 */
	public final boolean setPeriodic(boolean isOn, String code) {
		
		boolean retval = false;
		
		try {
			if(!TextUtils.isEmpty(code)) {
				if(code.equals("#7979")) {
					AssistPreference.put(context, PrefKey.PERIODIC_FLAG, Boolean.valueOf(isOn));
					retval = true;
				}
			}
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return retval;
	}
	
	/**
	 * A read failure also yields false, indistinguishable from a stored false.
	 */
	public final boolean isPeriodic() {
		
		boolean pollerFlag = false;
		
		try {
			pollerFlag = AssistPreference.getBoolean(context, PrefKey.PERIODIC_FLAG);
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return pollerFlag;
	}
	
	public final boolean isLogPrint() {
		
		boolean logPrintFlag = false;
		
		try {
			logPrintFlag = AssistPreference.getBoolean(context, PrefKey.LOG_PRINT_FLAG);
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return logPrintFlag;
	}
	
	/**
	 * Same code rule as setPeriodic, applied to LOG_PRINT_FLAG.
	 */
	public final boolean setLogPrint(boolean isOn, String code) {		
		boolean retval = false;
		
		try {
			if(!TextUtils.isEmpty(code)) {
				if(code.equals("#7979")) {
					AssistPreference.put(context, PrefKey.LOG_PRINT_FLAG, Boolean.valueOf(isOn));
					retval = true;
				}
			}
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return retval;
	}
	
	public final boolean isLogDebug() {

		boolean logDebugFlag = false;
		
		try {
			logDebugFlag = AssistPreference.getBoolean(context, PrefKey.LOG_DEBUG_FLAG);
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return logDebugFlag;
	}
	
	/**
	 * Same code rule as setPeriodic, applied to LOG_DEBUG_FLAG.
	 */
	public final boolean setLogDebug(boolean isOn, String code) {
		
		boolean retval = false;
		
		try {
			if(!TextUtils.isEmpty(code)) {
				if(code.equals("#7979")) {
					AssistPreference.put(context, PrefKey.LOG_DEBUG_FLAG, Boolean.valueOf(isOn));
					retval = true;
				}
			}
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return retval;
	}
	
	public final boolean isLogStore() {
		
		boolean logStoreFlag = false;
		
		try {
			logStoreFlag = AssistPreference.getBoolean(context, PrefKey.LOG_STORE_FLAG);
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return logStoreFlag;
	}
	
	/**
	 * Same code rule as setPeriodic, applied to LOG_STORE_FLAG.
	 */
	public final boolean setLogStore(boolean isOn, String code) {
		
		boolean retval = false;
		
		try {
			if(!TextUtils.isEmpty(code)) {
				if(code.equals("#7979")) {
					AssistPreference.put(context, PrefKey.LOG_STORE_FLAG, Boolean.valueOf(isOn));
					retval = true;
				}
			}
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return retval;
	}
	
	/**
	 * The argument is stored as given, so true means the network-disable flag is set.
	 */
	public final boolean setNetworkDisable(boolean isOff, String code) {
		
		boolean retval = false;
		
		try {
			if(!TextUtils.isEmpty(code)) {
				if(code.equals("#7979")) {
					AssistPreference.put(context, PrefKey.NETWORK_DISABLE_FLAG, Boolean.valueOf(isOff));
					retval = true;
				}
			}
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return retval;
	}
	
	public final boolean isNetworkDisable() {
		
		boolean networkDisableFlag = false;
		
		try {
			networkDisableFlag = AssistPreference.getBoolean(context, PrefKey.NETWORK_DISABLE_FLAG);
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return networkDisableFlag;
	}
	
	/**
	 * No code is required; returns true whenever the write does not throw.
	 */
	public final boolean setCacheEnable(boolean isOn) {
		
		boolean retval = false;
		
		try {
			AssistPreference.put(context, PrefKey.CACHE_ENABLE, Boolean.valueOf(isOn));
			logger.error("HPS", "setCahceDisable:"+isOn);
			retval = true;
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return retval;
	}
	
	public final boolean isCacheEnable() {
		
		boolean cacheEnableFlag = false;
		
		try {
			cacheEnableFlag = AssistPreference.getBoolean(context, PrefKey.CACHE_ENABLE);
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return cacheEnableFlag;
	}
	
	/**
	 * Like setCacheEnable, writes without a code check.
	 */
	public final boolean setWifiAutoCtrl(boolean isOn) {
		
		boolean retval = false;
		
		try {
			AssistPreference.put(context, PrefKey.WIFI_AUTO_CTRL, Boolean.valueOf(isOn));
			retval = true;
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return retval;
	}
	
	public final boolean isWifiAutoCtrl() {
		
		boolean retval = false;
		
		try {
			retval = AssistPreference.getBoolean(context, PrefKey.WIFI_AUTO_CTRL);
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return retval;
	}
	
	/**
	 * Same code rule as setPeriodic, applied to ALWAYS_FIX_FLAG.
	 */
	public final boolean setAlwaysFix(boolean isOn, String code) {
		
		boolean retval = false;
		
		try {
			if(!TextUtils.isEmpty(code)) {
				if(code.equals("#7979")) {
					AssistPreference.put(context, PrefKey.ALWAYS_FIX_FLAG, Boolean.valueOf(isOn));
					retval = true;
				}
			}
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return retval;
	}
	
	/**
	 * Returns false on a read failure as well as when the flag is off.
	 */
	public final boolean isAlwaysFix() {
		boolean retval = false;
		
		try {
			retval = AssistPreference.getBoolean(context, PrefKey.ALWAYS_FIX_FLAG);
		} catch (Exception e) {
			logger.error("HPS", "", e);
		}
		
		return retval;
	}

}
