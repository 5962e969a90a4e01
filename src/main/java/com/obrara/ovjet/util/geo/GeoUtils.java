package com.obrara.ovjet.util.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;

import java.util.List;
import java.util.Locale;

/**
 * 좌표 관련한 유틸리티 클래스.<br>
 * 반드시 모든 메소드는 Static으로만 제공되어야 한다.<br>
 */
public class GeoUtils {

    /**
     * Mean Earth radius in km, which makes every distance below come out in km.
     */
    private static int EARTH_RADIUS_KM = 6371;  // 지구의 반지름(km)
    /**
     * GeoPoint stores microdegrees, so 37.5665° becomes 37566500.
     */
    public static int MILLION = 1000000;        // 경위도를 GeoPoint로 변환하기 위해 곱하는 값

    /**
     * 두 지점 간의 거리를 km 단위로 반환한다. 위도와 경도의 단위는 모두 도(degree).<br>
     * double형 경도/위도 값을 사용한다.
     */
    public static double distanceKm(double latitude1, double longitude1, double latitude2, double longitude2) {
        // 각도를 라디안 단위로 변환
        double rlat1 = Math.toRadians(latitude1);
        // Spherical law of cosines: the central angle times the radius. One degree of longitude on
        // the equator gives 6371 × π/180 ≈ 111.2 km, and identical points give acos(1) = 0.
        double rlat2 = Math.toRadians(latitude2);
        double rlon = Math.toRadians(longitude2 - longitude1);

        // 두 지점 간의 각도를 구하여 거리 값을 계산한다.
        double distance = Math.acos(Math.sin(rlat1) * Math.sin(rlat2) + Math.cos(rlat1) * Math.cos(rlat2) * Math.cos(rlon))
                * EARTH_RADIUS_KM;

        return distance;
    }

    /**
     * 두 지점 간의 거리를 km 단위로 반환한다.<br>
     * GeoPoint형을 사용한다.
     */
    public static double distanceKm(GeoPoint p1, GeoPoint p2) {
        double lat1 = (double)p1.getLatitudeE6() / (double)MILLION;
        double lon1 = (double)p1.getLongitudeE6() / (double)MILLION;
        double lat2 = (double)p2.getLatitudeE6() / (double)MILLION;
        double lon2 = (double)p2.getLongitudeE6() / (double)MILLION;

        return distanceKm(lat1, lon1, lat2, lon2);
    }

    /**
     * p1->p2로 가는 방향각을 반환한다.<br>
     * 라디안 각이 아니라 북에서 우회전 하면서 잰 각이다.<br>
     * 값의 범위는 0~360
     */
    public static double bearing(GeoPoint p1, GeoPoint p2) {
        double lat1 = (double)p1.getLatitudeE6() / (double)MILLION;
        double lon1 = (double)p1.getLongitudeE6() / (double)MILLION;
        double lat2 = (double)p2.getLatitudeE6() / (double)MILLION;
        double lon2 = (double)p2.getLongitudeE6() / (double)MILLION;

        return bearing(lat1, lon1, lat2, lon2);
    }

    /**
     * 첫번째 좌표 (lat1, lon1)에서 두번째 좌표 (lat2, lon2)로 가는 방향각을 반환한다.<br>
     * <br>
     * 반환하는 값은 라디안 각이 아니라 북에서 우회전 하면서 잰 각이다.
     *
     * @return 0도(북)=0, +90도(동)=90 ... -90도(서)=270
     */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double rlat1 = Math.toRadians(lat1);
        double rlat2 = Math.toRadians(lat2);
        double rlon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(rlon) * Math.cos(rlat2);
        double x = Math.cos(rlat1) * Math.sin(rlat2) - Math.sin(rlat1) * Math.cos(rlat2) * Math.cos(rlon);

        return radToBearing(Math.atan2(y, x));
    }

    /**
     * 라디안 각을 북에서 우회전 하면서 잰 각도로 변환하는 메소드<br>
     * 0~180rad -> 0-180
     * -0~-180rad -> 180~360
     *
     * @return 0~360
     */
    public static double radToBearing(double rad) {
        // toDegrees(atan2) lies in -180..180, so adding 360 and taking the remainder yields 0 up
        // to but not including 360. For example, -90 becomes 270, and 90 becomes 450 % 360 = 90.
        double degree = 360.0D;
        return (Math.toDegrees(rad) + degree) % degree;
    }

    /**
     * 역지오코딩으로 좌표에 해당하는 동 이름을 구한다.
     * 
     * @param context applicatioin context
     * @param location 얻고자 하는 좌표
     */
    public static String getAddressDongName(Context context, GeoPoint location) {
        Geocoder coder = new Geocoder(context, Locale.KOREA);

        String str = "";
        try {

            // Only the first match is requested. Any exception, including a failed lookup, leaves
            // the empty string.
            List<Address> addrList = coder.getFromLocation(location.getLatitudeE6() / 1E6, location.getLongitudeE6() / 1E6, 1);

            int listSize = addrList.size();

            if (listSize == 0) {
                str = "";
            } else {
                Address _addr = addrList.get(0);
                // Address.getThoroughfare returns null when the result has none, so callers can
                // get null as well as "".
                str = _addr.getThoroughfare();
            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * 기준 좌표를 기준으로 떨어진 미터값.
     * 기준좌표는 UserLocationManager를 사용하며, 기준좌표를 알 수 없으면 0을 반환한다.
     * 
     * @param lat 위도
     * @param lng 경도
     */
    public static int distanceWithCurLocMetre(float lat, float lng) {
        GeoPoint curLoc = UserLocationManager.getInstance().getLocation();
        int result = 0;
        // A latitude or longitude of exactly 0 counts as "location unknown", and the result stays
        // 0.
        if (curLoc == null || curLoc.getLatitudeE6() == 0 || curLoc.getLongitudeE6() == 0) {

        } else {
            // Degrees back to microdegrees, truncated toward zero: 37.5 becomes 37500000.
            GeoPoint objLoc = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
            // km to metres, truncated: 1.2345 km gives 1234.
            result = curLoc == null || objLoc == null ? 0 : (int)(distanceKm(curLoc, objLoc) * 1000);
        }
        return result;
    }

    /**
     * 실시간 거리를 구한다.
     * 
     * @param _info 거리를 채울 객체
     */
    public static void fillDistance(final ObjectBriefInfo _info) {

        if (_info != null && _info.isPOI()) {

            // mLoc wins. The flat fields are used only when both are positive, and otherwise the
            // distance is reset to 0. Null and non-POI objects keep their old mDistance.
            if (_info.mLoc != null) {
                _info.mDistance = GeoUtils.distanceWithCurLocMetre(_info.mLoc.mLat, _info.mLoc.mLong);
            } else if (_info.mLat > 0 && _info.mLong > 0) {
                _info.mDistance = GeoUtils.distanceWithCurLocMetre(_info.mLat, _info.mLong);
            } else {
                _info.mDistance = 0;
            }

        }

    }

}
