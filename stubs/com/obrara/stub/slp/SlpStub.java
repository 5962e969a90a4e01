/*
 * Stand-in for the location server (SLP) of the Wi-Fi positioning agent (com.skt.wifiagent), which
 * is another company's server and is not rebuilt: a small TCP server on 127.0.0.1 that reads the
 * agent's frames and answers them. A location request is answered with the signal-weighted mean
 * of the positions it was told for the BSSIDs sent (learn), keep-alive and install reports with
 * an ack.
 *
 * Frames are big-endian: u16 length of what follows, u16 message id, body.
 * Location request 0xBB12: i32 session, profile[34], u16 version, mpc[2], i32 cell, i16 mcc,
 *   u8 net, app[52], u8 x3, u8 nAP, nAP x {bssid[6], i8 rssi, ssid[32]}, u8 hasGps [, ...].
 * Answer 0xBB13 (49 bytes in all): reserved[24], u8 type (24: Wi-Fi fix), u8 result (0 ok,
 *   2 no known access point), i32 lat*1e7, i32 lng*1e7, i32 seq, u8 level (access points used),
 *   i32 time (s), i16 periodic delay (s).
 * Keep-alive 0x2F22 and install report 0x2F20 get the ack 0x2F23 / 0x2F21 with u8 result 0.
 */
package com.obrara.stub.slp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SlpStub implements Runnable {

    /** The settings the agent reads its SLP address from. */
    public static final String HOST = "ovjet.slp.host";
    public static final String PORT = "ovjet.slp.port";

    private final ServerSocket mServer;
    private final Map<String, double[]> mKnown = new ConcurrentHashMap<String, double[]>();
    private final AtomicInteger mSeq = new AtomicInteger();
    private volatile short mPeriodicDelay;

    private SlpStub(int port) throws IOException {
        mServer = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts on the given port (0: any free one) and points the agent's settings at it. */
    public static SlpStub start(int port) throws IOException {
        SlpStub stub = new SlpStub(port);
        Thread thread = new Thread(stub, "SlpStub");
        thread.setDaemon(true);
        thread.start();
        System.setProperty(HOST, "127.0.0.1");
        System.setProperty(PORT, String.valueOf(stub.getPort()));
        return stub;
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** Tells the server where an access point stands. */
    public void learn(String bssid, double lat, double lng) {
        mKnown.put(bssid.toLowerCase(Locale.US), new double[] { lat, lng });
    }

    /** The delay, in seconds, the answers ask the agent to wait before its next network fix. */
    public void setPeriodicDelay(int seconds) {
        mPeriodicDelay = (short) seconds;
    }

    public void stop() {
        try {
            mServer.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public void run() {
        while (!mServer.isClosed()) {
            try {
                Socket socket = mServer.accept();
                try {
                    serve(socket);
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                // a closed server or a dropped client: go on with the next one
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        socket.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        int len = in.readUnsignedShort();
        byte[] frame = new byte[len];
        in.readFully(frame);
        DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(frame));
        int id = body.readUnsignedShort();
        if (id == 0xBB12) {
            answerLocation(body, out);
        } else if (id == 0x2F22 || id == 0x2F20) {
            out.writeShort(3);
            out.writeShort(id + 1);
            out.writeByte(0);
        }
        out.flush();
    }

    private void answerLocation(DataInputStream body, DataOutputStream out) throws IOException {
        body.skipBytes(4 + 34 + 2 + 2 + 4 + 2 + 1 + 52 + 3);
        int count = body.readUnsignedByte();
        double sumLat = 0, sumLng = 0, sumWeight = 0;
        int used = 0;
        for (int i = 0; i < count; i++) {
            byte[] mac = new byte[6];
            body.readFully(mac);
            int rssi = body.readByte();
            body.skipBytes(32);
            double[] pos = mKnown.get(String.format(Locale.US, "%02x:%02x:%02x:%02x:%02x:%02x",
                    mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]));
            if (pos != null) {
                // a stronger signal (closer to 0 dBm) weighs more
                double weight = Math.max(1, 100 + rssi);
                sumLat += pos[0] * weight;
                sumLng += pos[1] * weight;
                sumWeight += weight;
                used++;
            }
        }
        boolean found = used > 0;
        out.writeShort(49);
        out.writeShort(0xBB13);
        out.write(new byte[24]);
        out.writeByte(24);
        out.writeByte(found ? 0 : 2);
        out.writeInt(found ? (int) Math.round(sumLat / sumWeight * 1e7) : 0);
        out.writeInt(found ? (int) Math.round(sumLng / sumWeight * 1e7) : 0);
        out.writeInt(mSeq.incrementAndGet());
        out.writeByte(Math.min(used, 255));
        out.writeInt((int) (System.currentTimeMillis() / 1000));
        out.writeShort(mPeriodicDelay);
    }
}
