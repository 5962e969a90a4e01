/*
 * Builds a group-header row entirely in code. It uses a resource background color, 6.7dp side
 * padding, and a horizontal line with a wrap-width title and a description that fills the
 * remaining width, with its text right-aligned. Both texts are 12dp and colored from resources.
 * Initial texts come from the custom `title` and `desc` attributes when they are resource
 * references. The string description setter also toggles visibility, so passing null hides the
 * description while keeping its space.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;

public class ListGroupHeaderView3_1 extends LinearLayout {
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_DESC = "desc";
	
	private TextView mTitle;
	private TextView mDesc;

	public ListGroupHeaderView3_1(Context context) {
		super(context);
		initView(null);
	}

	public ListGroupHeaderView3_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		setBackgroundColor(getResources().getColor(R.color.find_friend_list_group_header_bg_color));
		// The padding is 6.7dp, truncated. For example, at density 1.5 it is 10.05, which becomes
		// 10px.
		final int padding = (int) (6.7f * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		mTitle = new FTextView(getContext());
		mTitle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mTitle.setTextColor(getResources().getColor(R.color.list_group_header_title_text_color));
		addView(mTitle);

		mDesc = new FTextView(getContext());
		// Width 1 with weight 1 gives the description all the width left after the title. Right
		// gravity aligns its text to the far edge.
		LayoutParams params = new LayoutParams(1, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		mDesc.setLayoutParams(params);
		mDesc.setGravity(Gravity.RIGHT);
		mDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mDesc.setTextColor(getResources().getColor(R.color.list_group_header_desc_text_color));
		addView(mDesc);

		if (attrs != null) {
			int id;
			// A literal string instead of a resource reference returns 0 and leaves the text
			// empty.
			id = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi", ATTR_TITLE, 0);
			if (id != 0) {
				mTitle.setText(id);
			}

			id = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi", ATTR_DESC, 0);
			if (id != 0) {
				mDesc.setText(id);
			}
		}
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * The visibility is left unchanged here. A description hidden by a null string stays invisible
	 * even after this call.
	 */
	public void setDescription(int resId) {
		mDesc.setText(resId);
	}

	public void setDescription(String desc) {
		// `INVISIBLE` rather than `GONE` keeps the description's weighted space, so the title
		// keeps its position.
		if (desc == null) {
			mDesc.setVisibility(View.INVISIBLE);
		} else {
			mDesc.setVisibility(View.VISIBLE);
			mDesc.setText(desc);
		}
	}
	
}
