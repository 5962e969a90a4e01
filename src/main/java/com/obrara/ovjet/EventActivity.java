/*
 * Runs one server-driven event as a popup. onCreate reads the event id from the intent, registers
 * with NetDataManager as an observer, requests step 0 with the user's coordinates, and shows a
 * wait dialog. Each result arrives in update, which removes the dialog and either rebuilds the
 * popup from mEventState or reports failure. Button clicks snapshot the current step into
 * mPrevState and request the next step named by the current state, so the popup advances until a
 * step of type 0 closes the activity. EventState.parse fills one step from a JSON object.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Receives network results through update and keeps a single popup view inside MainView, replaced
 * on every completed step.
 */
public class EventActivity extends Activity implements iObserver {
	private static final String TAG = EventActivity.class.getSimpleName();	
	
	/**
	 * Popup kinds read from the JSON Type field. 0 ends the event, and the layout for the other
	 * kinds is chosen in refreshEventPopup. Kinds 4 and 6 add no controls to the shared layout.
	 */
	private static final int EVENT_INVALID_TYPE = 0;
	private static final int EVENT_DEFAULT_TYPE = 1;
	private static final int EVENT_TWO_BUTTON_TYPE = 2;
	private static final int EVENT_TWO_BUTTON_CANCEL_TYPE = 3;
	private static final int EVENT_INPUT_TEXT_TYPE = 4;
	private static final int EVENT_TEL_INPUT_TYPE = 5;
	private static final int EVENT_EMAIL_INPUT_TYPE = 6;

	/**
	 * Ids passed to showDialog. mCurrentMsg records which one is showing, with 0 meaning none.
	 */
	private static final int DIALOG_BOX_NONE = 0;
	private static final int DIALOG_BOX_WAIT = 1;
	private static final int DIALOG_BOX_REJECT_EVENT = 2;
	private static final int DIALOG_BOX_FAIL = 3;
	
	/**
	 * Event id from the "ObjectID" extra. 0 means no event, and the activity finishes at once.
	 */
	private int mEventId;
	private ViewGroup mMainView;
	private ViewGroup mPopupView;
	private int mCurrentMsg;

	/**
	 * True until the first completed step. A failure before then shows the fail dialog, which ends
	 * the activity; a later failure only shows a toast and keeps the current popup.
	 */
	private boolean mStart = true;
	/**
	 * mEventState is handed to every reqEventProc call and read as the new step once the request
	 * completes. mPrevState holds the step shown before the latest button request.
	 */
	private EventState mEventState;
	private EventState mPrevState;
	/**
	 * Set only while a phone-input popup is shown, and cleared each time the popup is rebuilt.
	 */
	private Spinner mTelSpinner;
	private EditText mTelEdit;

	/**
	 * A NextState1 of -1 means there is no further step, so the click closes the activity instead
	 * of sending a request.
	 */
	private final View.OnClickListener mBtn1Listener = new View.OnClickListener() {
		public void onClick(View v) { 
			if (mEventState.mNextState1 != -1) {
				reqNextState(0);
			}else {
				finish();
			}
		}
	};
	
	/**
	 * Same rule as button 1, but for NextState2.
	 */
	private final View.OnClickListener mBtn2Listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mEventState.mNextState2 != -1) {
				reqNextState(1);
			}else {
				finish();
			}
		}
	};
	
	/**
	 * Asks for confirmation only while the event can still advance through NextState1; otherwise
	 * it closes directly.
	 */
	private final View.OnClickListener mCloseBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mEventState.mNextState1 != -1) {
				showDialog(DIALOG_BOX_REJECT_EVENT);
			}else {
				finish();
			}
		}
	};	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEventId = getIntent().getIntExtra("ObjectID", 0);
		if (mEventId == 0) {
			finish();
		}else {
			// Being restored from a saved state: exit the process
			if (savedInstanceState != null) {
				System.exit(0);
			}
			
			setContentView(R.layout.event_activity_layout);
			mMainView = (ViewGroup)findViewById(R.id.MainView);
			
			mPrevState	= new EventState();
			mEventState = new EventState();
			NetDataManager.getInstance().addObserver(this);
			// The first request uses state 0 and no phone number. Coordinates are stored in
			// microdegrees, so 37500000 becomes 37.5.
			NetDataManager.getInstance().reqEventProc(mEventId, 0, null, mEventState,
					(UserStatus.getInstance().getUserLocation().getLatitudeE6()*1e-6), 
					(UserStatus.getInstance().getUserLocation().getLongitudeE6()*1e-6));
			// Stays up until update removes it on completion or failure.
			showDialog(DIALOG_BOX_WAIT);			
		}
	}
	
	protected void onDestroy() {
		// Unregisters so NetDataManager stops calling update on a destroyed activity.
		NetDataManager.getInstance().removeObserver(this);
		super.onDestroy();		
	}
	
	/**
	 * Each case records its id in mCurrentMsg so that removeCurrentDialog can remove it later. An
	 * unknown id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
	    case DIALOG_BOX_WAIT: {
			mCurrentMsg = DIALOG_BOX_WAIT;
			// Switches the theme before the progress dialog is built; removeCurrentDialog switches
			// it back.
			setTheme(R.style.transparentDialogPopupMode);
			dialog = new HerbProgressDialog(this);
	    	break; 
	    }
	    // OK ends the event. Cancel and back only close the dialog and leave the popup in place.
	    case DIALOG_BOX_REJECT_EVENT: {
	       	mCurrentMsg = DIALOG_BOX_REJECT_EVENT;
	    	dialog = new HerbAlertDialogBuilder(this)
	    		.setMessage(R.string.msg_reject_event)
	    			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int whichButton) {
	    					removeCurrentDialog();
	    				}
	    			})
	        		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int whichButton) {
	    					removeCurrentDialog();
	          				finish();
	        			}
	        		})
	        		.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        			public void onCancel(DialogInterface dialog) {
	    					removeCurrentDialog();
	        			}
	        		})
	        		.create();
	    	break;
	    }
	    // Both OK and cancel end the activity, because no popup exists to return to.
	    case DIALOG_BOX_FAIL: {
	       	mCurrentMsg = DIALOG_BOX_FAIL;
	    	dialog = new HerbAlertDialogBuilder(this)
	    		.setMessage(R.string.msg_failure_to_req_event)
	        		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int whichButton) {
	    					removeCurrentDialog();
	          				finish();
	        			}
	        		})
	        		.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        			public void onCancel(DialogInterface dialog) {
	    					removeCurrentDialog();
	        				finish();
	        			}
	        		})
	        		.create();
	    	break;
	    }	    
	    }
	    return dialog;
	}
	
	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search key from opening search.
		return false;
	}
	
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode)
	    {
	    case KeyEvent.KEYCODE_BACK:
	    	// Follows the same rule as the close button. Returning true stops the default back
	    	// handling from running.
	    	if (mEventState.mNextState1 != -1) {
	    		showDialog(DIALOG_BOX_REJECT_EVENT);
	    	}else {
	          	finish();
	    	}
	        return true;	        
	    }
	    return super.onKeyDown(keyCode, event);
	  }
	
	/**
	 * Does nothing when no dialog is recorded. removeDialog discards the dialog, so the next
	 * showDialog with the same id builds it again in onCreateDialog.
	 */
	private void removeCurrentDialog() {
		if (mCurrentMsg != DIALOG_BOX_NONE) {
			if ( mCurrentMsg == DIALOG_BOX_WAIT ) {
				setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);				
			}
			removeDialog(mCurrentMsg);
			mCurrentMsg = DIALOG_BOX_NONE;
		}		
	}
	
	private void refreshEventPopup()
	{
		// Drops the previous popup and its phone controls before a new one is inflated.
		if (mPopupView != null) {
			mMainView.removeView(mPopupView);
			mTelSpinner = null;
			mTelEdit = null;
		}
				
		// Type 0 ends the event. If the step before was phone input, a toast first reports that
		// the number was registered.
		if (mEventState.mEventMsgType == EVENT_INVALID_TYPE) {
			if (mPrevState.mEventMsgType == EVENT_TEL_INPUT_TYPE) {
				HerbToastManager.getInstance().Show(R.string.msg_phone_number_registered, Toast.LENGTH_SHORT);
			}
			finish();
		}else {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Every kind uses one layout. The code below hides parts of it or fills them in
			// according to the type.
			mPopupView = (ViewGroup)inflater.inflate(R.layout.event_window_type_1, mMainView, false);
			mMainView.addView(mPopupView);
			
			Button btn;
			btn = (Button)mPopupView.findViewById(R.id.Btn1);
			btn.setOnClickListener(mBtn1Listener);
			btn.setText(mEventState.mBtnLabel1);
			
			// Single-button popup: the second button and its margin are hidden.
			if (mEventState.mEventMsgType == EVENT_DEFAULT_TYPE) {
				btn = (Button)mPopupView.findViewById(R.id.Btn2);
				btn.setVisibility(android.view.View.GONE);
				
				View margin = mPopupView.findViewById(R.id.Margin);
				margin.setVisibility(android.view.View.GONE);
			}else if ((mEventState.mEventMsgType == EVENT_TWO_BUTTON_TYPE) ||
					(mEventState.mEventMsgType == EVENT_TWO_BUTTON_CANCEL_TYPE)) {
				// Two-button kinds wire Btn2 to mBtn2Listener, which follows NextState2.
				btn = (Button)mPopupView.findViewById(R.id.Btn2);
				btn.setOnClickListener(mBtn2Listener);
				btn.setText(mEventState.mBtnLabel2);
			}else if (mEventState.mEventMsgType == EVENT_INPUT_TEXT_TYPE) {
				
			}else if (mEventState.mEventMsgType == EVENT_TEL_INPUT_TYPE) {			
				btn = (Button)mPopupView.findViewById(R.id.Btn2);
				btn.setVisibility(android.view.View.GONE);
				
				View margin = mPopupView.findViewById(R.id.Margin);
				margin.setVisibility(android.view.View.GONE);
				
				// Replaces the stub with the phone-number controls, so those ids can only be found
				// after inflate.
				ViewStub stub = (ViewStub) mPopupView.findViewById(R.id.ViewStub);
				stub.setLayoutResource(R.layout.event_phone_number_input_layout);
				stub.inflate();
				
				mTelSpinner = (Spinner)mPopupView.findViewById(R.id.TelBtn);
				mTelEdit = (EditText)mPopupView.findViewById(R.id.TelEdit);
				// The spinner lists the prefixes in Global.MOBILE_PHONE_NUM_LIST, and entry 0 is
				// selected first.
				ArrayAdapter<CharSequence> mArrayTelAdapter = new ArrayAdapter<CharSequence>(this, R.layout.floor_picker_item, Global.MOBILE_PHONE_NUM_LIST);
				mArrayTelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
				mTelSpinner.setAdapter(mArrayTelAdapter);
				mTelSpinner.setSelection(0);		

				// When the device reports its own number, the first three characters choose the
				// spinner prefix and the rest fills the text box. For example "0101234567" gives
				// "010" and "1234567". Both fields are then locked. If no prefix matches, entry 0
				// stays selected and both fields stay empty and editable.
				TelephonyManager tMgr =(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				String sNumber = tMgr.getLine1Number();
				if ((sNumber != null) && (sNumber.length() >= 3)) {
					String mNumber = sNumber.substring(0, 3);

					for (int i=0; i<Global.MOBILE_PHONE_NUM_LIST.length; i++) {
						if (Global.MOBILE_PHONE_NUM_LIST[i].equals(mNumber)) {
							mTelSpinner.setSelection(i);
					
							String lNumber = sNumber.substring(3);
							mTelEdit.setText(lNumber);
					
							mTelSpinner.setEnabled(false);					
							mTelEdit.setEnabled(false);
							break;
						}
					}
				}
			}else if (mEventState.mEventMsgType == EVENT_EMAIL_INPUT_TYPE) {
				
			}
			
			// Texts are set only when present, so a missing field keeps the layout's default text.
			if (mEventState.mTitle != null) {
				TextView text = (TextView)mPopupView.findViewById(R.id.Title);
				text.setText(mEventState.mTitle);
			}
			if (mEventState.mDesc != null) {
				TextView text = (TextView)mPopupView.findViewById(R.id.Desc);
				text.setText(mEventState.mDesc);
			}
			
			if (mEventState.mContent != null) {
				TextView text = (TextView)mPopupView.findViewById(R.id.MsgBody);
				text.setText(mEventState.mContent);
			}
			
			Button closeBtn = (Button)mPopupView.findViewById(R.id.CloseBtn);
			closeBtn.setOnClickListener(mCloseBtnListener);
		}
	}
	
	/**
	 * nBtnIndex is 0 for button 1 (NextState1) and 1 for button 2 (NextState2).
	 */
	private void reqNextState(int nBtnIndex)
	{
		// Taken before the request, because mEventState will be read as the next step.
		// refreshEventPopup later checks mPrevState to see whether the step before was phone
		// input.
		mPrevState.setState(mEventState);
		
		if (nBtnIndex == 0) {
			if (mEventState.mEventMsgType == EVENT_TEL_INPUT_TYPE) {
				// Fewer than 6 typed characters shows a toast and returns, with no request and no
				// wait dialog.
				if (mTelEdit.getText().length() < 6) {
					HerbToastManager.getInstance().Show(R.string.msg_input_phone_number, Toast.LENGTH_SHORT);
					return;
				}
				
				// The number sent is the selected prefix followed by the typed text. For example,
				// "010" and "1234567" give "0101234567".
				StringBuilder phoneStr = new StringBuilder(String.valueOf(Global.MOBILE_PHONE_NUM_LIST[mTelSpinner.getSelectedItemPosition()]));
		        phoneStr.append(mTelEdit.getText());
				NetDataManager.getInstance().reqEventProc(mEventId, mEventState.mNextState1, phoneStr.toString(), mEventState, 
						(UserStatus.getInstance().getUserLocation().getLatitudeE6()*1e-6), 
						(UserStatus.getInstance().getUserLocation().getLongitudeE6()*1e-6));
			}else {
				NetDataManager.getInstance().reqEventProc(mEventId, mEventState.mNextState1, null, mEventState, 
						(UserStatus.getInstance().getUserLocation().getLatitudeE6()*1e-6), 
						(UserStatus.getInstance().getUserLocation().getLongitudeE6()*1e-6));
			}
		}else {
			// Button 2 never sends a phone number, even on a phone-input step.
			NetDataManager.getInstance().reqEventProc(mEventId, mEventState.mNextState2, null, mEventState, 
					(UserStatus.getInstance().getUserLocation().getLatitudeE6()*1e-6), 
					(UserStatus.getInstance().getUserLocation().getLongitudeE6()*1e-6));
		}
		
		// Blocks input until update removes the dialog.
		showDialog(DIALOG_BOX_WAIT);
	}

	/**
	 * Called by NetDataManager with its current state string. Any state string other than the two
	 * handled here is ignored.
	 */
	public void update(iSubject subject) {
		String str = subject.getState();
		if (str == "NETWORK_S_OVJET_EVENT_COMPLETE") {
			removeCurrentDialog();
			// Marks that a step has been shown before the popup is rebuilt, so later failures
			// become toasts.
			mStart = false;
			refreshEventPopup();
		} else if (str == "NETWORK_S_OVJET_EVENT_FAIL") {
			removeCurrentDialog();
			if (mStart) {
				showDialog(DIALOG_BOX_FAIL);
			}else {
				HerbToastManager.getInstance().Show(R.string.msg_request_fail, Toast.LENGTH_SHORT);
			}
		} 
	}


	/**
	 * One step of an event: its popup type, texts, button labels, and the steps each button leads
	 * to.
	 */
	public static class EventState {
		private static String JSON_OBJECT_STATE		= "State";
		private static String JSON_OBJECT_TYPE		= "Type";
		private static String JSON_OBJECT_TITLE		= "Title";
		private static String JSON_OBJECT_DESC		= "Description";
		private static String JSON_OBJECT_CONTENT	= "Content";
		private static String JSON_OBJECT_BUTTON1	= "Button1";
		private static String JSON_OBJECT_BUTTON2	= "Button2";
		private static String JSON_OBJECT_NEXTSTATE1= "NextState1";
		private static String JSON_OBJECT_NEXTSTATE2= "NextState2";

		private int mEventMsgType;
		private int mCurrentState;
		private String mTitle;
		private String mDesc;
		private String mContent;
		private String mBtnLabel1;
		private String mBtnLabel2;
		private int mNextState1;
		private int mNextState2;
		
		/**
		 * Copies every field of prev into this object, one by one.
		 */
		public void setState(EventState prev) {
			mEventMsgType	= prev.mEventMsgType;			
			mCurrentState	= prev.mCurrentState;	
			mTitle			= prev.mTitle;			
			mDesc			= prev.mDesc;			
			mContent		= prev.mContent;		
			mBtnLabel1		= prev.mBtnLabel1;	
			mBtnLabel2		= prev.mBtnLabel2;	
			mNextState1		= prev.mNextState1;	
			mNextState2		= prev.mNextState2;	
		}
		
		/**
		 * Defaults for fields absent from the JSON. Next states reset to 0, not -1, so a missing
		 * NextState1 still counts as a further step for the button listeners.
		 */
		private void initState() {
			mEventMsgType	= 0;			
			mCurrentState	= 0;	
			mTitle			= null;			
			mDesc			= null;			
			mContent		= null;		
			mBtnLabel1		= null;	
			mBtnLabel2		= null;	
			mNextState1		= 0;	
			mNextState2		= 0;	
		}
		
		/**
		 * Reads name/value pairs until the END_OBJECT that closes the object, so the parser must
		 * sit just inside that object. Returns 0 on success and 3 when any exception is thrown.
		 */
		public int parse(JsonParser jp) {
			try {
				String fieldName;
				// Holds this state's lock while resetting and filling it, so code synchronized on
				// the same object sees either the old step or the complete new one.
				synchronized (this) {
					initState();
					while (jp.nextToken() != JsonToken.END_OBJECT) {
						fieldName = jp.getCurrentName();

						// Moves from the field name to its value. A JSON null leaves the field at
						// its reset default.
						if( jp.nextToken() == JsonToken.VALUE_NULL ) {
							continue;
						}
						else if (fieldName.equals(JSON_OBJECT_STATE)) {
							mCurrentState = jp.getIntValue();
						} 
						else if (fieldName.equals(JSON_OBJECT_TYPE)) {
							mEventMsgType = jp.getIntValue();
						} 
						else if (fieldName.equals(JSON_OBJECT_TITLE)) {
							mTitle = jp.getText();
						} 
						else if (fieldName.equals(JSON_OBJECT_DESC)) {
							mDesc = jp.getText();
						} 
						else if (fieldName.equals(JSON_OBJECT_CONTENT)) {
							mContent = jp.getText();
						}							
						else if (fieldName.equals(JSON_OBJECT_BUTTON1)) {
							mBtnLabel1 = jp.getText();
						} 
						else if (fieldName.equals(JSON_OBJECT_BUTTON2)) {
							mBtnLabel2 = jp.getText();
						} 
						else if (fieldName.equals(JSON_OBJECT_NEXTSTATE1)) {
							mNextState1 = jp.getIntValue();
						} 
						else if (fieldName.equals(JSON_OBJECT_NEXTSTATE2)) {
							mNextState2 = jp.getIntValue();
						}
					}
				}					
			} catch (Exception e) {
				// Fields parsed before the failure keep their new values, and the remaining fields
				// keep the defaults from initState.
				SmartLog.getInstance().e(TAG, e.toString());	
				return 3;
			}
			
			return 0;
		}
	}
}
