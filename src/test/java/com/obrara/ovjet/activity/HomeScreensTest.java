/*
 * Tests MainPageActivity's place feed, discovery tab, popular slide and global search against a
 * StubServer, seeding places, users and tag-ins through Stored before the screens open. setUp
 * readies the activity host and the GL singletons, clears Stored and starts the server. tearDown
 * stops the server and drops the UserLocationManager singleton, so a position does not carry into
 * the next test. Screens nested in the main page are reached through its LocalActivityManager and
 * fragment tags, and private fields are read with ReflectionHelpers. Asynchronous loads are
 * awaited with waitFor, which polls while it advances the main looper.
 */
package com.obrara.ovjet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.obrara.ovjet.R;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.ShadowSdkSandboxActivityAuthority;
import com.obrara.ovjet.adapter.InfiniteSliderAdapter;
import com.obrara.ovjet.adapter.RecommendListAdapter;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.fragment.FeedFragment;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.RelationParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.stub.server.Stored;
import com.obrara.stub.server.NewUsers;
import com.obrara.stub.server.StubServer;

/** The new generation's home, feed and discovery screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class HomeScreensTest {
    private StubServer mServer;

    /** The host and what the loading screen readies before the home screen. */
    static void readyHome() {
        // LocalActivityManager starts the embedded tabs through ActivityThread's system context
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
        // what the loading screen readies before any main screen (the discovery tab needs its GL renderer)
        Context c = RuntimeEnvironment.getApplication();
        com.obrara.ovjet.OpenGL.GLRenderer.getInstance().Init(c);
        com.obrara.ovjet.OpenGL.HerbConstellation.getInstance().Init(c);
        com.obrara.ovjet.OpenGL.HerbStarData.getInstance().Init(c);
        com.obrara.ovjet.OpenGL.HerbPlanet.getInstance().Init(c);
        com.obrara.ovjet.OpenGL.HerbMilkyway.getInstance().Init(c);
        com.obrara.ovjet.OpenGL.HerbMyStar.getInstance().Init(c);
    }

    @Before
    public void setUp() throws Exception {
        readyHome();
        // Stored is cleared before the server starts, so data seeded by earlier tests is gone.
        Stored.clear();
        mServer = StubServer.start(0);
    }

    @After
    public void tearDown() {
        mServer.stop();
        // the next test starts where no position is known, with no location agent left open
        if (ReflectionHelpers.getField(UserLocationManager.getInstance(), "mContext") != null) {
            UserLocationManager.getInstance().release();
        }
        // With the static instance set to null, the next getInstance call builds a new manager
        // with no position.
        ReflectionHelpers.setStaticField(UserLocationManager.class, "sInstance", null);
    }

    /** The device reports a fix there, as its location provider would. */
    static void standAt(double lat, double lng) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserLocationManager.getInstance().init(app);
        // The manager is set up and started before the fix is simulated. The wait treats a
        // latitude of 0 as no fix yet, so a test cannot stand on the equator.
        UserLocationManager.getInstance().start("test", true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> UserLocationManager.getInstance().getLatitude() != 0);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds, each sleeping 10 ms of real time and advancing the main looper by 100
        // ms, about 3 s and 30 s respectively. The final assertion fails the test if the condition
        // never held.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    /** The header's selector opens the place discovery tab. */
    static DiscoveryActivity placeDiscovery(MainPageActivity main) {
        // Calls the header selector's listener straight from its private field instead of tapping
        // the selector.
        ReflectionHelpers.<com.obrara.ovjet.widget.ExtendSelectBtnView.onSelectedListener>getField(main, "mSelBtnListener").onLeftSubSelected(true);
        return (DiscoveryActivity) main.getLocalActivityManager().getActivity("TabGlobalPlaceActivity");
    }

    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps HeaderViewListAdapter, so counts and positions cover only the data rows, without
        // header or footer views.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static String text(ListView list, int row, int id) {
        // Builds a new row for the position, with no convertView, and reads one TextView from it.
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
        // "android:switcher:<pager id>:0" is the tag FragmentPagerAdapter gives its page at
        // position 0, here the place feed.
        FeedFragment place = (FeedFragment) tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.FeedViewPager + ":0");
        final ListView list = ReflectionHelpers.getField(place, "mActualListView");
        // Worked through: 25 tag-ins with the newest first give a first page of 20, from "news 24"
        // in row 0 down to "news 5" in row 19.
        waitFor(() -> rows(list).getCount() == 20);
        assertEquals("news 24", text(list, 0, R.id.Comments));
        assertEquals("news 5", text(list, 19, R.id.Comments));

        View more = ReflectionHelpers.getField(place, "mMoreBtn");
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The more button loads the last 5, ending at "news 0" in row 24; with nothing left, the
        // button turns invisible.
        waitFor(() -> rows(list).getCount() == 25);
        assertEquals("news 0", text(list, 24, R.id.Comments));
        assertEquals(View.INVISIBLE, more.getVisibility());
    }

    @Test
    public void placeFeedShowsTheNewestAgainWhenTheScreenComesBack() throws Exception {
        UserInfo.getInstance().signout();   // a guest's feed, whoever signed in before
        int ann = Stored.user("ann", 0, 0);
        int cafe = Stored.place("Cafe", 37.5f, 127f, 1);
        for (int i = 0; i < 25; i++) {
            Stored.tagin(cafe, ann, "news " + i);
        }
        ActivityController<MainPageActivity> ctl = Robolectric.buildActivity(MainPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class)).setup();
        TabFeedFragmentActivity tab = (TabFeedFragmentActivity) ctl.get().getLocalActivityManager().getActivity("FeedFragmentActivity");
        FeedFragment place = (FeedFragment) tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.FeedViewPager + ":0");
        final ListView first = ReflectionHelpers.getField(place, "mActualListView");
        waitFor(() -> rows(first).getCount() == 20);
        ReflectionHelpers.<View>getField(place, "mMoreBtn").performClick();
        waitFor(() -> rows(first).getCount() == 25);

        // Another screen, then back. The tab is restarted by hand, as the device's
        // LocalActivityManager does and Robolectric's does not.
        ctl.pause().stop().restart().resume();
        // Calls Activity's performRestart(true) on the tab through reflection.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, tab, "performRestart", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        final ListView list = ReflectionHelpers.getField(place, "mActualListView");
        // After returning, the list shows only the first page of 20 again, newest first.
        waitFor(() -> rows(list).getCount() == 20);
        assertEquals("news 24", text(list, 0, R.id.Comments));
        // A single child in mListFrame shows that the return did not add a second list.
        assertEquals(1, ReflectionHelpers.<ViewGroup>getField(place, "mListFrame").getChildCount());
    }

    /** The place feed of the main page, once its first rows are in. */
    private ListView placeFeed() throws Exception {
        TabFeedFragmentActivity tab = (TabFeedFragmentActivity) main().getLocalActivityManager().getActivity("FeedFragmentActivity");
        FeedFragment place = (FeedFragment) tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.FeedViewPager + ":0");
        final ListView list = ReflectionHelpers.getField(place, "mActualListView");
        waitFor(() -> rows(list).getCount() > 0);
        return list;
    }

    @Test
    public void placeFeedOfFollowedPlacesListsTheMostLikedFirst() throws Exception {
        SignInActivityTest.signIn(SignInActivityTest.newUser("secret1"), "secret1");
        int me = UserInfo.getInstance().getUserId();
        // Both places get tag-ins, but only the cafe is followed below, so the bar's "elsewhere"
        // must stay out.
        int cafe = Stored.place("Followed Cafe", 37.5f, 127f, 1), bar = Stored.place("Other Bar", 37.5f, 127f, 1);
        String loved = Stored.tagin(cafe, me, "loved");
        Stored.tagin(cafe, me, "plain");
        Stored.tagin(bar, me, "elsewhere");
        NetworkManager.getInstance().reqFollowObject(null, cafe, new RelationParser("object", cafe));
        // The follow and the like are sent with null listeners; the later one-second idle leaves
        // time for them before counting.
        NetworkManager.getInstance().reqLike(null, loved, null);
        // the place feed menu's following feed, sorted by popularity
        SharedPreferenceManager.getInstance().setFeedPlaceType(MenuFeedPlaceActivity.INDEX_CB_FOLLOWING);
        SharedPreferenceManager.getInstance().setFeedPlaceSorting(1);
        ListView list = placeFeed();
        // After the first rows arrive, a further second of looper time lets any late rows come in
        // before the exact count of 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, rows(list).getCount());
        assertEquals("loved", text(list, 0, R.id.Comments));
        assertEquals("plain", text(list, 1, R.id.Comments));
    }

    @Test
    public void commentAndLikeMadeInTheThreadAreCountedInTheFeed() throws Exception {
        SignInActivityTest.signIn(SignInActivityTest.newUser("secret1"), "secret1");
        String tagin = Stored.tagin(Stored.place("Cafe", 37.5f, 127f, 1), UserInfo.getInstance().getUserId(), "my coffee");
        // A second new user signs in, so the comment and the like come from someone other than the
        // poster.
        SignInActivityTest.signIn(SignInActivityTest.newUser("secret1"), "secret1");   // another user comments and likes
        ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ThreadActivity.class).putExtra("TaginId", tagin)).setup().get();
        // The thread is used only once its loading indicator is gone.
        waitFor(() -> !thread.isShowIndicator());
        thread.findViewById(R.id.ReplyBtn).performClick();
        final EditText input = (EditText) thread.findViewById(R.id.InputTextView);
        input.setText("nice one");
        // ReplyBtn is clicked once before typing and once after; the send is confirmed when the
        // input field is emptied.
        thread.findViewById(R.id.ReplyBtn).performClick();
        waitFor(() -> input.getText().length() == 0);
        thread.findViewById(R.id.LikeBtn).performClick();
        // The like is confirmed when the vote-cancel text appears on the screen.
        waitFor(() -> ObjectScreensTest.hasText(thread, thread.getString(R.string.thread_vote_cancel)));

        // The near feed is set because the signed-in user's default would be the following feed,
        // which would leave this post out.
        SharedPreferenceManager.getInstance().setFeedPlaceType(MenuFeedPlaceActivity.INDEX_CB_NEAR);
        ListView list = placeFeed();
        assertEquals("my coffee", text(list, 0, R.id.Comments));
        // Both counts are 1: one like and one comment, from the second user.
        assertEquals("1", text(list, 0, R.id.LikeCount));
        assertEquals("1", text(list, 0, R.id.CommentCount));
    }

    @Test
    public void homeShowsTheFeedAndItsHeaderButtonsOpenTheMenuAndTheTaginScreen() throws Exception {
        NewUsers.signIn(NewUsers.add("ann"));
        Stored.tagin(Stored.place("Cafe", 37.5f, 127f, 1), Stored.user("bob", 0, 0), "hello");
        MainPageActivity main = main();
        TabFeedFragmentActivity tab = (TabFeedFragmentActivity) main.getLocalActivityManager().getActivity("FeedFragmentActivity");
        FeedFragment place = (FeedFragment) tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.FeedViewPager + ":0");
        final ListView list = ReflectionHelpers.getField(place, "mActualListView");
        // bob's single tag-in is the only row.
        waitFor(() -> rows(list).getCount() == 1);
        assertTrue(ObjectScreensTest.seen(list));
        assertTrue(ObjectScreensTest.seen(main.findViewById(R.id.TabMeBtn)));

        HeaderView header = (HeaderView) main.findViewById(R.id.HeaderView);
        ObjectScreensTest.tap(header.getRightButtonView());
        // The right header button starts TaginSelectObjectActivity.
        assertEquals(TaginSelectObjectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ObjectScreensTest.tap(header.getLeftButtonView());
        View menu = main.findViewById(R.id.MenuParentView);
        // Opening the menu leaves its view as the last child of its parent, the one drawn on top.
        assertSame(menu, ((ViewGroup) menu.getParent()).getChildAt(((ViewGroup) menu.getParent()).getChildCount() - 1));
        assertTrue(ObjectScreensTest.seen(main.getLocalActivityManager().getActivity("MenuFeedPlaceActivity").getWindow().getDecorView()));
        // Clears the user signed in through NewUsers.
        UserInfo.getInstance().resetUserInfo();
    }

    @Test
    public void discoveryListsStoredPlacesNearThePosition() throws Exception {
        Stored.place("Far Museum", 37.6f, 127f, 2);
        // At about 111 km per degree of latitude, Near Cafe is 0.0005 degrees or about 55 m away
        // and Far Museum 0.1 degrees or about 11 km; only the near one is listed.
        Stored.place("Near Cafe", 37.5005f, 127f, 1);
        MainPageActivity main = main();
        // The position is set after the main page opens but before the discovery tab is selected.
        standAt(37.5, 127.0);
        DiscoveryActivity discovery = placeDiscovery(main);
        final ListView list = ReflectionHelpers.getField(discovery, "mActualListView");
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("Near Cafe", text(list, 0, R.id.TitleText));
    }

    @Test
    public void popularSlideShowsTheMostTaggedPlacesAround() throws Exception {
        int ann = Stored.user("ann", 0, 0);
        // Quiet Corner has 1 tag-in at about 111 m and Busy Square 2 at about 222 m. Far Museum
        // has 3 at about 22 km. The slide ranks by tag-in count, and Far Museum is left out
        // despite having the most.
        int quiet = Stored.place("Quiet Corner", 37.501f, 127f, 1);
        int busy = Stored.place("Busy Square", 37.502f, 127f, 1);
        int far = Stored.place("Far Museum", 37.7f, 127f, 2);
        Stored.tagin(quiet, ann, "hello");
        Stored.tagin(busy, ann, "one");
        Stored.tagin(busy, ann, "two");
        Stored.tagin(far, ann, "far");
        Stored.tagin(far, ann, "away");
        Stored.tagin(far, ann, "off");
        standAt(37.5, 127.0);
        // as the place feed's address bar starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopularSlideActivity.class).putExtra("ExtraType", 0);
        PopularSlideActivity popular = Robolectric.buildActivity(PopularSlideActivity.class, intent).setup().get();
        final java.util.List<ObjectBriefInfo> shown = ReflectionHelpers.getField(popular, "mBriefInfoList");
        waitFor(() -> shown.size() == 2);
        assertEquals("Busy Square", shown.get(0).mName);
        assertEquals("Quiet Corner", shown.get(1).mName);
    }

    @Test
    public void globalSearchFindsStoredPlacesAndUsersByName() throws Exception {
        Stored.place("Green Park", 37.5f, 127f, 1);
        Stored.place("Blue Bar", 37.5f, 127f, 1);
        Stored.user("greenfan", 0, 0);
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GlobalSearchActivity.class)).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.SearchKeyword);
        // The uppercase keyword still matches "Green Park" and "greenfan", so the search ignores
        // case, and "Blue Bar" is left out. The place is listed before the user.
        keyword.setText("GREEN");
        ObjectScreensTest.tap(search.findViewById(R.id.SearchBtn));
        final ListView list = (ListView) search.findViewById(R.id.ListView);
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals("Green Park", text(list, 0, R.id.TitleText));
        assertEquals("greenfan", text(list, 1, R.id.TitleText));
    }

    @Test
    public void globalSearchLoadsTheNextPageAfterAFullOne() throws Exception {
        // 51 matches give a full first page of 50, and the more button loads the 51st.
        for (int i = 0; i < 51; i++) {
            Stored.place("Green " + i, 37.5f, 127f, 1);
        }
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GlobalSearchActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.SearchKeyword)).setText("green");
        ObjectScreensTest.tap(search.findViewById(R.id.SearchBtn));
        final ListView list = (ListView) search.findViewById(R.id.ListView);
        waitFor(() -> rows(list).getCount() == 50);
        ((View) ReflectionHelpers.getField(search, "mMoreBtn")).performClick();
        waitFor(() -> rows(list).getCount() == 51);
    }

    @Test
    public void placeFeedLeavesOutTagInsBeyondTheChosenDistance() throws Exception {
        int ann = Stored.user("ann", 0, 0);
        // Near Cafe is 0.005 degrees or about 555 m away, inside 2 km; Far Museum at about 11 km
        // is outside.
        Stored.tagin(Stored.place("Near Cafe", 37.505f, 127f, 1), ann, "close by");
        Stored.tagin(Stored.place("Far Museum", 37.6f, 127f, 2), ann, "far away");
        standAt(37.5, 127.0);
        // the place feed menu's near feed at its nearest distance, 2 km (a signed-in user's default feed is the following one)
        com.obrara.ovjet.preference.SharedPreferenceManager.getInstance().setFeedPlaceType(MenuFeedPlaceActivity.INDEX_CB_NEAR);
        com.obrara.ovjet.preference.SharedPreferenceManager.getInstance().setFeedPlaceDistance(MenuFeedPlaceActivity.INDEX_RB_2_KM);
        MainPageActivity main = main();
        TabFeedFragmentActivity tab = (TabFeedFragmentActivity) main.getLocalActivityManager().getActivity("FeedFragmentActivity");
        FeedFragment place = (FeedFragment) tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.FeedViewPager + ":0");
        final ListView list = ReflectionHelpers.getField(place, "mActualListView");
        waitFor(() -> rows(list).getCount() > 0);
        // A further second of looper time after the first row, so the count of exactly 1 is not
        // read before later rows could arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, rows(list).getCount());
        assertEquals("close by", text(list, 0, R.id.Comments));
    }

    @Test
    public void categoryChosenInSearchListsThatCategorysPlacesInDiscovery() throws Exception {
        // Corner Cafe at about 55 m and City Museum at about 111 m are in range, while Hill Museum
        // at about 33 km is not, so discovery first lists 2.
        Stored.place("Corner Cafe", 37.5005f, 127f, 1);
        Stored.place("City Museum", 37.501f, 127f, 2);
        Stored.place("Hill Museum", 37.8f, 127f, 2);
        MainPageActivity main = main();
        standAt(37.5, 127.0);
        DiscoveryActivity discovery = placeDiscovery(main);
        final ListView places = ReflectionHelpers.getField(discovery, "mActualListView");
        waitFor(() -> rows(places).getCount() == 2);

        // the search screen opens on the categories of the places around
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GlobalSearchActivity.class)).setup().get();
        final ListView categories = (ListView) search.findViewById(R.id.ListView);
        waitFor(() -> rows(categories).getCount() == 1);
        View row = rows(categories).getView(0, null, categories);
        assertEquals("1", ((TextView) row.findViewById(R.id.FirstName)).getText().toString());
        // Clicking the row's SecondLayout makes the search screen finish with a result.
        row.findViewById(R.id.SecondLayout).performClick();
        assertTrue(search.isFinishing());

        // The search's result code and intent are handed to discovery by calling its
        // onActivityResult directly with REQUEST_CODE_SEARCH.
        ReflectionHelpers.callInstanceMethod(discovery, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, ReflectionHelpers.getStaticField(DiscoveryActivity.class, "REQUEST_CODE_SEARCH")),
                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(search).getResultCode()),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(search).getResultIntent()));
        // Afterwards only City Museum is listed: the other place in range is dropped by the
        // choice, and Hill Museum stays out of range.
        waitFor(() -> rows(places).getCount() == 1);
        assertEquals("City Museum", text(places, 0, R.id.TitleText));
    }
}
