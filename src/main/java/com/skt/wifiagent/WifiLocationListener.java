package com.skt.wifiagent;

/**
 * Wifi 방식을 이용하여 얻은 Location을 전달 받는 Interface<br>
 * 
 */
public interface WifiLocationListener {
	
	/**
	 * On location update.
	 * 
	 * @param provider the provider
	 * @param code the code
	 * @param lat the lat
	 * @param lng the lng
	 * @param acc the acc
	 */
	public void onLocationUpdate(int provider, int code, int lat, int lng, int acc);
}
