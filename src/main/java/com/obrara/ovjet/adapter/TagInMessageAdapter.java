/*
 * Binds TagInMessage entries, read by position from a ListUpdateManager, to message-board rows.
 * Each row shows the author icon, tag title, object name, content, link, time, reply and like
 * counts, stamp and image. The screen sets the board type in the constructor and sets the owner
 * and master ids and the time-stamp kind through setters, then hands over the manager with
 * setListManager, which triggers a redraw. getView inflates each row once and caches its subviews
 * in a ViewHolder stored as the row's tag. On every bind it resets each subview's content or
 * visibility, so recycled rows carry nothing over from earlier messages.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ListUpdateManager;
import com.obrara.ovjet.data.MessageAction;
import com.obrara.ovjet.data.TagInMessage;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.util.LinkUtil;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.DownloadImageView;
import com.obrara.ovjet.widget.MessageTextView;
import com.obrara.ovjet.widget.MsgItemBgView;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;

public class TagInMessageAdapter extends BaseAdapter {
    /**
     * Board type, one of the MESSAGE_BOARD_TYPE_* values; only MESSAGE_BOARD_TYPE_USER changes how
     * rows are drawn, by hiding the author icon and badge.
     */
    private int mType = 0;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * User ids compared with each message's author to choose a badge; the owner id is checked
     * first, so an author matching both ids gets the owner label.
     */
    private int mMasterId = 0;
    private int mOwnerId = 0;
    
    private ListUpdateManager<TagInMessage> mManager;

    /**
     * Filled on a long click with the pressed message's actions from getActions, and cleared first
     * so it holds only the last pressed message's actions.
     */
    private ArrayList<MessageAction> mActions = new ArrayList<MessageAction>();

    /**
     * Chooses which time field getView formats: TIME_STAMP_ORDER_TIME uses mUpdateTimeByOrder, and
     * any other value falls back to mUpdateTime.
     */
    private int mTimeStampType = 1;
    public static final int TIME_STAMP_UPDATE_TIME = 1;
    public static final int TIME_STAMP_ORDER_TIME = 2;
    
    public static final int MESSAGE_BOARD_TYPE_NEWS = 1;
    public static final int MESSAGE_BOARD_TYPE_OBJECT = 2;
    public static final int MESSAGE_BOARD_TYPE_USER = 3;
    public static final int MESSAGE_BOARD_TYPE_THREAD = 4;
    
    private String mObjectType;
    private int mObjectId;
    
    public TagInMessageAdapter(Context context, int type){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mType = type;
    }
    
    public void setObject(String type, int id){
        mObjectType = type;
        mObjectId = id;
    }
    
    public void setTimeStampType(int id){
        mTimeStampType = id;
    }
    
    /**
     * getView reads straight from this manager, so rows follow its current contents rather than a
     * copy.
     */
    public void setListManager(ListUpdateManager<TagInMessage> manager){
        mManager = manager;
        notifyDataSetChanged();
    }
    
    public void setMasterId(int id){
        mMasterId = id;
    }
    
    public void setOwnerId(int id){
        mOwnerId = id;
    }

    class ViewHolder{
        ProfileImageView icon;
        TextView tagTitle;
        TextView name;
        TextView tagMsg;
        MessageTextView content;
        TextView time;
        TextView reply;
        TextView like;
        DownloadImageView stamp;
        DownloadImageView image;
        View imageBg;
        View master;
        View dummy;
        View count;
        View replyIcon;
        View likeIcon;
        TextView link;

        /**
         * Position this row was last bound to, read by the long-click handler to find its message.
         */
        int index;
    }
    
    @Override
    public int getCount() {
        // No manager yet means an empty list.
        return mManager == null ? 0 : mManager.getSize();
    }

    @Override
    public Object getItem(int position) {
        return mManager == null ? null : mManager.getData(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if(convertView == null){
            // Inflated without a parent, so the layout's root view is returned as the row; near
            // the end of getView this root is cast to MsgItemBgView.
            convertView = mInflater.inflate(R.layout.msg_list_item_layout, null);
            holder = new ViewHolder();
            holder.icon = (ProfileImageView) convertView.findViewById(R.id.Icon);
            holder.tagTitle = (TextView) convertView.findViewById(R.id.TagTitle);
            holder.name = (TextView) convertView.findViewById(R.id.Name);
            holder.tagMsg = (TextView) convertView.findViewById(R.id.Tag);
            holder.content = (MessageTextView) convertView.findViewById(R.id.Content);
            holder.time = (TextView) convertView.findViewById(R.id.Time);
            holder.reply = (TextView) convertView.findViewById(R.id.Reply);
            holder.like = (TextView) convertView.findViewById(R.id.Like);
            holder.image = (DownloadImageView) convertView.findViewById(R.id.Image);
            holder.stamp = (DownloadImageView) convertView.findViewById(R.id.Stamp);
            holder.master = convertView.findViewById(R.id.Master);
            holder.count = convertView.findViewById(R.id.Count);
            holder.replyIcon = convertView.findViewById(R.id.ReplyIcon);
            holder.likeIcon = convertView.findViewById(R.id.LikeIcon);
            holder.dummy = convertView.findViewById(R.id.Dummy);
            holder.link = (TextView) convertView.findViewById(R.id.Link);
            
            // Listeners are attached once per inflated row and look up their message through tags
            // refreshed on each bind, so a recycled row acts on its current position.
            holder.link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link's tag holds the bound position as an Integer, set near the end of
                    // getView.
                    int index = (Integer)v.getTag();
                    TagInMessage msg = mManager.getData(index);
                    LinkUtil.openUrl(mContext, msg.mLink);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The row's tag is its ViewHolder, whose index is updated on each bind.
                    ViewHolder holder = (ViewHolder) v.getTag();
                    TagInMessage msg = mManager.getData(holder.index);
                    mActions.clear();
                    mActions.addAll(msg.getActions(mContext, false));
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        TagInMessage msg = mManager.getData(position);
        
        // User boards hide author details, so the icon is cleared as well as hidden, which drops
        // any image, text or object left from a recycled row.
        if(mType == MESSAGE_BOARD_TYPE_USER){ 
            // message board - user tagged
            
            holder.master.setVisibility(View.GONE);
            holder.icon.setImageUrl(null);
            holder.icon.setText("");
            holder.icon.setObject(null, 0);
            holder.icon.setVisibility(View.GONE);
        }
        else{
            if(msg.mUser != null){
                holder.icon.setImageUrl(msg.mUser.getDefaultImageIndex(), msg.mUser.mImage);
                holder.icon.setText(msg.mUser.getVisualName());
                holder.icon.setObject(msg.mUser.mType, msg.mUser.mId);
                
                // Example: with mOwnerId 5 and mMasterId 7, an author with id 5 shows the owner
                // label, id 7 shows the master label, and any other id shows no badge.
                if(msg.mUser.mId == mOwnerId){
                    ((TextView)holder.master).setText(R.string.tagin_owner);
                    holder.master.setVisibility(View.VISIBLE);
                }
                else if(msg.mUser.mId == mMasterId){
                    ((TextView)holder.master).setText(R.string.tagin_master);
                    holder.master.setVisibility(View.VISIBLE);
                }
                else holder.master.setVisibility(View.GONE);
                
                holder.icon.setVisibility(View.VISIBLE);
                
            }else{
                // A message without an author gets the same cleared, hidden icon as on user
                // boards.
                holder.master.setVisibility(View.GONE);
                holder.icon.setImageUrl(null);
                holder.icon.setText("");
                holder.icon.setObject(null, 0);
                holder.icon.setVisibility(View.GONE);
            }
        }
        
        // The object's tag title is set here first and may be replaced by the message's own tag
        // below.
        if(msg.mObject != null){
            if(msg.mObject.mTagTitle != null){
                holder.tagTitle.setText(msg.mObject.mTagTitle);
                holder.tagTitle.setVisibility(View.VISIBLE);
            }else
                holder.tagTitle.setVisibility(View.GONE);
            
            holder.name.setText(msg.mObject.mName);
        }else{
            holder.tagTitle.setVisibility(View.GONE);
            holder.name.setText(null);
        }
        
        String tag = null;
        String content = msg.mContent;
        
        if(msg.mTag != null){
            tag = msg.mTag.mName;
        }
        
        // A non-empty tag replaces the tag title. When the message also has no text, the tag is
        // additionally shown as a sentence with the quoted tag coloured inside it.
        if((tag != null && tag.length() != 0)){
            if(msg.mContent == null || msg.mContent.length() == 0){
                // content가 없는데 tag만 있는 경우.
                SpannableString str = new SpannableString(mContext.getString(R.string.tagin_tagin_with_tag, tag));
                // The colour span covers the tag together with its surrounding double quotes.
                String spanStr = "\"" + tag + "\"";
                SpannableStringUtil.setColorSpan(str, spanStr, 0xff78c316);
                
                holder.tagMsg.setText(str);
                holder.tagMsg.setVisibility(View.VISIBLE);
            }
            else{
                holder.tagMsg.setVisibility(View.GONE);
            }
            
            holder.tagTitle.setText(tag);
            holder.tagTitle.setVisibility(View.VISIBLE);
        }
        else{
            holder.tagMsg.setVisibility(View.GONE);
            // Without a tag, the title keeps the object's value set above and is hidden only when
            // there is no object title.
            if(msg.mObject == null || msg.mObject.mTagTitle == null)
                holder.tagTitle.setVisibility(View.GONE);
            
        }
        
        if(content != null){
            // Font size is reapplied on every bind, so rows follow the current value from
            // ViewUtil.getMessageFontSize.
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ViewUtil.getMessageFontSize());
            holder.content.setTextMessage(content);
            holder.content.setVisibility(View.VISIBLE);
        }
        else{
            holder.content.setText("");
            holder.content.setVisibility(View.GONE);
        }
        
        if(msg.mLink != null){
            holder.link.setVisibility(View.VISIBLE);
        }
        else{
            holder.link.setVisibility(View.GONE);
        }
        
        if(mTimeStampType == TIME_STAMP_ORDER_TIME)
            holder.time.setText(DateUtil.getDateStringFromNow(mContext.getResources(), msg.mUpdateTimeByOrder));
        else
            holder.time.setText(DateUtil.getDateStringFromNow(mContext.getResources(), msg.mUpdateTime));

        // Each count is shown only when it is non-zero. Example: 3 replies and 0 likes shows the
        // reply group, hides the like group and the dummy view between them, and keeps the count
        // container visible.
        if(msg.mCommentCount != 0){
            holder.reply.setText(""+msg.mCommentCount);
            holder.replyIcon.setVisibility(View.VISIBLE);
            holder.reply.setVisibility(View.VISIBLE);
        }
        else{
            holder.replyIcon.setVisibility(View.GONE);
            holder.reply.setVisibility(View.GONE);
        }
        
        if(msg.mLikeCount != 0){
            holder.like.setText("" + msg.mLikeCount);
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.like.setVisibility(View.VISIBLE);
        }
        else{
            holder.likeIcon.setVisibility(View.GONE);
            holder.like.setVisibility(View.GONE);
        }
        
        if(msg.mCommentCount != 0 && msg.mLikeCount != 0){
            holder.dummy.setVisibility(View.VISIBLE);
        }
        else{
            holder.dummy.setVisibility(View.GONE);
        }
        
        // The whole count container is hidden only when both counts are zero.
        if(msg.mCommentCount == 0 && msg.mLikeCount == 0){
            holder.count.setVisibility(View.GONE);
        }
        else{
            holder.count.setVisibility(View.VISIBLE);
        }
        
        // Setting a null bitmap clears any stamp left from a recycled row.
        if(msg.mStampImage != null)
            holder.stamp.setImageUrl(msg.mStampImage, 2);
        else
            holder.stamp.setImageBitmap(null);
        
        // An empty image string counts as no image.
        if(msg.mImage != null && msg.mImage.length() != 0){
            holder.image.setImageUrl(msg.mImage, 4);
            holder.image.setVisibility(View.VISIBLE);
        }
        else{
            holder.image.setImageBitmap(null);
            holder.image.setVisibility(View.GONE);
        }
        
        // Both positions must be refreshed on every bind, because the click handlers created at
        // inflation read them.
        holder.link.setTag(position);
        holder.index = position;
        
        // Relies on the layout's root view being a MsgItemBgView, which receives the object's
        // name, its tag title and the message id.
        if(msg.mObject != null ){
            MsgItemBgView bg = (MsgItemBgView) convertView;
            bg.setMsgId(msg.mObject.getName(), msg.mObject.mTagTitle, msg.mId);
        }
        
        return convertView;
    }

}
