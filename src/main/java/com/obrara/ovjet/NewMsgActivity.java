/*
 * Screen for writing a new message, or a reply, addressed to an object, with an optional attached
 * image, a private checkbox and two third-party share toggles. onCreate reads the target object
 * and any original message from intent extras, builds a coloured title line, and registers the
 * activity as an observer of NetDataManager. Pressing send runs reqNewMsg, which starts the
 * upload, shows a wait dialog and holds a screen wake lock. update then receives the upload
 * outcome and either finishes with RESULT_OK or shows a failure dialog. mCurrentMsg records which
 * managed dialog is open so it can be removed later, and mThirdPartyFlag saves the toggle
 * selection while private mode disables the toggles.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.TweetMsg;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;
import com.obrara.ovjet.Utilities.BitmapUtil;
import com.obrara.ovjet.Utilities.ImagePopupViewBuilder;

import java.util.Timer;
import java.util.TimerTask;

public class NewMsgActivity extends Activity implements iObserver {
	private static final String TAG = NewMsgActivity.class.getSimpleName();
	
	/**
	 * Starting value of the remaining-characters counter; the watcher subtracts the current body
	 * length from it.
	 */
	private static final int MAX_MSG_TEXT_LENGTH = 400;
	
	private static final int REQ_IMAGE_CODE		 = 1;
	private static final int REQ_CAMERA_CODE		 = 2;
	
	/**
	 * Managed dialog ids passed to showDialog and onCreateDialog; DIALOG_BOX_NONE means no dialog
	 * is open.
	 */
	private static final int DIALOG_BOX_NONE      = 0;
	private static final int DIALOG_BOX_WAIT      = 1;
	private static final int DIALOG_BOX_UPLOAD_FAIL  = 2;
	private static final int DIALOG_BOX_IMAGE = 4;
	
	/**
	 * Stays null until an album or camera image is picked, and is passed as-is to the upload
	 * request.
	 */
	private String mImagePath = null;
	private Handler mHandler = new Handler();
	
	private ViewGroup mMainView;
	/**
	 * Id of the managed dialog currently open, set in onCreateDialog and reset to DIALOG_BOX_NONE
	 * when that dialog is removed or dismissed.
	 */
	private int mCurrentMsg;
	
	private ImageView mImage;
	private EditText mMsgBody;
	private TextView mTextCount;
	private TextView mTitle;
	private Button mCloseBtn;
	private Button mCameraBtn;
	private Button mSendBtn;
	private Button mTwitterBtn;
	private Button mMe2DayBtn;
	private CheckBox mPrivateCheckBox;
	private TextView mPrivateMsg;
	/**
	 * Inline picker view added to mMainView by the camera button; it is non-null only while shown,
	 * so the back key and the pickers can check it.
	 */
	private ViewGroup mImagePopup = null;

	private TweetMsg mOrigMsg = null;
	private HerbObject mAtObject = null;
	
	private PowerManager mPM;
	private WakeLock mWakeLock;
	/**
	 * True between acquiring the wake lock in reqNewMsg and releasing it, so the lock is released
	 * at most once.
	 */
	private boolean mLockingWake = false;
	/**
	 * Bit mask, bit 1 for the first share toggle and bit 2 for the second; disableThirdParty
	 * overwrites it with the selection to restore later.
	 */
	private int mThirdPartyFlag = 0;
	
	private Timer mTimer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Global.getScreenType() != 3) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		}
		setContentView(R.layout.new_msg_post_layout);
		
		// A restored instance ends the whole process here instead of rebuilding the screen from
		// saved state.
		if(savedInstanceState != null) {
			System.exit(0);
		}
		
		mMainView = (ViewGroup)findViewById(R.id.MainLayout);
		mTitle = (TextView)findViewById(R.id.MsgTitle);
		mMsgBody = (EditText)findViewById(R.id.MsgBody);
		mTextCount = (TextView)findViewById(R.id.TextCount);
		
		mCloseBtn = (Button)findViewById(R.id.CloseBtn);
		mCameraBtn = (Button)findViewById(R.id.CameraBtn);
		mSendBtn = (Button)findViewById(R.id.SendBtn);
		mImage = (ImageView)findViewById(R.id.Image);
		
		mPrivateCheckBox = (CheckBox)findViewById(R.id.PrivateCheckbox);
		mPrivateCheckBox.setOnCheckedChangeListener(mCheckBoxListener);
		mPrivateMsg = (TextView)findViewById(R.id.PrivateMsg);
		mPrivateMsg.setVisibility(View.INVISIBLE);
		
		mTwitterBtn = (Button)findViewById(R.id.TwitterBtn);
		mMe2DayBtn = (Button)findViewById(R.id.Me2DayBtn);
		
		mCloseBtn.setOnClickListener(mButtonListener);
		mCameraBtn.setOnClickListener(mButtonListener);
		mSendBtn.setOnClickListener(mButtonListener);
		mMsgBody.addTextChangedListener(mTextChangeListener);
		mTwitterBtn.setOnClickListener(mButtonListener);
		mMe2DayBtn.setOnClickListener(mButtonListener);
		
		// third party flags: 1 = Twitter, 2 = me2day
		if (!UserStatus.getInstance().checkThirdPartyFlag(1)) {
			mTwitterBtn.setVisibility(View.GONE);
		} else if (SettingInfoActivity.getTwitterOn(this) == true) {
			mTwitterBtn.setSelected(true);
		}
		
		if (!UserStatus.getInstance().checkThirdPartyFlag(2)) {
			mMe2DayBtn.setVisibility(View.GONE);
		} else if (SettingInfoActivity.getMe2DayOn(this) == true) {
			mMe2DayBtn.setSelected(true);
		}
		
		mThirdPartyFlag = UserStatus.getInstance().getThirdPartyFlag();
				
		
		Intent intent = getIntent();

		// An id of 0 means no original message, so the screen composes a new message rather than a
		// reply.
		int origMsg = intent.getIntExtra("OrignalMsgId", 0);
		
		int type = intent.getIntExtra("MsgAtObjectType", 0);
		int id = intent.getIntExtra("MsgAtObjectId", 0);
		
		if(origMsg != 0) {
			mOrigMsg = NetDataManager.getInstance().getMsg(origMsg);
		}
		
		// The object type code picks the lookup used for the target; any other code leaves
		// mAtObject null.
		switch(type) {
		case 4:
		{
			mAtObject = NetDataManager.getInstance().getHumanByID(id);
		} break;
		case 1:
		{
			mAtObject = NetDataManager.getInstance().GetBuildingByID(id);
		} break;
		case 2:
		{
			mAtObject = NetDataManager.getInstance().GetIndoorObject(id);
		} break;
		case 5:
		{
			mAtObject = NetDataManager.getInstance().getStar(id);
		} break;
		case 3:
		{
			mAtObject = NetDataManager.getInstance().getZone(id);
		} break;
		case 8:
		{
			mAtObject = NetDataManager.getInstance().getStatue(id);
		} break;
		}
		
		SpannableString msg = null;
		int colorTrans = getResources().getColor(R.color.board_name_color);
		// The span offsets assume the formatted title begins with the user name, followed directly
		// by the to_name text and then the target name. For example, user "Ann" (3 chars), to_name
		// " to " (4) and target "Cafe" (4) colour 0–3 and 7–11.
		if(mOrigMsg == null) {
			String formatString = getResources().getString(R.string.msg_title_format2);
			int end;
			String target = String.format(formatString, SettingInfoActivity.getUserName(getApplicationContext()), mAtObject.GetName());
			
			end = SettingInfoActivity.getUserName(getApplicationContext()).length();
			msg = new SpannableString(target);
			msg.setSpan(new ForegroundColorSpan(colorTrans), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			int loc1 = 0;
			int loc3 = 0;
			String loc1str = getResources().getString(R.string.to_name);
			loc1 = end;
			loc3 = loc1 + loc1str.length();
			end = loc3 + mAtObject.GetName().length();
			
			msg.setSpan(new ForegroundColorSpan(colorTrans), loc3, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// The reply title puts the from_name text and the sender name between the user name
			// and the to_name text. For example, "Ann" + from_name " from " (6) + "Bo" + " to " +
			// "Cafe" colours 0–3, 9–11 and 15–19.
			String formatString = getResources().getString(R.string.msg_title_format1);
			int end;
			String target = String.format(formatString, SettingInfoActivity.getUserName(getApplicationContext()),mOrigMsg.mFromName, mAtObject.GetName());
			
			end = SettingInfoActivity.getUserName(getApplicationContext()).length();
			msg = new SpannableString(target);
			msg.setSpan(new ForegroundColorSpan(colorTrans), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			int loc1, loc2, loc3;
			String loc1str = getResources().getString(R.string.from_name);
			String loc2str = getResources().getString(R.string.to_name);
			loc1 = end;
			loc2 = loc1 + loc1str.length();
			end = loc2 + mOrigMsg.mFromName.length();
			msg.setSpan(new ForegroundColorSpan(colorTrans), loc2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			loc3 = end + loc2str.length();
			end = loc3 + mAtObject.GetName().length();
			msg.setSpan(new ForegroundColorSpan(colorTrans), loc3, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// When replying to a private message, the checkbox is replaced by a fixed label and the
		// share toggles are turned off; reqNewMsg also forces the private flag for such replies.
		if(origMsg != 0) {
			// message type 1 is a private message
			if(mOrigMsg.mMsgType == 1) {
				mPrivateCheckBox.setVisibility(View.INVISIBLE);
				mPrivateMsg.setVisibility(View.VISIBLE);
				disableThirdParty();
				showPrivateMsgAlert();
			}
			mSendBtn.setText(getString(R.string.reply_ok));
		}
		mTextCount.setText(String.valueOf(MAX_MSG_TEXT_LENGTH));
		mTitle.setText(msg);

		// Registration is needed for update to receive the upload result, and it is undone in
		// onDestroy.
		NetDataManager.getInstance().addObserver(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mPM = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// The lock is only created here; it is acquired when a message is sent so the screen stays
		// on during the upload.
		mWakeLock = mPM.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch (id) {
		// The transparent theme set here is switched back in removeCurrentDialog when the wait
		// dialog is removed.
		case DIALOG_BOX_WAIT: 
			mCurrentMsg = DIALOG_BOX_WAIT;
			setTheme(R.style.transparentDialogPopupMode);
			HerbProgressDialog waitDialog = new HerbProgressDialog(this);
			dialog = waitDialog;
			break;
		case DIALOG_BOX_UPLOAD_FAIL:
			mCurrentMsg = DIALOG_BOX_UPLOAD_FAIL;
			dialog = new HerbAlertDialogBuilder(this)
	        .setMessage(R.string.msg_upload_fail)
	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(DIALOG_BOX_UPLOAD_FAIL);
					mCurrentMsg = DIALOG_BOX_NONE;
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dismissDialog(DIALOG_BOX_UPLOAD_FAIL);
					mCurrentMsg = DIALOG_BOX_NONE;
			}})
			.create();
			break;
		// Builds the album/camera chooser as a dialog, using the same two listeners as the inline
		// popup.
		case DIALOG_BOX_IMAGE:
		{
			mCurrentMsg = DIALOG_BOX_IMAGE;
			dialog = new HerbAlertDialogBuilder(this).create();
			int paddingTen = (int)getResources().getDimension(R.dimen.ten_dp);
			LayoutInflater inflater = LayoutInflater.from(this);
			ViewGroup v = (ViewGroup)inflater.inflate(R.layout.image_picker_view, null);
			Button album = (Button)v.findViewById(R.id.Album);
			album.setOnClickListener(mAlbumListener);
			Button camera = (Button)v.findViewById(R.id.Camera);
			camera.setOnClickListener(mCameraListener);
			dialog.setView(v, paddingTen, paddingTen, paddingTen, paddingTen);
		} break;
		default:
			dialog = null;
		}
		return dialog;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	            // Back first closes the inline image popup if it is showing, and only otherwise
	            // falls through to the default handling.
	            if (mImagePopup != null) {
	                removeImagePopup();
	            } else {
	            	result = super.onKeyDown(keyCode, event);
	            }
	            break;
	        default: 
	        	result = super.onKeyDown(keyCode, event);
	    }
		return result;
	}

	
	@Override
	protected void onDestroy() {
		NetDataManager.getInstance().removeObserver(this);
		// Cancelling the timer stops a pending camera wait-dialog task from running after the
		// activity is gone.
		mTimer.cancel();
		if (mLockingWake)
			mWakeLock.release();
		super.onDestroy();
	}

	/**
	 * Opens the system content picker for any image type; the chosen URI comes back in
	 * onActivityResult under REQ_IMAGE_CODE.
	 */
	private final OnClickListener mAlbumListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			removeImagePopup();
			Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoPickerIntent.setType("image/*");                      
			startActivityForResult(photoPickerIntent, REQ_IMAGE_CODE);
		}
	};
	
	/**
	 * Starts CameraActivity, which is expected to return the saved file path in the
	 * "CameraImageFile" extra.
	 */
	private final OnClickListener mCameraListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			removeImagePopup();
			Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
			startActivityForResult(intent, REQ_CAMERA_CODE);
		}
	};
	
	/**
	 * Checking private shows who can read the message and turns the share toggles off, while
	 * unchecking restores the toggles that were selected before.
	 */
	private final OnCheckedChangeListener mCheckBoxListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				showPrivateMsgAlert();
				disableThirdParty();
			} else {
				enableThirdParty();
			}						
		}
	};

	private final OnClickListener mButtonListener = new OnClickListener() {
		public void onClick(View v) {
			if(v == mCameraBtn) {
				// The popup is added inside mMainView, not shown as a dialog, which is why the
				// back key and the pickers remove it by hand.
				mImagePopup = ImagePopupViewBuilder.createImagePopupView(NewMsgActivity.this, mMainView
						, mAlbumListener, mCameraListener);
			} else if(v == mSendBtn) {
				// An empty body only shows a toast, so no upload request or wait dialog is
				// started.
				if(mMsgBody.getText().length() == 0) {
					HerbToastManager.getInstance().Show(R.string.input_msg, Toast.LENGTH_SHORT);
				} else {
					reqNewMsg();
					showDialog(DIALOG_BOX_WAIT);
				}
			} else if(v == mCloseBtn) {
				finish();
			} else if (v == mTwitterBtn) {
				// Each toggle flips its selected state and saves the choice to settings, so the
				// next compose screen starts with the same selection.
				if (mTwitterBtn.isSelected() == true) {
					mTwitterBtn.setSelected(false);
					SettingInfoActivity.setTwitterOn(NewMsgActivity.this, false);
				} else {
					mTwitterBtn.setSelected(true);
					SettingInfoActivity.setTwitterOn(NewMsgActivity.this, true);
				}
			} else if (v == mMe2DayBtn) {
				if (mMe2DayBtn.isSelected() == true) {
					mMe2DayBtn.setSelected(false);
					SettingInfoActivity.setMe2DayOn(NewMsgActivity.this, false);
				} else {
					mMe2DayBtn.setSelected(true);
					SettingInfoActivity.setMe2DayOn(NewMsgActivity.this, true);
				}
			}
		}
	};
	
	private TextWatcher mTextChangeListener = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows how many characters remain; for example, 12 typed characters display 388.
			mTextCount.setText(String.valueOf(MAX_MSG_TEXT_LENGTH - mMsgBody.getText().length()));
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQ_IMAGE_CODE) {
			if (resultCode == RESULT_OK) {
				if(data != null) {
					Uri uri = data.getData();
					// The content URI is resolved to a file path through its "_data" column, then
					// copied to a temporary file that becomes the upload path.
					Cursor cur = getContentResolver().query(uri, null, null, null, null);
					cur.moveToFirst();
					int index = cur.getColumnIndex("_data");
					String path = cur.getString(index);
					cur.close();
					mImagePath = BitmapUtil.saveImageTmpFile(this, path);
					// The preview thumbnail is scaled to the sixty_dp dimension.
					float size = getResources().getDimension(R.dimen.sixty_dp);
					Bitmap map = BitmapUtil.getThumbnailImage(mImagePath, (int)size);
					mImage.setImageBitmap(map);
				}
			}
		} else if(requestCode == REQ_CAMERA_CODE) {
			if(resultCode == RESULT_OK) {
				if(data != null) {
					String path = data.getStringExtra("CameraImageFile");
					mImagePath = path;
					float size = getResources().getDimension(R.dimen.sixty_dp);
					Bitmap map = BitmapUtil.getThumbnailImage(path, (int)size);
					mImage.setImageBitmap(map);
					// The wait dialog is shown briefly and closed after 2000 ms; the timer thread
					// posts to mHandler because the dialog must be removed on the UI thread.
					showDialog(DIALOG_BOX_WAIT);
					mTimer.schedule( new TimerTask() {
						@Override
						public void run() {
							mHandler.post( new Runnable() {
								@Override
								public void run() {
									removeCurrentDialog();
								}
							});
						}
					}, 2000 );
				}
			}
		}
	}
	
	/**
	 * Saves which visible toggles were selected into mThirdPartyFlag before clearing them and
	 * making both unclickable. For example, with both selected the flag becomes 3, so
	 * enableThirdParty can reselect both later.
	 */
	private void disableThirdParty() {
		int flag = 0;
		if (mTwitterBtn.getVisibility() == View.VISIBLE && mTwitterBtn.isSelected()) {
			flag = flag | 1;
			mTwitterBtn.setSelected(false);
		}
		if (mMe2DayBtn.getVisibility() == View.VISIBLE && mMe2DayBtn.isSelected()) {
			flag = flag | 2;
			mMe2DayBtn.setSelected(false);
		}
		mTwitterBtn.setClickable(false);
		mMe2DayBtn.setClickable(false);
		mThirdPartyFlag = flag;
	}
	
	/**
	 * Reselects only the toggles whose bit is set in mThirdPartyFlag and that are still visible,
	 * then makes both clickable again.
	 */
	private void enableThirdParty() {
		if ((mThirdPartyFlag & 1) == 1 && mTwitterBtn.getVisibility() == View.VISIBLE) {
			mTwitterBtn.setSelected(true);
		}
		if ((mThirdPartyFlag & 2) == 2 && mMe2DayBtn.getVisibility() == View.VISIBLE) {
			mMe2DayBtn.setSelected(true);
		}
		mTwitterBtn.setClickable(true);
		mMe2DayBtn.setClickable(true);
	}
	
	private void showPrivateMsgAlert() {
		String format;
		String notiMsg;
		// Lists the readers as the user, then the sender if different, then the target's name
		// (type 4) or owner name if it matches neither. For example, user "Ann", sender "Bo" and
		// target "Ann" give "Ann" + nim + ", Bo" + nim.
		if(mOrigMsg != null) {
			String user = SettingInfoActivity.getUserName(getApplicationContext());
			String from = mOrigMsg.mFromName;
			String at;
			if(mAtObject.GetType() == 4) {
				at = mAtObject.GetName();
			} else {
				at = mAtObject.getOwnerName();
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append(user).append(getString(R.string.nim));
			if(!from.equals(user)) {
				sb.append(", ").append(from).append(getString(R.string.nim));
			}
			if(!at.equals(user)) {
				if(!at.equals(from)) {
					sb.append(", ").append(at).append(getString(R.string.nim));
				}
			}
			
			// A different notice text is used when the account has no third-party flags at all.
			if (UserStatus.getInstance().getThirdPartyFlag() == 0) {
				format = getString(R.string.private_msg_noti);
				notiMsg = String.format(format, sb.toString());
			} else {
				format = getString(R.string.private_msg_noti2);
				notiMsg = String.format(format, sb.toString());
			}
		} else {
			String user = SettingInfoActivity.getUserName(getApplicationContext());
			String at;
			if(mAtObject.GetType() == 4) {
				at = mAtObject.GetName();
			} else {
				at = mAtObject.getOwnerName();
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append(user).append(getString(R.string.nim));
			if(!at.equals(user)) {
				sb.append(", ").append(at).append(getString(R.string.nim));
			}
			
			if (UserStatus.getInstance().getThirdPartyFlag() == 0) {
				format = getString(R.string.private_msg_noti);
				notiMsg = String.format(format, sb.toString());
			} else {
				format = getString(R.string.private_msg_noti2);
				notiMsg = String.format(format, sb.toString());
			}
		}
		HerbToastManager.getInstance().Show(notiMsg, Toast.LENGTH_SHORT);
	}

    /**
     * removeDialog is used instead of dismissDialog so the next showDialog builds a new dialog
     * through onCreateDialog; when the wait dialog is removed, the theme it changed is switched
     * back.
     */
    private void removeCurrentDialog() {
    	if(mCurrentMsg != DIALOG_BOX_NONE) {
    		if(mCurrentMsg == DIALOG_BOX_WAIT) {
    			setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    		}
    		this.removeDialog(mCurrentMsg);
    		mCurrentMsg = DIALOG_BOX_NONE;
    	}
    }
    
    private void removeImagePopup() {
    	if (mImagePopup != null) {
    		mMainView.removeView(mImagePopup);
    		mImagePopup = null;
    	}
    }
    
    /**
     * Builds the share mask from the current button state at send time; a hidden button never
     * contributes, even if it is selected.
     */
    private int getThirdPartyFlag() {
    	int flag = 0;
    	if (mTwitterBtn.getVisibility() == View.VISIBLE && mTwitterBtn.isSelected() == true) {
    		flag = flag | 1;
    	}
    	if (mMe2DayBtn.getVisibility() == View.VISIBLE && mMe2DayBtn.isSelected() == true) {
    		flag = flag | 2;
    	} 
    	
    	return flag;
    }

	/**
	 * Sends the upload request through NetDataManager. For a reply whose message itself has
	 * mOriginalID set, the first id is that root message's id; otherwise the replied message's id
	 * is sent in both id slots.
	 */
	private void reqNewMsg() {
		int privateFlag = 0;

		if(mPrivateCheckBox.isChecked()) {
			privateFlag = 1;
		}
		
		if(mOrigMsg == null) {
			// 새 메시지 입니다.
			NetDataManager.getInstance().reqUploadMsg(mImagePath, 0, 0, mAtObject.GetType(), mAtObject.GetID(), 0, "", mMsgBody.getText().toString(), privateFlag, getThirdPartyFlag());
		} else {
			// 답글 메시지 입니다.
			if(mOrigMsg.mMsgType == 1) {
				privateFlag = 1;
			}
			
			// 따라읽기 처리를 합니다.
			if(mOrigMsg.mOriginalID != 0) {
				TweetMsg orgMsg = NetDataManager.getInstance().getMsg(mOrigMsg.mOriginalID);
				
				NetDataManager.getInstance().reqUploadMsg(mImagePath, orgMsg.mID, mOrigMsg.mID, mAtObject.GetType(), mAtObject.GetID(), mOrigMsg.mFromObjectID, mOrigMsg.mFromName, mMsgBody.getText().toString(), privateFlag, getThirdPartyFlag());
				
			} else {
				NetDataManager.getInstance().reqUploadMsg(mImagePath, mOrigMsg.mID, mOrigMsg.mID, mAtObject.GetType(), mAtObject.GetID(), mOrigMsg.mFromObjectID, mOrigMsg.mFromName, mMsgBody.getText().toString(), privateFlag, getThirdPartyFlag());
			}
		}
		
		// The lock is held until update reports success or failure, or until onDestroy.
		mWakeLock.acquire();
		mLockingWake = true;
	}
	
	@Override
	public boolean onSearchRequested() {
		// Returning false ignores the search key on this screen.
		return false;
	}
	
	/**
	 * Observer callback that checks the subject's state string for the upload outcome and ignores
	 * any other state.
	 */
	public void update(iSubject pSubject) {
		String state = pSubject.getState();
		if(state == "NETWORK_S_UPLOAD_MSG_COMPLETE") {
			SmartLog.getInstance().i(TAG, "Msg upload complete");
			removeCurrentDialog();
			if (mLockingWake)
				mWakeLock.release();
			mLockingWake = false;			
			// Returning RESULT_OK tells the calling activity that the message was posted.
			setResult(RESULT_OK);
			finish();
		} else if(state == "NETWORK_S_UPLOAD_MSG_FAIL") {
			removeCurrentDialog();
			// On failure the wait dialog is replaced by the failure alert and the screen stays
			// open, so the user can try to send again.
			showDialog(DIALOG_BOX_UPLOAD_FAIL);
			if (mLockingWake)
				mWakeLock.release();
			mLockingWake = false;
		}
	}
}
