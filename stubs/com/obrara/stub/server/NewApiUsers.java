/*
 * Stand-in for the app's server: the new generation's requests about users as the screens show
 * them (a user's info, popular users, friends found through the address book or a linked service,
 * an object's follower ranking, people nearby, the user's own profile) and the service's stars and
 * stamps, under /api.
 * Users and follows are TalkStore's (the account area's users are the same users there), tag-ins
 * and objects NewStore's. Stars and stamps are the service's own data: they go in through
 * /api/admin/star (name, lat, lng, image, desc) and /api/admin/stamp (name, description, image,
 * tagins: how many tag-ins a user has posted when the stamp becomes theirs). The stand-in keeps no
 * friend lists of the linked services: the other users who linked the same service are offered.
 */
package com.obrara.stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.obrara.stub.server.TalkStore.User;
import com.sun.net.httpserver.HttpServer;

final class NewApiUsers {

    static final class Stamp {
        final int mId;
        final String mName, mDesc, mImage;
        /** Tag-ins a user must have posted to have it. */
        final int mTagins;

        Stamp(int id, String name, String desc, String image, int tagins) {
            mId = id;
            mName = name;
            mDesc = desc;
            mImage = image;
            mTagins = tagins;
        }
    }

    static final List<Stamp> sStamps = new ArrayList<Stamp>();
    /** User id to the id of the stamp they set. */
    static final Map<Integer, Integer> sSetStamps = new HashMap<Integer, Integer>();
    /** User id to what their saved profile holds beside NewStore's fields: image1..image3, birthday. */
    static final Map<Integer, Map<String, Object>> sProfiles = new HashMap<Integer, Map<String, Object>>();
    /** User id to the users they hid from a friend search, as "third:id". */
    static final Map<Integer, Set<String>> sHidden = new HashMap<Integer, Set<String>>();

    /** The friend searches by linked service: path, answer field, id, name and image fields. */
    private static final String[][] SERVICES = {
        { "facebook", "facebook_friend_suggest", "fb_uid", "fb_name", "fb_image", "2" },
        { "twitter", "twitter_friend_suggest", "twitter_id", "twitter_screen_name", "twitter_image", "3" },
        { "me2day", "me2day_friend_suggest", "me2_name", "me2_nickname", "me2_image", "4" },
    };

    static void register(HttpServer http) {
        // ---- users ----
        NewApi.api(http, "/api/user/info", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = caller(c);
                    User u = TalkStore.user((int) NewApi.number(c, "id"));
                    List<User> all = users();
                    int friends = 0;
                    for (User o : all) {
                        friends += TalkStore.friends(u, o) ? 1 : 0;
                    }
                    NewStore.Item item = item(u);
                    return "\"profile\":" + json(u, ",\"description\":" + NewApi.quote(item == null ? null : item.mDesc)
                            + ",\"relation\":" + NewApi.quote(relation(me, u)) + ",\"is_blocked\":" + (me != null && me.mBlocks.contains(u.mId))
                            + ",\"friend_count\":" + friends + ",\"followuser_count\":" + u.mFollows.size()
                            + ",\"followobject_count\":" + u.mObjects.size() + ",\"followed_count\":" + followers(u, all)
                            + ",\"block_count\":" + u.mBlocks.size() + ",\"tagin_count\":" + tagins(u.mId)
                            + ",\"stamp_count\":" + stamps(u.mId, true).size() + ",\"tag_count\":" + NewApiObject.userTags(u.mId).size()
                            + (sProfiles.containsKey(u.mId) ? "," + ObjectStore.json(sProfiles.get(u.mId)).replaceAll("^\\{|\\}$", "") : "")
                            + (item == null || item.mServices.isEmpty() ? "" : ",\"services\":" + ObjectStore.json(item.mServices)));
                }
            }
        });
        // The signed-in user's profile (ObjectEditorActivity): images, description, gender, birthday.
        // Its name field is hidden for a user, so the name it sends is not taken.
        NewApi.api(http, "/api/user/profile", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    NewStore.Item item = item(me);
                    if (item == null) {
                        throw NewApi.error(TalkStore.UNKNOWN_USER);
                    }
                    Map<String, Object> profile = new LinkedHashMap<String, Object>();
                    NewApiObject.images(c, profile);
                    me.mImage = item.mImage = (String) profile.remove("image");
                    item.mDesc = c.mParams.get("desc");
                    item.mGender = c.mParams.get("gender");
                    if (c.mParams.get("birthday") != null) {
                        profile.put("birthday", c.mParams.get("birthday"));
                    }
                    sProfiles.put(me.mId, profile);
                    return "\"result\":{\"row_count\":1}";
                }
            }
        });
        // The users most followed, the caller and those the caller follows left out; "male" holds
        // the men, "female" everyone else (a gender is not always given).
        NewApi.api(http, "/api/popular/user", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = caller(c);
                    final List<User> all = users();
                    List<User> list = new ArrayList<User>();
                    for (User u : all) {
                        if (me == null || (u != me && !me.mFollows.contains(u.mId))) {
                            list.add(u);
                        }
                    }
                    Collections.sort(list, new Comparator<User>() {
                        public int compare(User a, User b) {
                            return followers(b, all) - followers(a, all);
                        }
                    });
                    StringBuilder male = new StringBuilder(), female = new StringBuilder();
                    for (User u : list.subList(0, Math.min(20, list.size()))) {
                        StringBuilder sb = "male".equals(gender(u)) ? male : female;
                        sb.append(sb.length() == 0 ? "" : ",").append(json(u, ",\"followed_count\":" + followers(u, all)));
                    }
                    return "\"suggest_user\":{\"male\":[" + male + "],\"female\":[" + female + "]}";
                }
            }
        });
        // An object's followers, most tag-ins on it first; the first with any is its master.
        NewApi.api(http, "/api/object/rank", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    final int id = (int) NewApi.number(c, "id");
                    int offset = (int) NewApi.number(c, "offset"), count = (int) NewApi.number(c, "count");
                    final Map<User, Integer> points = new HashMap<User, Integer>();
                    for (User u : users()) {
                        if (u.mObjects.contains(id)) {
                            points.put(u, 0);
                        }
                    }
                    for (NewStore.Tagin t : NewStore.tagins()) {
                        if (t.mObject != null && t.mObject.mId == id && t.mUser != null && points.containsKey(TalkStore.sUsers.get(t.mUser.mId))) {
                            User u = TalkStore.sUsers.get(t.mUser.mId);
                            points.put(u, points.get(u) + 1);
                        }
                    }
                    List<User> list = new ArrayList<User>(points.keySet());
                    Collections.sort(list, new Comparator<User>() {
                        public int compare(User a, User b) {
                            int d = points.get(b) - points.get(a);
                            return d != 0 ? d : a.mId - b.mId;
                        }
                    });
                    StringBuilder sb = new StringBuilder();
                    for (int i = offset; i < list.size() && i < offset + count; i++) {
                        User u = list.get(i);
                        sb.append(sb.length() == 0 ? "" : ",").append(json(u, ",\"master_point\":" + points.get(u)
                                + ",\"is_master\":" + (i == 0 && points.get(u) > 0)));
                    }
                    return "\"master_rank\":[" + sb + "]";
                }
            }
        });

        // ---- friends found through the address book or a linked service ----
        // contacts: a JSON array of {name, tel, email}. A user whose verified phone or e-mail is
        // among them is offered to follow; the others are offered to invite.
        NewApi.api(http, "/api/friend/contact", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    StringBuilder found = new StringBuilder(), invite = new StringBuilder();
                    Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(String.valueOf(c.mParams.get("contacts")));
                    while (m.find()) {
                        String name = field(m.group(), "name"), tel = field(m.group(), "tel"), email = field(m.group(), "email");
                        NewApiAccount.User a = account(tel, email);
                        User u = a == null ? null : TalkStore.user(a.mId);
                        if (u == null) {
                            invite.append(invite.length() == 0 ? "" : ",").append("{\"name\":").append(NewApi.quote(name))
                                    .append(",\"tel\":").append(NewApi.quote(tel)).append(",\"email\":").append(NewApi.quote(email)).append('}');
                        } else if (offered(me, u, "1")) {
                            found.append(found.length() == 0 ? "" : ",").append(json(u, ",\"address_name\":" + NewApi.quote(name)
                                    + ",\"tel\":" + NewApi.quote(tel) + ",\"is_follow\":0"));
                        }
                    }
                    return "\"address_friend_suggest\":{\"ovjet_user\":[" + found + "],\"invite_user\":[" + invite + "]}";
                }
            }
        });
        for (final String[] s : SERVICES) {
            NewApi.api(http, "/api/friend/" + s[0], new NewApi.Api() {
                public String answer(NewApi.Call c) throws IOException {
                    synchronized (TalkStore.class) {
                        User me = TalkStore.signedIn(c);
                        List<Integer> linked = new ArrayList<Integer>();
                        synchronized (NewApiAccount.sUsers) {
                            for (NewApiAccount.User a : NewApiAccount.sUsers) {
                                if (a.mLinked.contains(s[0])) {
                                    linked.add(a.mId);
                                }
                            }
                        }
                        if (!linked.contains(me.mId)) {
                            throw NewApi.error(NewApi.INVALID_PARAM);
                        }
                        StringBuilder found = new StringBuilder();
                        for (int id : linked) {
                            User u = TalkStore.user(id);
                            if (offered(me, u, s[5])) {
                                found.append(found.length() == 0 ? "" : ",").append(json(u, ",\"" + s[2] + "\":" + NewApi.quote(u.mName)
                                        + ",\"" + s[3] + "\":" + NewApi.quote(u.mName) + ",\"" + s[4] + "\":" + NewApi.quote(u.mImage) + ",\"is_follow\":0"));
                            }
                        }
                        return "\"" + s[1] + "\":{\"ovjet_user\":[" + found + "],\"invite_user\":[]}";
                    }
                }
            });
        }
        // People whose saved position is near the point, the nearest first: not the caller, nor
        // those the caller follows or blocks.
        NewApi.api(http, "/api/recommend/near", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                double lat = NewApi.number(c, "lat"), lng = NewApi.number(c, "lng");
                synchronized (TalkStore.class) {
                    User me = caller(c);
                    List<NewStore.Item> near = new ArrayList<NewStore.Item>();
                    for (NewStore.Item i : NewApiFeed.objects(null, lat, lng, NewApiFeed.AROUND)) {
                        if (i.isUser() && (me == null || (i.mId != me.mId && !me.mFollows.contains(i.mId) && !me.mBlocks.contains(i.mId)))) {
                            near.add(i);
                        }
                    }
                    return "\"object_suggest\":[{\"package_id\":\"near\",\"package_name\":\"People nearby\",\"users\":"
                            + NewApiFeed.array(near, lat, lng) + "}]";
                }
            }
        });
        // third: the search it is hidden from (FindFriendListViewActivity.FIND_TYPE_*).
        NewApi.api(http, "/api/friend/hide", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    User u = TalkStore.user((int) NewApi.number(c, "id"));
                    if (!sHidden.containsKey(me.mId)) {
                        sHidden.put(me.mId, new HashSet<String>());
                    }
                    sHidden.get(me.mId).add((int) NewApi.number(c, "third") + ":" + u.mId);
                    return "";
                }
            }
        });

        // ---- stars ----
        NewApi.api(http, "/api/admin/star", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                String name = c.mParams.get("name");
                if (name == null || name.trim().length() == 0) {
                    throw NewApi.error(NewApi.INVALID_PARAM);
                }
                boolean placed = c.mParams.containsKey("lat");
                NewStore.Item star = NewStore.addObject(name.trim(), "star", placed ? (float) NewApi.number(c, "lat") : 0,
                        placed ? (float) NewApi.number(c, "lng") : 0, 0);
                star.mImage = c.mParams.get("image");
                star.mDesc = c.mParams.get("desc");
                return "\"result\":" + NewStore.json(star);
            }
        });

        // ---- stamps ----
        NewApi.api(http, "/api/admin/stamp", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                String name = c.mParams.get("name");
                if (name == null || name.length() == 0) {
                    throw NewApi.error(NewApi.INVALID_PARAM);
                }
                int tagins = c.mParams.containsKey("tagins") ? (int) NewApi.number(c, "tagins") : 0;
                synchronized (sStamps) {
                    Stamp s = new Stamp(sStamps.size() + 1, name, c.mParams.get("description"), c.mParams.get("image"), tagins);
                    sStamps.add(s);
                    return "\"stamp\":" + json(s, 0);
                }
            }
        });
        // Every stamp, with whether the user has it and has set it; mine: the caller's.
        NewApi.api(http, "/api/stamp/list", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                int id;
                synchronized (TalkStore.class) {
                    id = "true".equals(c.mParams.get("mine")) ? TalkStore.signedIn(c).mId : TalkStore.user((int) NewApi.number(c, "id")).mId;
                }
                StringBuilder sb = new StringBuilder();
                for (Stamp s : stamps(id, false)) {
                    sb.append(sb.length() == 0 ? "" : ",").append(json(s, id));
                }
                return "\"stamps\":[" + sb + "]";
            }
        });
        NewApi.api(http, "/api/stamp/info", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    TalkStore.signedIn(c);
                }
                return "\"stamp\":" + stamp(c);
            }
        });
        // id 0: no stamp. Only a stamp the user has may be set.
        NewApi.api(http, "/api/stamp/set", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                int me;
                synchronized (TalkStore.class) {
                    me = TalkStore.signedIn(c).mId;
                }
                int id = (int) NewApi.number(c, "id");
                for (Stamp s : stamps(me, true)) {
                    if (s.mId == id || id == 0) {
                        synchronized (sStamps) {
                            sSetStamps.put(me, id);
                        }
                        return "";
                    }
                }
                throw NewApi.error(NewApi.INVALID_PARAM);
            }
        });
    }

    // ---- helpers ----

    /** The signed-in user, or null. */
    private static User caller(NewApi.Call c) {
        try {
            return TalkStore.signedIn(c);
        } catch (NewApi.ApiFailure e) {
            return null;
        }
    }

    /** Every user: the talk area's and the account area's (taken in there). */
    private static List<User> users() throws NewApi.ApiFailure {
        Set<Integer> ids = new LinkedHashSet<Integer>(TalkStore.sUsers.keySet());
        synchronized (NewApiAccount.sUsers) {
            for (NewApiAccount.User a : NewApiAccount.sUsers) {
                ids.add(a.mId);
            }
        }
        List<User> list = new ArrayList<User>();
        for (int id : ids) {
            list.add(TalkStore.user(id));
        }
        return list;
    }

    private static int followers(User u, List<User> all) {
        int n = 0;
        for (User o : all) {
            n += o.mFollows.contains(u.mId) ? 1 : 0;
        }
        return n;
    }

    /** How many users follow the object. */
    static int followers(int objectId) {
        synchronized (TalkStore.class) {
            int n = 0;
            for (User u : TalkStore.sUsers.values()) {
                n += u.mObjects.contains(objectId) ? 1 : 0;
            }
            return n;
        }
    }

    /** As BaseObject.RELATION_*: how the caller and the user follow each other. */
    private static String relation(User me, User u) {
        boolean out = me != null && me.mFollows.contains(u.mId), in = me != null && u.mFollows.contains(me.mId);
        return out && in ? "friend" : out ? "follow" : in ? "followed" : "none";
    }

    /** Whether the user is offered to the caller in that friend search: not the caller, followed or hidden. */
    private static boolean offered(User me, User u, String third) {
        return u != me && !me.mFollows.contains(u.mId) && !(sHidden.containsKey(me.mId) && sHidden.get(me.mId).contains(third + ":" + u.mId));
    }

    /** The same user in NewStore (gender, description), or null. */
    private static NewStore.Item item(User u) {
        NewStore.Item i = NewStore.item(u.mId);
        return i != null && i.isUser() ? i : null;
    }

    private static String gender(User u) {
        NewStore.Item i = item(u);
        return i == null || i.mGender == null ? "" : i.mGender;
    }

    /** The user as ObjectBriefInfo, UserObject and RankUserInfo read it, with more fields. */
    private static String json(User u, String more) {
        String brief = u.brief();
        return brief.substring(0, brief.length() - 1) + ",\"sex\":" + NewApi.quote(gender(u)) + more + "}";
    }

    /** The account whose verified phone (digits alone compared) or e-mail is that, or null. */
    private static NewApiAccount.User account(String tel, String email) {
        String digits = tel == null ? "" : tel.replaceAll("\\D", "");
        synchronized (NewApiAccount.sUsers) {
            for (NewApiAccount.User a : NewApiAccount.sUsers) {
                if ((digits.length() > 0 && a.mTel != null && digits.equals(a.mTel.replaceAll("\\D", "")))
                        || (email != null && email.equalsIgnoreCase(a.mEmail))) {
                    return a;
                }
            }
        }
        return null;
    }

    /** A string field of a flat JSON object, or null. */
    private static String field(String object, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(object);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    /** How many tag-ins the user has posted. */
    private static int tagins(int userId) {
        int n = 0;
        for (NewStore.Tagin t : NewStore.tagins()) {
            n += t.mUser != null && t.mUser.mId == userId ? 1 : 0;
        }
        return n;
    }

    /** The stamps, or only those the user has. */
    private static List<Stamp> stamps(int userId, boolean had) {
        int posted = tagins(userId);
        List<Stamp> list = new ArrayList<Stamp>();
        synchronized (sStamps) {
            for (Stamp s : sStamps) {
                if (!had || posted >= s.mTagins) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /** The stamp as Stamp reads it, for that user (0: no one). */
    private static String json(Stamp s, int userId) {
        Integer set;
        synchronized (sStamps) {
            set = sSetStamps.get(userId);
        }
        return "{\"stamp_id\":" + s.mId + ",\"name\":" + NewApi.quote(s.mName) + ",\"description\":" + NewApi.quote(s.mDesc)
                + ",\"image\":" + NewApi.quote(s.mImage) + ",\"have\":" + (userId != 0 && tagins(userId) >= s.mTagins)
                + ",\"set\":" + (set != null && set == s.mId) + "}";
    }

    /** The stamp the signed-in user has set, as Stamp reads it; stamp_id 0 when none. */
    static String stamp(NewApi.Call c) {
        User me;
        synchronized (TalkStore.class) {
            me = caller(c);
        }
        int userId = me == null ? 0 : me.mId;
        Integer set;
        synchronized (sStamps) {
            set = sSetStamps.get(userId);
        }
        for (Stamp s : stamps(userId, true)) {
            if (set != null && s.mId == set) {
                return json(s, userId);
            }
        }
        return "{\"stamp_id\":0}";
    }
}
