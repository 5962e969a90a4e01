/*
 * Stand-in for the app's server: the new generation's requests of its object, place, tag-in and photo screens (objects, services, tag-ins, tags, stamps, reports), under /api.
 * Objects and tag-ins are kept in ObjectStore; categories, registered tags, tags given to users and
 * reports here (a tag-in's poster alone deletes it, from every store that knows it). The
 * categories are the service's own data: they go in through /api/admin/category (name, image).
 * An object's creator is the user signed in when it was created (TalkStore, whichever token they
 * sign in with now); only the creator changes or deletes it. A user's own services are kept on the
 * user in NewStore. Registration goes from "pending" (not requested) to "request" and back.
 */
package com.obrara.stub.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

final class NewApiObject {

    static final int UNKNOWN_OBJECT = 6;
    static final int NO_CONTENTS = 51;
    static final int DUPLICATED_TAG = 53;
    static final int CANNOT_DELETE_TAGIN = 58;
    static final int CANNOT_TAGIN_LOCK = 59;
    static final int DUPLICATE_OBJECT_NAME = 80;
    static final int DO_NOT_HAVE_AUTH = 90;
    /** Two objects of one name may not stand closer than this. */
    static final double NEAR_KM = 1;

    static final List<Map<String, Object>> sCategories = new ArrayList<Map<String, Object>>();
    /** Tags registered for a category: "type", "category", "name". */
    static final List<Map<String, Object>> sTags = new ArrayList<Map<String, Object>>();
    /** Tags given to users: "user" (the tagged user's id), "name", "_by" (the tagger's id). */
    static final List<Map<String, Object>> sUserTags = new ArrayList<Map<String, Object>>();
    /** Reports sent, each with "target" ("object" or "user") and the request's parameters. */
    static final List<Map<String, Object>> sReports = new ArrayList<Map<String, Object>>();

    static void register(HttpServer http) {
        NewApi.api(http, "/api/admin/category", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                Map<String, Object> cat = map("name", need(c, "name"), "image", c.mParams.get("image"));
                synchronized (sCategories) {
                    cat.put("id", sCategories.size() + 1);
                    sCategories.add(cat);
                }
                return "\"result\":" + ObjectStore.json(cat);
            }
        });
        NewApi.api(http, "/api/category", new NewApi.Api() {
            public String answer(NewApi.Call c) {
                synchronized (sCategories) {
                    return "\"result\":" + ObjectStore.json(sCategories);
                }
            }
        });
        NewApi.api(http, "/api/object/checkname", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                boolean have = named(need(c, "name"), NewApi.number(c, "lat"), NewApi.number(c, "lng")) != null;
                return "\"result\":{\"have\":" + have + "}";
            }
        });
        NewApi.api(http, "/api/object/create", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                String name = need(c, "name").trim();
                double lat = NewApi.number(c, "lat"), lng = NewApi.number(c, "lng");
                Map<String, Object> cat = find(sCategories, "id", (int) NewApi.number(c, "category"));
                if (cat == null || name.length() == 0) {
                    throw NewApi.error(NewApi.INVALID_PARAM);
                }
                Map<String, Object> obj = map("object_type", "poi", "name", name, "lat", lat, "long", lng,
                        "category_id", cat.get("id"), "category_name", cat.get("name"), "category_image", cat.get("image"),
                        "description", c.mParams.get("desc"), "setting", 0, "verification", "pending", "_creator", caller(c));
                images(c, obj);
                synchronized (ObjectStore.sObjects) {
                    if (named(name, lat, lng) != null) {
                        throw NewApi.error(DUPLICATE_OBJECT_NAME);
                    }
                    // One id for both stores: the feeds list NewStore's objects.
                    NewStore.Item item = NewStore.addObject(name, "poi", (float) lat, (float) lng, (Integer) cat.get("id"));
                    item.mCategoryName = (String) cat.get("name");
                    item.mDesc = c.mParams.get("desc");
                    obj.put("id", item.mId);
                    ObjectStore.sObjects.add(obj);
                }
                return "\"result\":{\"id\":" + obj.get("id") + ",\"row_count\":1}";
            }
        });
        NewApi.api(http, "/api/object/info", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                Map<String, Object> obj = object(c);
                Map<String, Object> profile = new LinkedHashMap<String, Object>(obj);
                int tagins = 0;
                synchronized (ObjectStore.sTagins) {
                    for (Map<String, Object> t : ObjectStore.sTagins) {
                        tagins += objectOf(t) == obj ? 1 : 0;
                    }
                }
                profile.put("tagin_count", tagins);
                profile.put("tag_count", cloud(obj).size());
                profile.put("followed_count", NewApiUsers.followers((Integer) obj.get("id")));
                TalkStore.User maker = (TalkStore.User) obj.get("_creator");
                boolean creator = byCreator(obj, c);
                Map<String, Object> auth = map("edit_auth", creator, "edit_type", maker == null ? null : "creator", "request_auth", !creator);
                if (maker != null) {
                    auth.put("edit_info", map("id", maker.mId, "name", maker.mName, "nickname", maker.mNickname, "image", maker.mImage));
                }
                profile.put("object_auth", auth);
                return "\"profile\":" + ObjectStore.json(profile);
            }
        });
        NewApi.api(http, "/api/object/profile", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                Map<String, Object> obj = object(c);
                if (!byCreator(obj, c)) {
                    throw NewApi.error(DO_NOT_HAVE_AUTH);
                }
                synchronized (ObjectStore.sObjects) {
                    images(c, obj);
                    obj.put("description", c.mParams.get("desc"));
                    obj.put("setting", (int) NewApi.number(c, "setting"));
                }
                return "";
            }
        });
        NewApi.api(http, "/api/object/delete", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                Map<String, Object> obj = object(c);
                if (!byCreator(obj, c)) {
                    throw NewApi.error(DO_NOT_HAVE_AUTH);
                }
                obj.put("_deleted", true);
                return "";
            }
        });
        NewApi.api(http, "/api/object/register", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                Map<String, Object> obj = object(c);
                obj.put("request", map("reason", need(c, "reason"), "desc", c.mParams.get("desc")));
                obj.put("verification", "request");
                return "";
            }
        });
        NewApi.api(http, "/api/object/unregister", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                object(c).put("verification", "pending");
                return "";
            }
        });
        NewApi.api(http, "/api/object/report", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                object(c);
                return report("object", c);
            }
        });
        NewApi.api(http, "/api/user/report", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                return report("user", c);
            }
        });
        NewApi.api(http, "/api/tagin", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                Map<String, Object> obj = object(c);
                String token = c.mExchange.getRequestHeaders().getFirst("X-Token");
                if (Integer.valueOf(1).equals(obj.get("setting")) && !byCreator(obj, c)) {
                    throw NewApi.error(CANNOT_TAGIN_LOCK);
                }
                String tag = c.mParams.get("tag"), msg = c.mParams.get("msg"), image = c.mParams.get("image");
                if (empty(tag) && empty(msg) && empty(image)) {
                    throw NewApi.error(NO_CONTENTS);
                }
                long sec = System.currentTimeMillis() / 1000;
                Map<String, Object> tagin = map("content", msg, "image", image, "tag", empty(tag) ? null : map("name", tag),
                        "client", c.mParams.get("device"), "create_sec", sec, "sorting_sec", sec,
                        "object", map("id", obj.get("id"), "name", obj.get("name"), "object_type", obj.get("object_type")),
                        "_object", obj, "_user", token);
                synchronized (ObjectStore.sTagins) {
                    // The feeds list NewStore's tag-ins: the same tag-in goes there, under the same id.
                    NewStore.Tagin posted = NewStore.addTagin(NewStore.item((Integer) obj.get("id")), NewStore.caller(c), msg);
                    posted.mTag = empty(tag) ? null : tag;
                    posted.mImage = image;
                    tagin.put("tagin_id", posted.mId);
                    ObjectStore.sTagins.add(tagin);
                }
                return "\"result\":{\"tagin\":" + ObjectStore.json(tagin) + "}";
            }
        });
        // Only its poster deletes a tag-in: it leaves the feeds and timelines (NewStore), its thread
        // (TalkStore) and this area's list, which all know it by the same id.
        NewApi.api(http, "/api/tagin/delete", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                final String id = c.mParams.get("tagin");
                synchronized (TalkStore.class) {
                    TalkStore.Tagin t = TalkStore.tagin(id);
                    if (t == null) {
                        throw NewApi.error(NewApiTalk.INVALID_MESSAGE_ID);
                    }
                    if (t.mUser != TalkStore.signedIn(c)) {
                        throw NewApi.error(CANNOT_DELETE_TAGIN);
                    }
                    TalkStore.sTagins.remove(id);
                    NewStore.remove(id);
                    synchronized (ObjectStore.sTagins) {
                        ObjectStore.sTagins.removeIf(m -> id.equals(m.get("tagin_id")));
                    }
                }
                return "";
            }
        });
        NewApi.api(http, "/api/tagin/info", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                return "\"tagin_info\":{\"tags\":" + ObjectStore.json(cloud(object(c))) + ",\"third_party\":{},\"stamp\":" + NewApiUsers.stamp(c) + "}";
            }
        });
        // An object's tags, or with type "user" the tags given to a user.
        NewApi.api(http, "/api/tag/cloud", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                boolean user = "user".equals(c.mParams.get("type"));
                return "\"tag_cloud\":" + ObjectStore.json(user ? userTags(TalkStore.user((int) NewApi.number(c, "id")).mId) : cloud(object(c)));
            }
        });
        NewApi.api(http, "/api/tag/list", new NewApi.Api() {
            // The object's tags by use, then the tags registered for its category; for a user
            // (type "user"), the tags given to them, then those registered for users.
            public String answer(NewApi.Call c) throws IOException {
                boolean user = "user".equals(c.mParams.get("type"));
                Map<String, Object> obj = user ? null : object(c);
                List<Map<String, Object>> tags = user ? userTags(TalkStore.user((int) NewApi.number(c, "id")).mId) : cloud(obj);
                synchronized (sTags) {
                    for (Map<String, Object> t : sTags) {
                        if ((user ? "user".equals(t.get("type")) : t.get("category").equals(obj.get("category_id")))
                                && find(tags, "name", t.get("name")) == null) {
                            tags.add(map("name", t.get("name"), "count", 0));
                        }
                    }
                }
                return "\"tag_list\":" + ObjectStore.json(tags);
            }
        });
        NewApi.api(http, "/api/tag/register", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                Map<String, Object> tag = map("type", c.mParams.get("type"), "category", (int) NewApi.number(c, "category"), "name", need(c, "tag"));
                synchronized (sTags) {
                    if (find(sTags, "name", tag.get("name")) == null) {
                        sTags.add(tag);
                    }
                }
                return "";
            }
        });
        // A tag the signed-in caller gives a user; each gives a user a tag once.
        NewApi.api(http, "/api/tag/user", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                int me = TalkStore.signedIn(c).mId, user = TalkStore.user((int) NewApi.number(c, "id")).mId;
                String tag = need(c, "tag").trim();
                synchronized (sUserTags) {
                    for (Map<String, Object> t : sUserTags) {
                        if (t.get("user").equals(user) && t.get("_by").equals(me) && tag.equalsIgnoreCase((String) t.get("name"))) {
                            throw NewApi.error(DUPLICATED_TAG);
                        }
                    }
                    sUserTags.add(map("user", user, "name", tag, "_by", me));
                }
                return "";
            }
        });
        NewApi.api(http, "/api/search/tagin", new NewApi.Api() {
            // Objects within NEAR_KM whose name or tag-ins hold the keyword.
            public String answer(NewApi.Call c) throws IOException {
                String key = need(c, "keyword").toLowerCase();
                double lat = NewApi.number(c, "lat"), lng = NewApi.number(c, "lng");
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                synchronized (ObjectStore.sObjects) {
                    for (Map<String, Object> o : ObjectStore.sObjects) {
                        boolean hit = String.valueOf(o.get("name")).toLowerCase().contains(key);
                        synchronized (ObjectStore.sTagins) {
                            for (Map<String, Object> t : ObjectStore.sTagins) {
                                hit |= objectOf(t) == o && (String.valueOf(t.get("content")) + " " + t.get("tag")).toLowerCase().contains(key);
                            }
                        }
                        if (hit && !o.containsKey("_deleted") && km(o, lat, lng) < NEAR_KM) {
                            found.add(o);
                        }
                    }
                }
                return "\"search_result\":{\"objects\":" + ObjectStore.json(found) + "}";
            }
        });
        NewApi.api(http, "/api/service/register", new NewApi.Api() {
            // Services of objects, or with no "id" the signed-in user's own.
            public String answer(NewApi.Call c) throws IOException {
                List<Map<String, Object>> services = services(c);
                Map<String, Object> service = c.mParams.containsKey("id") ? map("object_id", object(c).get("id")) : map("user_id", caller(c).mId);
                service(c, service);
                synchronized (ObjectStore.sObjects) {
                    service.put("service_id", ++sServiceIds);
                    services.add(Math.min(services.size(), Math.max(0, (Integer) service.get("sequence"))), service);
                }
                return "\"result\":{\"id\":" + service.get("service_id") + "}";
            }
        });
        NewApi.api(http, "/api/service/update", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                Map<String, Object> service = service(c);
                synchronized (ObjectStore.sObjects) {
                    service(c, service);
                }
                return "";
            }
        });
        NewApi.api(http, "/api/service/delete", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                Map<String, Object> service = service(c);
                synchronized (ObjectStore.sObjects) {
                    services(c).remove(service);
                }
                return "";
            }
        });
        NewApi.api(http, "/api/service/sort", new NewApi.Api() {
            // "ids": the object's service ids in their new order, a JSON array of strings.
            public String answer(NewApi.Call c) throws IOException {
                List<Map<String, Object>> services = services(c);
                synchronized (ObjectStore.sObjects) {
                    List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>();
                    for (String id : need(c, "ids").replaceAll("[\\[\\]\" ]", "").split(",")) {
                        Map<String, Object> s = find(services, "service_id", id.trim());
                        if (s == null || sorted.contains(s)) {
                            throw NewApi.error(NewApi.INVALID_PARAM);
                        }
                        sorted.add(s);
                    }
                    services.removeAll(sorted);
                    sorted.addAll(services);
                    services.clear();
                    services.addAll(sorted);
                    for (int i = 0; i < services.size(); i++) {
                        services.get(i).put("sequence", i);
                    }
                }
                return "";
            }
        });
    }

    static int sServiceIds;

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> services(Map<String, Object> obj) {
        if (!obj.containsKey("services")) {
            obj.put("services", new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) obj.get("services");
    }

    /** The services of the object named by "id", or (no "id", id 0, or type "user") the signed-in user's own. */
    static List<Map<String, Object>> services(NewApi.Call c) throws NewApi.ApiFailure {
        String id = c.mParams.get("id");
        if (id != null && !"0".equals(id) && !"user".equals(c.mParams.get("type"))) {
            return services(object(c));
        }
        TalkStore.User me = caller(c);
        NewStore.Item user = me == null ? null : NewStore.item(me.mId);
        if (user == null || !user.isUser()) {
            throw NewApi.error(TalkStore.AUTH_FAIL);
        }
        return user.mServices;
    }

    /** The service named by the "service" parameter, of the object or user services(c) names. */
    static Map<String, Object> service(NewApi.Call c) throws NewApi.ApiFailure {
        Map<String, Object> s = find(services(c), "service_id", c.mParams.get("service"));
        if (s == null) {
            throw NewApi.error(NewApi.INVALID_PARAM);
        }
        return s;
    }

    /** Name, sequence and action ("action" its type, the "param"s sent repeated as param1..3). */
    static void service(NewApi.Call c, Map<String, Object> service) throws IOException {
        Map<String, Object> action = map("type", need(c, "action"));
        int n = 0;
        for (String pair : new String(c.mBody, "UTF-8").split("&")) {
            if (pair.startsWith("param=") && n < 3) {
                action.put("param" + ++n, URLDecoder.decode(pair.substring(6), "UTF-8"));
            }
        }
        service.put("name", need(c, "name"));
        service.put("sequence", (int) NewApi.number(c, "seq"));
        service.put("action", action);
    }

    // ---- helpers ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        synchronized (list) {
            for (Map<String, Object> m : list) {
                if (String.valueOf(value).equalsIgnoreCase(String.valueOf(m.get(key)))) {
                    return m;
                }
            }
        }
        return null;
    }

    static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }

    static String need(NewApi.Call c, String name) throws NewApi.ApiFailure {
        String v = c.mParams.get(name);
        if (empty(v)) {
            throw NewApi.error(NewApi.INVALID_PARAM);
        }
        return v;
    }

    /** The signed-in caller, whichever area signed them in, or null. */
    static TalkStore.User caller(NewApi.Call c) {
        try {
            return TalkStore.signedIn(c);
        } catch (NewApi.ApiFailure e) {
            return null;
        }
    }

    /** Whether the signed-in caller created the object. */
    static boolean byCreator(Map<String, Object> obj, NewApi.Call c) {
        return obj.get("_creator") != null && obj.get("_creator") == caller(c);
    }

    /** The live object named by the "id" parameter. */
    static Map<String, Object> object(NewApi.Call c) throws NewApi.ApiFailure {
        Map<String, Object> obj = ObjectStore.object((int) NewApi.number(c, "id"));
        if (obj == null || obj.containsKey("_deleted")) {
            throw NewApi.error(UNKNOWN_OBJECT);
        }
        return obj;
    }

    static Object objectOf(Map<String, Object> tagin) {
        return tagin.get("_object");
    }

    static double km(Map<String, Object> o, double lat, double lng) {
        double dLat = Math.toRadians(((Number) o.get("lat")).doubleValue() - lat);
        double dLng = Math.toRadians(((Number) o.get("long")).doubleValue() - lng) * Math.cos(Math.toRadians(lat));
        return 6371 * Math.hypot(dLat, dLng);
    }

    /** A live object of the name (trimmed, any case) within NEAR_KM of the point, or null. */
    static Map<String, Object> named(String name, double lat, double lng) {
        synchronized (ObjectStore.sObjects) {
            for (Map<String, Object> o : ObjectStore.sObjects) {
                if (!o.containsKey("_deleted") && name.trim().equalsIgnoreCase((String) o.get("name"))
                        && km(o, lat, lng) < NEAR_KM) {
                    return o;
                }
            }
        }
        return null;
    }

    /** The tags of the object's tag-ins, most used first: "name", "count". */
    static List<Map<String, Object>> cloud(Map<String, Object> obj) {
        List<Object> names = new ArrayList<Object>();
        synchronized (ObjectStore.sTagins) {
            for (Map<String, Object> t : ObjectStore.sTagins) {
                Object tag = t.get("tag");
                if (objectOf(t) == obj && tag != null) {
                    names.add(((Map<?, ?>) tag).get("name"));
                }
            }
        }
        return tally(names);
    }

    /** The tags given to the user, most given first: "name", "count". */
    static List<Map<String, Object>> userTags(int user) {
        List<Object> names = new ArrayList<Object>();
        synchronized (sUserTags) {
            for (Map<String, Object> t : sUserTags) {
                if (t.get("user").equals(user)) {
                    names.add(t.get("name"));
                }
            }
        }
        return tally(names);
    }

    /** Each name once with how often it came, the most first. */
    private static List<Map<String, Object>> tally(List<Object> names) {
        List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
        for (Object name : names) {
            Map<String, Object> entry = find(tags, "name", name);
            if (entry == null) {
                tags.add(entry = map("name", name, "count", 0));
            }
            entry.put("count", (Integer) entry.get("count") + 1);
        }
        java.util.Collections.sort(tags, new java.util.Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return (Integer) b.get("count") - (Integer) a.get("count");
            }
        });
        return tags;
    }

    /** The "image" parameters (sent repeated, one a slot) into image..image3; an empty slot clears. */
    static void images(NewApi.Call c, Map<String, Object> obj) throws IOException {
        List<String> urls = new ArrayList<String>();
        for (String pair : new String(c.mBody, "UTF-8").split("&")) {
            if (pair.startsWith("image=")) {
                urls.add(URLDecoder.decode(pair.substring(6), "UTF-8"));
            }
        }
        for (int i = 0; i < 4; i++) {
            obj.put(i == 0 ? "image" : "image" + i, i < urls.size() ? urls.get(i) : "");
        }
    }

    static String report(String target, NewApi.Call c) throws IOException {
        Map<String, Object> report = map("target", target);
        report.putAll(c.mParams);
        need(c, "reason");
        synchronized (sReports) {
            sReports.add(report);
        }
        return "";
    }
}
