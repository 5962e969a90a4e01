/*
 * Starts a drag when a press lands on a row's drag handle, dims that row, and takes the rest of
 * the gesture. On lift it works out the drop row and reports both positions. mDragPos and
 * mDragView carry the drag between the two touch methods; INVALID_POSITION in mDragPos means no
 * drag is under way.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obrara.ovjet.R;

/**
 * A ListView whose rows can be dragged by their R.id.DragIcon to another place; the drop listener
 * gets the row's old and new positions (counted without header rows).
 */
public class MovableListView extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private int mDragPos = INVALID_POSITION;
	private View mDragView;

	public MovableListView(Context context) {
		super(context);
	}

	public MovableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Drags start only on a down event and only when a drop listener is set, so without one
		// the list acts as a plain ListView.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null) {
			int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (pos != INVALID_POSITION) {
				// Subtracting the first visible position turns the adapter position into the index
				// among the rows on screen.
				View row = getChildAt(pos - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.DragIcon);
				Rect r = new Rect();
				if (handle != null && handle.getGlobalVisibleRect(r)) {
					// The handle's rectangle is in screen coordinates and the event is relative to
					// this list, so the list's screen location is added. For example, a list at
					// (0, 200) tested with a touch at (30, 40) checks the point (30, 240).
					int[] me = new int[2];
					getLocationOnScreen(me);
					if (r.contains((int) ev.getX() + me[0], (int) ev.getY() + me[1])) {
						mDragPos = pos;
						mDragView = row;
						row.setAlpha(0.5f);
						// Returning true routes the rest of the gesture to onTouchEvent instead of
						// the row.
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A cancel restores the row and ends the drag without a drop.
			mDragView.setAlpha(1f);
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (action == MotionEvent.ACTION_UP && to == INVALID_POSITION) {
				// A lift outside every row drops at the first visible row if the finger is above
				// the list, otherwise at the last visible row.
				to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
			}
			int from = mDragPos;
			mDragPos = INVALID_POSITION;
			mDragView = null;
			// A drop on the starting row reports nothing. Header rows are subtracted, so with one
			// header, positions 3 and 5 are reported as 2 and 4.
			if (action == MotionEvent.ACTION_UP && to != from) {
				mDropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
			}
		}
		// While a drag is under way, moves are consumed, so the list neither scrolls nor moves
		// rows.
		return true;
	}
}
