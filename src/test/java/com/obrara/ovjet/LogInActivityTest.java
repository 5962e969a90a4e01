/*
 * Runs LogInActivity against OldServer through sign-up, sign-in, the guest terms and the form
 * checks, reading each outcome from the latest toast or alert dialog. setUp points Global at the
 * application, starts OldServer and stores the member terms as Eula1 before the first activity
 * opens. open records every controller so tearDown can destroy all of them and clear the stored
 * user. Server replies arrive asynchronously, so results that depend on them are waited for with
 * OldServer.await.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrara.ovjet.Network.NetDataManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {
    /**
     * Controllers of every activity a test opened, kept so tearDown can destroy each one.
     */
    private final List<ActivityController<LogInActivity>> mOpen = new ArrayList<>();
    private LogInActivity mActivity;

    private LogInActivity open() {
        mOpen.add(Robolectric.buildActivity(LogInActivity.class).setup());
        return mOpen.get(mOpen.size() - 1).get();
    }

    @After
    public void tearDown() {
        // Destroying every activity and clearing the user keeps one test's sign-in from carrying
        // into the next.
        for (ActivityController<LogInActivity> c : mOpen) c.destroy();
        NetDataManager.getInstance().setUser(null, null);
    }

    @Before
    public void setUp() throws Exception {
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        OldServer.start();
        // Eula1 holds the member terms shown after Sign Up. The guest test posts Eula2 itself.
        OldServer.post("admin/config", "Eula1", "<p>Terms for members</p>");
        mActivity = open();
    }

    private void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Opens the terms, agrees, and fills the sign-up form; returns that form. */
    private ViewGroup signUpForm(String id, String pw, String verify, String email) throws Exception {
        mActivity.findViewById(R.id.SignUpBtn).performClick();
        ViewGroup main = mActivity.findViewById(R.id.MainLayout);
        // The terms view is added to MainLayout last, so it is taken as the last child.
        ViewGroup terms = (ViewGroup) main.getChildAt(main.getChildCount() - 1);
        // The terms text comes from the server, so the wait lasts until it contains the Eula1 text
        // posted in setUp.
        OldServer.await(() -> ((TextView) terms.findViewById(R.id.Text)).getText().toString().contains("Terms for members"));
        terms.findViewById(R.id.ConfirmBtn).performClick();
        // After agreeing, the sign-up form is the newest view in MainLayout.
        ViewGroup form = (ViewGroup) main.getChildAt(main.getChildCount() - 1);
        type(form, R.id.TextEditId, id);
        type(form, R.id.TextEditPassword, pw);
        type(form, R.id.TextEditVerify, verify);
        type(form, R.id.EmailEdit, email);
        form.findViewById(R.id.SignUpBtn).performClick();
        return form;
    }

    private void signIn(String id, String pw) {
        type(mActivity, R.id.TextEditId, id);
        type(mActivity, R.id.TextEditPassword, pw);
        mActivity.findViewById(R.id.LonginBtn).performClick();
    }

    private void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void signsUpThenSignsInWithWhatWasStored() throws Exception {
        signUpForm("walker", "secret1", "secret1", "walker@example.com");
        // Success shows an alert. Its positive button leads on to the detail-info form, whose
        // DescEdit and OkBtn are used next.
        OldServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && dialogMessage().equals(mActivity.getString(R.string.signup_success)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dialog's click handling before the next view is touched.
        shadowOf(Looper.getMainLooper()).idle();
        type(mActivity, R.id.DescEdit, "Walks a lot");
        mActivity.findViewById(R.id.OkBtn).performClick();
        OldServer.await(() -> dialogMessage().equals(mActivity.getString(R.string.detail_info_complete)));
        // The user stored by sign-up is cleared, so the sign-in below must authenticate with the
        // typed name and password.
        NetDataManager.getInstance().setUser(null, null);

        mActivity = open();
        signIn("walker", "secret1");
        // Success finishes the activity with RESULT_OK, saves the name in settings and leaves a
        // non-zero user id.
        OldServer.await(() -> mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertEquals("walker", SettingInfoActivity.getUserName(mActivity));
        assertTrue(UserStatus.getInstance().getUserId() != 0);
    }

    @Test
    public void wrongPasswordIsALoginFailureAndUnreachableServerANetworkError() throws Exception {
        // The account is created on the server directly with password x1, so "wrong1" must fail.
        OldServer.post("signup", "Name", "runner", "Password", "x1", "EMail", "runner@example.com", "Sex", "0");
        signIn("runner", "wrong1");
        OldServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && dialogMessage().equals(mActivity.getString(R.string.login_fail)));
        assertFalse(mActivity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing is expected to answer on loopback port 1, so the correct password now ends in
        // the network-error dialog. OldServer.start runs in finally even if the wait fails.
        System.setProperty("ovjet.server", "http://127.0.0.1:1");
        try {
            signIn("runner", "x1");
            OldServer.await(() -> dialogMessage().equals(mActivity.getString(R.string.msg_network_err)));
        } finally {
            OldServer.start();
        }
    }

    @Test
    public void aGuestAgreesToTheGuestTermsWhenTheServerSendsThem() throws Exception {
        // With the server unreachable, the guest terms cannot load: Close shows msg_eula_fail and
        // the guest agreement stays unset.
        System.setProperty("ovjet.server", "http://127.0.0.1:1");
        try {
            mActivity.findViewById(R.id.Close).performClick();
            OldServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && dialogMessage().equals(mActivity.getString(R.string.msg_eula_fail)));
        } finally {
            OldServer.start();
        }
        assertFalse(SettingInfoActivity.getGuestEulaState(mActivity));

        // Once Eula2 holds the guest terms, Close shows them. Agreeing then finishes with
        // RESULT_CANCELED and records the guest agreement.
        OldServer.post("admin/config", "Eula2", "<p>Terms for guests</p>");
        mActivity = open();
        mActivity.findViewById(R.id.Close).performClick();
        ViewGroup main = mActivity.findViewById(R.id.MainLayout);
        ViewGroup terms = (ViewGroup) main.getChildAt(main.getChildCount() - 1);
        OldServer.await(() -> ((TextView) terms.findViewById(R.id.Text)).getText().toString().contains("Terms for guests"));
        terms.findViewById(R.id.ConfirmBtn).performClick();
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
        assertTrue(SettingInfoActivity.getGuestEulaState(mActivity));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        signIn("", "pw");
        assertEquals(mActivity.getString(R.string.view_login_id_empty), toast());
        mActivity.<TextView>findViewById(R.id.TextEditPassword).setHint("");
        signIn("someone", "");
        assertEquals(mActivity.getString(R.string.view_login_pw_empty), toast());
        // Both refusals come from local checks: each toast is read straight away, without waiting
        // on the server, and the screen stays open.
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void signUpChecksTheFormAndShowsTheServersRefusal() throws Exception {
        // A three-letter id fails the length check. "abcd" below passes it and is stopped by the
        // password mismatch instead.
        signUpForm("abc", "secret1", "secret1", "a@example.com");
        assertEquals(mActivity.getString(R.string.view_signup2_id_length), toast());
        ViewGroup form = signUpFormAgain("abcd", "secret1", "secret2", "a@example.com");
        assertEquals(mActivity.getString(R.string.view_signup2_pw_differnet), toast());
        type(form, R.id.TextEditVerify, "secret1");
        type(form, R.id.EmailEdit, "not-an-address");
        form.findViewById(R.id.SignUpBtn).performClick();
        assertEquals(mActivity.getString(R.string.view_signup2_email_not_form), toast());

        // The name is taken by posting it to the server directly. Only the server can refuse it as
        // a duplicate, so that toast is awaited rather than read at once.
        OldServer.post("signup", "Name", "taken", "Password", "x1", "EMail", "taken@example.com", "Sex", "0");
        type(form, R.id.TextEditId, "taken");
        type(form, R.id.EmailEdit, "other@example.com");
        form.findViewById(R.id.SignUpBtn).performClick();
        OldServer.await(() -> toast().equals(mActivity.getString(R.string.view_signup2_id_duplicated)));
    }

    /**
     * Refills the sign-up form that is already on screen and presses its button, without going
     * back through Sign Up and the terms.
     */
    private ViewGroup signUpFormAgain(String id, String pw, String verify, String email) {
        ViewGroup main = mActivity.findViewById(R.id.MainLayout);
        ViewGroup form = (ViewGroup) main.getChildAt(main.getChildCount() - 1);
        type(form, R.id.TextEditId, id);
        type(form, R.id.TextEditPassword, pw);
        type(form, R.id.TextEditVerify, verify);
        type(form, R.id.EmailEdit, email);
        form.findViewById(R.id.SignUpBtn).performClick();
        return form;
    }
}
