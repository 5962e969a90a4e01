/*
 * Lets the user report a target passed as a parcelable, picking a reason, adding free text and,
 * for non-object targets, attaching a gallery image that FrameImageView uploads. Two parallel
 * lists hold display labels and server codes at matching positions, and mTypeIndex selects from
 * both. The report button runs report(), which validates and then opens a confirm dialog. Its OK
 * button sends either a user report with the image URL or an object report. mNetworkListener hides
 * the indicator and then either finishes or toasts a failure. Launching with REPORT_TYPE_TALK
 * preselects the talk reason and leaves the reason row without a click handler.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.FrameImageView;
import com.obrara.ovjet.widget.HeaderView;

import java.util.ArrayList;

public class ObjectReportActivity extends BaseActivity {
    private static final String TAG = ObjectReportActivity.class.getSimpleName();

    /**
     * EXTRA_TARGET carries the ObjectBriefInfo to report; EXTRA_TYPE carries one of the
     * REPORT_TYPE constants.
     */
    public static final String EXTRA_TARGET = "ExtraTarget";
    public static final String EXTRA_TYPE = "ExtraType";

    /**
     * REPORT_TYPE_OBJECT, the default when the extra is absent, lets the user choose a reason;
     * REPORT_TYPE_TALK fixes it.
     */
    public static final int REPORT_TYPE_OBJECT = 1;
    public static final int REPORT_TYPE_TALK = 2;

    /**
     * Request code for the gallery chooser, matched in onActivityResult.
     */
    private static final int ACTIVITY_CAMERA = 1;

    /**
     * Dialog ids used with showDialog and removeDialog.
     */
    private static final int DIALOG_TYPE = 1;
    private static final int DIALOG_CONFIRM = 2;
    private static final int DIALOG_IMAGE = 3;

    private ObjectBriefInfo mObject;
    private ArrayList<String> mReportTypeList = new ArrayList<String>();
    /**
     * Server codes aligned index for index with mReportTypeList; for example, index 2 is
     * "duplicated" for object targets and "badboy" for others.
     */
    private ArrayList<String> mReportServerTypeList = new ArrayList<String>();
    /**
     * -1 means no reason has been chosen; report() refuses to continue until one is picked.
     */
    private int mTypeIndex = -1;
    private FrameImageView mImage;

    private int mReportType = REPORT_TYPE_OBJECT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before the target check, so a missing target finishes an already
        // inflated screen.
        setContentView(R.layout.object_report_activity_layout);

        Intent intent = getIntent();
        mObject = intent.getParcelableExtra(EXTRA_TARGET);
        mReportType = intent.getIntExtra(EXTRA_TYPE, REPORT_TYPE_OBJECT);
        if (mObject == null) {
            finish();
        } else {
            initTypeList();
            initView();
        }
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

    private void initTypeList() {
        // Both branches add five labels and five codes, so the two lists always have the same size
        // and "etc" is always last, at index 4.
        mTypeIndex = -1;
        if (mObject.isObjectType()) {
            mReportTypeList.add(getString(R.string.object_report_type_loc));
            mReportTypeList.add(getString(R.string.object_report_type_close));
            mReportTypeList.add(getString(R.string.object_report_type_duplicate));
            mReportTypeList.add(getString(R.string.object_report_type_category));
            mReportTypeList.add(getString(R.string.object_report_type_etc));

            mReportServerTypeList.add("position");
            mReportServerTypeList.add("deleted");
            mReportServerTypeList.add("duplicated");
            mReportServerTypeList.add("category");
            mReportServerTypeList.add("etc");
        } else {
            mReportTypeList.add(getString(R.string.object_report_type_profile));
            mReportTypeList.add(getString(R.string.object_report_type_description));
            mReportTypeList.add(getString(R.string.object_report_type_badguy));
            // In this list "talk" sits at index 3, which is size - 2, the index initView uses in
            // talk mode.
            mReportTypeList.add(getString(R.string.object_report_type_talk));
            mReportTypeList.add(getString(R.string.object_report_type_etc));

            mReportServerTypeList.add("profile");
            mReportServerTypeList.add("description");
            mReportServerTypeList.add("badboy");
            mReportServerTypeList.add("talk");
            mReportServerTypeList.add("etc");
        }
    }

    private void initView() {
        ((HeaderView) findViewById(R.id.Header)).setOnButtonListener(mHeaderListener);

        ((TextView) findViewById(R.id.Name)).setText(mObject.getVisualName());

        // mImage is assigned only here, so it stays null if onCreate finished early; onDestroy
        // checks for that.
        mImage = (FrameImageView) findViewById(R.id.Image);
        // Object targets hide the image picker and show address or star info; other targets hide
        // the info block instead.
        if (mObject.isObjectType()) {
            mImage.setVisibility(View.GONE);
            if (mObject.isPOI()) {
                StringBuilder b = new StringBuilder();
                b.append(mObject.getFullAddress());
                // mCategory wins over category_name, and a value that is only whitespace counts as
                // empty.
                if (mObject.mCategory != null && mObject.mCategory.trim().length() > 0) {
                    b.append("\n").append(getString(R.string.common_category)).append(" : ").append(mObject.mCategory);
                } else if (mObject.category_name != null && mObject.category_name.trim().length() > 0) {
                    b.append("\n").append(getString(R.string.common_category)).append(" : ").append(mObject.category_name);
                }
                ((TextView) findViewById(R.id.Info)).setText(b.toString());
            } else if (mObject.isStar()) {
                ((TextView) findViewById(R.id.Info)).setText(getString(R.string.common_star));
            }
        } else {
            ((ViewGroup) findViewById(R.id.InfoBG)).setVisibility(View.GONE);
        }

        if (mReportType == REPORT_TYPE_TALK) {
            // The "talk" entry sits just before the trailing "etc" entry
            mTypeIndex = mReportTypeList.size() - 2;
            ((TextView) findViewById(R.id.Type)).setText(R.string.object_report_type_talk);
        } else {
            ((TextView) findViewById(R.id.Type)).setText(getString(R.string.object_report_select));
            // Only the selectable mode makes the reason row clickable, so in talk mode mTypeIndex
            // stays at size - 2.
            findViewById(R.id.TypeBg).setOnClickListener(mButtonListener);
        }
        // The image view gets a listener in both modes, but it is hidden for object targets.
        mImage.setOnClickListener(mButtonListener);

        ((TextView) findViewById(R.id.ReportBtn)).setOnClickListener(mButtonListener);
    }

    @Override
    protected void onDestroy() {
        if (mImage != null) {
            // Stops any image upload bound to this screen before teardown.
            mImage.cancelUpload(0);
        }
        super.onDestroy();
    }

    private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {
        @Override
        public void onRightButtonClick(HeaderView view) {
            // The right header button leaves for the main home screen instead of just closing this
            // one.
            goMainHomeActivity();
        }

        @Override
        public void onLeftButtonClick(HeaderView view) {
            finish();
        }
    };

    private View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // TypeBg opens the reason chooser. Tapping the image shows the options dialog if an
            // image is already attached, otherwise it goes straight to the gallery chooser.
            if (v.getId() == R.id.TypeBg) {
                showDialog(DIALOG_TYPE);
            } else if (v == mImage) {
                if (mImage.hasUploadImage()) {
                    showDialog(DIALOG_IMAGE);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.common_select_gallery)), ACTIVITY_CAMERA);
                }
            }
            
            // A separate check from the branch above; the report button matches neither TypeBg nor
            // mImage.
            if (v.getId() == R.id.ReportBtn) {
                report();
            }
        }
    };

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
                            // Stores the picked row and shows its label; picking "etc" (index 4)
                            // makes the comment required in report().
                            mTypeIndex = position;
                            ((TextView) findViewById(R.id.Type)).setText(mReportTypeList.get(mTypeIndex));
                        }
                    })
                    .create();
            break;
        case DIALOG_IMAGE:
            // Built fresh each time, because removeDialog discards it. Album is always present,
            // Delete is added when an image exists, and Retry is added only after a failed upload.
            ArrayList<String> list = new ArrayList<String>();
            list.add(getString(R.string.common_album));
            if (mImage.hasUploadImage() && !mImage.isUploadFailed()) {
                list.add(getString(R.string.common_delete));
            } else if (mImage.hasUploadImage() && mImage.isUploadFailed()) {
                list.add(getString(R.string.common_delete));
                list.add(getString(R.string.common_retry));
            }
            dialog = new CustomAlertDialogBuilder(this, DIALOG_IMAGE)
                    .setTitle(R.string.common_image)
                    .setButtonArray(list, new CustomAlertDialogBuilder.ButtonClickListener() {
                        @Override
                        public void onClickButton(Dialog d, int buttonIndex) {
                            removeDialog(DIALOG_IMAGE);
                            // The indexes follow the list order above, so index 2 (retry) can
                            // occur only when the upload failed.
                            if (buttonIndex == 0) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                startActivityForResult(Intent.createChooser(intent, getString(R.string.common_select_gallery)),
                                        ACTIVITY_CAMERA);
                            } else if (buttonIndex == 1) {
                                // Delete cancels the upload and shows the empty image drawable
                                // again.
                                mImage.cancelUpload(R.drawable.empty_img);
                            } else if (buttonIndex == 2) {
                                mImage.retryUpload();
                            }
                        }
                    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(DIALOG_IMAGE);
                        }
                    }).create();
            break;
        case DIALOG_CONFIRM:
            dialog = new CustomAlertDialogBuilder(this, DIALOG_CONFIRM)
                    .setMessage(R.string.object_report_confirm)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(DIALOG_CONFIRM);
                            
                            // Sends only when a reason is chosen; report() already blocks -1
                            // before this dialog opens.
                            if (mTypeIndex > -1) {
                                showIndicator();
                                // User reports pass the uploaded image URL; object reports send
                                // only the code and comment.
                                if (mObject.isUserType()) {
                                    NetworkManager.getInstance().reqReportUser(mNetworkListener, mObject.mId, null, null, null, 
                                            mReportServerTypeList.get(mTypeIndex), ((EditText)findViewById(R.id.Etc)).getText().toString(), mImage.getUploadImageUrl(), null);
                                } else {
                                    NetworkManager.getInstance().reqReportObject(mNetworkListener, mObject.mId, 
                                            mReportServerTypeList.get(mTypeIndex), ((EditText)findViewById(R.id.Etc)).getText().toString(), null);
                                }
                            }
                        }
                    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(DIALOG_CONFIRM);
                        }
                    }).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }
    
    private void report() {
        // The checks run in order: missing comment for "etc", failed upload, upload still running,
        // no reason chosen. For example, with mTypeIndex -1, no image and empty text, the first
        // test fails (-1 is not 4) and the select notice is shown.
        if (mTypeIndex == mReportTypeList.size() - 1 && ((EditText) findViewById(R.id.Etc)).getText().toString().length() == 0) {
            ToastManager.getInstance().show(R.string.tagin_report_input_comment, Toast.LENGTH_SHORT);
        } else if (mImage.isUploadFailed()) {
            ToastManager.getInstance().show(R.string.object_report_image_upload_fail, Toast.LENGTH_SHORT);
        } else if (mImage.hasUploadImage() && !mImage.isUploadComplete()) {
            ToastManager.getInstance().show(R.string.tagin_wait_upload_image, Toast.LENGTH_SHORT);
        } else if (mTypeIndex < 0) {
            ToastManager.getInstance().show(R.string.object_report_select_notice, Toast.LENGTH_SHORT);
        } else {
            showDialog(DIALOG_CONFIRM);
        }
    }

    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
        @Override
        public void onProgress(DataParser parser, final int progress) {
        }

        @Override
        public void onNetworkEvent(String type, int error, DataParser parser) {
            // On success the toast names the target and the screen finishes without setting a
            // result.
            if (type == "ReportUserSuccess" 
                    || type == "ReportObjectSuccess") {
                hideIndicator();
                ToastManager.getInstance().show(getString(R.string.object_report_success, mObject.getVisualName()),
                        Toast.LENGTH_LONG);
                finish();
            } else if (type == "ReportUserFail"
                    || type == "ReportObjectFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.object_report_fail, Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the gallery request; other codes pass straight to the superclass.
        if (requestCode == ACTIVITY_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (resultCode == RESULT_OK) {
                    // A null intent even with RESULT_OK is logged as an image failure and nothing
                    // is uploaded.
                    if (data == null) {
                        SmartLog.getInstance().e(TAG, getResources().getString(R.string.tagin_image_fail));
                    } else {
                        SmartLog.getInstance().i(TAG, data.getData().getPath());
                        String path = null;
                        // Resolve the picked content URI to a file path, falling back to the URI path
                        Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
                        if (cursor != null) {
                            @SuppressWarnings("deprecation")
                            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            if (idx >= 0 && cursor.moveToFirst()) {
                                path = cursor.getString(idx);
                            }
                            cursor.close();
                        } else {
                            // With no cursor at all, the URI's own path is used as the file path.
                            path = data.getData().getPath();
                        }
                        if (path != null) {
                            // Starts the upload; report() waits until isUploadComplete before it
                            // allows confirming.
                            mImage.uploadImage(path);
                        } else {
                            SmartLog.getInstance().e(TAG, getResources().getString(R.string.tagin_image_fail));
                        }
                    }
                }
            }
        }
        // Called for every request code after local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
