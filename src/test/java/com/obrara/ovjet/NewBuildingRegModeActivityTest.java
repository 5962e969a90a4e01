/*
 * Opens NewBuildingRegModeActivity over the building shapes held by BuildingShapeManager and draws
 * its MapView onto a bitmap canvas. The first test reads Robolectric's record of drawText calls to
 * check which labels were written and where. The second taps the bottom edge of the map and
 * expects no toast.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.obrara.ovjet.Network.BuildingShape;
import com.obrara.ovjet.Network.BuildingShapeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class NewBuildingRegModeActivityTest {

    @Test
    public void writesEachNamedBuildingsNameBesideItsCentreAndLeavesTheNamelessOnesBare() {
        NewBuildingRegModeActivity activity = Robolectric.buildActivity(NewBuildingRegModeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The MapView is the first child of the activity's content frame.
        MapView map = (MapView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        map.draw(canvas);

        // The legacy canvas shadow keeps every drawText call, which stands in place of checking
        // pixels.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        BuildingShapeManager buildings = BuildingShapeManager.getInstance();
        int named = 0;
        for (int i = 0; i < buildings.Size(); i++) {
            if (!buildings.getBuildingShape(i).mName.isEmpty()) named++;
        }
        // A mix of named and nameless shapes is required, so both the labelled and the bare case
        // are exercised.
        assertTrue(named > 0 && named < buildings.Size());
        // Exactly one text is drawn per named building, so nameless ones draw nothing at all.
        assertEquals(named, drawn.getTextHistoryCount());
        BuildingShape first = buildings.getBuildingShape(0);
        Point centre = map.getProjection().toPixels(first.mLocation, null);
        // The first text drawn is shape 0's name, so shape 0 must be named and drawn first.
        assertEquals(first.mName, drawn.getDrawnTextEvent(0).text);
        // The label sits 5 px right of the centre pixel, on the same row.
        assertEquals(centre.x + 5, drawn.getDrawnTextEvent(0).x, 0f);
        assertEquals(centre.y, drawn.getDrawnTextEvent(0).y, 0f);
    }

    @Test
    public void tappingTheMapBelowRow320ShowsNoBuildingAndDoesNotCrash() {
        NewBuildingRegModeActivity activity = Robolectric.buildActivity(NewBuildingRegModeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = (MapView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        // The tap row below is only past row 320 when the map is taller than that.
        assertTrue(map.getHeight() > 320);

        int y = map.getHeight() - 1;
        // A full DOWN and UP pair at x = 1 on the last pixel row makes a complete tap.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        // No toast means no building was reported for that point.
        assertNull(ShadowToast.getLatestToast());
    }
}
