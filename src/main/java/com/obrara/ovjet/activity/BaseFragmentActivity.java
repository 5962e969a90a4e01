/*
 * Base activity that the app's screens extend to share lifecycle plumbing. A receiver for login,
 * logout, force-close and low-memory broadcasts lives from onCreate to onDestroy. The ban-notice
 * and notification receivers are registered only between onResume and onPause, so their popups and
 * toasts appear only on the visible screen. onStart and onStop share a static timer that, three
 * seconds after a stop, sends logs and marks the app as backgrounded unless another of these
 * activities has started in the meantime. A spinner overlay (mFrame) and a help overlay
 * (mHelpView) are laid over the window and also decide what the back key does.
 */
package com.obrara.ovjet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.util.DisplayMetrics;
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

public class BaseFragmentActivity extends FragmentActivity implements BaseActivityInterface {
	protected final BaseFragmentActivity mActivity = this;

	private static final String TAG = BaseFragmentActivity.class.getSimpleName();
	/**
	 * Static so that one activity's onStart can cancel the check scheduled by another activity's
	 * onStop; null while no check is pending.
	 */
	private static Timer mLogTimer;

	private ViewGroup mFrame;
	private ViewGroup mHelpView;

	/**
	 * Set only by showModalIndicator and cleared by hideIndicator; while true and the spinner is
	 * shown, the back key is swallowed.
	 */
	private boolean mBlockCancelKey = false;

	/**
	 * Lets onDestroy unregister mRelationReceiver only after needRelationReceiver registered it,
	 * since unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private boolean mRelationReceiverRegistered = false;
	private boolean mIgnoreBanPopup = false;
	private boolean mIgnoreNotification = false;
	private boolean mIgnoreForceClose = false;
	/**
	 * True from onResume to onPause; it gates the ban popup and notification toasts, and it keeps
	 * onLowNativeMemory from finishing the visible screen.
	 */
	private boolean _resumed = false;
	/**
	 * Counted in onStart, not onResume, so isFirstResume is true during the first start of this
	 * instance.
	 */
	private int _resumeCount = 0;

	private int mCurrentState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the system recreates the activity from saved state but the global context is gone,
		// the activity finishes. The rest of onCreate still runs, so mReceiver is registered and
		// onDestroy's unconditional unregister stays valid.
		if (savedInstanceState != null && Global.getApplicationContext() == null) {
			SmartLog.getInstance().i("Ovjet bfa", "Kill Ovjet because restarted by system");
			finish();
		}
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// With no window background, the inflated layouts must paint the whole screen themselves.
		getWindow().setBackgroundDrawable(null);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obrara.ovjet.action.login");
		filter.addAction("com.obrara.ovjet.action.logout");
		filter.addAction("com.obrara.ovjet.action.forceclose");
		filter.addAction("com.obrara.ovjet.action.lowmemry");
		// Stays registered until onDestroy, which unregisters it without a check.
		registerAppReceiver(mReceiver, filter);
	}

	@Override
	protected void onResume() {
		_resumed = true;
		registerBanReceiver();
		registerNotificationReceiver();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Devices whose screens are at most 1024 pixels on both sides get the lower heap limit of
		// 23,000,000 bytes, and the rest get 25,000,000. For example, a 1080x1920 screen holding
		// 24,000,000 bytes sends no broadcast. When the limit is passed, this screen is already
		// marked resumed, so its own onLowNativeMemory keeps it, while stopped activities finish.
		if(dm.widthPixels <= 1024 && dm.heightPixels <= 1024) {
			if(Debug.getNativeHeapAllocatedSize() > 23000000) {
				Intent intent = new Intent("com.obrara.ovjet.action.lowmemry");
				Global.getApplicationContext().sendBroadcast(intent);
			}
		}else {
			if(Debug.getNativeHeapAllocatedSize() > 25000000) {
				Intent intent = new Intent("com.obrara.ovjet.action.lowmemry");
				Global.getApplicationContext().sendBroadcast(intent);
			}
		}
		
		// Image caches are dropped on every resume, so images are fetched or decoded again after
		// each return to a screen.
		ImageDownloadManager.getInstance().clearImageCache();
		ProfileImageCache.getInstance().clear();
		ToastManager.getInstance().showAdminToast(String.format("Native heap : %d", Debug.getNativeHeapAllocatedSize()),
				Toast.LENGTH_SHORT);
		
		System.gc();
		
		DebugUtil.printNativeHeap(TAG);
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		_resumed = false;
		// Must mirror the registrations in onResume, because the next resume registers the same
		// receivers again.
		unregisterBanReceiver();
		unregisterNotificationReceiver();
		super.onPause();
	}

	protected boolean isForeground() {
		return _resumed;
	}

	/**
	 * Returns what registerReceiver returns: a matching sticky broadcast, or null.
	 */
	protected Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps. Before API 33 the flag is
		// not available and the plain overload is used.
		if (Build.VERSION.SDK_INT >= 33) {
			return registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return registerReceiver(receiver, filter);
	}

	private void stopLogTimer() {
		if (mLogTimer != null) {
			mLogTimer.cancel();
			mLogTimer = null;
		}
	}

	@Override
	protected void onStart() {
		_resumeCount++;

		stopLogTimer();

		// When the app comes back to the foreground, this asks for a location check if location
		// tracking is not running, then clears the background flag.
		if (AppChecker.isRiseForegroundApp()) {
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
		// Schedules only when no check is pending. TimerTask runs on the Timer's own thread, so
		// the work is posted to the decor view to run on the UI thread. If no activity's onStart
		// cancels the timer within 3000 ms and the app is not in the foreground, logs are sent and
		// the app is flagged as backgrounded. The timer is always cleared afterwards, so the next
		// onStop can schedule again.
		if (mLogTimer == null) {
			mLogTimer = new Timer();
			mLogTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					getWindow().getDecorView().post(new Runnable() {
						@Override
						public void run() {
							if (!AppChecker.isForegroundApp(BaseFragmentActivity.this.getApplicationContext())) {
								LogManager.getInstance().sendLogs();
								AppChecker.setBackgroundApp(true);
							}
							stopLogTimer();
						}
					});
				}
			}, 3000);	
		}

		super.onStop();
	}

	protected boolean isFirstResume() {
		return _resumeCount <= 1;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		if (mRelationReceiverRegistered) {
			unregisterReceiver(mRelationReceiver);
		}

		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, 0, R.string.menu_go_main_page);
		return true;
	}
	
	/**
	 * Items 2 and 3 are removed before being re-added, so repeated menu openings never duplicate
	 * them, and sign-in and admin status are re-checked each time.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.removeItem(2);
		if (UserInfo.getInstance().isSignin()) {
			menu.add(Menu.NONE, 2, 0, R.string.menu_go_me_page);
		}
		
		menu.removeItem(3);
		if(SharedPreferenceManager.getInstance().isAdmin()) {
			menu.add(Menu.NONE, 3, 0, R.string.menu_show_heap);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 1 opens the main page, and item 2 does the same and then asks it to switch to the
		// me page. Item 3 toasts the native heap size, and item 4 opens TestActivity. Any other id
		// returns false without calling super.
		switch (item.getItemId()) {
		case 1:
			goMainHomeActivity();
			return true;
		case 2:
			goMainHomeActivity();
			sendBrdcstMoveToMePage();
			return true;
		case 4:
			Intent intent = new Intent(getApplicationContext(), TestActivity.class);
			startActivity(intent);
			return true;
		case 3:
			ToastManager.getInstance().showAdminToast(String.format("Native heap : %d", Debug.getNativeHeapAllocatedSize()),
					Toast.LENGTH_SHORT);
			return true;
		}

		return false;
	}

	protected void goMainHomeActivity() {
		Intent intent = new Intent(this.getApplicationContext(), MainPageActivity.class);
		// With CLEAR_TOP and SINGLE_TOP together, an existing MainPageActivity is reused,
		// activities above it are finished, and it gets onNewIntent instead of being recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	protected void sendBrdcstMoveToMePage() {
		Intent intent = new Intent("com.obrara.ovjet.action.movetomepage");
		Global.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Call at most once per instance; the flag makes onDestroy unregister the receiver.
	 */
	protected void needRelationReceiver() {
		IntentFilter relationfilter = new IntentFilter();
		relationfilter.addAction("com.obrara.ovjet.action.relationchanged");
		registerAppReceiver(mRelationReceiver, relationfilter);
		mRelationReceiverRegistered = true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With no modal spinner, back closes an open help view and is consumed; with nothing
			// to close, super handles it. While a modal spinner is shown, back is consumed and
			// does nothing.
			if (mFrame == null || mBlockCancelKey == false) {
				if (mHelpView != null) {
					hideHelpView();
					handled = true;
				}
			} else {
				handled = true;
				break;
			}
			break;
		}

		return handled ? handled : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Same rule as onKeyDown: a modal spinner makes back do nothing, and an open help view is
		// closed in place of leaving the screen.
		if (mFrame == null || mBlockCancelKey == false) {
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

	/**
	 * Only one spinner exists at a time, so a call while one is shown does nothing. A clickable
	 * full-window frame consumes touches meant for the views beneath it.
	 */
	protected void showIndicator(boolean blockTouch) {
		if (mFrame == null) {
			Window w = getWindow();
			ViewGroup view = (ViewGroup) w.getDecorView();

			mFrame = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.indicator_spinner_layout, view, false);
			ProgressBar spinner = (ProgressBar) mFrame.findViewById(R.id.progress);

			if (blockTouch == true) {
				mFrame.setClickable(true);
			}
			w.addContentView(mFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			ViewAnimationUtil.waveScaleAnimation(this, spinner, null);
		}
	}

	protected void onClickCancel() {

	}

	/**
	 * The block flag is set only when this call creates the spinner, so a spinner already shown
	 * without blocking stays non-modal.
	 */
	public void showModalIndicator() {
		if (mFrame == null) {
			showIndicator(true);
			mBlockCancelKey = true;
		}
	}

	/**
	 * Removing the frame from its parent and nulling it lets the next showIndicator inflate a
	 * fresh one; the back key is released as well.
	 */
	public void hideIndicator() {
		if (mFrame != null) {
			ViewGroup view = (ViewGroup) mFrame.getParent();
			view.removeView(mFrame);
			mFrame = null;

			mBlockCancelKey = false;
		}
	}

	protected boolean isShowIndicator() {
		return mFrame != null;
	}

	protected void setCurrentState(int state) {
		mCurrentState = state;
	}

	protected int getCurrentState() {
		return mCurrentState;
	}

	protected void showOvjetDialog(int id) {
		super.showDialog(id);
	}

	/**
	 * removeDialog also drops the saved dialog instance, so the next showDialog builds it again
	 * through onCreateDialog.
	 */
	protected void hideOvjetDialog(int id) {
		super.removeDialog(id);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search key from opening the search UI on any subclass.
		return false;
	}

	@Override
	public void onLowMemory() {
		SmartLog.getInstance().i(TAG, "onLowMemory");

		super.onLowMemory();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obrara.ovjet.action.login")) {
				onUserLogin();
			} else if (intent.getAction().equals("com.obrara.ovjet.action.logout")) {
				onUserLogout();
			} else if (intent.getAction().equals("com.obrara.ovjet.action.forceclose")) {
				// ignoreForceClose lets a subclass stay open when every other screen is being
				// closed.
				if(!mIgnoreForceClose) {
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
			boolean relationChanged = intent.getAction().equals("com.obrara.ovjet.action.relationchanged");
		}
	};

	/**
	 * The argument is a layout resource id. The layout is inflated once over the whole window, and
	 * a tap anywhere on it hides it.
	 */
	protected void showHelpView(int index) {
		if (mHelpView == null) {
			Window w = getWindow();
			ViewGroup view = (ViewGroup) w.getDecorView();

			mHelpView = (ViewGroup) LayoutInflater.from(this).inflate(index, view, false);
			mHelpView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideHelpView();
				}
			});
			w.addContentView(mHelpView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	protected boolean isHelpViewVisible() {
		return mHelpView != null;
	}

	protected void hideHelpView() {
		if (mHelpView != null) {
			ViewGroup view = (ViewGroup) mHelpView.getParent();
			view.removeView(mHelpView);
			mHelpView = null;
			System.gc();
		}
	}

	private BroadcastReceiver mBanInfoReceiver  = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The popup appears only on the resumed screen and only if the subclass has not called
			// ignoreBanInfo(true).
			if(intent.getAction().equals("com.obrara.ovjet.action.banned_user") && !mIgnoreBanPopup && _resumed) {
				String msg = intent.getStringExtra("ExtraBannedNotice");
				Date due = (Date) intent.getSerializableExtra("ExtraDueDate");

				// A missing due date shows the infinite-duration text. The date text is then
				// colored wherever it appears in the message.
				String d = "";
				if(due != null) {
					d = DateUtil.getDateString(due);
				}else {
					d = getString(R.string.etc_msg_infinite_due_date);
				}

				String noti = getString(R.string.etc_msg_ban_notice)+"\n\n"+
						msg + "\n\n" + getString(R.string.etc_msg_due_date, d);

				SpannableString str = new SpannableString(noti);
				SpannableStringUtil.setColorSpan(str, d, 
						BaseFragmentActivity.this.getResources().getColor(R.color.alert_notice_color));

				CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(context, 0);
				builder.setTitle(R.string.common_notice).setMessage(str, Gravity.LEFT | Gravity.CENTER_VERTICAL);

				builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();
			}
		}
	};

	private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Toasts appear only on the resumed screen that has not opted out through
			// ignoreNotification.
			if (_resumed && !mIgnoreNotification &&
					intent.getAction().equals("com.obrara.ovjet.action.notificationreceived")) {
				SmartLog.getInstance().i(TAG, "Notification is received");
				onNotification(intent);
			}
		}
	};

	/**
	 * When low native memory is reported, only activities that are not in the foreground finish,
	 * which frees their views while the visible screen stays.
	 */
	protected void onLowNativeMemory() {
		if(!_resumed) {
			finish();
		}
	}

	protected void onUserLogin() {

	}

	protected void onUserLogout() {

	}

	protected void sendBroadcastRelationChangeInfo(String type, int userId, String tag) {

	}

	protected final void showLoginDialog() {

	}

	protected final void ignoreBanInfo(boolean ignore) {
		this.mIgnoreBanPopup = ignore;
	}

	protected final void ignoreNotification(boolean ignore) {
		this.mIgnoreNotification = ignore;
	}

	protected final void ignoreForceClose(boolean ignore) {
		mIgnoreForceClose = ignore;
	}

	private void registerBanReceiver() {
		IntentFilter banFilter = new IntentFilter();
		banFilter.addAction("com.obrara.ovjet.action.banned_user");
		registerAppReceiver(mBanInfoReceiver, banFilter);
	}

	private void unregisterBanReceiver() {
		unregisterReceiver(mBanInfoReceiver);
	}

	private void registerNotificationReceiver() {
		IntentFilter notiFilter = new IntentFilter();
		notiFilter.addAction("com.obrara.ovjet.action.notificationreceived");
		registerAppReceiver(mNotificationReceiver, notiFilter);
	}

	private void unregisterNotificationReceiver() {
		unregisterReceiver(mNotificationReceiver);
	}

	/**
	 * The type extra chooses the header shown before the message. Any other type shows no toast,
	 * but the sound still plays and the count request is still sent.
	 */
	protected void onNotification(Intent intent) {
		String type = intent.getStringExtra("ExtraNotiType");
		String msg = intent.getStringExtra("ExtraNotiToken");

		if (type.equals("alert")) {
			ToastManager.getInstance().show(getString(R.string.common_notice)+"\n"+msg, Toast.LENGTH_LONG);
		}else if (type.equals("noti")) {
			ToastManager.getInstance().show(getString(R.string.common_alert)+"\n"+msg, Toast.LENGTH_LONG);
		}else if (type.equals("talk")){
			ToastManager.getInstance().show(getString(R.string.common_talk)+"\n"+msg, Toast.LENGTH_LONG);
		}

		SoundManager.getInstance().play(R.raw.p);

		// After each handled notification, other parts of the app are asked to refresh the
		// notification count.
		Intent send = new Intent("com.obrara.ovjet.action.reqnoticount");
		this.sendBroadcast(send);
	}

	/**
	 * The interface callbacks below do nothing here; subclasses override the ones they need, and
	 * getActivityName returns null unless overridden.
	 */
	@Override
	public void onActivated() {

	}

	@Override
	public void onDeactivated() {

	}

	@Override
	public void registerHookingReceiver() {

	}

	@Override
	public void unregisterHookingReceiver() {

	}

	@Override
	public void setType(int type) {

	}

	@Override
	public String getActivityName() {
		return null;
	}

	@Override
	public void setStarSurfaceViewListener(DiscoveryActivity.StarSurfaceViewListener listener) {

	}

}
