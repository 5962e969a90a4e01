/*
 * Stand-in for the app's web sign-in pages (/account/...), which are not rebuilt here: the
 * mobile sign-in that TwitterWebViewActivity posts to answers with a plain page naming the user.
 */
package com.obrara.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

final class WebPages {

    static void register(HttpServer http) {
        http.createContext("/account/loginmobile", WebPages::loginMobile);
    }

    private static void loginMobile(HttpExchange ex) throws IOException {
        String name = "";
        try (InputStream in = ex.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0 && pair.substring(0, i).equals("name")) {
                    name = URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                }
            }
        }
        String html = "<html><body><p>Signed in as " + name.replace("&", "&amp;").replace("<", "&lt;")
                + ".</p><p>Linking other services is not available on this stand-in.</p></body></html>";
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
