/*
 * Turns each app-level request into a queued HTTP POST to the API server, and hands the JSON
 * answer back on the UI thread. Each reqXxx builds a Request holding a path, a success/fail event
 * pair, name/value params and an optional byte body or file, then passes it to send. send records
 * the request in mRequests and queues it on the single worker thread. There, fetch writes the
 * query as a form body, or as the URL's query when a body or file goes instead, and returns the
 * raw answer. deliver then posts to the main looper, where walk streams the JSON into the parser
 * and maps the server's code through SERVER_ERRORS before the listener hears which event of the
 * pair happened.
 */
package com.obrara.ovjet.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import android.os.Handler;
import android.os.Looper;

import com.google.android.maps.GeoPoint;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.preference.SharedPreferenceManager;

/**
 * The new generation's requests to the app's server (getCurrentAPIUrl()).
 * Each reqXxx names its path, its parameters and its success/fail event pair, and runs on a worker
 * thread. The answer is a JSON object: its "error" field is the server's code (SERVER_ERR_*), and
 * every other top-level field is handed to the request's DataParser. The parser is filled and the
 * listener called on the UI thread, unless cancelRequest was called for that listener first.
 */
public class NetworkManager {
    private static final String TAG = NetworkManager.class.getSimpleName();

    /** The answer's field that holds the server's error code. */
    private static final String ERROR_FIELD = "error";

    /** SERVER_ERR_* code to the NERR_* code the listeners get. */
    private static final int[][] SERVER_ERRORS = {
        { NetworkError.SERVER_ERR_SUCCESS, NetworkError.NERR_SUCCESS },
        { NetworkError.SERVER_ERR_UNKNOWN, NetworkError.NERR_UNKNOWN },
        { NetworkError.SERVER_ERR_UNKNOWN_USER, NetworkError.NERR_UNKNOWN_USER },
        { NetworkError.SERVER_ERR_UNKNOWN_OBJECT, NetworkError.NERR_UNKNOWN_OBJECT },
        { NetworkError.SERVER_ERR_INVITE_LIMIT_ERROR, NetworkError.NERR_INVITE_LIMIT },
        { NetworkError.SERVER_ERR_INVALID_PARAM, NetworkError.NERR_INVALID_PARAM },
        { NetworkError.SERVER_ERR_AUTH_FAIL, NetworkError.NERR_AUTH_FAIL },
        { NetworkError.SERVER_ERR_PROTOCOL_VER_MISMATCHED, NetworkError.NERR_PROTOCOL_VER_MISMATCHED },
        { NetworkError.SERVER_ERR_API_KEY_MISMATCHED, NetworkError.NERR_API_KEY_MISMATCHED },
        { NetworkError.SERVER_ERR_IMAGE_UPLOAD_FAIL, NetworkError.NERR_IMAGE_UPLOAD_FAIL },
        { NetworkError.SERVER_ERR_NO_QUERY, NetworkError.NERR_NO_QUERY },
        { NetworkError.SERVER_ERR_EXIT_PROHIBITED, NetworkError.NERR_EXIT_PROHIBITED },
        { NetworkError.SERVER_ERR_DUPLICATED_NAME, NetworkError.NERR_DUPLICATED_NAME },
        { NetworkError.SERVER_ERR_INVALID_CHARACTER_NAME, NetworkError.NERR_INVALID_CHARACTER_NAME },
        { NetworkError.SERVER_ERR_PROHIBITED_WORD_NAME, NetworkError.NERR_PROHIBITED_WORD_NAME },
        { NetworkError.SERVER_ERR_DUPLICATED_EMAIL, NetworkError.NERR_DUPLICATED_EMAIL },
        { NetworkError.SERVER_ERR_INVALID_EMAIL, NetworkError.NERR_INVALID_EMAIL },
        { NetworkError.SERVER_ERR_PROHIBITED_WORD_EMAIL, NetworkError.NERR_PROHIBITED_WORD_EMAIL },
        { NetworkError.SERVER_ERR_BANNED_USER, NetworkError.NERR_BANNED_USER },
        { NetworkError.SERVER_ERR_BLOCKED_USER, NetworkError.NERR_BLOCKED_USER },
        { NetworkError.SERVER_ERR_CANNOT_UNFOLLOW, NetworkError.NERR_CANNOT_UNFOLLOW },
        { NetworkError.SERVER_ERR_CANNOT_SELF_FOLLOW, NetworkError.NERR_CANNOT_SELF_FOLLOW },
        { NetworkError.SERVER_ERR_INVALID_MESSAGE_ID, NetworkError.NERR_INVALID_MESSAGE_ID },
        { NetworkError.SERVER_ERR_NO_CONTENTS, NetworkError.NERR_NO_CONTENTS },
        { NetworkError.SERVER_ERR_DUPLICATED_MESSAGE, NetworkError.NERR_DUPLICATED_MESSAGE },
        { NetworkError.SERVER_ERR_DUPLICATED_TAG, NetworkError.NERR_DUPLICATED_TAG },
        { NetworkError.SERVER_ERR_DUPLICATED_LIKE, NetworkError.NERR_DUPLICATED_LIKE },
        { NetworkError.SERVER_ERR_CANNOT_UNLIKE, NetworkError.NERR_CANNOT_UNLIKE },
        { NetworkError.SERVER_ERR_CANNOT_DELETE_COMMENT, NetworkError.NERR_CANNOT_DELETE_COMMENT },
        { NetworkError.SERVER_ERR_COMMENT_NOT_EXIST, NetworkError.NERR_COMMENT_NOT_EXIST },
        { NetworkError.SERVER_ERR_CANNOT_DELETE_TAGIN, NetworkError.NERR_CANNOT_DELETE_TAGIN },
        { NetworkError.SERVER_ERR_CANNOT_TAGIN_LOCK, NetworkError.NERR_CANNOT_TAGIN_LOCK },
        { NetworkError.SERVER_ERR_CANNOT_FIND_GEOAREA_INFO, NetworkError.NERR_CANNOT_FIND_GEOAREA_INFO },
        { NetworkError.SERVER_ERR_DUPLICATE_OBJECT_NAME, NetworkError.NERR_DUPLICATE_OBJECT_NAME },
        { NetworkError.SERVER_ERR_CANNOT_DELETE_OBJECT, NetworkError.NERR_CANNOT_DELETE_OBJECT },
        { NetworkError.SERVER_ERR_CANNOT_CREATE_OBJECT_NOW, NetworkError.NERR_CANNOT_CREATE_OBJECT_NOW },
        { NetworkError.SERVER_ERR_CHAT_UNAVAILABLE, NetworkError.NERR_CHAT_UNAVAILABLE },
        { NetworkError.SERVER_ERR_NOT_TALK_MEMBER, NetworkError.NERR_NOT_TALK_MEMBER },
        { NetworkError.SERVER_ERR_COUPON_NOT_EXIST, NetworkError.NERR_COUPON_NOT_EXIST },
        { NetworkError.SERVER_ERR_COUPON_ALREADY_SAVED, NetworkError.NERR_COUPON_ALREADY_SAVED },
        { NetworkError.SERVER_ERR_COUPON_EXHAUSTED, NetworkError.NERR_COUPON_EXHAUSTED },
        { NetworkError.SERVER_ERR_DO_NOT_HAVE_AUTH, NetworkError.NERR_DO_NOT_HAVE_AUTH },
        { NetworkError.SERVER_ERR_COUPON_PASSWORD_NOT_MATCHED, NetworkError.NERR_COUPON_PASSWORD_NOT_MATCHED },
        { NetworkError.SERVER_ERR_MONGODB_ERROR, NetworkError.NERR_MONGODB_ERROR },
        { NetworkError.SERVER_ERR_DB_ERROR, NetworkError.NERR_DB_ERROR },
        { NetworkError.SERVER_ERR_TRANSACTION_FAIL, NetworkError.NERR_TRANSACTION_FAIL },
        { NetworkError.SERVER_ERR_OAUTH_ERROR, NetworkError.NERR_OAUTH_ERROR },
    };

    /**
     * Built on the first getInstance call and kept for the life of the process; its constructor
     * reads the saved token at that moment.
     */
    private static NetworkManager mInstance;

    /**
     * Bound to the main looper, so every Runnable posted from send, progress and deliver runs on
     * the UI thread, whatever thread built the manager or made the request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** One request at a time, in the order they were made: a later save never overtakes an earlier one. */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Used only by walk, which runs inside deliver's posted Runnable on the UI thread, so one
     * factory serves every answer.
     */
    private final JsonFactory mJsonFactory = new JsonFactory();
    /** Requests sent and not yet delivered; touched on the UI thread only. */
    private final ArrayList<Request> mRequests = new ArrayList<Request>();
    /**
     * Volatile because setToken can run on one thread while fetch reads the pair on the worker
     * thread. While the token is null, no token headers are sent at all.
     */
    private volatile String mToken;
    private volatile String mSecret;
    /**
     * Written only in deliver on the UI thread and only on failure, so a later success leaves the
     * previous failure's code in place; it reads NERR_SUCCESS until the first request fails.
     */
    private Integer mError = NetworkError.NERR_SUCCESS;

    /**
     * Synchronized so that two threads racing on the first call still build a single instance; the
     * constructor, with its preference read, runs inside that lock.
     */
    public static synchronized NetworkManager getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    private NetworkManager() {
        // The token saved at sign-in outlives the process; setToken replaces it.
        if (SharedPreferenceManager.getInstance().isInit()) {
            // The store is read only when it is ready; otherwise the token stays null until
            // setToken is called, and requests go out without token headers.
            setToken(SharedPreferenceManager.getInstance().getAccessToken(),
                    SharedPreferenceManager.getInstance().getAccessTokenSecret());
        }
    }

    public String getCurrentAPIUrl() {
        // Called in fetch when the worker actually runs a request, not when it was made, so a
        // change to the server URL applies to every request still waiting in the queue.
        return Global.getServerUrl() + "/api";
    }

    /** The NERR_* code of the last request that failed. */
    public Integer getError() {
        return mError;
    }

    /**
     * Takes effect for every request the worker has not yet opened, since fetch reads both fields
     * just before sending. A null token stops the headers from being sent.
     */
    public void setToken(String token, String secret) {
        mToken = token;
        mSecret = secret;
    }

    /** Drops every pending request of the listener: its answers reach neither it nor its parser. */
    public void cancelRequest(NetworkEventListener listener) {
        // Matches listeners by identity, so passing null cancels every request that was made
        // without a listener. mRequests is touched only on the UI thread, so call this there.
        for (Iterator<Request> i = mRequests.iterator(); i.hasNext();) {
            Request r = i.next();
            if (r.mListener == listener) {
                // The flag, not the removal, is what stops delivery: the request may already be
                // running on the worker or have its deliver and progress Runnables queued, and
                // both check mCancelled before touching the listener or the parser.
                r.mCancelled = true;
                i.remove();
            }
        }
    }

    // ---- requests ----

    public void reqGetAddress(NetworkEventListener l, float lat, float lng, DataParser parser) {
        // The floats go through String.valueOf into a form-encoded body; for example, lat 37.5f is
        // sent as lat=37.5.
        send(new Request(l, parser, "/address", NetworkResult.NET_R_GET_ADDRESS_SUCCESS,
                NetworkResult.NET_R_GET_ADDRESS_FAIL, "lat", lat, "lng", lng));
    }

    /** data: the gzipped JSON of the log rows. */
    public void reqSendLogs(NetworkEventListener l, byte[] data, DataParser parser) {
        Request r = new Request(l, parser, "/logs", NetworkResult.NET_R_SEND_LOG_SUCCESS,
                NetworkResult.NET_R_SEND_LOG_FAIL);
        // A byte body is written as it is; this request has no params, so its URL carries no query
        // string.
        r.mBody = data;
        send(r);
    }

    /** Sends the image at the local path; the parser gets its "ImageUrl". */
    public void reqUploadImage(NetworkEventListener l, String path, DataParser parser) {
        Request r = new Request(l, parser, "/image", NetworkResult.NET_R_IMAGE_UPLOAD_SUCCESS,
                NetworkResult.NET_R_IMAGE_UPLOAD_FAIL);
        // fetch checks mFile before mBody and streams the file in chunks, so the listener also
        // gets onProgress percentages for this request.
        r.mFile = path;
        send(r);
    }

    // Account and sign-in

    public void reqSignIn(NetworkEventListener l, String id, String pwMd5, DataParser parser) {
        // Nothing here keeps a token from the answer; fetch only sends what setToken has stored.
        send(new Request(l, parser, "/signin", NetworkResult.NET_R_SIGNIN_SUCCESS, NetworkResult.NET_R_SIGNIN_FAIL, "id", id, "pw", pwMd5));
    }

    public void reqSignUp(NetworkEventListener l, String id, String nick, String pwMd5, String email, DataParser parser) {
        send(new Request(l, parser, "/signup", NetworkResult.NET_R_SIGNUP_SUCCESS, NetworkResult.NET_R_SIGNUP_FAIL, "id", id, "nick", nick, "pw", pwMd5, "email", email));
    }

    public void reqCheckUserName(NetworkEventListener l, String id, DataParser parser) {
        send(new Request(l, parser, "/check/username", NetworkResult.NET_R_CHECK_USERNAME_SUCCESS, NetworkResult.NET_R_CHECK_USERNAME_FAIL, "id", id));
    }

    public void reqCheckNickname(NetworkEventListener l, String nick, DataParser parser) {
        send(new Request(l, parser, "/check/nickname", NetworkResult.NET_R_CHECK_NICKNAME_SUCCESS, NetworkResult.NET_R_CHECK_NICKNAME_FAIL, "nick", nick));
    }

    public void reqCheckEmail(NetworkEventListener l, String email, DataParser parser) {
        send(new Request(l, parser, "/check/email", NetworkResult.NET_R_CHECK_EMAIL_SUCCESS, NetworkResult.NET_R_CHECK_EMAIL_FAIL, "email", email));
    }

    public void reqSaveUserRegistration(NetworkEventListener l, String pwMd5, String email, DataParser parser) {
        send(new Request(l, parser, "/registration", NetworkResult.NET_R_SAVE_USER_REGI_SUCCESS, NetworkResult.NET_R_SAVE_USER_REGI_FAIL, "pw", pwMd5, "email", email));
    }

    public void reqFindPassword(NetworkEventListener l, String email, DataParser parser) {
        send(new Request(l, parser, "/password/find", NetworkResult.NET_R_FIND_PASSWORD_SUCCESS, NetworkResult.NET_R_FIND_PASSWORD_FAIL, "email", email));
    }

    public void reqSignout(NetworkEventListener l, String registrationId) {
        // With a null parser, walk skips every field except error, and the listener receives null
        // as the parser.
        send(new Request(l, null, "/signout", NetworkResult.NET_R_SIGN_OUT_SUCCESS, NetworkResult.NET_R_SIGN_OUT_FAIL, "rid", registrationId));
    }

    /** Leaves the service. */
    public void reqExile(NetworkEventListener l, DataParser parser) {
        send(new Request(l, parser, "/exile", NetworkResult.NET_R_EXILE_SUCCESS, NetworkResult.NET_R_EXILE_FAIL));
    }

    public void reqTelAuthKey(NetworkEventListener l, String tel) {
        // No parser, as with reqSignout: only the error code comes back.
        send(new Request(l, null, "/tel/authkey", NetworkResult.NET_R_TEL_AUTH_SUCCESS, NetworkResult.NET_R_TEL_AUTH_FAIL, "tel", tel));
    }

    public void reqVerifyTelAuthKey(NetworkEventListener l, String key) {
        send(new Request(l, null, "/tel/verify", NetworkResult.NET_R_VERIFY_TEL_AUTH_KEY_SUCCESS, NetworkResult.NET_R_VERIFY_TEL_AUTH_KEY_FAIL, "key", key));
    }

    /** service: "tel", "twitter", "me2day" or "facebook". */
    public void reqDeleteThirdPartyService(NetworkEventListener l, String service, DataParser parser) {
        send(new Request(l, parser, "/third/delete", NetworkResult.NET_R_DELETE_EXPORT_SERVICE_SUCCESS, NetworkResult.NET_R_DELETE_EXPORT_SERVICE_FAIL, "service", service));
    }

    // Settings and profiles

    public void reqGetSetting(NetworkEventListener l, DataParser parser) {
        send(new Request(l, parser, "/setting", NetworkResult.NET_R_GET_SETTING_SUCCESS, NetworkResult.NET_R_GET_SETTING_FAIL));
    }

    /** bit: one of Constants.SETTING_*. */
    public void reqSaveSetting(NetworkEventListener l, int bit, boolean on, DataParser parser) {
        // bit goes as its decimal value and on as true or false; for example, bit 4 switched on
        // gives bit=4&on=true.
        send(new Request(l, parser, "/setting/save", NetworkResult.NET_R_SAVE_SETTING_SUCCESS, NetworkResult.NET_R_SAVE_SETTING_FAIL, "bit", bit, "on", on));
    }

    public void reqSaveLocation(NetworkEventListener l, float lat, float lng, DataParser parser) {
        send(new Request(l, parser, "/location/save", NetworkResult.NET_R_SAVE_LOCATION_SUCCESS, NetworkResult.NET_R_SAVE_LOCATION_FAIL, "lat", lat, "lng", lng));
    }

    public void reqUserInfo(NetworkEventListener l, int userId, DataParser parser) {
        send(new Request(l, parser, "/user/info", NetworkResult.NET_R_USER_INFO_SUCCESS, NetworkResult.NET_R_USER_INFO_FAIL, "id", userId));
    }

    public void reqObjectInfo(NetworkEventListener l, int objId, DataParser parser) {
        send(new Request(l, parser, "/object/info", NetworkResult.NET_R_OBJECT_INFO_SUCCESS, NetworkResult.NET_R_OBJECT_INFO_FAIL, "id", objId));
    }

    public void reqSaveObjectProfile(NetworkEventListener l, int objId, String[] images, String desc, int setting, DataParser parser) {
        // images goes as one image pair per element, in order: {"a","b"} becomes image=a&image=b.
        // An empty array sends no image pair at all, and a null array is left out as well.
        send(new Request(l, parser, "/object/profile", NetworkResult.NET_R_SAVE_OBJECT_PROFILE_SUCCESS, NetworkResult.NET_R_SAVE_OBJECT_PROFILE_FAIL, "id", objId, "image", images, "desc", desc, "setting", setting));
    }

    /** Its one caller, the profile editor, listens for the SaveObjectProfile pair for users too. */
    public void reqSaveUserProfile(NetworkEventListener l, String[] images, String desc, String name, String birthday, String gender, DataParser parser) {
        send(new Request(l, parser, "/user/profile", NetworkResult.NET_R_SAVE_OBJECT_PROFILE_SUCCESS, NetworkResult.NET_R_SAVE_OBJECT_PROFILE_FAIL, "image", images, "desc", desc, "name", name, "birthday", birthday, "gender", gender));
    }

    // Objects and places

    public void reqCheckDupName(NetworkEventListener l, String name, float lat, float lng, DataParser parser) {
        send(new Request(l, parser, "/object/checkname", NetworkResult.NET_R_CHECK_DUP_NAME_SUCCESS, NetworkResult.NET_R_CHECK_DUP_NAME_FAIL, "name", name, "lat", lat, "lng", lng));
    }

    public void reqCreateObject(NetworkEventListener l, String name, float lat, float lng, int category, String[] images, String desc, DataParser parser) {
        send(new Request(l, parser, "/object/create", NetworkResult.NET_R_CREATE_OBJECT_SUCCESS, NetworkResult.NET_R_CREATE_OBJECT_FAIL, "name", name, "lat", lat, "lng", lng, "category", category, "image", images, "desc", desc));
    }

    public void reqDeleteObject(NetworkEventListener l, int objId, DataParser parser) {
        send(new Request(l, parser, "/object/delete", NetworkResult.NET_R_DELETE_OBJECT_SUCCESS, NetworkResult.NET_R_DELETE_OBJECT_FAIL, "id", objId));
    }

    public void reqGetCategoryList(NetworkEventListener l, DataParser parser) {
        send(new Request(l, parser, "/category", NetworkResult.NET_R_CATEGORY_LIST_SUCCESS, NetworkResult.NET_R_CATEGORY_LIST_FAIL));
    }

    public void reqRegisterObject(NetworkEventListener l, int objId, String reason, String desc, DataParser parser) {
        send(new Request(l, parser, "/object/register", NetworkResult.NET_R_REGISTER_OBJECT_SUCCESS, NetworkResult.NET_R_REGISTER_OBJECT_FAIL, "id", objId, "reason", reason, "desc", desc));
    }

    public void reqCancelRegisterObject(NetworkEventListener l, int objId, DataParser parser) {
        send(new Request(l, parser, "/object/unregister", NetworkResult.NET_R_CANCEL_REGISTER_SUCCESS, NetworkResult.NET_R_CANCEL_REGISTER_FAIL, "id", objId));
    }

    public void reqReportObject(NetworkEventListener l, int objId, String reason, String text, DataParser parser) {
        send(new Request(l, parser, "/object/report", NetworkResult.NET_R_REPORT_OBJECT_SUCCESS, NetworkResult.NET_R_REPORT_OBJECT_FAIL, "id", objId, "reason", reason, "text", text));
    }

    /** A user, or one of their tag-ins or comments; messageId is passed null by every caller. */
    public void reqReportUser(NetworkEventListener l, int userId, String taginId, String messageId, String commentId, String reason, String text, String image, DataParser parser) {
        // Each optional id goes in only when it is non-null, so a report about the user alone
        // sends id, reason and text, plus image if it is set.
        send(new Request(l, parser, "/user/report", NetworkResult.NET_R_REPORT_USER_SUCCESS, NetworkResult.NET_R_REPORT_USER_FAIL, "id", userId, "tagin", taginId, "message", messageId, "comment", commentId, "reason", reason, "text", text, "image", image));
    }

    public void reqGetMasterRank(NetworkEventListener l, int objId, int offset, int count, DataParser parser) {
        send(new Request(l, parser, "/object/rank", NetworkResult.NET_R_GET_MASTER_RANK_SUCCESS, NetworkResult.NET_R_GET_MASTER_RANK_FAIL, "id", objId, "offset", offset, "count", count));
    }

    public void reqRegisterNewUserService(NetworkEventListener l, String name, int seq, String action, String[] params, DataParser parser) {
        send(new Request(l, parser, "/service/register", NetworkResult.NET_R_REGISTER_NEW_SERVICE_SUCCESS, NetworkResult.NET_R_REGISTER_NEW_SERVICE_FAIL, "name", name, "seq", seq, "action", action, "param", params));
    }

    public void reqRegisterNewObjectService(NetworkEventListener l, int objId, String name, int seq, String action, String[] params, DataParser parser) {
        // Same path and event pair as reqRegisterNewUserService; only the extra id pair tells the
        // server that the service belongs to an object.
        send(new Request(l, parser, "/service/register", NetworkResult.NET_R_REGISTER_NEW_SERVICE_SUCCESS, NetworkResult.NET_R_REGISTER_NEW_SERVICE_FAIL, "id", objId, "name", name, "seq", seq, "action", action, "param", params));
    }

    /** ownerId 0: the user's own service. */
    public void reqUpdateService(NetworkEventListener l, int ownerId, int serviceId, String name, int seq, String action, String[] params, DataParser parser) {
        send(new Request(l, parser, "/service/update", NetworkResult.NET_R_UPDATE_SERVICE_SUCCESS, NetworkResult.NET_R_UPDATE_SERVICE_FAIL, "id", ownerId, "service", serviceId, "name", name, "seq", seq, "action", action, "param", params));
    }

    public void reqDeleteService(NetworkEventListener l, String ownerType, int ownerId, int serviceId, DataParser parser) {
        send(new Request(l, parser, "/service/delete", NetworkResult.NET_R_DELETE_SERVICE_SUCCESS, NetworkResult.NET_R_DELETE_SERVICE_FAIL, "type", ownerType, "id", ownerId, "service", serviceId));
    }

    /** ids: the service ids in their new order. */
    public void reqSortService(NetworkEventListener l, int ownerId, String ids, DataParser parser) {
        send(new Request(l, parser, "/service/sort", NetworkResult.NET_R_SORT_SERVICE_SUCCESS, NetworkResult.NET_R_SORT_SERVICE_FAIL, "id", ownerId, "ids", ids));
    }

    // Relations and friends

    public void reqFollowUser(NetworkEventListener l, int userId, DataParser parser, boolean found) {
        send(new Request(l, parser, "/user/follow", NetworkResult.NET_R_FOLLOW_USER_SUCCESS, NetworkResult.NET_R_FOLLOW_USER_FAIL, "id", userId, "found", found));
    }

    /** ids: several user ids at once. */
    public void reqFollowUser(NetworkEventListener l, String ids, DataParser parser, boolean found) {
        // Same path and event pair as the int overload; the server receives ids instead of id.
        send(new Request(l, parser, "/user/follow", NetworkResult.NET_R_FOLLOW_USER_SUCCESS, NetworkResult.NET_R_FOLLOW_USER_FAIL, "ids", ids, "found", found));
    }

    public void reqUnfollowUser(NetworkEventListener l, int userId, DataParser parser) {
        send(new Request(l, parser, "/user/unfollow", NetworkResult.NET_R_UNFOLLOW_USER_SUCCESS, NetworkResult.NET_R_UNFOLLOW_USER_FAIL, "id", userId));
    }

    public void reqFollowObject(NetworkEventListener l, int objId, DataParser parser) {
        send(new Request(l, parser, "/object/follow", NetworkResult.NET_R_FOLLOW_OBJECT_SUCCESS, NetworkResult.NET_R_FOLLOW_OBJECT_FAIL, "id", objId));
    }

    /** ids: several object ids at once. */
    public void reqFollowObject(NetworkEventListener l, String ids, DataParser parser) {
        // Same path and event pair as the int overload, with ids in place of id.
        send(new Request(l, parser, "/object/follow", NetworkResult.NET_R_FOLLOW_OBJECT_SUCCESS, NetworkResult.NET_R_FOLLOW_OBJECT_FAIL, "ids", ids));
    }

    public void reqUnfollowObject(NetworkEventListener l, int objId, DataParser parser) {
        send(new Request(l, parser, "/object/unfollow", NetworkResult.NET_R_UNFOLLOW_OBJECT_SUCCESS, NetworkResult.NET_R_UNFOLLOW_OBJECT_FAIL, "id", objId));
    }

    public void reqBlockUser(NetworkEventListener l, int userId, DataParser parser) {
        send(new Request(l, parser, "/user/block", NetworkResult.NET_R_BLOCK_USER_SUCCESS, NetworkResult.NET_R_BLOCK_USER_FAIL, "id", userId));
    }

    public void reqUnblockUser(NetworkEventListener l, int userId, DataParser parser) {
        send(new Request(l, parser, "/user/unblock", NetworkResult.NET_R_UNBLOCK_USER_SUCCESS, NetworkResult.NET_R_UNBLOCK_USER_FAIL, "id", userId));
    }

    /** relation: one of Constants.RELATION_TYPE_*. */
    public void reqUserRelationObjectList(NetworkEventListener l, int userId, int offset, int count, int relation, DataParser parser) {
        send(new Request(l, parser, "/user/relations", NetworkResult.NET_R_GET_USER_RELATION_OBJ_SUCCESS, NetworkResult.NET_R_GET_USER_RELATION_OBJ_FAIL, "id", userId, "offset", offset, "count", count, "relation", relation));
    }

    public void reqObjectRelationObjectList(NetworkEventListener l, int objId, int offset, int count, int relation, DataParser parser) {
        send(new Request(l, parser, "/object/relations", NetworkResult.NET_R_GET_OBJ_RELATION_OBJ_SUCCESS, NetworkResult.NET_R_GET_OBJ_RELATION_OBJ_FAIL, "id", objId, "offset", offset, "count", count, "relation", relation));
    }

    public void reqUserFriendsWithoutTalkroom(NetworkEventListener l, int userId, int offset, int count, DataParser parser) {
        // Shares the GET_USER_RELATION_OBJ pair with reqUserRelationObjectList, so a listener with
        // both requests pending tells them apart only by the parser passed back.
        send(new Request(l, parser, "/user/friends/notalk", NetworkResult.NET_R_GET_USER_RELATION_OBJ_SUCCESS, NetworkResult.NET_R_GET_USER_RELATION_OBJ_FAIL, "id", userId, "offset", offset, "count", count));
    }

    /** contacts: the address book as JSON. */
    public void reqFindContractFriend(NetworkEventListener l, DataParser parser, String contacts) {
        // contacts is URL-encoded as a whole into the form body, so the body grows with the
        // address book.
        send(new Request(l, parser, "/friend/contact", NetworkResult.NET_R_FIND_C_FRIEND_SUCCESS, NetworkResult.NET_R_FIND_C_FRIEND_FAIL, "contacts", contacts));
    }

    public void reqFindFacebookFriend(NetworkEventListener l, DataParser parser) {
        send(new Request(l, parser, "/friend/facebook", NetworkResult.NET_R_FIND_F_FRIEND_SUCCESS, NetworkResult.NET_R_FIND_F_FRIEND_FAIL));
    }

    public void reqFindTwitterFriend(NetworkEventListener l, DataParser parser) {
        send(new Request(l, parser, "/friend/twitter", NetworkResult.NET_R_FIND_T_FRIEND_SUCCESS, NetworkResult.NET_R_FIND_T_FRIEND_FAIL));
    }

    public void reqFindMe2dayFriend(NetworkEventListener l, DataParser parser) {
        send(new Request(l, parser, "/friend/me2day", NetworkResult.NET_R_FIND_M_FRIEND_SUCCESS, NetworkResult.NET_R_FIND_M_FRIEND_FAIL));
    }

    public void reqHideFriend(NetworkEventListener l, String userId, int thirdPartyType) {
        // No parser, as with reqSignout.
        send(new Request(l, null, "/friend/hide", NetworkResult.NET_R_HIDE_FRIEND_SUCCESS, NetworkResult.NET_R_HIDE_FRIEND_FAIL, "id", userId, "third", thirdPartyType));
    }

    public void reqSendInviteFriend(NetworkEventListener l, String thirdPartyId, String tel, String email, String msg, int target) {
        // No parser either. Any of thirdPartyId, tel and email that is null is left out of the
        // query.
        send(new Request(l, null, "/friend/invite", NetworkResult.NET_R_SEND_INVITE_FRIEND_SUCCESS, NetworkResult.NET_R_SEND_INVITE_FRIEND_FAIL, "third_id", thirdPartyId, "tel", tel, "email", email, "msg", msg, "target", target));
    }

    public void reqGetFriendRecommendObject(NetworkEventListener l, DataParser parser) {
        send(new Request(l, parser, "/recommend/friend", NetworkResult.NET_R_GET_RECOMMEND_FRIEND_OBJECT_SUCCESS, NetworkResult.NET_R_GET_RECOMMEND_FRIEND_OBJECT_FAIL));
    }

    public void reqGetNearRecommendObject(NetworkEventListener l, float lat, float lng, DataParser parser) {
        send(new Request(l, parser, "/recommend/near", NetworkResult.NET_R_GET_RECOMMEND_NEAR_OBJECT_SUCCESS, NetworkResult.NET_R_GET_RECOMMEND_NEAR_OBJECT_FAIL, "lat", lat, "lng", lng));
    }

    public void reqGetPopularObjectes(NetworkEventListener l, float lat, float lng, boolean star, DataParser parser) {
        send(new Request(l, parser, "/popular/object", NetworkResult.NET_R_GET_POPULAR_OBJECT_SUCCESS, NetworkResult.NET_R_GET_POPULAR_OBJECT_FAIL, "lat", lat, "lng", lng, "star", star));
    }

    public void reqGetPopularUsers(NetworkEventListener l, DataParser parser) {
        send(new Request(l, parser, "/popular/user", NetworkResult.NET_R_GET_POPULAR_USER_SUCCESS, NetworkResult.NET_R_GET_POPULAR_USER_FAIL));
    }

    // Feed, tag-in and threads

    public void reqGetPlaceNews(NetworkEventListener l, float lat, float lng, int distance, int count, long lastSec, boolean near, boolean all, boolean sortPop, DataParser parser) {
        // sortPop is sent under the name popular, lastSec as a long, and each flag as true or
        // false; for example, near=true&all=false&popular=true.
        send(new Request(l, parser, "/news/place", NetworkResult.NET_R_GET_PLACE_NEWS_SUCCESS, NetworkResult.NET_R_GET_PLACE_NEWS_FAIL, "lat", lat, "lng", lng, "distance", distance, "count", count, "last", lastSec, "near", near, "all", all, "popular", sortPop));
    }

    public void reqGetStarNews(NetworkEventListener l, int count, long lastSec, boolean sortPop, boolean all, DataParser parser) {
        send(new Request(l, parser, "/news/star", NetworkResult.NET_R_GET_STAR_NEWS_SUCCESS, NetworkResult.NET_R_GET_STAR_NEWS_FAIL, "count", count, "last", lastSec, "popular", sortPop, "all", all));
    }

    public void reqTimeline(NetworkEventListener l, int objId, String objType, int count, long lastSec, DataParser parser) {
        send(new Request(l, parser, "/timeline", NetworkResult.NET_R_GET_TIMELINE_SUCCESS, NetworkResult.NET_R_GET_TIMELINE_FAIL, "id", objId, "type", objType, "count", count, "last", lastSec));
    }

    public void reqTimelineAtMe(NetworkEventListener l, DataParser parser, long lastSec, int count, boolean withFriends) {
        send(new Request(l, parser, "/timeline/me", NetworkResult.NET_R_TIME_LINE_AT_ME_SUCCESS, NetworkResult.NET_R_TIME_LINE_AT_ME_FAIL, "last", lastSec, "count", count, "friends", withFriends));
    }

    /** share: JSON array of the services to share the tag-in with. */
    public void reqTagIn(NetworkEventListener l, int objId, String tag, String msg, String image, boolean stamp, String device, String share, DataParser parser) {
        // A null image or share is left out of the query, while stamp always goes as true or
        // false.
        send(new Request(l, parser, "/tagin", NetworkResult.NET_R_TAG_IN_SUCCESS, NetworkResult.NET_R_TAG_IN_FAIL, "id", objId, "tag", tag, "msg", msg, "image", image, "stamp", stamp, "device", device, "share", share));
    }

    public void reqGetTaginInfo(NetworkEventListener l, int objId, DataParser parser) {
        send(new Request(l, parser, "/tagin/info", NetworkResult.NET_R_GET_TAGIN_INFO_SUCCESS, NetworkResult.NET_R_GET_TAGIN_INFO_FAIL, "id", objId));
    }

    public void reqDeleteTagin(NetworkEventListener l, String taginId, DataParser parser) {
        send(new Request(l, parser, "/tagin/delete", NetworkResult.NET_R_DELETE_TAGIN_SUCCESS, NetworkResult.NET_R_DELETE_TAGIN_FAIL, "tagin", taginId));
    }

    public void reqGetThread(NetworkEventListener l, String taginId, int offset, int count, DataParser parser) {
        send(new Request(l, parser, "/thread", NetworkResult.NET_R_GET_THREAD_SUCCESS, NetworkResult.NET_R_GET_THREAD_FAIL, "tagin", taginId, "offset", offset, "count", count));
    }

    public void reqGetThreadLikeUsrs(NetworkEventListener l, String taginId, int offset, int count, DataParser parser) {
        send(new Request(l, parser, "/thread/likes", NetworkResult.NET_R_GET_THREAD_LIKE_USERS_SUCCESS, NetworkResult.NET_R_GET_THREAD_LIKE_USERS_FAIL, "tagin", taginId, "offset", offset, "count", count));
    }

    public void reqComment(NetworkEventListener l, String taginId, String text, boolean stamp, String device, DataParser parser) {
        send(new Request(l, parser, "/comment", NetworkResult.NET_R_COMMENT_SUCCESS, NetworkResult.NET_R_COMMENT_FAIL, "tagin", taginId, "text", text, "stamp", stamp, "device", device));
    }

    public void reqDeleteComment(NetworkEventListener l, String commentId, DataParser parser) {
        send(new Request(l, parser, "/comment/delete", NetworkResult.NET_R_DELETE_COMMENT_SUCCESS, NetworkResult.NET_R_DELETE_COMMENT_FAIL, "comment", commentId));
    }

    public void reqLike(NetworkEventListener l, String taginId, DataParser parser) {
        send(new Request(l, parser, "/like", NetworkResult.NET_R_LIKE_SUCCESS, NetworkResult.NET_R_LIKE_FAIL, "tagin", taginId));
    }

    public void reqLikeCancel(NetworkEventListener l, String taginId, DataParser parser) {
        send(new Request(l, parser, "/like/cancel", NetworkResult.NET_R_UNLIKE_SUCCESS, NetworkResult.NET_R_UNLIKE_FAIL, "tagin", taginId));
    }

    public void reqGetStampInfo(NetworkEventListener l, DataParser parser) {
        send(new Request(l, parser, "/stamp/info", NetworkResult.NET_R_GET_STAMP_INFO_SUCCESS, NetworkResult.NET_R_GET_STAMP_INFO_FAIL));
    }

    /** mine: only the user's own stamps. */
    public void reqGetStampList(NetworkEventListener l, DataParser parser, boolean mine, int userId) {
        send(new Request(l, parser, "/stamp/list", NetworkResult.NET_R_GET_STAMP_LIST_SUCCESS, NetworkResult.NET_R_GET_STAMP_LIST_FAIL, "mine", mine, "id", userId));
    }

    public void reqSetStamp(NetworkEventListener l, int stampId, DataParser parser) {
        send(new Request(l, parser, "/stamp/set", NetworkResult.NET_R_SET_STAMP_SUCCESS, NetworkResult.NET_R_SET_STAMP_FAIL, "id", stampId));
    }

    public void reqGetNearTaginObject(NetworkEventListener l, float lat, float lng, String packId, int offset, int count, DataParser parser) {
        send(new Request(l, parser, "/tagin/near", NetworkResult.NET_R_GET_TAGIN_NEAR_OBJECT_SUCCESS, NetworkResult.NET_R_GET_TAGIN_NEAR_OBJECT_FAIL, "lat", lat, "lng", lng, "pack", packId, "offset", offset, "count", count));
    }

    public void reqGetRelationTaginObject(NetworkEventListener l, String packId, int offset, int count, boolean star, DataParser parser) {
        send(new Request(l, parser, "/tagin/relation", NetworkResult.NET_R_GET_TAGIN_RELATION_OBJECT_SUCCESS, NetworkResult.NET_R_GET_TAGIN_RELATION_OBJECT_FAIL, "pack", packId, "offset", offset, "count", count, "star", star));
    }

    /** discovery: the discovery screen's list, with its biz list and banner. */
    public void reqGetStarList(NetworkEventListener l, DataParser parser, boolean discovery) {
        send(new Request(l, parser, "/star/list", NetworkResult.NET_R_GET_STAR_LIST_SUCCESS, NetworkResult.NET_R_GET_STAR_LIST_FAIL, "discovery", discovery));
    }

    public void reqTagList(NetworkEventListener l, String type, int id, DataParser parser) {
        send(new Request(l, parser, "/tag/list", NetworkResult.NET_R_GET_TAG_LIST_SUCCESS, NetworkResult.NET_R_GET_TAG_LIST_FAIL, "type", type, "id", id));
    }

    public void reqRegisterTag(NetworkEventListener l, String type, int category, String tag, DataParser parser) {
        send(new Request(l, parser, "/tag/register", NetworkResult.NET_R_REGISTER_TAG_SUCCESS, NetworkResult.NET_R_REGISTER_TAG_FAIL, "type", type, "category", category, "tag", tag));
    }

    public void reqTaggingToUser(NetworkEventListener l, int userId, String tag, DataParser parser) {
        send(new Request(l, parser, "/tag/user", NetworkResult.NET_R_TAGGING_TO_USER_SUCCESS, NetworkResult.NET_R_TAGGING_TO_USER_FAIL, "id", userId, "tag", tag));
    }

    public void reqTagCloud(NetworkEventListener l, String type, int id, DataParser parser) {
        send(new Request(l, parser, "/tag/cloud", NetworkResult.NET_R_TAG_CLOUD_SUCCESS, NetworkResult.NET_R_TAG_CLOUD_FAIL, "type", type, "id", id));
    }

    // Discovery and search

    /** kind: Constants.DISCOVERY_ITEM_*. */
    public void reqGetDiscoveryItems(NetworkEventListener l, int kind, float lat, float lng, DataParser parser) {
        send(new Request(l, parser, "/discovery", NetworkResult.NET_R_GET_DISCOVERY_ITEMS_SUCCESS, NetworkResult.NET_R_GET_DISCOVERY_ITEMS_FAIL, "kind", kind, "lat", lat, "lng", lng));
    }

    /**
     * type: Constants.SEARCH_NEAR_*. A custom keyword search answers with the SearchItems pair
     * (the screen then offers retry and return); every other kind with the SugestItems pair.
     */
    public void reqSearchObject(NetworkEventListener l, int type, float lat, float lng, int distance, int count, String param, int category, DataParser parser) {
        boolean custom = type == com.obrara.ovjet.Constants.SEARCH_NEAR_CUSTOM;
        // custom only decides which event pair the listener hears; the path and params are the
        // same either way. SEARCH_NEAR_CUSTOM fires the NET_R_SEARCH_ITEMS pair, and any other
        // type fires the NET_R_SUGEST_ITEMS pair.
        send(new Request(l, parser, "/search/near", custom ? NetworkResult.NET_R_SEARCH_ITEMS_SUCCESS : NetworkResult.NET_R_SUGEST_ITEMS_SUCCESS, custom ? NetworkResult.NET_R_SEARCH_ITEMS_FAIL : NetworkResult.NET_R_SUGEST_ITEMS_FAIL, "type", type, "lat", lat, "lng", lng, "distance", distance, "count", count, "param", param, "category", category));
    }

    /** cur: where the user is, or null. */
    public void reqSearchGlobal(NetworkEventListener l, String keyword, int offset, int count, DataParser parser, GeoPoint cur) {
        // getLatitudeE6 counts micro-degrees, so 37566000 / 1E6 gives lat=37.566. When cur is
        // null, lat and lng are both null and are left out of the query.
        send(new Request(l, parser, "/search", NetworkResult.NET_R_SEARCH_GLOBAL_SUCCESS, NetworkResult.NET_R_SEARCH_GLOBAL_FAIL, "keyword", keyword, "offset", offset, "count", count,
                "lat", cur == null ? null : cur.getLatitudeE6() / 1E6, "lng", cur == null ? null : cur.getLongitudeE6() / 1E6));
    }

    public void reqSearchNearTagin(NetworkEventListener l, float lat, float lng, String keyword, DataParser parser) {
        send(new Request(l, parser, "/search/tagin", NetworkResult.NET_R_SEARCH_NEAR_TAGIN_SUCCESS, NetworkResult.NET_R_SEARCH_NEAR_TAGIN_FAIL, "lat", lat, "lng", lng, "keyword", keyword));
    }

    public void reqSearchUser(NetworkEventListener l, String keyword, int offset, int count, DataParser parser) {
        send(new Request(l, parser, "/search/user", NetworkResult.NET_R_SEARCH_USER_SUCCESS, NetworkResult.NET_R_SEARCH_USER_FAIL, "keyword", keyword, "offset", offset, "count", count));
    }

    // Talk and notifications

    public void reqTalkList(NetworkEventListener l, DataParser parser) {
        send(new Request(l, parser, "/talk/list", NetworkResult.NET_R_GET_TALK_LIST_SUCCESS, NetworkResult.NET_R_GET_TALK_LIST_FAIL));
    }

    public void reqTalks(NetworkEventListener l, String roomId, DataParser parser) {
        send(new Request(l, parser, "/talk", NetworkResult.NET_R_GET_TALKS_SUCCESS, NetworkResult.NET_R_GET_TALKS_FAIL, "room", roomId));
    }

    public void reqTalkSince(NetworkEventListener l, String roomId, long sinceSec, DataParser parser) {
        // Same path as reqTalks; the since pair and the TALKS_SINCE event pair set this request
        // apart.
        send(new Request(l, parser, "/talk", NetworkResult.NET_R_GET_TALKS_SINCE_SUCCESS, NetworkResult.NET_R_GET_TALKS_SINCE_FAIL, "room", roomId, "since", sinceSec));
    }

    public void reqTalkTo(NetworkEventListener l, int toUserId, String text, String image, String device, DataParser parser) {
        send(new Request(l, parser, "/talk/to", NetworkResult.NET_R_TALK_TO_SUCCESS, NetworkResult.NET_R_TALK_TO_FAIL, "to", toUserId, "text", text, "image", image, "device", device));
    }

    public void reqExitTalk(NetworkEventListener l, String roomId, DataParser parser) {
        send(new Request(l, parser, "/talk/exit", NetworkResult.NET_R_EXIT_TALK_SUCCESS, NetworkResult.NET_R_EXIT_TALK_FAIL, "room", roomId));
    }

    public void reqGetNotificationCount(NetworkEventListener l, DataParser parser) {
        send(new Request(l, parser, "/notification/count", NetworkResult.NET_R_GET_NOTI_COUNT_SUCCESS, NetworkResult.NET_R_GET_NOTI_COUNT_FAIL));
    }

    public void reqGetNotificationList(NetworkEventListener l, int count, int offset, DataParser parser) {
        // Takes count before offset, the reverse of reqGetNoticeList, so callers must pass the
        // arguments in this order.
        send(new Request(l, parser, "/notification", NetworkResult.NET_R_NOTIFICATION_LIST_SUCCESS, NetworkResult.NET_R_NOTIFICATION_LIST_FAIL, "count", count, "offset", offset));
    }

    public void reqGetNoticeList(NetworkEventListener l, int offset, int count, DataParser parser) {
        send(new Request(l, parser, "/notice", NetworkResult.NET_R_GET_NOTICE_LIST_SUCCESS, NetworkResult.NET_R_GET_NOTICE_LIST_FAIL, "offset", offset, "count", count));
    }

    // ---- the request/answer path ----

    private static class Request {
        /**
         * May be null; deliver and progress then skip the callbacks, but the parser is still
         * filled.
         */
        final NetworkEventListener mListener;
        final DataParser mParser;
        /**
         * Appended to getCurrentAPIUrl(), so "/signin" is posted to getCurrentAPIUrl() +
         * "/signin".
         */
        final String mPath;
        /**
         * deliver passes mSuccess only when the final code is NERR_SUCCESS, and mFail for any
         * other code, including transport and parse failures.
         */
        final String mSuccess;
        final String mFail;
        /**
         * Alternates name and value; query reads them in pairs and never reaches a trailing name
         * that has no value.
         */
        final Object[] mParams;
        /**
         * Set after construction and before send; fetch uses mFile first, then mBody, and
         * otherwise the form query.
         */
        byte[] mBody;
        String mFile;
        /**
         * Set and read only on the UI thread, by cancelRequest, progress and deliver.
         */
        boolean mCancelled;

        Request(NetworkEventListener l, DataParser parser, String path, String success, String fail,
                Object... params) {
            mListener = l;
            mParser = parser;
            mPath = path;
            mSuccess = success;
            mFail = fail;
            mParams = params;
        }
    }

    private void send(final Request r) {
        // The list is touched only on the UI thread, so a call from another thread posts the add
        // instead of doing it here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mRequests.add(r);
        } else {
            // This post is queued before execute is called, and deliver later posts to the same
            // main looper, so the add always runs before deliver's remove for the same request.
            mHandler.post(new Runnable() {
                public void run() {
                    mRequests.add(r);
                }
            });
        }
        // With a single worker thread, requests run one after another and their deliver posts
        // reach the UI thread in the same order.
        mExecutor.execute(new Runnable() {
            public void run() {
                byte[] answer = null;
                int err = NetworkError.NERR_SUCCESS;
                try {
                    // On a normal return answer is set and err stays NERR_SUCCESS; on a caught
                    // exception answer stays null, and deliver relies on this split.
                    answer = fetch(r);
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException and FileNotFoundException are both IOExceptions, so
                    // they are caught first. Exceeding the connect or read limit lands here, while
                    // a non-200 status falls to the general clause as NERR_HOST_FAIL.
                    err = NetworkError.NERR_TIME_OUT;
                } catch (FileNotFoundException e) {
                    // the local file to send is missing
                    err = NetworkError.NERR_REQUEST_FAIL;
                } catch (IOException e) {
                    // Only the general transport case is logged, with the path to tell which
                    // request failed.
                    SmartLog.getInstance().e(TAG, r.mPath + ": " + e);
                    err = NetworkError.NERR_HOST_FAIL;
                }
                // Runs for every caught outcome, so a failed request still leaves mRequests and
                // reaches its listener.
                deliver(r, answer, err);
            }
        });
    }

    /**
     * For example, params "id", 7, "tag", null, "image", {"a b", null} give id=7&image=a+b&image=.
     * The null tag is dropped whole, the null element becomes empty, and URLEncoder turns the
     * space into +. Names are appended without encoding.
     */
    private String query(Request r) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Steps two at a time; with an odd length, the loop stops before the last name because it
        // has no value.
        for (int i = 0; i + 1 < r.mParams.length; i += 2) {
            if (r.mParams[i + 1] == null) {
                continue;
            }
            // An array goes as the name repeated, one value each in order; a null one as "".
            Object[] values = r.mParams[i + 1] instanceof Object[] ? (Object[]) r.mParams[i + 1] : new Object[] { r.mParams[i + 1] };
            // An empty array writes nothing, so its name does not appear at all.
            for (Object v : values) {
                // The separator is chosen by whether anything has been written yet, so pairs
                // skipped earlier do not leave a leading &.
                sb.append(sb.length() == 0 ? "" : "&").append(r.mParams[i]).append('=')
                        .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** Sends the request and returns the answer's body. */
    private byte[] fetch(final Request r) throws IOException {
        // Runs on the worker thread only. The query is built first because it goes either into the
        // URL or into the body, depending on hasBody.
        String query = query(r);
        boolean hasBody = r.mBody != null || r.mFile != null;
        // With a file or byte body taking the body, a non-empty query rides on the URL instead; an
        // image upload, having no params, posts to getCurrentAPIUrl() + "/image" with no ? at all.
        URL url = new URL(getCurrentAPIUrl() + r.mPath + (hasBody && query.length() > 0 ? "?" + query : ""));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            // Exceeding either limit raises SocketTimeoutException, which send turns into
            // NERR_TIME_OUT.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Both headers go only when a token is set; the secret is read at the same moment as
            // the token.
            if (mToken != null) {
                conn.setRequestProperty("X-Token", mToken);
                conn.setRequestProperty("X-Token-Secret", mSecret);
            }
            OutputStream out;
            if (r.mFile != null) {
                // A missing file reports length 0, and the FileInputStream below then throws
                // FileNotFoundException, which send reports as NERR_REQUEST_FAIL.
                File file = new File(r.mFile);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                // Fixed-length mode streams the file without buffering it whole, so the bytes
                // written must match file.length() as it is read here.
                conn.setFixedLengthStreamingMode((int) file.length());
                out = conn.getOutputStream();
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    long sent = 0;
                    // read returns -1 at the end of the file, which ends the loop.
                    for (int n; (n = in.read(buf)) > 0;) {
                        out.write(buf, 0, n);
                        sent += n;
                        // Percent of bytes sent so far: for a 20000-byte file, the first 8192-byte
                        // chunk gives 819200 / 20000 = 40. Math.max keeps a zero length from
                        // dividing by zero.
                        progress(r, (int) (sent * 100 / Math.max(1, file.length())));
                    }
                } finally {
                    // Closes the file even when writing to the connection throws.
                    in.close();
                }
            } else if (r.mBody != null) {
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                out = conn.getOutputStream();
                out.write(r.mBody);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                out = conn.getOutputStream();
                // The form body is the same encoded query that would otherwise go on the URL, for
                // example id=7&tag=x.
                out.write(query.getBytes("UTF-8"));
            }
            // Closing the output finishes the request body before the status is read.
            out.close();
            // Any status other than 200 becomes an IOException, so a body sent with it is not read
            // and the request ends as NERR_HOST_FAIL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            // The whole answer is gathered in memory because walk parses it from one byte array on
            // the UI thread.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toByteArray();
        } finally {
            // Runs on every path, after a success or an exception.
            conn.disconnect();
        }
    }

    private void progress(final Request r, final int percent) {
        // Each chunk posts one Runnable, so a large file posts many; a cancelled request or a null
        // listener drops them on the UI thread rather than here.
        mHandler.post(new Runnable() {
            public void run() {
                if (!r.mCancelled && r.mListener != null) {
                    r.mListener.onProgress(r.mParser, percent);
                }
            }
        });
    }

    /** On the UI thread: fills the parser from the answer and tells the listener. */
    private void deliver(final Request r, final byte[] answer, final int ioError) {
        mHandler.post(new Runnable() {
            public void run() {
                // A cancelled request was already removed by cancelRequest, so it returns before
                // the list, mError, the parser or the listener is touched.
                if (r.mCancelled) {
                    return;
                }
                // Once removed, the request is no longer found by cancelRequest, which matters
                // because the listener call below may itself cancel requests.
                mRequests.remove(r);
                int err = ioError;
                // answer is non-null only when fetch returned, and ioError is then NERR_SUCCESS,
                // so the code comes from walk. Otherwise the transport code is kept and the parser
                // is never called.
                if (answer != null) {
                    try {
                        // Any exception here becomes NERR_PARSE_FAIL, whether from malformed JSON,
                        // a non-numeric error value or the parser itself. Fields parsed before the
                        // exception stay in the parser.
                        err = walk(answer, r.mParser);
                    } catch (Exception e) {
                        SmartLog.getInstance().e(TAG, r.mPath + ": " + e);
                        err = NetworkError.NERR_PARSE_FAIL;
                    }
                }
                if (err != NetworkError.NERR_SUCCESS) {
                    mError = err;
                }
                if (r.mListener != null) {
                    // The parser is passed on both outcomes; on a server error it may already hold
                    // the fields that came with that error.
                    r.mListener.onNetworkEvent(err == NetworkError.NERR_SUCCESS ? r.mSuccess : r.mFail, err, r.mParser);
                }
            }
        });
    }

    /** Hands each top-level field to the parser; returns the NERR_* code of the answer's error. */
    private int walk(byte[] answer, DataParser parser) throws IOException {
        // Streams tokens instead of building a tree, and the answer must be one JSON object. For
        // example, an answer of {"error":…, "user":{…}} calls parse once, for "user", with the
        // parser sitting on that value's START_OBJECT.
        JsonParser jp = mJsonFactory.createJsonParser(answer);
        int err = NetworkError.NERR_SUCCESS;
        // Anything else is NERR_PARSE_FAIL, including an empty body, for which nextToken returns
        // null.
        if (jp.nextToken() != JsonToken.START_OBJECT) {
            return NetworkError.NERR_PARSE_FAIL;
        }
        // Ends at the object's END_OBJECT. Fields arrive in the server's order, and error need not
        // come first; without an error field the code stays NERR_SUCCESS.
        while (jp.nextToken() == JsonToken.FIELD_NAME) {
            String name = jp.getCurrentName();
            // Moves onto the value, so both the error read and parse start at the value's first
            // token.
            jp.nextToken();
            if (ERROR_FIELD.equals(name)) {
                // If the server sent error twice, only the last one counts.
                err = toNetworkError(jp.getIntValue());
            } else if (parser != null) {
                // Called whatever the error says, so a failure can still fill the parser. parse
                // must leave jp on the value's first token or on its last token; anywhere else the
                // next nextToken is not a FIELD_NAME and the walk stops early.
                parser.parse(name, jp);
            }
            // A value the parser left unread is skipped whole.
            if (jp.getCurrentToken() == JsonToken.START_OBJECT || jp.getCurrentToken() == JsonToken.START_ARRAY) {
                // After a fully read object or array, the current token is its END token and
                // nothing is skipped; scalars never need skipping.
                jp.skipChildren();
            }
        }
        jp.close();
        return err;
    }

    private static int toNetworkError(int serverError) {
        for (int[] pair : SERVER_ERRORS) {
            if (pair[0] == serverError) {
                return pair[1];
            }
        }
        // An unlisted server code reaches listeners as NERR_UNKNOWN rather than failing the parse.
        return NetworkError.NERR_UNKNOWN;
    }
}
