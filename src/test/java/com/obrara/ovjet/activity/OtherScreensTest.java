/*
 * Exercises several smaller screens under Robolectric: each test builds an activity, drives it
 * mostly by clicks and checks what it shows or how it ends. A fresh StubServer is started before
 * each test and stopped after it, so the screens that use the network (the banner's image upload
 * and the update download) talk to it. Robolectric runs posted layout and delayed work only when
 * told to, so the tests idle the main looper after view changes. Asynchronous answers are awaited
 * with SignInActivityTest.await. The tests share only singletons such as NetworkManager and
 * SharedPreferenceManager.
 */
package com.obrara.ovjet.activity;

import static com.obrara.ovjet.activity.SignInActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ClickAction;
import com.obrara.ovjet.data.IntroBanner;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.ImageUploadParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.widget.FIconTextView;
import com.obrara.stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and tearDown stops it, so nothing served in one test is
        // left running for the next.
        mServer = StubServer.start(0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void iconRowGrowsWhenItGetsItsIcon() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FIconTextView row = new FIconTextView(a);
        row.setText("3");
        a.setContentView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Idling runs the pending layout pass. Until it runs, getHeight is still 0 and the
        // comparison below would mean nothing.
        shadowOf(Looper.getMainLooper()).idle();
        int textOnly = row.getHeight();
        // Adding the drawable must make the wrap-content row taller than it was with the text
        // alone. A second idle is needed so that the new layout is measured before the height is
        // read.
        row.setImage(R.drawable.a_feed_btn_place_animation_1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row.getHeight() > textOnly);
    }

    @Test
    public void guideFromTheMenuStepsThroughItsPages() throws Exception {
        MenuMeActivity menu = Robolectric.buildActivity(MenuMeActivity.class).setup().get();
        // The UserGuide button starts the guide. Its intent is taken from the shadow and used to
        // build InformationActivity with the same extras.
        menu.findViewById(R.id.UserGuide).performClick();
        Intent guide = shadowOf(menu).getNextStartedActivity();
        InformationActivity a = Robolectric.buildActivity(InformationActivity.class, guide).setup().get();
        ViewPager pages = a.findViewById(R.id.PageView);
        // There are six right-arrow clicks, yet the assertions expect index 5 with the right arrow
        // hidden and the left one shown. So paging has to stop at the last page rather than run
        // past it.
        for (int i = 0; i < 6; i++) {
            a.findViewById(R.id.RightBtn).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, pages.getCurrentItem());
        assertEquals(View.GONE, a.findViewById(R.id.RightBtn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.LeftBtn).getVisibility());
    }

    /** An image the stand-in stores and serves back, as a banner's picture would be. */
    private String uploadedImage() throws Exception {
        // A 70x100 PNG written to a temp file is uploaded through the real NetworkManager.
        // ImageUploadParser fills mImageUrl from the server's answer, and the banner later loads
        // that URL.
        File f = File.createTempFile("banner", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(70, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageUploadParser p = new ImageUploadParser();
        // A one-element array lets the anonymous listener set a flag that the await lambda reads.
        // It is set on any event, errors included, so await ends either way and p.mImageUrl is
        // returned as the parser left it.
        boolean[] done = { false };
        NetworkManager.getInstance().reqUploadImage(new NetworkEventListener() {
            public void onNetworkEvent(String event, int err, DataParser parser) {
                done[0] = true;
            }

            public void onProgress(DataParser parser, int percent) {
            }
        }, f.getPath(), p);
        await(() -> done[0]);
        return p.mImageUrl;
    }

    /**
     * Builds a banner popup whose picture is freshly uploaded and whose click action type is the
     * given string. The banner is passed under the ExtraIntroBanner extra.
     */
    private BannerPopupActivity banner(String action) throws Exception {
        IntroBanner b = new IntroBanner();
        b.mImage = uploadedImage();
        b.mAction = new ClickAction();
        b.mAction.mActionType = action;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BannerPopupActivity.class).putExtra("ExtraIntroBanner", b);
        BannerPopupActivity a = Robolectric.buildActivity(BannerPopupActivity.class, i).setup().get();
        // Half a second of looper time lets delayed work posted by the popup run. After that,
        // await polls until CloseBtn exists, so the popup's layout is in place before the caller
        // clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> a.findViewById(R.id.CloseBtn) != null);
        return a;
    }

    @Test
    public void bannerShowsItsPictureAndATapWithAnActionAnswers() throws Exception {
        // With action type "original" the popup answers a tap on the image by finishing with
        // RESULT_OK.
        BannerPopupActivity a = banner("original");
        assertNotNull(((android.widget.ImageView) a.findViewById(R.id.BannerImg)).getDrawable());
        a.findViewById(R.id.BannerImg).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // With "none" a tap on the image does nothing. Only the don't-show button ends this popup,
        // and it stores a nonzero value for the one-day suppression.
        BannerPopupActivity none = banner("none");
        none.findViewById(R.id.BannerImg).performClick();
        assertTrue(!none.isFinishing());
        none.findViewById(R.id.DontVisibleBtn).performClick();
        assertTrue(none.isFinishing());
        assertNotEquals(0, SharedPreferenceManager.getInstance().getDontVisiblePopupOneDay());
    }

    @Test
    public void updateThatCantBeFetchedSaysSoAndEnds() throws Exception {
        // The URL names a path the server has no file for, so the download fails. The screen must
        // then show a dialog whose Button1 finishes it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra(UpdateActivity.EXTRA_URL, mServer.getUrl() + "/missing/ovjet.apk");
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class, i).setup().get();
        // The condition also requires Button1 to exist, so the click below never lands on null.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.Button1) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.Button1).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void testScreenTellsTheStoredRegistration() {
        // The id is stored before the screen is built, because the assertion runs right after
        // setup and expects TextView2 to already show it.
        SharedPreferenceManager.getInstance().setRegistrationId("rid-1");
        TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("rid-1", ((TextView) a.findViewById(R.id.TextView2)).getText().toString());
    }
}
