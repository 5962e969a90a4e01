/*
 * Public entry point that provides one shared agent and forwards calls to the positioning core and
 * to the command settings. Construction prepares preferences when needed, builds the command
 * helper and obtains the core. request hands a location request to the core only when both the
 * core and its cache are idle. shutdown releases logging, interrupts the core and clears the
 * shared instance. getCommand and setCommand route a PrefKey name to the matching AssistCommand
 * getter or setter.
 */
package com.skt.wifiagent.assist;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.skt.wifiagent.WifiLocationListener;

public class AssistAgent implements AssistParameter {

	/**
	 * volatile, so the double-checked creation in getInstance publishes a fully built agent to
	 * other threads; shutdown resets it to null.
	 */
	private static volatile AssistAgent instance = null;
	
	private static final String LOG_TAG = "<AssistAgent> ";

	private Context context;
	
	private AssistLogger logger;
	
	private AssistCore core;
	
	private AssistCommand command;
	
	/**
	 * Only the context from the first call, or the first call after shutdown, is used; later calls
	 * return the existing agent and ignore their argument.
	 */
	public static AssistAgent getInstance(Context context) {

		if(instance == null) {
			synchronized(AssistAgent.class) {
				if(instance == null) {
					instance = new AssistAgent(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Any setup failure is caught and logged, which leaves the later fields null; for example,
	 * core stays null and request then returns false.
	 */
	private AssistAgent(Context context) {
		
		try { 
			this.context = context;
			
			this.logger = AssistLogger.getInstance(context);
			
			// Preferences are initialised only while INIT_FLAG reads false.
			if(!AssistPreference.getBoolean(context, PrefKey.INIT_FLAG))
			{
				AssistPreference.initPreference(context);
				logger.debug("HPS", LOG_TAG + "initPreference" + "\t" + "[ OK ]");
			}
			
			this.command = new AssistCommand(context, logger);
			
			core = AssistCore.getInstance(context, logger);
			
			logger.debug("HPS", LOG_TAG + "created" + " " + "[OK]");
		
		} catch(Exception e) { 
			logger.error("HPS", LOG_TAG + "init error", e);
		}
	}

	/**
	 * Afterwards getInstance builds a new agent. The old reference keeps a null core, so its
	 * request calls return false.
	 */
	public final void shutdown() {
		logger.info("HPS", LOG_TAG + "shutdown ");
		if(core != null) {
			logger.release(context);
			core.interrupt();
		}
		core = null;
		instance = null;
	}
	
	/**
	 * Returns true only when the request was handed over. It returns false when the listener or
	 * any core object is missing, or when the core or its cache is not IDLE; nothing is queued.
	 * location itself may be null.
	 */
	public final synchronized boolean request(WifiLocationListener polling, Location location, int requestType) {
		
		boolean retval = false;
		
		logger.verbose("HPS", LOG_TAG + "onRequest ");
		
		if(core != null && polling != null && core.getCoreState() != null 
				        && core.cache != null && core.cache.getState() != null)
		{
			
			if(core.getCoreState().equals(CoreState.IDLE) && core.cache.getState().equals(AssistState.IDLE))
			{
				// Every request field is set before the state moves to READY and the runner is
				// woken, so the core sees a complete request.
				core.setLocation(location);
				core.setConnectionMode(requestType);
				core.requestStartTime = System.currentTimeMillis();
				core.setLocationListener(polling);
				core.setCoreState(CoreState.READY);
				core.wakeRunner();
				
				retval = true;
			}
		}
		
		return retval;
	}
	
	/**
	 * cmd must equal a PrefKey constant name exactly, including case. An unknown, empty or null
	 * name returns false, the same result as a flag that is off.
	 */
	public final boolean getCommand(String cmd) {
		boolean retval = false;
		
		logger.info("HPS", LOG_TAG + "getCmd" + ", " + cmd);
		
		if(!TextUtils.isEmpty(cmd)) {
			if(cmd.equals(PrefKey.LOG_DEBUG_FLAG.name())) {
				retval = command.isLogDebug();
			} else if(cmd.equals(PrefKey.LOG_PRINT_FLAG.name())) {
				retval = command.isLogPrint();
			} else if(cmd.equals(PrefKey.LOG_STORE_FLAG.name())) {
				retval = command.isLogStore();
			} else if(cmd.equals(PrefKey.PERIODIC_FLAG.name())) {
				retval = command.isPeriodic();
			} else if((cmd.equals(PrefKey.NETWORK_DISABLE_FLAG.name()))) {
				retval = command.isNetworkDisable();
			} else if(cmd.equals(PrefKey.CACHE_ENABLE.name())) {
				retval = command.isCacheEnable();
			} else if(cmd.equals(PrefKey.WIFI_AUTO_CTRL.name())) {
				retval = command.isWifiAutoCtrl();
			} else if((cmd.equals(PrefKey.ALWAYS_FIX_FLAG.name()))) {
				retval = command.isAlwaysFix();
			} 
		}
		
		return retval;
	}
	
	/**
	 * code is forwarded to the setters that check it, while CACHE_ENABLE and WIFI_AUTO_CTRL take
	 * none. The result is false for unknown names or when the setter refuses the write.
	 */
	public final boolean setCommand(String cmd, boolean isOn, String code) {
		boolean retval = false;
		
		logger.info("HPS", LOG_TAG + "setCmd" + ", " + cmd + "with " + isOn);
		
		if(!TextUtils.isEmpty(cmd)) {
			if(cmd.equals(PrefKey.LOG_DEBUG_FLAG.name())) {
				retval = command.setLogDebug(isOn, code);
			} else if(cmd.equals(PrefKey.LOG_PRINT_FLAG.name())) {
				retval = command.setLogPrint(isOn, code);
			} else if(cmd.equals(PrefKey.LOG_STORE_FLAG.name())) {
				retval = command.setLogStore(isOn, code);
			} else if(cmd.equals(PrefKey.PERIODIC_FLAG.name())) {
				retval = command.setPeriodic(isOn, code);
			} else if((cmd.equals(PrefKey.NETWORK_DISABLE_FLAG.name()))) {
				retval = command.setNetworkDisable(isOn, code);
			} else if(cmd.equals(PrefKey.CACHE_ENABLE.name())) {
				retval = command.setCacheEnable(isOn);
			} else if(cmd.equals(PrefKey.WIFI_AUTO_CTRL.name())) {
				retval = command.setWifiAutoCtrl(isOn);
			} else if((cmd.equals(PrefKey.ALWAYS_FIX_FLAG.name()))) {
				retval = command.setAlwaysFix(isOn, code);
			} 
		}
		
		return retval;
	}
}
