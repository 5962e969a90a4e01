/*
 * Lets the user create a new place object, edit an existing object's profile, or edit a user's own
 * profile, all on one screen. onCreate reads the intent, builds the widgets, then fills them
 * through setObjectData. A null mObject means create mode, and the rest of the class branches on
 * that. User input goes to NetworkManager requests, and every reply comes back through the single
 * mNetworkListener, which tells them apart by state string and updates the UI or finishes with a
 * result. Creation needs a duplicate-checked name (mCheckedName), a picked location (mLocation)
 * and a loaded category list (mCategoryIndex), and each image slot is chosen through mImageIndex
 * before the image dialog opens.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.R;
import com.obrara.ovjet.camera.CameraReflect;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.CategoryInfo;
import com.obrara.ovjet.data.DiscoveryItem;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.AddressParser;
import com.obrara.ovjet.parser.BaseListParser;
import com.obrara.ovjet.parser.CheckObjectNameDupParser;
import com.obrara.ovjet.parser.CreateObjectParser;
import com.obrara.ovjet.parser.ObjectInfoParser;
import com.obrara.ovjet.parser.SaveProfileParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.FrameImageView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.OnOffToggleButton;
import com.obrara.ovjet.widget.SegmentedButtonView;
import com.obrara.ovjet.widget.ViewUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for creating or editing an object or user profile; the mode is decided by which extras
 * the caller supplies.
 */
public class ObjectEditorActivity extends BaseActivity {
	/**
	 * Log tag passed to SmartLog when resolving a picked image fails.
	 */
	private static final String TAG = ObjectEditorActivity.class.getSimpleName();
	
	/**
	 * Carries the ObjectBriefInfo to edit. The same key returns the newly created object in
	 * objectCreationComplete and is used in the edit broadcast.
	 */
	public static final String EXTRA_OBJECT = "ExtraObject";
	public static final String EXTRA_RESULT = "ExtraResult";
	/**
	 * Name used to prefill the name field and, in create mode, the description.
	 */
	public static final String EXTRA_NAME = "ExtraName";
	/**
	 * When true, the delete button is shown, but only for object-type edits.
	 */
	public static final String EXTRA_DELETABLE = "ExtraDeletable";
	/**
	 * Result extra set to true after a successful delete, so the caller can tell a deletion from a
	 * normal save.
	 */
	public static final String EXTRA_DELETED = "ExtraDeleted";
	/**
	 * Selects the post-sign-up layout, with a welcome background and skip / save-and-next buttons
	 * instead of the header.
	 */
	public static final String EXTRA_AFTER_SIGN_UP = "ExtraAfterSignUp";
	/**
	 * Holds one of the FROM_ACTI_ values; FROM_ACTI_MAIN triggers a fresh user-info fetch and a
	 * custom exit animation.
	 */
	public static final String EXTRA_FROM = "ExtraFrom";
	
	/**
	 * Request codes that route onActivityResult. The album crop screen and the camera screen both
	 * use REQ_CODE_ACTIVITY_CAMERA, because their results are handled the same way.
	 */
	private static final int REQ_CODE_ACTIVITY_LOCATION = 1;
	private static final int REQ_CODE_ACTIVITY_CAMERA = 2;
	private static final int REQ_CODE_ACTIVITY_CATE_LIST = 3;
	
	/**
	 * Dialog ids for showDialog/onCreateDialog. Every dialog's buttons call removeDialog, so the
	 * next showDialog rebuilds it with current data instead of reusing a cached instance.
	 */
	private static final int DIALOG_CATEGORY = 1;
	private static final int DIALOG_CONFIRM = 2;
	private static final int DIALOG_BIRTHDAY = 3;
	private static final int DIALOG_IMAGE = 4;
	private static final int DIALOG_IMAGE_UPLOAD_FAIL = 5;
	private static final int DIALOG_DELETE = 6;
	private static final int DIALOG_OBJECT_CREATE_COMPLTE = 7;
	
	/**
	 * Values for EXTRA_FROM; FROM_ACTI_NONE is the default when the extra is missing.
	 */
	public static final int FROM_ACTI_NONE = 0;
	public static final int FROM_ACTI_MAIN = 1;
	
	private EditText mName;
	private EditText mDesc;
	private TextView mCategory;
	private Button mCheckDup;
	private Button mLocBtn;
	private TextView mAddress;
	private TextView mCountText;
	private View mDeleteBtn; // 태그 삭제
	private View mTaginLock;
	private OnOffToggleButton mTaginLockButton;
	private TextView mTaginLockDesc;
	
	private ScrollView mScrollView;
	private ViewGroup mOkBtn; // 확인
	private ViewGroup mSkipBtn; // 건너뛰기
	private ViewGroup mSaveAndNextBtn; // 저장 후 진행
	private View mWellcomeBg; // Well come to jet
	private View mWellcomeBgBot; // scroll repeat X
	
	/**
	 * Four image slots. Each slot's tag holds its index, which the click handler uses to set
	 * mImageIndex.
	 */
	private FrameImageView[] mImageView; // 4
	/**
	 * Slot the image dialog and the camera/album result act on; it must be set before DIALOG_IMAGE
	 * is shown.
	 */
	private int mImageIndex;
	/**
	 * Location in microdegrees (E6 ints), set only from the location picker result; checkValidInfo
	 * refuses creation while it is null.
	 */
	private GeoPoint mLocation; // 위치
	
	/**
	 * Parses the category list under the "result" key. Its mList keeps server order and is indexed
	 * by mCategoryIndex to get the category id sent on create.
	 */
	private BaseListParser<CategoryInfo> mCategoryParser = new BaseListParser<CategoryInfo>("result", CategoryInfo.class);
	/**
	 * Display copy of the parsed categories (name and image), built in the same order as
	 * mCategoryParser.mList, so an index into one is valid for the other.
	 */
	private ArrayList<DiscoveryItem> mCategoryList = new ArrayList<DiscoveryItem>();
	/**
	 * Selected category index; once categories load it defaults to the last entry.
	 */
	private int mCategoryIndex = 0;
	private ObjectInfoParser mObjInfoParser;
	private CheckObjectNameDupParser mCheckDupParser = new CheckObjectNameDupParser();
	/**
	 * Compared exactly, without trimming, against the current name text, so any edit after a
	 * successful check, even an added space, forces a new check.
	 */
	private String mCheckedName = ""; // 중복체크한 오브젝트 이름. 입력한 이름과 다를경우 중복체크를 요구한다.
	private CreateObjectParser mCreateObjectParser = new CreateObjectParser();
	/**
	 * Created only for user profile saves, so it stays null when an object profile is saved.
	 */
	private SaveProfileParser mSaveResultParser;
	private AddressParser mAddressParser = new AddressParser();
	
	private ObjectBriefInfo mObject;
	private boolean mDeletable = false;
	private boolean mAfterSignUp = false;
	private String mObjectName; // 전달받은 오브젝트네임이 있으면 object name을 채워준다.
	private int mFromActi = FROM_ACTI_NONE;
	
	/**
	 * Upper bound shown in the "n / max" counter; it is lowered to 60 for user profiles.
	 */
	private int mDecMax = 80;
	private StringBuffer mCountSb;
	/**
	 * Set by the save-and-next button; after a successful user save the flow goes to the follow
	 * page instead of returning a result.
	 */
	private boolean mSkipAfterSave = false;

	/**
	 * The order matters: initWidgets reads flags set by loadIntentData, and setObjectData needs
	 * both the widgets and mObject. Create mode then loads categories; editing from the main
	 * screen refetches user info, which runs setObjectData again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadIntentData();
		initWidgets();
		setObjectData();
		if(mObject == null){
			reqCategoryData();
			// Seeds the create-mode description with the passed name plus a fixed suffix.
			if(mObjectName != null && mDesc != null){
				StringBuffer sb = new StringBuffer(mObjectName).append(" 입니다.");
				mDesc.setText(sb);
			}
		}else{
			if(FROM_ACTI_MAIN == mFromActi){
				reqUserData();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // Starts analytics tracking for this screen; it is paired with activityStop in onStop.
        EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
        EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Reads the launch extras. A missing object leaves mObject null (create mode), and the other
	 * flags fall back to false or FROM_ACTI_NONE.
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		mObject = intent.getParcelableExtra(EXTRA_OBJECT);
		mDeletable = intent.getBooleanExtra(EXTRA_DELETABLE, false);
		mObjectName = intent.getStringExtra(EXTRA_NAME);
		mAfterSignUp = intent.getBooleanExtra(EXTRA_AFTER_SIGN_UP, false);
		mFromActi = intent.getIntExtra(EXTRA_FROM, FROM_ACTI_NONE);
	}

	/**
	 * Inflates the layout and binds widgets. The post-sign-up flow hides the header and uses the
	 * skip/save-and-next buttons; otherwise the header's right button does the saving.
	 */
	private void initWidgets() {
		setContentView(R.layout.object_creation_activity_layout);
		
		mName = (EditText) findViewById(R.id.Name);
		mCategory = (TextView) findViewById(R.id.Category);
		mCheckDup = (Button) findViewById(R.id.CheckDupBtn);
		mLocBtn = (Button) findViewById(R.id.LocFindBtn);
		mAddress = (TextView) findViewById(R.id.Address);
		mDesc = (EditText) findViewById(R.id.Desc);
		mCountText = (TextView) findViewById(R.id.CountText);
		mDeleteBtn = findViewById(R.id.DeleteBtn);
		mTaginLock = findViewById(R.id.TaginLockBg);
		mTaginLockButton = (OnOffToggleButton) findViewById(R.id.TaginLock);
		mTaginLockDesc = (TextView) findViewById(R.id.TaginLockDesc);
		
		// Keeps the character counter in step with the description on every edit, including
		// programmatic setText calls.
		mDesc.addTextChangedListener(mTextWatchre);
		
		mSkipBtn = (ViewGroup) findViewById(R.id.SkipBtn);
		mSaveAndNextBtn = (ViewGroup) findViewById(R.id.SaveAndNextBtn);
		
		mScrollView = (ScrollView) findViewById(R.id.ScrollView);
		mOkBtn = (ViewGroup) findViewById(R.id.OkBtn);
		// In the welcome layout the header is hidden, so saving goes through mSaveAndNextBtn
		// rather than mHeaderListener.
		if(mAfterSignUp){
			findViewById(R.id.Header).setVisibility(View.GONE);
			mWellcomeBg = findViewById(R.id.WelcomeBg);
			mWellcomeBgBot = findViewById(R.id.WelcomeBotRepeat);
			mWellcomeBg.setVisibility(View.VISIBLE);
			mWellcomeBgBot.setVisibility(View.VISIBLE);
			ViewUtil.fixBackgroundRepeatX(mWellcomeBgBot);
			ViewUtil.fixBackgroundRepeatXY(mWellcomeBg);
			mOkBtn.setVisibility(View.GONE);
			mSkipBtn.setVisibility(View.VISIBLE);
			mSaveAndNextBtn.setVisibility(View.VISIBLE);
			mSkipBtn.setOnClickListener(mButtonListener);
			mSaveAndNextBtn.setOnClickListener(mButtonListener);
			// Colors the matching word inside the button label with the given ARGB color.
			SpannableString ss = new SpannableString(getString(R.string.sign_in_save_and_next));
			SpannableStringUtil.setColorSpan(ss, "저장", 0xff99b555);
			((TextView)findViewById(R.id.SaveAndNextText)).setText(ss);
		}else{
			((HeaderView) findViewById(R.id.Header)).setRightBtnText(getString(R.string.common_complete));
			mOkBtn.setVisibility(View.GONE);
			mSkipBtn.setVisibility(View.GONE);
			mSaveAndNextBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Moves on to the sign-up follow page and finishes, so Back does not return to this editor.
	 */
	private void skipNextPage(){
		Intent intent = new Intent(this, SignUpFollowPageActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Fills the screen for one of three modes: object-type edit, user profile edit, or create. It
	 * can run twice (from onCreate and after UserInfoSuccess), and each run reassigns the same
	 * listeners and texts from the current mObject.
	 */
	private void setObjectData(){
		mImageView = new FrameImageView[4];
		mImageView[0] = (FrameImageView) findViewById(R.id.Image1);
		mImageView[1] = (FrameImageView) findViewById(R.id.Image2);
		mImageView[2] = (FrameImageView) findViewById(R.id.Image3);
		mImageView[3] = (FrameImageView) findViewById(R.id.Image4);
		// The slot index stored as the tag is read back in mButtonListener to pick mImageIndex.
		for(int i=0; i<4; i++){
			mImageView[i].setOnClickListener(mButtonListener);
			mImageView[i].setTag(i);
		}
		
		((HeaderView)findViewById(R.id.Header)).setOnButtonListener(mHeaderListener);
		findViewById(R.id.CategoryBg).setOnClickListener(mButtonListener);
		mCheckDup.setOnClickListener(mButtonListener);
		mLocBtn.setOnClickListener(mButtonListener);
		mDeleteBtn.setOnClickListener(mButtonListener);
		
		if(mObject != null){
			((HeaderView)findViewById(R.id.Header)).setTitleText(R.string.common_edit);
			// For object types, name, address and category are shown but cannot be changed; only
			// images, description and, for managers, the lock can be edited.
			if(BaseObject.isObjectType(mObject.mType)){
				findViewById(R.id.NameBg).setEnabled(false);
				((TextView)findViewById(R.id.Profile_Desc)).setText(getString(R.string.object_info_create));
				mName.setText(mObject.mName);
				mCheckDup.setVisibility(View.GONE);
				mAddress.setText(mObject.getFullAddress());
				findViewById(R.id.AddressBg).setEnabled(false);
				findViewById(R.id.CategoryBg).setEnabled(false);
				findViewById(R.id.CategoryBg).setClickable(false);
				mCategory.setText(mObject.mCategory);
				((TextView)findViewById(R.id.NicknameDesc)).setText(R.string.object_creation_object_name_desc2);
				((TextView)findViewById(R.id.CategoryDesc)).setText(R.string.object_creation_cateogoryu_desc);
				findViewById(R.id.GenderBg).setVisibility(View.GONE);
				
				// Star objects have no address or category rows at all.
				if(mObject.isStar()){
					findViewById(R.id.AddressBg).setVisibility(View.GONE);
					findViewById(R.id.CategoryBg).setVisibility(View.GONE);
					findViewById(R.id.CategoryDesc).setVisibility(View.GONE);
				}
				
				if(mDeletable){
					mDeleteBtn.setVisibility(View.VISIBLE);
				}
				
				// Only the object's business manager sees the lock toggle, which starts from the
				// object's current lock state.
				if(isBizManager()){
					mTaginLock.setVisibility(View.VISIBLE);
					mTaginLockDesc.setVisibility(View.VISIBLE);
					
					if(mObject.isTaginLocked()){
						mTaginLockButton.setOn(true);
						mTaginLockDesc.setText(R.string.object_creation_tagin_lock_desc_2);
					}else{
						mTaginLockButton.setOn(false);
						mTaginLockDesc.setText(R.string.object_creation_tagin_lock_desc);
					}
					
					// Toggling only swaps the description text; reqSaveProfile reads isOn() when
					// saving.
					mTaginLockButton.setToggleListener(new OnOffToggleButton.OnOffButtonListener() {
						@Override
						public void toggled(View v, boolean on) {
							if(on){
								mTaginLockDesc.setText(R.string.object_creation_tagin_lock_desc_2);
							}else{
								mTaginLockDesc.setText(R.string.object_creation_tagin_lock_desc);
							}
						}
					});
				}
			}else{
				((HeaderView)findViewById(R.id.Header)).setTitleText(R.string.object_profile_edit_title);
				((ViewGroup)findViewById(R.id.NameLayout)).setVisibility(View.GONE);
				mCheckDup.setVisibility(View.GONE);
				findViewById(R.id.AddressTitle).setVisibility(View.GONE);
				findViewById(R.id.AddressBg).setVisibility(View.GONE);
				
				((TextView)findViewById(R.id.CategoryTitle)).setText(R.string.common_birthday);
				setBirtdayText(mObject.mBirthday);
				((TextView)findViewById(R.id.CategoryDesc)).setText(R.string.object_creation_gender_desc);
				SegmentedButtonView segView = (SegmentedButtonView) findViewById(R.id.Gender);
				// The listener is left empty because the selected segment is read only when
				// saving.
				segView.setOnSegmentedClickListener(new SegmentedButtonView.OnSegmentedClickListener() {
					@Override
					public void onClick(View v, int buttonId) {
						
					}
				});
				// Segment id 100 is treated as male and 200 as female; reqSaveProfile and the save
				// handler use the same mapping.
				if(mObject.isMale()){
					segView.setSelectedId(100);
				}else{
					segView.setSelectedId(200);
				}
				
				// User descriptions are capped at 60 characters by an input filter and a matching
				// counter maximum.
				mDesc.setHint(R.string.object_creation_desc_hint_60);
				InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(60)};
				mDesc.setFilters(filters);
				mDecMax = 60;
				// Shows "0 / 60" right away; the setText of mDesc below fires the watcher and
				// replaces it with the real count.
				mCountSb = new StringBuffer(0).append(" / ").append(mDecMax);
				mCountText.setText(mCountSb);
			}
			// setText fires mTextWatchre, so the counter shows the loaded description's length.
			mDesc.setText(mObject.mDesc);
			mLocBtn.setVisibility(View.GONE);
			
			// Slot order matches mImage through mImage4 and the order used when saving.
			String imageUrl[] = new String[]{
					mObject.mImage, mObject.mImage2, mObject.mImage3, mObject.mImage4
			};
			
			for(int i=0; i<4; i++){
				// Empty slots get the placeholder drawable through cancelUpload.
				if(imageUrl[i] != null){
					mImageView[i].setImageUrl(imageUrl[i]);
				}else{
					mImageView[i].cancelUpload(R.drawable.empty_img);
				}
			}
		}else{
			((HeaderView)findViewById(R.id.Header)).setTitleText(R.string.object_creation_title);
			((TextView)findViewById(R.id.Profile_Desc)).setText(getString(R.string.object_info_create));
			((TextView)findViewById(R.id.Content_desc)).setVisibility(View.GONE);
			
			// Prefills the name from EXTRA_NAME; it still has to pass the duplicate check before
			// creating.
			if(mObjectName != null){
				mName.setText(mObjectName);
			}
			findViewById(R.id.GenderBg).setVisibility(View.GONE);
			((TextView)findViewById(R.id.NicknameDesc)).setText(R.string.object_creation_object_name_desc);
		}
		
		// Hides the soft keyboard after a 200 ms delay, once the views are laid out and focus has
		// settled.
		mName.postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewUtil.hideSoftkeyboard(ObjectEditorActivity.this, mName);
			}
		}, 200);
	}
	
	/**
	 * True only when the object has a nonzero manager id equal to the current user's id. The zero
	 * check keeps an unset manager id from matching a user id of 0.
	 */
	private boolean isBizManager(){
		return mObject != null
				&& mObject.mBizManagerId != 0
				&& mObject.mBizManagerId == UserInfo.getInstance().getUserId(); 
	}
	
	/**
	 * Writes into the Category view, which holds the birthday on user profiles. A null date shows
	 * the "input birthday" prompt; otherwise it shows a locale medium date.
	 */
	private void setBirtdayText(Date date){
		if(date == null){
			((TextView)findViewById(R.id.Category)).setText(R.string.object_creation_input_birthday);
		}else{
			DateFormat f = DateFormat.getDateInstance(DateFormat.MEDIUM);
			String birthday = f.format(date);
			((TextView)findViewById(R.id.Category)).setText(birthday);
		}
	}
	
	/**
	 * Cancels this listener's pending requests and all four uploads before teardown, so no
	 * callback reaches views of a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		NetworkManager.getInstance().cancelRequest(mNetworkListener);
		for(int i=0; i<4; i++){
			mImageView[i].cancelUpload(0);
		}
		super.onDestroy();
	}
	
	/**
	 * Only user-type objects are refetched; for other types nothing is requested and no indicator
	 * is shown.
	 */
	private void reqUserData(){
		if(mObject.isUserType()){
			showIndicator();
			mObjInfoParser = new ObjectInfoParser("user");
			NetworkManager.getInstance().reqUserInfo(mNetworkListener, mObject.mId, mObjInfoParser);
		}
	}
	
	/**
	 * The indicator is hidden in both GetCategoryListSuccess and GetCategoryListFail; failure
	 * finishes the screen, so create mode never runs without categories.
	 */
	private void reqCategoryData(){
		showIndicator();
		NetworkManager.getInstance().reqGetCategoryList(mNetworkListener, mCategoryParser);
	}
	
	/**
	 * Name rules on the trimmed text: 2–16 characters, no two consecutive spaces, and only ASCII
	 * letters, digits, underscore, Hangul syllables and whitespace. For example, "a" fails on
	 * length and "ab  c" fails on the double space.
	 */
	private boolean checkValidName(){
		boolean result = false;
		String name = mName.getText().toString();
		name = name.trim();
		
		int nameLen = name.length();
		if(nameLen == 0){
			ToastManager.getInstance().show(R.string.object_creation_input_name, Toast.LENGTH_SHORT);
		}else if(nameLen < 2 || nameLen > 16){
			ToastManager.getInstance().show(R.string.object_creation_invalid_len_name, Toast.LENGTH_SHORT);
		}else if(name.contains("  ")){
			ToastManager.getInstance().show(R.string.object_creation_invalid_name, Toast.LENGTH_SHORT);
		}else{
			// Anchored with ^ and $, so find() succeeds only when the whole name matches the
			// character class.
			Pattern namePattern = Pattern.compile("^[a-zA-Z0-9\\_\\uAC00-\\uD7A3\\s]+$");
			Matcher nameMatcher = namePattern.matcher(name);
			if(!nameMatcher.find()){
				ToastManager.getInstance().show(R.string.object_creation_invalid_name, Toast.LENGTH_SHORT);
			}else{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Applies the same name rules as checkValidName, then requires that this exact text passed the
	 * duplicate check and that a location was picked.
	 */
	private boolean checkValidInfo(){
		boolean result = false;
		String name = mName.getText().toString();
		name = name.trim();
		
		int nameLen = name.length();
		if(nameLen == 0){
			ToastManager.getInstance().show(R.string.object_creation_input_name, Toast.LENGTH_SHORT);
		}else if(nameLen < 2 || nameLen > 16){
			ToastManager.getInstance().show(R.string.object_creation_invalid_len_name, Toast.LENGTH_SHORT);
		}else if(name.contains("  ")){
			ToastManager.getInstance().show(R.string.object_creation_invalid_name, Toast.LENGTH_SHORT);
		}else{
			Pattern namePattern = Pattern.compile("^[a-zA-Z0-9\\_\\uAC00-\\uD7A3\\s]+$");
			Matcher nameMatcher = namePattern.matcher(name);
			if(!nameMatcher.find()){
				ToastManager.getInstance().show(R.string.object_creation_invalid_name, Toast.LENGTH_SHORT);
			}else{
				// Compares the raw text, not the trimmed one. If "Cafe" was checked and the user
				// then types "Cafe ", the two differ and a new check is requested.
				if(!mCheckedName.equals(mName.getText().toString())){
					ToastManager.getInstance().show(R.string.object_creation_check_dup_name, Toast.LENGTH_SHORT);
				}else{
					if(mLocation == null){
						ToastManager.getInstance().show(R.string.object_creation_select_loc, Toast.LENGTH_SHORT);
					}else{
						result = true;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Builds each dialog from current fields. Because every button calls removeDialog, values such
	 * as mImageIndex or the name are read fresh each time the dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){
		case DIALOG_CONFIRM:
			// The confirm dialog shows the name and address as they are at the moment it is built.
			CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this, DIALOG_CONFIRM);
			builder.setTitle(R.string.common_notice);
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			View v = inflater.inflate(R.layout.object_creation_confirm_popup_layout, (ViewGroup)builder.getContentParentView(), false);
			((TextView) v.findViewById(R.id.Name)).setText(mName.getText());
			((TextView) v.findViewById(R.id.Address)).setText(mAddress.getText());
			builder.setView(v);
			builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_CONFIRM);
					// Passes false so that pending or failed image uploads are checked before
					// creating.
					reqCreateObject(false);
				}
			});
			builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_CONFIRM);
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_BIRTHDAY:
			builder = new CustomAlertDialogBuilder(this, DIALOG_BIRTHDAY);
			builder.setTitle(R.string.common_birthday);
			// Starts at the stored birthday or today, with the year raised to at least 1900.
			GregorianCalendar c = new GregorianCalendar();
			if(mObject.mBirthday != null){
				c.setTime(mObject.mBirthday);
			}else{
				c.setTime(new Date());
			}
			final DatePicker picker = new DatePicker(this);
			int year = c.get(GregorianCalendar.YEAR);
			if(year < 1900) year = 1900;
			picker.init(year, c.get(GregorianCalendar.MONTH), c.get(GregorianCalendar.DAY_OF_MONTH), null);
			builder.setView(picker);
			builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_BIRTHDAY);
					picker.clearFocus();
					// Builds a date at local midnight from the picker. A future date is rejected,
					// while today's midnight is not later than now and is accepted.
					GregorianCalendar c = new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
					Date d = c.getTime();
					Date current = new Date();
					if(d.getTime() > current.getTime()){
						ToastManager.getInstance().show(R.string.object_creation_invalid_birthday, Toast.LENGTH_SHORT);
					}else{
						// Updates mObject in place; the value is sent only when the profile is
						// saved.
						mObject.mBirthday = d;
						setBirtdayText(mObject.mBirthday);
					}
				}
			}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_BIRTHDAY);
				}
			});
			dialog = builder.create();
			break;
		// Menu indexes: 0 album, 1 camera, 2 delete, 3 retry. Delete is listed when a slot has a
		// successful or in-progress upload or an existing URL, and retry only after a failed
		// upload, so index 3 cannot be chosen otherwise. An empty slot offers only album and
		// camera.
		case DIALOG_IMAGE:
			ArrayList<String> list = new ArrayList<String>();
			list.add(getString(R.string.common_album));
			list.add(getString(R.string.common_camera));
			
			// Captured for the click handler; it is the slot mImageIndex pointed at when the
			// dialog was built.
			final FrameImageView image = mImageView[mImageIndex];
			if(image.hasUploadImage() && !image.isUploadFailed()){
				list.add(getString(R.string.common_delete));
			}else{
				if(image.getUploadImageUrl() != null){
					list.add(getString(R.string.common_delete));
				}else{
					if(image.hasUploadImage() && image.isUploadFailed()){
						list.add(getString(R.string.common_delete));
						list.add(getString(R.string.common_retry));
					}
				}
			}
			
			dialog = new CustomAlertDialogBuilder(this, DIALOG_IMAGE).setTitle(R.string.common_image).setButtonArray(list, new CustomAlertDialogBuilder.ButtonClickListener() {
				@Override
				public void onClickButton(Dialog d, int index) {
					removeDialog(DIALOG_IMAGE);
					if(index == 0){
						Intent intent = new Intent(ObjectEditorActivity.this, CropPictureActivity.class);
						startActivityForResult(intent, REQ_CODE_ACTIVITY_CAMERA);
					}else if(index == 1){
						// Uses the custom camera screen when the device supports display
						// orientation; otherwise it opens the crop screen with ExtraFrom set to 2.
						if(CameraReflect.supportDisplayOrientation()){
							Intent intent = new Intent(ObjectEditorActivity.this, CameraActivity.class);
							startActivityForResult(intent, REQ_CODE_ACTIVITY_CAMERA);
						}else{
							Intent intent = new Intent(ObjectEditorActivity.this, CropPictureActivity.class);
							intent.putExtra("ExtraFrom", 2);
							startActivityForResult(intent, REQ_CODE_ACTIVITY_CAMERA);
						}
					}else if(index == 2){
						image.cancelUpload(R.drawable.empty_img);
					}else if(index == 3){
						image.retryUpload();
					}
				}
			}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_IMAGE);
				}
			}).create();
			break;
		// Choosing OK here retries the create or save with exceptImage true, which skips
		// checkImageUpload so the failed slot no longer blocks the request.
		case DIALOG_IMAGE_UPLOAD_FAIL:
			dialog = new CustomAlertDialogBuilder(this, DIALOG_IMAGE_UPLOAD_FAIL).setTitle(R.string.common_notice).setMessage(R.string.object_creation_image_upload_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_IMAGE_UPLOAD_FAIL);
					if(mObject == null){
						reqCreateObject(true);
					}else{
						reqSaveProfile(true);
					}
				}
			}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_IMAGE_UPLOAD_FAIL);
				}
			}).create();
			break;
		case DIALOG_DELETE:
			// Asks for confirmation using the object's visual name, then sends the delete request
			// with no parser.
			dialog = new CustomAlertDialogBuilder(this, DIALOG_DELETE).setTitle(R.string.common_notice).setMessage(getString(R.string.object_creation_delete_notice, mObject.getVisualName())).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_DELETE);
					showIndicator();
					NetworkManager.getInstance().reqDeleteObject(mNetworkListener, mObject.mId, null);
				}
			}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_DELETE);
				}
			}).create();
			break;
		case DIALOG_OBJECT_CREATE_COMPLTE:
			// Cannot be cancelled, so the only way out is OK, which returns the created object to
			// the caller.
			dialog = new CustomAlertDialogBuilder(this, DIALOG_OBJECT_CREATE_COMPLTE).setTitle(R.string.common_notice).setCancelable(false).setMessage(getString(R.string.object_creation_complte_notice, mCheckedName)).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_OBJECT_CREATE_COMPLTE);
					objectCreationComplete();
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
	 * Returns a brief object of type "object" and subtype "poi" built from the checked name, the
	 * id parsed from the create reply, and the selected category's id.
	 */
	private void objectCreationComplete(){
		Intent intent = new Intent();
		ObjectBriefInfo obj = new ObjectBriefInfo("object");
		obj.mSubType = "poi";
		obj.mName = mCheckedName;
		obj.mId = mCreateObjectParser.mId;
		obj.mCategoryId = mCategoryParser.mList.get(mCategoryIndex).mId;
		intent.putExtra(EXTRA_OBJECT, obj);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQ_CODE_ACTIVITY_LOCATION){
			if(resultCode == RESULT_OK){
				// Coordinates come back as doubles, are narrowed to float, and are stored in
				// microdegrees; for example 37.5665 becomes about 37566500. The address text shows
				// raw "lat,lon" until the reverse lookup answers.
				float lat = (float) data.getDoubleExtra("ExtraLatitude", 0);
				float lon = (float) data.getDoubleExtra("ExtraLongitude", 0);
				mLocation = new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
				mAddress.setText(lat + "," + lon);
				// Cancels this listener's outstanding requests before asking for the new address,
				// so an earlier lookup cannot overwrite the latest one.
				NetworkManager.getInstance().cancelRequest(mNetworkListener);
				NetworkManager.getInstance().reqGetAddress(mNetworkListener, lat, lon, mAddressParser);
			}
		}else if(requestCode == REQ_CODE_ACTIVITY_CAMERA){
			if(resultCode == RESULT_OK){
				if(resultCode == RESULT_OK){
					String captureFile = null;
					if(data != null){
						SmartLog.getInstance().i(TAG, data.getData().getPath());
						// Resolves a content URI to a file path through the media DATA column. If
						// the query returns no cursor, the URI's own path is used; a missing
						// column or empty cursor leaves the path null and only logs an error.
						Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
						if(cursor != null){
							int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							if(idx >= 0 && cursor.moveToFirst()){
								captureFile = cursor.getString(idx);
							}
							cursor.close();
						}else{
							captureFile = data.getData().getPath();
						}
						// Starts the upload in the slot chosen before the picker opened.
						FrameImageView image = mImageView[mImageIndex];
						if (captureFile != null){
							image.uploadImage(captureFile);
						}else{
							SmartLog.getInstance().e(TAG, getResources().getString(R.string.tagin_image_fail));
						}
					}else{
						SmartLog.getInstance().e(TAG, getResources().getString(R.string.tagin_image_fail));
					}
				}
			}
		}else if(REQ_CODE_ACTIVITY_CATE_LIST == requestCode){
			// The picked category is matched by name against mCategoryList, and the first match
			// wins. An unknown name leaves the current selection unchanged.
			if(RESULT_OK == resultCode && data != null){
				DiscoveryItem item = data.getParcelableExtra("selected_item");
				if(item != null){
					int selIndex = -1;
					int i = 0;
					for(DiscoveryItem cItem : mCategoryList){
						if(cItem.mName.equals(item.mName)){
							selIndex = i;
							break;
						}
						i++;
					}
					if(selIndex > -1){
						mCategory.setText(mCategoryList.get(selIndex).mName);
						mCategoryIndex = selIndex;
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Create mode validates, then asks for confirmation before sending; edit mode saves directly,
	 * and reqSaveProfile checks the images itself.
	 */
	private void complete(){
		if(mObject == null){
			if(checkValidInfo()){
				showDialog(DIALOG_CONFIRM);
			}
		}else{
			reqSaveProfile(false);
		}
	}
	
	/**
	 * Passes the display list so the picker can return the chosen item by name.
	 */
	private void showCategoryList(){
		Intent intent = new Intent(this, CategoryListSelectActivity.class);
		intent.putExtra("ExtraObjects", mCategoryList);
		startActivityForResult(intent, REQ_CODE_ACTIVITY_CATE_LIST);
	}
	
	/**
	 * Scans the slots in order and stops at the first problem: a failed upload opens the
	 * retry-or-skip dialog, and a still-running one shows a toast. It returns true only when every
	 * slot with an upload has finished; for example, slot 0 done and slot 1 failed shows the
	 * dialog and returns false.
	 */
	private boolean checkImageUpload(){
		boolean result = false;
		for(int i=0; i<4; i++){
			if(mImageView[i].hasUploadImage() && mImageView[i].isUploadFailed()){
				showDialog(DIALOG_IMAGE_UPLOAD_FAIL);
				return result;
			}else if(mImageView[i].hasUploadImage() && !mImageView[i].isUploadComplete()){
				ToastManager.getInstance().show(R.string.object_creation_image_uploading, Toast.LENGTH_SHORT);
				return result;
			}
		}
		result = true;
		return result;
	}
	
	/**
	 * Reached only after checkValidInfo has passed, so mLocation and the category list are set. An
	 * empty description is replaced by a default string, and microdegrees are converted back, e.g.
	 * 37566500 × 1E-6 = 37.5665.
	 */
	private void reqCreateObject(boolean exceptImage){
		if(exceptImage || checkImageUpload()){
			showIndicator();
			String imageUrls[] = new String[4];
			for(int i=0; i<4; i++){
				imageUrls[i] = mImageView[i].getUploadImageUrl();
			}
			String desc;
			if(mDesc.getText().length() == 0){
				desc = getString(R.string.object_creation_default_desc);
			}else{
				desc = mDesc.getText().toString();
			}
			NetworkManager.getInstance().reqCreateObject(mNetworkListener,
					mName.getText().toString().trim(),
					(float)(mLocation.getLatitudeE6() * 1E-6),
					(float)(mLocation.getLongitudeE6() * 1E-6),
					mCategoryParser.mList.get(mCategoryIndex).mId,
					imageUrls,
					desc,
					mCreateObjectParser);
		}
	}
	
	/**
	 * Object types send their setting, which a business manager overrides with 1 for lock on and 0
	 * for off. User types send gender from the segment id and the birthday as a java.sql.Timestamp
	 * string, or null when unset.
	 */
	private void reqSaveProfile(boolean exceptImage){
		if(exceptImage || checkImageUpload()){
			String imageUrls[] = new String[4];
			for(int i=0; i<4; i++){
				imageUrls[i] = mImageView[i].getUploadImageUrl();
			}
			
			showIndicator();
			if(BaseObject.isObjectType(mObject.mType)){
				int setting = mObject.mSetting;
				if(isBizManager()){
					if(mTaginLockButton.isOn()){
						setting = 1;
					}else{
						setting = 0;
					}
				}
				NetworkManager.getInstance().reqSaveObjectProfile(mNetworkListener, mObject.mId, imageUrls, mDesc.getText().toString(), setting, null);
			}else{
				String gender;
				SegmentedButtonView segView = (SegmentedButtonView) findViewById(R.id.Gender);
				if(segView.getSelectedId() == 100){
					gender = "male";
				}else{
					gender = "female";
				}
				String birthDay = null;
				if(mObject.mBirthday != null){
					birthDay = new Timestamp(mObject.mBirthday.getTime()).toString();
				}
				// A new parser per save, so star id and name reflect only this reply.
				mSaveResultParser = new SaveProfileParser();
				NetworkManager.getInstance().reqSaveUserProfile(mNetworkListener, imageUrls, mDesc.getText().toString(), mName.getText().toString(), birthDay, gender, mSaveResultParser);
			}
		}
	}
	
	/**
	 * Shared by every clickable view. The first chain handles the sign-up buttons and the second
	 * handles the rest; one click matches at most one view id, so only one action runs.
	 */
	private View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(R.id.SaveAndNextBtn == v.getId()){
				// Set before validating, so a later successful user save continues to the follow
				// page.
				mSkipAfterSave = true;
				if(mObject == null){
					if(checkValidInfo()){
						showDialog(DIALOG_CONFIRM);
					}
				}else{
					reqSaveProfile(false);
				}
			}else if(R.id.SkipBtn == v.getId()){
				skipNextPage();
			}
			
			if(v.getId() == R.id.CategoryBg){
				// The category row opens the birthday dialog for user profiles and the category
				// picker otherwise.
				if(mObject != null && mObject.isUserType()){
					 // 생년월일 선택창을 보여준다.
					showDialog(DIALOG_BIRTHDAY);
				}else{
					showCategoryList();
				}
			}else if(v == mCheckDup){
				// Runs only for non-user objects with a non-empty valid name, and checks near the
				// device's current location rather than the picked one.
				if((mObject == null || !mObject.isUserType()) && mName.getText().toString().trim().length() != 0 && checkValidName()){
					showIndicator();
					float lat = UserLocationManager.getInstance().getLatitude();
					float lon = UserLocationManager.getInstance().getLongitude();
					NetworkManager.getInstance().reqCheckDupName(mNetworkListener, mName.getText().toString(), lat, lon, mCheckDupParser);
				}
			}else if(v == mLocBtn){
				Intent intent = new Intent(ObjectEditorActivity.this, LocSelectionMapActivity.class);
				startActivityForResult(intent, REQ_CODE_ACTIVITY_LOCATION);
			}else if(v == mImageView[0] || v == mImageView[1] || v == mImageView[2] || v == mImageView[3]){
				FrameImageView view = (FrameImageView)v;
				// The tag set in setObjectData gives the slot index for the image dialog.
				mImageIndex = (Integer) v.getTag();
				showDialog(DIALOG_IMAGE);
			}else if(v == mDeleteBtn){
				showDialog(DIALOG_DELETE);
			}
		}
	};
	
	private TextWatcher mTextWatchre = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Rebuilds the counter text, e.g. 12 characters with an 80 limit shows "12 / 80".
			mCountSb = new StringBuffer().append(s.length()).append(" / ").append(mDecMax);
			mCountText.setText(mCountSb);
		}
	};
	
	/**
	 * Right button saves or creates through complete; left button leaves without a result.
	 */
	private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {
		@Override
		public void onRightButtonClick(HeaderView view) {
			complete();
		}

		@Override
		public void onLeftButtonClick(HeaderView view) {
			finish();
		}
	};
	
	/**
	 * Every exit path goes through here, and only screens opened from the main screen get the
	 * custom pop-down animation.
	 */
	@Override
	public void finish() {
		super.finish();
		
		if(FROM_ACTI_MAIN == mFromActi){
			overridePendingTransition(R.anim.fade_in_ani, R.anim.ani_login_pop_to_bottom);
		}
	}
	
	/**
	 * Single handler for all requests from this screen, dispatched on the state string. Each
	 * branch that follows a shown indicator hides it, while the address lookup never showed one.
	 */
	private NetworkEventListener mNetworkListener = new NetworkEventListener() {
		@Override
		public void onProgress(DataParser parser, int progress) {}

		@Override
		public void onNetworkEvent(String state, int error, DataParser parser) {
			if("UserInfoSuccess".equals(state)){
				// Replaces mObject with the fetched data and reruns setObjectData so the fields
				// show the latest profile.
				mObject = mObjInfoParser.mObject.getBriefInfo();
				setObjectData();
				hideIndicator();
		    }else if("UserInfoFail".equals(state)){
		    	hideIndicator();
		    	ToastManager.getInstance().show(R.string.object_info_network_error, Toast.LENGTH_LONG);
		    	finish();
			}else if(state == "SaveObjectProfileSuccess"){
				hideIndicator();
				// Copies the saved description and image URLs into mObject so the broadcast and
				// result carry what was sent.
				mObject.mDesc = mDesc.getText().toString();
				mObject.mImage = mImageView[0].getUploadImageUrl();
				mObject.mImage2 = mImageView[1].getUploadImageUrl();
				mObject.mImage3 = mImageView[2].getUploadImageUrl();
				mObject.mImage4 = mImageView[3].getUploadImageUrl();
				
				// This branch also handles user profile saves; gender is read back from the same
				// segment ids used when saving.
				if(mObject.isUserType()){
					SegmentedButtonView segView = (SegmentedButtonView) findViewById(R.id.Gender);
					if(segView.getSelectedId() == 100){
						mObject.mGender = "male";
					}else{
						mObject.mGender = "female";
					}
					
					Intent intent = new Intent("com.obrara.ovjet.action.userprofilechanged");
					sendBroadcast(intent);
					// Star id and name are updated only when the reply has a nonzero id or a
					// non-empty name.
					if(mSaveResultParser != null){
						if(mSaveResultParser.mStarId != 0){
							UserInfo.getInstance().setStarId(mSaveResultParser.mStarId);
						}
						if(mSaveResultParser.mStarName != null && mSaveResultParser.mStarName.length() > 0){
							UserInfo.getInstance().setStarName(mSaveResultParser.mStarName);
						}
					}
				}else{
					if(isBizManager()){
						mObject.mSetting = mTaginLockButton.isOn() ? 1 : 0;
					}
				}
				
				// Notifies other screens of the edit with the updated object attached.
				Intent send = new Intent("com.obrara.ovjet.action.objectinfoedited");
				send.putExtra(EXTRA_OBJECT, mObject);
				sendBroadcast(send);
				
				// For users, the global user info gets the new image and gender before the screen
				// continues to the follow page or returns RESULT_OK.
				if(mObject.isUserType()){
					UserInfo.getInstance().setUserImage(mObject.mImage);
					UserInfo.getInstance().setUserGender(mObject.mGender);
					if(mSkipAfterSave){
						skipNextPage();
					}else{
						setResult(RESULT_OK);
						finish();
					}
				}else{
					setResult(RESULT_OK);
					finish();
				}
			}else if(state == "SaveObjectProfileFail") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.object_creation_save_fail, Toast.LENGTH_SHORT);
			} else if (state == "GetCategoryListSuccess") {
				hideIndicator();
				// Builds the display list from the parsed categories in the same order and selects
				// the last one by default; for example, five categories select index 4.
				for (CategoryInfo c : mCategoryParser.mList) {
					DiscoveryItem item = new DiscoveryItem();
					item.mName = c.mName;
					item.mImage = c.mImage;
					mCategoryList.add(item);
				}
				if (mCategoryList.size() > 0) {
					mCategory.setText(mCategoryList.get(mCategoryList.size() - 1).mName);
					mCategoryIndex = mCategoryList.size() - 1;
				}
			} else if (state == "GetCategoryListFail") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.object_creation_cateogory_fail,
						Toast.LENGTH_LONG);
				finish();
			} else if (state == "CheckDupNameSuccess") {
				hideIndicator();
				// A free name is recorded as mCheckedName and shown in blue; a taken name turns
				// red and keeps the earlier checked value.
				if (!mCheckDupParser.mDuplication) {
					mCheckedName = mName.getText().toString();
					ToastManager.getInstance().show(R.string.object_creation_valid_name,
							Toast.LENGTH_SHORT);
					mName.setTextColor(Color.BLUE);
					ViewUtil.hideSoftkeyboard(ObjectEditorActivity.this, mName);
				} else {
					ToastManager.getInstance().show(R.string.object_creation_already_exist,
							Toast.LENGTH_SHORT);
					mName.setTextColor(Color.RED);
				}
			} else if (state == "CheckDupNameFail") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.object_creation_dup_name_fail,
						Toast.LENGTH_SHORT);
			} else if (state == "CreateObjectSuccess") {
				hideIndicator();
				showDialog(DIALOG_OBJECT_CREATE_COMPLTE);
			} else if (state == "CreateObjectFail") {
				hideIndicator();
				// Picks a message from the manager's last error code: 602 selects the "not now"
				// text, 601 the duplicate text, and any other code the generic network failure
				// text.
				int err = R.string.object_creation_network_fail;
				int ret = NetworkManager.getInstance().getError();
				if(ret == 602){
					err = R.string.object_creation_fail_not_now;
				}else if(ret == 601){
					err = R.string.object_creation_fail_duplicate;
				}
				
				ToastManager.getInstance().show(err, Toast.LENGTH_LONG);
			} else if (state == "DeleteObjectSuccess") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.object_creation_delete_success, Toast.LENGTH_SHORT);
				
				// Broadcasts the deleted id and returns EXTRA_DELETED, so both listeners and the
				// caller can drop the object.
				Intent send = new Intent("com.obrara.ovjet.action.objectdeleted");
				send.putExtra("ExtraId", mObject.mId);
				sendBroadcast(send);
				
				Intent resultIntent = new Intent();
				resultIntent.putExtra(EXTRA_DELETED, true);
				setResult(RESULT_OK, resultIntent);
				finish();
			} else if (state == "DeleteObjectFail") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.object_creation_delete_fail, Toast.LENGTH_SHORT);
			}else if(state == "GetAddressSuccess"){
				// Replaces the raw coordinates with the resolved address; a failed lookup leaves
				// the coordinates showing.
				mAddress.setText(mAddressParser.getAddress());
			}
		}
	};
}
