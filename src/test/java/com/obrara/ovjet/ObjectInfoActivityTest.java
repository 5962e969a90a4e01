/*
 * Drives the object page, ObjectInfoActivity, end to end against the StubServer that OldServer
 * runs. Each test builds real activities with Robolectric, clicks their views, and idles the main
 * looper until NetDataManager's state or cached lists show the server's answer. setUp signs the
 * shared user in before every test; the user and the Old Tower object are created only when no id
 * is held yet. tearDown destroys every activity opened through open() and signs out. Tests that
 * need other objects post them to admin/object themselves and take the new id out of the JSON
 * answer.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.TweetMsg;
import com.obrara.ovjet.util.Base64Coder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObjectInfoActivityTest {
    /**
     * Id of the Old Tower object. Zero means it has not been posted yet, so setUp seeds the user
     * and object once and later tests reuse both.
     */
    private static int sStatue;
    /**
     * Every controller open() built, kept so tearDown can destroy them. JUnit makes a new instance
     * per test, so the list starts empty each time.
     */
    private final List<ActivityController<?>> mOpen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        OldServer.start();
        if (sStatue == 0) {
            // The password goes to signup as an MD5 hash string, and setUser below passes the same
            // hash, so the two must stay in step for the sign-in to match the signed-up user.
            String pwd = Base64Coder.getMD5HashString("secret1");
            OldServer.post("signup", "Name", "poster", "Password", pwd, "EMail", "poster@example.com", "Sex", "0");
            String answer = OldServer.post("admin/object", "Type", "8", "Name", "Old Tower", "XPos", "127.0", "YPos", "37.5",
                    "CreateTime", "2012-01-02 03:04:05");
            // Keeps only the digits after "Id": in the answer, so an answer containing "Id":42
            // gives 42. An answer without that field is left whole, and parseInt throws.
            sStatue = Integer.parseInt(answer.replaceAll(".*\"Id\":(\\d+).*", "$1"));
        }
        NetDataManager.getInstance().setUser("poster", Base64Coder.getMD5HashString("secret1"));
        NetDataManager.getInstance().reqUserAuthorization();
        // Blocks until authorization succeeds, so every test starts signed in. OldServer.await
        // throws when about 500 rounds of idling pass without it.
        OldServer.await(() -> NetDataManager.getInstance().getState() == "NETWORK_S_AUTH_SUCCESS");
    }

    @After
    public void tearDown() {
        // Destroys each activity open() started, then clears the signed-in user from
        // NetDataManager and UserStatus, whose single instances outlive the test.
        for (ActivityController<?> c : mOpen) c.destroy();
        NetDataManager.getInstance().setUser(null, null);
        UserStatus.getInstance().setUserId(0);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mOpen.add(c);
        return c.get();
    }

    /**
     * Opens the Old Tower page and waits until NetDataManager reports the object's messages
     * complete, so callers read the board only after that answer.
     */
    private ObjectInfoActivity openStatue() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ObjectInfoActivity.class)
                .putExtra("ObjectType", 8).putExtra("ObjectID", sStatue);
        ObjectInfoActivity a = open(ObjectInfoActivity.class, i);
        OldServer.await(() -> NetDataManager.getInstance().getState() == "NETWORK_S_OBJECT_MSG_COMPLETE");
        return a;
    }

    @Test
    public void postsAMessageToAnObjectAndReadsItBackOnItsBoard() throws Exception {
        ObjectInfoActivity page = openStatue();
        assertEquals("Old Tower", ((TextView) page.findViewById(R.id.ObjectName)).getText().toString());

        // The button starts NewMsgActivity for a result. Robolectric only records the intent, so
        // the test builds that activity itself from it.
        page.findViewById(R.id.NewMsgBtn).performClick();
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        NewMsgActivity post = open(NewMsgActivity.class, started);
        ((TextView) post.findViewById(R.id.MsgBody)).setText("Hello tower");
        post.findViewById(R.id.SendBtn).performClick();
        // The form finishing is what the test waits on as the end of the upload.
        OldServer.await(post::isFinishing);
        // Hands RESULT_OK back to the page as the returning form would. The asserts after it
        // expect the new message at the head of the cached board and a non-empty list.
        shadowOf(page).receiveResult(started, Activity.RESULT_OK, null);

        assertEquals("Hello tower", board().get(0).mMsg);
        assertTrue(((ListView) page.findViewById(R.id.MsgListView)).getAdapter().getCount() > 0);

        // and from the server, on a fresh page
        NetDataManager.getInstance().getStatue(sStatue).clearMsg();
        // With the cached messages cleared, a fresh page can show Hello tower only by fetching it
        // from the server, and the wait below covers that fetch.
        ObjectInfoActivity again = openStatue();
        OldServer.await(() -> !board().isEmpty());
        TweetMsg hello = board().get(0);
        assertEquals("Hello tower", hello.mMsg);
        assertEquals("poster", hello.mFromName);

        // a reply through the row's reply button, read back in the message's thread
        ListView list = again.findViewById(R.id.MsgListView);
        // Builds row 0 straight from the adapter, outside the list, then clicks its reply button
        // to start the reply form for a result.
        android.view.View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.MsgReply).performClick();
        NewMsgActivity reply = open(NewMsgActivity.class, shadowOf(again).getNextStartedActivityForResult().intent);
        ((TextView) reply.findViewById(R.id.MsgBody)).setText("Nice one");
        reply.findViewById(R.id.SendBtn).performClick();
        OldServer.await(reply::isFinishing);
        // Empties the message's thread first, so the row click below can pass the wait only by
        // loading the reply from the server.
        hello.clearChildList();
        row.performClick();
        // The wait reads hello's own child list, so the test expects the thread's answer to be
        // stored on this very TweetMsg taken from the board.
        OldServer.await(() -> !hello.mChildList.isEmpty());
        assertEquals("Nice one", hello.mChildList.get(0).mMsg);
    }

    @Test
    public void aPrivateMessageLoadedAfterItsReplyIsStillAnsweredPrivately() throws Exception {
        // Owned by poster, the user signed in by setUp.
        String answer = OldServer.post("admin/object", "Type", "8", "Name", "Quiet Garden", "XPos", "127.0", "YPos", "37.5",
                "CreateTime", "2012-01-02 03:04:05", "OwnerName", "poster");
        int garden = Integer.parseInt(answer.replaceAll(".*\"Id\":(\\d+).*", "$1"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ObjectInfoActivity.class).putExtra("ObjectType", 8).putExtra("ObjectID", garden);
        ObjectInfoActivity page = open(ObjectInfoActivity.class, open);
        // Looks the garden up on every call, because its cached entry exists only after the page's
        // request is answered; the next line waits for that.
        java.util.function.Supplier<List<TweetMsg>> board = () -> NetDataManager.getInstance().getStatue(garden).getMsgList();
        OldServer.await(() -> NetDataManager.getInstance().getStatue(garden) != null);
        page.findViewById(R.id.NewMsgBtn).performClick();
        NewMsgActivity post = open(NewMsgActivity.class, shadowOf(page).getNextStartedActivityForResult().intent);
        ((TextView) post.findViewById(R.id.MsgBody)).setText("Just us");
        ((android.widget.CheckBox) post.findViewById(R.id.PrivateCheckbox)).setChecked(true);
        post.findViewById(R.id.SendBtn).performClick();
        OldServer.await(post::isFinishing);
        TweetMsg secret = board.get().get(0);
        // Uploads a reply to the private message directly through NetDataManager, taking its ids
        // and sender from the cached message. It then waits until that reply heads the board.
        NetDataManager.getInstance().reqUploadMsg(null, secret.mID, secret.mID, 8, garden, secret.mFromObjectID, secret.mFromName, "Sure", 1, 0);
        OldServer.await(() -> "Sure".equals(board.get().get(0).mMsg));

        // afresh: the reply, newest, brings the message first as its original, then the message itself
        NetDataManager.getInstance().getStatue(garden).clearMsg();
        // Both caches are cleared, so the two messages counted below must come from the reopened
        // page's own fetch.
        NetDataManager.getInstance().clearMsgList();
        ObjectInfoActivity again = open(ObjectInfoActivity.class, open);
        OldServer.await(() -> board.get().size() == 2);
        // Finds the row holding the original, which the test accepts at index 0 or 1. If index 0
        // reads Sure, row becomes 1.
        int row = board.get().get(0).mMsg.equals("Just us") ? 0 : 1;
        ListView list = again.findViewById(R.id.MsgListView);
        list.getAdapter().getView(row, null, list).findViewById(R.id.MsgReply).performClick();
        NewMsgActivity reply = open(NewMsgActivity.class, shadowOf(again).getNextStartedActivityForResult().intent);
        // A reply to the private original must open a form that shows the PrivateMsg view.
        assertEquals(android.view.View.VISIBLE, reply.findViewById(R.id.PrivateMsg).getVisibility());
    }

    private static List<TweetMsg> board() {
        return NetDataManager.getInstance().getStatue(sStatue).getMsgList();
    }

    @Test
    public void aMapServiceShowsTheWayOnTheMap() throws Exception {
        // ServiceList holds two entries split by a newline. The first, Way in, carries a point
        // 0.001 degrees north and east of the user's location set below.
        String answer = OldServer.post("admin/object", "Type", "8", "Name", "Gate", "XPos", "127.0", "YPos", "37.5",
                "CreateTime", "2012-01-02 03:04:05", "ServiceList", "1|Way in|127.001 37.501|the east door\n2|Call|5551234");
        int gate = Integer.parseInt(answer.replaceAll(".*\"Id\":(\\d+).*", "$1"));
        // The user's place is set before the page opens, so the map screen has a point to measure
        // the distance from.
        UserStatus.getInstance().setUserLocation(new GeoPoint(37500000, 127000000));
        ObjectInfoActivity page = open(ObjectInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ObjectInfoActivity.class)
                .putExtra("ObjectType", 8).putExtra("ObjectID", gate));
        ListView services = page.findViewById(R.id.ServiceListView);
        OldServer.await(() -> services.getAdapter() != null && services.getAdapter().getCount() == 2);   // set once the answer is in
        android.view.View way = services.getAdapter().getView(0, null, services);
        assertEquals("Way in", ((TextView) way).getText().toString());
        // This click starts ServiceMapActivity plainly, not for a result, so the intent is read
        // with getNextStartedActivity.
        way.performClick();

        ServiceMapActivity map = open(ServiceMapActivity.class, shadowOf(page).getNextStartedActivity());
        // 0.001 degrees of latitude is about 111 m, and 0.001 of longitude at 37.5 degrees is
        // about 88 m. That puts the service point about 141 m from the user, the metres the
        // description must show.
        assertEquals(String.format(map.getString(R.string.msg_location_service_user), "Way in", 141, "m"),
                ((TextView) map.findViewById(R.id.Desc)).getText().toString());
    }

    @Test
    public void followsAndUnfollowsTheObject() throws Exception {
        ObjectInfoActivity page = openStatue();
        // The user follows nothing yet, so the button starts unselected.
        assertFalse(page.findViewById(R.id.FavoriteBtn).isSelected());
        page.findViewById(R.id.FavoriteBtn).performClick();
        // The selected state is awaited rather than asserted, because it depends on the server's
        // answer.
        OldServer.await(() -> page.findViewById(R.id.FavoriteBtn).isSelected());

        page.findViewById(R.id.FavoriteBtn).performClick();
        // A second click does not unfollow at once; it shows a confirmation carrying the unfollow
        // message.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.msg_unfollow_object), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work queued by the positive button runs before the wait starts
        // polling.
        shadowOf(Looper.getMainLooper()).idle();
        OldServer.await(() -> !page.findViewById(R.id.FavoriteBtn).isSelected());
    }

    @Test
    public void opensABuildingPageNotCachedYet() throws Exception {
        // Posted only by this test, so no cache holds it and the page must load it by id before
        // its name appears.
        String answer = OldServer.post("admin/object", "Type", "1", "Name", "Glass Hall", "XPos", "127.0", "YPos", "37.5",
                "CreateTime", "2012-01-02 03:04:05");
        int hall = Integer.parseInt(answer.replaceAll(".*\"Id\":(\\d+).*", "$1"));
        ObjectInfoActivity page = open(ObjectInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ObjectInfoActivity.class)
                .putExtra("ObjectType", 1).putExtra("ObjectID", hall));
        TextView name = page.findViewById(R.id.ObjectName);
        OldServer.await(() -> "Glass Hall".equals(name.getText().toString()));
    }
}
