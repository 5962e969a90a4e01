/*
 * Tests sign-up and sign-in against a StubServer and provides helpers that other screen tests
 * reuse. await polls the main looper for asynchronous answers, unique makes fresh names, and fill,
 * signUp, newUser and signIn drive the real forms. Each field check (id, nickname, email) is a
 * button that answers with a toast; clickForToast resets the toast record, clicks and waits for
 * the next one. Several tests first create an account and sign out, then check what the server and
 * UserInfo do with it.
 */
package com.obrara.ovjet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.network.NetworkResult;
import com.obrara.ovjet.parser.SignInResultParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.util.Base64Coder;
import com.obrara.ovjet.widget.OnOffToggleButton;
import com.obrara.stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    /**
     * A class-wide counter that unique appends in base 36. Names therefore still differ when two
     * calls see the same nanoTime remainder.
     */
    private static int sCount;
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
        // Clearing the token keeps this test's requests from going out as a user signed in by an
        // earlier test.
        NetworkManager.getInstance().setToken(null, null);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Polls up to 500 times, each time idling the main looper so that posted callbacks run, then
     * sleeping 10 ms for network threads: about five seconds in all. A last idle and check after
     * the loop catches an answer that arrived during the final sleep. If there is still no answer,
     * the test fails with "no answer in time".
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer in time", done.getAsBoolean());
    }

    static String toast() {
        // Assumes a toast was shown and that its view is a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks a button and waits for the toast it leads to. */
    static String clickForToast(Activity a, int id) throws InterruptedException {
        // Resetting first makes await wait for the toast from this click, not one left over from
        // an earlier step.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        return toast();
    }

    /** With a one-letter prefix, at most 8 characters (the nickname rule) for the first 1296 calls. */
    public static String unique(String prefix) {
        // A worked example: prefix "n", nanoTime remainder 42817 and count 37 ("11" in base 36)
        // give "n4281711", which is 1+5+2 = 8 characters. Past 1296 calls (36 squared), the count
        // needs a third digit.
        return prefix + (System.nanoTime() % 100000) + Integer.toString(sCount++, 36);
    }

    /** Fills the sign-up form, each value checked; returns the screen. */
    static SignInActivity fill(String id, String nick, String pw, String email) throws Exception {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The arrow opens the sign-up part of the screen. Each of id, nickname and email is typed
        // and then confirmed by its own check button, whose toast must be the matching "valid"
        // string. The form will not complete until all three have been checked.
        a.findViewById(R.id.SubLoginDownArrowBtn).performClick();
        type(a, R.id.Signup_Editext_id, id);
        assertEquals(a.getString(R.string.signup_id_valid), clickForToast(a, R.id.Signup_btn_id));
        type(a, R.id.Signup_Editext_nickname, nick);
        assertEquals(a.getString(R.string.signup_nickname_valid), clickForToast(a, R.id.Signup_btn_nickname));
        type(a, R.id.Signup_Editext_email, email);
        assertEquals(a.getString(R.string.signup_email_valid), clickForToast(a, R.id.Signup_btn_email));
        type(a, R.id.Signup_Editext_password, pw);
        type(a, R.id.Signup_Editext_password_confirm, pw);
        // The three consent toggles are switched on directly; submit sends the form later.
        for (int check : new int[] { R.id.LoginPrivacyCheck, R.id.LoginTermsUseCheck, R.id.LoginLocationUseCheck }) {
            ((OnOffToggleButton) a.findViewById(check)).setOn(true);
        }
        return a;
    }

    static void submit(SignInActivity a) {
        // The complete button opens a confirmation dialog, and its Button1 sends the sign-up.
        a.findViewById(R.id.SingUpCompleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Button1).performClick();
    }

    /** Signs up through the form; returns the screen, which has sent the sign-up. */
    public static SignInActivity signUp(String id, String nick, String pw, String email) throws Exception {
        SignInActivity a = fill(id, nick, pw, email);
        submit(a);
        return a;
    }

    /** Signs up a new user and signs them out again; returns the id. */
    static String newUser(String pw) throws Exception {
        // The id also forms the email address, so each user gets an address of their own.
        String id = unique("user");
        SignInActivity a = signUp(id, unique("n"), pw, id + "@mail.example");
        // Waiting for the screen to finish confirms the sign-up went through. Signing out
        // afterwards leaves the account on the server but no session in UserInfo.
        await(a::isFinishing);
        UserInfo.getInstance().signout();
        return id;
    }

    static void signIn(String id, String pw) throws Exception {
        // Uses the login fields at the top of the screen. Success means the screen finishes; if it
        // does not in time, await fails the calling test.
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(a, R.id.InputId, id);
        type(a, R.id.InputPw, pw);
        a.findViewById(R.id.LoginBtn).performClick();
        await(a::isFinishing);
    }

    @Test
    public void theBuiltInAdminIdTurnsNoAdminModeOnInARelease() {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Admin is cleared before the attempt, so the assertion shows that this login did not turn
        // it on.
        SharedPreferenceManager.getInstance().setAdmin(false);
        type(a, R.id.InputId, "admin");
        type(a, R.id.InputPw, "20090810");
        a.findViewById(R.id.LoginBtn).performClick();
        assertFalse(SharedPreferenceManager.getInstance().isAdmin());
    }

    @Test
    public void signUpGoesOnToTheProfileAndTheStoredAccountSignsIn() throws Exception {
        String id = unique("ann");
        SignInActivity a = signUp(id, unique("a"), "secret1", id + "@mail.example");
        await(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        // A new account is sent on to ObjectEditorActivity with EXTRA_AFTER_SIGN_UP set.
        assertEquals(ObjectEditorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ObjectEditorActivity.EXTRA_AFTER_SIGN_UP, false));
        int userId = UserInfo.getInstance().getUserId();
        assertTrue(userId > 0);

        // Signing out and back in with the same password checks the stored account: the same user
        // id, name and email, and the MD5 hash of the password kept in preferences.
        UserInfo.getInstance().signout();
        assertFalse(UserInfo.getInstance().isSignin());
        signIn(id, "secret1");
        assertEquals(userId, UserInfo.getInstance().getUserId());
        assertEquals(id, UserInfo.getInstance().getUserName());
        assertEquals(id + "@mail.example", UserInfo.getInstance().getUserEmail());
        assertEquals(Base64Coder.getMD5HashString("secret1"), SharedPreferenceManager.getInstance().getUserPassword());
    }

    @Test
    public void takenNameNicknameAndEmailAreRefused() throws Exception {
        String id = unique("bob");
        String nick = unique("b");
        SignInActivity first = signUp(id, nick, "secret1", id + "@mail.example");
        await(first::isFinishing);
        UserInfo.getInstance().signout();

        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        a.findViewById(R.id.SubLoginDownArrowBtn).performClick();
        // The id is upper-cased, so the duplicate check has to ignore case to answer
        // signup_id_dup.
        type(a, R.id.Signup_Editext_id, id.toUpperCase());
        assertEquals(a.getString(R.string.signup_id_dup), clickForToast(a, R.id.Signup_btn_id));
        type(a, R.id.Signup_Editext_nickname, nick);
        assertEquals(a.getString(R.string.signup_nickname_dup), clickForToast(a, R.id.Signup_btn_nickname));
        type(a, R.id.Signup_Editext_email, id + "@mail.example");
        assertEquals(a.getString(R.string.signup_email_dup), clickForToast(a, R.id.Signup_btn_email));
        // The form won't go on while a field is unchecked.
        type(a, R.id.Signup_Editext_id, unique("cy"));
        // A new id is typed but not re-checked. So the complete button answers with the id-check
        // toast instead of submitting.
        assertEquals(a.getString(R.string.signup_id_check_dup), clickForToast(a, R.id.SingUpCompleteBtn));
    }

    @Test
    public void signUpIsRefusedWhenTheEmailWasTakenAfterItsCheck() throws Exception {
        String email = unique("dan") + "@mail.example";
        SignInActivity late = fill(unique("dan"), unique("d"), "secret1", email);
        // Someone else, on another phone, signs up with that address first.
        boolean[] taken = { false };
        // Signs up directly through NetworkManager with the same email but a different id and
        // nickname. taken turns true only on the sign-up success event.
        NetworkManager.getInstance().reqSignUp(new NetworkEventListener() {
            public void onNetworkEvent(String event, int err, DataParser parser) {
                taken[0] = event == NetworkResult.NET_R_SIGNUP_SUCCESS;
            }

            public void onProgress(DataParser parser, int percent) {
            }
        }, unique("dee"), unique("d"), Base64Coder.getMD5HashString("secret2"), email, new SignInResultParser());
        await(() -> taken[0]);

        ShadowToast.reset();
        // The email check passed before the address was taken, so only the server's answer at
        // submission can refuse it. The screen must show signup_info_dup and stay open.
        submit(late);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(late.getString(R.string.signup_info_dup), toast());
        assertFalse(late.isFinishing());
    }

    @Test
    public void wrongPasswordOrUnknownUserFailsToSignIn() throws Exception {
        String id = newUser("secret1");
        // Two attempts that must fail: a known id with the wrong password, and an id that was
        // never registered. Each must toast signin_fail and leave the screen open.
        for (String[] attempt : new String[][] { { id, "secret2" }, { unique("nobody"), "secret1" } }) {
            SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
            type(a, R.id.InputId, attempt[0]);
            type(a, R.id.InputPw, attempt[1]);
            assertEquals(a.getString(R.string.signin_fail), clickForToast(a, R.id.LoginBtn));
            assertFalse(a.isFinishing());
        }
        assertFalse(UserInfo.getInstance().isSignin());
    }

    @Test
    public void passwordIsFoundForAKnownAddressOnly() throws Exception {
        String id = newUser("secret1");
        // Each case pairs an address with the name of the string resource expected as the toast.
        // The second case adds an "x" prefix, so no account has that address. Names are turned
        // into ids with getIdentifier.
        String[][] cases = { { id + "@mail.example", "signin_find_password" }, { "x" + id + "@mail.example", "signin_find_password_unknown_user" } };
        for (String[] c : cases) {
            SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
            a.findViewById(R.id.FindAccount).performClick();
            // FindAccount opens a dialog: its Password field takes the address, and Button1 sends
            // the request.
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            ((TextView) d.findViewById(R.id.Password)).setText(c[0]);
            ShadowToast.reset();
            d.findViewById(R.id.Button1).performClick();
            await(() -> ShadowToast.getLatestToast() != null);
            int res = a.getResources().getIdentifier(c[1], "string", a.getPackageName());
            assertEquals(a.getString(res), toast());
        }
    }

    @Test
    public void termsLinksOpenTheAgreementPages() throws Exception {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The links are ordered so that the i-th one opens agreement id i+1: terms of use 1,
        // privacy 2, location use 3.
        int[] links = { R.id.Login_TermsUse, R.id.Login_Privacy, R.id.Login_LocationUse };
        for (int i = 0; i < links.length; i++) {
            a.findViewById(links[i]).performClick();
            Intent view = shadowOf(a).getNextStartedActivity();
            assertNotNull(view);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().endsWith("agreement?id=" + (i + 1)));
        }
    }
}
