/*
 * Declares the activation, type, listener, hooking-receiver and name callbacks that activity
 * classes such as BaseActivityGroup implement.
 */
package com.obrara.ovjet.activity;

public interface BaseActivityInterface {

	void onActivated();

	void setType(int type);

	void setStarSurfaceViewListener(DiscoveryActivity.StarSurfaceViewListener mStarSurfaceViewListener);

	void registerHookingReceiver();

	void onDeactivated();

	void unregisterHookingReceiver();

	String getActivityName();
}
