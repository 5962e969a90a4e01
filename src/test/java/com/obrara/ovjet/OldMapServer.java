/*
 * Test helper that starts a StubServer, stores the service settings, then signs a user up,
 * authorizes and runs the init check, waiting for each NetDataManager state in turn. It observes
 * NetDataManager and records every state it is told, and await consumes one recorded telling at a
 * time. Callers must call stop to detach the observer and shut the server.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.stub.server.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test help: the stand-in server with a signed-in user, and waiting for NetDataManager's states. */
final class OldMapServer implements iObserver {
    final StubServer server;
    /**
     * States in the order they were told. await removes each one it matches, so a state that
     * repeats must be told again before it can be awaited again.
     */
    final List<String> states = new ArrayList<String>();

    /** Starts the stand-in; costs and the joining points are the service's settings. */
    OldMapServer(String user, int points) throws Exception {
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        NetDataManager.getInstance().ResetData();
        server = StubServer.start(0);
        admin("config", "JoinPoint", String.valueOf(points), "Cost2", "5", "Cost8", "10", "Cost10", "7");
        NetDataManager net = NetDataManager.getInstance();
        // Registered before the first request, so no state told during sign-up is missed.
        net.addObserver(this);
        net.reqSignUp(user, "pw", 0, user + "@example.com");
        await("NETWORK_S_SIGNUP_COMPLETE");
        net.setUser(user, "pw");
        net.reqUserAuthorization();
        await("NETWORK_S_AUTH_SUCCESS");
        net.reqInitCheck();
        await("NETWORK_S_INITCHECK_COMPLETE");
    }

    /** Stores the service's own data (/herb/admin/NAME) and returns the answer. */
    String admin(String name, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv holds name/value pairs, and only the values are URL-encoded. The config call above
        // becomes JoinPoint=...&Cost2=5&Cost8=10&Cost10=7.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/herb/admin/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Runs the main looper until NetDataManager tells the state (each telling is awaited once). */
    void await(String state) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and a main-looper idle, about five seconds.
        for (int i = 0; i < 500 && !states.contains(state); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // remove both checks for the state and consumes it. On failure the message lists every
        // state that was told.
        assertTrue(state + " not told; told " + states, states.remove(state));
    }

    void stop() {
        NetDataManager.getInstance().removeObserver(this);
        server.stop();
    }

    @Override
    public void update(iSubject subject) {
        states.add(subject.getState());
    }
}
