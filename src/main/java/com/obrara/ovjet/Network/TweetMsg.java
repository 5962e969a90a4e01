/*
 * Represents a message with its replies, kept both in an ordered list and in a map by message id,
 * so adding the same id twice has no effect. Children are inserted at the front, and sortChildList
 * reorders them newest first. update refreshes a message in place from a newer copy and leaves its
 * children alone.
 */
package com.obrara.ovjet.Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class TweetMsg {
	public int mID;
	public Date mCreateTime; 
	public int mOriginalID= 0;
	public int mParentID= 0;
	public int mToObjectID;
	public int mFromObjectID;
	public String mToName= null;
	public String mFromName= null;
	public int mMsgType;
	public String mMsg= null;
	public String mImageUrl= null;
	public int mAtObjectID;
	public int mAtObjectType;
	public String mAtName= null;
	public String mFromImage= null;
	public int mFromIconIndex= 0;
	public boolean mValid= true;
	/**
	 * Reset to false whenever the child list is cleared.
	 */
	public boolean mNoMoreChildMsg = false;
	public boolean mOnlyOriInfo = false;
	
	public ArrayList<TweetMsg> mChildList = new ArrayList<TweetMsg>();
	public HashMap<Integer, TweetMsg> mChildHashMap= new HashMap<Integer, TweetMsg>();
	
	public void clearChildList() {
		mChildList.clear();
		mChildHashMap.clear();
		mNoMoreChildMsg = false;
	}
	
	public void addChild(TweetMsg msg) {
		if (!mChildHashMap.containsKey(msg.mID)) {
			// Inserting at index 0 puts the most recently added child first until the list is
			// sorted.
			mChildList.add(0, msg);
			mChildHashMap.put(msg.mID, msg);
		}
	}
	
	public void removeChild(TweetMsg msg) {
		if (mChildHashMap.containsKey(msg.mID)) {
			mChildList.remove(msg);
			mChildHashMap.remove(msg.mID);
		}
	}
	
	public void sortChildList() {
		Collections.sort(mChildList, new ComparatorMsg());
	}
	
	public void setNoMoreChild(boolean noMore){
		mNoMoreChildMsg = noMore;
	}
	
	public boolean isNoMoreChild(){
		return mNoMoreChildMsg;
	}
	
	/**
	 * Copies only times, ids, the type, the target and images. The id, the other names, text and
	 * children stay unchanged.
	 */
	public void update(TweetMsg msg) {
		mCreateTime = msg.mCreateTime;
		mOriginalID= msg.mOriginalID;
		mParentID= msg.mParentID;
		mMsgType= msg.mMsgType;
		mToObjectID= msg.mToObjectID;
		mToName= msg.mToName;
		mImageUrl= msg.mImageUrl;
		mFromImage= msg.mFromImage;
		mFromIconIndex= msg.mFromIconIndex;

		mOnlyOriInfo= false;
	}
	
	// Orders newest messages first
	private class ComparatorMsg implements Comparator<TweetMsg>{
        @Override
        public int compare(TweetMsg arg0, TweetMsg arg1) {
            // Messages with a missing creation time sort after the rest.
            if(arg0.mCreateTime==null || arg1.mCreateTime==null){
                // Both null gives 0; only arg0 null gives 1 - 0 = 1, so arg0 goes after arg1.
                return (arg0.mCreateTime==null ? 1 : 0) - (arg1.mCreateTime==null ? 1 : 0);
            }
            // Reversed order: if arg0 is later than arg1, arg1.compareTo(arg0) is negative and
            // arg0 comes first.
            return arg1.mCreateTime.compareTo(arg0.mCreateTime);
        }
    }
}
