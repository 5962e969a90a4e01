/*
 * Signs a user up and in against OldServer, then opens SettingInfoActivity to save a description
 * and homepage and reopens it to read them back. setUp must reach NETWORK_S_AUTH_SUCCESS before
 * any screen opens. tearDown destroys the last screen and clears the user from NetDataManager and
 * UserStatus, so the next test starts with no one signed in.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.util.Base64Coder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingInfoActivityTest {
    private ActivityController<SettingInfoActivity> mController;

    @Before
    public void setUp() throws Exception {
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        OldServer.start();
        // The same MD5 hash string is used for signup and for setUser, so the authorization below
        // matches the stored account.
        String pwd = Base64Coder.getMD5HashString("secret1");
        OldServer.post("signup", "Name", "setter", "Password", pwd, "EMail", "setter@example.com", "Sex", "1");
        NetDataManager.getInstance().setUser("setter", pwd);
        NetDataManager.getInstance().reqUserAuthorization();
        OldServer.await(() -> NetDataManager.getInstance().getState() == "NETWORK_S_AUTH_SUCCESS");
    }

    @After
    public void tearDown() {
        if (mController != null) mController.destroy();
        NetDataManager.getInstance().setUser(null, null);
        UserStatus.getInstance().setUserId(0);
    }

    private SettingInfoActivity open() {
        // Any earlier screen is destroyed first, so only one controller is live and tearDown
        // destroys exactly the last one.
        if (mController != null) mController.destroy();
        mController = Robolectric.buildActivity(SettingInfoActivity.class).setup();
        return mController.get();
    }

    private static String text(SettingInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savesTheSettingsAndGetsThemBack() throws Exception {
        SettingInfoActivity a = open();
        // The email field showing the signup address is taken as the sign that the screen's data
        // has arrived; the edits wait for it.
        OldServer.await(() -> text(a, R.id.EmailEdit).equals("setter@example.com"));
        ((TextView) a.findViewById(R.id.DescEdit)).setText("Likes maps");
        ((TextView) a.findViewById(R.id.HomepageEdit)).setText("http://setter.example");
        a.findViewById(R.id.OkBtn).performClick();
        // Saving finishes the activity; the toast is read only after that.
        OldServer.await(a::isFinishing);
        assertEquals(a.getString(R.string.msg_save_setting), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        SettingInfoActivity b = open();
        // The second screen loads on its own, so the test waits again for the description before
        // checking the other fields.
        OldServer.await(() -> text(b, R.id.DescEdit).equals("Likes maps"));
        assertEquals("http://setter.example", text(b, R.id.HomepageEdit));
        // Signup sent Sex as "1", and the reopened screen is expected to mark Female selected.
        assertTrue(b.findViewById(R.id.Female).isSelected());
    }
}
