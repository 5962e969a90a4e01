/*
 * Process-wide singleton holding the current user's state: position fixes from GPS, network and
 * HerbWPS sources, compass and roll readings, account values and provider settings. The shared
 * LocationListener writes GPS and network fixes when they fall inside a fixed latitude and
 * longitude box. Other code pushes values in through setters. Getters choose a fix by a fixed
 * source priority, and reset returns most fields to their defaults.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;

import java.util.Date;

public class UserStatus {
	
	private static final String TAG = UserStatus.class.getSimpleName();

	/**
	 * Created eagerly during class initialization, which runs the constructor and its Global
	 * context lookup at that moment.
	 */
	private static UserStatus sInstance = new UserStatus();
	
	private String mUserIdString;	
	private GeoPoint mGPSUserLocation = null;
	private float mGPSAccuracy = 0.0f;
	private GeoPoint mWPSUserLocation = null;
	private float mWPSAccuracy = 0.0f;
	private GeoPoint mHerbWPSUserLocation = null;
	private float mHerbWPSAccuracy = 0.0f;
	private GeoPoint mCorrectUserLocation = null;
	private float mCompass;
	private float mMapCompassValue;
	private float mCaliCompass;
	private float mRoll;
	
	private boolean mGPS = false;
	private boolean mWPS = false;
	private boolean mHerbWPS = false;
	
	private boolean mWaitLocation = true;
	private Date mGPSStartTime;
	
	private int mPoint = 0;
	private int mUserEmailConfirmState = 0;
	private int mThirdPartyFlag = 0;
	private int mUserId = 0;
	
	private int mSettingWPSProvider = 0;
	private int mSettingGPSProvider = 0;
	private boolean mHasMyStar = false;
	
	public static UserStatus getInstance() {
		return sInstance;
	}
	
	protected UserStatus() {
		// reads the application flags; the value is not used
		try {
			PackageManager manager = Global.getInstance().GetContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(Global.getInstance().GetContext().getPackageName(), 0);
			int flags = info.applicationInfo.flags;
		} catch (Exception e) {
		}
		
		mCompass = 0.0f;
		mRoll = 0.0f;
	}
	
	/**
	 * Restores the constructor-time defaults for location, sensor, account and provider-setting
	 * fields, leaving mHasMyStar unchanged.
	 */
	public void reset() {
		mGPSUserLocation = null;
		mGPSAccuracy = 0.0f;
		mWPSUserLocation = null;
		mWPSAccuracy = 0.0f;
		mHerbWPSUserLocation = null;
		mHerbWPSAccuracy = 0.0f;
		mCorrectUserLocation = null;
		mCompass = 0.0f;
		mMapCompassValue = 0.0f;
		mCaliCompass = 0.0f;
		mRoll = 0.0f;		
		mGPS = false;
		mWPS = false;
		mHerbWPS = false;
		mWaitLocation = true;
		
		mGPSStartTime = null;
		mPoint = 0;
		mUserEmailConfirmState = 0;
		mUserId = 0;
		mUserIdString = null;
		
		mThirdPartyFlag = 0;
		
		mSettingWPSProvider = 0;
		mSettingGPSProvider = 0;
	}
	
	public int getThirdPartyFlag() {
		return mThirdPartyFlag;
	}
	
	public void setThirdPartyFlag(int flag) {
		mThirdPartyFlag = flag;
	}
	
	/**
	 * True only when every bit of targetFlag is set. For example, flag 0b0110 with target 0b0010
	 * is true and with target 0b0011 is false, and a target of 0 is always true.
	 */
	public boolean checkThirdPartyFlag(int targetFlag) {
		if((mThirdPartyFlag & targetFlag) == targetFlag ) {
			return true;
		} 
		
		return false;
	}
	
	public void setGPSStartTime(Date startDate) {
		mGPSStartTime = startDate;
	}
	
	public Date getGPSStartTime() {
		return mGPSStartTime;
	}
	
	/**
	 * A non-null value here takes precedence over every sensor fix in getUserLocation, but
	 * getOriginalLocation ignores it.
	 */
	public void setUserLocation(GeoPoint userLoc) {
		mCorrectUserLocation = userLoc;
	}
	
	public void setCompass(float compass, float roll) {		
		mCompass = compass;
		mRoll = roll;
	}
	
	public void setCalibrationCompass(float compass) {		
		mCaliCompass = compass;
	}
	
	public float getCalibrationCompass() {
		return mCaliCompass;
	}
	
	public void setMapCompassValue(float compass) {
		mMapCompassValue = compass;
	}
	
	public float getMapCompassValue() {
		return mMapCompassValue;
	}
	
	public void setHerbWPSLocation(GeoPoint herbWPSUserLoc, float accuracy) {
		mHerbWPSUserLocation = herbWPSUserLoc;
		mHerbWPSAccuracy = accuracy;
		
		// The availability flag tracks whether a fix is present, so passing null marks this source
		// unavailable.
		if (herbWPSUserLoc != null) {
			mHerbWPS = true;
		} 
		else {
			mHerbWPS = false;
		}
	}
	
	public void setPoint(int point) {
		mPoint = point;
	}
	
	public int getPoint() {
		return mPoint;
	}
	
	public void setUserEmailConfirmState(int confirmState) {
		mUserEmailConfirmState = confirmState;
	}
	
	public int getUserEmailConfirmState() {
		return mUserEmailConfirmState;
	}
	
	/**
	 * Priority is the explicit location, then GPS, then HerbWPS, then network. When none is set,
	 * the last branch returns null.
	 */
	public GeoPoint getUserLocation() {

		if(mCorrectUserLocation != null) {
			return mCorrectUserLocation;	
		} 
		else if(mGPSUserLocation != null) {
			return mGPSUserLocation;
		}
		else if(mHerbWPSUserLocation != null) {
			return mHerbWPSUserLocation;
		}
		else if(mWPSUserLocation != null) {
			return mWPSUserLocation;			
		} 
		else {
			return mHerbWPSUserLocation;
		}
		
	}
	
	public GeoPoint getGPSLocation() {
		return mGPSUserLocation;
	}
	
	public void setGPSLocation(GeoPoint gpslocation, float accuracy) {		
		mGPSUserLocation = gpslocation;
		mGPSAccuracy = accuracy;
		mGPS = true;
		
		// A null fix clears the flag while still storing the null location and the accuracy.
		if(gpslocation == null) {			
			mGPS  = false;
		}
	}
	
	public void setWPSLocation(GeoPoint wpslocation, float accuracy) {
		mWPSUserLocation = wpslocation;
		mWPSAccuracy = accuracy;
		mWPS = true;
		
		if(wpslocation == null) {			
			mWPS  = false;
		}
	}
	
	/**
	 * Same priority as getUserLocation without the explicit override, giving the latest raw sensor
	 * fix or null.
	 */
	public GeoPoint getOriginalLocation() {
		if(mGPSUserLocation != null) {
			return mGPSUserLocation;
		} 
		else if(mHerbWPSUserLocation != null) {
			return mHerbWPSUserLocation;
		}
		else if(mWPSUserLocation != null) {
			return mWPSUserLocation;
		}
		else {
			return mHerbWPSUserLocation;
		}
		
	}
	
	/**
	 * Returns the accuracy paired with whichever source getOriginalLocation would choose.
	 */
	public float getOriginalAccuracy() {
		if(mGPSUserLocation != null) {
			return mGPSAccuracy;
		}
		else if(mHerbWPSUserLocation != null) {
			return mHerbWPSAccuracy;
		}
		else if(mWPSUserLocation != null) {
			return mWPSAccuracy;
		}
		else {
			return mHerbWPSAccuracy;
		}
	}
	
	/**
	 * Checks the stored fixes, whereas isUnknownLocation checks the availability flags.
	 */
	public boolean isLocationUnknown() {
		return mGPSUserLocation == null && mWPSUserLocation == null && mHerbWPSUserLocation == null;
	}
	
	public float getCompass() {
		return mCompass;
	} 
	
	public float getRoll() {
		return mRoll;
	}
	
	public void setUserId(int userid) {
		mUserId = userid;
	}
	
	public int getUserId() {
		return mUserId;
	}
	
	public void setUserIdString(String userIdString) {
		mUserIdString = userIdString;
	}
	
	public String getUserIdString() {
		return mUserIdString;
	}
	
	public boolean isGPSAvailable() {
		return mGPS;
	}
	
	public boolean isWPSAvailable() {
		return mWPS;
	}
	
	public boolean isHerbWPSAvailable() {
		return mHerbWPS;
	}
	
	public boolean isUnknownLocation() {
		return !mGPS && !mWPS && !mHerbWPS;
	}
	
	/**
	 * The listener is a single final instance, so registering and unregistering it with a
	 * LocationManager always refers to the same object.
	 */
	public LocationListener getLocationListener() {
		return mLocationListener;
	}

	public float getGPSAccuracy() {
		return mGPSAccuracy;
	}
	
	public float getWPSAccuracy() {
		return mWPSAccuracy;
	}
	
	public int getSettingWPSProvider() {
		return mSettingWPSProvider;
	}
	
	public void setSettingWPSProvider(int on_off) {
		mSettingWPSProvider = on_off;
	}
	
	public int getSettingGPSProvider() {
		return mSettingGPSProvider;
	}
	
	public void setSettingGPSProvider(int on_off) {
		mSettingGPSProvider = on_off;
	}
	
	public void SetHasMyStar(boolean fSet) {
		mHasMyStar = fSet;
	}
	
	public boolean HasMyStar() {
		return mHasMyStar;
	}
	
	/**
	 * Handles only GPS and network providers, and only while mWaitLocation is true. A fix outside
	 * the box is dropped and the previous fix and flag are kept, but the change is logged either
	 * way.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {		
			
			if(mWaitLocation) {				
				if(location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
					// only accept fixes inside the supported area
					if(location.getLatitude() > 32.0
							&& location.getLatitude() < 39.0
							&& location.getLongitude() > 124.0
							&& location.getLongitude() < 132.0) {
						// Converts degrees to integer microdegrees for GeoPoint; for example, a
						// latitude of 37.5 becomes 37500000.
						mGPSUserLocation = new GeoPoint((int)(location.getLatitude() * 1e6), (int)(location.getLongitude() * 1E6));
						mGPSAccuracy = location.getAccuracy();
						mGPS = true;
					}
					SmartLog.getInstance().i(TAG, "GPS Location is changed.");
				} 
				else if(location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
					if(location.getLatitude() > 32.0
							&& location.getLatitude() < 39.0
							&& location.getLongitude() > 124.0
							&& location.getLongitude() < 132.0) {
						mWPSUserLocation = new GeoPoint((int)(location.getLatitude() * 1e6), (int)(location.getLongitude() * 1E6));
						mWPSAccuracy = location.getAccuracy();
						mWPS = true;
					}
					SmartLog.getInstance().i(TAG, "WPS Location is changed.");
				}
			}
		}

		// Provider enable, disable and status changes do not alter any stored state.
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		
		}
	};
}
