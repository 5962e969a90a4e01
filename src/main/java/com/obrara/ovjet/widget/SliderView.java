/*
 * A Gallery that moves through its items with a damped drag and turns fast horizontal flings into
 * single steps. onInterceptTouchEvent feeds down, move and up events to a private GestureDetector
 * whose listener answers true for any scroll, so the slider takes a drag away from a child once
 * the detector sees one. onScroll and onTouchEvent share mScrollCount: it counts the scroll
 * callbacks in one drag and is reset when the finger lifts or the gesture is cancelled.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SliderView extends Gallery {
    private static final String TAG = SliderView.class.getSimpleName();

    private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private MotionEvent mDownEvent = null;

    private GestureDetector mGesDetector;
    private int mScrollCount = 0;

    public SliderView(Context context) {
        super(context);
        // mGestureListener is a field initializer, which runs after super() returns and before
        // this line, so the detector gets a non-null listener.
        mGesDetector = new GestureDetector(context, mGestureListener);
        setSoundEffectsEnabled(false);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesDetector = new GestureDetector(context, mGestureListener);
        setSoundEffectsEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The reset makes the next drag start over at a count of 1 in onScroll.
            mScrollCount = 0;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // super is not called, so key events sent to this slider go to the selected child and
        // never reach the Gallery's own key handling; with no selection the event is reported
        // unhandled.
        return getSelectedView() != null ? getSelectedView().dispatchKeyEvent(event) : false;
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent arg0) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            return false;
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mGesDetector.onTouchEvent(ev);
            break;
        case MotionEvent.ACTION_UP:
            mGesDetector.onTouchEvent(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            // Returning the detector's result lets the slider steal the move from its children as
            // soon as the listener's onScroll answers true.
            return mGesDetector.onTouchEvent(ev);
        default:
            break;
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mScrollCount++;
        // The first scroll event is swallowed; the second one is doubled to make up for it.
        if (mScrollCount == 2) {
            return super.onScroll(e1, e2, distanceX * 2, distanceY * 2);
        } else if (mScrollCount > 2) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fast enough fling moves by a single item, like a d-pad press.
        if (Math.abs(velocityX) < 500) {
            // Flings under 500 px per second are consumed without calling super, so no Gallery
            // fling animation runs.
            return true;
        }
        // Positive velocityX means the finger moved right, which maps to DPAD_LEFT, the previous
        // item.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
