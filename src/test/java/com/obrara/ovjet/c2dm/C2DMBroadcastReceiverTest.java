/*
 * Exercises the push receiver and the notification bridge by faking which processes run,
 * delivering push and registration intents, and reading back Robolectric's record of
 * notifications, broadcasts and started services and activities. signIn seeds the preference store
 * with a token and user id 7 before each test, and push builds intents for that same user, so a
 * push is rejected only in the ways a test changes it. deliver runs each onReceive under
 * refusingExit and fails if the receiver returns without asking to exit. setProcess replaces the
 * whole process list with one entry, so the receiver sees exactly one running process.
 */
package com.obrara.ovjet.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.activity.MenuMeActivity;
import com.obrara.ovjet.activity.SignInActivity;
import com.obrara.ovjet.activity.SignInActivityTest;
import com.obrara.ovjet.activity.TestActivity;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.NetworkManager;

import com.obrara.ovjet.preference.SharedPreferenceManager;

import com.obrara.stub.server.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.security.Permission;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The receiver is the push service's target; the test plays that host and delivers its intents.
 * Each onReceive ends in System.exit, which the manifest keeps in the c2dm process; here a
 * security manager refuses the exit so that the JVM keeps running.
 */
@RunWith(RobolectricTestRunner.class)
public class C2DMBroadcastReceiverTest {
    private Application app;
    private NotificationManager notifications;

    /**
     * Runs before every test: the token and user id 7 make the app count as signed in for pushes
     * addressed to user 7, and the stored last push value is cleared so each test begins with
     * none.
     */
    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferenceManager.getInstance().init(app);
        SharedPreferenceManager.getInstance().setAccessToken("token");
        SharedPreferenceManager.getInstance().setUserId(7);
        SharedPreferenceManager.getInstance().setLastPushValue(null);
    }

    @Test
    public void pushInTheBackgroundIsShownAsANotificationThatOpensTheBridge() {
        // A background app process means the app is not in front, so the push is expected as a
        // notification rather than a broadcast.
        setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        deliver(push("alert", "3", "100"));

        // The push is looked up under notification id 1.
        Notification n = shadowOf(notifications).getNotification(1);
        assertNotNull(n);
        assertEquals("You have 3 new alerts", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent, which is
        // what a tap would launch.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationBridgeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("alert", tap.getStringExtra("ExtraNotiType"));
        // The count arrives as the string "3" and is handed on as the int 3.
        assertEquals(3, tap.getIntExtra("ExtraNotiCount", 0));
    }

    /** Only a new push for the signed-in user is shown; a count of 0 shows nothing. */
    @Test
    public void repeatedOrForeignOrEmptyPushesShowNothing() {
        setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        // The first push for user 7 is shown, so the setup itself lets pushes through before the
        // rejection cases run.
        deliver(push("noti", "2", "100"));
        assertEquals(1, shadowOf(notifications).size());
        // Cancelling resets the shadow's count to 0, so the later assertion sees only what the
        // following deliveries post.
        notifications.cancelAll();

        // Same send_time 100 as the push just shown, so it counts as a repeat.
        deliver(push("noti", "2", "100"));
        Intent other = push("noti", "2", "101");
        // Addressed to user 8 while user 7 is signed in.
        other.putExtra("user_id", "8");
        deliver(other);
        // A fresh send_time, but a count of 0.
        deliver(push("noti", "0", "102"));
        assertEquals(0, shadowOf(notifications).size());

        // With no access token the user counts as signed out, so even a new push with count 5
        // posts nothing.
        SharedPreferenceManager.getInstance().setAccessToken(null);
        deliver(push("noti", "5", "103"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void pushWhileTheAppIsInFrontIsBroadcastToIt() {
        // Foreground importance for the app's own process makes the receiver broadcast the push
        // instead of notifying.
        setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Intent talk = push("talk", "1", "100");
        // The tid extra is forwarded to the app as ExtraTalkRoom.
        talk.putExtra("tid", "42");
        deliver(talk);

        assertEquals(0, shadowOf(notifications).size());
        // lastBroadcast takes the newest intent with this action.
        Intent sent = lastBroadcast("com.obrara.ovjet.action.notificationreceived");
        assertEquals("talk", sent.getStringExtra("ExtraNotiType"));
        assertEquals("42", sent.getStringExtra("ExtraTalkRoom"));
        assertEquals(1, sent.getIntExtra("ExtraNotiCount", 0));
    }

    /** The app's process keeps the id: the test screen shows it and the menu's sign-out sends it. */
    @Test
    public void registrationIdIsHandedToTheApp() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            // The token is cleared so the sign-up starts without a leftover session.
            NetworkManager.getInstance().setToken(null, null);
            String name = SignInActivityTest.unique("push");
            SignInActivity signUp = SignInActivityTest.signUp(name, SignInActivityTest.unique("p"), "secret1", name + "@mail.example");
            // Waits for the sign-up screen to finish, so the account exists before the
            // registration id is delivered.
            SignInActivityTest.await(signUp::isFinishing);
            Intent reg = new Intent("com.google.android.c2dm.intent.REGISTRATION");
            reg.putExtra("registration_id", "reg-1");
            deliver(reg);
            // Runs the work the receiver posted to the main looper before the test screen reads
            // the stored id.
            shadowOf(Looper.getMainLooper()).idle();
            TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
            assertEquals("reg-1", ((TextView) test.findViewById(R.id.TextView2)).getText().toString());

            // Signing out sends the id to the server and asks the push service to unregister.
            MenuMeActivity menu = Robolectric.buildActivity(MenuMeActivity.class).setup().get();
            menu.findViewById(R.id.AccountBtn).performClick();
            SignInActivityTest.await(() -> !UserInfo.getInstance().isSignin());
            // The stub's released endpoint answers with the name of the user who released
            // registration id reg-1, which shows the id reached the server under this account.
            try (InputStream in = new URL(server.getUrl() + "/api/push/released?rid=reg-1").openStream()) {
                assertEquals(name, new String(in.readAllBytes(), "UTF-8"));
            }
            // The unregister request is the next service the app started after signing out.
            assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
        } finally {
            // The server stops before the error cases, which need no network.
            server.stop();
        }

        Intent failed = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        failed.putExtra("error", "AUTHENTICATION_FAILED");
        deliver(failed);
        // A registration answer carrying AUTHENTICATION_FAILED instead of an id surfaces as the
        // accounterror broadcast.
        assertNotNull(lastBroadcast("com.obrara.ovjet.action.accounterror"));

        // "unregistered" makes the receiver register again.
        Intent unregistered = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        unregistered.putExtra("unregistered", "com.obrara.ovjet");
        deliver(unregistered);
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("c2dm-sender@mail.example", register.getStringExtra("sender"));
    }

    /** The tap relaunches the app with the push; a running app also gets it as a broadcast. */
    @Test
    public void tappedNotificationOpensTheAppWithThePush() throws Exception {
        // Registers the app's main entry as a launcher activity so the bridge has an activity to
        // relaunch.
        ComponentName main = new ComponentName(app, "com.obrara.ovjet.MainEntryActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Intent tap = new Intent(app, NotificationBridgeActivity.class)
                .putExtra("ExtraNotiType", "talk").putExtra("ExtraNotiToken", "hi")
                .putExtra("ExtraNotiCount", 1).putExtra("ExtraTalkRoom", "42");

        // Only the bridge's own c2dm process runs.
        setProcess("com.obrara.ovjet.c2dm", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Creating the bridge also ends in a refused exit.
        assertTrue(refusingExit(() -> Robolectric.buildActivity(NotificationBridgeActivity.class, tap).create()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertEquals("42", started.getStringExtra("ExtraTalkRoom"));
        assertEquals(1, started.getIntExtra("ExtraNotiCount", 0));
        // With the app's own process absent, no notificationpushed broadcast is sent.
        assertNull(lastBroadcast("com.obrara.ovjet.action.notificationpushed"));

        // Now the app's own process is listed, so the bridge also broadcasts the push to the
        // running app.
        setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        assertTrue(refusingExit(() -> Robolectric.buildActivity(NotificationBridgeActivity.class, tap).create()));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        // The tap's ExtraNotiToken "hi" is carried on the broadcast.
        assertEquals("hi", lastBroadcast("com.obrara.ovjet.action.notificationpushed").getStringExtra("ExtraNotiToken"));
    }

    /**
     * Builds a RECEIVE intent for user 7 with a fixed token; every extra is a string, count and
     * user_id included.
     */
    private Intent push(String type, String count, String sendTime) {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
        i.putExtra("type", type);
        i.putExtra("token", "hello");
        i.putExtra("count", count);
        i.putExtra("user_id", "7");
        i.putExtra("send_time", sendTime);
        return i;
    }

    private void setAppProcess(int importance) {
        setProcess(app.getPackageName(), importance);
    }

    /**
     * Only one process is listed, so any process not named here counts as not running.
     */
    private void setProcess(String name, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.importance = importance;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /**
     * Scans the broadcast log from the end and returns the newest match, or null when no broadcast
     * has this action.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private void deliver(Intent intent) {
        // The message fails the test when onReceive returns normally instead of exiting.
        assertTrue("ends its process", refusingExit(() -> new C2DMBroadcastReceiver().onReceive(app, intent)));
    }

    /** Runs r with System.exit refused; true when r asked to exit. */
    static boolean refusingExit(Runnable r) {
        SecurityManager before = System.getSecurityManager();
        // Both checkPermission overrides allow everything, so installing this manager blocks no
        // other operation; only checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The throw escapes System.exit and unwinds out of r to the catch below.
                throw new ExitRefused();
            }
        });
        try {
            r.run();
            return false;
        } catch (ExitRefused e) {
            return true;
        } finally {
            // The previous manager is restored even when r throws something else, which then
            // propagates.
            System.setSecurityManager(before);
        }
    }

    /**
     * A dedicated subclass, so other SecurityExceptions from r are not mistaken for an exit.
     */
    static class ExitRefused extends SecurityException {
    }
}
