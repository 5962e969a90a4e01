/*
 * Runs PreviewMainActivity in Robolectric against a StubServer. First it sets up the rendering,
 * star-data and sound singletons the loading screen would, and seeds a Tower building with a Cafe
 * inside it. Tests wait by sleeping and idling the main looper, and cover the preview's icons and
 * zone, QR scanning and snapshots fed through the shadow camera, the ticker, the mail check before
 * the statue form, star mode, the menu and map mode. call and signIn drive NetDataManager requests
 * directly and return the first state it tells. tearDown clears the singleton state set here so
 * each test starts alike.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.NetDataManagerTest;
import com.obrara.ovjet.OpenGL.GLRenderer;
import com.obrara.ovjet.OpenGL.GLTextureManager;
import com.obrara.ovjet.OpenGL.HerbConstellation;
import com.obrara.ovjet.OpenGL.HerbMilkyway;
import com.obrara.ovjet.OpenGL.HerbMyStar;
import com.obrara.ovjet.OpenGL.HerbPlanet;
import com.obrara.ovjet.OpenGL.HerbStarData;
import com.obrara.ovjet.UIView.ObjectPreviewView;
import com.obrara.ovjet.Utilities.CameraUtil;
import com.obrara.ovjet.util.Base64Coder;
import com.obrara.stub.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen, started as the loading screen leaves things, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class PreviewMainActivityTest {

    private StubServer mServer;
    /**
     * Set by start(). tearDown pauses, stops and destroys it, so every test calls start().
     */
    private ActivityController<PreviewMainActivity> mController;

    @Before
    public void setUp() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Global.getInstance().SetContext(c);
        // Fixes the window at 480 x 800, the same size the camera tests later pass to
        // surfaceChanged.
        Global.getInstance().SetWindowSize(480, 800);
        // what the loading screen's thread sets up
        GLRenderer.getInstance().Init(c);
        GLTextureManager.getInstance().Init(c);
        HerbConstellation.getInstance().Init(c);
        HerbStarData.getInstance().Init(c);
        HerbPlanet.getInstance().Init(c);
        HerbMilkyway.getInstance().Init(c);
        HerbMyStar.getInstance().Init(c);
        SoundManager.getInstance().Init(c);
        // LocalActivityManager starts the embedded map screen through ActivityThread, whose
        // system context Robolectric leaves unset
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
        mServer = StubServer.start(0);
        // a fresh start: no corrected position or other status left from an earlier screen
        UserStatus.getInstance().reset();
        // The user stands at 37.5, 127.0 with accuracy 10. The seeded objects lie around this
        // point, and the map test expects it as the map centre.
        UserStatus.getInstance().setGPSLocation(new GeoPoint(37500000, 127000000), 10f);
        SettingInfoActivity.setGuestEulaState(c, true);
        // The Tower is 0.001 degrees east of the user, with a square outline 0.001 degrees wide
        // around its centre. The Cafe is tied to it by BuildingId 100.
        NetDataManagerTest.admin("object", "Id=100&Type=1&Name=Tower&XPos=127.001&YPos=37.5&TotalFloor=3"
                + "&ShapeList=127.0005+37.4995,127.0015+37.4995,127.0015+37.5005,127.0005+37.5005");
        NetDataManagerTest.admin("object", "Id=101&Type=2&Name=Cafe&BuildingId=100");
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        // UserStatus and NetDataManager are shared single instances. The user id, star flag,
        // signed-in user and GPS fix are cleared so the next test starts without them.
        UserStatus.getInstance().setUserId(0);
        UserStatus.getInstance().SetHasMyStar(false);
        NetDataManager.getInstance().setUser(null, null);
        mServer.stop();
        UserStatus.getInstance().setGPSLocation(null, 0);
        // what the loading screen does when the app closes
        HerbStarData.getInstance().RemoveAll();
        HerbConstellation.getInstance().RemoveAll();
        GLRenderer.getInstance().RemoveAll();
        HerbPlanet.getInstance().RemoveAll();
        HerbMilkyway.getInstance().RemoveAll();
        HerbMyStar.getInstance().RemoveAll();
    }

    private PreviewMainActivity start() {
        mController = Robolectric.buildActivity(PreviewMainActivity.class).setup();
        return mController.get();
    }

    /**
     * Each round sleeps 10 ms for background work, then runs whatever it posted to the main
     * looper.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void objectsAndTheZoneTheServerHoldsShowOnThePreview() throws Exception {
        NetDataManagerTest.admin("object", "Type=3&Name=Riverside&XPos=127.0&YPos=37.5");
        PreviewMainActivity activity = start();
        ViewGroup icons = (ViewGroup) activity.findViewById(R.id.PreviewIconLayout);
        List<String> names = new ArrayList<String>();
        // Polls up to 500 rounds until any preview icon exists, then keeps the names of every icon
        // present in that round.
        for (int round = 0; round < 500 && names.isEmpty(); round++) {
            idle(1);
            for (int i = 0; i < icons.getChildCount(); i++) {
                if (icons.getChildAt(i) instanceof ObjectPreviewView) names.add(((ObjectPreviewView) icons.getChildAt(i)).getObject().GetName());
            }
        }
        // Exactly Tower: neither the Riverside zone nor the Cafe inside the Tower gets an icon of
        // its own.
        assertEquals(Arrays.asList("Tower"), names);
        // The zone appears instead as the name over ZoneNameBg.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ZoneNameBg).getVisibility());
        assertEquals("Riverside", ((TextView) activity.findViewById(R.id.ZoneBtn1)).getText().toString());
    }

    @Test
    public void iconsOfTheObjectsTheCompassFacesAreLaidOutOnThePreview() throws Exception {
        NetDataManagerTest.admin("object", "Id=102&Type=1&Name=Library&XPos=127.0006&YPos=37.5007&TotalFloor=3"
                + "&ShapeList=127.0005+37.5006,127.0007+37.5006,127.0007+37.5008,127.0005+37.5008");
        NetDataManagerTest.admin("object", "Id=103&Type=2&Name=Reading+Room&BuildingId=102");
        PreviewMainActivity activity = start();
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.PreviewIconLayout);
        List<View> icons = new ArrayList<View>();
        // Collects afresh each round until both buildings have icons.
        for (int round = 0; round < 500 && icons.size() < 2; round++) {
            idle(1);
            icons.clear();
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof ObjectPreviewView) icons.add(layout.getChildAt(i));
            }
        }
        // the Library at a bearing of 34 degrees, the Tower at 90: both in the 60 degrees around 62
        UserStatus.getInstance().setCompass(62f, 0f);
        // Layout is requested again and the looper idled, so the icons take positions for the new
        // heading.
        layout.requestLayout();
        idle(5);

        // The window of 32 to 92 degrees holds both 34 and 90. Both icons must therefore be
        // visible, centred inside the layout, and smaller than it.
        assertEquals(2, icons.size());
        for (View icon : icons) {
            int centre = (icon.getLeft() + icon.getRight()) / 2;
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertTrue(centre + " of " + layout.getWidth(), centre > 0 && centre < layout.getWidth()
                    && icon.getWidth() < layout.getWidth() && icon.getHeight() < layout.getHeight());
        }
    }

    @Test
    public void scannedQrCodeOpensItsResultScreen() throws Exception {
        PreviewMainActivity activity = start();
        SurfaceHolder holder = ((SurfaceView) activity.findViewById(R.id.CameraView)).getHolder();
        // Calls the surface callbacks by hand, as a created 480 x 800 surface would, so the
        // activity sets up the camera read below.
        activity.surfaceCreated(holder);
        activity.surfaceChanged(holder, 0, 480, 800);
        idle(50);
        activity.findViewById(R.id.BarcodeBtn).performClick();

        // The private camera field is read so its shadow can be fed preview frames.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect frame = CameraUtil.getFramingRectInPreview();
        // Encodes the URL at the framing rectangle's size, to be painted exactly over that
        // rectangle in the frame.
        BitMatrix code = new QRCodeWriter().encode("http://example.org/menu", BarcodeFormat.QR_CODE, frame.width(), frame.height());
        // A preview frame in NV21 layout: width x height luminance bytes followed by half as many
        // chroma bytes. For 640 x 480 that is 307200 + 153600 = 460800.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, so the luminance plane is white and only the code's dark
        // modules are written below.
        Arrays.fill(data, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Each dark module becomes a 0 in the luminance plane at row frame.top + y and
                // column frame.left + x.
                if (code.get(x, y)) data[(frame.top + y) * size.width + frame.left + x] = 0;
            }
        }
        shadowOf(camera).invokePreviewCallback(data);
        Intent next = null;
        // Other started activities are popped and skipped until the BarcodeResultActivity intent
        // appears, for at most 300 rounds.
        for (int i = 0; i < 300 && (next == null || !next.getComponent().getClassName().equals(BarcodeResultActivity.class.getName())); i++) {
            idle(1);
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(BarcodeResultActivity.class.getName(), next.getComponent().getClassName());
        BarcodeResultActivity result = Robolectric.buildActivity(BarcodeResultActivity.class, next).setup().get();
        // The result screen must describe the decoded text as a URL.
        assertEquals(activity.getString(R.string.qrcode_result_desc_url), ((TextView) result.findViewById(R.id.Desc)).getText().toString());
    }

    @Test
    public void snapshotIsSavedAsAScrapWithItsPlace() throws Exception {
        NetDataManagerTest.admin("object", "Type=3&Name=Riverside&XPos=127.0&YPos=37.5");
        // A user id makes the screen run as a signed-in user rather than a guest, without a server
        // sign-in.
        UserStatus.getInstance().setUserId(7);
        PreviewMainActivity activity = start();
        SurfaceHolder holder = ((SurfaceView) activity.findViewById(R.id.CameraView)).getHolder();
        activity.surfaceCreated(holder);
        activity.surfaceChanged(holder, 0, 480, 800);
        // A long idle gives the zone and objects time to arrive before the snapshot records them.
        idle(200);

        activity.findViewById(R.id.SnapshotBtn).performClick();
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One frame of the preview's size is fed as the snapshot; only the saved image's length is
        // checked below.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        activity.findViewById(R.id.SaveScrapBtn).performClick();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            idle(1);
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(ScrapSaveActivity.class.getName(), next.getComponent().getClassName());
        // mScrapData and mScrapImage are static on ScrapActivity, so they can be read here
        // although the save screen was only requested, never built.
        assertEquals("Riverside", ScrapActivity.mScrapData.address);
        // the zone the user stands in goes with the objects in view
        assertEquals(3, ScrapActivity.mScrapData.objectList.get(0).type);
        assertTrue(ScrapActivity.mScrapImage.length > 0);
    }

    /** Sends a request and runs the UI thread until NetDataManager tells its outcome. */
    private static String call(Runnable request) throws InterruptedException {
        final List<String> states = new ArrayList<String>();
        iObserver observer = new iObserver() {
            public void update(iSubject subject) {
                states.add(subject.getState());
            }
        };
        NetDataManager.getInstance().addObserver(observer);
        request.run();
        // Up to 300 rounds. Only the first told state is awaited; later states of the same request
        // are not.
        for (int i = 0; i < 300 && states.isEmpty(); i++) idle(1);
        // Removed before returning, so this observer collects nothing from later requests.
        NetDataManager.getInstance().removeObserver(observer);
        // Throws IndexOutOfBoundsException when nothing was told in time, which fails the test.
        return states.get(0);
    }

    /** Signs a new user up (mail NAME@example.org) and in; returns how the authorization ended. */
    private static String signIn(String name, int gender) throws InterruptedException {
        final NetDataManager net = NetDataManager.getInstance();
        // The same MD5 hash of secret serves as the password for both sign-up and setUser.
        final String pwd = Base64Coder.getMD5HashString("secret");
        // The sign-up outcome is not checked; only the authorization state is returned.
        call(() -> net.reqSignUp(name, pwd, gender, name + "@example.org"));
        net.setUser(name, pwd);
        return call(() -> net.reqUserAuthorization());
    }

    @Test
    public void tickerShowsTheLatestMessageOnTheBoardOfASpaceInView() throws Exception {
        final NetDataManager net = NetDataManager.getInstance();
        signIn("bob", 0);
        // Posts to type 2, id 101, matching the Cafe seeded in setUp, and requires the upload to
        // complete.
        assertEquals("NETWORK_S_UPLOAD_MSG_COMPLETE",
                call(() -> net.reqUploadMsg(null, 0, 0, 2, 101, 0, "", "Fresh bread today", 0, 0)));
        // Signs out and clears the id, so the preview runs as a guest who must still see the
        // message.
        net.setUser(null, null);
        UserStatus.getInstance().setUserId(0);
        PreviewMainActivity activity = start();
        TextView ticker = (TextView) activity.findViewById(R.id.FirstTickerView);
        // Waits up to 500 rounds for any ticker text.
        for (int i = 0; i < 500 && ticker.getText().length() == 0; i++) idle(1);

        assertEquals("Fresh bread today", ticker.getText().toString());
    }

    @Test
    public void onlyAUserWhoConfirmedTheMailOpensTheStatueForm() throws Exception {
        final NetDataManager net = NetDataManager.getInstance();
        signIn("carol", 1);
        PreviewMainActivity activity = start();
        idle(100);
        // Just after sign-up the mail is unconfirmed, so the button shows the alert asking for
        // confirmation.
        activity.findViewById(R.id.mCreateNewSTBtn).performClick();
        assertEquals(activity.getString(R.string.msg_req_email_confirmed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the mail the sign-up sent, and its link
        String mail = read(mServer.getUrl() + "/herb/mail/sent?to=carol@example.org");
        // The greedy leading .* makes the regex capture the last href in the mail. That link is
        // then opened with a plain GET.
        read(mServer.getUrl() + mail.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"));
        // Authorizing again lets the app learn the confirmed state before the second click.
        call(() -> net.reqUserAuthorization());
        activity.findViewById(R.id.mCreateNewSTBtn).performClick();
        assertEquals(NewStatueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Plain GET that returns the whole body as UTF-8; try-with-resources closes the stream.
     */
    private static String read(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void starModeShowsTheUsersStarFromTheServer() throws Exception {
        final NetDataManager net = NetDataManager.getInstance();
        assertEquals("NETWORK_S_AUTH_SUCCESS", signIn("alice", 1));
        // Stores RA 120.5 and Dec 30.25 on the server; they are read back below through
        // GLRenderer.
        assertEquals("NETWORK_S_NEW_STAR_COMPLETE", call(() -> net.reqNewStar(120.5f, 30.25f)));
        PreviewMainActivity activity = start();
        idle(100);

        activity.findViewById(R.id.FilterStarBtn).performClick();
        // The UserStatus star flag turns on once the star is loaded, which is why tearDown turns
        // it off again.
        for (int i = 0; i < 300 && !UserStatus.getInstance().HasMyStar(); i++) idle(1);

        assertTrue(GLRenderer.getInstance().HasMyStar());
        // Compared within 1e-4, since the values were sent as floats.
        assertEquals(120.5, GLRenderer.getInstance().GetMyRa().doubleValue(), 1e-4);
        assertEquals(30.25, GLRenderer.getInstance().GetMyDec().doubleValue(), 1e-4);
    }

    @Test
    public void menuOpensSearchAndAsksAGuestToSignInForScraps() throws Exception {
        PreviewMainActivity activity = start();
        idle(100);

        activity.findViewById(R.id.MenuPopupBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PreviewMainMenu).getVisibility());
        activity.findViewById(R.id.MyScrapBtn).performClick();
        // A guest's scrap button starts nothing and shows a dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.FindBtn).performClick();
        assertEquals(SearchBaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapModeShowsTheMapAtTheUsersPlace() throws Exception {
        PreviewMainActivity activity = start();
        idle(200);

        activity.findViewById(R.id.PreviewModeBtn).performClick();
        idle(10);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.MapViewParent).getVisibility());
        // Reaches the embedded map through the activity's getMapView by reflection. The map must
        // be centred on the GPS fix from setUp, given in E6 units.
        MapView map = ReflectionHelpers.callInstanceMethod(activity, "getMapView");
        assertEquals(new GeoPoint(37500000, 127000000), map.getMapCenter());
    }
}
