package com.obrara.ovjet.Network;

import com.google.android.maps.GeoPoint;

/** One object found by a search, as NetDataManager reads it. */
public class SearchResultObjectInfo {
	public int mId;
	public int mType;
	public int mIconIndex;
	public String mName;
	public String mDesc;
	public float mDistance;
	public float mHeightAngle;
	GeoPoint mLocation;

	public GeoPoint getLocation() {
		return mLocation;
	}
}
