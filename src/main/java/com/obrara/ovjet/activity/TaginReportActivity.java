/*
 * Lets the user report either a tag-in message or a comment passed in the launching Intent. The
 * screen shows the author's name and text, and the user picks a report category from a dialog. The
 * user may attach a gallery image, which the image widget uploads, and then confirms. report()
 * checks the form in a fixed order before showing the confirm dialog, which sends the request
 * through NetworkManager; the result comes back to mNetworkListener. mTypeIndex is the shared
 * state that links the category dialog, validation and the request, and it indexes two parallel
 * lists built once in onCreate.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.TagInMessage;
import com.obrara.ovjet.data.TaginComment;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.FrameImageView;
import com.obrara.ovjet.widget.NamedEditText;

import java.util.ArrayList;

public class TaginReportActivity extends BaseActivity {
	private static final String TAG = TaginReportActivity.class.getSimpleName();
	
	/**
	 * Request code for the gallery chooser; onActivityResult only handles results that carry this
	 * code.
	 */
	private static final int ACTIVITY_CAMERA = 1;
	
	/**
	 * Ids for showDialog/onCreateDialog. Every dialog is dismissed with removeDialog, so it is
	 * rebuilt on the next show; this lets DIALOG_IMAGE recompute its buttons each time.
	 */
	private static final int DIALOG_TYPE = 1;
	private static final int DIALOG_CONFIRM = 2;
	private static final int DIALOG_IMAGE = 3;
	
	/**
	 * Intent extra keys; the caller supplies a TagInMessage or a TaginComment, and if both are
	 * present the message wins.
	 */
	public static final String EXTRA_TAGIN = "ExtraTagin";
	public static final String EXTRA_COMMENT = "ExtraComment";
	
	/**
	 * Parallel lists: the display label at index i matches the server key at index i, and both are
	 * read with mTypeIndex.
	 */
	private ArrayList<String> mReportTypeList = new ArrayList<String>();
	private ArrayList<String> mReportServerTypeList = new ArrayList<String>();
	
	private TagInMessage mMsg;
	private TaginComment mComment;
	
	private String mMsgId;
	private String mUserName;
	private String mMessage;
	private int mUserId;
	
	/**
	 * -1 means no category chosen yet; the category dialog replaces it with the picked position.
	 */
	private int mTypeIndex;
	private FrameImageView mImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tagin_report_activity_layout);
		Intent intent = getIntent();
		mMsg = (TagInMessage) intent.getParcelableExtra(EXTRA_TAGIN);
		mComment = (TaginComment) intent.getParcelableExtra(EXTRA_COMMENT);
		// With neither extra there is nothing to report, so the activity closes; initWidgets is
		// skipped and mImage stays null, which onDestroy checks for.
		if(mMsg == null && mComment == null)
		{
			finish();
		}
		else
		{
			// The author id, text, item id and display name are copied from whichever object is
			// present, with the message checked first.
			if(mMsg != null)
			{
				mUserId = mMsg.mUser.mId;
				mMessage = mMsg.mContent;
				mMsgId = mMsg.mId;
				mUserName = mMsg.mUser.getVisualName();
			}
			else if(mComment != null)
			{
				mUserId = mComment.mUser.mId;
				mMessage = mComment.mComment;
				mMsgId = mComment.mId;
				mUserName = mComment.mUser.getVisualName();
			}
			initTypeList();
			initWidgets();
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

	private void initTypeList()
	{
		// Called once from onCreate; the lists are never cleared, so a second call would append
		// duplicate entries.
		mTypeIndex = -1;
		mReportTypeList.add(getString(R.string.tagin_report_type_insult));
		mReportTypeList.add(getString(R.string.tagin_report_type_impersonation));
		mReportTypeList.add(getString(R.string.tagin_report_type_advertisement));
		mReportTypeList.add(getString(R.string.tagin_report_type_copyright));
		mReportTypeList.add(getString(R.string.tagin_report_type_plaster));
		mReportTypeList.add(getString(R.string.tagin_report_type_obscene));
		// The last entry is the free-form category; report() requires a typed comment whenever the
		// last index is chosen.
		mReportTypeList.add(getString(R.string.tagin_report_type_etc));
		
		// Server-side keys, in the same order as the display labels above
		mReportServerTypeList.add("insult");
		mReportServerTypeList.add("impersonation");
		mReportServerTypeList.add("advertisement");
		mReportServerTypeList.add("copyright");
		mReportServerTypeList.add("repeter");
		mReportServerTypeList.add("obscene");
		mReportServerTypeList.add("etc");
	}
	
	private void initWidgets()
	{
		((NamedEditText)findViewById(R.id.Name)).setContent(mUserName);
		((NamedEditText)findViewById(R.id.Info)).setContent(mMessage);
		// One shared listener serves the button, the type field and the image, dispatching on view
		// id or identity.
		findViewById(R.id.ReportBtn).setOnClickListener(mButtonListener);
		
		((NamedEditText)findViewById(R.id.Type)).setContent(getString(R.string.object_report_select));
		((NamedEditText)findViewById(R.id.Type)).setOnClickListener(mButtonListener);
		mImage = (FrameImageView) findViewById(R.id.Image);
		mImage.setOnClickListener(mButtonListener);
	}
	
	@Override
	protected void onDestroy() {
		if(mImage != null)
		{
			// Stops any upload still running when the screen is destroyed.
			mImage.cancelUpload(0);
		}
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	
		switch (id)
		{
		// The item list is mReportTypeList itself, so the clicked position maps directly onto both
		// parallel lists.
		case DIALOG_TYPE:
			dialog = new CustomAlertDialogBuilder(this, id).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(DIALOG_TYPE);
				}
			}).setContentStringArray(mReportTypeList, true, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					removeDialog(DIALOG_TYPE);
					// For example, picking the third item sets index 2, shows its label and later
					// sends the key "advertisement".
					mTypeIndex = arg2;
					((NamedEditText)findViewById(R.id.Type)).setContent(mReportTypeList.get(mTypeIndex));
				}
			}).create();
			break;
		case DIALOG_CONFIRM:
			dialog = new CustomAlertDialogBuilder(this, DIALOG_CONFIRM).setMessage(R.string.object_report_confirm).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(DIALOG_CONFIRM);
					
					// report() already blocks a confirm without a category, so this only re-checks
					// that an index exists before sending.
					if(mTypeIndex > -1)
					{
						showIndicator();
						
						// The item id goes in a different argument slot depending on its source:
						// the second slot for a message, the fourth for a comment, with the unused
						// slots null. The typed note and the uploaded image URL are sent in both
						// cases.
						if(mMsg != null)
						{
							NetworkManager.getInstance().reqReportUser(mNetworkListener, mUserId, mMsgId, null, null, mReportServerTypeList.get(mTypeIndex), ((NamedEditText)findViewById(R.id.Etc)).getContent(), mImage.getUploadImageUrl(), null);
						}
						else
						{
							NetworkManager.getInstance().reqReportUser(mNetworkListener, mUserId, null, null, mMsgId, mReportServerTypeList.get(mTypeIndex), ((NamedEditText)findViewById(R.id.Etc)).getContent(), mImage.getUploadImageUrl(), null);
						}
					}
				}
			}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(DIALOG_CONFIRM);
				}
			}).create();
			break;
		case DIALOG_IMAGE:
			// "Album" is always button 0. "Delete" (1) appears only when an image exists, and
			// "Retry" (2) only when that image's upload failed. The which values in the click
			// handler rely on this order.
			ArrayList<String> list = new ArrayList<String>();
			list.add(getString(R.string.common_album));
			if(mImage.hasUploadImage() && !mImage.isUploadFailed())
			{
				list.add(getString(R.string.common_delete));
			}
			else if(mImage.hasUploadImage() && mImage.isUploadFailed())
			{
				list.add(getString(R.string.common_delete));
				list.add(getString(R.string.common_retry));
			}
			dialog = new CustomAlertDialogBuilder(this, DIALOG_IMAGE).setTitle(R.string.common_image).setButtonArray(list, new CustomAlertDialogBuilder.ButtonClickListener()
			{
				@Override
				public void onClickButton(Dialog d, int which)
				{
					removeDialog(DIALOG_IMAGE);
					if(which == 0) 
					{
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(Intent.createChooser(intent, getString(R.string.common_select_gallery)), ACTIVITY_CAMERA);
					}
					else if(which == 1) 
					{
						// Delete cancels the upload and shows the empty placeholder drawable.
						mImage.cancelUpload(R.drawable.empty_img);
					}
					else if(which == 2) 
					{
						mImage.retryUpload();
					}
				}
			}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(DIALOG_IMAGE);
				}
			}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	private void report()
	{
		// Checks run in order: free-form category with an empty note, failed upload, upload still
		// pending, then no category. With no category chosen, mTypeIndex is -1, which never equals
		// size()-1 (6), so that case falls through to the last check.
		if(mTypeIndex == mReportTypeList.size() - 1 && ((NamedEditText)findViewById(R.id.Etc)).getContent().length() == 0)
		{
			ToastManager.getInstance().show(R.string.tagin_report_input_comment, Toast.LENGTH_SHORT);
		}
		else if(mImage.isUploadFailed())
		{
			ToastManager.getInstance().show(R.string.object_report_image_upload_fail, Toast.LENGTH_SHORT);
		}
		else if(mImage.hasUploadImage() && !mImage.isUploadComplete())
		{
			ToastManager.getInstance().show(R.string.tagin_wait_upload_image, Toast.LENGTH_SHORT);
		}
		else if(mTypeIndex < 0)
		{
			ToastManager.getInstance().show(R.string.object_report_select_notice, Toast.LENGTH_SHORT);
		}
		else
		{
			showDialog(DIALOG_CONFIRM);
		}
	}
	
	private NetworkEventListener mNetworkListener = new NetworkEventListener()
	{
		@Override
		public void onProgress(DataParser datasource, int total)
		{
		}
		
		@Override
		public void onNetworkEvent(String eventType, int errorCode, DataParser datasource)
		{
			// Success closes the screen after a toast; failure only hides the indicator, leaving
			// the form filled in so the user can try again.
			if(eventType == "ReportUserSuccess")
			{
				hideIndicator();
				ToastManager.getInstance().show(R.string.tagin_report_success, Toast.LENGTH_LONG);
				finish();
			}
			else if(eventType == "ReportUserFail")
			{
				hideIndicator();
				ToastManager.getInstance().show(R.string.tagin_report_fail, Toast.LENGTH_SHORT);
			}
		}
	};
	
	private View.OnClickListener mButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(v.getId() == R.id.ReportBtn)
			{
				report();
			}
			else if(v.getId() == R.id.Type)
			{
				showDialog(DIALOG_TYPE);
			}
			else if(v == mImage)
			{
				// With no image yet, a tap opens the picker directly; once an image exists, it
				// opens the options dialog instead.
				if(mImage.hasUploadImage())
				{
					showDialog(DIALOG_IMAGE);
				}
				else
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, getString(R.string.common_select_gallery)), ACTIVITY_CAMERA);
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == ACTIVITY_CAMERA && resultCode == RESULT_OK && -1 == RESULT_OK) 
		{
			if(data != null) {
				SmartLog.getInstance().i(TAG, data.getData().getPath());
				// The returned content URI is resolved to a file path through the MediaStore DATA
				// column. If no cursor comes back, the URI's own path is used. An empty cursor or
				// a missing column leaves filePath null, which is logged as an error.
				Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
				String filePath = null;
				
				if(cursor != null) 
				{
					if(cursor.moveToFirst())
					{
						int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if(idx >= 0)
						{
							filePath = cursor.getString(idx);
						}
					}
					cursor.close();
				}
				else
				{
					filePath = data.getData().getPath();
				}
				
				if(filePath != null)
				{
					mImage.uploadImage(filePath);
				}
				else
				{
					SmartLog.getInstance().e(TAG, getResources().getString(R.string.tagin_image_fail));
				}
			}
			else 
			{
				SmartLog.getInstance().e(TAG, getResources().getString(R.string.tagin_image_fail));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
