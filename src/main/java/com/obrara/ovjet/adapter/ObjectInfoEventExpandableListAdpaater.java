/*
 * Shows events in an expandable list: each EventItem is one group headed by its title, and each
 * group has a single child showing the same item's date range and content. setData keeps the
 * caller's list reference rather than copying it. Group rows restyle text colour, arrow and
 * background from isExpanded on every bind.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.activity.RelationListActivity;
import com.obrara.ovjet.data.EventItem;
import com.obrara.ovjet.util.DateUtil;

import java.util.ArrayList;

public class ObjectInfoEventExpandableListAdpaater extends BaseExpandableListAdapter {
	
	public static int CHILD_TYPE_EVENT = 0;
	public static int CHILD_TYPE_CARD = 1;

	/**
	 * Null until setData is called; the counts treat null as empty.
	 */
	private ArrayList<EventItem> mList = null;
	private Context				 mContext;
	private LayoutInflater 		 mInflater = null;
	/**
	 * One holder field is shared by group and child binds; each call reassigns it from the tag or
	 * a fresh inflate before using it.
	 */
	private ViewHolder viewHolder = null;
	
	public ObjectInfoEventExpandableListAdpaater( Context context ){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setData( ArrayList<EventItem> list ){
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// One group per event item.
		return (mList != null ) ? mList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Expanded and collapsed styles are both reapplied on every bind, so a recycled row never
	 * keeps the other state's colours, arrow or background.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if( convertView == null ){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.relation_list_group_item_layout, parent, false);
			viewHolder.groupName = (TextView)convertView.findViewById(R.id.GroupTitleText);
			viewHolder.groupDec = (TextView)convertView.findViewById(R.id.GroupDecText);
			viewHolder.groupArrowIcon = (ImageView)convertView.findViewById(R.id.Icon);
			viewHolder.groupBG = (ViewGroup)convertView.findViewById(R.id.GroupBG);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if(isExpanded){
			viewHolder.groupName.setTextColor(mContext.getResources().getColor(R.color.group_expanded_color));
			viewHolder.groupDec.setTextColor(mContext.getResources().getColor(R.color.group_expanded_color));
			viewHolder.groupArrowIcon.setImageResource(R.drawable.i_icon_ranking_list_arrow_up);
			viewHolder.groupBG.setBackgroundResource(R.drawable.i_bg_obj_more_detail);
		}else{
			viewHolder.groupName.setTextColor(mContext.getResources().getColor(R.color.group_notexpanded_color));
			viewHolder.groupDec.setTextColor(mContext.getResources().getColor(R.color.group_notexpanded_color));
			viewHolder.groupArrowIcon.setImageResource(R.drawable.i_icon_ranking_list_arrow_down);
			viewHolder.groupBG.setBackgroundResource(R.drawable.i_bg_follower_ranking_list_item);
		}

		EventItem item = mList.get(groupPosition);
		viewHolder.groupName.setText(item.mTitle);

		return convertView;
	}

	@Override
	public RelationListActivity.RelationListItem getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return (mList != null) ? 1 : 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if( convertView == null ){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.event_list_child_item_layout, null);
			viewHolder.term = (TextView)convertView.findViewById(R.id.Term);
			viewHolder.content = (TextView)convertView.findViewById(R.id.Content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The child is looked up by groupPosition in the same list that the groups use.
		EventItem item = mList.get(groupPosition);
		StringBuffer sb = new StringBuffer();
		// Term text is the start date, " ~ ", then the end date, each formatted by DateUtil.
		sb.append(DateUtil.getDateString(item.mStartTime)).append(" ~ ");
		sb.append(DateUtil.getDateString(item.mEndTime));
		viewHolder.term.setText(sb);
		viewHolder.content.setText(item.mContent);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class ViewHolder{
		public TextView groupName;
		public TextView groupDec;
		public ImageView groupArrowIcon;
		public ViewGroup groupBG;
		public TextView term;
		public TextView content;
	}
}
