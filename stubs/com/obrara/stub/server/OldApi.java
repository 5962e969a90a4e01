/*
 * Stand-in for the app's server: the old generation's requests (NetDataManager), under /herb.
 */
package com.obrara.stub.server;

import com.sun.net.httpserver.HttpServer;

final class OldApi {

    static void register(HttpServer http) {
    }
}
