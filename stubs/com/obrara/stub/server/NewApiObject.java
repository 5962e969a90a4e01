/*
 * Stand-in for the app's server: the new generation's requests of its object, place, tag-in and photo screens (objects, services, tag-ins, tags, stamps, reports), under /api.
 */
package com.obrara.stub.server;

import com.sun.net.httpserver.HttpServer;

final class NewApiObject {

    static void register(HttpServer http) {
    }
}
