/*
 * Tests keyword search on SearchBaseActivity against a StubServer holding Bronze Horse and Stone
 * Lion, with the user placed at 37500000, 127000000 through UserStatus. Two tests type into the
 * search page that the ViewSlider adapter gives for position 1 and press its buttons. The third
 * passes the keyword as a "SearchKeyword" intent extra, after replacing the UserStatus singleton
 * with a newly constructed one. tearDown stops the server and clears the user location, because
 * UserStatus state lives in a shared static instance.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Network.NetDataManagerTest;
import com.obrara.ovjet.UIView.ViewSlider;
import com.obrara.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A keyword search on the search screen lists what the stand-in server holds. */
@RunWith(RobolectricTestRunner.class)
public class SearchBaseActivityTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        mServer = StubServer.start(0);
        // Both slider-page tests rely on this position; the last test throws it away.
        UserStatus.getInstance().setUserLocation(new GeoPoint(37500000, 127000000));
        NetDataManagerTest.admin("object", "Type=8&Name=Bronze+Horse&XPos=127.001&YPos=37.5");
        NetDataManagerTest.admin("object", "Type=8&Name=Stone+Lion&XPos=127.002&YPos=37.5");
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Clearing the location keeps it from carrying over into later tests that use the same
        // singleton.
        UserStatus.getInstance().setUserLocation(null);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void keywordSearchListsTheMatchingObjects() throws Exception {
        SearchBaseActivity activity = Robolectric.buildActivity(SearchBaseActivity.class).setup().get();
        ViewSlider slider = (ViewSlider) activity.findViewById(R.id.Slider);
        // The search fields are looked up on the view the slider's adapter returns for position 1,
        // not on the activity itself.
        View page = slider.getAdapter().getView(1, null, slider);
        ((EditText) page.findViewById(R.id.SearchWord)).setText("horse");
        page.findViewById(R.id.All).performClick();
        page.findViewById(R.id.listSearch).performClick();

        View results = activity.findViewById(R.id.ResultView);
        waitFor(() -> results.getVisibility() == View.VISIBLE);

        // ResultView turning visible is the sign that the search finished.
        assertEquals(View.VISIBLE, results.getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.ObjectListView);
        View row = list.getAdapter().getView(0, null, list);
        String name = ((TextView) row.findViewById(R.id.TickerOwnerName)).getText().toString();
        assertTrue(name, name.startsWith("Bronze Horse"));
        // Only Bronze Horse matches "horse", so Stone Lion must not be listed.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void emptyKeywordSendsNoSearch() throws Exception {
        SearchBaseActivity activity = Robolectric.buildActivity(SearchBaseActivity.class).setup().get();
        ViewSlider slider = (ViewSlider) activity.findViewById(R.id.Slider);
        View page = slider.getAdapter().getView(1, null, slider);
        ((Button) page.findViewById(R.id.listSearch)).performClick();
        // With a condition that is never true, the wait always runs all 500 rounds, about 5
        // seconds, so any search that was sent would have time to show its results.
        waitFor(() -> false);

        // With no keyword typed, ResultView must stay INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ResultView).getVisibility());
    }

    @Test
    public void keywordSearchWithoutAPositionListsTheMatchingObjects() throws Exception {
        // no position known at all, as when the app has just started (earlier tests leave fixes behind)
        ReflectionHelpers.setStaticField(UserStatus.class, "sInstance", ReflectionHelpers.callConstructor(UserStatus.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchBaseActivity.class)
                .putExtra("SearchKeyword", "horse");
        // The keyword comes from the intent, so no button is pressed and the search starts as the
        // activity is set up.
        SearchBaseActivity activity = Robolectric.buildActivity(SearchBaseActivity.class, intent).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.ObjectListView);
        // Waits for list rows rather than ResultView, since this path types nothing on the slider
        // page.
        waitFor(() -> list.getAdapter().getCount() > 0);

        View row = list.getAdapter().getView(0, null, list);
        String name = ((TextView) row.findViewById(R.id.TickerOwnerName)).getText().toString();
        assertTrue(name, name.startsWith("Bronze Horse"));
    }
}
