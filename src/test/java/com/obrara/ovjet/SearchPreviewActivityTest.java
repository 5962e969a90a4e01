/*
 * Checks that a keyword search started from SearchBaseActivity opens SearchPreviewActivity, and
 * that the camera view lays out icons for the objects found. setUp puts the user at 37500000,
 * 127000000 with a 480 by 800 window and adds three type-8 objects to a StubServer, two of them
 * named with "Horse". searchHorse starts the search through the "SearchKeyword" extra and returns
 * the intent of the activity it goes on to start, and each test builds the preview from that
 * intent. One test checks which icons appear, their order, and the layout after turning east. The
 * other adds a type-10 object and checks that it gets no icon.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Network.NetDataManagerTest;
import com.obrara.ovjet.UIView.SearchCameraPreviewLayout;
import com.obrara.ovjet.UIView.SearchObjectPreviewView;
import com.obrara.stub.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A search for a word, as a scanned location code or the web page asks for it, shows what it finds in the camera view. */
@RunWith(RobolectricTestRunner.class)
public class SearchPreviewActivityTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        Global.getInstance().SetWindowSize(480, 800);
        mServer = StubServer.start(0);
        UserStatus.getInstance().setUserLocation(new GeoPoint(37500000, 127000000));
        NetDataManagerTest.admin("object", "Type=8&Name=Bronze+Horse&XPos=127.001&YPos=37.5");
        NetDataManagerTest.admin("object", "Type=8&Name=Horse+Fountain&XPos=127.002&YPos=37.501");
        NetDataManagerTest.admin("object", "Type=8&Name=Stone+Lion&XPos=127.002&YPos=37.5");
    }

    @After
    public void tearDown() {
        mServer.stop();
        UserStatus.getInstance().setUserLocation(null);
    }

    /** A keyword search for "horse" on the search screen; the screen it then opens. */
    private static Intent searchHorse() throws InterruptedException {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchBaseActivity.class);
        search.putExtra("SearchKeyword", "horse");
        SearchBaseActivity base = Robolectric.buildActivity(SearchBaseActivity.class, search).setup().get();
        Intent next = null;
        // Polls for about 5 seconds. If no activity was started it returns null, and the caller
        // then fails on that null intent.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(base).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void keywordSearchOpensTheCameraViewWithTheFoundObjects() throws Exception {
        Intent next = searchHorse();
        assertEquals(SearchPreviewActivity.class.getName(), next.getComponent().getClassName());

        SearchPreviewActivity preview = Robolectric.buildActivity(SearchPreviewActivity.class, next).setup().get();
        ViewGroup icons = (ViewGroup) preview.findViewById(R.id.PreviewIconLayout);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (icons.getChildAt(i) instanceof SearchObjectPreviewView) names.add(((SearchObjectPreviewView) icons.getChildAt(i)).getObject().mName);
        }
        // Stone Lion does not match, and the two matches must appear in this order.
        assertEquals(Arrays.asList("Bronze Horse", "Horse Fountain"), names);

        // the phone turned east, to the Bronze Horse: its icon is laid out in the middle and named
        SearchCameraPreviewLayout layout = (SearchCameraPreviewLayout) icons;
        // A heading of 90 faces east, where the Bronze Horse at XPos 127.001, YPos 37.5 lies from
        // the user. Idling the looper afterwards lets queued work from the update run before
        // positions are read.
        layout.updateViewLayout(90f, 0f);
        shadowOf(Looper.getMainLooper()).idle();
        View horse = icons.getChildAt(names.indexOf("Bronze Horse"));
        assertEquals(View.VISIBLE, horse.getVisibility());
        // The icon must sit strictly inside the layout's width.
        assertTrue(horse.getLeft() > 0 && horse.getRight() < icons.getWidth());
        // The LoadingText must name the object being faced.
        assertTrue(((TextView) preview.findViewById(R.id.LoadingText)).getText().toString().startsWith("Bronze Horse"));
    }

    @Test
    public void foundObjectWithoutAnIconIsLeftOutOfTheCameraView() throws Exception {
        // Horse Star matches "horse" and lies near the user, but has type 10 instead of 8.
        NetDataManagerTest.admin("object", "Type=10&Name=Horse+Star&XPos=127.001&YPos=37.501");
        Intent next = searchHorse();

        SearchPreviewActivity preview = Robolectric.buildActivity(SearchPreviewActivity.class, next).setup().get();
        ViewGroup icons = (ViewGroup) preview.findViewById(R.id.PreviewIconLayout);
        int shown = 0;
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (icons.getChildAt(i) instanceof SearchObjectPreviewView) shown++;
        }
        // Only Bronze Horse and Horse Fountain get icons, so the type-10 match is left out.
        assertEquals(2, shown);
    }
}
