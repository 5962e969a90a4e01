/*
 * Base activity that the app's screens extend, adding shared lifecycle, broadcast and overlay
 * handling to Activity. onCreate registers a receiver for app-wide login, logout, force-close and
 * low-memory actions that lasts until onDestroy. onResume and onPause add and remove the ban and
 * notification receivers, so those popups only appear while the screen is in front. onStart and
 * onStop share a static timer that decides, 3 seconds after a stop, whether the whole app went to
 * the background. Overlays (spinner, location spinner, help view) are added over the window's
 * content, and the back key checks them before the default behaviour.
 */
package com.obrara.ovjet.activity;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.animation.ViewAnimationUtil;
import com.obrara.ovjet.cache.ProfileImageCache;
import com.obrara.ovjet.data.RelationInfo;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity implements BaseActivityInterface {	
	private static final String TAG = BaseActivity.class.getSimpleName();
	private static final int REQ_CODE_ACTIVITY_SETTING = 10;
		
	/**
	 * True on any API level above 8, so false only on API 8 and lower.
	 */
	public static final boolean SUPPORT_STRICT_MODE = (8 < Build.VERSION.SDK_INT);
	/**
	 * Static, so one pending background check is shared by every instance; the onStart of the next
	 * screen cancels the check that the previous screen's onStop scheduled.
	 */
	private static Timer mLogTimer = null;
	
	/**
	 * Lets subclasses and their anonymous listeners reach this activity as mActivity instead of
	 * writing an outer-class this.
	 */
	protected final BaseActivity mActivity = this;
	private ViewGroup mFrame;
	private ViewGroup mHelpView;
	/**
	 * Set only by showModalIndicator; while it is true and the spinner is shown, the back key is
	 * swallowed. Both hide methods clear it.
	 */
	private boolean mBlockCancelKey = false;
	private ViewGroup mLocFrame;
	private int mCurrentState;
	private boolean mRelationReceiverRegistered = false;
	private boolean mIgnoreBanPopup = false;
	private boolean mIgnoreNotification = false;
	private boolean mIgnoreForceClose = false;
	/**
	 * True between onResume and onPause; the ban and notification receivers and onLowNativeMemory
	 * check it.
	 */
	private boolean _resumed = false;
	/**
	 * Counted in onStart, so a return from another screen also raises it, not only the first
	 * launch.
	 */
	private int _resumeCount = 0;


	/**
	 * Registered in onCreate and unregistered in onDestroy, so it keeps receiving while the screen
	 * is stopped; each action goes to a hook that subclasses override.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obrara.ovjet.action.login")) {
				onUserLogin();
			} else if (intent.getAction().equals("com.obrara.ovjet.action.logout")) {
				onUserLogout();
			} else if (intent.getAction().equals("com.obrara.ovjet.action.forceclose")) {
				// Screens that called ignoreForceClose(true) stay open when the force-close
				// broadcast arrives.
				if (mIgnoreForceClose == false) {
					finish();
				}
			} else if (intent.getAction().equals("com.obrara.ovjet.action.lowmemry")) {
				onLowNativeMemory();
			}
		}
	};
	
	/**
	 * Registered only after a subclass calls needRelationReceiver; the list is the one put under
	 * "ExtraRelation" by sendBroadcastRelationChangeInfo.
	 */
	private BroadcastReceiver mRelationReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obrara.ovjet.action.relationchanged")) {
				ArrayList<RelationInfo> relationList = intent.getParcelableArrayListExtra("ExtraRelation");
				onRelationChanged(relationList);
			}
		}
	};

	private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only while resumed, so this check and mIgnoreNotification
			// together decide whether a received notification reaches onNotification.
			if (_resumed == true) {
				if (mIgnoreNotification == false) {
					if (intent.getAction().equals("com.obrara.ovjet.action.notificationreceived")) {
						SmartLog.getInstance().i(TAG, "Notification is received");
						onNotification(intent);
					}
				}
			}
		}
	};

	private BroadcastReceiver mBanInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obrara.ovjet.action.banned_user")) {
				// Only the screen in front shows the ban popup, unless it turned it off with
				// ignoreBanInfo(true).
				if (mIgnoreBanPopup == false && _resumed == true) {
					String msg = intent.getStringExtra("ExtraBannedNotice");
					Date due = (Date) intent.getSerializableExtra("ExtraDueDate");
					String date;
					// Without a due date the ban has no end, so the fixed infinite-due-date text
					// is shown and coloured instead.
					if (due != null) {
						date = DateUtil.getDateString(due);			
					} else {
						date = getString(R.string.etc_msg_infinite_due_date);
					}

					// The popup text is the ban notice, a blank line, the server message, another
					// blank line, then the due-date line built from the date text.
					String noti = new StringBuilder(getString(R.string.etc_msg_ban_notice))
														.append("\n\n").append(msg).append("\n\n")
														.append(getString(R.string.etc_msg_due_date,date)).toString();

					SpannableString str = new SpannableString(noti);
					// Colours the due-date text inside the notice so it stands out.
					SpannableStringUtil.setColorSpan(str, date, getResources().getColor(R.color.alert_notice_color));

					CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(context, Gravity.NO_GRAVITY);
					builder.setTitle(R.string.common_notice)
							.setMessage(str, Gravity.LEFT | Gravity.CENTER_VERTICAL)
							.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {			
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();							
								}
							});
					builder.create().show();			
				}			
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		useStrictMode();
		super.onCreate(savedInstanceState);
		
		// A saved state with no application context means the process was restored after being
		// killed, so this screen closes at once. finish() does not return, so the receiver below
		// is still registered and onDestroy still unregisters it.
		if(savedInstanceState != null) {
	        if( Global.getApplicationContext() == null) { //Application killed due to system restart
	        	SmartLog.getInstance().i("Ovjet ba", "Kill Ovjet because restarted by system");
	            finish();  
	        }        
	    }
		
		// Resize mode shrinks the layout when the keyboard opens; subclasses can switch to pan
		// mode with softInputAdjustPan.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setBackgroundDrawable(null);
		// Volume keys change media volume on these screens instead of ringer volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.obrara.ovjet.action.login");
		intentfilter.addAction("com.obrara.ovjet.action.logout");
		intentfilter.addAction("com.obrara.ovjet.action.forceclose");
		intentfilter.addAction("com.obrara.ovjet.action.lowmemry");
		intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerAppReceiver(mReceiver, intentfilter);
	}
	
	public void onActivated() {}
	public void registerHookingReceiver() {}
	public void unregisterHookingReceiver() {}
	public void onDeactivated() {}
	
	private void useStrictMode() {		
	}
		
	protected void softInputAdjustPan() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	protected void onResume() {
		// Set first so that the receivers registered next already see the screen as in front.
		_resumed = true;
		registerBanReceiver();
		registerNotificationReceiver();

		DisplayMetrics dm = getResources().getDisplayMetrics();		
		
		// Screens with both sides at most 1024 pixels use a limit of 23,000,000 bytes of native
		// heap, larger screens 25,000,000. For example, 24,000,000 bytes on an 800 by 480 screen
		// sends the low-memory broadcast, while on a 1280 by 800 screen it does not.
		if (dm.widthPixels <= 1024 && dm.heightPixels <= 1024) {
			if (Debug.getNativeHeapAllocatedSize() > (23 * 1000000)) {
				Intent intent = new Intent("com.obrara.ovjet.action.lowmemry");
				// Each open screen receives this; onLowNativeMemory then finishes every screen
				// that is not resumed, which leaves the one in front.
				Global.getApplicationContext().sendBroadcast(intent);			
			}
		} else {
			if (Debug.getNativeHeapAllocatedSize() > (25 * 1000000)) {
				Intent intent = new Intent("com.obrara.ovjet.action.lowmemry");
				Global.getApplicationContext().sendBroadcast(intent);						
			}
		}
				
		// Both image caches are emptied on each resume and collection is requested, so images are
		// fetched again when needed.
		ImageDownloadManager.getInstance().clearImageCache();
		ProfileImageCache.getInstance().clear();
		
		ToastManager.getInstance().showAdminToast(String.format("Native heap : %d", Debug.getNativeHeapAllocatedSize()), 0);
		
		System.gc();
		DebugUtil.printNativeHeap(TAG);
		
		super.onResume();
	}

	protected void onPause() {
		// Cleared before the receivers go, so a broadcast that is already being delivered no
		// longer shows a popup.
		_resumed = false;
		unregisterBanReceiver();
		unregisterNotificationReceiver();
		super.onPause();		
	}

	protected boolean isForeground() {
		return _resumed;
	}
	
	/**
	 * Used for every registration in this class, so the same API-level choice applies to each
	 * receiver.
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
    	// Safe to call repeatedly: it does nothing once the timer is null, which is how both
    	// onStart and the timer task itself can call it.
    	if(mLogTimer != null) {
    		mLogTimer.cancel();
    		mLogTimer = null;
    	}
    }
	
	protected void onStart() {
		_resumeCount++;
		// Cancels a background check scheduled by a screen that stopped just before this one
		// started, so moving between screens is not counted as leaving the app.
		stopLogTimer();
		// When AppChecker reports this start as the app coming back up, a location check is
		// requested if the location manager is not already running, and the background flag set by
		// the onStop timer is cleared.
		if (AppChecker.isRiseForegroundApp()) {
			UserLocationManager ulm = UserLocationManager.getInstance();
			if (ulm.isRunning() == false) {
				Intent intent = new Intent("com.obrara.ovjet.action.checklocation");
				sendBroadcast(intent);
			}
			
			AppChecker.setBackgroundApp(false);
		}
		
		super.onStart();
	}

	protected void onStop() {
		// Only one check is scheduled at a time; if one is already pending, a second stop leaves
		// it in place.
		if(mLogTimer == null) {
			mLogTimer = new Timer();
			mLogTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer thread cannot touch views, so the check is posted to the UI thread
					// through the decor view.
					getWindow().getDecorView().post(new Runnable() {

						@Override
						public void run() {
							// If the app is still not in front after 3 seconds, logs are sent and
							// the app is marked as in the background; in both cases the timer is
							// released so the next stop can schedule again.
							if(!AppChecker.isForegroundApp(getApplicationContext())) {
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
		// True on the first onStart (count 1) and false after any later start, such as coming back
		// from another screen (count 2).
		return (_resumeCount <= 1) ? true : false;
	}
		
	protected void onDestroy() {
		// Matches the registration in onCreate; the relation receiver is unregistered only when
		// needRelationReceiver set the flag.
		unregisterReceiver(mReceiver);
		if(mRelationReceiverRegistered) {
			unregisterReceiver(mRelationReceiver);
		}
		super.onDestroy();
	}
		
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Runs each time the menu opens, so each item is removed before it is added again to avoid
	 * duplicates. Item 1 is always shown, item 2 only when signed in, item 3 only for admins.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.removeItem(1);
		menu.add(0, 1, 0, R.string.menu_go_main_page);
		
		menu.removeItem(2);
		if (UserInfo.getInstance().isSignin()) {
			menu.add(0, 2, 0, R.string.menu_go_me_page);		
		}
		
		menu.removeItem(3);
		if(SharedPreferenceManager.getInstance().isAdmin()) {
			menu.add(0, 3, 0, R.string.menu_show_heap);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		// Items 1 and 2 both open the main page; item 2 then broadcasts a request to move to the
		// me page. Unknown ids return false so other handlers can take them.
		switch (item.getItemId()) {
		case 1:
			goMainHomeActivity();
			break;			
		case 2:
			goMainHomeActivity();
			sendBrdcstMoveToMePage();
			break;
		case 3:
			ToastManager.getInstance().showAdminToast(String.format("Native heap : %d", Debug.getNativeHeapAllocatedSize()), 0);
			break;
		default:
			ret = false;
			break;
		}

		return ret;
	}
	
	protected void goMainHomeActivity(){
		Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
		// Clear-top with single-top brings the existing main page forward and removes the screens
		// above it instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	protected void sendBrdcstMoveToMePage() {
		Intent intent = new Intent("com.obrara.ovjet.action.movetomepage");
		Global.getApplicationContext().sendBroadcast(intent);		
	}
	
	protected void needRelationReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.obrara.ovjet.action.relationchanged");
		registerAppReceiver(mRelationReceiver, intentfilter);
		mRelationReceiverRegistered = true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		switch (keyCode) {	
		case KeyEvent.KEYCODE_BACK:
			// A modal spinner makes the back key do nothing but still reports it as handled (ret
			// stays true).
			if (mFrame != null && mBlockCancelKey) {
				break;
			}
			
			// An open help view is closed first; the default back handling runs only when there is
			// no help view.
			if (mHelpView != null) {
				hideHelpView();
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}
	
	public void onBackPressed() {		
		// Same order as onKeyDown: a modal spinner blocks, then an open help view is closed, and
		// only otherwise does the screen go back.
		if (mFrame != null && mBlockCancelKey) {
			return;
		}

		if (mHelpView != null) {
			hideHelpView();
		} else {
			super.onBackPressed();
		}
	}

	protected void showLocIndicator() {
		showLocIndicator(true);
	}
	
	protected void showLocIndicator(boolean blockTouch) {
		// Only one location spinner at a time; a second call while it is shown is ignored, and so
		// is its blockTouch value.
		if (mLocFrame == null) {
			Window w = getWindow();
			ViewGroup view = (ViewGroup) w.getDecorView();
			mLocFrame = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.indicator_spinner_text_layout, view, false);
			ProgressBar spinner = (ProgressBar) mLocFrame.findViewById(R.id.progress);

			// A clickable full-screen frame takes every touch, so the views under it cannot be
			// pressed while it shows.
			if (blockTouch) {
				mLocFrame.setClickable(true);
			}
	
			w.addContentView(mLocFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			ViewAnimationUtil.waveScaleAnimation(this, spinner, null);
		}
	}
	
	public void hideLocIndicator() {
		if (mLocFrame != null) {
			getWindow();
			((ViewGroup) mLocFrame.getParent()).removeView(mLocFrame);
			// Clearing the reference lets the next showLocIndicator create a new frame; this also
			// clears the back-key block shared with the plain spinner.
			mLocFrame = null;
			mBlockCancelKey = false;
		}		
	}
	
	protected void showIndicator() {
		showIndicator(true);
	}

	protected void showIndicator(boolean blockTouch) {
		// Only one spinner at a time; isShowIndicator and the back-key handling rely on mFrame
		// being non-null exactly while it is shown.
		if (mFrame == null) {
			Window w = getWindow();
			ViewGroup view = (ViewGroup) w.getDecorView();
			mFrame = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.indicator_spinner_layout, view, false);
			ProgressBar spinner = (ProgressBar) mFrame.findViewById(R.id.progress);

			if (blockTouch) {
				mFrame.setClickable(true);
			}
	
			w.addContentView(mFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			ViewAnimationUtil.waveScaleAnimation(this, spinner, null);
		}
	}

	public void showModalIndicator() {
		// When a spinner is already up this does nothing, so a spinner opened without the block
		// stays without it.
		if (mFrame == null) {
			showIndicator(true);
			mBlockCancelKey = true;
		}
	}
	
	public void hideIndicator() {
		if (mFrame != null) {
			getWindow();
			((ViewGroup) mFrame.getParent()).removeView(mFrame);
			mFrame = null;
			mBlockCancelKey = false;
		}
	}

	protected boolean isShowIndicator() {
		return (mFrame != null);
	}

	protected void onClickCancel() {};
	
	protected void setCurrentState(int state) {
		mCurrentState = state;
	}
	
	protected int getCurrentState() {
		return mCurrentState;
	}
	
	protected void showOvjetDialog(int id) {
		super.showDialog(id);		
	}
	
	protected void hideOvjetDialog(int id) {
		super.removeDialog(id);
	}
	
	public boolean onSearchRequested() {return false;}

	public void onLowMemory() {
		SmartLog.getInstance().i(TAG, "onLowMemory");
		super.onLowMemory();
	}

	/**
	 * The argument is a layout resource id that is inflated as a full-screen help overlay; tapping
	 * anywhere on it closes it.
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
	
			w.addContentView(mHelpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
	}
	
	protected boolean isHelpViewVisible() {
		return (mHelpView != null);
	}
	
	protected void hideHelpView() {
		if (mHelpView != null) {		
			ViewGroup parent = ((ViewGroup) mHelpView.getParent());
			parent.removeView(mHelpView);
			mHelpView = null;
			// Garbage collection is requested after removal so the overlay's memory can be
			// reclaimed.
			System.gc();
		}
	}
	
	public String getActivityName() {return null;}
	
	protected final void showLoginDialog() {
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this, Gravity.NO_GRAVITY);
		
		Dialog dialog = builder.create();
		
		// The builder is configured after create() has already been called, and the dialog created
		// then is the one shown.
		builder.setTitle(R.string.common_notice)
				.setMessage(R.string.dlg_popup_mgs_login)
				.setPositiveButton(R.string.etc_msg_move_to_me, new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goMainHomeActivity();
						sendBrdcstMoveToMePage();
					}
				})
				.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}
	
	protected final void showMoveMePageDialog() {
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this, Gravity.NO_GRAVITY);
		Dialog dialog = builder.create();
		
		builder.setTitle(R.string.common_notice)
				.setMessage(R.string.etc_msg_move_to_me_page)
				.setPositiveButton(R.string.etc_msg_move_to_me, new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goMainHomeActivity();
						sendBrdcstMoveToMePage();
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
	
	protected void goSignInActivity() {
		Intent intent = new Intent(this, SignInActivity.class);
		startActivity(intent);
	}

	protected void onUserLogin() {
	}
	
	protected void onUserLogout() {
	}
	
	protected void onLowNativeMemory() {
		// Only screens that are not in front close; the resumed screen that sent the broadcast
		// keeps running.
		if (_resumed == false) {
			finish();
		}
	}
	
	public void onRelationChanged(ArrayList<RelationInfo> relationList) {
		
	}
	
	protected void sendBroadcastRelationChangeInfo(String type, int id, String relation) {
		// Wraps one change into a one-element list so that receivers always read a list under
		// "ExtraRelation".
		ArrayList<RelationInfo> relationList = new ArrayList<RelationInfo>();
		RelationInfo info = new RelationInfo(type, id, relation);
		relationList.add(info);
		
		Intent intent= new Intent("com.obrara.ovjet.action.relationchanged");
		intent.putExtra("ExtraRelation", relationList);
		sendBroadcast(intent);
	}
	
	protected void sendBroadcastRelationChangeInfo(ArrayList<RelationInfo> relationList) {
		Intent intent = new Intent("com.obrara.ovjet.action.relationchanged");
		intent.putExtra("ExtraRelation", relationList);
		sendBroadcast(intent);
	}
	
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
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.obrara.ovjet.action.banned_user");
		registerAppReceiver(mBanInfoReceiver, intentfilter);
	}

	private void unregisterBanReceiver() {
		unregisterReceiver(mBanInfoReceiver);
	}

	private void registerNotificationReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.obrara.ovjet.action.notificationreceived");
		registerAppReceiver(mNotificationReceiver, intentfilter);
	}

	private void unregisterNotificationReceiver() {
		unregisterReceiver(mNotificationReceiver);
	}
	
	/**
	 * The type picks the toast heading: "alert" uses the notice text, "noti" the alert text and
	 * "talk" the talk text. Any other type shows no toast, but the sound still plays and the
	 * notification count request is still broadcast.
	 */
	protected void onNotification(Intent intent) {
		String type = intent.getStringExtra("ExtraNotiType");
		String msg = intent.getStringExtra("ExtraNotiToken");		
		
		if (type.equals("alert")) {
			ToastManager.getInstance().show(new StringBuilder(getString(R.string.common_notice)).append("\n").append(msg).toString(), 1);
		} else if (type.equals("noti")) {
			ToastManager.getInstance().show(new StringBuilder(getString(R.string.common_alert)).append("\n").append(msg).toString(), 1);
		} else if (type.equals("talk")) {
			ToastManager.getInstance().show(new StringBuilder(getString(R.string.common_talk)).append("\n").append(msg).toString(), 1);
		}

		SoundManager.getInstance().play(R.raw.p);

		Intent send = new Intent("com.obrara.ovjet.action.reqnoticount");
		sendBroadcast(send);
	}
	
	public void showNetworkConnectedDialog() {
		CustomAlertDialogBuilder finishDialog = new CustomAlertDialogBuilder(this, Gravity.NO_GRAVITY);
	
		// Settings opens the system settings page with request code 10; exit shows a toast and
		// closes this screen; cancel only dismisses the dialog.
		finishDialog.setTitle(R.string.common_notice)
				.setMessage(R.string.init_check_network_is_not_connected)
				.setPositiveButton(R.string.common_setting, new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						moveAndroidSettingPage();							
					}
				})
				.setNegativeButton(R.string.common_exit, new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ToastManager.getInstance().show(R.string.main_activity_finishing);
						finish();						
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				})
				.create().show();
	}
	
	private void moveAndroidSettingPage() {
		Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
		startActivityForResult(i, REQ_CODE_ACTIVITY_SETTING);
	}
	
	public void setStarSurfaceViewListener(DiscoveryActivity.StarSurfaceViewListener starSurfaceViewListener) {
		
	}
	
	public void setType(int type) {
		
	}
}
