/*
 * Forms the tap target of the status-bar notification. It reads the type, token, count and talk
 * room id from its own intent. If AppChecker reports the package as running, it broadcasts them to
 * the open app as a notificationpushed action; if not, it puts them on the launcher intent. In
 * both cases the launcher intent is started and the activity then finishes.
 */
package com.obrara.ovjet.c2dm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.AppChecker;

public class NotificationBridgeActivity extends Activity {

    private static final String TAG = NotificationBridgeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PackageManager manager = getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // calls below require a non-null result.
        Intent startApp = manager.getLaunchIntentForPackage(getPackageName());
        startApp.setAction(Intent.ACTION_MAIN);
        startApp.addCategory(Intent.CATEGORY_LAUNCHER);
        startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent it = getIntent();
        String type = it.getStringExtra("ExtraNotiType");
        // Count defaults to 0 when absent; the receiver puts it as an int, so getIntExtra is the
        // matching reader.
        int count = it.getIntExtra("ExtraNotiCount", 0);
        String token = it.getStringExtra("ExtraNotiToken");
        String tid = it.getStringExtra("ExtraTalkRoom");

        // When the app is running, its screens get the data by broadcast, so the launcher intent
        // started below carries no extras in that case.
        if (AppChecker.isRunning(this, getPackageName())) {
            Intent notificationIntent = new Intent(
                    "com.obrara.ovjet.action.notificationpushed");
            notificationIntent.putExtra("ExtraNotiType", type);
            notificationIntent.putExtra("ExtraNotiToken", token);
            notificationIntent.putExtra("ExtraNotiCount", count);
            if (type.equalsIgnoreCase("talk")) {
                notificationIntent.putExtra("ExtraTalkRoom", tid);
            }

            sendBroadcast(notificationIntent);

            SmartLog.getInstance().i(TAG, "App is running");

        } else {
            startApp.putExtra("ExtraNotiType", type);
            startApp.putExtra("ExtraNotiToken", token);
            startApp.putExtra("ExtraNotiCount", count);
            if (type.equalsIgnoreCase("talk")) {
                startApp.putExtra("ExtraTalkRoom", tid);
            }

            SmartLog.getInstance().i(TAG, "App is not running");
        }

        startActivity(startApp);
        finish();

        System.exit(1);
    }
}
