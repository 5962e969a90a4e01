/*
 * Checks that MapModeActivity draws a statue loaded from the local OldMapServer and that tapping
 * it reports the marker's centre in the coordinates of the map's wrapper view. The test first
 * stores one statue on the server. It then loads it through NetDataManager's preview request and
 * opens the activity centred near it. Finally it taps the first overlay at the statue's own
 * GeoPoint and compares the listener's numbers with the projected pixel minus the wrapper offset.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.StatueObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapModeActivityTest {
    private OldMapServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new OldMapServer("mapper", 100);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void drawsTheStandInsObjectsWhereTheyStandAndATapOnOneGivesItsMarkerCentre() throws Exception {
        // XPos is the longitude and YPos the latitude, while ReqPreviewInfo below takes latitude
        // first; the three ShapeList pairs are longitude–latitude corners close to the statue.
        mServer.admin("object", "Type", "8", "Name", "Fountain", "XPos", "126.9781", "YPos", "37.5665",
                "ShapeList", "126.9781 37.5665,126.97815 37.5665,126.97815 37.56645");
        NetDataManager.getInstance().ReqPreviewInfo(37.5665, 126.9781, 1.0, 10);
        // The preview list is read only after the preview state has been reached.
        mServer.await("BDSTATE_PREIVEW");
        StatueObject statue = NetDataManager.getInstance().getPreviewStatueList().get(0);
        assertEquals("Fountain", statue.GetName());

        MapModeActivity activity = Robolectric.buildActivity(MapModeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final int[] tap = new int[4];
        activity.setListener((x, y, px, py) -> { tap[0] = x; tap[1] = y; tap[2] = px; tap[3] = py; });
        // GeoPoint takes microdegrees, so this is 37.5664°, 126.978°: a little south-west of the
        // statue, which keeps it on screen but off the exact centre.
        activity.setCenter(new GeoPoint(37566400, 126978000));
        activity.setFilter(4);
        activity.setShowIcon(true);

        ViewGroup rotate = activity.getMapWrapperView();
        MapView map = activity.getMapView();
        Bitmap screen = Bitmap.createBitmap(rotate.getWidth(), rotate.getHeight(), Bitmap.Config.ARGB_8888);
        // One full draw of the wrapper runs the overlays' drawing before any tap is sent.
        rotate.draw(new Canvas(screen));

        map.getOverlays().get(0).onTap(statue.getLocation(), map);
        Point at = map.getProjection().toPixels(statue.getLocation(), null);
        // The map is larger than its wrapper and centred in it, so the offset is half the size
        // difference; e.g. map 600 px wide in a 480 px wrapper gives gapX = 60.
        int gapX = (map.getWidth() - rotate.getWidth()) / 2;
        int gapY = (map.getHeight() - rotate.getHeight()) / 2;
        // A zero gap could not tell wrapper coordinates from raw map pixels, so the test insists
        // on one.
        assertNotEquals(0, gapX);
        assertEquals(at.x - gapX, tap[0]);
        assertEquals(at.y - gapY, tap[1]);
        // The listener gets the same point twice, as x, y and as px, py.
        assertEquals(tap[0], tap[2]);
        assertEquals(tap[1], tap[3]);
    }
}
