package com.obrara.ovjet.data;

public class TimelineItem {
    public String        mType;

    public boolean       mHasSubItem = false;

    public static final String O_TYPE_POI = "poi";

    public static final String O_TYPE_STAR = "star";

    public static final String I_TYPE_TWITTER = "twitter";

    public static final String I_TYPE_FACEBOOK = "facebook";

    public static final String I_TYPE_ME2DAY = "me2day";

    public static final String I_TYPE_CONTACT = "contact";

    /* sub list 세팅하기 
     * 없으면 null
     * 있으면 어떤 타입인지 세팅 (단일 타입)
     */
    public String              mSubListType;

    /**
     * These values equal the mListItemType strings that TimelineInfo sets and compares
     * case-insensitively. Keep both in step.
     */
    public static final String S_TYPE_OBJECT = "subTypeTaginObj";

    public static final String S_TYPE_STAMP  = "subTypeTaginStamp";

    public static final String S_TYPE_USER   = "subTypeTaginUser";
    
    public static final String S_TYPE_INVITE   = "subTypeTaginInvite";
    
    public String              mSubObjectType;
    
    public String              mSubInviteType; // me2day, contact 

    public String              mEtcStr         = "";

    // sub type에만 유효한 정보 (List에 포함되어 제공되는 정보 중 특정 아이템 선택한 정보)
    public TimelineObject      mSubListData;

    public TimelineObject      mUser;

    public String              mYearMonth;

    public String              mDay;

    public String              mTime;

    // 업장 설명..등.. 
    public TimelineObject      mTagInfo;

    public TimelineObject      mObject;

    // img, video, text
    public String              mCommentType;

    public String              mCommentDecs;

    // 클릭 시 동작 
    public ClickAction         mAction;

    // 제목을 위한 메시지 정보 태그 정보 
    public TagInMessage        mTaginInfo;

    /**
     * Set from the element's position in its list. A one-element list marks the item both first
     * and last.
     */
    public boolean             mIsSubListFirst = false;

    public boolean             mIsSubListLast  = false;

    public boolean             mIsMyItem       = false;

    public String              mTestStr        = "";

    public TimelineItem() {
    }
    
    /**
     * Sub items are the ones built from a list element. Main items have a null mSubListType, and
     * an empty string also counts as not a sub item.
     */
    public boolean isSubType() {
        boolean result = true;
        
        if (mSubListType == null || mSubListType.length() <= 0) {
            result = false;
        }
        
        return result;
    }
}
