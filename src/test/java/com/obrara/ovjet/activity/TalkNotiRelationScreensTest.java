/*
 * Drives the talk, notification, relation and thread screens under Robolectric, with users,
 * friendships and tag-ins seeded through NewUsers and a StubServer started per test. Replies
 * arrive asynchronously, so waitFor polls a condition while advancing the main looper, and fails
 * with that condition's toString. texts flattens every visible text, including adapter rows. shows
 * wraps texts as a condition, and start builds a resumed activity from a plain intent. Direct
 * NetworkManager calls report to mListener, whose mEvents grows by one per reply, so tests wait on
 * its size. NewUsers.signIn switches the current user between steps.
 */
package com.obrara.ovjet.activity;

import static com.obrara.ovjet.activity.ObjectScreensTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkError;
import com.obrara.ovjet.network.NetworkResult;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.CommentParser;
import com.obrara.ovjet.parser.NotiCountParser;
import com.obrara.ovjet.parser.RelationParser;
import com.obrara.ovjet.util.AppChecker;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.stub.server.NewUsers;
import com.obrara.stub.server.StubServer;

/** The talk, notification and relation screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TalkNotiRelationScreensTest {
    private StubServer mServer;
    /**
     * Event names in the order the replies arrived; tests wait on the size and index into it, so
     * each test's count starts at zero with a new instance.
     */
    private final ArrayList<String> mEvents = new ArrayList<String>();
    private final NetworkEventListener mListener = new NetworkEventListener() {
        public void onNetworkEvent(String event, int err, DataParser parser) {
            mEvents.add(event);
        }

        public void onProgress(DataParser parser, int percent) {
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Tries at most 500 times. Each try sleeps 10 ms of real time and advances the main looper
        // by 100 ms, so the limit is about 5 s of real time and 50 s of looper time.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // String.valueOf calls the condition's toString, so a shows condition fails with the texts
        // that were on screen.
        assertTrue(String.valueOf(done), done.call());
    }

    /** Every text the screen shows, in view order, list rows from their adapters. */
    static ArrayList<String> texts(View v, ArrayList<String> out) {
        // Any visibility other than VISIBLE skips the view and its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // Adapter views are read by asking the adapter for every row with a null convertView, so
        // rows that are not laid out still count. Their children are not walked as well, which
        // keeps rows from being listed twice.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                texts(a.getView(i, null, (ViewGroup) v), out);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * call() re-reads the whole window on each poll, and toString builds the failure message from
     * a fresh read.
     */
    private static Callable<Boolean> shows(final Activity a, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return texts(a.getWindow().getDecorView(), new ArrayList<String>()).contains(text);
            }

            public String toString() {
                return text + " not in " + texts(a.getWindow().getDecorView(), new ArrayList<String>());
            }
        };
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // setClass fills in the component, so callers can pass an intent that holds only extras.
        ActivityController<T> ctl = Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c));
        return ctl.setup().get();
    }

    private static ObjectBriefInfo user(int id, String name) {
        // A minimal "user" object with only an id and a name, passed as the User or object extra
        // that the screens read.
        ObjectBriefInfo u = new ObjectBriefInfo("user");
        u.mId = id;
        u.mName = name;
        return u;
    }

    private void post(String path, String form) throws Exception {
        // A raw form POST to the server, used to add server data that has no NetworkManager
        // request; any status other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(mServer.getUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void leavingTheAppAfterMovingBetweenScreensMarksItInTheBackground() throws Exception {
        // The shadow ActivityManager is given one process for this app, and its importance is
        // changed later to decide whether AppChecker sees the app as in front.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(app));
        // The flag is static, so it is set to false first; that way a true at the end can only
        // come from this test.
        AppChecker.setBackgroundApp(false);
        ActivityController<NotiMessageActivity> first = Robolectric.buildActivity(NotiMessageActivity.class).setup();
        ActivityController<NotiMessageActivity> second = Robolectric.buildActivity(NotiMessageActivity.class).setup();
        first.pause().stop();   // the screen below checks after 3 s and finds the app in front
        // The sleep lets 3 s of real time pass, and idle() then runs whatever the main looper has
        // due, including that check.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();

        // The process now reports background importance, so the check after the second screen
        // stops must set the flag.
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        second.pause().stop();   // the user leaves the app
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppChecker.getBackgroundApp());
        // Reset so the static flag does not leak into later tests.
        AppChecker.setBackgroundApp(false);
    }

    @Test
    public void messageSentInATalkRoomIsListedInBothUsersTalkLists() throws Exception {
        int ann = NewUsers.add("ann"), bob = NewUsers.add("bob");
        // The two must be friends, because a talk with a non-friend is refused with a toast.
        NewUsers.befriend(ann, bob);
        NewUsers.signIn(ann);
        final TalkActivity talk = start(TalkActivity.class, new Intent().putExtra("User", user(bob, "bob")));
        ((EditText) talk.findViewById(R.id.MsgInput)).setText("hello bob");
        talk.findViewById(R.id.SendBtn).performClick();
        waitFor(shows(talk, "hello bob"));
        // Being in the view tree is not enough here; the message's view must also pass
        // ObjectScreensTest.seen, and so must the input.
        waitFor(() -> ObjectScreensTest.seen(findText(talk.getWindow().getDecorView(), "hello bob")));
        assertTrue(ObjectScreensTest.seen(talk.findViewById(R.id.MsgInput)));

        // ExtraTab "talk" opens the talk list, where ann's row names bob and shows the last
        // message.
        NotiMessageActivity mine = start(NotiMessageActivity.class, new Intent().putExtra("ExtraTab", "talk"));
        waitFor(shows(mine, "bob"));
        assertTrue(texts(mine.getWindow().getDecorView(), new ArrayList<String>()).contains("hello bob"));

        NewUsers.signIn(bob);
        NotiMessageActivity his = start(NotiMessageActivity.class, new Intent().putExtra("ExtraTab", "talk"));
        waitFor(shows(his, "ann"));
        ArrayList<String> row = texts(his.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(row.contains("hello bob"));
        // Bob's row shows the message and also the text "1", after one message from ann.
        assertTrue(row.contains("1"));
    }

    @Test
    public void commentPostedToAThreadShowsInIt() throws Exception {
        int ann = NewUsers.add("ann"), bob = NewUsers.add("bob");
        // Returns the new tag-in's id, which the thread screen takes as its TaginId extra.
        String tagin = NewUsers.tagin(bob, 7, "the hill", "the view from the hill");
        NewUsers.signIn(ann);
        ThreadActivity thread = start(ThreadActivity.class, new Intent().putExtra("TaginId", tagin));
        waitFor(shows(thread, "the view from the hill"));
        assertTrue(ObjectScreensTest.seen(findText(thread.getWindow().getDecorView(), "the view from the hill")));

        // The first tap shows the input field, and the later click on the same button sends what
        // was typed.
        ObjectScreensTest.tap(thread.findViewById(R.id.ReplyBtn));
        final EditText input = (EditText) thread.findViewById(R.id.InputTextView);
        assertTrue(ObjectScreensTest.seen(input));
        input.setText("nice one");
        thread.findViewById(R.id.ReplyBtn).performClick();
        waitFor(() -> input.getText().length() == 0);   // cleared once the thread is read back
        assertTrue(shows(thread, "nice one").call());
    }

    /** Names in a group of the signed-in user's friend lists (0 friends, 1 followed, 2 followers). */
    private static ArrayList<String> relationGroup(int group) throws Exception {
        final RelationListActivity list = start(RelationListActivity.class, new Intent()
                .putExtra(RelationListActivity.EXTRA_OBJ_DATA, user(UserInfo.getInstance().getUserId(), "me"))
                .putExtra(RelationListActivity.EXTRA_OBJ_SUB_TYPE, RelationListActivity.SUB_TYPE_FRIEND_DATA));
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.ListView);
        waitFor(() -> !list.isShowIndicator());   // the friends, expanded first
        view.expandGroup(group);
        waitFor(() -> !list.isShowIndicator());
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < view.getExpandableListAdapter().getChildrenCount(group); i++) {
            texts(view.getExpandableListAdapter().getChildView(group, i, false, null, view), names);
        }
        return names;
    }

    private void followed(int before) throws Exception {
        // A finished follow or unfollow is detected by a new app broadcast, so callers record the
        // broadcast count before the request and pass it in here.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > before);
    }

    @Test
    public void followAndUnfollowChangeTheRelationLists() throws Exception {
        int ann = NewUsers.add("ann"), bob = NewUsers.add("bob");
        NewUsers.signIn(ann);
        FindFriendListViewActivity find = start(FindFriendListViewActivity.class, new Intent());
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        // The follow is started through the screen's own method, with bob's id as a string.
        find.reqFollowFriend(String.valueOf(bob));
        followed(sent);
        assertTrue(relationGroup(1).contains("bob"));      // the users ann follows
        assertFalse(relationGroup(0).contains("bob"));     // not yet friends

        NewUsers.signIn(bob);
        assertTrue(relationGroup(2).contains("ann"));      // bob's followers
        sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        // Bob follows back, which turns the pair into friends, so ann moves into bob's group 0.
        NetworkManager.getInstance().reqFollowUser(mListener, ann, new RelationParser("user", ann), false);
        followed(sent);
        assertTrue(relationGroup(0).contains("ann"));      // now friends

        sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        NetworkManager.getInstance().reqUnfollowUser(mListener, ann, new RelationParser("user", ann));
        followed(sent);
        assertFalse(relationGroup(0).contains("ann"));
        // After bob's unfollow, ann leaves the friends but is still bob's follower, since ann's
        // own follow still stands.
        assertTrue(relationGroup(2).contains("ann"));
    }

    @Test
    public void noticesAndNotificationsListWhatTheStandInHoldsWithCounts() throws Exception {
        // The form is URL-encoded, so "+" stands for a space in the notice content.
        post("/api/admin/notice", "title=Maintenance&category=service&content=Down+at+noon");
        int ann = NewUsers.add("ann"), bob = NewUsers.add("bob");
        NewUsers.signIn(ann);
        NetworkManager.getInstance().reqFollowUser(mListener, bob, new RelationParser("user", bob), false);
        waitFor(() -> mEvents.size() == 1);

        NewUsers.signIn(bob);
        final NotiCountParser count = new NotiCountParser();
        NetworkManager.getInstance().reqGetNotificationCount(mListener, count);
        waitFor(() -> mEvents.size() == 2);
        // Bob has one notification, ann's follow, and the notice posted above sets mNewNotice.
        assertEquals(1, count.mNotiCount);
        assertTrue(count.mNewNotice);

        NotiMessageActivity noti = start(NotiMessageActivity.class, new Intent().putExtra("ExtraTab", "push"));
        waitFor(shows(noti, "ann follows you"));
        // Opening the push tab stores the count it loaded in the static Global.mNotiCount.
        assertEquals(1, Global.mNotiCount);
        assertTrue(texts(noti.getWindow().getDecorView(), new ArrayList<String>()).contains("Maintenance"));

        final NotiCountParser seen = new NotiCountParser();
        NetworkManager.getInstance().reqGetNotificationCount(mListener, seen);
        waitFor(() -> mEvents.size() == 3);
        // Having viewed the push tab, bob now gets a count of 0 and no new-notice flag.
        assertEquals(0, seen.mNotiCount);
        assertFalse(seen.mNewNotice);
    }

    // ---- the rules these rest on ----

    @Test
    public void imageIsUploadedThenSentAsTheMessage() throws Exception {
        int ann = NewUsers.add("ann"), bob = NewUsers.add("bob");
        NewUsers.befriend(ann, bob);
        NewUsers.signIn(ann);
        TalkActivity talk = start(TalkActivity.class, new Intent().putExtra("User", user(bob, "bob")));
        File photo = File.createTempFile("photo", ".jpg");
        // A four-byte temp file is enough, because only the upload path and the file's removal are
        // checked, not the image itself.
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
        // The picked file comes back as if from an image picker with request code 1, and Send then
        // uploads it instead of sending text.
        talk.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        talk.findViewById(R.id.SendBtn).performClick();
        waitFor(() -> !photo.exists());   // uploaded: the local copy is dropped

        NewUsers.signIn(bob);
        NotiMessageActivity his = start(NotiMessageActivity.class, new Intent().putExtra("ExtraTab", "talk"));
        // For an image message, the talk list shows the image-received string in place of message
        // text.
        waitFor(shows(his, his.getString(R.string.talkroom_list_image_received)));
    }

    @Test
    public void talkingNeedsFriendsAndALeftRoomIsNoLongerListed() throws Exception {
        int ann = NewUsers.add("ann"), bob = NewUsers.add("bob"), cat = NewUsers.add("cat");
        NewUsers.befriend(ann, bob);
        NewUsers.signIn(ann);
        // Cat is not ann's friend, so sending is refused. The toast arrives after the reply, so
        // its text is polled and not read right away.
        TalkActivity stranger = start(TalkActivity.class, new Intent().putExtra("User", user(cat, "cat")));
        ((EditText) stranger.findViewById(R.id.MsgInput)).setText("hi cat");
        stranger.findViewById(R.id.SendBtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null
                && stranger.getString(R.string.talk_room_not_friend).equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));

        TalkActivity talk = start(TalkActivity.class, new Intent().putExtra("User", user(bob, "bob")));
        ((EditText) talk.findViewById(R.id.MsgInput)).setText("bye soon");
        talk.findViewById(R.id.SendBtn).performClick();
        waitFor(() -> !talk.isShowIndicator() && shows(talk, "bye soon").call());
        RelationTalkFriendListActivity friends = start(RelationTalkFriendListActivity.class, new Intent());
        // Without this pause, bob's absence could be checked before the list has loaded, and the
        // check would pass on an empty screen.
        Thread.sleep(300);
        waitFor(() -> !shows(friends, "bob").call());      // has a room with bob: not offered

        ((View) ((HeaderView) talk.findViewById(R.id.Header)).getRightButtonView().getParent()).performClick();
        assertTrue(talk.findViewById(R.id.cancel).isShown());
        talk.findViewById(R.id.cancel).performClick();    // leave the room
        waitFor(talk::isFinishing);
        NotiMessageActivity mine = start(NotiMessageActivity.class, new Intent().putExtra("ExtraTab", "talk"));
        Thread.sleep(300);
        waitFor(() -> !shows(mine, "bye soon").call());
        // Once the room is left, bob is offered again in the talk friend list.
        waitFor(shows(start(RelationTalkFriendListActivity.class, new Intent()), "bob"));

        NewUsers.signIn(bob);
        // Ann leaving does not remove the room from bob's list; he still sees the message.
        waitFor(shows(start(NotiMessageActivity.class, new Intent().putExtra("ExtraTab", "talk")), "bye soon"));
    }

    @Test
    public void likeIsCountedOnceAndItsUsersListInThePopup() throws Exception {
        int ann = NewUsers.add("ann"), bob = NewUsers.add("bob");
        String tagin = NewUsers.tagin(bob, 7, "the hill", "sunset");
        NewUsers.signIn(ann);
        final ThreadActivity thread = start(ThreadActivity.class, new Intent().putExtra("TaginId", tagin));
        waitFor(shows(thread, "sunset"));
        thread.findViewById(R.id.LikeBtn).performClick();
        // After a like, the button's text changes to the cancel string, and the count shows "1".
        waitFor(shows(thread, thread.getString(R.string.thread_vote_cancel)));
        assertTrue(findText(thread.getWindow().getDecorView(), "1") != null);   // the like count

        NetworkManager.getInstance().reqLike(mListener, tagin, null);
        waitFor(() -> mEvents.size() == 1);
        // A second like from the same user fails, so the only event is NET_R_LIKE_FAIL.
        assertEquals(NetworkResult.NET_R_LIKE_FAIL, mEvents.get(0));

        View count = findText(thread.getWindow().getDecorView(), "1");
        // Climbs from the "1" text to the nearest ancestor with a click listener, which opens the
        // popup of likers.
        while (!count.hasOnClickListeners()) {
            count = (View) count.getParent();
        }
        count.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(texts(popup, new ArrayList<String>()).contains("ann"));
    }

    @Test
    public void onlyTheWritersDeleteACommentAndABlockedUserCannotFollow() throws Exception {
        int ann = NewUsers.add("ann"), bob = NewUsers.add("bob"), cat = NewUsers.add("cat");
        String tagin = NewUsers.tagin(bob, 7, "the hill", "sunset");
        NewUsers.signIn(ann);
        CommentParser comment = new CommentParser();
        NetworkManager.getInstance().reqComment(mListener, tagin, "mine", false, "Android", comment);
        waitFor(() -> mEvents.size() == 1);

        NewUsers.signIn(cat);
        // The delete and the block are sent together and may answer in either order, so the check
        // uses contains. Cat wrote neither the comment nor the tag-in, so the delete fails.
        NetworkManager.getInstance().reqDeleteComment(mListener, comment.mComment.mId, null);
        NetworkManager.getInstance().reqBlockUser(mListener, bob, new RelationParser("user", bob));
        waitFor(() -> mEvents.size() == 3);
        assertTrue(mEvents.contains(NetworkResult.NET_R_DELETE_COMMENT_FAIL));

        NewUsers.signIn(bob);
        // Bob wrote the tag-in, so his delete of ann's comment succeeds. Cat blocked him, so his
        // follow fails, and getError holds NERR_BLOCKED_USER.
        NetworkManager.getInstance().reqDeleteComment(mListener, comment.mComment.mId, null);
        NetworkManager.getInstance().reqFollowUser(mListener, cat, new RelationParser("user", cat), false);
        waitFor(() -> mEvents.size() == 5);
        assertTrue(mEvents.contains(NetworkResult.NET_R_DELETE_COMMENT_SUCCESS));
        assertTrue(mEvents.contains(NetworkResult.NET_R_FOLLOW_USER_FAIL));
        assertEquals(NetworkError.NERR_BLOCKED_USER, NetworkManager.getInstance().getError().intValue());
    }

    @Test
    public void usersAFriendFollowsAreRecommendedUntilFollowed() throws Exception {
        int ann = NewUsers.add("ann"), bob = NewUsers.add("bob"), cat = NewUsers.add("cat");
        NewUsers.befriend(ann, bob);
        NewUsers.signIn(bob);
        // Bob, ann's friend, follows cat, which is what puts cat in ann's recommendations.
        NetworkManager.getInstance().reqFollowUser(mListener, cat, new RelationParser("user", cat), false);
        waitFor(() -> mEvents.size() == 1);

        NewUsers.signIn(ann);
        RecommendFriendsListViewActivity before = start(RecommendFriendsListViewActivity.class, new Intent());
        waitFor(shows(before, "cat"));
        // the list is not covered by the pull-to-refresh bar's "Loading…"
        assertFalse(ObjectScreensTest.seen(findText(before.getWindow().getDecorView(), before.getString(R.string.pull_to_refresh_refreshing_label))));
        NetworkManager.getInstance().reqFollowUser(mListener, cat, new RelationParser("user", cat), false);
        waitFor(() -> mEvents.size() == 2);
        RecommendFriendsListViewActivity after = start(RecommendFriendsListViewActivity.class, new Intent());
        // The list must finish loading before cat's absence means anything.
        waitFor(() -> !after.isShowIndicator());
        assertFalse(shows(after, "cat").call());
    }

    @Test
    public void anObjectsFollowersAreTheUsersFollowingIt() throws Exception {
        int ann = NewUsers.add("ann");
        NewUsers.signIn(ann);
        NetworkManager.getInstance().reqFollowObject(mListener, 7, new RelationParser("object", 7));
        NetworkManager.getInstance().reqFollowObject(mListener, 7, new RelationParser("object", 7));
        waitFor(() -> mEvents.size() == 2);   // the second is "already follow"
        ObjectBriefInfo hill = new ObjectBriefInfo("object");
        hill.mId = 7;
        final RelationListActivity followers = start(RelationListActivity.class, new Intent().putExtra(RelationListActivity.EXTRA_OBJ_DATA, hill));
        waitFor(() -> !followers.isShowIndicator());
        ExpandableListView view = (ExpandableListView) followers.findViewById(R.id.ListView);
        // Group 1 of the object's relation list holds its followers, and there is only one, ann,
        // even though two follow requests were sent.
        assertEquals(1, view.getExpandableListAdapter().getChildrenCount(1));
        assertTrue(texts(view.getExpandableListAdapter().getChildView(1, 0, false, null, view), new ArrayList<String>()).contains("ann"));

        // Each unfollow is awaited before the next is sent, so events 2 and 3 are in order: the
        // first unfollow succeeds and the repeat fails.
        NetworkManager.getInstance().reqUnfollowObject(mListener, 7, new RelationParser("object", 7));
        waitFor(() -> mEvents.size() == 3);
        NetworkManager.getInstance().reqUnfollowObject(mListener, 7, new RelationParser("object", 7));
        waitFor(() -> mEvents.size() == 4);
        assertEquals(NetworkResult.NET_R_UNFOLLOW_OBJECT_SUCCESS, mEvents.get(2));
        assertEquals(NetworkResult.NET_R_UNFOLLOW_OBJECT_FAIL, mEvents.get(3));
    }

    @Test
    public void rankBadgesResolveAtTheIdsTheRankingCounts() {
        for (int i = 0; i < 10; i++) {
            // getDrawable throws if an id has no resource, so any of the ten consecutive ids from
            // this base that does not resolve fails the test.
            assertTrue(RuntimeEnvironment.getApplication().getResources().getDrawable(2130838100 + i, null) != null);
        }
    }
}
