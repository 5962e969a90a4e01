// Stand-in for PullToRefreshNaviListView of the pull-to-refresh list library
// (com.obrara.ex.pulltorefresh), an outside library that no package registry serves. It wraps
// the app's NaviListView.
package com.obrara.ex.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.obrara.ovjet.widget.NaviListView;

/** A NaviListView that refreshes when pulled. */
public class PullToRefreshNaviListView extends PullToRefreshBase<NaviListView> {

    public PullToRefreshNaviListView(Context context) {
        super(context);
    }

    public PullToRefreshNaviListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected NaviListView createRefreshableView(Context context, AttributeSet attrs) {
        return new NaviListView(context, attrs);
    }
}
