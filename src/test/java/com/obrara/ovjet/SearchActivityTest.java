/*
 * Drives the older SearchActivity against a StubServer holding two type-8 objects, Bronze Horse
 * and Stone Lion. The test types "lion", taps All and then StartSearch, and waits for ResultView
 * to become visible before reading the ObjectListView adapter. It then builds a second
 * SearchActivity to check that the same word comes back as the hot1 button's text and that tapping
 * that button fills SearchWord.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrara.ovjet.Network.NetDataManagerTest;
import com.obrara.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older search screen: a search lists what the stand-in holds, and its word comes back as a suggestion. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        mServer = StubServer.start(0);
        NetDataManagerTest.admin("object", "Type=8&Name=Bronze+Horse&XPos=127.001&YPos=37.5");
        NetDataManagerTest.admin("object", "Type=8&Name=Stone+Lion&XPos=127.002&YPos=37.5");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Polls up to 500 times, 10 ms apart, for about 5 seconds, idling the main looper each round
     * so queued results get handled. On timeout it returns quietly and leaves the failure to the
     * assertions that follow.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void searchListsTheObjectAndItsWordIsSuggestedNextTime() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.SearchWord)).setText("lion");
        activity.findViewById(R.id.All).performClick();
        activity.findViewById(R.id.StartSearch).performClick();
        View results = activity.findViewById(R.id.ResultView);
        waitFor(() -> results.getVisibility() == View.VISIBLE);

        ListView list = (ListView) activity.findViewById(R.id.ObjectListView);
        // Only Stone Lion matches "lion", so exactly one row is expected.
        assertEquals(1, list.getAdapter().getCount());
        String name = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.TickerOwnerName)).getText().toString();
        // The row text only has to begin with the object's name.
        assertTrue(name, name.startsWith("Stone Lion"));

        SearchActivity next = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Button hot = (Button) next.findViewById(R.id.hot1);
        // The suggestion arrives after the activity is built, so the test waits for the button to
        // get text.
        waitFor(() -> hot.getText().length() > 0);
        assertEquals("lion", hot.getText().toString());
        hot.performClick();
        assertEquals("lion", ((EditText) next.findViewById(R.id.SearchWord)).getText().toString());
    }
}
