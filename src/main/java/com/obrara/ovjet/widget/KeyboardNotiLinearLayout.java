/*
 * Reports when the parent offers this layout less height than it currently has, as happens when
 * the window above it shrinks. The check runs at the start of each measure pass, before normal
 * measuring, so the listener fires inside layout and may fire on several passes in a row. Growth
 * is never reported.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class KeyboardNotiLinearLayout extends LinearLayout {

    public interface ColorKeyboardNotiLinearLayoutListener {
        public void onShrink();
    }

    private ColorKeyboardNotiLinearLayoutListener mListener;

    public KeyboardNotiLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardNotiLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();

        // For example, if the current height is 800 and the proposed height is 500, `onShrink`
        // fires. On the first measure the height is 0, so nothing fires. Proposed heights of 10 or
        // less are ignored.
        if (actualHeight > proposedheight && proposedheight > 10) {
            if (mListener != null) {
                mListener.onShrink();
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListener(ColorKeyboardNotiLinearLayoutListener listener) {
        this.mListener = listener;
    }

}
