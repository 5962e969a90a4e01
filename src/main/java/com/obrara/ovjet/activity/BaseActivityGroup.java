/*
 * Base ActivityGroup that gives every subclass shared lifecycle handling, app-wide broadcast
 * handling and overlay views. Receivers for login, logout, force-close and low-memory actions stay
 * registered from onCreate to onDestroy, while the ban and notification receivers are registered
 * only between onResume and onPause and also check _resumed before acting. onResume compares
 * native heap use with a screen-size threshold and may broadcast the low-memory action, which
 * every live instance receives and uses to finish itself if it is in the background. onStop
 * schedules a static timer shared by all instances that sends logs three seconds later if the app
 * is still in the background, and the next onStart cancels it. Spinner and help overlays are added
 * over the window content, and onBackPressed checks them before the default back handling.
 */
package com.obrara.ovjet.activity;

import android.app.ActivityGroup;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.animation.ViewAnimationUtil;
import com.obrara.ovjet.cache.ProfileImageCache;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.log.LogManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.sound.SoundManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.AppChecker;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.util.DebugUtil;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivityGroup extends ActivityGroup implements BaseActivityInterface {

	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Gives subclasses and their anonymous inner classes a ready reference to this group instance.
	 */
	protected final BaseActivityGroup mActivityGrop = BaseActivityGroup.this;

	/**
	 * Opaque state value that subclasses keep through setCurrentState and getCurrentState; nothing
	 * in this class reads it.
	 */
	private int mCurrentState;
	/**
	 * Indicator overlay, non-null exactly while it is shown, so it also serves as the visibility
	 * flag for isIndicatorVisible and onBackPressed.
	 */
	private ViewGroup mFrame;
	/**
	 * Help overlay, non-null exactly while it is shown; onBackPressed closes it before any other
	 * back handling.
	 */
	private ViewGroup mHelpView;
	/**
	 * Set only by showModalIndicator and cleared by hideIndicator; while it is set and the
	 * indicator is shown, back presses are swallowed.
	 */
	private boolean mBlockCancelKey = false;
	/**
	 * Lets onDestroy unregister the relation receiver only if needRelationReceiver registered it,
	 * because unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private boolean mRelationReceiverRegistered = false;
	/**
	 * Static, so a timer scheduled by one instance's onStop can be cancelled by another instance's
	 * onStart when the user moves between screens.
	 */
	private static Timer mLogTimer;
	private boolean mIgnoreBanPopup = false;
	private boolean mIgnoreNotification = false;
	private boolean mIgnoreForceClose = false;
	/**
	 * True from the start of onResume to the start of onPause; the receivers and onLowNativeMemory
	 * use it to tell foreground from background.
	 */
	private boolean _resumed = false;
	/**
	 * Incremented in onStart, so it counts starts, and isFirstResume reads it.
	 */
	private int _resumeCount = 0;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obrara.ovjet.action.login")) {
				onUserLogin();
			} else if (intent.getAction().equals("com.obrara.ovjet.action.logout")) {
				onUserLogout();
			} else if (intent.getAction().equals("com.obrara.ovjet.action.forceclose")) {
				// Subclasses that call ignoreForceClose(true) stay open when the force-close
				// action arrives.
				if (mIgnoreForceClose == false) {
					finish();
				}
			} else if (intent.getAction().equals("com.obrara.ovjet.action.lowmemry")) {
				onLowNativeMemory();
			}
		}

	};

	private BroadcastReceiver mRelationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction().equals("com.obrara.ovjet.action.relationchanged");
		}
	};

	private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only while resumed; the flag check also drops any
			// delivery that arrives after onPause has begun.
			if (_resumed == true && mIgnoreNotification == false) {
				if (intent.getAction().equals("com.obrara.ovjet.action.notificationreceived")) {
					SmartLog.getInstance().i(TAG, "Notification is received");
                    onNotification(intent);
				}
			}
		}
	};

	private BroadcastReceiver mBanInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obrara.ovjet.action.banned_user")) {
				if (mIgnoreBanPopup == false && _resumed == true) {
					// For example, with a due date the message reads: ban notice, blank line, the
					// notice extra, blank line, then the due-date line. With no due date, that
					// line uses the infinite-due-date string instead.
					String notice = intent.getStringExtra("ExtraBannedNotice");
					Date dueDate = (Date) intent.getSerializableExtra("ExtraDueDate");
					String sDueDate;

					if (dueDate != null) {
						sDueDate = DateUtil.getDateString(dueDate);
					} else {
						sDueDate = getString(R.string.etc_msg_infinite_due_date);
					}

					StringBuilder sb = new StringBuilder();
					sb.append(getString(R.string.etc_msg_ban_notice)).append("\n").append("\n");
					sb.append(notice).append("\n").append("\n");
					sb.append(getString(R.string.etc_msg_due_date, sDueDate));

					SpannableString message = new SpannableString(sb.toString());
					// Colours only the due-date text inside the composed message.
					SpannableStringUtil.setColorSpan(message, sDueDate, getResources().getColor(R.color.alert_notice_color));

					CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(context, 0);
					builder.setTitle(R.string.common_notice).setMessage(message, Gravity.LEFT | Gravity.CENTER_VERTICAL).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-null saved state means the system recreated this activity; if the application
		// context is gone as well, the instance finishes, but the rest of onCreate still runs.
		if (savedInstanceState != null) { // NOT first activity. State restoring
			if (Global.getApplicationContext() == null) { // b/c not running
				// Process. So, this
				// application context
				// is null. force close!!
				SmartLog.getInstance().i("Ovjet bag", "Kill Ovjet because restarted by system");
				finish();
			}
		}

		// change soft input mode
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Drops the window background drawable, so only the content's own background is drawn.
		getWindow().setBackgroundDrawable(null);

		// Default volume stream, if user presses volume
		// btn while playing sound
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// These actions stay registered for the whole lifetime of the activity and are removed in
		// onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obrara.ovjet.action.login");
		intentFilter.addAction("com.obrara.ovjet.action.logout");
		intentFilter.addAction("com.obrara.ovjet.action.forceclose");
		intentFilter.addAction("com.obrara.ovjet.action.lowmemry");
		registerAppReceiver(mReceiver, intentFilter);
	}

	/**
	 * From API level 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
	 * other apps do not reach it; older levels have no flag overload. The return value is the
	 * sticky intent, or null.
	 */
	protected Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			return registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return registerReceiver(receiver, filter);
	}

	/**
	 * Overrides the resize mode set in onCreate, so the window pans instead of resizing when the
	 * keyboard appears.
	 */
	protected void softInputAdjustPan() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void onResume() {
		// Set before registering the receivers, so broadcasts delivered right after registration
		// pass their _resumed checks.
		_resumed = true;

		registerBanReceiver();
		registerNotificationReceiver();

		// check low memory - low device resolution
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Screens with both sides at most 1024 pixels use a 23,000,000-byte threshold and others
		// 25,000,000. For example, a 720x1280 screen uses 25,000,000, so 24,000,000 bytes
		// allocated sends no broadcast.
		if (dm.widthPixels <= 1024 && dm.heightPixels <= 1024) {
			if (Debug.getNativeHeapAllocatedSize() > 23000000L) {
				// send broadcast low memory!
				Intent intent = new Intent("com.obrara.ovjet.action.lowmemry");
				// Every live instance receives this. This instance is already marked resumed, so
				// only background instances finish.
				Global.getApplicationContext().sendBroadcast(intent);
			}

		} else {
			if (Debug.getNativeHeapAllocatedSize() > 25000000L) {
				// send broadcast low memory!
				Intent intent = new Intent("com.obrara.ovjet.action.lowmemry");
				Global.getApplicationContext().sendBroadcast(intent);
			}
		}

		// clear
		ImageDownloadManager.getInstance().clearImageCache();
		ProfileImageCache.getInstance().clear();
		ToastManager.getInstance().checkMemory();
		System.gc();
		DebugUtil.printNativeHeap(TAG);

		// super.onResume() is called last
		super.onResume();

	}

	@Override
	protected void onPause() {
		// Cleared before unregistering, so late deliveries are ignored.
		_resumed = false;

		// Must stay paired with the registration in onResume, because unregistering a receiver
		// that is not registered throws.
		unregisterBanReceiver();
		unregisterNotificationReceiver();
		super.onPause();
	}

	protected boolean isForeground() {
		return _resumed;
	}

	private void stopLogTimer() {
		if (mLogTimer != null) {
			mLogTimer.cancel();
			mLogTimer = null;
		}
	}

	@Override
	protected void onStart() {
		// onStart runs before each onResume, so for the first resume the count is 1.
		_resumeCount++;

		// Returning to the foreground cancels a log send still pending from an earlier stop.
		stopLogTimer();

		// The background flag is set by the onStop timer. On the first start after that, a
		// location check is requested if the location manager is idle, and then the flag is reset.
		if (AppChecker.isRiseForegroundApp() == true) {
			if (!UserLocationManager.getInstance().isRunning()) {
				Intent intent = new Intent("com.obrara.ovjet.action.checklocation");
				sendBroadcast(intent);
			}
			AppChecker.setBackgroundApp(false);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// send logs once the app has gone to the background
		if (mLogTimer == null) {
			// The null check together with the static field allows at most one pending timer at a
			// time.
			mLogTimer = new Timer();
			mLogTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so the work is posted to the decor
					// view to run on the UI thread.
					getWindow().getDecorView().post(new Runnable() {
						@Override
						public void run() {
							// The timer is cleared either way, also when the app is foreground
							// again, so a later onStop can schedule again.
							if (!AppChecker.isForegroundApp(getApplicationContext())) {
								LogManager.getInstance().sendLogs();
								AppChecker.setBackgroundApp(true);
							}
							stopLogTimer();
						}
					});
				}
			}, 3000L);
		}
		super.onStop();
	}

	protected boolean isFirstResume() {
		// Also true before any onStart, when the count is 0.
		return (_resumeCount <= 1) ? true : false;
	}

	@Override
	protected void onDestroy() {
		// mReceiver is registered in onCreate on every path, so it can be unregistered here
		// without a check.
		unregisterReceiver(mReceiver);
		if (mRelationReceiverRegistered == true) {
			unregisterReceiver(mRelationReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SmartLog.getInstance().w(TAG, "onCreateOptionsMenu " + this.getClass().getSimpleName());

		// Ids 1, 2 and 3 are shared with onPrepareOptionsMenu and onOptionsItemSelected.
		menu.add(0, 1, 0, R.string.menu_go_main_page);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SmartLog.getInstance().w(TAG, "onPrepareOptionsMenu " + this.getClass().getSimpleName());

		// A class whose simple name is MainPageActivity (compared ignoring case) returns false and
		// shows no menu.
		if ("MainPageActivity".equalsIgnoreCase(this.getClass().getSimpleName())) {
			return false;
		}
		// Each item is removed before it is added, so repeated prepares don't duplicate it and the
		// menu follows the current sign-in and admin state.
		menu.removeItem(2);
		if (UserInfo.getInstance().isSignin()) {
			menu.add(0, 2, 0, R.string.menu_go_me_page);
		}
		menu.removeItem(3);
		if (SharedPreferenceManager.getInstance().isAdmin()) {
			menu.add(0, 3, 0, R.string.menu_show_heap);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SmartLog.getInstance().w(TAG, "onOptionsItemSelected " + this.getClass().getSimpleName());

		switch (item.getItemId()) {
			case 1:
				Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
				// Brings an existing MainPageActivity to the front and finishes the activities
				// above it instead of creating a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

				break;
			case 2:
				startObjectHomeActivity("user", UserInfo.getInstance().getUserId());
				break;
			case 3:
				ToastManager.getInstance().showAdminToast(String.format("Native heap : %d", Debug.getNativeHeapAllocatedSize()), Toast.LENGTH_SHORT);
				break;
			default:
				// Unhandled ids return false so other menu handling can proceed.
				return false;
		}

		return true;
	}

	protected void goMainPageActivity() {
		Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	protected void goSignInActivity() {
		Intent intent = new Intent(this, SignInActivity.class);
		startActivity(intent);
		// apply animation
		overridePendingTransition(R.anim.ani_login_push_from_bottom, R.anim.fade_out_ani);
	}

	protected void startObjectHomeActivity(String type, int targetId) {
		return;
	}

	protected void onUserLogin() { }

	protected void onUserLogout() { }

	/**
	 * Called when the low-memory broadcast arrives; only instances that are not resumed finish.
	 */
	protected void onLowNativeMemory() {
		// if background, finish activity
		if (!_resumed) {
			finish();
		}
	}

	protected void sendBroadcastRelationChangeInfo(String type, int targetId, String relationState) {
		return;
	}

	protected void sendBroadcastMoveToMePage() {
		Intent intent = new Intent("com.obrara.ovjet.action.movetomepage");
		Global.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Records the registration so onDestroy knows to unregister.
	 */
	protected void needRelationReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obrara.ovjet.action.relationchanged");
		registerAppReceiver(mRelationReceiver, intentFilter);

		mRelationReceiverRegistered = true;
	}

	public void onBackPressed() {
		// Order of checks: a modal indicator swallows the press, then an open help view is closed,
		// and otherwise the default back handling runs.
		if (mFrame != null && mBlockCancelKey) {

		} else {
			if (mHelpView != null) {
				hideHelpView();
			} else {
				super.onBackPressed();
			}
		}
	}

	protected void showIndicator() {
		showIndicator(true);
	}

	protected void showIndicator(boolean block) {
		// Does nothing while an indicator is already shown.
		if (mFrame == null) {
			Window window = getWindow();
			ViewGroup root = (ViewGroup) window.getDecorView();
			// Inflated against the decor view only for layout parameters, then added full screen
			// over the content with addContentView.
			mFrame = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.indicator_spinner_layout, root, false);
			ProgressBar spinner = (ProgressBar) mFrame.findViewById(R.id.progress);
            if (block) {
			    // A clickable frame consumes touches so views underneath get none; when block is
			    // false, touches pass through.
			    mFrame.setClickable(true);
            }
			window.addContentView(mFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			ViewAnimationUtil.waveScaleAnimation(this, spinner, null);
		}
	}

	protected void showModalIndicator() {
		// If a non-modal indicator is already shown, this does nothing, so the back key stays
		// unblocked.
		if (mFrame == null) {
			showIndicator(true);
			mBlockCancelKey = true;
		}

	}

	protected void hideIndicator() {
		if (mFrame != null) {
			@SuppressWarnings("unused")
			Window window = getWindow();
			// Removed from whatever parent addContentView placed it in, not from the decor view
			// itself.
			ViewGroup root = (ViewGroup) mFrame.getParent();
			root.removeView(mFrame);
			mFrame = null;
			mBlockCancelKey = false;
		}
	}

	protected boolean isIndicatorVisible() {
		return (mFrame == null) ? false : true;
	}

	protected void onClickCancel() {
		return;
	}

	protected void setCurrentState(int state) {
		mCurrentState = state;
	}

	protected int getCurrentState() {
		return mCurrentState;
	}

    /* Not-identified Ovjet Dialog. Not identified.
     * This method is for only separating systemDialog and notIdentifiedOvjetDialog.
     * Sometimes, just call showDialog(int) and dismissDialog(int) method.
     */
	protected void showOvjetDialog(int id) {
		// Goes through the framework's managed dialogs via onCreateDialog; removeDialog drops the
		// cached instance, so the next show creates it again.
		super.showDialog(id);
	}

	protected void hideOvjetDialog(int id) {
		super.removeDialog(id);
	}

	@Override
	public boolean onSearchRequested() {
		return false; // disable search action
	}

    @Override
    public void onLowMemory() {
        SmartLog.getInstance().i(TAG, "onLowMemory");

        super.onLowMemory();
    }

	protected void showHelpView(int layoutId) {
		if (mHelpView == null) {
			Window window = getWindow();
			ViewGroup root = (ViewGroup) window.getDecorView();
			mHelpView = (ViewGroup) LayoutInflater.from(this).inflate(layoutId, root, false);
			// A tap anywhere on the overlay closes it.
			mHelpView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideHelpView();
				}
			});
			window.addContentView(mHelpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}

	}

	protected boolean isHelpViewVisible() {
		return mHelpView != null;
	}

	protected void hideHelpView() {
		if (mHelpView != null) {
			ViewGroup root = (ViewGroup) mHelpView.getParent();
			root.removeView(mHelpView);
			mHelpView = null;
			System.gc();
		}
	}

	/**
	 * When isDirect is false, the main page is opened first and then the move-to-me-page broadcast
	 * is sent; when it is true, only the broadcast is sent.
	 */
	protected final void showMoveMePageDialog(final boolean isDirect) {
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this, 0);
		Dialog dialog = builder.create();
		builder.setTitle(R.string.common_notice)
			.setMessage(R.string.etc_msg_move_to_me_page)
			.setPositiveButton(R.string.etc_msg_move_to_me, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (isDirect == false) {
						goMainPageActivity();
					}
					sendBroadcastMoveToMePage();
				}
			})
			.setNegativeButton(R.string.etc_msg_stay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		dialog.show();
	}

	/**
	 * Read by the ban receiver, which shows no popup while this is set.
	 */
	protected final void ignoreBanInfo(boolean ignore) {
		mIgnoreBanPopup = ignore;
	}

	protected final void ignoreNotification(boolean ignore) {
		mIgnoreNotification = ignore;
	}

	protected final void ignoreForceClose(boolean ignore) {
		mIgnoreForceClose = ignore;
	}

	private void registerBanReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obrara.ovjet.action.banned_user");
		registerAppReceiver(mBanInfoReceiver, intentFilter);
	}

	private void unregisterBanReceiver() {
		unregisterReceiver(mBanInfoReceiver);
	}

	private void registerNotificationReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obrara.ovjet.action.notificationreceived");
		registerAppReceiver(mNotificationReceiver, intentFilter);
	}

	private void unregisterNotificationReceiver() {
		unregisterReceiver(mNotificationReceiver);
	}

	protected void onNotification(Intent intent) {
		// ExtraNotiType must be present. An unrecognised type shows no toast, but the sound and
		// the broadcast below still happen.
		String notiType = intent.getStringExtra("ExtraNotiType");
		String notification = intent.getStringExtra("ExtraNotiToken");

		// The heading depends on the type: "alert" uses the notice string, "noti" the alert
		// string, and "talk" the talk string.
		if (notiType.equals("alert")) {
			ToastManager.getInstance().show(new StringBuilder(this.getString(R.string.common_notice)).append("\n").append(notification).toString(), Toast.LENGTH_LONG);
		} else if (notiType.equals("noti")) {
			ToastManager.getInstance().show(new StringBuilder(this.getString(R.string.common_alert)).append("\n").append(notification).toString(), Toast.LENGTH_LONG);
		} else if (notiType.equals("talk")) {
			ToastManager.getInstance().show(new StringBuilder(this.getString(R.string.common_talk)).append("\n").append(notification).toString(), Toast.LENGTH_LONG);
		}

		SoundManager.getInstance().play(R.raw.p);

		// Sent after every notification, whatever its type.
		Intent i = new Intent("com.obrara.ovjet.action.reqnoticount");
		sendBroadcast(i);
	}

	/**
	 * Empty default implementations of BaseActivityInterface; getActivityName returns an empty
	 * string unless a subclass overrides it.
	 */
	@Override
	public void onActivated() {

	}

	@Override
	public void registerHookingReceiver() {

	}

	@Override
	public void unregisterHookingReceiver() {

	}

	@Override
	public void onDeactivated() {

	}

	@Override
	public String getActivityName() {
		return "";
	}

	@Override
	public void setType(int type) {

	}

	@Override
	public void setStarSurfaceViewListener(
			DiscoveryActivity.StarSurfaceViewListener mStarSurfaceViewListener) {

	}

}
