package com.obrara.ovjet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.UIView.NewObjectPickingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The statue grid: cells of 50 microdegrees, picked one by one, each next to one already picked. */
@RunWith(RobolectricTestRunner.class)
public class NewObjectPickingViewTest {

    private static void touch(View v, int x, int y) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void picksOnlyNeighbouringFreeCellsAndGivesTheirCornersInGridOrder() {
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        NetDataManager.getInstance().ResetData();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewObjectPickingView grid = new NewObjectPickingView(activity);
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 400);
        // 400 microdegrees each way on 400 px: a cell is 50 px; the first column line is at x = 50
        grid.setPoint(new GeoPoint(37500400, 127000000), new GeoPoint(37500000, 127000400));

        touch(grid, 60, 10);     // column 0, row 0
        touch(grid, 160, 10);    // column 2: not next to a picked cell
        assertEquals(activity.getString(R.string.menu_new_statue_map_sel_adjacent), toast());
        touch(grid, 110, 60);    // column 1, row 1: only a corner touches
        touch(grid, 60, 60);     // column 0, row 1
        touch(grid, 60, 60);     // picked already
        touch(grid, 110, 60);    // column 1, row 1: now next to (0, 1)
        touch(grid, 20, 10);     // left of the first column line: outside the grid

        GeoPoint[] picked = grid.getPoints();
        assertEquals(3, picked.length);
        assertArrayEquals(new GeoPoint[] { new GeoPoint(37500400, 127000050), new GeoPoint(37500350, 127000050),
                new GeoPoint(37500350, 127000100) }, picked);

        for (int row = 2; row < 8; row++) {
            touch(grid, 60, row * 50 + 10);
        }
        touch(grid, 160, 60);
        assertEquals(activity.getString(R.string.menu_new_statue_map_sel_max), toast());
        assertEquals(9, grid.getPoints().length);
    }
}
