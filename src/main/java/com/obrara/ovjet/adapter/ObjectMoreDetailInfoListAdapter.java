/*
 * Binds a list of DetailListItem entries to rows that each show a title and a description. setData
 * stores the caller's list and tells the view to redraw, while a null list counts as zero rows.
 * getView reuses recycled rows and caches their Title and Dec views in a ViewHolder on the tag, so
 * a row's views are looked up only once.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.activity.ObjectInfoMoreDetailActivity.DetailListItem;

import java.util.ArrayList;

/**
 * Rows of an object's details (business hours, parking, main menu): a title and its text, in the
 * same row layout as the screen's picture header, without its images.
 */
public class ObjectMoreDetailInfoListAdapter extends BaseAdapter {

	private ArrayList<DetailListItem> mList = null;
	private LayoutInflater mInflater = null;

	public ObjectMoreDetailInfoListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<DetailListItem> list) {
		// No copy is made, so the caller must not change the list without calling
		// notifyDataSetChanged afterwards.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returning zero for a null list lets the adapter be attached before any details have been
		// loaded.
		return (mList != null) ? mList.size() : 0;
	}

	@Override
	public DetailListItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.object_more_detail_info_list_item, parent, false);
			viewHolder.title = (TextView) convertView.findViewById(R.id.Title);
			viewHolder.dec = (TextView) convertView.findViewById(R.id.Dec);
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows were all inflated by the branch above, so their tag holds a
			// ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DetailListItem item = mList.get(position);
		viewHolder.title.setText(item.titleId);
		viewHolder.dec.setText(item.dec);
		return convertView;
	}

	class ViewHolder {
		public TextView title;
		public TextView dec;
	}
}
