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

    private static NetworkManager mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final JsonFactory mJsonFactory = new JsonFactory();
    /** Requests sent and not yet delivered; touched on the UI thread only. */
    private final ArrayList<Request> mRequests = new ArrayList<Request>();
    private volatile String mToken;
    private volatile String mSecret;
    private Integer mError = NetworkError.NERR_SUCCESS;

    public static synchronized NetworkManager getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    private NetworkManager() {
        // The token saved at sign-in outlives the process; setToken replaces it.
        if (SharedPreferenceManager.getInstance().isInit()) {
            setToken(SharedPreferenceManager.getInstance().getAccessToken(),
                    SharedPreferenceManager.getInstance().getAccessTokenSecret());
        }
    }

    public String getCurrentAPIUrl() {
        return Global.getServerUrl() + "/api";
    }

    /** The NERR_* code of the last request that failed. */
    public Integer getError() {
        return mError;
    }

    public void setToken(String token, String secret) {
        mToken = token;
        mSecret = secret;
    }

    /** Drops every pending request of the listener: its answers reach neither it nor its parser. */
    public void cancelRequest(NetworkEventListener listener) {
        for (Iterator<Request> i = mRequests.iterator(); i.hasNext();) {
            Request r = i.next();
            if (r.mListener == listener) {
                r.mCancelled = true;
                i.remove();
            }
        }
    }

    // ---- requests ----

    public void reqGetAddress(NetworkEventListener l, float lat, float lng, DataParser parser) {
        send(new Request(l, parser, "/address", NetworkResult.NET_R_GET_ADDRESS_SUCCESS,
                NetworkResult.NET_R_GET_ADDRESS_FAIL, "lat", lat, "lng", lng));
    }

    /** data: the gzipped JSON of the log rows. */
    public void reqSendLogs(NetworkEventListener l, byte[] data, DataParser parser) {
        Request r = new Request(l, parser, "/logs", NetworkResult.NET_R_SEND_LOG_SUCCESS,
                NetworkResult.NET_R_SEND_LOG_FAIL);
        r.mBody = data;
        send(r);
    }

    /** Sends the image at the local path; the parser gets its "ImageUrl". */
    public void reqUploadImage(NetworkEventListener l, String path, DataParser parser) {
        Request r = new Request(l, parser, "/image", NetworkResult.NET_R_IMAGE_UPLOAD_SUCCESS,
                NetworkResult.NET_R_IMAGE_UPLOAD_FAIL);
        r.mFile = path;
        send(r);
    }

    // ---- the request/answer path ----

    private static class Request {
        final NetworkEventListener mListener;
        final DataParser mParser;
        final String mPath;
        final String mSuccess;
        final String mFail;
        final Object[] mParams;
        byte[] mBody;
        String mFile;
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
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mRequests.add(r);
        } else {
            mHandler.post(new Runnable() {
                public void run() {
                    mRequests.add(r);
                }
            });
        }
        mExecutor.execute(new Runnable() {
            public void run() {
                byte[] answer = null;
                int err = NetworkError.NERR_SUCCESS;
                try {
                    answer = fetch(r);
                } catch (SocketTimeoutException e) {
                    err = NetworkError.NERR_TIME_OUT;
                } catch (FileNotFoundException e) {
                    // the local file to send is missing
                    err = NetworkError.NERR_REQUEST_FAIL;
                } catch (IOException e) {
                    SmartLog.getInstance().e(TAG, r.mPath + ": " + e);
                    err = NetworkError.NERR_HOST_FAIL;
                }
                deliver(r, answer, err);
            }
        });
    }

    private String query(Request r) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < r.mParams.length; i += 2) {
            if (r.mParams[i + 1] == null) {
                continue;
            }
            sb.append(sb.length() == 0 ? "" : "&").append(r.mParams[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(r.mParams[i + 1]), "UTF-8"));
        }
        return sb.toString();
    }

    /** Sends the request and returns the answer's body. */
    private byte[] fetch(final Request r) throws IOException {
        String query = query(r);
        boolean hasBody = r.mBody != null || r.mFile != null;
        URL url = new URL(getCurrentAPIUrl() + r.mPath + (hasBody && query.length() > 0 ? "?" + query : ""));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (mToken != null) {
                conn.setRequestProperty("X-Token", mToken);
                conn.setRequestProperty("X-Token-Secret", mSecret);
            }
            OutputStream out;
            if (r.mFile != null) {
                File file = new File(r.mFile);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setFixedLengthStreamingMode((int) file.length());
                out = conn.getOutputStream();
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    long sent = 0;
                    for (int n; (n = in.read(buf)) > 0;) {
                        out.write(buf, 0, n);
                        sent += n;
                        progress(r, (int) (sent * 100 / Math.max(1, file.length())));
                    }
                } finally {
                    in.close();
                }
            } else if (r.mBody != null) {
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                out = conn.getOutputStream();
                out.write(r.mBody);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
            }
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private void progress(final Request r, final int percent) {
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
                if (r.mCancelled) {
                    return;
                }
                mRequests.remove(r);
                int err = ioError;
                if (answer != null) {
                    try {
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
                    r.mListener.onNetworkEvent(err == NetworkError.NERR_SUCCESS ? r.mSuccess : r.mFail, err, r.mParser);
                }
            }
        });
    }

    /** Hands each top-level field to the parser; returns the NERR_* code of the answer's error. */
    private int walk(byte[] answer, DataParser parser) throws IOException {
        JsonParser jp = mJsonFactory.createJsonParser(answer);
        int err = NetworkError.NERR_SUCCESS;
        if (jp.nextToken() != JsonToken.START_OBJECT) {
            return NetworkError.NERR_PARSE_FAIL;
        }
        while (jp.nextToken() == JsonToken.FIELD_NAME) {
            String name = jp.getCurrentName();
            jp.nextToken();
            if (ERROR_FIELD.equals(name)) {
                err = toNetworkError(jp.getIntValue());
            } else if (parser != null) {
                parser.parse(name, jp);
            }
            // A value the parser left unread is skipped whole.
            if (jp.getCurrentToken() == JsonToken.START_OBJECT || jp.getCurrentToken() == JsonToken.START_ARRAY) {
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
        return NetworkError.NERR_UNKNOWN;
    }
}
