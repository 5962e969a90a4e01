/*
 * Lets the user type an idea while a counter shows how many of 400 characters remain, submits it
 * through NetDataManager, and then shows a completion note in place of the text box. The activity
 * registers itself as an observer in onCreate and removes itself in onDestroy. Sending starts the
 * request and opens a wait dialog. update reacts to the completion or failure state: it closes
 * that dialog, then either switches the screen to its completed form or shows a failure toast.
 * After completion, the send button finishes the activity instead of sending again.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;

public class IdeaBoardActivity extends Activity implements iObserver {

	private static final String TAG = IdeaBoardActivity.class.getSimpleName();
	/**
	 * This value only sets the remaining-count text. Nothing here limits the input to it, so 405
	 * typed characters show -5.
	 */
	private static final int MAX_MSG_TEXT_LENGTH = 400;
	/**
	 * DIALOG_BOX_NONE is also the value mCurrentMsg holds when no dialog is open.
	 */
	private static final int DIALOG_BOX_NONE = 0;
	private static final int DIALOG_BOX_WAIT = 1;

	private Button mClose;
	private Button mSendBtn;
	/**
	 * Set to true in changeToComplete and never reset, which turns the send button into a close
	 * button.
	 */
	private boolean mSendingComplete = false;
	/**
	 * Id of the dialog currently shown, or DIALOG_BOX_NONE when none is open.
	 */
	private int mCurrentMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_idea_layout);

		// Any non-null saved state ends the whole process through System.exit, so this screen is
		// never restored from saved state.
		if (savedInstanceState != null) {
			System.exit(0);
		}

		registerViews();

		// Registered after the views exist, because update changes them; onDestroy removes the
		// registration.
		NetDataManager.getInstance().addObserver(this);
	}

	private void registerViews() {
		mClose = (Button) findViewById(R.id.CloseBtn);
		mClose.setOnClickListener(mButtonListener);

		mSendBtn = (Button) findViewById(R.id.SendBtn);
		mSendBtn.setOnClickListener(mButtonListener);

		TextView tv = (TextView) findViewById(R.id.TextCount);
		tv.setText(String.valueOf(MAX_MSG_TEXT_LENGTH));

		EditText et = (EditText) findViewById(R.id.MsgBody);
		et.addTextChangedListener(mTextChangeListener);
		
		TextView notiMsg = (TextView) findViewById(R.id.NotiMsg);
		notiMsg.setVisibility(View.GONE);
	}

	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mClose) {
				finish();
			} else if (v == mSendBtn) {
				if (mSendingComplete == false) {
					EditText msgBody = (EditText) findViewById(R.id.MsgBody);

					// An empty body only shows a toast. Any other text is sent as it is, and the
					// wait dialog stays open until update receives a result state.
					if (msgBody.getText().length() == 0) {
						HerbToastManager.getInstance().Show(R.string.msg_input_idea, Toast.LENGTH_SHORT);
					} else {
						NetDataManager.getInstance().reqSubmitUserIdeaProc(msgBody.getText().toString());
						showDialog(DIALOG_BOX_WAIT);
					}
				} else {
					finish();
				}
			}
		}
	};

	private TextWatcher mTextChangeListener = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The count is 400 minus the current length; for example, 120 typed characters show
			// 280.
			TextView remain_str_Count = (TextView) findViewById(R.id.TextCount);
			EditText MsgBody = (EditText) findViewById(R.id.MsgBody);
			remain_str_Count.setText(String.valueOf(MAX_MSG_TEXT_LENGTH - MsgBody.getText().length()));
		}
	};

	@Override
	protected void onDestroy() {
		NetDataManager.getInstance().removeObserver(this);
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The id is recorded so removeCurrentDialog knows which dialog to remove. The theme is
		// changed before the progress dialog is built and restored when the dialog is removed.
		case DIALOG_BOX_WAIT:
			mCurrentMsg = DIALOG_BOX_WAIT;
			setTheme(R.style.transparentDialogPopupMode);
			dialog = new HerbProgressDialog(this);
			break;
		}

		return dialog;
	}

	private void removeCurrentDialog() {
		if (mCurrentMsg == DIALOG_BOX_NONE) {
			return;
		}
		
		// Puts back the full-screen translucent theme that was replaced when the wait dialog was
		// created.
		if (mCurrentMsg == DIALOG_BOX_WAIT) {
			setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		}
		
		// removeDialog also drops the cached dialog, so the next showDialog builds it again
		// through onCreateDialog and reapplies the dialog theme.
		removeDialog(mCurrentMsg);
		mCurrentMsg = DIALOG_BOX_NONE;
	}

	private void changeToComplete() {
		EditText msgBody = (EditText) findViewById(R.id.MsgBody);
		
		// Puts the current user id string into the completion message template.
		String completeMsg = String.format(getString(R.string.msg_user_idea_submit_complete), UserStatus.getInstance().getUserIdString());
		msgBody.setVisibility(View.GONE);
		
		TextView notiMsg = (TextView) findViewById(R.id.NotiMsg);
		notiMsg.setVisibility(View.VISIBLE);
		notiMsg.setText(completeMsg);
		
		mSendBtn.setText(R.string.return_to_ticker);
		
		ViewGroup msgBackgroundView = (ViewGroup) findViewById(R.id.Msgbg);
		msgBackgroundView.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		int padding = (int) getResources().getDimension(R.dimen.ten_dp);
		msgBackgroundView.setPadding(padding, padding, padding, padding);
		
		TextView tv = (TextView) findViewById(R.id.TextCount);
		tv.setVisibility(View.INVISIBLE);
		
		// Set last, after the completed layout is in place, so the next press of the send button
		// finishes the activity.
		mSendingComplete = true;
	}

	@Override
	public void update(iSubject observed) {
		String new_state = observed.getState();
		
		// On completion, the wait dialog is closed before the screen switches to its completed
		// form. Only these two states are handled, and any other state is ignored.
		if (new_state == "NETWORK_S_SUBMIT_USER_IDEA_COMPLETE") {
			removeCurrentDialog();
			
			changeToComplete();
		} else if (new_state == "NETWORK_S_SUBMIT_USER_IDEA_FAIL") {
			removeCurrentDialog();
			
			HerbToastManager.getInstance().Show(R.string.msg_failure_to_submit_idea, Toast.LENGTH_SHORT);
		}
	}
}
