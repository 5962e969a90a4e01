/*
 * Runs one sign-up step that shows either popular objects or popular users in a slider and lets
 * the user follow the selected ones or skip. The "ExtraType" intent extra picks the step, and that
 * choice drives the adapter, the list request, the description texts, the follow request and the
 * next screen. The shared network listener turns each list response into brief infos and gives
 * them to the slider adapter; a follow response either moves on or shows a toast. The object step
 * relaunches this activity as the user step, and the user step opens the completion page,
 * finishing itself each time.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.InfiniteSliderAdapter;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.PopularObjectListParser;
import com.obrara.ovjet.parser.PopularUserListParser;
import com.obrara.ovjet.parser.RelationsParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.SearchSliderWidget;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class SignUpFollowPageActivity extends BaseActivity {
    /**
     * Dialog id passed to showDialog in skipAfterFollow, built in onCreateDialog and dropped again
     * with removeDialog when its OK button is pressed.
     */
    private static final int DIALOG_SELECT_OBJECT = 1;

    public static final int TYPE_OBJECT = 0;
    public static final int TYPE_USER = 1;
    /**
     * Read once in loadIntentData; every later branch on the step (slider setup, texts, follow
     * request, next screen) tests this value.
     */
    private int mType = TYPE_OBJECT; // 0: 보냐추천, 1:유저추천

    private InfiniteSliderAdapter mSliderAdapter;
    /**
     * Each request builds a new parser and stores it here, because the listener reads mResults
     * from this field rather than from the callback's data argument.
     */
    private PopularUserListParser mPOpUserParser;
    private RelationsParser mRelationsParser;
    private PopularObjectListParser mPopObjParser;
    private SearchSliderWidget mSlider;

    private TextView mNameDec;
    private TextView mDec1;
    private TextView mDec2;
    private TextView mDec3;
    private TextView mDec4;
    private TextView mFollowAndNextText;
    private ImageView mDecImg;

    /**
     * Brief infos from each successful list response are appended here, and the adapter is handed
     * the whole list each time, so the page dot count always equals the list size.
     */
    private ArrayList<ObjectBriefInfo> mBriefInfoList = new ArrayList<ObjectBriefInfo>();

    /**
     * One listener serves the list and follow requests alike, and onDestroy passes it to
     * cancelRequest to drop whatever is still pending for this screen.
     */
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
        public void onNetworkEvent(String action, int direction, DataParser data) {
            if ("GetPopularObjectSuccess".equals(action)) {
                // A success with null results leaves the slider as it was but still hides the
                // indicator; each branch hides the indicator shown when its request was made.
                if(null != mPopObjParser.mResults) {
                    for (BaseObject l : mPopObjParser.mResults) {
                        mBriefInfoList.add(l.getBriefInfo());
                    }
                    mSliderAdapter.setBriefData(mBriefInfoList);
                    mSlider.setPageDotCount(mBriefInfoList.size());
                }
                hideIndicator();
            } else if ("GetPopularObjectFail".equals(action)) {
                hideIndicator();
            } else if ("GetPopularUserSuccess".equals(action)) {
                if(null != mPOpUserParser.mResults) {
                    for (BaseObject l : mPOpUserParser.mResults) {
                        mBriefInfoList.add(l.getBriefInfo());
                    }
                    mSliderAdapter.setBriefData(mBriefInfoList);
                    mSlider.setPageDotCount(mBriefInfoList.size());
                }
                hideIndicator();
            } else if ("GetPopularUserFail".equals(action)) {
                hideIndicator();
            } else if (action == "FollowUserSuccess") {
                hideIndicator();
                skipNextPage();
            } else if (action == "FollowUserFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.object_info_follow_user_fail);
            } else if (action == "FollowObjectSuccess") {
                hideIndicator();
                skipNextPage();
            } else if (action == "FollowObjectFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.object_info_follow_network_fail);
            }
        }

        // Progress reports are ignored; only the final action strings in onNetworkEvent change the
        // screen.
        @Override
        public void onProgress(DataParser data, int total) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: mType must be loaded before setDescription and initSliderData branch on
        // it, and initWidgets must bind the views those two calls fill.
        softInputAdjustPan();
        loadIntentData();
        initWidgets();
        setDescription();
        initSliderData();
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
    protected void onDestroy() {
        // Cancelled before super.onDestroy so requests tied to this listener are dropped while the
        // activity is being torn down.
        NetworkManager.getInstance().cancelRequest(mNetworkListener);

        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // InitFunctions
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /** init functions */
    private void loadIntentData() {
        // With no extra the step defaults to TYPE_OBJECT, which makes the object step the entry
        // point of this flow.
        mType = getIntent().getIntExtra("ExtraType", TYPE_OBJECT);   // 0:보냐추천, 1:유저추천
    }

    private void initWidgets() {
        // The layout has to be set before any findViewById below, or every lookup would return
        // null.
        setContentView(R.layout.signup_follow_page_activity_layout);

        mNameDec = (TextView) findViewById(R.id.NameDec);
        mDec1 = (TextView) findViewById(R.id.Dec1);
        mDec2 = (TextView) findViewById(R.id.Dec2);
        mDec3 = (TextView) findViewById(R.id.Dec3);
        mDec4 = (TextView) findViewById(R.id.Dec4);
        mDecImg = (ImageView) findViewById(R.id.DecImg);
        mFollowAndNextText = (TextView) findViewById(R.id.FollowAndNextText);
        findViewById(R.id.FollowAndNextBtn).setOnClickListener(mBtnClickListener);
        findViewById(R.id.SkipBtn).setOnClickListener(mBtnClickListener);
        mSlider = (SearchSliderWidget) findViewById(R.id.SliderWidget);
        // The slider widget is reused here only as a carousel, so its search bar is hidden.
        mSlider.hideSearchBar();
        ViewUtil.fixBackgroundRepeatX(findViewById(R.id.WelcomeBg));
        ViewUtil.fixBackgroundRepeatXY(findViewById(R.id.WelcomeBotRepeat));
    }

    private void initSliderData() {
        // Each step gets its own adapter, header image and list request; a type other than the two
        // constants sets up no adapter and sends no request.
        if (TYPE_OBJECT == mType) {
            mSliderAdapter = new InfiniteSliderAdapter(this,
                    4);
            mSlider.setAdapter(mSliderAdapter);
            mDecImg.setImageResource(R.drawable.i_follow_object_str);
            reqPopularObjectData();
        } else if (TYPE_USER == mType) {
            mSliderAdapter = new InfiniteSliderAdapter(this,
                    5);
            mSlider.setAdapter(mSliderAdapter);
            mDecImg.setImageResource(R.drawable.i_follow_friend_str);
            reqPopularUserData();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // NetworkRequestFunctions
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /** network functions */
    private void reqPopularUserData() {
        mPOpUserParser = new PopularUserListParser();
        showIndicator();
        NetworkManager.getInstance().reqGetPopularUsers(mNetworkListener, mPOpUserParser);
    }

    private void reqPopularObjectData() {
        // When no location is known, the request below goes out with zero latitude and longitude
        // instead of being skipped.
        GeoPoint gp = UserLocationManager.getInstance().getLocation();
        mPopObjParser = new PopularObjectListParser();
        showIndicator();

        if (gp != null) {
            NetworkManager.getInstance().reqGetPopularObjectes(mNetworkListener
                    , UserLocationManager.getInstance().getLatitude()
                    , UserLocationManager.getInstance().getLongitude()
                    , false
                    , mPopObjParser);
        } else {
            NetworkManager.getInstance().reqGetPopularObjectes(mNetworkListener
                    , 0.0F
                    , 0.0F
                    , false
                    , mPopObjParser);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // ExtraFunctions
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /** extra functions */
    private void setDescription() {
        // The header line inserts the user's visible name into the sign_in_someone format string.
        mNameDec.setText(String.format(getString(R.string.sign_in_someone), UserInfo.getInstance().getVisibileName()));

        // Unlike initSliderData, the else branch here catches every type that is not TYPE_OBJECT,
        // so any other value shows the user-step texts.
        if (TYPE_OBJECT == mType) {
            SpannableString styledText = new SpannableString(getString(R.string.sign_in_follow_obj_dec_1));
            // Highlights the literal substring "Follow" in this text, using the same color
            // constant as every other highlight on this page.
            SpannableStringUtil.setColorSpan(styledText, "Follow", -6703787);
            mDec1.setText(styledText);

            styledText = new SpannableString(getString(R.string.sign_in_follow_obj_dec_2));
            SpannableStringUtil.setColorSpan(styledText, "Follow", -6703787);
            mDec2.setText(styledText);

            // The third line gets no span and is set as plain text in both steps.
            mDec3.setText(getString(R.string.sign_in_follow_obj_dec_3));

            styledText = new SpannableString(getString(R.string.sign_in_follow_obj_dec_4));
            SpannableStringUtil.setColorSpan(styledText, "Follow", -6703787);
            mDec4.setText(styledText);

            styledText = new SpannableString(getString(R.string.sign_in_follow_obj_and_next));
            SpannableStringUtil.setColorSpan(styledText, "Follow", -6703787);
            mFollowAndNextText.setText(styledText);
        } else {
            SpannableString styledText = new SpannableString(getString(R.string.sign_in_follow_user_dec_1));
            // The user step highlights the literal substrings given here instead of "Follow"; the
            // fourth line uses a different substring from the other three.
            SpannableStringUtil.setColorSpan(styledText, "친구신청", -6703787);
            mDec1.setText(styledText);

            styledText = new SpannableString(getString(R.string.sign_in_follow_user_dec_2));
            SpannableStringUtil.setColorSpan(styledText, "친구신청", -6703787);
            mDec2.setText(styledText);

            mDec3.setText(getString(R.string.sign_in_follow_user_dec_3));

            styledText = new SpannableString(getString(R.string.sign_in_follow_user_dec_4));
            SpannableStringUtil.setColorSpan(styledText, "인기남녀", -6703787);
            mDec4.setText(styledText);

            styledText = new SpannableString(getString(R.string.sign_in_follow_user_and_next));
            SpannableStringUtil.setColorSpan(styledText, "친구신청", -6703787);
            mFollowAndNextText.setText(styledText);
        }
    }

    private void skipAfterFollow() {
        // The adapter tracks which slider items the user picked; their ids are what gets sent to
        // be followed.
        ArrayList<CharSequence> ids = mSliderAdapter.getSelectedItemList();

        // With nothing selected, no request is sent and the notice dialog asks the user to choose;
        // a null list is treated the same as an empty one.
        if(ids == null || ids.size() <= 0) {
            showDialog(DIALOG_SELECT_OBJECT);
        } else {
            if (TYPE_OBJECT == mType) {
                reqFollowObjects(makeIdsJsonArrayStr(ids));
            } else if (TYPE_USER == mType) {
                reqFollowUser(makeIdsJsonArrayStr(ids));
            }
        }
    }

    private void reqFollowUser(String ids) {
        mRelationsParser = new RelationsParser();
        NetworkManager.getInstance().reqFollowUser(mNetworkListener, ids, mRelationsParser, false);
        // The indicator appears only after the request is issued; the matching Follow success or
        // failure branch in the listener hides it.
        showIndicator();
    }

    private void reqFollowObjects(String ids) {
        mRelationsParser = new RelationsParser();
        NetworkManager.getInstance().reqFollowObject(mNetworkListener, ids, mRelationsParser);
        showIndicator();
    }

    /**
     * Serializes the ids as a JSON array string, e.g. ids "a" and "b" give ["a","b"], while a null
     * or empty list gives [].
     */
    private String makeIdsJsonArrayStr(ArrayList<CharSequence> ids) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (ids != null) {
                for (CharSequence id : ids) {
                    jsonArray.put(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Shared by the skip button and follow success, so skipping and following both lead through
     * the same order: object step, then user step, then the completion page.
     */
    private void skipNextPage() {
        if (TYPE_OBJECT == mType) {
            startFoolwPageActivity();
        } else if (TYPE_USER == mType) {
            startSignUpCompleteActivity();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // StartActivity
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /** start activities */
    private void startFoolwPageActivity() {
        // Reopens this same activity with TYPE_USER so the second step reuses this screen, and
        // finish keeps back navigation from returning to the object step.
        Intent intent = new Intent(this, SignUpFollowPageActivity.class);
        intent.putExtra("ExtraType", SignUpFollowPageActivity.TYPE_USER);
        startActivity(intent);
        finish();
    }

    private void startSignUpCompleteActivity() {
        Intent intent = new Intent(this, SignUpCompletePageActivity.class);
        startActivity(intent);
        // Finishing here removes the user step from the back stack once the completion page is
        // open.
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // onCreateDialog
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_SELECT_OBJECT:
                // Built only for DIALOG_SELECT_OBJECT; the dialog has a single OK button and no
                // cancel action.
                dialog = new CustomAlertDialogBuilder(this, 1)
                        .setTitle(R.string.common_notice)
                        .setMessage(R.string.sign_in_select_object)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // removeDialog discards the dialog instead of only dismissing it,
                                // so the next showDialog call builds it again through
                                // onCreateDialog.
                                removeDialog(DIALOG_SELECT_OBJECT);
                            }
                        }).create();
                break;
            default:
                // Ids not handled here fall back to the base class behavior.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // EventListeners
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /** event listeners */
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.SkipBtn == id) {
                skipNextPage();
            } else if (R.id.FollowAndNextBtn == id) {
                skipAfterFollow();
            }
        }
    };
}
