/*
 * Builds JSON log records stamped with the time, user id, device UUID and location, stores them
 * through DBAdapter, and uploads them in batches as one gzip-compressed JSON array. The public
 * addLog overloads put their own top-level fields into a JSONObject, then hand it to a private
 * addLog that adds the shared fields and a nested "con" object. Once more than 50 logs are stored,
 * sendLogs joins and compresses them and sets mIsSending before the network request. While that
 * flag is set, new logs wait in mPendingLogs. When the request succeeds or fails, the listener
 * clears the flag and moves the waiting logs into the database.
 */
package com.obrara.ovjet.log;

import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.database.DBAdapter;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.preference.SharedPreferenceManager;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogManager {
    private final static String TAG = LogManager.class.getSimpleName();
    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile LogManager sInstance;
    
    private ArrayList<String> mPendingLogs = new ArrayList<String>();
    private boolean mIsSending = false;
    
    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static LogManager getInstance() {
        if (sInstance == null) {
            synchronized (LogManager.class) {
                if (sInstance == null) {
                    sInstance = new LogManager();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Builds the generic event form: w1, w2 and every map entry go into "con", and the record is
     * then stored or held back depending on whether an upload is running.
     */
    private void addLog(JSONObject data, String name, String w1, String w2, HashMap<String, String> map) {
        try {
            // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f..." text, so the first 16 characters
            // keep the time to the minute and drop the seconds and fraction.
            data.put("time", new Timestamp(new Date().getTime()).toString().substring(0, 16));
            
            // A user id of 0 is treated as no user, so the "uid" key is left out rather than
            // written as 0.
            if (UserInfo.getInstance().getUserId() != 0) {
                data.put("uid", UserInfo.getInstance().getUserId());
            }
            data.put("uuid", SharedPreferenceManager.getInstance().getUUID());
            
            // Latitude and longitude are stored as strings rounded to six decimals, and both keys
            // are left out when there is no location.
            if (UserLocationManager.getInstance().getLocation() != null) {
                data.put("lat", String.format("%.6f", UserLocationManager.getInstance().getLatitude()));
                data.put("long", String.format("%.6f", UserLocationManager.getInstance().getLongitude()));
            }
            
            if (name != null) {
                data.put("name", name);
            }
            
            JSONObject con = new JSONObject();
            if (w1 != null) {
                con.put("w1", w1);
            }
            if (w2 != null) {
                con.put("w2", w2);
            }
            // Map entries are put after w1 and w2, so a map key named "w1" or "w2" replaces that
            // value in "con".
            if (map != null) {
                Set<String> key = map.keySet();
                Iterator<String> itr = key.iterator();
                while (itr.hasNext()) {
                    String k = itr.next();
                    con.put(k, map.get(k));
                }
            }
            data.put("con", con);
            String log = data.toString();
            
            SmartLog.getInstance().i(TAG, "Log added : " + log);
            
            // The success handler removes every stored log, so a log written to the database
            // during an upload would be deleted unsent; holding it in memory until the reply
            // avoids that.
            if (mIsSending == false) {
                DBAdapter.getInstance().addLog(log);
                // The upload starts when the stored count passes 50, so the 51st stored log
                // triggers it.
                if (DBAdapter.getInstance().getLogsCount() > 50) {
                    sendLogs();
                }
            } else {
                mPendingLogs.add(log);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same shared fields as the other private overload, but here "con" holds the object name,
     * provider and URL; the name argument still goes to the top-level "name" key.
     */
    private void addLog(JSONObject data, String name, String provider, String objName, String url) {
        try {
            data.put("time", new Timestamp(new Date().getTime()).toString().substring(0, 16));
            
            if (UserInfo.getInstance().getUserId() != 0) {
                data.put("uid", UserInfo.getInstance().getUserId());
            }
            data.put("uuid", SharedPreferenceManager.getInstance().getUUID());
            
            if (UserLocationManager.getInstance().getLocation() != null) {
                data.put("lat", String.format("%.6f", UserLocationManager.getInstance().getLatitude()));
                data.put("long", String.format("%.6f", UserLocationManager.getInstance().getLongitude()));
            }
            
            if (name != null) {
                data.put("name", name);
            }
            
            JSONObject con = new JSONObject();
            if (objName != null) {
                con.put("name", objName);
            }
            if (provider != null) {
                con.put("provider", provider);
            }
            if (url != null) {
                con.put("url", url);
            }
            data.put("con", con);
            
            String log = data.toString();
            
            SmartLog.getInstance().i(TAG, "Log added : " + log);
            
            if (mIsSending == false) {
                DBAdapter.getInstance().addLog(log);
                if (DBAdapter.getInstance().getLogsCount() > 50) {
                    sendLogs();
                }
            } else {
                mPendingLogs.add(log);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The argument order here is name, provider, objName, url, which matches the order the private
     * overload expects.
     */
    public void addLog(String name, String provider, String objName, String url) {
        JSONObject data = new JSONObject();
        try {
            addLog(data, name, provider, objName, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A non-null cid becomes a top-level "cid" key beside the shared fields.
     */
    public void addLog(String cid, String name, String w1, String w2, HashMap<String, String> map) {
        JSONObject data = new JSONObject();
        try {
            if (cid != null) {
                data.put("cid", cid);
            }
            addLog(data, name, w1, w2, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each list element is copied into a "cids" JSON array; a null list leaves the key out, while
     * an empty list writes an empty array.
     */
    public void addLog(ArrayList<String> list, String name, String w1, String w2, HashMap<String, String> map) {
        JSONObject data = new JSONObject();
        try {
            if (list != null) {
                JSONArray arr = new JSONArray();
                Iterator<String> itr = list.iterator();
                while (itr.hasNext()) {
                    arr.put(itr.next());
                }
                data.put("cids", arr);
            }
            addLog(data, name, w1, w2, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Counts only logs in the database; logs held in mPendingLogs are not included.
     */
    public int getLogCount() {
        return DBAdapter.getInstance().getLogsCount();
    }
    
    public void sendLogs() {
        ArrayList<String> list = DBAdapter.getInstance().getLogs();
        if (list.size() == 0)
            return;
        
        // An upload already in flight makes this call do nothing, and the stored logs wait for the
        // next trigger.
        if (mIsSending) {
            return;
        }
        
        // Each stored log is already JSON object text, so joining them with commas inside brackets
        // yields a JSON array, for example two logs give "[{...},{...}]".
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        int count = 0;
        Iterator<String> itr = list.iterator();
        while (itr.hasNext()) {
            if (count != 0)
                builder.append(",");
            builder.append(itr.next());
            count++;
        }
        builder.append("]");
        
        SmartLog.getInstance().i(TAG, "Send logs : " + count);
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] bytes = null;
        try {
            GZIPOutputStream gos = new GZIPOutputStream(os);
            bytes = builder.toString().getBytes("UTF-8");
            SmartLog.getInstance().i(TAG, "Log size(before gzip) : " + bytes.length);
            gos.write(bytes);
            // Closing the gzip stream writes the gzip trailer into os, so toByteArray below must
            // run only after this close.
            gos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        bytes = os.toByteArray();
        SmartLog.getInstance().i(TAG, "Log size(gzip) : " + bytes.length);
        
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        // Set only after compression succeeds, so every early return above leaves the flag false
        // and logging carries on normally.
        mIsSending = true;
        NetworkManager.getInstance().reqSendLogs(mNetworkListener, bytes, null);
    }
    
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
        @Override
        public void onNetworkEvent(String status, int requestedFeatureType, DataParser data) {
            // Statuses other than these two leave mIsSending set, and pending logs keep building
            // in memory.
            if (status == "SendLogSuccess") {
                DBAdapter.getInstance().removeAllLogs();
                mIsSending = false;
                addPendingLog();
            } else if (status == "SendLogFail") {
                mIsSending = false;
                addPendingLog();
            }
        }
        
        public void onProgress(DataParser data, int progress) {};
    };
    
    /**
     * Copies the waiting logs into the database without checking the count, so moving them here
     * never starts another upload.
     */
    private void addPendingLog() {
        Iterator<String> itr = mPendingLogs.iterator();
        while (itr.hasNext()) {
            DBAdapter.getInstance().addLog(itr.next());
        }
        mPendingLogs.clear();
    }
    
    public static class LogValue {
        public String mKey;
        public String mValue;
    }
}
