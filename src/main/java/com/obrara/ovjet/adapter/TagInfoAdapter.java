/*
 * Lists Tag entries from a list passed to the constructor, with each row showing the tag's name
 * and its unique count as a three-digit string. A click on a row reports the row's position to the
 * listener registered through setItemClickListener.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.Tag;
import com.obrara.ovjet.widget.FTextView;

import java.util.ArrayList;

public class TagInfoAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;
	private Context mContext;
	private TagInfoItemClickListener mListener;
	private ArrayList<Tag> mSrc;

	/**
	 * Click Callback.
	 */
	public interface TagInfoItemClickListener
	{
		void OnItemClickListener(int index);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            context
	 * @param values
	 *            tags to show
	 */
	public TagInfoAdapter(Context context, ArrayList<Tag> values)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Keeps the caller's list itself, so changes to it appear after notifyDataSetChanged.
		mSrc = values;
	}

	/**
	 * ViewHolder
	 */
	class ViewHolder
	{
		FTextView tagTitle;
		FTextView tagCount;
		/**
		 * Position of the last bind, read by the click handler.
		 */
		int index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewHolder holder;
		if (v == null)
		{
			v = mInflater.inflate(R.layout.tag_info_list_item_layout, parent, false);
			holder = new ViewHolder();
			holder.tagTitle = (FTextView) v.findViewById(R.id.tag_info_text_name);
			holder.tagCount = (FTextView) v.findViewById(R.id.tag_info_text_count);
			v.setTag(holder);
		} else
		{
			holder = (ViewHolder) v.getTag();
		}
		// set callback
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is reattached on every bind and reads the position from the row's
				// holder, so recycled rows report their current position.
				ViewHolder vh = (ViewHolder) v.getTag();
				// notify the listener
				mListener.OnItemClickListener(vh.index);
			}
		});

		holder.index = position;
		holder.tagTitle.setText(mSrc.get(position).mName);
		holder.tagCount.setText(makeTagCountStr(mSrc.get(position).mUniqueCount));

		return v;
	}

	/**
	 * 3 Digit display for count of tag. 3 -> 003
	 * 
	 * @param count tag count
	 * @return CharSequence 3Digit display.
	 */
	private CharSequence makeTagCountStr(int count)
	{
		StringBuilder sb = new StringBuilder();
		// Counts above 999 are capped at "999", and smaller counts are zero-padded to three
		// digits: 7 becomes "007", 42 becomes "042", and 250 stays "250".
		if (999 < count)
			sb.append("999");
		else if (10 > count)
			sb.append("00").append(count);
		else if (100 > count)
			sb.append("0").append(count);
		else
			sb.append(count);
		return sb;
	}

	@Override
	public int getCount()
	{
		// Zero when the adapter was constructed with a null list.
		return mSrc != null ? mSrc.size() : 0;
	}
	@Override
	public Object getItem(int arg0)
	{
		return null;
	}
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	public void setItemClickListener(TagInfoItemClickListener Listener)
	{
		mListener = Listener;
	}
}
