/*
 * Runs NetDataManager's requests against a StubServer started for each test and records every
 * state the manager notifies to its observers. The manager is a process-wide singleton, so setUp
 * clears its user and data and tearDown detaches the observer. A test seeds the server through
 * admin(), fires a request and then calls next() once per expected state. next() pumps the
 * Robolectric main looper, because the notifications are delivered there.
 */
package com.obrara.ovjet.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.UserStatus;
import com.obrara.ovjet.iObserver;
import com.obrara.ovjet.iSubject;
import com.obrara.ovjet.util.Base64Coder;
import com.obrara.stub.server.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NetDataManager's request/notify path against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetDataManagerTest {

	private StubServer mServer;
	/**
	 * The same singleton is shared by all tests, which is why setUp resets it.
	 */
	private final NetDataManager mNet = NetDataManager.getInstance();
	/**
	 * States are kept in arrival order, so next() can hand them out one at a time.
	 */
	private final List<String> mStates = new ArrayList<String>();
	private final iObserver mObserver = new iObserver() {
		public void update(iSubject subject) {
			mStates.add(subject.getState());
		}
	};

	@Before
	public void setUp() throws Exception {
		Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
		mServer = StubServer.start(0);
		// Both user fields are cleared so no test inherits a login from an earlier one.
		mNet.setUser(null, null);
		mNet.ResetData();
		mNet.addObserver(mObserver);
	}

	@After
	public void tearDown() {
		// Without this the singleton would go on adding to this test instance's list during later
		// tests.
		mNet.removeObserver(mObserver);
		mServer.stop();
	}

	/** Stores the service's own data in the stand-in, as its operator would. */
	public static void admin(String what, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Global.getServerUrl() + "/herb/admin/" + what).openConnection();
		// With output enabled, HttpURLConnection sends the request as a POST and the form becomes
		// its body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Asking for the response code sends the request; any answer other than 200 fails the test
		// at once.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	/** Runs the UI thread until the next state is told; returns it. */
	private String next() throws InterruptedException {
		// The state returned is the first one after this count, not the latest, so two states
		// arriving together are read by two calls.
		int seen = mStates.size();
		// At most 500 rounds of 10 ms, about five seconds, before the test gives up.
		for (int i = 0; i < 500 && mStates.size() == seen; i++) {
			Thread.sleep(10);
			// Idling the main looper runs the tasks the manager posted, which is where the
			// observer is called.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no state told", mStates.size() > seen);
		return mStates.get(seen);
	}

	@Test
	public void initCheckReadsWhatTheServerHolds() throws Exception {
		// The form is URL-encoded, so "+" arrives as a space, and Cost8 sets the cost read back by
		// getObjectCost(8).
		admin("config", "Tip=Look+up&Message=Maintenance+at+night&Cost8=3");
		mNet.reqInitCheck();
		// assertSame compares references, so it passes only if the notified state is the same
		// String object as this literal.
		assertSame("NETWORK_S_INITCHECK_COMPLETE", next());
		assertEquals(Global.NERR_SUCCESS, mNet.getError());
		assertEquals("Look up", mNet.getTip());
		assertEquals("Maintenance at night", mNet.getInitCheckMessage());
		assertEquals(3, mNet.getObjectCost(8));
		// No upgrade field was stored, so the value read back is 0.
		assertEquals(0, mNet.getInitCheckUpgrade());
	}

	@Test
	public void signUpThenAuthorizeWithWhatWasStored() throws Exception {
		// The password is sent as its MD5 hash, and the same hash is used for the later login.
		String pwd = Base64Coder.getMD5HashString("secret");
		mNet.reqSignUp("alice", pwd, 1, "alice@example.org");
		assertSame("NETWORK_S_SIGNUP_COMPLETE", next());
		// Same name with a different e-mail: the server refuses on the name alone.
		mNet.reqSignUp("alice", pwd, 1, "other@example.org");
		assertSame("NETWORK_S_SIGNUP_FAIL", next());
		assertEquals(Global.NERR_DUPLICATED_USER_NAME, mNet.getError());

		mNet.setUser("alice", Base64Coder.getMD5HashString("wrong"));
		mNet.reqUserAuthorization();
		assertSame("NETWORK_S_AUTH_FAIL", next());
		assertEquals(Global.NERR_AUTH_FAIL, mNet.getError());

		mNet.setUser("alice", pwd);
		mNet.reqUserAuthorization();
		assertSame("NETWORK_S_AUTH_SUCCESS", next());
		// A successful login leaves a positive user id in UserStatus, and reqGetUserId must return
		// that same id.
		assertTrue(UserStatus.getInstance().getUserId() > 0);
		mNet.reqGetUserId("alice");
		assertSame("NETWORK_S_GET_USER_ID_COMPLETE", next());
		assertEquals(UserStatus.getInstance().getUserId(), ((Integer) mNet.getResultData()).intValue());
	}

	@Test
	public void previewListsAndObjectInfoComeFromTheStore() throws Exception {
		admin("object", "Type=1&Name=Tower&XPos=127.03&YPos=37.51&TotalFloor=20");
		admin("object", "Type=8&Name=Bronze+Horse&XPos=127.031&YPos=37.512&ShapeList=127.03+37.51,127.04+37.51,127.04+37.52");
		// This object lies far outside the requested area, and the size check below shows it is
		// left out.
		admin("object", "Type=1&Name=Far+Away&XPos=129.0&YPos=35.1");
		mNet.ReqPreviewInfo(37.51, 127.03, 0.5, 50);
		// the answer goes into the lists only on the UI thread, which draws them
		Thread.sleep(500);
		// After half a second the answer has arrived but has not yet been applied, because the
		// main looper has not run.
		assertTrue(mNet.getPreviewBuildingList().isEmpty());
		assertSame("BDSTATE_PREIVEW", next());
		assertEquals(1, mNet.getPreviewBuildingList().size());
		BuildingObject tower = mNet.getPreviewBuildingList().get(0);
		assertEquals("Tower", tower.GetName());
		// 37.51° is 37510000 in microdegrees; the delta of 1 allows for rounding in the
		// conversion.
		assertEquals(37510000, tower.getLocation().getLatitudeE6(), 1);
		assertEquals("Bronze Horse", mNet.getPreviewStatueList().get(0).GetName());

		mNet.ReqObjectInfo(HerbObject.OBJECT_TYPE_BUILDING, tower.GetID());
		assertSame("BDSTATE_OBJECT_INFO", next());
		assertNotNull(mNet.GetBuildingByID(tower.GetID()));
		// No object was stored with id 9999, so the lookup fails with NERR_NOT_EXIST_OBJECT.
		mNet.ReqObjectInfo(HerbObject.OBJECT_TYPE_BUILDING, 9999);
		assertSame("BDSTATE_OBJECT_INFO_ERROR", next());
		assertEquals(Global.NERR_NOT_EXIST_OBJECT, mNet.getError());
	}

	@Test
	public void unreachableServerFailsWithHostError() throws Exception {
		// Stopping the server first means the request cannot connect, and the failure is reported
		// as NERR_HOST_FAIL.
		mServer.stop();
		mNet.reqInitCheck();
		assertSame("NETWORK_S_INITCHECK_FAIL", next());
		assertEquals(Global.NERR_HOST_FAIL, mNet.getError());
	}
}
