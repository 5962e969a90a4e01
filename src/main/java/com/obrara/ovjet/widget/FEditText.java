/*
 * An EditText that uses FontManager's fonts in place of the default regular and bold faces. It
 * writes its height back on each layout, leaves touches unconsumed while disabled and can hide the
 * soft keyboard.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obrara.ovjet.font.FontManager;
import com.obrara.ovjet.util.DensityUtil;

public class FEditText extends EditText
{
	private static final String TAG = FEditText.class.getSimpleName();
	private int nHeight = 0;
	
	public FEditText(Context context) {
		super(context);
		initView();	
	}
	
	public FEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Reference checks on the default faces, so other typefaces from XML are left unchanged.
		if (getTypeface() == Typeface.DEFAULT) 
		{
			super.setTypeface(FontManager.shareInstance().getRegular()	);
		}
		else if (getTypeface() == Typeface.DEFAULT_BOLD) 
		{
			super.setTypeface(FontManager.shareInstance().getBold());
		}
		
	}
	
	@Override
	public void setTypeface(Typeface tf) 
	{
		if (tf == Typeface.DEFAULT_BOLD) {
			super.setTypeface(FontManager.shareInstance().getBold());
		} else {
			super.setTypeface(FontManager.shareInstance().getRegular());
		}
	}

	@Override
	public void setTypeface(Typeface tf, int style) 
	{
		// Bold if the style has the BOLD bit or the face is DEFAULT_BOLD, otherwise regular.
		if ((style & Typeface.BOLD) == Typeface.BOLD || tf == Typeface.DEFAULT_BOLD) {
			super.setTypeface(FontManager.shareInstance().getBold());
		} else {
			super.setTypeface(FontManager.shareInstance().getRegular());
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		// As in FButton, a zero height becomes DensityUtil's pixel value for 4, and any other
		// height is set again unchanged.
		nHeight = getHeight();
		if(nHeight == 0)
		{
			nHeight = nHeight + DensityUtil.densityToPixel(getResources(), 4);
		}
		setHeight(nHeight);
		
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// A disabled clickable view would still consume touches, so returning false leaves them
		// for the parent to handle.
		if(!isEnabled())
		{
			return false;
		}
		return super.onTouchEvent(event);
	}
	
	public void hideKeyboard()
	{
		// Asks the input method service to hide the keyboard tied to this view's window, with no
		// flags.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);	
	}
}
