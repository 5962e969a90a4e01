/*
 * Stand-in for the app's server: the new generation's requests of its talk, notification and relation screens (talk rooms, threads, comments, likes, follows), under /api.
 * Talk rooms, notices and notifications are kept here; users, follows and tag-ins in TalkStore.
 * Two users may talk once they follow each other (friends). A follow, a comment or a like leaves
 * a notification to the one it concerns; the service's notices go in through /api/admin/notice.
 */
package com.obrara.stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.obrara.stub.server.TalkStore.Comment;
import com.obrara.stub.server.TalkStore.Tagin;
import com.obrara.stub.server.TalkStore.User;
import com.sun.net.httpserver.HttpServer;

final class NewApiTalk {

    static final int BLOCKED_USER = 28;
    static final int CANNOT_UNFOLLOW = 30;
    static final int CANNOT_SELF_FOLLOW = 31;
    static final int INVALID_MESSAGE_ID = 50;
    static final int DUPLICATED_LIKE = 54;
    static final int CANNOT_UNLIKE = 55;
    static final int CANNOT_DELETE_COMMENT = 56;
    static final int COMMENT_NOT_EXIST = 57;
    static final int CHAT_UNAVAILABLE = 70;
    static final int NOT_TALK_MEMBER = 71;

    static final class Message {
        final String mId = UUID.randomUUID().toString();
        final User mTalker;
        final String mText, mImage, mFrom;
        final long mSec = System.currentTimeMillis() / 1000;

        Message(User talker, String text, String image, String from) {
            mTalker = talker;
            mText = text;
            mImage = image;
            mFrom = from;
        }
    }

    static final class Room {
        final String mId = UUID.randomUUID().toString();
        final User[] mMembers;
        /** Members who have not left it; a new message brings both back. */
        final Set<User> mIn = new HashSet<User>();
        final List<Message> mMessages = new ArrayList<Message>();
        /** Per member, how many messages it has fetched. */
        final int[] mRead = new int[2];

        Room(User a, User b) {
            mMembers = new User[] { a, b };
        }

        int unread(User u) {
            int n = 0;
            for (int i = mRead[u == mMembers[0] ? 0 : 1]; i < mMessages.size(); i++) {
                n += mMessages.get(i).mTalker != u ? 1 : 0;
            }
            return n;
        }
    }

    static final class Notice {
        final int mId;
        final String mCategory, mTitle, mContent;
        final long mSec = System.currentTimeMillis() / 1000;
        final Set<User> mSeen = new HashSet<User>();

        Notice(int id, String category, String title, String content) {
            mId = id;
            mCategory = category;
            mTitle = title;
            mContent = content;
        }
    }

    static final class Notification {
        final User mTo;
        final String mText, mAction, mParam, mImage;
        final long mSec = System.currentTimeMillis() / 1000;
        boolean mChecked;

        Notification(User to, String text, String action, String param, String image) {
            mTo = to;
            mText = text;
            mAction = action;
            mParam = param;
            mImage = image;
        }
    }

    static final List<Room> sRooms = new ArrayList<Room>();
    static final List<Notice> sNotices = new ArrayList<Notice>();
    static final List<Notification> sNotifications = new ArrayList<Notification>();

    static void register(HttpServer http) {
        // ---- talk ----
        NewApi.api(http, "/api/talk/list", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    StringBuilder sb = new StringBuilder();
                    for (int i = sRooms.size() - 1; i >= 0; i--) {
                        Room r = sRooms.get(i);
                        if (!r.mIn.contains(me) || r.mMessages.isEmpty()) {
                            continue;
                        }
                        Message last = r.mMessages.get(r.mMessages.size() - 1);
                        sb.append(sb.length() == 0 ? "" : ",").append("{\"talkroom_id\":").append(NewApi.quote(r.mId))
                                .append(",\"members\":[").append(r.mMembers[0].brief()).append(',').append(r.mMembers[1].brief())
                                .append("],\"recent_message\":").append(NewApi.quote(last.mText))
                                .append(",\"recent_talker\":").append(last.mTalker.mId)
                                .append(",\"recent_time\":").append(TalkStore.time(last.mSec))
                                .append(",\"recent_sec\":").append(last.mSec)
                                .append(",\"new_talk_count\":").append(r.unread(me)).append('}');
                    }
                    return "\"talk_list\":[" + sb + "]";
                }
            }
        });
        // The room's messages, newest first (since: only those from that second on).
        NewApi.api(http, "/api/talk", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    Room r = room(c.mParams.get("room"));
                    int mine = r.mMembers[0] == me ? 0 : r.mMembers[1] == me ? 1 : -1;
                    if (mine < 0) {
                        throw NewApi.error(NOT_TALK_MEMBER);
                    }
                    long since = c.mParams.containsKey("since") ? (long) NewApi.number(c, "since") : 0;
                    StringBuilder sb = new StringBuilder();
                    for (int i = r.mMessages.size() - 1; i >= 0 && r.mMessages.get(i).mSec >= since; i--) {
                        Message m = r.mMessages.get(i);
                        sb.append(sb.length() == 0 ? "" : ",").append(message(m));
                    }
                    r.mRead[mine] = r.mMessages.size();
                    return "\"talk\":{\"members\":[" + r.mMembers[0].brief() + "," + r.mMembers[1].brief() + "],\"list\":[" + sb + "]}";
                }
            }
        });
        NewApi.api(http, "/api/talk/to", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    User to = TalkStore.user((int) NewApi.number(c, "to"));
                    String text = c.mParams.get("text"), image = c.mParams.get("image");
                    if ((text == null || text.length() == 0) && image == null) {
                        throw NewApi.error(NewApi.INVALID_PARAM);
                    }
                    if (!TalkStore.friends(me, to)) {
                        throw NewApi.error(CHAT_UNAVAILABLE);
                    }
                    Room r = null;
                    for (Room each : sRooms) {
                        if ((each.mMembers[0] == me && each.mMembers[1] == to) || (each.mMembers[0] == to && each.mMembers[1] == me)) {
                            r = each;
                        }
                    }
                    if (r == null) {
                        r = new Room(me, to);
                        sRooms.add(r);
                    }
                    Message m = new Message(me, text, image, c.mParams.get("device"));
                    r.mMessages.add(m);
                    r.mIn.add(me);
                    r.mIn.add(to);
                    return "\"result\":{\"talkroom_id\":" + NewApi.quote(r.mId) + ",\"talk\":" + message(m) + "}";
                }
            }
        });
        NewApi.api(http, "/api/talk/exit", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    if (!room(c.mParams.get("room")).mIn.remove(me)) {
                        throw NewApi.error(NOT_TALK_MEMBER);
                    }
                    return "";
                }
            }
        });

        // ---- notices and notifications ----
        NewApi.api(http, "/api/admin/notice", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    if (c.mParams.get("title") == null) {
                        throw NewApi.error(NewApi.INVALID_PARAM);
                    }
                    Notice n = new Notice(sNotices.size() + 1, c.mParams.get("category"), c.mParams.get("title"), c.mParams.get("content"));
                    sNotices.add(n);
                    return "\"notice_id\":" + n.mId;
                }
            }
        });
        // Newest first; "new" until the user has been sent it once.
        NewApi.api(http, "/api/notice", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    int offset = (int) NewApi.number(c, "offset"), count = (int) NewApi.number(c, "count");
                    StringBuilder sb = new StringBuilder();
                    for (int i = sNotices.size() - 1 - offset; i >= 0 && i >= sNotices.size() - offset - count; i--) {
                        Notice n = sNotices.get(i);
                        sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(n.mId)
                                .append(",\"create_time\":").append(TalkStore.time(n.mSec))
                                .append(",\"category\":").append(NewApi.quote(n.mCategory))
                                .append(",\"title\":").append(NewApi.quote(n.mTitle))
                                .append(",\"content\":").append(NewApi.quote(n.mContent))
                                .append(",\"new\":").append(n.mSeen.add(me)).append('}');
                    }
                    return "\"notice\":[" + sb + "]";
                }
            }
        });
        // Newest first; "check" once the user has been sent it.
        NewApi.api(http, "/api/notification", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    int offset = (int) NewApi.number(c, "offset"), count = (int) NewApi.number(c, "count");
                    StringBuilder sb = new StringBuilder();
                    int skipped = 0, sent = 0;
                    for (int i = sNotifications.size() - 1; i >= 0 && sent < count; i--) {
                        Notification n = sNotifications.get(i);
                        if (n.mTo != me || skipped++ < offset) {
                            continue;
                        }
                        sent++;
                        sb.append(sb.length() == 0 ? "" : ",").append("{\"time\":").append(TalkStore.time(n.mSec))
                                .append(",\"sec\":").append(n.mSec)
                                .append(",\"token\":").append(NewApi.quote(n.mText))
                                .append(",\"action\":{\"type\":").append(NewApi.quote(n.mAction))
                                .append(",\"param1\":").append(NewApi.quote(n.mParam))
                                .append("},\"image\":").append(NewApi.quote(n.mImage))
                                .append(",\"check\":").append(n.mChecked).append('}');
                        n.mChecked = true;
                    }
                    return "\"notification\":[" + sb + "]";
                }
            }
        });
        NewApi.api(http, "/api/notification/count", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    int notis = 0, talks = 0;
                    boolean newNotice = false;
                    for (Notification n : sNotifications) {
                        notis += n.mTo == me && !n.mChecked ? 1 : 0;
                    }
                    for (Room r : sRooms) {
                        talks += r.mIn.contains(me) ? r.unread(me) : 0;
                    }
                    for (Notice n : sNotices) {
                        newNotice |= !n.mSeen.contains(me);
                    }
                    return "\"count\":{\"notification_count\":" + notis + ",\"talk_count\":" + talks + ",\"new_notice\":" + newNotice + "}";
                }
            }
        });

        // ---- relations between users ----
        NewApi.api(http, "/api/user/follow", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    if (c.mParams.containsKey("id")) {
                        return "\"result\":{\"state\":" + NewApi.quote(follow(me, TalkStore.user((int) NewApi.number(c, "id")))) + "}";
                    }
                    // ids: a JSON array of user ids.
                    StringBuilder sb = new StringBuilder();
                    Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(c.mParams.get("ids")));
                    while (m.find()) {
                        String state = follow(me, TalkStore.user(Integer.parseInt(m.group())));
                        sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(m.group()).append(",\"state\":").append(NewApi.quote(state)).append('}');
                    }
                    return "\"result\":[" + sb + "]";
                }
            }
        });
        NewApi.api(http, "/api/user/unfollow", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    User u = TalkStore.user((int) NewApi.number(c, "id"));
                    if (!me.mFollows.remove(u.mId)) {
                        throw NewApi.error(CANNOT_UNFOLLOW);
                    }
                    return "\"result\":{\"state\":" + NewApi.quote(u.mFollows.contains(me.mId) ? "followed" : "none") + "}";
                }
            }
        });
        NewApi.api(http, "/api/user/block", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    User u = TalkStore.user((int) NewApi.number(c, "id"));
                    if (u == me) {
                        throw NewApi.error(CANNOT_SELF_FOLLOW);
                    }
                    me.mBlocks.add(u.mId);
                    me.mFollows.remove(u.mId);
                    u.mFollows.remove(me.mId);
                    return "\"result\":{\"state\":\"none\"}";
                }
            }
        });
        NewApi.api(http, "/api/user/unblock", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    TalkStore.signedIn(c).mBlocks.remove((int) NewApi.number(c, "id"));
                    return "";
                }
            }
        });
        // relation (Constants.RELATION_TYPE_*): 4 friends, 5 followed by the user only, 6 following
        // the user only, 9 blocked by the user, 1 all who follow the user. Objects are not kept here.
        NewApi.api(http, "/api/user/relations", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    TalkStore.signedIn(c);
                    User u = TalkStore.user((int) NewApi.number(c, "id"));
                    int relation = (int) NewApi.number(c, "relation");
                    List<User> list = new ArrayList<User>();
                    for (User o : TalkStore.sUsers.values()) {
                        boolean out = u.mFollows.contains(o.mId), in = o.mFollows.contains(u.mId);
                        if ((relation == 4 && out && in) || (relation == 5 && out && !in) || (relation == 6 && in && !out)
                                || (relation == 1 && in) || (relation == 9 && u.mBlocks.contains(o.mId))) {
                            list.add(o);
                        }
                    }
                    return "\"users\":" + page(list, c);
                }
            }
        });
        NewApi.api(http, "/api/user/friends/notalk", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    List<User> list = new ArrayList<User>();
                    for (User o : TalkStore.sUsers.values()) {
                        if (TalkStore.friends(me, o)) {
                            list.add(o);
                        }
                    }
                    for (Room r : sRooms) {
                        if (r.mIn.contains(me)) {
                            list.remove(r.mMembers[0] == me ? r.mMembers[1] : r.mMembers[0]);
                        }
                    }
                    return "\"users\":" + page(list, c);
                }
            }
        });
        // Users the user's friends follow, whom the user does not follow yet.
        NewApi.api(http, "/api/recommend/friend", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    Set<User> list = new LinkedHashSet<User>();
                    for (User f : TalkStore.sUsers.values()) {
                        if (TalkStore.friends(me, f)) {
                            for (int id : f.mFollows) {
                                if (id != me.mId && !me.mFollows.contains(id) && !me.mBlocks.contains(id)) {
                                    list.add(TalkStore.user(id));
                                }
                            }
                        }
                    }
                    return "\"suggest_user\":[{\"title\":\"friends\",\"users\":" + page(new ArrayList<User>(list), null) + "}]";
                }
            }
        });

        // ---- objects' followers (the objects themselves are kept by their own area) ----
        NewApi.api(http, "/api/object/follow", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    if (c.mParams.containsKey("id")) {
                        int id = (int) NewApi.number(c, "id");
                        return "\"result\":{\"state\":\"" + (me.mObjects.add(id) ? "" : "already ") + "follow\"}";
                    }
                    StringBuilder sb = new StringBuilder();
                    Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(c.mParams.get("ids")));
                    while (m.find()) {
                        boolean added = me.mObjects.add(Integer.parseInt(m.group()));
                        sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(m.group())
                                .append(",\"state\":\"").append(added ? "" : "already ").append("follow\"}");
                    }
                    return "\"result\":[" + sb + "]";
                }
            }
        });
        NewApi.api(http, "/api/object/unfollow", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    if (!TalkStore.signedIn(c).mObjects.remove((int) NewApi.number(c, "id"))) {
                        throw NewApi.error(CANNOT_UNFOLLOW);
                    }
                    return "\"result\":{\"state\":\"none\"}";
                }
            }
        });
        // relation 1: the users who follow the object; no visitors are kept.
        NewApi.api(http, "/api/object/relations", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    TalkStore.signedIn(c);
                    int id = (int) NewApi.number(c, "id"), relation = (int) NewApi.number(c, "relation");
                    List<User> list = new ArrayList<User>();
                    for (User u : TalkStore.sUsers.values()) {
                        if (relation == 1 && u.mObjects.contains(id)) {
                            list.add(u);
                        }
                    }
                    return "\"users\":" + page(list, c);
                }
            }
        });

        // ---- threads: a tag-in (TalkStore) with its comments and likes ----
        NewApi.api(http, "/api/thread", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    Tagin t = tagin(c);
                    int offset = (int) NewApi.number(c, "offset"), count = (int) NewApi.number(c, "count");
                    // offset counts back from the newest comment; a page is in the order written.
                    StringBuilder sb = new StringBuilder();
                    int end = t.mComments.size() - offset;
                    for (int i = Math.max(0, end - count); i < end; i++) {
                        sb.append(sb.length() == 0 ? "" : ",").append(comment(t.mComments.get(i)));
                    }
                    return "\"thread\":{\"tagin_id\":" + NewApi.quote(t.mId) + ",\"content\":" + NewApi.quote(t.mContent)
                            + ",\"image\":" + NewApi.quote(t.mImage) + ",\"user\":" + t.mUser.brief() + ",\"object\":" + t.mObject
                            + ",\"create_time\":" + TalkStore.time(t.mSec) + ",\"create_sec\":" + t.mSec
                            + ",\"comments\":[" + sb + "],\"comments_count\":" + t.mComments.size()
                            + ",\"like_count\":" + t.mLikes.size() + ",\"liked\":" + t.mLikes.containsKey(me)
                            + ",\"end_of_list\":" + (offset + count >= t.mComments.size()) + "}";
                }
            }
        });
        NewApi.api(http, "/api/thread/likes", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    TalkStore.signedIn(c);
                    Tagin t = tagin(c);
                    int offset = (int) NewApi.number(c, "offset"), count = (int) NewApi.number(c, "count"), i = 0;
                    StringBuilder sb = new StringBuilder();
                    for (User u : t.mLikes.keySet()) {
                        if (i >= offset && i < offset + count) {
                            sb.append(sb.length() == 0 ? "" : ",").append("{\"user\":").append(u.brief())
                                    .append(",\"time\":").append(TalkStore.time(t.mLikes.get(u))).append('}');
                        }
                        i++;
                    }
                    return "\"thread\":{\"tagin_id\":" + NewApi.quote(t.mId) + ",\"like\":[" + sb + "],\"end_of_list\":"
                            + (offset + count >= t.mLikes.size()) + "}";
                }
            }
        });
        NewApi.api(http, "/api/comment", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    Tagin t = tagin(c);
                    String text = c.mParams.get("text");
                    if (text == null || text.trim().length() == 0) {
                        throw NewApi.error(NewApi.INVALID_PARAM);
                    }
                    Comment m = new Comment(me, text, c.mParams.get("device"));
                    t.mComments.add(m);
                    tell(t.mUser, me, name(me) + " commented: " + text, "move_to_thread", t.mId);
                    return "\"comment\":" + comment(m);
                }
            }
        });
        // The comment's writer or the tag-in's may delete it.
        NewApi.api(http, "/api/comment/delete", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    for (Tagin t : TalkStore.sTagins.values()) {
                        for (Comment m : t.mComments) {
                            if (m.mId.equals(c.mParams.get("comment"))) {
                                if (m.mUser != me && t.mUser != me) {
                                    throw NewApi.error(CANNOT_DELETE_COMMENT);
                                }
                                t.mComments.remove(m);
                                return "";
                            }
                        }
                    }
                    throw NewApi.error(COMMENT_NOT_EXIST);
                }
            }
        });
        NewApi.api(http, "/api/like", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    Tagin t = tagin(c);
                    if (t.mLikes.containsKey(me)) {
                        throw NewApi.error(DUPLICATED_LIKE);
                    }
                    t.mLikes.put(me, System.currentTimeMillis() / 1000);
                    tell(t.mUser, me, name(me) + " likes your tag-in", "move_to_thread", t.mId);
                    return "\"like_count\":" + t.mLikes.size();
                }
            }
        });
        NewApi.api(http, "/api/like/cancel", new NewApi.Api() {
            public String answer(NewApi.Call c) throws IOException {
                synchronized (TalkStore.class) {
                    User me = TalkStore.signedIn(c);
                    Tagin t = tagin(c);
                    if (t.mLikes.remove(me) == null) {
                        throw NewApi.error(CANNOT_UNLIKE);
                    }
                    return "\"like_count\":" + t.mLikes.size();
                }
            }
        });
    }

    // ---- helpers; callers hold the TalkStore lock ----

    private static Room room(String id) throws NewApi.ApiFailure {
        for (Room r : sRooms) {
            if (r.mId.equals(id)) {
                return r;
            }
        }
        throw NewApi.error(NOT_TALK_MEMBER);
    }

    private static Tagin tagin(NewApi.Call c) throws NewApi.ApiFailure {
        Tagin t = TalkStore.tagin(c.mParams.get("tagin"));
        if (t == null) {
            throw NewApi.error(INVALID_MESSAGE_ID);
        }
        return t;
    }

    private static String follow(User me, User u) throws NewApi.ApiFailure {
        if (u == me) {
            throw NewApi.error(CANNOT_SELF_FOLLOW);
        }
        if (u.mBlocks.contains(me.mId)) {
            throw NewApi.error(BLOCKED_USER);
        }
        boolean already = !me.mFollows.add(u.mId);
        if (!already) {
            tell(u, me, name(me) + " follows you", "move_to_user", String.valueOf(me.mId));
        }
        return (already ? "already " : "") + (u.mFollows.contains(me.mId) ? "friend" : "follow");
    }

    private static void tell(User to, User from, String text, String action, String param) {
        if (to != from) {
            sNotifications.add(new Notification(to, text, action, param, from.mImage));
        }
    }

    private static String name(User u) {
        return u.mNickname != null ? u.mNickname : u.mName;
    }

    /** The users from "offset", at most "count" of them (all without c), as a JSON array. */
    private static String page(List<User> list, NewApi.Call c) throws NewApi.ApiFailure {
        int offset = c == null ? 0 : (int) NewApi.number(c, "offset");
        int count = c == null ? list.size() : (int) NewApi.number(c, "count");
        StringBuilder sb = new StringBuilder("[");
        for (int i = offset; i < list.size() && i < offset + count; i++) {
            sb.append(i == offset ? "" : ",").append(list.get(i).brief());
        }
        return sb.append(']').toString();
    }

    private static String message(Message m) {
        return "{\"id\":" + NewApi.quote(m.mId) + ",\"talker_id\":" + m.mTalker.mId + ",\"message\":" + NewApi.quote(m.mText)
                + ",\"image\":" + NewApi.quote(m.mImage) + ",\"from\":" + NewApi.quote(m.mFrom)
                + ",\"time\":" + TalkStore.time(m.mSec) + ",\"sec\":" + m.mSec + "}";
    }

    private static String comment(Comment m) {
        return "{\"comment_id\":" + NewApi.quote(m.mId) + ",\"comment\":" + NewApi.quote(m.mText) + ",\"from\":" + NewApi.quote(m.mFrom)
                + ",\"time\":" + TalkStore.time(m.mSec) + ",\"user\":" + m.mUser.brief() + "}";
    }
}
