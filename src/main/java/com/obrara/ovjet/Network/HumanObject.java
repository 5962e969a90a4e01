/*
 * Holds a human-type record's detail fields plus four paged relation lists (followed humans,
 * followed objects, friends, own objects). Each list is paired with a no-more flag and a last-page
 * counter that starts at -1. parseRelationList appends one JSON page to the list picked by
 * relation type, sets the flag when the page ends the list, and advances the counter. The
 * getRelation selectors use the same type codes and hand type 3 to the follower list in the
 * superclass. clearRelationList resets every list, flag and counter, so hasRelationList reports
 * false until a page is parsed again.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;


public class HumanObject extends HerbObject {

	private static final String TAG = HumanObject.class.getSimpleName();

	private static final String JSON_OBJECT_TIME = "DateTime";
	private static final String JSON_OBJECT_DESC = "Description";
	
	private static final String JSON_OBJECT_AUTH = "Auth";

	private static final String JSON_OBJECT_LOCATION_ID = "LocationId";

	private static final String JSON_OBJECT_LOCATIONS = "Location";

	private int mAuth;
	private String mDesc;
	private int mLocationId;
	
	//register 되어 있는 object list.
	private ArrayList<RelationInfo> mMyObjectList = new ArrayList<RelationInfo>();
	private boolean mNoMoreMyObjectList = false;
	private int mLastMyObjectListPage = -1;
	//friend list
	private ArrayList<RelationInfo> mFriendList = new ArrayList<RelationInfo>();
	private boolean mNoMoreFriendList = false;
	private int mLastFriendListPage = -1;
	//follow human list
	private ArrayList<RelationInfo> mFollowHumanList = new ArrayList<RelationInfo>();
	private boolean mNoMoreFollowHumanList = false;
	private int mLastFollowHumanListPage = -1;
	//follow object list
	private ArrayList<RelationInfo> mFollowObjectList = new ArrayList<RelationInfo>();
	private boolean mNoMoreFollowObjectList = false;
	private int mLastFollowObjectListPage = -1;
	
	public HumanObject() {
		super(Integer.valueOf(4));
	}
	public HumanObject(Integer id) {
		super(id, Integer.valueOf(4));
	}
	public void update(HumanObject Object) {
		// Merges only while this instance still holds preview info. The incoming object's location
		// is first overwritten with this one's, so whatever super.update copies from it carries
		// this object's location.
		if (mIsPreviewInfo) {
			Object.mLocation = this.mLocation;
			super.update(Object);
			this.mDesc = Object.mDesc;
		}
	}
	
	public ArrayList<RelationInfo> getFollowHumanList() {
		return mFollowHumanList;
	}
	public boolean isNoMoreFollowHumanList() {
		return mNoMoreFollowHumanList;
	}
	public int getLastFollowHumanListPage() {
		return mLastFollowHumanListPage;
	}
	public ArrayList<RelationInfo> getFollowObjectList() {
		return mFollowObjectList;
	}
	public boolean isNoMoreFollowObjectList() {
		return mNoMoreFollowObjectList;
	}
	public int getLastFollowObjectListPage() {
		return mLastFollowObjectListPage;
	}
	
	public ArrayList<RelationInfo> getFriendList() {
		return mFriendList;
	}
	public boolean isNoMoreFriendList() {
		return mNoMoreFriendList;
	}
	public int getLastFriendListPage() {
		return mLastFriendListPage;
	}
	
	public ArrayList<RelationInfo> getOwnObjectList() {
		return mMyObjectList;
	}
	public boolean isNoMoreMyObjectList() {
		return mNoMoreMyObjectList;
	}
	public int getLastMyObjectListPage() {
		return mLastMyObjectListPage;
	}
	
	// relation types: 1 followed objects, 2 followed humans, 3 followers, 4 own objects
	public int getLastRelationPage(int relationType) {
		// An unknown type returns -1, the same value as "no page loaded yet".
		if (relationType == 2) {
			return mLastFollowHumanListPage;
		} else if (relationType == 1) {
			return mLastFollowObjectListPage;
		} else if (relationType == 4) {
			return mLastMyObjectListPage;
		} else if (relationType == 3) {
			return getLastFollowerListPage();
		}
		return -1;
	}
	public ArrayList<RelationInfo> getRelationList(int relationType) {
		if (relationType == 2) {
			return mFollowHumanList;
		} else if (relationType == 1) {
			return mFollowObjectList;
		} else if (relationType == 4) {
			return mMyObjectList;
		} else if (relationType == 3) {
			return getFollowerList();
		}
		// An unknown type yields null, so callers must check before using the list.
		return null;
	}
	public boolean isNoMoreRelationList(int relationType) {
		if (relationType == 2) {
			return mNoMoreFollowHumanList;
		} else if (relationType == 1) {
			return mNoMoreFollowObjectList;
		} else if (relationType == 4) {
			return mNoMoreMyObjectList;
		} else if (relationType == 3) {
			return isNoMoreFollowerList();
		}
		
		// An unknown type reports true, so a caller that asks whether more pages exist stops
		// instead of requesting more.
		return true;
	}
	
	@Override
	public void clearRelationList() {
		super.clearRelationList();

		mFollowHumanList.clear();
		mNoMoreFollowHumanList = false;
		mLastFollowHumanListPage = -1;
		mFollowObjectList.clear();
		mNoMoreFollowObjectList = false;
		mLastFollowObjectListPage = -1;

		mFriendList.clear();
		mNoMoreFriendList = false;
		mLastFriendListPage = -1;

		mMyObjectList.clear();
		mNoMoreMyObjectList = false;
		mLastMyObjectListPage = -1;
	}
	
	@Override
	public boolean hasRelationList() {
		// The superclass check runs first and always runs; its result is only combined at the end.
		boolean has =  super.hasRelationList();
		
		return mLastFollowHumanListPage != -1
				|| mLastFollowObjectListPage != -1 
				|| mLastFriendListPage != -1
				|| mLastMyObjectListPage != -1
				|| has;
	}	
	
	@Override
	protected void parseDetailInfo(String field, JsonParser jp) throws IOException {
		if (field.equals(JSON_OBJECT_TIME)) {
			// Timestamp.valueOf accepts only the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f]. Any other
			// text throws IllegalArgumentException, which propagates to the caller.
			mCreateTime = Timestamp.valueOf(jp.getText());
		} else if (field.equals(JSON_OBJECT_DESC)) {
			mDesc = jp.getText();
		} else if (field.equals(JSON_OBJECT_AUTH)) {
			mAuth = jp.getIntValue();
		}else if (field.equals(JSON_OBJECT_LOCATION_ID)) {
			mLocationId = jp.getIntValue();
		}else if (field.equals(JSON_OBJECT_LOCATIONS)) {
			// the location array is skipped
			jp.skipChildren();
		}
	}
	
	public int parseRelationList(int relationType, JsonParser jp) {
		try {
			ArrayList<RelationInfo> rList = null;
			// Only types 1, 2 and 4 select a list. Any other type, including 3, leaves rList null,
			// so the size call throws and the catch returns 3.
			if (relationType == 2) {
				rList = mFollowHumanList;
			} else if (relationType == 1) {
				rList = mFollowObjectList;
			} else if (relationType == 4) {
				rList = mMyObjectList;
			}
			
			// The parser must sit on the array's start token. Each nextToken then lands on an
			// element, and RelationInfo.parse consumes that element.
			int preCount = rList.size();
			int count = 0;
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				int err;

				RelationInfo info = new RelationInfo();
				err = info.parse(jp);

				// Returns at once on an element error. Entries already appended stay in the list,
				// and neither the flag nor the page counter changes.
				if (err != 0)
					return err;
				
				rList.add(info);

				count++;
			}

			// A short page marks the end of the list. For example, a page of 7 entries gives count
			// 7 < 10 and sets the flag, while a full page of 10 leaves it false. An empty page
			// sets it because the size did not change.
			if (preCount == rList.size() || count < 10) {
				if (relationType == 2) {
					mNoMoreFollowHumanList = true;
				} else if (relationType == 1) {
					mNoMoreFollowObjectList = true;
				} else if (relationType == 4) {
					mNoMoreMyObjectList = true;
				}
			}
				
			// The counter advances even on the final page, so the first parsed page moves it from
			// -1 to 0.
			if (relationType == 2) {
				mLastFollowHumanListPage++;
			} else if (relationType == 1) {
				mLastFollowObjectListPage++;
			} else if (relationType == 4) {
				mLastMyObjectListPage++;
			}
		} catch (Exception e) {
			SmartLog.getInstance().e(TAG, e.toString());
			return 3;
		}
		return 0;
	}

}
