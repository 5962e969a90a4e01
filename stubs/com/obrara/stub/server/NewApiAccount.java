/*
 * Stand-in for the app's server: the new generation's requests of its account and settings screens (sign in and up, checks, settings, relations to third parties), under /api.
 */
package com.obrara.stub.server;

import com.sun.net.httpserver.HttpServer;

final class NewApiAccount {

    static void register(HttpServer http) {
    }
}
