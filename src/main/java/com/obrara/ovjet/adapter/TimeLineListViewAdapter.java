/*
 * Shows a list of timeline entries built from TimelineItem objects, one inflated row layout per
 * entry, with the row's sub-views cached in a ViewHolder stored as the row's tag. getView picks
 * one of two row shapes per item: a sub-type row when isSubType() is true, otherwise a main-type
 * row whose content is chosen by comparing mType against a fixed set of strings. Each shape first
 * resets its views' visibility, then private helpers switch on only what that item needs, because
 * recycled rows keep whatever state the previous item left. A tap on a row hands the item's action
 * to ActionHandler, and a long press on the current user's own tagin reports its id to a
 * PlaceItemSelectedListener. removeTagin, setSrc and clearData change the backing list and call
 * notifyDataSetChanged.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.activity.ActionHandler;
import com.obrara.ovjet.data.TagInMessage;
import com.obrara.ovjet.data.TimelineItem;
import com.obrara.ovjet.data.TimelineObject;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.util.PlaceUtil;
import com.obrara.ovjet.widget.DownloadImageView;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeLineListViewAdapter extends BaseAdapter {
	public static String TAG = TimeLineListViewAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	/**
	 * Created in the constructor and never reassigned afterward; it is only cleared, refilled or
	 * trimmed in place, so removeTagin's return value is this same live list.
	 */
	private ArrayList<TimelineItem> mList;
	private RelativeLayout.LayoutParams mPipeParams;
	private PlaceItemSelectedListener mListener;
	private static final int LIST_INVALIDATED = 1;
	private Context mContext;
	/**
	 * Pixel size used for both width and height of the content image in each newly inflated row;
	 * it is set only in the constructor.
	 */
	private int mCntnsImgSize = 0;

	/**
	 * Attached to every row's itemParent in getView. It expects the clicked view's tag to be a
	 * ViewHolder and uses holder.index, refreshed on each bind, to find the item in mList.
	 */
	private View.OnClickListener mTimelineClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder vh = (ViewHolder) v.getTag();
			if (vh != null && mList != null) {
				TimelineItem item = mList.get(vh.index);
				if (item != null) {
					// Only items with an action and a non-null mParam1 are dispatched; anything
					// else makes the tap do nothing.
					if (item.mAction != null && item.mAction.mParam1 != null) {
						ActionHandler.handleAction(mContext, item.mAction, null, true);
					}
				}
			}
		}
	};
	
	/**
	 * Looks up the pressed row's item the same way as the tap listener, through the ViewHolder tag
	 * and its index.
	 */
	private View.OnLongClickListener mTimelineLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			ViewHolder vh = (ViewHolder) v.getTag();
			if (vh != null && mList != null) {
				TimelineItem item = mList.get(vh.index);
				// Removal is only offered when the item is flagged as the user's own, carries
				// tagin info with a user, and UserInfo confirms that user's id is the current
				// user.
				if(item.mIsMyItem && item.mTaginInfo != null && item.mTaginInfo.mUser != null) {
					if(UserInfo.getInstance().isItMe(item.mTaginInfo.mUser.mId)) {
						mListener.OnItemRemoveListener(item.mTaginInfo.mId);
					}
				}
			}
			// Returning true consumes the long press in every case, so a tap is not also delivered
			// after a long press, even when nothing was removed.
			return true;
		}
	};

	/**
	 * Callback for long-pressed rows; it receives only the tagin id, and the adapter's own list is
	 * changed only through removeTagin.
	 */
	public interface PlaceItemSelectedListener {
		public void OnItemRemoveListener(String taginID);
	}

	/**
	 * The list starts empty, so getCount returns 0 until setSrc is called.
	 */
	public TimeLineListViewAdapter(Context context, int cntnsImgSize) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mCntnsImgSize = cntnsImgSize;
		mList = new ArrayList<TimelineItem>();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	/**
	 * Drops every row whose tagin id equals taginID and returns the same live list; a null taginID
	 * leaves the list alone and skips the refresh.
	 */
	public ArrayList<TimelineItem> removeTagin(String taginID) {
		if(taginID != null && mList != null) {
			ArrayList<Integer> delIndexs = new ArrayList<Integer>();
			// Indices are collected first and removed later, because removing inside this for-each
			// loop would make the iterator throw ConcurrentModificationException.
			for(TimelineItem item : mList) {
				TagInMessage msg = item.mTaginInfo;
				if(msg != null && taginID.equals(msg.mId)) {
					delIndexs.add(mList.indexOf(item));
				}
			}
			// Example: matches at indices 1 and 3 are reversed to [3, 1]; index 3 goes first, so
			// the item still sitting at index 1 is the right one.
			if(delIndexs.size() > 0) {
				// remove from the back so the remaining indices stay valid
				Collections.reverse(delIndexs);
				for(Integer integer : delIndexs) {
					// The (int) cast selects ArrayList.remove(int index); passing the Integer
					// would select remove(Object) and search the list for an equal object instead.
					mList.remove((int)integer);
				}
			}
			// Runs whenever taginID is non-null, even when nothing matched.
			notifyDataSetChanged();
		}
		return mList;
	}
	
	/**
	 * Copies the entries into the adapter's own list, so later changes to src do not reach the
	 * adapter; src must be non-null because addAll throws on null.
	 */
	public void setSrc(List<TimelineItem> src) {
		mList.clear();
		mList.addAll(src);
		notifyDataSetChanged();
	}

	/**
	 * Returns true when the list is empty, meaning no timeline data has been loaded yet.
	 */
	public boolean isFirst() {
		return !(mList != null && mList.size() > 0);
	}

	public void clearData() {
		if (mList != null) {
			mList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Rows are not exposed here; the listeners reach items through ViewHolder.index instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Fills a row in two stages: on a new view it inflates the layout, looks up each sub-view once
	 * and stores the holder as the tag; then, for new and recycled rows alike, it binds the item
	 * at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.timeline_list_item_layout, parent, false);

			holder = new ViewHolder();
			holder.itemParent = convertView.findViewById(R.id.ItemParent);
			holder.itemParent.setOnClickListener(mTimelineClickListener);
			holder.itemParent.setOnLongClickListener(mTimelineLongClickListener);
			
			holder.mainTypeLayout = convertView.findViewById(R.id.MainTypeLayout);
			holder.pipeMainProImgLayout = convertView.findViewById(R.id.PipeMainProImgLayout);
			holder.pipeStampImg = (ProfileImageView) convertView.findViewById(R.id.PipeStampImg);
			holder.pipeMainProImg = (ProfileImageView) convertView.findViewById(R.id.PipeMainProImg);
			
			holder.contentsTopLayout = convertView.findViewById(R.id.ContentsTopLayout);
			holder.contentsImgView = (DownloadImageView) convertView.findViewById(R.id.ContentsImgView);
			holder.contentsBottomLayout = convertView.findViewById(R.id.ContentsBottomLayout);
			
			holder.contentsCommentLayout = convertView.findViewById(R.id.ContentsCommentLayout);
			holder.mainBottomLine = convertView.findViewById(R.id.MainBottomLine);
			holder.commentText = (TextView) convertView.findViewById(R.id.CommentText);			
			holder.descText = (TextView) convertView.findViewById(R.id.DescText);
			holder.descBottomLine = convertView.findViewById(R.id.DescBottomLine);
			
			holder.contentsDescText1 = (TextView) convertView.findViewById(R.id.ContentsDescText1);
			holder.contentsDescText2 = (TextView) convertView.findViewById(R.id.ContentsDescText2);
			holder.contentsDescLine = convertView.findViewById(R.id.ContentsDescLine);
			holder.contentsDescText3 = (TextView) convertView.findViewById(R.id.ContentsDescText3);
			
			holder.likeCount = (TextView) convertView.findViewById(R.id.LikeCount);
			holder.commentCount = (TextView) convertView.findViewById(R.id.CommentCount);
			holder.likeIcon = (ImageView) convertView.findViewById(R.id.LikeIcon);
			holder.commentIcon = (ImageView) convertView.findViewById(R.id.CommentIcon);
			
			holder.subTypeLayout = convertView.findViewById(R.id.SubTypeLayout);
			holder.pipeSubProImgLayout = convertView.findViewById(R.id.PipeSubProImgLayout);
			holder.subTopLine = convertView.findViewById(R.id.SubTopLine);
			holder.subDescImg1 = (ImageView)convertView.findViewById(R.id.SubDescImg1);
			holder.subDescImg2 = (ProfileImageView)convertView.findViewById(R.id.SubDescImg2);
			holder.subDescText1 = (TextView)convertView.findViewById(R.id.SubDescText1);
			holder.subDescText2 = (TextView)convertView.findViewById(R.id.SubDescText2);
			holder.subBottomLine = convertView.findViewById(R.id.SubBottomLine);
			holder.mainBottomMargin = convertView.findViewById(R.id.MainBottomMargin);
			holder.subBottomMargin = convertView.findViewById(R.id.SubBottomMargin);
			
			holder.itemTestText = (TextView) convertView.findViewById(R.id.ItemTestText);

			// The cast requires the content image's parent to be a RelativeLayout; the image is
			// squared to mCntnsImgSize on each side.
			RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) holder.contentsImgView.getLayoutParams();
			imgParams.width = mCntnsImgSize;
			imgParams.height = mCntnsImgSize;
			holder.contentsImgView.setLayoutParams(imgParams);

			// This text stays GONE; nothing in this adapter makes it visible again, although its
			// text and colors are still set on each bind.
			holder.itemTestText.setVisibility(View.GONE);
			
			ViewUtil.fixBackgroundRepeatX(convertView.findViewById(R.id.DescAlphaZig));
            ViewUtil.fixBackgroundRepeatX(convertView.findViewById(R.id.AlphaZig));
            ViewUtil.fixBackgroundRepeatX(convertView.findViewById(R.id.NormalZig));
            ViewUtil.fixBackgroundRepeatX(convertView.findViewById(R.id.SubTopZig));
			
			// The holder is saved on the row so that a recycled convertView skips all the
			// findViewById lookups above.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mList != null) {
			// A recycled view may now show a different position, so the index must be refreshed on
			// every bind or taps would act on the old item.
			holder.index = position;
			TimelineItem item = mList.get(position);
			// Cleared first because each handled branch below sets its own background; a main item
			// whose mType matches no branch keeps this transparent background.
			holder.itemParent.setBackgroundColor(Color.TRANSPARENT);
			if (item.mTaginInfo != null) {
				holder.itemTestText.setTextColor(Color.BLUE);
			} else {
				holder.itemTestText.setTextColor(Color.RED);
			}
			
			// Sub-type rows hide the main layout and show only the sub layout.
			if(item.isSubType()){
				holder.itemParent.setBackgroundResource(R.drawable.i_bg_pipe_type_normal);
				TimelineObject subListItem = item.mSubListData;
				
				holder.itemTestText.setText(item.mType + ", " + "sub");
				
				// The reset must run before the type-specific code, which only turns views on;
				// reversing the order would hide what was just shown.
				setSubTypeVisibleInit(holder);
				
				checkMyItemInSub(holder, item);
				
				// Each sub-list type fills the two text lines differently; an unmatched type
				// leaves both texts hidden as the reset set them.
				if("subTypeTaginObj".equalsIgnoreCase(item.mSubListType)) {
					holder.subDescImg1.setVisibility(View.GONE);
					
					// A poi shows name-and-tag text plus an address, while a star shows only the
					// name-and-tag string on the second line; other object types leave both lines
					// hidden.
					if("poi".equalsIgnoreCase(item.mSubObjectType)){
						holder.subDescText1.setText(PlaceUtil.getNameAndTagString(subListItem, false));
						holder.subDescText1.setVisibility(View.VISIBLE);
						holder.subDescText2.setText(subListItem.getAddress());
						holder.subDescText2.setVisibility(View.VISIBLE);
					} else if("star".equalsIgnoreCase(item.mSubObjectType)) {
						holder.subDescText1.setVisibility(View.GONE);
						holder.subDescText2.setText(PlaceUtil.getNameAndTagString(subListItem, true));
						holder.subDescText2.setVisibility(View.VISIBLE);
					}
					
					
				} else if ("subTypeTaginUser".equalsIgnoreCase(item.mSubListType)) {
					holder.subDescImg1.setVisibility(View.GONE);
					holder.subDescText1.setVisibility(View.VISIBLE);
					// The same int constant is passed in several places in this adapter, so a
					// change to it has to be repeated at each one.
					holder.subDescText1.setText(PlaceUtil.getUserNameString(subListItem, -7551425));
					holder.subDescText2.setVisibility(View.GONE);
				} else if ("subTypeTaginStamp".equalsIgnoreCase(item.mSubListType)) {
					holder.subDescImg1.setVisibility(View.GONE);
					holder.subDescText1.setText(subListItem.mName);
					holder.subDescText1.setVisibility(View.VISIBLE);
					holder.subDescText2.setText(subListItem.mDesc);
					holder.subDescText2.setVisibility(View.VISIBLE);
				} else if ("subTypeTaginInvite".equalsIgnoreCase(item.mSubListType)) {
					// Invite rows show the first image, picked by invite type, and the invitee
					// name on the second line.
					holder.subDescImg1.setVisibility(View.VISIBLE);
					if("facebook".equalsIgnoreCase(item.mSubInviteType)){
						holder.subDescImg1.setImageResource(R.drawable.i_icon_tl_facebook);
					} else if("twitter".equalsIgnoreCase(item.mSubInviteType)){
						holder.subDescImg1.setImageResource(R.drawable.i_icon_tl_twitter);
					} else if("me2day".equalsIgnoreCase(item.mSubInviteType)){
						holder.subDescImg1.setImageResource(R.drawable.i_icon_tl_me2day);
					} else if("contact".equalsIgnoreCase(item.mSubInviteType)){
						holder.subDescImg1.setImageResource(R.drawable.i_icon_tl_contact);
					}
					holder.subDescText2.setText(subListItem.mName);
					holder.subDescText2.setVisibility(View.VISIBLE);
				}
				
				// The sub row's profile image is shown for every sub-list type, loaded from
				// subListItem's image and default image index.
				holder.subDescImg2.setVisibility(View.VISIBLE);
				holder.subDescImg2.setImageUrl(subListItem.getDefaultImageIndex(), subListItem.mImage);
				
				// The top line, bottom line and bottom margin depend on where the item sits in its
				// sub-list.
				checkFirstOrLast(holder, item);
			} else {
				holder.itemTestText.setText(item.mType + ", " + "main");
				// Reset first, then hide the pipe profile layout for the user's own items and show
				// it for everyone else's.
				setMainTypeVisibleInit(holder);
				checkMyItemInMain(holder, item);
				
				// Tagin-based types go through setTaginInfoMainLayout, with true for own or friend
				// tagins and false for comments on others' tagins; all other handled types go
				// through setNormalMainLayout and then put a fixed or formatted sentence in
				// contentsDescText3.
				if("add_tagin".equalsIgnoreCase(item.mType)) {
					setTaginInfoMainLayout(holder, item, true);
					checkHasSubItem(holder, item);
				} else if("comment_to_my_tagin".equalsIgnoreCase(item.mType)){
					setTaginInfoMainLayout(holder, item, true);
					checkHasSubItem(holder, item);
					// setCommentType runs after the layout helper so the comment views it chooses
					// are the final state.
					setCommentType(holder, item);
				} else if("comment_to_others".equalsIgnoreCase(item.mType)){
					setTaginInfoMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					setCommentType(holder, item);
				} else if("comment_to_friend".equalsIgnoreCase(item.mType)){
					setTaginInfoMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					setCommentType(holder, item);
				} else if("add_follow_object".equalsIgnoreCase(item.mType)){
					// setNormalMainLayout may have written mCommentDecs into contentsDescText3;
					// the fixed string set next replaces it.
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(mContext.getString(R.string.timeline_str_add_follow_object));
				} else if("become_master".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(mContext.getString(R.string.timeline_str_become_matser));
				} else if("become_owner".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(mContext.getString(R.string.timeline_str_become_ownser));
				} else if("make_object".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(mContext.getString(R.string.timeline_str_make_object));
				} else if("request_register_object".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(mContext.getString(R.string.timeline_str_request_register_object));
				} else if("verified_register_object".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					if(item.mObject != null) {
						// The formatted sentence and the object name inside it are passed together
						// to makeSpannableStr; when mObject is null, contentsDescText3 keeps
						// whatever setNormalMainLayout put there.
						CharSequence cs = PlaceUtil.makeSpannableStr(String.format(mContext.getString(R.string.timeline_str_verified_register_object), item.mObject.mName), item.mObject.mName, -7551425);
						holder.contentsDescText3.setText(cs);
					}
				} else if("cancel_register_object".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					if(item.mObject != null) {
						CharSequence cs = PlaceUtil.makeSpannableStr(String.format(mContext.getString(R.string.timeline_str_cancel_register_object), item.mObject.mName), item.mObject.mName, -7551425);
						holder.contentsDescText3.setText(cs);
					}
				} else if("reject_register_object".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					if(item.mObject != null && item.mEtcStr != null) {
						CharSequence cs = PlaceUtil.makeSpannableStr(String.format(mContext.getString(R.string.timeline_str_rejeck_register_object), item.mObject.mName), item.mObject.mName, -7551425);
						holder.contentsDescText3.setText(cs);
					}
				} else if("add_friends".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(mContext.getString(R.string.timeline_str_add_friends));
				} else if("invite_friends".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(mContext.getString(R.string.timeline_str_invite_friends));
				} else if("add_stamp".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(mContext.getString(R.string.timeline_str_add_stamp));
				} else if("add_friend_tagin".equalsIgnoreCase(item.mType)){
					setTaginInfoMainLayout(holder, item, true);
					checkHasSubItem(holder, item);
				} else if("comment_to_friend_tagin".equalsIgnoreCase(item.mType)){
					setTaginInfoMainLayout(holder, item, true);
					checkHasSubItem(holder, item);
					setCommentType(holder, item);
				} else if("tag_to_friend".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					if(item.mUser != null && item.mTagInfo != null) {
						holder.contentsDescText3.setText(String.format(mContext.getString(R.string.timeline_str_tag_to_friend), item.mUser.getVisualName(), item.mTagInfo.mName));
					}
				} else if("tag_to_me".equalsIgnoreCase(item.mType)){
					// The only branch that passes true: for the user's own item, checkMyItemInMain
					// has just hidden the pipe profile layout, and setNormalMainLayout shows it
					// again through showForcePipeProImg.
					setNormalMainLayout(holder, item, true);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					if(item.mUser != null && item.mTagInfo != null) {
						holder.contentsDescText3.setText(String.format(mContext.getString(R.string.timeline_str_tag_to_me), item.mUser.getVisualName(), item.mTagInfo.mName));
					}
				} else if("edit_my_profile".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(mContext.getString(R.string.timeline_str_edit_my_profile));
				} else if("edit_my_service".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(mContext.getString(R.string.timeline_str_edit_my_service));
				} else if("edit_friend_profile".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					// makeUserName never returns null, so the format always receives a name.
					holder.contentsDescText3.setText(String.format(mContext.getString(R.string.timeline_str_edit_friend_profile), makeUserName(item)));
				} else if("edit_friend_service".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(String.format(mContext.getString(R.string.timeline_str_edit_friend_service), makeUserName(item)));
				} else if("become_friend_master".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(String.format(mContext.getString(R.string.timeline_str_become_frined_matser), makeUserName(item)));
				} else if("become_friend_owner".equalsIgnoreCase(item.mType)){
					setNormalMainLayout(holder, item, false);
					checkHasSubItem(holder, item);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(String.format(mContext.getString(R.string.timeline_str_become_friend_ownser), makeUserName(item)));
				}
			}
		}
		return convertView;
	}

	/**
	 * Returns the user's visual name, or a fixed placeholder string when the user or the name is
	 * null.
	 */
	private String makeUserName(TimelineItem item) {
		String name = "정보없음";
		if(item.mUser != null && item.mUser.getVisualName() != null) {
			name = item.mUser.getVisualName();
		}
		return name;
	}
	
	/**
	 * Picks which comment view shows mCommentDecs. It runs after setTaginInfoMainLayout, so a
	 * missing tagin puts an error string into contentsDescText3 over what that helper wrote,
	 * without changing its visibility.
	 */
	private void setCommentType(ViewHolder holder, TimelineItem item) {
		if(item.mTaginInfo == null) {
			holder.contentsDescText3.setText(mContext.getString(R.string.timeline_error_not_found_tagin_info));
		}
		// The once types use commentText alone; the all types use descText with its bottom line;
		// any other value hides all three. Example: comment_others_my_all shows descText and
		// descBottomLine and hides commentText.
		if("comment_my_once".equalsIgnoreCase(item.mCommentType) || "comment_others_my_once".equalsIgnoreCase(item.mCommentType)) {
			holder.descText.setVisibility(View.GONE);
			holder.descBottomLine.setVisibility(View.GONE);
			holder.commentText.setVisibility(View.VISIBLE);
			holder.commentText.setText(item.mCommentDecs);
		} else if("comment_my_all".equalsIgnoreCase(item.mCommentType) || "comment_others_my_all".equalsIgnoreCase(item.mCommentType)) {
			holder.commentText.setVisibility(View.GONE);
			holder.descText.setVisibility(View.VISIBLE);
			holder.descText.setText(item.mCommentDecs);
			holder.descBottomLine.setVisibility(View.VISIBLE);
		} else if("comment_all".equalsIgnoreCase(item.mCommentType)) {
			holder.commentText.setVisibility(View.GONE);
			holder.descText.setVisibility(View.VISIBLE);
			holder.descText.setText(item.mCommentDecs);
			holder.descBottomLine.setVisibility(View.VISIBLE);
		} else {
			holder.commentText.setVisibility(View.GONE);
			holder.descText.setVisibility(View.GONE);
			holder.descBottomLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides every optional main-row piece so the later helpers only need to switch on what
	 * applies; for instance the like and comment counters stay hidden unless a positive count
	 * shows them. The three content description texts and their line are not reset here; the
	 * layout helpers set them.
	 */
	private void setMainTypeVisibleInit(ViewHolder holder) {
		holder.mainTypeLayout.setVisibility(View.VISIBLE);
		holder.subTypeLayout.setVisibility(View.GONE);
		
		holder.likeIcon.setVisibility(View.GONE);
		holder.likeCount.setVisibility(View.GONE);
		holder.commentIcon.setVisibility(View.GONE);
		holder.commentCount.setVisibility(View.GONE);
		
		holder.contentsImgView.setVisibility(View.GONE);
		holder.descText.setVisibility(View.GONE);
		holder.descBottomLine.setVisibility(View.GONE);
		holder.commentText.setVisibility(View.GONE);
		
		holder.pipeStampImg.setVisibility(View.GONE);
		holder.pipeMainProImg.setVisibility(View.GONE);
	}
	
	/**
	 * Same idea for sub rows: every optional sub view starts hidden and is then shown by getView
	 * or checkFirstOrLast.
	 */
	private void setSubTypeVisibleInit(ViewHolder holder) {
		holder.mainTypeLayout.setVisibility(View.GONE);
		holder.subTypeLayout.setVisibility(View.VISIBLE);
		
		holder.subTopLine.setVisibility(View.GONE);
		holder.subDescImg1.setVisibility(View.GONE);
		holder.subDescImg2.setVisibility(View.GONE);
		holder.subDescText1.setVisibility(View.GONE);
		holder.subDescText2.setVisibility(View.GONE);
		holder.subBottomLine.setVisibility(View.GONE);
		
		holder.pipeStampImg.setVisibility(View.GONE);
		holder.pipeMainProImg.setVisibility(View.GONE);
		
	}

	/**
	 * Fills a main row from the item's tagin. With isShowTaginInfo true, the user's own items show
	 * the image, place text, content, counters and stamp; with it false, own items get a single
	 * sentence naming the user and object. Items that are not the user's own get the friend-tagin
	 * sentence and a profile picture either way, and an item with no tagin only has its first two
	 * texts hidden.
	 */
	private void setTaginInfoMainLayout(ViewHolder holder, TimelineItem item, boolean isShowTaginInfo) {
		if (item.mTaginInfo != null) {
			TagInMessage taginInfo = item.mTaginInfo;

			if(isShowTaginInfo){//태그인 정보 보여주기
				// The image is shown only for the user's own items with a non-empty image string;
				// otherwise it is hidden even if a recycled row had shown one.
				if(item.mIsMyItem && taginInfo.mImage != null && taginInfo.mImage.length() > 0) {
					holder.contentsImgView.setImageUrl(taginInfo.mImage, 3);
					holder.contentsImgView.setVisibility(View.VISIBLE);
				} else {
					holder.contentsImgView.setVisibility(View.GONE);
				}
			}
			if(item.mIsMyItem && taginInfo.mObject != null) {
				if(isShowTaginInfo){
					// Star objects get no address line; other objects show their address on the
					// first text line.
					if(taginInfo.mObject.isStar()) {
						holder.contentsDescText1.setVisibility(View.GONE);
					} else {
						holder.contentsDescText1.setText(taginInfo.mObject.getAddressWithPostposition());
						holder.contentsDescText1.setVisibility(View.VISIBLE);
					}
					holder.contentsDescText2.setText(PlaceUtil.getPlaceStringWithEtcString(taginInfo.mTag, taginInfo.mObject, "Post!", true));
					holder.contentsDescText2.setVisibility(View.VISIBLE);
				} else {
					holder.contentsDescText1.setVisibility(View.GONE);
					holder.contentsDescText2.setVisibility(View.GONE);
					holder.contentsDescLine.setVisibility(View.GONE);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
					
					// The int chosen here depends on whether the object is a star; the same pair
					// of values is used again for items that are not the user's own.
					int color = -7551425;
					if(taginInfo.mObject.isStar()) {
						color = -6980961;
					}
					
					// Without a tagin user no sentence can be built, so the text is hidden
					// instead.
					if(taginInfo.mUser != null) {
						CharSequence cs = PlaceUtil.makeSpannableStr(String.format(mContext.getString(R.string.timeline_str_comment_to_someone), taginInfo.mUser.getVisualName(), taginInfo.mObject.getVisualName()), taginInfo.mObject.getVisualName(), color);
						holder.contentsDescText3.setText(cs);
					} else {
						holder.contentsDescText3.setVisibility(View.GONE);
					}
				}
			}
			// Runs after the object block: for own items the tagin content fills contentsDescText3
			// with its separator line, and empty content hides both.
			if(isShowTaginInfo){
				if(item.mIsMyItem && taginInfo.mContent != null && taginInfo.mContent.length() > 0) {
					holder.contentsDescLine.setVisibility(View.VISIBLE);
					holder.contentsDescText3.setText(taginInfo.mContent);
					holder.contentsDescText3.setVisibility(View.VISIBLE);
				} else {
					holder.contentsDescLine.setVisibility(View.GONE);
					holder.contentsDescText3.setVisibility(View.GONE);
				}
			}
			// Placed after the content block so that, for other people's items, this sentence is
			// the final text; with isShowTaginInfo true the block above had just hidden
			// contentsDescText3, and this makes it visible again.
			if(!item.mIsMyItem && taginInfo.mUser != null && taginInfo.mObject != null) {
				holder.contentsDescText1.setVisibility(View.GONE);
				holder.contentsDescText2.setVisibility(View.GONE);
				holder.contentsDescLine.setVisibility(View.GONE);
				holder.contentsDescText3.setVisibility(View.VISIBLE);
				
				int color = -7551425;
				if(taginInfo.mObject.isStar()) {
					color = -6980961;
				}
				
				CharSequence cs = PlaceUtil.makeSpannableStr(String.format(mContext.getString(R.string.timeline_str_add_friend_tagin), taginInfo.mUser.getVisualName(), taginInfo.mObject.getVisualName()), taginInfo.mObject.getVisualName(), color);
				holder.contentsDescText3.setText(cs);
			}
			
			// Counters appear only for counts above zero; a zero count leaves them hidden as
			// setMainTypeVisibleInit set them. Example: mLikeCount 0 and mCommentCount 4 show only
			// the comment icon and the number 4.
			if(item.mIsMyItem) {
				if(isShowTaginInfo){
					int cnt = taginInfo.mLikeCount;
					if(cnt > 0) {
						holder.likeCount.setText(cnt + "");
						holder.likeCount.setVisibility(View.VISIBLE);
						holder.likeIcon.setVisibility(View.VISIBLE);
					} 
					cnt = taginInfo.mCommentCount;
					if(cnt > 0) {
						holder.commentCount.setText(cnt + "");
						holder.commentCount.setVisibility(View.VISIBLE);
						holder.commentIcon.setVisibility(View.VISIBLE);
					} 
					
					// A stamp image selects the stamp background; no stamp selects the stamp-none
					// background and hides the stamp view.
					if(taginInfo.mStampImage != null) {
						holder.pipeStampImg.setImageUrl(taginInfo.mStampImage);
						holder.pipeStampImg.setVisibility(View.VISIBLE);
						holder.itemParent.setBackgroundResource(R.drawable.i_bg_pipe_type_stamp);
					} else {
						holder.pipeStampImg.setVisibility(View.GONE);
						holder.itemParent.setBackgroundResource(R.drawable.i_bg_pipe_type_stamp_none);
					}
				} else {
					holder.pipeStampImg.setVisibility(View.GONE);
					holder.itemParent.setBackgroundResource(R.drawable.i_bg_pipe_type_stamp_none);
				}
			} else {
				holder.itemParent.setBackgroundResource(R.drawable.i_bg_pipe_type_user_pic);
				setProfileImageAtPipe(holder, item);
			}
		} else {
			holder.contentsDescText1.setVisibility(View.GONE);
			holder.contentsDescText2.setVisibility(View.GONE);
			holder.itemTestText.setBackgroundColor(Color.TRANSPARENT);
			if(item.mIsMyItem) {
				holder.itemParent.setBackgroundResource(R.drawable.i_bg_pipe_type_stamp_none);
			} else {
				holder.itemParent.setBackgroundResource(R.drawable.i_bg_pipe_type_user_pic);
				setProfileImageAtPipe(holder, item);
			}
		}
	}

	/**
	 * Prefers the item's own user image, falls back to the tagin's user image, and hides the
	 * profile picture when neither is present.
	 */
	private void setProfileImageAtPipe(ViewHolder holder, TimelineItem item) {
		if(item.mUser != null && item.mUser.mImage != null) {
			holder.pipeMainProImg.setImageUrl(item.mUser.getDefaultImageIndex(), item.mUser.mImage);
			holder.pipeMainProImg.setVisibility(View.VISIBLE);
		} else if(item.mTaginInfo != null && item.mTaginInfo.mUser != null && item.mTaginInfo.mUser.mImage != null){
			holder.pipeMainProImg.setImageUrl(item.mTaginInfo.mUser.getDefaultImageIndex(), item.mTaginInfo.mUser.mImage);
			holder.pipeMainProImg.setVisibility(View.VISIBLE);
		} else {
			holder.pipeMainProImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared setup for non-tagin main rows: only contentsDescText3 may show, holding mCommentDecs
	 * when it is non-empty. The user's own items get the stamp-none background unless isForceImg
	 * is set; every other case gets the user-picture background and a profile image.
	 */
	private void setNormalMainLayout(ViewHolder holder, TimelineItem item, boolean isForceImg) {
		holder.contentsDescText1.setVisibility(View.GONE);
		holder.contentsDescText2.setVisibility(View.GONE);
		holder.contentsDescLine.setVisibility(View.GONE);
		if(item.mCommentDecs != null && item.mCommentDecs.length() > 0) {
			holder.contentsDescText3.setVisibility(View.VISIBLE);
			holder.contentsDescText3.setText(item.mCommentDecs);
		} else {
			holder.contentsDescText3.setVisibility(View.GONE);
		}
		
		if(item.mIsMyItem && !isForceImg) {
			holder.itemParent.setBackgroundResource(R.drawable.i_bg_pipe_type_stamp_none);
		} else {
			holder.itemParent.setBackgroundResource(R.drawable.i_bg_pipe_type_user_pic);
			if(isForceImg){
				// Must come before setProfileImageAtPipe so the forced layout is visible when the
				// picture is loaded into it.
				showForcePipeProImg(holder);
			}
			setProfileImageAtPipe(holder, item);
		}
	}

	/**
	 * When mHasSubItem is set, the comment layout, bottom line and bottom margin are hidden;
	 * otherwise all three are shown.
	 */
	private void checkHasSubItem(ViewHolder holder, TimelineItem item) {
		if(item.mHasSubItem) {
			holder.contentsCommentLayout.setVisibility(View.GONE);
			holder.mainBottomLine.setVisibility(View.GONE);
			holder.mainBottomMargin.setVisibility(View.GONE);
		} else {
			holder.contentsCommentLayout.setVisibility(View.VISIBLE);
			holder.mainBottomLine.setVisibility(View.VISIBLE);
			holder.mainBottomMargin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Own items show no profile layout in the pipe; others do.
	 */
	private void checkMyItemInMain(ViewHolder holder, TimelineItem item) {
		if(item.mIsMyItem) {
			holder.pipeMainProImgLayout.setVisibility(View.GONE);
		} else {
			holder.pipeMainProImgLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Overrides the hiding done by checkMyItemInMain for the user's own items.
	 */
	private void showForcePipeProImg(ViewHolder holder) {
		holder.pipeMainProImgLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sub-row counterpart of checkMyItemInMain, applied to the sub pipe's profile layout.
	 */
	private void checkMyItemInSub(ViewHolder holder, TimelineItem item) {
		if(item.mIsMyItem) {
			holder.pipeSubProImgLayout.setVisibility(View.GONE);
		} else {
			holder.pipeSubProImgLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Example: a sub-list of one item is both first and last and shows the top line, bottom line
	 * and margin; a middle item shows none of them; the last item shows only the bottom line and
	 * margin.
	 */
	private void checkFirstOrLast(ViewHolder holder, TimelineItem item) {
		if(item.mIsSubListFirst && item.mIsSubListLast) {
			holder.subTopLine.setVisibility(View.VISIBLE);
			holder.subBottomLine.setVisibility(View.VISIBLE);
			holder.subBottomMargin.setVisibility(View.VISIBLE);
		} else if(item.mIsSubListFirst) {
			holder.subTopLine.setVisibility(View.VISIBLE);
			holder.subBottomLine.setVisibility(View.GONE);
			holder.subBottomMargin.setVisibility(View.GONE);
		} else if(item.mIsSubListLast) {
			holder.subTopLine.setVisibility(View.GONE);
			holder.subBottomLine.setVisibility(View.VISIBLE);
			holder.subBottomMargin.setVisibility(View.VISIBLE);
		} else {
			holder.subTopLine.setVisibility(View.GONE);
			holder.subBottomLine.setVisibility(View.GONE);
			holder.subBottomMargin.setVisibility(View.GONE);
		}
	}

	/**
	 * Created once per inflated row and kept as its tag; index is rewritten on every bind, while
	 * the view references stay fixed for the life of the row.
	 */
	public class ViewHolder {
		public int index;
		
		public View itemParent;
		
		public View mainTypeLayout;
		public View pipeMainProImgLayout;
		public ProfileImageView pipeStampImg;
		public ProfileImageView pipeMainProImg;
		
		public View contentsTopLayout;
		public DownloadImageView contentsImgView;
		public View contentsBottomLayout;
		public View contentsCommentLayout;
		public View mainBottomLine;
		
		public TextView commentText;
		
		public View contentsDescLine;
		public TextView descText; // 멘션
		public View descBottomLine;
		public TextView contentsDescText1; // 나만의 장소, 코멘트 타입1
		public TextView contentsDescText2; // 태그
		public TextView contentsDescText3; //코멘트 
		
		public TextView likeCount;
		public ImageView likeIcon;
		public TextView commentCount;
		public ImageView commentIcon;
		
		public View subTypeLayout;
		public View pipeSubProImgLayout;
		
		public View subTopLine;
		public ImageView subDescImg1;
		public ProfileImageView subDescImg2;
		public TextView subDescText1;
		public TextView subDescText2;
		public View subBottomLine;
		public View mainBottomMargin;
		public View subBottomMargin;
		public boolean isSubItem = false;
		public TextView itemTestText;
	}

	/**
	 * Must be set before any qualifying long press, because the long-click listener calls
	 * mListener directly.
	 */
	public void setPlaceItemListener(PlaceItemSelectedListener Listener) {
		mListener = Listener;
	}
}
