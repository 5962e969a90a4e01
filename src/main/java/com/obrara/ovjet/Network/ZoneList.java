/*
 * Holds zones by ID in a map for lookup, a list in first-added order, and a separate list of zones
 * first added as previews. Zones come from a Jackson array through parseZoneList, or one at a time
 * through ParseZone. Both go through add, which keeps the first instance per ID and lets a later
 * one update it only while the stored one is still preview info.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ZoneList {

	private static final String TAG = ZoneList.class.getName();

	HashMap<Integer, ZoneObject> mZoneHashMap = new HashMap<Integer, ZoneObject>();
	ArrayList<ZoneObject> mZoneList = new ArrayList<ZoneObject>();
	ArrayList<ZoneObject> mPreviewZoneList = new ArrayList<ZoneObject>();

	public ZoneList() {}

	public void clear() {
		mZoneHashMap.clear();
		mZoneList.clear();
		mPreviewZoneList.clear();
	}

	public int size() {
		return mZoneList.size();
	}

	public int getPreviewZoneSize() {
		return mPreviewZoneList.size();
	}

	public ArrayList<ZoneObject> getPreviweZoneList() {
		return mPreviewZoneList;
	}

	public ZoneObject getObject(Integer id) {
		ZoneObject obj = mZoneHashMap.get(id);

		return obj;
	}

	/**
	 * A repeated ID never joins the preview list, even when isPreview is true.
	 */
	public ZoneObject add(ZoneObject object, boolean isPreview) {
		ZoneObject preObj = getObject(object.GetID());

		if (preObj == null) {
			mZoneHashMap.put(Integer.valueOf(object.GetID()), object);
			mZoneList.add(object);
			preObj = object;

			if (isPreview) {
				mPreviewZoneList.add(object);
			}

		} else if (preObj.isPreviewInfo()) {
			preObj.update(object);
		}

		return preObj;
	}

	public Integer parseZoneList(JsonParser jp, boolean isPreview) {
		try {
			SmartLog.getInstance().d(TAG, "START - ParseZoneList");
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				ZoneObject zo = new ZoneObject();
				int err = zo.parseObject(jp);
				zo.setPreviewInfo(true);

				// A nonzero error from parseObject returns at once; zones added before it stay.
				if (err != 0) {
					return err;
				}

				add(zo, isPreview);
			}

			SmartLog.getInstance().d(TAG, "END - ParseZoneList");
		} catch (Exception ex) {
			SmartLog.getInstance().e(TAG, ex.toString());
			return 3;
		}

		return 0;
	}

	public synchronized Integer ParseZone(JsonParser jp) {
		ZoneObject io = new ZoneObject();
		int err = io.parseObject(jp);

		if (err == 0) {
			add(io, false);
		}

		return err;
	}

}
