/*
 * Posts a "tagin" for a target object taken from the launching intent. The post carries a message
 * with a live character counter, an optional image that FrameImageView uploads in the background,
 * a tag chosen on a search screen, an optional stamp and toggles for forwarding to twitter, me2day
 * and facebook. onCreate reads the target, builds the widgets and asks NetworkManager for tagin
 * info; the reply fills mParser with a stamp and a list of linked services, which decide the stamp
 * and link button states. The header's right button calls postTagin, which validates the input and
 * sends it, and the one shared mNetworkListener handles the replies to both requests by their
 * state string. Sub-screens report back through onActivityResult, keyed by the REQ_CODE constants,
 * and the toggle states are copied into SharedPreferenceManager in finish.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.camera.CameraReflect;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.Stamp;
import com.obrara.ovjet.data.Tag;
import com.obrara.ovjet.data.TagInMessage;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.TaginInfoParser;
import com.obrara.ovjet.parser.TaginParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.DownloadImageView;
import com.obrara.ovjet.widget.FrameImageView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.SlideAddrBar;

import java.util.ArrayList;

import org.json.JSONArray;

public class TaginActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them to tell
     * image, tag, stamp and service-link results apart.
     */
    private static final int REQ_CODE_ACTIVITY_CAMERA = 1;
    private static final int REQ_CODE_ACTIVITY_TAG = 2;
    private static final int REQ_CODE_ACTIVITY_STAMP = 3;
    private static final int REQ_CODE_ACTIVITY_LINK = 4;

    /**
     * Dialog ids for showDialog and onCreateDialog; postTagin calls showDialog(2), which is the
     * value of DIALOG_IMAGE_UPLOAD_FAIL.
     */
    private static final int DIALOG_IMAGE = 1;
    private static final int DIALOG_IMAGE_UPLOAD_FAIL = 2;

    private static final String TAG = TaginActivity.class.getSimpleName();
    /**
     * Intent key for the ObjectBriefInfo parcelable that loadIntentData reads as the tagin target.
     */
    public static final String EXTRA_TARGET = "ExtraTarget";
    /**
     * Has the same literal as the key onActivityResult reads the chosen Tag from.
     */
    public static final String EXTRA_TAG = "ExtraTag";

    public static final int TYPE_PLACE = 0;
    public static final int TYPE_STAR = 1;

    /**
     * Values of the "ExtraFrom" int extra. With FROM_ACTI_MAIN a successful post opens the object
     * info screen; any other value ends this screen with RESULT_OK.
     */
    public static final int FROM_ACTI_NONE = 0;
    public static final int FROM_ACTI_MAIN = 1;

    /**
     * Target of the tagin. If the intent has no EXTRA_TARGET it stays null, and then neither the
     * info request nor the header post runs.
     */
    private ObjectBriefInfo mObject;

    private FrameImageView mImage;
    private TextView       mCountText;
    private TextView       mTagText;

    private Button         mTagBtn;
    private Button         mCameraBtn;
    private Button         mStampBtn;
    private Button         mTwitterBtn;
    private Button         mMe2DayBtn;
    private Button         mFacebookBtn;

    private SlideAddrBar   mSlideAddrBar;
    private EditText       mTextInput;
    private DownloadImageView mStampImageView;
    /**
     * Rebuilt on every text change to feed the counter label.
     */
    private StringBuffer       mCountSb;

    private int       mFromActivity;

    /**
     * Filled by the tagin info request with mStamp and mThirdParty; the stamp screen result also
     * replaces mStamp, so it holds the currently chosen stamp.
     */
    private TaginInfoParser mParser   = new TaginInfoParser();
    /**
     * Parser for the reply to the reqTagIn post request.
     */
    private TaginParser mTaginParser = new TaginParser();

    /**
     * Brief info of the logged-in user, used only for the profile icon in initWidgets.
     */
    private ObjectBriefInfo mUserInfo;
    /**
     * Set from ObjectBriefInfo.isStar(); it switches the input hint and the address bar to star
     * mode.
     */
    private boolean         mIsStar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: loadIntentData sets mObject and mIsStar and loadUserInfo sets mUserInfo
        // before initWidgets reads them, and the widgets must exist before reqTaginInfo, whose
        // reply changes the link and stamp buttons.
        softInputAdjustPan();
        loadIntentData();
        loadUserInfo();
        initWidgets();
        reqTaginInfo();
        sendRevisionLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);

    }

    @Override
    protected void onStop() {
        TextPaint paint = new TextPaint();
        DynamicLayout dl = new DynamicLayout("base", paint, 0, Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Sends the checklocation broadcast only while UserLocationManager reports an enabled
     * provider; nothing is sent otherwise.
     */
    private void sendRevisionLocation() {
        if(UserLocationManager.getInstance().isProviderEnabled()) {
            sendBroadcast(new Intent("com.obrara.ovjet.action.checklocation"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests tied to mNetworkListener so no reply reaches this activity after it
        // is gone, then stops any image upload still running.
        NetworkManager.getInstance().cancelRequest(mNetworkListener);
        if (mImage != null)
            mImage.cancelUpload(0);

        super.onDestroy();
    }

    private void loadUserInfo() {
        mUserInfo = UserInfo.getInstance().getBriefInfo();
    }

    /**
     * Builds both dialogs. Each button handler calls removeDialog, so the next showDialog rebuilds
     * the dialog and the image menu reflects the current upload state.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_IMAGE:
            // Album and camera are always at positions 0 and 1. Delete is added at position 2
            // whenever an image exists, and retry follows it when that upload failed.
            ArrayList<String> buttons = new ArrayList<String>();
            buttons.add(getString(R.string.common_album));
            buttons.add(getString(R.string.common_camera));
            if (mImage.hasUploadImage() && !mImage.isUploadFailed()) {
                buttons.add(getString(R.string.common_delete));

            }else if (mImage.hasUploadImage() && mImage.isUploadFailed()) {
                buttons.add(getString(R.string.common_delete));
                buttons.add(getString(R.string.common_retry));
            }

            dialog = new CustomAlertDialogBuilder(this, DIALOG_IMAGE).setTitle(R.string.common_image)
            .setButtonArray(buttons, new CustomAlertDialogBuilder.ButtonClickListener() {
                @Override
                public void onClickButton(Dialog dialog, int position) {
                    removeDialog(DIALOG_IMAGE);
                    if (position == 0) {
                        Intent intent = new Intent(TaginActivity.this, CropPictureActivity.class);
                        startActivityForResult(intent, REQ_CODE_ACTIVITY_CAMERA);

                    }else if (position == 1) {
                        // Devices that support display orientation get CameraActivity; the others
                        // go to CropPictureActivity with ExtraFrom 2. Both return through
                        // REQ_CODE_ACTIVITY_CAMERA.
                        if (CameraReflect.supportDisplayOrientation()) {
                            Intent intent = new Intent(TaginActivity.this, CameraActivity.class);
                            startActivityForResult(intent, REQ_CODE_ACTIVITY_CAMERA);

                        }else {
                            Intent intent = new Intent(TaginActivity.this, CropPictureActivity.class);
                            intent.putExtra("ExtraFrom", 2);
                            startActivityForResult(intent, REQ_CODE_ACTIVITY_CAMERA);
                        }

                    }else if (position == 2) {
                        // Deleting cancels the upload and unselects the camera button, so
                        // postTagin no longer treats an image as attached.
                        mImage.cancelUpload(0);
                        mCameraBtn.setSelected(false);
                    }
                }

            }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(DIALOG_IMAGE);
                }

            }).create();
            break;

        case DIALOG_IMAGE_UPLOAD_FAIL:
            dialog = new CustomAlertDialogBuilder(this, DIALOG_IMAGE_UPLOAD_FAIL)
            .setTitle(R.string.common_notice)
            .setMessage(R.string.tagin_image_upload_fail)
            .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(DIALOG_IMAGE_UPLOAD_FAIL);
                    // OK sends the tagin without the image: postTagin(true) skips the upload
                    // checks and passes a null image url.
                    postTagin(true);
                }

            }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(DIALOG_IMAGE_UPLOAD_FAIL);
                }

            }).create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * A manager id of 0 means the object has no manager, so it never matches; otherwise the id
     * must equal the current user's id.
     */
    private boolean isBizManager() {
        return mObject != null && mObject.mBizManagerId != 0 && mObject.mBizManagerId == UserInfo.getInstance().getUserId();
    }

    private void reqTaginInfo() {
        // The indicator shown here is hidden by mNetworkListener on GetTaginInfoSuccess or
        // GetTaginInfoFail.
        if(mObject != null && mParser != null) {
            showIndicator();
            NetworkManager.getInstance().reqGetTaginInfo(mNetworkListener,
                    mObject.mId, mParser);
        }
    }

    /**
     * Reads the target object and the launch source. A locked object ends the screen with a toast
     * unless the current user is its business manager.
     */
    private void loadIntentData() {
        Intent intent = getIntent();

        if (intent.getParcelableExtra(EXTRA_TARGET) != null) {
            mObject = (ObjectBriefInfo) intent.getParcelableExtra(EXTRA_TARGET);
            mFromActivity = intent.getIntExtra("ExtraFrom",  FROM_ACTI_NONE);

            if (mObject == null) {
                ToastManager.getInstance().show(R.string.object_info_network_error,  0);
                finish();
            }

            if (mObject.isTaginLocked() && !isBizManager()) {
                ToastManager.getInstance().show(R.string.tagin_locked, 0);
                finish();
            }

            if (mObject.isStar()) {
                mIsStar = true;
            }
        }

    }

    private void initWidgets() {
        // The initial selected states below come from stored preferences. They can change after
        // the tagin info reply through enableLinkButton and refreshStamp.
        setContentView(R.layout.tagin_activity_layout);

        mImage      = (FrameImageView) findViewById(R.id.Image);
        mCountText = (TextView) findViewById(R.id.TextCount);
        mTagBtn     = (Button) findViewById(R.id.TagBtn);
        mCameraBtn = (Button) findViewById(R.id.CameraBtn);
        mStampBtn = (Button) findViewById(R.id.StampBtn);
        mTwitterBtn  = (Button) findViewById(R.id.TwitterBtn);
        mMe2DayBtn  = (Button) findViewById(R.id.Me2DayBtn);
        mFacebookBtn  = (Button) findViewById(R.id.FacebookBtn);

        mSlideAddrBar = (SlideAddrBar) findViewById(R.id.AddrBar);
        // Choosing a different object opens the object picker and closes this screen, so the
        // picker starts a fresh tagin.
        mSlideAddrBar.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTaginSelActivity();
                finish();
            }
        });

        HeaderView header = (HeaderView) findViewById(R.id.Header);
        header.setOnButtonListener(mHeaderListener);

        mCameraBtn.setOnClickListener(mButtonListener);
        mStampBtn.setOnClickListener(mButtonListener);
        mTagBtn.setOnClickListener(mButtonListener);
        mTwitterBtn.setOnClickListener(mButtonListener);
        mMe2DayBtn.setOnClickListener(mButtonListener);
        mFacebookBtn.setOnClickListener(mButtonListener);

        if(SharedPreferenceManager.getInstance().isTwitterOn()) {
            mTwitterBtn.setSelected(true);
        }
        if(SharedPreferenceManager.getInstance().isMe2DayOn()) {
            mMe2DayBtn.setSelected(true);
        }
        if(SharedPreferenceManager.getInstance().isFacebookOn()) {
            mFacebookBtn.setSelected(true);
        }
        if(SharedPreferenceManager.getInstance().isStampOn()) {
            mStampBtn.setSelected(true);
        }

        mStampImageView = (DownloadImageView)findViewById(R.id.StampImageView);

        mTagText    = (TextView) findViewById(R.id.TagText);
        mTextInput  = (EditText) findViewById(R.id.TextInput);
        mTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 400, for example "37 / 400" after 37
                // characters; 400 is only displayed here.
                mCountSb = new StringBuffer()
                .append(s.length())
                .append(" / ")
                .append(400);
                mCountText.setText(mCountSb);
            }
        });

        if (mObject != null) {
            if (mIsStar) {
                mTextInput.setHint(R.string.tagin_edit_star_text_hint);
                mSlideAddrBar.setStar(true);
                mSlideAddrBar.setText(mObject.getVisualName());
            }else {
                mSlideAddrBar.setText(mObject.getVisualName());
            }

            // The profile icon shows the current user's picture and is made non-clickable.
            if (mUserInfo != null) {
                ProfileImageView pv = (ProfileImageView) findViewById(R.id.Icon);
                pv.setImageUrl(mUserInfo.getDefaultImageIndex(), mUserInfo.getImageUrl());
                pv.setObject(mUserInfo.mType, mUserInfo.mId);
                pv.setClickable(false);
            }
        }

    }
    private void refresh() {
        refreshStamp();
    }

    /**
     * A stamp that is null or has id 0 counts as no stamp. Either way the button selection and the
     * stored stamp flag are set to match, so postTagin sends the stamp flag as it is shown.
     */
    private void refreshStamp() {
        if(mParser.mStamp != null && mParser.mStamp.mId != 0) {
            mStampImageView.setImageUrl(mParser.mStamp.mImage, 2);
            mStampBtn.setSelected(true);
            SharedPreferenceManager.getInstance().setStampOn(true);
        } else {
            mStampImageView.setImageUrl(null, 2);
            mStampBtn.setSelected(false);
            SharedPreferenceManager.getInstance().setStampOn(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For an image result, the returned Uri is turned into a file path before upload starts.
        if (requestCode == REQ_CODE_ACTIVITY_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (resultCode == RESULT_OK) {
                    if (data != null ) {
                        SmartLog.getInstance().i(TAG, data.getData().getPath());
                        String path = null;
                        // Content Uris are resolved through the "_data" column of the first row;
                        // when the query gives no cursor, the Uri's own path is used, as with a
                        // file Uri.
                        Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int idx = cursor.getColumnIndex("_data");
                            path = cursor.getString(idx);
                            cursor.close();
                            
                        }else {
                            path = data.getData().getPath();
                        }

                        if (path != null) {
                            // Upload starts at once in the background; postTagin later checks
                            // isUploadComplete or isUploadFailed before using the image url.
                            mImage.uploadImage(path);
                            mCameraBtn.setSelected(true);
                        }else {
                            SmartLog.getInstance().e(TAG, getResources().getString(R.string.tagin_image_fail));
                            mCameraBtn.setSelected(false);
                        }

                    }else {
                        SmartLog.getInstance().e(TAG, getResources().getString(R.string.tagin_image_fail));
                        mCameraBtn.setSelected(false);
                    }
                }
            }

        }else if (requestCode == REQ_CODE_ACTIVITY_TAG) {
            if (resultCode == RESULT_OK) {
                Tag tag = (Tag) data.getParcelableExtra("ExtraTag");
                
                // A missing tag or one without a name hides the tag label and clears the button;
                // postTagin sends the label text as the tag, so this also clears the tag.
                if (tag == null || tag.mName == null) {
                    mTagText.setText("");
                    mTagText.setVisibility(View.GONE);
                    mTagBtn.setSelected(false);
                }else {
                    mTagText.setText(tag.mName);
                    mTagText.setVisibility(View.VISIBLE);
                    mTagBtn.setSelected(true);
                }
            }

        }else if (requestCode == REQ_CODE_ACTIVITY_STAMP) {
            if (resultCode == RESULT_OK) {
                Stamp stamp = (Stamp) data.getParcelableExtra("ExtraStamp");
                // A null stamp result is stored as well, and refreshStamp then shows it as no
                // stamp.
                mParser.mStamp = stamp;
                refreshStamp();
            }
        }else if(requestCode == REQ_CODE_ACTIVITY_LINK) {
            if (resultCode == RESULT_OK) {
                // Service types 1, 2 and 3 match the codes startServiceLink sends: twitter, me2day
                // and facebook. Any other value is ignored.
                int serviceType = data.getIntExtra("ExtraType", -1);
                if (serviceType == 1) {
                    enableLinkButton("twitter");
                }else if (serviceType == 2) {
                    enableLinkButton("me2day");
                }else if (serviceType == 3) {
                    enableLinkButton("facebook");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startObjectActivity(int id, String type) {


    }

    /**
     * With exceptImage false, the checks run in order: a failed upload asks whether to post
     * without it, an unfinished upload asks the user to wait, and a post with no message, image or
     * tag is refused. With exceptImage true, only the tag or the message needs to be present.
     */
    private void postTagin(boolean exceptImage) {
        // The message is trimmed, so input of only spaces counts as empty: "   " gives length 0
        // and, with no image or tag, the post is refused.
        String msg = ((EditText) findViewById(R.id.TextInput))
        .getText().toString().trim();

        String image = null;
        String tag = "";

        if (!exceptImage) {
            if (mImage.isUploadFailed()) {
                showDialog(2);
                return;

            }else if (mImage.hasUploadImage() && !mImage.isUploadComplete()) {
                ToastManager.getInstance().show(R.string.tagin_wait_upload_image,
                        0);
                return;

            }else if (msg.length() == 0 && !mImage.hasUploadImage() && mTagText.getText().length() == 0) {
                ToastManager.getInstance().show(R.string.tagin_input_message,
                        0);
                return;
            }

            tag = mTagText.getText().toString();
            image = mImage.getUploadImageUrl();

        }else {
            // TextView.length() is the length of the tag label's text.
            if (mTagText.length() == 0 && msg.length() == 0) {
                ToastManager.getInstance().show(R.string.tagin_input_message,
                        0);
                return;
            }
            tag = mTagText.getText().toString();
        }

        showIndicator();

        // Lists the selected services as a JSON array string, for example ["twitter","facebook"]
        // when only those two buttons are selected.
        JSONArray send = new JSONArray();
        if (mTwitterBtn.isSelected()) {
            send.put("twitter");
        }
        if (mMe2DayBtn.isSelected()) {
            send.put("me2day");
        }
        if (mFacebookBtn.isSelected()) {
            send.put("facebook");
        }

        // The stamp is sent as a flag taken from the stamp button's selection and the client
        // string is always "Android"; the reply arrives as GetTimelineSuccess or GetTimelineFail.
        NetworkManager.getInstance().reqTagIn(mNetworkListener,
                mObject.mId, tag, msg,
                image, mStampBtn.isSelected(), "Android", send.toString(), mTaginParser);
    }

    private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {
        @Override
        public void onRightButtonClick(HeaderView view) {
            // Posting requires a target object, since the request uses mObject.mId.
            if (mObject != null)
                postTagin(false);
        }

        @Override
        public void onLeftButtonClick(HeaderView view) {

        }
    };

    private AdapterView.OnItemSelectedListener mSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    private View.OnClickListener mButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The camera and stamp buttons are matched by reference and the tag button by view id.
            // The social buttons are checked in a separate chain, so one click runs at most one
            // branch of each chain.
            if (v == mCameraBtn){
                showDialog(DIALOG_IMAGE);

            }else if (v.getId() == R.id.TagBtn) {
                Intent intent = new Intent(TaginActivity.this, TagSearchActivity.class);
                // The tag search is limited to this object by its id and category.
                intent.putExtra("ExtraType", "object");
                intent.putExtra("ExtraId", mObject.mId);
                intent.putExtra("ExtraCategory", mObject.mCategoryId);
                TaginActivity.this.startActivityForResult(intent, REQ_CODE_ACTIVITY_TAG);

            }else if (v == mStampBtn) {
                startStampListActivity();
            }
            
            if (v == mTwitterBtn) {
                checkTwitter();
            }else if (v == mMe2DayBtn) {
                checkMe2day();
            }else if (v == mFacebookBtn) {
                checkFacebook();
            }
        }
    };

    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
        @Override
        public void onProgress(DataParser source, int progress) {
        }

        @Override
        public void onNetworkEvent(String state, int error, DataParser source) {
            // Handles the replies to both requests: GetTimeline states for the tagin post and
            // GetTaginInfo states for the info request. Each branch hides the indicator.
            if (state == "GetTimelineSuccess") {
                hideIndicator();
                    // The success toast includes the object's name, and the refreshmetimedata
                    // broadcast lets other screens reload their timeline data.
                    ToastManager.getInstance().show(getString(R.string.tagin_success,
                     mObject.mName), 1);

                Intent intent = new Intent("com.obrara.ovjet.action.refreshmetimedata");
                Global.getApplicationContext().sendBroadcast(intent);

                if (FROM_ACTI_MAIN == mFromActivity) {
                    startNormalObjectInfoActivity();
                    TaginActivity.this.finish();
                } else {
                    TaginActivity.this.setResult(RESULT_OK);
                    TaginActivity.this.finish();
                }

            } else if (state == "GetTimelineFail") {
                // Error 413 is shown as the tagin-locked message and closes the screen. Other
                // failures keep the screen and its input open so the user can post again.
                if (NetworkManager.getInstance().getError() == 413) {
                    hideIndicator();
                    ToastManager.getInstance().show(R.string.tagin_locked, 1);
                    TaginActivity.this.finish();

                }else {
                    hideIndicator();
                    ToastManager.getInstance().show(R.string.tagin_fail, 1);
                }

            } else if (state == "GetTaginInfoSuccess") {
                hideIndicator();
                // The stamp from the info reply is also stored in UserInfo before refresh applies
                // it to this screen.
                UserInfo.getInstance().setStamp(mParser.mStamp);

                // 링크 활성화
                mTwitterBtn.setVisibility(View.VISIBLE);
                mMe2DayBtn.setVisibility(View.VISIBLE);
                mFacebookBtn.setVisibility(View.VISIBLE);

                // Each linked service named in the reply is marked linked, and its button takes
                // the stored on/off preference.
                for(String each : mParser.mThirdParty) {
                    enableLinkButton(each);
                }

                refresh();

            } else if (state == "GetTaginInfoFail") {
                hideIndicator();

                // 링크 비활성화
                mTwitterBtn.setVisibility(View.GONE);
                mMe2DayBtn.setVisibility(View.GONE);
                mFacebookBtn.setVisibility(View.GONE);

                // Even without info the stamp state is refreshed from mParser, so the stored stamp
                // flag matches what is shown.
                refresh();
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back goes through the overridden finish so that the toggle states are saved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        }else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Saves the three social toggles before closing. The null checks are needed because
     * loadIntentData can call finish before initWidgets has assigned the buttons.
     */
    @Override
    public void finish() {
        if(mTwitterBtn != null) {
            SharedPreferenceManager.getInstance().setTwitterOn(mTwitterBtn.isSelected());
        }

        if(mMe2DayBtn != null) {
            SharedPreferenceManager.getInstance().setMe2DayOn(mMe2DayBtn.isSelected());
        }

        if(mFacebookBtn != null) {
            SharedPreferenceManager.getInstance().setFacebookOn(mFacebookBtn.isSelected());
        }

        super.finish();
    }

    /**
     * Broadcasts the newtagin action with the message parcelled under "ExtraTagin".
     */
    private void broadcastNewMsg(TagInMessage newMsg) {
        Intent intent = new Intent("com.obrara.ovjet.action.newtagin");
        intent.putExtra("ExtraTagin", newMsg);
        sendBroadcast(intent);
    }

    /**
     * When turning on an account that UserInfo does not report as linked, the button stays
     * unselected and the link web page opens with type 3. On return, enableLinkButton sets the
     * selection from the stored flag.
     */
    private void checkFacebook() {
        // 토글
        if(mFacebookBtn.isSelected()) {
            mFacebookBtn.setSelected(false);
            SharedPreferenceManager.getInstance().setFacebookOn(false);
        }else {
            if(UserInfo.getInstance().getFacebook()) {
                mFacebookBtn.setSelected(true);
                SharedPreferenceManager.getInstance().setFacebookOn(true);
            } else {
                // 설정이 되지 않았으니, 설정하게 본다.
                startServiceLink(3);
            }
        }
    }

    /**
     * Same toggle as checkFacebook, using link type 1.
     */
    private void checkTwitter() {
        // 토글
        if(mTwitterBtn.isSelected()) {
            mTwitterBtn.setSelected(false);
            SharedPreferenceManager.getInstance().setTwitterOn(false);
        }else {
            if(UserInfo.getInstance().getTwitter()) {
                mTwitterBtn.setSelected(true);
                SharedPreferenceManager.getInstance().setTwitterOn(true);
            } else {
                // 설정이 되지 않았으니, 설정하게 본다.
                startServiceLink(1);
            }
        }
    }

    /**
     * Same toggle as checkFacebook, using link type 2.
     */
    private void checkMe2day() {
        // 토글
        if(mMe2DayBtn.isSelected()) {
            mMe2DayBtn.setSelected(false);
            SharedPreferenceManager.getInstance().setMe2DayOn(false);
        }else {
            if(UserInfo.getInstance().getMe2Day()) {
                mMe2DayBtn.setSelected(true);
                SharedPreferenceManager.getInstance().setMe2DayOn(true);
            } else {
                // 설정이 되지 않았으니, 설정하게 본다.
                startServiceLink(2);
            }
        }
    }

    /**
     * The type is echoed back as "ExtraType" and read in the REQ_CODE_ACTIVITY_LINK branch of
     * onActivityResult.
     */
    private void startServiceLink(int type) {
        Intent intent = new Intent(this, ServiceLinkWebActivity.class);
        intent.putExtra("ExtraType", type);
        startActivityForResult(intent, REQ_CODE_ACTIVITY_LINK);
    }

    /**
     * Marks the account linked in UserInfo but selects the button only if the stored preference is
     * on. Strings other than the three service names change nothing.
     */
    private void enableLinkButton(String type) {
        if(type.equals("twitter")) {
            UserInfo.getInstance().setTwitter(true);
            mTwitterBtn.setSelected(SharedPreferenceManager.getInstance().isTwitterOn());
        }else if(type.equals("me2day")) {
            UserInfo.getInstance().setMe2Day(true);
            mMe2DayBtn.setSelected(SharedPreferenceManager.getInstance().isMe2DayOn());
        }else if(type.equals("facebook")) {
            UserInfo.getInstance().setFacebook(true);
            mFacebookBtn.setSelected(SharedPreferenceManager.getInstance().isFacebookOn());
        }
    }
    private void startStampListActivity() {
        Intent intent = new Intent(getApplicationContext(), StampListActivity.class);
        startActivityForResult(intent, REQ_CODE_ACTIVITY_STAMP);
    }
    private void startTaginSelActivity() {
        Intent tagin = new Intent(getApplicationContext(), TaginSelectObjectActivity.class);
        startActivity(tagin);
    }

    /**
     * Opens the target object's info screen by its id with type "object"; used after a successful
     * post that started from the main screen.
     */
    private void startNormalObjectInfoActivity() {
        Intent intent = new Intent(TaginActivity.this, ObjectInfoActivity.class);
        intent.putExtra("ExtraObjType", "object");
        intent.putExtra("ExtraObjId", mObject.mId);
        startActivity(intent);
    }
}
