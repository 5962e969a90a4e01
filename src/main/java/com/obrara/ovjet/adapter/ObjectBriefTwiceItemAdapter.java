/*
 * Shows ObjectBriefInfo entries two to a row, reading them from a ListUpdateManager. getCount
 * rounds the entry count up to whole rows, and getView fills a row's slots from index position
 * times two, hiding any slot past the list's end. Every filled slot's image and layout are tagged
 * with their entry, so the tap, delete and talk listeners can find it from the clicked view. The
 * other setters configure delete icons, the delete callback, action execution and the item tap
 * listener; only setListManager triggers a redraw.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.activity.ActionHandler;
import com.obrara.ovjet.activity.TalkActivity;
import com.obrara.ovjet.data.ClickAction;
import com.obrara.ovjet.data.ListUpdateManager;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.widget.ObjectGridViewAdapter;
import com.obrara.ovjet.widget.ProfileImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ObjectBriefTwiceItemAdapter extends BaseAdapter {
	
	private Context	mContext;
	private LayoutInflater mInflater;	
	private ListUpdateManager<ObjectBriefInfo> mManager;
	private boolean mExcuteAction = false;
	private boolean mTalkOption = false;
	private String mLogName;
	private boolean mLogForBiz = false;
	private boolean mAllUserDeleteMark = false;
	private boolean mUserDeleteMark = false;
	private ObjectGridViewAdapter.OnDeleteListener mOnDeleteListner;
	/**
	 * Slots per row; it sizes the holder arrays and sets the index step in getView and getCount.
	 */
	private static final int ITEM_COUNT = 2;

	/**
	 * Default slot tap: builds a "move_to_user" ClickAction carrying the entry id as its first
	 * parameter, whatever the entry's type.
	 */
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ObjectBriefInfo info = (ObjectBriefInfo)v.getTag();
			if ( info != null ){
				ClickAction action = new ClickAction();
				action.mActionType = "move_to_user";
				action.mParam1 = String.valueOf(info.mId);
				ActionHandler.handleAction(mContext, action, info.getVisualName(), false);
			}
		}
	};
	
	/**
	 * Passes the tagged entry to the delete callback; without a callback nothing happens, and the
	 * adapter never removes the entry itself.
	 */
	private ProfileImageView.OnDeleteClickListener mDeleteListener = new ProfileImageView.OnDeleteClickListener() {
		
		@Override
		public void onDeleteClick(ProfileImageView v) {
			if ( mOnDeleteListner != null ){
				ObjectBriefInfo info = (ObjectBriefInfo)v.getTag();
				mOnDeleteListner.onDelete(info);
			}
		}
	};

	/**
	 * Starts TalkActivity with a reduced copy of the entry under the extra key "User", holding
	 * only id, type, name, nickname and image URL.
	 */
	private View.OnClickListener mClickTalkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ObjectBriefInfo info = (ObjectBriefInfo)v.getTag();
			Intent intent = new Intent(mContext, TalkActivity.class);
			ObjectBriefInfo target =new ObjectBriefInfo();
			target.mId = info.mId;
	    	target.mType = info.mType;
	    	target.mName = info.mName;
	    	target.mNickname = info.mNickname;
	    	target.mImage = info.getImageUrl();
	    	intent.putExtra("User", target);
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * Runs the entry's own action only when setExcuteAction(true) was called and the entry has an
	 * action.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ObjectBriefInfo info = (ObjectBriefInfo)v.getTag();
			
			HashMap<String, String> logMap = new HashMap<String, String>();
			logMap.put("oid", String.valueOf(info.mId));
			
			if ( mExcuteAction && info.mAction != null ) {
				ActionHandler.handleAction(mContext, info.mAction, info.getVisualName(), false);
			}
		}
	};
	
	public ObjectBriefTwiceItemAdapter( Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setListManager( ListUpdateManager<ObjectBriefInfo> mgr ){
		mManager = mgr;
		notifyDataSetChanged();
	}

	/**
	 * Rounds up to whole rows. Example: 5 entries give 5 / 2 = 2, the remainder 1 adds one row, so
	 * 3 rows. A null manager gives 0.
	 */
	@Override
	public int getCount() {
    	if( mManager != null ){
    		int count = mManager.getSize() / ITEM_COUNT;
    		if ( mManager.getSize() % ITEM_COUNT > 0 ) count++;
    		return count;
    	}
    	else
    		return 0;
    }

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position){
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ){
		ViewHolder holder;
		if ( convertView == null ) {
			convertView = mInflater.inflate(R.layout.object_icon_list_twice_item_layout, parent, false);
			holder = new ViewHolder();
			holder.layouts[0] = (ViewGroup)convertView.findViewById(R.id.FirstLayout);
			holder.layouts[0].setOnClickListener(mItemClickListener);
			holder.layouts[1] = (ViewGroup)convertView.findViewById(R.id.SecondLayout);
			holder.layouts[1].setOnClickListener(mItemClickListener);
			holder.views[0] = (ProfileImageView)convertView.findViewById(R.id.First);
			holder.views[1] = (ProfileImageView)convertView.findViewById(R.id.Second);
			holder.views[0].setOnDeleteClickListener(mDeleteListener);
			holder.views[1].setOnDeleteClickListener(mDeleteListener);
			holder.name[0] = (TextView)convertView.findViewById(R.id.FirstName);
			holder.name[1] = (TextView)convertView.findViewById(R.id.SecondName);
            convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		

		// Row p covers entries 2p and 2p+1; the manager is non-null here because getCount returns
		// 0 without one.
		ArrayList<ObjectBriefInfo> list = mManager.getList();
		int j = 0;
		// Stops at the list's end or after two slots. j ends as the count of filled slots, so the
		// loop below hides the rest. Example: 5 entries, row 2 fills slot 0 from entry 4 and hides
		// slot 1.
		for ( int i = position*ITEM_COUNT; i < list.size() && j < ITEM_COUNT; j++, i++ ){
			ObjectBriefInfo info = list.get(i);
			ProfileImageView v = holder.views[j];
			v.setImageUrl(info.getDefaultImageIndex(), info.getImageUrl());
			// 관리자 삭제 또는 유저 삭제
			if ( info.isUserType() && mAllUserDeleteMark ) {
				v.showDeleteIcon(true);
			} else if( mUserDeleteMark && info.isUserType() && info.mId == UserInfo.getInstance().getUserId() ){
				v.showDeleteIcon(true);
			} else {
				v.showDeleteIcon(false);
			}
			// Only star objects get a category icon. All other cases pass 0, which also clears any
			// icon left on a recycled slot.
			if( info.isObjectType() ){
				if ( info.isPOI() ) {
					v.setIcon(0);
				} else if (info.isStar() ){
					v.setIcon(R.drawable.category_icon_58);
				} else {
					v.setIcon(0);
				}
			}else{
				v.setIcon(0);
			}
			HashMap<String, String> logMap = new HashMap<String, String>();
			logMap.put("oid", String.valueOf(info.mId));
			
			holder.name[j].setText(info.getVisualName());
			holder.name[j].setVisibility(View.VISIBLE);
			v.setVisibility(View.VISIBLE);
			// Both tags carry the entry to the tap, delete and talk listeners.
			v.setTag(info);
			holder.layouts[j].setTag(info);
			holder.layouts[j].setVisibility(View.VISIBLE);
		}
		// Uses INVISIBLE rather than GONE so a half-filled row keeps its slot spacing.
		for ( ; j < ITEM_COUNT; j++ ){
			holder.views[j].setVisibility(View.INVISIBLE);
			holder.name[j].setVisibility(View.INVISIBLE);
			holder.layouts[j].setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Only rows inflated after this call get the new listener, since getView attaches it when a
	 * row is first inflated.
	 */
	public void setItemClickListener( View.OnClickListener l ) {
		mItemClickListener = l;
	}
	
	public void setLogName( String logName, boolean logForBiz ){
		mLogName = logName;
		mLogForBiz = logForBiz;
	}
	
	public void setExcuteAction( boolean handle ) {
		mExcuteAction = handle;
	}
	
	public void setTalkOption( boolean talkOption ) {
		mTalkOption = talkOption;
	}
	
	public void setAllUserDeleteMark( boolean mark ) {
		mAllUserDeleteMark = mark;
	}
	
	public void setUserDeleteMark( boolean mark ){
		mUserDeleteMark = mark;
	}

	public void setOnDeleteListener( ObjectGridViewAdapter.OnDeleteListener listener) {
		mOnDeleteListner = listener;
	}

	/**
	 * Parallel arrays indexed by slot number, 0 or 1.
	 */
	private final class ViewHolder{
		ViewGroup[] layouts = new ViewGroup[ ITEM_COUNT ];
		ProfileImageView[] views = new ProfileImageView[ ITEM_COUNT ];
		TextView[] name = new TextView[ ITEM_COUNT ];
    }

}
