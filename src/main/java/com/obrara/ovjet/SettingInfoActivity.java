/*
 * Lets a user edit their profile and app options on the pages of a horizontal slider, and stores
 * the results. Logged-in users get three pages (profile, external service, environment settings),
 * filled from a server settings request whose JSON answer parse writes into the widgets; guests
 * get only the settings page. Saving sends the profile fields through NetDataManager and writes
 * the on/off switches to the default SharedPreferences, then finishes once the server answers
 * through update. Network and image results arrive as observer callbacks, and the single tracked
 * dialog id in mCurrentMsg decides which managed dialog removeCurrentDialog closes. Static helpers
 * give the rest of the app access to the same preferences.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Network.ImageManager;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbDatePickerDialog;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;
import com.obrara.ovjet.UIView.SubRelativeLayout;
import com.obrara.ovjet.UIView.ViewSlider;
import com.obrara.ovjet.Utilities.BitmapUtil;
import com.obrara.ovjet.Utilities.ImagePopupViewBuilder;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Registered with both NetDataManager and ImageManager in onCreate and unregistered in onDestroy;
 * the two update overloads are where their results come in.
 */
public class SettingInfoActivity extends Activity implements iObserver, ImageManager.iImageManagerObserver {	
	private static final String TAG = "SettingInfoActivity";
	
	/**
	 * Process-wide caches of the stored login name and password. Each get fills its cache on first
	 * use, and each setter overwrites it, so later reads skip SharedPreferences.
	 */
	private static String mUserName = null;
	private static String mPassword = null;
	
	// Network
	private static final String JSON_OBJECT_ID 			= "Id";
	/**
	 * Field names expected in the settings JSON object handled by parse; Id and Name are matched,
	 * but their values are ignored.
	 */
	private static final String JSON_OBJECT_AUTH 		= "Auth"; 
	private static final String JSON_OBJECT_NAME 		= "Name"; 
	private static final String JSON_OBJECT_SEX 		= "Sex"; 
	private static final String JSON_OBJECT_EMAIL 		= "EMail"; 
	private static final String JSON_OBJECT_TEL 		= "Tel"; 
	private static final String JSON_OBJECT_URL 		= "Url"; 
	private static final String JSON_OBJECT_BIRTHDAY 	= "BirthDay";
	private static final String JSON_OBJECT_DESC 		= "Description";
	private static final String JSON_OBJECT_IMAGE 		= "Image";
	private static final String JSON_OBJECT_LOCATION 	= "Location";

	// Location
	private static final String JSON_OBJECT_XPOS		= "XPos";
	/**
	 * Field names inside each element of the Location array; only XPos, YPos and Dong change
	 * state, and the others are read and dropped.
	 */
	private static final String JSON_OBJECT_YPOS 		= "YPos"; 
	private static final String JSON_OBJECT_SEQUENCE 	= "Sequence";
	private static final String JSON_OBJECT_SIDO 		= "Sido";
	private static final String JSON_OBJECT_GUGUN 		= "Gugun"; 
	private static final String JSON_OBJECT_DONG 		= "Dong";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQ_MAP_CODE 		= 1;
	private static final int REQ_IMAGE_CODE 	= 2;
	private static final int REQ_CAMERA_CODE 	= 3;
	private static final int REQ_LOGIN_CODE		= 4;
	
	// Dialog Msg Id
	private static final int DIALOG_BOX_NONE 		= 0;
	/**
	 * Managed dialog ids for showDialog and onCreateDialog. The id of the dialog showing is kept
	 * in mCurrentMsg, where DIALOG_BOX_NONE (0) means none is tracked.
	 */
	private static final int DIALOG_BOX_WAIT 		= 1;
	private static final int DIALOG_BOX_ERROR 		= 2;
	private static final int DIALOG_BOX_IMAGE 		= 4;
	private static final int DIALOG_BOX_BIRTHDAY 	= 5;
	private static final int DIALOG_BOX_ABOUT 		= 6;
	private static final int DIALOG_BOX_CANCEL 		= 7;
	private static final int DIALOG_BOX_SAVE_ERROR 	= 8;
	private static final int DIALOG_BOX_EMAIL_IS_NOT_CONFIRMED = 15;
	
	/**
	 * Fallbacks returned by getUserName and getPassword when nothing has been stored under their
	 * keys.
	 */
	private static final String DEFAULT_USERNAME = "";
	private static final String DEFAULT_PASSWORD = "";

	/**
	 * Keys in the default SharedPreferences; each static setX/getX pair below writes or reads one
	 * of them.
	 */
	private static final String SOUND_KEY 				= "SOUND";
	private static final String VIBRATOR_KEY 			= "VIBRATOR";
	private static final String HELP_OUTDOOR_KEY 		= "HELPOUTDOOR";
	private static final String HELP_INDOOR_KEY 		= "HELPINDOOR";
	private static final String USERNAME_KEY 			= "USERNAME";
	private static final String PASSWORD_KEY 			= "PASSWORD";
	private static final String ADMIN_MODE_KEY 			= "ADMINMODE";
	private static final String DEV_SERVER_KEY 			= "DEV_SERVER";
	private static final String LOCATION_CALI 			= "LOCATIONCALIBRATION";
	private static final String VISIT_HISTORY_KEY		= "VISIT_HISTORY";
	private static final String GEO_TAGGING_KEY			= "GEOTAGGING";
	private static final String GUEST_EULA_KEY			= "GUESTEULA";
	private static final String USER_DATA_PACKET_NOTI	= "USERDATAPACKETNOTI";
	private static final String AUTO_LOGIN_ON			= "AUTOLOGINON";
	private static final String THIRD_PARTY_TWITTER_ON	= "TWITTERON";
	private static final String THIRD_PARTY_ME2DAY_ON	= "ME2DAYON";

	/**
	 * Horizontal pager that hosts the pages supplied by ViewAdapter; the Left and Right buttons
	 * move it by sending it D-pad key codes.
	 */
	private ViewSlider mSlider;
	
	/**
	 * Root layout of the activity; the image source popup and the help page are attached to it.
	 */
	private ViewGroup mMainView = null;
	private ViewGroup mProfileView = null;
	/**
	 * Image source popup currently attached to mMainView, or null. While it is non-null, Back
	 * closes it before doing anything else.
	 */
	private ViewGroup mImagePopup = null;
	private ViewGroup mSettingView = null;

	private Button mLeftBtn = null;
	private Button mRightBtn = null;
	private Button mMaleBtn = null;
	private Button mFemaleBtn = null;
	private TextView mEmail = null;
	private EditText mPhoneNumber = null;
	private Spinner mTelBtn = null;
	private EditText mDesc = null;
	private EditText mHomepage = null;
	/**
	 * Three location slots: each select button opens the map for its slot, and the delete button
	 * with the same index clears mLocation at that index.
	 */
	private Button[] mLocationBtn = new Button[3];
	private Button[] mLocationDelBtn = new Button[3];
	private ImageView mImage = null;
	private Button mImageBtn = null;
	private Button mImageDelBtn = null;
	private Button mDateBtn = null;
	private Button mDateDelBtn = null;
	private Button mPrivateBtn = null;
	private Button mPublicBtn = null;
	private Button mFriendBtn = null;
	private Button mConfirmBtn = null;
	private Button mCloseBtn = null;
	private Button mLogoutBtn = null;
	private ViewGroup mServiceView = null;
	private Button mServiceCloseBtn = null;
	private Button mServiceOKBtn = null;
	private Button mTwitterBtn = null;
	private Button mSoundOnBtn = null;
	private Button mSoundOffBtn = null;
	private Button mVibratorOnBtn = null;
	private Button mVibratorOffBtn = null;
	private Button mSettingCloseBtn = null;
	private Button mSettingOKBtn = null;
	private Button mAboutBtn = null;
	private Button mCSBtn = null;
	private Button mHelpBtn = null;
	private Button mLoginBtn = null;
	private Button mGeoTaggingOnBtn = null;
	private Button mGeoTaggingOffBtn = null;
	private Button mEulaBtn = null;
	private Button mUserInfoBtn = null;
	private Button mVisitHistoryOnBtn = null;
	private Button mVisitHistoryOffBtn = null;
	
	/**
	 * Date the birthday picker opens on. mMonth is zero-based like Calendar.MONTH, so 1980, 0 and
	 * 1 open the picker on the first day of the first month of 1980.
	 */
	private int mYear = 1980;
	private int mMonth = 0;
	private int mDay = 1;
	/**
	 * Chosen locations as microdegree GeoPoints, null for an empty slot; the index matches
	 * mLocationBtn and mLocationDelBtn.
	 */
	private GeoPoint[] mLocation = new GeoPoint[3];
	/**
	 * Local path of a newly chosen picture to upload on save, or null when nothing was picked or
	 * the picture was removed.
	 */
	private String mImageFile = null;
	/**
	 * Set once the user picks or removes a picture; together with a null mImageFile it becomes the
	 * delete-image flag of the save request.
	 */
	private boolean mImageChanged = false;
	/**
	 * Server name of the current profile picture as read by parse. It is used to download the
	 * thumbnail and to decide whether the delete button has anything to remove.
	 */
	private String mImageName = null;
	/**
	 * Slot whose map selection is in progress; both onActivityResult and the area address result
	 * in update write to this slot.
	 */
	private int mLocationIndex = 0;
	private int mCurrentMsg = 0;
	/**
	 * Created along with the activity, so runnables posted here run on the main thread; parse and
	 * ButtonSimulator route their widget changes through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Slider page saved in onPause and restored in onStart.
	 */
	private int mViewIndex = 0;

	/**
	 * Closes the source popup, then asks any content provider for an image; the pick comes back to
	 * onActivityResult under REQ_IMAGE_CODE.
	 */
	private final View.OnClickListener mAlbumListener = new Button.OnClickListener(){
		@Override
		public void onClick(View v) {
			removeImagePopup();
			
			Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, REQ_IMAGE_CODE);
		}
	};
	
	/**
	 * Closes the source popup and starts the in-app camera, whose result carries the photo path in
	 * the CameraImageFile extra.
	 */
	private final View.OnClickListener mCameraListener = new Button.OnClickListener(){
		@Override
		public void onClick(View v) {
			removeImagePopup();
			
			Intent i = new Intent(getApplicationContext(), CameraActivity.class);
			startActivityForResult(i, REQ_CAMERA_CODE);				
		}
	};
	
	/**
	 * Accepts a picked birthday only if it parses and is not in the future. The picker's month is
	 * zero-based, so 7 March 1985 arrives as (1985, 2, 7) and becomes 1985-03-07; the button text
	 * is what the save path later sends.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker dialog closes itself after this callback, so the tracked id is only
			// cleared here and not removed.
			mCurrentMsg = DIALOG_BOX_NONE;
			
			String birthday = String.format("%4d-%02d-%02d", year, (monthOfYear+1), dayOfMonth);
			// Timestamp.valueOf needs the full yyyy-mm-dd hh:mm:ss form, hence the midnight
			// suffix. It throws IllegalArgumentException on a malformed string, which the catch
			// below turns into a toast.
			String dateType = birthday + " 00:00:00";
			
			Date date = null;
			try {
				date = Timestamp.valueOf(dateType);
			} catch (IllegalArgumentException e) {
				HerbToastManager.getInstance().Show(R.string.view_signup3_birthdate_badformat, Toast.LENGTH_SHORT);	
				return;	
			}

			Date currentDate = new Date();
			// A date after the current instant gets the same message and leaves the previous
			// birthday and picker date unchanged.
			if(date.getTime() > currentDate.getTime()) {
				HerbToastManager.getInstance().Show(R.string.view_signup3_birthdate_badformat, Toast.LENGTH_SHORT);	
			}
			else {
				// Kept so the picker reopens on the accepted date the next time it is created.
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				mDateBtn.setText(birthday);
				mDateDelBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Clears the picture so that the next save sends a delete request, because mImageChanged is
	 * true while mImageFile is null.
	 */
	private final View.OnClickListener mNoImageListener = new Button.OnClickListener(){
		@Override
		public void onClick(View v) {
			removeCurrentDialog();
			
			mImage.setImageBitmap(null);
			mImageFile = null;
			mImageChanged = true;
		}
	};	
	
	/**
	 * Turns an arrow-button tap into a key press on the slider. The thread only posts to mHandler,
	 * so the slider's onKeyDown still runs on the main thread.
	 */
	private class ButtonSimulator extends Thread {
		int event;
		
		public ButtonSimulator(int keyCode) {
			this.event = keyCode;
		}

		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A null KeyEvent is passed, so only the key code reaches the slider.
					mSlider.onKeyDown(event, null);
				}	
			});
		}
	}
	
	/**
	 * One click handler for every button on all three pages, chosen by comparing the clicked view
	 * with each field in turn.
	 */
	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Gender, visibility and each on/off pair behave as radio groups: tapping an
			// unselected button selects it and deselects its partners, and tapping the selected
			// one does nothing.
			if( v == mMaleBtn) {
				if( mMaleBtn.isSelected() == false ) {
					mMaleBtn.setSelected(true);
					mFemaleBtn.setSelected(false);
				}
			}
			else if( v == mFemaleBtn) {
				
				if( mFemaleBtn.isSelected() == false ) {
					mMaleBtn.setSelected(false);
					mFemaleBtn.setSelected(true);
				}
			}
			else if( v == mLocationBtn[0]) {
				// The slot index is stored before the map opens, because the map result and the
				// later address lookup both write to slot mLocationIndex.
				mLocationIndex = 0;
				startMapActivity(mLocationIndex);	
			}
			else if( v == mLocationBtn[1]) {
				mLocationIndex = 1;
				startMapActivity(mLocationIndex);				
			}				
			else if( v == mLocationBtn[2]) {
				mLocationIndex = 2;
				startMapActivity(mLocationIndex);				
			}
			else if( v == mLocationDelBtn[0]) {
				// Clearing a slot resets its label to the select text. Only the null mLocation
				// entry keeps the slot out of the save request; the label is never read back.
				mLocation[0] = null;
				mLocationBtn[0].setText(getResources().getString(R.string.select));
				mLocationDelBtn[0].setVisibility(View.INVISIBLE);				
			}
			else if( v == mLocationDelBtn[1]) {
				mLocation[1] = null;
				mLocationBtn[1].setText(getResources().getString(R.string.select));	
				mLocationDelBtn[1].setVisibility(View.INVISIBLE);				
			}				
			else if( v == mLocationDelBtn[2]) {
				mLocation[2] = null;
				mLocationBtn[2].setText(getResources().getString(R.string.select));
				mLocationDelBtn[2].setVisibility(View.INVISIBLE);				
			}
			else if( v == mImageBtn) {
				// Attaches the album/camera chooser to the root view and keeps the reference, so
				// removeImagePopup and Back can detach it.
				mImagePopup = ImagePopupViewBuilder.createImagePopupView(SettingInfoActivity.this, mMainView, mAlbumListener, mCameraListener);
			}	
			else if( v == mDateBtn) {
				showDialog(DIALOG_BOX_BIRTHDAY);				
			}
			else if( v == mDateDelBtn) {
				// Only the text is reset. The save path treats the select label as no birthday,
				// while mYear, mMonth and mDay keep their last values for the picker.
				mDateBtn.setText(getResources().getString(R.string.select));
				mDateDelBtn.setVisibility(View.INVISIBLE);				
			}
			else if( v == mPrivateBtn) {
				if( mPrivateBtn.isSelected() == false ) {
					mPrivateBtn.setSelected(true);
					mPublicBtn.setSelected(false);
					mFriendBtn.setSelected(false);
				}
			}
			else if( v == mPublicBtn) {
				if( mPublicBtn.isSelected() == false ) {
					mPrivateBtn.setSelected(false);
					mPublicBtn.setSelected(true);
					mFriendBtn.setSelected(false);
				}
			}
			else if( v == mFriendBtn) {
				if( mFriendBtn.isSelected() == false ) {
					mPrivateBtn.setSelected(false);
					mPublicBtn.setSelected(false);
					mFriendBtn.setSelected(true);
				}
			}
			else if( v == mConfirmBtn || v == mSettingOKBtn || v == mServiceOKBtn) {			
				
				if(UserStatus.getInstance().getUserId() != 0) {
					// Sex is 0 when Male is selected and 1 otherwise, including when neither
					// button was ever selected.
					int sex = 0;
					if( mMaleBtn.isSelected() == true ) {
						sex = 0;
					}
					else {
						sex = 1;					
					}
					
					// Empty text fields are sent as null rather than as empty strings.
					String desc = null;
					if(mDesc.getText().toString().length() != 0) {
						desc = mDesc.getText().toString();
					}
					
					String url = null;
					if( mHomepage.getText().toString().length() != 0 ) {
						url = mHomepage.getText().toString();
					}
					
					String birthday = null;
					// The date button holds either the select label or the formatted birthday, so
					// comparing it with the label tells whether a date is set.
					if( !mDateBtn.getText().toString().equals(getResources().getString(R.string.select))) {
						birthday = mDateBtn.getText().toString();
					}
					
					String phone = null;					
					if( mPhoneNumber.getText().toString().length() != 0 ) {
						phone = mPhoneNumber.getText().toString();
						
						// A number longer than 20 characters stops the whole save, including the
						// local switches below, before any request is sent.
						if( phone != null && phone.length() > 20) {
							HerbToastManager.getInstance().Show(R.string.view_signup3_phone_badformat, Toast.LENGTH_SHORT);	
							return;
						}
					}
					
					String telNum = null;
					if( phone != null ) {
						// The full number is the spinner's prefix followed by the typed digits;
						// parse later splits a stored number back by taking its first three
						// characters as the prefix.
						telNum = Global.MOBILE_PHONE_NUM_LIST[mTelBtn.getSelectedItemPosition()] + phone;
					}
					
					ArrayList<GeoPoint> locList = new ArrayList<GeoPoint>();
					
					// Visibility codes are private 0 and public 1, and 2 when neither of those is
					// selected; parse maps the same codes back to the buttons.
					int auth = 0;
					if(mPrivateBtn.isSelected()) {
						auth = 0;
					}
					else if(mPublicBtn.isSelected()) {
						auth = 1;
					}
					else {
						auth = 2;
					}
					
					boolean delImage = false;
					// A removal with no replacement becomes a delete request. A new pick sends its
					// file instead and leaves delImage false.
					if(mImageChanged && mImageFile == null) {
						delImage = true;
					}
				
					// Filled slots are packed in order, so slots A, empty, C go out as [A, C], and
					// after a reload C sits in slot 1.
					for(int i = 0; i < 3; i++) {
						if(mLocation[i] != null) {
							locList.add(mLocation[i]);	
						}
					}
					
					NetDataManager.getInstance().reqSaveSetting(auth, sex, desc, url, birthday, telNum, locList, mImageFile, delImage);
					// The wait dialog stays up until update receives the save result.
					showDialog(DIALOG_BOX_WAIT);		
				}
				
				// The local switches are written whether or not the user is logged in, and before
				// the server answers.
				if( mSoundOnBtn.isSelected() ) {
					setSoundState(SettingInfoActivity.this, true);
				}
				else {
					setSoundState(SettingInfoActivity.this, false);
				}
				
				if( mVibratorOnBtn.isSelected()) {
					setVibratorState(SettingInfoActivity.this, true);
				}
				else {
					setVibratorState(SettingInfoActivity.this, false);
				}
				
				if( mVisitHistoryOnBtn.isSelected()) {
					setVisitHistory(SettingInfoActivity.this, true);
				}
				else {
					setVisitHistory(SettingInfoActivity.this, false);
				}

				if( mGeoTaggingOnBtn.isSelected()) {
					setGeoTagging(SettingInfoActivity.this, true);
				}
				else {
					setGeoTagging(SettingInfoActivity.this, false);
				}
				
				// A guest has no server request to wait for, so the wait dialog is not shown and
				// the screen closes at once.
				if( UserStatus.getInstance().getUserId() == 0) {
					removeCurrentDialog();
					HerbToastManager.getInstance().Show(R.string.msg_save_setting, Toast.LENGTH_SHORT);	
					finish();				
				}
			}
			else if( v == mCloseBtn || v == mSettingCloseBtn || v == mServiceCloseBtn) {
				// Every Close button asks first; only the dialog's OK actually discards the edits.
				showDialog(DIALOG_BOX_CANCEL);
			}
			else if( v == mTwitterBtn ) {
				// Connecting the external service needs a confirmed email (state 1). Otherwise any
				// tracked dialog is hidden and the notice is shown instead.
				if( UserStatus.getInstance().getUserEmailConfirmState() != 1 ) {
					hideCurrentMsgDialog();
					showDialog(DIALOG_BOX_EMAIL_IS_NOT_CONFIRMED);						
				}
				else {
					Intent i = new Intent(getApplicationContext(), TwitterWebViewActivity.class);
					startActivity(i);					
				}
			}
			else if( v == mImageDelBtn ) {
				// Acts only if there is a local pick or a server picture to remove; otherwise the
				// tap is ignored.
				if(mImageFile != null || (mImageName != null && mImageName.length() != 0)) {
					mImage.setImageBitmap(null);
					mImageFile = null;
					mImageChanged = true;
					mImageDelBtn.setVisibility(View.INVISIBLE);
				}
			}
			else if( v == mSoundOnBtn ) {
				if( mSoundOnBtn.isSelected() == false ) {
					mSoundOnBtn.setSelected(true);
					mSoundOffBtn.setSelected(false);
				}
			}
			else if( v == mSoundOffBtn ) {
				if( mSoundOffBtn.isSelected() == false ) {
					mSoundOnBtn.setSelected(false);
					mSoundOffBtn.setSelected(true);
				}
			}
			else if( v == mVibratorOnBtn ) {
				if( mVibratorOnBtn.isSelected() == false ) {
					mVibratorOnBtn.setSelected(true);
					mVibratorOffBtn.setSelected(false);
				}
			}
			else if( v == mVibratorOffBtn ) {
				if( mVibratorOffBtn.isSelected() == false ) {
					mVibratorOnBtn.setSelected(false);
					mVibratorOffBtn.setSelected(true);
				}
			}
			else if( v == mVisitHistoryOnBtn ) {
				if( !mVisitHistoryOnBtn.isSelected() ) {
					mVisitHistoryOnBtn.setSelected(true);
					mVisitHistoryOffBtn.setSelected(false);
				}
			}
			else if( v == mVisitHistoryOffBtn ) {
				if( !mVisitHistoryOffBtn.isSelected() ) {
					mVisitHistoryOnBtn.setSelected(false);
					mVisitHistoryOffBtn.setSelected(true);
				}
			}
			else if( v == mGeoTaggingOnBtn ) {
				if( !mGeoTaggingOnBtn.isSelected() ) {
					mGeoTaggingOnBtn.setSelected(true);
					mGeoTaggingOffBtn.setSelected(false);
				}
			}
			else if( v == mGeoTaggingOffBtn ) {
				if( !mGeoTaggingOffBtn.isSelected() ) {
					mGeoTaggingOnBtn.setSelected(false);
					mGeoTaggingOffBtn.setSelected(true);
				}
			}
			else if( v == mLeftBtn ) {
				// The arrows reuse the slider's own key handling through ButtonSimulator instead
				// of setting the selection directly.
				new ButtonSimulator(KeyEvent.KEYCODE_DPAD_LEFT).start();
			}
			else if( v == mRightBtn ) {
				new ButtonSimulator(KeyEvent.KEYCODE_DPAD_RIGHT).start();
			}
			else if( v == mAboutBtn ) {
				// Opens an informational web page in whatever app handles ACTION_VIEW; the EULA
				// and privacy buttons below do the same with their own pages.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.appsite.example/support/company"));
				startActivity(myIntent);
			}
			else if( v == mEulaBtn ) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.appsite.example/support/tos"));
				startActivity(myIntent);
			}
			else if( v == mUserInfoBtn ) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.appsite.example/support/privacy"));
				startActivity(myIntent);
			}
			else if( v == mCSBtn ) {
		       	Intent i = new Intent(getApplicationContext(), MasterObjectActivity.class);
		    	startActivity(i);			
			}
			else if( v == mHelpBtn ) {
				// The help page is attached to mMainView; onKeyDown removes it on Back and
				// onDestroy removes it when the screen closes.
				HelpPageManager.getInstance().showHelpPage(SettingInfoActivity.this, mMainView, 3, null, 0);
			}
			else if( v == mLoginBtn ) {
		    	Intent i = new Intent(getApplicationContext(), LogInActivity.class);
		    	// The login result returns under REQ_LOGIN_CODE, where the slider is rebuilt with
		    	// the logged-in pages.
		    	startActivityForResult(i, REQ_LOGIN_CODE);
			}	
			else if( v == mLogoutBtn ) {
				// Logging out clears the credentials held by NetDataManager and sets the user id
				// to 0, which both the adapter and the page listener treat as a guest. Rebuilding
				// the adapter shrinks the slider to the settings page.
				NetDataManager.getInstance().setUser(null, null);
				UserStatus.getInstance().setUserId(0);
				
				mLogoutBtn.setVisibility(View.INVISIBLE);
				mLoginBtn.setVisibility(View.VISIBLE);
				rebuildView();
			}			
		}	
	};

	/**
	 * Hides the soft keyboard on any editor action and returns true, so the action counts as
	 * handled and the default action handling does not run.
	 */
	private TextView.OnEditorActionListener mEditorActionlistener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}	
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById lookups below.
		setContentView(R.layout.setting_layout);
	
		if( savedInstanceState != null ) {
			// A restored instance ends the whole process instead of rebuilding the screen from
			// saved state.
			System.exit(0);
		}
				
		// Init Window Size
		Global.getScreenType();
		mMainView = (ViewGroup)findViewById(R.id.MainLayout);
		
		// Init Slider
		mSlider = (ViewSlider)findViewById(R.id.Slider);
		// Pages other than the selected one are drawn at half opacity.
		mSlider.setUnselectedAlpha(0.5f);
		mSlider.setSoundEffectsEnabled(false);
		
		// Init Button
		mLeftBtn = (Button)findViewById(R.id.Left);
		mRightBtn = (Button)findViewById(R.id.Right);

		mLeftBtn.setOnClickListener(mButtonListener);
		mRightBtn.setOnClickListener(mButtonListener);
		
		// Init Gender Btn
		mProfileView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.profile_view_layout, mSlider, false);
		((SubRelativeLayout)mProfileView).setListener(mSliderListener);
		
		// The profile page was inflated with the slider as parent only for its layout parameters
		// and was not attached. ViewAdapter hands out this same instance, and its listener drives
		// the arrow and Close button visibility.
		mMaleBtn = (Button)mProfileView.findViewById(R.id.Male);
		mMaleBtn.setOnClickListener(mButtonListener);

		mFemaleBtn = (Button)mProfileView.findViewById(R.id.Female);
		mFemaleBtn.setOnClickListener(mButtonListener);		
		
		// Init Intro/Location Button
		mEmail = (TextView)mProfileView.findViewById(R.id.EmailEdit);
		mPhoneNumber = (EditText)mProfileView.findViewById(R.id.TelEdit);	
		mTelBtn = (Spinner)mProfileView.findViewById(R.id.TelBtn);		
		mPhoneNumber.setOnEditorActionListener(mEditorActionlistener);

		mDesc = (EditText)mProfileView.findViewById(R.id.DescEdit);
		mDesc.setOnEditorActionListener(mEditorActionlistener);
		
		mHomepage = (EditText)mProfileView.findViewById(R.id.HomepageEdit);
		mHomepage.setOnEditorActionListener(mEditorActionlistener);

		// Each location delete button starts hidden and appears only once its slot holds a
		// location, from the map result or from parse.
		mLocationBtn[0] = (Button)mProfileView.findViewById(R.id.LocationBtn1);
		mLocationBtn[0].setOnClickListener(mButtonListener);

		mLocationDelBtn[0] = (Button)mProfileView.findViewById(R.id.LocationDelBtn1);
		mLocationDelBtn[0].setOnClickListener(mButtonListener);		
		mLocationDelBtn[0].setVisibility(View.INVISIBLE);

		mLocationBtn[1] = (Button)mProfileView.findViewById(R.id.LocationBtn2);
		mLocationBtn[1].setOnClickListener(mButtonListener);

		mLocationDelBtn[1] = (Button)mProfileView.findViewById(R.id.LocationDelBtn2);
		mLocationDelBtn[1].setOnClickListener(mButtonListener);		
		mLocationDelBtn[1].setVisibility(View.INVISIBLE);

		mLocationBtn[2] = (Button)mProfileView.findViewById(R.id.LocationBtn3);
		mLocationBtn[2].setOnClickListener(mButtonListener);
		
		mLocationDelBtn[2] = (Button)mProfileView.findViewById(R.id.LocationDelBtn3);
		mLocationDelBtn[2].setOnClickListener(mButtonListener);		
		mLocationDelBtn[2].setVisibility(View.INVISIBLE);

		mImage = (ImageView)mProfileView.findViewById(R.id.Image);
		mImageBtn = (Button)mProfileView.findViewById(R.id.PhotoBtn);
		mImageBtn.setOnClickListener(mButtonListener);

		mImageDelBtn = (Button)mProfileView.findViewById(R.id.PhotoDelBtn);
		mImageDelBtn.setOnClickListener(mButtonListener);		
		mImageDelBtn.setVisibility(View.INVISIBLE);

		mDateBtn = (Button)mProfileView.findViewById(R.id.DateBtn);
		mDateBtn.setOnClickListener(mButtonListener);

		mDateDelBtn = (Button)mProfileView.findViewById(R.id.DateDelBtn);
		mDateDelBtn.setOnClickListener(mButtonListener);		
		mDateDelBtn.setVisibility(View.INVISIBLE);

		mPrivateBtn = (Button)mProfileView.findViewById(R.id.Private);
		mPrivateBtn.setOnClickListener(mButtonListener);

		mPublicBtn = (Button)mProfileView.findViewById(R.id.Public);
		mPublicBtn.setOnClickListener(mButtonListener);
		
		mFriendBtn = (Button)mProfileView.findViewById(R.id.Friend);
		mFriendBtn.setOnClickListener(mButtonListener);
		
		mConfirmBtn = (Button)mProfileView.findViewById(R.id.OkBtn);
		mConfirmBtn.setOnClickListener(mButtonListener);

		mCloseBtn = (Button)mProfileView.findViewById(R.id.Close);
		mCloseBtn.setOnClickListener(mButtonListener);
		
		mLogoutBtn = (Button)mProfileView.findViewById(R.id.LogoutBtn);
		mLogoutBtn.setOnClickListener(mButtonListener);
		
		// The spinner lists the same prefix array that the save path indexes by selected position,
		// so position and prefix stay aligned; position 0 stays selected until parse finds a
		// matching prefix.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.floor_picker_item, Global.MOBILE_PHONE_NUM_LIST);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTelBtn.setAdapter(adapter);
		mTelBtn.setSelection(0);
		
		// Init Connect Twitter View
		mServiceView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.service_interface_layout, mSlider, false);
		((SubRelativeLayout)mServiceView).setListener(mSliderListener);

		// All three pages have a button with the id Close, so each page's Close button is looked
		// up inside its own view.
		mServiceOKBtn = (Button)mServiceView.findViewById(R.id.ServiceOkBtn);
		mServiceCloseBtn = (Button)mServiceView.findViewById(R.id.Close);
		mTwitterBtn = (Button)mServiceView.findViewById(R.id.ConnectTwitter);

		mServiceOKBtn.setOnClickListener(mButtonListener);
		mServiceCloseBtn.setOnClickListener(mButtonListener);
		mTwitterBtn.setOnClickListener(mButtonListener);
		
		// Init Environment Setting
		mSettingView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.environment_setting_view_layout, mSlider, false);
		((SubRelativeLayout)mSettingView).setListener(mSliderListener);

		mSoundOnBtn = (Button)mSettingView.findViewById(R.id.SoundOn);
		mSoundOnBtn.setOnClickListener(mButtonListener);

		mSoundOffBtn = (Button)mSettingView.findViewById(R.id.SoundOff);
		mSoundOffBtn.setOnClickListener(mButtonListener);
		
		mVibratorOnBtn = (Button)mSettingView.findViewById(R.id.VibratorOn);
		mVibratorOnBtn.setOnClickListener(mButtonListener);

		mVibratorOffBtn = (Button)mSettingView.findViewById(R.id.VibratorOff);
		mVibratorOffBtn.setOnClickListener(mButtonListener);
		
		mSettingCloseBtn = (Button)mSettingView.findViewById(R.id.Close);
		mSettingCloseBtn.setOnClickListener(mButtonListener);

		mSettingOKBtn = (Button)mSettingView.findViewById(R.id.SettingOkBtn);
		mSettingOKBtn.setOnClickListener(mButtonListener);
		
		mAboutBtn = (Button)mSettingView.findViewById(R.id.AboutObraraBtn);
		mAboutBtn.setOnClickListener(mButtonListener);
		
		mEulaBtn = (Button)mSettingView.findViewById(R.id.EulaBtn);
		mEulaBtn.setOnClickListener(mButtonListener);
		
		mUserInfoBtn = (Button)mSettingView.findViewById(R.id.UserInfoBtn);
		mUserInfoBtn.setOnClickListener(mButtonListener);
		
		mCSBtn = (Button)mSettingView.findViewById(R.id.CSCenterBtn);
		mCSBtn.setOnClickListener(mButtonListener);		
		
		mHelpBtn = (Button)mSettingView.findViewById(R.id.HelpBtn);
		mHelpBtn.setOnClickListener(mButtonListener);
		
		mVisitHistoryOnBtn = (Button)mSettingView.findViewById(R.id.VisitHistoryOn);
		mVisitHistoryOnBtn.setOnClickListener(mButtonListener);

		mVisitHistoryOffBtn = (Button)mSettingView.findViewById(R.id.VisitHistoryOff);
		mVisitHistoryOffBtn.setOnClickListener(mButtonListener);
		
		mLoginBtn = (Button)mSettingView.findViewById(R.id.LoginBtn);
		mLoginBtn.setOnClickListener(mButtonListener);
		
		mGeoTaggingOnBtn = (Button)mSettingView.findViewById(R.id.GeoTaggingOn);
		mGeoTaggingOnBtn.setOnClickListener(mButtonListener);

		mGeoTaggingOffBtn = (Button)mSettingView.findViewById(R.id.GeoTaggingOff);
		mGeoTaggingOffBtn.setOnClickListener(mButtonListener);
		
		// Read Version
		TextView ver = (TextView)mSettingView.findViewById(R.id.Version);
		PackageInfo info;
		try {
			// Shows the package version name. Any lookup failure leaves the label as it was laid
			// out.
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			ver.setText("Ver " + info.versionName);	
		}
		catch (Exception e) {
			;
		}
		
		// Each on/off pair starts from its stored preference, so exactly one button of each pair
		// is selected, and the save path relies on that.
		if( getSoundState(this) ) {
			mSoundOnBtn.setSelected(true);
		}
		else {
			mSoundOffBtn.setSelected(true);
		}
		
		if( getVibratorState(this) ) {
			mVibratorOnBtn.setSelected(true);
		}
		else {
			mVibratorOffBtn.setSelected(true);			
		}
		
		if(getVisitHistory(this)) {
			mVisitHistoryOnBtn.setSelected(true);
		}
		else {
			mVisitHistoryOffBtn.setSelected(true);			
		}

		if(getGeoTagging(this)) {
			mGeoTaggingOnBtn.setSelected(true);
		}
		else {
			mGeoTaggingOffBtn.setSelected(true);			
		}
		
		// init Adapter
		mSlider.setAdapter(new ViewAdapter());

		// Init Network & ImageManager
		NetDataManager.getInstance().addObserver(this);
		// Both observers are registered before the first request below, so its result is delivered
		// to this activity.
		ImageManager.getInstance().addObserver(this);
		
		// A logged-in user's profile is loaded from the server behind a wait dialog. A guest loses
		// the logout button, and the adapter already shows only the settings page.
		if(UserStatus.getInstance().getUserId() != 0) {
			NetDataManager.getInstance().reqGetSetting(this);
			this.showDialog(DIALOG_BOX_WAIT);
		
			mLoginBtn.setVisibility(View.INVISIBLE);
		}
		else {
			mLogoutBtn.setVisibility(View.INVISIBLE);			
		}
		
		// Volume keys on this screen adjust the media stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		NetDataManager.getInstance().addObserver(this);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering stops later network and image results from reaching this finished
		// instance.
		NetDataManager.getInstance().removeObserver(this);
		ImageManager.getInstance().removeObserver(this);

		HelpPageManager.getInstance().removeHelpPage();
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The current page is remembered and the slider jumps back to the first page; onStart
		// restores the remembered page when the activity becomes visible again.
		mViewIndex = mSlider.getSelectedItemPosition();
		mSlider.setSelection(0);
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Each resume of a logged-in user fetches the external-service flags again; their result
		// updates the Twitter button label in update.
		if(UserStatus.getInstance().getUserId() != 0) {
			NetDataManager.getInstance().reqGetThirdParty();
			this.showDialog(DIALOG_BOX_WAIT);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		mSlider.setSelection(mViewIndex);
		
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds each managed dialog on its first showDialog. Because closing goes through
		// removeDialog, the next showDialog builds it again from the current state. Every case
		// except the email notice records its id in mCurrentMsg.
		AlertDialog dialog = null;
		switch (id) {
			case DIALOG_BOX_WAIT: 
				mCurrentMsg = DIALOG_BOX_WAIT;
				// The transparent theme is applied to the activity before the progress dialog is
				// built; removeCurrentDialog switches to a translucent full-screen theme when the
				// wait dialog goes.
				this.setTheme(R.style.transparentDialogPopupMode);
				
				dialog = new HerbProgressDialog(this);
				break;
				
			case DIALOG_BOX_ERROR:
				mCurrentMsg = DIALOG_BOX_ERROR;
				
				// A failed settings load ends the screen: both OK and cancel finish the activity.
				dialog = new HerbAlertDialogBuilder(this)
					.setMessage(R.string.msg_setting_fail)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							removeCurrentDialog();
							finish();
						}
					})	
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							removeCurrentDialog();
							finish();
						}
					})						
				.create();				
				break;
				
			case DIALOG_BOX_SAVE_ERROR:
				mCurrentMsg = DIALOG_BOX_SAVE_ERROR;
				
				// A failed save only closes the message, so the user keeps the edited values and
				// can try again.
				dialog = new HerbAlertDialogBuilder(this)
					.setMessage(R.string.msg_setting_save_fail)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							removeCurrentDialog();
						}
					})	
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							removeCurrentDialog();
						}
					})						
				.create();				
				break;
				
			case DIALOG_BOX_IMAGE:
				mCurrentMsg = DIALOG_BOX_IMAGE;
				
				// Album and camera chooser as a dialog, with a ten_dp margin on every side.
				dialog = new HerbAlertDialogBuilder(this).create();
				
				int margin = (int) getResources().getDimension(R.dimen.ten_dp);
				ViewGroup groupView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.image_picker_view, null);
				
				Button btn = (Button)groupView.findViewById(R.id.Album);
				btn.setOnClickListener(mAlbumListener);	
				
				btn = (Button)groupView.findViewById(R.id.Camera);
				btn.setOnClickListener(mCameraListener);
				
				dialog.setView(groupView, margin, margin, margin, margin);
				break;
				
			case DIALOG_BOX_BIRTHDAY:
				mCurrentMsg = DIALOG_BOX_BIRTHDAY;
				// The picker opens on mYear, mMonth and mDay, which the date listener or parse
				// last set.
				dialog = new HerbDatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
				break;

			case DIALOG_BOX_ABOUT:
				mCurrentMsg = DIALOG_BOX_ABOUT;
				
				dialog = new HerbAlertDialogBuilder(this).create();
				// The about dialog closes on a touch outside it.
				dialog.setCanceledOnTouchOutside(true);
				
				margin = (int) getResources().getDimension(R.dimen.ten_dp);
				groupView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.about_popup, null);
						
				dialog.setView(groupView, 0, margin, 0, margin);
				break;
				
			case DIALOG_BOX_CANCEL:
				mCurrentMsg = DIALOG_BOX_CANCEL;
				
				// OK discards unsaved edits by finishing; Cancel and Back only close the question.
				dialog = new HerbAlertDialogBuilder(this)
					.setMessage(R.string.msg_cancel_setting)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							removeCurrentDialog();
						}
					})	
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							removeCurrentDialog();
							finish();
						}
					})	
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							removeCurrentDialog();
						}
					})						
				.create();
				break;

			case DIALOG_BOX_EMAIL_IS_NOT_CONFIRMED:
				// Built by createAlert, whose OK and cancel go through hideCurrentMsgDialog.
				dialog = createAlert(R.string.msg_req_email_confirmed_for_Setting);	
				break;
		}
		return dialog;
	}
	
	/**
	 * Chooses the connect or disconnect label from third-party flag 1 in UserStatus, which update
	 * sets from the third-party request.
	 */
	private void setTwitterText() {
		if( !UserStatus.getInstance().checkThirdPartyFlag(1) ) {
			mTwitterBtn.setText(R.string.external_service_btn_twitter);			
		}
		else {
			mTwitterBtn.setText(R.string.external_service_btn_disconnect_twitter);			
		}
	}
	
	/**
	 * Removes the tracked dialog and clears the id, without the theme change that
	 * removeCurrentDialog makes.
	 */
	private void hideCurrentMsgDialog()
	{
		if(mCurrentMsg != DIALOG_BOX_NONE)
		{
			removeDialog(mCurrentMsg);
			mCurrentMsg = DIALOG_BOX_NONE;
		}
	}
	
	/**
	 * Single-button alert for a message resource; both OK and cancel hand closing to
	 * hideCurrentMsgDialog.
	 */
	private AlertDialog createAlert(int msgId)
	{
		return new HerbAlertDialogBuilder(this)
		.setMessage(msgId)
		.setPositiveButton("OK",
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				hideCurrentMsgDialog();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override	
			public void onCancel(DialogInterface arg0) {
				hideCurrentMsgDialog();
			}
		})
	.create();
	}
	
	/**
	 * Detaches the chooser and forgets it; a second call does nothing.
	 */
	private void removeImagePopup() {
		if( mImagePopup != null ) {
			mMainView.removeView(mImagePopup);
			mImagePopup = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Resolves the picked content URI to a file path through the MediaStore DATA column. A
		// missing column (index -1) or an empty cursor gives null, and the pick is dropped without
		// any change.
		if ( requestCode == REQ_IMAGE_CODE ) {
			if ( resultCode == Activity.RESULT_OK && intent != null) {				
				Cursor cursor = getContentResolver().query(intent.getData(), null, null, null, null);
				
				// Album Thumbnail Get, New Temp File Create
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				String fileName = idx >= 0 && cursor.moveToFirst() ? cursor.getString(idx) : null;
				cursor.close();
				if ( fileName == null ) {
					return;
				}
				// The upload uses a temporary copy made by BitmapUtil, while the preview is
				// decoded from the original path.
				mImageFile = BitmapUtil.saveImageTmpFile(this, fileName);
				decodingImage(fileName);
				
				mImageChanged = true;
				mImageDelBtn.setVisibility(View.VISIBLE);
			}
		}
		else if ( requestCode == REQ_CAMERA_CODE ) {
			if ( resultCode == Activity.RESULT_OK && intent != null) {				
				// The camera hands back a file path, which is used for both the preview and the
				// upload.
				String filename = intent.getStringExtra("CameraImageFile");
				decodingImage(filename);

				mImageFile = filename;
				mImageChanged = true;
				mImageDelBtn.setVisibility(View.VISIBLE);
			}
		}
		else if ( requestCode == REQ_MAP_CODE ) {
			if ( resultCode == Activity.RESULT_OK && intent !=null ) {
				// Coordinates come back as microdegree ints with 999 as the default for a missing
				// extra; the result is used when either value differs from 999.
				int lat = intent.getIntExtra("Latitude", 999);
				int lon = intent.getIntExtra("Longitude", 999);
				
				if( lat != 999 || lon != 999) {
					mLocation[mLocationIndex] = new GeoPoint(lat, lon);
					// The slot label is blanked and the wait dialog shown until the area address
					// request answers; update then writes the address, or a fallback name, into
					// slot mLocationIndex.
					NetDataManager.getInstance().reqGetAreaAddress(mLocation[mLocationIndex], true);
					
					mLocationBtn[mLocationIndex].setText("");
					mLocationDelBtn[mLocationIndex].setVisibility(View.VISIBLE);
					
					this.showDialog(DIALOG_BOX_WAIT);
				}
			}
		}
		else if( requestCode == REQ_LOGIN_CODE ) {
			// After login the server settings are loaded, and the adapter is rebuilt so the slider
			// grows to three pages.
			if ( resultCode == Activity.RESULT_OK ) {
				mLoginBtn.setVisibility(View.INVISIBLE);
				mLogoutBtn.setVisibility(View.VISIBLE);

				NetDataManager.getInstance().reqGetSetting(this);
				this.showDialog(DIALOG_BOX_WAIT);
				
				rebuildView();
				setTwitterText();
			}
		}
	}
	
	/**
	 * Setting a new adapter makes the slider read getCount again, and getCount depends on the
	 * current user id.
	 */
	private void rebuildView() {
		// init Adapter
		mSlider.setAdapter(new ViewAdapter());
	}
	
	/**
	 * Decodes a thumbnail sized from the thirty_dp dimension in pixels and shows it; used for
	 * album picks, camera shots and downloaded server pictures.
	 */
	private void decodingImage(String filename) {
		float w = getResources().getDimension(R.dimen.thirty_dp);
		Bitmap image = BitmapUtil.getThumbnailImage(filename, (int)w);
		
		mImage.setImageBitmap(image);
	}
	
	/**
	 * Reads the stored name only while the cache is null; after that the cached value is returned
	 * without touching preferences.
	 */
	public static String getUserName(Context context) {
		if(mUserName == null) {
			mUserName = PreferenceManager.getDefaultSharedPreferences(context).getString(USERNAME_KEY, DEFAULT_USERNAME);
		}
		
		return mUserName;
	}	

	/**
	 * Writes the preference and the cache together; commit writes synchronously, so the value is
	 * stored on return.
	 */
	public static void setUserName(Context context, String name) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putString(USERNAME_KEY, name);
		mUserName = name;
		editor.commit();
	}

	/**
	 * Same lazy caching as getUserName, for the password key.
	 */
	public static String getPassword(Context context) {
		if(mPassword == null) {
			mPassword = PreferenceManager.getDefaultSharedPreferences(context).getString(PASSWORD_KEY, DEFAULT_PASSWORD);
		}
		
		return mPassword;
	}

	/**
	 * Same write-through as setUserName, for the password key.
	 */
	public static void setPassword(Context context, String password) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putString(PASSWORD_KEY, password);
		mPassword = password;
		editor.commit();
	}	
	
	/**
	 * Like every boolean setter below: open an editor, put one key and commit synchronously.
	 */
	public static void setSoundState(Context context, boolean onOff)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(SOUND_KEY, onOff);
		editor.commit();
	}
	
	/**
	 * Defaults differ by key: sound, vibration, location calibration, visit history, geotagging,
	 * auto login and both third-party switches default to true, while the help pages, data packet
	 * notice, admin mode, dev server and guest EULA default to false.
	 */
	public static boolean getSoundState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SOUND_KEY, true);
	}	

	public static void setVibratorState(Context context, boolean onOff)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(VIBRATOR_KEY, onOff);
		editor.commit();
	}
	
	/**
	 * Read in onCreate to preselect the vibration pair, and written by the save path.
	 */
	public static boolean getVibratorState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(VIBRATOR_KEY, true);
	}

	public static void setOutdoorHelpState(Context context, boolean onOff)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(HELP_OUTDOOR_KEY, onOff);
		editor.commit();
	}
	
	public static boolean getOutdoorHelpState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HELP_OUTDOOR_KEY, false);
	}

	public static void setDataPacketNoti(Context context, boolean onOff)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(USER_DATA_PACKET_NOTI, onOff);
		editor.commit();
	}
	
	public static boolean getDataPacketNoti(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USER_DATA_PACKET_NOTI, false);
	}

	public static void setTwitterOn(Context context, boolean onOff)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(THIRD_PARTY_TWITTER_ON, onOff);
		editor.commit();
	}
	
	public static boolean getTwitterOn(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(THIRD_PARTY_TWITTER_ON, true);
	}	

	public static void setMe2DayOn(Context context, boolean onOff)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(THIRD_PARTY_ME2DAY_ON, onOff);
		editor.commit();
	}
	
	public static boolean getMe2DayOn(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(THIRD_PARTY_ME2DAY_ON, true);
	}
	
	public static void setIndoorHelpState(Context context, boolean onOff)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(HELP_INDOOR_KEY, onOff);
		editor.commit();
	}
	
	public static boolean getIndoorHelpState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HELP_INDOOR_KEY, false);
	}	
	
	public static void setAdminMode(Context context, boolean onOff) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(ADMIN_MODE_KEY, onOff);
		editor.commit();
	}	
	
	public static boolean getAdminMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ADMIN_MODE_KEY, false);
	}		
	
	public static void setDevServerMode(Context context, boolean onOff) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(DEV_SERVER_KEY, onOff);
		editor.commit();
	}	
	
	public static boolean getDevServerMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DEV_SERVER_KEY, false);
	}	

	public static void setLocationCalibration(Context context, boolean onOff)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(LOCATION_CALI, onOff);
		editor.commit();
	}

	public static boolean getLocationCalibration(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LOCATION_CALI, true);
	}
	
	public static void setVisitHistory(Context context, boolean onOff)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(VISIT_HISTORY_KEY, onOff);
		editor.commit();
	}

	/**
	 * Read in onCreate to preselect the visit history pair, and written by the save path.
	 */
	public static boolean getVisitHistory(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(VISIT_HISTORY_KEY, true);
	}
	
	public static void setGeoTagging(Context context, boolean onOff)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(GEO_TAGGING_KEY, onOff);
		editor.commit();
	}

	/**
	 * Read in onCreate to preselect the geotagging pair, and written by the save path.
	 */
	public static boolean getGeoTagging(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GEO_TAGGING_KEY, true);
	}
	
	public static void setGuestEulaState(Context context, boolean onOff) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(GUEST_EULA_KEY, onOff);
		editor.commit();
	}
	
	public static boolean getGuestEulaState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GUEST_EULA_KEY, false);
	}	

	public static void setAutoLogin(Context context, boolean onOff)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putBoolean(AUTO_LOGIN_ON, onOff);
		editor.commit();
	}
	
	public static boolean getAutoLogin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AUTO_LOGIN_ON, true);
	}

	/**
	 * Closes the tracked dialog and resets mCurrentMsg. With nothing tracked it does nothing, so
	 * several network results in a row can each call it. Removing the wait dialog also switches to
	 * a translucent full-screen theme.
	 */
	private void removeCurrentDialog() {
		if(mCurrentMsg != DIALOG_BOX_NONE)
		{
			if( mCurrentMsg == DIALOG_BOX_WAIT ) {
				this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			}
			
			removeDialog(mCurrentMsg);
			mCurrentMsg = DIALOG_BOX_NONE;
		}
	}		
	
	/**
	 * Passes MapMode 2 for an empty slot, or MapMode 3 with the slot's stored microdegree
	 * coordinates for a filled one; the answer comes back under REQ_MAP_CODE.
	 */
	private void startMapActivity(int index) {
		Intent i = new Intent(getApplicationContext(), NormalMapViewModeActivity.class);
		if( mLocation[index] == null ) {
			i.putExtra("MapMode", 2);
		}
		else {
			i.putExtra("MapMode", 3);
			i.putExtra("Latitude", mLocation[index].getLatitudeE6());
			i.putExtra("Longitude", mLocation[index].getLongitudeE6());
		}
		startActivityForResult(i, REQ_MAP_CODE);				
	}
	
	/**
	 * Reads one settings object from the parser, which must be placed so that its next tokens are
	 * the object's fields. Returns 0 on success, or 3 after logging any exception. Widget changes
	 * are posted to mHandler, while mYear, mMonth, mDay, mImageName and mLocation are set
	 * directly.
	 */
	public int parse(JsonParser jp) {
		int reval = 0;

		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = jp.getCurrentName();
				
				// Moves from the field name to its value, so getText and getIntValue read the
				// value.
				jp.nextToken();
				if (fieldName.equals(JSON_OBJECT_ID)) {				
				}
				else if (fieldName.equals(JSON_OBJECT_AUTH)) {
					final int value = jp.getIntValue();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Codes match the save path (0 private, 1 public, 2 friends); any
							// other code selects nothing.
							if( value == 0) {
								mPrivateBtn.setSelected(true);			
							}
							else if( value == 1) {
								mPublicBtn.setSelected(true);			
							}
							else if( value == 2) {
								mFriendBtn.setSelected(true);			
							}
						}
					});

				} 
				else if (fieldName.equals(JSON_OBJECT_NAME)) {			
				} 
				else if (fieldName.equals(JSON_OBJECT_SEX)) {
					final int value = jp.getIntValue();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Codes match the save path: 0 selects Male and 1 selects Female; any
							// other value leaves both unselected.
							if( value == 0) {
								mMaleBtn.setSelected(true);			
							}
							else if( value == 1) {
								mFemaleBtn.setSelected(true);			
							}
						}						
					});
				} 
				else if (fieldName.equals(JSON_OBJECT_EMAIL)) {
					final String text = jp.getText();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mEmail.setText(text);	
						}						
					});
				} 
				else if (fieldName.equals(JSON_OBJECT_TEL)) {
					final String text = jp.getText();
					
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Values of three characters or fewer are skipped entirely. A longer
							// value is split after its third character: the prefix selects a
							// matching spinner entry if there is one, and the rest fills the
							// number field, so an 11-character value gives a 3-character prefix
							// and an 8-character number.
							if( text == null || text.length() == 0 || text.length() <= 3 ) {
								return;
							}

							String preNumber = text.substring(0, 3);
							for(int i = 0; i < Global.MOBILE_PHONE_NUM_LIST.length; i++) {
								if(Global.MOBILE_PHONE_NUM_LIST[i].equals(preNumber)) {
									mTelBtn.setSelection(i);
									break;
								}
							}
							
							String num = text.substring(3);
							mPhoneNumber.setText(num);	
						}						
					});
				} 
				else if (fieldName.equals(JSON_OBJECT_URL)) {
					final String text = jp.getText();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mHomepage.setText(text);	
						}						
					});
				} 
				else if (fieldName.equals(JSON_OBJECT_BIRTHDAY)) {
					String birthday = jp.getText();
					
					// An empty value or the literal text null means no birthday. Otherwise the
					// value must be in Timestamp form, or the exception ends parse with 3.
					if(birthday.length() != 0 && !(birthday.equals("null"))) {					
						Date date = Timestamp.valueOf(jp.getText());					
						GregorianCalendar calendar = new GregorianCalendar();
						calendar.setTime(date);

						mYear = calendar.get(Calendar.YEAR);
						mMonth = calendar.get(Calendar.MONTH);
						mDay = calendar.get(Calendar.DAY_OF_MONTH);
						
						// Shown without zero padding, so 1985-03-07 appears as 1985-3-7, and the
						// button text is what the save path sends back.
						final String result = String.format("%d-%d-%d", mYear, mMonth + 1, mDay);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mDateBtn.setText(result);	
								mDateDelBtn.setVisibility(View.VISIBLE);								
							}						
						});
					}						
				} 
				else if (fieldName.equals(JSON_OBJECT_DESC)) {
					final String text = jp.getText();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDesc.setText(text);
						}						
					});
				} 
				else if (fieldName.equals(JSON_OBJECT_IMAGE)) {
					String name = jp.getText();

					// A null value or the literal text null leaves mImageName as it was.
					if(name != null && !(name.equals("null"))) {
						mImageName = name;
					}
				} 
				else if (fieldName.equals(JSON_OBJECT_LOCATION)) {
					int index = 0;
					
					// Each array element is one location object. The index counts every element,
					// including those skipped for missing coordinates, so element k always lands
					// in slot k.
					while(jp.nextToken() != JsonToken.END_ARRAY) {
						// 999 marks a coordinate that was not present in the element.
						double xpos = 999.0f;
						double ypos = 999.0f;
						String dong = "";
						
						while(jp.nextToken() != JsonToken.END_OBJECT) {
							String name = jp.getCurrentName();
							jp.nextToken();

							if (name.equals(JSON_OBJECT_XPOS)) {
								xpos = Float.valueOf(jp.getText()).floatValue();	
							}
							else if (name.equals(JSON_OBJECT_YPOS)) {
								ypos = Float.valueOf(jp.getText()).floatValue();
							}
							else if (name.equals(JSON_OBJECT_SEQUENCE)) {
								jp.getIntValue();
							}
							else if (name.equals(JSON_OBJECT_SIDO)) {
								jp.getText();
							}
							else if (name.equals(JSON_OBJECT_GUGUN)) {
								jp.getText();
							}
							else if (name.equals(JSON_OBJECT_DONG)) {
								dong = jp.getText();
							}
						} 
						
						if(xpos != 999.0f && ypos != 999.0f ) {
							// XPos is the longitude and YPos the latitude, and GeoPoint takes
							// latitude first in microdegrees, so a YPos of 37.5 becomes 37500000.
							mLocation[index] = new GeoPoint((int)(ypos*1E6), (int)(xpos*1E6));
															
							final String addr = dong;
							final int _i = index;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// With no Dong name, the andromeda string labels the slot.
									if(addr == null || addr.length() == 0 ) {
										String name = getString(R.string.andromeda);
										mLocationBtn[_i].setText(name);
									}
									else {
										mLocationBtn[_i].setText(addr);
									}
									
									mLocationDelBtn[_i].setVisibility(View.VISIBLE);
									
								}						
							});
						}
						
						index++;
					}
				}
			}
		}
		catch (Exception e) {
			// Any parse or conversion error is logged and reported through the return value.
			SmartLog.getInstance().e(TAG, e.toString());

			reval = 3;
		}
		return reval;
	}
	
	/**
	 * Hands out the page views built in onCreate instead of creating views, and ignores
	 * convertView. A guest (user id 0) gets one page, settings; a logged-in user gets profile,
	 * service and settings at positions 0, 1 and 2.
	 */
	public class ViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if(UserStatus.getInstance().getUserId() == 0) {
				return 1;				
			}
			else {
				return 3;
			}
		}

		@Override
		public Object getItem(int position) {
			// The position doubles as the item and its id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(UserStatus.getInstance().getUserId() == 0) {
				if( position == 0 ) {
					return mSettingView;
				}
			}
			else {
				if( position == 0 ) {
					return mProfileView;
				}
				else if( position == 1 ) {
					return mServiceView;
				}
				else if( position == 2 ) {
					return mSettingView;
				}
		
			}

			return null;
		}		
	}
	
	/**
	 * Returning false blocks the search UI on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Back closes the topmost overlay first: the image popup, then a help page, and only then the
	 * question about discarding edits; Back is consumed either way. Other keys get the Activity's
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean reval = true;
		
		switch(keyCode) {			
			case KeyEvent.KEYCODE_BACK: {
				if( mImagePopup != null ) {
					removeImagePopup();
				}
				else if(HelpPageManager.getInstance().isHelpPageExist()) {
					HelpPageManager.getInstance().removeHelpPage();
				}
				else {
					showDialog(DIALOG_BOX_CANCEL);					
				}
			}
			break;
							
			default: reval = super.onKeyDown(keyCode, event);	
		}
		
		return reval;
	}

	/**
	 * Handles NetDataManager state changes. Each branch closes the tracked wait dialog, so the
	 * order of requests only matters through shared fields such as mLocationIndex.
	 */
	@Override
	public void update(iSubject subject) {
		String state = subject.getState();
		
		if(state == "NETWORK_S_GET_SETTING_COMPLETE" ) {
			removeCurrentDialog();

			// After the settings load, a known picture name starts a thumbnail download tagged
			// with this class; the result arrives through the other update.
			if(mImageName != null && mImageName.length() != 0) {
				ImageManager.ImageInfo info = new ImageManager.ImageInfo();
				
				info._imageType = 4;
				info._thumbnail = true;
				info._imageName = mImageName;
				info._class = this.getClass();

				ImageManager.getInstance().ReqDownload(info);				
				mImageDelBtn.setVisibility(View.VISIBLE);								
			}
		}
		else if(state == "NETWORK_S_GET_SETTING_FAIL" ) {
			removeCurrentDialog();
			showDialog(DIALOG_BOX_ERROR);				
		}
		else if(state == "NETWORK_S_SAVE_SETTING_COMPLETE" ) {
			removeCurrentDialog();			
			HerbToastManager.getInstance().Show(R.string.msg_save_setting, Toast.LENGTH_SHORT);	
			// The save is done only once the server confirms it, and then the screen closes.
			finish();				
		}	
		else if(state == "NETWORK_S_SAVE_SETTING_FAIL" ) {
			removeCurrentDialog();			
			showDialog(DIALOG_BOX_SAVE_ERROR);
		}		
		else if(state == "NETWORK_S_GET_AREA_COMPELTE" ) {
			removeCurrentDialog();	
			// The resolved address string is written into the slot recorded when the map was
			// opened.
			mLocationBtn[mLocationIndex].setText((String)NetDataManager.getInstance().getResultData());
		}
		else if(state == "NETWORK_S_GET_AREA_FAIL" ) {
			String name = getString(R.string.andromeda);
			// When the lookup fails, the slot keeps its location and shows the fallback name.
			mLocationBtn[mLocationIndex].setText(name);
			removeCurrentDialog();
		}	
		else if(state == "NETWORK_S_GET_THIRD_PARTY_COMPLETE" ) {
			removeCurrentDialog();
			
			// The result data is the flag set that setTwitterText reads right after.
			UserStatus.getInstance().setThirdPartyFlag((Integer)NetDataManager.getInstance().getResultData());
			
			setTwitterText();
			
			Log.d(TAG, "GetThirdParty Complete" );
		}
		else if(state == "NETWORK_S_GET_THIRD_PARTY_FAIL" ) {
			removeCurrentDialog();
			setTwitterText();
			
			Log.d(TAG, "GetThirdParty Fail" );
		}
	}

	/**
	 * Shows only downloads tagged with this class, so pictures requested by other screens are
	 * ignored.
	 */
	@Override
	public void update(String state, ImageManager.ImageInfo info) {
		if(state == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE") {
			if( info._class == this.getClass() ) {
				decodingImage(info._localPath);
			}
		}
	}
	
	/**
	 * Returning true from onJsAlert tells the WebView the alert was handled, so it shows no dialog
	 * of its own.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return true;
		}
	}	
	
	/**
	 * Called by each page when it becomes the selected slider item. It shows only that page's
	 * Close button and, for a logged-in user, hides the left arrow on the first page and the right
	 * arrow on the last; a guest has a single page and sees neither arrow.
	 */
	private SubRelativeLayout.SubRelativeLayoutButtonListener mSliderListener = new SubRelativeLayout.SubRelativeLayoutButtonListener() {
		@Override
		public void onSelected(View view) {
			mCloseBtn.setVisibility(View.INVISIBLE);
			mServiceCloseBtn.setVisibility(View.INVISIBLE);
			mSettingCloseBtn.setVisibility(View.INVISIBLE);
			
			Button btn = (Button)((ViewGroup)view).findViewById(R.id.Close);
			btn.setVisibility(View.VISIBLE);
			
			if(UserStatus.getInstance().getUserId() != 0) {
				if( view == mProfileView ) {
					mLeftBtn.setVisibility(View.INVISIBLE);
					mRightBtn.setVisibility(View.VISIBLE);
				}
				else if( view == mServiceView ) {
					mLeftBtn.setVisibility(View.VISIBLE);
					mRightBtn.setVisibility(View.VISIBLE);
				}
				else if( view == mSettingView ) {
					mLeftBtn.setVisibility(View.VISIBLE);
					mRightBtn.setVisibility(View.INVISIBLE);
				}
			}
			else {
				mLeftBtn.setVisibility(View.INVISIBLE);
				mRightBtn.setVisibility(View.INVISIBLE);				
			}
		}

		@Override
		public void onDeselected(View view) {

		}		
	};	
}
