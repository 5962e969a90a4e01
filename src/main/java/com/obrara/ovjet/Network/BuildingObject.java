/*
 * A building record holding an id and name inherited from HerbObject, a floor count, a polygon
 * outline as GeoPoints, and the indoor spaces it contains, kept unique by id. Parse reads one flat
 * JSON object in which building fields and at most one space's fields sit side by side, so each
 * element yields the building plus an optional IndoorObject that is also registered in the shared
 * IndoorList. Objects built from shape data alone are flagged shape-only, and update later copies
 * the descriptive fields from a fully parsed record. Shape text is a comma-separated list of "x y"
 * pairs converted to microdegree GeoPoints.
 */
package com.obrara.ovjet.Network;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.log.SmartLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/** Building object class */
public class BuildingObject extends HerbObject implements Comparable<BuildingObject> {

    private static final String TAG = "BuildingObject";

    private static final String JSON_OBJECT_BUILDINGID = "BuildingId";
    private static final String JSON_OBJECT_BUILDINGNAME = "BuildingName";
    private static final String JSON_OBJECT_TOTALFLOOR = "TotalFloor";
    private static final String JSON_OBJECT_SPACEID = "SpaceId";
    private static final String JSON_OBJECT_SPACENAME = "SpaceName";
    private static final String JSON_OBJECT_SHAPELIST = "ShapeList";

    private Integer mFloor;
    private boolean mIndoorComplete = false;
    private boolean mShapeOnly = false;
    // / Detail & New OVJet /////////////////////////////////////////////////////////////
    private boolean mNewAvailable = false;

    // / Lists //////////////////////////////////////////////////////////////////////////
    private ArrayList<IndoorObject> mIndoors = new ArrayList<IndoorObject>();
    /**
     * Ids already present in mIndoors, so addIndoor can reject a duplicate without scanning the
     * list.
     */
    private HashSet<Integer> mIndoorHash = new HashSet<Integer>();
    private ArrayList<GeoPoint> mShape;

    // / Methods ////////////////////////////////////////////////////////////////////////
    public BuildingObject() {
        super(1);
        mFloor = 0;
        mShape = new ArrayList<GeoPoint>();

    }

    public BuildingObject(Integer id) {
        super(id, 1);
        mFloor = 0;
        mShape = new ArrayList<GeoPoint>();
    }

    public BuildingObject(Integer id, String name) {
        super(id, 1);
        mName = name;
        mFloor = 0;
        mShape = new ArrayList<GeoPoint>();
    }

    /**
     * Orders buildings by ascending id.
     */
    public int compareTo(BuildingObject another) {
        return mId.compareTo(another.GetID());
    }

    // / Name ///////////////////////////////////////////////////////////////////////////
    public void setName(String name) {
        mName = new String(name);
    }

    // / Floor //////////////////////////////////////////////////////////////////////////
    public void SetTotalFloor(Integer floor) {
        mFloor = floor;
    }

    // / Indoor Complete ////////////////////////////////////////////////////////////////
    public boolean IsIndoorComplete() {
        return mIndoorComplete;
    }

    public void setIndoorComplete() {
        mIndoorComplete = true;
    }

    // / New OVJet Available ////////////////////////////////////////////////////////////
    public void setNewAvailable(boolean avail) {
        mNewAvailable = avail;
    }

    public boolean getNewAvailable() {
        return mNewAvailable;
    }

    /**
     * Acts only on a shape-only object: it copies floor, name, the indoor list and the completion
     * flag from obj, keeps this object's own id and shape, and clears the flag. The indoor list
     * and set are then shared by reference, so later changes through either object show in both.
     */
    public void update(BuildingObject obj) {
        if (mShapeOnly) {
            mFloor = obj.mFloor;
            mName = obj.mName;
            mIndoorHash = obj.mIndoorHash;
            mIndoors = obj.mIndoors;
            mIndoorComplete = obj.mIndoorComplete;
            mShapeOnly = false;
        }
    }

    /**
     * Reads fields until END_OBJECT, so the parser must already be on the object's start. Returns
     * 0, or 3 if anything throws.
     */
    public Integer Parse(IndoorList indoorList, JsonParser jp) {
        try {
            // XPos must arrive before YPos: the x value is kept here and applied only when YPos is
            // read.
            float xpos = 0;
            String value;
            IndoorObject io = new IndoorObject();

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jp.getCurrentName();

                // Advances to the value token; a null value is skipped and leaves the field at its
                // current value.
                if (jp.nextToken() != JsonToken.VALUE_NULL) {
                    if (fieldName.equals(JSON_OBJECT_BUILDINGID)) {
                        mId = jp.getIntValue();
                    } else if (fieldName.equals(JSON_OBJECT_BUILDINGNAME)) {
                        mName = jp.getText();
                    } else if (fieldName.equals("XPos")) {
                        value = jp.getText();
                        xpos = Float.valueOf(value);
                    } else if (fieldName.equals("YPos")) {
                        value = jp.getText();
                        // SetPos receives y first and then x; for example, XPos 127.0 and YPos
                        // 37.5 give SetPos(37.5, 127.0).
                        SetPos((double) Float.valueOf(value), (double) xpos);
                    } else if (fieldName.equals(JSON_OBJECT_TOTALFLOOR)) {
                        mFloor = jp.getIntValue();
                    } else if (fieldName.equals(JSON_OBJECT_SPACEID)) {
                        io.mId = jp.getIntValue();
                    } else if (fieldName.equals(JSON_OBJECT_SPACENAME)) {
                        io.mName = jp.getText();
                    } else if (fieldName.equals("Icon")) {
                        io.mIconIndex = jp.getIntValue();
                    } else if (fieldName.equals("LogoUrl")) {
                        io.mLogoURL = jp.getText();
                    } else if (fieldName.equals("Image")) {
                        io.mImage = jp.getText();
                    } else if (fieldName.equals("DisplayType")) {
                        io.mDisplayType = jp.getIntValue();
                    } else if (fieldName.equals(JSON_OBJECT_SHAPELIST)) {
                        // The ShapeList value is a single text token, which ParseShapeList splits
                        // into points.
                        ParseShapeList(jp);
                    }
                }
            }
            // A nonzero SpaceId attaches the space to this building and to the shared IndoorList;
            // otherwise the building is marked indoor-complete.
            if (io.mId.intValue() != 0) {
                io.mBdID = mId;
                io.setPreviewInfo(true);
                addIndoor(io);
                indoorList.Add(io.GetID(), io);
            } else {
                setIndoorComplete();
            }
        } catch (Exception e) {
            SmartLog.getInstance().e(TAG, e.toString());
            return 3;
        }
        return 0;
    }

    /**
     * Hook for the inherited parser that handles only ShapeList and leaves every other field
     * alone.
     */
    @Override
    protected void parseDetailInfo(String fieldName, JsonParser jp) throws IOException {
        if (fieldName.equals(JSON_OBJECT_SHAPELIST)) {
            ParseShapeList(jp);
        }
    }

    /**
     * Parses text like "127.01 37.50,127.02 37.51" into points. A malformed pair throws, is logged
     * and returns 3, and points added before it are kept.
     */
    public Integer ParseShapeList(JsonParser jp) {
        try {
            String value = jp.getText();

            String pairs[] = value.split(",");
            String pos[] = null;
            double x = 0, y = 0;

            for (int i = 0; i < pairs.length; ++i) {
                pos = pairs[i].split(" ");
                x = Double.parseDouble(pos[0]);
                y = Double.parseDouble(pos[1]);
                addShapePoint(x, y);
            }

        } catch (Exception e) {
            SmartLog.getInstance().e(TAG, e.toString());
            return 3;
        }
        return 0;
    }

    public synchronized void addShapePoint(double x, double y) {
        // Scales degrees to integer microdegrees and swaps the order, because GeoPoint takes
        // latitude first: x 127.0 and y 37.5 become GeoPoint(37500000, 127000000).
        mShape.add(new GeoPoint((int) (y * 1E6), (int) (x * 1E6)));
    }

    // / Indoor /////////////////////////////////////////////////////////////////////////
    public int GetIndoorCount() {
        return mIndoors.size();
    }

    public int GetIndoorID(int index) {
        // Throws for an index out of range.
        return mIndoors.get(index).GetID();
    }

    public String GetIndoorName(int index) {
        // Returns null only when the list is empty; any other bad index still throws.
        return mIndoors.size() == 0 ? null : mIndoors.get(index).GetName();
    }

    /**
     * Returns false and leaves the list unchanged when the id is already present.
     */
    public Boolean addIndoor(IndoorObject io) {
        Boolean b = false;

        if (mIndoorHash.contains(io.GetID()) == false) {
            mIndoors.add(io);
            mIndoorHash.add(io.GetID());
            b = true;
        }

        return b;
    }

    public ArrayList<IndoorObject> getIndoorList() {
        // Returns the live list, so changes made by the caller affect this building.
        return mIndoors;
    }

    // / Floor //////////////////////////////////////////////////////////////////////////
    public int GetFloors() {
        return mFloor;
    }

    // / Shape //////////////////////////////////////////////////////////////////////////
    public ArrayList<GeoPoint> GetShape() {

        return mShape;
    }

    public Object[] GetShapeArray() {
        // A new array holding the current points; later additions do not show in it.
        return mShape.toArray();

    }

    public boolean IsShapeOnly() {
        return mShapeOnly;
    }

    /**
     * Set before parsing shape-only data so that update will later accept the full details.
     */
    public void SetShapeOnly() {
        mShapeOnly = true;
    }
}
