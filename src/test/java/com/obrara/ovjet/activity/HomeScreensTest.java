package com.obrara.ovjet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.obrara.ovjet.R;
import com.obrara.ovjet.ShadowSdkSandboxActivityAuthority;
import com.obrara.ovjet.fragment.FeedFragment;
import com.obrara.stub.server.Stored;
import com.obrara.stub.server.StubServer;

/** The new generation's home, feed and discovery screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class HomeScreensTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        // LocalActivityManager starts the embedded tabs through ActivityThread's system context
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
        Stored.clear();
        mServer = StubServer.start(0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static String text(ListView list, int row, int id) {
        return ((TextView) rows(list).getView(row, null, list).findViewById(id)).getText().toString();
    }

    private MainPageActivity main() {
        return Robolectric.buildActivity(MainPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class)).setup().get();
    }

    @Test
    public void placeFeedListsWhatWasPostedPageByPage() throws Exception {
        int ann = Stored.user("ann", 0, 0);
        int cafe = Stored.place("Cafe", 37.5f, 127f, 1);
        for (int i = 0; i < 25; i++) {
            Stored.tagin(cafe, ann, "news " + i);
        }
        MainPageActivity main = main();
        TabFeedFragmentActivity tab = (TabFeedFragmentActivity) main.getLocalActivityManager().getActivity("FeedFragmentActivity");
        FeedFragment place = (FeedFragment) tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.FeedViewPager + ":0");
        final ListView list = ReflectionHelpers.getField(place, "mActualListView");
        waitFor(() -> rows(list).getCount() == 20);
        assertEquals("news 24", text(list, 0, R.id.Comments));
        assertEquals("news 5", text(list, 19, R.id.Comments));

        View more = ReflectionHelpers.getField(place, "mMoreBtn");
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> rows(list).getCount() == 25);
        assertEquals("news 0", text(list, 24, R.id.Comments));
        assertEquals(View.INVISIBLE, more.getVisibility());
    }
}
