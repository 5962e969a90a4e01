/*
 * Stores an object type and id through setObject. A non-null type installs a click listener, whose
 * onClick body is empty, which makes the view clickable.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ObjectNameTextView extends FTextView{
	private String mObjectType;
	private int mId;
	
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
		
	};
	
	public ObjectNameTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public ObjectNameTextView(Context context) {
		super(context);
	}

	
	public void setObject(String type, int id) {
		if (type != null) {
			mObjectType = type;
			mId = id;
			setOnClickListener(mListener);
		} else {
			// A null type clears the type and the listener but keeps the previous id.
			mObjectType = null;
			setOnClickListener(null);
		}
		
	}
}
