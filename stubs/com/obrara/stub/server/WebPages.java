/*
 * Stand-in for the app's web sign-in pages (/account/...), which are not rebuilt here: the
 * mobile sign-in that TwitterWebViewActivity posts to answers with a plain page naming the user, and
 * the QR sign-in that BarcodeResultActivity posts a service code's id to names the user and the id.
 */
package com.obrara.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

final class WebPages {

    static void register(HttpServer http) {
        http.createContext("/account/loginmobile", WebPages::loginMobile);
        http.createContext("/account/loginqr", WebPages::loginMobile);
    }

    private static void loginMobile(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8").replace("&", "&amp;").replace("<", "&lt;"));
                }
            }
        }
        String name = form.getOrDefault("name", "");
        String html = ex.getRequestURI().getPath().endsWith("loginqr")
                ? "<html><body><p>Code " + form.get("id") + ": signed in as " + (name.isEmpty() ? "a guest" : name) + ".</p></body></html>"
                : "<html><body><p>Signed in as " + name + ".</p><p>Linking other services is not available on this stand-in.</p></body></html>";
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
