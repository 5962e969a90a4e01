/*
 * A CheckBox that uses FontManager's regular and bold fonts in place of the platform defaults,
 * mapping typefaces the same way as the other font widgets.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.obrara.ovjet.font.FontManager;

public class FCheckBox extends CheckBox
{
	public FCheckBox(Context context) {
		super(context);
		initView();
	}

	public FCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public FCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
	}

	private void initView() {
		// Only the two default faces are replaced; any other typeface chosen at inflation stays.
		if (getTypeface() == Typeface.DEFAULT) {
			super.setTypeface(FontManager.shareInstance().getRegular()	);
		} else if (getTypeface() == Typeface.DEFAULT_BOLD) {
			super.setTypeface(FontManager.shareInstance().getBold());
		}
	}
	
	@Override
	public void setTypeface(Typeface tf) {
		// Only DEFAULT_BOLD gives bold; every other argument, null included, gives regular.
		if (tf == Typeface.DEFAULT_BOLD) {
			super.setTypeface(FontManager.shareInstance().getBold());
		} else {
			super.setTypeface(FontManager.shareInstance().getRegular());
		}
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// Bold wins if either the style has the BOLD bit or the face is DEFAULT_BOLD.
		if ((style & Typeface.BOLD) == Typeface.BOLD || tf == Typeface.DEFAULT_BOLD) {
			super.setTypeface(FontManager.shareInstance().getBold());
		} else {
			super.setTypeface(FontManager.shareInstance().getRegular());
		}
	}

}
