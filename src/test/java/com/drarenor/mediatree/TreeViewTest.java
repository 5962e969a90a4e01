/*
 * Robolectric tests of the TreeView browser opened with a MEDIA_PICK_SEARCH intent. Each test
 * starts from a DCIM folder with two PNGs of different modification times and a text file, opens
 * entries by clicking grid items by name, and checks the result TreeView finishes with, directly
 * or through the DetailView built from the intent it started.
 */
package com.drarenor.mediatree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.obrara.ovjet.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The album browser CropPictureActivity starts for a picture. */
@RunWith(RobolectricTestRunner.class)
public class TreeViewTest {
    private File dcim;
    private TreeView tree;
    private GridView grid;

    @Before
    public void album() throws Exception {
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // b.png is newer than a.png, so name order (a first) and newest-first order (b first)
        // differ, which the sort test relies on.
        photo("b.png").setLastModified(2000000000000L);
        photo("a.png").setLastModified(1000000000000L);
        // With this file present, the count of 2 below shows only the images are listed.
        new File(dcim, "notes.txt").createNewFile();
        tree = Robolectric.buildActivity(TreeView.class,
                new Intent("android.intent.action.MEDIA_PICK_SEARCH")).setup().get();
        grid = (GridView) tree.findViewById(R.id.mediatree_grid);
    }

    @Test
    public void pickedImageIsReturnedAsItsPath() {
        open("DCIM");
        assertEquals(2, grid.getAdapter().getCount());
        open("b.png");
        DetailView detail = Robolectric.buildActivity(DetailView.class,
                shadowOf(tree).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.select).performClick();

        assertTrue(tree.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
        assertEquals(new File(dcim, "b.png").getPath(), shadowOf(tree).getResultIntent().getData().getPath());
    }

    /** DetailView walks the folder's images in the browser's order and returns the one shown. */
    @Test
    public void detailNavigatesTheFolderAndSortByTimePutsNewestFirst() {
        open("DCIM");
        assertEquals("a.png", name(0));
        // Menu item 1 switches to time order, putting b.png first.
        tree.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("b.png", name(0));
        open("b.png");
        Intent shown = shadowOf(tree).getNextStartedActivity();
        // Index is b.png's position in the time-sorted list.
        assertEquals(0, shown.getIntExtra("Index", -1));
        DetailView detail = Robolectric.buildActivity(DetailView.class, shown).setup().get();
        assertEquals("1/2", ((TextView) detail.findViewById(R.id.navi_info)).getText().toString());
        detail.findViewById(R.id.next).performClick();
        // From 1/2 two clicks end at 2/2, so next stops at the last image instead of wrapping back
        // to 1/2.
        detail.findViewById(R.id.next).performClick();
        assertEquals("2/2", ((TextView) detail.findViewById(R.id.navi_info)).getText().toString());
        assertEquals("a.png", ((TextView) detail.findViewById(R.id.current_file)).getText().toString());
        detail.findViewById(R.id.select).performClick();
        // The result is the image DetailView shows, a.png, not the one opened.
        assertEquals(new File(dcim, "a.png").getPath(), shadowOf(tree).getResultIntent().getData().getPath());
    }

    @Test
    public void backClimbsToTheStorageRootThenLeavesWithoutAResult() {
        open("DCIM");
        // The first back climbs from DCIM to the storage root and keeps TreeView open.
        tree.onBackPressed();
        assertFalse(tree.isFinishing());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                ((TextView) tree.findViewById(R.id.mediatree_path)).getText().toString());
        tree.onBackPressed();
        // A back at the root finishes with RESULT_CANCELED.
        assertTrue(tree.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tree).getResultCode());
    }

    private String name(int position) {
        return ((IconifiedText) grid.getAdapter().getItem(position)).getText();
    }

    private void open(String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(name(i))) {
                // The view is null; the position doubles as the item id.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // Fails with the missing name instead of clicking nothing and failing later.
        throw new AssertionError(name + " not listed");
    }

    private File photo(String name) throws Exception {
        // Writes real PNG data so the file holds a decodable image.
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File f = new File(dcim, name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }
}
