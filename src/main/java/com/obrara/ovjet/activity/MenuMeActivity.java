/*
 * Runs the slide-out "me" menu: initWidget binds each menu row to one shared click listener, which
 * dispatches by view id to friend search, service link and unlink flows, sign-in and sign-out,
 * agreement pages, support mail and settings. Link state for the three external services lives in
 * the UserInfo singleton. refreshThirdPartyState copies that state into the connect buttons and
 * into the bFaceBook, bTwitter and bMe2Day flags, which later travel as extras into friend-search
 * intents. Network results return through mNetworkListener, which updates UserInfo and
 * preferences, hides the indicator and redraws. Actions that leave the menu send broadcasts so
 * receivers close the slide menu, clear timeline data or switch screens.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.SettingParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.Base64Coder;
import com.obrara.ovjet.util.LinkUtil;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;

public class MenuMeActivity extends BaseActivity {
	/**
	 * Request code for ServiceLinkWebActivity. onActivityResult refetches settings on any return
	 * from it, whatever the result code.
	 */
	private static final int REQ_CODE_ACTIVITY_LINK_WEB = 1;
	/**
	 * Request code for the sign-in screen. Only RESULT_OK from it reveals the signed-in menu
	 * groups.
	 */
	private static final int REQ_CODE_ACTIVITY_SIGN_IN = 2;

	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog. Every exit path calls
	 * removeDialog, so the next showDialog rebuilds the dialog. This matters for DLG_UNLINK, whose
	 * message depends on mTargetService.
	 */
	private static final int DLG_FROM_CONTRACT = 1;
	private static final int DLG_KAKAO_NOT_INSTALLED = 2;
	private static final int DLG_UNLINK = 3;
	private static final int DLG_EDIT_PASSWORD = 4;

	private CheckBox mFriendDataCb;
	/**
	 * Cached link flags, rewritten by refreshThirdPartyState. They are read only when building
	 * friend-search intents, where they go out as ExtraConnect.
	 */
	private boolean bMe2Day = false;
	private boolean bFaceBook = false;
	private boolean bTwitter = false;
	private ViewGroup mFacebookConBtn;
	private ViewGroup mTwitterConBtn;
	private ViewGroup mMe2dayConBtn;
	/**
	 * Service codes. The same value goes out as ExtraType to ServiceLinkWebActivity and selects
	 * the unlink target.
	 */
	private static final int SERVICE_TWITTER = 1;
	private static final int SERVICE_ME2DAY = 2;
	private static final int SERVICE_FACEBOOK = 3;
	/**
	 * Service picked for unlinking. It is set before DLG_UNLINK is shown, then read again when the
	 * dialog is built, when the request is sent and when the success result arrives, so it must
	 * not change in between. Its initial value 0 matches no service, so an unlink then sends
	 * nothing.
	 */
	private int mTargetService = 0;

	private Button mUpdateBtn;
	private TextView mVersionDesc;
	private boolean mIsRecentVer = false;

	private ImageView mArrow;
	private AnimationDrawable mArrowAni;

	private TextView mAccountBtnText;
	private ViewGroup mSignInOptionGroup;
	private ViewGroup mSettingGroup;

	/**
	 * One parser reused for every settings fetch started from onActivityResult.
	 */
	private SettingParser mParser = new SettingParser();

	private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Single dispatcher for every row registered in initWidget. A click on a view whose id matches
	 * no branch does nothing.
	 */
	View.OnClickListener mMenuClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			if (id == R.id.FindFriendNickname) {
				findFriendFromNickname();

			} else if (id == R.id.FindFriendContactNumber) {
				findFriendFromContactNum();

			} else if (id == R.id.FindFriendFacebook) {
				findFriendFromFacebook();

			} else if (id == R.id.FindFriendTwitter) {
				findFriendFromTwitter();

			} else if (id == R.id.FindFriendMetoday) {
				findFriendFromMe2Day();

			} else if (id == R.id.FindFriendKakaotalk) {
				inviteFriendFromKakaotalk();

			} else if (id == R.id.FindFriendOvjetRecommend) {
				findFriendFromOvjetRecommend();

			} else if (id == R.id.FacebookConnect) {

				// An unlinked service opens the web link flow. A linked one records the target and
				// asks for confirmation to unlink.
				if (!UserInfo.getInstance().getFacebook()) {
					startWebActivity(SERVICE_FACEBOOK);
				} else {
					mTargetService = SERVICE_FACEBOOK;
					showDialog(DLG_UNLINK);
				}

			} else if (id == R.id.TwitterConnect) {

				if (!UserInfo.getInstance().getTwitter()) {
					startWebActivity(SERVICE_TWITTER);
				} else {
					mTargetService = SERVICE_TWITTER;
					showDialog(DLG_UNLINK);
				}

			} else if (id == R.id.Me2dayConnect) {

				if (!UserInfo.getInstance().getMe2Day()) {
					startWebActivity(SERVICE_ME2DAY);
				} else {
					mTargetService = SERVICE_ME2DAY;
					showDialog(DLG_UNLINK);
				}

			} else if (id == R.id.AccountBtn) {
				checkLogin();

			} else if (id == R.id.UserGuide) {
				startInformationActivity();

			} else if (id == R.id.SendMail) {
				sendMail();

			} else if (id == R.id.ServiceTerm) {
				goEulaPage();

			} else if (id == R.id.PrivacyPolicy) {
				goPrivacyPage();

			} else if (id == R.id.ApplyBtn) {
				apply();

			} else if (id == R.id.SystemBtn) {
				// The menu is told to close before the host is asked to move to the system screen.
				sendBroadcastCloseMenu();
				sendBroadcastMoveSystemActi();

			} else if (id == R.id.PrivateInfoBtn) {
				// Entry to private info is gated behind the password check in DLG_EDIT_PASSWORD.
				showDialog(DLG_EDIT_PASSWORD);

			} else if (id == R.id.LocationPolicy) {
				goLocationPage();
			} else if (id == R.id.VersionInfo) {
				startVersionInfoActivity();
			}
		}
	};

	/**
	 * Receives results for settings fetches, service unlinks and sign-out. Each result branch
	 * hides the indicator that was shown when its request began.
	 */
	private NetworkEventListener mNetworkListener = new NetworkEventListener() {

		@Override
		public void onNetworkEvent(String taskType, int resultCode, DataParser parser) {
			// After a settings fetch succeeds, the link buttons are redrawn from UserInfo.
			if (taskType == "GetSettingSuccess") {
				hideIndicator();
				refreshThirdPartyState();

			} else if (taskType == "GetSettingFail") {
				hideIndicator();

			} else if (taskType == "DeleteExportServiceSuccess") {

				// Clears the link both in UserInfo and in SharedPreferenceManager. mTargetService
				// decides which service is cleared.
				if (mTargetService == SERVICE_TWITTER) {
					UserInfo.getInstance().setTwitter(false);
					SharedPreferenceManager.getInstance().setTwitterOn(false);
				} else if (mTargetService == SERVICE_ME2DAY) {
					UserInfo.getInstance().setMe2Day(false);
					SharedPreferenceManager.getInstance().setMe2DayOn(false);
				} else if (mTargetService == SERVICE_FACEBOOK) {
					UserInfo.getInstance().setFacebook(false);
					SharedPreferenceManager.getInstance().setFacebookOn(false);
				}

				hideIndicator();
				refreshThirdPartyState();

			} else if (taskType == "DeleteExportServiceFail") {
				hideIndicator();
				// On failure the link flags stay as they were, and only a toast is shown.
				ToastManager.getInstance().show(R.string.third_part_unlink_fail, 0);

			} else if ("SignoutSuccess".equalsIgnoreCase(taskType)) {
				// The local session is cleared first, then the menu switches to the signed-out
				// layout before the broadcasts close it.
				UserInfo.getInstance().signout();
				hideSigninMenuGroup();

				sendBroadcastRemoveIimelineData();
				sendBroadcastCloseMenu();
				hideIndicator();

			} else if ("SignoutFail".equalsIgnoreCase(taskType)) {
				// Sign-out failure is handled like success: the local session is cleared anyway,
				// the signed-out layout is shown and timeline data removal is broadcast.
				UserInfo.getInstance().signout();
				hideSigninMenuGroup();

				sendBroadcastRemoveIimelineData();
				sendBroadcastCloseMenu();
				hideIndicator();
				hideIndicator();
			}
		}

		@Override
		public void onProgress(DataParser parser, int count) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initWidget looks up views.
		setContentView(R.layout.menu_me_activity_layout);

		initWidget();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with activityStop in onStop for analytics screen tracking.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onActivated() {
		// mFriendDataCb is only assigned near the end of initWidget, so it can still be null here.
		if (mFriendDataCb != null) {
			mFriendDataCb.setChecked(loadCheckboxState());
		}

		refreshThirdPartyState();

		startArrowAni();
	}

	@Override
	public void onDeactivated() {
		stopArrowAni();
	}

	/**
	 * Binds views and listeners once per creation. The three connect buttons must be assigned
	 * before refreshThirdPartyState runs further down, because it dereferences them.
	 */
	private void initWidget() {
		this.findViewById(R.id.FindFriendNickname).setOnClickListener(mMenuClickListner);
		this.findViewById(R.id.FindFriendContactNumber).setOnClickListener(mMenuClickListner);
		this.findViewById(R.id.FindFriendFacebook).setOnClickListener(mMenuClickListner);
		this.findViewById(R.id.FindFriendTwitter).setOnClickListener(mMenuClickListner);
		this.findViewById(R.id.FindFriendMetoday).setOnClickListener(mMenuClickListner);
		this.findViewById(R.id.FindFriendKakaotalk).setOnClickListener(mMenuClickListner);
		this.findViewById(R.id.FindFriendOvjetRecommend).setOnClickListener(mMenuClickListner);

		mFacebookConBtn = (ViewGroup) this.findViewById(R.id.FacebookConnect);
		mFacebookConBtn.setOnClickListener(mMenuClickListner);
		mTwitterConBtn = (ViewGroup) this.findViewById(R.id.TwitterConnect);
		mTwitterConBtn.setOnClickListener(mMenuClickListner);
		mMe2dayConBtn = (ViewGroup) this.findViewById(R.id.Me2dayConnect);
		mMe2dayConBtn.setOnClickListener(mMenuClickListner);

		findViewById(R.id.AccountBtn).setOnClickListener(mMenuClickListner);
		mAccountBtnText = (TextView) findViewById(R.id.AccountBtnText);
		mSignInOptionGroup = (ViewGroup) this.findViewById(R.id.SignInOptionGroup);
		mSettingGroup = (ViewGroup) this.findViewById(R.id.SettingGroup);
		// Sign-in state at creation picks which groups are visible. Later changes come through
		// onUserLogin, onActivityResult and the sign-out results.
		if (UserInfo.getInstance().isSignin()) {
			showSigninMenuGroup();
		} else {
			hideSigninMenuGroup();
		}

		this.findViewById(R.id.UserGuide).setOnClickListener(mMenuClickListner);
		this.findViewById(R.id.SendMail).setOnClickListener(mMenuClickListner);
		this.findViewById(R.id.ServiceTerm).setOnClickListener(mMenuClickListner);
		this.findViewById(R.id.PrivacyPolicy).setOnClickListener(mMenuClickListner);

		this.findViewById(R.id.VersionInfo).setOnClickListener(mMenuClickListner);
		this.findViewById(R.id.LocationPolicy).setOnClickListener(mMenuClickListner);

		mVersionDesc = (TextView) this.findViewById(R.id.VersionDesc);
		mUpdateBtn = (Button) this.findViewById(R.id.UpdateBtn);
		// The update button starts hidden and appears only when a newer version is reported.
		mUpdateBtn.setVisibility(View.GONE);
		mUpdateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens this package's store listing through the market URI scheme.
				intent.setData(Uri.parse("market://details?id=com.obrara.ovjet"));
				startActivity(intent);
			}
		});

		// If the package lookup fails, versionInfo stays null. Neither the version text nor the
		// description and update button visibility is then changed, so the layout defaults remain.
		String versionInfo = null;
		int versionCode = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionInfo = pi.versionName;
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (versionInfo != null && versionInfo.length() > 0) {
			TextView tv = (TextView) findViewById(R.id.VersionText);
			tv.setText(versionInfo);
		}

		if (versionInfo != null) {
			// Global.haveNewVersion receives the installed versionCode. A true result swaps the
			// description for the update button.
			if (Global.haveNewVersion(versionCode)) {
				mVersionDesc.setVisibility(View.GONE);
				mUpdateBtn.setVisibility(View.VISIBLE);
			} else {
				mVersionDesc.setVisibility(View.VISIBLE);
				mUpdateBtn.setVisibility(View.GONE);
			}
		}

		refreshThirdPartyState();

		mFriendDataCb = (CheckBox) this.findViewById(R.id.MyFriendCheckBox);
		// Shows the saved preference rather than any unsaved state. apply writes the checkbox
		// back.
		mFriendDataCb.setChecked(loadCheckboxState());

		this.findViewById(R.id.ApplyBtn).setOnClickListener(mMenuClickListner);
		this.findViewById(R.id.SystemBtn).setOnClickListener(mMenuClickListner);
		this.findViewById(R.id.PrivateInfoBtn).setOnClickListener(mMenuClickListner);

		mArrow = (ImageView) this.findViewById(R.id.Arrow);
	}

	/**
	 * Fetches the arrow background each time and casts it to AnimationDrawable. The cast fails if
	 * the layout gives Arrow another kind of background.
	 */
	private void startArrowAni() {
		if (mArrow != null) {
			mArrowAni = (AnimationDrawable) mArrow.getBackground();
			mArrowAni.start();
		}
	}

	private void stopArrowAni() {
		// mArrowAni stays null until startArrowAni has run once, so an early deactivate is a
		// no-op.
		if (mArrowAni != null) {
			mArrowAni.stop();
		}
	}

	/**
	 * Copies each UserInfo link flag into the matching connect button's selected state and into
	 * the cached b flags used for intent extras.
	 */
	private void refreshThirdPartyState() {

		// 페이스북
		if (UserInfo.getInstance().getFacebook()) {
			mFacebookConBtn.setSelected(true);
			bFaceBook = true;
		} else {
			mFacebookConBtn.setSelected(false);
			bFaceBook = false;
		}

		// 트위터
		if (UserInfo.getInstance().getTwitter()) {
			mTwitterConBtn.setSelected(true);
			bTwitter = true;
		} else {
			mTwitterConBtn.setSelected(false);
			bTwitter = false;
		}

		// me2day
		if (UserInfo.getInstance().getMe2Day()) {
			mMe2dayConBtn.setSelected(true);
			bMe2Day = true;
		} else {
			mMe2dayConBtn.setSelected(false);
			bMe2Day = false;
		}
	}

	// 저장버튼관련 기능 구현
	private void apply() {
		// Saves the checkbox first, then closes the menu and broadcasts the same value. The stored
		// preference therefore already matches the broadcast value when it goes out.
		saveCheckBoxState();
		sendBroadcastCloseMenu();
		sendBroadcastModeValue();
	}

	private void sendBroadcastRemoveIimelineData() {
		// Sent through the application context, while the other broadcasts here go through this
		// activity.
		Intent intent = new Intent("com.obrara.ovjet.action.removetimelinenlogout");
		Global.getApplicationContext().sendBroadcast(intent);
	}

	// 사이드 메뉴를 닫기 위한 개별 작업 함수
	private void sendBroadcastCloseMenu() {
		// Receivers of this action are expected to close the slide menu. Every path that leaves
		// the menu sends it.
		Intent intent = new Intent();
		intent.setAction("com.obrara.ovjet.action.closeslidemenu");
		sendBroadcast(intent);
	}

	// 메뉴 모드 변경 Broadcast 보내기
	private void sendBroadcastModeValue() {
		Intent intent = new Intent();
		// The checkbox value travels as the boolean extra changestate1.
		intent.setAction("com.obrara.ovjet.action.refreshmetimedatabymenu");

		// 체크박스 상태 보내기
		intent.putExtra("com.obrara.ovjet.extra.changestate1", mFriendDataCb.isChecked());
		sendBroadcast(intent);
	}

	private void sendBroadcastMoveSystemActi() {
		Intent intent = new Intent();
		intent.setAction("com.obrara.ovjet.action.movesystemacti");
		sendBroadcast(intent);
	}

	private void sendBroadcastMovePrivateActi() {
		Intent intent = new Intent();
		intent.setAction("com.obrara.ovjet.action.moveprivateacti");
		sendBroadcast(intent);
	}

	private void saveCheckBoxState() {
		SharedPreferenceManager.getInstance().setMeTimelineFriendData(mFriendDataCb.isChecked());
	}

	private boolean loadCheckboxState() {
		return SharedPreferenceManager.getInstance().getMeTimelineFriendData();
	}

	private void showSigninMenuGroup() {
		mAccountBtnText.setText(getString(R.string.profile_logout));
		mSignInOptionGroup.setVisibility(View.VISIBLE);
		mSettingGroup.setVisibility(View.VISIBLE);
	}

	private void hideSigninMenuGroup() {
		mAccountBtnText.setText(getString(R.string.profile_login));
		mSignInOptionGroup.setVisibility(View.GONE);
		mSettingGroup.setVisibility(View.GONE);
	}

	/**
	 * The account button toggles: when signed in it sends a sign-out request, otherwise it opens
	 * the sign-in screen.
	 */
	private void checkLogin() {

		if (UserInfo.getInstance().isSignin()) {
			reqSignOut();
		} else {
			goSignInActivity();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the link web screen, cancel included, starts a settings fetch so the
		// link flags are reread. The fetch is posted 100 ms later on mHander, and the indicator is
		// shown both now and again when it runs.
		if (requestCode == REQ_CODE_ACTIVITY_LINK_WEB) {
			showIndicator();
			mHander.postDelayed(new Runnable() {

				@Override
				public void run() {

					showIndicator();
					NetworkManager.getInstance().reqGetSetting(mNetworkListener, mParser);
				}
			}, 100);

		} else if (requestCode == REQ_CODE_ACTIVITY_SIGN_IN) {

			// Only a successful sign-in reveals the signed-in groups; other results leave the menu
			// unchanged.
			if (resultCode == RESULT_OK) {
				showSigninMenuGroup();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * type is one of the SERVICE_ codes.
	 */
	private void startWebActivity(int type) {
		Intent intent = new Intent(getApplicationContext(), ServiceLinkWebActivity.class);
		intent.putExtra("ExtraType", type);
		startActivityForResult(intent, REQ_CODE_ACTIVITY_LINK_WEB);
	}

	private void findFriendFromNickname() {
		Intent intent = new Intent(getApplicationContext(), TaginNearSearchActivity.class);
		// Passes ExtraSearchType 3 to TaginNearSearchActivity.
		intent.putExtra("ExtraSearchType", 3);
		startActivity(intent);
	}

	private void findFriendFromContactNum() {
		// When getTel is true, the contact explanation dialog is shown first, and its OK makes the
		// same startFindFriendListViewActivity call. Otherwise that call runs directly and routes
		// to ContactNumberAuthActivity.
		if (UserInfo.getInstance().getTel()) {
			showDialog(DLG_FROM_CONTRACT);
		} else {
			startFindFriendListViewActivity(R.id.FindFriendContactNumber);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Stays null for an id that matches no branch, and that null is returned.
		Dialog dlg = null;

		// 연락처 동기화하기
		if (DLG_FROM_CONTRACT == id) {
			View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.eula_popup_contact_content_view, null);
			((TextView) v.findViewById(R.id.EulaDesc)).setText(this.getString(R.string.find_friend_dlg_from_contract_msg));
			((TextView) v.findViewById(R.id.EulaLinkText)).setMovementMethod(LinkMovementMethod.getInstance());
			((TextView) v.findViewById(R.id.EulaLinkText)).setText(R.string.find_friend_contact_number_auth_guide_text_2_2);
			((TextView) v.findViewById(R.id.EulaDesc2)).setText(this.getString(R.string.find_friend_dlg_from_contract_msg2));

			// Not cancelable, so it closes only through OK or Cancel, and both remove it.
			dlg = new CustomAlertDialogBuilder(this, DLG_FROM_CONTRACT).setCancelable(false).setTitle(R.string.find_friend_dlg_from_contract_title)
					.setView(v).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dlg, int which) {
							startFindFriendListViewActivity(R.id.FindFriendContactNumber);
							removeDialog(DLG_FROM_CONTRACT);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int which) {
							removeDialog(DLG_FROM_CONTRACT);
						}
					}).create();
		}
		// 친구 초대하기 - 카카오톡
		else if (DLG_KAKAO_NOT_INSTALLED == id) {
			// Shown when no launch intent exists for the messenger package. OK and back-cancel
			// both remove it.
			CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(this, 0);
			dlg = dialogBuilder.create();

			dialogBuilder.setTitle(R.string.common_notice).setMessage(R.string.find_friend_dlg_kakao_not_installed_msg)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DLG_KAKAO_NOT_INSTALLED);
						}

					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

							removeDialog(DLG_KAKAO_NOT_INSTALLED);
						}
					});

		}
		// 서비스 연동 해제하시겠습니까?
		else if (DLG_UNLINK == id) {
			// Puts the service name in front of a shared question, chosen by mTargetService at
			// build time. For example, SERVICE_TWITTER gives common_twitter, a space, then the
			// question. A value matching no service leaves the bare question.
			String msg = getString(R.string.third_party_do_you_want_unlink_from);
			if (mTargetService == SERVICE_TWITTER) {
				msg = getString(R.string.common_twitter) + " " + msg;
			} else if (mTargetService == SERVICE_ME2DAY) {
				msg = getString(R.string.common_me2day) + " " + msg;
			} else if (mTargetService == SERVICE_FACEBOOK) {
				msg = getString(R.string.common_facebook) + " " + msg;
			}

			CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(this, 0);
			dlg = dialogBuilder.create();

			dialogBuilder.setTitle(R.string.common_notice).setMessage(msg)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dlg, int which) {
							// The request is sent before the dialog is removed. Its result arrives
							// in mNetworkListener.
							reqUnlinkService();
							removeDialog(DLG_UNLINK);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DLG_UNLINK);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

							removeDialog(DLG_UNLINK);
						}
					});
		}

		// 개인정보
		else if (DLG_EDIT_PASSWORD == id) {

			View v = getLayoutInflater().inflate(R.layout.password_input_layout, null, false);
			final EditText password = (EditText) v.findViewById(R.id.Password);

			dlg = new CustomAlertDialogBuilder(this, DLG_EDIT_PASSWORD).setTitle(R.string.common_notice).setView(v)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Hashes the entered text with Base64Coder.getMD5HashString and
							// compares it with the stored password hash. On a mismatch only a
							// toast is shown and the dialog is not removed.
							String pw = Base64Coder.getMD5HashString(password.getText().toString());
							if (pw.equals(SharedPreferenceManager.getInstance().getUserPassword())) {

								// On a match, removes the dialog, closes the menu and broadcasts
								// the move to the private info screen.
								removeDialog(DLG_EDIT_PASSWORD);
								sendBroadcastCloseMenu();
								sendBroadcastMovePrivateActi();

							} else {
								ToastManager.getInstance().show(R.string.etc_msg_wrong_password, 0);
							}
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							removeDialog(DLG_EDIT_PASSWORD);
						}
					}).create();
		}

		return dlg;
	}

	private void reqSignOut() {
		showIndicator();
		// Sends the stored registration id with the sign-out request. Both success and failure end
		// signed out in mNetworkListener.
		NetworkManager.getInstance().reqSignout(mNetworkListener, SharedPreferenceManager.getInstance().getRegistrationId());
	}

	@Override
	protected void onUserLogin() {
		showSigninMenuGroup();
	}

	private void findFriendFromFacebook() {
		startFindFriendListViewActivity(R.id.FindFriendFacebook);
	}

	private void findFriendFromTwitter() {
		startFindFriendListViewActivity(R.id.FindFriendTwitter);
	}

	private void findFriendFromMe2Day() {
		startFindFriendListViewActivity(R.id.FindFriendMetoday);
	}

	private void findFriendFromOvjetRecommend() {
		Intent intent = new Intent(getApplicationContext(), RecommendFriendsListViewActivity.class);
		// Passes ExtraRecommendType 1 to RecommendFriendsListViewActivity.
		intent.putExtra("ExtraRecommendType", 1);
		startActivity(intent);
	}

	private void inviteFriendFromKakaotalk() {
		// Falls back to DLG_KAKAO_NOT_INSTALLED when no launch intent exists for the package.
		if (isInstalledKakaoTalk()) {
			startKakaoTalkActivity();
		} else {
			showDialog(DLG_KAKAO_NOT_INSTALLED);
		}
	}

	/**
	 * Builds the friend-list intent from the row id. Each branch sets ExtraSearchType, and the
	 * service rows add the cached ExtraConnect flag, so refreshThirdPartyState must have run
	 * first. For example, FindFriendTwitter gives type 3 with bTwitter. The contact row swaps in
	 * ContactNumberAuthActivity when getTel is false. An id matching no branch starts the plain
	 * list with no extras.
	 */
	private void startFindFriendListViewActivity(int id) {
		Intent intent = new Intent(getApplicationContext(), FindFriendListViewActivity.class);

		if (id == R.id.FindFriendContactNumber) {
			if (UserInfo.getInstance().getTel()) {
				intent.putExtra("ExtraSearchType", 1);
			} else {
				intent = new Intent(getApplicationContext(), ContactNumberAuthActivity.class);
				intent.putExtra("ExtraSearchType", 1);
			}
		}

		if (id == R.id.FindFriendFacebook) {
			intent.putExtra("ExtraSearchType", 2);
			intent.putExtra("ExtraConnect", bFaceBook);
		}

		if (id == R.id.FindFriendTwitter) {
			intent.putExtra("ExtraSearchType", 3);
			intent.putExtra("ExtraConnect", bTwitter);
		}
		if (id == R.id.FindFriendMetoday) {
			intent.putExtra("ExtraSearchType", 4);
			intent.putExtra("ExtraConnect", bMe2Day);
		}
		if (id == R.id.FindFriendKakaotalk) {
			intent.putExtra("ExtraSearchType", 5);
		}

		startActivity(intent);
	}

	private void startKakaoTalkActivity() {
		final String KAKAO_TALK = "com.kakao.talk";
		// The launch intent only confirms that the package is installed. The share itself uses an
		// ACTION_SEND intent restricted to that package.
		Intent intent = getPackageManager().getLaunchIntentForPackage(KAKAO_TALK);
		if (intent != null) {

			String nickName = UserInfo.getInstance().getUserNickname();
			// Falls back to the user name when no nickname is set.
			if (nickName == null) {
				nickName = UserInfo.getInstance().getUserName();
			}

			// Formats the nickname into the invite sentence, then appends a newline and the link
			// text.
			StringBuffer msg = new StringBuffer(String.format(getString(R.string.find_friend_list_invite_sentence_to_kakao), nickName));
			msg.append("\n");
			msg.append(getString(R.string.find_friend_list_invite_sentence_url_link));

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setPackage(KAKAO_TALK);
			i.putExtra(Intent.EXTRA_TEXT, msg.toString());
			i.setType("text/plain");
			// Opens a chooser titled common_kakao_talk for the plain-text send.
			startActivity(Intent.createChooser(i, getResources().getString(R.string.common_kakao_talk)));
		}
	}

	private void goEulaPage() {
		// isDev selects the staging host. The id parameter picks the agreement page: 1 here, 2 in
		// goPrivacyPage and 3 in goLocationPage.
		if (SharedPreferenceManager.getInstance().isDev()) {
			LinkUtil.openUrl(this, "http://web.stage.app-service.example/m/web/agreement?id=1");
		} else {
			LinkUtil.openUrl(this, "http://app-service.example/m/web/agreement?id=1");
		}
	}

	private void goPrivacyPage() {
		if (SharedPreferenceManager.getInstance().isDev()) {
			LinkUtil.openUrl(this, "http://web.stage.app-service.example/m/web/agreement?id=2");
		} else {
			LinkUtil.openUrl(this, "http://app-service.example/m/web/agreement?id=2");
		}
	}

	private void goLocationPage() {
		if (SharedPreferenceManager.getInstance().isDev()) {
			LinkUtil.openUrl(this, "http://web.stage.app-service.example/m/web/agreement?id=3");
		} else {
			LinkUtil.openUrl(this, "http://app-service.example/m/web/agreement?id=3");
		}
	}

	private void startVersionInfoActivity() {
		Intent intent = new Intent(getApplicationContext(), VersionInfoActivity.class);
		startActivity(intent);
	}

	private void startInformationActivity() {
		Intent intent = new Intent(getApplicationContext(), InformationActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens a mailto compose intent. The body is blank lines followed by device brand, model,
	 * Android release and app version.
	 */
	private void sendMail() {
		String brand = android.os.Build.BRAND;
		String model = android.os.Build.MODEL;
		String releaseVersion = android.os.Build.VERSION.RELEASE;
		String ovjetVersionName = getOvjetVersionName();

		Uri emailURI = Uri.parse("mailto:help@helpdesk.example");
		Intent intent = new Intent(Intent.ACTION_SENDTO, emailURI);
		intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n\n" + "Model : " + brand + " " + model + "\n" + "Android ver : " + releaseVersion + "\n"
				+ "Ovjet ver : " + ovjetVersionName);

		startActivity(intent);
	}

	private String getOvjetVersionName() {
		// Returns an empty string when the package lookup fails.
		String versionName = "";

		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * Returns true only when a launch intent exists for the package. Any exception counts as not
	 * installed.
	 */
	private boolean isInstalledKakaoTalk() {
		final String KAKAO_TALK = "com.kakao.talk";
		try {
			Intent intent = getPackageManager().getLaunchIntentForPackage(KAKAO_TALK);
			if (intent != null) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Sends the unlink request named by mTargetService. With no match, nothing is sent and no
	 * indicator is shown.
	 */
	private void reqUnlinkService() {
		if (mTargetService == SERVICE_TWITTER) {
			showIndicator();
			NetworkManager.getInstance().reqDeleteThirdPartyService(mNetworkListener, "twitter", null);

		} else if (mTargetService == SERVICE_ME2DAY) {
			showIndicator();
			NetworkManager.getInstance().reqDeleteThirdPartyService(mNetworkListener, "me2day", null);

		} else if (mTargetService == SERVICE_FACEBOOK) {
			showIndicator();
			NetworkManager.getInstance().reqDeleteThirdPartyService(mNetworkListener, "facebook", null);
		}
	}

	/**
	 * Created during construction on the main thread, so the delayed settings fetch posted in
	 * onActivityResult runs on that thread.
	 */
	private Handler mHander = new Handler();
}
