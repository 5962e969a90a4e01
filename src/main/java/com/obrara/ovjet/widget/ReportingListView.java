package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView with the listener its screens implement for the drag direction. Nothing registers
 * such a listener on a list, so only the interface is used.
 */
public class ReportingListView extends ListView {
	public interface OnReportingListener {
		void onScrollMoveDown();

		void onScrollMoveUp();
	}

	public ReportingListView(Context context) {
		super(context);
	}

	public ReportingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
