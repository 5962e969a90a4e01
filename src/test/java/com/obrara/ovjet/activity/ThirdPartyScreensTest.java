/*
 * Robolectric tests drive the screen that links a third-party account, the Twitter toggle on the
 * me-menu and the invitation screen against a StubServer started fresh for each test. setUp clears
 * the network token and signs a new user up through SignInActivityTest, so every test starts
 * signed in. linkInWebView replays what the link screen's WebView would do: it makes the HTTP
 * requests itself with fetch, then hands the callback URL to the screen's WebViewClient. The tests
 * then check whether each screen finished, its result code and the stored link flags.
 */
package com.obrara.ovjet.activity;

import static com.obrara.ovjet.activity.SignInActivityTest.await;
import static com.obrara.ovjet.activity.SignInActivityTest.clickForToast;
import static com.obrara.ovjet.activity.SignInActivityTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyScreensTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
        // With no token, the sign-up below runs as a signed-out client.
        NetworkManager.getInstance().setToken(null, null);
        String id = unique("tim");
        SignInActivity a = SignInActivityTest.signUp(id, unique("t"), "secret1", id + "@mail.example");
        // Later steps read UserInfo and the token, so they must wait until the sign-in screen has
        // finished.
        await(a::isFinishing);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * A null post makes a GET; otherwise setDoOutput turns the request into a POST carrying the
     * UTF-8 body. The whole reply is read as UTF-8. HttpURLConnection.getInputStream throws on an
     * error status, so a failing page fails the test.
     */
    private static String fetch(String url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(post.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Does what the link screen's WebView does: posts the user to the service's page, follows its
     * link (Allow or Deny), and tells the screen's client the page the service sends back to.
     */
    private void linkInWebView(ServiceLinkWebActivity link, String service, String choice) throws Exception {
        // The WebView is the first child of the WebViewFrame container.
        WebView web = (WebView) ((FrameLayout) link.findViewById(R.id.WebViewFrame)).getChildAt(0);
        String page = fetch(NetworkManager.getInstance().getCurrentAPIUrl() + "/third/" + service, "user_id=" + UserInfo.getInstance().getUserId());
        // The regex takes the href of the anchor whose text starts with the choice. For example, a
        // page holding <a href="/cb?ok=1">Allow gives "/cb?ok=1", which is then appended to the
        // server's root URL.
        Matcher m = Pattern.compile("href=\"([^\"]+)\">" + choice).matcher(page);
        assertTrue(page, m.find());
        String callback = mServer.getUrl() + m.group(1);
        // The callback is requested first, so the server has recorded the choice before the screen
        // reacts to it.
        fetch(callback, null);
        shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
        // This advances the main looper by two seconds of simulated time, so that delayed work
        // posted by the screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Test
    public void twitterIsLinkedFromTheMenuThroughItsPageAndUnlinked() throws Exception {
        MenuMeActivity menu = Robolectric.buildActivity(MenuMeActivity.class).setup().get();
        menu.findViewById(R.id.TwitterConnect).performClick();
        // This is the intent the menu started for a result, and it is reused below to deliver that
        // result back.
        Intent start = shadowOf(menu).getNextStartedActivityForResult().intent;
        ServiceLinkWebActivity link = Robolectric.buildActivity(ServiceLinkWebActivity.class, start).setup().get();
        linkInWebView(link, "twitter", "Allow");
        assertTrue(link.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());
        assertTrue(SharedPreferenceManager.getInstance().isTwitterOn());

        // The result is fed back to the menu by hand, since Robolectric does not pass results
        // between the two activities.
        shadowOf(menu).receiveResult(start, Activity.RESULT_OK, shadowOf(link).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> menu.findViewById(R.id.TwitterConnect).isSelected());
        assertTrue(UserInfo.getInstance().getTwitter());

        menu.findViewById(R.id.TwitterConnect).performClick();
        // A second click opens a confirmation dialog, and Button1 in it confirms the unlink.
        ShadowDialog.getLatestDialog().findViewById(R.id.Button1).performClick();
        await(() -> !menu.findViewById(R.id.TwitterConnect).isSelected());
        assertFalse(UserInfo.getInstance().getTwitter());
    }

    @Test
    public void deniedLinkEndsWithoutResult() throws Exception {
        // The link screen is started without the menu, with only the service type as an extra.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ServiceLinkWebActivity.class)
                .putExtra(ServiceLinkWebActivity.EXTRA_LINK_TYPE, ServiceLinkWebActivity.TYPE_FACEBOOK);
        ServiceLinkWebActivity link = Robolectric.buildActivity(ServiceLinkWebActivity.class, start).setup().get();
        linkInWebView(link, "facebook", "Deny");
        assertTrue(link.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(link).getResultCode());
        assertFalse(SharedPreferenceManager.getInstance().isFacebookOn());
    }

    /**
     * Every invitation targets the same friend id, so the sends all count toward the same target
     * service.
     */
    private static InvitationActivity invitation(int target) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InvitationActivity.class)
                .putExtra(InvitationActivity.EXTRA_TARGET, target).putExtra(InvitationActivity.EXTRA_TARGET_ID, "friend1");
        return Robolectric.buildActivity(InvitationActivity.class, i).setup().get();
    }

    @Test
    public void invitationsAreSentUntilTheDaysLimit() throws Exception {
        InvitationActivity a = invitation(InvitationActivity.SEND_TO_TWITTER);
        // The first send shows the success toast.
        assertEquals(a.getString(R.string.find_friend_list_invitation_success), clickForToast(a, R.id.SendInvitationBtn));
        assertTrue(a.isFinishing());
        // Nine more sends bring the total to ten.
        for (int i = 1; i < 10; i++) {
            InvitationActivity next = invitation(InvitationActivity.SEND_TO_TWITTER);
            next.findViewById(R.id.SendInvitationBtn).performClick();
            await(next::isFinishing);
        }
        InvitationActivity over = invitation(InvitationActivity.SEND_TO_TWITTER);
        over.findViewById(R.id.SendInvitationBtn).performClick();
        await(over::isFinishing);
        // The eleventh send still finishes with RESULT_OK, and it hands the target service back in
        // EXTRA_TARGET.
        assertEquals(Activity.RESULT_OK, shadowOf(over).getResultCode());
        assertEquals(InvitationActivity.SEND_TO_TWITTER, shadowOf(over).getResultIntent().getIntExtra(InvitationActivity.EXTRA_TARGET, 0));
        // Another service still takes invitations.
        InvitationActivity other = invitation(InvitationActivity.SEND_TO_FACEBOOK);
        // Invitations to Facebook are counted separately from those to Twitter, so this one still
        // succeeds.
        assertEquals(other.getString(R.string.find_friend_list_invitation_success), clickForToast(other, R.id.SendInvitationBtn));
    }
}
