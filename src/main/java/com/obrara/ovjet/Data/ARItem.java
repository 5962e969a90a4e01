/*
 * Pairs a BaseObject with a vertical and a horizontal angle that place it relative to the user.
 * setObject derives the vertical angle from the object's distance and the horizontal one from the
 * bearing between the user's location and the object's. The name, description, image and tag
 * accessors forward to the wrapped object and return null until one is set. The two setters let
 * callers override either angle after it has been derived.
 */
package com.obrara.ovjet.data;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.util.geo.GeoUtils;

public class ARItem  implements PreviewIconInterface {
    
    /**
     * Degrees per radian, used to turn the atan result into degrees.
     */
    public static final float RVALUE = 57.29578f;
    
    private float mVerticalAngle;
    private float mHorizontalAngle;
    private BaseObject mObject;
    private GeoPoint mUserLocation;
    
    public ARItem(GeoPoint userLocation) {
        mUserLocation = userLocation;
    }
    
    public void setObject(BaseObject obj) {
        mObject = obj;
        // Without a user location the object is still stored, but the angles keep their previous
        // values, which are 0 on a fresh item.
        if (mUserLocation != null) {
            if (!obj.isPromotion()) {
                // Distance 100 gives atan(0.01/0.1) ≈ 0.0997 rad ≈ 5.71°, and 1000 gives ≈ 0.573°,
                // so farther objects get smaller angles; a distance of 0 divides to infinity and
                // yields 90°.
                mVerticalAngle = (float)Math.atan(0.01f / (obj.mDistance / 1000.0f)) * RVALUE;
                mHorizontalAngle = (float)(GeoUtils.bearing(mUserLocation, obj.getLocation()));
            } else {
                // Promotions skip distance and bearing and always get the fixed angles 0 and 80.
                mVerticalAngle = 0;
                mHorizontalAngle = 80;
            }
        }
    }
    
    public BaseObject getObject() {
        return mObject;
    }
    
    public float getHorizontalAngle() {
        return mHorizontalAngle;
    }
    
    public void setVerticalAngle(float angle) {
        mVerticalAngle = angle;
    }
    
    public void setHorizontalAngle(float angle) {
        mHorizontalAngle = angle;
    }
    
    public float getVerticalAngle() {
        return mVerticalAngle;
    }

    @Override
    public String getDescription() {
        return mObject != null ? mObject.getDescription() : null;
    }

    @Override
    public String getImageUrl() {
        return mObject != null ? mObject.getImageUrl() : null;
    }

    @Override
    public String getName() {
        return mObject != null ? mObject.getName() : null;
    }

    @Override
    public String getVisualName() {
        return mObject != null ? mObject.getVisualName() : null;
    }

    @Override
    public String getTagName() {
        return mObject != null ? mObject.getTagName() : null;
    }

    @Override
    public String getBadge() {
        return mObject.getBadge();
    }

    public int getDefaultImageIndex() {
        // Checks run POI, then star, then user: male users map to 1, other users to 2, and
        // anything else to 0.
        return mObject.isPOI() ? 3 : (mObject.isStar() ? 4 : (mObject.isUser() ? (mObject.isMale() ? 1 : 2 ) : 0 ));
    }

}
