/*
 * Listens for Wi-Fi scan-result and Wi-Fi state broadcasts for the core and turns them into
 * wake-ups for the core's Wi-Fi worker, gated by stored preference flags. It keeps the core that
 * built it and reaches the worker through core.wifi. It therefore depends on the core's INIT state
 * having created that worker.
 */
package com.skt.wifiagent.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

final class AssistReceiver extends BroadcastReceiver implements AssistParameter {

    private final static String LOG_PREFIX  = "[br] ";
    
    private AssistCore core    = null;
    private AssistLogger logger= null;
    /**
     * Obtained once from the core's context and used to read the current Wi-Fi state when a
     * state-change broadcast arrives.
     */
    private WifiManager wifiManager;
    
    public AssistReceiver(AssistCore core, AssistLogger logger) {
        this.core       = core;
        this.logger     = logger;
        this.wifiManager= (WifiManager) this.core.getContext().getSystemService(Context.WIFI_SERVICE);
        logger.info(TAG, LOG_PREFIX + "created  [ OK ]");
    }
    
    /**
     * The core registers this receiver without a handler, so it runs on the main thread. Missing
     * flags read as false, so nothing is woken until WIRELESS_SCANNING_FLAG or
     * WIRELESS_FORCE_ON_FLAG is set.
     */
    public final void onReceive(Context context, Intent intent) {
        String action   = intent.getAction();
        if(null == action) {
            return;
        } else {
        	boolean enabled;
			if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                enabled = AssistPreference.getBoolean(context, PrefKey.WIRELESS_SCANNING_FLAG);
				if(enabled) {
	                logger.verbose(TAG, LOG_PREFIX + "rx action : scan result");
                	core.wifi.wakeUp();
	            }
                
            } else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // The state is read from WifiManager when the broadcast is handled, not from the
                // intent's extras. Intermediate states such as enabling, disabling or unknown fall
                // through both branches and are ignored.
                if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
        			enabled = AssistPreference.getBoolean(context, PrefKey.WIRELESS_FORCE_ON_FLAG);
    				if(enabled) {
                        logger.verbose(TAG, LOG_PREFIX + "rx action : wifi state change => disabled");
		                core.wifi.wakeUp();
    				}
                } else if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                       logger.verbose(TAG, LOG_PREFIX + "rx action : wifi state change => enabled");
                       if(AssistPreference.getBoolean(context, PrefKey.WIRELESS_SCANNING_FLAG)) {
                           enabled = AssistPreference.getBoolean(context, PrefKey.WIRELESS_FORCE_ON_FLAG);
                           if(enabled)
                	           Celizion4Utility.disableConfiguredNetworks(context,logger);
	                       // The worker is set to READY and woken whenever scanning is enabled,
	                       // whether or not force-on is set.
	                       core.wifi.setState(WifiMode.READY);
                	       core.wifi.wakeUp();
                       }
                }
            }
        }
    }
    
}
