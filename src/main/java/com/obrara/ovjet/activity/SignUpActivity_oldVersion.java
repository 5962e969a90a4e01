/*
 * Runs a form that either creates an account or, when started with the edit extra set to true,
 * changes the signed-in user's password and email. The id, nickname and email each pass a local
 * length and pattern check first, then a server availability check. The accepted value is kept in
 * a field, and a text watcher changes the check button's label back when the text no longer
 * matches it. The header's right button runs every rule again through checkValidation, then either
 * opens a confirmation dialog that sends the sign-up request or saves the registration directly.
 * Every server reply arrives in one listener, which hides the progress indicator, stores tokens
 * and profile data on success, and finishes the activity.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.SignInResultParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.Base64Coder;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.FTextView;
import com.obrara.ovjet.widget.HeaderView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 회원가입 버전(폐기)
 *
 */
public class SignUpActivity_oldVersion extends BaseActivity {
    private static final String TAG = SignUpActivity_oldVersion.class.getSimpleName();

    /**
     * Intent extra key read once in onCreate. True selects edit mode; a missing extra means
     * sign-up mode.
     */
    public static final String EXTRA_EDIT = "ExtraEdit";

    /**
     * Result code that onActivityResult looks for together with REQUEST_SERVICE_EXIT_ACTIVITY;
     * when both match, this activity finishes.
     */
    public static final int RESULT_SERVICE_EXIT_PROHIBITED = 20;

    /**
     * Dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog. They
     * must stay distinct, because any id not listed there falls through to the superclass.
     */
    private static final int DIALOG_CONFIRM = 1;
    private static final int DIALOG_QUIT = 2;
    private static final int DIALOG_PASSWORD = 3;
    private static final int DIALOG_PHONE_CONFRIRM_CANCEL = 4;

    /**
     * Request code compared in onActivityResult; results with any other request code are ignored.
     */
    private static final int REQUEST_SERVICE_EXIT_ACTIVITY = 10;
    private static final int ACTIVITY_PHONE_SIGN_UP = 1;

    private EditText mId;
    private EditText mNickname;
    private EditText mPassword;
    private EditText mPassword2;
    private EditText mEmail;
    private TextView mPhone;

    private Button mSignOutBtn;
    private Button mIdCheckBtn;
    private Button mNickCheckBtn;
    private Button mEmailCheckBtn;
    private Button mChangePhoneBtn;

    private boolean mEditMode = false;

    /**
     * Last id, nickname and email that the server accepted; each stays null until its check
     * succeeds. checkValidation compares the current text with these using equals, so any edit
     * after a successful check forces a new server check.
     */
    private String mValidId;
    private String mValidNickname;
    private String mValidEmail;

    /**
     * One parser instance is passed to reqSignUp and read again in the SignUpSuccess branch for
     * the token pair, the user id and the profile info, so both places must use this same object.
     */
    private SignInResultParser mParser = new SignInResultParser();

    /*
     * lifeCycle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initWidgets, because initWidgets chooses between its edit and sign-up
        // branches on this flag.
        mEditMode = getIntent().getBooleanExtra(EXTRA_EDIT, false);
        setContentView(R.layout.signup_activity_oldversion_layout);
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

        // The phone change button gets its listener on each resume. Whether it is visible is set
        // by changePhoneAuthState just below.
        mChangePhoneBtn.setOnClickListener(mButtonListener);

        // Re-evaluated on every resume, so returning from ContactNumberAuthActivity shows the
        // current phone link state without recreating the activity.
        if (UserInfo.getInstance().getTel()) {
            changePhoneAuthState(true);   // 휴대폰 연동 상태
        } else {
            changePhoneAuthState(false);   // 휴대폰 연동 상태 아님.
        }
    }


    /*
     * init, destroy.
     */
    private void initWidgets() {
        mId = (EditText)findViewById(R.id.UserId);
        mNickname = (EditText)findViewById(R.id.UserNickname);
        mPassword = (EditText)findViewById(R.id.Password);
        mPassword2 = (EditText)findViewById(R.id.Password2);
        mEmail = (EditText)findViewById(R.id.Email);
        mPhone = (TextView)findViewById(R.id.PhoneTextView);
        mSignOutBtn = (Button)findViewById(R.id.SignOut);
        mIdCheckBtn = (Button)findViewById(R.id.CheckIdBtn);
        mNickCheckBtn = (Button)findViewById(R.id.CheckNicknameBtn);
        mEmailCheckBtn = (Button)findViewById(R.id.CheckEmailBtn);
        mChangePhoneBtn = (Button)findViewById(R.id.ChangePhoneBtn);

        HeaderView header = (HeaderView)findViewById(R.id.Header);
        header.setOnButtonListener(mHeaderListener);

        // The three check buttons share mButtonListener, which tells them apart by view id.
        findViewById(R.id.CheckIdBtn).setOnClickListener(mButtonListener);
        findViewById(R.id.CheckNicknameBtn).setOnClickListener(mButtonListener);
        findViewById(R.id.CheckEmailBtn).setOnClickListener(mButtonListener);
        // In edit mode the id and nickname come from UserInfo and are locked, their check buttons
        // are hidden, and only the password and email stay editable. The sign-out button and the
        // phone section are shown only in this mode.
        if (mEditMode) {
            findViewById(R.id.IdBg).setEnabled(false);
            mId.setText(UserInfo.getInstance().getUserName());
            String userNickname = UserInfo.getInstance().getUserNickname();
            // When the stored nickname is null or empty, the user name is shown in the nickname
            // field instead.
            if (userNickname != null && userNickname.length() > 0) {
                mNickname.setText(UserInfo.getInstance().getUserNickname());
            } else {
                mNickname.setText(UserInfo.getInstance().getUserName());
            }


            ((TextView)findViewById(R.id.IdNotice)).setText(R.string.signup_id_notice2);
            mId.setEnabled(false);
            mId.setClickable(false);

            mNickname.setEnabled(false);
            mNickname.setClickable(false);

            findViewById(R.id.CheckIdBtn).setVisibility(View.GONE);
            findViewById(R.id.CheckNicknameBtn).setVisibility(View.GONE);
            mSignOutBtn.setVisibility(View.VISIBLE);
            mSignOutBtn.setOnClickListener(mButtonListener);
            mEmail.setText(UserInfo.getInstance().getUserEmail());
            // Seeding the verified email with the stored one lets checkValidation accept an
            // unchanged email without a server check. A changed email fails the equals test and
            // must be checked again.
            mValidEmail = UserInfo.getInstance().getUserEmail();

            ((HeaderView)findViewById(R.id.Header)).setTitleText(R.string.signup_edit);
            findViewById(R.id.PhoneAuthLayout).setVisibility(View.VISIBLE);
        } else {
            // Text watchers are attached only in sign-up mode, so in edit mode the email check
            // button label does not follow typing.
            mId.addTextChangedListener(mTextWatcher);
            mNickname.addTextChangedListener(mTextWatcher);
            mEmail.addTextChangedListener(mTextWatcher);
            findViewById(R.id.PhoneAuthLayout).setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onUserLogout() {
        // The activity finishes before the base class handles the logout.
        finish();
        super.onUserLogout();
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        // The message view is built by hand so the entered id and email can be colored inside the
        // formatted notice. Both values are read when the dialog is created, which is why the
        // header removes this dialog before showing it again.
        case DIALOG_CONFIRM: {
            RelativeLayout frame = new RelativeLayout(this);
            TextView text = new FTextView(this);
            text.setTextColor(0xFF000000);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.3f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            text.setLayoutParams(params);
            frame.addView(text);
            String userId = mId.getText().toString();
            String email = mEmail.getText().toString();
            SpannableString str = new SpannableString(getString(R.string.signup_confirm_notice, userId, email));
            SpannableStringUtil.setColorSpan(str, userId, 0xff8f2800);
            SpannableStringUtil.setColorSpan(str, email, 0xff8f2800);
            text.setText(str);

            dialog = new CustomAlertDialogBuilder(this, DIALOG_CONFIRM)
            .setTitle(R.string.common_notice)
            .setView(frame)
            .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showIndicator();
                    // The password is sent as its MD5 hash string, and the same hash is stored on
                    // success. The outcome arrives in mNetworkListener as SignUpSuccess or
                    // SignUpFail.
                    NetworkManager.getInstance().reqSignUp(mNetworkListener,
                            mId.getText().toString(),
                            mNickname.getText().toString(),
                            Base64Coder.getMD5HashString(mPassword.getText().toString()),
                            mEmail.getText().toString(),
                            mParser
                    );
                    // removeDialog discards the cached dialog rather than just hiding it, so the
                    // next showDialog rebuilds it from the current field text.
                    removeDialog(DIALOG_CONFIRM);
                }
            })
            .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(DIALOG_CONFIRM);
                }
            }).create();
        }
        break;

        case DIALOG_QUIT: {
            dialog = new CustomAlertDialogBuilder(this, DIALOG_QUIT)
            .setTitle(R.string.common_notice)
            .setMessage(R.string.signup_quit_popup)
            .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(DIALOG_QUIT);
                    // Leaving the service takes two steps: this confirmation, then a password
                    // prompt that must match the stored password hash.
                    showDialog(DIALOG_PASSWORD);

                }
            })
            .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(DIALOG_QUIT);
                }
            }).create();
        }
        break;

        case DIALOG_PASSWORD: {
            // A fresh layout is inflated each time the dialog is built. Its password field is
            // captured as final so the button callback can read it.
            View v = getLayoutInflater().inflate(R.layout.password_input_layout, null, false);
            final EditText password = (EditText)v.findViewById(R.id.Password);
            dialog = new CustomAlertDialogBuilder(this, DIALOG_PASSWORD)
            .setTitle(R.string.common_notice)
            .setView(v)
            .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The typed password is hashed the same way as at sign-up and compared with
                    // the hash in preferences. On a mismatch only an error toast is shown and
                    // removeDialog is not called.
                    String pw = Base64Coder.getMD5HashString(password.getText().toString());
                    if (pw.equals(SharedPreferenceManager.getInstance().getUserPassword())) {
                        removeDialog(DIALOG_PASSWORD);
                        ToastManager.getInstance().show("아직 탈퇴 API가 없어요~", 0);
                    } else {
                        ToastManager.getInstance().show(R.string.etc_msg_wrong_password, 0);
                    }
                }
            })
            .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(DIALOG_PASSWORD);
                }
            }).create();
        }
        break;

        case DIALOG_PHONE_CONFRIRM_CANCEL: {
            dialog = new CustomAlertDialogBuilder(this, DIALOG_CONFIRM)
            .setTitle(R.string.signup_phone_auth_cancel_title)
            .setMessage(R.string.signup_phone_auth_cancel_noti)
            .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showIndicator();
                    // Asks the server to unlink the "tel" service. The reply is handled by the
                    // DeleteExportServiceSuccess and DeleteExportServiceFail branches of
                    // mNetworkListener.
                    NetworkManager.getInstance().reqDeleteThirdPartyService(mNetworkListener, "tel", null);
                    removeDialog(DIALOG_PHONE_CONFRIRM_CANCEL);
                }
            })
            .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(DIALOG_PHONE_CONFRIRM_CANCEL);
                }
            }).create();
        }
        break;
        default :
            // Ids not handled here go to the base activity, which may return null.
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }


    /*
     * network callback.
     */
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
        @Override
        public void onProgress(DataParser parser, int progress) {

        }

        @Override
        public void onNetworkEvent(String type, int result, DataParser parser) {
            // Each reply is told apart by its event type string. Every branch first hides the
            // indicator that the sending code showed before the request.
            if (type == "CheckUserNameSuccess") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.signup_id_valid, 0);
                // Stores the field's text as it reads when the reply arrives and marks the button
                // complete. The text watcher changes the label back if the user edits the field
                // later.
                mValidId = mId.getText().toString();
                mIdCheckBtn.setText(R.string.common_complete);

            } else if (type == "CheckUserNameFail") {
                hideIndicator();
                // Codes 300 and 302 both show the duplicate toast and 301 shows the invalid
                // character toast. Any other code, for example 500, shows the generic network
                // error toast.
                if (result == 300) {
                    ToastManager.getInstance().show(R.string.signup_id_dup, 0);
                } else if (result == 301) {
                    ToastManager.getInstance().show(R.string.signup_id_inavlid_char, 0);
                } else if (result == 302) {
                    ToastManager.getInstance().show(R.string.signup_id_dup, 0);
                } else {
                    ToastManager.getInstance().show(R.string.signup_id_check_network_error, 0);
                }

            } else if (type == "CheckNicknameSuccess") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.signup_nickname_valid, 0);
                mValidNickname = mNickname.getText().toString();
                mNickCheckBtn.setText(R.string.common_complete);

            } else if (type == "CheckNicknameFail") {
                hideIndicator();
                // Same code mapping as for the id, using the nickname messages; the fallback
                // reuses the id's network error string.
                if (result == 300) {
                    ToastManager.getInstance().show(R.string.signup_nickname_dup, 0);
                } else if (result == 301) {
                    ToastManager.getInstance().show(R.string.signup_nickname_inavlid_char, 0);
                } else if (result == 302) {
                    ToastManager.getInstance().show(R.string.signup_nickname_dup, 0);
                } else {
                    ToastManager.getInstance().show(R.string.signup_id_check_network_error, 0);
                }

            } else if (type == "CheckEmailSuccess") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.signup_email_valid, 0);
                mValidEmail = mEmail.getText().toString();
                mEmailCheckBtn.setText(R.string.common_complete);

            } else if (type == "CheckEmailFail") {
                hideIndicator();
                // Email has no 302 branch, so a 302 reply shows the network error toast here.
                if (result == 300) {
                    ToastManager.getInstance().show(R.string.signup_email_dup, 0);
                } else if (result == 301) {
                    ToastManager.getInstance().show(R.string.signup_email_inavlid_char, 0);
                } else {
                    ToastManager.getInstance().show(R.string.signup_id_check_network_error, 0);
                }

            } else if (type == "SignUpSuccess") {
                hideIndicator();

                // The token pair and the hashed password are saved to preferences. NetworkManager
                // is then given the same token pair.
                SharedPreferenceManager.getInstance().setAccessToken(mParser.mToken);
                SharedPreferenceManager.getInstance().setAccessTokenSecret(mParser.mTokenSecret);
                SharedPreferenceManager.getInstance().setUserPassword(Base64Coder.getMD5HashString(mPassword.getText().toString()));

                UserInfo.getInstance().setUserId(mParser.mUserId);
                UserInfo.getInstance().setUserName(mParser.mInfo.mName);
                UserInfo.getInstance().setUserNickname(mParser.mInfo.mNickname);
                UserInfo.getInstance().setUserGender(mParser.mInfo.mGender);
                UserInfo.getInstance().setUserImage(mParser.mInfo.mImage);
                // The email comes from mValidEmail, the value the server accepted, not from the
                // parser.
                UserInfo.getInstance().setUserEmail(mValidEmail);

                NetworkManager.getInstance().setToken(mParser.mToken, mParser.mTokenSecret);
                // The login broadcast is sent before finish, while the activity is still running.
                broadcastLoginActionIntent();

                UserInfo.getInstance().getBriefInfo();
                finish();

            } else if (type == "SignUpFail") {
                hideIndicator();
                if (result == 300) {
                    ToastManager.getInstance().show(R.string.signup_info_dup, 0);
                } else if (result == 301) {
                    ToastManager.getInstance().show(R.string.signup_info_invalid, 0);
                } else if (result == 302) {
                    ToastManager.getInstance().show(R.string.signup_info_dup, 0);
               } else {
                    ToastManager.getInstance().show(R.string.signup_server_fail, 0);
                }

            } else if (type == "SaveUserRegistrationSuccess") {
                hideIndicator();
                // Saving succeeded in edit mode, so the new password hash and the verified email
                // replace the stored ones; the password confirm dialog compares against this hash
                // later.
                SharedPreferenceManager.getInstance().setUserPassword(Base64Coder.getMD5HashString(mPassword.getText().toString()));
                UserInfo.getInstance().setUserEmail(mValidEmail);

                ToastManager.getInstance().show(R.string.signup_save_success, 1);
                finish();

            } else if (type == "SaveUserRegistrationFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.signup_save_fail, 1);

            } //tel 연동 해제
            else if (type == "DeleteExportServiceSuccess") {
                hideIndicator();
                // Clearing the local tel flag keeps later onResume calls in line with the server,
                // so they also show the unlinked state.
                UserInfo.getInstance().setTel(false);
                changePhoneAuthState(false);

            } else if (type == "DeleteExportServiceFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.third_part_unlink_fail, 0);
            }
        }
    };

    HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {

        @Override
        public void onRightButtonClick(HeaderView view) {
            // checkValidation shows its own toast on any failure, so nothing more is done here
            // when it returns false.
            if (checkValidation()){
                if (mEditMode == false) {
                    // Removing first forces onCreateDialog to rebuild the notice with the id and
                    // email as they are now.
                    removeDialog(DIALOG_CONFIRM);
                    showDialog(DIALOG_CONFIRM);
                } else {
                    showIndicator();
                    // In edit mode the hashed password and current email are sent directly, with
                    // no confirmation dialog. SaveUserRegistrationSuccess then stores them and
                    // finishes.
                    NetworkManager.getInstance().reqSaveUserRegistration(mNetworkListener,
                            Base64Coder.getMD5HashString(mPassword.getText().toString()),
                            mEmail.getText().toString(),
                            null
                    );
                }
            }
        }

        @Override
        public void onLeftButtonClick(HeaderView view) {
            finish();
        }
    };

    private View.OnClickListener mButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id. PhoneTextView gets this listener only while the
            // phone is unlinked, and SignOut only in edit mode.
            if (v.getId() == R.id.CheckIdBtn) {
                String id = mId.getText().toString();
                // The local rule runs first and shows its own toast on failure. A server request
                // goes out only when the rule passes.
                if (checkId(id) == true) {
                    showIndicator();
                    NetworkManager.getInstance().reqCheckUserName(mNetworkListener, id, null);
                }

            } else if (v.getId() == R.id.CheckNicknameBtn) {
                String nick = mNickname.getText().toString();
                if (checkNickname(nick) == true) {
                    showIndicator();
                    NetworkManager.getInstance().reqCheckNickname(mNetworkListener, nick, null);
                }
            } else if (v.getId() == R.id.CheckEmailBtn) {
                String email = mEmail.getText().toString();
                if (checkEmail(email) == true) {
                    showIndicator();
                    NetworkManager.getInstance().reqCheckEmail(mNetworkListener, email, null);
                }
            }
            else if (v.getId() == R.id.ChangePhoneBtn){
                showDialog(DIALOG_PHONE_CONFRIRM_CANCEL);
            }
            else if (v.getId() == R.id.PhoneTextView){
                startActivity(new Intent(SignUpActivity_oldVersion.this, ContactNumberAuthActivity.class));
            }
            else if (v.getId() == R.id.SignOut){
                showDialog(DIALOG_QUIT);
            }
        }
    };


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Finds the changed field by comparing the Editable references. For example, once
            // "abcd" has been accepted, typing "abcde" sets the label to OK and deleting back to
            // "abcd" sets it to complete again. While no value has been verified the label is left
            // alone.
            if (s == mId.getEditableText()) {
                if (mValidId != null)
                    if (mId.getText().toString().equals(mValidId))
                        mIdCheckBtn.setText(R.string.common_complete);
                    else
                        mIdCheckBtn.setText(R.string.common_ok);
            } else if (s == mNickname.getEditableText()) {
                if (mValidNickname != null)
                    if (mNickname.getText().toString().equals(mValidNickname))
                        mNickCheckBtn.setText(R.string.common_complete);
                    else
                        mNickCheckBtn.setText(R.string.common_ok);
            } else if (s == mEmail.getEditableText()){
                if (mValidEmail != null)
                    if (mEmail.getText().toString().equals(mValidEmail))
                        mEmailCheckBtn.setText(R.string.common_complete);
                    else
                        mEmailCheckBtn.setText(R.string.common_ok);
            }
        }
    };


    private boolean checkId(String id){
        boolean result = false;
        // The length must be between 4 and 16 inclusive. "abc" fails here with the length toast
        // before the pattern is tried.
        if (id.length() >= 4 && id.length() <= 16){
            // Because the pattern is anchored at both ends and uses +, find succeeds only when
            // every character is a letter, digit, hyphen or underscore. "ab_c-1" passes and "ab c"
            // fails.
            Pattern idPattern = Pattern.compile("^[a-zA-Z0-9\\-\\_]+$");
            Matcher idMatcher = idPattern.matcher(id);
            if (idMatcher.find() == false){
                ToastManager.getInstance().show(R.string.signup_id_inavlid_char, 0);
            } else {
                result = true;
            }

        } else {
            ToastManager.getInstance().show(R.string.signup_id_length, 0);
        }

        return result;
    }


    private boolean checkNickname(String name){
        boolean result = false;
        if (name.length() >= 2 && name.length() <= 8){
            Pattern nickPattern = Pattern.compile("^[a-zA-Z0-9\\_\\uAC00-\\uD7A3]+$");
            Matcher nickMatcher = nickPattern.matcher(name);
            if (nickMatcher.find() == false){
                ToastManager.getInstance().show(R.string.signup_nickname_inavlid_char, 0);
            } else {
                result = true;
            }

        } else {
            ToastManager.getInstance().show(R.string.signup_nickname_length, 0);
        }

        return result;
    }


    private boolean checkEmail(String email){
        boolean result = false;
        Pattern emPattern = Pattern.compile("^[a-zA-Z0-9\\-\\_\\.]+@[a-zA-Z0-9\\-]+\\.[a-zA-Z0-9\\-\\.]+$");
        Matcher emMatcher = emPattern.matcher(email);
        if (emMatcher.find() == false){
            ToastManager.getInstance().show(R.string.signup_email_inavlid_char, 0);
        } else {
            result = true;
        }

        return result;
    }


    /**
     * Checks the id and nickname (sign-up mode only), then the password, then the email, stopping
     * at the first failure with a toast. When a value has not been verified, its local rule runs:
     * if it passes, the toast asks the user to run the duplicate check; if not, the rule's own
     * toast is shown.
     */
    private boolean checkValidation(){
        boolean result = false;

        String id = mId.getText().toString();
        if (mEditMode == false){
            if (mValidId == null || mValidId.equals(id) == false) {
                if (checkId(id) == true) {
                    ToastManager.getInstance().show(R.string.signup_id_check_dup, 1);
                }
                return result;
            }

            String nick = mNickname.getText().toString();
            if (mValidNickname == null || mValidNickname.equals(nick) == false){
                if (checkNickname(nick) == true) {
                    ToastManager.getInstance().show(R.string.signup_nickname_check_dup, 1);
                }
                return result;
            }
        }

        String pw = mPassword.getText().toString();
        String pw2 = mPassword2.getText().toString();
        // The password must have 6 to 32 characters and equal the confirmation field. "secret1"
        // typed twice passes; "abc" fails the length test before the two fields are compared.
        if (pw.length() >= 6 && pw.length() <= 32){
            if (pw.equals(pw2) == false){
                ToastManager.getInstance().show(R.string.signup_paswword_not_match, 0);
                return result;
            }
        } else {
            ToastManager.getInstance().show(R.string.signup_paswword_length, 0);
            return result;
        }

        String email = mEmail.getText().toString();
        // Unlike the id and nickname, this rule applies in both modes. In edit mode an unchanged
        // email passes because mValidEmail was seeded.
        if (mValidEmail == null || mValidEmail.equals(email) == false){
            if (checkEmail(email) == true) {
                ToastManager.getInstance().show(R.string.signup_email_check_dup, 1);
            }
            return result;
        }

        result = true;

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the service exit request with the prohibited result finishes the activity; the
        // superclass method is not called.
        if (requestCode == REQUEST_SERVICE_EXIT_ACTIVITY) {
            if ( resultCode == RESULT_SERVICE_EXIT_PROHIBITED ) {
                finish();
            }
        }
    }

    /**
     * 휴대폰 인증 여부에 따라 휴대폰 항목의 표시를 바꾼다.
     *
     * @param isAuth
     */
    private void changePhoneAuthState(boolean isAuth){
        // When linked, the phone field shows the linked message, cannot be clicked, and the change
        // button is shown. When not linked, the text is cleared and a tap opens
        // ContactNumberAuthActivity through mButtonListener.
        if(isAuth){
            mPhone.setText(getString(R.string.signup_phone_ok));
            mPhone.setTextColor(getResources().getColor(R.color.facebook_blue));
            mPhone.setClickable(false);
            mPhone.setOnClickListener(null);
            mChangePhoneBtn.setVisibility(View.VISIBLE);
        }
        else{
            mPhone.setText(null);
            mPhone.setTextColor(getResources().getColor(R.color.black));
            mPhone.setClickable(true);
            mPhone.setOnClickListener(mButtonListener);
            mChangePhoneBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 로그인했다는 인텐트를 보낸다.
    */
    private void broadcastLoginActionIntent(){
        // Receivers must register for exactly this action string to be told that a login happened.
        Intent intent = new Intent("com.obrara.ovjet.action.login");
        sendBroadcast(intent);
    }
}
