/*
 * A promotion item that adds a frame rate, an image list and a ratio read from the JSON keys in
 * its annotations. getBriefInfo copies the shared fields into an ObjectBriefInfo and computes the
 * distance from the current location.
 */
package com.obrara.ovjet.data;

import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.geo.GeoUtils;

import java.util.ArrayList;

public class PromotionObject extends BaseObject
{
    //for promotion
    @InjectJson(value = "fps")
    public int mFrameDuration;
    @InjectJson(value = "images")
    public ArrayList<String> mImages;
    @InjectJson(value = "ratio")
    public int mRatio;
    
    public PromotionObject()
    {
        // The type is fixed at construction, so every instance reports itself as a promotion.
        mType = "promotion";
    }
    
    @Override
    public ObjectBriefInfo getBriefInfo()
    {
    	SmartLog.getInstance().i("Tag", "getBriefInfo()----");
        ObjectBriefInfo inf = new ObjectBriefInfo();
        inf.mType = mType;
        inf.mId = mId;
        //if using only index 0 , can reallocate to String[] mImage
        if ( mImages != null && mImages.size() != 0 )
        {
        	inf.mImage = mImages.get( 0 ) ;
        }
        else if ( mImage[0] != null )
        {
        	inf.mImage = mImage[0];
        }
                
        inf.mName = mName;
        inf.mAction = mAction;
        
        inf.mDesc = mDesc;
        inf.mRelation = mRelation;
        inf.mBadge = mBadge;
        // A master id is set only when the first related object is flagged as master. Later
        // entries are never checked.
        if ( mRelationObjects != null && mRelationObjects.size() > 0 ) {
        	ObjectBriefInfo o = mRelationObjects.get(0);
        	if ( o.mIsMaster ) {
        		inf.mMasterId = mRelationObjects.get(0).mId;
        	}
        }
        inf.mTagTitle = mTagTitle;
        inf.mTagCount = mTagCount;
        inf.mCampaignId = mBizCampaignId;
        inf.mLat = mLatitude;
        inf.mLong = mLongitude;       
        inf.category_name = category_name;
        // The distance in metres is computed here from the object's coordinates, not taken from
        // the stored mDistance.
        inf.mDistance = GeoUtils.distanceWithCurLocMetre(mLatitude, mLongitude);

        return inf;
    }

}
