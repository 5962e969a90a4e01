/*
 * An indoor record tied to a building through mBdID, with telephone, floor and landmark-level
 * details, built with a fixed type code passed to HerbObject. Parse reads a flat JSON object of
 * summary fields by itself. parseDetailInfo handles one detail field at a time, and update merges
 * a fuller copy into a preview instance.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class IndoorObject extends HerbObject {

	private static final String TAG = "IndoorObject";
	protected String mAddress;
	protected String mTelNum;
	protected int mFloor = 0;
	protected Integer mBdID = 0;
	protected int mLandmarkLevel = 0;

	protected static final String JSON_OBJECT_TEL = "Tel";
	protected static final String JSON_OBJECT_FLOOR = "Floor";
	protected static final String JSON_OBJECT_LANDMARK_LEVEL = "LandmarkLevel";
	
	public IndoorObject() {
		super(Integer.valueOf(2));
	}
	
	public IndoorObject(int id, int bid, String name) {
		super(Integer.valueOf(id), Integer.valueOf(2));
		mName = name;
		mBdID = bid;
	}
	
	public IndoorObject(Integer id, Integer refID, String name) {
		super(id, Integer.valueOf(2));
		mName = name;
		mBdID = refID;
	}
	
	/**
	 * Copies only while this instance holds preview info; a full record is never overwritten.
	 */
	public void update(IndoorObject io) {
		if(mIsPreviewInfo) {
			super.update(io);
			mAddress = io.mAddress;
			mBdID = io.mBdID;
			mTelNum = io.mTelNum;
			mFloor = io.mFloor;
			mLandmarkLevel = io.mLandmarkLevel;
		}
	}
	
	/**
	 * The parser must sit on the object's start token. Values of fields not listed here must be
	 * scalars, because a nested object is not skipped and its end token would end the loop early.
	 * Any exception returns 3.
	 */
	public synchronized Integer Parse(JsonParser jp) {
		String field;

		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				field = jp.getCurrentName();
				jp.nextToken();

				if (field.equals("Id")) {
					mId = jp.getIntValue();
				} else if (field.equals("Name")) {
					mName = jp.getText();
				} else if(field.equals("BuildingId")) {
					mBdID = jp.getIntValue();
				} else if (field.equals("Icon")) {
					mIconIndex = jp.getIntValue();
				} else if (field.equals("LogoUrl")) {
					mLogoURL = jp.getText(); 
				} else if (field.equals("Image")) {
					mImage = jp.getText();
				} else if (field.equals("DisplayType")) {
					mDisplayType =  jp.getIntValue();
				}
			}
		} catch (Exception e) {
			SmartLog.getInstance().e(TAG, e.toString());
			return 3;
		}

		return 0;
	}
	
	@Override
	protected void parseDetailInfo(String field, JsonParser jp) throws IOException {
		// BuildingId is accepted here as well, so either parse path sets mBdID.
		if (field.equals("BuildingId")) {
			mBdID = jp.getIntValue();
		} else if (field.equals(JSON_OBJECT_TEL)) {
			mTelNum = jp.getText(); 
		} else if (field.equals(JSON_OBJECT_FLOOR)) {
			mFloor = jp.getIntValue();
		} else if (field.equals(JSON_OBJECT_LANDMARK_LEVEL)) {
			mLandmarkLevel = jp.getIntValue();
		}
	}
	
	
	public String GetAddress() {
		return mAddress;
	}

	public String GetTelNum() {
		return mTelNum;
	}

	public int getBuildingID() { return mBdID; }
}
