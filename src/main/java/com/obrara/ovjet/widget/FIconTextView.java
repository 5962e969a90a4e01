/*
 * A compound row holding an icon, a label and a cancel image, inflated from a layout, whose
 * setters ignore empty input. The icon and label are made non-clickable so taps fall to the row,
 * and setTextOn drives the icon's selected state.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.util.DensityUtil;

public class FIconTextView extends LinearLayout
{
	private static final String ATTR_ICON = "icon";
	DownloadImageView mIcon;
	TextView mText;
	ImageView mCancel;
	Context mContext;
	private int nHeight = 0;
	
	public FIconTextView(Context context) {
		super(context);
		mContext = context;
		initLayout();
	}
	
	public FIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initLayout();
	}

	private void initLayout()
	{
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		// Inflated against this view for its layout params but not attached, so addView adds it as
		// the single child.
		View v = li.inflate(R.layout.f_icon_text_view_layout, this, false);
		addView(v);
		mIcon = (DownloadImageView)findViewById(R.id.Icon);
		// Non-clickable children leave taps to the row itself.
		mIcon.setClickable(false);
		mText = (TextView)findViewById(R.id.Text);
		mText.setClickable(false);
		mCancel = (ImageView)findViewById(R.id.CancelBtn);
	}
	
	public void setText(String str) {
		// Null or empty strings are ignored and keep the old label; clearText is the way to blank
		// it.
		if(str != null && str.length() > 0)
		{
			mText.setText(str);
		}
	}
	
	public void setText(int resId) {
		// Resource id 0 is ignored.
		if(resId != 0) {
			mText.setText(resId);	
		}
	}
	
	/**
	 * Sets the icon's selected state, not the label's.
	 */
	public void setTextOn(boolean isOn)
	{
		if(mIcon != null) {
			if(isOn)
			{
				mIcon.setSelected(true);
			} else {
				mIcon.setSelected(false);
			}
		}		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		nHeight = getHeight();
		if(nHeight == 0)
		{
			nHeight = nHeight + DensityUtil.densityToPixel(getResources(), 4);
			// Only a height of 0 is written into the layout params, as 4 dp in pixels; otherwise
			// the row keeps the height its params give it.
			ViewGroup.LayoutParams param = getLayoutParams();		
			param.height = nHeight;
			setLayoutParams(param);
		}
		
		super.onLayout(changed, left, top, right, bottom);
	}	
	
	public void clearText() {
		mText.setText(null);
	}
	
	public void setImage(int resId) {
		// Id 0 keeps the current icon.
		if(resId != 0)
			mIcon.setImageResource(resId);		
	}
	
	public void setCancelBtnVisible(boolean isVisible)
	{
		// GONE rather than INVISIBLE, so the hidden cancel image takes no space.
		if(isVisible)
			mCancel.setVisibility(View.VISIBLE);
		else
			mCancel.setVisibility(View.GONE);
	}	
	
}
