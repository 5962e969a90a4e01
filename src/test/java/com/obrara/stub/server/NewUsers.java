package com.obrara.stub.server;

import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.NetworkManager;

/** Test helper: users and tag-ins put in the stand-in's store, and the app signed in as a user. */
public final class NewUsers {
    private NewUsers() {
    }

    public static int add(String name) {
        return TalkStore.addUser(name, null).mId;
    }

    public static void signIn(int id) {
        TalkStore.User u = TalkStore.sUsers.get(id);
        UserInfo.getInstance().setUserId(id);
        UserInfo.getInstance().setUserName(u.mName);
        NetworkManager.getInstance().setToken(u.mToken, null);
    }

    /** a and b follow each other. */
    public static void befriend(int a, int b) {
        TalkStore.sUsers.get(a).mFollows.add(b);
        TalkStore.sUsers.get(b).mFollows.add(a);
    }

    /** A tag-in to the object with that id and name. */
    public static String tagin(int userId, int objectId, String object, String text) {
        String brief = "{\"id\":" + objectId + ",\"name\":" + NewApi.quote(object) + "}";
        return TalkStore.addTagin(TalkStore.sUsers.get(userId), brief, text).mId;
    }
}
