/*
 * Collection of BuildingObject instances kept in insertion order and indexed by id, plus a
 * separate list of those added with the preset flag. parseBuildingList and ParseShapeList read a
 * JSON array from a Jackson parser, build one BuildingObject per element and add it only if its id
 * is new. parseBuildingList also registers indoor entries in the given IndoorList and marks the
 * list ready when the whole array parses. Both parse methods return 0 on success and 3 when an
 * exception is caught.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/** List of building objects */
public class BuildingList {

    private static final String TAG = "BuildingList";
    private static final String JSON_OBJECT_BUILDINGID = "BuildingId";
    private static final String JSON_OBJECT_SHAPE_XPOS = "XPos";
    private static final String JSON_OBJECT_SHAPE_YPOS = "YPos";
    private static final String JSON_OBJECT_SHAPE_SEQ = "Seq";

    /**
     * mBuildingList and mBuildingHash hold the same buildings; Add keeps them in step, and the
     * list preserves arrival order.
     */
    private ArrayList<BuildingObject> mBuildingList = new ArrayList<BuildingObject>();
    private ArrayList<BuildingObject> mPreviewBuildingList = new ArrayList<BuildingObject>();
    private HashMap<Integer, BuildingObject> mBuildingHash = new HashMap<Integer, BuildingObject>();

    /**
     * Set by Finalize and reset by clear; volatile so a thread polling isReady sees the latest
     * value.
     */
    volatile boolean isReady = false;

    /** Clears building list. */
    public void clear() {
        mBuildingList.clear();
        mBuildingHash.clear();
        mBuildingHash.clear();
        mPreviewBuildingList.clear();
        isReady = false;
    }

    public int Size() {
        return mBuildingList.size();
    }

    /**
     * @return the mPreviewBuildingList
     */
    public ArrayList<BuildingObject> getPreviewBuildingList() {
        return mPreviewBuildingList;
    }

    /**
     * Returns a object in the index of list.
     * 
     * @param index
     *            : index to get
     * 
     * @return object
     */
    public BuildingObject GetObject(int index) {
        // Returns null for an index at or past the end; a negative index still throws.
        return mBuildingList.size() > index ? mBuildingList.get(index) : null;
    }

    public BuildingObject GetObjectByID(int id) {
        return mBuildingHash.containsKey(id) ? mBuildingHash.get(id) : null;
    }

    /**
     * A duplicate id is ignored and returns false, so the first building seen for an id wins;
     * _preset also adds the building to the preview list.
     */
    public Boolean Add(BuildingObject bd, boolean _preset) {
        Boolean b = false;

        if (mBuildingHash.containsKey(bd.GetID()) == false) {
            mBuildingList.add(bd);
            mBuildingHash.put(bd.GetID(), bd);

            if (_preset) {
                mPreviewBuildingList.add(bd);
            }
            b = true;
        }

        return b;
    }

    /**
     * Parse list of building objects from JsonParser.
     * 
     * @return Integer : error code. 0 : No error, otherwise : Parsing error
     */
    public synchronized Integer parseBuildingList(IndoorList indoorList, JsonParser jp,
            boolean _preset) {
        try {
            SmartLog.getInstance().d(TAG, "START - ParsePreviewInfo");
            BuildingObject bd;

            // Each nextToken moves onto the next element's start, and bd.Parse consumes it up to
            // its END_OBJECT; the loop ends at the array's closing token.
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                bd = new BuildingObject();
                int err = bd.Parse(indoorList, jp);

                // Stops at the first bad element; buildings already added stay, and isReady is not
                // set.
                if (err != 0) {
                    return err;
                }

                Add(bd, _preset);
            }
            Finalize();
            SmartLog.getInstance().d(TAG, "END - ParsePreviewInfo");
        } catch (Exception e) {
            SmartLog.getInstance().e(TAG, e.toString());
            return 3;
        }
        return 0;
    }

    public synchronized Integer ParseShapeList(JsonParser jp) {
        try {
            SmartLog.getInstance().d(TAG, "START - ParseBuildingShapeList");

            while (jp.nextToken() != JsonToken.END_ARRAY) {

                // Marked shape-only so that BuildingObject.update can later fill in name, floors
                // and indoors from a full record.
                BuildingObject obj = new BuildingObject();
                obj.SetShapeOnly();
                obj.parseObject(jp);

                // add only buildings not yet known
                if (mBuildingHash.get(obj.GetID()) == null) {
                    Add(obj, false);
                }
            }
            SmartLog.getInstance().d(TAG, "END - ParseBuildingShapeList");
        } catch (Exception e) {
            SmartLog.getInstance().e(TAG, e.toString());
            return 3;
        }
        return 0;
    }

    boolean isReady() {
        return isReady;
    }

    /**
     * Marks the list complete; parseBuildingList calls it after a full parse, and ParseShapeList
     * does not.
     */
    public synchronized void Finalize() {
        isReady = true;
    }

}
