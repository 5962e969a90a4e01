/*
 * Lays out a ListUpdateManager's items in rows of four ProfileImageView cells. getCount rounds the
 * item count up to whole rows, and getView fills the cells of row p from items p*4 to p*4+3 and
 * hides any cells left over. Setters pick the delete-icon rules, the click mode (talk screen, item
 * action or object link) and the click-log details, which getView applies on the next refresh.
 * Cell and delete taps read the ObjectBriefInfo stored as the cell's tag. setListManager must be
 * called before the adapter is queried, because getCount and getView read mManager.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrara.ovjet.R;
import com.obrara.ovjet.activity.ActionHandler;
import com.obrara.ovjet.activity.TalkActivity;
import com.obrara.ovjet.data.ListUpdateManager;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ObjectGridViewAdapter extends BaseAdapter{
	
	public interface OnDeleteListener {
		void onDelete(ObjectBriefInfo obj);
	}
	
	/**
	 * Caches the four cells of an inflated row, so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		public ViewHolder() {
			viewes = new ProfileImageView[4];
		}
		
		ProfileImageView[] viewes;
	}
	
	private String mLogName;
	private ListUpdateManager<ObjectBriefInfo> mManager;
	private OnDeleteListener mOnDeleteListner;
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean mExcuteAction=false;
	private boolean mAllUserDeleteMark=false;
	private boolean mUserDeleteMark=false;
	private boolean mTalkOption=false;
	private boolean mLogForBiz=false;
	
	private ProfileImageView.OnDeleteClickListener mDeleteListener = new ProfileImageView.OnDeleteClickListener() {

		@Override
		public void onDeleteClick(ProfileImageView view) {
			if (mOnDeleteListner != null) {
				// The tag is set in getView, so this is the item the tapped cell currently shows.
				ObjectBriefInfo obj = (ObjectBriefInfo)view.getTag();
				mOnDeleteListner.onDelete(obj);
			}
		}
		
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ObjectBriefInfo info = (ObjectBriefInfo)v.getTag();
			// The action runs only in action mode and when the item has an action. Otherwise the
			// tap does nothing.
			if (mExcuteAction && info.mAction!=null) {
				ActionHandler.handleAction(mContext, info.mAction, info.getVisualName(), false);
			}
		}
		
	};
	
	private View.OnClickListener mClickTalkListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ObjectBriefInfo info = (ObjectBriefInfo)v.getTag();

			Intent intent = new Intent(mContext, TalkActivity.class);
			
			// Copies only id, type, name and nickname into a new object. The image is resolved
			// through getImageUrl, and the copy is sent as the "User" extra.
			ObjectBriefInfo sendInfo = new ObjectBriefInfo();
			sendInfo.mId = info.mId;
			sendInfo.mType = info.mType;
			sendInfo.mName = info.mName;
			sendInfo.mNickname = info.mNickname;
			sendInfo.mImage = info.getImageUrl();
			intent.putExtra("User", sendInfo);
			mContext.startActivity(intent);
		}
		
	};
	
	public ObjectGridViewAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setLogName(String name, boolean isBiz) {
		mLogName = name;
		mLogForBiz = isBiz;
	}
	
	public void setListManager(ListUpdateManager<ObjectBriefInfo> mng) {
		mManager = mng;
		notifyDataSetChanged();
	}
	
	public void setExcuteAction(boolean enable) {
		mExcuteAction = enable;
	}
	
	public void setTalkOption(boolean on) {
		mTalkOption = on;
	}
	
	public void setAllUserDeleteMark(boolean enable) {
		mAllUserDeleteMark = enable;
	}
	
	public void setUserDeleteMark(boolean enable) {
		mUserDeleteMark = enable;
	}
	
	public void setOnDeleteListener(OnDeleteListener listener) {
		mOnDeleteListner = listener;
	}
	
	@Override
	public int getCount() {
		// Rounds up to whole rows. For example, 9 items give 9/4 = 2 rows plus 1 for the
		// remainder, so 3 rows.
		return (mManager.getSize() / 4) + ((mManager.getSize() % 4) > 0 ? 1 : 0);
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

		// Check to see if we can reuse the convert view
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tagin_group_list_item_layout, parent, false);
			holder = new ViewHolder();
			holder.viewes[0] = (ProfileImageView)convertView.findViewById(R.id.First);
			holder.viewes[0].setOnDeleteClickListener(mDeleteListener);
			holder.viewes[1] = (ProfileImageView)convertView.findViewById(R.id.Second);
			holder.viewes[1].setOnDeleteClickListener(mDeleteListener);
			holder.viewes[2] = (ProfileImageView)convertView.findViewById(R.id.Third);
			holder.viewes[2].setOnDeleteClickListener(mDeleteListener);
			holder.viewes[3] = (ProfileImageView)convertView.findViewById(R.id.Fourth);
			holder.viewes[3].setOnDeleteClickListener(mDeleteListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ArrayList<ObjectBriefInfo> list = mManager.getList();
		
		// each row shows up to four items
		int j = 0;
		// Row 2 covers items 8 to 11. The loop stops at the end of the list, and j ends as the
		// number of cells filled.
		for (int i = position * 4, size = list.size(); i < size && j < 4; i++, j++) {
			
			ObjectBriefInfo info = list.get(i);
			ProfileImageView view = holder.viewes[j];
			view.setImageUrl(info.getDefaultImageIndex(),info.getImageUrl());
			view.setBadge(info.getBadge());
			// The all-user mark shows a delete icon on every user. Otherwise the user mark shows
			// it only on the signed-in user's own entry, and every other item has it cleared.
			if (info.isUserType()&&mAllUserDeleteMark) {
				view.showDeleteIcon(true);
			} else if(mUserDeleteMark&&info.isUserType()&&info.mId==UserInfo.getInstance().getUserId()){
				view.showDeleteIcon(true);
			}else {
				view.showDeleteIcon(false);
			}
			
			// Only star objects show an icon; every other item clears it on this recycled view.
			if (info.isObjectType()) {
				if(info.isPOI()){
					view.setIcon(0);
				}else if(info.isStar()){
					view.setIcon(R.drawable.category_icon_58);
				}else{
					view.setIcon(0);
				}
			} else {
				view.setIcon(0);
			}
			
			HashMap<String, String> options = new HashMap<String, String>();
			options.put("oid", String.valueOf(info.mId));
			
			// Logging is set only when a log name exists. In business mode, items without a
			// campaign id get all-null log settings, so a reused cell drops its previous log.
			// Outside business mode, the campaign id is passed even when null.
			if (null != mLogName) {
				if (mLogForBiz) {
					if (null != info.mCampaignId) {
						view.setClickLog(info.mCampaignId, mLogName, null, null, options);
					} else {
						view.setClickLog(null, null, null, null, null);
					}
				} else {
					view.setClickLog(info.mCampaignId, mLogName, null, null, options);
				}
			}	
			
			view.setText(info.getVisualName());
			// A recycled cell may have been made invisible by the loop below, so it is shown again
			// here.
			view.setVisibility(View.VISIBLE);
			view.setTag(info);
			
			// The talk screen takes priority. Without action mode, the cell gets the object type
			// and id through setObject instead of a click listener.
			if (mTalkOption) {
				view.setOnClickListener(mClickTalkListener);
			} else if (!mExcuteAction) {
				view.setObject(info.mType, info.mId);
			} else {
				view.setOnClickListener(mClickListener);
			}
		}
		
		// Unused cells become INVISIBLE rather than GONE, so they keep their space. For example,
		// the last of 9 items fills one cell and hides three.
		for (int i = j; i < 4; i++) {
			holder.viewes[i].setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
