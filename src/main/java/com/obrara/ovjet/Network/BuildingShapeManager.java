/*
 * Process-wide single list of BuildingShape entries. Add builds a shape from an id, a name and a
 * position and returns its index, which getBuildingShape then accepts.
 */
package com.obrara.ovjet.Network;

import java.util.ArrayList;

/**
 * It manages shapes of building.
 */
public class BuildingShapeManager {

    private static BuildingShapeManager sInstance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static BuildingShapeManager getInstance() {

        if (sInstance == null) {
            sInstance = new BuildingShapeManager();
        }
        return sInstance;
    }

    private ArrayList<BuildingShape> mBuildingShapeList;

    private BuildingShapeManager() {

        mBuildingShapeList = new ArrayList<BuildingShape>();
    }

    public int Size() {
        return mBuildingShapeList.size();
    }

    public BuildingShape getBuildingShape(int index) {
        return mBuildingShapeList.get(index);
    }

    public int Add(int buildingID, String name, double xpos, double ypos) {

        BuildingShape buildingShape = new BuildingShape(buildingID, name, xpos, ypos);
        mBuildingShapeList.add(buildingShape);

        // Index of the new shape: the first Add returns 0 and the second returns 1.
        return Size() - 1;
    }

}
