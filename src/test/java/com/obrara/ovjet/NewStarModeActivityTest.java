/*
 * Drives NewStarModeActivity in its selected mode against the local OldMapServer. The test presses
 * OK, waits for the new-star state and confirms the dialog. It then checks the result the activity
 * hands back, the UserStatus flag and the star list the server now returns. The controller is kept
 * in a field so tearDown can take the activity through pause, stop and destroy.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.obrara.ovjet.Network.NetDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewStarModeActivityTest {
    private OldMapServer mServer;
    private ActivityController<NewStarModeActivity> mController;

    @Before
    public void setUp() throws Exception {
        mServer = new OldMapServer("stargazer", 100);
        // Each test starts with the user marked as having no star.
        UserStatus.getInstance().SetHasMyStar(false);
    }

    @After
    public void tearDown() {
        // the finished screen is destroyed, as the system does, so it stops observing NetDataManager
        mController.pause().stop().destroy();
        mServer.stop();
    }

    @Test
    public void addsTheUsersStarToTheStandInAndReportsItSelected() throws Exception {
        mController = Robolectric.buildActivity(NewStarModeActivity.class,
                new Intent().putExtra("StarNewMode", NewStarModeActivity.STAR_AVT_MODE_SELECTED)).setup();
        Activity activity = mController.get();
        activity.findViewById(R.id.StarOKBtn).performClick();
        mServer.await("NETWORK_S_NEW_STAR_COMPLETE");
        // The dialog is confirmed only after the server has finished the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the finishing work queued by the dialog run before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(NewStarModeActivity.STAR_AVT_MODE_SELECTED,
                shadowOf(activity).getResultIntent().getIntExtra(NewStarModeActivity.STAR_NEW_RESULT, 0));
        assertEquals(true, UserStatus.getInstance().HasMyStar());

        NetDataManager.getInstance().reqStarList();
        mServer.await("NETWORK_S_STAR_LIST_COMPLETE");
        // Exactly one star of the user's is counted after a fresh list request.
        assertEquals(1, NetDataManager.getInstance().GetMyStarSize());
    }
}
