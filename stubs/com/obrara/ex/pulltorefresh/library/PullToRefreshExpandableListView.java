// Stand-in for PullToRefreshExpandableListView of the pull-to-refresh list library
// (com.obrara.ex.pulltorefresh), an outside library that no package registry serves. Its list is
// the app's ColorFadeExpandableListView, to which the app casts getRefreshableView().
package com.obrara.ex.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.obrara.ovjet.widget.ColorFadeExpandableListView;

/** An ExpandableListView that refreshes when pulled. */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ColorFadeExpandableListView(context, attrs);
    }
}
