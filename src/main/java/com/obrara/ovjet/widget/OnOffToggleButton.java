/*
 * An image that acts as an on/off switch, showing the on or off drawable according to mSelected.
 * Taps reach the internal click listener, which flips the state only when the view is enabled and
 * toggling is allowed, and then reports the current state to the listener either way. setSelected
 * is overridden so that both setOn and a selection change swap the image. The drawables come from
 * the defaults, from a pair of attributes or from setToggleImage.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obrara.ovjet.R;

public class OnOffToggleButton extends ImageView {
	private OnOffButtonListener mListener;
	private boolean mSelected = false;
	/**
	 * Cleared by the ToggleButtonClickable attribute or setToggleable; while false, a tap still
	 * reaches the listener but the state does not flip.
	 */
	boolean toggleButtonClickable = true;//설정가능 한지 아닌지
	int mOnImageResource;
	int mOffImageResource;
	
    public OnOffToggleButton(Context context) {
		super(context);
		init();
	}
    
    public OnOffToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initAttr(attrs);
    }
    
    private void init() {
        this.setClickable(true);
        this.setOnClickListener(mClickListener);
        mOnImageResource = R.drawable.d_btn_toggle_on;
        mOffImageResource = R.drawable.d_btn_toggle_off;
        this.setImageResource(mOffImageResource);
    }
    
    private void initAttr(AttributeSet attrs) {
        int ToggleButtonOnImage = attrs.getAttributeResourceValue(
                "http://schemas.obrara.com/kiwi", "ToggleButtonOnImage", 0);
        int ToggleButtonOffImage = attrs.getAttributeResourceValue(
                "http://schemas.obrara.com/kiwi", "ToggleButtonOffImage", 0);
        // Both attributes must be given; if only one is set, the default drawables are used for
        // both.
        if (ToggleButtonOnImage != 0 && ToggleButtonOffImage != 0) {
            setToggleImage(ToggleButtonOnImage, ToggleButtonOffImage);
        } else {
            mOnImageResource = R.drawable.d_btn_toggle_on;
            mOffImageResource = R.drawable.d_btn_toggle_off;
            this.setImageResource(mOffImageResource);
        }
        toggleButtonClickable = attrs.getAttributeBooleanValue(
                "http://schemas.obrara.com/kiwi", "ToggleButtonClickable", true);
    }
    
    /**
     * @param state : 토글버튼의 클릭가능여부 결정
     */
    public void setToggleable(boolean state) {
        toggleButtonClickable = state;
    }

    /**
     * Shows the off image without changing mSelected; call setOn afterwards to show the image for
     * the current state.
     */
    public void setToggleImage(int on, int off) {
        mOnImageResource = on;
        mOffImageResource = off;
        this.setImageResource(mOffImageResource);
    }

    @Override
    public void setSelected(boolean selected) {
        // super.setSelected is not called, so the state lives only in mSelected and the image.
        mSelected = selected;
        if (selected)
            this.setImageResource(mOnImageResource);
        else
            this.setImageResource(mOffImageResource);
    }

    /**
     * 토글버튼에 리스너를 추가함
     * @param listener
     */
    public void setToggleListener(OnOffButtonListener listener) {
        mListener = listener;
    }

    /**
     * 토글버튼의 on/off 설정
     * @param on (true : on / false : off)
     */
    public void setOn(boolean on) {
        mSelected = on;
        this.setSelected(mSelected);
    }

    /**
     * 현재 상태가 on인지 반환
     */
    public boolean isOn() {
        return mSelected;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // The state flips in the click listener, so it changes only when a click really occurs.
        // The listener then reports the new state and the image is updated there.
        if (isEnabled() && toggleButtonClickable) {
            result = super.onTouchEvent(event);
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /** 토글시 노티 전달
     * */
    public interface OnOffButtonListener {
        public void toggled(View v, boolean onStatus);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEnabled() && toggleButtonClickable) {
                mSelected = !mSelected;
                setSelected(mSelected);
            }
            // Called even when toggling is blocked, with the unchanged state; for example, a
            // button that cannot be toggled and is on reports toggled(v, true).
            if (mListener != null) {
                mListener.toggled(v, mSelected);
            }
        }
    };
}
