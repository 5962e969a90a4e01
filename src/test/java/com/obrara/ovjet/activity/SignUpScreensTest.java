/*
 * Drives the sign-up screens under Robolectric, with a StubServer started before each test and
 * stopped after it. Helpers from SignInActivityTest do the typing, clicking, waiting and name
 * generation. clickForToast returns the text of the toast a button produces, so each availability
 * check is asserted against a string resource. The first test takes the older form through its
 * three checks, account creation, edit mode and a repeated name. The second signs up, then walks
 * the follow pages to the completion page.
 */
package com.obrara.ovjet.activity;

import static com.obrara.ovjet.activity.SignInActivityTest.await;
import static com.obrara.ovjet.activity.SignInActivityTest.clickForToast;
import static com.obrara.ovjet.activity.SignInActivityTest.type;
import static com.obrara.ovjet.activity.SignInActivityTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpScreensTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
        // NetworkManager is a shared singleton, so its token pair is cleared here; otherwise a
        // session from an earlier test would carry into this one.
        NetworkManager.getInstance().setToken(null, null);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void olderSignUpFormChecksAndCreatesTheAccount() throws Exception {
        String id = unique("old");
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is typed into them.
        SignUpActivity_oldVersion a = Robolectric.buildActivity(SignUpActivity_oldVersion.class).setup().get();
        type(a, R.id.UserId, id);
        // The id-available message shows only if the server has no account with this name yet,
        // which is why the name comes from unique().
        assertEquals(a.getString(R.string.signup_id_valid), clickForToast(a, R.id.CheckIdBtn));
        type(a, R.id.UserNickname, unique("o"));
        assertEquals(a.getString(R.string.signup_nickname_valid), clickForToast(a, R.id.CheckNicknameBtn));
        // The email is built from the id, so it is as fresh as the id itself.
        type(a, R.id.Email, id + "@mail.example");
        assertEquals(a.getString(R.string.signup_email_valid), clickForToast(a, R.id.CheckEmailBtn));
        type(a, R.id.Password, "secret1");
        type(a, R.id.Password2, "secret1");
        // Clicking RightGroup opens a confirmation dialog, and its Button1 sends the sign-up.
        a.findViewById(R.id.RightGroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Button1).performClick();
        // The form finishes itself once the account exists, and UserInfo then holds the new user's
        // name.
        await(a::isFinishing);
        assertEquals(id, UserInfo.getInstance().getUserName());
        // Editing the account, the phone row starts the phone's authentication.
        SignUpActivity_oldVersion edit = Robolectric.buildActivity(SignUpActivity_oldVersion.class,
                new Intent(a, SignUpActivity_oldVersion.class).putExtra(SignUpActivity_oldVersion.EXTRA_EDIT, true)).setup().get();
        edit.findViewById(R.id.PhoneTextView).performClick();
        // getNextStartedActivity returns the intent the click started, which here must name the
        // authentication screen.
        assertEquals(ContactNumberAuthActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // The same name can't be taken twice.
        UserInfo.getInstance().signout();
        // After signout a fresh form checks the same id again, and the server now answers with the
        // duplicate message.
        SignUpActivity_oldVersion b = Robolectric.buildActivity(SignUpActivity_oldVersion.class).setup().get();
        type(b, R.id.UserId, id);
        assertEquals(b.getString(R.string.signup_id_dup), clickForToast(b, R.id.CheckIdBtn));
    }

    @Test
    public void followPagesLeadToTheCompletePage() throws Exception {
        String id = unique("fay");
        SignInActivity s = SignInActivityTest.signUp(id, unique("f"), "secret1", id + "@mail.example");
        // signUp returns the sign-in screen, which finishes once the new account is signed in; the
        // follow pages below rely on that session.
        await(s::isFinishing);

        // This page is built with no intent extras, so it runs as its default type; skipping it
        // starts the same activity again for users.
        SignUpFollowPageActivity objects = Robolectric.buildActivity(SignUpFollowPageActivity.class).setup().get();
        // Following with nothing picked only asks to pick.
        objects.findViewById(R.id.FollowAndNextBtn).performClick();
        // With nothing picked, the click only shows a dialog, and that dialog's Button1 dismisses
        // it before Skip is tried.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.Button1).performClick();
        objects.findViewById(R.id.SkipBtn).performClick();
        Intent users = shadowOf(objects).getNextStartedActivity();
        assertEquals(SignUpFollowPageActivity.TYPE_USER, users.getIntExtra("ExtraType", -1));

        // This page is built from the intent the first page started, so its ExtraType is
        // TYPE_USER, and skipping it leads to the completion page.
        SignUpFollowPageActivity page = Robolectric.buildActivity(SignUpFollowPageActivity.class, users).setup().get();
        page.findViewById(R.id.SkipBtn).performClick();
        Intent done = shadowOf(page).getNextStartedActivity();
        assertEquals(SignUpCompletePageActivity.class.getName(), done.getComponent().getClassName());

        SignUpCompletePageActivity complete = Robolectric.buildActivity(SignUpCompletePageActivity.class, done).setup().get();
        // The completion texts must contain the id and email used at sign-up, for example "fay…"
        // and "fay…@mail.example".
        assertTrue(((TextView) complete.findViewById(R.id.Dec2)).getText().toString().contains(id));
        assertTrue(((TextView) complete.findViewById(R.id.Dec3)).getText().toString().contains(id + "@mail.example"));
        complete.findViewById(R.id.StartBtn).performClick();
        assertTrue(complete.isFinishing());
    }
}
