/*
 * Checks ObjectMapView, which is given a MapView, a filter and a scaled corner point. From these
 * it works out where each known object's icon goes and which object a touch lands on. Each test
 * lays out a real MapView at zoom 18, registers statues with NetDataManager, and reads
 * getObjectPositionList. It then draws the view onto a bitmap and sends a touch, checking the
 * listener's type and id or the drawn pixels. map() resets NetDataManager's data, so it is called
 * before any statue is registered.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.StatueObject;
import com.obrara.ovjet.UIView.ObjectMapView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The zoomed object layer over the preview map: where it puts each object, and what a tap on one reports. */
@RunWith(RobolectricTestRunner.class)
public class ObjectMapViewTest {

    /**
     * Converts the E6 values to degrees for the location, passes them unchanged in one-element
     * arrays, and registers the statue with NetDataManager, where the object view finds it.
     */
    private static StatueObject statue(int id, int latE6, int lonE6) {
        StatueObject s = StatueObject.createNewStatue(id, "s" + id, latE6 / 1e6, lonE6 / 1e6, new int[] { latE6 }, new int[] { lonE6 });
        NetDataManager.getInstance().addNewCreatedStatue(s);
        return s;
    }

    /**
     * Measures with EXACTLY specs and lays the view out at the origin. A view built in code and
     * never attached to a window has no size otherwise.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /** A w x h map at zoom 18 centred on 37.566, 126.978, with no objects known yet. */
    private static MapView map(Activity activity, int w, int h) {
        Global.getInstance().SetContext(org.robolectric.RuntimeEnvironment.getApplication());
        NetDataManager.getInstance().ResetData();
        MapView map = new MapView(activity, "key");
        layout(map, w, h);
        map.getController().setZoom(18);
        map.getController().setCenter(new GeoPoint(37566000, 126978000));
        return map;
    }

    @Test
    public void showsTheMapsCentreQuarterFourTimesLargerAndATapOnAnIconNamesItsObject() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView map = map(activity, 480, 320);
        // This statue sits exactly at the map's centre, so it projects to the map's middle, (240,
        // 160) on the 480 x 320 map.
        StatueObject centre = statue(11, 37566000, 126978000);
        // A ten-thousandth of a degree east, close enough to stay inside the centre quarter, which
        // spans x 180 to 300 and y 120 to 200.
        StatueObject east = statue(12, 37566000, 126978100);
        statue(13, 37566000, 126979000); // inside the map, outside its centre quarter

        ObjectMapView view = new ObjectMapView(activity);
        layout(view, 480, 320);
        view.setMapView(map);
        view.setFilter(4);
        // the centre quarter's top-left corner (180, 120), times four: as the preview screen sets it
        view.setPoint(180 * 4, 120 * 4);

        // Only the two statues inside the quarter are listed, centre first. The scaled origin puts
        // an object at map x 240 at (240 - 180) * 4 = 240 in the view.
        ArrayList<ObjectMapView.ObjectPosition> list = view.getObjectPositionList();
        assertEquals(2, list.size());
        assertEquals(centre, list.get(0)._obj);
        assertEquals(east, list.get(1)._obj);
        Point a = map.getProjection().toPixels(centre.getLocation(), null);
        Point b = map.getProjection().toPixels(east.getLocation(), null);
        // View positions are four times the map's pixel distances, so the gap between the two
        // icons is four times their gap in the projection.
        assertEquals(4 * (b.x - a.x), list.get(1)._pos.x - list.get(0)._pos.x);
        // offset is half the preview width less half of thirty_dp. The recorded x carries it, as
        // the next assert shows, and each tap subtracts it again to hit the icon.
        int offset = (int) (activity.getResources().getDimension(R.dimen.object_preview_width) / 2
                - activity.getResources().getDimension(R.dimen.thirty_dp) / 2);
        assertEquals(240 + offset, list.get(0)._pos.x);
        // The centre's scaled point is at y (160 - 120) * 4 = 160, and the icon's recorded y must
        // lie above it.
        assertTrue(list.get(0)._pos.y < 160);

        final int[] tapped = new int[2];
        view.setListner(new ObjectMapView.ObjectMapViewListener() {
            public void onTapObject(int type, int id, int x, int y) { tapped[0] = type; tapped[1] = id; }
            public void onTapBlank() { tapped[0] = -1; }
        });
        view.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
        // Touching the east statue's spot must report type 8 and id 12, not the centre statue next
        // to it.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.get(1)._pos.x - offset, list.get(1)._pos.y, 0));
        assertEquals(8, tapped[0]);
        assertEquals(12, tapped[1]);
    }

    @Test
    public void inPortraitAnIconLowInTheViewCanBeTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView map = map(activity, 320, 480);
        // Only 0.00015 degrees south, yet the fourfold scale pushes it well down the 480-high
        // view.
        statue(21, 37565850, 126978000); // south of the centre, so low in the view

        ObjectMapView view = new ObjectMapView(activity);
        layout(view, 320, 480);
        view.setMapView(map);
        view.setFilter(4);
        // the centre quarter's top-left corner (120, 180), times four
        view.setPoint(120 * 4, 180 * 4);
        ObjectMapView.ObjectPosition low = view.getObjectPositionList().get(0);
        // A y past 320 lies where a 320-high landscape view would already end, so the tap below
        // tests hit testing over the full portrait height.
        assertTrue(low._pos.y > 320);

        final int[] tapped = new int[2];
        view.setListner(new ObjectMapView.ObjectMapViewListener() {
            public void onTapObject(int type, int id, int x, int y) { tapped[0] = type; tapped[1] = id; }
            public void onTapBlank() { tapped[0] = -1; }
        });
        view.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        int offset = (int) (activity.getResources().getDimension(R.dimen.object_preview_width) / 2
                - activity.getResources().getDimension(R.dimen.thirty_dp) / 2);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, low._pos.x - offset, low._pos.y, 0));
        assertEquals(8, tapped[0]);
        assertEquals(21, tapped[1]);
    }

    /** Whether a drawn view shows the colour of a drawable's centre anywhere. */
    private static boolean shows(Bitmap drawn, Activity activity, int drawable) {
        // Compares every pixel of drawn with the exact colour at the drawable's centre and stops
        // at the first match. Any other drawing of that colour would also count.
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), drawable);
        int colour = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++)
                if (drawn.getPixel(x, y) == colour) return true;
        return false;
    }

    /**
     * NATIVE graphics mode makes Robolectric render real pixels, which the colour checks in
     * shows() depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIconShowsItsNormalPictureUntilItIsPressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView map = map(activity, 480, 320);
        statue(31, 37566000, 126978000);
        ObjectMapView view = new ObjectMapView(activity);
        layout(view, 480, 320);
        view.setMapView(map);
        view.setFilter(4);
        view.setPoint(180 * 4, 120 * 4);
        view.setListner(new ObjectMapView.ObjectMapViewListener() {
            public void onTapObject(int type, int id, int x, int y) { }
            public void onTapBlank() { }
        });

        Bitmap idle = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(idle));
        // Unpressed, the statue shows its nor picture, and the tou picture's centre colour appears
        // nowhere.
        assertTrue(shows(idle, activity, R.drawable.map_icon_statue_nor));
        assertFalse(shows(idle, activity, R.drawable.map_icon_statue_tou));

        ObjectMapView.ObjectPosition icon = view.getObjectPositionList().get(0);
        int offset = (int) (activity.getResources().getDimension(R.dimen.object_preview_width) / 2
                - activity.getResources().getDimension(R.dimen.thirty_dp) / 2);
        // A touch down alone, with no up, is enough for the next draw to use the pressed picture.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, icon._pos.x - offset, icon._pos.y, 0));
        Bitmap pressed = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(pressed));
        assertTrue(shows(pressed, activity, R.drawable.map_icon_statue_tou));
    }
}
