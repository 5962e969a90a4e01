// Stand-in for PullToRefreshBase of the pull-to-refresh list library (com.obrara.ex.pulltorefresh),
// an outside library that no package registry serves. Only the members this app calls.
package com.obrara.ex.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view. Pulling it down from its top (and, in Mode.BOTH, up from its bottom) by
 * more than the threshold starts a refresh: the header shows and the listener is called, until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_DOWN_TO_REFRESH, BOTH
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshListener2 {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    /** How far, in dp, the view must be pulled to start a refresh. */
    private static final int PULL_THRESHOLD_DP = 60;

    private final T mRefreshableView;
    private final TextView mHeader;
    private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener mOnRefreshListener;
    private OnRefreshListener2 mOnRefreshListener2;
    private boolean mDisableScrollingWhileRefreshing = true;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new TextView(context);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        // The id in attrs names this view; the wrapped one gets none, so lookups find this one.
        mRefreshableView.setId(NO_ID);
        // Wrapped in a frame, so views the list adds to its parent (NaviListView's buttons) lie over it.
        FrameLayout frame = new FrameLayout(context);
        frame.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the wrapped view from the same XML attributes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        mOnRefreshListener2 = listener;
    }

    /** Whether the wrapped view ignores touches while a refresh runs. */
    public void setDisableScrollingWhileRefreshing(boolean disable) {
        mDisableScrollingWhileRefreshing = disable;
    }

    /** The text the header shows while refreshing. */
    public void setLastUpdatedLabel(CharSequence label) {
        mHeader.setText(label);
    }

    /** Ends the refresh: the header hides and pulling works again. */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mRefreshing) {
            return mDisableScrollingWhileRefreshing;
        }
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = e.getY();
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = e.getY() - mDownY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if ((dy > slop && !mRefreshableView.canScrollVertically(-1))
                    || (mMode == Mode.BOTH && dy < -slop && !mRefreshableView.canScrollVertically(1))) {
                mPulling = true;
            }
            break;
        default:
            break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mRefreshing || !mPulling) {
            return mRefreshing && mDisableScrollingWhileRefreshing;
        }
        float dy = e.getY() - mDownY;
        switch (e.getAction()) {
        case MotionEvent.ACTION_MOVE:
            scrollTo(0, -Math.round(dy / 2));
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            scrollTo(0, 0);
            mPulling = false;
            float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
            if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(dy) >= threshold) {
                startRefresh(dy > 0);
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void startRefresh(boolean pulledDown) {
        mRefreshing = true;
        mHeader.setVisibility(VISIBLE);
        if (pulledDown) {
            if (mOnRefreshListener2 != null) {
                mOnRefreshListener2.onPullDownToRefresh();
            } else if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh();
            }
        } else if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullUpToRefresh();
        }
    }
}
