/*
 * Checks that ScrapPreviewActivity rebuilds a saved scrap from its file and shows its objects as
 * fetched from a StubServer. The server is started before each test and stopped after it. setUp
 * registers a context and a 480 by 800 window in Global, then adds object 100 "Tower" and object
 * 101 "Cafe" with BuildingId 100 through NetDataManagerTest.admin. The main test saves a scrap
 * that refers to object 100, opens it from the ScrapActivity list, and polls the main looper until
 * an ObjectPreviewView appears. The other test opens a preview for a scrap file name that no step
 * wrote.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrara.ovjet.Data.ScrapData;
import com.obrara.ovjet.Network.NetDataManagerTest;
import com.obrara.ovjet.UIView.ObjectPreviewView;
import com.obrara.stub.server.StubServer;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A saved scrap shows again with its objects, as the stand-in server now holds them. */
@RunWith(RobolectricTestRunner.class)
public class ScrapPreviewActivityTest {

    /**
     * Kept so tearDown can stop the server each test started.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        Global.getInstance().SetWindowSize(480, 800);
        mServer = StubServer.start(0);
        NetDataManagerTest.admin("object", "Id=100&Type=1&Name=Tower&XPos=127.001&YPos=37.5&TotalFloor=3");
        NetDataManagerTest.admin("object", "Id=101&Type=2&Name=Cafe&BuildingId=100");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void savedScrapShowsItsObjects() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ScrapActivity.mScrapData = new ScrapData();
        ScrapActivity.mScrapData.title = "Lunch place";
        ScrapActivity.mScrapData.date = new Date(5000L);
        // Read as millionths of a degree, this position has the Tower's YPos of 37.5 and lies just
        // west of its XPos of 127.001. Compass 90, meaning east, then points at the Tower, which
        // the centring check below relies on.
        ScrapActivity.mScrapData.setLocation(context, 37500000, 127000000);
        ScrapActivity.mScrapData.compass = 90;
        // Id 100 is the Tower added in setUp.
        ScrapActivity.mScrapData.objectList.add(new ScrapData.ObjectInfo(1, 100));
        ScrapActivity.saveCurrentScrap(context);
        ScrapActivity list = Robolectric.buildActivity(ScrapActivity.class).setup().get();
        ListView scraps = (ListView) list.findViewById(R.id.scrapList);
        scraps.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();

        ScrapPreviewActivity preview = Robolectric.buildActivity(ScrapPreviewActivity.class, open).setup().get();
        ViewGroup icons = (ViewGroup) preview.findViewById(R.id.PreviewIconLayout);
        ObjectPreviewView icon = null;
        // Polls up to 300 times, 10 ms apart, for about 3 seconds, running queued main-looper
        // tasks each round until an ObjectPreviewView child shows up.
        for (int i = 0; i < 300 && icon == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (int k = 0; k < icons.getChildCount(); k++) {
                if (icons.getChildAt(k) instanceof ObjectPreviewView) icon = (ObjectPreviewView) icons.getChildAt(k);
            }
        }

        // If no icon appeared, icon is still null and this line fails with a NullPointerException
        // rather than an assertion message.
        assertEquals("Tower", icon.getObject().GetName());
        // the scrap's compass faces the Tower: its icon is drawn in the middle of the picture
        int centre = (icon.getLeft() + icon.getRight()) / 2;
        // The icon's centre must lie within a quarter of the layout width of the middle. For a
        // width of 480 that allows centres from 121 to 359.
        assertTrue(centre + " of " + icons.getWidth(), Math.abs(centre - icons.getWidth() / 2) < icons.getWidth() / 4);
        assertTrue(icon.getLeft() >= 0 && icon.getRight() <= icons.getWidth());
        assertEquals("Lunch place", ((TextView) preview.findViewById(R.id.ScrapTitle)).getText().toString());
        // Only checks that the date text is non-empty, not its format.
        assertTrue(((TextView) preview.findViewById(R.id.ScrapDate)).getText().length() > 0);
    }

    @Test
    public void missingScrapFileOpensAnEmptyPreview() throws Exception {
        // No step in this test saved a scrap under this name, yet the preview must still open with
        // an empty title.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ScrapPreviewActivity.class)
                .putExtra("ScrapFile", "0000000000000000404");

        ScrapPreviewActivity preview = Robolectric.buildActivity(ScrapPreviewActivity.class, open).setup().get();

        assertEquals("", ((TextView) preview.findViewById(R.id.ScrapTitle)).getText().toString());
    }
}
