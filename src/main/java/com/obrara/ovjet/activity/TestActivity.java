/*
 * Shows diagnostic push-registration state: whether the user is signed in, the stored registration
 * id, and whether that id is marked as registered with the server, each as a fixed Korean status
 * string.
 */
package com.obrara.ovjet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.preference.SharedPreferenceManager;

public class TestActivity extends Activity {
	private TextView mTextView1;
	private TextView mTextView2;
	private TextView mTextView3;
	private TextView mTextView4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
		
		mTextView1 = (TextView)findViewById(R.id.TextView1);
		mTextView2 = (TextView)findViewById(R.id.TextView2);
		mTextView3 = (TextView)findViewById(R.id.TextView3);
		mTextView4 = (TextView)findViewById(R.id.TextView4);
		
		checkC2dmInfo();
	}
	
	/**
	 * The state is read once at creation and is not refreshed while the screen stays open.
	 */
	private void checkC2dmInfo() {
		if(UserInfo.getInstance().isSignin()) {
			mTextView1.setText("로그인 되어있음");
		} else {
			mTextView1.setText("로그인 되어있지 않음");
		}
		
		String rid = SharedPreferenceManager.getInstance().getRegistrationId();
		// A null registration id shows a placeholder message instead of the id.
		if(rid != null) {
			mTextView2.setText(rid);
		} else {
			mTextView2.setText("rId 없음");
		}
		if(SharedPreferenceManager.getInstance().isRegistrationIdRegistered()) {
			mTextView3.setText("rId 서버에 등록됨");
		} else {
			mTextView3.setText("rId 서버에 등록 안됨");
		}
	}
}
