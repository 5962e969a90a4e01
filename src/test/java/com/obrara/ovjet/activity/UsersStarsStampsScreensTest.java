/*
 * Robolectric tests cover user pages, recommended and nearby users, nickname search, user tags,
 * popular users, stars, follower ranking, friends found from contacts or Facebook, and stamps, all
 * against a StubServer. Each test clears the server's stored data and then seeds it, either
 * directly through Stored and NewUsers, through admin HTTP paths, or through NetworkManager
 * requests that all report to mListener. answered and waitFor turn the asynchronous answers and
 * screen loads into blocking steps. tearDown signs the app out and drops the UserLocationManager
 * singleton, because UserInfo, NetworkManager and that manager persist across tests.
 */
package com.obrara.ovjet.activity;

import static com.obrara.ovjet.activity.ObjectScreensTest.findText;
import static com.obrara.ovjet.activity.ObjectScreensTest.hasText;
import static com.obrara.ovjet.activity.ObjectScreensTest.waitFor;
import static com.obrara.ovjet.activity.SignInActivityTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.ArrayList;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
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
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.Stamp;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.fragment.FeedFragment;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.RelationParser;
import com.obrara.ovjet.parser.SignInResultParser;
import com.obrara.ovjet.parser.TaginParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.util.Base64Coder;
import com.obrara.stub.server.NewUsers;
import com.obrara.stub.server.Stored;
import com.obrara.stub.server.StubServer;

/** Users' pages, popular users, friends found, follower ranks, stars and stamps against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class UsersStarsStampsScreensTest {
    private StubServer mServer;
    /**
     * This counts every answer mListener receives, whether or not it carried an error, and
     * answered waits on it.
     */
    private int mAnswers;
    /**
     * This listener is passed to every request the test sends itself. It ignores the event, the
     * error code and the progress.
     */
    private final NetworkEventListener mListener = new NetworkEventListener() {
        public void onNetworkEvent(String event, int err, DataParser parser) {
            mAnswers++;
        }

        public void onProgress(DataParser parser, int percent) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // Stored data is wiped before the server starts, so no test sees another test's users,
        // places or stamps.
        Stored.clearAll();
        mServer = StubServer.start(0);
    }

    @After
    public void tearDown() {
        // The token and user id live in singletons, so they are reset here or the next test would
        // start signed in.
        NetworkManager.getInstance().setToken(null, null);
        UserInfo.getInstance().setUserId(0);
        mServer.stop();
        // release runs only when init has given the manager a context, which happens in tests that
        // call at.
        if (ReflectionHelpers.getField(UserLocationManager.getInstance(), "mContext") != null) {
            UserLocationManager.getInstance().release();
        }
        // Nulling the static instance makes the next getInstance build a fresh manager.
        ReflectionHelpers.setStaticField(UserLocationManager.class, "sInstance", null);
    }

    /** Waits for the next answer to a request sent with mListener. */
    private void answered() throws Exception {
        // The count is taken when answered is called, and the wait ends on the first answer after
        // that.
        final int before = mAnswers;
        waitFor(() -> mAnswers > before);
    }

    /** Signs up a new user through the account requests and signs the app in as them; returns the id. */
    private int signUp(String nick) throws Exception {
        assertTrue(nick, nick.length() <= 8);   // the nickname rule
        String id = unique("u");
        SignInResultParser p = new SignInResultParser();
        // The password is sent as its MD5 hash. The parser collects the token, the token secret
        // and the new user id.
        NetworkManager.getInstance().reqSignUp(mListener, id, nick, Base64Coder.getMD5HashString("secret1"), id + "@mail.example", p);
        answered();
        // After this, requests and screens act as the newly signed-up user.
        signIn(p);
        return p.mUserId;
    }

    private static void signIn(SignInResultParser p) {
        NetworkManager.getInstance().setToken(p.mToken, p.mTokenSecret);
        UserInfo.getInstance().setUserId(p.mUserId);
    }

    private void tagIn(int object, String msg) throws Exception {
        // This tags in at the object with the given message, leaving the other request fields
        // empty and the flag false.
        NetworkManager.getInstance().reqTagIn(mListener, object, null, msg, null, false, "Android", null, new TaginParser());
        answered();
    }

    private void followObject(int object) throws Exception {
        NetworkManager.getInstance().reqFollowObject(mListener, object, new RelationParser("object", object));
        answered();
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // setClass changes the intent that was passed in, so an intent reused later already points
        // at this class.
        return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    static boolean shows(Activity a, String text) {
        // This collects every text under the decor view and needs one that matches exactly, not a
        // substring.
        return TalkNotiRelationScreensTest.texts(a.getWindow().getDecorView(), new ArrayList<String>()).contains(text);
    }

    /** Clicks the nearest clickable view around the text. */
    private static void click(View root, String text) {
        View v = findText(root, text);
        // The loop climbs from the view holding the text up to the first ancestor that has a click
        // listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The home screen, with what the loading screen readies before it (as HomeScreensTest starts it). */
    private static MainPageActivity main() {
        // The home screen expects what the loading screen sets up, so readyHome runs before it
        // starts.
        HomeScreensTest.readyHome();
        return start(MainPageActivity.class, new Intent());
    }

    // ---- user info ----

    @Test
    public void meTabShowsTheProfileAndTheTimeline() throws Exception {
        String nick = unique("m");
        signUp(nick);
        tagIn(Stored.place(unique("Park"), 37.5f, 127f, 1), "morning run");
        followObject(Stored.place(unique("Pool"), 37.5f, 127f, 1));
        MainPageActivity main = main();
        main.findViewById(R.id.TabMeBtn).performClick();
        // The tab's activity is looked up by the id it was started under in the local activity
        // manager.
        TabMeActivity me = (TabMeActivity) main.getLocalActivityManager().getActivity("TabMeActivity");
        waitFor(() -> shows(me, "morning run"));   // a timeline row, as its list lays it out
        assertEquals(nick, ((TextView) me.findViewById(R.id.IdTitle)).getText().toString());
        assertEquals("1", ((TextView) ReflectionHelpers.getField(me, "mLeftTitle2")).getText().toString());   // places followed
    }

    @Test
    public void recommendedUserIsFollowedFromTheirPage() throws Exception {
        // Ann is friends with Bob, and Bob follows Cat, so the test expects Cat among Ann's
        // recommendations.
        int ann = NewUsers.add("ann"), bob = NewUsers.add("bob"), cat = NewUsers.add("cat");
        NewUsers.befriend(ann, bob);
        NewUsers.signIn(bob);
        NetworkManager.getInstance().reqFollowUser(mListener, cat, new RelationParser("user", cat), false);
        answered();

        NewUsers.signIn(ann);
        RecommendFriendsListViewActivity recommended = start(RecommendFriendsListViewActivity.class, new Intent());
        waitFor(() -> hasText(recommended, "cat"));
        click(recommended.getWindow().getDecorView(), "cat");
        Intent page = shadowOf(recommended).getNextStartedActivity();
        ObjectInfoActivity info = start(ObjectInfoActivity.class, page);
        // The page counts as loaded once the name shows and the loading indicator is gone.
        waitFor(() -> hasText(info, "cat") && !info.isShowIndicator());
        assertFalse(info.isFinishing());
        // BotRightBtn follows the user, after which its label turns into the unfollow text.
        info.findViewById(R.id.BotRightBtn).performClick();
        String unfollow = info.getString(R.string.common_unfollow_kr);
        waitFor(() -> unfollow.equals(((TextView) info.findViewById(R.id.BotRightBtnText)).getText().toString()));
        // A second screen started from the same intent shows the unfollow label only if the follow
        // was stored on the server.
        ObjectInfoActivity again = start(ObjectInfoActivity.class, page);   // read back from the stand-in
        waitFor(() -> unfollow.equals(((TextView) again.findViewById(R.id.BotRightBtnText)).getText().toString()));
    }

    @Test
    public void userWithNoFriendsIsToldSoOnTheFriendTab() throws Exception {
        signUp(unique("l"));
        RecommendFriendsListViewActivity recommended = start(RecommendFriendsListViewActivity.class, new Intent());
        // A new user with no friends gets the empty-list message instead of rows.
        waitFor(() -> shows(recommended, recommended.getString(R.string.empty_no_friend)));
    }

    // ---- people nearby, users found by nickname, tags given to users ----

    /** Where the user is, as the location manager knows it. */
    private static void at(int latE6, int lngE6) {
        // init gives the manager its context before the position is set, and tearDown releases it
        // later.
        UserLocationManager.getInstance().init(RuntimeEnvironment.getApplication());
        ObjectScreensTest.moveTo(latE6, lngE6);
    }

    @Test
    public void peopleWhoseSavedPositionIsNearAreRecommended() throws Exception {
        String near = unique("n"), far = unique("f");
        Stored.user(near, 37.57f, 126.98f);
        Stored.user(far, 35.1f, 129.04f);   // some 300 km away
        signUp(unique("m"));
        // The position is in microdegrees: 37566500 is 37.5665° and 126978000 is 126.978°, which
        // lies near the first user's saved 37.57, 126.98.
        at(37566500, 126978000);
        RecommendFriendsListViewActivity recommended = start(RecommendFriendsListViewActivity.class, new Intent()
                .putExtra(RecommendFriendsListViewActivity.EXTRA_TYPE, RecommendFriendsListViewActivity.TAB_NEAR));
        waitFor(() -> shows(recommended, near));
        // This runs only after the near user is shown, so the list has loaded by the time the far
        // user's absence is checked.
        assertFalse(shows(recommended, far));
    }

    @Test
    public void usersAreFoundByPartOfTheirNickname() throws Exception {
        String kim = unique("kim"), kimToo = unique("kim"), lee = unique("lee");
        for (String nick : new String[] { kim, kimToo, lee }) {
            Stored.user(nick, 0, 0);
        }
        at(37566500, 126978000);
        TaginNearSearchActivity search = start(TaginNearSearchActivity.class, new Intent()
                .putExtra(TaginNearSearchActivity.EXTRA_TYPE, TaginNearSearchActivity.SEARCH_TYPE_USER)
                .putExtra(TaginNearSearchActivity.EXTRA_KEYWORD, "kim"));
        waitFor(() -> shows(search, kim) && shows(search, kimToo));
        assertFalse(shows(search, lee));
        // The count line is the count string filled in with 2, for the two matching users.
        assertTrue(shows(search, search.getString(R.string.find_friend_nickname_count_text, 2)));
    }

    @Test
    public void tagGivenToAUserIsAmongTheirTags() throws Exception {
        int bob = signUp(unique("b"));
        signUp(unique("a"));
        NetworkManager.getInstance().reqRegisterTag(mListener, "user", 0, "kind", null);   // a tag offered for users
        answered();
        TagSearchActivity tags = start(TagSearchActivity.class, new Intent().putExtra(TagSearchActivity.EXTRA_TYPE, "user")
                .putExtra(TagSearchActivity.EXTRA_ID, bob).putExtra(TagSearchActivity.EXTRA_MODE, TagSearchActivity.MODE_TAGGING));
        ListView list = (ListView) tags.findViewById(R.id.ListView);
        waitFor(() -> list.getAdapter().getCount() == 2);   // the "no tag" header and a row
        // Row 1 is the first tag row, after the header at position 0.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(hasText(row, "kind"));
        row.findViewById(R.id.FirstLayout).performClick();
        // Clicking the tag's first slot asks for confirmation, and OK gives the tag to Bob and
        // closes the screen.
        ObjectScreensTest.clickDialog(tags.getString(R.string.common_ok));
        waitFor(tags::isFinishing);

        // The tag screen for a user is opened from a brief object info of type "user" that carries
        // only the user's id.
        ObjectBriefInfo user = new ObjectBriefInfo("user");
        user.mId = bob;
        TagInfoActivity given = start(TagInfoActivity.class, new Intent().putExtra(TagInfoActivity.EXTRA_OBJ_DATA, user));
        waitFor(() -> shows(given, "kind"));
    }

    @Test
    public void tappingTheEmptySlotBesideALoneTagAsksNothing() throws Exception {
        int bob = signUp(unique("b"));
        signUp(unique("a"));
        NetworkManager.getInstance().reqRegisterTag(mListener, "user", 0, "kind", null);
        answered();
        TagSearchActivity tags = start(TagSearchActivity.class, new Intent().putExtra(TagSearchActivity.EXTRA_TYPE, "user")
                .putExtra(TagSearchActivity.EXTRA_ID, bob).putExtra(TagSearchActivity.EXTRA_MODE, TagSearchActivity.MODE_TAGGING));
        ListView list = (ListView) tags.findViewById(R.id.ListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The second slot of a row holding a single tag is empty, so a click on it neither asks
        // nor finishes.
        list.getAdapter().getView(1, null, list).findViewById(R.id.SecondLayout).performClick();
        assertFalse(tags.isFinishing());
    }

    // ---- popular users ----

    @Test
    public void signUpFollowPageListsTheMostFollowedUsers() throws Exception {
        String star = unique("p");
        int popular = signUp(star);
        signUp(unique("f"));
        // The second user follows the first, which makes the first user the most followed.
        NetworkManager.getInstance().reqFollowUser(mListener, popular, new RelationParser("user", popular), false);
        answered();
        signUp(unique("n"));
        // A third user opens the follow page, with ExtraType 1 selecting the popular list.
        SignUpFollowPageActivity page = start(SignUpFollowPageActivity.class, new Intent().putExtra("ExtraType", 1));
        waitFor(() -> shows(page, star));
    }

    // ---- stars ----

    @Test
    public void starPutInByTheServiceShowsInTheStarFeedByTheMenusChoice() throws Exception {
        // Both stars are created through the admin path, and their ids come back from its reply.
        int orion = admin("/api/admin/star", "name=Orion&desc=the+hunter"), lyra = admin("/api/admin/star", "name=Lyra");
        signUp(unique("s"));
        tagIn(orion, "bright tonight");
        tagIn(lyra, "clear sky");
        followObject(orion);

        // The feed reads this preference when it loads, so it must be set before the home screen
        // starts.
        SharedPreferenceManager.getInstance().setFeedStarGetType(MenuFeedStarActivity.INDEX_FOLLOWING_STAR);
        MainPageActivity main = main();
        TabFeedFragmentActivity tab = (TabFeedFragmentActivity) main.getLocalActivityManager().getActivity("FeedFragmentActivity");
        // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>", so
        // position 1 is the star feed.
        FeedFragment stars = (FeedFragment) tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.FeedViewPager + ":1");
        ListView list = ReflectionHelpers.getField(stars, "mActualListView");
        waitFor(() -> TalkNotiRelationScreensTest.texts(list, new ArrayList<String>()).contains("bright tonight"));
        // Lyra was tagged in but not followed, so it is missing while only followed stars are
        // shown.
        assertFalse(TalkNotiRelationScreensTest.texts(list, new ArrayList<String>()).contains("clear sky"));

        MenuFeedStarActivity menu = start(MenuFeedStarActivity.class, new Intent());
        menu.findViewById(R.id.AllStarGroup).performClick();
        // Choosing all stars and applying it reloads the same list, which then includes Lyra's
        // tag-in.
        menu.findViewById(R.id.ApplyBtn).performClick();
        waitFor(() -> TalkNotiRelationScreensTest.texts(list, new ArrayList<String>()).contains("clear sky"));
    }

    /** What the service puts in through an admin path; returns the id it was given. */
    private int admin(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(mServer.getUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The regex takes the first "id" or "stamp_id" number in the reply. For example,
        // {"stamp_id":12,"name":"x"} gives 12.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"(?:stamp_)?id\":(\\d+)")
                .matcher(new String(ObjectScreensTest.readAll(c.getInputStream()), "UTF-8"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    // ---- follower ranking ----

    @Test
    public void followersAreRankedByTheirTagInsWithBadges() throws Exception {
        String hillName = unique("Hill"), ann = unique("a"), bob = unique("b");
        // Both users follow the hill. Ann tags in there once and Bob twice, so Bob ranks first.
        int hill = Stored.place(hillName, 37.5f, 127f, 1);
        signUp(ann);
        followObject(hill);
        tagIn(hill, "one");
        signUp(bob);
        followObject(hill);
        tagIn(hill, "two");
        tagIn(hill, "three");

        ObjectInfoActivity info = ObjectScreensTest.info(hill, hillName);
        waitFor(() -> "2".equals(((TextView) ReflectionHelpers.getField(info, "mRightTitle2")).getText().toString()));   // followers
        RelationListActivity relations = start(RelationListActivity.class, new Intent()
                .putExtra(RelationListActivity.EXTRA_OBJ_DATA, (ObjectBriefInfo) ReflectionHelpers.getField(info, "mObjInfo")));
        // The ranking groups are read only after loading ends.
        waitFor(() -> !relations.isShowIndicator());
        ((ExpandableListView) relations.findViewById(R.id.ListView)).expandGroup(0);   // the ranking
        ArrayList<ArrayList<RelationListActivity.RelationListItem>> groups = ReflectionHelpers.getField(relations, "mChildren");
        waitFor(() -> groups.get(0).size() == 2);
        // The order of the rows follows the tag-in counts, two for Bob and one for Ann.
        assertEquals(bob, groups.get(0).get(0).objName);
        assertEquals(ann, groups.get(0).get(1).objName);
        assertEquals(2130838100, groups.get(0).get(0).iconResId);   // the first rank's badge
        assertEquals(2130838101, groups.get(0).get(1).iconResId);
    }

    // ---- friends found ----

    /** The device's address book, as ContactsContract's data rows. */
    public static final class Contacts extends ContentProvider {
        /**
         * These are the rows the provider returns, six values each in the column order of the
         * cursor. The test sets them before registering the provider.
         */
        static Object[][] sRows = {};

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // data2 and data1 are the ContactsContract column names for a phone row's type and
            // number. The query ignores the projection, the selection and the order, and returns
            // every row.
            MatrixCursor c = new MatrixCursor(new String[] { "contact_id", "display_name", "photo_id", "mimetype", "data2", "data1" });
            for (Object[] row : sRows) {
                c.addRow(row);
            }
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsWhoAreUsersAreFoundFollowedAndHidden() throws Exception {
        String ann = unique("a"), cat = unique("c");
        // Each number is a prefix followed by up to eight digits of nanoTime. For example, a
        // nanoTime ending in 123456789 gives "01023456789".
        String annTel = "010" + (System.nanoTime() % 100000000), catTel = "011" + (System.nanoTime() % 100000000);
        signUp(ann);
        verifyTel(annTel);
        signUp(cat);
        verifyTel(catTel);
        signUp(unique("b"));
        String phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        // Ann's number is written with a dash after its prefix and Cat's is written plainly, yet
        // both are expected to be found. Dan's number belongs to no user.
        Contacts.sRows = new Object[][] {
            { 1L, "Ann Lee", 0L, phone, "2", annTel.substring(0, 3) + "-" + annTel.substring(3) },
            { 2L, "Cat Kim", 0L, phone, "2", catTel },
            { 3L, "Dan Park", 0L, phone, "2", "01099990000" },
        };
        // Registering the provider under ContactsContract.AUTHORITY makes the screen's contact
        // queries reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The screen searches contacts only for a user whose phone is verified.
        UserInfo.getInstance().setTel(true);

        FindFriendListViewActivity find = start(FindFriendListViewActivity.class, new Intent());
        ExpandableListView list = (ExpandableListView) find.findViewById(R.id.ListView);
        // Ann and Cat appear by their nicknames, and Dan, who is not a user, appears by his
        // contact name.
        waitFor(() -> TalkNotiRelationScreensTest.texts(list, new ArrayList<String>()).containsAll(java.util.Arrays.asList(ann, cat, "Dan Park")));
        assertTrue(list.isShown());
        // The row is built fresh at Ann's current index in group 0, since the order of the rows is
        // not fixed.
        View annRow = list.getExpandableListAdapter().getChildView(0, names(list).indexOf(ann), false, null, list);
        annRow.findViewById(R.id.FollowBtn).performClick();
        waitFor(() -> !names(list).contains(ann));
        View catRow = list.getExpandableListAdapter().getChildView(0, names(list).indexOf(cat), false, null, list);
        catRow.findViewById(R.id.HiddenBtn).performClick();
        waitFor(() -> !names(list).contains(cat));

        // A new screen reloads from the server, so Ann and Cat stay gone only if the follow and
        // the hide were stored there.
        FindFriendListViewActivity again = start(FindFriendListViewActivity.class, new Intent());
        ExpandableListView shown = (ExpandableListView) again.findViewById(R.id.ListView);
        waitFor(() -> TalkNotiRelationScreensTest.texts(shown, new ArrayList<String>()).contains("Dan Park"));
        assertFalse(TalkNotiRelationScreensTest.texts(shown, new ArrayList<String>()).contains(ann));   // followed
        assertFalse(TalkNotiRelationScreensTest.texts(shown, new ArrayList<String>()).contains(cat));   // hidden
        // UserInfo outlives the test, so the phone flag is turned off again.
        UserInfo.getInstance().setTel(false);
    }

    @Test
    public void usersWhoLinkedTheSameServiceAreOfferedInItsSearch() throws Exception {
        String ann = unique("a"), cat = unique("c");
        // Ann and the last user both link Facebook, while Cat does not.
        linkFacebook(signUp(ann));
        signUp(cat);   // not linked
        linkFacebook(signUp(unique("b")));
        // The last user, now signed in, is marked as linked, which the Facebook search requires.
        UserInfo.getInstance().setFacebook(true);
        FindFriendListViewActivity find = start(FindFriendListViewActivity.class, new Intent()
                .putExtra(FindFriendListViewActivity.EXTRA_TYPE, FindFriendListViewActivity.FIND_TYPE_FACEBOOK));
        ExpandableListView list = (ExpandableListView) find.findViewById(R.id.ListView);
        waitFor(() -> TalkNotiRelationScreensTest.texts(list, new ArrayList<String>()).contains(ann));
        assertFalse(TalkNotiRelationScreensTest.texts(list, new ArrayList<String>()).contains(cat));
        UserInfo.getInstance().setFacebook(false);
    }

    /** What the service's sign-in page sends the user back to when they allow the link. */
    private void linkFacebook(int user) throws Exception {
        // This requests the callback page directly with the user's id, the same as allowing the
        // link.
        ObjectScreensTest.readAll(new URL(mServer.getUrl() + "/api/third/facebookcallback?user_id=" + user).openStream());
    }

    /** The texts of the first group's rows. */
    private static ArrayList<String> names(ExpandableListView list) {
        ArrayList<String> out = new ArrayList<String>();
        // Each child of group 0 is built with no view to reuse, and its NickName text is read.
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
            View row = list.getExpandableListAdapter().getChildView(0, i, false, null, list);
            out.add(((TextView) row.findViewById(R.id.NickName)).getText().toString());
        }
        return out;
    }

    /** Links the phone number to the signed-in user, with the key the stand-in "sent" it. */
    private void verifyTel(String tel) throws Exception {
        NetworkManager.getInstance().reqTelAuthKey(mListener, tel);
        answered();
        // The key sent to the number is read back from the server's /api/tel/sent path and then
        // verified.
        String key = new String(ObjectScreensTest.readAll(new URL(mServer.getUrl() + "/api/tel/sent?tel=" + tel).openStream()), "UTF-8");
        NetworkManager.getInstance().reqVerifyTelAuthKey(mListener, key);
        answered();
    }

    // ---- stamps ----

    @Test
    public void stampTheUserHasIsChosenAndCarriedToTheTagIn() throws Exception {
        String first = unique("First"), regular = unique("Regular");
        // The first stamp has no requirement, while the second needs ten tag-ins, which the new
        // user does not have.
        int stamp = admin("/api/admin/stamp", "name=" + first + "&description=welcome");
        admin("/api/admin/stamp", "name=" + regular + "&description=ten+tag-ins&tagins=10");
        signUp(unique("s"));
        StampListActivity stamps = start(StampListActivity.class, new Intent());
        ListView list = (ListView) stamps.findViewById(R.id.ListView);
        waitFor(() -> shows(stamps, first) && shows(stamps, regular));
        View had = null, missing = null;
        // The loop finds the rows of the owned stamp and of the missing stamp among all the rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            had = hasText(row, first) ? row : had;
            missing = hasText(row, regular) ? row : missing;
        }
        assertFalse(missing.isClickable());   // not had yet
        // Choosing an owned stamp finishes the list and returns that stamp in EXTRA_STAMP.
        had.performClick();
        waitFor(stamps::isFinishing);
        assertEquals(stamp, ((Stamp) shadowOf(stamps).getResultIntent().getParcelableExtra(StampListActivity.EXTRA_STAMP)).mId);

        // The active stamp is cleared, so the wait below sees it set again by the tag-in screen.
        UserInfo.getInstance().setStamp(null);
        ObjectBriefInfo park = new ObjectBriefInfo("object");
        park.mId = Stored.place(unique("Park"), 37.5f, 127f, 1);
        park.mName = "Park";
        TaginActivity tagin = start(TaginActivity.class, new Intent().putExtra(TaginActivity.EXTRA_TARGET, park));
        // The tag-in screen loads the user's stamp on its own and marks StampBtn as selected.
        waitFor(() -> UserInfo.getInstance().getStamp() != null);
        assertEquals(stamp, UserInfo.getInstance().getStamp().mId);
        assertTrue(tagin.findViewById(R.id.StampBtn).isSelected());
    }

    @Test
    public void stampListThatFailsToLoadKeepsTheActiveStamp() throws Exception {
        signUp(unique("s"));
        Stamp active = new Stamp();
        active.mId = 7;
        UserInfo.getInstance().setStamp(active);
        // With the server stopped, the stamp list fails to load, and the screen still finishes.
        mServer.stop();
        StampListActivity stamps = start(StampListActivity.class, new Intent());
        waitFor(stamps::isFinishing);
        // The server is restarted so that tearDown has one to stop. The locally set stamp 7 must
        // still be active afterwards.
        mServer = StubServer.start(0);
        assertEquals(7, UserInfo.getInstance().getStamp().mId);
    }
}
