/*
 * Shows the registration screen for the item whose id comes in the launching intent, with one of
 * three layouts chosen by the verification state string. "pending" shows a form to pick a type and
 * enter a description, "rejected" shows a rejection notice with a retry button, and any other
 * value shows a registered notice with a cancel button. Register and cancel requests go through
 * NetworkManager with mNetworkListener as the callback, which hides the progress indicator, shows
 * a toast and, on success, finishes with RESULT_OK. initTypeList must fill the type list before
 * initView reads it.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.FTextView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.NamedEditText;

import java.util.ArrayList;

public class ObjectRegistrationActivity extends BaseActivity {
    private static final String TAG = ObjectRegistrationActivity.class.getSimpleName();
    
    /**
     * EXTRA_ID and EXTRA_VERIFICATION are read in onCreate; EXTRA_REQUESTED goes into the result
     * intent, true after a successful register and false after a successful cancel.
     */
    public static final String EXTRA_ID = "ExtraId";
    public static final String EXTRA_REQUESTED = "ExtraRequested";
    public static final String EXTRA_VERIFICATION = "ExtraVerification";

    private static final int DIALOG_TYPE = 1;
    
    /**
     * An mId of 0 counts as missing; mVerification is matched case-insensitively against "pending"
     * and "rejected", and any other value is treated as registered.
     */
    private int mId;
    private String mVerification;

    private ArrayList<String> mReportTypeList = new ArrayList<String>();
    /**
     * Index into mReportTypeList for the chosen type; it starts at the last entry, the one that
     * needs a description.
     */
    private int mTypeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mId = intent.getIntExtra(EXTRA_ID, 0);
        mVerification = intent.getStringExtra(EXTRA_VERIFICATION);
        // 0 is also what getIntExtra returns when the extra is absent, so a launch without an id
        // finishes before any layout is set.
        if (mId == 0) {
            finish();
        } else {
            setContentView(R.layout.object_registration_activity_layout);
            // Must run before initView, because the pending branch shows the last list entry as
            // the default name.
            initTypeList();
            initView();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Starts analytics tracking for this screen; onStop ends it, so the pair brackets the
        // visible period.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    private void initTypeList() {
        mReportTypeList.add(getString(R.string.object_regi_type_1));
        mReportTypeList.add(getString(R.string.object_regi_type_2));
        mReportTypeList.add(getString(R.string.object_regi_type_3));
        mReportTypeList.add(getString(R.string.object_regi_type_4));
        // Four entries give a default index of 3, the type registerObject treats as needing a
        // description.
        mTypeIndex = mReportTypeList.size() - 1;
    }

    private void initView() {
        ((HeaderView)findViewById(R.id.Header)).setOnButtonListener(mHeaderListener);
        
        // The notice is set only when an email is known, and only the email part of the formatted
        // text is colored black.
        if (UserInfo.getInstance().getUserEmail() != null) {
            String email = getString(R.string.object_regi_result, UserInfo.getInstance().getUserEmail());
            SpannableString str = new SpannableString(email);
            SpannableStringUtil.setColorSpan(str, UserInfo.getInstance().getUserEmail(), getResources().getColor(R.color.black));
            ((TextView)findViewById(R.id.EmailNoti)).setText(str);
        }

        if (mVerification.equalsIgnoreCase("pending")) {
            ((NamedEditText)findViewById(R.id.Name)).setVisibility(View.VISIBLE);
            ((NamedEditText)findViewById(R.id.Description)).setVisibility(View.VISIBLE);
            // Pending branch: show the input form and hide the registered and rejected views.
            findViewById(R.id.Registered).setVisibility(View.GONE);
            ((NamedEditText)findViewById(R.id.Name)).setContent(mReportTypeList.get(mReportTypeList.size() - 1));
            ((NamedEditText)findViewById(R.id.Name)).setOnClickListener(mButtonListener);
            ((ImageView)findViewById(R.id.RegiIcon)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.CancelBtn)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.RegisterBtn)).setVisibility(View.VISIBLE);
            findViewById(R.id.RejectDesc).setVisibility(View.GONE);
            // In this branch only the register button is wired; the cancel button is hidden.
            findViewById(R.id.RegisterBtn).setOnClickListener(mButtonListener);
        } else if (mVerification.equalsIgnoreCase("rejected")) {
            ((NamedEditText)findViewById(R.id.Name)).setVisibility(View.GONE);
            ((NamedEditText)findViewById(R.id.Description)).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.RegiIcon)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.RegiTitle)).setText(R.string.object_regi_reject_title);            
            findViewById(R.id.Registered).setVisibility(View.VISIBLE);
            findViewById(R.id.RejectDesc).setVisibility(View.VISIBLE);   
            // In the rejected branch the cancel button serves as "retry", and its handler checks
            // mVerification instead of sending a request.
            findViewById(R.id.CancelBtn).setOnClickListener(mButtonListener);        
            ((TextView)findViewById(R.id.RegisterBtn)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.CancelBtn)).setText(R.string.object_regi_request_retry);
        } else {
            ((NamedEditText)findViewById(R.id.Name)).setVisibility(View.GONE);
            ((NamedEditText)findViewById(R.id.Description)).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.RegiIcon)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.RegiTitle)).setText(R.string.object_regi_registered);            
            findViewById(R.id.Registered).setVisibility(View.VISIBLE);
            findViewById(R.id.RejectDesc).setVisibility(View.GONE);   
            // Here mVerification is neither pending nor rejected, so this button sends a cancel
            // request.
            findViewById(R.id.CancelBtn).setOnClickListener(mButtonListener);        
            ((FTextView)findViewById(R.id.RegisterBtn)).setVisibility(View.GONE);
            ((FTextView)findViewById(R.id.CancelBtn)).setText(R.string.object_regi_cancel);
        }
    }
    
    /**
     * Dispatches by view id: Name opens the type chooser, CancelBtn retries or cancels depending
     * on state, and RegisterBtn validates and submits.
     */
    private View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.Name) {
                showDialog(DIALOG_TYPE);
            } else if (v.getId() == R.id.CancelBtn) {
                // A rejected request goes back to the input form for a retry
                if (mVerification.equalsIgnoreCase("rejected")) {
                    mVerification = "pending";
                    // After the rerun, the pending branch hides the cancel button, so this retry
                    // path cannot fire again from the form.
                    initView();
                } else {
                    // The indicator stays up until mNetworkListener receives a cancel success or
                    // fail event.
                    showIndicator();
                    NetworkManager.getInstance().reqCancelRegisterObject(mNetworkListener, mId, null);
                }
            } else if (v.getId() == R.id.RegisterBtn) {
                registerObject();
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        // Cancels requests tied to mNetworkListener before the activity is torn down.
        NetworkManager.getInstance().cancelRequest(mNetworkListener);
        super.onDestroy();
    }
    
    private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {
        @Override
        public void onRightButtonClick(HeaderView view) {
        }
        
        @Override
        public void onLeftButtonClick(HeaderView view) {
            // Back finishes without setting a result, so the caller does not get RESULT_OK.
            finish();
        }
    };
    
    /**
     * Builds the type chooser for each showDialog(DIALOG_TYPE). Both handlers call removeDialog,
     * so the next open builds it again. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_TYPE:
            dialog = new CustomAlertDialogBuilder(this, id)
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(DIALOG_TYPE);
                        }
                    }).setContentStringArray(mReportTypeList, true, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            removeDialog(DIALOG_TYPE);
                            // Stores the picked row; for example, choosing row 0 sets mTypeIndex
                            // to 0 and makes the description optional in registerObject.
                            mTypeIndex = position;
                            ((NamedEditText)findViewById(R.id.Name)).setContent(mReportTypeList.get(mTypeIndex));
                        }
                    })
                    .create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }
    
    private void registerObject() {
        // Only the last type (index 3 of 4) requires a non-empty description; any other index
        // submits even when the description is empty.
        if (mTypeIndex == mReportTypeList.size() - 1 && ((NamedEditText)findViewById(R.id.Description)).getContent().length() == 0) {
            ToastManager.getInstance().show(R.string.object_regi_input_desc, Toast.LENGTH_SHORT);
        } else {
            showIndicator();
            // Sends the type's display label, not its index, together with the description text.
            NetworkManager.getInstance().reqRegisterObject(mNetworkListener, mId, mReportTypeList.get(mTypeIndex), ((NamedEditText)findViewById(R.id.Description)).getContent(), null);
        }
    }
    
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
        @Override
        public void onProgress(DataParser parser, int progress) {
        }
        
        @Override
        public void onNetworkEvent(String type, int error, DataParser parser) {
            // Success events set a result and finish; fail events only hide the indicator and
            // toast, which leaves the screen open for another try.
            if (type == "RegisterObjectSuccess") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.object_regi_register_success, Toast.LENGTH_SHORT);
                
                Intent intent = new Intent();
                intent.putExtra(EXTRA_REQUESTED, true);
                setResult(RESULT_OK, intent);
                finish();
            } else if (type == "RegisterObjectFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.object_regi_register_fail, Toast.LENGTH_SHORT);
            } else if (type == "CancelRegisterSuccess") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.object_regi_cancel_success, Toast.LENGTH_SHORT);
                
                Intent intent = new Intent();
                intent.putExtra(EXTRA_REQUESTED, false);
                setResult(RESULT_OK, intent);
                finish();
            } else if (type == "CancelRegisterFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.object_regi_cancel_fail, Toast.LENGTH_SHORT);
            }
        }
    };
}
