/*
 * At startup, the application wires up its shared managers and registers a receiver that stores
 * C2DM registration ids. Both relation-change methods broadcast a RelationInfo list under
 * ACTION_RELATION_CHANGED, and each then sends ACTION_REFRESH_ME_INFO.
 */
package com.obrara.ovjet;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obrara.ovjet.data.RelationInfo;
import com.obrara.ovjet.database.DBAdapter;
import com.obrara.ovjet.font.FontManager;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.sound.SoundManager;
import com.obrara.ovjet.toast.ToastManager;

import java.util.ArrayList;

public class OvjetApplication extends Application {
    /**
     * Global's context is this application (the parsers and managers cast it back), and the new
     * generation's managers and its database start here, preferences first: the others read them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Global.setApplicationContext(this);
        SharedPreferenceManager.getInstance().init(this);
        DBAdapter.getInstance().init(this);
        ImageDownloadManager.getInstance().Init(this);
        FontManager.shareInstance().initFont(this);
        ToastManager.getInstance().init(this);
        SoundManager.getInstance().init(this);
        // Location services: start() and checkChangedLocation() do nothing before init().
        UserLocationManager.getInstance().init(this);
        // The C2DM receiver runs in its own process and hands the registration id on to this one.
        BroadcastReceiver c2dm = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getStringExtra returns null when the extra is missing, so that null is passed
                // straight to setRegistrationId.
                SharedPreferenceManager.getInstance().setRegistrationId(intent.getStringExtra(Constants.EXTRA_C2DM_ID));
            }
        };
        IntentFilter c2dmFilter = new IntentFilter(Constants.ACTION_SAVE_C2DM_REG_ID);
        // From API 33 on, registration passes RECEIVER_NOT_EXPORTED, so only broadcasts from this
        // app's own uid reach the receiver. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(c2dm, c2dmFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(c2dm, c2dmFilter);
        }
    }

    /**
     * Wraps one relation in a list of size 1, so receivers always read a list whichever overload
     * sent it.
     */
    public void sendBroadcastRelationChangeInfo(String _id, int _type, String _denyType) {

        ArrayList<RelationInfo> relations = new ArrayList<RelationInfo>();
        relations.add(new RelationInfo(_id, _type, _denyType));
        Intent added = new Intent(Constants.ACTION_RELATION_CHANGED);
        // ArrayList goes through putExtra's Serializable overload, so each RelationInfo has to be
        // serializable as well.
        added.putExtra(Constants.EXTRA_RELATION, relations);
        sendBroadcast(added);
        updateMeInfo();
    }

    /**
     * An empty list is still broadcast and still triggers the refresh.
     */
    public void sendBroadcastRelationChangeInfo(ArrayList<RelationInfo> _relations) {
        Intent added = new Intent(Constants.ACTION_RELATION_CHANGED);
        added.putExtra(Constants.EXTRA_RELATION, _relations);
        sendBroadcast(added);
        updateMeInfo();
    }

    /**
     * Sends through Global's context, which onCreate set to this application.
     */
    private void updateMeInfo() {
        Intent intent = new Intent(Constants.ACTION_REFRESH_ME_INFO);
        Global.getApplicationContext().sendBroadcast(intent);
    }
}
