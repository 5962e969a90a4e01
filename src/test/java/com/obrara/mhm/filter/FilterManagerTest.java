/*
 * Runs FilterManager end to end in Robolectric against a real FilterService bound in the same
 * process. Each test writes a PNG into the cache dir and hands its path and a Filter to
 * reqFiltering. It then waits for the listener to deliver a FilterInfo, whose mResult bitmap is
 * compared pixel by pixel with the source. The service binder must be registered and FilterManager
 * given its context before any request, and release runs after each test.
 */
package com.obrara.mhm.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.obrara.mhm.filterservice.FilterService;
import com.obrara.mhm.filterservice.IFilterService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {
    private Application app;
    private FilterManager manager;

    /** Binds FilterService as the system would, then hands FilterManager its context. */
    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        FilterService service = Robolectric.setupService(FilterService.class);
        // Registers the service's binder for an intent whose action is IFilterService's class
        // name, limited to the app's package, so binding with that intent hands the manager this
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IFilterService.class.getName()).setPackage(app.getPackageName()),
                new ComponentName(app, FilterService.class), service.onBind(null));
        manager = FilterManager.getInstance();
        manager.setContext(app);
        // Runs the queued main-looper work, where Robolectric delivers the service connection, so
        // the manager holds the binder before a test asks for filtering.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void release() {
        manager.release();
    }

    @Test
    public void pickedPhotoIsShownThroughEachFilter() throws Exception {
        // The 4x2 pixels use all six palette colours: indices 0 to 7 map to colours 0-5, then 0
        // and 1.
        String photo = writePhoto(4, 2);
        int[] src = pixels(BitmapFactory.decodeFile(photo));
        for (int i = 0; i < 10; i++) {
            Filter filter = manager.getFilter(i);
            FilterManager.FilterInfo done = filter(filter, photo);
            // result holds the code from the latest listener call; done is null if no call arrived
            // in time, which makes the following lines fail.
            assertEquals(filter.mTitle, FilterManager.IMAGE_FILTERING_COMPLETE, result);
            int[] out = pixels(done.mResult);
            // Index 0 must return the source unchanged; every other index must change at least one
            // pixel.
            if (i == 0) {
                assertArrayEquals("Original", src, out);
                continue;
            }
            assertFalse(filter.mTitle, Arrays.equals(src, out));
            for (int k = 0; k < out.length; k++) {
                if (filter.mTitle.equals("Mono")) {
                    assertGray(out[k]);
                } else if (filter.mTitle.equals("Bright")) {
                    // A strict increase can be checked because no palette colour has red or blue
                    // at 255.
                    assertTrue(Color.red(out[k]) > Color.red(src[k]) && Color.blue(out[k]) > Color.blue(src[k]));
                } else if (filter.mTitle.equals("Warm")) {
                    assertTrue(Color.red(out[k]) >= Color.red(src[k]) && Color.blue(out[k]) <= Color.blue(src[k]));
                }
                // Every filter must keep the palette's opaque alpha.
                assertEquals(Color.alpha(src[k]), Color.alpha(out[k]));
            }
        }
    }

    /** Wider than 480 px the result comes back through FilterService's temp file. */
    @Test
    public void widePhotoComesBackThroughTheTempFile() throws Exception {
        // A width of 500 is past the 480 px limit that sends the result through the temp file, and
        // index 1 must still produce only gray pixels.
        FilterManager.FilterInfo done = filter(manager.getFilter(1), writePhoto(500, 2));
        assertEquals(FilterManager.IMAGE_FILTERING_COMPLETE, result);
        assertEquals(500, done.mResult.getWidth());
        assertTrue(new File(app.getCacheDir(), "mhtmp.png").exists());
        for (int c : pixels(done.mResult)) {
            assertGray(c);
        }
    }

    /**
     * Code from the latest listener call; it keeps its old value until the next call writes it.
     */
    private int result;

    private FilterManager.FilterInfo filter(Filter filter, String path) throws InterruptedException {
        // A one-slot array, so the lambda can store the delivered FilterInfo.
        final FilterManager.FilterInfo[] done = new FilterManager.FilterInfo[1];
        FilterManager.FilterInfo info = new FilterManager.FilterInfo();
        info.mFilter = filter;
        info.mSrcPath = path;
        info.mListener = (code, data) -> {
            result = code;
            done[0] = data;
        };
        manager.reqFiltering(info);
        // Polls up to 1000 times at 5 ms, about five seconds. Sleeping lets work off the main
        // thread go on, and idling runs whatever was posted to the main looper, so a listener
        // called there fires.
        for (int t = 0; t < 1000 && done[0] == null; t++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done[0];
    }

    private String writePhoto(int w, int h) throws Exception {
        int[] colors = {0xFFC85028, 0xFF1E78DC, 0xFF40A040, 0xFF808080, 0xFFF0E0D0, 0xFF201810};
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Colours cycle over the row-major index x + y*w, so neighbouring pixels differ
                // and each row continues where the last one stopped.
                b.setPixel(x, y, colors[(x + y * w) % colors.length]);
            }
        }
        // Putting the width in the name keeps photos of different sizes from overwriting each
        // other.
        File f = new File(app.getCacheDir(), "photo" + w + ".png");
        try (FileOutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f.getPath();
    }

    /**
     * Row-major ARGB ints with a stride equal to the width, the same order for source and result,
     * so index k means the same pixel in both.
     */
    static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    static void assertGray(int c) {
        assertEquals(Color.red(c), Color.green(c));
        assertEquals(Color.green(c), Color.blue(c));
    }
}
