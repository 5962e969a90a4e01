/*
 * Keeps a local SQLite store of chat data behind one shared adapter: talk rooms, room membership,
 * user profiles, room messages, pending outgoing messages and plain log lines. Callers get the
 * singleton from getInstance and must call init once, which builds DBHelper and opens a writable
 * handle. On first open, DBHelper creates the tables. Every data method locks on that single
 * handle, so calls from different threads run one at a time. Nested calls, such as insertTalkRoom
 * reaching insertUser, reenter the same lock. Model objects turn themselves into ContentValues for
 * writes and fill themselves from cursor rows on reads. Removing a room also removes its messages,
 * its membership rows and any user no other room still references.
 */
package com.obrara.ovjet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.PendingTalkMessage;
import com.obrara.ovjet.data.TalkMessage;
import com.obrara.ovjet.data.TalkRoom;
import com.obrara.ovjet.log.SmartLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A singleton whose private constructor leaves it without a database until init runs. release
 * closes the handle and clears the context, so a later init opens a fresh one.
 */
public class DBAdapter {
    
    private static final String DATABASE_NAME = "ovjetDatabase.db";
    /**
     * Raising this number makes SQLiteOpenHelper call DBHelper.onUpgrade on devices that already
     * hold a database built with an older number.
     */
    private static final int DATABASE_VERSION = 1;
    
    private static final String DB_TALK_ROOM_TABLE = "talkroom";
    private static final String DB_MESSAGE_TABLE = "message";
    private static final String DB_USER_TABLE = "user";
    private static final String DB_TALK_ROOM_MEMBER_TABLE = "talkroommember";
    private static final String DB_PENDING_MSG_TABLE = "pendingmsg";
    private static final String DB_QR_TABLE = "qrtable";
    private static final String DB_LOG_TABLE = "log";
    
    /**
     * Autoincrement id used only by the qr and log tables. Because it sits at column 0 there,
     * their other column indexes start at 1.
     */
    public static final String KEY_ID = "_id";
    public static final int KEY_ID_COLUMN = 0;
    
    /**
     * Each *_COLUMN index matches the column's position in the matching create statement. It only
     * holds for queries that select every column (a null projection), which is what every query
     * here uses.
     */
    public static final String KEY_TALKROOM_ID = "id";
    public static final int TALKROOM_ID_COLUMN = 0;
    public static final String KEY_TALKROOM_CREATED_TIME = "createdtime";
    public static final int TALKROOM_CREATED_TIME_COLUMN = 1;
    public static final String KEY_TALKROOM_BACKGROUND = "background";
    public static final int TALKROOM_BACKGROUND_COLUMN = 2;
    
    public static final String KEY_MSG_ID= "id";
    public static final int MSG_ID_COLUMN = 0;
    public static final String KEY_MSG_TIME = "time";
    public static final int MSG_TIME_COLUMN = 1;
    public static final String KEY_MSG_USER_ID = "userid";
    public static final int MSG_TALKER_ID_COLUMN = 2;
    public static final String KEY_MSG_MESSAGE = "message";
    public static final int MSG_MESSAGE_COLUMN = 3;
    public static final String KEY_MSG_FROM = "device";
    public static final int MSG_FROM_COLUMN = 4;
    public static final String KEY_MSG_ROOM_ID = "roomid";
    public static final int MSG_ROOM_ID_COLUMN = 5;
    public static final String KEY_MSG_IMAGE = "image";
    public static final int MSG_IMAGE_COLUMN = 6;

    
    /**
     * Index 0 is the room id and index 1 is the user id. getTalkRoomId and getMembers read these
     * positions directly.
     */
    public static final String KEY_MEMBER_ROOM_ID = "roomid";
    public static final int MEMBER_ROOM_ID_COLUMN = 0;
    public static final String KEY_MEMBER_USER_ID = "userid";
    public static final int MEMBER_USER_ID_COLUMN = 1;
    
    public static final String KEY_USER_ID = "userid";
    public static final int USER_ID_COLUMN = 0;
    public static final String KEY_USER_NAME = "username";
    public static final int USER_NAME_COLUMN = 1;
    public static final String KEY_USER_NICK = "usernick";
    public static final int USER_NICK_COLUMN = 2;
    public static final String KEY_USER_IMAGE = "userimage";
    public static final int USER_IMAGE_COLUMN = 3;
    public static final String KEY_USER_GENDER = "usergender";
    public static final int USER_GENDER_COLUMN = 4;
    
    public static final String KEY_PENDING_MSG_ID = "id";
    public static final int PENDING_MSG_ID_COLUMN = 0;
    public static final String KEY_PENDING_MSG_TARGET_USER_ID = "userid";
    public static final int PENDING_MSG_TARGET_USER_ID_COLUMN = 1;
    public static final String KEY_PENDING_MSG_MESSAGE = "message";
    public static final int PENDING_MSG_MESSAGE_COLUMN = 2;
    public static final String KEY_PENDING_MSG_IMAGE = "image";
    public static final int PENDING_MSG_IMAGE_COLUMN = 3;
    public static final String KEY_PENDING_MSG_TIME = "time";
    public static final int PENDING_MSG_TIME_COLUMN = 4;
    public static final String KEY_PENDING_MSG_LOCAL_IMAGE = "local";
    public static final int PENDING_MSG_LOCAL_IMAGE_COLUMN = 5;
    
    public static final String KEY_QR_TYPE = "type";
    public static final int QR_TYPE_COLUMN = 1;
    public static final String KEY_QR_DATA = "data";
    public static final int QR_DATA_COLUMN = 2;
    public static final String KEY_QR_CONTENT = "content";
    public static final int QR_CONTENT_COLUMN = 3;
    public static final String KEY_QR_DATE = "date";
    public static final int QR_DATE_COLUMN = 4;
    
    public static final String KEY_LOG = "log";
    public static final int LOG_COLUMN = 1;
    
    /**
     * The room id is caller-supplied text rather than a generated key, so insertTalkRoom checks
     * for an existing row before inserting.
     */
    private static final String DATABASE_CREATE_TALKROOM_TABLE = ("create table "
            + DB_TALK_ROOM_TABLE + " (" 
            + KEY_TALKROOM_ID + " text not null primary key, " 
            + KEY_TALKROOM_CREATED_TIME + " long not null, "
            + KEY_TALKROOM_BACKGROUND + " text" + ");");
    
    /**
     * The message id is a text primary key, so inserting a second message with the same id fails
     * and insertTalkMsg returns false.
     */
    private static final String DATABASE_CREATE_MSG_TABLE = ("create table "
            + DB_MESSAGE_TABLE + " ("
            + KEY_MSG_ID + " text not null primary key, "
            + KEY_MSG_TIME + " long not null, "
            + KEY_MSG_USER_ID + " integer not null, "
            + KEY_MSG_MESSAGE + " text, "
            + KEY_MSG_FROM + " text, "
            + KEY_MSG_ROOM_ID + " text not null, "
            + KEY_MSG_IMAGE + " text" + ");");

    /**
     * The user id is an integer primary key, so SQLite uses it as the rowid. The row id returned
     * by insert or replace is then the user id itself.
     */
    private static final String DATABASE_CREATE_USER_TABLE = ("create table " 
            + DB_USER_TABLE + " (" 
            + KEY_USER_ID + " integer not null primary key, " 
            + KEY_USER_NAME + " text not null, " 
            + KEY_USER_NICK + " text, " 
            + KEY_USER_IMAGE + " text, "
            + KEY_USER_GENDER + " text" + ");");

    /**
     * The composite key allows each user only once per room. A repeated (roomid, userid) pair
     * makes insert return -1 instead of adding a row.
     */
    private static final String DATABASE_CREATE_TALK_MEMBER_TABLE = ("create table "
            + DB_TALK_ROOM_MEMBER_TABLE + " ("
            + KEY_MEMBER_ROOM_ID + " text not null, " 
            + KEY_MEMBER_USER_ID + " integer not null, "
            + "primary key(roomid,userid)" + ");");

    private static final String INDEX_CREATE_TALKROOM_TABLE = ("create index "
            + "talkroom_id_idx on " + DB_TALK_ROOM_TABLE + " (" + KEY_TALKROOM_ID + ");");

    /**
     * Pending messages are keyed by their own text id, so insertPendingMsg can overwrite an
     * earlier copy with replace.
     */
    private static final String DATABASE_CREATE_PENDING_TABLE = ("create table "
            + DB_PENDING_MSG_TABLE + " ("
            + KEY_PENDING_MSG_ID + " text not null primary key, "
            + KEY_PENDING_MSG_TARGET_USER_ID + " integer not null, " 
            + KEY_PENDING_MSG_MESSAGE + " text not null, "
            + KEY_PENDING_MSG_IMAGE + " text, "
            + KEY_PENDING_MSG_TIME + " long not null, "
            + KEY_PENDING_MSG_LOCAL_IMAGE + " text" + ");");
    
    /**
     * Entries get an autoincrement _id at column 0. The date is stored as an integer.
     */
    private static final String DATABASE_CREATE_QR_TABLE = ("create table "
            + DB_QR_TABLE + " ("
            + KEY_ID + " integer primary key autoincrement, " 
            + KEY_QR_TYPE + " integer not null, "
            + KEY_QR_DATA + " text not null, "
            + KEY_QR_CONTENT + " text, "
            + KEY_QR_DATE + " integer not null" + ");");
    
    private static final String DATABASE_CREATE_LOG_TABLE = ("create table "
            + DB_LOG_TABLE + " ("
            + KEY_ID + " integer primary key autoincrement, " 
            + KEY_LOG + " text not null" + ");");
    
    private static final String TAG = DBAdapter.class.getSimpleName();

    /**
     * Created once in init. Its getWritableDatabase call runs onCreate or onUpgrade as needed.
     */
    private DBHelper mDBHelper;

    /**
     * The one writable handle shared by all methods, which is also their lock object. It is null
     * until init, so a data method called earlier throws NullPointerException at its synchronized
     * block.
     */
    private SQLiteDatabase mDB;

    /**
     * A non-null value marks the adapter as initialized. init ignores repeat calls until release
     * sets it back to null.
     */
    private Context mContext;
    
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile DBAdapter sDBAdapter;

    /**
     * Only the first call after construction or after release does anything. Later calls keep the
     * first context and the already open database.
     */
    public void init(Context context) {
        if (mContext == null) {
            mContext = context;
            mDBHelper = new DBHelper(mContext,
                    DATABASE_NAME, null, DATABASE_VERSION);
            open();
        }
    }
    
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two adapters.
     */
    public static DBAdapter getInstance() {
        if (sDBAdapter == null) {
            synchronized(DBAdapter.class) {
                if (sDBAdapter == null) {
                    sDBAdapter = new DBAdapter();
                }
            }
        }
        return sDBAdapter;
    }
    
    private DBAdapter() {}
    
    /**
     * Clearing mContext first lets a later init build a new helper and reopen the database after
     * this close.
     */
    public void release() {
        mContext = null;
        close();
    }

    /**
     * getWritableDatabase creates or upgrades the file through DBHelper and throws SQLException
     * when it cannot be opened.
     */
    private void open() throws SQLException {
        mDB = mDBHelper.getWritableDatabase();
    }

    private void close() {
        mDB.close();
    }

    /**
     * Adds a room with its members and their profiles, returning true both when the room is new
     * and when it already existed. It returns false only when the room row itself cannot be
     * inserted.
     */
    public boolean insertTalkRoom(final TalkRoom talkroom) {
        synchronized (mDB) {
            // getTalkRoom also loads the stored members, but here only a null result matters,
            // meaning the id is not yet stored.
            if (null == getTalkRoom(talkroom.mId)) {
                // One transaction covers the room row, the user upserts and the membership rows,
                // so they are committed together.
                mDB.beginTransaction();
                long roomId = mDB.insert(DB_TALK_ROOM_TABLE, null,
                        talkroom.getContentValue());
                // SQLiteDatabase.insert returns -1 on failure, so any positive row id means the
                // room row exists.
                if (roomId > 0) {
                    ContentValues values = null;
                    for (ObjectBriefInfo member : talkroom.mMembers) {
                        // insertUser locks the same mDB object, which this thread already holds,
                        // so the reentrant lock lets it proceed inside the transaction.
                        insertUser(member);
                        
                        values = new ContentValues();
                        values.put(KEY_MEMBER_ROOM_ID, talkroom.mId);
                        values.put(KEY_MEMBER_USER_ID, member.mId);
                        // The result is not checked, so a membership row that fails to insert does
                        // not stop the loop or the commit.
                        mDB.insert(DB_TALK_ROOM_MEMBER_TABLE, null,
                                values);
                        values = null;
                    }
                    // Without this call, endTransaction would roll back everything written since
                    // beginTransaction.
                    mDB.setTransactionSuccessful();
                    mDB.endTransaction();
                    return true;
                } else {
                    SmartLog.getInstance().e(TAG, "Failure to insert talkroom - id : " + talkroom.mId);
                    // Ending without marking success rolls back the transaction opened above.
                    mDB.endTransaction();
                    return false;
                }
            } else {
                SmartLog.getInstance().i(TAG, "Talkroom is exist in DB - id : " + talkroom.mId);
                // For a room that already exists, only the user profiles are refreshed. Membership
                // rows are left as stored, so new members in talkroom.mMembers are not linked to
                // the room here.
                for (ObjectBriefInfo member : talkroom.mMembers) {
                    insertUser(member);
                }
                return true;
            }
        }
    }

    /**
     * Upserts one profile and returns true when the write yields a positive row id. Since the user
     * id is the rowid, a talker with id 0 or below makes this return false.
     */
    private boolean insertUser(ObjectBriefInfo talker) {
        synchronized (mDB) {
            long userId = 0;
            if (getUser(talker.mId) == null) {
                userId = mDB.insert(DB_USER_TABLE, null,
                        talker.getContentValue());
                SmartLog.getInstance().i(TAG, "Insert user info");
            } else {
                // replace deletes any row with the same primary key and inserts the new values, so
                // every column comes from the talker and none is kept from the old row.
                userId = mDB.replace(DB_USER_TABLE, null,
                        talker.getContentValue());
                SmartLog.getInstance().i(TAG, "Replace user info");
            }
            if (userId > 0) {
                return true;
            } else {
                SmartLog.getInstance().e(TAG, "Failure to insert user - id : " + talker.mId);
                return false;
            }
        }
    }

    /**
     * All room ids are read and the cursor closed before any deletion, so removeTalkRoom never
     * changes the table under an open cursor. Pending messages for every user are then cleared as
     * well.
     */
    public void removeAllTalkRoom() {
        synchronized (mDB) {
            Cursor talkCursor = null;
            talkCursor = mDB.query(DB_TALK_ROOM_TABLE, null, null, null,
                    null, null, null);
            TalkRoom talk = null;
            ArrayList<TalkRoom> list = new ArrayList<TalkRoom>();
            if (talkCursor.moveToFirst()) {
                do {
                    talk = new TalkRoom();
                    talk.inject(talkCursor);
                    list.add(talk);
                } while (talkCursor.moveToNext());
            }
            talkCursor.close();
            talkCursor = null;

            for (TalkRoom talkroom : list) {
                removeTalkRoom(talkroom.mId);
            }
            removeAllPendingMsg();
            SmartLog.getInstance().i(TAG, list.size() + " Talk room is removed.");
        }
    }

    /**
     * Returns rooms keyed by id. Unlike getTalkRoom, there is no getMembers call here, so members
     * are not added to these objects. An empty table gives an empty map.
     */
    public HashMap<String, TalkRoom> getTalkroomList() {
        synchronized (mDB) {
            Cursor talkCursor = null;
            talkCursor = mDB.query(DB_TALK_ROOM_TABLE, null, null, null,
                    null, null, null);
            HashMap<String, TalkRoom> list = new HashMap<String, TalkRoom>();
            if (talkCursor.moveToFirst()) {
                do {
                    TalkRoom talkroom = new TalkRoom();
                    talkroom.inject(talkCursor);
                    list.put(talkroom.mId, talkroom);
                    talkroom = null;
                } while (talkCursor.moveToNext());
            }
            talkCursor.close();
            talkCursor = null;
            return list;
        }
    }

    /**
     * Returns true only when a room row with this id was deleted. An unknown id returns false and
     * touches no other table.
     */
    public boolean removeTalkRoom(String talkroomId) {
        synchronized (mDB) {
            // The room row is deleted before the transaction opens, and the cascade below runs
            // only when that delete removed a row.
            long deletedRow = mDB.delete(DB_TALK_ROOM_TABLE,
                    KEY_TALKROOM_ID + "=?", new String[] { String.valueOf(talkroomId) });
            if (deletedRow > 0)
            {
                mDB.beginTransaction();
                mDB.delete(DB_MESSAGE_TABLE, KEY_MSG_ROOM_ID + "=?", new String[] { String.valueOf(talkroomId) });
                // Remove members of the talkroom from the user table when no other talkroom uses them.
                Cursor c = mDB.query(DB_TALK_ROOM_MEMBER_TABLE, null, KEY_MEMBER_ROOM_ID + "=?", new String[] { String.valueOf(talkroomId) }, null, null, null);
                if (c.moveToFirst())
                {
                    int userId;
                    Cursor c_usages = null;
                    do
                    {
                        userId = c.getInt(MEMBER_USER_ID_COLUMN); 
                        // Counts this user's membership rows in any room other than the one being
                        // removed. Zero means no remaining room refers to the user.
                        c_usages = mDB.query(DB_TALK_ROOM_MEMBER_TABLE, null, KEY_MEMBER_USER_ID + "=" + userId + " AND " + KEY_MEMBER_ROOM_ID + "!=?", new String[] { String.valueOf(talkroomId) }, null, null, null);
                        if (c_usages.getCount() == 0)
                        {
                            // Example: the room has users 1 and 2, and user 2 is also in another
                            // room. User 1 is deleted from the user table and user 2 is kept.
                            mDB.delete(DB_USER_TABLE, KEY_USER_ID + "=" + userId, null);
                        }
                        c_usages.close();
                        c_usages = null;
                    } while(c.moveToNext());
                }
                c.close();
                c = null;
                // Remove the relations in the talkroommember table.
                deletedRow = mDB.delete(DB_TALK_ROOM_MEMBER_TABLE, KEY_MEMBER_ROOM_ID
                        + "=?", new String[] { String.valueOf(talkroomId) });
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
                
                SmartLog.getInstance().e(TAG, "Remove talkroom - id : " + talkroomId);
                return true;
            } else {
                SmartLog.getInstance().e(TAG, "Failure to remove talkroom - id : " + talkroomId);
                return false;
            }
        }
    }

    /**
     * Returns the room with mMembers filled from getMembers, or null when no row has this id. The
     * cursor is closed before getMembers opens its own queries.
     */
    public TalkRoom getTalkRoom(String talkroomId) {
        synchronized (mDB) {
            TalkRoom talkroom = null;
            Cursor talkCursor = null;
            talkCursor = mDB.query(DB_TALK_ROOM_TABLE, null, KEY_TALKROOM_ID
                    + "=?", new String[] { String.valueOf(talkroomId) }, null, null, null);
            if (talkCursor.moveToFirst()) {
                talkroom = new TalkRoom();
                talkroom.inject(talkCursor);
                talkCursor.close();
                talkCursor = null;
                // Get all talkroom members.
                talkroom.mMembers.addAll(getMembers(talkroomId));
            } else {
                talkCursor.close();
                talkCursor = null;
            }
            return talkroom;
        }
    }

    /**
     * Looks up a room by member. Column 0 of the membership table is the room id. With no ORDER
     * BY, a user in several rooms yields whichever matching row SQLite returns first. It returns
     * null when the user is in no room.
     */
    public String getTalkRoomId(int targetUserId) {
        synchronized (mDB) {
            String roomId = null;
            Cursor talkCursor = null;
            talkCursor = mDB.query(DB_TALK_ROOM_MEMBER_TABLE, null,
                    KEY_MEMBER_USER_ID + "=" + targetUserId, null, null, null,
                    null);
            if (talkCursor.moveToFirst()) {
                roomId = talkCursor.getString(0);
                talkCursor.close();
                talkCursor = null;
            } else {
                talkCursor.close();
                talkCursor = null;
            }
            return roomId;
        }
    }

    /**
     * The returned value is the new row id, not a room id. A message whose id is already stored
     * makes insert return -1, so this returns false.
     */
    public boolean insertTalkMsg(TalkMessage talk) {
        synchronized (mDB) {
            long talkRoomId = mDB.insert(DB_MESSAGE_TABLE, null,
                    talk.getContentValue());
            if (talkRoomId > 0) {
                return true;
            } else {
                SmartLog.getInstance().e(TAG, "Failure to insert talk message - id : " + talk.mId);
                return false;
            }
        }
    }

    /**
     * Reads one page of a room's messages. offset counts from the newest message and count is the
     * page size.
     */
    public ArrayList<TalkMessage> getTalks(String roomId, int count, int offset) {
        synchronized (mDB) {
            Cursor talkCursor = null;

            // Newest messages first in the query, returned in chronological order.
            talkCursor = mDB.query(DB_MESSAGE_TABLE, null, KEY_MSG_ROOM_ID
                    + "=?", new String[] { String.valueOf(roomId) }, null, null, "rowid desc", offset + ", " + count);
            TalkMessage talk = null;
            ArrayList<TalkMessage> list = new ArrayList<TalkMessage>();
            if (talkCursor.moveToFirst()) {
                do {
                    talk = new TalkMessage();
                    talk.inject(talkCursor);
                    // Inserting at index 0 reverses the newest-first cursor, so the page above
                    // comes back as rows 21 to 30.
                    list.add(0, talk);
                    talk = null;
                } while (talkCursor.moveToNext());
            }
            talkCursor.close();
            talkCursor = null;
            return list;
        }
    }

    /**
     * Inserts a new pending message or overwrites the stored one with the same id. It returns
     * false only when the write yields no positive row id.
     */
    public boolean insertPendingMsg(PendingTalkMessage msg) {
        synchronized (mDB) {
            long id = 0;
            Cursor c = mDB.query(DB_PENDING_MSG_TABLE, null, KEY_PENDING_MSG_ID + "=?", new String[] { String.valueOf(msg.mId) }, null, null, null, null);
            if (c.getCount() == 0)
            {
                id = mDB.insert(DB_PENDING_MSG_TABLE, null,
                        msg.getContentValue());
            }
            else
            {
                id = mDB.replace(DB_PENDING_MSG_TABLE, null,
                        msg.getContentValue());
            }
            c.close();
            c = null;
            if (id > 0) {
                return true;
            } else {
                SmartLog.getInstance().e(TAG, "Failure to insert pending talk message - id : " + msg.mId);
                return false;
            }
        }
    }
    
    /**
     * Returns every pending message for one target user, oldest first. The query sorts by time
     * descending and each row is inserted at index 0; times 300, 200 and 100 come back as 100,
     * 200, 300.
     */
    public ArrayList<PendingTalkMessage> getPendingTalks(int userId) {
        synchronized (mDB) {
            Cursor talkCursor = null;

            talkCursor = mDB.query(DB_PENDING_MSG_TABLE, null, KEY_PENDING_MSG_TARGET_USER_ID
                    + "=" + userId, null, null, null, KEY_PENDING_MSG_TIME + " desc", null);
            PendingTalkMessage talk = null;
            ArrayList<PendingTalkMessage> list = new ArrayList<PendingTalkMessage>();
            if (talkCursor.moveToFirst()) {
                do {
                    talk = new PendingTalkMessage();
                    talk.inject(talkCursor);
                    list.add(0, talk);
                    talk = null;
                } while (talkCursor.moveToNext());
            }
            talkCursor.close();
            talkCursor = null;
            return list;
        }
    }
    
    /**
     * Returns false, with an error log, when no row had this id, including when it was already
     * removed.
     */
    public boolean removePendingMsg(String msgId) {
        synchronized (mDB) {
            int delCount = mDB.delete(DB_PENDING_MSG_TABLE, KEY_PENDING_MSG_ID + "=?", new String[] { String.valueOf(msgId) });
            if (0 < delCount) {
                return true;
            } else {
                SmartLog.getInstance().e(TAG, "Failure to delete pending talk message - id : " + msgId);
                return false;
            }
        }
    }
    
    /**
     * The null where clause deletes the pending messages of every user, not just one.
     */
    public void removeAllPendingMsg() {
        synchronized (mDB) {
            mDB.delete(DB_PENDING_MSG_TABLE, null, null);
        }
    }

    /**
     * Builds the member list in membership-row order. A member whose id has no row in the user
     * table is skipped, so the list can be shorter than the room's membership rows.
     */
    public ArrayList<ObjectBriefInfo> getMembers(String talkroomId) {
        synchronized (mDB) {
            Cursor talkCursor = null;
            ArrayList<ObjectBriefInfo> list = new ArrayList<ObjectBriefInfo>();

            talkCursor = mDB.query(DB_TALK_ROOM_MEMBER_TABLE, null,
                    KEY_MEMBER_ROOM_ID + "=?", new String[] { String.valueOf(talkroomId) },
                    null, null, null);
            Cursor member = null;
            if (talkCursor.moveToFirst()) {
                do {
                    member = mDB.query(DB_USER_TABLE, null, KEY_USER_ID
                            + "=" + talkCursor.getInt(1), null, null, null, null);
                    if (member.moveToFirst()) {
                        ObjectBriefInfo info = new ObjectBriefInfo();
                        info.inject(member);
                        list.add(info);
                        info = null;
                    }
                    member.close();
                    member = null;
                } while (talkCursor.moveToNext());
            }
            talkCursor.close();
            talkCursor = null;
            return list;
        }
    }

    /**
     * Returns the stored profile or null. insertUser uses the null case to choose between insert
     * and replace.
     */
    private ObjectBriefInfo getUser(int userId) {
        synchronized (mDB) {
            ObjectBriefInfo info = null;

            Cursor c = mDB.query(DB_USER_TABLE, null, KEY_USER_ID + "="
                    + userId, null, null, null, null);
            if (c.moveToFirst()) {
                info = new ObjectBriefInfo();
                info.inject(c);
                c.close();
                c = null;
            } else {
                c.close();
                c = null;
            }
            return info;
        }
    }
    
    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long addLog(String log) {
        synchronized (mDB) {
           long logId = 0;
           ContentValues cv = new ContentValues();
           cv.put(KEY_LOG, log);
           logId = mDB.insert(DB_LOG_TABLE, null, cv);
           if (0 < logId) {
               return logId;
           } else {
               SmartLog.getInstance().e(TAG, "Failure to insert log data");
               return -1;
           }
        }
    }
    
    /**
     * Counts by fetching every log row into a cursor and reading its size.
     */
    public int getLogsCount() {
        synchronized (mDB) {
            Cursor c = mDB.query(DB_LOG_TABLE, null, null, null, null, null, null, null);
            int cnt = c.getCount();
            c.close();
            c = null;
            return cnt;
        }
    }
    
    /**
     * Returns every stored line. With no ORDER BY, the order is whatever SQLite returns.
     */
    public ArrayList<String> getLogs() {
        synchronized (mDB) {
            Cursor c = mDB.query(DB_LOG_TABLE, null, null, null, null, null, null, null);
            ArrayList<String> logs = new ArrayList<String>();
            if (c.moveToFirst()) {
                String log = null;
                do {
                    // Index 1 because the autoincrement _id occupies column 0.
                    log = c.getString(LOG_COLUMN);
                    logs.add(log);
                    log = null;
                } while (c.moveToNext());
            }
            
            c.close();
            c = null;
            return logs;
        }
    }
    
    /**
     * Deletes all rows. AUTOINCREMENT keeps new ids rising past the highest id ever used, so ids
     * are not reused after this.
     */
    public void removeAllLogs() {
        synchronized (mDB) {
            mDB.delete(DB_LOG_TABLE, null, null);
        }
    }
    
    /**
     * Creates the schema on the first open of the database file and handles version changes
     * through onUpgrade.
     */
    private static class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A failing statement stops the ones after it. The exception is printed and not
            // rethrown, so opening continues with whichever tables were made.
            try {
                db.execSQL(DATABASE_CREATE_MSG_TABLE);
                db.execSQL(DATABASE_CREATE_TALK_MEMBER_TABLE);
                db.execSQL(DATABASE_CREATE_TALKROOM_TABLE);
                db.execSQL(DATABASE_CREATE_USER_TABLE);
                db.execSQL(DATABASE_CREATE_PENDING_TABLE);
                db.execSQL(DATABASE_CREATE_QR_TABLE);
                db.execSQL(DATABASE_CREATE_LOG_TABLE);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

                @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DB_MESSAGE_TABLE);
            onCreate(db);
        }

    }
}
