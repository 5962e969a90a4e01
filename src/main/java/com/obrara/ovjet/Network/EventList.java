/*
 * Keeps parsed events both in arrival order and by event ID, and add and clear keep the two
 * collections in step. parseEventList reads a JSON array of event objects, marks each one as
 * preview info and adds it. It returns 0 on success, the element's own nonzero error code, or 3
 * when any exception is caught.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class EventList {
	private static final String TAG = EventList.class.getSimpleName();

	private ArrayList<EventObject> mEventList;
	private HashMap<Integer, EventObject> mEventListHash;

	public EventList() {
		mEventList = new ArrayList<EventObject>();
		mEventListHash = new HashMap<Integer, EventObject>();
	}

	public void clear() {
		mEventList.clear();
		mEventListHash.clear();
	}

	public int size() {
		return mEventList.size();
	}

	public EventObject getObject(int idx) {
		// An index at or past the size gives null instead of throwing.
		return (mEventList.size() > idx) ? mEventList.get(idx) : null;
	}

	// just event id
	public EventObject getObjectByID(int id) {
		return mEventListHash.containsKey(id) ? mEventListHash.get(id) : null;
	}

	public ArrayList<EventObject> getEventList() {
		return mEventList;
	}

	public Boolean add(EventObject obj) {
		// an existing preview entry is updated in place instead of being duplicated
		if (mEventListHash.containsKey(obj.GetID())) {
			EventObject prevObj = mEventListHash.get(obj.GetID());
			// When the stored event is not preview info, the incoming object is dropped, yet true
			// is still returned.
			if (prevObj.isPreviewInfo()) {
				prevObj.update(obj);
			}
		} else {
			mEventList.add(obj);
			mEventListHash.put(obj.GetID(), obj);
		}
		return true;
	}

	public Integer parseEventList(JsonParser jp) {
		try {
			SmartLog.getInstance().d(TAG, "START - Parse preview event object info");
			// Each token before the closing END_ARRAY is handed to parseObject as the start of one
			// element.
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				EventObject object = new EventObject();
				final int error = object.parseObject(jp);
				if (error != 0) {
					// Events parsed before the failing element stay in the list.
					return error;
				}
				object.setPreviewInfo(true);

				add(object);
			}
			SmartLog.getInstance().d(TAG, "END - Parse preview event object info");
		} catch (Exception e) {
			SmartLog.getInstance().e(TAG, e.toString());
			return 3;
		}

		return 0;
	}
}
