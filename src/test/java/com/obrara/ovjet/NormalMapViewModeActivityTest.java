/*
 * Covers two modes of NormalMapViewModeActivity. Both start from a fixed user location, a WPS fix
 * and a compass calibration of 0 in UserStatus. In select-location mode the map is moved and
 * drawn, and the complete button must return the new centre in microdegrees. In calibration mode
 * the rotate-left button is pressed repeatedly until the limit toast appears, and completing must
 * store a turn of exactly 90 degrees.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NormalMapViewModeActivityTest {

    @Before
    public void setUp() {
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        UserStatus.getInstance().setUserLocation(new GeoPoint(37566000, 126978000));
        // Calibration starts at 0, so the stored 90 after the second test is the turn alone.
        UserStatus.getInstance().setCalibrationCompass(0f);
        UserStatus.getInstance().setWPSLocation(new GeoPoint(37566000, 126978000), 50f);
    }

    private static void draw(Activity activity) {
        // Everything is drawn through the RotateView that holds the map.
        View rotate = activity.findViewById(R.id.RotateView);
        rotate.draw(new Canvas(Bitmap.createBitmap(rotate.getWidth(), rotate.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void givesBackThePointTheMapWasMovedTo() {
        Activity activity = Robolectric.buildActivity(NormalMapViewModeActivity.class,
                new Intent().putExtra("MapMode", NormalMapViewModeActivity.MAP_MODE_SELECT_LOCATION)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = (MapView) activity.findViewById(R.id.MapView);
        // 37.57°, 126.98°: a move away from the starting location, so the result cannot just echo
        // it.
        map.getController().setCenter(new GeoPoint(37570000, 126980000));
        draw(activity);

        activity.findViewById(R.id.MapCompleteBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the map centre as integer microdegrees under "Latitude" and
        // "Longitude".
        assertEquals(37570000, result.getIntExtra("Latitude", 0));
        assertEquals(126980000, result.getIntExtra("Longitude", 0));
    }

    @Test
    public void turnsTheCompassAtMostNinetyDegreesAndKeepsTheTurn() {
        Activity activity = Robolectric.buildActivity(NormalMapViewModeActivity.class,
                new Intent().putExtra("MapMode", NormalMapViewModeActivity.MAP_MODE_LOCATION_CALIBRATION)
                        .putExtra("JustToPreview", true)).setup().get();
        View left = activity.findViewById(R.id.RotateLeftBtn);
        // 37 presses are enough to reach the limit and raise its toast.
        for (int i = 0; i < 37; i++) {
            // Each press is a DOWN and UP pair sent through dispatchTouchEvent.
            left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        assertEquals(activity.getString(R.string.msg_compass_cal_limit),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        activity.findViewById(R.id.MapCompleteBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Pressing left past the limit leaves the stored turn at 90, not more.
        assertEquals(90f, UserStatus.getInstance().getCalibrationCompass(), 0f);
    }
}
