package com.skt.wifiagent;

import android.content.Context;
import android.location.Location;

import com.skt.wifiagent.assist.AssistAgent;

/**
 * <p>
 * SKT GPS Wifi Agent 사용을 위해서 제공되는 Class <br>
 * Singleton : WifiAgent.getInstance를 통해 생성해야 함
 * 
 */
public class WifiAgent extends IFace4Agent {
	/** The Constant VERSION. */
	private static final String VERSION = "2.0.4";
	
	/** The assist agent. */
	private AssistAgent assistAgent;
	
	/** The instance. */
	private static volatile WifiAgent instance;

	/**
	 * Constructor.
	 * 
	 * @param context the context
	 */
	private WifiAgent(Context context) {
		this.assistAgent = AssistAgent.getInstance(context);
	}

	/**
	 * Gets the single instance of WifiAgent.
	 * 
	 * @param context the context
	 * 
	 * @return single instance of WifiAgent
	 */
	public static WifiAgent getInstance(Context context) {

		if (WifiAgent.instance == null) {
			synchronized (WifiAgent.class) {
				if (WifiAgent.instance == null) {
					WifiAgent.instance = new WifiAgent(context);
				}
			}
		}

		return WifiAgent.instance;
	}

	/* @see com.skt.wifiagent.IFace4Agent#closeWifiAgent() */
	@Override
	public void closeWifiAgent() {
		if (this.assistAgent != null) {
			this.assistAgent.shutdown();
		}
		this.assistAgent = null;
		synchronized (WifiAgent.class) {
			WifiAgent.instance = null;
		}
	}

	/* @see com.skt.wifiagent.IFace4Agent#enableAutoWifiControl(boolean) */
	@Override
	public void enableAutoWifiControl(boolean enable) {
		setCommandValue("WIFI_AUTO_CTRL", enable, null);
	}

	/**
	 * Enable cached location.
	 * 
	 * @param enable the enable
	 */
	public void enableCachedLocation(boolean enable) {
		setCommandValue("CACHE_ENABLE", enable, null);
	}
	
	/**
	 * Gets the command value.
	 * 
	 * @param command the command
	 * 
	 * @return the command value
	 */
	public boolean getCommandValue(String command) {
		return (this.assistAgent == null) ? false : this.assistAgent.getCommand(command);
	}
	
	/**
	 * Gets the version.
	 * 
	 * @return the version
	 */
	public String getVersion() {
		return VERSION;
	}
	
	/**
	 * Checks if is enabled auto wifi control.
	 * 
	 * @return true, if is enabled auto wifi control
	 */
	public boolean isEnabledAutoWifiControl() {
		return getCommandValue("WIFI_AUTO_CTRL");
	}
	
	/**
	 * Checks if is enabled cached location.
	 * 
	 * @return true, if is enabled cached location
	 */
	public boolean isEnabledCachedLocation() {
		return getCommandValue("CACHE_ENABLE");
	}
	
	/* @see com.skt.wifiagent.IFace4Agent#requestLocationResult(android.location.Location, int, com.skt.wifiagent.WifiLocationListener) */
	@Override
	public boolean requestLocationResult(Location loc, int accuracy, WifiLocationListener listener) {
		return (this.assistAgent == null) ? false : this.assistAgent.request(listener, loc, accuracy);
	}
	
	/**
	 * Sets the command value.
	 * 
	 * @param command the command
	 * @param onoff the onoff
	 * @param value the value
	 * 
	 * @return true, if successful
	 */
	public boolean setCommandValue(String command, boolean onoff, String value) {
		return (this.assistAgent == null) ? false : this.assistAgent.setCommand(command, onoff, value);
	}
}
