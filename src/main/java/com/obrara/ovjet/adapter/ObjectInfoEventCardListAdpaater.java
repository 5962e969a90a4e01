/*
 * Binds the caller's EventCardInfo list to list rows. setData installs the list and refreshes the
 * view, and until then getCount reports zero rows. getView inflates a row only when none is
 * recycled, and keeps its two text views in a ViewHolder on the row's tag so reused rows skip the
 * lookups.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.EventCardInfo;

import java.util.ArrayList;

/**
 * List of an object's discount cards: each row shows the card's name and its discount, in the
 * row layout the event list's children use.
 */
public class ObjectInfoEventCardListAdpaater extends BaseAdapter {

	private ArrayList<EventCardInfo> mList = null;
	private LayoutInflater mInflater = null;

	public ObjectInfoEventCardListAdpaater(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<EventCardInfo> list) {
		// The list is kept as given, so later changes to it need another setData or
		// notifyDataSetChanged before the rows follow them.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mList != null) ? mList.size() : 0;
	}

	@Override
	public EventCardInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it does not follow an item that moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.event_list_child_item_layout, parent, false);
			viewHolder.name = (TextView) convertView.findViewById(R.id.Term);
			viewHolder.info = (TextView) convertView.findViewById(R.id.Content);
			// The tag is what lets the else branch get this row's text views back when the row is
			// reused.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		EventCardInfo item = mList.get(position);
		viewHolder.name.setText(item.mName);
		viewHolder.info.setText(item.mCardInfo);
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView info;
	}
}
