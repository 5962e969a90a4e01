/*
 * Registers an indoor space in a building stored on the local OldMapServer through
 * NewIndoorActivity. The building is created through the server's admin call, and the id in its
 * answer is passed to the activity. A preview request loads the building into NetDataManager
 * first, so the activity can find it by that id. After the form is confirmed, a reset and a second
 * preview show the space again, which proves it came back from the server rather than from local
 * state.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.obrara.ovjet.Network.BuildingObject;
import com.obrara.ovjet.Network.IndoorObject;
import com.obrara.ovjet.Network.NetDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewIndoorActivityTest {
    private OldMapServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new OldMapServer("tenant", 100);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void registersTheSpaceInThePickedBuildingWithTheStandIn() throws Exception {
        String answer = mServer.admin("object", "Type", "1", "Name", "Tower", "XPos", "126.9781", "YPos", "37.5665", "TotalFloor", "3");
        // The regex swaps the whole answer for the digits after "Id":, so an answer without that
        // field makes parseInt throw.
        int building = Integer.parseInt(answer.replaceAll(".*\"Id\":(\\d+).*", "$1"));
        NetDataManager.getInstance().ReqPreviewInfo(37.5665, 126.9781, 1.0, 10);
        mServer.await("BDSTATE_PREIVEW");

        NewIndoorActivity activity = Robolectric.buildActivity(NewIndoorActivity.class,
                new Intent().putExtra("ObjectID", building)).setup().get();
        Spinner floors = (Spinner) activity.findViewById(R.id.Floor);
        // 3, 2, 1 above ground, then six below; ground floor 1 is chosen first
        assertEquals(9, floors.getCount());
        // Index 2 of the list is floor 1: floors 3 and 2 come before it.
        assertEquals(2, floors.getSelectedItemPosition());
        ((EditText) activity.findViewById(R.id.Name)).setText("Cafe Basement");
        ((EditText) activity.findViewById(R.id.Description)).setText("coffee");
        activity.findViewById(R.id.OKBtn).performClick();
        // OK only opens a confirmation dialog; its positive button is what sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mServer.await("NETWORK_S_NEW_INDOOR_COMPLETE");

        BuildingObject tower = NetDataManager.getInstance().GetBuildingByID(building);
        // The new space is taken to be the last one in the building's indoor list.
        IndoorObject made = tower.getIndoorList().get(tower.getIndoorList().size() - 1);
        assertEquals("Cafe Basement", made.GetName());

        // the stand-in keeps it in that building: a fresh preview brings the building with it
        NetDataManager.getInstance().ResetData();
        NetDataManager.getInstance().ReqPreviewInfo(37.5665, 126.9781, 1.0, 10);
        mServer.await("BDSTATE_PREIVEW");
        tower = NetDataManager.getInstance().GetBuildingByID(building);
        // After the reset the building holds only what the server sent, so the ids must match.
        assertEquals(made.GetID(), tower.getIndoorList().get(0).GetID());
        assertEquals("Cafe Basement", tower.getIndoorList().get(0).GetName());
    }
}
