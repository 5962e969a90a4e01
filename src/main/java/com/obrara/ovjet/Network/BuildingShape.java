/*
 * Building id and name with a reference GeoPoint and an ordered list of outline points added one
 * at a time and read back by index.
 */
package com.obrara.ovjet.Network;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class BuildingShape {

    public int mBuildingID;
    public String mName;
    public GeoPoint mLocation;

    private ArrayList<GeoPoint> mLocationPointList;

    public BuildingShape(int buildingID, String name, double xpos, double ypos) {
        mBuildingID = buildingID;
        mName = name;
        // Here xpos fills GeoPoint's latitude slot, so xpos 37.5 becomes latitude 37500000
        // microdegrees.
        mLocation = new GeoPoint((int) (xpos * 1E6), (int) (ypos * 1E6));

        mLocationPointList = new ArrayList<GeoPoint>();
    }

    public void Add(double xpos, double ypos) {
        // Uses the same argument order as the constructor: xpos is latitude and ypos is longitude.
        GeoPoint locationPoint = new GeoPoint((int) (xpos * 1E6), (int) (ypos * 1E6));
        mLocationPointList.add(locationPoint);
    }

    public int Size() {
        return mLocationPointList.size();
    }

    public GeoPoint getLocationPoint(int index) {
        return mLocationPointList.get(index);
    }

}
