/*
 * Holds one event parsed from JSON as a HerbObject built with the value 100. parseDetailInfo is
 * called with each field name: EventId sets mId, and the Images array fills the URL list. Nothing
 * shown fills the bitmap list.
 */
package com.obrara.ovjet.Network;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class EventObject extends HerbObject {
	private static final String TAG = EventObject.class.getSimpleName();

	private static final String JSON_OBJECT_IMAGE = "Images";
	private static final String JSON_OBJECT_EVENT_ID = "EventId";

	private ArrayList<String> mImageUrlList;
	private ArrayList<Bitmap> mImageList;

	public EventObject() {
		super(100);
		mImageUrlList = new ArrayList<String>();
		mImageList = new ArrayList<Bitmap>();
	}

	public ArrayList<String> getImageUrlList() {
		return mImageUrlList;
	}

	public ArrayList<Bitmap> getImageList() {
		return mImageList;
	}

	@Override
	protected void parseDetailInfo(String fieldName, JsonParser jp) throws IOException {
		if (fieldName.equals(JSON_OBJECT_EVENT_ID)) {
			mId = jp.getIntValue();
		} else if (fieldName.equals(JSON_OBJECT_IMAGE)) {
			// Reads tokens up to END_ARRAY and appends each token's text as one URL.
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				mImageUrlList.add(jp.getText());
			}
		}
	}
}
