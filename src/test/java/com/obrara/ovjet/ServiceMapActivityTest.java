/*
 * Checks the distance line that ServiceMapActivity writes into its Desc view for object 21, a
 * statue placed at the user's own position. The test seeds NetDataManager with the statue and
 * UserStatus with the user's location before each launch of the activity. The helper then starts
 * the activity at a given position and reads back the text it shows.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.StatueObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceMapActivityTest {

    /**
     * Positions are integer microdegrees, degrees times 1,000,000, as GeoPoint takes them:
     * 37567500 is 37.5675 degrees, 1000 microdegrees north of the statue.
     */
    private static String distanceText(int latE6, int lonE6) {
        Intent start = new Intent().putExtra("ObjectType", 8).putExtra("ObjectID", 21)
                .putExtra("Latitude", latE6).putExtra("Longitude", lonE6);
        Activity activity = Robolectric.buildActivity(ServiceMapActivity.class, start).setup().get();
        return ((TextView) activity.findViewById(R.id.Desc)).getText().toString();
    }

    @Test
    public void tellsTheDistanceInWholeMetresUpToFiveKilometresAndInWholeKilometresBeyond() {
        // The application context goes to Global before any of the managers below is used.
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        NetDataManager.getInstance().ResetData();
        // The statue's position appears twice: once in degrees and once as one-element microdegree
        // arrays (37566500, 126978000), both the same point as the user.
        NetDataManager.getInstance().addNewCreatedStatue(StatueObject.createNewStatue(21, "Lion", 37.5665, 126.978,
                new int[] { 37566500 }, new int[] { 126978000 }));
        UserStatus.getInstance().setUserLocation(new GeoPoint(37566500, 126978000));

        // 0.001 degrees of latitude is 111 m; 0.07 degrees is 7.8 km
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.msg_location_service_desc), 111, "m", "Lion"),
                distanceText(37567500, 126978000));
        // The second point is 70000 microdegrees north, which is beyond five kilometres; the
        // expected figure is 7 rather than 8, so the kilometres are cut down, not rounded.
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.msg_location_service_desc), 7, "km", "Lion"),
                distanceText(37636500, 126978000));
    }
}
