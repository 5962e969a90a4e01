/*
 * Reports selection changes of this layout to a listener instead of passing them down.
 * dispatchSetSelected calls onSelected or onDeselected, and because it does not call super, the
 * children never receive the selected state.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SubRelativeLayout extends RelativeLayout {

	public interface SubRelativeLayoutButtonListener {
		public void onSelected(View swls);

		public void onDeselected(View swls);
	}

	private SubRelativeLayoutButtonListener mListener;

	public SubRelativeLayout(Context context) {
		super(context);
	}

	public SubRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void dispatchSetSelected(boolean selected) {
		if (selected) {
			if (mListener != null)
				mListener.onSelected(this);
		} else {
			if (mListener != null)
				mListener.onDeselected(this);
		}
	}

	public void setListener(SubRelativeLayoutButtonListener listener) {
		mListener = listener;
	}

}
