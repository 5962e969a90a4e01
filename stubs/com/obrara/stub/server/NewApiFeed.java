/*
 * Stand-in for the app's server: the new generation's requests of its home, feed and discovery screens (news, popular and recommended objects, search of places and users), under /api.
 * Every answer is made from NewStore: the tag-ins posted, the objects and users stored, and where
 * they are. Distances of the feed are in kilometres (-1: any), of the near searches in metres.
 * Who follows which object is TalkStore's; a tag-in's likes and comments are its thread's.
 */
package com.obrara.stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

final class NewApiFeed {

    static final int UNKNOWN_USER = 5;
    /** How far (metres) the popular objects, categories and tags around a point reach. */
    static final int AROUND = 10000;

    static void register(HttpServer http) {
        NewApi.api(http, "/api/news/place", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                double lat = NewApi.number(c, "lat"), lng = NewApi.number(c, "lng");
                double km = NewApi.number(c, "distance");
                boolean near = "true".equals(c.mParams.get("near"));
                // Not near: the places the caller follows, wherever they are.
                Set<Integer> followed = followed(c);
                List<NewStore.Tagin> list = new ArrayList<NewStore.Tagin>();
                for (NewStore.Tagin t : NewStore.tagins()) {
                    if (!"star".equals(t.mObject.mSubType) && (near ? km < 0 || NewStore.metres(lat, lng, t.mObject.mLat, t.mObject.mLng) <= km * 1000
                            : followed.contains(t.mObject.mId))) {
                        list.add(t);
                    }
                }
                // with how many places the caller follows (the feed's empty page tells to follow some, or to tag in)
                return news(c, list).replaceFirst("\\{", "{\"follow_count\":" + followed.size() + ",");
            }
        });
        NewApi.api(http, "/api/news/star", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                List<NewStore.Tagin> list = new ArrayList<NewStore.Tagin>();
                // "all" false: only the stars the signed-in user follows.
                Set<Integer> followed = "false".equals(c.mParams.get("all")) ? followed(c) : null;
                for (NewStore.Tagin t : NewStore.tagins()) {
                    if ("star".equals(t.mObject.mSubType) && (followed == null || followed.contains(t.mObject.mId))) {
                        list.add(t);
                    }
                }
                return news(c, list);
            }
        });
        NewApi.api(http, "/api/popular/object", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                final double lat = NewApi.number(c, "lat"), lng = NewApi.number(c, "lng");
                boolean star = "true".equals(c.mParams.get("star"));
                // Without a position (0, 0) every place counts.
                List<NewStore.Item> list = objects(star ? "star" : "poi", lat, lng, star || (lat == 0 && lng == 0) ? -1 : AROUND);
                final Map<NewStore.Item, Integer> counts = new LinkedHashMap<NewStore.Item, Integer>();
                for (NewStore.Item i : list) {
                    counts.put(i, NewStore.count(i));
                }
                // Most tag-ins first; the nearest first among equals (the list is sorted by distance).
                Collections.sort(list, new Comparator<NewStore.Item>() {
                    public int compare(NewStore.Item a, NewStore.Item b) {
                        return counts.get(b) - counts.get(a);
                    }
                });
                return "\"object_suggest\":" + array(list.subList(0, Math.min(20, list.size())), lat, lng);
            }
        });
        NewApi.api(http, "/api/star/list", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                return "\"result\":{\"stars\":" + array(objects("star", 0, 0, -1), 0, 0) + "}";
            }
        });
        NewApi.api(http, "/api/search/near", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                double lat = NewApi.number(c, "lat"), lng = NewApi.number(c, "lng");
                int type = (int) NewApi.number(c, "type");
                int metres = (int) NewApi.number(c, "distance");
                String param = c.mParams.get("param");
                String field = "objects";
                List<NewStore.Item> found = new ArrayList<NewStore.Item>();
                if (type == 4 || type == 5) {
                    field = "users";
                    for (NewStore.Item u : objects(null, lat, lng, metres)) {
                        if (u.isUser() && (type == 5 || tagged(u, param))) {
                            found.add(u);
                        }
                    }
                } else if (type == 1 || type == 2 || type == 3 || type == 9) {
                    int category = (int) NewApi.number(c, "category");
                    for (NewStore.Item o : objects("poi", lat, lng, metres)) {
                        if ((type != 1 || o.mCategory == category)
                                && (type != 3 || tagged(o, param))
                                && (type == 1 || type == 3 || param == null || contains(o.mName, param))) {
                            found.add(o);
                        }
                    }
                }
                // Campaigns, coupons and their tag-ins (6 to 8): the stand-in holds none.
                int count = (int) NewApi.number(c, "count");
                return "\"search_result\":{\"" + field + "\":" + array(found.subList(0, Math.min(count, found.size())), lat, lng) + "}";
            }
        });
        NewApi.api(http, "/api/search", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                String keyword = c.mParams.get("keyword");
                int offset = (int) NewApi.number(c, "offset"), count = (int) NewApi.number(c, "count");
                boolean here = c.mParams.get("lat") != null;
                double lat = here ? NewApi.number(c, "lat") : 0, lng = here ? NewApi.number(c, "lng") : 0;
                if (keyword == null || keyword.length() == 0) {
                    throw NewApi.error(NewApi.INVALID_PARAM);
                }
                // Objects (the nearest first when the caller's position is known), then users.
                List<NewStore.Item> found = new ArrayList<NewStore.Item>();
                for (NewStore.Item i : here ? objects(null, lat, lng, -1) : NewStore.items()) {
                    if (!i.isUser() && contains(i.mName, keyword)) {
                        found.add(i);
                    }
                }
                for (NewStore.Item i : NewStore.items()) {
                    if (i.isUser() && contains(i.mName, keyword)) {
                        found.add(i);
                    }
                }
                List<NewStore.Item> objects = new ArrayList<NewStore.Item>(), users = new ArrayList<NewStore.Item>();
                for (NewStore.Item i : found.subList(Math.min(offset, found.size()), Math.min(offset + count, found.size()))) {
                    (i.isUser() ? users : objects).add(i);
                }
                return "\"search_result\":{\"objects\":" + array(objects, lat, lng) + ",\"users\":" + array(users, lat, lng) + "}";
            }
        });
        // Users whose nickname holds the keyword, from "offset", at most "count".
        NewApi.api(http, "/api/search/user", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                String keyword = c.mParams.get("keyword");
                int offset = (int) NewApi.number(c, "offset"), count = (int) NewApi.number(c, "count");
                if (keyword == null || keyword.length() == 0) {
                    throw NewApi.error(NewApi.INVALID_PARAM);
                }
                List<NewStore.Item> found = new ArrayList<NewStore.Item>();
                for (NewStore.Item i : NewStore.items()) {
                    if (i.isUser() && contains(i.mName, keyword)) {
                        found.add(i);
                    }
                }
                return "\"users\":" + array(found.subList(Math.min(offset, found.size()), Math.min(offset + count, found.size())), 0, 0);
            }
        });
        NewApi.api(http, "/api/discovery", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                double lat = NewApi.number(c, "lat"), lng = NewApi.number(c, "lng");
                boolean tags = (int) NewApi.number(c, "kind") == 4;
                // The categories of the places around, or the tags their tag-ins carry.
                Map<String, String> items = new LinkedHashMap<String, String>();
                List<NewStore.Item> around = objects("poi", lat, lng, AROUND);
                for (NewStore.Item o : tags ? new ArrayList<NewStore.Item>() : around) {
                    items.put(String.valueOf(o.mCategory), o.mCategoryName != null ? o.mCategoryName : String.valueOf(o.mCategory));
                }
                for (NewStore.Tagin t : tags ? NewStore.tagins() : new ArrayList<NewStore.Tagin>()) {
                    if (t.mTag != null && around.contains(t.mObject)) {
                        items.put(t.mTag, t.mTag);
                    }
                }
                StringBuilder sb = new StringBuilder("\"items\":[");
                for (Map.Entry<String, String> e : items.entrySet()) {
                    sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",")
                      .append("{\"name\":").append(NewApi.quote(e.getValue())).append(",\"image\":\"\",\"action\":{\"type\":")
                      .append(NewApi.quote(tags ? "search_near_object_tag" : "search_near_category"))
                      .append(",\"param1\":").append(NewApi.quote(e.getKey())).append("}}");
                }
                return sb.append(']').toString();
            }
        });
        // The places to tag in around the point, the nearest first: one package.
        NewApi.api(http, "/api/tagin/near", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                double lat = NewApi.number(c, "lat"), lng = NewApi.number(c, "lng");
                return packages(c, lat, lng, "near", "Nearby places", objects("poi", lat, lng, AROUND));
            }
        });
        // The signed-in user's places (or stars) to tag in: where they tagged in last, then those they follow.
        NewApi.api(http, "/api/tagin/relation", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                int me;
                synchronized (TalkStore.class) {
                    me = TalkStore.signedIn(c).mId;
                }
                String kind = "true".equals(c.mParams.get("star")) ? "star" : "poi";
                List<NewStore.Item> recent = new ArrayList<NewStore.Item>(), follow = new ArrayList<NewStore.Item>();
                List<NewStore.Tagin> all = NewStore.tagins();
                for (int i = all.size() - 1; i >= 0; i--) {
                    NewStore.Tagin t = all.get(i);
                    if (t.mUser != null && t.mUser.mId == me && kind.equals(t.mObject.mSubType) && !recent.contains(t.mObject)) {
                        recent.add(t.mObject);
                    }
                }
                for (int id : followed(c)) {
                    NewStore.Item o = NewStore.item(id);
                    if (o != null && kind.equals(o.mSubType)) {
                        follow.add(o);
                    }
                }
                return packages(c, 0, 0, "recent", "Where you tagged in", recent, "follow", "What you follow", follow);
            }
        });
        // An object's tag-ins, or a user's (the id is shared), newest first.
        NewApi.api(http, "/api/timeline", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                NewStore.Item item = NewStore.item((int) NewApi.number(c, "id"));
                List<NewStore.Tagin> list = new ArrayList<NewStore.Tagin>();
                for (NewStore.Tagin t : NewStore.tagins()) {
                    if (item != null && (item.isUser() ? t.mUser : t.mObject) == item) {
                        list.add(t);
                    }
                }
                return news(c, list);
            }
        });
        // The signed-in user's tag-ins, and others' on the objects the user posted to, newest first.
        NewApi.api(http, "/api/timeline/me", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                NewStore.Item me = NewStore.caller(c);
                if (me == null) {
                    throw NewApi.error(UNKNOWN_USER);
                }
                List<NewStore.Tagin> all = NewStore.tagins();
                List<NewStore.Item> mine = new ArrayList<NewStore.Item>();
                for (NewStore.Tagin t : all) {
                    if (t.mUser == me) {
                        mine.add(t.mObject);
                    }
                }
                long last = (long) NewApi.number(c, "last");
                int count = (int) NewApi.number(c, "count"), n = 0;
                StringBuilder sb = new StringBuilder("[");
                boolean end = true;
                for (int i = all.size() - 1; i >= 0; i--) {
                    NewStore.Tagin t = all.get(i);
                    if ((last > 0 && t.mCreateSec >= last) || !mine.contains(t.mObject)) {
                        continue;
                    }
                    if (n == count) {
                        end = false;
                        break;
                    }
                    sb.append(n++ == 0 ? "" : ",").append("{\"type\":").append(NewApi.quote(t.mUser == me ? "add_tagin" : "add_friend_tagin"))
                      .append(",\"time\":").append(TalkStore.time(t.mCreateSec))
                      .append(",\"sec\":").append(t.mCreateSec).append(",\"user\":").append(NewStore.json(t.mUser))
                      .append(",\"object\":").append(NewStore.json(t.mObject)).append(",\"tagin_info\":").append(NewStore.json(t))
                      .append(",\"action\":{\"type\":\"move_to_thread\",\"param1\":").append(NewApi.quote(t.mId)).append("}}");
                }
                return "\"result\":{\"end_of_data\":" + end + ",\"result_list\":" + sb.append(']') + "}";
            }
        });
        NewApi.api(http, "/api/location/save", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                NewStore.Item me = NewStore.caller(c);
                if (me == null) {
                    throw NewApi.error(UNKNOWN_USER);
                }
                me.mLat = (float) NewApi.number(c, "lat");
                me.mLng = (float) NewApi.number(c, "lng");
                return "";
            }
        });
    }

    /**
     * A page of tag-ins, newest first, older than "last" (seconds) when it is given; with "popular",
     * the most liked and commented first (the newest first among equals), after the one posted at "last".
     */
    static String news(NewApi.Call c, List<NewStore.Tagin> all) throws IOException {
        long last = (long) NewApi.number(c, "last");
        int count = (int) NewApi.number(c, "count");
        boolean popular = "true".equals(c.mParams.get("popular"));
        List<NewStore.Tagin> order = new ArrayList<NewStore.Tagin>(all);
        Collections.reverse(order);
        if (popular) {
            final Map<NewStore.Tagin, Integer> score = new LinkedHashMap<NewStore.Tagin, Integer>();
            for (NewStore.Tagin t : order) {
                int[] counts = NewStore.counts(t);
                score.put(t, counts[0] + counts[1]);
            }
            Collections.sort(order, new Comparator<NewStore.Tagin>() {
                public int compare(NewStore.Tagin a, NewStore.Tagin b) {
                    return score.get(b) - score.get(a);
                }
            });
        }
        int from = 0;
        for (int i = 0; last > 0 && i < order.size(); i++) {
            from = (popular ? order.get(i).mCreateSec == last : order.get(i).mCreateSec >= last) ? i + 1 : from;
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = from; i < order.size() && i < from + count; i++) {
            sb.append(i == from ? "" : ",").append(NewStore.json(order.get(i)));
        }
        return "\"tagins\":{\"end_of_tagins\":" + (from + count >= order.size()) + ",\"list\":" + sb.append(']') + "}";
    }

    /** Ids of the objects the signed-in caller follows; none without a sign-in. */
    static Set<Integer> followed(NewApi.Call c) {
        synchronized (TalkStore.class) {
            try {
                return new LinkedHashSet<Integer>(TalkStore.signedIn(c).mObjects);
            } catch (NewApi.ApiFailure e) {
                return new LinkedHashSet<Integer>();
            }
        }
    }

    /**
     * "tagin_list": packages of objects, given as id, name and list in turn, each from "offset" and
     * at most "count" long; only the one named by "pack" when it is given.
     */
    @SuppressWarnings("unchecked")
    static String packages(NewApi.Call c, double lat, double lng, Object... packs) throws IOException {
        String only = c.mParams.get("pack");
        int offset = only == null ? 0 : (int) NewApi.number(c, "offset"), count = (int) NewApi.number(c, "count");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 2 < packs.length; i += 3) {
            List<NewStore.Item> list = (List<NewStore.Item>) packs[i + 2];
            if (only == null || only.equals(packs[i])) {
                sb.append(sb.length() == 0 ? "" : ",").append("{\"package_id\":").append(NewApi.quote((String) packs[i]))
                  .append(",\"package_name\":").append(NewApi.quote((String) packs[i + 1])).append(",\"objects\":")
                  .append(array(list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size())), lat, lng)).append('}');
            }
        }
        return "\"tagin_list\":[" + sb + "]";
    }

    /** Users (subType null) or objects of the subtype within metres of the point (-1: any), the nearest first. */
    static List<NewStore.Item> objects(String subType, final double lat, final double lng, int metres) {
        List<NewStore.Item> list = new ArrayList<NewStore.Item>();
        for (NewStore.Item i : NewStore.items()) {
            boolean kind = subType == null ? i.isUser() || "poi".equals(i.mSubType) : subType.equals(i.mSubType);
            boolean placed = !i.isUser() || i.mLat != 0 || i.mLng != 0;
            if (kind && placed && (metres < 0 || NewStore.metres(lat, lng, i.mLat, i.mLng) <= metres)) {
                list.add(i);
            }
        }
        Collections.sort(list, new Comparator<NewStore.Item>() {
            public int compare(NewStore.Item a, NewStore.Item b) {
                return Double.compare(NewStore.metres(lat, lng, a.mLat, a.mLng), NewStore.metres(lat, lng, b.mLat, b.mLng));
            }
        });
        return list;
    }

    static String array(List<NewStore.Item> items, double lat, double lng) {
        StringBuilder sb = new StringBuilder("[");
        for (NewStore.Item i : items) {
            sb.append(sb.length() > 1 ? "," : "").append(NewStore.json(i, lat, lng));
        }
        return sb.append(']').toString();
    }

    /** Whether one of the tag-ins on the object, or by the user, carries the tag. */
    static boolean tagged(NewStore.Item item, String tag) {
        for (NewStore.Tagin t : NewStore.tagins()) {
            if ((t.mObject == item || t.mUser == item) && tag != null && tag.equalsIgnoreCase(t.mTag)) {
                return true;
            }
        }
        return false;
    }

    static boolean contains(String name, String keyword) {
        return name != null && name.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }
}
