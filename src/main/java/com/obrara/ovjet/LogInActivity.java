/*
 * Runs the login screen and an account-creation flow made of views inflated into one root layout:
 * agreements first, then basic signup, then detail info. Button listeners check the input, send
 * requests through the NetDataManager singleton and show a wait dialog. Results arrive later
 * through update(), which this activity receives as an observer registered in onCreate and removed
 * in onDestroy. update() then dismisses the current dialog and opens the next view or an error
 * dialog. mCurrentMsg tracks the managed dialog on screen so that one call can dismiss it. The
 * activity finishes with RESULT_OK after authorization, RESULT_CANCELED on the guest and back-out
 * paths, and RESULT_FIRST_USER when exit is confirmed.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbDatePickerDialog;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;
import com.obrara.ovjet.util.Base64Coder;
import com.obrara.ovjet.Utilities.BitmapUtil;
import com.obrara.ovjet.Utilities.ImagePopupViewBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogInActivity extends Activity implements iObserver
{
	private final static String TAG = LogInActivity.class.getSimpleName();

	/**
	 * Root layout that receives the agreement, signup, detail and image popup views; the login
	 * form in mLoginBg is hidden while one of the flow views covers it.
	 */
	private ViewGroup mMainViewLayout;
	private ViewGroup mLoginBg;
	private EditText mId;
	private EditText mPassword;
	private CheckBox mAutoSave;
	private Button mCloseBtn;
	private Button mSignUpBtn;
	private Button mLoginBtn;

	/**
	 * Basic signup widgets exist only while that view is attached and are set to null by
	 * removeSignupView, so the back key and listeners test or compare against them to find out
	 * whether it is open.
	 */
	private ViewGroup mSignupBg=null;
	private EditText mUserId=null;
	private EditText mUserPW=null;
	private EditText mUserVerifyPW=null;
	private Button mMaleBtn=null;
	private Button mFemaleBtn=null;
	private Button mSignupConfirmBtn=null;
	private Button mSignupCloseBtn=null;
	private EditText mEmail=null;

	/**
	 * Detail-info widgets follow the same lifecycle as the basic signup ones:
	 * createSignupDetailView sets them and removeSignupDetailView nulls them.
	 */
	private ViewGroup mSignupDetailBg=null;
	private EditText mPhoneNumber=null;
	private Spinner mTelBtn=null;
	private EditText mDesc=null;
	private EditText mHomepage=null;
	private Button mLocationBtn=null;
	private ImageView mImage=null;
	private Button mImageBtn=null;
	private Button mImageDelBtn=null;
	private Button mDateBtn=null;
	private Button mDetailInfoConfirmBtn=null;
	private Button mDetailInfoCloseBtn=null;
	private Button mDelLocBtn=null;
	private Button mDelDateBtn=null;

	/**
	 * A non-null mAgreementBg marks the agreement step as open, for onKeyDown and for
	 * createAgreementsView.
	 */
	private ViewGroup mAgreementBg=null;
	private Button mAgreementConfirmBtn=null;
	private Button mAgreementCloseBtn=null;

	/**
	 * True when the agreement step was opened for a guest, so confirming it finishes the activity
	 * instead of opening signup.
	 */
	private boolean mGuestLogin=false;
	/**
	 * Holds one of the ERR_MSG_ codes. It is set just before showDialog(DIALOG_BOX_ERROR) and read
	 * by getErrMsg while that dialog is built.
	 */
	private int mErr;
	/**
	 * True while the EULA request is outstanding; the agreement buttons ignore clicks until
	 * update() clears it on success or failure.
	 */
	private boolean mWaitingEula=false;

	/**
	 * Ids passed to showDialog; each case in onCreateDialog stores its id in mCurrentMsg.
	 */
	private static final int DIALOG_BOX_NONE = 0;
	private static final int DIALOG_BOX_WAIT = 1;
	private static final int DIALOG_BOX_SIGNUP_SUCCESS = 3;
	private static final int DIALOG_BOX_BIRTHDAY = 4;
	private static final int DIALOG_BOX_IMAGE = 5;
	private static final int DIALOG_BOX_GUEST = 7;
	private static final int DIALOG_BOX_ERROR = 8;
	private static final int DIALOG_BOX_DETAIL_INFO_SUCCESS = 9;
	private static final int DIALOG_CONFIRM_EXIT = 10;
	private static final int DIALOG_BOX_EULA_FAIL = 11;

	/**
	 * Internal codes that getErrMsg maps to message strings; they are not the server numbers
	 * returned by getError().
	 */
	private static final int ERR_MSG_LOGIN_FAIL = 8;
	private static final int ERR_MSG_SIGN_UP_FAIL = 6;
	private static final int ERR_MSG_SIGNUP_DETAIL_FAIL = 10;
	private static final int ERR_MSG_NETWORK_ERR = 15;

	/**
	 * Album and camera chooser added by ImagePopupViewBuilder; null when not shown.
	 */
	private ViewGroup mImagePopup = null;
	/**
	 * Path of the profile image: a temp copy of a gallery pick, or the camera activity's file.
	 * Null means no image goes into the detail request.
	 */
	private String mImageFile=null;
	/**
	 * Point chosen on the map, or null when none is set or it was deleted.
	 */
	private GeoPoint mLocation=null;
	
	private int mGender=0; // 0 : 남자, 1 : 여자
	
	/**
	 * Id of the managed dialog now showing, or DIALOG_BOX_NONE. It lets a network result dismiss
	 * whichever dialog is up with one call.
	 */
	private int mCurrentMsg = 0;
	
	/**
	 * Request codes matched in onActivityResult.
	 */
	private final static int REQ_MAP_CODE = 1;
	private final static int REQ_IMAGE_CODE = 2;
	private final static int REQ_CAMERA_CODE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Global.getScreenType();
		setContentView(R.layout.login_layout);

		// When the activity is recreated from a saved state, the process ends here instead of
		// restoring the screen.
		if( savedInstanceState != null )
		{
			System.exit(0);
		}

		mMainViewLayout = (ViewGroup)findViewById(R.id.MainLayout);
		mLoginBg = (ViewGroup)findViewById(R.id.LoginBg);

		// Create Login Components
		mId = (EditText)findViewById(R.id.TextEditId);
		mPassword = (EditText)findViewById(R.id.TextEditPassword);
		mAutoSave = (CheckBox)findViewById(R.id.AutoSaveCheckbox);
		mAutoSave.setOnCheckedChangeListener(mCheckBoxListener);
		mSignUpBtn = (Button)findViewById(R.id.SignUpBtn);
		mSignUpBtn.setOnClickListener(mButtonListener);
		mLoginBtn = (Button)findViewById(R.id.LonginBtn);
		mLoginBtn.setOnClickListener(mButtonListener);
		mCloseBtn = (Button)findViewById(R.id.Close);
		mCloseBtn.setOnClickListener(mButtonListener);
		// Both login fields share the editor listener, which also clears the password hint.
		mId.setOnEditorActionListener(mEditorActionlistener);
		mPassword.setOnEditorActionListener(mEditorActionlistener);

		// User Data
		mId.setText(SettingInfoActivity.getUserName(getApplicationContext()));
		// The stored password is a hash and is never shown. A non-empty one only sets a masked
		// hint, and the login button treats that hint as an instruction to reuse the stored hash.
		if ( SettingInfoActivity.getPassword(getApplicationContext()).length() != 0 )
		{
			mPassword.setHint("******");
		}

		// AutoLogin
		if (SettingInfoActivity.getAutoLogin(this))
		{
			// If setChecked changes the state, mCheckBoxListener writes the same value back to the
			// settings.
			mAutoSave.setChecked(true);
		}
		else
		{
			mAutoSave.setChecked(false);
		}

		// Registration happens before any request can be sent, so every network result reaches
		// update().
		NetDataManager.getInstance().addObserver(this);
		// Set Volume Control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// A caller can start the guest flow directly with the LoginGuest extra, bypassing the
		// login form.
		Intent intent = getIntent();
		if( intent != null )
		{
			boolean guest = intent.getBooleanExtra("LoginGuest", false);
			if( guest )
			{
				guestLogin();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters so the network singleton stops notifying this activity once it is destroyed.
		NetDataManager.getInstance().removeObserver(this);
		super.onDestroy();
	}
	
	/**
	 * Dismisses and discards the tracked dialog. Because removeDialog drops the cached instance,
	 * the next showDialog for the same id runs onCreateDialog again; that is how the error dialog
	 * picks up a new mErr each time. The wait dialog changed the theme before it was built, so the
	 * theme is switched back here.
	 */
	private void removeCurrentDialog()
	{	
		if( mCurrentMsg != DIALOG_BOX_NONE )
		{
			if( mCurrentMsg == DIALOG_BOX_WAIT )
				setTheme( android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			removeDialog(mCurrentMsg);
			mCurrentMsg = DIALOG_BOX_NONE;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Any id not listed returns null.
		Dialog dialog = null;
		switch(id)
		{
			case DIALOG_BOX_WAIT:
			{
				mCurrentMsg = DIALOG_BOX_WAIT;
				// The theme is switched before the progress dialog is constructed so that the
				// dialog takes the transparent style.
				setTheme( R.style.transparentDialogPopupMode );
				HerbProgressDialog waitDialog = new HerbProgressDialog(this);
				dialog = waitDialog;
			}
				break;
			case DIALOG_BOX_SIGNUP_SUCCESS:
				mCurrentMsg = DIALOG_BOX_SIGNUP_SUCCESS;
				// OK and cancel both move from basic signup to the detail view, so dismissing this
				// dialog never skips the detail step.
				dialog = createAlertDialogBuilderDialog()
						.setMessage(R.string.signup_success)
						.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								removeCurrentDialog();
								removeSignupView();
								createSignupDetailView();
							}
						})
						.setOnCancelListener( new DialogInterface.OnCancelListener()
						{
							public void onCancel( DialogInterface dialog )
							{
								removeCurrentDialog();
								removeSignupView();
								createSignupDetailView();
							}
						} )
						.create();
				break;
			case DIALOG_BOX_BIRTHDAY:
				mCurrentMsg = DIALOG_BOX_BIRTHDAY;
				// Opens with a fixed starting date; the chosen value comes back through
				// mDateSetListener.
				dialog = new HerbDatePickerDialog(this, mDateSetListener, 2010, 1, 1);
				break;
			case DIALOG_BOX_IMAGE:
			{
				mCurrentMsg = DIALOG_BOX_IMAGE;
				// Album and camera chooser in a dialog, padded by ten_dp on each side; the detail
				// view's photo button uses ImagePopupViewBuilder instead.
				dialog = new HerbAlertDialogBuilder( this ).create();
				int dimen = (int)getResources().getDimension(R.dimen.ten_dp);
				ViewGroup groupView = (ViewGroup)LayoutInflater.from(this)
						.inflate(R.layout.image_picker_view, null);
				Button btn = (Button)groupView.findViewById(R.id.Album);
				btn.setOnClickListener(mAlbumListener);
				Button btn1 = (Button)groupView.findViewById(R.id.Camera);
				btn1.setOnClickListener(mCameraListener);
				((AlertDialog)dialog).setView(groupView, dimen, dimen, dimen, dimen);
			}
				break;
			case DIALOG_BOX_GUEST:
				mCurrentMsg = DIALOG_BOX_GUEST;
				// Confirming and cancelling both clear the user on the network manager and finish
				// the activity as cancelled.
				dialog = createAlertDialogBuilderDialog()
						.setMessage(R.string.guest_confirm)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								removeCurrentDialog();
								NetDataManager.getInstance().setUser(null, null);
								setResult(RESULT_CANCELED);
								finish();
							}
						})
						.setOnCancelListener( new DialogInterface.OnCancelListener()
						{
							public void onCancel( DialogInterface dialog )
							{
								removeCurrentDialog();
								NetDataManager.getInstance().setUser(null, null);
								setResult(RESULT_CANCELED);
								finish();
							}
						})
						.create();
				break;
			case DIALOG_BOX_ERROR:
				mCurrentMsg = DIALOG_BOX_ERROR;
				// mErr must already hold the right code, because getErrMsg reads it only now, at
				// build time.
				dialog = createAlertDialogBuilderDialog()
						.setMessage(getErrMsg())
						.create();
				break;
			case DIALOG_BOX_DETAIL_INFO_SUCCESS:
				mCurrentMsg = DIALOG_BOX_DETAIL_INFO_SUCCESS;
				// After detail info is saved, OK or cancel returns to the login form, which
				// update() has already filled with the new ID and password.
				dialog = createAlertDialogBuilderDialog()
						.setMessage(R.string.detail_info_complete)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								removeCurrentDialog();
								removeSignupDetailView();
								mLoginBg.setVisibility(View.VISIBLE);
							}
						})
						.setOnCancelListener( new DialogInterface.OnCancelListener()
						{
							public void onCancel( DialogInterface dialog )
							{
								removeCurrentDialog();
								removeSignupDetailView();
								mLoginBg.setVisibility(View.VISIBLE);
							}
						})
						.create();
				break;
			case DIALOG_CONFIRM_EXIT:
				// Only the positive button ends the activity, with RESULT_FIRST_USER; cancel and
				// back only close the dialog.
				mCurrentMsg = DIALOG_CONFIRM_EXIT;
				dialog = new HerbAlertDialogBuilder(this)
						.setMessage(R.string.msg_exit_herb)
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								removeCurrentDialog();
							}
						})
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								removeCurrentDialog();
								setResult(RESULT_FIRST_USER);
								finish();
							}
						})
						.setOnCancelListener( new DialogInterface.OnCancelListener()
						{
							public void onCancel( DialogInterface dialog )
							{
								removeCurrentDialog();
							}
						})
						.create();
				break;
			case DIALOG_BOX_EULA_FAIL:
				mCurrentMsg = DIALOG_BOX_EULA_FAIL;
				// If the agreements fail to load, both buttons lead back to the login form.
				dialog = createAlertDialogBuilderDialog()
						.setMessage(R.string.msg_eula_fail)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								removeCurrentDialog();
								removeAgreementsView();
								mLoginBg.setVisibility(View.VISIBLE);
							}
						})
						.setOnCancelListener( new DialogInterface.OnCancelListener()
						{
							public void onCancel( DialogInterface dialog )
							{
								removeCurrentDialog();
								removeAgreementsView();
								mLoginBg.setVisibility(View.VISIBLE);
							}
						})
						.create();
				break;
		}

		return dialog;
	}

	/**
	 * Maps mErr to a string resource; any other value returns null.
	 */
	private String getErrMsg()
	{
		String errMsg = null;
		switch(mErr)
		{
			case ERR_MSG_LOGIN_FAIL:
				errMsg = getResources().getString(R.string.login_fail);
				break;
			case ERR_MSG_SIGN_UP_FAIL:
				errMsg = getResources().getString(R.string.signup_fail);
				break;
			case ERR_MSG_SIGNUP_DETAIL_FAIL:
				errMsg = getResources().getString(R.string.detail_info_fail);
				break;
			case ERR_MSG_NETWORK_ERR:
				errMsg = getResources().getString(R.string.msg_network_err);
				break;
		}
		return errMsg;
	}

	/**
	 * Shared base whose OK button and cancel handler only clear the tracked dialog. Cases that
	 * chain their own setPositiveButton or setOnCancelListener replace these handlers.
	 */
	private AlertDialog.Builder createAlertDialogBuilderDialog()
	{
		return new HerbAlertDialogBuilder(this)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						removeCurrentDialog();
					}
				})
				.setOnCancelListener( new DialogInterface.OnCancelListener()
				{
					public void onCancel( DialogInterface dialog )
					{
						removeCurrentDialog();
					}
				} );
	}

	/**
	 * Handles results from the gallery, camera and map activities started from the detail view.
	 * Results that are not RESULT_OK, or that carry no intent, are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == REQ_IMAGE_CODE)
		{
			if (resultCode == RESULT_OK && intent != null)
			{
				Uri imageFileUri = intent.getData();
				// The gallery returns a content URI, so the file path is read from the media DATA
				// column.
				Cursor cursor = getContentResolver().query(imageFileUri, null, null, null, null);
				if (cursor != null)
				{
					try
					{
						int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						// A missing column or an empty cursor returns early: finally still closes
						// the cursor, and the thumbnail is left unchanged.
						if (idx < 0 || !cursor.moveToFirst())
						{
							return;
						}
						String fileName = cursor.getString(idx);
						// The pick is copied to a temp file, and that copy's path, not the gallery
						// path, is later passed to reqSignUpDetail.
						mImageFile = BitmapUtil.saveImageTmpFile(this, fileName);
					}
					finally
					{
						cursor.close();
					}
					float dimen = getResources().getDimension(R.dimen.thirty_dp);
					// The thumbnail is decoded at thirty_dp converted to pixels and truncated to
					// int.
					Bitmap image = BitmapUtil.getThumbnailImage(mImageFile, (int)dimen);
					mImage.setImageBitmap(image);
					mImageDelBtn.setVisibility(View.VISIBLE);
				}
			}
		}
		else if( requestCode == REQ_CAMERA_CODE )
		{
			if( resultCode == RESULT_OK && intent != null )
			{
				// The camera activity returns the saved file path directly in the CameraImageFile
				// extra.
				String filename = intent.getStringExtra("CameraImageFile");
				float dimen = getResources().getDimension(R.dimen.thirty_dp);
				Bitmap image = BitmapUtil.getThumbnailImage(filename, (int)dimen);
				mImage.setImageBitmap(image);
				mImageFile = filename;
				mImageDelBtn.setVisibility(View.VISIBLE);
			}
		}
		else if (requestCode == REQ_MAP_CODE)
		{
			if (resultCode == RESULT_OK && intent != null)
			{
				// 999 is the fallback when an extra is absent. A point is built unless both extras
				// are missing, using the int coordinates that GeoPoint takes.
				int lat = intent.getIntExtra("Latitude", 999);
				int lon = intent.getIntExtra("Longitude", 999);
				if( lat != 999 || lon != 999 )
				{
					mLocation = new GeoPoint(lat, lon);
					// The button text stays blank until the address lookup reports back through
					// update(), which fills in an address or a fallback string.
					mLocationBtn.setText("");
					mDelLocBtn.setVisibility(View.VISIBLE);
					NetDataManager.getInstance().reqGetAreaAddress(mLocation, true);
				}
			}
		}

	}

	/**
	 * Attaches the agreement view once; calling it again while the view exists does nothing. Its
	 * text stays empty until update() receives the EULA.
	 */
	private void createAgreementsView()
	{
		if( mAgreementBg == null )
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			mAgreementBg = (ViewGroup)inflater.inflate(R.layout.signup_agreements_layout, mMainViewLayout, false);
			mAgreementConfirmBtn = (Button)mAgreementBg.findViewById(R.id.ConfirmBtn);
			mAgreementConfirmBtn.setOnClickListener(mAgreementsButtonListener);

			mAgreementCloseBtn = (Button)mAgreementBg.findViewById(R.id.Close);
			mAgreementCloseBtn.setOnClickListener(mAgreementsButtonListener);

			mMainViewLayout.addView(mAgreementBg);

			TextView view = (TextView) mAgreementBg.findViewById(R.id.Text);
		}
	}

	/**
	 * Reads the raw agreements resource line by line and appends a newline after each line. On a
	 * read error it returns whatever was read so far.
	 */
	private String readAgreementsFile()
	{
		InputStream is = getResources().openRawResource(R.raw.ovjet_agreements);
		BufferedReader reader = new BufferedReader( new InputStreamReader(is) );
		StringBuilder sb = new StringBuilder();

		String readString;
		try
		{
			while( (readString = reader.readLine()) != null )
			{
				sb.append(readString + "\n" );
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				is.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	private void removeAgreementsView()
	{
		// Detaches the view and nulls its fields, so the next createAgreementsView inflates a
		// fresh copy.
		mMainViewLayout.removeView(mAgreementBg);
		mAgreementBg = null;
		mAgreementConfirmBtn = null;
		mAgreementCloseBtn = null;
	}

	/**
	 * Inflates and attaches the basic signup form once, with female preselected. The two gender
	 * buttons act as a pair with exactly one selected.
	 */
	private void createSignupView()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		if( mSignupBg == null )
		{
			mSignupBg = (ViewGroup)inflater.inflate(R.layout.signup_basic_layout, mMainViewLayout, false);
			mUserId = (EditText)mSignupBg.findViewById(R.id.TextEditId);
			mUserId.setOnEditorActionListener(mEditorActionlistener);
			mUserPW = (EditText)mSignupBg.findViewById(R.id.TextEditPassword);
			mUserPW.setOnEditorActionListener(mEditorActionlistener);
			mUserVerifyPW = (EditText)mSignupBg.findViewById(R.id.TextEditVerify);
			mUserVerifyPW.setOnEditorActionListener(mEditorActionlistener);
			mMaleBtn = (Button)mSignupBg.findViewById(R.id.Male);
			mMaleBtn.setOnClickListener(mSignupButtonListener);
			mFemaleBtn = (Button)mSignupBg.findViewById(R.id.Female);
			mFemaleBtn.setOnClickListener(mSignupButtonListener);
			mSignupConfirmBtn = (Button)mSignupBg.findViewById(R.id.SignUpBtn);
			mSignupConfirmBtn.setOnClickListener(mSignupButtonListener);
			mSignupCloseBtn = (Button)mSignupBg.findViewById(R.id.Close);
			mSignupCloseBtn.setOnClickListener(mSignupButtonListener);
			mEmail = (EditText)mSignupBg.findViewById(R.id.EmailEdit);
			mEmail.setOnEditorActionListener(mEditorActionlistener);

			mFemaleBtn.setSelected(true);

			mMainViewLayout.addView(mSignupBg);
		}
	}

	/**
	 * Does nothing when the view is absent; otherwise detaches it and nulls every widget, so later
	 * checks see it as closed.
	 */
	private void removeSignupView()
	{
		if( mSignupBg != null )
		{
			mMainViewLayout.removeView(mSignupBg);

			mSignupBg = null;
			mUserId = null;
			mUserPW = null;
			mUserVerifyPW = null;
			mMaleBtn = null;
			mFemaleBtn = null;
			mSignupConfirmBtn = null;
			mSignupCloseBtn = null;
			mEmail = null;
		}
	}

	/**
	 * Inflates the detail form with the delete buttons hidden until an image, location or date is
	 * set. The phone prefix spinner is filled from Global.MOBILE_PHONE_NUM_LIST and starts at
	 * position 0.
	 */
	private void createSignupDetailView()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		if( mSignupDetailBg == null )
		{
			mSignupDetailBg = (ViewGroup)inflater.inflate(R.layout.signup_detail_layout, mMainViewLayout, false);
			mPhoneNumber = (EditText)mSignupDetailBg.findViewById(R.id.TelEdit);
			mPhoneNumber.setOnEditorActionListener(mEditorActionlistener);
			mTelBtn = (Spinner)mSignupDetailBg.findViewById(R.id.TelBtn);
			mDesc = (EditText)mSignupDetailBg.findViewById(R.id.DescEdit);
			mDesc.setOnEditorActionListener(mEditorActionlistener);
			mHomepage = (EditText)mSignupDetailBg.findViewById(R.id.HomepageEdit);
			mHomepage.setOnEditorActionListener(mEditorActionlistener);
			mLocationBtn = (Button)mSignupDetailBg.findViewById(R.id.LocationBtn);
			mLocationBtn.setOnClickListener(mSignupDetailButtonListener);
			mImage = (ImageView)mSignupDetailBg.findViewById(R.id.Image);
			mImageBtn = (Button)mSignupDetailBg.findViewById(R.id.PhotoBtn);
			mImageBtn.setOnClickListener(mSignupDetailButtonListener);
			mImageDelBtn = (Button)mSignupDetailBg.findViewById(R.id.ImageDelBtn);
			mImageDelBtn.setOnClickListener(mSignupDetailButtonListener);
			mImageDelBtn.setVisibility(View.INVISIBLE);
			mDateBtn = (Button)mSignupDetailBg.findViewById(R.id.DateBtn);
			mDateBtn.setOnClickListener(mSignupDetailButtonListener);
			mDetailInfoConfirmBtn = (Button)mSignupDetailBg.findViewById(R.id.OkBtn);
			mDetailInfoConfirmBtn.setOnClickListener(mSignupDetailButtonListener);
			mDetailInfoCloseBtn = (Button)mSignupDetailBg.findViewById(R.id.Close);
			mDetailInfoCloseBtn.setOnClickListener(mSignupDetailButtonListener);
			mDelLocBtn = (Button)mSignupDetailBg.findViewById(R.id.DelLocBtn);
			mDelLocBtn.setOnClickListener(mSignupDetailButtonListener);
			mDelLocBtn.setVisibility(View.INVISIBLE);
			mDelDateBtn = (Button)mSignupDetailBg.findViewById(R.id.DelDateBtn);
			mDelDateBtn.setOnClickListener(mSignupDetailButtonListener);
			mDelDateBtn.setVisibility(View.INVISIBLE);
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
					R.layout.spinner_dropdown_item, Global.MOBILE_PHONE_NUM_LIST);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mTelBtn.setAdapter(adapter);
			mTelBtn.setSelection(0);

			mMainViewLayout.addView(mSignupDetailBg);
		}
	}

	private void removeSignupDetailView()
	{
		// Does nothing when absent; otherwise detaches the form and nulls its widgets, which the
		// address callbacks in update() test before writing.
		if( mSignupDetailBg != null )
		{
			mMainViewLayout.removeView(mSignupDetailBg);

			mSignupDetailBg = null;
			mPhoneNumber = null;
			mTelBtn = null;
			mDesc = null;
			mHomepage = null;
			mLocationBtn = null;
			mImage = null;
			mImageBtn = null;
			mImageDelBtn = null;
			mDateBtn = null;
			mDetailInfoConfirmBtn = null;
			mDetailInfoCloseBtn = null;
			mDelLocBtn = null;
			mDelDateBtn = null;
		}
	}

	/**
	 * Returns true only for a non-empty string made entirely of ASCII digits (char codes 48 to
	 * 57). For example, "4821" gives true, while "" and "12a" give false. Signup uses it to reject
	 * IDs that are all digits.
	 */
	private boolean NumberChk(String str)
	{
		char chr;
		boolean isStr = false;

		if (!str.equals(""))
		{
			isStr = true;

			for (int i = 0; i < str.length(); i++)
			{
				chr = str.charAt(i);

				if (chr >= 48 && chr <= 57)
				{
				}
				else
				{
					isStr = false;
					break;
				}
			}
		}
		return isStr;
	}
	
	/**
	 * Detaches the chooser popup if it is shown; both chooser listeners call this before starting
	 * their activity.
	 */
	private void removeImagePopup()
	{
		if( mImagePopup != null )
		{
			mMainViewLayout.removeView(mImagePopup);
			mImagePopup = null;
		}
	}
	
	/**
	 * Starts the guest path: hides the login form, shows the agreement view and a wait dialog, and
	 * requests the EULA with argument 2 (the signup button passes 1). The agreement buttons stay
	 * inert until update() clears mWaitingEula.
	 */
	private void guestLogin()
	{
		mLoginBg.setVisibility(View.INVISIBLE);
		createAgreementsView();
		mGuestLogin = true;
		showDialog(DIALOG_BOX_WAIT);
		mWaitingEula = true;
		NetDataManager.getInstance().reqGetEULAContent(2);
	}

	private final View.OnClickListener mAlbumListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			removeImagePopup();
			Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			// Any image MIME type is accepted from a content picker; the result comes back under
			// REQ_IMAGE_CODE.
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, REQ_IMAGE_CODE);
		}
	};
	
	private final View.OnClickListener mCameraListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			removeImagePopup();
			Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
			startActivityForResult(intent, REQ_CAMERA_CODE);
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// Only the tracked id is cleared here, without removeDialog, so the next showDialog
			// reuses the cached picker.
			mCurrentMsg = DIALOG_BOX_NONE;
			// DatePicker months are zero-based, hence the +1. For example, year 1990, monthOfYear
			// 4 and day 7 give "1990-05-07".
			String birthday = String.format("%4d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
			// 생일 오늘 체크 하자!!
			String dateType = birthday + " 00:00:00";
			// Timestamp.valueOf needs the full date-time form, so midnight is appended. Midnight
			// of a future day is later than now and is rejected; today passes.
			java.sql.Timestamp timestamp = java.sql.Timestamp.valueOf(dateType);
			java.util.Date date = timestamp;

			Date todayDate = new Date();
			if( date.getTime() > todayDate.getTime() )
			{
				HerbToastManager.getInstance().Show(R.string.view_signup3_birthdate_badformat, Toast.LENGTH_SHORT);
			}
			else
			{
				mDateBtn.setText(birthday);
				mDelDateBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	private final CompoundButton.OnCheckedChangeListener mCheckBoxListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The checkbox state is saved as the auto-login setting at once, not when login
			// succeeds.
			if (isChecked)
			{
				SettingInfoActivity.setAutoLogin(LogInActivity.this, true);
			}
			else
			{
				SettingInfoActivity.setAutoLogin(LogInActivity.this, false);
			}

		}
	};

	private final View.OnClickListener mAgreementsButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Clicks are ignored while the EULA request is pending. Otherwise confirm opens basic
			// signup or, for a guest, records guest acceptance, clears the user and finishes as
			// cancelled; close shows the login form. The agreement view is removed after either
			// button, and after a signup confirm the login form stays hidden under the signup
			// view.
			if( mWaitingEula == false )
			{
				if (v == mAgreementConfirmBtn)
				{
					if (mGuestLogin == false)
					{
						createSignupView();
					}
					else
					{
						SettingInfoActivity.setGuestEulaState(LogInActivity.this, true);
						NetDataManager.getInstance().setUser(null, null);
						setResult(RESULT_CANCELED);
						finish();
					}
				}
				else if (v == mAgreementCloseBtn)
				{
					mLoginBg.setVisibility(View.VISIBLE);
				}
				removeAgreementsView();
			}
		}
	};

	private final View.OnClickListener mSignupButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The male and female buttons use their selected state like a radio pair, and that
			// state later decides mGender.
			if (v == mMaleBtn)
			{
				if (mMaleBtn.isSelected() != true)
				{
					mMaleBtn.setSelected(true);
					mFemaleBtn.setSelected(false);
				}
			}
			else if (v == mFemaleBtn)
			{
				if (mFemaleBtn.isSelected() != true)
				{
					mMaleBtn.setSelected(false);
					mFemaleBtn.setSelected(true);
				}
			}
			else if (v == mSignupConfirmBtn)
			{
				// ID, PW, VERIFY check
				if (NumberChk(mUserId.getText().toString()) == true)
				{
					// Checks run in a fixed order: all-digit ID, ID characters, ID length 4 to 16,
					// Hangul in the password, password length 6 to 32, confirmation match, email
					// form. Only the first failure shows a toast.
					HerbToastManager.getInstance().Show(R.string.view_login_id_empty, Toast.LENGTH_SHORT);
				}
				else
				{
					Pattern pattern;
					Matcher matcher;
					// The ID may hold only ASCII letters, digits, hyphen and underscore. An empty
					// ID fails here because + needs at least one character.
					pattern = Pattern.compile("^[a-zA-Z0-9\\-\\_]+$");
					matcher = pattern.matcher(mUserId.getText().toString());
					if (!matcher.find())
					{
						HerbToastManager.getInstance().Show(R.string.view_signup2_id_general, Toast.LENGTH_SHORT);
					}
					else if (mUserId.getText().toString().length() >= 4 && mUserId.getText().toString().length() <= 16)
					{
						// Any precomposed Hangul syllable (U+AC00 to U+D7A3) in the password is
						// rejected before the length check.
						pattern = Pattern.compile("[\\uAC00-\\uD7A3]");
						matcher = pattern.matcher(mUserPW.getText().toString());

						if (matcher.find())
						{
							HerbToastManager.getInstance().Show(R.string.view_signup2_pw_not_korean, Toast.LENGTH_SHORT);
						}
						else if (mUserPW.getText().toString().length() >= 6 && mUserPW.getText().toString().length() <= 32)
						{

							if (mUserPW.getText().toString().equals(mUserVerifyPW.getText().toString()) != true)
							{
								HerbToastManager.getInstance().Show(R.string.view_signup2_pw_differnet, Toast.LENGTH_SHORT);
							}
							else
							{
								// E-mail validation
								pattern = Pattern.compile("^[a-zA-Z0-9\\-\\_\\.]+@[a-zA-Z0-9\\-]+\\.[a-zA-Z0-9\\-\\.]+$");
								matcher = pattern.matcher(mEmail.getText().toString());
								if (!matcher.find())
								{
									HerbToastManager.getInstance().Show(R.string.view_signup2_email_not_form, Toast.LENGTH_SHORT);
								}
								else
								{
									// request signup
									String pwd;
									// The gender value follows whichever button is selected, and
									// female is preselected.
									if (mMaleBtn.isSelected())
									{
										mGender = 0;
									}
									else
									{
										mGender = 1;
									}

									// Only the MD5 hash from Base64Coder is sent. The wait dialog
									// stays until update() reports that signup completed or
									// failed.
									pwd = Base64Coder.getMD5HashString(mUserPW.getText().toString());
									NetDataManager.getInstance().reqSignUp(mUserId.getText().toString(), pwd,
											mGender, mEmail.getText().toString());

									showDialog(DIALOG_BOX_WAIT);
								}
							}
						}
						else
						{
							HerbToastManager.getInstance().Show(R.string.view_signup2_pw_length, Toast.LENGTH_SHORT);
						}
					}
					else
					{
						HerbToastManager.getInstance().Show(R.string.view_signup2_id_length, Toast.LENGTH_SHORT);
					}
				}
			}
			else if (v == mSignupCloseBtn)
			{
				// Closing signup returns straight to the login form; the agreement step is not
				// shown again.
				removeSignupView();
				mLoginBg.setVisibility(View.VISIBLE);
			}
		}
	};

	private final View.OnClickListener mSignupDetailButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v == mLocationBtn)
			{
				// The map activity starts in mode 2 and returns the chosen point under
				// REQ_MAP_CODE.
				Intent i = new Intent(getApplicationContext(), NormalMapViewModeActivity.class);
				i.putExtra("MapMode", 2);
				startActivityForResult(i, REQ_MAP_CODE);
			}
			else if (v == mImageBtn)
			{
				// The popup is added to the main layout; its album and camera listeners remove it
				// before starting their activity.
				mImagePopup = ImagePopupViewBuilder.createImagePopupView(LogInActivity.this, mMainViewLayout, mAlbumListener, mCameraListener);
			}
			else if( v == mImageDelBtn )
			{
				mImage.setImageBitmap(null);
				mImageFile = null;
				mImageDelBtn.setVisibility(View.INVISIBLE);
			}
			else if (v == mDateBtn)
			{
				showDialog(DIALOG_BOX_BIRTHDAY);
			}
			else if (v == mDetailInfoConfirmBtn)
			{
				// Empty fields go to the request as null. The birthday counts as unset while the
				// date button still shows the R.string.select text.
				String desc = null;
				String homepage = null;
				String birthday = null;
				String tel = null;

				if( mDesc.getText().toString().length() != 0 )
				{
					desc = mDesc.getText().toString( );
				}
				if( mHomepage.getText().toString().length() != 0 )
				{
					homepage = mHomepage.getText().toString();
				}
				if( mDateBtn.getText().toString().equals(getResources().getString(R.string.select)) == false )
				{
					birthday = mDateBtn.getText().toString();
				}
				if( mPhoneNumber.getText().toString().length() != 0 )
				{
					tel = mPhoneNumber.getText().toString();
				}
				// More than 20 typed characters stops the request before the prefix is added.
				if( tel != null && tel.length() > 20 )
				{
					HerbToastManager.getInstance().Show(R.string.view_signup3_phone_badformat, Toast.LENGTH_SHORT);
				}
				else
				{
					String phoneNum = null;
					if( tel != null )
					{
						// The final number is the selected spinner prefix followed by the typed
						// digits, for example the prefix at position 0 plus "12345678".
						phoneNum = Global.MOBILE_PHONE_NUM_LIST[mTelBtn.getSelectedItemPosition()] + tel;
					}
					NetDataManager.getInstance().reqSignUpDetail(desc,
															homepage, 
															birthday, 
															phoneNum, 
															mLocation, 
															mImageFile);
					showDialog(DIALOG_BOX_WAIT);
				}
			}
			else if (v == mDetailInfoCloseBtn)
			{
				// Closing the detail form returns to login and clears the user that signup
				// completion set on the network manager.
				removeSignupDetailView();
				mLoginBg.setVisibility(View.VISIBLE);
				NetDataManager.getInstance().setUser(null, null);
			}
			else if( v == mDelLocBtn )
			{
				// Clearing mLocation is what removes the location from a later detail request.
				mLocationBtn.setText(R.string.select);
				mLocation = null;
				mDelLocBtn.setVisibility(View.INVISIBLE);
			}
			else if( v == mDelDateBtn )
			{
				// Restoring the select text makes the confirm handler treat the birthday as unset.
				mDateBtn.setText(R.string.select);
				mDelDateBtn.setVisibility(View.INVISIBLE);
			}
		}
	};

	private final View.OnClickListener mButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v == mSignUpBtn)
			{
				// Same steps as guestLogin, but with mGuestLogin false and 1 as the EULA request
				// argument.
				mLoginBg.setVisibility(View.INVISIBLE);
				createAgreementsView();
				mGuestLogin = false;
				showDialog(DIALOG_BOX_WAIT);
				mWaitingEula = true;
				NetDataManager.getInstance().reqGetEULAContent(1);
			}
			else if (v == mLoginBtn)
			{
				String id = mId.getText().toString();
				String pw = mPassword.getText().toString();
				boolean admin = false;
				// Some fixed credential pairs act as settings commands rather than logins. The
				// first pair toggles admin mode and sets the log level to "D" when on or "N" when
				// off; the "server" pairs switch servers. Any command sets admin, which skips the
				// network login.
				if ((id.equals("ADMIN_ID_PLACEHOLDER") && pw.equals("ADMIN_PASSWORD_PLACEHOLDER")) == true)
				{	
					if (SettingInfoActivity.getAdminMode(LogInActivity.this))
					{
						SettingInfoActivity.setAdminMode(LogInActivity.this,false);
						SmartLog.getInstance().SetLogLevel("N");
						HerbToastManager.getInstance().Show("Admin 모드가 해제되었습니다.", Toast.LENGTH_SHORT);
					}
					else
					{
						SettingInfoActivity.setAdminMode(LogInActivity.this,true);
						SmartLog.getInstance().SetLogLevel("D");
						HerbToastManager.getInstance().Show("Admin 모드가 설정되었습니다.", Toast.LENGTH_SHORT);
					}
					admin = true;
				}
				else if( id.equals("server") && pw.equals("ovjet") )
				{
					// With admin mode off this pair leaves admin false, so it becomes an ordinary
					// login attempt.
					if (SettingInfoActivity.getAdminMode(LogInActivity.this))
					{
						SettingInfoActivity.setDevServerMode(LogInActivity.this, false);
						HerbToastManager.getInstance().Show("Ovjet 서버로 설정 되었습니다.", Toast.LENGTH_SHORT);
						admin = true;
					}
				}
				else if( id.equals("server") && pw.equals("dev") && SettingInfoActivity.getAdminMode(LogInActivity.this) )
				{
					// Reached only in admin mode; without it the pair also becomes an ordinary
					// login attempt.
					SettingInfoActivity.setDevServerMode(LogInActivity.this, true);
					HerbToastManager.getInstance().Show("Dev 서버로 설정 되었습니다.", Toast.LENGTH_SHORT);
					admin = true;
				}

				if (admin)
				{
					// Reset the login form after an admin command
					mLoginBg.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
					// After a command, the form is reset to the saved user name and an empty
					// password field, with the masked hint restored if a hash is stored.
					mId.setText(SettingInfoActivity.getUserName(getApplicationContext()));
					mPassword.setText("");
					if (SettingInfoActivity.getPassword(getApplicationContext()).length() != 0)
					{
						mPassword.setHint("*****");
					}
				}
				else
				{
					if (id != null && id.length() != 0)
					{
						// An empty password field is accepted only while the masked hint is set.
						// The editor listener clears that hint on any keyboard action in the
						// field.
						if (pw != null && pw.length() != 0 || mPassword.getHint().length() != 0)
						{
							String pwd;

							showDialog(DIALOG_BOX_WAIT);
							
							// Hashed PW 저장 필요
							if( pw.length() != 0 )
							{
								// A typed password is hashed here. An empty field reuses the
								// stored value, which update() already saved as a hash.
								pwd = Base64Coder.getMD5HashString(pw);
							}
							else
							{
								pwd = SettingInfoActivity.getPassword(getApplicationContext());
							}

							// Credentials are set on the singleton before reqUserAuthorization,
							// and a failure clears them again in update().
							NetDataManager.getInstance().setUser(id, pwd);
							NetDataManager.getInstance().reqUserAuthorization();
						}
						else
						{
							HerbToastManager.getInstance().Show(R.string.view_login_pw_empty, Toast.LENGTH_SHORT);
						}
					}
					else
					{
						HerbToastManager.getInstance().Show(R.string.view_login_id_empty, Toast.LENGTH_SHORT);
					}
				}
			}
			else if (v == mCloseBtn)
			{
				// Close skips the agreement step only if a guest EULA was accepted before;
				// otherwise the guest flow runs first.
				if (SettingInfoActivity.getGuestEulaState(LogInActivity.this))
				{
					NetDataManager.getInstance().setUser(null, null);
					setResult(RESULT_CANCELED);
					finish();
				}
				else
				{
					guestLogin();
				}
			}
		}
	};

	private TextView.OnEditorActionListener mEditorActionlistener = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			boolean consumed = false;
			// Clears the hint on any editor action in the password field, so an empty field no
			// longer means "use the stored hash".
			if (v == mPassword)
			{
				mPassword.setHint("");
			}

			// NEXT and DONE return false and keep their default focus or close behaviour; any
			// other action hides the keyboard and is consumed.
			if (actionId == EditorInfo.IME_ACTION_NEXT)
			{
				// left to the default handling
			}
			else if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				// left to the default handling
			}
			else
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				consumed = true;
			}
			return consumed;
		}
	};

	public boolean onSearchRequested()
	{
		// Returning false blocks the search key on this screen.
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always reported as handled; other keys go to the superclass.
		boolean ret = true;
		switch( keyCode )
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// Back closes the topmost step, checked in this order: image popup, basic signup,
				// agreements, detail info. With none open it finishes as cancelled only if the
				// login form is visible, so it does nothing while the form is hidden.
				if( mImagePopup != null )
				{
					removeImagePopup();
				}
				else if( mSignupBg != null )
				{
					// Reuses the close-button handler, which removes the view and shows the login
					// form.
					mSignupButtonListener.onClick(mSignupCloseBtn);
				}
				else if( mAgreementBg != null )
				{
					removeAgreementsView();
					mLoginBg.setVisibility(View.VISIBLE);
				}
				else if( mSignupDetailBg != null )
				{
					// Reuses the detail close handler, which also clears the user on the network
					// manager.
					mSignupDetailButtonListener.onClick(mDetailInfoCloseBtn);
				}
				else
				{
					if( mLoginBg.getVisibility() == View.VISIBLE )
					{
						NetDataManager.getInstance().setUser(null, null);
						setResult(RESULT_CANCELED);
						finish();
					}
				}
			}
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}

		return ret;
	}

	@Override
	public void update(iSubject subject)
	{
		// Runs for each state change of the network subject and dispatches on its state string.
		String state = subject.getState();
		if (state == "NETWORK_S_AUTH_SUCCESS")
		{
			// The field text is saved as the user name. A new hash is saved only when a password
			// was typed, so a login that used the stored hash keeps that hash.
			UserStatus.getInstance().setUserIdString(mId.getText().toString());

			SettingInfoActivity.setUserName(getApplicationContext(), mId.getText().toString());

			String pw = mPassword.getText().toString();

			if (pw.length() != 0)
			{
				String pwd = Base64Coder.getMD5HashString(pw);
				SettingInfoActivity.setPassword(getApplicationContext(), pwd);
			}
			removeCurrentDialog();
			setResult(RESULT_OK);
			finish();
		}
		else if (state == "NETWORK_S_AUTH_FAIL")
		{
			NetDataManager.getInstance().setUser(null, null);
			removeCurrentDialog();
			
			// The server error number decides only which message getErrMsg will show: network
			// error or login failure.
			int err = NetDataManager.getInstance().getError();
			// 1, 2, 5, 7 : network errors
			if (err == 1
					|| err == 2
					|| err == 5
					|| err == 7)
			{
				mErr = ERR_MSG_NETWORK_ERR;
			}
			else
			{
				mErr = ERR_MSG_LOGIN_FAIL;
			}
			showDialog( DIALOG_BOX_ERROR );
		}
		else if (state == "NETWORK_S_SIGNUP_COMPLETE")
		{
			removeCurrentDialog();
			// The signup view stays attached until this dialog is dismissed, so mUserId and
			// mUserPW are still non-null below.
			showDialog(DIALOG_BOX_SIGNUP_SUCCESS);
			// Copies the new ID and typed password into the login form and sets the hashed pair on
			// the network manager before the detail step; closing the detail form clears it again.
			mId.setText(mUserId.getText().toString());
			mPassword.setText(mUserPW.getText().toString());

			String pwd = Base64Coder.getMD5HashString(mUserPW.getText().toString());
			NetDataManager.getInstance().setUser(mUserId.getText().toString(), pwd);
		}
		else if (state == "NETWORK_S_SIGNUP_FAIL")
		{
			removeCurrentDialog();
			
			int err = NetDataManager.getInstance().getError();
			// Each known server code gets its own toast and keeps the signup form open for
			// correction; any other code shows the generic signup error dialog.
			if( err == 101 )
			{
				HerbToastManager.getInstance().Show(R.string.view_signup2_id_duplicated, Toast.LENGTH_SHORT);
			}
			else if( err == 103 )
			{
				HerbToastManager.getInstance().Show(R.string.view_signup2_email_duplicated, Toast.LENGTH_SHORT);
			}
			else if( err == 104 )
			{
				HerbToastManager.getInstance().Show(R.string.view_signup2_id_invalid, Toast.LENGTH_SHORT);
			}
			else if( err == 105 )
			{
				HerbToastManager.getInstance().Show(R.string.view_signup2_email_not_form, Toast.LENGTH_SHORT);
			}
			else if( err == 106 )
			{
				HerbToastManager.getInstance().Show(R.string.view_signup2_pw_invalid, Toast.LENGTH_SHORT);
			}
			else
			{
				mErr = ERR_MSG_SIGN_UP_FAIL;

				showDialog(DIALOG_BOX_ERROR);
			}
		}
		else if (state == "NETWORK_S_SIGNUP_DETAIL_COMPLETE")
		{
			removeCurrentDialog();
			
			showDialog(DIALOG_BOX_DETAIL_INFO_SUCCESS);
		}
		else if (state == "NETWORK_S_SIGNUP_DETAIL_FAIL")
		{
			// Set before showDialog so that the newly built error dialog reads it.
			mErr = ERR_MSG_SIGNUP_DETAIL_FAIL;
			
			removeCurrentDialog();
			
			showDialog(DIALOG_BOX_ERROR);
		}
		else if( state == "NETWORK_S_GET_AREA_COMPELTE" )
		{
			// The detail view may close before the lookup returns, so the button is checked first.
			if( mLocationBtn != null )
			{
				String add = (String)NetDataManager.getInstance().getResultData();
				mLocationBtn.setText(add);
			}
		}
		else if( state == "NETWORK_S_GET_AREA_FAIL" )
		{
			if( mLocationBtn != null )
			{
				// A fixed fallback string replaces the blank text when no address is found.
				String name = getString(R.string.andromeda);
				mLocationBtn.setText( name );
			}
		}
		else if( state == "NETWORK_S_GET_EULA_COMPELTE" )
		{
			removeCurrentDialog();
			
			// Enables the agreement buttons. The result is HTML rendered through Html.fromHtml,
			// and a null result opens the EULA failure dialog, which returns to login.
			mWaitingEula = false;
			// Requires the agreement view to still be attached when the EULA arrives.
			TextView text = (TextView) mAgreementBg.findViewById(R.id.Text);
			if( NetDataManager.getInstance().getResultData() != null )
			{
				CharSequence tt = Html.fromHtml((String)NetDataManager.getInstance().getResultData());
				text.setText(tt);
			}
			else
			{
				showDialog(DIALOG_BOX_EULA_FAIL);
			}
		}
		else if( state == "NETWORK_S_GET_EULA_FAIL" )
		{
			// mWaitingEula is cleared before the failure dialog so the agreement view can be
			// removed cleanly afterwards.
			mWaitingEula = false;
			removeCurrentDialog();
			showDialog(DIALOG_BOX_EULA_FAIL);
		}
	}
}
