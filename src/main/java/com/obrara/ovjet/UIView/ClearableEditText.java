/*
 * A text field that draws a delete icon at its right edge while it holds text and is enabled.
 * onDraw places the icon and records the width of its tap zone in mClearBtnWidth. onTouchEvent
 * reads that width to decide whether a touch clears the text or goes to the normal EditText
 * handling. The zone only takes effect after a draw has run with text present.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obrara.ovjet.R;

public class ClearableEditText extends EditText {
	private static final String TAG = ClearableEditText.class.getSimpleName();
	Bitmap mClearBtn;
	int mClearBtnWidth;

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		// Decoded once; onDraw scales it into a fixed square whatever its own size.
		mClearBtn = BitmapFactory.decodeResource(getResources(), 
				R.drawable.button_delete_elem_nor);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The clear zone is the rightmost mClearBtnWidth pixels. That width is set in onDraw
		// while text is present and is 0 otherwise or before such a draw. A tap here clears the text,
		// focuses the field and toggles the soft keyboard instead of passing the touch on.
		if (event.getX() > (this.getMeasuredWidth() - mClearBtnWidth) && isEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
				requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard, so a clear tap can hide a keyboard that is already
				// shown as well as open one.
				imm.toggleSoftInputFromWindow(this.getWindowToken(),
						InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			// Every action in the zone is consumed, including DOWN and MOVE, so the base field
			// never moves its cursor or selection for touches on the icon.
			return true;
		} else
			return super.onTouchEvent(event);

	}

	@Override
	public void draw(Canvas canvas) {
		// Only forwards to the base class; all custom drawing happens in onDraw.
		super.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (this.getText().length() != 0 && isEnabled()) {
			// The canvas is scrolled with the text, so shifting it by the scroll offset keeps the
			// icon fixed to the visible edge; the reverse translate after drawing restores the
			// canvas.
			canvas.translate(getScrollX(), getScrollY());
			Rect srcRect = new Rect(0, 0, mClearBtn.getWidth(), mClearBtn.getHeight());
			int margin= (int) getResources().getDimension(R.dimen.six_dp);
			int width= (int) getResources().getDimension(R.dimen.twenty_dp);
			int height= (int) getResources().getDimension(R.dimen.twenty_dp);
			int controlWidth = getWidth() ;
			int controlHeight = getHeight();
			
			// The tap zone spans the icon plus its right margin, measured from the right edge.
			mClearBtnWidth = width+margin;			
			// With a 300x60 px view, 40 px icon and 12 px margin, the icon lands at (248,
			// 10)-(288, 50) and touches with x > 248 clear the text.
			Rect dstRect = new Rect(controlWidth - width - margin, (controlHeight - height)/2, controlWidth - margin, (controlHeight - height)/2 + height);
			Paint paint = new Paint();
			canvas.drawBitmap(mClearBtn, srcRect, dstRect, paint);
			canvas.translate(-getScrollX(), -getScrollY());
		} else {
			mClearBtnWidth = 0;
		}
	}
	

}
