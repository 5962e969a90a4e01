/*
 * Lets a signed-in user leave the service after re-entering their password. The exit button checks
 * the password field against UserInfo and opens a confirmation dialog, whose OK button sends an
 * exile request through NetworkManager. mNetworkListener receives the outcome: on success it
 * switches the screen to an exited state, signs the user out and broadcasts a removal action; on
 * failure it shows a dialog or a toast. The mIsExiled flag is shared by the listener, the exit
 * button and the back key, and the pending request is cancelled in onDestroy.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.NamedEditText;

public class ServiceExitActivity extends BaseActivity {
    private static final String TAG = ServiceExitActivity.class.getSimpleName();

    /**
     * Dialog ids passed to showDialog and onCreateDialog; each OK or cancel handler calls
     * removeDialog so the next showDialog builds a fresh dialog.
     */
    private static final int DIALOG_CONFIRM = 1;
    private static final int DIALOG_PROHIBITED = 2;

    private NamedEditText mPassword;
    private TextView mContent;

    /**
     * Set only by a successful exile response; after that both the back key and the exit button go
     * to the main home activity instead of simply closing, because the user has already been
     * signed out.
     */
    private boolean mIsExiled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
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
    public void onBackPressed() {
        if (mIsExiled) {
            goMainHomeActivity();
        } else {
            finish();
        }
    }

    private void initView() {
        setContentView(R.layout.service_exit_activity_layout);
        mPassword = (NamedEditText) findViewById(R.id.Password);
        mContent = (TextView) findViewById(R.id.Content);

        findViewById(R.id.ExitBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ExitBtn) {
                    // Checks run in order: already exiled, empty password, wrong password, and
                    // only then the confirmation dialog, so no request is sent without a matching
                    // password.
                    if (mIsExiled) {
                        goMainHomeActivity();
                    } else if (mPassword.getContent().length() == 0) {
                        ToastManager.getInstance().show(R.string.etc_msg_input_password, 0);
                    } else if (!UserInfo.getInstance().checkPassword(mPassword.getContent())) {
                        ToastManager.getInstance().show(R.string.etc_msg_wrong_password, 0);
                    } else {
                        showDialog(DIALOG_CONFIRM);
                    }
                }
            }
        });

        // Builds the description and colours the part given by service_exit_desc_span red through
        // SpannableStringUtil.
        SpannableString sStr = new SpannableString(getString(R.string.service_exit_desc));
        String span = getString(R.string.service_exit_desc_span);
        SpannableStringUtil.setColorSpan(sStr, span, getResources().getColor(R.color.red));
        mContent.setText(sStr);
    }

    private void sendBroadcastRemoveIimelineData() {
        Intent intent = new Intent("com.obrara.ovjet.action.removetimelinenlogout");
        Global.getApplicationContext().sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request for this listener, so no callback reaches the views of a
        // destroyed activity.
        NetworkManager.getInstance().cancelRequest(mNetworkListener);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_CONFIRM:
                SpannableString sStr = new SpannableString(getString(R.string.service_exit_confirm));
                String span = getString(R.string.service_exit_confirm_span);
                SpannableStringUtil.setColorSpan(sStr, span, getResources().getColor(R.color.red));

                return new CustomAlertDialogBuilder(this, DIALOG_CONFIRM).setTitle(R.string.common_notice).setMessage(sStr)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_CONFIRM);
                                // The indicator stays up until mNetworkListener receives
                                // ExileSuccess or ExileFail and hides it.
                                showIndicator();

                                NetworkManager.getInstance().reqExile(mNetworkListener, null);
                            }
                        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_CONFIRM);
                            }
                        }).create();

            case DIALOG_PROHIBITED:
                // Not cancelable, so the user can only leave through OK, which sets result code 20
                // and closes the activity.
                return new CustomAlertDialogBuilder(this, DIALOG_PROHIBITED).setTitle(R.string.common_notice).setMessage(R.string.service_exit_prohibited, 3).setCancelable(false)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_PROHIBITED);

                                setResult(20);
                                finish();
                            }
                        }).create();

            default:
                break;
        }
        // Any other id falls through to the default handling.
        return super.onCreateDialog(id);
    }

    private NetworkEventListener mNetworkListener = new NetworkEventListener() {

        @Override
        public void onProgress(DataParser parser, int progress) {
        }

        @Override
        public void onNetworkEvent(String eventName, int shortEventType, DataParser parser) {
            // Success turns the screen into its exited state: new text, header left button image
            // cleared with 0, password field hidden and the exit button relabelled OK.
            if ("ExileSuccess".equals(eventName)) {
                hideIndicator();

                mContent.setText(R.string.service_exit_desc2);
                ((HeaderView) findViewById(R.id.Header)).setLeftBtnImage(0);
                mIsExiled = true;

                mPassword.setVisibility(View.GONE);
                ((Button) findViewById(R.id.ExitBtn)).setText(R.string.common_ok);

                // Sign-out and the broadcast run only after the UI switch; the broadcast goes out
                // through the application context rather than this activity.
                UserInfo.getInstance().signout();
                sendBroadcastRemoveIimelineData();

            } else if ("ExileFail".equals(eventName)) {
                hideIndicator();

                // A failure with shortEventType 306 shows the prohibited dialog; every other
                // failure only shows a toast and leaves the screen usable.
                if (shortEventType == 306) {
                    showDialog(DIALOG_PROHIBITED);
                } else {
                    ToastManager.getInstance().show(R.string.service_exit_fail, 0);
                }

            }

        }
    };
}
