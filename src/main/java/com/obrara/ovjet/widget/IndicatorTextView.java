/*
 * Wraps an inflated layout that holds one text view and one progress bar. Text comes from the
 * custom `text` attribute, either as a resource or as a literal string. `showIndicator` makes the
 * bar visible and starts a wave-scale animation, and `hideIndicator` removes it from layout.
 * `showView` and `hideView` replace this view's layout params with list-row params, either 50dp
 * high or 1px high. These params suit this view when it sits inside a list view, for example as a
 * footer.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.animation.ViewAnimationUtil;

public class IndicatorTextView extends RelativeLayout {
    private Context mContext;
    private TextView mTextView;
    private ProgressBar mIndicator;
    
    public IndicatorTextView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public IndicatorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        // Must run after `initView`, because it writes into `mTextView`.
        initAttr(attrs);
    }
    
    private void initAttr(AttributeSet attrs) {
        // A result of 0 means the attribute is missing or is a literal string rather than a
        // reference. In that case the raw string is used, which is null when the attribute is
        // absent.
        int textResId = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi", "text", 0);
        if (textResId != 0) {
            mTextView.setText(textResId);
        } else {
            String textStr = attrs.getAttributeValue("http://schemas.obrara.com/kiwi", "text");
            mTextView.setText(textStr);
        }
    }
    
    private void initView() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
        // Inflating against `this` without attaching lets the inflated root's layout params
        // resolve as `RelativeLayout` params. `addView` then adds it as the only child.
        View v = li.inflate(R.layout.indictor_text_view_layout, this, false);
        mTextView = (TextView) v.findViewById(R.id.TextView);
        mIndicator = (ProgressBar) v.findViewById(R.id.Progress);
        addView(v);
    }
    
    public void setText(int resId) {
        if (mTextView != null) {
            mTextView.setText(resId);
        }
    }
    
    public void setText(CharSequence cs) {
        if (mTextView != null) {
            mTextView.setText(cs);
        }
    }
    
    public void showIndicator() {
        if (mIndicator != null) {
            mIndicator.setVisibility(View.VISIBLE);
            // The animation is started on every call, including when the bar is already visible.
            ViewAnimationUtil.waveScaleAnimation(mContext, mIndicator, null);
        }
    }

    public void hideIndicator() {
        if (mIndicator != null) {
            mIndicator.setVisibility(View.GONE);
        }
    }
    
    public void showView() {
        // The height is 50dp, truncated to whole pixels. For example, at density 1.5 it is 75px.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 
                                                     (int)(50.0F*mContext.getResources().getDisplayMetrics().density)));
    }
    
    public void hideView() {
        hideIndicator();
        // Collapses the row to a 1px height instead of removing it. The spinner is hidden first so
        // it cannot keep showing in the collapsed row.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 1));
    }
}
