/*
 * Runs one screen in two modes, chosen once from the EXTRA_EDIT extra: a sign-in layout with a
 * ViewFlipper holding the login page and an account creation page, or a profile edit layout. All
 * server calls go through the NetworkManager singleton and report back as an action string to one
 * of two listeners. mNetworkListener handles sign-in and password lookup; mAccountNetworkListener
 * handles the id, nickname and email checks, sign-up, profile save and phone unlink. The server
 * checks record each accepted value in mValidId, mValidNickname and mValidEmail, and
 * checkValidation requires the fields to still match them before sign-up or save. A successful
 * sign-in or sign-up stores the token pair and a password hash in SharedPreferenceManager, fills
 * UserInfo and broadcasts a login intent.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.SignInResultParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.Base64Coder;
import com.obrara.ovjet.util.LinkUtil;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.FButton;
import com.obrara.ovjet.widget.FEditText;
import com.obrara.ovjet.widget.FTextView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.HeaderView.OnHeaderViewListener;
import com.obrara.ovjet.widget.OnOffToggleButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends BaseActivity, overriding its onUserLogin and onUserLogout hooks so that this screen
 * closes itself whenever the login state changes.
 */
public class SignInActivity extends BaseActivity {
	private static final String TAG = SignInActivity.class.getSimpleName();

	public static final String EXTRA_S2_LOGIN = "Season2Login";
	/**
	 * Boolean extra read in onCreate; true selects the profile edit layout, and a missing extra
	 * means the sign-in layout.
	 */
	public static final String EXTRA_EDIT = "ExtraEdit";

	/**
	 * Result codes that ServiceExitActivity is expected to return; onActivityResult closes this
	 * screen on either, but only RESULT_SERVICE_EXIT_COMPLETE is passed on to the caller.
	 */
	public static final int RESULT_SERVICE_EXIT_PROHIBITED = 20;
	public static final int RESULT_SERVICE_EXIT_COMPLETE = 30;

	/**
	 * Request code for ServiceExitActivity, matched in onActivityResult.
	 */
	private final static int REQUEST_SERVICE_EXIT_ACTIVITY = 10;

	private static final int ACTIVITY_PHONE_SIGN_UP = 1;
	/**
	 * Dialog ids for showDialog and onCreateDialog. Every button in these dialogs calls
	 * removeDialog, so the next showDialog builds the dialog again with current values instead of
	 * reusing the cached one.
	 */
	private static final int DIALOG_CONFIRM = 1;
	private static final int DIALOG_QUIT = 2;
	private static final int DIALOG_PASSWORD = 3;
	private static final int DIALOG_PHONE_CONFRIRM_CANCEL = 4;
	private static final int DIALOG_SIGN_PASSWORD = 5;

	/**
	 * Indexes the page shown in the ViewFlipper. mCurrentState starts at the int default 0, which
	 * is STATE_LOGIN, matching the first page that the flipper shows.
	 */
	private final int STATE_LOGIN = 0;
	private final int STATE_ACCOUNT = 1;
	/**
	 * Changed only by moveToLoginPage and moveToAccountPage. Those methods compare against it
	 * before flipping, which keeps repeated taps from stepping the flipper past the intended page.
	 */
	private int mCurrentState;

	/**
	 * Set in onCreate before initWidgets. Each layout looks up only its own views, so in edit mode
	 * mViewFlipper, mIdInput and the agreement toggles stay null, and in sign-in mode mPhoneText
	 * and mPhoneAuthBtn stay null.
	 */
	private boolean mEditMode;
	/**
	 * Passed to reqSignIn and reqSignUp. The success handlers then read mToken, mTokenSecret,
	 * mInfo and mUserId from it, so it has to be the same instance that was handed to the request.
	 */
	private SignInResultParser mParser = new SignInResultParser();

	private LinearLayout mDownBtn;
	private LinearLayout mUpBtn;
	private ViewFlipper mViewFlipper;
	private EditText mIdInput;
	private EditText mPasswordInput;
	private TextView mTermsBtn;
	private TextView mPrivacyBtn;

	private TextView mLocationBtn;

	private FEditText mAccountId;
	private FEditText mAccountNickname;
	private FEditText mAccountPassword;
	private FEditText mAccountPassword2;
	private FEditText mAccountEmail;
	private TextView mPhoneText;

	private FButton mIdCheckBtn;
	private FButton mNickCheckBtn;
	private FButton mEmailCheckBtn;
	private FButton mSignupCompleteBtn;
	private FButton mPhoneAuthBtn;
	private FButton mServiceBtn;

	private RelativeLayout mEditCompleteBtn;

	private OnOffToggleButton mLoginPrivacyCheck;
	private OnOffToggleButton mLoginTermsUseCheck;
	private OnOffToggleButton mLoginLocationUseCheck;

	private HeaderView mHeaderView;

	/**
	 * Values the server last accepted, or null until a check succeeds. In edit mode mValidEmail is
	 * preloaded with the current email, so an unchanged email passes checkValidation without a new
	 * check.
	 */
	private String mValidId;
	private String mValidNickname;
	private String mValidEmail;

	/**
	 * Mirrors the last changePhoneAuthState call. The phone button reads it to decide between
	 * offering a cancel and starting authentication.
	 */
	private boolean mIsPhoneAuth;

	private View.OnClickListener mSigninActiBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private View.OnClickListener mSignupActiBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private View.OnClickListener mUserInfoEditBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Shared by every button in both layouts and dispatched by view id. Ids whose views do not
	 * exist in the current layout are simply never clicked.
	 */
	private View.OnClickListener mButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.SubLoginDownArrowBtn:
				moveToAccountPage();
				break;
			case R.id.SubLoginUpArrowBtn:
				moveToLoginPage();
				break;

			// Sign-up and edit completion share one path, and saveUerRagistration branches on
			// mEditMode.
			case R.id.SingUpCompleteBtn:
			case R.id.EditCompleteBtn:
				saveUerRagistration();
				break;

			case R.id.Login_TermsUse:
				ToastManager.getInstance().show("Terms of use", Toast.LENGTH_SHORT);
				SignInActivity.this.goEulaPage();
				break;
			case R.id.Login_Privacy:
				ToastManager.getInstance().show("privacy policy", Toast.LENGTH_SHORT);
				SignInActivity.this.goPrivacyPage();
				break;

			case R.id.Login_LocationUse:
				ToastManager.getInstance().show("Location policy", Toast.LENGTH_SHORT);
				SignInActivity.this.goLocationPage();
				break;

			case R.id.LoginBtn:
				requestSignin(mIdInput.getText().toString(), mPasswordInput.getText().toString(), false);
				break;

			case R.id.FindAccount:
				showDialog(DIALOG_SIGN_PASSWORD);
				break;

			// The format check runs first and shows its own message on failure; only a valid id
			// shows the indicator and goes to the server. The reply arrives in
			// mAccountNetworkListener, which hides the indicator again.
			case R.id.Signup_btn_id:
				String id = mAccountId.getText().toString();
				if (true == checkId(id)) {
					SignInActivity.this.showIndicator();
					NetworkManager.getInstance().reqCheckUserName(mAccountNetworkListener, id, null);
				}
				break;
			// Same flow as the id check, with the reply arriving as CheckEmailSuccess or
			// CheckEmailFail.
			case R.id.Signup_btn_email: {

				String email = mAccountEmail.getText().toString();
				if (true == checkEmail(email)) {
					SignInActivity.this.showIndicator();
					NetworkManager.getInstance().reqCheckEmail(mAccountNetworkListener, email, null);
				}
			}
				break;

			case R.id.Signup_btn_nickname: {

				String nick = mAccountNickname.getText().toString();
				if (true == checkNickname(nick)) {
					SignInActivity.this.showIndicator();
					NetworkManager.getInstance().reqCheckNickname(mAccountNetworkListener, nick, null);
				}
			}
				break;

			// When already authenticated this asks to cancel. Otherwise it opens
			// ContactNumberAuthActivity without expecting a result, and onResume re-reads
			// UserInfo.getTel to refresh the state on return.
			case R.id.Signup_Btn_Phone:
				if (mIsPhoneAuth) {
					showDialog(DIALOG_PHONE_CONFRIRM_CANCEL);
				} else {
					Intent intent = new Intent(SignInActivity.this, ContactNumberAuthActivity.class);
					startActivity(intent);
				}
				break;

			// Started for a result so that onActivityResult can decide whether this screen closes
			// too.
			case R.id.Signup_Btn_Service: {
				Intent intent = new Intent(SignInActivity.this, ServiceExitActivity.class);
				startActivityForResult(intent, REQUEST_SERVICE_EXIT_ACTIVITY);
			}
				break;

			case R.id.ChangePhoneBtn: {
				showDialog(DIALOG_PHONE_CONFRIRM_CANCEL);
			}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Attached only in sign-in mode to the id, nickname and email fields, and identifies which
	 * field changed by comparing Editable instances.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit clears the blue or red result colour. The check button then shows
			// complete while the text equals the accepted value and ok otherwise: with "abcd"
			// accepted, typing "abcde" shows ok, and deleting the "e" shows complete again without
			// a new request.
			if (s == mAccountId.getEditableText()) {
				mAccountId.setTextColor(getResources().getColor(R.color.login_edit_text_color));
				if (mValidId != null) {
					if (mAccountId.getText().toString().equals(mValidId)) {
						mIdCheckBtn.setText(R.string.common_complete);
					} else {
						mIdCheckBtn.setText(R.string.common_ok);
					}
				}
			} else if (s == mAccountNickname.getEditableText()) {
				mAccountNickname.setTextColor(getResources().getColor(R.color.login_edit_text_color));
				if (mValidNickname != null) {
					if (mAccountNickname.getText().toString().equals(mValidNickname)) {
						mNickCheckBtn.setText(R.string.common_complete);
					} else {
						mNickCheckBtn.setText(R.string.common_ok);
					}
				}
			} else if (s == mAccountEmail.getEditableText()) {
				mAccountEmail.setTextColor(getResources().getColor(R.color.login_edit_text_color));
				if (mValidEmail != null) {
					if (mAccountEmail.getText().toString().equals(mValidEmail)) {
						mEmailCheckBtn.setText(R.string.common_complete);
					} else {
						mEmailCheckBtn.setText(R.string.common_ok);
					}
				}
			}
		}
	};

	/**
	 * Installed only in edit mode. The right button saves, and the left button closes the screen.
	 */
	OnHeaderViewListener mHeadBtnListener = new HeaderView.OnHeaderViewListener() {

		@Override
		public void onRightButtonClick(HeaderView v) {
			if (mEditMode) {
				saveUerRagistration();
			}
		}

		@Override
		public void onLeftButtonClick(HeaderView v) {
			finish();
		}
	};

	/**
	 * Lets the keyboard's go action on the password field start the same sign-in as LoginBtn.
	 * Returning false leaves the event to default handling as well.
	 */
	private OnEditorActionListener mActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if (actionId == EditorInfo.IME_ACTION_GO) {
				requestSignin(mIdInput.getText().toString(), mPasswordInput.getText().toString(), false);
			}

			return false;
		}
	};

	private NetworkEventListener mNetworkListener = new NetworkEventListener() {

		@Override
		public void onProgress(DataParser parser, int ratioProgressed) {

		}

		@Override
		public void onNetworkEvent(String action, int errCode, DataParser parser) {
			// The password is read from the field when the reply arrives, so the stored hash is of
			// whatever the field holds at that moment. DIALOG_PASSWORD later compares against this
			// stored hash.
			if (action == "SignSuccess") {
				hideIndicator();
				String pw = mPasswordInput.getText().toString();
				SharedPreferenceManager.getInstance().setAccessToken(mParser.mToken);
				SharedPreferenceManager.getInstance().setAccessTokenSecret(mParser.mTokenSecret);
				SharedPreferenceManager.getInstance().setUserPassword(Base64Coder.getMD5HashString(pw));

				// The profile comes from mParser.mInfo, which the parser filled during reqSignIn.
				// The token is also handed to NetworkManager so that later requests use it.
				UserInfo.getInstance().setUserId(mParser.mInfo.mId);
				UserInfo.getInstance().setUserName(mParser.mInfo.mName);
				UserInfo.getInstance().setUserNickname(mParser.mInfo.mNickname);
				UserInfo.getInstance().setUserGender(mParser.mInfo.mGender);
				UserInfo.getInstance().setUserImage(mParser.mInfo.mImage);
				UserInfo.getInstance().setUserEmail(mParser.mInfo.mEmail);
				UserInfo.getInstance().setStarName(mParser.mInfo.mUserStarName);
				UserInfo.getInstance().setStarId(mParser.mInfo.mUserStarId);
				NetworkManager.getInstance().setToken(mParser.mToken, mParser.mTokenSecret);
				broadcastLoginActionIntent();
				finish();
			} else if (action == "SignFail") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.signin_fail, Toast.LENGTH_LONG);
			} else if (action == "FindPasswordSuccess") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.signin_find_password, Toast.LENGTH_LONG);
			} else if (action == "FindPasswordFail") {
				hideIndicator();
				// This branch checks NetworkManager.getError rather than errCode. A value of 200
				// selects the unknown-user message, and any other value selects the generic
				// failure message.
				if (NetworkManager.getInstance().getError().intValue() == 200) {
					ToastManager.getInstance().show(R.string.signin_find_password_unknown_user, Toast.LENGTH_LONG);
				} else {
					ToastManager.getInstance().show(R.string.signin_find_password_fail, Toast.LENGTH_LONG);
				}
			}
		}
	};

	/**
	 * Must run after mEditMode is set. The account fields and the email check button are looked up
	 * after the branch, so both layouts must contain those ids.
	 */
	private void initWidgets() {
		if (mEditMode) {
			setContentView(R.layout.signup_activity_layout);

			mHeaderView = (HeaderView) findViewById(R.id.HeaderView);
			mHeaderView.setTitle(getResources().getString(R.string.common_profile_edit));

			mEditCompleteBtn = (RelativeLayout) findViewById(R.id.EditCompleteBtn);
			mEditCompleteBtn.setVisibility(View.GONE);

			mHeaderView.setRightBtnText(getString(R.string.common_complete));
			mHeaderView.setOnButtonListener(mHeadBtnListener);

			// Phone and service buttons exist only in the edit layout. Their state is set in
			// onResume through changePhoneAuthState.
			mPhoneAuthBtn = (FButton) findViewById(R.id.Signup_Btn_Phone);
			mServiceBtn = (FButton) findViewById(R.id.Signup_Btn_Service);
			mPhoneAuthBtn.setOnClickListener(mButtonListener);
			mServiceBtn.setOnClickListener(mButtonListener);

			mPhoneText = (TextView) findViewById(R.id.Signup_Text_phonenumber);
		} else {
			setContentView(R.layout.signin_activity_layout);

			findViewById(R.id.FindAccount).setOnClickListener(mButtonListener);
			findViewById(R.id.LoginBtn).setOnClickListener(mButtonListener);

			mDownBtn = (LinearLayout) findViewById(R.id.SubLoginDownArrowBtn);
			mUpBtn = (LinearLayout) findViewById(R.id.SubLoginUpArrowBtn);

			mTermsBtn = (TextView) findViewById(R.id.Login_TermsUse);
			mPrivacyBtn = (TextView) findViewById(R.id.Login_Privacy);

			mLoginPrivacyCheck = (OnOffToggleButton) findViewById(R.id.LoginPrivacyCheck);
			mLoginTermsUseCheck = (OnOffToggleButton) findViewById(R.id.LoginTermsUseCheck);
			mLoginLocationUseCheck = (OnOffToggleButton) findViewById(R.id.LoginLocationUseCheck);

			mLocationBtn = (TextView) findViewById(R.id.Login_LocationUse);
			mLocationBtn.setOnClickListener(mButtonListener);

			mDownBtn.setOnClickListener(mButtonListener);
			mUpBtn.setOnClickListener(mButtonListener);

			mTermsBtn.setOnClickListener(mButtonListener);
			mPrivacyBtn.setOnClickListener(mButtonListener);

			mSignupCompleteBtn = (FButton) findViewById(R.id.SingUpCompleteBtn);
			mSignupCompleteBtn.setOnClickListener(mButtonListener);

			mViewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
			mIdInput = (EditText) findViewById(R.id.InputId);
			// Moving focus down from the id field goes to the password field, whose editor action
			// is handled by mActionListener.
			mIdInput.setNextFocusDownId(R.id.InputPw);
			mPasswordInput = (EditText) findViewById(R.id.InputPw);
			mPasswordInput.setOnEditorActionListener(mActionListener);

			mIdCheckBtn = (FButton) findViewById(R.id.Signup_btn_id);
			mNickCheckBtn = (FButton) findViewById(R.id.Signup_btn_nickname);
			mIdCheckBtn.setOnClickListener(mButtonListener);
			mNickCheckBtn.setOnClickListener(mButtonListener);
		}

		mAccountId = (FEditText) findViewById(R.id.Signup_Editext_id);
		mAccountNickname = (FEditText) findViewById(R.id.Signup_Editext_nickname);
		mAccountPassword = (FEditText) findViewById(R.id.Signup_Editext_password);
		mAccountPassword2 = (FEditText) findViewById(R.id.Signup_Editext_password_confirm);
		mAccountEmail = (FEditText) findViewById(R.id.Signup_Editext_email);

		mEmailCheckBtn = (FButton) findViewById(R.id.Signup_btn_email);
		mEmailCheckBtn.setOnClickListener(mButtonListener);

		// Id and nickname are shown but disabled, because reqSaveUserRegistration sends only the
		// password hash and the email. An empty nickname falls back to the user name.
		if (mEditMode) {
			mAccountId.setText(UserInfo.getInstance().getUserName());

			String nick = UserInfo.getInstance().getUserNickname();
			if (nick != null && nick.length() > 0) {
				mAccountNickname.setText(UserInfo.getInstance().getUserNickname());
			} else {
				mAccountNickname.setText(UserInfo.getInstance().getUserName());
			}

			mAccountId.setEnabled(false);
			mAccountId.setClickable(false);

			mAccountNickname.setEnabled(false);
			mAccountNickname.setClickable(false);

			mAccountEmail.setText(UserInfo.getInstance().getUserEmail());
			mValidEmail = UserInfo.getInstance().getUserEmail();
		} else {
			// Watchers are attached only in sign-up mode, because only there do the id and
			// nickname check buttons exist to relabel.
			mAccountId.addTextChangedListener(mTextWatcher);
			mAccountNickname.addTextChangedListener(mTextWatcher);
			mAccountEmail.addTextChangedListener(mTextWatcher);
		}
	}

	private NetworkEventListener mAccountNetworkListener = new NetworkEventListener() {

		@Override
		public void onProgress(DataParser parser, int ratioProgressed) {

		}

		@Override
		public void onNetworkEvent(String action, int errCode, DataParser parser) {
			// Each success stores the text that is in the field now as the accepted value. Each
			// failure turns the field red and picks a message from errCode.
			if (action == "CheckUserNameSuccess") {

				hideIndicator();
				ToastManager.getInstance().show(R.string.signup_id_valid, Toast.LENGTH_SHORT);
				mValidId = mAccountId.getText().toString();
				mAccountId.setTextColor(getResources().getColor(R.color.blue));
				mIdCheckBtn.setText(R.string.common_complete);
			} else if (action == "CheckUserNameFail") {
				hideIndicator();
				mAccountId.setTextColor(getResources().getColor(R.color.red));
				// Codes 300 and 302 both show the duplicate message, 301 shows invalid characters,
				// and any other code falls through to the network error message.
				if (errCode == 300) {
					ToastManager.getInstance().show(R.string.signup_id_dup, Toast.LENGTH_SHORT);
				} else if (errCode == 301) {
					ToastManager.getInstance().show(R.string.signup_id_inavlid_char, Toast.LENGTH_SHORT);
				} else if (errCode == 302) {
					ToastManager.getInstance().show(R.string.signup_id_dup, Toast.LENGTH_SHORT);
				} else {
					ToastManager.getInstance().show(R.string.signup_id_check_network_error, Toast.LENGTH_SHORT);
				}
			} else if (action == "CheckNicknameSuccess") {
				hideIndicator();
				mAccountNickname.setTextColor(getResources().getColor(R.color.blue));
				ToastManager.getInstance().show(R.string.signup_nickname_valid, Toast.LENGTH_SHORT);
				mValidNickname = mAccountNickname.getText().toString();
				mNickCheckBtn.setText(R.string.common_complete);
			} else if (action == "CheckNicknameFail") {
				hideIndicator();
				mAccountNickname.setTextColor(getResources().getColor(R.color.red));
				if (errCode == 300) {
					ToastManager.getInstance().show(R.string.signup_nickname_dup, Toast.LENGTH_SHORT);
				} else if (errCode == 301) {
					ToastManager.getInstance().show(R.string.signup_nickname_inavlid_char, Toast.LENGTH_SHORT);
				} else if (errCode == 302) {
					ToastManager.getInstance().show(R.string.signup_nickname_dup, Toast.LENGTH_SHORT);
				} else {
					ToastManager.getInstance().show(R.string.signup_id_check_network_error, Toast.LENGTH_SHORT);
				}
				// 이메일 체크
			} else if (action == "CheckEmailSuccess") {
				hideIndicator();
				mAccountEmail.setTextColor(getResources().getColor(R.color.blue));
				ToastManager.getInstance().show(R.string.signup_email_valid, Toast.LENGTH_SHORT);
				mValidEmail = mAccountEmail.getText().toString();
				mEmailCheckBtn.setText(R.string.common_complete);
			} else if (action == "CheckEmailFail") {
				hideIndicator();
				mAccountEmail.setTextColor(getResources().getColor(R.color.red));
				// The email branch has no 302 case, so 302 shows the network error message here.
				if (errCode == 300) {
					ToastManager.getInstance().show(R.string.signup_email_dup, Toast.LENGTH_SHORT);
				} else if (errCode == 301) {
					ToastManager.getInstance().show(R.string.signup_email_inavlid_char, Toast.LENGTH_SHORT);
				} else {
					ToastManager.getInstance().show(R.string.signup_id_check_network_error, Toast.LENGTH_SHORT);
				}
			} else if (action == "SignUpSuccess") {
				hideIndicator();
				SharedPreferenceManager.getInstance().setAccessToken(mParser.mToken);
				SharedPreferenceManager.getInstance().setAccessTokenSecret(mParser.mTokenSecret);
				SharedPreferenceManager.getInstance().setUserPassword(
						Base64Coder.getMD5HashString(mAccountPassword.getText().toString()));
				UserInfo.getInstance().setUserId(mParser.mUserId);
				UserInfo.getInstance().setUserName(mParser.mInfo.mName);
				UserInfo.getInstance().setUserNickname(mParser.mInfo.mNickname);
				UserInfo.getInstance().setUserGender(mParser.mInfo.mGender);
				UserInfo.getInstance().setUserImage(mParser.mInfo.mImage);
				UserInfo.getInstance().setUserEmail(mValidEmail);
				NetworkManager.getInstance().setToken(mParser.mToken, mParser.mTokenSecret);
				broadcastLoginActionIntent();

				ObjectBriefInfo info = UserInfo.getInstance().getBriefInfo();

				Intent intent = new Intent(SignInActivity.this, ObjectEditorActivity.class);
				intent.putExtra("ExtraObject", info);
				intent.putExtra("ExtraAfterSignUp", true);
				startActivity(intent);
				finish();
			} else if (action == "SignUpFail") {
				hideIndicator();

				if (errCode == 300) {
					ToastManager.getInstance().show(R.string.signup_info_dup, Toast.LENGTH_SHORT);
				} else if (errCode == 301) {
					ToastManager.getInstance().show(R.string.signup_info_invalid, Toast.LENGTH_SHORT);
				} else if (errCode == 302) {
					ToastManager.getInstance().show(R.string.signup_info_dup, Toast.LENGTH_SHORT);
				} else {
					ToastManager.getInstance().show(R.string.signup_server_fail, Toast.LENGTH_SHORT);
				}
			} else if (action == "SaveUserRegistrationSuccess") {
				hideIndicator();

				SharedPreferenceManager.getInstance().setUserPassword(
						Base64Coder.getMD5HashString(mAccountPassword.getText().toString()));
				UserInfo.getInstance().setUserEmail(mValidEmail);
				ToastManager.getInstance().show(R.string.signup_save_success, Toast.LENGTH_LONG);
				finish();
			} else if (action == "SaveUserRegistrationFail") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.signup_save_fail, Toast.LENGTH_LONG);
			} else if (action == "DeleteExportServiceSuccess") {
				hideIndicator();
				UserInfo.getInstance().setTel(false);
				changePhoneAuthState(false);
			} else if (action == "DeleteExportServiceFail") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.third_part_unlink_fail, Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initWidgets because initWidgets branches on it.
		mEditMode = getIntent().getBooleanExtra(EXTRA_EDIT, false);
		initWidgets();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The phone views exist only in edit mode. Checking on every resume also picks up changes
		// made in ContactNumberAuthActivity.
		if (mEditMode == true) {
			if (UserInfo.getInstance().getTel()) {
				changePhoneAuthState(true);
			} else {
				changePhoneAuthState(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onUserLogin() {
		// 로그인 창은 자동으로 닫혀준다.
		finish();
	}

	@Override
	protected void onUserLogout() {
		// The screen is finished before the base class handles the logout.
		finish();
		super.onUserLogout();
	}

	/**
	 * Every close of this screen, including the automatic ones after sign-in, plays the same pair
	 * of transitions, because overridePendingTransition is called right after super.finish.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in_ani, R.anim.ani_login_pop_to_bottom);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Built from the id and email fields at the moment of creation. saveUerRagistration
		// removes any cached copy before showing it, so the notice always shows the latest values.
		case DIALOG_CONFIRM: {
			RelativeLayout frame = new RelativeLayout(this);
			TextView text = new FTextView(this);
			text.setTextColor(Color.BLACK);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.3f);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			text.setLayoutParams(params);
			frame.addView(text);

			String userId = mAccountId.getText().toString();
			String email = mAccountEmail.getText().toString();

			SpannableString notice = new SpannableString(getString(R.string.signup_confirm_notice, userId, email));
			// Colours every occurrence of the id and of the email inside the notice with one
			// opaque colour.
			SpannableStringUtil.setColorSpan(notice, userId, 0xFF8F2800);
			SpannableStringUtil.setColorSpan(notice, email, 0xFF8F2800);

			text.setText(notice);

			dialog = new CustomAlertDialogBuilder(this, id).setTitle(R.string.common_notice).setView(frame)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SignInActivity.this.showIndicator();
							// Sign-up sends the hashed password and mParser. The SignUpSuccess
							// handler reads the token from that same parser.
							NetworkManager.getInstance().reqSignUp(
									mAccountNetworkListener,
									mAccountId.getText().toString(),
									mAccountNickname.getText().toString(),
									Base64Coder.getMD5HashString(mAccountPassword.getText().toString()),
									mAccountEmail.getText().toString(), mParser);
							SignInActivity.this.removeDialog(DIALOG_CONFIRM);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SignInActivity.this.removeDialog(DIALOG_CONFIRM);
						}
					}).create();
		}
			break;
		// Confirming removes this dialog and then opens DIALOG_PASSWORD to ask for the password.
		case DIALOG_QUIT: {
			dialog = new CustomAlertDialogBuilder(this, id).setTitle(R.string.common_notice)
					.setMessage(R.string.signup_quit_popup)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SignInActivity.this.removeDialog(DIALOG_QUIT);
							SignInActivity.this.showDialog(DIALOG_PASSWORD);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SignInActivity.this.removeDialog(DIALOG_QUIT);
						}
					}).create();
		}
			break;
		case DIALOG_PASSWORD: {
			View v = getLayoutInflater().inflate(R.layout.password_input_layout, null, false);
			final EditText password = (EditText) v.findViewById(R.id.Password);

			dialog = new CustomAlertDialogBuilder(this, id)
					.setTitle(R.string.common_notice)
					.setView(v)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The typed password is hashed the same way as at sign-in and
									// compared with the hash saved then, so a match closes the
									// dialog and a mismatch shows the wrong-password message.
									String pw = Base64Coder
											.getMD5HashString(password
													.getText().toString());
									if (pw.equals(SharedPreferenceManager
											.getInstance().getUserPassword())) {
										SignInActivity.this
												.removeDialog(DIALOG_PASSWORD);
										ToastManager.getInstance().show(
												"아직 탈퇴 API가 없어요~",
												Toast.LENGTH_SHORT);
									} else {
										ToastManager.getInstance().show(
												R.string.etc_msg_wrong_password,
												Toast.LENGTH_SHORT);
									}
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SignInActivity.this
											.removeDialog(DIALOG_PASSWORD);
								}
							}).create();
		}
			break;
		case DIALOG_PHONE_CONFRIRM_CANCEL: {
			dialog = new CustomAlertDialogBuilder(this, id).setTitle(R.string.signup_phone_auth_cancel_title)
					.setMessage(R.string.signup_phone_auth_cancel_noti)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SignInActivity.this.showIndicator();
							// The reply comes back as DeleteExportServiceSuccess or
							// DeleteExportServiceFail in mAccountNetworkListener.
							NetworkManager.getInstance().reqDeleteThirdPartyService(mAccountNetworkListener, "tel",
									null);

							SignInActivity.this.removeDialog(DIALOG_PHONE_CONFRIRM_CANCEL);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SignInActivity.this.removeDialog(DIALOG_PHONE_CONFRIRM_CANCEL);
						}
					}).create();
		}
			break;
		// Reuses the password input layout for an email address. The description text is replaced,
		// and clearing the transformation method shows the typed text instead of masking it.
		case DIALOG_SIGN_PASSWORD: {
			View v = getLayoutInflater().inflate(R.layout.password_input_layout, null, false);
			TextView desc = (TextView) v.findViewById(R.id.Desc);
			desc.setText(R.string.signin_input_email);
			final EditText email = (EditText) v.findViewById(R.id.Password);
			email.setTransformationMethod(null);

			dialog = new CustomAlertDialogBuilder(this, id)
					.setTitle(R.string.common_notice)
					.setView(v)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									// An empty field makes the ok button do nothing; the dialog is
									// removed and the request sent only when text is present.
									if(email.length() == 0) {
										return;
									}
									SignInActivity.this.removeDialog(DIALOG_SIGN_PASSWORD);
									showIndicator();
									// Sent through mNetworkListener, so the reply arrives as
									// FindPasswordSuccess or FindPasswordFail.
									NetworkManager.getInstance().reqFindPassword(mNetworkListener, email.getText().toString(),
											null);
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SignInActivity.this
											.removeDialog(DIALOG_SIGN_PASSWORD);
								}
							}).create();
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Accepts 4 to 16 characters, all of them ASCII letters, digits, hyphen or underscore. "ab"
	 * fails the length test, "user.name" fails the pattern and "user_01" passes. On failure it
	 * shows a message, turns the field red and returns false.
	 */
	private boolean checkId(String id) {
		boolean valid = false;
		if (id.length() < 4 || id.length() > 16) {
			ToastManager.getInstance().show(R.string.signup_id_length, Toast.LENGTH_SHORT);
			mAccountId.setTextColor(getResources().getColor(R.color.red));
			return valid;
		}

		// The pattern is anchored at both ends, so find succeeds only when the whole id matches.
		Pattern idPattern = Pattern.compile("^[a-zA-Z0-9\\-\\_]+$");
		Matcher idMatcher = idPattern.matcher(id);
		if (idMatcher.find() == false) {
			ToastManager.getInstance().show(R.string.signup_id_inavlid_char, Toast.LENGTH_SHORT);
			mAccountId.setTextColor(getResources().getColor(R.color.red));
			return valid;
		}
		valid = true;
		return valid;
	}

	private boolean checkNickname(String name) {
		boolean valid = false;
		// Allows 2 to 8 characters: ASCII letters, digits, underscore and the Hangul syllable
		// block U+AC00 to U+D7A3. A nine-character name fails before the pattern is tried.
		if (name.length() < 2 || name.length() > 8) {
			ToastManager.getInstance().show(R.string.signup_nickname_length, Toast.LENGTH_SHORT);
			mAccountNickname.setTextColor(getResources().getColor(R.color.red));
			return valid;
		}

		Pattern nickPattern = Pattern.compile("^[a-zA-Z0-9\\_\\uAC00-\\uD7A3]+$");
		Matcher nickMatcher = nickPattern.matcher(name);
		if (nickMatcher.find() == false) {
			ToastManager.getInstance().show(R.string.signup_nickname_inavlid_char, Toast.LENGTH_SHORT);
			mAccountNickname.setTextColor(getResources().getColor(R.color.red));
			return valid;
		}

		valid = true;
		return valid;
	}

	private boolean checkEmail(String email) {
		boolean valid = false;
		Pattern emPattern = Pattern.compile("^[a-zA-Z0-9\\-\\_\\.]+@[a-zA-Z0-9\\-]+\\.[a-zA-Z0-9\\-\\.]+$");
		Matcher emMatcher = emPattern.matcher(email);
		if (emMatcher.find() == false) {
			ToastManager.getInstance().show(R.string.signup_email_inavlid_char, Toast.LENGTH_SHORT);
			mAccountEmail.setTextColor(getResources().getColor(R.color.red));
			return valid;
		}

		valid = true;
		return valid;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing one message: accepted id
	 * and nickname (sign-up only), password length, password match, accepted email, then the
	 * agreements.
	 */
	private boolean checkValidation() {

		boolean valid = false;

		String id = mAccountId.getText().toString();

		if (!mEditMode) {
			// A value that passes the format check but was never accepted by the server produces a
			// reminder to run the duplicate check. A bad format already got its own message from
			// checkId, so the method just returns false.
			if (mValidId == null || mValidId.equals(id) == false) {
				if (checkId(id) == true) {
					ToastManager.getInstance().show(R.string.signup_id_check_dup, Toast.LENGTH_LONG);
				}
				return valid;
			}

			String nick = mAccountNickname.getText().toString();
			if (mValidNickname == null || mValidNickname.equals(nick) == false) {
				if (checkNickname(nick) == true) {
					ToastManager.getInstance().show(R.string.signup_nickname_check_dup, Toast.LENGTH_LONG);
				}
				return valid;
			}
		}

		String pw = mAccountPassword.getText().toString();
		String pw2 = mAccountPassword2.getText().toString();

		// Password length must be 6 to 32 characters inclusive.
		if (pw.length() < 6 || pw.length() > 32) {
			ToastManager.getInstance().show(R.string.signup_paswword_length, Toast.LENGTH_SHORT);
			return valid;
		}

		if (pw.equals(pw2) == false) {
			ToastManager.getInstance().show(R.string.signup_paswword_not_match, Toast.LENGTH_SHORT);
			return valid;
		}

		String email = mAccountEmail.getText().toString();
		if (mValidEmail == null || mValidEmail.equals(email) == false) {
			if (checkEmail(email) == true) {
				ToastManager.getInstance().show(R.string.signup_email_check_dup, Toast.LENGTH_LONG);
			}
			return valid;
		}

		// The toggles are looked up only in the sign-in layout, so in edit mode they are null and
		// the agreement checks are skipped. The location agreement is tested only after privacy
		// and terms are both on.
		if (mLoginPrivacyCheck != null && mLoginTermsUseCheck != null) {
			if (mLoginPrivacyCheck.isOn() != true || mLoginTermsUseCheck.isOn() != true) {
				ToastManager.getInstance().show(R.string.signup_confirm_eula, Toast.LENGTH_LONG);
				return valid;
			}

			if (mLoginLocationUseCheck != null) {
				if (mLoginLocationUseCheck.isOn() != true) {
					ToastManager.getInstance().show(R.string.signup_confirm_location, Toast.LENGTH_LONG);
					return valid;
				}
			}
		}

		valid = true;
		return valid;
	}

	/**
	 * Sign-up goes through the confirm dialog, which sends the request itself. Edit mode sends the
	 * save right away with the hashed password and the email.
	 */
	private void saveUerRagistration() {

		if (checkValidation()) {
			if (mEditMode != true) {
				removeDialog(DIALOG_CONFIRM);
				showDialog(DIALOG_CONFIRM);
			} else {
				showIndicator();

				NetworkManager.getInstance().reqSaveUserRegistration(mAccountNetworkListener,
						Base64Coder.getMD5HashString(mAccountPassword.getText().toString()),
						mAccountEmail.getText().toString(), null);
			}
		}
	}

	/**
	 * The host depends on the isDev flag, which the server switch in requestSignin sets. The three
	 * agreement pages differ only in the id parameter.
	 */
	private void goEulaPage() {
		if (SharedPreferenceManager.getInstance().isDev()) {
			LinkUtil.openUrl(this, "http://web.stage.sampleapp.example/m/web/agreement?id=1");
		} else {
			LinkUtil.openUrl(this, "http://sampleapp.example/m/web/agreement?id=1");
		}
	}

	private void goPrivacyPage() {
		if (SharedPreferenceManager.getInstance().isDev()) {
			LinkUtil.openUrl(this, "http://web.stage.sampleapp.example/m/web/agreement?id=2");
		} else {
			LinkUtil.openUrl(this, "http://sampleapp.example/m/web/agreement?id=2");
		}
	}

	private void goLocationPage() {
		if (SharedPreferenceManager.getInstance().isDev()) {
			LinkUtil.openUrl(this, "http://web.stage.sampleapp.example/m/web/agreement?id=3");
		} else {
			LinkUtil.openUrl(this, "http://sampleapp.example/m/web/agreement?id=3");
		}
	}

	/**
	 * Uses mPhoneText and mPhoneAuthBtn, which are found only in edit mode. Its callers are
	 * onResume and the unlink success handler.
	 */
	private void changePhoneAuthState(boolean isAuth) {

		mIsPhoneAuth = isAuth;

		// Authenticated: a fixed confirmation text, not clickable, and the button offers to
		// cancel. Otherwise the text is cleared, made clickable and the button offers to
		// authenticate.
		if (isAuth == true) {
			mPhoneText.setText(getString(R.string.signup_phone_ok));
			mPhoneText.setTextColor(getResources().getColor(R.color.facebook_blue));
			mPhoneText.setClickable(false);
			mPhoneText.setOnClickListener(null);

			mPhoneAuthBtn.setVisibility(View.VISIBLE);
			mPhoneAuthBtn.setText(R.string.common_auth_cancel);

		} else {

			mPhoneText.setText(null);
			mPhoneText.setTextColor(getResources().getColor(R.color.black));
			mPhoneText.setClickable(true);

			mPhoneAuthBtn.setVisibility(View.VISIBLE);
			mPhoneAuthBtn.setText(R.string.common_auth);
		}
	}

	private void broadcastLoginActionIntent() {
		Intent intent = new Intent("com.obrara.ovjet.action.login");
		sendBroadcast(intent);
	}

	/**
	 * An empty id or password returns without a request or the indicator.
	 */
	private void requestSignin(String id, String pw, boolean isS2) {
		if (id.length() == 0 || pw.length() == 0) {
			return;
		}

		// The admin switch is for debuggable builds only; elsewhere these are an ordinary id and password.
		if (id.equals("admin") && pw.equals("20090810") && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			// Each use of this switch flips the stored admin flag and clears both fields instead
			// of signing in.
			if (SharedPreferenceManager.getInstance().isAdmin()) {
				ToastManager.getInstance().show("어드민 모드를 해제합니다.", Toast.LENGTH_LONG);
				SharedPreferenceManager.getInstance().setAdmin(false);
			} else {
				ToastManager.getInstance().show("어드민 모드로 전환합니다.", Toast.LENGTH_LONG);
				SharedPreferenceManager.getInstance().setAdmin(true);
			}
			mIdInput.setText(null);
			mPasswordInput.setText(null);
		} else if (id.equals("server") && (pw.equals("dev") || pw.equals("live"))
				&& SharedPreferenceManager.getInstance().isAdmin()) {

			if (pw.equals("dev")) {
				ToastManager.getInstance().show("개발자 서버로 전환합니다. 로그아웃 후 재실행해 주세요.", Toast.LENGTH_LONG);
				SharedPreferenceManager.getInstance().setDev(true);
			} else {
				ToastManager.getInstance().show("라이브 서버로 전환합니다. 로그아웃 후 재실행해 주세요.", Toast.LENGTH_LONG);
				SharedPreferenceManager.getInstance().setDev(false);
			}
			mIdInput.setText(null);
			mPasswordInput.setText(null);
		} else {
			// A false isS2 hashes the password before sending it, and true sends it unchanged; the
			// calls in this class pass false. The indicator is hidden again by mNetworkListener.
			if (!isS2) {
				NetworkManager.getInstance().reqSignIn(mNetworkListener, id,
						Base64Coder.getMD5HashString(pw), mParser);
			} else {
				NetworkManager.getInstance().reqSignIn(mNetworkListener, id, pw,
						mParser);
			}
			showIndicator();
		}
	}

	/**
	 * Only the service exit request is handled. Any other result code, such as a cancel, leaves
	 * this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_SERVICE_EXIT_ACTIVITY == requestCode) {
			if (RESULT_SERVICE_EXIT_PROHIBITED == resultCode) {
				finish();
			} else if (RESULT_SERVICE_EXIT_COMPLETE == resultCode) {
				// Passes the completion code on to whichever activity started this one before
				// closing.
				setResult(resultCode);
				finish();
			}
		}
	}

	/**
	 * Assumes the login page sits just before the account page in the flipper. The slide
	 * animations mirror those used by moveToAccountPage.
	 */
	private void moveToLoginPage() {
		if (mCurrentState != STATE_LOGIN) {
			mCurrentState = STATE_LOGIN;
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.ani_login_push_from_bottom));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.ani_login_pop_to_top));
			mViewFlipper.showPrevious();
		}
	}

	private void moveToAccountPage() {
		if (mCurrentState != STATE_ACCOUNT) {
			mCurrentState = STATE_ACCOUNT;
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.ani_login_push_from_top));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.ani_login_pop_to_bottom));
			mViewFlipper.showNext();
		}
	}

	/**
	 * On the account page, back returns to the login page instead of closing. In edit mode
	 * mCurrentState never leaves STATE_LOGIN, so back closes the screen as usual.
	 */
	@Override
	public void onBackPressed() {
		if (mCurrentState != STATE_LOGIN) {
			moveToLoginPage();
		} else {
			super.onBackPressed();
		}
	}
}
