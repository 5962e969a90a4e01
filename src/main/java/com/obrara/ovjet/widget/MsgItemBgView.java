/*
 * Makes a row background that, once it is given an object name, opens ThreadActivity on click with
 * that name, an optional tag title, the message id and an object id. Each setMsgId call either
 * installs the click listener or removes it when objName is null.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrara.ovjet.activity.ThreadActivity;

public class MsgItemBgView extends RelativeLayout {
	private int       mObjId;
	private String mObjName;
	private String mTagTitle;
	private String mMsgId;
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mObjName != null) {
				Intent intent = new Intent(getContext(),ThreadActivity.class);
				// TagTitle is added only when it is present. The other extras are always sent,
				// even when null.
				if (null != mTagTitle) {
					intent.putExtra("TagTitle", mTagTitle);
				}
				
				intent.putExtra("Title", mObjName);
				intent.putExtra("TaginId", mMsgId);
				intent.putExtra("CallByObjectId", mObjId);
				getContext().startActivity(intent);
			}
		}
		
	};
	
	public MsgItemBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public MsgItemBgView(Context context) {
		super(context);
	}

	public void setMsgId(String objName,String tagTitle,String msgId) {
		if (objName != null) {
			mObjName = objName;
			mTagTitle = tagTitle;
			mMsgId = msgId;
			// The three-argument form resets the object id to 0, so a reused view does not keep an
			// id from an earlier four-argument call.
			mObjId = 0;
			setOnClickListener(mListener);
		} else {
			mObjName = null;
			setOnClickListener(null);
		}
	}
	
	public void setMsgId(int objId, String objName,String tagTitle,String msgId) {
		if (objName != null) {
			mObjName = objName;
			mTagTitle = tagTitle;
			mMsgId = msgId;
			mObjId = objId;
			setOnClickListener(mListener);
		} else {
			// Only the name is cleared. The other fields keep their old values, but the listener
			// is removed and onClick also checks mObjName, so nothing launches.
			mObjName = null;
			setOnClickListener(null);
		}
	}
}
