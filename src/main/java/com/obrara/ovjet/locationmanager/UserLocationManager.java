/*
 * Keeps one process-wide user position as a GeoPoint in microdegrees, where a latitude of 0 means
 * "no position yet". start() or checkChangedLocation() registers a listener on the GPS and network
 * providers and arms a 10-second timer. The first fix the listener accepts, or the provider's last
 * known location when the timer fires first, either becomes the current position or is held as a
 * candidate in mNewLoc until updateNewLocToCurrent() promotes it. Every change of current position
 * starts a reverse address lookup. Results reach the app only as action-only broadcast intents, so
 * init() must run first to supply the Context and LocationManager.
 */
package com.obrara.ovjet.locationmanager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.AddressParser;
import com.obrara.ovjet.util.geo.GeoUtils;
import com.skt.wifiagent.WifiAgent;

import java.util.Timer;
import java.util.TimerTask;

public class UserLocationManager{

    private static final String TAG = UserLocationManager.class.getSimpleName();

    /**
     * Broadcast actions sent by the broadcast helpers below; the intents carry no extras, so
     * receivers read the position and address back through the getters.
     */
    public static final String ULM_ACTION_CHECK_LOCATION_CHANGED 	= "com.obrara.ovjet.checklocchanged";
    public static final String ULM_ACTION_UNKNOWN_LOCATION 			= "com.obrara.ovjet.unknownlocation";
    public static final String ULM_ACTION_NEW_LOCATION_RECEIVED 	= "com.obrara.ovjet.newloc";
    public static final String ULM_ACTION_LOCATION_DIFFERENCE 		= "com.obrara.ovjet.locdifference";
    public static final String ULM_ACTION_ADDRESS_CHANGED 			= "com.obrara.ovjet.addresschanged";
    public static final String ULM_ACTION_LOCATION_NOT_CHANGED		= "com.obrara.ovjet.locnotchanged";

    public static final String EXTRA_LOC 							= "ExtraLoc";
    public static final String EXTRA_LOC_PROVIDER 					= "ExtraLocProvider";
    
    /**
     * Volatile so the double-checked locking in getInstance() never hands out a half-built
     * instance to another thread.
     */
    private static volatile UserLocationManager sInstance = null;

    private Context mContext;
    private LocationManager	mLocationManager;
    /**
     * True while a listener is registered; start() and checkChangedLocation() do nothing while it
     * is set, so a second registration cannot stack on the first.
     */
    private boolean mLMRunning = false;
    private WifiAgent mWifiAgent;
    private boolean mWifiAgentRunning = false;
    private String mAddress = null;

    private boolean mSKT = false;
    private boolean mGPSProvider = false;
    private boolean mNetworkProvider = false;
    /**
     * Set by checkChangedLocation() and cleared by start(); it selects which broadcast the change
     * listener sends once a fix is accepted.
     */
    private boolean mCheckRequest = false;
    /**
     * Cleared only by getLocationForFeed(); until then the first-fix listener writes fixes
     * straight into the current position instead of holding them as a candidate.
     */
    private boolean mFirstGetLocation = true;

    /**
     * Written only when updateNewLocToCurrent() promotes a candidate, together with mProvider.
     */
    private float mAccuracy; // latest accuracy
    /**
     * Candidate fix not yet promoted to mCurrentLoc; null means there is no pending candidate.
     */
    private GeoPoint mNewLoc; // shared between thread
    private float mNewLocAccuracy;
    private String mNewLocProvider;
    private String mProvider;
    
    private Handler mHandler;
    
    /**
     * Starts at (0, 0), which the whole class reads as "no position known".
     */
    private GeoPoint mCurrentLoc;
    
    /**
     * Recreated on each start because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer mTimer;

    /**
     * new Handler() binds to the looper of the thread that first calls getInstance(), and the
     * timer callbacks below post their work to that thread.
     */
    private UserLocationManager() {
        mHandler = new Handler();
        mCurrentLoc = new GeoPoint(0, 0);
    }

    public static UserLocationManager getInstance() {
        if(sInstance == null) {
            synchronized (UserLocationManager.class) {
                if(sInstance == null) {
                    sInstance = new UserLocationManager();
                }
            }
        }
        return sInstance;
    }


    // LocationListner
    private LocationListener mChangeLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        // Accepts a fix when it is accurate to under 1000 m, or any fix while no position is
        // known. Example: current 37.500000, 127.000000; a fix 30 m away with 50 m accuracy gives
        // distanceKm 0.03 > 0.02, so it is kept as mNewLoc. In check mode 0.03 < 0.5, so the
        // not-changed broadcast is sent and the candidate stays pending.
        @Override
        public void onLocationChanged(Location loc) {

            boolean isLocChanged = false;
            SmartLog.getInstance().i(TAG, "LM_TEST Location Received : " + loc.getLatitude() + " " + loc.getLongitude() + " " + loc.getAccuracy() + " " + loc.getProvider());

            // Fixes that fail this test are ignored and leave the listener registered, so the
            // timer started by start() or checkChangedLocation() may still end the request.
            if (loc.getAccuracy() < 1000 || mCurrentLoc.getLatitudeE6() == 0) {

                // Removes both listeners and cancels the timer after the first accepted fix, so
                // each request yields at most one fix.
                stop("onLocationChanged()");

                // Converts degrees to microdegrees by truncation, for example 37.5665 becomes
                // 37566500.
                mNewLoc = new GeoPoint((int)(loc.getLatitude()*1E6), (int)(loc.getLongitude()*1E6));
                mNewLocAccuracy = loc.getAccuracy();
                mNewLocProvider = loc.getProvider();

                // With no known position the fix becomes current immediately and no candidate is
                // left behind.
                if(mCurrentLoc.getLatitudeE6() == 0) {
                    isLocChanged = true;
                    mCurrentLoc  = mNewLoc;
                    
                    reqAddress(getLatitude(), getLongitude());
                    
                    mNewLoc = null;
                } else {
                	// Movements of 20 m or less are dropped as noise; larger ones stay as a
                	// candidate for updateNewLocToCurrent().
                	if(GeoUtils.distanceKm(mCurrentLoc, mNewLoc) > 0.02) {
                    	isLocChanged = true;
                    } else {
                    	mNewLoc = null;
                    }
                }

                if(isLocChanged) {
                    // After a first fix mNewLoc is null here, so check mode reports not-changed;
                    // it reports a new location only for a candidate at least 500 m from the
                    // current position.
                    if(mCheckRequest) {  // requested via checkChangedLocation()
                        if(mNewLoc != null && mCurrentLoc.getLatitudeE6() != 0 &&
                                GeoUtils.distanceKm(mNewLoc, mCurrentLoc) >= 0.5) {
                            broadcastLocReceivedIntent();
                        } else {
                            broadcastLocNotChangeIntent();
                        }
                    } else {   // first request or change location
                        broadcastLocChangedIntent();
                    }
                } else if(mCurrentLoc.getLatitudeE6() != 0) {
                    broadcastLocNotChangeIntent();
            	}

            }
        }
    };

    /**
     * Used by start() when firstCall is true; unlike the change listener it accepts any fix
     * regardless of accuracy.
     */
    private LocationListener mFirstLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        };

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location loc) {

            SmartLog.getInstance().i(TAG,"LM_TEST First Location Received : " + loc.getLatitude() + " " + loc.getLongitude() + " " + loc.getAccuracy() + " " + loc.getProvider());

            // Removes only this listener, clears the running flag and cancels the timer.
            stopFirstReq(); //stop thie listener

            mNewLoc = new GeoPoint((int)(loc.getLatitude()*1E6), (int)(loc.getLongitude()*1E6));
            mNewLocAccuracy = loc.getAccuracy();
            mNewLocProvider = loc.getProvider();

            synchronized(this) {
                // Before getLocationForFeed() has been called, the fix becomes the current
                // position; afterwards it stays in mNewLoc and a new-location broadcast is sent
                // instead.
                if(mFirstGetLocation) {
                    mCurrentLoc  = mNewLoc;
                    mNewLoc = null;
                    
                    reqAddress(getLatitude(), getLongitude());
                    
                    mHandler.postDelayed(new Runnable() {
						    	
							@Override
							public void run() {
							}
						    }, 2*1000);
                } else {
                    broadcastLocReceivedIntent();
                }
            }
        }
    };


    /**
     * Receives reverse-lookup results requested by reqAddress(); on failure setAddress(null)
     * leaves any earlier address in place.
     */
    private NetworkEventListener mAddressNetworkListener = new NetworkEventListener(){

        @Override
        public void onProgress(DataParser parser, int progress) {
        }

        @Override
        public void onNetworkEvent(String state, int networkError,
                DataParser result) {

            if(state == "GetAddressSuccess") {
                AddressParser addrParser = (AddressParser)result;
                String address = addrParser.getAddress();

                setAddress(address);

            } else if(state == "GetAddressFail") {
                UserLocationManager.getInstance().setAddress(null);
            }
        }
    };

    /**
     * Must run before start(), checkChangedLocation() or any broadcast, because these use mContext
     * and mLocationManager.
     */
    public void init(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mWifiAgent = WifiAgent.getInstance(context);
        mWifiAgent.enableCachedLocation(false);
        mWifiAgent.enableAutoWifiControl(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.skt.intent.action.WIFI_LOC_RESP");
        filter.addAction("com.skt.intent.action.INSTALL_RPT_ACK");
       
        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String operatorName = telManager.getNetworkOperatorName();
		SmartLog.getInstance().i(TAG,"Operator " + operatorName);

		// The operator name is compared case-insensitively against two fixed names to set mSKT.
		if(operatorName != null && (operatorName.equalsIgnoreCase("SKTelecom") 
				|| operatorName.equalsIgnoreCase("KOR SKT"))){
			mSKT = true;
		}
		
		// These flags record only that a provider exists on the device, not that it is enabled;
		// isProviderEnabled() makes the live check.
		if(mLocationManager.getProvider(LocationManager.GPS_PROVIDER) != null){
			mGPSProvider = true;
		}

		if(mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null){
			mNetworkProvider = true;
		}

    }

    /**
     * After this, any broadcast or a call to updateNewLocToCurrent() fails on the nulled context
     * until init() runs again.
     */
    public void release() {
        stop("release()");
        mWifiAgent.closeWifiAgent();
        mContext = null;
        mLocationManager = null;
        mWifiAgent = null;
    }

    /**
     * Calling this ends the first-fix phase, so later fixes from the first-fix listener become
     * candidates instead of replacing the current position.
     */
    public GeoPoint getLocationForFeed() {
        SmartLog.getInstance().d(TAG,"LM_TEST getLocation(), isFirst:"+mFirstGetLocation);

        if(mFirstGetLocation) {
            synchronized(this) {
                mFirstGetLocation = false;
            }
        }
        return mCurrentLoc;
    }

    public GeoPoint getLocation() {
    	return mCurrentLoc;
    }
    
    /**
     * Broadcasts only when no address was held or the new one differs case-insensitively; null is
     * ignored, so a failed lookup keeps the last good address.
     */
    private void setAddress(String address) {

        if(address != null) {
            if(mAddress == null || mAddress.length() <= 0) {
                mAddress = address;
                boradcastChangedAddressIntent(mAddress);
            } else {
                if(mAddress.equalsIgnoreCase(address) == false) {
                    mAddress = address;
                    boradcastChangedAddressIntent(mAddress);
                }
            }
        }
    }

    public String getAddress() {
    	return mAddress;
    }
    
    /**
     * Also starts a reverse lookup when the address is missing but a position is known, so a later
     * call can return true.
     */
    public boolean hasAddress() {

        if(mAddress != null && mAddress.length() > 0) {
            return true;
        } else {

            if(mCurrentLoc != null && mCurrentLoc.getLatitudeE6() != 0) {
                reqAddress(this.getLatitude(), this.getLongitude());
            }
            return false; 
        }
    }

    /**
     * Converts microdegrees back to degrees, for example 37566500 * 1e-6 = 37.5665; both getters
     * return 0 while the latitude is 0.
     */
    public float getLatitude() {
        return mCurrentLoc.getLatitudeE6() != 0 ? (float)(mCurrentLoc.getLatitudeE6()*1e-6) : 0;
    }

    public float getLongitude() {
        return mCurrentLoc.getLatitudeE6() != 0 ? (float)(mCurrentLoc.getLongitudeE6()*1e-6) : 0;
    }

    public GeoPoint getNewLocation() {
    	return mNewLoc;
    }
    
    /**
     * Replaces the candidate from outside the listeners and announces it with the
     * location-difference broadcast.
     */
    public void setNewLocation(GeoPoint newLocation) {
    	mNewLoc = newLocation;
    	broadcastNotiLocDifference();
    }
    
    public String getProvider() {
        return mProvider;
    }

    public String getNewLocProvider() {
        return mNewLocProvider;
    }
    
    /**
     * Promotes the candidate together with its accuracy and provider, then requests the matching
     * address; the end broadcast is sent even when there is no candidate.
     */
    public void updateNewLocToCurrent() {
       
    	if(mNewLoc != null) {
            mCurrentLoc = mNewLoc;
            
            reqAddress(this.getLatitude(), this.getLongitude());
            mAccuracy = mNewLocAccuracy;
            mProvider = mNewLocProvider;
            
            mNewLoc = null;
            mNewLocAccuracy = 0;
            mNewLocProvider = null;
       }
       Intent intent = new Intent("com.obrara.ovjet.action.endnotilocbtn");
       mContext.sendBroadcast(intent);
    }

    public boolean isGPSProviderAvailable() {
    	return mGPSProvider;
    }

    public boolean isNetworkProviderAvailable() {
    	return mNetworkProvider;
    }
    
    /**
     * Starts the change listener in check mode; repeated calls while updates run only set the
     * flag.
     */
    public void checkChangedLocation() {

    	SmartLog.getInstance().d(TAG,"LM_TEST checkChangedLocation() :");
        mCheckRequest = true;

        // Both providers use a 1000 ms minimum interval and a 10 m minimum distance.
        if(mLocationManager != null && !mLMRunning) {
        	
        	if(mGPSProvider) {
        		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mChangeLocationListener);
        	}
        	
        	if(mNetworkProvider) {
        		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, mChangeLocationListener);
        	}
        	
            mLMRunning = true;
            mNewLoc = null;
            mNewLocAccuracy = 0;
            mNewLocProvider = null;

            // The task runs on the timer's own thread, so after stopping updates it posts any
            // follow-up work to mHandler.
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // getLastLocation
                    UserLocationManager.this.stop("checkChangedLocation() - run()");
                    // The last-known fallback runs only when neither a position nor a candidate
                    // was obtained within 10 seconds.
                    if(mCurrentLoc.getLatitudeE6() == 0 && mNewLoc == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            	// Only the network provider's cached location is read; it may be
                            	// null when the device has no cached network fix.
                            	Location loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                            	if(loc != null) {
                            		mNewLoc = new GeoPoint((int)(loc.getLatitude()*1E6), (int)(loc.getLongitude()*1E6));
                            		mNewLocAccuracy = loc.getAccuracy();
                            		mNewLocProvider = loc.getProvider();
                            		
                     
                            		// A fallback fix is announced as changed only when there is no
                            		// position or it lies at least 500 m away; otherwise it is
                            		// dropped.
                            		if(mNewLoc != null && (mCurrentLoc.getLatitudeE6() == 0 ||
                            				GeoUtils.distanceKm(mNewLoc, mCurrentLoc) >= 0.5)) {
                            			UserLocationManager.this.broadcastLocChangedIntent();
                            		} else {
                            			mNewLoc = null;
                            		}
                                }

                                stopTimer();
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserLocationManager.this.stopTimer();
                            }
                        });
                    }
                }
            }, 10000);
        }
    }

    /**
     * Normal request path: it clears check mode and, when firstCall is true, uses the first-fix
     * listener, whose fixes may bypass the accuracy filter.
     */
    public void start(String from, boolean firstCall) {

    	SmartLog.getInstance().d(TAG,"LM_TEST start() : from" + from);
        mCheckRequest = false;
        LocationListener listener = (firstCall == true) ? mFirstLocationListener : mChangeLocationListener;

        if(mLocationManager != null && !mLMRunning) {
        	
        	if(mGPSProvider) {
        		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, listener);
        	}
        	
        	if(mNetworkProvider) {
        		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, listener);
        	}
            mLMRunning = true;
            mNewLoc = null;
            mNewLocAccuracy = 0;
            mNewLocProvider = null;

            mTimer = new Timer();
            final LocationListener listener2 = listener;
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // getLastLocation
                    UserLocationManager.this.stop(TAG);
                    UserLocationManager.this.stop(listener2);
                    // When no fix arrived, the last known network location is announced as a new
                    // candidate; without one, the broadcast is unknown if no position was ever
                    // known and not-changed otherwise.
                    if(mCurrentLoc.getLatitudeE6() == 0 && mNewLoc == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            	Location loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                                if(loc != null) {
                                	mNewLoc = new GeoPoint((int)(loc.getLatitude()*1E6), (int)(loc.getLongitude()*1E6));
                                    mNewLocAccuracy = loc.getAccuracy();
                                    mNewLocProvider = loc.getProvider();
                                    
                                    UserLocationManager.this.broadcastLocReceivedIntent();
                                } else {
                                	mNewLoc = null;
                                    if(mCurrentLoc.getLatitudeE6() == 0) {
                                    	UserLocationManager.this.broadcastUnknownLocIntent();
                                    } else {
                                    	UserLocationManager.this.broadcastLocNotChangeIntent();
                                    }
                                }

                                stopTimer();
                            }
                        });
                    } else {
                        // A position or candidate already exists, so the timeout is reported as
                        // not-changed.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserLocationManager.this.stopTimer();
                                UserLocationManager.this.broadcastLocNotChangeIntent();
                            }
                        });
                    }
                }
            }, 10000);
        }
    }

    /**
     * Public entry to stop(); from is used only for logging.
     */
    public void stop(String from) {
    	SmartLog.getInstance().d(TAG,"LM_TEST onStop() from : " + " + " + from);
    	stop();
    }

    /**
     * Removes just the given listener, clears the running flag and cancels the timer.
     */
    private void stop(LocationListener listener) {
        if(mLocationManager != null && mLMRunning && listener != null) {
            mLocationManager.removeUpdates(listener);
            mLMRunning = false;
            stopTimer();
        }
    }
    /**
     * Unregisters both listeners because the caller does not know which one is active; the running
     * check makes repeated calls no-ops.
     */
    private void stop() {
        if(mLocationManager != null && mLMRunning) {
            mLocationManager.removeUpdates(mChangeLocationListener);
            mLocationManager.removeUpdates(mFirstLocationListener);
            mLMRunning = false;
            stopTimer();
        }
    }

    /**
     * Clears the running flag after removing only the first-fix listener.
     */
    private void stopFirstReq() {
        if(mLocationManager != null && mLMRunning) {
            mLocationManager.removeUpdates(mFirstLocationListener);
            mLMRunning = false;
            stopTimer();
        }
    }

    public boolean isRunning() {
        return mLMRunning;
    }
    
    /**
     * Nulls the field after cancelling so a second call does nothing and the next start creates a
     * new Timer.
     */
    private void stopTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Queries the live enabled state of each provider, so it needs init() to have set
     * mLocationManager.
     */
    public boolean isProviderEnabled() {
    	return
    		mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
    		mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    
    /**
     * Each broadcast helper sends a bare action intent through mContext, so all of them require
     * init().
     */
    private void broadcastLocReceivedIntent() {
        Intent intent = new Intent();
        intent.setAction(UserLocationManager.ULM_ACTION_NEW_LOCATION_RECEIVED);
        mContext.sendBroadcast(intent);
        SmartLog.getInstance().i(TAG,"ACTION_NEW_LOCATION_RECEIVED");
        SmartLog.getInstance().d(TAG,"LM_TEST : send : + ULM_ACTION_NEW_LOCATION_RECEIVED");
    }

    private void broadcastNotiLocDifference() {
        Intent intent = new Intent();
        intent.setAction(UserLocationManager.ULM_ACTION_LOCATION_DIFFERENCE);
        mContext.sendBroadcast(intent);
        SmartLog.getInstance().i(TAG,"ACTION_CHECK_LOCATION_CHANGED");
        SmartLog.getInstance().d(TAG,"LM_TEST : send : + ACTION_CHECK_LOCATION_CHANGED");
    }

    private void broadcastLocChangedIntent() {
        Intent intent = new Intent();
        intent.setAction(UserLocationManager.ULM_ACTION_CHECK_LOCATION_CHANGED);
        mContext.sendBroadcast(intent);
        SmartLog.getInstance().i(TAG,"ACTION_CHECK_LOCATION_CHANGED");
        SmartLog.getInstance().d(TAG,"LM_TEST : send : + ACTION_CHECK_LOCATION_CHANGED");
    }

    /**
     * The info log is written only while a candidate is pending; the intent is sent either way.
     */
    private void broadcastLocNotChangeIntent() {
        Intent intent = new Intent();
        intent.setAction(UserLocationManager.ULM_ACTION_LOCATION_NOT_CHANGED);
        mContext.sendBroadcast(intent);
        if (mNewLoc != null) SmartLog.getInstance().i(TAG,"ULM_ACTION_LOCATION_NOT_CHANGED");
        SmartLog.getInstance().d(TAG,"LM_TEST : send : + URL_ACTION_LOCATION_NOT_CHANGED");
    }    



    private void broadcastUnknownLocIntent() {
        Intent intent = new Intent();
        intent.setAction(UserLocationManager.ULM_ACTION_UNKNOWN_LOCATION);
        mContext.sendBroadcast(intent);
        SmartLog.getInstance().i(TAG,"ACTION_UNKNOWN_LOCATION");
        SmartLog.getInstance().d(TAG,"LM_TEST : send : + URL_ACTION_UNKNOWN_LOCATION");
    }

    private void boradcastChangedAddressIntent(String address) {   
        Intent intent = new Intent();
        intent.setAction(UserLocationManager.ULM_ACTION_ADDRESS_CHANGED);
        mContext.sendBroadcast(intent);

        if(mNewLoc != null) SmartLog.getInstance().i(TAG,"ACTION_ADDRESS_CHANGED");
        SmartLog.getInstance().d(TAG,"LM_TEST : send : + URL_ACTION_ADDRESS_CHANGED");
          }

    /**
     * True while a candidate waits for updateNewLocToCurrent().
     */
    public boolean hasNewLoc() {
    	return (mNewLoc != null);
    }

    
    /**
     * Cancels the request still pending for this listener before asking for the address at the
     * given coordinates, so each new position replaces the earlier lookup.
     */
    private void reqAddress(float lat, float lng) {
    	NetworkManager.getInstance().cancelRequest(mAddressNetworkListener); //Prev. request cancel.
        NetworkManager.getInstance().reqGetAddress(mAddressNetworkListener, lat, lng, new AddressParser());
    }
}
