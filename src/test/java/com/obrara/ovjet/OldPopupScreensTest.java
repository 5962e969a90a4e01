/*
 * Covers several smaller screens, each opened with Robolectric against OldServer's StubServer: a
 * follower on RelationViewActivity, EventActivity's phone form and two-button step,
 * MasterObjectActivity's notice row, and IdeaBoardActivity's send rule. setUp signs the user fan
 * in before each test and fixes the user's location. It creates fan, a statue and an event object
 * only while no statue id is held. Tests read outcomes from toasts, views or NetDataManager's
 * caches, waiting on the main looper with OldServer.await.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.util.Base64Coder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The old generation's small screens: an object's followers, an event's popups, the master object, the idea board. */
@RunWith(RobolectricTestRunner.class)
public class OldPopupScreensTest {
    /**
     * Ids of the seeded statue and event. They stay zero until the first setUp posts the objects.
     */
    private static int sStatue, sEvent;
    private final List<ActivityController<?>> mOpen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        OldServer.start();
        String pwd = Base64Coder.getMD5HashString("secret1");
        if (sStatue == 0) {
            OldServer.post("signup", "Name", "fan", "Password", pwd, "EMail", "fan@example.com", "Sex", "0");
            sStatue = id(OldServer.post("admin/object", "Type", "8", "Name", "Bell", "XPos", "127.0", "YPos", "37.5",
                    "CreateTime", "2012-01-02 03:04:05"));
            // The event's step travels as one pipe-separated State0 field. The test expects its
            // Lucky draw text as the screen's title.
            sEvent = id(OldServer.post("admin/object", "Type", "100", "Name", "Draw",
                    "State0", "5|Lucky draw|Leave your number||Enter||1|-1"));
        }
        NetDataManager.getInstance().setUser("fan", pwd);
        NetDataManager.getInstance().reqUserAuthorization();
        OldServer.await(() -> NetDataManager.getInstance().getState() == "NETWORK_S_AUTH_SUCCESS");
        // Puts the user at 37.5, 127.0, where the seeded statue sits.
        UserStatus.getInstance().setUserLocation(new GeoPoint(37500000, 127000000));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : mOpen) c.destroy();
        NetDataManager.getInstance().setUser(null, null);
        UserStatus.getInstance().setUserId(0);
    }

    /**
     * Takes the digits after "Id": in a JSON answer, so "Id":7 gives 7. When there is no match the
     * text is left unchanged and parseInt throws.
     */
    private static int id(String answer) {
        return Integer.parseInt(answer.replaceAll(".*\"Id\":(\\d+).*", "$1"));
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mOpen.add(c);
        return c.get();
    }

    /**
     * Expects a latest toast whose view is a TextView; otherwise this throws.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void aFollowerIsListedOnTheObjectsRelationScreen() throws Exception {
        // The statue is loaded first, so NetDataManager holds it before the follow and its
        // follower list can be read from that cached entry afterwards.
        NetDataManager.getInstance().ReqObjectInfo(8, sStatue);
        OldServer.await(() -> NetDataManager.getInstance().getStatue(sStatue) != null);
        NetDataManager.getInstance().reqFollowObject(sStatue, 8);
        OldServer.await(() -> NetDataManager.getInstance().getState() == "NETWORK_S_FOLLOW_COMPLETE");

        RelationViewActivity relations = open(RelationViewActivity.class, new Intent().putExtra("ObjectType", 8).putExtra("ObjectID", sStatue));
        android.widget.ListView followers = relations.findViewById(R.id.ObjectListView);
        // One row, for the single follower fan.
        OldServer.await(() -> followers.getAdapter().getCount() == 1);
        assertEquals("fan", NetDataManager.getInstance().getStatue(sStatue).getFollowerList().get(0).mName);
        // a follower is not offered to follow again
        assertEquals(android.view.View.GONE, relations.findViewById(R.id.FollowBtn).getVisibility());
    }

    @Test
    public void anEventAsksForAPhoneNumberAndRegistersIt() throws Exception {
        EventActivity event = open(EventActivity.class, new Intent().putExtra("ObjectID", sEvent));
        // The form's views appear only once the event's answer arrives, so the wait is on TelEdit
        // existing.
        OldServer.await(() -> event.findViewById(R.id.TelEdit) != null);
        assertEquals("Lucky draw", ((TextView) event.findViewById(R.id.Title)).getText().toString());

        ((TextView) event.findViewById(R.id.TelEdit)).setText("123");
        // A three-digit number is refused with a toast and the screen stays open; the seven-digit
        // one below is accepted.
        event.findViewById(R.id.Btn1).performClick();
        assertEquals(event.getString(R.string.msg_input_phone_number), toast());
        assertFalse(event.isFinishing());

        ((TextView) event.findViewById(R.id.TelEdit)).setText("1234567");
        event.findViewById(R.id.Btn1).performClick();
        // Registration goes through the server, and the screen finishes once it is done, leaving
        // the registered toast.
        OldServer.await(event::isFinishing);
        assertEquals(event.getString(R.string.msg_phone_number_registered), toast());
    }

    @Test
    public void anInternationalDeviceNumberIsLeftForTheUserToEnter() throws Exception {
        // Gives the shadow telephony manager a line number with a leading plus, set before the
        // screen opens.
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
        EventActivity event = open(EventActivity.class, new Intent().putExtra("ObjectID", sEvent));
        OldServer.await(() -> event.findViewById(R.id.TelEdit) != null);
        TextView tel = event.findViewById(R.id.TelEdit);
        // The field stays empty and editable rather than being filled from that number.
        assertTrue(tel.isEnabled());
        assertEquals("", tel.getText().toString());
    }

    @Test
    public void aTwoButtonEventStepShowsItsSecondButton() throws Exception {
        // This step carries two button labels, Yes and No. The test expects the second as Btn2's
        // text.
        int vote = id(OldServer.post("admin/object", "Type", "100", "Name", "Vote", "State0", "2|Vote|Pick one||Yes|No|-1|-1"));
        EventActivity event = open(EventActivity.class, new Intent().putExtra("ObjectID", vote));
        // Waits for Btn2 to be laid out with some height, not just present in the hierarchy.
        OldServer.await(() -> event.findViewById(R.id.Btn2) != null && event.findViewById(R.id.Btn2).getHeight() > 0);
        assertEquals("No", ((TextView) event.findViewById(R.id.Btn2)).getText().toString());
    }

    @Test
    public void theMasterObjectShowsTheServicesNotice() throws Exception {
        // Seeds the object and the notice the master screen lists. The screen opens with an empty
        // intent, so no id is needed.
        OldServer.post("admin/object", "Type", "300", "Name", "Ovjet", "XPos", "127.0", "YPos", "37.5",
                "CreateTime", "2012-01-02 03:04:05");
        OldServer.post("admin/config", "NoticeTitle", "Maintenance", "Message", "Down at night",
                "NoticeLink", "http://127.0.0.1/notice");
        NetDataManager.getInstance().ResetData();
        MasterObjectActivity master = open(MasterObjectActivity.class, new Intent());
        android.widget.ListView notices = master.findViewById(R.id.MsgListView);
        OldServer.await(() -> notices.getAdapter().getCount() == 1);
        android.view.View row = notices.getAdapter().getView(0, null, notices);
        assertEquals("Maintenance", ((TextView) row.findViewById(R.id.MsgTitle)).getText().toString());
        // With a NoticeLink set, the row's DetailBtn must be visible.
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.DetailBtn).getVisibility());
    }

    @Test
    public void anIdeaIsSentOnlyWithText() throws Exception {
        IdeaBoardActivity board = open(IdeaBoardActivity.class, new Intent());
        // An empty body is refused with the input-idea toast.
        board.findViewById(R.id.SendBtn).performClick();
        assertEquals(board.getString(R.string.msg_input_idea), toast());

        ((TextView) board.findViewById(R.id.MsgBody)).setText("More statues, please");
        board.findViewById(R.id.SendBtn).performClick();
        OldServer.await(() -> board.findViewById(R.id.NotiMsg).getVisibility() == android.view.View.VISIBLE);
        // The notice shown after sending must name the signed-in user fan.
        assertTrue(((TextView) board.findViewById(R.id.NotiMsg)).getText().toString().contains("fan"));
    }
}
