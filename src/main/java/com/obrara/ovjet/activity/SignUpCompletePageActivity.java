/*
 * Shows the screen after signup: the user's visible name in a coloured greeting, the user name and
 * email lines from UserInfo, and a Start button that closes the activity. onCreate must call
 * initWidgets, which sets the layout and finds the text views, before setDescription writes into
 * those views.
 */
package com.obrara.ovjet.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.ViewUtil;

public class SignUpCompletePageActivity extends BaseActivity {
    private TextView mNameDec;
    private TextView mDec2;
    private TextView mDec3;
    private ImageView mDecImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        softInputAdjustPan();
        initWidgets();
        setDescription();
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

    private void initWidgets() {
        setContentView(R.layout.signup_complete_page_activity_layout);
        mNameDec = (TextView) findViewById(R.id.NameDec);
        mDec2 = (TextView) findViewById(R.id.Dec2);
        mDec3 = (TextView) findViewById(R.id.Dec3);
        findViewById(R.id.StartBtn).setOnClickListener(mBtnClickListener);
        ViewUtil.fixBackgroundRepeatX(findViewById(R.id.ParentLayout));
    }
    
    private void setDescription() {
        // Spannable String
        String desc = String.format(getString(R.string.sign_in_someone), UserInfo.getInstance().getVisibileName());
        SpannableString ss = new SpannableString(desc);
        SpannableStringUtil.setColorSpan(ss, UserInfo.getInstance().getVisibileName(), 0xFF99B555);
        mNameDec.setText(ss);

        // The user name fills the id line and the email fills the second line, each through its
        // string resource's format pattern.
        mDec2.setText(String.format(getString(R.string.sign_in_follow_user_id), UserInfo.getInstance().getUserName()));
        mDec3.setText(String.format(getString(R.string.sign_in_follow_user_email), UserInfo.getInstance().getUserEmail()));
    }
    
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int srcBtnId = v.getId();
            // Only the Start button is handled; a click with any other id does nothing.
            if (R.id.StartBtn == srcBtnId) {
                finish();
            }
        }
    };
}
