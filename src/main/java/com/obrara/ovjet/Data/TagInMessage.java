/*
 * A tag-in post record, filled from JSON through the InjectJson fields plus parseDetail for the
 * nested "object" and "user" entries. It is passed between Android components as a Parcelable and
 * listed by id and two sort keys. getActions builds the menu entries for a post, and stuffView
 * binds the post onto a list-item view. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them, or every later field is read from the wrong position.
 */
package com.obrara.ovjet.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.LinkUtil;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.DownloadImageView;
import com.obrara.ovjet.widget.MessageTextView;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

public class TagInMessage extends ParsableData implements ListUpdateManager.ListDataInterface, Parcelable {

	@InjectJson("client") public String mClient;
	@InjectJson("provider") public String mProvider;
	@InjectJson("create_time") public Date mCreateTime;
	@InjectJson("order_time") public Date mUpdateTimeByOrder;
	@InjectJson("order_sec") public long mSortTimeByOrder;
	@InjectJson("sorting_time") public Date mUpdateTime;
	@InjectJson("sorting_sec") public long mSortTime;
	@InjectJson("create_sec") public long mCreateSec;
	@InjectJson("from") public String mFrom;
	@InjectJson("stamp_id") public int mStampId;
	@InjectJson("stamp_image") public String mStampImage;
	@InjectJson("tag") public Tag mTag;
	@InjectJson("link") public String mLink;
	@InjectJson("biz_campaign_id") public String mCampaignId;
	@InjectJson("end_of_list") public boolean mEndOfList;
	
	@InjectJson("tagin_id") public String mId;
	@InjectJson("content") public String mContent;
	@InjectJson("image") public String mImage;
	@InjectJson("url") public String m3partyUrl;
	/**
	 * These two have no InjectJson name; only parseDetail and the Parcel constructor set them, so
	 * either may be null when the source had no such entry.
	 */
	public ObjectBriefInfo mObject;
	public ObjectBriefInfo mUser;
	@InjectJson("comments") public ArrayList<TaginComment> mCommentList = new ArrayList<TaginComment>();
	@InjectJson("like") public ArrayList<LikeInfo> mLikeUserList = new ArrayList<LikeInfo>();
	@InjectJson("liked") public boolean mLiked = false;
	@InjectJson("like_count") public int mLikeCount;
	@InjectJson("comments_count") public int mCommentCount;

	/**
	 * Returns true only for "object" or "user" (matched ignoring case), after a fresh
	 * ObjectBriefInfo has consumed that value from the parser; any other field name returns false
	 * and nothing is read.
	 */
	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp)
			throws IOException {
		boolean ret = false;
		if(fieldName.equalsIgnoreCase("object")) {
			mObject = new ObjectBriefInfo("object");
			mObject.parse(jp);
			ret = true;
		} else if(fieldName.equalsIgnoreCase("user")) {
			mUser = new ObjectBriefInfo("user");
			mUser.parse(jp);
			ret = true;
		}
		return ret;
	}

	@Override
	public String getId() {
		return mId;
	}

	/**
	 * List key taken from "sorting_sec"; getSortTimeCustomOrder below gives the "order_sec" key
	 * for the custom ordering instead.
	 */
	@Override
	public long getSortTime() {
		return mSortTime;
	}
	
	@Override
	public long getSortTimeCustomOrder() {
		return mSortTimeByOrder;
	}	
	
	/**
	 * Builds the menu entries in a fixed order: thread, object, user, the post link, one per web
	 * URL in the content, then delete or report. replyTarget drops the first three and enables the
	 * last one.
	 */
	public ArrayList<MessageAction> getActions(Context ctx, boolean replyTarget) {
		ArrayList<MessageAction> actionList = new ArrayList<MessageAction>();
		// The loop body runs once; it is a block that can be left with break, so the delete/report
		// step is skipped when it does not apply.
		while(true) {
			MessageAction action;
			if(!replyTarget) {
				action = new MessageAction();
				action.action = 3;
				action.param = this.mId;
				action.name = ctx.getString(R.string.common_thread);
				actionList.add(action);
			}
			if(!replyTarget && this.mObject != null) {
				action = new MessageAction();
				action.action = 1;
				action.type = this.mObject.mType;
				action.id = this.mObject.mId;
				String name = this.mObject.getVisualName();
				// The object label keeps at most 10 characters (a 14-character name becomes its
				// first 10), while the user label below keeps up to 15.
				if(name.length() > 10) {
					name = name.substring(0, 10);
				}
				action.name = name;
				actionList.add(action);
			}
			if(!replyTarget && this.mUser != null) {
				action = new MessageAction();
				action.action = 1;
				action.type = this.mUser.mType;
				action.id = this.mUser.mId;
				String name = this.mUser.getVisualName();				
				
				if(name.length() > 15) {
					name = name.substring(0, 15);
				}
				action.name = name;
				actionList.add(action);
			}
			if(this.mLink != null) {
				action = new MessageAction();
				action.action = 2;
				action.param = this.mLink;
				action.name = ctx.getString(R.string.etc_link);
				action.campaignId = this.mCampaignId;
				actionList.add(action);
			}
			// Linkify marks web URLs in a copy of the content, and each URLSpan becomes a code 2
			// entry whose param keeps the full URL.
			if(this.mContent != null) {
				SpannableString spannableString = new SpannableString(this.mContent);
				Linkify.addLinks(spannableString, Linkify.WEB_URLS);
				URLSpan[] spans = spannableString.getSpans(0,spannableString.length(), URLSpan.class);
				for(URLSpan span : spans) {
					String url = span.getURL();
					action = new MessageAction();
					action.action = 2;
					action.param = url;
					if(url.startsWith("http://")) {
						url = url.substring("http://".length(), url.length());
					}
					if(url.length() > 15) {
						url = url.substring(0, 15);
					}
					action.name = url;
					actionList.add(action);
				}
			}
			// Delete or report is offered only for a reply target with a known user; otherwise the
			// list ends here.
			if(!replyTarget || this.mUser == null) {
				break;
			}
			UserInfo user = UserInfo.getInstance();
			// Posts by the signed-in user get the delete entry (code 5); anyone else's get the
			// report entry (code 4). Both carry the post id.
			if(this.mUser.mId == user.getUserId()) {
				action = new MessageAction();
				action.action = 5;
				action.param = mId;
				action.name = ctx.getString(R.string.common_delete);
				actionList.add(action);
			} else {
				action = new MessageAction();
				action.action = 4;
				action.param = this.mId;
				action.name = ctx.getString(R.string.common_report);
				actionList.add(action);
			}
			break;
		}
		return actionList;
	}

	/**
	 * Fills a list-item view from this post. Most elements are set in both the shown and the
	 * hidden branch, so the result does not rest on what the view held before. boardType 3 hides
	 * the author icon, and boardType 4 uses the create time, hides Name and TagTitle and sizes the
	 * image to a fixed box.
	 */
	public void stuffView(Resources res, int boardType, ViewGroup msgItemView, int masterId, int ownerId, boolean popular) {		
		String tag = null;
		String content = this.mContent;
		if(boardType == 3) {
			((ProfileImageView) msgItemView.findViewById(R.id.Icon)).setImageUrl(null);
			((ProfileImageView) msgItemView.findViewById(R.id.Icon)).setText("");
			((ProfileImageView) msgItemView.findViewById(R.id.Icon)).setVisibility(View.GONE);
			msgItemView.findViewById(R.id.Master).setVisibility(View.GONE);
		} else if (this.mUser == null) {
			((ProfileImageView) msgItemView.findViewById(R.id.Icon)).setImageUrl(null);
			((ProfileImageView) msgItemView.findViewById(R.id.Icon)).setText("");
			msgItemView.findViewById(R.id.Master).setVisibility(View.GONE);
		} else {
			((ProfileImageView) msgItemView.findViewById(R.id.Icon)).setImageUrl(mUser.getDefaultImageIndex(), mUser.mImage);
			((ProfileImageView) msgItemView.findViewById(R.id.Icon)).setText(mUser.getVisualName());
			((ProfileImageView) msgItemView.findViewById(R.id.Icon)).setObject("user", this.mUser.mId);
			// Owner is tested before master, so a user id equal to both ownerId and masterId shows
			// the owner label.
			if (this.mUser.mId == ownerId) {
				msgItemView.findViewById(R.id.Master).setVisibility(View.VISIBLE);
				((TextView) msgItemView.findViewById(R.id.Master)).setText(R.string.tagin_owner);
			} else if(this.mUser.mId == masterId) {
				msgItemView.findViewById(R.id.Master).setVisibility(View.VISIBLE);
				((TextView) msgItemView.findViewById(R.id.Master)).setText(R.string.tagin_master);				
			} else {
				msgItemView.findViewById(R.id.Master).setVisibility(View.GONE);
			}
		}
		// The listener reads the URL from the view's tag at click time, so it relies on
		// setTag(mLink) further down having run for this post.
		msgItemView.findViewById(R.id.Link).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = (String) v.getTag();
				LinkUtil.openUrl(v.getContext(), url);
			}
		});
		if(this.mTag != null) {
			tag = this.mTag.mName;
		}
		if(this.mObject != null) {
			((TextView) msgItemView.findViewById(R.id.Name)).setText(this.mObject.mName);
		} else {
			((TextView) msgItemView.findViewById(R.id.Name)).setText(null);
		}
		// The "with tag" line is shown only when the post has no content text; TagTitle shows the
		// tag name either way.
		if(tag != null) {
			if (this.mContent == null || this.mContent.length() == 0) {
				SpannableString str = new SpannableString(res.getString(R.string.tagin_tagin_with_tag, tag));
				String spanStr = "\"" + tag + "\"";
				// Colours the quoted tag inside the formatted resource string, so the string
				// resource must contain the tag in double quotes for the span to match.
				SpannableStringUtil.setColorSpan(str, spanStr, 0xFF78C316);
				((TextView) msgItemView.findViewById(R.id.Tag)).setText(str);
				((TextView) msgItemView.findViewById(R.id.Tag)).setVisibility(View.VISIBLE);
			} else {
				((TextView) msgItemView.findViewById(R.id.Tag)).setVisibility(View.GONE);				
			}
			((TextView) msgItemView.findViewById(R.id.TagTitle)).setText(tag);
			((TextView) msgItemView.findViewById(R.id.TagTitle)).setVisibility(View.VISIBLE);							
		} else {
			((TextView) msgItemView.findViewById(R.id.Tag)).setVisibility(View.GONE);
			((TextView) msgItemView.findViewById(R.id.TagTitle)).setVisibility(View.GONE);			
		}
		// Null content makes the text view INVISIBLE, keeping its space, unlike the GONE used
		// elsewhere; an empty non-null string is still shown.
		if(content != null) {
			((TextView) msgItemView.findViewById(R.id.Content)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, ViewUtil.getMessageFontSize());
			((MessageTextView) msgItemView.findViewById(R.id.Content)).setTextMessage(content);
			((TextView) msgItemView.findViewById(R.id.Content)).setVisibility(View.VISIBLE);
		} else {
			((TextView) msgItemView.findViewById(R.id.Content)).setVisibility(View.INVISIBLE);
		}
		if(this.mLink != null) {
			msgItemView.findViewById(R.id.Link).setVisibility(View.VISIBLE);
			msgItemView.findViewById(R.id.Link).setTag(mLink);
		} else {
			msgItemView.findViewById(R.id.Link).setVisibility(View.GONE);
		}
		// boardType 4 shows the age since creation; other boards show the age since sorting_time.
		if(boardType == 4) {
			((TextView) msgItemView.findViewById(R.id.Time)).setText(DateUtil.getDateStringFromNow(res, this.mCreateTime));
		} else {
			((TextView) msgItemView.findViewById(R.id.Time)).setText(DateUtil.getDateStringFromNow(res, this.mUpdateTime));
		}
		((TextView) msgItemView.findViewById(R.id.Reply)).setText("" + mCommentCount);
		((TextView) msgItemView.findViewById(R.id.Like)).setText("" + mLikeCount);
		TextView replyTv = (TextView) msgItemView.findViewById(R.id.Reply);
		TextView likeTv = (TextView) msgItemView.findViewById(R.id.Like);
		View countView = msgItemView.findViewById(R.id.Count);
		View replyIcon = msgItemView.findViewById(R.id.ReplyIcon);
		View likeIcon = msgItemView.findViewById(R.id.LikeIcon);
		View dummy = msgItemView.findViewById(R.id.Dummy);
		// Each count and its icon are hidden at zero. The Dummy spacer appears only when both
		// counts are non-zero, and the Count row when either is: 2 comments and 0 likes shows the
		// reply pair and the row, but no like pair and no spacer.
		if(this.mCommentCount == 0) {
			replyIcon.setVisibility(View.GONE);
			replyTv.setVisibility(View.GONE);
		} else {
			replyTv.setText("" + mCommentCount);
			replyIcon.setVisibility(View.VISIBLE);
			replyTv.setVisibility(View.VISIBLE);
		}
		if(this.mLikeCount == 0) {
			likeIcon.setVisibility(View.GONE);
			likeTv.setVisibility(View.GONE);
		} else {
			likeTv.setText("" + mLikeCount);
			likeIcon.setVisibility(View.VISIBLE);
			likeTv.setVisibility(View.VISIBLE);
		}
		if(this.mCommentCount == 0 || this.mLikeCount == 0) {
			dummy.setVisibility(View.GONE);
		} else {
			dummy.setVisibility(View.VISIBLE);
		}
		if(this.mCommentCount != 0 || this.mLikeCount != 0) {
			countView.setVisibility(View.VISIBLE);
		} else {
			countView.setVisibility(View.GONE);			
		}
		// This overrides the Name and TagTitle visibility set above, so it has to stay after the
		// tag block.
		if(boardType == 4) {
			((TextView) msgItemView.findViewById(R.id.Name)).setVisibility(View.GONE);
			((TextView) msgItemView.findViewById(R.id.TagTitle)).setVisibility(View.GONE);			
		}
		if(popular) {
			msgItemView.findViewById(R.id.PopularIcon).setVisibility(View.VISIBLE);
		} else {
			msgItemView.findViewById(R.id.PopularIcon).setVisibility(View.GONE);
		}
		// A missing stamp clears the bitmap rather than leaving the previous image in the view.
		if(mStampImage != null) {
			((DownloadImageView) msgItemView.findViewById(R.id.Stamp)).setImageUrl(mStampImage, 4);
		} else {
			((DownloadImageView) msgItemView.findViewById(R.id.Stamp)).setImageBitmap(null);
		}
		// An empty string counts as no image. boardType 4 forces the layout to 300x100 dp and uses
		// display mode 3 with stretch mode 2.
		if(mImage != null && mImage.length() != 0) {
			msgItemView.findViewById(R.id.Image).setVisibility(View.VISIBLE);
			if(boardType == 4) {				
				((DownloadImageView) msgItemView.findViewById(R.id.Image)).getLayoutParams().width = DensityUtil.densityToPixel(res, 300.0F);
				((DownloadImageView) msgItemView.findViewById(R.id.Image)).getLayoutParams().height = DensityUtil.densityToPixel(res, 100.0F);
				((DownloadImageView) msgItemView.findViewById(R.id.Image)).setImageUrl(mImage, 3);
				((DownloadImageView) msgItemView.findViewById(R.id.Image)).setStretchable(2);				
			} else {
				((DownloadImageView) msgItemView.findViewById(R.id.Image)).setImageUrl(mImage, 4);
			}
		} else {
			((DownloadImageView) msgItemView.findViewById(R.id.Image)).setImageBitmap(null);
			msgItemView.findViewById(R.id.Image).setVisibility(View.GONE);
		}
	}

	/**
	 * Parcelable Method
	 */
	private TagInMessage(Parcel src) {
		// Reads in the same order writeToParcel writes. A Date written as 0 for null comes back as
		// Date(0), not null. Client, provider, create_sec and the url field are not in the parcel,
		// so they stay at their defaults after a round trip.
		super();

		mId = src.readString();
		mCreateTime = new Date(src.readLong());
		mUpdateTime = new Date(src.readLong());
		mSortTime = src.readLong();
		mUpdateTimeByOrder = new Date(src.readLong());
		mSortTimeByOrder = src.readLong();
		mFrom = src.readString();
		mStampId = src.readInt();
		mCommentCount = src.readInt();
		mLikeCount = src.readInt();
		mContent = src.readString();
		mTag = src.readParcelable(Tag.class.getClassLoader());
		mImage = src.readString();
		mCommentList = src.readArrayList(TaginComment.class.getClassLoader());
		mLikeUserList = src.readArrayList(LikeInfo.class.getClassLoader());
		// readValue returns the Boolean written by writeValue; it is unboxed here, so that slot
		// must hold a non-null Boolean.
		mLiked = (Boolean) src.readValue(Boolean.class.getClassLoader());
		mObject = src.readParcelable(ObjectBriefInfo.class.getClassLoader()); 
		mUser = src.readParcelable(ObjectBriefInfo.class.getClassLoader());
		mStampImage = src.readString();
		mLink = src.readString();
		mCampaignId = src.readString();
		mEndOfList = (Boolean)src.readValue(Boolean.class.getClassLoader());
	}
	
	/**
	 * Public no-argument constructor used before JSON parsing and by TaginObject.getMessage, which
	 * fills the fields directly.
	 */
	public TagInMessage() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android rebuilds instances through this creator, which delegates to the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<TagInMessage> CREATOR
    = new Parcelable.Creator<TagInMessage>() {

		@Override
		public TagInMessage createFromParcel(Parcel source) {
			return new TagInMessage(source);
		}

		@Override
		public TagInMessage[] newArray(int size) {
			return new TagInMessage[size];
		}
	};

	/**
	 * Null dates are written as 0L so each slot always holds a long and the reader stays aligned.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		if(mCreateTime != null) {
			dest.writeLong(mCreateTime.getTime());
		} else {
			dest.writeLong(0L);
		}
		if(mUpdateTime != null) {
			dest.writeLong(mUpdateTime.getTime());
		} else {
			dest.writeLong(0L);
		}
		dest.writeLong(mSortTime);		
		if(mUpdateTimeByOrder != null) {
			dest.writeLong(mUpdateTimeByOrder.getTime());
		} else {
			dest.writeLong(0L);
		}
		dest.writeLong(mSortTimeByOrder);
		
		dest.writeString(mFrom);
		dest.writeInt(mStampId);
		dest.writeInt(mCommentCount);
		dest.writeInt(mLikeCount);
		dest.writeString(mContent);
		// Nested parcelables are written with flags 0 and read back with their own class loaders
		// in the constructor.
		dest.writeParcelable(mTag, 0);
		dest.writeString(mImage);

		dest.writeList(mCommentList);
		dest.writeList(mLikeUserList);		
		dest.writeValue(mLiked);
		dest.writeParcelable(mObject, 0);
		dest.writeParcelable(mUser, 0);
		dest.writeString(mStampImage);
		dest.writeString(mLink);
		dest.writeString(mCampaignId);
		dest.writeValue(mEndOfList);
	}
}
