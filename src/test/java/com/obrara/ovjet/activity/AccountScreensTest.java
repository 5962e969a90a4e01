/*
 * Drives the account screens through Robolectric against a StubServer that is started fresh for
 * each test: system settings, the me menu, the profile editor, phone verification and leaving the
 * service. setUp signs up a new user with password secret1 through SignInActivityTest's helpers
 * and waits until sign-up finishes, so each test begins signed in as mId. Server state is read
 * back through NetworkManager with a listener that records each final event as "name:code" in
 * mEvents. Helper methods open screens, wait on conditions and pull text out of dialogs.
 */
package com.obrara.ovjet.activity;

import static com.obrara.ovjet.activity.SignInActivityTest.await;
import static com.obrara.ovjet.activity.SignInActivityTest.clickForToast;
import static com.obrara.ovjet.activity.SignInActivityTest.signUp;
import static com.obrara.ovjet.activity.SignInActivityTest.toast;
import static com.obrara.ovjet.activity.SignInActivityTest.type;
import static com.obrara.ovjet.activity.SignInActivityTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.obrara.ovjet.MainEntryActivity;
import com.obrara.ovjet.R;
import com.obrara.ovjet.SettingInfoActivity;
import com.obrara.ovjet.iObserver;
import com.obrara.ovjet.iSubject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.NetDataManagerTest;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkError;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.SettingParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.widget.NamedEditText;
import com.obrara.ovjet.widget.OnOffToggleButton;
import com.obrara.stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private StubServer mServer;
    private String mId;
    /**
     * Filled only by mListener; serverSettings clears it before each request.
     */
    private final ArrayList<String> mEvents = new ArrayList<String>();
    private final NetworkEventListener mListener = new NetworkEventListener() {
        public void onNetworkEvent(String event, int errCode, DataParser parser) {
            mEvents.add(event + ":" + errCode);
        }

        // Progress callbacks are ignored, so mEvents holds only final events.
        public void onProgress(DataParser parser, int percent) {
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
        // Clears any token left from an earlier test, so sign-up runs without a session.
        NetworkManager.getInstance().setToken(null, null);
        // mId is reused later to sign in again and to check the id shown by the profile editor.
        mId = unique("eve");
        SignInActivity a = signUp(mId, unique("e"), "secret1", mId + "@mail.example");
        await(a::isFinishing);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The settings as the server holds them, asked for through NetworkManager. */
    private SettingParser serverSettings() throws Exception {
        SettingParser p = new SettingParser();
        mEvents.clear();
        NetworkManager.getInstance().reqGetSetting(mListener, p);
        // Waiting for exactly one event means callers can read mEvents.get(0) as the answer to
        // this request.
        await(() -> mEvents.size() == 1);
        return p;
    }

    private static ExpandableListAdapter openSettings() throws Exception {
        SystemSettingActivity a = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // Lets main-thread work posted for up to 500 ms run before polling for the adapter's two
        // groups.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ExpandableListView list = a.findViewById(R.id.ListView);
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        return list.getExpandableListAdapter();
    }

    private static OnOffToggleButton toggle(View row) {
        return row.findViewById(R.id.OnOff_btn);
    }

    /** What a tap does: the toggle flips, then tells its listener. */
    private static void tap(OnOffToggleButton b) {
        b.performClick();
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        ExpandableListAdapter settings = openSettings();
        // A throwaway parent for building rows; with a null convertView each call builds a new
        // row, so what it shows comes from the adapter's current state.
        ExpandableListView parent = new ExpandableListView(RuntimeEnvironment.getApplication());
        assertFalse(toggle(settings.getGroupView(0, true, null, parent)).isOn());
        // Expected value worked through: push 4 plus talk 2 gives 6, and visits 8 is switched on
        // and then off again, so the server should hold 6.
        tap(toggle(settings.getGroupView(0, true, null, parent)));      // push: bit 4
        tap(toggle(settings.getChildView(0, 4, false, null, parent)));  // talk: bit 2
        tap(toggle(settings.getGroupView(1, true, null, parent)));      // visits: bit 8
        tap(toggle(settings.getGroupView(1, true, null, parent)));      // and off again
        // Saves reach the server asynchronously, so the query is repeated until it reports 6;
        // checked exceptions from inside the condition are wrapped in RuntimeException.
        await(() -> {
            try {
                return serverSettings().mSetting == 6;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // A new screen loads its state from the server, so these checks show the bits were stored
        // and not just kept in the old views.
        ExpandableListAdapter again = openSettings();
        assertTrue(toggle(again.getGroupView(0, true, null, parent)).isOn());
        assertTrue(toggle(again.getChildView(0, 4, false, null, parent)).isOn());
        assertFalse(toggle(again.getChildView(0, 0, false, null, parent)).isOn());
        assertFalse(toggle(again.getGroupView(1, true, null, parent)).isOn());
    }

    /** A press that slides off the toggle before the finger lifts is no tap: the setting stays off. */
    @Test
    public void pressSlidOffTheToggleLeavesTheSettingAsItWas() throws Exception {
        ExpandableListAdapter settings = openSettings();
        ExpandableListView parent = new ExpandableListView(RuntimeEnvironment.getApplication());
        OnOffToggleButton push = toggle(settings.getGroupView(0, true, null, parent));
        // Gives the toggle bounds of 100 by 50, so the press at (10, 10) lands inside it and the
        // move to (10, 400) leaves it.
        push.layout(0, 0, 100, 50);
        push.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        push.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        push.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
        // Runs anything the touch events posted before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(push.isOn());
    }

    @Test
    public void settingsScreenEndsWhenTheServerRefusesTheUser() throws Exception {
        // A token the server does not know makes the screen's settings request fail with
        // NERR_AUTH_FAIL, and the screen is expected to finish.
        NetworkManager.getInstance().setToken("not-a-token", "x");
        SystemSettingActivity a = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(a::isFinishing);
        assertEquals(NetworkError.NERR_AUTH_FAIL, NetworkManager.getInstance().getError().intValue());
    }

    @Test
    public void signOutFromTheMenuEndsTheSessionOnTheServer() throws Exception {
        // The token is kept from before sign-out so that the request at the end can show the
        // server no longer accepts it.
        String token = SharedPreferenceManager.getInstance().getAccessToken();
        MenuMeActivity menu = Robolectric.buildActivity(MenuMeActivity.class).setup().get();
        TextView account = menu.findViewById(R.id.AccountBtnText);
        assertEquals(menu.getString(R.string.profile_logout), account.getText().toString());
        menu.findViewById(R.id.AccountBtn).performClick();
        // Sign-out completes asynchronously; the menu labels and the hidden SettingGroup are
        // checked only afterwards.
        await(() -> !UserInfo.getInstance().isSignin());
        assertEquals(menu.getString(R.string.profile_login), account.getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.SettingGroup).getVisibility());

        // With the old token put back, the request is refused with NERR_AUTH_FAIL, so the session
        // ended on the server and not only on the device.
        NetworkManager.getInstance().setToken(token, "x");
        serverSettings();
        assertEquals("GetSettingFail:" + NetworkError.NERR_AUTH_FAIL, mEvents.get(0));
        // Signed out, the menu's account button opens the sign-in screen.
        menu.findViewById(R.id.AccountBtn).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the launcher, which runs the init check with the stand-in, and waits for its answer. */
    private static void launcherInitCheck() throws Exception {
        // Collects each state NetDataManager reports; the observer is removed at the end, so later
        // tests do not feed this list.
        final ArrayList<String> told = new ArrayList<String>();
        iObserver observer = new iObserver() {
            public void update(iSubject subject) {
                told.add(subject.getState());
            }
        };
        NetDataManager.getInstance().addObserver(observer);
        SettingInfoActivity.setDataPacketNoti(RuntimeEnvironment.getApplication(), true);
        Robolectric.buildActivity(MainEntryActivity.class).setup();
        // Returns only after the observer has seen NETWORK_S_INITCHECK_COMPLETE.
        await(() -> told.contains("NETWORK_S_INITCHECK_COMPLETE"));
        NetDataManager.getInstance().removeObserver(observer);
    }

    @Test
    public void menuAndVersionPageOfferTheUpdateTheInitCheckWasToldOf() throws Exception {
        // Tells the server that version 2 exists before the init check runs; both update buttons
        // are then expected to show and the version description to hide. The next test, with no
        // newer version, expects the reverse.
        NetDataManagerTest.admin("config", "Version=2");
        launcherInitCheck();
        MenuMeActivity menu = Robolectric.buildActivity(MenuMeActivity.class).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.UpdateBtn).getVisibility());
        VersionInfoActivity v = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
        assertEquals(View.VISIBLE, v.findViewById(R.id.UpdateBtn).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.VersionDesc).getVisibility());
    }

    @Test
    public void menuOpensProfileAfterThePasswordAndTheVersionPage() throws Exception {
        launcherInitCheck();   // the server knows of no newer version
        MenuMeActivity menu = Robolectric.buildActivity(MenuMeActivity.class).setup().get();
        menu.findViewById(R.id.PrivateInfoBtn).performClick();
        // The same dialog serves both tries: the wrong password only raises the toast, and the
        // right one is typed into it again.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.Password)).setText("wrong1");
        d.findViewById(R.id.Button1).performClick();
        assertEquals(menu.getString(R.string.etc_msg_wrong_password), toast());
        ((TextView) d.findViewById(R.id.Password)).setText("secret1");
        d.findViewById(R.id.Button1).performClick();
        ArrayList<String> sent = new ArrayList<String>();
        // The correct password is detected by the broadcast action the application sends,
        // collected from every broadcast intent so far.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(i.getAction());
        }
        assertTrue(sent.contains("com.obrara.ovjet.action.moveprivateacti"));

        menu.findViewById(R.id.VersionInfo).performClick();
        Intent version = shadowOf(menu).getNextStartedActivity();
        assertEquals(VersionInfoActivity.class.getName(), version.getComponent().getClassName());
        // VersionInfoActivity is built from the very intent the menu started.
        VersionInfoActivity v = Robolectric.buildActivity(VersionInfoActivity.class, version).setup().get();
        assertEquals(View.VISIBLE, v.findViewById(R.id.VersionDesc).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.UpdateBtn).getVisibility());
    }

    @Test
    public void profileEditSavesANewPasswordAndEmail() throws Exception {
        // EXTRA_EDIT opens SignInActivity as the profile editor, filled with the signed-in user's
        // id.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class).putExtra(SignInActivity.EXTRA_EDIT, true);
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class, edit).setup().get();
        assertEquals(mId, ((TextView) a.findViewById(R.id.Signup_Editext_id)).getText().toString());
        type(a, R.id.Signup_Editext_password, "secret2");
        type(a, R.id.Signup_Editext_password_confirm, "secret2");
        type(a, R.id.Signup_Editext_email, "new" + mId + "@mail.example");
        // The new address is checked with the email button before the save.
        assertEquals(a.getString(R.string.signup_email_valid), clickForToast(a, R.id.Signup_btn_email));
        assertEquals(a.getString(R.string.signup_save_success), clickForToast(a, R.id.RightGroup));
        assertEquals("new" + mId + "@mail.example", UserInfo.getInstance().getUserEmail());

        // A local sign-out followed by a sign-in with secret2 shows that both the password and the
        // email were stored on the server.
        UserInfo.getInstance().signout();
        SignInActivityTest.signIn(mId, "secret2");
        assertEquals("new" + mId + "@mail.example", UserInfo.getInstance().getUserEmail());
    }

    private String textSentTo(String tel) throws Exception {
        // Asks the server's /api/tel/sent endpoint for the text it sent to that number; the whole
        // body is used as the key.
        try (InputStream in = new URL(mServer.getUrl() + "/api/tel/sent?tel=" + tel).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Clicks a button and returns the text of the dialog it leads to. */
    private static String dialogText(Activity a, int id) throws Exception {
        // Clears earlier dialogs, so the wait below sees only the one this click opens.
        ShadowDialog.reset();
        a.findViewById(id).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The message sits in the first child of the first child of the dialog's ContentView.
        ViewGroup frame = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ContentView)).getChildAt(0);
        return ((TextView) frame.getChildAt(0)).getText().toString();
    }

    @Test
    public void phoneIsVerifiedWithTheKeySentToIt() throws Exception {
        ContactNumberAuthActivity a = Robolectric.buildActivity(ContactNumberAuthActivity.class).setup().get();
        type(a, R.id.InputPhoneNumber, "01012345678");
        // With the EULA box still unchecked, sending is expected to give the input message toast
        // and not the sent alert.
        assertEquals(a.getString(R.string.find_friend_contact_number_auth_input_message), clickForToast(a, R.id.SendAuthNumberBtn));
        ((CheckBox) a.findViewById(R.id.EulaCheckBox)).setChecked(true);
        assertEquals(a.getString(R.string.find_friend_contact_number_auth_send_success_alert_text), clickForToast(a, R.id.SendAuthNumberBtn));
        String key = textSentTo("01012345678");

        // Picks a wrong key whatever the real one is: 000001 if the server sent 000000, otherwise
        // 000000.
        type(a, R.id.InputAuthNumber, key.equals("000000") ? "000001" : "000000");
        assertEquals(a.getString(R.string.find_friend_contact_number_auth_unequal_fail_alert_text), dialogText(a, R.id.ConfirmAuthNumberBtn));
        assertFalse(UserInfo.getInstance().getTel());
        // Button2 closes the failure dialog, so the next dialogText call starts from a screen
        // without a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.Button2).performClick();

        type(a, R.id.InputAuthNumber, key);
        assertEquals(a.getString(R.string.find_friend_contact_number_auth_unequal_success_alert_text), dialogText(a, R.id.ConfirmAuthNumberBtn));
        assertTrue(UserInfo.getInstance().getTel());
        ShadowDialog.getLatestDialog().findViewById(R.id.Button1).performClick();
        assertTrue(a.isFinishing());
        // The local flag is cleared by hand; the assertion after the settings query expects
        // reading the settings to set it back from the server.
        UserInfo.getInstance().setTel(false);
        assertTrue(serverSettings().mTel);
        assertTrue(UserInfo.getInstance().getTel());

        // The profile editor takes the verification back.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class).putExtra(SignInActivity.EXTRA_EDIT, true);
        SignInActivity profile = Robolectric.buildActivity(SignInActivity.class, edit).setup().get();
        // While the phone is verified, the profile editor labels the button as a cancel; clicking
        // it and confirming with Button1 drops the verification both locally and on the server.
        assertEquals(profile.getString(R.string.common_auth_cancel), ((TextView) profile.findViewById(R.id.Signup_Btn_Phone)).getText().toString());
        profile.findViewById(R.id.Signup_Btn_Phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Button1).performClick();
        await(() -> !UserInfo.getInstance().getTel());
        assertEquals(profile.getString(R.string.common_auth), ((TextView) profile.findViewById(R.id.Signup_Btn_Phone)).getText().toString());
        assertFalse(serverSettings().mTel);
    }

    @Test
    public void leavingTheServiceAsksThePasswordAndDeletesTheAccount() throws Exception {
        ServiceExitActivity a = Robolectric.buildActivity(ServiceExitActivity.class).setup().get();
        ((NamedEditText) a.findViewById(R.id.Password)).setContent("wrong1");
        assertEquals(a.getString(R.string.etc_msg_wrong_password), clickForToast(a, R.id.ExitBtn));
        ((NamedEditText) a.findViewById(R.id.Password)).setContent("secret1");
        a.findViewById(R.id.ExitBtn).performClick();
        // Button1 confirms the leave dialog that the correct password opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.Button1).performClick();
        await(() -> !UserInfo.getInstance().isSignin());
        assertEquals(a.getString(R.string.service_exit_desc2), ((TextView) a.findViewById(R.id.Content)).getText().toString());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.InputId, mId);
        type(signIn, R.id.InputPw, "secret1");
        // Once the account is deleted, signing in with the same id and password is expected to
        // fail.
        assertEquals(signIn.getString(R.string.signin_fail), clickForToast(signIn, R.id.LoginBtn));
    }
}
