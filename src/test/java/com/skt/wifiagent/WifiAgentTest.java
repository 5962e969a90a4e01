package com.skt.wifiagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.robolectric.RuntimeEnvironment;

import com.obrara.stub.slp.SlpStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

/** A location request through WifiAgent, its assist threads and the SLP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiAgentTest {

    private static final String AP1 = "00:11:22:33:44:55";
    private static final String AP2 = "66:77:88:99:aa:bb";

    private Application app;
    private SlpStub slp;
    private WifiAgent agent;
    private final BlockingQueue<int[]> updates = new LinkedBlockingQueue<int[]>();
    private final WifiLocationListener listener = new WifiLocationListener() {
        @Override
        public void onLocationUpdate(int code, int lat, int lng, int acc, int type) {
            updates.add(new int[] { code, lat, lng, acc, type });
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1, 1234);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("home", AP1, "", -40, 2412),
                ShadowScanResult.newInstance("shop", AP2, "", -80, 2437))));
        slp = SlpStub.start(0);
        // The app's start (UserLocationManager.init) already runs an agent: release it, so each
        // test starts its own on this test's scans.
        com.obrara.ovjet.locationmanager.UserLocationManager.getInstance().release();
        awaitAgentThreadsEnd();
        agent = WifiAgent.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        agent.closeWifiAgent();
        slp.stop();
        awaitAgentThreadsEnd();
    }

    private static void awaitAgentThreadsEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && agentThreadsAlive()) {
            Thread.sleep(20);
        }
    }

    private static boolean agentThreadsAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Assist")) {
                return true;
            }
        }
        return false;
    }

    /** Makes the request once the agent is idle, then delivers scan broadcasts until an update comes. */
    private int[] request() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!agent.requestLocationResult(null, 0, listener)) {
            assertTrue("agent never idle", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return next(end);
    }

    private int[] next(long end) throws InterruptedException {
        int[] update;
        while ((update = updates.poll(50, TimeUnit.MILLISECONDS)) == null) {
            assertTrue("no location update", System.currentTimeMillis() < end);
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return update;
    }

    @Test
    public void requestReturnsServersPositionOfScannedAccessPoints() throws Exception {
        agent.enableCachedLocation(false);
        slp.learn(AP1, 37.5, 127.0);
        slp.learn(AP2, 37.6, 127.2);
        int[] fix = request();
        // code 1, weights 60 (-40 dBm) and 20 (-80 dBm): 37.525, 127.05; one update per request
        assertEquals(1, fix[0]);
        assertEquals(37525000, fix[1], 1);
        assertEquals(127050000, fix[2], 1);
        assertEquals(2, fix[3]);
        assertEquals(24, fix[4]);
        Thread.sleep(300);
        assertEquals(0, updates.size());
    }

    @Test
    public void serverWithoutKnownAccessPointGivesFailureCode() throws Exception {
        agent.enableCachedLocation(false);
        int[] fix = request();
        assertEquals(5, fix[0]);
    }

    @Test
    public void cacheServesStoredFixForSameAccessPoints() throws Exception {
        agent.enableCachedLocation(true);
        slp.learn(AP1, 37.5, 127.0);
        slp.learn(AP2, 37.6, 127.2);
        long end = System.currentTimeMillis() + 20000;
        int[] first = request();
        int[] second = next(end);
        // nothing cached yet: code 98 at 0,0, and the server's fix (code 1), which is stored
        assertEquals(99, first[0] + second[0]);
        assertEquals(37525000, first[0] == 1 ? first[1] : second[1], 1);
        int[] a = request();
        int[] b = next(end + 20000);
        int[] cached = a[0] == 98 ? a : b;
        assertEquals(98, cached[0]);
        assertEquals(37525000, cached[1], 1);
        assertEquals(127050000, cached[2], 1);
    }

    /** A 3G phone out of service has no cell location; the request still gets the position. */
    @Test
    public void requestWithoutACellLocationIsAnsweredWithTheServersPosition() throws Exception {
        agent.enableCachedLocation(false);
        slp.learn(AP1, 37.5, 127.0);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        shadowOf(tm).setCellLocation(null);
        assertEquals(1, request()[0]);
    }

    /**
     * The classic agent on a mobile network, where the platform (target SDK 34) has no routes by
     * network type: a WIFI_LOC_REQ is answered with the SLP's position.
     */
    @Test
    public void locationRequestOnAMobileNetworkIsAnsweredWithTheServersPosition() throws Exception {
        slp.learn(AP1, 37.5, 127.0);
        slp.learn(AP2, 37.6, 127.2);
        mobileNetwork(false);
        app.sendBroadcast(new Intent("com.skt.intent.action.WIFI_LOC_REQ").putExtra("appId", "ovjet"));
        Intent resp = runAgentServices("com.skt.intent.action.WIFI_LOC_RESP", null);
        assertEquals(0, resp.getIntExtra("errorCause", -1));
        assertEquals(37525000, resp.getIntExtra("latitude", 0), 1);
        assertEquals(127050000, resp.getIntExtra("longitude", 0), 1);
    }

    /** With Wi-Fi up as well, a WAP push's request asks for the operator's MMS network first. */
    @Test
    public void wapPushRequestOnAMobileNetworkReachesTheServerAndIsAnswered() throws Exception {
        slp.learn(AP1, 37.5, 127.0);
        mobileNetwork(true);
        new WappushReceiver().onReceive(app, AgentReceiversTest.wapPush());
        Intent rsp = runAgentServices(null, "RSP_NW_INIT_LOC_REQ");
        assertEquals(0, rsp.getIntExtra("errorCause", -1));
        assertEquals(37500000, rsp.getIntExtra("latitude", 0), 1);
    }

    /** The system restarts the sticky main service after killing its process, with no intent. */
    @Test
    public void mainServiceRestartedWithoutAnIntentKeepsRunning() {
        Robolectric.buildService(MainControlService.class).create().get().onStartCommand(null, 0, 1);
    }

    /** An operator's SIM on a GSM phone; mobile is the active network, Wi-Fi connected or not. */
    private void mobileNetwork(boolean wifiConnected) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("450051234567890");
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifiConnected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                wifiConnected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Plays the system for the agent's services (their own process on a phone): each service the
     * app starts is created once and handed its intents, until the broadcast with the given action
     * is sent or a service has been handed the given CMD_ID; returns that intent.
     */
    private Intent runAgentServices(String broadcast, String cmdId) throws Exception {
        Map<String, ServiceController<? extends Service>> running = new HashMap<>();
        long end = System.currentTimeMillis() + 20000;
        int startId = 0;
        while (true) {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (sent.getAction() != null && sent.getAction().equals(broadcast)) {
                    return sent;
                }
            }
            Intent start = shadowOf(app).getNextStartedService();
            if (start == null) {
                assertTrue("no answer", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                continue;
            }
            String name = app.getPackageManager().resolveService(start, 0).serviceInfo.name;
            if (!running.containsKey(name)) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                running.put(name, Robolectric.buildService(type, start).create());
            }
            running.get(name).withIntent(start).startCommand(0, ++startId);
            if (cmdId != null && cmdId.equals(start.getStringExtra("CMD_ID"))) {
                return start;
            }
        }
    }
}
