/*
 * A Button that swaps the default regular and bold typefaces for FontManager's fonts, both at
 * construction and on every later setTypeface call, and that writes its height back on each
 * layout.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.obrara.ovjet.font.FontManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.DensityUtil;

public class FButton extends Button
{
	public static String TAG = FButton.class.getSimpleName();
	private int nHeight = 0;

	public FButton(Context context) {
		super(context);
		initView();
	}

	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every layout sets the current height again, and only a height of 0 is replaced by
		// DensityUtil's pixel value for 4.
		nHeight = getHeight();
		
		if(nHeight == 0)
		{
			nHeight = nHeight + DensityUtil.densityToPixel(getResources(), 4);
		}
		setHeight(nHeight);
		SmartLog.getInstance().i(TAG, "FButton - onLayout()");
		super.onLayout(changed, left, top, right, bottom);
	}
	
	private void initView() {
		// Compared by reference, so a typeface from XML other than the two defaults is kept as is.
		if (getTypeface() == Typeface.DEFAULT) {
			super.setTypeface(FontManager.shareInstance().getRegular()	);
		} else if (getTypeface() == Typeface.DEFAULT_BOLD) {
			super.setTypeface(FontManager.shareInstance().getBold());
		}
	}
	
	@Override
	public void setTypeface(Typeface tf) {
		// Anything but DEFAULT_BOLD, including null or an italic face, becomes the regular font.
		if (tf == Typeface.DEFAULT_BOLD) {
			super.setTypeface(FontManager.shareInstance().getBold());
		} else {
			super.setTypeface(FontManager.shareInstance().getRegular());
		}
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// Example: BOLD_ITALIC has the BOLD bit, so it maps to bold, while ITALIC alone maps to
		// regular.
		if ((style & Typeface.BOLD) == Typeface.BOLD || tf == Typeface.DEFAULT_BOLD) {
			super.setTypeface(FontManager.shareInstance().getBold());
		} else {
			super.setTypeface(FontManager.shareInstance().getRegular());
		}
	}
}
