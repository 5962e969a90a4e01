package com.obrara.ovjet;

import android.app.Application;
import android.content.Intent;

import com.obrara.ovjet.data.RelationInfo;
import com.obrara.ovjet.font.FontManager;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.sound.SoundManager;
import com.obrara.ovjet.toast.ToastManager;

import java.util.ArrayList;

public class OvjetApplication extends Application {
    /**
     * Global's context is this application (the parsers and managers cast it back), and the new
     * generation's managers start here, preferences first: the others read them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Global.setApplicationContext(this);
        SharedPreferenceManager.getInstance().init(this);
        FontManager.shareInstance().initFont(this);
        ToastManager.getInstance().init(this);
        SoundManager.getInstance().init(this);
    }

    /**
     * The single relation is wrapped in a list, so receivers always read a list from
     * EXTRA_RELATION.
     */
    public void sendBroadcastRelationChangeInfo(String _id, int _type, String _denyType) {

        ArrayList<RelationInfo> relations = new ArrayList<RelationInfo>();
        relations.add(new RelationInfo(_id, _type, _denyType));
        Intent added = new Intent(Constants.ACTION_RELATION_CHANGED);
        // An ArrayList extra goes through the Serializable overload, so RelationInfo must be
        // serializable or the broadcast fails.
        added.putExtra(Constants.EXTRA_RELATION, relations);
        sendBroadcast(added);
        // The relation change goes out first, then the me-info refresh.
        updateMeInfo();
    }

    public void sendBroadcastRelationChangeInfo(ArrayList<RelationInfo> _relations) {
        Intent added = new Intent(Constants.ACTION_RELATION_CHANGED);
        added.putExtra(Constants.EXTRA_RELATION, _relations);
        sendBroadcast(added);
        updateMeInfo();
    }

    private void updateMeInfo() {
        Intent intent = new Intent(Constants.ACTION_REFRESH_ME_INFO);
        Global.getApplicationContext().sendBroadcast(intent);
    }
}
