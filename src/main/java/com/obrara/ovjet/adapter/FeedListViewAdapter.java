/*
 * Binds a list of tag-in messages to feed rows showing the author's avatar and name, relative
 * time, place, text, an optional picture and like and comment counts. Each row's ViewHolder is
 * rewritten on every bind with the message ids and native-ad fields. The click handlers, attached
 * once when the row is inflated, read that holder at click time, so they follow the message the
 * row currently shows. Rows whose message has a non-empty provider act as ads: their clicks open
 * the third-party link and add a log entry instead of reaching the profile or thread callbacks.
 * The list can be replaced, appended, cleared or pruned by id.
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
import com.obrara.ovjet.data.TagInMessage;
import com.obrara.ovjet.log.LogManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.util.PlaceUtil;
import com.obrara.ovjet.widget.DownloadImageView;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;

public class FeedListViewAdapter extends BaseAdapter {

	/** Class name */
	public static String TAG = FeedListViewAdapter.class.getSimpleName();

	/** Class, Member variables */
	private int mFeedType = 0;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<TagInMessage> mList = null;
	private PlaceItemSelectedListener mListener = null;
	
	/** Constructor */
	public FeedListViewAdapter(Context context, ArrayList<TagInMessage> list, int feedtype) {
		mInflater = LayoutInflater.from(context);
		mList     = list;
		mFeedType = feedtype;
		mContext  = context;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}
	
	/**
	 * Removes only the first message whose id equals taginId. Nothing happens, and no redraw is
	 * requested, for a null id, a null list or no match.
	 */
	public void removeItem(String taginId) {
		if( taginId != null && mList != null ) {
			int removeIndex = -1;
			for( TagInMessage msg : mList ) {
				if( taginId.equals( msg.mId ) ) {
					removeIndex = mList.indexOf( msg );
					break;
				}
			}
			if( removeIndex > -1 ) {
				mList.remove( removeIndex );
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Empties the adapter's own list and copies src's entries into it, creating that list first if
	 * the constructor got null.
	 */
	public void setSrc(ArrayList<TagInMessage> src){
		if( mList == null	){
			mList = new ArrayList<TagInMessage>();
		}
		mList.clear();
		mList.addAll(src);
		notifyDataSetChanged();
	}

	/**
	 * Unlike setSrc, this asks the listener for a re-layout instead of calling
	 * notifyDataSetChanged.
	 */
	public void addSrc(ArrayList<TagInMessage> src){
		mList.addAll(src);
		if( mListener != null ){
			mListener.onRequestLayout();
		}
	}
	public void dataClear() {
		if(mList != null){
			mList.clear();
			notifyDataSetChanged();		
		}
	}
	
	/**
	 * True when no messages are held, counting a null list as empty.
	 */
	public boolean isFirst() {
		return (mList == null || mList.size() <= 0);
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
		ViewHolder holder ;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.feed_list_view_item_layout, parent, false);
			holder = new ViewHolder();
			holder.contentsImg  = (DownloadImageView)convertView.findViewById(R.id.FeedImg);
			holder.contants     = (TextView)convertView.findViewById(R.id.Comments);
			holder.nickName     = (TextView)convertView.findViewById(R.id.NickName);
			holder.timeStamp    = (TextView)convertView.findViewById(R.id.TimeStamp);
			holder.placeStamp   = (TextView)convertView.findViewById(R.id.PlaceStamp);
			holder.likeCount    = (TextView)convertView.findViewById(R.id.LikeCount);
			holder.commentCount = (TextView)convertView.findViewById(R.id.CommentCount);
			holder.likeIcon     = (ImageView)convertView.findViewById(R.id.LikeIcon);
			holder.commentIcon  = (ImageView)convertView.findViewById(R.id.CommentIcon);
			holder.profileImg  = (ProfileImageView)convertView.findViewById(R.id.ProfileImg);
			// The avatar's tag is the row's holder, so its click handler can reach the row's
			// current ids and ad fields.
			holder.profileImg.setTag(holder);
			holder.profileImg.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder)v.getTag();
					if( holder != null ){
						if( mListener != null ) {
							// A non-empty provider marks a native-ad row. Its avatar click opens
							// the ad link instead of the user's profile.
							if( holder.provider != null && holder.provider.length() > 0 ) {
								mListener.on3PartyLink( holder.thirdPartyUrl );
								LogManager.getInstance().addLog( "feed_ad_clk", holder.provider, holder.nickName.getText().toString(), holder.thirdPartyUrl );
							} else {
								mListener.onProfileClickListener( holder.UserObjId );
							}
						}
					}
				}
			});
			
			// The row's tag is the same holder, which the click and long-click handlers below
			// read.
			convertView.setTag(holder);
			convertView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder)v.getTag();
					if( holder != null ){
                        if( mListener != null ) {
                        	if( holder.provider != null && holder.provider.length() > 0 ) {
                        		mListener.on3PartyLink( holder.thirdPartyUrl );
        						LogManager.getInstance().addLog( "feed_ad_clk", holder.provider, holder.nickName.getText().toString(), holder.thirdPartyUrl );
        					} else {
        						// Ordinary rows report the thread id. The row's user id goes only
        						// to the long-click and avatar handlers.
        						mListener.onItemClickListener( holder.ThreadObjId ); 
        					}   
                        }
					}
				}
			});
			convertView.setOnLongClickListener( new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
			 		ViewHolder holder = (ViewHolder)v.getTag();
					if( holder != null && mListener != null){
					   mListener.onItemLongClickListener( holder.UserObjId , holder.ThreadObjId);
					}
					// Returning true consumes the long press, so it does not also fire an ordinary
					// click.
					return true;
				}
			});
			ViewUtil.fixBackgroundRepeatX(convertView.findViewById(R.id.NormalZig));
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		if( mList != null ){
			TagInMessage msg = mList.get(position);
			
			if( holder == null) {
				ToastManager.getInstance().show("holder is null");
			}
			// Ids are written on every bind because a recycled row may now show a different
			// message.
			holder.index = position;
			holder.ThreadObjId  = msg.mId;
			holder.UserObjId    = msg.mUser.mId;

			holder.profileImg.setImageUrl(msg.mUser.getDefaultImageIndex(), msg.mUser.mImage);
			
			holder.nickName.setText(msg.mUser.getVisualName());
			holder.timeStamp.setText(DateUtil.getDateStringFromNow(mContext.getResources(), msg.mCreateTime));
			holder.placeStamp.setText(PlaceUtil.getPlaceStringWithEtcString(msg.mTag, msg.mObject, null, false));
			
			holder.contants.setText(msg.mContent);
			// Tests the text view's length after setText, so empty content hides the text area
			// entirely.
			if( holder.contants.length() > 0 ){
				holder.contants.setVisibility(View.VISIBLE);
			} else {
				holder.contants.setVisibility(View.GONE);
			}
			if( msg.mLikeCount > 0 ){
				// A count of 0 hides both the number and its icon. For example, 3 likes show "3"
				// beside the like icon.
				holder.likeCount.setText(""+msg.mLikeCount);
				holder.likeCount.setVisibility(View.VISIBLE);
				holder.likeIcon.setVisibility(View.VISIBLE);
			} else {
				holder.likeCount.setVisibility(View.GONE);
				holder.likeIcon.setVisibility(View.GONE);
			}
			if( msg.mCommentCount > 0 ){
				holder.commentCount.setText(""+msg.mCommentCount);
				holder.commentCount.setVisibility(View.VISIBLE);
				holder.commentIcon.setVisibility(View.VISIBLE);
			} else {
				holder.commentCount.setVisibility(View.GONE);
				holder.commentIcon.setVisibility(View.GONE);
			}
			// The picture is shown only for a non-empty image URL. Otherwise it is GONE, so it
			// takes no space.
			if( msg.mImage != null && msg.mImage.length() > 0 ){
				holder.contentsImg.setForFeed(true);
				holder.contentsImg.setImageUrlWithCover(msg.mImage, 
						                     5, 
						                     R.drawable.i_feed_thum_pic, 
				                             R.drawable.i_frame_mask_c,  
				                             R.drawable.i_feed_thum_pic);
				holder.contentsImg.setVisibility(View.VISIBLE);
			} else {
				holder.contentsImg.setVisibility(View.GONE);
			}
			// Ad fields are cleared for ordinary messages so a recycled row that last showed an ad
			// no longer routes clicks to its link.
			if( msg.mProvider != null && msg.mProvider.length() > 0 ) {
				holder.provider      = msg.mProvider;
				holder.thirdPartyUrl = msg.m3partyUrl;
				holder.client        = msg.mClient;
				
			} else {
				holder.provider      = null;
				holder.thirdPartyUrl = null;
				holder.client        = null;
			}
		}
		return convertView;
	}

	/**
	 * Holds one row's child views along with the data its click handlers need. It is stored as the
	 * tag of both the row and the avatar.
	 */
	public class ViewHolder {
		public String  ThreadObjId;	
		public int	   UserObjId;
		int      index;
		ProfileImageView profileImg;
		TextView nickName, timeStamp, placeStamp, contants, likeCount, commentCount;
		DownloadImageView contentsImg;
		ImageView likeIcon, commentIcon;

		// Native ad
		String     provider;
		String     thirdPartyUrl;
		String     client;
	}

	/**
	 * Callbacks for feed rows: a row click, a long press, an avatar click, a request to re-layout
	 * after addSrc, and an ad link click.
	 */
	public interface PlaceItemSelectedListener {
		void onItemClickListener(String threadObjId);
		void onItemLongClickListener(int userObjId, String theradObjId);
		void onProfileClickListener(int userObjId);
		void onRequestLayout();
		void on3PartyLink( String url );
	}
	public void setPlaceItemListener(PlaceItemSelectedListener Listener) {
		mListener = Listener;
	}
}
