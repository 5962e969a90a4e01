/*
 * Stand-in for the app's server: the new generation's data that several areas of the stand-in
 * share (users, objects and places, tag-ins), kept in memory. The area that takes a thing in adds
 * it here (sign-up a user, object creation an object, a tag-in post a tag-in); the others answer
 * from it. Also how those things are written in the answers, with the field names the app's
 * parsers read.
 */
package com.obrara.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class NewStore {

    /** A user or an object (a place or a star): one numbering for both, as the app's ids share fields. */
    static final class Item {
        final int mId;
        /** "user" or "object". */
        final String mType;
        /** For objects: "poi" or "star". */
        String mSubType;
        String mName;
        String mDesc;
        String mImage;
        /** For users: "male", "female" or null. */
        String mGender;
        /** For users: the token they signed in with (X-Token), or null. */
        String mToken;
        float mLat;
        float mLng;
        int mCategory;
        String mCategoryName;
        /** For users: their own services (NewApiObject's /api/service requests without an object). */
        final List<Map<String, Object>> mServices = new ArrayList<Map<String, Object>>();

        Item(int id, String type) {
            mId = id;
            mType = type;
        }

        boolean isUser() {
            return "user".equals(mType);
        }
    }

    static final class Tagin {
        final String mId;
        final Item mObject;
        final Item mUser;
        final long mCreateSec;
        String mContent;
        String mImage;
        String mTag;

        Tagin(String id, Item object, Item user, long createSec) {
            mId = id;
            mObject = object;
            mUser = user;
            mCreateSec = createSec;
        }
    }

    static final List<Item> sItems = new ArrayList<Item>();
    /** In the order they were posted. */
    static final List<Tagin> sTagins = new ArrayList<Tagin>();
    /** How many tag-ins have been numbered: a deleted one's id is not given again. */
    private static int sNumbered;

    private NewStore() {
    }

    static synchronized Item addUser(String name) {
        Item user = new Item(sItems.size() + 1, "user");
        user.mName = name;
        sItems.add(user);
        return user;
    }

    static synchronized Item addObject(String name, String subType, float lat, float lng, int category) {
        Item obj = new Item(sItems.size() + 1, "object");
        obj.mName = name;
        obj.mSubType = subType;
        obj.mLat = lat;
        obj.mLng = lng;
        obj.mCategory = category;
        sItems.add(obj);
        return obj;
    }

    /** A tag-in posted now; its time (in seconds) is later than every earlier one's. */
    static synchronized Tagin addTagin(Item object, Item user, String content) {
        long sec = System.currentTimeMillis() / 1000;
        if (!sTagins.isEmpty()) {
            sec = Math.max(sec, sTagins.get(sTagins.size() - 1).mCreateSec + 1);
        }
        Tagin t = new Tagin("t" + ++sNumbered, object, user, sec);
        t.mContent = content;
        sTagins.add(t);
        return t;
    }

    static synchronized void remove(String taginId) {
        sTagins.removeIf(t -> t.mId.equals(taginId));
    }

    static synchronized Item item(int id) {
        return id > 0 && id <= sItems.size() ? sItems.get(id - 1) : null;
    }

    /** The user whose token the request carries, or null. */
    static synchronized Item caller(NewApi.Call c) {
        String token = c.mExchange.getRequestHeaders().getFirst("X-Token");
        for (Item i : sItems) {
            if (token != null && token.equals(i.mToken)) {
                return i;
            }
        }
        return null;
    }

    static synchronized List<Item> items() {
        return new ArrayList<Item>(sItems);
    }

    static synchronized List<Tagin> tagins() {
        return new ArrayList<Tagin>(sTagins);
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- how they are written ----

    /** A user or object as the data classes read it (BaseObject, NormalObject, UserObject, ObjectBriefInfo). */
    static String json(Item i) {
        if (i == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{\"id\":").append(i.mId)
                .append(",\"name\":").append(NewApi.quote(i.mName))
                .append(",\"image\":").append(NewApi.quote(i.mImage == null ? "" : i.mImage))
                .append(",\"description\":").append(NewApi.quote(i.mDesc));
        if (i.isUser()) {
            sb.append(",\"nickname\":").append(NewApi.quote(i.mName))
              .append(",\"sex\":").append(NewApi.quote(i.mGender == null ? "" : i.mGender))
              .append(i.mServices.isEmpty() ? "" : ",\"services\":" + ObjectStore.json(i.mServices));
        } else {
            sb.append(",\"object_type\":").append(NewApi.quote(i.mSubType))
              .append(",\"category_id\":").append(i.mCategory)
              .append(",\"category_name\":").append(NewApi.quote(i.mCategoryName))
              .append(",\"tagin_count\":").append(count(i));
        }
        return sb.append(",\"lat\":").append(i.mLat).append(",\"long\":").append(i.mLng).append('}').toString();
    }

    /** The same, with its distance in metres from a point. */
    static String json(Item i, double lat, double lng) {
        String s = json(i);
        return s.substring(0, s.length() - 1) + ",\"distance\":" + (float) metres(lat, lng, i.mLat, i.mLng) + "}";
    }

    /** Its likes and comments: the talk area's thread keeps them once it has taken the tag-in in. */
    static int[] counts(Tagin t) {
        synchronized (TalkStore.class) {
            TalkStore.Tagin held = TalkStore.sTagins.get(t.mId);
            return held == null ? new int[2] : new int[] { held.mLikes.size(), held.mComments.size() };
        }
    }

    /** A tag-in as TagInMessage reads it. */
    static String json(Tagin t) {
        int[] counts = counts(t);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t.mCreateSec * 1000));
        return "{\"tagin_id\":" + NewApi.quote(t.mId)
                + ",\"content\":" + NewApi.quote(t.mContent)
                + ",\"image\":" + NewApi.quote(t.mImage)
                + ",\"create_time\":" + NewApi.quote(time) + ",\"sorting_time\":" + NewApi.quote(time)
                + ",\"create_sec\":" + t.mCreateSec + ",\"sorting_sec\":" + t.mCreateSec
                + ",\"like_count\":" + counts[0] + ",\"comments_count\":" + counts[1]
                + ",\"object\":" + json(t.mObject) + ",\"user\":" + json(t.mUser) + "}";
    }

    /** How many tag-ins an object has. */
    static int count(Item object) {
        int n = 0;
        for (Tagin t : tagins()) {
            n += t.mObject == object ? 1 : 0;
        }
        return n;
    }
}
