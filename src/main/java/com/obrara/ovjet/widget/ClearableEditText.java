/*
 * Text field with an optional search icon on the left and a clear button on the right, shown only
 * while there is text and the field is enabled and clickable. onDraw paints both and stores the
 * button's width in mClearBtnWidth. onTouchEvent uses that width to decide whether a touch hits
 * the button, so the hit area follows the last draw.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.obrara.ovjet.R;

public class ClearableEditText extends FEditText{
	private final static String TAG = ClearableEditText.class.getSimpleName();
	
	boolean mSearchIcon = false;
	Bitmap  mClearBtn;
	Bitmap  mSearchImage;
	int     mClearBtnWidth;
	/**
	 * When false, every touch is refused and never passed to the base class.
	 */
	boolean mTouchEnable = true;
		
	public ClearableEditText(Context context) {
		super(context);
		init(null);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		mClearBtn = BitmapFactory.decodeResource(getResources(), R.drawable.search_delete_icon);
		mSearchImage = BitmapFactory.decodeResource(getResources(), R.drawable.i_icon_search);
		this.setBackgroundResource(R.drawable.i_et_search_bg2);
		// Both flags can be set from layout attributes, and their defaults match the field
		// initialisers.
		if(attrs != null){
			mSearchIcon = attrs.getAttributeBooleanValue("http://schemas.obrara.com/kiwi", "searchIcon", false);
			mTouchEnable = attrs.getAttributeBooleanValue("http://schemas.obrara.com/kiwi", "touchEnable", true);
		}
		resetPadding();
	}

	public void setSearchImage(int resID){
		mSearchImage = BitmapFactory.decodeResource(getResources(), resID);
		invalidate();
	}
	
	public void setSearchIcon(boolean show){
		mSearchIcon = show;
		resetPadding();
	}
	
	public void setTouchEnable(boolean enable){
		mTouchEnable = enable;
	}
	/**
	 * Left padding leaves room for the search icon: at density 2, 10 dp gives 20 px without it and
	 * 26 dp gives 52 px with it, while the right 24 dp (48 px) keeps text clear of the button.
	 */
	private void resetPadding(){
		int left;
		if(!mSearchIcon)
			left = (int) (10 * getResources().getDisplayMetrics().density + 0.5);
		else
			left = (int) (26 * getResources().getDisplayMetrics().density + 0.5);
		int right = (int) (24 * getResources().getDisplayMetrics().density + 0.5);
		int top = (int) (2.7f * getResources().getDisplayMetrics().density + 0.5);
		int bottom = top;
		
		setPadding(left, top, right, bottom);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {             
	    boolean result = true;   
	    if(mTouchEnable){
		    
		    // Touches in the rightmost mClearBtnWidth pixels are consumed here, and on ACTION_UP
		    // they empty the field, focus it and toggle the soft keyboard.
		    if (event.getX() > (getMeasuredWidth() - mClearBtnWidth) 
		        && isEnabled() 
		        && isClickable()) { 
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		        setText(""); 
		        requestFocus();    
		        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		        imm.toggleSoftInputFromWindow(getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		        }
		    } else result = super.onTouchEvent(event);
	    }else{
	    	result = false;
	    }
	          
	    return result;   
	}         

	@Override
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		
		canvas.save();
		// Translating by the scroll offset keeps both icons fixed while the text scrolls.
		canvas.translate(getScrollX(), getScrollY()); 

		final int margin = (int)(6 * getResources().getDisplayMetrics().density);
		Paint paint = new Paint();
		
		if(mSearchIcon){
			Rect imageRect = new Rect(0, 0, mSearchImage.getWidth(), mSearchImage.getHeight());
			int x = mSearchImage.getWidth();
			int y = mSearchImage.getHeight();
			int height = getHeight();
			Rect bounds = new Rect(margin, (height - y) / 2, margin + x, ((height - y) / 2) + y);	
			canvas.drawBitmap(mSearchImage, imageRect, bounds, paint);
		}
				
		// With no button drawn the width drops to 0, so no touch counts as a clear.
		if(getText().length() == 0 || !isEnabled() || !isClickable()){
			mClearBtnWidth = 0;
			canvas.restore();
			return ;
		}
		
		Rect clearRect = new Rect(0, 0, mClearBtn.getWidth(), mClearBtn.getHeight());
 
		int x = mClearBtn.getWidth();
		int y = mClearBtn.getHeight();
		int width = getWidth();
		int height = getHeight();
		
		// The hit width includes the right margin: a 40 px button at density 2 has a 12 px margin,
		// giving 52.
		mClearBtnWidth = x + margin;
		Rect bounds = new Rect(width - x - margin, (height - y) / 2, width - margin, ((height - y) / 2) + y);	
		canvas.drawBitmap(mClearBtn, clearRect, bounds, paint);
		canvas.restore();
	}
}
