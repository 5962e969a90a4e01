/*
 * Stand-in for the app's server: the new generation's requests of its talk, notification and relation screens (talk rooms, threads, comments, likes, follows), under /api.
 */
package com.obrara.stub.server;

import com.sun.net.httpserver.HttpServer;

final class NewApiTalk {

    static void register(HttpServer http) {
    }
}
