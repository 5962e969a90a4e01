/*
 * Starts MainEntryActivity against a StubServer with data notices enabled and both location
 * providers on, then checks where the start leads. The outcomes are PreviewMainActivity, a
 * blocking upgrade or notice dialog, UpdateActivity downloading the release, or the network-error
 * dialog. Server config and files are placed with NetDataManagerTest.admin before each activity is
 * built. The run helper alternates idling the main looper with short sleeps so worker threads can
 * answer, and stops at the first started activity or showing dialog.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.obrara.ovjet.Network.NetDataManagerTest;
import com.obrara.stub.server.StubServer;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The start: the loading screen, the init check with the stand-in server, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainEntryActivityTest {

	private StubServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = StubServer.start(0);
		mContext = RuntimeEnvironment.getApplication();
		SettingInfoActivity.setDataPacketNoti(mContext, true);
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() {
		// Each test gets its own server, stopped here; the unreachable-server test has already
		// stopped it.
		mServer.stop();
	}

	/** Runs the UI thread (and lets the worker threads answer) until the activity starts another or a dialog shows. */
	private static Intent run(MainEntryActivity activity) throws InterruptedException {
		// Up to 300 rounds, each advancing 100 ms of looper time and then sleeping 10 ms, so
		// worker threads get real time to reply.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// peek leaves the intent queued, so a test can still read it afterwards with
			// getNextStartedActivity.
			Intent next = shadowOf(activity).peekNextStartedActivity();
			// A dialog counts only while it is showing, so one that was already dismissed does not
			// end the loop.
			if (next != null || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
				return next;
			}
			Thread.sleep(10);
		}
		return null;
	}

	private static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startReachesTheMainScreenThroughTheInitCheck() throws Exception {
		NetDataManagerTest.admin("config", "Tip=Point+the+camera+at+a+building");
		MainEntryActivity activity = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
		Intent next = run(activity);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(PreviewMainActivity.class.getName(), next.getComponent().getClassName());
		// Here the main screen is started for a result with request code 3. In the failed-loading
		// test below it is -1.
		assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// The Tip config value is shown after a "Tip : " prefix.
		assertEquals("Tip : Point the camera at a building", ((TextView) activity.findViewById(R.id.Tip)).getText().toString());
	}

	@Test
	public void forcedUpgradeStopsTheStart() throws Exception {
		// With Force=1 the upgrade message blocks the start: no activity is started, and OK
		// finishes the app.
		NetDataManagerTest.admin("config", "Version=99&Force=1&UpgradeMsg=Please+update");
		MainEntryActivity activity = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
		assertNull(run(activity));
		assertEquals("Please update", dialogMessage());
		pressOk();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void upgradeDownloadsTheServicesRelease() throws Exception {
		byte[] apk = new byte[40000];
		new Random(1).nextBytes(apk);
		// 40000 bytes from a Random seeded with 1 make the same file each run. They are uploaded
		// Base64-encoded, then URL-encoded as form data.
		NetDataManagerTest.admin("file", "Name=ovjet.apk&ImageData=" + URLEncoder.encode(Base64.getEncoder().encodeToString(apk), "UTF-8"));
		// The upgrade URL is the StubServer's address with http: replaced by herb:, followed by
		// the uploaded file's path.
		NetDataManagerTest.admin("config", "Version=99&UpgradeMsg=New+version&UpgradeUrl=" + mServer.getUrl().replace("http:", "herb:") + "/herb/file/ovjet.apk");
		// The secure setting that allows installs from outside the market is switched on before
		// the start.
		Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		MainEntryActivity activity = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
		assertNull(run(activity));
		assertEquals("New version", dialogMessage());
		pressOk();
		// Pressing OK on a non-forced upgrade opens UpdateActivity rather than finishing.
		Intent update = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage is mounted and given 1000 total, free and available blocks before the
		// download starts.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// the app's own fixed path
		File file = new File("/sdcard/ovjet/ovjet.apk");
		UpdateActivity download = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
		Intent install = null;
		// Up to 500 rounds until UpdateActivity starts its install intent.
		for (int i = 0; i < 500 && install == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			install = shadowOf(download).getNextStartedActivity();
			Thread.sleep(10);
		}
		try {
			// The install intent points at the fixed path, and the file holds exactly the uploaded
			// bytes.
			assertEquals(Uri.fromFile(file), install.getData());
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		} finally {
			// The file and both of its parent directories are deleted even if an assertion fails.
			// File.delete on a directory that is not empty just returns false.
			file.delete();
			file.getParentFile().delete();
			file.getParentFile().getParentFile().delete();
		}
	}

	@Test
	public void noticeWithForceExitStopsTheStart() throws Exception {
		NetDataManagerTest.admin("config", "Message=Closed+for+maintenance&ForceExit=1");
		MainEntryActivity activity = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
		assertNull(run(activity));
		assertEquals("Closed for maintenance", dialogMessage());
		pressOk();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unreachableServerShowsTheNetworkError() throws Exception {
		// The server is stopped before the activity is built, so the init check cannot connect.
		mServer.stop();
		MainEntryActivity activity = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
		assertNull(run(activity));
		assertEquals(mContext.getString(R.string.msg_network_err), dialogMessage());
		pressOk();
		assertTrue(activity.isFinishing());
	}

	/** The star textures can't be decoded (off the UI thread): the loading fails. */
	@Implements(BitmapFactory.class)
	public static class ShadowUndecodableBitmapFactory extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
			// Calls on the main looper still decode normally, so only decoding on other threads
			// returns null.
			return Looper.myLooper() == Looper.getMainLooper() ? ShadowBitmapFactory.decodeResource(res, id, options) : null;
		}
	}

	@Test
	@Config(shadows = ShadowUndecodableBitmapFactory.class)
	public void failedLoadingStillOpensTheMainScreenWithoutWaitingForIt() throws Exception {
		MainEntryActivity activity = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
		Intent next = run(activity);
		assertEquals(PreviewMainActivity.class.getName(), next.getComponent().getClassName());
		// Request code -1 rather than 3 is the mark of the main screen being opened after the
		// loading failed.
		assertEquals(-1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}
}
