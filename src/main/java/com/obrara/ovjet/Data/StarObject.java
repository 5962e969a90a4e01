/*
 * A star catalog entry. setPos turns right ascension and declination in degrees into a direction
 * vector. getDotProduct compares two stars' directions, and an optional render element receives
 * focus changes. setPos must run on both stars before getDotProduct, because mDir starts null.
 */
package com.obrara.ovjet.data;

import com.obrara.ovjet.OpenGL.GLMatrix;
import com.obrara.ovjet.OpenGL.GLType;
import com.obrara.ovjet.OpenGL.GLVector3;
import com.obrara.ovjet.OpenGL.HerbSpaceElem;

public class StarObject extends BaseObject {
	/**
	 * Values for mStarSubType.
	 */
	public static final int STAR_SUB_TYPE_PLANET = 1;
	public static final int STAR_SUB_TYPE_CONSTEL = 2;

	// CATALOG information
	public float mDec;
	public float mRa;
	public int mImageId;
	public GLVector3 mDir;

	public int mStarSubType;
	/**
	 * This is null until setGeo is called. While it is null, setFocus does nothing.
	 */
	public HerbSpaceElem mGeo = null;

	public StarObject() {
		mType = "object";
		mSubType = "star";
	}

	public float getRa() {
		return mRa;
	}

	public float getDec() {
		return mDec;
	}

	public void setFocus(boolean fset) {
		if (mGeo != null) {
			mGeo.SetFocus(fset);
		}
	}

	public void setGeo(HerbSpaceElem geo) {
		mGeo = geo;
	}

	public double getDotProduct(StarObject obj) {
		return mDir.Dot(obj.getVector());
	}

	public void setPos(float ra, float dec) {
		mRa = ra;
		mDec = dec;

		// Calc Star Direction
		GLVector3 v = new GLVector3(1f, 0, 0);
		GLMatrix mrot = new GLMatrix();

		mrot.Rotate(GLType.DEG2RAD(dec), 0, 1, 0);
		GLVector3 v2 = mrot.RotateVector(v);
		// The matrix is reset so that the second rotation is not composed with the first.
		mrot.Identity();
		mrot.Rotate(GLType.DEG2RAD(ra), 0, 0, 1);

		mDir = mrot.RotateVector(v2);
	}

	public GLVector3 getVector() {
		return mDir;
	}

	@Override
	public ObjectBriefInfo getBriefInfo() {
		ObjectBriefInfo inf = new ObjectBriefInfo();
		inf.mType = mType;
		inf.mId = mId;
		// mImage must hold at least four entries here, otherwise this throws.
		inf.mImage = mImage[0];
		inf.mImage2 = mImage[1];
		inf.mImage3 = mImage[2];
		inf.mImage4 = mImage[3];
		inf.mName = mName;
		inf.mAction = mAction;
		inf.mSubType = mSubType;
		inf.mDesc = mDesc;
		inf.mRelation = mRelation;
		inf.mBadge = mBadge;
		inf.mFollowedCount = mFollowerCount;
		inf.mVisitCount = mVisitCount;
		inf.mCampaignId = mBizCampaignId;
		inf.mBizManagerId = mBizManagerId;
		inf.mEvents = mEvents;
		inf.category_name = category_name;
		// As in the other brief-info builders, only the first related object is checked for the
		// master flag.
		if ( mRelationObjects != null && mRelationObjects.size() > 0 ) {
        	ObjectBriefInfo o = mRelationObjects.get(0);
        	if ( o.mIsMaster ) {
        		inf.mMasterId = mRelationObjects.get(0).mId;
        	}
        }
		inf.mTagTitle = mTagTitle;
		inf.mTagCount = mTagCount;

		return inf;
	}

}
