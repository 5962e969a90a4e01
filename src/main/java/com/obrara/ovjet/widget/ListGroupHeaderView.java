/*
 * Builds a group-header row with a title and a description. When an inflater is available, the row
 * comes from an inflated layout. Otherwise it is built in code: a background drawable, 6.7dp side
 * padding, and a horizontal line with a wrap-width title and a right-aligned description that
 * fills the remaining width. Both paths read the custom `title` and `desc` attributes, and the
 * setters write straight into the two text views.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;

public class ListGroupHeaderView extends LinearLayout {
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_DESC = "desc";
	
	private TextView mTitle;
	private TextView mDesc;
	private LayoutInflater mInflater;

	public ListGroupHeaderView(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		initView(null);
	}

	public ListGroupHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		// `mInflater` is set in both constructors before `initView`, so this null check picks
		// between the inflated layout and the code-built one.
		if (mInflater != null) {
			ViewGroup headerLay = (ViewGroup) mInflater.inflate(
					R.layout.list_view_header_item_layout, this, false);
			// Both views are cast to `FTextView`, so the layout's `Title` and `Category` views
			// must be that type or inflation fails with a `ClassCastException`.
			mTitle = (FTextView) headerLay.findViewById(R.id.Title);
			mDesc = (FTextView) headerLay.findViewById(R.id.Category);
			addView(headerLay);
			// Only resource references are read. A literal string in either attribute yields 0 and
			// is ignored.
			if (attrs != null) {
				int id;
				id = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi",
						ATTR_TITLE, 0);
				if (id != 0) {
					mTitle.setText(id);
				}

				id = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi",
						ATTR_DESC, 0);
				if (id != 0) {
					mDesc.setText(id);
				}
			}
		} else {

			setBackgroundResource(R.drawable.sub_title01);
			// The padding is 6.7dp, truncated. For example, at density 2.0 it is 13.4, which
			// becomes 13px on both sides.
			final int padding = (int) (6.7f * getResources().getDisplayMetrics().density);
			setPadding(padding, 0, padding, 0);
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);

			mTitle = new FTextView(getContext());
			mTitle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mTitle.setTextColor(0xFF333333);
			addView(mTitle);

			mDesc = new FTextView(getContext());
			// A width of 1 with weight 1 makes the description take all remaining width.
			// `Gravity.RIGHT` then pins its text to the row's right edge.
			LayoutParams params = new LayoutParams(1,
					LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			mDesc.setLayoutParams(params);
			mDesc.setGravity(Gravity.RIGHT);
			mDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mDesc.setTextColor(0xFF333333);
			addView(mDesc);

			if (attrs != null) {
				int id;
				id = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi",
						ATTR_TITLE, 0);
				if (id != 0) {
					mTitle.setText(id);
				}

				id = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi",
						ATTR_DESC, 0);
				if (id != 0) {
					mDesc.setText(id);
				}
			}
		}
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	/**
	 * No null check. The text goes straight to the view.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setDescription(int resId) {
		mDesc.setText(resId);
	}

	public void setDescription(String desc) {
		mDesc.setText(desc);
	}
}
