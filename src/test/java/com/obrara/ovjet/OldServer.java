package com.obrara.ovjet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrara.stub.server.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

/** The stand-in server for the old screens' tests, and a wait for the answers they get. */
final class OldServer {
    static StubServer sServer;

    /** Starts the server and sets the app up as MainEntryActivity does. */
    static synchronized void start() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Global.getInstance().SetContext(app);
        SoundManager.getInstance().Init(app);
        com.obrara.ovjet.Network.ImageManager.getInstance().Init(app);
        ObjectVisitHistoryManager.getInstance().init(app);
        if (sServer == null) sServer = StubServer.start(0);
        System.setProperty(StubServer.SETTING, sServer.getUrl());
    }

    /** Posts form fields (name, value, ...) to /herb/NAME, as the service's own tools would; returns the answer. */
    static String post(String name, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(sServer.getUrl() + "/herb/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Runs the main looper until the condition holds (the app's answers are told there). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) throw new AssertionError("no answer in time");
    }
}
