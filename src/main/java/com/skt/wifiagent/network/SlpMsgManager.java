package com.skt.wifiagent.network;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Build;

import com.skt.wifiagent.AgentParam;
import com.skt.wifiagent.Utility;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds and reads the SLP frames of the service agent. Every frame is big-endian: u16 length of
 * what follows, u16 message id, body. The location request 0xBB12 has the layout of the assist
 * package's request; its answer 0xBB13 the assist answer's body. Keep-alive 0x2F22 and install
 * report 0x2F20 carry the MSISDN and are acked by 0x2F23 / 0x2F21 with a result byte.
 * The transmit methods log a write failure: the reader then times out.
 */
public class SlpMsgManager {

	private static final String TAG = "SlpMsgManager";

	public static final int MSG_LOC_REQ = 0xBB12;
	public static final int MSG_INSTALL_RPT = 0x2F20;
	public static final int MSG_KEEP_ALIVE = 0x2F22;

	private boolean mLogFlag = false;

	public SlpMsgManager() {
	}

	public SlpMsgManager(Context context) {
		mLogFlag = Utility.getLogFlag(context);
	}

	public void transmitLocationRequest(DataOutputStream out, int sessionId, byte[] msisdn, int cid,
			short mcc, byte netType, byte[] appId, byte posType, byte algorithm, byte filterAlgo,
			ArrayList<ScanResult> scanResults, Location gps, boolean gpsFix, int numSat) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(buffer);
		try {
			body.writeShort(MSG_LOC_REQ);
			body.writeInt(sessionId);
			body.write(fixed(msisdn, 18));
			body.write(fixed(Build.MODEL.getBytes(), 16));
			body.writeShort(AgentParam.SLP_IF_VERSION);
			body.write(new byte[2]);
			body.writeInt(cid);
			body.writeShort(mcc);
			body.writeByte(netType);
			body.write(fixed(appId, 52));
			body.writeByte(posType);
			body.writeByte(algorithm);
			body.writeByte(filterAlgo);
			int count = Math.min(scanResults.size(), 128);
			body.writeByte(count);
			for (int i = 0; i < count; i++) {
				ScanResult ap = scanResults.get(i);
				String[] hex = ap.BSSID.split(":");
				for (int j = 0; j < 6; j++) {
					body.writeByte(Integer.parseInt(hex[j], 16));
				}
				body.writeByte(ap.level);
				body.write(fixed(ap.SSID == null ? new byte[0] : ap.SSID.getBytes(), 32));
			}
			body.writeByte(gpsFix ? 1 : 0);
			if (gpsFix) {
				body.writeInt((int) (gps.getLatitude() * 1e6));
				body.writeInt((int) (gps.getLongitude() * 1e6));
				body.writeByte(numSat);
				body.writeInt((int) gps.getAccuracy());
			}
			send(out, buffer.toByteArray());
		} catch (IOException e) {
			Utility.logout(TAG, "e", "location request not sent: " + e.getMessage(), mLogFlag, false);
		}
	}

	/** The MSISDN, then the saved location data file (u16 length and its bytes, at most 4096). */
	public void transmitKeepAlive(DataOutputStream out, byte[] msisdn, String locDataFile) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(buffer);
		try {
			body.writeShort(MSG_KEEP_ALIVE);
			body.write(fixed(msisdn, 16));
			byte[] data = new byte[0];
			File file = new File(locDataFile);
			if (file.isFile()) {
				data = new byte[(int) Math.min(file.length(), 4096)];
				FileInputStream in = new FileInputStream(file);
				try {
					new DataInputStream(in).readFully(data);
				} finally {
					in.close();
				}
			}
			body.writeShort(data.length);
			body.write(data);
			send(out, buffer.toByteArray());
		} catch (IOException e) {
			Utility.logout(TAG, "e", "keep-alive not sent: " + e.getMessage(), mLogFlag, false);
		}
	}

	public void transmitInstallNoti(DataOutputStream out, byte[] msisdn) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream body = new DataOutputStream(buffer);
			body.writeShort(MSG_INSTALL_RPT);
			body.write(fixed(msisdn, 16));
			send(out, buffer.toByteArray());
		} catch (IOException e) {
			Utility.logout(TAG, "e", "install report not sent: " + e.getMessage(), mLogFlag, false);
		}
	}

	/** Reads the answer's body after its length and id; coordinates come as 1e-7 degrees. */
	public LocationResult parseMsgPosResult(DataInputStream in) throws IOException {
		in.readFully(new byte[24]);
		int msgType = in.readUnsignedByte();
		int resultCode = in.readUnsignedByte();
		int lat = in.readInt() / 10;
		int lng = in.readInt() / 10;
		in.readInt(); // sequence
		int level = in.readUnsignedByte();
		in.readInt(); // server time
		in.readShort(); // periodic delay
		return new LocationResult(lat, lng, resultCode, msgType, level, level);
	}

	public int parseMsgKeepAliveAck(DataInputStream in) throws IOException {
		return in.readUnsignedByte();
	}

	public int parseMsgInstallRptAck(DataInputStream in) throws IOException {
		return in.readUnsignedByte();
	}

	private static void send(DataOutputStream out, byte[] frame) throws IOException {
		out.writeShort(frame.length);
		out.write(frame);
		out.flush();
	}

	private static byte[] fixed(byte[] value, int size) {
		byte[] bytes = new byte[size];
		if (value != null) {
			System.arraycopy(value, 0, bytes, 0, Math.min(value.length, size));
		}
		return bytes;
	}
}
