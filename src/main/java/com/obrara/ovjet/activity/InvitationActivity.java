/*
 * Lets the user edit an invitation message and send it through NetworkManager to the channel
 * chosen by the EXTRA_TARGET code. loadIntentData reads the recipient extras and finishes when the
 * target is 0, or when a contact-number target has neither phone nor email. The send button and
 * the header's right button both call sendInvitation. That method picks the request arguments by
 * target and shows the indicator until mNetworkEventListener gets a success or failure code.
 * onDestroy cancels requests still pending for that listener.
 */
package com.obrara.ovjet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.FButton;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.ViewUtil;

/**
 * 친구 초대 Activity
 */
public class InvitationActivity extends BaseActivity
{

	private static final String TAG = InvitationActivity.class.getSimpleName();
	public static final String EXTRA_TARGET = "ExtraTarget";
	public static final String EXTRA_TARGET_EMAIL = "ExtraTargetEmail";
	public static final String EXTRA_TARGET_TEL = "ExtraTargetTel";
	public static final String EXTRA_TARGET_ID = "ExtraTargetId";

	/**
	 * These codes arrive through EXTRA_TARGET and are passed unchanged as the last argument of
	 * reqSendInviteFriend.
	 */
	public static final int SEND_TO_CONTACTNUMBER = 1;
	public static final int SEND_TO_FACEBOOK = 2;
	public static final int SEND_TO_TWITTER = 3;
	public static final int SEND_TO_ME2DAY = 4;
	public static final int SEND_TO_KAKAO = 5;

	private FButton mSendBtn;
	private EditText mInput;
	private TextView mCount;

	private String mEmail;
	private String mTel;
	private int mThirdPartyTarget;
	private String mThirdPartyID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invitation_activity_layout);

		loadIntentData();
		initWidget();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy()
	{
		NetworkManager.getInstance().cancelRequest(mNetworkEventListener);
		super.onDestroy();
	}

	private void loadIntentData()
	{
		Intent intent = getIntent();
		mThirdPartyTarget = intent.getIntExtra(EXTRA_TARGET, 0);
		// finish only marks the activity to close, so onCreate still goes on to call initWidget
		// after this.
		if (mThirdPartyTarget == 0)
		{
			finish();
		}
		else if (mThirdPartyTarget != 5)
		{
			mThirdPartyID = intent.getStringExtra(EXTRA_TARGET_ID);
			mTel = intent.getStringExtra(EXTRA_TARGET_TEL);
			mEmail = intent.getStringExtra(EXTRA_TARGET_EMAIL);

			if (mThirdPartyTarget == SEND_TO_CONTACTNUMBER)
			{
				// A contact-number invitation needs a phone number or an email; one of the two is
				// enough.
				if (mTel == null && mEmail == null)
				{
					SmartLog.getInstance().e("activity", "전화번호 정보 없음");
					finish();
				}
			}
		}
	}

	private void initWidget()
	{
		HeaderView h = (HeaderView) findViewById(R.id.Header);
		h.setOnButtonListener(mHeaderListener);

		mCount = (TextView) findViewById(R.id.TextCount);
		mInput = (EditText) findViewById(R.id.TextInput);
		mSendBtn = (FButton) findViewById(R.id.SendInvitationBtn);

		mInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ViewUtil.getMessageFontSize());
		mInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Shows the remaining characters out of 100; for example, 30 typed characters
				// display "70".
				int len = 100 - s.length();
				mCount.setText(String.valueOf(len));
			}
		});

		String str = getString(R.string.find_friend_list_invite_sentence);
		// Setting the default sentence also fires the watcher, so the counter starts correct; the
		// cursor is then moved to the end.
		mInput.setText(str);
		mInput.setSelection(str.length());

		mSendBtn.setOnClickListener(mSendBtnClickListner);
	}

	private void sendInvitation()
	{
		// Whitespace is trimmed first, so a message of spaces only counts as empty and gets the
		// prompt toast.
		String input = mInput.getText().toString().trim();

		if (input.length() == 0)
		{
			ToastManager.getInstance().show(R.string.invite_input_message, Toast.LENGTH_SHORT);
		}
		else if (mThirdPartyTarget == SEND_TO_CONTACTNUMBER && (mTel != null || mEmail != null))
		{
			showIndicator();
			NetworkManager.getInstance().reqSendInviteFriend(mNetworkEventListener, null, mTel, mEmail, input, mThirdPartyTarget);
		}
		else if (mThirdPartyTarget > 0 && mThirdPartyTarget < 5)
		{
			showIndicator();
			// The third-party ID is passed when it is present; otherwise the request carries no
			// recipient identifier.
			if (mThirdPartyID == null)
			{
				NetworkManager.getInstance().reqSendInviteFriend(mNetworkEventListener, null, null, null, input, mThirdPartyTarget);
			}
			else
			{
				NetworkManager.getInstance().reqSendInviteFriend(mNetworkEventListener, mThirdPartyID, null, null, input, mThirdPartyTarget);
			}
		}
	}

	private static String getLogW1String(int tartget)
	{
		// Maps three of the target codes to short tags; any other code gives null.
		switch (tartget)
		{
		case SEND_TO_FACEBOOK:
			return "fb";
		case SEND_TO_TWITTER:
			return "twit";
		case SEND_TO_ME2DAY:
			return "me2day";
		}

		return null;
	}

	private View.OnClickListener mSendBtnClickListner = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.SendInvitationBtn)
			{
				sendInvitation();
			}
		}
	};

	private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener()
	{
		@Override
		public void onLeftButtonClick(HeaderView hView)
		{
		}

		@Override
		public void onRightButtonClick(HeaderView hView)
		{
			sendInvitation();
		}

	};

	private NetworkEventListener mNetworkEventListener = new NetworkEventListener()
	{
		@Override
		public void onProgress(DataParser p, int percent)
		{

		}

		@Override
		public void onNetworkEvent(String code, int responseCode, DataParser p)
		{
			// Codes are compared ignoring case, and any other code is ignored without hiding the
			// indicator.
			if ("SendInviteFriendS".equalsIgnoreCase(code))
			{
				hideIndicator();
				ToastManager.getInstance().show(R.string.find_friend_list_invitation_success, Toast.LENGTH_SHORT);
				finish();
			}
			else if ("SendInviteFriendF".equalsIgnoreCase(code))
			{
				hideIndicator();

				// On failure, response code 1000 returns RESULT_OK with the target code so the
				// caller can act on it. Any other failure shows a toast and keeps the screen open
				// so the user can retry.
				if (responseCode == 1000)
				{
					Intent data = new Intent();
					data.putExtra(EXTRA_TARGET, mThirdPartyTarget);
					setResult(RESULT_OK, data);
					finish();
				}
				else
				{
					ToastManager.getInstance().show(R.string.find_friend_list_invitation_fail, Toast.LENGTH_SHORT);
				}
			}
		}
	};

}
