package com.skt.wifiagent.assist;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The phone's fields in the agent's location request. */
@RunWith(RobolectricTestRunner.class)
public class Celizion4UtilityTest {

    /** A line number with the country code is the same subscriber as its local form. */
    @Test
    public void internationalLineNumberGivesTheMsidOfItsLocalForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setLine1Number("01012345678");
        byte[] local = Celizion4Utility.encryptMsid(app, false);
        phone.setLine1Number("+821012345678");
        assertArrayEquals(local, Celizion4Utility.encryptMsid(app, false));
    }

    /** An SSID in Korean letters is sent with all its bytes. */
    @Test
    public void koreanSsidIsSentWhole() {
        String ssid = "\uCE74\uD398 \uC640\uC774\uD30C\uC774";
        assertArrayEquals(Arrays.copyOf(ssid.getBytes(), 32), Celizion4Utility.encodeSsid(ssid));
    }
}
