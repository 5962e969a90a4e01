/*
 * Fills in NewStatueActivity for a point near 37.566°, 126.978° and sends it to the local
 * OldMapServer. The map screen's answer is injected as a result intent, so NewStatueMapActivity
 * never runs. A saved statue is looked up in the preview list, fetched again by id and charged to
 * the user. A name already taken is refused by the server, and an empty name is refused before any
 * request is made.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.StatueObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewStatueActivityTest {
    private OldMapServer mServer;
    private NewStatueActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = new OldMapServer("sculptor", 100);
        // Latitude and longitude are passed in microdegrees.
        Intent start = new Intent().putExtra("Latitude", 37566000).putExtra("Longitude", 126978000);
        mActivity = Robolectric.buildActivity(NewStatueActivity.class, start).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The cells picked on the map screen come back as their top-left corners. */
    private void pickOnMap(int[] lat, int[] lon) {
        mActivity.findViewById(R.id.MapBtn).performClick();
        // Only the intent the activity started is inspected; the map screen itself is not
        // launched.
        Intent map = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(NewStatueMapActivity.class.getName(), map.getComponent().getClassName());
        // The activity receives arrays of cell corners as though the user had picked them.
        shadowOf(mActivity).receiveResult(map, Activity.RESULT_OK,
                new Intent().putExtra(NewStatueMapActivity.LATITUDE_LIST, lat).putExtra(NewStatueMapActivity.LONGITUDE_LIST, lon));
    }

    @Test
    public void registersTheStatueWithTheStandInAndPutsItAtTheMiddleOfItsCellsInThePreviewList() throws Exception {
        ((EditText) mActivity.findViewById(R.id.Name)).setText("Bronze Crane");
        ((EditText) mActivity.findViewById(R.id.Description)).setText("by the pond");
        // two cells, side by side
        pickOnMap(new int[] { 37566050, 37566050 }, new int[] { 126978000, 126978050 });

        mActivity.findViewById(R.id.OKBtn).performClick();
        // The positive button of the confirmation dialog is what sends the statue.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mServer.await("NETWORK_S_NEW_STATUE_COMPLETE");

        StatueObject made = null;
        for (StatueObject s : NetDataManager.getInstance().getPreviewStatueList()) {
            // The last statue with this name in the preview list is the one checked.
            if (s.GetName().equals("Bronze Crane")) made = s;
        }
        // each cell's centre is 25 east and 25 south of its corner; the statue stands at their mean
        assertEquals(37566025, made.getLocation().getLatitudeE6(), 1);
        assertEquals(126978050, made.getLocation().getLongitudeE6(), 1);
        // One shape entry per picked cell.
        assertEquals(2, made.GetShape().size());

        // the stand-in keeps it: asked again, it answers with the object
        NetDataManager.getInstance().ReqObjectInfo(8, made.GetID());
        mServer.await("BDSTATE_OBJECT_INFO");
        // and takes the cost, ten points a cell
        NetDataManager.getInstance().reqUserAuthorization();
        // A fresh login is what refreshes the user's points from the server.
        mServer.await("NETWORK_S_AUTH_SUCCESS");
        // Two cells at ten points each take 20 points.
        assertEquals(80, UserStatus.getInstance().getPoint());
    }

    @Test
    public void keepsTheFormOpenWhenTheStandInRefusesATakenName() throws Exception {
        // A statue with this name is stored first, so the same name sent through the form is
        // refused.
        mServer.admin("object", "Type", "8", "Name", "Old Bell", "XPos", "126.9", "YPos", "37.5", "ShapeList", "1 1,2 2,3 3");
        ((EditText) mActivity.findViewById(R.id.Name)).setText("Old Bell");
        ((EditText) mActivity.findViewById(R.id.Description)).setText("again");
        // Three cells: two side by side, plus one south of the first.
        pickOnMap(new int[] { 37566050, 37566050, 37566000 }, new int[] { 126978000, 126978050, 126978000 });
        mActivity.findViewById(R.id.OKBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mServer.await("NETWORK_S_NEW_STATUE_FAIL");
        assertEquals(mActivity.getString(R.string.menu_new_statue_name_dup),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // On a refused name the form stays open so the user can change the name.
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void refusesAnEmptyNameWithoutAskingTheServer() {
        ((EditText) mActivity.findViewById(R.id.Description)).setText("no name");
        pickOnMap(new int[] { 37566050 }, new int[] { 126978000 });
        mActivity.findViewById(R.id.OKBtn).performClick();
        assertEquals(mActivity.getString(R.string.menu_new_statue_name_empty),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // No confirmation dialog was opened, so nothing was sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
