/*
 * Models a user, place or other object received as JSON. Annotated fields take plain values, while
 * parseDetail handles the four image slots, the relation-object arrays and the nested tag-in
 * block. mType has no JSON key here, yet it drives the is* checks, the default image index and
 * isSameObject. getBriefInfo and getParcelableBaseObject copy the parsed state into
 * ObjectBriefInfo and ParcelableBaseObject. Static helpers classify type and relation strings
 * ignoring case, and they return false for null.
 */
package com.obrara.ovjet.data;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BaseObject extends ParsableData implements PreviewIconInterface,ActionInterface{
    public static final String RELATION_NONE = "none";
    public static final String RELATION_FOLLOW = "follow";
    public static final String RELATION_FRIEND = "friend";
    public static final String RELATION_FOLLOWED = "followed";
    
    public static final String SUB_TYPE_POI = "poi";
    public static final String SUB_TYPE_STAR = "star";

   
    public static final String TYPE_OBJECT ="object";
    public static final String TYPE_USER = "user";
    public static final String TYPE_TAGIN = "tagin";
    public static final String TYPE_PROMOTION = "promotion";
    
    
    public static final int PLANET_ID_START = 88;
    
    @InjectJson("id, object_id, user_id")
    public int mId;
    
    @InjectJson("object_type")
    public String mSubType; // poi, star
    
    @InjectJson("name, object_name")
    public String mName;
    /**
     * Slots 0 to 3 are filled by parseDetail from the keys image, image1, image2 and image3;
     * getImageUrl and getBriefInfo read only slot 0.
     */
    public String[] mImage = new String[4];
    @InjectJson("description")
    public String mDesc;

    @InjectJson("tag_title")
    public String mTagTitle;
    
    @InjectJson("relation")
    public String mRelation;

    @InjectJson("tagin_count")
    public int mMessageCount;
    
    @InjectJson("like_count")
    public int mLikeCount;
    
    @InjectJson("followed_count")
    public int mFollowerCount;
    
    @InjectJson("tag_count")
    public int mTagCount;
    
    @InjectJson("action")
    public ClickAction mAction;
    
    @InjectJson("lat")
    public float mLatitude;
    
    @InjectJson("long")
    public float mLongitude;
    
    @InjectJson("distance")
    public float mDistance;
    
    @InjectJson("category_id")
    public int category_id;

    @InjectJson("category_name")
    public String category_name;
    
    @InjectJson("category_image")
    public String category_image;
   
    @InjectJson("address1")
    public String address1;
    
    @InjectJson("address2")
    public String address2;
    
    @InjectJson("address3")
    public String address3;
    
    @InjectJson("last_address")
    public String last_address;
    
    @InjectJson("visit_count")
    public int mVisitCount;

    @InjectJson("suggest_reason")
    public String mSuggestReason;

    @InjectJson("events")
    public ArrayList<EventItem> mEvents;

    @InjectJson("star_id")
    public int mUserStarId;

    @InjectJson("star")
    public String mUserStarName;

    
    @InjectJson("biz_manager_id")
    public int mBizManagerId;

    @InjectJson("biz_dash_board")
    public boolean mBizDashboard;
    
    @InjectJson("campaign_id, biz_campaign_id")
    public String mBizCampaignId;
    
    @InjectJson("coupon")
    public boolean mCoupon;

    @InjectJson("badge")
    public String mBadge;
    
    @InjectJson("coupon_list")
    public ArrayList<Coupon> mCouponList;
    
    @InjectJson("biz_manager")
    public ObjectBriefInfo mBizManager; 
    
    @InjectJson("services")
    public ArrayList<ObjectService> mServiceList;
    
    /**
     * The master_rank, visit, users and objects arrays all append to this one list, each entry
     * tagged as a user or an object, and parsing never clears it.
     */
    public ArrayList<ObjectBriefInfo> mRelationObjects = new ArrayList<ObjectBriefInfo>(); // master_rank, visit, users, objects
    public ArrayList<TagInMessage> mRecentTagin = new ArrayList<TagInMessage>(); // 최근 태그인 목록
    public TagInMessage mPopularTagin;        
    
    /**
     * isUser, isObject, isPromotion, isTagin and isSameObject compare this value against the TYPE_
     * constants, ignoring case.
     */
    public String mType;
    
    public BaseObject() { }
    public BaseObject(String aName) {mName = aName;}
    
    public String getDescription() {
        return mDesc;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String getImageUrl() {
        return mImage[0];
    }

    @Override
    public String getVisualName() {
        return mName;
    }

    @Override
    public String getTagName() {
        return mTagTitle;
    }

    @Override
    public String getBadge() {
        // Takes the first case that applies: the explicit badge, then "coupon" when mCoupon is
        // set, then "ceo" when a campaign id exists, else null. For example, mBadge null, mCoupon
        // false and campaign "7" give "ceo".
        return (mBadge != null) ? mBadge : (mCoupon ? "coupon" : mBizCampaignId != null ? "ceo" : null);
    }
    
    public String getStringId(){return String.valueOf(mId);}

    @Override
    protected boolean parseDetail(String token, JsonParser jp) throws IOException {
        // A JSON null for any key is declined with false before any key is tested, so nulls never
        // overwrite the image slots or lists.
        if (jp.getCurrentToken() == JsonToken.VALUE_NULL) return false;
        if (token.equalsIgnoreCase("image")){
            String imageUrl = jp.getText();
            // An empty string is ignored, so the slot keeps its earlier value or null.
            if( imageUrl.length() != 0 ) mImage[0] = imageUrl;
            return true;
        }else if(token.equalsIgnoreCase("image1")) {
            String imageUrl = jp.getText();
            if( imageUrl.length() != 0 ) mImage[1] = imageUrl;
            return true;
        }else if(token.equalsIgnoreCase("image2")) {
            String imageUrl = jp.getText();
            if( imageUrl.length() != 0 ) mImage[2] = imageUrl;
            return true;
        }else if(token.equalsIgnoreCase("image3")) {
            String imageUrl = jp.getText();
            if( imageUrl.length() != 0 ) mImage[3] = imageUrl;
            return true;
        }else if (token.equalsIgnoreCase("master_rank")){
            String type = "user";
            // Expects the parser to sit on the array's start token. Each nextToken steps onto the
            // next element, which ObjectBriefInfo parses, until END_ARRAY; ranking entries are
            // always typed as users.
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                ObjectBriefInfo res = new ObjectBriefInfo(type);
                res.parse(jp);
                mRelationObjects.add(res);
            }
            return true;
        }else if (token.equalsIgnoreCase("visit") || token.equalsIgnoreCase("users") || token.equalsIgnoreCase("objects")){
            
            String type;
            // users entries become TYPE_USER, while visit and objects entries both become
            // TYPE_OBJECT.
            if( token.equalsIgnoreCase("users") ) type = TYPE_USER;
            else type = TYPE_OBJECT;
            
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                ObjectBriefInfo res = new ObjectBriefInfo(type);
                res.parse(jp);
                mRelationObjects.add(res);
            }
            return true;
        }else if (token.equalsIgnoreCase("tagin")) {
            // Walks the tagin object field by field: it reads the name, then nextToken moves onto
            // its value. popular_tagin is parsed as a single message and recent_tagin as an array
            // appended to mRecentTagin, and null values are stepped over.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String name = jp.getCurrentName();        
                if (jp.nextToken() != JsonToken.VALUE_NULL) {
                    if (name.equalsIgnoreCase("popular_tagin")){
                        mPopularTagin = new TagInMessage();
                        mPopularTagin.parse(jp);
                    }else if (name.equalsIgnoreCase("recent_tagin")) {
                        while (jp.nextToken() != JsonToken.END_ARRAY) {
                            TagInMessage res = new TagInMessage();
                            res.parse(jp);
                            mRecentTagin.add(res);
                        }   
                    }
                }        
            }
            return true;
        }
        return false;
    }

    @Override
    public ClickAction getAction() {
        return mAction;
    }
    
    public GeoPoint getLocation() {
        // GeoPoint takes integer microdegrees, so each coordinate is scaled by a million and
        // truncated; a latitude of 37.5 becomes 37500000.
        return new GeoPoint((int)(mLatitude * 1e6), (int)(mLongitude * 1e6));
    }
    
    public boolean isSameObject(String aType, int aId){
        // The type matches ignoring case and the ids must be equal; mType is the receiver of
        // equalsIgnoreCase, so it must be non-null.
        return mType.equalsIgnoreCase(aType)&&mId == aId;
    }
    
    public boolean isUser() {
        return isUserType(mType);
    }
    
    public boolean isMale(){
        // Only user-typed objects are checked, and they must be UserObject instances. The gender
        // must equal "male" exactly, case-sensitive; any other value, or any non-user, gives
        // false.
        return isUser()?((UserObject)this).mGender.equals("male"):false;
    }
    
    public boolean isObject(){
        return isObjectType(mType);
    }
    public boolean isPromotion(){
        return isPromotionType(mType);
    }
    public boolean isTagin(){
        return isTagin(mType);
    }

    public boolean isPOI(){
        if (mSubType == null ) return false;
        return mSubType.equalsIgnoreCase(SUB_TYPE_POI);
    }
    
    public boolean isStar(){
        if (mSubType == null ) return false;
        return mSubType.equalsIgnoreCase(SUB_TYPE_STAR);
    }
    
    public boolean isBizDashboard() {return mBizDashboard;}
    
    /**
     * Copies a summary with only the first image. The three address parts are joined with no
     * separator and nulls count as empty, so "A", null, "C" gives "AC".
     */
    public ObjectBriefInfo getBriefInfo(){//간략한 정보를 이 함수하나에서 다 가져갈 수 있도록
        ObjectBriefInfo briefInfo = new ObjectBriefInfo();
        briefInfo.mType = mType;
        briefInfo.mId = mId;
        briefInfo.mImage = mImage[0];
        briefInfo.mName = mName;
        briefInfo.mAction = mAction;
        briefInfo.mDesc = mDesc;
        briefInfo.mRelation = mRelation;
        briefInfo.mBadge = mBadge;
        briefInfo.mCategory = category_name;
        briefInfo.category_image = category_image;
        briefInfo.setFullAddress((address1 != null ? address1 : "")+(address2 != null ? address2 : "")+(address3 != null ? address3 : ""));
        briefInfo.mFollowedCount = mFollowerCount;
        briefInfo.mTagCount = mTagCount;
        return briefInfo;
    }

    public ParcelableBaseObject getParcelableBaseObject() {
        // Fields are copied one by one. The relation list, the tag-in messages and mBizManager are
        // assigned by reference, so both objects share them, and the images go slot by slot into
        // the target's own array. Events, coupons, services, visit count and star fields are not
        // carried over.
        ParcelableBaseObject pobj = new ParcelableBaseObject();
        pobj.mId = mId;
        pobj.mSubType = mSubType;
        pobj.mName = mName;
        pobj.mDesc = mDesc;
        pobj.mTagTitle = mTagTitle;
        pobj.mRelation = mRelation;
        pobj.mMessageCount = mMessageCount;
        pobj.mLikeCount = mLikeCount;
        pobj.mFollowerCount = mFollowerCount;
        pobj.mTagCount = mTagCount;
        pobj.mAction = mAction;
        pobj.mLatitude = mLatitude;
        pobj.mLongitude = mLongitude;
        pobj.mDistance = mDistance;
        pobj.category_id = category_id;
        pobj.category_name = category_name;
        pobj.category_image = category_image;
        pobj.address1 = address1;
        pobj.address2 = address2;
        pobj.address3 = address3;
        pobj.last_address = last_address;
        pobj.mSuggestReason = mSuggestReason;
        pobj.mBadge = mBadge;
        pobj.mBizManagerId = mBizManagerId;
        pobj.mBizCampaignId = mBizCampaignId;
        pobj.mBizDashboard = mBizDashboard;
        pobj.mCoupon = mCoupon;
        pobj.mBizManager = mBizManager;
        
        pobj.mType = mType;
        pobj.mImage[0] = mImage[0];
        pobj.mImage[1] = mImage[1];
        pobj.mImage[2] = mImage[2];
        pobj.mImage[3] = mImage[3];
        
        pobj.mRelationObjects = mRelationObjects;
        pobj.mPopularTagin = mPopularTagin;
        pobj.mRecentTagin = mRecentTagin;
        
        return pobj;
    }
    
    public static final boolean isUserType(String type){
        // The constant is the receiver, so a null type yields false instead of throwing; the same
        // holds for the other type and relation helpers.
        return TYPE_USER.equalsIgnoreCase(type);
    }
    public static final boolean isObjectType(String type){
        return TYPE_OBJECT.equalsIgnoreCase(type);
    }
    public static final boolean isPromotionType(String type){
        return TYPE_PROMOTION.equalsIgnoreCase(type);
    }
    public static final boolean isTagin(String type){
        return TYPE_TAGIN.equalsIgnoreCase(type);
    }

    public static final boolean isFollowing(String relation){
        // A friend counts as both following and follower: isFollowing accepts follow or friend,
        // and isFollower accepts followed or friend.
        return RELATION_FOLLOW.equalsIgnoreCase(relation) || RELATION_FRIEND.equalsIgnoreCase(relation); 
    }
    
    public static final boolean isFriend(String relation){
        return RELATION_FRIEND.equalsIgnoreCase(relation);
    }
    
    public static final boolean isFollower(String relation){
        return RELATION_FOLLOWED.equalsIgnoreCase(relation) || RELATION_FRIEND.equalsIgnoreCase(relation);
    }
    
    public int getDefaultImageIndex() {
        // POI or tag-in gives 3, star gives 4, a male user 1, and everything else 2, including
        // non-users, since isMale is false for them; unlike ARItem, no case yields 0.
        return (isPOI() || isTagin()) ? 3 : (isStar() ? 4 : (isMale() ? 1 : 2 ));
    }
    
    public String getAddress(){
        // Joins the non-empty address parts, each followed by a space, so the result keeps a
        // trailing space: "A", "", "C" gives "A C ", and all empty gives "".
        StringBuffer sb = new StringBuffer();
        if( address1!=null && address1.length() > 0 ) sb.append(address1+" ");
        if( address2!=null && address2.length() > 0 ) sb.append(address2+" ");
        if( address3!=null && address3.length() > 0 ) sb.append(address3+" ");

        return sb.toString();
    }
}
