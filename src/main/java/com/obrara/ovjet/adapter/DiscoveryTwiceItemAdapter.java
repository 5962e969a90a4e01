/*
 * Shows a flat list of discovery items two per row in a list view. getCount rounds the item count
 * up to whole rows, and getView maps each row to items position*2 and position*2+1, filling a slot
 * per item and hiding any slot left over. Clicks on a filled slot reach the one listener set
 * through setItemClickListener, with the slot's item stored as the clicked view's tag. setList
 * replaces the list and redraws.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.DiscoveryItem;
import com.obrara.ovjet.widget.FrameImageView;

import java.util.ArrayList;

public class DiscoveryTwiceItemAdapter extends BaseAdapter {
	/** Number of items shown in one row */
	private static final int ITEM_COUNT = 2;
	private ArrayList<DiscoveryItem> mList;
	private LayoutInflater mInflater;
	
	public DiscoveryTwiceItemAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setList(ArrayList<DiscoveryItem> list){
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int r = 0;
		if(mList != null){
			// Rows are the item count divided by ITEM_COUNT, rounded up: 5 items give 2 full rows
			// plus 1 for the leftover item, so 3 rows.
			r = mList.size() / ITEM_COUNT;
			int extra = mList.size() % ITEM_COUNT;
			if( extra > 0 ){
				r++;
			}
		}
		return r;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
				
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.discovery_icon_list_twice_item_layout, parent, false);
			holder = new ViewHolder();
			
			holder.layouts[0] = (ViewGroup)convertView.findViewById(R.id.FirstLayout);
			holder.layouts[0].setOnClickListener(mItemClickListener);
			holder.layouts[1] = (ViewGroup)convertView.findViewById(R.id.SecondLayout);
			holder.layouts[1].setOnClickListener(mItemClickListener);
			holder.views[0]  = (FrameImageView)convertView.findViewById(R.id.First);
			holder.views[1]  = (FrameImageView)convertView.findViewById(R.id.Second);
			holder.name[0] = (TextView)convertView.findViewById(R.id.FirstName);
			holder.name[1] = (TextView)convertView.findViewById(R.id.SecondName);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArrayList<DiscoveryItem> l = mList;
        int  i = 0;
        // Index of this row's first item; row 2 starts at item 4. The literal 2 matches
        // ITEM_COUNT.
        int mod_idx = position * 2;
		// Stops at the end of the list or after two slots, so on a last row holding one item i
		// ends at 1.
		for( int end = l.size() ; mod_idx < end && i < ITEM_COUNT ; i++, mod_idx++ ){
			DiscoveryItem info = l.get(mod_idx);
			FrameImageView v = holder.views[i];
			v.setImageUrl(info.mImage);
			holder.name[i].setText(info.mName);
			holder.name[i].setVisibility(View.VISIBLE);
			v.setVisibility(View.VISIBLE);
			ViewGroup vg = holder.layouts[i];
			vg.setVisibility(View.VISIBLE);
			// The item is kept as the slot's tag so the click listener can read it from the
			// clicked view.
			vg.setTag(info);
		}
		// Unused slots are set INVISIBLE rather than GONE, so the remaining slot keeps its place
		// in the row, and their tags are cleared so a recycled row keeps no old item.
		for( int j = i ; j < ITEM_COUNT ; j++ ){
			holder.layouts[j].setVisibility(View.INVISIBLE);
			holder.layouts[j].setTag(null);
			holder.views[j].setVisibility(View.INVISIBLE);
			holder.name[j].setVisibility(View.INVISIBLE);
		}
				
		return convertView;
	}
	
	
	/**
	 * Attached once per inflated row and reads mListener at click time, so a listener set after
	 * rows exist still receives clicks.
	 */
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mListener != null){
				mListener.onClick(v);
			}	
		}
	};
	private View.OnClickListener mListener;

	private final class ViewHolder {
		ViewGroup[] layouts = new ViewGroup[ITEM_COUNT];
		FrameImageView[] views = new FrameImageView[ITEM_COUNT];
		TextView[] name = new TextView[ITEM_COUNT];
	}
	
	public void setItemClickListener(View.OnClickListener Listener){
		mListener = Listener;
	}
}
