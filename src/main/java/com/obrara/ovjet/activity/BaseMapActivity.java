/*
 * Shared base for map screens. onCreate registers a receiver for login, logout, force-close and
 * low-memory actions that stays registered until onDestroy. onResume and onPause register and
 * unregister the ban and notification receivers, so their popups and toasts only appear while the
 * screen is in front. The _resumed flag is shared state that those receivers and onLowNativeMemory
 * read. Spinner and help overlays are inflated into full-window content views and held in fields,
 * so each is attached at most once and is removed through its parent. Subclasses adjust behaviour
 * through empty hook methods and the ignore flags, and opt into relation broadcasts with
 * needRelationReceiver.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.maps.MapActivity;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.animation.ViewAnimationUtil;
import com.obrara.ovjet.data.RelationInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.sound.SoundManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

/*
 * BaseMapActivity는 MapActivity를 상속하는 액티비티의 공통동작을 구현한다.
 */
public class BaseMapActivity extends MapActivity implements BaseActivityInterface {
    /**
     * Set only by needRelationReceiver; onDestroy checks it because unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered.
     */
    private boolean mRelationReceiverRegistered = false;
    /**
     * Set through ignoreBanInfo; when true, mBanInfoReceiver returns before building the ban
     * dialog.
     */
    private boolean mIgnoreBanPopup = false;
    /**
     * Set through ignoreNotification; when true, mNotificationReceiver drops every notification
     * before onNotification.
     */
    private boolean mIgnoreNotification = false;
    /**
     * Set through ignoreForceClose; when true, the force-close broadcast no longer finishes this
     * activity.
     */
    private boolean mIgnoreForceClose = false;

    /**
     * True from onResume until onPause; receivers use it to skip UI while in the background, and
     * onLowNativeMemory finishes only when it is false.
     */
    private boolean _resumed = false;

    /**
     * Overlay roots: non-null means the view is currently attached to the window and null means it
     * is hidden; every show method tests for null so a second call does not add a duplicate view.
     */
    private ViewGroup mFrame;
    private ViewGroup mLocFrame;
    private ViewGroup mHelpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state with no application context in Global means the process was recreated by
        // the system, so the activity finishes; the rest of onCreate still runs, so mReceiver is
        // registered and onDestroy can unregister it.
        if (savedInstanceState != null && Global.getApplicationContext() == null) {
            SmartLog.getInstance().i("Ovjet bma", "Kill Ovjet because restarted by system");
            finish();
        }

        // Clears the window background drawable so the window draws nothing behind the content.
        getWindow().setBackgroundDrawable(null);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // These four actions go to mReceiver, which is registered here and not in onResume, so
        // they are handled even while the activity is paused.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.obrara.ovjet.action.login");
        iFilter.addAction("com.obrara.ovjet.action.logout");
        iFilter.addAction("com.obrara.ovjet.action.forceclose");
        iFilter.addAction("com.obrara.ovjet.action.lowmemry");
        registerAppReceiver(mReceiver, iFilter);
    }

    @Override
    protected void onResume() {
        _resumed = true;
        // Each register here pairs with an unregister in onPause; breaking the pairing makes
        // unregisterReceiver throw or leaves a receiver registered.
        registerBanReceiver();
        registerNotificationReceiver();

        // Shows the allocated native heap size in bytes through the admin toast, then requests a
        // garbage collection.
        ToastManager.getInstance().showAdminToast(String.format("Native heap : %d", Debug.getNativeHeapAllocatedSize()),
                0);
        System.gc();

        super.onResume();
    }

    @Override
    protected void onPause() {
        _resumed = false;
        unregisterBanReceiver();
        unregisterNotificationReceiver();
        super.onPause();
    }

    protected boolean isForeground() {
        return _resumed;
    }

    protected Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps. Before API 33 the flag is
        // not available and the plain overload is used.
        if (Build.VERSION.SDK_INT >= 33) {
            return registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // mReceiver is always registered in onCreate, so it is unregistered without a check.
        unregisterReceiver(mReceiver);

        if (mRelationReceiverRegistered == true) {
            unregisterReceiver(mRelationReceiver);
        }
        super.onDestroy();

        // Reflection on MapActivity internals: clears the context field inside mConfig and then
        // mConfig itself, so the map configuration no longer points at this destroyed activity.
        try {
            Field mapConfigField = MapActivity.class.getDeclaredField("mConfig");
            mapConfigField.setAccessible(true);
            Object mapConfig = mapConfigField.get(this);
            if (mapConfig != null) {
                Field mapConfigContextField = mapConfig.getClass().getDeclaredField("context");
                mapConfigContextField.setAccessible(true);
                mapConfigContextField.set(mapConfig, null);
                mapConfigField.set(this, null);
            }

            // tileObjectCache is a static field, read with get(null); each slot is set to null,
            // but the array object itself is kept.
            Field fTileCache = Class.forName("com.google.googlenav.map.Tile").getDeclaredField(
                    "tileObjectCache");
            fTileCache.setAccessible(true);

            Object[] tileObjectCache = (Object[]) fTileCache.get(null);
            for (int i = 0; i < tileObjectCache.length; ++i) {
                tileObjectCache[i] = null;
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or class, is printed and ignored so
            // destruction still completes.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids are shared with onOptionsItemSelected: 1 is the main page and is always
        // present, 2 is the user's own page, and 3 is the heap display.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_go_main_page);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs before each menu display; removing before the conditional add
        // stops duplicates and drops the item once sign-in or admin status is lost.
        menu.removeItem(2);
        if (UserInfo.getInstance().isSignin())
            menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_go_me_page);

        menu.removeItem(3);
        if (SharedPreferenceManager.getInstance().isAdmin())
            menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_show_heap);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown ids return false so that other handlers can still process the item.
        boolean result = true;
        switch (item.getItemId()) {
        case 1: {
            Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing main page instance and finishes the
            // activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            break;
        }
        case 2: {
            // startObjectHomeActivity is empty in this class, so item 2 does nothing unless a
            // subclass overrides it.
            startObjectHomeActivity("user", UserInfo.getInstance().getUserId());
            break;
        }
        case 3: {
            ToastManager.getInstance().showAdminToast(
                    String.format("Native heap : %d", Debug.getNativeHeapAllocatedSize()),
                    0);
            break;
        }
        default: {
            result = false;
            break;
        }
        }
        return result;
    }

    protected void needRelationReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.obrara.ovjet.action.relationchanged");
        // Relation broadcasts are routed to onRelationChanged; setting the flag afterwards tells
        // onDestroy to unregister this receiver.
        registerAppReceiver(mRelationReceiver, iFilter);
        mRelationReceiverRegistered = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // When the help overlay is shown, Back only closes it and the key is consumed;
            // onBackPressed applies the same rule for the path that reaches it.
            if (mHelpView != null) {
                hideHelpView();
                return true;
            }
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (mHelpView != null)
            hideHelpView();
        else
            super.onBackPressed();
    }

    protected void showLocIndicator() {
        showLocIndicator(true);
    }

    protected void showLocIndicator(boolean isModal) {
        // Repeated calls while the indicator is shown do nothing, so the isModal value of the
        // first call stays in effect until hideLocIndicator.
        if (mLocFrame == null) {
            Window window = getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // Inflating with decorView as parent and attachToRoot false resolves the layout params
            // without attaching; addContentView then performs the attach.
            mLocFrame = (ViewGroup) LayoutInflater.from(this).inflate(
                    R.layout.indicator_spinner_text_layout, decorView, false);
            ProgressBar progress = (ProgressBar) mLocFrame.findViewById(R.id.progress);
            if (isModal) {
                // A clickable full-screen frame consumes touches, so views underneath cannot be
                // used while a modal indicator is shown.
                mLocFrame.setClickable(true);
            }
            window.addContentView(mLocFrame, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));

            ViewAnimationUtil.waveScaleAnimation(this, progress, null);
        }
    }

    protected void hideLocIndicator() {
        if (mLocFrame != null) {
            getWindow();
            // The view is removed from whatever parent addContentView put it in, and the field is
            // cleared so the next show inflates a fresh view.
            ViewGroup view = (ViewGroup) mLocFrame.getParent();
            view.removeView(mLocFrame);
            mLocFrame = null;
        }
    }

    protected void showIndicator() {
        showIndicator(true);
    }

    protected void showIndicator(boolean isModal) {
        // Same flow as showLocIndicator but with a separate layout and field, so the two
        // indicators can be shown and hidden independently.
        if (mFrame == null) {
            Window window = getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            mFrame = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.indicator_spinner_layout,
                    decorView, false);
            ProgressBar progress = (ProgressBar) mFrame.findViewById(R.id.progress);
            if (isModal) {
                mFrame.setClickable(true);
            }
            window.addContentView(mFrame, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));

            ViewAnimationUtil.waveScaleAnimation(this, progress, null);
        }
    }

    protected void hideIndicator() {
        if (mFrame != null) {
            getWindow();
            ViewGroup view = (ViewGroup) mFrame.getParent();
            view.removeView(mFrame);
            mFrame = null;
        }
    }

    protected boolean isIndicatorVisible() {
        // True exactly while the spinner from showIndicator is attached.
        return mFrame != null;
    }

    protected void showOvjetDialog(final int dlgId) {
        super.showDialog(dlgId);
    }

    protected void hideOvjetDialog(final int dlgId) {
        // removeDialog also drops the managed dialog instance, so the next showOvjetDialog with
        // the same id creates it again.
        super.removeDialog(dlgId);
    }

    protected void startObjectHomeActivity(final String type, final int objectId) {
        // required to override and implement
    }

    @Override
    public boolean onSearchRequested() {
        // app doesn't use onSearchRequested
        return false;
    }

    /**
     * Help 를 화면에 보여준다.
     * 
     * @param resourceId
     *            - Help 뷰 리소스 ID
     */
    protected void showHelpView(final int resourceId) {
        if (mHelpView == null) {
            Window window = getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            mHelpView = (ViewGroup) LayoutInflater.from(this).inflate(resourceId, decorView, false);
            // Tapping anywhere on the help overlay hides it, just like Back.
            mHelpView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    hideHelpView();
                }

            });
            window.addContentView(mHelpView, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
        }
    }

    /**
     * Help 를 사라지게 한다.
     */
    protected void hideHelpView() {
        if (mHelpView != null) {
            ViewGroup view = (ViewGroup) mHelpView.getParent();
            view.removeView(mHelpView);
            mHelpView = null;
            // A garbage collection is requested after the help view is dropped.
            System.gc();
        }
    }

    @Override
    public void onActivated() {
    }

    @Override
    public void onDeactivated() {
    }

    /**
     * Dispatches on the action string: login and logout go to the hooks, force-close finishes
     * unless ignored, and low memory goes to onLowNativeMemory.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.obrara.ovjet.action.login")) {
                onUserLogin();
            } else if (intent.getAction().equals("com.obrara.ovjet.action.logout")) {
                onUserLogout();
            } else if (intent.getAction().equals("com.obrara.ovjet.action.forceclose")) {
                if (!mIgnoreForceClose) {
                    finish();
                }
            } else if (intent.getAction().equals("com.obrara.ovjet.action.lowmemry")) {
                onLowNativeMemory();
            }
        }
    };

    protected void onUserLogin() {

    }

    protected void onUserLogout() {

    }

    protected void onLowNativeMemory() {
        // Only an instance that is not in the foreground finishes on low memory; the visible
        // screen stays open.
        if (_resumed == false) {
            finish();
        }
    }

    private BroadcastReceiver mRelationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.obrara.ovjet.action.relationchanged")) {
                // The list comes from the ExtraRelation extra and is passed through unchanged, so
                // it can be null when the extra is absent.
                ArrayList<RelationInfo> relationList = intent
                        .getParcelableArrayListExtra("ExtraRelation");
                onRelationChanged(relationList);
            }
        }

    };

    public void onRelationChanged(final ArrayList<RelationInfo> relationList) {

    }

    @Override
    public void registerHookingReceiver() {

    }

    @Override
    public void unregisterHookingReceiver() {

    }

    protected final void showLoginDialog() {
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this, 0);
        final Dialog dlg = builder.create();
        builder.setTitle(R.string.common_notice).setMessage(R.string.dlg_popup_mgs_login)
                .setPositiveButton(R.string.etc_msg_move_to_me, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Dismisses the dialog, returns to the main page, then broadcasts the
                        // move-to-me-page action.
                        dialog.dismiss();
                        goMainHomeActivity();
                        sendBrdcstMoveToMePage();
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
        dlg.show();
    }

    protected void goMainHomeActivity() {
        Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    protected void sendBrdcstMoveToMePage() {
        Intent intent = new Intent("com.obrara.ovjet.action.movetomepage");
        // Sent through Global's application context rather than through this activity.
        Global.getApplicationContext().sendBroadcast(intent);
    }

    protected final void ignoreBanInfo(final boolean ignore) {
        mIgnoreBanPopup = ignore;
    }

    protected final void ignoreNotification(final boolean ignore) {
        mIgnoreNotification = ignore;
    }

    protected final void ignoreForceClose(final boolean ignore) {
        mIgnoreForceClose = ignore;
    }

    private void registerBanReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.obrara.ovjet.action.banned_user");
        registerAppReceiver(mBanInfoReceiver, iFilter);
    }

    private void unregisterBanReceiver() {
        // Called only from onPause, after the matching register in onResume.
        unregisterReceiver(mBanInfoReceiver);
    }

    private void registerNotificationReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.obrara.ovjet.action.notificationreceived");
        registerAppReceiver(mNotificationReceiver, iFilter);
    }

    private void unregisterNotificationReceiver() {
        unregisterReceiver(mNotificationReceiver);
    }

    protected void onNotification(final Intent intent) {
        // ExtraNotiType must be present, since equals is called on it. Example: type "talk" with
        // token "hi" shows the common_talk string, a newline, then "hi".
        String noticeType = intent.getStringExtra("ExtraNotiType");
        String token = intent.getStringExtra("ExtraNotiToken");

        if (noticeType.equals("alert")) {
            ToastManager.getInstance().show(getString(R.string.common_notice) + "\n" + token,
                    1);
        } else if (noticeType.equals("noti")) {
            ToastManager.getInstance().show(getString(R.string.common_alert) + "\n" + token,
                    1);
        } else if (noticeType.equals("talk")) {
            ToastManager.getInstance().show(getString(R.string.common_talk) + "\n" + token,
                    1);
        }
        // Sound and the count request run for every notification, including types that matched
        // none of the three branches and showed no toast.
        SoundManager.getInstance().play(R.raw.p);

        // After each handled notification, a reqnoticount broadcast asks for the notification
        // count again.
        Intent sendIntent = new Intent("com.obrara.ovjet.action.reqnoticount");
        sendBroadcast(sendIntent);
    }

    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Two gates in order: nothing while in the background, and nothing when notifications
            // are ignored.
            if (_resumed == false)
                return;

            if (mIgnoreNotification) {
                return;
            }
            if (intent.getAction().equals("com.obrara.ovjet.action.notificationreceived")) {
                onNotification(intent);
            }
        }

    };

    private BroadcastReceiver mBanInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.obrara.ovjet.action.banned_user")) {
                // The ignore flag is checked before the foreground state; either one suppresses
                // the dialog.
                if (mIgnoreBanPopup) {
                    return;
                }
                if (_resumed == false)
                    return;

                String strMsg = intent.getStringExtra("ExtraBannedNotice");
                // A missing due date is shown as the etc_msg_infinite_due_date text instead of a
                // formatted date.
                Date dueDate = (Date) intent.getSerializableExtra("ExtraDueDate");
                String strDueDate;
                if (dueDate != null) {
                    strDueDate = DateUtil.getDateString(dueDate);
                } else {
                    strDueDate = getString(R.string.etc_msg_infinite_due_date);
                }
                // Message layout is the ban notice, a blank line, the server text, a blank line,
                // then the due-date line; the color span is applied to the strDueDate text inside
                // it.
                String dueDateStr = getString(R.string.etc_msg_ban_notice) + "\n\n" + strMsg
                        + "\n\n" + getString(R.string.etc_msg_due_date, strDueDate);
                SpannableString span = new SpannableString(dueDateStr);
                SpannableStringUtil.setColorSpan(span, strDueDate, getResources().getColor(
                        R.color.alert_notice_color));

                // The dialog is built on the context passed to the receiver.
                CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(context, 0);
                builder.setTitle(R.string.common_notice)
                        .setMessage(span, Gravity.LEFT | Gravity.CENTER_VERTICAL)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                            final int which) {
                                        dialog.dismiss();
                                    }
                                });
                builder.create().show();
            }
        }
    };

    @Override
    public String getActivityName() {
        // Returns null in this base class.
        return null;
    }

    @Override
    public void setType(final int type) {

    }

    protected boolean isRouteDisplayed() {
        // MapActivity requires this method; returning false reports that no route is being
        // displayed.
        return false;
    }

    @Override
    public void setStarSurfaceViewListener(
            final DiscoveryActivity.StarSurfaceViewListener listener) {
    }
}
