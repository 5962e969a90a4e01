/*
 * Checks that a WAP push and a location-request broadcast each end with the agent's main service
 * started with the matching command. setUp grants phone-state permission and gives the telephony
 * shadow a subscriber id and GSM phone type before each test. wapPush builds the push payload by
 * hand and is reused by other agent tests.
 */
package com.skt.wifiagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Intents to the agent's manifest receivers reach its main service. */
@RunWith(RobolectricTestRunner.class)
public class AgentReceiversTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("450051234567890");
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
    }

    /**
     * Takes the next started service, failing if none was started or if its action is not the
     * main-service start.
     */
    private Intent started() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals("com.skt.wifiagent.MAIN_SERVICE_START", started.getAction());
        return started;
    }

    /** A WAP push asking for a network-initiated location. */
    static Intent wapPush() {
        // no WSP header: the URI at offset 8, the inline string (token 0x03) at offset 18
        byte[] text = "supl%0%1000%127.0.0.1%7276%3600".getBytes(StandardCharsets.US_ASCII);
        // The array starts zero-filled, so bytes not written stay 0, including the final byte
        // after the text, which ends the inline string.
        byte[] data = new byte[19 + text.length + 1];
        System.arraycopy("celizion".getBytes(StandardCharsets.US_ASCII), 0, data, 8, 8);
        data[18] = 0x03;
        System.arraycopy(text, 0, data, 19, text.length);
        // Typed application/vnd.wap.sic, with the payload under the data extra.
        return new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").setType("application/vnd.wap.sic").putExtra("data", data);
    }

    @Test
    public void wapPushLocationRequestReachesMainService() {
        // Robolectric drops the manifest filter's MIME type, so the push is handed to the receiver
        new WappushReceiver().onReceive(app, wapPush());
        Intent started = started();
        assertEquals("NW_INIT_LOC_REQ", started.getStringExtra("CMD_ID"));
        assertEquals(1000, started.getIntExtra("sessionId", 0));
        assertEquals("127.0.0.1", started.getStringExtra("slpIp"));
        assertEquals(7276, started.getIntExtra("slpPort", 0));
    }

    @Test
    public void locationRequestReachesMainService() {
        // Sent as a broadcast, so it goes through the manifest receiver; idling the main looper
        // delivers it.
        app.sendBroadcast(new Intent("com.skt.intent.action.WIFI_LOC_REQ").putExtra("appId", "ovjet"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = started();
        assertEquals("SET_INIT_LOC_REQ", started.getStringExtra("CMD_ID"));
        // The appId is handed on to the service unchanged.
        assertEquals("ovjet", started.getStringExtra("appId"));
    }
}
