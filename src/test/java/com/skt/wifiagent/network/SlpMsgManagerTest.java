/*
 * Checks SlpMsgManager's binary frames against hand-counted byte offsets, with DataOutputStream
 * and DataInputStream over in-memory buffers. One test writes a location request built from two
 * Robolectric scan results. It then reads back the length prefix, the leading header fields, the
 * access-point count and the first access point's MAC, signal and first SSID byte. The other test
 * writes a position answer byte by byte and checks the LocationResult that parseMsgPosResult
 * builds from it.
 */
package com.skt.wifiagent.network;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.net.wifi.ScanResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

/** The service agent's SLP frames. */
@RunWith(RobolectricTestRunner.class)
public class SlpMsgManagerTest {

    @Test
    public void locationRequestFrameCountsItsBodyAndPacksAccessPoints() throws Exception {
        ArrayList<ScanResult> aps = new ArrayList<ScanResult>();
        aps.add(ShadowScanResult.newInstance("home", "00:1a:2B:ff:44:55", "", -40, 2412));
        aps.add(ShadowScanResult.newInstance("shop", "66:77:88:99:aa:bb", "", -80, 2437));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The 7 passed here comes back as the int read right after the 0xBB12 field.
        new SlpMsgManager().transmitLocationRequest(new DataOutputStream(bytes), 7, "0101".getBytes(),
                1234, (short) 450, (byte) 1, "ovjet".getBytes(), (byte) 0, (byte) 0, (byte) 0,
                aps, new Location("dummy"), false, 0);
        byte[] frame = bytes.toByteArray();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
        // 107 fixed bytes after the length, 39 per access point, 1 for the GPS flag
        assertEquals(107 + 2 * 39 + 1, in.readUnsignedShort());
        // The length prefix counts every byte after itself: 107 + 78 + 1 = 186, so the whole frame
        // is 188 bytes.
        assertEquals(frame.length - 2, 107 + 2 * 39 + 1);
        assertEquals(0xBB12, in.readUnsignedShort());
        assertEquals(7, in.readInt());
        // The 2 + 4 bytes read so far plus these 100 skipped make 106, so the next byte, the
        // access-point count, is the last of the 107 fixed bytes.
        in.skipBytes(34 + 2 + 2 + 4 + 2 + 1 + 52 + 3);
        assertEquals(2, in.readUnsignedByte());
        byte[] mac = new byte[6];
        in.readFully(mac);
        // These bytes come from "2B" and "ff" in the MAC string, so upper- and lower-case hex
        // digits must both decode.
        assertEquals(0x2B, mac[2] & 0xff);
        assertEquals(0xff, mac[3] & 0xff);
        // The first record is the first scan result: its -40 reads back as a signed byte, and its
        // SSID starts right after.
        assertEquals(-40, in.readByte());
        assertEquals('h', in.readByte());
    }

    @Test
    public void positionAnswerGivesMicrodegrees() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[24]);
        // The fix type 24 is written before the reason 2, the reverse of the order of the asserts.
        out.writeByte(24);
        out.writeByte(2);
        // The wire value is ten times the microdegree value: 375250000 comes back as 37525000,
        // which is 37.525 degrees.
        out.writeInt(375250000);
        out.writeInt(1270500000);
        out.writeInt(9);
        out.writeByte(3);
        out.writeInt(0);
        out.writeShort(60);
        LocationResult result = new SlpMsgManager().parseMsgPosResult(
                new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(37525000, result.getLatitude());
        assertEquals(127050000, result.getLongitude());
        assertEquals(2, result.getReason());
        assertEquals(24, result.getFixType());
        assertEquals(3, result.getNumUsedAp());
    }
}
