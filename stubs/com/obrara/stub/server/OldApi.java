/*
 * Stand-in for the app's server: the old generation's requests (NetDataManager), under /herb.
 * Each request is a POST of form fields to /herb/<name>, with the user's Basic authorization; each
 * answer is one JSON object: "Error" (0 or one of the app's Global.NERR_* codes) and named results
 * in the fields the app's Network parsers read. Everything is kept in memory and answered from
 * what was stored; uploaded images are served back from /herb/img/. The service's own data (buildings, zones, the release and notice the init check
 * tells of) is put in through /herb/admin/object and /herb/admin/config, a release's file through /herb/admin/file.
 * The confirmation mail a sign-up would send is kept and shown at /herb/mail/sent?to=ADDRESS.
 */
package com.obrara.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class OldApi {

    // the app's error codes (Global.NERR_*)
    private static final int NO_ENTITY = 5, AUTH_FAIL = 6, DATA_FAIL = 4;
    private static final int DUPLICATED_USER_NAME = 101, DUPLICATED_EMAIL = 103, INVALID_USER_NAME = 104,
            INVALID_EMAIL = 105, INVALID_PASSWORD = 106, INVALID_SHAPE = 201, NO_MORE_SPACE = 202,
            DUPLICATED_SPACE_NAME = 203, INVALID_OBJECT_NAME = 204, NOT_EXIST_OBJECT = 301;
    // object types (HerbObject.OBJECT_TYPE_*)
    private static final int BUILDING = 1, INDOOR = 2, ZONE = 3, HUMAN = 4, STATUE = 8, MY_STAR = 10, EVENT = 100,
            MASTER = 300;

    private final Map<Integer, Map<String, Object>> mObjects = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> mUsers = new HashMap<>();
    private final List<Map<String, Object>> mMessages = new ArrayList<>();
    private final Map<String, String> mConfig = new HashMap<>();
    private final Set<String> mFollows = new HashSet<>();
    private final Map<Integer, List<Integer>> mVisitors = new HashMap<>();
    private final Map<String, Integer> mKeywordCount = new HashMap<>();
    private final Map<String, double[]> mWifi = new HashMap<>();
    private final List<String> mIdeas = new ArrayList<>();
    /** Uploaded images and the service's files by name, served at /herb/img/NAME (/herb/thumb/NAME, /herb/file/NAME: the same bytes). */
    private final Map<String, byte[]> mImages = new HashMap<>();
    private String mBase;
    private int mNextId = 1;

    static void register(HttpServer http) {
        OldApi api = new OldApi();
        http.createContext("/herb/", api::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/herb/img/") || path.startsWith("/herb/thumb/") || path.startsWith("/herb/file/")) {
            byte[] img;
            synchronized (this) {
                img = mImages.get(path.substring(path.lastIndexOf('/') + 1));
            }
            // a HEAD gets the length too (the old UpdateActivity asks it first)
            boolean head = ex.getRequestMethod().equals("HEAD");
            if (img != null) ex.getResponseHeaders().set("Content-Length", String.valueOf(img.length));
            ex.sendResponseHeaders(img == null ? 404 : 200, img == null || head ? -1 : img.length);
            try (OutputStream os = ex.getResponseBody()) {
                if (img != null && !head) os.write(img);
            }
            return;
        }
        if (path.startsWith("/herb/mail/")) {
            mail(ex, path);
            return;
        }
        mBase = "http://" + ex.getRequestHeaders().getFirst("Host") + "/herb/img/";
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Error", 0);
        try {
            String name = ex.getRequestURI().getPath().substring("/herb/".length());
            Map<String, String> p = form(ex);
            synchronized (this) {
                answer(name, p, user(ex), out);
            }
        } catch (RuntimeException e) {
            out.put("Error", DATA_FAIL);
        }
        byte[] body = json(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private void answer(String name, Map<String, String> p, Map<String, Object> user, Map<String, Object> out) {
        switch (name) {
        case "admin/object": {
            Map<String, Object> o = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : p.entrySet()) o.put(e.getKey(), value(e.getValue()));
            // its services, a line each: "Type|Name|Arg|Description"
            if (p.containsKey("ServiceList")) {
                List<Object> services = new ArrayList<>();
                for (String line : p.get("ServiceList").split("\n")) {
                    String[] f = line.split("\\|", -1);
                    services.add(map("Id", services.size() + 1, "Type", Integer.valueOf(f[0]), "Name", f[1], "Arg", f[2],
                            "Description", f.length > 3 ? f[3] : null));
                }
                o.put("ServiceList", services);
            }
            store(o);
            out.put("Id", o.get("Id"));
            return;
        }
        case "admin/file":
            // the service's files (a release for UpgradeUrl): Name, ImageData in Base64; served at /herb/file/NAME
            image(p.get("Name"), p);
            return;
        case "admin/config":
            mConfig.putAll(p);
            if (p.containsKey("NoticeTitle")) mConfig.put("NoticeTime", now());
            return;
        case "initcheck": initCheck(p, out); return;
        case "signup": signUp(p, out); return;
        case "userid": {
            Map<String, Object> u = mUsers.get(p.get("Name"));
            out.put("UserId", u == null ? 0 : u.get("Id"));
            return;
        }
        case "eula": {
            String text = mConfig.get("Eula" + p.get("Type"));
            if (text == null) out.put("Error", NO_ENTITY); else out.put("Content", text);
            return;
        }
        case "address": {
            Map<String, Object> zone = nearest(ZONE, d(p, "YPos"), d(p, "XPos"));
            if (zone == null) out.put("Error", NO_ENTITY); else out.put("Address", zone.get("Name"));
            return;
        }
        case "preview": case "objects": case "shape": lists(name, p, out); return;
        case "object": {
            Map<String, Object> o = mObjects.get(i(p, "Id"));
            if (o == null || !o.get("Type").equals(i(p, "Type"))) out.put("Error", NOT_EXIST_OBJECT);
            else out.put("Object", withFollow(o, user));
            return;
        }
        case "master": {
            Map<String, Object> m = first(MASTER);
            if (m == null) { out.put("Error", NO_ENTITY); return; }
            // the master object's notice board: the notice the service has put in
            Map<String, Object> r = new LinkedHashMap<>(m);
            if (mConfig.containsKey("NoticeTitle"))
                r.put("NoticeList", List.of(map("Title", mConfig.get("NoticeTitle"), "Message", mConfig.get("Message"),
                        "LinkUrl", mConfig.get("NoticeLink"), "Type", mConfig.containsKey("NoticeLink") ? 2 : 1,
                        "CreateTime", mConfig.get("NoticeTime"))));
            out.put("Object", r);
            return;
        }
        case "indoorlist": {
            List<Object> list = new ArrayList<>();
            Set<Integer> ids = ints(p.get("BuildingIds"));
            for (Map<String, Object> o : mObjects.values())
                if (o.get("Type").equals(INDOOR) && ids.contains(o.get("BuildingId"))) list.add(o);
            list.sort(Comparator.comparing(o -> (Integer) ((Map<?, ?>) o).get("BuildingId")));
            out.put("Indoors", list);
            return;
        }
        case "search": case "servicesearch": search(name, p, out); return;
        case "suggestion": suggestion(p, user, out); return;
        case "objectmsg": case "msgthread": messages(name, p, out); return;
        case "ticker": {
            List<Object> tickers = new ArrayList<>();
            for (int id : ints(p.get("Ids"))) {
                Map<String, Object> o = mObjects.get(id);
                Map<String, Object> m = latestMessageTo(id);
                if (o == null || m == null) continue;
                tickers.add(map("Type", o.get("Type"), "Id", id, "Name", o.get("Name"), "Image", o.get("Image"),
                        "Icon", o.get("Icon"), "Message", m.get("Msg")));
            }
            out.put("Tickers", tickers);
            if (mConfig.containsKey("NoticeTitle"))
                out.put("Notices", List.of(map("Title", mConfig.get("NoticeTitle"), "Message", mConfig.get("Message"),
                        "Link", mConfig.get("NoticeLink"), "Type", mConfig.containsKey("NoticeLink") ? 2 : 1)));
            return;
        }
        case "location": {
            double lat = 0, lon = 0;
            List<double[]> used = new ArrayList<>();
            for (String line : p.getOrDefault("WifiList", "").split("\n")) {
                double[] pos = mWifi.get(line.split("\t")[0]);
                if (pos != null) { lat += pos[0]; lon += pos[1]; used.add(pos); }
            }
            int n = used.size();
            if (n == 0) { out.put("Error", NO_ENTITY); return; }
            out.put("XPos", lon / n);
            out.put("YPos", lat / n);
            // metres: the standard error of that mean, each access point's position taken as off by
            // its distance from the mean and by the reach of its signal (50 m)
            double sq = 0;
            for (double[] pos : used) sq += Math.pow(km(lat / n, lon / n, pos[0], pos[1]) * 1000, 2) + 50 * 50;
            out.put("Accuracy", Math.sqrt(sq) / n);
            return;
        }
        case "uploadwifi": {
            double[] pos = null;
            for (String line : p.getOrDefault("WifiData", "").split("\n")) {
                String[] f = line.split("[ \t]");
                if (line.isEmpty()) continue;
                if (!line.contains("\t")) pos = new double[] { Double.parseDouble(f[1]), Double.parseDouble(f[0]) };
                else if (pos != null) mWifi.put(f[0], pos);
            }
            return;
        }
        default:
            break;
        }
        // the rest act for the signed-in user
        if (user == null) {
            out.put("Error", AUTH_FAIL);
            return;
        }
        int uid = (Integer) user.get("Id");
        switch (name) {
        case "auth":
            out.put("UserId", uid);
            out.put("Point", user.get("Point"));
            out.put("EmailConfirm", user.get("EmailConfirm"));
            out.put("ThirdParty", user.get("ThirdParty"));
            return;
        case "thirdparty": out.put("ThirdParty", user.get("ThirdParty")); return;
        case "getsetting": {
            Map<String, Object> human = mObjects.get(uid);
            Object birthday = human.get("BirthDay");
            if (birthday != null && !birthday.toString().contains(":")) birthday = birthday + " 00:00:00";
            out.put("Setting", map("Id", uid, "Auth", human.get("Auth"), "Name", user.get("Name"), "Sex", human.get("Sex"),
                    "EMail", user.get("EMail"), "Tel", human.get("Tel"), "Url", human.get("Url"), "BirthDay", birthday,
                    "Description", human.get("Description"), "Image", human.get("Image"), "Location", human.get("Location")));
            return;
        }
        case "signupdetail": case "savesetting": {
            Map<String, Object> human = mObjects.get(uid);
            for (String k : new String[] { "Description", "Url", "BirthDay", "Tel", "Auth", "Sex" })
                if (p.containsKey(k)) human.put(k, value(p.get(k)));
            if (p.containsKey("Location")) {
                List<Object> locs = new ArrayList<>();
                for (String xy : p.get("Location").split(","))
                    if (!xy.isEmpty()) locs.add(map("XPos", Double.valueOf(xy.split(" ")[0]), "YPos", Double.valueOf(xy.split(" ")[1]),
                            "Sequence", locs.size() + 1));
                human.put("Location", locs);
            }
            if (p.containsKey("ImageData")) human.put("Image", image("user" + uid, p));
            if ("1".equals(p.get("DeleteImage"))) human.remove("Image");
            if (p.containsKey("XPos")) { human.put("XPos", d(p, "XPos")); human.put("YPos", d(p, "YPos")); }
            return;
        }
        case "uploadmsg": {
            String body = p.getOrDefault("Msg", "");
            if (body.isEmpty() && !p.containsKey("ImageData")) { out.put("Error", DATA_FAIL); return; }
            Map<String, Object> to = mObjects.get(i(p, "ToId"));
            int id = mNextId++;
            Map<String, Object> m = map("Id", id, "CreateTime", now(), "MsgType", i(p, "Private"), "Msg", body,
                    "FromObjId", uid, "FromName", user.get("Name"), "FromObjImage", mObjects.get(uid).get("Image"),
                    "ToObjId", i(p, "ToId"), "ToName", to != null ? to.get("Name") : p.get("ToName"),
                    "AtObjType", i(p, "AtType"), "AtObjId", i(p, "AtId"),
                    "AtName", mObjects.containsKey(i(p, "AtId")) ? mObjects.get(i(p, "AtId")).get("Name") : null);
            if (p.containsKey("ImageData")) m.put("Image", image("msg" + id, p));
            Map<String, Object> parent = message(i(p, "ParentId"));
            if (parent != null) {
                m.put("ParentMsgId", parent.get("Id"));
                m.put("ParentMsg", parent.get("Msg"));
                m.put("ParentFromName", parent.get("FromName"));
            }
            // a reply belongs to the thread of its original message, which the thread view asks for
            Map<String, Object> orig = message(i(p, "OriginalId"));
            if (orig != null) {
                m.put("OriginalId", orig.get("Id"));
                m.put("OriginalMsg", orig.get("Msg"));
                m.put("OriginalFromName", orig.get("FromName"));
                m.put("OriginalAtName", orig.get("AtName"));
                m.put("OriginalValidMark", 1);
            }
            mMessages.add(m);
            if (to != null) to.put("RecentMsg", id);
            out.put("Messages", List.of(m));
            return;
        }
        case "deletemsg": {
            Map<String, Object> m = message(i(p, "MsgId"));
            if (m == null || !m.get("FromObjId").equals(uid)) out.put("Error", NO_ENTITY);
            else mMessages.remove(m);
            return;
        }
        case "follow": case "unfollow": {
            if (!mObjects.containsKey(i(p, "Id"))) { out.put("Error", NOT_EXIST_OBJECT); return; }
            String key = uid + ":" + p.get("Id");
            if (name.equals("follow")) mFollows.add(key); else mFollows.remove(key);
            return;
        }
        case "relation": relations(p, uid, out); return;
        case "savevisitor": {
            List<Integer> v = mVisitors.computeIfAbsent(i(p, "Id"), k -> new ArrayList<>());
            v.remove((Integer) uid);
            v.add(0, uid);
            return;
        }
        case "deletevisitor": {
            Map<String, Object> o = mObjects.get(i(p, "Id"));
            if (o == null || !Integer.valueOf(uid).equals(o.get("OwnerId")) && uid != i(p, "Id")) { out.put("Error", AUTH_FAIL); return; }
            mVisitors.getOrDefault(i(p, "Id"), new ArrayList<>()).remove((Integer) i(p, "VisitorId"));
            return;
        }
        case "starlist": {
            List<Object> stars = new ArrayList<>();
            for (Map<String, Object> o : mObjects.values()) if (o.get("Type").equals(MY_STAR)) stars.add(o);
            out.put("Stars", stars);
            return;
        }
        case "newstar": {
            Map<String, Object> star = map("Id", uid, "Type", MY_STAR, "Name", user.get("Name"), "XPos", d(p, "XPos"),
                    "YPos", d(p, "YPos"), "OwnerId", uid, "CreateTime", now());
            mObjects.values().removeIf(o -> o.get("Type").equals(MY_STAR) && o.get("OwnerId").equals(uid));
            mObjects.put(-uid, star);
            return;
        }
        case "newindoor": case "newstatue": newObject(name, p, user, out); return;
        case "idea":
            mIdeas.add(uid + ": " + p.get("Msg"));
            return;
        case "event": {
            // an event's popups are the service's own data: State<n> = "type|title|description|content|
            // button1|button2|next1|next2"; a state it lacks is type 0, the end; a phone sent is registered
            Map<String, Object> ev = mObjects.get(i(p, "EventId"));
            if (ev == null || !ev.get("Type").equals(EVENT)) { out.put("Error", NOT_EXIST_OBJECT); return; }
            if (p.containsKey("Tel")) ev.put("Entry" + uid, p.get("Tel"));
            Object s = ev.get("State" + i(p, "NextState"));
            String[] f = s == null ? new String[] { "0", "", "", "", "", "", "-1", "-1" } : s.toString().split("\\|", -1);
            out.put("State", map("State", i(p, "NextState"), "Type", Integer.valueOf(f[0]), "Title", f[1], "Description", f[2],
                    "Content", f[3], "Button1", f[4], "Button2", f[5], "NextState1", Integer.valueOf(f[6]),
                    "NextState2", Integer.valueOf(f[7])));
            return;
        }
        default:
            out.put("Error", NO_ENTITY);
        }
    }

    private void initCheck(Map<String, String> p, Map<String, Object> out) {
        int upgrade = 0;
        String latest = mConfig.get("Version");
        if (latest != null) {
            int version;
            try {
                version = Integer.parseInt(p.get("Version"));
            } catch (RuntimeException e) {
                version = -1;
            }
            boolean force = "1".equals(mConfig.get("Force"));
            boolean link = mConfig.containsKey("UpgradeUrl");
            // 1/2: forced, with a link the app opens (a store's, or herb:// for its own download) or
            // without one; 3/4 the same, not forced; 7: no version sent
            if (version < 0) upgrade = 7;
            else if (Integer.parseInt(latest) > version) upgrade = force ? (link ? 1 : 2) : (link ? 3 : 4);
        }
        out.put("Upgrade", upgrade);
        for (String k : new String[] { "Message", "Tip", "ImageUrl", "UpgradeMsg", "UpgradeUrl" })
            if (mConfig.containsKey(k)) out.put(k, mConfig.get(k));
        out.put("ForceExit", "1".equals(mConfig.get("ForceExit")) ? 1 : 0);
        out.put("HerbWPS", !mWifi.isEmpty());
        out.put("UploadWifiList", "1".equals(mConfig.get("UploadWifiList")));
        Map<String, Object> cost = new LinkedHashMap<>();
        for (int type : new int[] { INDOOR, STATUE, MY_STAR })
            if (mConfig.containsKey("Cost" + type)) cost.put(String.valueOf(type), Integer.parseInt(mConfig.get("Cost" + type)));
        out.put("Cost", cost);
    }

    private void signUp(Map<String, String> p, Map<String, Object> out) {
        String name = p.getOrDefault("Name", ""), email = p.getOrDefault("EMail", "");
        int err = 0;
        if (name.length() < 2 || !name.matches("[A-Za-z0-9_.-]+")) err = INVALID_USER_NAME;
        else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) err = INVALID_EMAIL;
        else if (p.getOrDefault("Password", "").isEmpty()) err = INVALID_PASSWORD;
        else if (mUsers.containsKey(name)) err = DUPLICATED_USER_NAME;
        else for (Map<String, Object> u : mUsers.values()) if (email.equalsIgnoreCase((String) u.get("EMail"))) err = DUPLICATED_EMAIL;
        if (err != 0) {
            out.put("Error", err);
            return;
        }
        Map<String, Object> human = map("Type", HUMAN, "Name", name, "Sex", i(p, "Sex"), "Auth", 1, "CreateTime", now());
        store(human);
        mUsers.put(name, map("Id", human.get("Id"), "Name", name, "Password", p.get("Password"), "EMail", email,
                "Point", mConfig.containsKey("JoinPoint") ? Integer.parseInt(mConfig.get("JoinPoint")) : 0,
                "EmailConfirm", 0, "ThirdParty", 0, "MailKey", UUID.randomUUID().toString()));
    }

    /**
     * The confirmation mail a sign-up sends (no mail service here): /herb/mail/sent?to=ADDRESS shows it,
     * and its link, /herb/mail/confirm?key=KEY, confirms the address (auth then answers EmailConfirm 1).
     */
    private void mail(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = form(ex);
        String text = null;
        synchronized (this) {
            for (Map<String, Object> u : mUsers.values()) {
                if (path.equals("/herb/mail/sent") && String.valueOf(u.get("EMail")).equalsIgnoreCase(q.get("to")))
                    text = "<p>To: " + u.get("EMail") + "</p><p>Welcome, " + u.get("Name") + ". Please confirm your e-mail address: "
                            + "<a href=\"/herb/mail/confirm?key=" + u.get("MailKey") + "\">confirm</a></p>";
                else if (path.equals("/herb/mail/confirm") && u.get("MailKey").equals(q.get("key"))) {
                    u.put("EmailConfirm", 1);
                    text = "<p>" + u.get("EMail") + " is confirmed.</p>";
                }
            }
        }
        byte[] body = ("<html><body>" + (text == null ? "<p>No such mail.</p>" : text) + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(text == null ? 404 : 200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private void lists(String name, Map<String, String> p, Map<String, Object> out) {
        Set<Integer> ids = ints(p.get("Ids"));
        double lat = d(p, "YPos"), lon = d(p, "XPos"), radius = d(p, "Radius");
        int count = p.containsKey("Count") ? i(p, "Count") : Integer.MAX_VALUE;
        List<Object> buildings = new ArrayList<>(), humans = new ArrayList<>(), statues = new ArrayList<>(),
                zones = new ArrayList<>(), events = new ArrayList<>();
        for (Map<String, Object> o : mObjects.values()) {
            // preview and shape: within the radius in km; objects: the ids asked for
            boolean in = name.equals("objects") ? ids.contains(o.get("Id")) : o.containsKey("YPos")
                    && km(lat, lon, num(o.get("YPos")), num(o.get("XPos"))) <= radius;
            if (!in) continue;
            int type = (Integer) o.get("Type");
            if (name.equals("shape") && !o.containsKey("ShapeList")) continue;
            if (type == BUILDING && buildings.size() < count) {
                if (name.equals("shape")) { buildings.add(o); continue; }
                Map<String, Object> b = new LinkedHashMap<>(o);
                b.put("BuildingId", b.remove("Id"));
                b.put("BuildingName", b.remove("Name"));
                for (Map<String, Object> s : mObjects.values())
                    if (s.get("Type").equals(INDOOR) && o.get("Id").equals(s.get("BuildingId"))) {
                        b.put("SpaceId", s.get("Id"));
                        b.put("SpaceName", s.get("Name"));
                        break;
                    }
                buildings.add(b);
            } else if (type == STATUE && statues.size() < count) statues.add(o);
            else if (name.equals("shape")) continue;
            else if (type == HUMAN && humans.size() < count) humans.add(o);
            else if (type == ZONE && zones.size() < count) zones.add(o);
            else if (type == EVENT && events.size() < count) events.add(o);
        }
        out.put("Buildings", buildings);
        out.put("Statues", statues);
        if (!name.equals("shape")) {
            out.put("Humans", humans);
            out.put("Zones", zones);
            out.put("Events", events);
        }
    }

    private void search(String name, Map<String, String> p, Map<String, Object> out) {
        String keyword = p.getOrDefault("Keyword", "").trim().toLowerCase();
        if (name.equals("search") && !keyword.isEmpty()) mKeywordCount.merge(keyword, 1, Integer::sum);
        double lat = d(p, "YPos"), lon = d(p, "XPos"), radius = d(p, "Radius");
        int size = i(p, "Count"), page = p.containsKey("Page") ? i(p, "Page") : 0;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> o : mObjects.values()) {
            boolean match = name.equals("search")
                    ? String.valueOf(o.get("Name")).toLowerCase().contains(keyword)
                    : ("," + o.getOrDefault("Services", "") + ",").contains("," + p.get("ServiceId") + ",");
            // a radius (degrees) of 0 searches everywhere
            if (!match || !o.containsKey("YPos") || radius > 0 && (Math.abs(num(o.get("YPos")) - lat) > radius
                    || Math.abs(num(o.get("XPos")) - lon) > radius)) continue;
            Map<String, Object> r = map("Id", o.get("Id"), "Type", o.get("Type"), "Icon", o.get("Icon"), "Name", o.get("Name"),
                    "Description", o.get("Description"), "XPos", o.get("XPos"), "YPos", o.get("YPos"));
            // metres: the search screens show it as "name(120m)"
            if (lat != 0 || lon != 0) r.put("Distance", 1000 * km(lat, lon, num(o.get("YPos")), num(o.get("XPos"))));
            found.add(r);
        }
        if (found.stream().anyMatch(r -> r.containsKey("Distance")))
            found.sort(Comparator.comparingDouble(r -> (Double) r.get("Distance")));
        int from = Math.min(found.size(), page * size);
        out.put("Results", new ArrayList<Object>(found.subList(from, Math.min(found.size(), from + size))));
    }

    private void suggestion(Map<String, String> p, Map<String, Object> user, Map<String, Object> out) {
        int count = i(p, "Count");
        List<String> hot = new ArrayList<>(mKeywordCount.keySet());
        hot.sort((a, b) -> mKeywordCount.get(b) - mKeywordCount.get(a));
        out.put("Hot", new ArrayList<Object>(hot.subList(0, Math.min(count, hot.size()))));
        List<Object> mine = new ArrayList<>(), zones = new ArrayList<>();
        for (Map<String, Object> o : mObjects.values()) {
            if (user != null && mine.size() < count && user.get("Id").equals(o.get("OwnerId"))) mine.add(o.get("Name"));
            if (o.get("Type").equals(ZONE) && zones.size() < count && o.containsKey("YPos")
                    && km(d(p, "YPos"), d(p, "XPos"), num(o.get("YPos")), num(o.get("XPos"))) <= 1) zones.add(o.get("Name"));
        }
        out.put("User", mine);
        out.put("Zone", zones);
    }

    private void messages(String name, Map<String, String> p, Map<String, Object> out) {
        int id = name.equals("objectmsg") ? i(p, "Id") : i(p, "MsgId");
        int start = i(p, "StartId"), count = i(p, "Count");
        List<Object> list = new ArrayList<>();
        for (int k = mMessages.size() - 1; k >= 0 && list.size() < count; k--) {
            Map<String, Object> m = mMessages.get(k);
            boolean mine = name.equals("objectmsg") ? m.get("ToObjId").equals(id) || m.get("AtObjId").equals(id)
                    : Integer.valueOf(id).equals(m.get("OriginalId")) || Integer.valueOf(id).equals(m.get("ParentMsgId"));
            // newest first; a start id asks for the older ones
            if (mine && (start <= 0 || (Integer) m.get("Id") < start)) list.add(m);
        }
        out.put("Messages", list);
    }

    private void relations(Map<String, String> p, int uid, Map<String, Object> out) {
        int rel = i(p, "RelType"), id = i(p, "Id"), page = i(p, "Page"), size = i(p, "Count");
        List<Map<String, Object>> all = new ArrayList<>();
        if (rel == 5) {
            for (int v : mVisitors.getOrDefault(id, new ArrayList<>())) all.add(mObjects.get(v));
        } else {
            for (String f : mFollows) {
                int who = Integer.parseInt(f.split(":")[0]), what = Integer.parseInt(f.split(":")[1]);
                Map<String, Object> o = mObjects.get(what);
                // 1 objects the human follows, 2 humans the human follows, 3 the object's followers
                if (rel == 3 && what == id) all.add(mObjects.get(who));
                else if (who == id && o != null && (rel == 2) == o.get("Type").equals(HUMAN) && rel != 3 && rel != 4) all.add(o);
            }
            if (rel == 4) for (Map<String, Object> o : mObjects.values()) if (Integer.valueOf(id).equals(o.get("OwnerId"))) all.add(o);
        }
        List<Object> list = new ArrayList<>();
        for (int k = page * size; k < Math.min(all.size(), (page + 1) * size); k++) {
            Map<String, Object> o = all.get(k);
            list.add(map("Id", o.get("Id"), "Type", o.get("Type"), "Icon", o.get("Icon"), "Name", o.get("Name"),
                    "Description", o.get("Description"), "Image", o.get("Image"),
                    "Friend", mFollows.contains(uid + ":" + o.get("Id")) && mFollows.contains(o.get("Id") + ":" + uid)));
        }
        out.put("Relations", list);
    }

    private void newObject(String name, Map<String, String> p, Map<String, Object> user, Map<String, Object> out) {
        String objName = p.getOrDefault("Name", "").trim();
        int type = name.equals("newindoor") ? INDOOR : STATUE;
        int cost = p.containsKey("Cost") ? i(p, "Cost") : 0;
        String shape = p.getOrDefault("ShapeList", "");
        int err = 0;
        if (objName.isEmpty()) err = INVALID_OBJECT_NAME;
        else if (type == STATUE && shape.isEmpty()) err = INVALID_SHAPE;
        else if ((Integer) user.get("Point") < cost) err = NO_MORE_SPACE;
        else for (Map<String, Object> o : mObjects.values())
            if (o.get("Type").equals(type) && objName.equals(o.get("Name"))
                    && (type == STATUE || o.get("BuildingId").equals(i(p, "BuildingId")))) err = DUPLICATED_SPACE_NAME;
        if (err != 0) {
            out.put("Error", err);
            return;
        }
        Map<String, Object> o = map("Type", type, "Name", objName, "Description", p.get("Description"), "Auth", i(p, "Auth"),
                "OwnerId", user.get("Id"), "OwnerName", user.get("Name"), "CreateTime", now(), "Tel", p.get("Tel"));
        if (p.containsKey("ImageData")) o.put("Image", image("obj" + mNextId, p));
        if (type == INDOOR) {
            Map<String, Object> b = mObjects.get(i(p, "BuildingId"));
            if (b == null) { out.put("Error", NOT_EXIST_OBJECT); return; }
            o.put("BuildingId", b.get("Id"));
            o.put("XPos", b.get("XPos"));
            o.put("YPos", b.get("YPos"));
        } else {
            o.put("XPos", d(p, "XPos"));
            o.put("YPos", d(p, "YPos"));
            o.put("ShapeList", shape);
        }
        store(o);
        user.put("Point", (Integer) user.get("Point") - cost);
        out.put("Id", o.get("Id"));
    }

    // ---- store helpers

    /** Keeps the request's image under the name; returns its URL. */
    private String image(String name, Map<String, String> p) {
        mImages.put(name, Base64.getDecoder().decode(p.get("ImageData")));
        return mBase + name;
    }

    private void store(Map<String, Object> o) {
        if (!(o.get("Id") instanceof Integer)) o.put("Id", mNextId++);
        else mNextId = Math.max(mNextId, (Integer) o.get("Id") + 1);
        mObjects.put((Integer) o.get("Id"), o);
    }

    private Map<String, Object> withFollow(Map<String, Object> o, Map<String, Object> user) {
        Map<String, Object> r = new LinkedHashMap<>(o);
        r.put("Follow", user != null && mFollows.contains(user.get("Id") + ":" + o.get("Id")) ? 1 : 0);
        return r;
    }

    private Map<String, Object> first(int type) {
        for (Map<String, Object> o : mObjects.values()) if (o.get("Type").equals(type)) return o;
        return null;
    }

    private Map<String, Object> nearest(int type, double lat, double lon) {
        Map<String, Object> best = null;
        double bestKm = Double.MAX_VALUE;
        for (Map<String, Object> o : mObjects.values()) {
            if (!o.get("Type").equals(type) || !o.containsKey("YPos")) continue;
            double k = km(lat, lon, num(o.get("YPos")), num(o.get("XPos")));
            if (k < bestKm) { bestKm = k; best = o; }
        }
        return best;
    }

    private Map<String, Object> message(int id) {
        for (Map<String, Object> m : mMessages) if (m.get("Id").equals(id)) return m;
        return null;
    }

    private Map<String, Object> latestMessageTo(int id) {
        for (int k = mMessages.size() - 1; k >= 0; k--)
            if (mMessages.get(k).get("ToObjId").equals(id) || mMessages.get(k).get("AtObjId").equals(id)) return mMessages.get(k);
        return null;
    }

    /** The user of the request's Basic authorization, when name and password match a stored user. */
    private Map<String, Object> user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return null;
        String[] np = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        Map<String, Object> u = np.length == 2 ? mUsers.get(np[0]) : null;
        return u != null && u.get("Password").equals(np[1]) ? u : null;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String now() {
        return new Timestamp(System.currentTimeMillis()).toString().replaceAll("\\.\\d+$", "");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) if (kv[k + 1] != null) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static Object value(String s) {
        if (s.matches("-?\\d{1,9}")) return Integer.valueOf(s);
        if (s.matches("-?\\d*\\.\\d+")) return Double.valueOf(s);
        return s;
    }

    private static double num(Object o) {
        return ((Number) o).doubleValue();
    }

    private static int i(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    private static double d(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static Set<Integer> ints(String csv) {
        Set<Integer> s = new HashSet<>();
        if (csv != null) for (String v : csv.split(",")) if (!v.isEmpty()) s.add(Integer.valueOf(v.trim()));
        return s;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String body = buf.toString(StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) body = query + (body.isEmpty() ? "" : "&" + body);
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(o));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
