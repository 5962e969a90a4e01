/*
 * Stand-in for the app's server: the new generation's requests (NetworkManager), under /api.
 */
package com.obrara.stub.server;

import com.sun.net.httpserver.HttpServer;

final class NewApi {

    static void register(HttpServer http) {
    }
}
