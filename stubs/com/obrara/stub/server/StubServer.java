/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine
 * (the JDK's com.sun.net.httpserver) that keeps what it is sent in memory and answers from it.
 * The old generation's requests (NetDataManager) go to /herb, the new generation's
 * (NetworkManager) to /api.
 */
package com.obrara.stub.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

public final class StubServer {

    /** The setting the app reads its server's base URL from (Global.getServerUrl()). */
    public static final String SETTING = "ovjet.server";

    private final HttpServer mHttp;

    private StubServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.setExecutor(Executors.newFixedThreadPool(4));
        OldApi.register(mHttp);
        NewApi.register(mHttp);
        NewApiAccount.register(mHttp);

        NewApiFeed.register(mHttp);

        NewApiTalk.register(mHttp);

        NewApiObject.register(mHttp);
        NewApiUsers.register(mHttp);

        WebPages.register(mHttp);
    }

    /**
     * Starts a server on the given port (0: any free one) and points the app's setting at it.
     */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.mHttp.start();
        System.setProperty(SETTING, server.getUrl());
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** Runs the stand-in on its own: {@code StubServer [port]} (default 8080). */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.getUrl());
    }
}
