/*
 * Stand-in for the app's server: the new generation's requests of its account and settings screens (sign in and up, checks, settings, relations to third parties), under /api.
 * Users live here, in memory; other areas reach them through user(Call) and sUsers (package-private).
 * The text messages and the third-party sign-in services (Twitter, me2day, Facebook) are not
 * rebuilt: a key "sent" to a phone is kept and shown at /api/tel/sent?tel=N, and each service's
 * link page is a plain page whose Allow and Deny links go to the app's callback. The push
 * registration id a sign-out sends is released from its user: /api/push/released?rid=R names them.
 */
package com.obrara.stub.server;

import static com.obrara.stub.server.NewApi.INVALID_PARAM;
import static com.obrara.stub.server.NewApi.error;
import static com.obrara.stub.server.NewApi.quote;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.obrara.stub.server.NewApi.Api;
import com.obrara.stub.server.NewApi.Call;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

final class NewApiAccount {

    static final int UNKNOWN_USER = 5;
    static final int AUTH_FAIL = 11;
    static final int DUPLICATED_NAME = 21;
    static final int INVALID_NAME = 22;
    static final int INVITE_LIMIT = 1000;

    /** Invitations one user may send a day through one third-party service. */
    static final int INVITES_A_DAY = 10;

    static final String[] THIRD_PARTIES = { "tel", "twitter", "me2day", "facebook" };

    static final class User {
        int mId;
        /** The same user in NewStore, which the other areas list and find by token. */
        NewStore.Item mItem;
        String mName, mNickname, mPw, mEmail;
        /** Constants.SETTING_* bits. */
        int mSetting;
        final Set<String> mLinked = new HashSet<String>();
        String mTel, mPendingTel, mAuthKey;
        final List<String> mInvites = new ArrayList<String>();
        final List<Long> mInviteTimes = new ArrayList<Long>();
    }

    static final List<User> sUsers = new ArrayList<User>();
    /** Access token to its user. */
    private static final Map<String, User> sTokens = new HashMap<String, User>();
    /** Phone number to the last text sent to it. */
    private static final Map<String, String> sTexts = new HashMap<String, String>();
    /** Push registration ids that sign-outs sent, each to the name of the user it no longer gets pushes for. */
    private static final Map<String, String> sReleasedRids = new HashMap<String, String>();
    private static final SecureRandom sRandom = new SecureRandom();

    /** The user whose token the request carries, or null. */
    static User user(Call c) {
        synchronized (sUsers) {
            return sTokens.get(c.mExchange.getRequestHeaders().getFirst("X-Token"));
        }
    }

    private static User signedIn(Call c) throws IOException {
        User u = user(c);
        if (u == null) {
            throw error(AUTH_FAIL);
        }
        return u;
    }

    private static User byName(String name) {
        for (User u : sUsers) {
            if (u.mName.equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    private static User byNickname(String nick) {
        for (User u : sUsers) {
            if (u.mNickname != null && u.mNickname.equalsIgnoreCase(nick)) {
                return u;
            }
        }
        return null;
    }

    private static User byEmail(String email) {
        for (User u : sUsers) {
            if (u.mEmail != null && u.mEmail.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private static String param(Call c, String name) throws IOException {
        String v = c.mParams.get(name);
        if (v == null || v.length() == 0) {
            throw error(INVALID_PARAM);
        }
        return v;
    }

    // The same rules the sign-up form checks before it asks.
    private static void checkName(String id) throws IOException {
        if (!id.matches("[a-zA-Z0-9_-]{4,16}")) {
            throw error(INVALID_NAME);
        }
        if (byName(id) != null) {
            throw error(DUPLICATED_NAME);
        }
    }

    private static void checkNickname(String nick) throws IOException {
        if (!nick.matches("[a-zA-Z0-9_\uAC00-\uD7A3]{2,8}")) {
            throw error(INVALID_NAME);
        }
        if (byNickname(nick) != null) {
            throw error(DUPLICATED_NAME);
        }
    }

    private static void checkEmail(String email, User self) throws IOException {
        if (!email.matches("[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9.-]+")) {
            throw error(INVALID_NAME);
        }
        User owner = byEmail(email);
        if (owner != null && owner != self) {
            throw error(DUPLICATED_NAME);
        }
    }

    /** A new token for the user: SignInResultParser's "result". */
    private static String signInResult(User u) {
        String token = UUID.randomUUID().toString();
        sTokens.put(token, u);
        u.mItem.mToken = token;
        return "\"result\":{\"user_id\":" + u.mId + ",\"token\":" + quote(token)
                + ",\"secret\":" + quote(UUID.randomUUID().toString()) + ",\"email\":" + quote(u.mEmail)
                + ",\"user\":{\"id\":" + u.mId + ",\"name\":" + quote(u.mName) + ",\"nickname\":" + quote(u.mNickname)
                + ",\"email\":" + quote(u.mEmail) + "}}";
    }

    /** Runs the answer with the users locked. */
    private static void account(HttpServer http, String path, final Api api) {
        NewApi.api(http, path, new Api() {
            public String answer(Call c) throws IOException {
                synchronized (sUsers) {
                    return api.answer(c);
                }
            }
        });
    }

    static void register(HttpServer http) {
        account(http, "/api/signup", new Api() {
            public String answer(Call c) throws IOException {
                String id = param(c, "id"), nick = param(c, "nick"), pw = param(c, "pw"), email = param(c, "email");
                checkName(id);
                checkNickname(nick);
                checkEmail(email, null);
                User u = new User();
                u.mItem = NewStore.addUser(nick);
                u.mId = u.mItem.mId;
                u.mName = id;
                u.mNickname = nick;
                u.mPw = pw;
                u.mEmail = email;
                sUsers.add(u);
                return signInResult(u);
            }
        });
        account(http, "/api/signin", new Api() {
            public String answer(Call c) throws IOException {
                User u = byName(param(c, "id"));
                if (u == null) {
                    throw error(UNKNOWN_USER);
                }
                if (!u.mPw.equalsIgnoreCase(param(c, "pw"))) {
                    throw error(AUTH_FAIL);
                }
                return signInResult(u);
            }
        });
        account(http, "/api/check/username", new Api() {
            public String answer(Call c) throws IOException {
                checkName(param(c, "id"));
                return "";
            }
        });
        account(http, "/api/check/nickname", new Api() {
            public String answer(Call c) throws IOException {
                checkNickname(param(c, "nick"));
                return "";
            }
        });
        account(http, "/api/check/email", new Api() {
            public String answer(Call c) throws IOException {
                checkEmail(param(c, "email"), user(c));
                return "";
            }
        });
        account(http, "/api/registration", new Api() {
            public String answer(Call c) throws IOException {
                User u = signedIn(c);
                String pw = param(c, "pw"), email = param(c, "email");
                checkEmail(email, u);
                u.mPw = pw;
                u.mEmail = email;
                return "";
            }
        });
        account(http, "/api/password/find", new Api() {
            // The mail that would carry the password is not rebuilt; only a known address is taken.
            public String answer(Call c) throws IOException {
                if (byEmail(param(c, "email")) == null) {
                    throw error(UNKNOWN_USER);
                }
                return "";
            }
        });
        account(http, "/api/signout", new Api() {
            public String answer(Call c) throws IOException {
                User u = signedIn(c);
                if (c.mParams.get("rid") != null) {
                    sReleasedRids.put(c.mParams.get("rid"), u.mName);
                }
                sTokens.remove(c.mExchange.getRequestHeaders().getFirst("X-Token"));
                return "";
            }
        });
        account(http, "/api/exile", new Api() {
            public String answer(Call c) throws IOException {
                User u = signedIn(c);
                sUsers.remove(u);
                sTokens.values().removeIf(t -> t == u);
                return "";
            }
        });
        account(http, "/api/setting", new Api() {
            public String answer(Call c) throws IOException {
                User u = signedIn(c);
                StringBuilder third = new StringBuilder();
                for (String s : THIRD_PARTIES) {
                    third.append(third.length() == 0 ? "" : ",").append(quote(s)).append(':').append(u.mLinked.contains(s));
                }
                return "\"setting\":" + u.mSetting + ",\"third_party\":{" + third + "}";
            }
        });
        account(http, "/api/setting/save", new Api() {
            public String answer(Call c) throws IOException {
                User u = signedIn(c);
                int bit = (int) NewApi.number(c, "bit");
                if (bit <= 0 || bit > 256 || Integer.bitCount(bit) != 1) {
                    throw error(INVALID_PARAM);
                }
                u.mSetting = Boolean.parseBoolean(c.mParams.get("on")) ? u.mSetting | bit : u.mSetting & ~bit;
                return "";
            }
        });
        account(http, "/api/tel/authkey", new Api() {
            public String answer(Call c) throws IOException {
                User u = signedIn(c);
                String tel = param(c, "tel").replace("-", "");
                if (!tel.matches("\\+?[0-9]{7,15}")) {
                    throw error(INVALID_PARAM);
                }
                u.mPendingTel = tel;
                u.mAuthKey = String.format("%06d", sRandom.nextInt(1000000));
                sTexts.put(tel, u.mAuthKey);
                return "";
            }
        });
        account(http, "/api/tel/verify", new Api() {
            public String answer(Call c) throws IOException {
                User u = signedIn(c);
                if (u.mAuthKey == null || !u.mAuthKey.equals(param(c, "key"))) {
                    throw error(AUTH_FAIL);
                }
                u.mTel = u.mPendingTel;
                u.mAuthKey = null;
                u.mLinked.add("tel");
                return "";
            }
        });
        account(http, "/api/third/delete", new Api() {
            public String answer(Call c) throws IOException {
                User u = signedIn(c);
                String service = param(c, "service");
                if (!Arrays.asList(THIRD_PARTIES).contains(service)) {
                    throw error(INVALID_PARAM);
                }
                u.mLinked.remove(service);
                if ("tel".equals(service)) {
                    u.mTel = null;
                }
                return "";
            }
        });
        account(http, "/api/friend/invite", new Api() {
            public String answer(Call c) throws IOException {
                User u = signedIn(c);
                int target = (int) NewApi.number(c, "target");
                String to = c.mParams.get("tel") != null ? c.mParams.get("tel") : c.mParams.get("email");
                if (to == null) {
                    to = c.mParams.get("third_id");
                }
                String msg = param(c, "msg");
                if (target < 1 || target > 5 || (target == 1 && to == null)) {
                    throw error(INVALID_PARAM);
                }
                long now = System.currentTimeMillis();
                int today = 0;
                for (int i = 0; i < u.mInvites.size(); i++) {
                    if (u.mInvites.get(i).startsWith(target + ":") && now - u.mInviteTimes.get(i) < 24 * 3600 * 1000L) {
                        today++;
                    }
                }
                if (target > 1 && target < 5 && today >= INVITES_A_DAY) {
                    throw error(INVITE_LIMIT);
                }
                u.mInvites.add(target + ":" + to + ":" + msg);
                u.mInviteTimes.add(now);
                return "";
            }
        });
        http.createContext("/api/tel/sent", ex -> {
            String tel = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery().replaceFirst("^tel=", "");
            String text;
            synchronized (sUsers) {
                text = sTexts.get(tel);
            }
            page(ex, text == null ? 404 : 200, text == null ? "" : text);
        });
        http.createContext("/api/push/released", ex -> {
            String rid = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery().replaceFirst("^rid=", "");
            String name;
            synchronized (sUsers) {
                name = sReleasedRids.get(rid);
            }
            page(ex, name == null ? 404 : 200, name == null ? "" : name);
        });
        for (String service : new String[] { "twitter", "me2day", "facebook" }) {
            http.createContext("/api/third/" + service, ex -> thirdParty(ex, service));
        }
    }

    /**
     * The link page (a POST of user_id) is the stand-in for the service's own sign-in: Allow and
     * Deny go to the callback with what the service would hand back. The callback links the user.
     */
    private static void thirdParty(HttpExchange ex, String service) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(NewApi.readAll(ex.getRequestBody()), "UTF-8");
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String userId = q.get("user_id") == null ? "" : q.get("user_id");
        String callback = "/api/third/" + service + "callback?user_id=" + userId;
        if (path.equals("/api/third/" + service)) {
            String allow = "twitter".equals(service) ? "&oauth_token=" + UUID.randomUUID()
                    : "me2day".equals(service) ? "&result=true" : "";
            String deny = "twitter".equals(service) ? "&denied=1"
                    : "me2day".equals(service) ? "&result=false" : "&error=access_denied";
            page(ex, 200, "<html><body><p>Stand-in for " + service + ": its sign-in is not rebuilt here.</p>"
                    + "<p><a href=\"" + callback + allow + "\">Allow</a> <a href=\"" + callback + deny + "\">Deny</a></p></body></html>");
            return;
        }
        boolean allowed = q.containsKey("oauth_token") || "true".equals(q.get("result"))
                || ("facebook".equals(service) && !q.containsKey("error"));
        synchronized (sUsers) {
            for (User u : sUsers) {
                if (String.valueOf(u.mId).equals(userId) && allowed) {
                    u.mLinked.add(service);
                }
            }
        }
        page(ex, 200, "<html><body><p>" + service + (allowed ? " linked." : " not linked.") + "</p></body></html>");
    }

    private static void page(HttpExchange ex, int status, String text) throws IOException {
        byte[] out = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }
}
