/*
 * Verifies the user's phone number in two steps: asking the server to send a code to the typed
 * number, then checking the typed code. Both buttons share mButtonListener. Until the EULA box is
 * ticked it only shows a toast. Once ticked, it disables every control through btnStateChange and
 * sends a NetworkManager request with mNetworkListener as the callback. That listener turns the
 * returned task name into a control state, a toast or a dialog built in onCreateDialog. On a
 * verified code the shared UserInfo is flagged, and the success dialog closes the activity, first
 * opening FindFriendListViewActivity when EXTRA_TYPE was FIND_FRIEND_AUTH.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.ClearableEditText;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.FButton;
import com.obrara.ovjet.widget.FCheckBox;
import com.obrara.ovjet.widget.FTextView;

/**
 * 전화번호 인증
 *
 */
public class ContactNumberAuthActivity extends BaseActivity {
    private static final String TAG = ContactNumberAuthActivity.class.getSimpleName();
    public static final String EXTRA_TYPE = "ExtraSearchType"; // 친구찾기(Contact) 타입
    public static final String EXTRA_KEYWORD = "ExtraKeyword";

    // 친구 찾기 타입
    public static final int FIND_FRIEND_AUTH = 1; // 찾기, 목록
    /**
     * Values read from EXTRA_TYPE; only FIND_FRIEND_AUTH changes what happens after a successful
     * verification.
     */
    public static final int SIGNUP_AUTH = 2; // 회원가입 인증
    // Request Code
    public static final int REQUEST_CODE_SIGNUP = 100;

    /**
     * Dialog ids passed to showDialog and to CustomAlertDialogBuilder, and switched on in
     * onCreateDialog.
     */
    private static final int DIALOG_UNEQUAL_AUTH_FAIL = 1; //인증번호 입력 실패
    private static final int DIALOG_UNEQUAL_AUTH_SUCCESS = 2; //인증번호 입력 성공
    private static final int DIALOG_REQ_TEL_AUTH_FAIL = 3; //인증번호 요청 실패
    private static final int DIALOG_REQ_TEL_AUTH_SUCCESS = 4; //인증번호 요청 성공

    private Intent intent;
    /**
     * Defaults to 0 when the extra is absent, which matches neither type, so success then just
     * closes the activity.
     */
    private int mSearchType; //친구찾기(Contact) 타입

    ClearableEditText mInputPhoneNumber;
    ClearableEditText mInputAuthNumber;
    FButton mSendAuthNumberBtn;
    FButton mConfirmAuthNumberBtn;
    FTextView mEulaGuideText;
    FCheckBox mEulaCheckBox;
    RelativeLayout mBottomBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_number_auth_activity_layout);
        // initWidget looks views up with findViewById, so it must run after setContentView.
        initWidget();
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

    /**
     * Reads the search type, binds the views and starts in the phone-entry step: the phone field
     * and send button are active, and the code field and confirm button are not.
     */
    private void initWidget() {
        intent = getIntent();
        mSearchType = intent.getIntExtra(EXTRA_TYPE, 0);

        mInputPhoneNumber = (ClearableEditText) findViewById(R.id.InputPhoneNumber);
        mInputAuthNumber = (ClearableEditText) findViewById(R.id.InputAuthNumber);
        mSendAuthNumberBtn = (FButton) findViewById(R.id.SendAuthNumberBtn);
        mConfirmAuthNumberBtn = (FButton) findViewById(R.id.ConfirmAuthNumberBtn);
        mEulaGuideText = (FTextView) findViewById(R.id.EulaGuideText);
        mEulaCheckBox = (FCheckBox) findViewById(R.id.EulaCheckBox);
        mSendAuthNumberBtn.setOnClickListener(mButtonListener);
        mConfirmAuthNumberBtn.setOnClickListener(mButtonListener);

        // The four flags are, in order: phone field, send button, code field, confirm button.
        btnStateChange(true, true, false, false); //초기 버튼 상태

        // LinkMovementMethod makes links inside the guide text respond to taps.
        mEulaGuideText.setMovementMethod(LinkMovementMethod.getInstance());
        
        // The dev flag from shared preferences selects a separate guide string.
        if(SharedPreferenceManager.getInstance().isDev())
        	mEulaGuideText.setText(R.string.find_friend_contact_number_auth_guide_text_2_2_dev);
        else
        	mEulaGuideText.setText(R.string.find_friend_contact_number_auth_guide_text_2_2);

        mEulaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches reset to the phone-entry step, so toggling the box after a code
                // was sent disables code entry again.
                if (isChecked) {
                    btnStateChange(true, true, false, false);
                } else {
                    btnStateChange(true, true, false, false);
                }
            }
        });

        // The CreateBtn bar from the layout is hidden here; its listener only shows a toast.
        mBottomBtn = (RelativeLayout)findViewById(R.id.CreateBtn);
        mBottomBtn.setVisibility(View.GONE);
        mBottomBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ToastManager.getInstance().show("확인버튼", 0);
            }
        });
    }

    private View.OnClickListener mButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The EULA check gates both buttons before either one is identified.
            if(!mEulaCheckBox.isChecked()) {
                ToastManager.getInstance().show(R.string.find_friend_contact_number_auth_input_message, 0);
            } else {
                if (v.getId() == R.id.SendAuthNumberBtn) {
                    // Only emptiness is checked; the number is sent as typed.
                    if(mInputPhoneNumber.getText().toString().length() > 0) {
                        // All controls stay locked while the request is in flight, so repeated
                        // taps cannot send it again; the network callback or a dialog button
                        // restores them.
                        btnStateChange(false, false, false, false);
                        NetworkManager.getInstance().reqTelAuthKey(mNetworkListener, mInputPhoneNumber.getText().toString());
                        showIndicator();
                    } else {
                        ToastManager.getInstance().show(R.string.find_friend_contact_number_auth_edit_hint1, 0);
                    }
                } else if (v.getId() == R.id.ConfirmAuthNumberBtn) {
                    if (mInputAuthNumber.getText().toString().length() > 0) {
                        btnStateChange(false, false, false, false);
                        NetworkManager.getInstance().reqVerifyTelAuthKey(mNetworkListener, mInputAuthNumber.getText().toString());
                        showIndicator();
                    } else {
                        ToastManager.getInstance().show(R.string.find_friend_contact_number_auth_edit_hint2, 0);
                    }
                }
            }
        }
    };

    /**
     * Fields are toggled with setEnabled and buttons with setClickable, so a blocked button keeps
     * its look but ignores taps.
     */
    private void btnStateChange(boolean sPhoneInput, boolean sPhoneSendBtn, boolean sAuthNumInput, boolean sAuthSendBtn) {
        mInputPhoneNumber.setEnabled(sPhoneInput);
        mSendAuthNumberBtn.setClickable(sPhoneSendBtn);
        mInputAuthNumber.setEnabled(sAuthNumInput);
        mConfirmAuthNumberBtn.setClickable(sAuthSendBtn);
    }

    /**
     * The outcome is chosen from taskName alone; retCode and the parser are not read here.
     */
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {

        @Override
        public void onProgress(DataParser task, int progress) {
        }

        @Override
        public void onNetworkEvent(String taskName, int retCode, DataParser task) {
            // After a code is sent, the send button takes the confirm button's current width and
            // new text, and all four controls are unlocked so the user can type the code or send
            // again.
            if(taskName == "RequestTelAuthKeySuccess") {
                final int btnSize = mConfirmAuthNumberBtn.getWidth();
                mSendAuthNumberBtn.setWidth(btnSize);
                mSendAuthNumberBtn.setText(getString(R.string.find_friend_contact_number_auth_btn_text3));

                hideIndicator();
                mInputPhoneNumber.hideKeyboard();
                ToastManager.getInstance().show(R.string.find_friend_contact_number_auth_send_success_alert_text, 1);
                btnStateChange(true, true, true, true);
            } else if(taskName == "RequestTelAuthKeyFail") {
                mSendAuthNumberBtn.setText(getString(R.string.find_friend_contact_number_auth_btn_text3));
                hideIndicator();
                mInputPhoneNumber.hideKeyboard();
                ToastManager.getInstance().show(R.string.find_friend_contact_number_auth_send_fail_alert_text, 1);
                btnStateChange(true, true, false, false);
            } else if (taskName == "VerifyTelAuthKeySuccess") {
                // The flag is set on the shared UserInfo before the dialog appears, so it stays
                // set however the dialog is left.
                UserInfo.getInstance().setTel(true);
                hideIndicator();
                showDialog(DIALOG_UNEQUAL_AUTH_SUCCESS);
            } else if (taskName == "VerifyTelAuthKeyFail") {
                // On a wrong code every control stays locked until one of the failure dialog's
                // buttons runs.
                hideIndicator();
                showDialog(DIALOG_UNEQUAL_AUTH_FAIL);
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_UNEQUAL_AUTH_FAIL:
                RelativeLayout AuthFrame = new RelativeLayout(this);

                FTextView AuthText = new FTextView(this);
                AuthText.setTextColor(Color.BLACK);
                AuthText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.3f);
                LayoutParams EulaParmas = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                EulaParmas.addRule(RelativeLayout.CENTER_IN_PARENT);
                AuthText.setLayoutParams(EulaParmas);

                AuthFrame.addView(AuthText);
                AuthText.setText(R.string.find_friend_contact_number_auth_unequal_fail_alert_text);

                dialog = new CustomAlertDialogBuilder(this, DIALOG_UNEQUAL_AUTH_FAIL)
                        .setTitle(R.string.find_friend_contact_number_auth_take).setView(AuthFrame)
                        .setPositiveButton(R.string.find_friend_contact_number_auth_resend, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_UNEQUAL_AUTH_FAIL);
                                // Resend asks for a new code for the number still in the field;
                                // controls stay locked until the callback. With an empty field it
                                // shows a hint and unlocks everything instead.
                                if(mInputPhoneNumber.getText().toString().length() > 0) {
                                    NetworkManager.getInstance().reqTelAuthKey(mNetworkListener, mInputPhoneNumber.getText().toString());
                                    showIndicator();
                                } else {
                                    ToastManager.getInstance().show(R.string.find_friend_contact_number_auth_edit_hint1, 0);
                                    btnStateChange(true, true, true, true);
                                }
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_UNEQUAL_AUTH_FAIL);
                                // Cancelling unlocks all four controls so the user can retype the
                                // code or send again.
                                btnStateChange(true, true, true, true);
                            }
                        })
                        .create();
                break;

            case DIALOG_UNEQUAL_AUTH_SUCCESS:
                RelativeLayout AuthSucFrame = new RelativeLayout(this);

                FTextView AuthSucText = new FTextView(this);
                AuthSucText.setTextColor(Color.BLACK);
                AuthSucText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.3f);
                LayoutParams EulaSucParmas = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                EulaSucParmas.addRule(RelativeLayout.CENTER_IN_PARENT);
                AuthSucText.setLayoutParams(EulaSucParmas);

                AuthSucFrame.addView(AuthSucText);
                AuthSucText.setText(R.string.find_friend_contact_number_auth_unequal_success_alert_text);

                dialog = new CustomAlertDialogBuilder(this, DIALOG_UNEQUAL_AUTH_SUCCESS)
                        .setTitle(R.string.find_friend_contact_number_auth_take).setView(AuthSucFrame)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_UNEQUAL_AUTH_SUCCESS);
                                // Locks the screen before leaving, then closes the activity
                                // whatever the search type was.
                                btnStateChange(false, false, false, false);
                                if(mSearchType == FIND_FRIEND_AUTH) { //FindFriend 형식에서 넘어온 경우
                                    Intent intent = new Intent(ContactNumberAuthActivity.this, FindFriendListViewActivity.class);
                                    intent.putExtra(EXTRA_TYPE, FIND_FRIEND_AUTH);
                                    startActivity(intent);
                                }
                                finish();
                            }
                        })
                        .create();
                break;

            case DIALOG_REQ_TEL_AUTH_FAIL:
                RelativeLayout ReqAuthFrame = new RelativeLayout(this);

                FTextView ReqEulaText = new FTextView(this);
                ReqEulaText.setTextColor(Color.BLACK);
                ReqEulaText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.3f);
                LayoutParams ReqEulaParmas = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                ReqEulaParmas.addRule(RelativeLayout.CENTER_IN_PARENT);
                ReqEulaText.setLayoutParams(ReqEulaParmas);

                ReqAuthFrame.addView(ReqEulaText);
                ReqEulaText.setText(R.string.find_friend_contact_number_auth_send_fail_alert_text);

                dialog = new CustomAlertDialogBuilder(this, DIALOG_REQ_TEL_AUTH_FAIL)
                        .setTitle(R.string.find_friend_contact_number_auth_take).setView(ReqAuthFrame)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_REQ_TEL_AUTH_FAIL);
                                // Puts the screen back into the phone-entry step.
                                btnStateChange(true, true, false, false);
                            }
                        })
                        .create();
                break;

            case DIALOG_REQ_TEL_AUTH_SUCCESS:
                RelativeLayout ReqAuthSFrame = new RelativeLayout(this);

                FTextView ReqAuthSText = new FTextView(this);
                ReqAuthSText.setTextColor(Color.BLACK);
                ReqAuthSText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.3f);
                LayoutParams ReqAuthParmas = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                ReqAuthParmas.addRule(RelativeLayout.CENTER_IN_PARENT);
                ReqAuthSText.setLayoutParams(ReqAuthParmas);

                ReqAuthSFrame.addView(ReqAuthSText);
                ReqAuthSText.setText(R.string.find_friend_contact_number_auth_send_success_alert_text);

                dialog = new CustomAlertDialogBuilder(this, DIALOG_REQ_TEL_AUTH_SUCCESS)
                        .setTitle(R.string.find_friend_contact_number_auth_take).setView(ReqAuthSFrame)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_REQ_TEL_AUTH_SUCCESS);
                                // Unlocks both steps, the same state as after a successful send.
                                btnStateChange(true, true, true, true);
                            }
                        })
                        .create();
                break;

            default:
                // Ids not handled here are passed to the base implementation.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

}
