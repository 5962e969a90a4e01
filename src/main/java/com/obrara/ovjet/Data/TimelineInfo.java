/*
 * Turns one parsed timeline entry from the server into the flat list of TimelineItem rows a list
 * view shows. getTimelineItems builds a main item from the entry's own fields and puts it first.
 * When the entry type carries a list, it then adds one sub item per mList element.
 * checkHasListAndListItemType stores the sub item kind in mListItemType, and checkClickAction
 * reads that field back, so the type check must run before any sub item is made. Each item also
 * gets its date strings, an own-or-friend flag and a click action chosen from the entry type.
 */
package com.obrara.ovjet.data;

import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.util.geo.GeoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TimelineInfo extends ParsableData {
    public static final String TAG = TimelineInfo.class.getSimpleName();

    /*
     * StampHere타입 (Local)
     */
    public static final String TYPE_MAKE_OBJECT = "make_object";
    public static final String TYPE_BECOME_MASTER = "become_master";
    public static final String TYPE_BECOME_OWNER = "become_owner";
    
    /*
     * MyStampHere타입 (Local)
     */
	public static final String TYPE_REQUEST_REGISTER_OBJECT = "request_register_object"; 
	public static final String TYPE_VERIFIED_REGISTER_OBJECT = "verified_register_object";
	public static final String TYPE_REJECT_REGISTER_OBJECT = "reject_register_object";
	public static final String TYPE_CANCEL_REGISTER_OBJECT = "cancel_register_object";
	
	/*
	 * FriendsStampHere (서버)
	 */
    public static final String TYPE_ADD_FRIENDS = "add_friends";
    public static final String TYPE_INVITE_FRIENDS = "invite_friends";
    public static final String TYPE_ADD_STAMP = "add_stamp";
    
    /*
     * FriendOverviewStampHere (서버)
     */
    public static final String TYPE_BECOME_FRIEND_MASTER = "become_friend_master";
    public static final String TYPE_BECOME_FRIEND_OWNER = "become_friend_owner";
    
    /*
     * FriendProfileStampHere (서버)
     */
    public static final String TYPE_TAG_TO_FRIEND = "tag_to_friend";
    public static final String TYPE_COMMENT_TO_FRIEND = "comment_to_friend";
    public static final String TYPE_EDIT_FRIEND_PROFILE = "edit_friend_profile";
    public static final String TYPE_EDIT_FRIEND_SERVICE = "edit_friend_service";

    /*
     * HashTag Snp (서버)
     */
    public static final String TYPE_TAG_TO_ME = "tag_to_me";
    
    /*
     * My Home Timeline (서버) 
     */
    public static final String TYPE_COMMENT_TO_MY_TAGIN = "comment_to_my_tagin";
    public static final String TYPE_COMMENT_TO_OTHERS = "comment_to_others";
    public static final String TYPE_ADD_TAGIN = "add_tagin";
       
    /*
     * A Stamp Timeline (서버)
     */
    public static final String TYPE_COMMENT_TO_FRIEND_TAGIN = "comment_to_friend_tagin";
    public static final String TYPE_ADD_FRIEND_TAGIN = "add_friend_tagin";

    /*
     * Stamp Timeline 
     */
    public static final String TYPE_CMMET_MY_ONCE = "comment_my_once";
    public static final String TYPE_CMMET_MY_ALL = "comment_my_all";
    public static final String TYPE_CMMET_OTHERS_MY_ONCE = "comment_others_my_once";
    public static final String TYPE_CMMET_OTHERS_MY_ALL = "comment_others_my_all";
    public static final String TYPE_CMMET_ALL = "comment_all";
    
    
    /**
     * This entry type is matched case-insensitively against the TYPE_ constants and decides the
     * sub item kind, click action and ownership flag of every item built from this entry.
     */
    @InjectJson("type")
    
    public String     mType;

    // 태그인 정보 
    @InjectJson("object")
    public TimelineObject    mObject;

    @InjectJson("user")
    public TimelineObject    mUser;
    
    @InjectJson("tag_info")
    public TimelineObject    mTagInfo; // 업장 정보
    
    @InjectJson("comment_type")
    public String    mCommentType; // 코멘트 타입 (img, video, text) 

    @InjectJson("comment_desc")
    public String    mCommentDesc; // 코멘트 설명
    
    @InjectJson("action")
    public ClickAction  mAction;

    /**
     * These elements become sub items. Their kind comes from mType for the whole entry, not from
     * each element.
     */
    @InjectJson("list")
    public ArrayList<TimelineObject> mList;

    @InjectJson("tagin_info")
    public TagInMessage mTaginInfo;

    @InjectJson("reject_desc")
    public String mEtcStr; // 리젝트 사유가 여기에  
    
    @InjectJson("time")
    public Date mDate;

    /**
     * Holds the last result of DateUtil for mDate; makeTimeStrings overwrites it on every call.
     */
    ArrayList<String> mDates;
    
    
    @InjectJson("sec")
    public long mSec;

    /**
     * This field is not filled from JSON. It is set only by checkHasListAndListItemType and read
     * by getTimelineItems and checkClickAction.
     */
    public String mListItemType;

    
    @Override
    protected boolean parseDetail(String field, JsonParser jp) throws IOException {
        if (jp.getCurrentToken() == JsonToken.VALUE_NULL) {
        }
        // Returns false for every field without reading the parser.
        return false;
    }
    
    // 1. List아이템이 있는 경우 --> List 아이템 만큼 만들기 
    // 2. 없는 경우 메인 아이템만 사용
    public ArrayList<TimelineItem> getTimelineItems() {
        // The main item is always first, and sub items follow in mList order. For example, an
        // add_friends entry with three users yields four items.
        ArrayList<TimelineItem> timelineItems = new ArrayList<TimelineItem>();

        TimelineItem mainItem = makeMainTypeItem();
        timelineItems.add(mainItem);

        String type = mType;
        // Besides giving an answer, this call sets mListItemType, which the loop and
        // checkClickAction rely on. It runs after makeMainTypeItem, which works only because a
        // main item's action never reads that field.
        if (checkHasListAndListItemType(type)) {
            if (mList != null && mList.size() > 0) {
                mainItem.mHasSubItem = true;
                // subIndex moves in step with counter. With three elements, index 0 is marked
                // first and index 2 equals lastIndex and is marked last; a single element is both
                // first and last.
                int lastIndex = mList.size() - 1;
                TimelineItem subItem = null;
                int subIndex = 0;
                TimelineObject obj = null;
                
                int counter = 0;
                for (counter = 0; counter < mList.size() ; counter++) {
                    obj = mList.get(counter);
                    if ("subTypeTaginObj".equalsIgnoreCase(mListItemType)) {
                        subItem = makeSubTypeObj(obj, subIndex, lastIndex);
                        timelineItems.add(subItem);
                    } else if ("subTypeTaginUser".equalsIgnoreCase(mListItemType)) {
                        subItem = makeSubTypeUser(obj, subIndex, lastIndex);
                        timelineItems.add(subItem);
                    } else if ("subTypeTaginStamp".equalsIgnoreCase(mListItemType)) {
                        subItem = makeSubTypeStamp(obj, subIndex, lastIndex);
                        timelineItems.add(subItem);
                    } else if ("subTypeTaginInvite".equalsIgnoreCase(mListItemType)) {
                        subItem = makeSubTypeInvite(obj, subIndex, lastIndex);
                        timelineItems.add(subItem);
                    } else {
                        ToastManager.getInstance().showAdminToast("subT" + mListItemType, 0);
                    }
                    subIndex++;
                }
            }
        }
        
        if (timelineItems.size() <= 0) {
            timelineItems = null;
        }
        
        return timelineItems;
    }
    
    /**
     * Copies the entry's own user, object, tag info and comment fields into an item whose
     * mSubListType is null, so isSubType reports false and checkClickAction takes its main branch.
     */
    private TimelineItem makeMainTypeItem() {
        TimelineItem item = new TimelineItem();
        item.mType = mType;
        item.mSubListType = null;
        makeTimeStrings(mDate, item);

        item.mCommentType = mCommentType;
        item.mCommentDecs = mCommentDesc;
        
        item.mUser = mUser;
        item.mObject = mObject;
        item.mTagInfo = mTagInfo;
        
        if (mTaginInfo != null) {
            item.mTaginInfo = mTaginInfo;
        }
        
        item.mIsMyItem = checkMyItem(mType);
        // This must run after mType and mSubListType are set, because the action is chosen from
        // both.
        item.mAction = checkClickAction(item);
        // An empty or null reject reason leaves the item's default empty string in place.
        if (mEtcStr != null && mEtcStr.length() > 0) {
            item.mEtcStr = mEtcStr;
        }
 
        // The distance from the current location is stored on the tag-in object itself, not on the
        // item. A location object is preferred; plain coordinates are used only when both are
        // above zero, so zero or negative values leave the distance unset.
        if (mTaginInfo != null && mTaginInfo.mObject != null) {
            if (mTaginInfo.mObject.mLoc != null) {
                mTaginInfo.mObject.mDistance = GeoUtils.distanceWithCurLocMetre(mTaginInfo.mObject.mLoc.mLat, mTaginInfo.mObject.mLoc.mLong);
            } else if (mTaginInfo.mObject.mLat > 0 && mTaginInfo.mObject.mLong > 0) {
                mTaginInfo.mObject.mDistance = GeoUtils.distanceWithCurLocMetre(mTaginInfo.mObject.mLat, mTaginInfo.mObject.mLong);
            }
        }

        return item;
    }
    
    /**
     * Builds an object sub item and copies the element's own type to mSubObjectType. mSubListData
     * must be set before checkClickAction runs, because that method reads its id.
     */
    private TimelineItem makeSubTypeObj(TimelineObject obj, int curr, int last) {
        TimelineItem item = new TimelineItem();
        item.mType = mType;
        item.mSubListType = TimelineItem.S_TYPE_OBJECT;
        item.mSubObjectType = obj.mType;

        makeTimeStrings(mDate, item);
        
        item.mCommentType = mCommentType;
        item.mCommentDecs = mCommentDesc;
        item.mSubListData = obj;
        if (curr == 0) {
            item.mIsSubListFirst = true;
        }
        if (curr == last) {
            item.mIsSubListLast = true;
        }
        item.mIsMyItem = checkMyItem(mType);
        item.mAction = checkClickAction(item);
        
        return item;
    }

    /**
     * A user sub item shares the entry's type, time and comment, and points at the list element
     * for both its data and its move_to_user target.
     */
    private TimelineItem makeSubTypeUser(TimelineObject obj, int curr, int last) {
        TimelineItem item = new TimelineItem();
        item.mType = mType; 
        item.mSubListType = TimelineItem.S_TYPE_USER;
        makeTimeStrings(mDate, item);

        item.mCommentType = mCommentType;
        item.mCommentDecs = mCommentDesc;

        item.mSubListData = obj;
        if (curr == 0) {
            item.mIsSubListFirst = true;
        }
        if (curr == last) {
            item.mIsSubListLast = true;
        }
        item.mSubListData = obj;
        item.mIsMyItem = checkMyItem(mType);
        item.mAction = checkClickAction(item);

        return item;
    }
    
    /**
     * A stamp sub item gets a move_to_stamp action with no parameter, so the element's id is not
     * carried in the action.
     */
    private TimelineItem makeSubTypeStamp(TimelineObject obj, int curr, int last) {
        TimelineItem item = new TimelineItem();

        item.mType = mType;
        item.mSubListType = TimelineItem.S_TYPE_STAMP;
        makeTimeStrings(mDate, item);

        item.mCommentType = mCommentType;
        item.mCommentDecs = mCommentDesc;

        if (curr == 0) {
            item.mIsSubListFirst = true;
        }
        if (curr == last) {
            item.mIsSubListLast = true;
        }
        item.mSubListData = obj;
        item.mIsMyItem = checkMyItem(mType);
        item.mAction = checkClickAction(item);

        return item;
    }
    
    /**
     * Copies the element's type into mSubInviteType. The action ends up null, because the entry
     * type for invite sub items is invite_friends.
     */
    private TimelineItem makeSubTypeInvite(TimelineObject obj, int curr, int last) {
        TimelineItem item = new TimelineItem();

        item.mType = mType;
        item.mSubListType = TimelineItem.S_TYPE_INVITE;
        item.mSubInviteType = obj.mType;
        makeTimeStrings(mDate, item);

        item.mCommentType = mCommentType;
        item.mCommentDecs = mCommentDesc;

        if (curr == 0) {
            item.mIsSubListFirst = true;
        }
        if (curr == last) {
            item.mIsSubListLast = true;
        }
        item.mSubListData = obj;
        item.mIsMyItem = checkMyItem(mType);
        item.mAction = checkClickAction(item);

        return item;
    }
    
    
    // 1. sub 아이템이 없는 것들  : false
    // 2. sub 아이템이 있는 것들 : true, mListItemType 세팅
    private boolean checkHasListAndListItemType(String type) {
        // Starts as true so each matching branch only has to set the kind; the final branch clears
        // it.
        boolean result = true;

        // 리스트형
        if ("add_follow_object".equalsIgnoreCase(type)
                || "become_master".equalsIgnoreCase(type)
                || "become_owner".equalsIgnoreCase(type)
                || "make_object".equalsIgnoreCase(type)
                || "become_friend_master".equalsIgnoreCase(type)
                || "become_friend_owner".equalsIgnoreCase(type)
                || "request_register_object".equalsIgnoreCase(type)) { 
            // Comparison ignores case, and a null type matches nothing, so null reaches the final
            // branch and produces no sub items.
            mListItemType = "subTypeTaginObj";
        } else if ("add_friends".equalsIgnoreCase(type)) {
            mListItemType = "subTypeTaginUser";
        } else if ("add_stamp".equalsIgnoreCase(type)) {
            mListItemType = "subTypeTaginStamp";
        } else if ("invite_friends".equalsIgnoreCase(type)) {
            mListItemType = "subTypeTaginInvite";
        } else {
            result = false;

        }

        return result; 
    }

    
    // 클릭 시에 어떻게 할 것인가?
    private ClickAction checkClickAction(TimelineItem item) {
        ClickAction action = new ClickAction();
        // sub 아이템과 main 아이템 구분 동작 구분
        if ("invite_friends".equalsIgnoreCase(item.mType)) {
            // invite_friends is checked first, so both its main item and its sub items get no
            // action.
            action = null;
        } else if (item.isSubType()) {
            if ("subTypeTaginObj".equalsIgnoreCase(mListItemType)) {
                action.mActionType = "move_to_object";
                // This needs mSubListData already set on the item, since its id becomes the
                // parameter.
                action.mParam1 = String.valueOf(item.mSubListData.mId);
            } else if ("subTypeTaginUser".equalsIgnoreCase(mListItemType)) {
                action.mActionType = "move_to_user";
                action.mParam1 = String.valueOf(item.mSubListData.mId);
            } else if ("subTypeTaginStamp".equalsIgnoreCase(mListItemType)) {
                action.mActionType = "move_to_stamp";
            } else if ("subTypeTaginInvite".equalsIgnoreCase(mListItemType)) {
                action = null;
            }
        } else {
            // 1. 승격 타입
            // 2. 나머지...
            if (!("become_owner".equalsIgnoreCase(item.mType)) && 
                    !("become_master".equalsIgnoreCase(item.mType)) &&
                    !("become_friend_owner".equalsIgnoreCase(item.mType))
                    && !("become_friend_master".equalsIgnoreCase(item.mType))
                    && !("add_follow_object".equalsIgnoreCase(item.mType))
                    && !("make_object".equalsIgnoreCase(item.mType))
                    && !("add_stamp".equalsIgnoreCase(item.mType))) {
                // Only main items whose type is outside this promotion and list set keep the
                // server-sent action. For example, a comment_to_others entry returns mAction,
                // while a make_object entry returns null.
                action = mAction;
            } else {
                action = null;
            }
        }
        return action;
    }
    
    private boolean checkMyItem(String type) {
        // Every type except the six friend types below counts as the user's own, including a null
        // type, because equalsIgnoreCase returns false for null.
        boolean result = true;
        if ("add_friend_tagin".equalsIgnoreCase(type)) {
            result = false;
        } else if ("comment_to_friend_tagin".equalsIgnoreCase(type)) {
            result = false;
        } else if ("edit_friend_profile".equalsIgnoreCase(type)) {
            result = false;
        } else if ("edit_friend_service".equalsIgnoreCase(type)) {
            result = false;
        } else if ("become_friend_master".equalsIgnoreCase(type)) {
            result = false;
        } else if ("become_friend_owner".equalsIgnoreCase(type)) {
            result = false;
        }
       
        return result;
    }

    /**
     * Fills the item's three time strings. Callers pass mDate, the argument is only tested for
     * null, and the strings are built from mDate.
     */
    private void makeTimeStrings(Date date, TimelineItem item) {
        if (date != null) {
            mDates = DateUtil.getDateTimeStringForTimeline(mDate);
            // At least three entries are needed. Fewer entries leave all three strings empty, and
            // so does a null date.
            if (mDates != null && mDates.size() > 2) {
                item.mYearMonth = mDates.get(0);
                item.mDay = mDates.get(1);
                // The Korean morning and afternoon markers in the third entry are replaced with am
                // and pm. If neither marker appears, mTime keeps its earlier value, which is null
                // on a new item.
                if (mDates.get(2).contains("오전")) {
                    item.mTime = mDates.get(2).replace("오전", "am");
                } else if (mDates.get(2).contains("오후")) {
                    item.mTime = mDates.get(2).replace("오후", "pm");
                }
            } else {
                item.mYearMonth = "";
                item.mDay = "";
                item.mTime = "";
            }

        } else {
            item.mYearMonth = "";
            item.mDay = "";
            item.mTime = "";
        }
    }

}
