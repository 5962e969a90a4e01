/*
 * Stand-in for the app's server: the talk and relation area's data (users and the tokens they are
 * signed in with, who follows or blocks whom, which objects they follow, tag-ins with their comments
 * and likes), kept in memory. A user who signed up through NewApiAccount is the same user here,
 * under the same id. NewApiTalk reads and writes it through these package-private statics.
 */
package com.obrara.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class TalkStore {

    static final int AUTH_FAIL = 11;
    static final int UNKNOWN_USER = 5;

    static final class User {
        final int mId;
        String mName;
        String mNickname;
        String mImage;
        String mToken;
        final Set<Integer> mFollows = new LinkedHashSet<Integer>();
        final Set<Integer> mBlocks = new LinkedHashSet<Integer>();
        /** Ids of the objects the user follows. */
        final Set<Integer> mObjects = new LinkedHashSet<Integer>();

        User(int id) {
            mId = id;
        }

        /** The user as an ObjectBriefInfo reads it. */
        String brief() {
            return "{\"id\":" + mId + ",\"name\":" + NewApi.quote(mName) + ",\"nickname\":" + NewApi.quote(mNickname)
                    + ",\"image\":" + NewApi.quote(mImage) + "}";
        }
    }

    static final class Comment {
        final String mId = UUID.randomUUID().toString();
        final User mUser;
        final String mText;
        final String mFrom;
        final long mSec = System.currentTimeMillis() / 1000;

        Comment(User user, String text, String from) {
            mUser = user;
            mText = text;
            mFrom = from;
        }
    }

    static final class Tagin {
        final String mId;
        final User mUser;
        /** The object it is posted to, as an ObjectBriefInfo reads it. */
        final String mObject;
        final String mContent;
        String mImage;
        final long mSec;
        final List<Comment> mComments = new ArrayList<Comment>();
        /** Who likes it, with when, in order. */
        final Map<User, Long> mLikes = new LinkedHashMap<User, Long>();

        Tagin(User user, String object, String content) {
            this(UUID.randomUUID().toString(), user, object, content, System.currentTimeMillis() / 1000);
        }

        Tagin(String id, User user, String object, String content, long sec) {
            mId = id;
            mSec = sec;
            mUser = user;
            mObject = object;
            mContent = content;
        }
    }

    static final Map<Integer, User> sUsers = new LinkedHashMap<Integer, User>();
    static final Map<String, Tagin> sTagins = new HashMap<String, Tagin>();

    private TalkStore() {
    }

    /** A new user with a fresh token to sign in with. */
    static synchronized User addUser(String name, String nickname) {
        int id = 1;
        for (int taken : sUsers.keySet()) {
            id = Math.max(id, taken + 1);
        }
        synchronized (NewApiAccount.sUsers) {
            for (NewApiAccount.User a : NewApiAccount.sUsers) {
                id = Math.max(id, a.mId + 1);
            }
        }
        User u = new User(id);
        u.mName = name;
        u.mNickname = nickname;
        u.mToken = UUID.randomUUID().toString();
        sUsers.put(u.mId, u);
        return u;
    }

    static synchronized User user(int id) throws NewApi.ApiFailure {
        User u = sUsers.get(id);
        if (u == null) {
            synchronized (NewApiAccount.sUsers) {
                for (NewApiAccount.User a : NewApiAccount.sUsers) {
                    if (a.mId == id) {
                        return fromAccount(a);
                    }
                }
            }
            throw NewApi.error(UNKNOWN_USER);
        }
        return u;
    }

    /** A user who signed up through the account area: the same user here, under the same id. */
    private static User fromAccount(NewApiAccount.User a) {
        User u = sUsers.get(a.mId);
        if (u == null) {
            u = new User(a.mId);
            u.mName = a.mName;
            u.mNickname = a.mNickname;
            sUsers.put(u.mId, u);
        }
        return u;
    }

    /** The user whose token the request carries (header X-Token). */
    static synchronized User signedIn(NewApi.Call c) throws NewApi.ApiFailure {
        String token = c.mExchange.getRequestHeaders().getFirst("X-Token");
        for (User u : sUsers.values()) {
            if (token != null && token.equals(u.mToken)) {
                return u;
            }
        }
        NewApiAccount.User account = NewApiAccount.user(c);
        if (account != null) {
            User u = fromAccount(account);
            u.mToken = token;
            return u;
        }
        throw NewApi.error(AUTH_FAIL);
    }

    static synchronized Tagin addTagin(User user, String object, String content) {
        Tagin t = new Tagin(user, object, content);
        sTagins.put(t.mId, t);
        return t;
    }

    /** A tag-in by id, or null; one posted through the object area (NewStore) is taken in on first use, under the same id. */
    static synchronized Tagin tagin(String id) throws NewApi.ApiFailure {
        Tagin t = sTagins.get(id);
        for (NewStore.Tagin n : t == null ? NewStore.tagins() : new ArrayList<NewStore.Tagin>()) {
            if (n.mId.equals(id) && n.mUser != null) {
                t = new Tagin(id, user(n.mUser.mId), NewStore.json(n.mObject), n.mContent, n.mCreateSec);
                t.mImage = n.mImage;
                sTagins.put(id, t);
            }
        }
        return t;
    }

    /** Both follow each other. */
    static synchronized boolean friends(User a, User b) {
        return a.mFollows.contains(b.mId) && b.mFollows.contains(a.mId);
    }

    /** A time as the app's Date fields read it. */
    static String time(long sec) {
        return NewApi.quote(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000)));
    }
}
