/*
 * Lets child views keep taps and mostly vertical drags, stealing the touch stream only once a move
 * step is clearly sideways. onInterceptTouchEvent feeds down, move and up events to the private
 * GestureDetector and intercepts when its listener reports a horizontal scroll. After that, the
 * Gallery's own onScroll ignores the first two scroll callbacks of each gesture. mScrollCount
 * tracks those callbacks, and onTouchEvent clears it on up or cancel.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that only takes over clearly horizontal drags and flings, with a damped fling speed.
 */

public class ViewSlider extends Gallery{
	private MotionEvent mDownEvent = null;
	private int mScrollCount = 0;
	private GestureDetector mGesDetector;

	public ViewSlider(Context context){
		super(context, null);
		// The mGestureListener field initializer runs before this constructor body, so the
		// listener handed to the detector is already set.
		mGesDetector = new GestureDetector(context, mGestureListener);
	}
	public ViewSlider(Context context,AttributeSet aSet)
	{
		super(context,aSet);
		mGesDetector = new GestureDetector(context, mGestureListener);
	}
		
	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if( Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 10 )
			{
				return true;
			}
		
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Asks for interception only when horizontal motion dominates and exceeds 7 pixels in
			// one step: distanceX 9 with distanceY 3 steals the gesture, but distanceX 5 does not.
			if( Math.abs(distanceX) > Math.abs(distanceY) )
			{
				if( Math.abs(distanceX) > 7 )
					return true;
				else
					return false;
			}
			else
				return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		int action = event.getAction();		
		if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL )
		{
			mScrollCount = 0;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if( getSelectedView() != null )
			return getSelectedView().dispatchKeyEvent(event);
		else
			return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean	ret = false;
		int	action = ev.getAction();
		
		switch(action)
		{
			case	MotionEvent.ACTION_DOWN:
				mGesDetector.onTouchEvent(ev);
			break;
	
			case	MotionEvent.ACTION_MOVE:
				// Only the move result decides interception; down and up are fed so the detector
				// can track the gesture.
				ret = mGesDetector.onTouchEvent(ev);
			break;

			case	MotionEvent.ACTION_UP:
				mGesDetector.onTouchEvent(ev);
			break;
		}
		
		return ret;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		mScrollCount++;
		// The first two calls return true without moving, so the small steps right after
		// interception don't shift the items.
		if( mScrollCount > 2 )
		{
			return super.onScroll(e1, e2, distanceX,
					distanceY);
		}
		
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling of 3000 px/s reaches the Gallery as 1000 px/s.
		return super.onFling(e1, e2, velocityX / 3, velocityY /3);
	}
}
