/*
 * A TextView that swaps the platform default regular and bold typefaces for FontManager's fonts,
 * at construction and whenever a typeface is set later; FDistanceTextView builds on it.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrara.ovjet.font.FontManager;

public class FTextView extends TextView {

	public FTextView(Context context) {
		super(context);
		initView();
	}

	public FTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public FTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
	}

	private void initView() {
		// Reference comparison: only the exact default faces are replaced, so other faces set at
		// inflation survive.
		if (getTypeface() == Typeface.DEFAULT) {
			super.setTypeface(FontManager.shareInstance().getRegular()	);
		} else if (getTypeface() == Typeface.DEFAULT_BOLD) {
			super.setTypeface(FontManager.shareInstance().getBold());
		}
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}

	@Override
	public void setTypeface(Typeface tf) {
		// Any non-bold input, null included, yields the regular font.
		if (tf == Typeface.DEFAULT_BOLD) {
			super.setTypeface(FontManager.shareInstance().getBold());
		} else {
			super.setTypeface(FontManager.shareInstance().getRegular());
		}
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// Either the BOLD style bit or DEFAULT_BOLD picks bold, while ITALIC alone gives regular.
		if ((style & Typeface.BOLD) == Typeface.BOLD || tf == Typeface.DEFAULT_BOLD) {
			super.setTypeface(FontManager.shareInstance().getBold());
		} else {
			super.setTypeface(FontManager.shareInstance().getRegular());
		}
	}
}
