/*
 * Stand-in for the app's server: the new generation's requests of its home, feed and discovery screens (news, popular and recommended objects, search), under /api.
 */
package com.obrara.stub.server;

import com.sun.net.httpserver.HttpServer;

final class NewApiFeed {

    static void register(HttpServer http) {
    }
}
