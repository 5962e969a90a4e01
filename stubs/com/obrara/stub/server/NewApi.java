/*
 * Stand-in for the app's server: the new generation's requests (NetworkManager), under /api.
 * Requests are POSTs (form parameters, or a raw body for uploads); each answer is a JSON object
 * whose "error" field is the server's code (SERVER_ERR_*: 0 success, 10 invalid parameter,
 * 14 image upload failed) beside the fields the app's parsers read. What it is sent is kept in
 * memory, and answers are made from that.
 */
package com.obrara.stub.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

final class NewApi {

    static final int OK = 0;
    static final int INVALID_PARAM = 10;
    static final int IMAGE_UPLOAD_FAIL = 14;

    /** Uploaded images by number; served back at /api/image/N. */
    static final List<byte[]> sImages = new ArrayList<byte[]>();
    /** The log batches sent, each the JSON text the app gzipped. */
    static final List<String> sLogs = new ArrayList<String>();

    interface Api {
        /** Returns the answer's fields after "error", or throws ApiFailure. */
        String answer(Call call) throws IOException;
    }

    /** One request: its form parameters, or its body for uploads. */
    static final class Call {
        final HttpExchange mExchange;
        final Map<String, String> mParams = new HashMap<String, String>();
        byte[] mBody;

        Call(HttpExchange ex) throws IOException {
            mExchange = ex;
            mBody = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            parseQuery(ex.getRequestURI().getRawQuery());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(mBody, "UTF-8"));
            }
        }

        private void parseQuery(String q) throws IOException {
            if (q == null || q.length() == 0) {
                return;
            }
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    mParams.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }

    static void register(HttpServer http) {
        api(http, "/api/address", new Api() {
            // No map data can be had here: the area is named from the point itself.
            public String answer(Call c) throws IOException {
                double lat = number(c, "lat"), lng = number(c, "lng");
                if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                    throw error(INVALID_PARAM);
                }
                return "\"area\":{\"address1\":" + quote(String.format(Locale.US, "%.1f%s", Math.abs(lat), lat < 0 ? "S" : "N"))
                        + ",\"address2\":" + quote(String.format(Locale.US, "%.1f%s", Math.abs(lng), lng < 0 ? "W" : "E"))
                        + ",\"address3\":" + quote(String.format(Locale.US, "%.4f,%.4f", lat, lng)) + "}";
            }
        });
        api(http, "/api/logs", new Api() {
            public String answer(Call c) throws IOException {
                String json;
                try {
                    json = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(c.mBody))), "UTF-8");
                } catch (IOException e) {
                    throw error(INVALID_PARAM);
                }
                synchronized (sLogs) {
                    sLogs.add(json);
                    return "\"count\":" + sLogs.size();
                }
            }
        });
        api(http, "/api/image", new Api() {
            public String answer(Call c) throws IOException {
                if (c.mBody.length == 0) {
                    throw error(IMAGE_UPLOAD_FAIL);
                }
                int n;
                synchronized (sImages) {
                    sImages.add(c.mBody);
                    n = sImages.size() - 1;
                }
                String host = c.mExchange.getRequestHeaders().getFirst("Host");
                return "\"ImageUrl\":" + quote("http://" + host + "/api/image/" + n);
            }
        });
    }

    // ---- plumbing ----

    static void api(HttpServer http, String path, final Api api) {
        http.createContext(path, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String body;
                try {
                    if ("GET".equals(ex.getRequestMethod()) && serveImage(ex)) {
                        return;
                    }
                    try {
                        String fields = api.answer(new Call(ex));
                        body = "{\"error\":" + OK + (fields.length() > 0 ? "," + fields : "") + "}";
                    } catch (ApiFailure f) {
                        body = "{\"error\":" + f.mCode + "}";
                    }
                } catch (RuntimeException e) {
                    body = "{\"error\":1}";
                }
                byte[] out = body.getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
    }

    /** GET /api/image/N: the stored image. */
    private static boolean serveImage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/api/image/")) {
            return false;
        }
        byte[] image = null;
        try {
            int n = Integer.parseInt(path.substring("/api/image/".length()));
            synchronized (sImages) {
                image = n < sImages.size() ? sImages.get(n) : null;
            }
        } catch (NumberFormatException e) {
            // answered as not found
        }
        if (image == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, image.length);
            ex.getResponseBody().write(image);
        }
        ex.close();
        return true;
    }

    /** Thrown through Api.answer to send an error code instead of fields. */
    static final class ApiFailure extends IOException {
        final int mCode;

        ApiFailure(int code) {
            mCode = code;
        }
    }

    static ApiFailure error(int code) {
        return new ApiFailure(code);
    }

    static double number(Call c, String name) throws ApiFailure {
        try {
            return Double.parseDouble(c.mParams.get(name));
        } catch (RuntimeException e) {
            throw error(INVALID_PARAM);
        }
    }

    static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
