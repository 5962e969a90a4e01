/*
 * Abstract base for map objects built from server JSON: it holds the shared attributes, parses the
 * common fields in parseObject and hands every other field to the subclass through
 * parseDetailInfo. Besides parsed data it keeps client-side state: a newest-first message list
 * deduplicated by ID, paged follower and visitor lists, and display values such as height angle,
 * distance and ray-intersection count. Parse methods return 0 on success, 3 when they catch an
 * exception, or a nested parse's nonzero code. ObjectServiceInfo parses one ServiceList entry and
 * maps the server's service codes onto the OBJECT_SERVICE constants.
 */
package com.obrara.ovjet.Network;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.util.geo.GeoUtils;
import com.obrara.ovjet.log.SmartLog;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class HerbObject
{
    public static final int OBJECT_TYPE_BUILDING = 1;

    public static final int OBJECT_TYPE_INDOOR = 2;
    public static final int OBJECT_TYPE_ZONE = 3;
    public static final int OBJECT_TYPE_HUMAN = 4;
    public static final int OBJECT_TYPE_CONTSTELLATION = 5;


    public static final int OBJECT_SUB_TYPE_NONE = 0;
    public static final int OBJECT_SUB_TYPE_CONSTEL = 1;
    public static final int OBJECT_SUB_TYPE_PLANET = 2;

    public static final int OBJECT_TYPE_TAG = 6;
    public static final int OBJECT_TYPE_SERVICE = 7;
    public static final int OBJECT_TYPE_STATUE = 8;
    public static final int OBJECT_TYPE_EVENT = 100;
    public static final int OBJECT_TYPE_MASTER = 300;
    public static final int OBJECT_TYPE_MY_STAR = 10;

    /**
     * Expected values for mAuth; parseObject stores the Auth field's integer without checking it
     * against them.
     */
    public static final int OBJECT_AUTH_NONE = 0;
    public static final int OBJECT_AUTH_PUBLIC = 1;
    public static final int OBJECT_AUTH_FRIEND = 2;
    public static final int OBJECT_AUTH_SELECTION = 3;

    // Service Type
    public static final int OBJECT_SERVICE_SHOW = 1;
    /**
     * Local service types that ObjectServiceInfo.parse assigns by mapping the server's own codes;
     * SEARCH and WEBPAGE also change how that entry's Arg is read.
     */
    public static final int OBJECT_SERVICE_CALLING = 2;
    public static final int OBJECT_SERVICE_SMS = 3;
    public static final int OBJECT_SERVICE_WEB = 4;
    public static final int OBJECT_SERVICE_EMAIL = 5;
    public static final int OBJECT_SERVICE_SEARCH = 6;
    public static final int OBJECT_SERVICE_WEBPAGE = 7;
    public static final int OBJECT_SERVICE_USER_MAP = 8;
    public static final int OBJECT_SERVICE_SPECIAL = 9;

    private static final String TAG = "HerbObject";

    /**
     * These initial values remain whenever the JSON omits a field or gives it as null, because
     * parseObject skips null values.
     */
    protected Integer mId = 0;
    protected Integer mType = 0;
    protected Integer mSubType = 0;
    protected String mName = "";
    protected String mSubName;

    protected String mDescription;
    protected int mOwnerId;
    protected int mIconIndex;
    protected Date mCreateTime;
    protected Integer mDisplayType;
    protected String mLogoURL;
    protected String mImage;
    protected boolean mFollow = false;

    protected int mAuth;

    protected GeoPoint mLocation;
    protected String mInfo;
    protected String mOwnerName;
    protected Integer mOwner = 0;
    protected int mRecentMsgId = 0;
    /**
     * Starts true; HumanList.Add only merges newer data into an existing object while this flag is
     * set.
     */
    protected boolean mIsPreviewInfo = true;

    protected ArrayList<Integer> mServiceID = new ArrayList<Integer>();
    protected ArrayList<String> mTag = new ArrayList<String>();

    protected boolean mAllow = true;

    /**
     * mMsgList and mMsgHash are kept in step by addMsg, removeMsg and clearMsg; the set holds the
     * listed IDs so duplicates are rejected without scanning the list.
     */
    private ArrayList<TweetMsg> mMsgList = new ArrayList<TweetMsg>();
    private HashSet<Integer> mMsgHash = new HashSet<Integer>();

    private boolean mNoMoreMsg = false;

    /**
     * mLastFollowerListPage is -1 until the first follower page parses and then counts pages;
     * mNoMoreFollowerList marks the last page; clearRelationList resets both.
     */
    private ArrayList<RelationInfo> mFollowerList = new ArrayList<RelationInfo>();
    private boolean mNoMoreFollowerList = false;
    private int mLastFollowerListPage = -1;

    private ArrayList<RelationInfo> mVisitorList = new ArrayList<RelationInfo>();

    private ArrayList<ObjectServiceInfo> mSvcList = new ArrayList<HerbObject.ObjectServiceInfo>();

    private float mHeightAngle = 0;
    private float mDistance = (float) 0.5;

    private boolean mShowTop = false;
    private boolean mTranslucent = false;
    private int mRayIntersectionCount = 0;

    // Json keys of basic object information
    protected static final String JSON_OBJECT_ID = "Id";
    /**
     * SUBNAME, MAPID and BUILDINGID are not matched in parseObject, so those fields fall through
     * to parseDetailInfo.
     */
    protected static final String JSON_OBJECT_NAME = "Name";
    protected static final String JSON_OBJECT_SUBNAME = "Name2";
    protected static final String JSON_OBJECT_XPOS = "XPos";
    protected static final String JSON_OBJECT_YPOS = "YPos";
    protected static final String JSON_OBJECT_AUTH = "Auth";
    protected static final String JSON_OBJECT_CREATETIME = "CreateTime";
    protected static final String JSON_OBJECT_OWNERID = "OwnerId";
    protected static final String JSON_OBJECT_OWNERNAME = "OwnerName";
    protected static final String JSON_OBJECT_ICON = "Icon";
    protected static final String JSON_OBJECT_LOGOURL = "LogoUrl";
    protected static final String JSON_OBJECT_DISPLAYTYPE = "DisplayType";
    protected static final String JSON_OBJECT_SERVICELIST = "ServiceList";
    protected static final String JSON_OBJECT_IMAGE = "Image";
    protected static final String JSON_OBJECT_RECENTMSG = "RecentMsg";
    protected static final String JSON_OBJECT_MAPID = "OnMapId";
    protected static final String JSON_OBJECT_BUILDINGID = "BuildingId";
    protected static final String JSON_OBJECT_FOLLOW = "Follow";
    protected static final String JSON_OBJECT_DESCRIPTION = "Description";
    protected static final String JSON_OBJECT_ALLOW = "Allow";

    /**
     * Comparing mType with an int unboxes it, so a null type throws NullPointerException here.
     */
    public HerbObject(Integer id, Integer type)
    {
        mId = id;
        mType = type;

        if (mType == OBJECT_TYPE_HUMAN)
        {
            mShowTop = true;
        }
    }

    public HerbObject(Integer type)
    {
        mType = type;

        if (mType == OBJECT_TYPE_HUMAN)
        {
            mShowTop = true;
        }
    }

    /**
     * mId stays 0 until parseObject reads Id; mType stays 0 because parseObject never sets it.
     */
    public HerbObject()
    {

    }

    public int GetSubType()
    {
        return mSubType;
    }

    public void SetSubType(Integer Subtype)
    {
        mSubType = Subtype;
    }

    @Override
    public boolean equals(final Object another)
    {
        final HerbObject ho = (HerbObject) another;
        return mId.equals(ho.GetID());
    }

    @Override
    public int hashCode()
    {
        return mId.hashCode();
    }

    public void SetIconIndex(int icon)
    {
        mIconIndex = icon;
    }

    public void setPreviewInfo(boolean value)
    {
        mIsPreviewInfo = value;
    }

    public boolean isPreviewInfo()
    {
        return mIsPreviewInfo;
    }

    public String getDesc()
    {
        return mDescription;
    }

    public String getOwnerName()
    {
        return mOwnerName;
    }

    public int getOwnerId()
    {
        return mOwnerId;
    }

    public int GetID()
    {
        return mId;
    }

    public String GetName()
    {
        return mName;
    }

    public GeoPoint getLocation()
    {
        return mLocation;
    }

    public String getImage()
    {
        return mImage;
    }

    public boolean isAllow()
    {
        return mAllow;
    }

    public void setHeightAngle(final float angle)
    {
        mHeightAngle = angle;
    }

    public float getHeightAngle()
    {
        return mHeightAngle;
    }

    public void setDistance(final float dis)
    {
        mDistance = dis;
    }

    public float getDistance()
    {
        return mDistance;
    }

    public void setShowTop(final boolean set)
    {
        mShowTop = set;
    }

    public boolean isShowTop()
    {
        return mShowTop;
    }

    public void setTranslucent(final boolean set)
    {
        mTranslucent = set;
    }

    public void increaseRayIntersectionCount()
    {
        mRayIntersectionCount++;
    }

    public int getRayIntersectionCount()
    {
        return mRayIntersectionCount;
    }

    public boolean isTranslucent()
    {
        return mTranslucent;
    }

    public ArrayList<RelationInfo> getFollowerList()
    {
        return mFollowerList;
    }

    public ArrayList<RelationInfo> getVisitorList()
    {
        return mVisitorList;
    }

    public int GetType()
    {
        return mType;
    }

    public String GetInfo()
    {
        return mInfo;
    }

    public ArrayList<Integer> GetService()
    {
        return mServiceID;
    }

    public ArrayList<String> GetTag()
    {
        return mTag;
    }

    public String GetLogoURL()
    {
        return mLogoURL;
    }

    public int GetIconIndex()
    {
        return mIconIndex;
    }

    public int getRecentMsgId()
    {
        return mRecentMsgId;
    }

    public boolean isNoMoreMsg()
    {
        return mNoMoreMsg;
    }

    public void setNoMoreMsg(final boolean value)
    {
        mNoMoreMsg = value;
    }

    public boolean isFollowing()
    {
        return mFollow;
    }

    public void setFollowing(final boolean follow)
    {
        mFollow = follow;
    }

    /**
     * Inserts at the front, so messages added oldest first end up newest first; a message whose
     * mID is already present is ignored even if its other fields differ.
     */
    public void addMsg(final TweetMsg msg)
    {
        if (false == mMsgHash.contains(msg.mID))
        {
            mMsgList.add(0, msg);
            mMsgHash.add(msg.mID);
        }
    }

    /**
     * The ID set decides whether anything is removed, but ArrayList.remove matches by
     * TweetMsg.equals, so the list entry goes only if that equality matches the given instance.
     */
    public void removeMsg(final TweetMsg msg)
    {
        if (mMsgHash.contains(msg.mID))
        {
            mMsgList.remove(msg);
            mMsgHash.remove(msg.mID);
        }
    }

    /**
     * Also clears mNoMoreMsg, returning the message state to that of a new object.
     */
    public void clearMsg()
    {
        mMsgList.clear();
        mMsgHash.clear();

        mNoMoreMsg = false;
    }

    /**
     * Collections.sort is stable, so messages with equal create times, or both without one, keep
     * their current order.
     */
    public void sortMsg()
    {
        Collections.sort(mMsgList, new ComparatorMsg());
    }

    public ArrayList<TweetMsg> getMsgList()
    {
        return mMsgList;
    }

    public void addService(final ObjectServiceInfo svc)
    {
        mSvcList.add(svc);
    }

    public ArrayList<ObjectServiceInfo> getServceList()
    {
        return mSvcList;
    }

    /**
     * GeoPoint takes integer coordinates, so each degree value is scaled by GeoUtils.MILLION and
     * truncated toward zero by the int cast; latitude comes first.
     */
    public void SetPos(final Double lat, final Double lon)
    {
        mLocation = new GeoPoint((int) (lat * GeoUtils.MILLION), (int) (lon * GeoUtils.MILLION));
    }

    /**
     * Copies by assignment, so afterwards this object shares the mServiceID and mSvcList lists
     * with obj; mId, mType, mSubType, mAuth, mDisplayType, mTag, the preview flag and all message,
     * relation and display state stay unchanged.
     */
    public void update(final HerbObject obj)
    {
        mName = obj.mName;
        mInfo = obj.mInfo;
        mDescription = obj.mDescription;
        mCreateTime = obj.mCreateTime;
        mOwnerName = obj.mOwnerName;
        mOwnerId = obj.mOwnerId;
        mLocation = obj.mLocation;
        mServiceID = obj.mServiceID;
        mIconIndex = obj.mIconIndex;
        mLogoURL = obj.mLogoURL;
        mImage = obj.mImage;
        mSvcList = obj.mSvcList;
        mRecentMsgId = obj.mRecentMsgId;
        mFollow = obj.mFollow;
        mAllow = obj.mAllow;
    }

    /**
     * Orders messages newest first. Messages with a missing create time sort after the rest.
     */
    private class ComparatorMsg implements Comparator<TweetMsg>
    {
        @Override
        public int compare(final TweetMsg one, final TweetMsg two)
        {
            if (null != one.mCreateTime && null != two.mCreateTime)
            {
                return two.mCreateTime.compareTo(one.mCreateTime);
            }
            else
            {
                // With at least one null time: 1 when only one lacks a time (one sorts after two),
                // -1 when only two lacks it, and 0 when both do.
                return (null == one.mCreateTime ? 1 : 0) - (null == two.mCreateTime ? 1 : 0);
            }
        }
    }

    /**
     * Resetting the page counter to -1 makes hasRelationList return false until another follower
     * page is parsed.
     */
    public void clearRelationList()
    {
        mFollowerList.clear();
        mVisitorList.clear();

        mNoMoreFollowerList = false;
        mLastFollowerListPage = -1;
    }

    public boolean isNoMoreFollowerList()
    {
        return mNoMoreFollowerList;
    }

    public int getLastFollowerListPage()
    {
        return mLastFollowerListPage;
    }

    /**
     * True once parseFollowerList has finished at least one page since creation or the last
     * clearRelationList; visitor parsing does not affect it.
     */
    public boolean hasRelationList()
    {
        if (mLastFollowerListPage != -1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Expects the parser just past the object's START_OBJECT; each turn reads a field name,
     * advances to its value, and the loop ends at the matching END_OBJECT.
     */
    public int parseObject(final JsonParser jp)
    {
        float xpos = 0.0f;
        String value;

        try
        {
            while (jp.nextToken() != JsonToken.END_OBJECT)
            {
                final String fieldName = jp.getCurrentName();

                if (jp.nextToken() != JsonToken.VALUE_NULL)
                {
                    if (fieldName.equals(JSON_OBJECT_ID))
                    {
                        mId = jp.getIntValue();
                    }
                    else if (fieldName.equals(JSON_OBJECT_NAME))
                    {
                        mName = jp.getText();
                    }
                    else if (fieldName.equals(JSON_OBJECT_XPOS))
                    {
                        // XPos is kept in a local because it becomes the longitude; the position
                        // is only built when YPos, the latitude, arrives.
                        value = jp.getText();
                        xpos = Float.valueOf(value);
                    }
                    else if (fieldName.equals(JSON_OBJECT_YPOS))
                    {
                        value = jp.getText();
                        // Needs XPos earlier in the same object: otherwise xpos is still 0.0 here
                        // and longitude is stored as 0, and a later XPos alone does not touch
                        // mLocation.
                        SetPos((double) Float.valueOf(value), (double) xpos);
                    }
                    else if (fieldName.equals(JSON_OBJECT_AUTH))
                    {
                        mAuth = jp.getIntValue();
                    }
                    else if (fieldName.equals(JSON_OBJECT_CREATETIME))
                    {
                        // Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.fffffffff] form;
                        // other text throws IllegalArgumentException, which the catch below turns
                        // into 3.
                        mCreateTime = Timestamp.valueOf(jp.getText());
                    }
                    else if (fieldName.equals(JSON_OBJECT_OWNERID))
                    {
                        mOwnerId = jp.getIntValue();
                    }
                    else if (fieldName.equals(JSON_OBJECT_OWNERNAME))
                    {
                        mOwnerName = jp.getText();
                    }
                    else if (fieldName.equals(JSON_OBJECT_ICON))
                    {
                        mIconIndex = jp.getIntValue();
                    }
                    else if (fieldName.equals(JSON_OBJECT_LOGOURL))
                    {
                        mLogoURL = jp.getText();
                    }
                    else if (fieldName.equals(JSON_OBJECT_IMAGE))
                    {
                        mImage = jp.getText();
                    }
                    else if (fieldName.equals(JSON_OBJECT_DISPLAYTYPE))
                    {
                        mDisplayType = jp.getIntValue();
                    }
                    else if (fieldName.equals(JSON_OBJECT_RECENTMSG))
                    {
                        mRecentMsgId = jp.getIntValue();
                    }
                    else if (fieldName.equals(JSON_OBJECT_FOLLOW))
                    {
                        // Only the integer 1 means following; 0 or any other number clears the
                        // flag.
                        final int value2 = jp.getIntValue();
                        if (value2 == 1)
                        {
                            mFollow = true;
                        }
                        else
                        {
                            mFollow = false;
                        }
                    }
                    else if (fieldName.equals(JSON_OBJECT_SERVICELIST))
                    {
                        // The value token is START_ARRAY; each nextToken then lands on an
                        // element's START_OBJECT, which svc.parse consumes through its END_OBJECT.
                        // Entries are appended, so parsing into the same object twice lists
                        // services twice.
                        while (jp.nextToken() != JsonToken.END_ARRAY)
                        {
                            final ObjectServiceInfo svc = new ObjectServiceInfo();
                            svc.parse(jp);
                            mSvcList.add(svc);
                        }
                    }
                    else if (fieldName.equals(JSON_OBJECT_DESCRIPTION))
                    {
                        mDescription = jp.getText();
                    }
                    else if (fieldName.equals(JSON_OBJECT_ALLOW))
                    {
                        // Unlike Follow, Allow must be a JSON true or false; Jackson's
                        // getBooleanValue throws for a number, ending the parse with 3.
                        mAllow = jp.getBooleanValue();
                    }
                    else
                    {
                        // The subclass must consume the whole value it is positioned on, including
                        // any nested object or array, or the outer loop will misread the following
                        // tokens.
                        parseDetailInfo(fieldName, jp);
                    }
                }
            }
        }
        catch (final Exception e)
        {
            // Fields read before the failure stay set on this object.
            SmartLog.getInstance().e(TAG, e.toString());
            return 3;
        }
        return 0;
    }

    /**
     * Expects the array's START_ARRAY already read. A RelationInfo error returns its code at once,
     * leaving earlier entries added but neither the page counter nor the end flag changed.
     */
    public int parseFollowerList(final JsonParser jp)
    {
        try
        {
            final int preCount = mFollowerList.size();
            int count = 0;

            while (jp.nextToken() != JsonToken.END_ARRAY)
            {
                final RelationInfo info = new RelationInfo();

                final int err = info.parse(jp);
                if (err != 0)
                {
                    return err;
                }

                mFollowerList.add(info);
                count += 1;
            }

            // A page that adds nothing or holds fewer than 10 entries is the last: 7 followers
            // give count 7 < 10 and set the flag, while exactly 10 leaves it false until a later,
            // shorter page.
            if ((preCount == mFollowerList.size()) || (count < 10))
            {
                mNoMoreFollowerList = true;
            }
            // Starting from -1, the first page makes this 0, so it holds the index of the last
            // page read.
            mLastFollowerListPage += 1;
        }
        catch (final Exception e)
        {
            SmartLog.getInstance().e(TAG, e.toString());
            return 3;
        }
        return 0;
    }

    /**
     * Same array walk as parseFollowerList but with no paging state; visitors are only appended,
     * and only clearRelationList empties them.
     */
    public int parseVisitorList(final JsonParser jp)
    {
        int err;
        try
        {
            while (jp.nextToken() != JsonToken.END_ARRAY)
            {
                final RelationInfo info = new RelationInfo();

                err = info.parse(jp);
                if (err != 0)
                {
                    return err;
                }
                mVisitorList.add(info);
            }
        }
        catch (final Exception e)
        {
            SmartLog.getInstance().e(TAG, e.toString());
            return 3;
        }
        return 0;
    }

    /**
     * Called by parseObject for each non-null field it does not handle, with the parser on the
     * value; an IOException thrown here is caught there and reported as 3.
     */
    protected abstract void parseDetailInfo(String fieldName, JsonParser jp) throws IOException;

    /**
     * mSubNameList and mSubArgList are filled only for search and web-page services, in entry
     * order.
     */
    public static class ObjectServiceInfo
    {
        public int mId;
        public String mName;
        public String mDesc;
        public int mType;
        public String mArg;
        public ArrayList<String> mSubNameList = new ArrayList<String>();
        public ArrayList<String> mSubArgList = new ArrayList<String>();

        private static final String JSON_OBJECT_ARG = "Arg";
        private static final String JSON_OBJECT_ID = "Id";
        private static final String JSON_OBJECT_NAME = "Name";
        private static final String JSON_OBJECT_DESC = "Description";
        private static final String JSON_OBJECT_TYPE = "Type";

        /**
         * Expects the parser on the entry's START_OBJECT; unlike parseObject, null values are not
         * skipped here.
         */
        public int parse(final JsonParser jp)
        {
            try
            {
                while (jp.nextToken() != JsonToken.END_OBJECT)
                {
                    final String fieldName = jp.getCurrentName();
                    jp.nextToken();

                    if (fieldName.equals(JSON_OBJECT_ID))
                    {
                        mId = jp.getIntValue();
                    }
                    else if (fieldName.equals(JSON_OBJECT_NAME))
                    {
                        mName = jp.getText();
                    }
                    else if (fieldName.equals(JSON_OBJECT_DESC))
                    {
                        mDesc = jp.getText();
                    }
                    else if (fieldName.equals(JSON_OBJECT_TYPE))
                    {
                        // Map the server's service type code to a local service type
                        final int type = jp.getIntValue();
                        // Unlisted codes leave mType unchanged, 0 on a new entry, which matches no
                        // OBJECT_SERVICE constant; for example code 52 becomes OBJECT_SERVICE_SMS
                        // (3) and code 1 becomes OBJECT_SERVICE_USER_MAP (8).
                        switch (type)
                        {
                        case 51:
                            mType = HerbObject.OBJECT_SERVICE_SHOW;
                            break;
                        case 1:
                            mType = HerbObject.OBJECT_SERVICE_USER_MAP;
                            break;
                        case 2:
                        case 50:
                            mType = HerbObject.OBJECT_SERVICE_CALLING;
                            break;
                        case 3:
                        case 52:
                            mType = HerbObject.OBJECT_SERVICE_SMS;
                            break;
                        case 4:
                        case 54:
                            mType = HerbObject.OBJECT_SERVICE_WEB;
                            break;
                        case 5:
                        case 53:
                            mType = HerbObject.OBJECT_SERVICE_EMAIL;
                            break;

                        case 55:
                            mType = HerbObject.OBJECT_SERVICE_SEARCH;
                            break;

                        case 6:
                            mType = HerbObject.OBJECT_SERVICE_SPECIAL;
                            break;

                        case 56:
                            mType = HerbObject.OBJECT_SERVICE_WEBPAGE;
                            break;
                        }
                    }
                    else if (fieldName.equals(JSON_OBJECT_ARG))
                    {
                        // This reads mType as already set, so the branch is taken only when Type
                        // comes before Arg in the entry; otherwise the text is stored in mArg
                        // unparsed.
                        if (mType == HerbObject.OBJECT_SERVICE_SEARCH || mType == HerbObject.OBJECT_SERVICE_WEBPAGE)
                        {
                            // The argument is itself a JSON array of {Name, Url} entries
                            final String json = jp.getText();

                            try
                            {
                                final JsonFactory f = new JsonFactory();
                                final JsonParser jParser = f.createJsonParser(json);
                                // Reads the array's START_ARRAY; each outer turn then starts at an
                                // entry's START_OBJECT and the inner loop reads its field pairs.
                                jParser.nextToken();
                                while (jParser.nextToken() != JsonToken.END_ARRAY)
                                {
                                    while (jParser.nextToken() != JsonToken.END_OBJECT)
                                    {
                                        final String fn = jParser.getCurrentName();
                                        jParser.nextToken();
                                        // Names and URLs go to separate lists, so they stay paired
                                        // by index only when every entry has both keys; other keys
                                        // are ignored.
                                        if (fn.equals("Name"))
                                        {
                                            final String name = jParser.getText();
                                            mSubNameList.add(name);
                                        }
                                        else if (fn.equals("Url"))
                                        {
                                            final String url = jParser.getText();
                                            mSubArgList.add(url);
                                        }
                                    }
                                }
                            }
                            catch (final Exception e)
                            {
                                // A failure in the nested array ends the whole entry's parse with
                                // 3 without logging; names and URLs already added remain.
                                return 3;
                            }
                        }
                        else
                        {
                            mArg = jp.getText();
                        }
                    }
                }
            }
            catch (final Exception e)
            {
                SmartLog.getInstance().e(TAG, e.toString());
                return 3;
            }
            return 0;
        }
    }
}
