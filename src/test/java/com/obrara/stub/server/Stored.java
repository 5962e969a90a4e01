package com.obrara.stub.server;

import java.util.Map;

/** Puts users, places and tag-ins into the stand-in's store, as its sign-up, object and tag-in answers do. */
public final class Stored {
    private Stored() {
    }

    public static int user(String name, float lat, float lng) {
        NewStore.Item u = NewStore.addUser(name);
        u.mLat = lat;
        u.mLng = lng;
        return u.mId;
    }

    public static int place(String name, float lat, float lng, int category) {
        return NewStore.addObject(name, "poi", lat, lng, category).mId;
    }

    public static String tagin(int objectId, int userId, String text) {
        return NewStore.addTagin(NewStore.item(objectId), NewStore.item(userId), text).mId;
    }

    /** What the object's last registration request sent: its reason and description. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> registrationRequest(int objectId) {
        return (Map<String, Object>) ObjectStore.object(objectId).get("request");
    }

    /** Empties the store, and what the object and talk areas took from it under its ids ("tN" for tag-ins). */
    public static void clear() {
        synchronized (NewStore.class) {
            NewStore.sItems.clear();
            NewStore.sTagins.clear();
        }
        synchronized (ObjectStore.sObjects) {
            ObjectStore.sObjects.clear();
        }
        synchronized (ObjectStore.sTagins) {
            ObjectStore.sTagins.clear();
        }
        synchronized (TalkStore.class) {
            TalkStore.sTagins.keySet().removeIf(id -> id.startsWith("t"));
        }
    }

    /** Empties the store as clear does, and drops every user, so new users' ids meet no old user of the same id. */
    public static void clearAll() {
        clear();
        synchronized (TalkStore.class) {
            TalkStore.sUsers.clear();
        }
        synchronized (NewApiAccount.sUsers) {
            NewApiAccount.sUsers.clear();
        }
        synchronized (NewApiUsers.sStamps) {
            NewApiUsers.sSetStamps.clear();
        }
        synchronized (TalkStore.class) {
            NewApiUsers.sHidden.clear();
            NewApiUsers.sProfiles.clear();
        }
        synchronized (NewApiObject.sUserTags) {
            NewApiObject.sUserTags.clear();
        }
    }
}
