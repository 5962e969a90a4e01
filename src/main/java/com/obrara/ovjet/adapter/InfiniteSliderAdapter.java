/*
 * Feeds a slider of cards built from ObjectBriefInfo entries, where the same entries repeat over
 * and over. Data arrives either as a BaseObject list, converted through getBriefInfo, or as
 * ObjectBriefInfo entries directly; each setter replaces mList and triggers a redraw. mType
 * chooses which show helper fills each card, and whether a tap toggles a selection stamp (the two
 * follow types) or runs the entry's ClickAction. getCount reports three times the list size, and
 * getView wraps positions with a modulo. getSelectedItemList reads back the selection, and close
 * taps go out through InfiniteSliderAdapterListener.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.activity.ActionHandler;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.ClickAction;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.widget.ProfileImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class InfiniteSliderAdapter extends BaseAdapter {

	public static final String TAG = InfiniteSliderAdapter.class.getSimpleName();

	/**
	 * Display types, set through a constructor, setType or the data setters; they steer the card
	 * title, the helper used in getView and the tap behaviour in mClickListener.
	 */
	public static final int TYPE_RECOMMEND_PLACE = 0;
	public static final int TYPE_RECOMMEND_STAR = 1;
	public static final int TYPE_NEAR_POP_PLACE = 2;
	public static final int TYPE_POP_STAR = 3;
	public static final int TYPE_FOLLOW_PLACE = 4;
	public static final int TYPE_FOLLOW_USER = 5;
	
	private ArrayList<ObjectBriefInfo> mList = new ArrayList<ObjectBriefInfo>();
	private Context mContext;
	private LayoutInflater mInflater;
	private InfiniteSliderAdapterListener mListener;
	/**
	 * True hides the close button on every card. The type-based constructor never changes it, so
	 * it stays true there.
	 */
	private boolean mHideCloseBtn = true;
	private int mType = TYPE_RECOMMEND_PLACE;
	
	public interface InfiniteSliderAdapterListener {
		public void onHideSliderView();
	}
	
	/**
	 * Close taps are only forwarded, and only when a listener has been set; the adapter changes no
	 * data itself.
	 */
	private View.OnClickListener mCloseListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if ( mListener != null ){
				mListener.onHideSliderView();
			}
		}
	};
	
	/**
	 * For the two follow types, a tap flips the entry's mIsSelected and shows or hides the stamp
	 * at once, without notifyDataSetChanged. Other types hand the entry's ClickAction, if any, to
	 * ActionHandler. tag.index is the wrapped list index, so the flag lands on the one underlying
	 * entry that all repeats share.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			ViewHolder tag = (ViewHolder) v.getTag();
			if ( tag != null ){
				if ( InfiniteSliderAdapter.TYPE_FOLLOW_PLACE == mType || 
					 InfiniteSliderAdapter.TYPE_FOLLOW_USER == mType ){
					mList.get(tag.index).mIsSelected = !mList.get(tag.index).mIsSelected;
					boolean isSel = mList.get(tag.index).mIsSelected;
					if ( isSel ) {
						tag.stampLayout.setVisibility(View.VISIBLE);
					}else {
						tag.stampLayout.setVisibility(View.GONE);
					}
			    }else {
			    	if ( tag.action != null ) {
			    		ActionHandler.handleAction(mContext, tag.action, null, true);
			    	}
			    }  
			}
		}
	};

	/**
	 * mType stays TYPE_RECOMMEND_PLACE with this constructor.
	 */
	public InfiniteSliderAdapter(Context context, boolean hiddenClose){
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mHideCloseBtn = hiddenClose;
	}
	
	public InfiniteSliderAdapter( Context context, int type ) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mType = type;
	}
	
	public void setType( int type, boolean hiddenClose ){
		mType = type;
		mHideCloseBtn = hiddenClose;
		notifyDataSetChanged();
	}
	
	public void setInList( boolean hiddenClose ){
		mHideCloseBtn = hiddenClose;
		notifyDataSetChanged();
	}

	/**
	 * A null or empty list leaves the adapter empty, because convertBriefInfo clears before
	 * adding.
	 */
	public void setBaseData(ArrayList<BaseObject> list) {
		convertBriefInfo(list);		
		notifyDataSetChanged();
	}
	
	/**
	 * Copies the references into the adapter's own list, so later adds or removes on the caller's
	 * list do not reach the adapter. A null list makes ArrayList.addAll throw.
	 */
	public void setBriefData(ArrayList<ObjectBriefInfo> list){
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Type and close flag are stored before the data, so the single notifyDataSetChanged inside
	 * setBaseData redraws with all three applied.
	 */
	public void setBaseData(ArrayList<BaseObject> list, int type, boolean hiddenClose){
		mType = type;
		mHideCloseBtn = hiddenClose;
		setBaseData(list);
	}
	
	public void setBriefData(ArrayList<ObjectBriefInfo> list, int type, boolean hiddenClose){
		mType = type;
		mHideCloseBtn = hiddenClose;
		setBriefData(list);
	}

	public void setListener( InfiniteSliderAdapterListener Listener) {
		mListener = Listener;
	}

	/**
	 * Produces one brief info per BaseObject, in input order, and nothing survives from the
	 * previous contents.
	 */
	private void convertBriefInfo( ArrayList<BaseObject> list ){
		mList.clear();
		if ( list != null && list.size() > 0 ){
			for( BaseObject bo : list ){				
				mList.add(bo.getBriefInfo());
			}
		}
	}
	
	/**
	 * Number of distinct entries, unlike getCount, which counts the repeats.
	 */
	public int getItemCount(){
		return (mList != null) ? mList.size() : 0;
	}

	/**
	 * Three copies of the list back the slider. Example: 4 entries give 12 positions, and getView
	 * maps position 9 to entry 9 % 4 = 1. An empty list gives 0.
	 */
	@Override
	public int getCount() {
		return (mList != null && mList.size()>0)? mList.size()*3 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * New rows are inflated once, their views cached in a ViewHolder, and the close and tap
	 * listeners attached; recycled rows reuse that holder. The friend stamp background is set only
	 * when a row is first inflated under TYPE_FOLLOW_USER.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		if ( mList.size() > 0 ){	
			int i = position % mList.size();
			ViewHolder holder = null;
			if( convertView == null ){
				convertView = mInflater.inflate(R.layout.infinite_slider_item_layout, parent, false);
				holder = new ViewHolder();
				holder.itemTitle = (TextView)convertView.findViewById(R.id.ItemTitle);
				holder.image = (ProfileImageView)convertView.findViewById(R.id.ItemImg);
				holder.objName = (TextView)convertView.findViewById(R.id.ObjectNameText);				
				holder.crownIcon = (ImageView)convertView.findViewById(R.id.CrownIcon);
				holder.ribbonIcon = (ImageView)convertView.findViewById(R.id.RibbonIcon);
				holder.tagAndName = (TextView)convertView.findViewById(R.id.TagAndName);
				holder.category = (TextView)convertView.findViewById(R.id.CategoryText);
				holder.closeBtn = (ViewGroup)convertView.findViewById(R.id.CloseBtn);
				holder.closeBtn.setOnClickListener(mCloseListener);
				holder.stampLayout = convertView.findViewById(R.id.StampLayout);
				holder.stampImg = (ImageView)convertView.findViewById(R.id.StampImg);
				if ( InfiniteSliderAdapter.TYPE_FOLLOW_USER == mType ) {	
					holder.stampImg.setBackgroundResource(R.drawable.d_follow_stamp_friend);
				}
				convertView.setOnClickListener(mClickListener);				
				convertView.setTag(holder);
			}
			else{
				holder = ( ViewHolder )convertView.getTag();
			}

			if ( mList != null ){
				ObjectBriefInfo info = mList.get(i);	
				holder.action = info.mAction;
				// The wrapped index, not the adapter position, is stored so mClickListener can
				// reach the entry in mList.
				holder.index = i;
				holder.image.setImageUrl(info.getDefaultImageIndex(), info.mImage);			
				holder.objName.setText(info.getVisualName());
				if ( mHideCloseBtn ) {
					holder.closeBtn.setVisibility(View.GONE);
				}else{
					holder.closeBtn.setVisibility(View.VISIBLE);
				}
				// Stamp and category visibility are reset on each bind because a recycled row may
				// carry the previous entry's state. The follow types restore the stamp from
				// mIsSelected afterwards, and user cards hide the category again.
				holder.stampLayout.setVisibility(View.GONE);
				holder.category.setVisibility(View.VISIBLE);
				if( mType == TYPE_RECOMMEND_PLACE ){
					showPlaceInfo( holder, info);
				} else if( TYPE_NEAR_POP_PLACE == mType ){
					showPlaceInfo(holder, info);					 
				} else if( TYPE_RECOMMEND_STAR == mType ){
					showStarInfo(holder, info);
				} else if( TYPE_POP_STAR == mType ){
					showStarInfo(holder, info);
				} else if( TYPE_FOLLOW_PLACE == mType ){
					showPlaceInfo(holder, info);
					checkSelectState( holder, info );
				} else if( TYPE_FOLLOW_USER == mType ) {
					showUserInfo(holder, info);
					checkSelectState( holder, info );
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Reapplies the stored flag, so recycled rows and every repeat of an entry show the same stamp
	 * state.
	 */
	private void checkSelectState( ViewHolder holder, ObjectBriefInfo info  ){
		boolean isSel = info.mIsSelected;
		if ( isSel ) {
			holder.stampLayout.setVisibility(View.VISIBLE);
		}else {
			holder.stampLayout.setVisibility(View.GONE);
		}
	}
	
	private void showUserInfo( ViewHolder holder, ObjectBriefInfo info ){
		holder.itemTitle.setText( mContext.getString(R.string.slider_user_pop_title) );
		holder.tagAndName.setText(makeBirthDayCs(info));
		holder.category.setVisibility(View.INVISIBLE);
		checkEventInfo( holder, info);
		checkOwnerInfo( holder, info );
	}
	
	/**
	 * Builds the gender word, a space, then the birthday; a null mBirthday leaves only the gender
	 * and the trailing space. The pattern is a two-digit year, month and day separated by quoted
	 * literal text, and a new SimpleDateFormat is made on each call.
	 */
	private CharSequence makeBirthDayCs( ObjectBriefInfo info ) {
		StringBuilder sb = new StringBuilder();
		if( info.isMale() ){
			sb.append(mContext.getString(R.string.common_man));
		} else {
			sb.append(mContext.getString(R.string.common_woman));
		}
		sb.append(" ");
		if ( info.mBirthday != null ){
			SimpleDateFormat sdf = new SimpleDateFormat("yy'\uB144' MM'\uC6D4' dd'\uC77C\uC0DD'");
			sb.append(sdf.format(info.mBirthday));
		}
		return sb;
	}
	
	/**
	 * The title depends on mType, and the follow-place type reuses the recommend title. The
	 * address goes in tagAndName and the category text is filled in.
	 */
	private void showPlaceInfo( ViewHolder holder, ObjectBriefInfo info ){
		if ( TYPE_NEAR_POP_PLACE == mType ) {
			holder.itemTitle.setText( mContext.getString(R.string.slider_place_near_pop_title) );
		}else if ( mType == TYPE_RECOMMEND_PLACE ) {
			holder.itemTitle.setText( mContext.getString(R.string.slider_place_recommend_title) );
		}else if ( TYPE_FOLLOW_PLACE == mType ){
			holder.itemTitle.setText( mContext.getString(R.string.slider_place_recommend_title) );
		}
		holder.tagAndName.setText(info.getFullAddress());
		holder.category.setText(info.mCategory);
		checkEventInfo(holder, info);
		checkOwnerInfo(holder, info);
	}
	
	/**
	 * tagAndName gets the tag title plus a trailing space, or empty text when the title is null or
	 * empty. The category gets a fixed literal.
	 */
	private void showStarInfo( ViewHolder holder, ObjectBriefInfo info ){
		if ( TYPE_POP_STAR == mType ) {
			holder.itemTitle.setText( mContext.getString(R.string.slider_star_pop_title) );
		}else if( TYPE_RECOMMEND_STAR == mType ){
			holder.itemTitle.setText( mContext.getString(R.string.slider_star_recommend_title) );
		}
		StringBuffer sb = new StringBuffer();
		if( info.mTagTitle != null && info.mTagTitle.length() > 0 ) {
			sb.append(info.mTagTitle).append(" ");
		}
		holder.tagAndName.setText(sb);
		holder.category.setText("| \uBCC4");
		checkEventInfo( holder, info);		
		checkOwnerInfo(holder, info);
	}
	
	/**
	 * The crown shows only for a non-null, non-empty campaign id; otherwise it is hidden, which
	 * clears recycled rows.
	 */
	private void checkOwnerInfo( ViewHolder holder, ObjectBriefInfo info ){
		if( info.mCampaignId != null && info.mCampaignId.length() > 0 ){
			holder.crownIcon.setVisibility(View.VISIBLE);
		}else{
			holder.crownIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The ribbon shows only when the event list is non-null and non-empty.
	 */
	private void checkEventInfo( ViewHolder holder, ObjectBriefInfo info ){		
		if( info.mEvents != null && info.mEvents.size() > 0 ){
			holder.ribbonIcon.setImageResource(R.drawable.i_icon_event_ribbon);
			holder.ribbonIcon.setVisibility(View.VISIBLE);
		}else {
			holder.ribbonIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Collects the id of every entry whose mIsSelected is true, in list order, each wrapped in its
	 * own StringBuffer. When nothing is selected, the result is an empty list rather than null.
	 */
	public ArrayList<CharSequence> getSelectedItemList() {
		ArrayList<CharSequence> ids = new ArrayList<CharSequence>();
		if ( mList != null && mList.size() > 0 ){
			for( ObjectBriefInfo item : mList ){
				if ( item.mIsSelected ) {
					StringBuffer sb = new StringBuffer();
					sb.append(item.mId);
					ids.add(sb);
				}
			}
		}
		return ids;
	}

	/**
	 * Cached child views of one card, plus the entry's action and wrapped list index for the tap
	 * listener.
	 */
	private class ViewHolder{
		TextView itemTitle;
		ProfileImageView image;
		TextView objName;
		ImageView crownIcon;
		ImageView ribbonIcon;
		TextView tagAndName;
		TextView category;
		ViewGroup closeBtn;
		ClickAction action;
		View stampLayout;
		ImageView stampImg;
		int index;
	}

}
