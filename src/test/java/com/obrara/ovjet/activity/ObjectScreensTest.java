package com.obrara.ovjet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.stub.server.StubServer;

/** The object, place and tag-in screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ObjectScreensTest {
    private StubServer mServer;
    private GeoPoint mHome;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
        // MainPageActivity, the home screen these screens are reached from, runs the location manager.
        UserLocationManager.getInstance().init(RuntimeEnvironment.getApplication());
        mHome = UserLocationManager.getInstance().getLocation();
        moveTo(37566500, 126978000);
    }

    @After
    public void tearDown() {
        moveTo(mHome.getLatitudeE6(), mHome.getLongitudeE6());
        UserLocationManager.getInstance().release();
        mServer.stop();
    }

    // ---- jobs ----

    @Test
    public void createdObjectIsStoredAndShownOnItsInfoScreen() throws Exception {
        ObjectBriefInfo created = create("Blue Cafe", "Cafe");
        assertEquals("poi", created.mSubType);

        ObjectInfoActivity info = info(created.mId, "Blue Cafe");
        assertTrue(hasText(info, "Blue Cafe"));
        assertTrue(hasText(info, info.getString(R.string.object_creation_default_desc)));
    }

    @Test
    public void editingTheProfileChangesIt() throws Exception {
        ObjectBriefInfo created = create("Red Bakery", "Bakery");
        ObjectInfoActivity info = info(created.mId, "Red Bakery");
        info.findViewById(R.id.ObjectEditBtn).performClick();
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ObjectEditorActivity.class.getName(), edit.getComponent().getClassName());

        ObjectEditorActivity editor = Robolectric.buildActivity(ObjectEditorActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.Desc)).setText("Fresh bread daily");
        clickRight(editor);
        waitFor(() -> editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        assertTrue(hasText(info(created.mId, "Red Bakery"), "Fresh bread daily"));
    }

    @Test
    public void duplicateNameIsReported() throws Exception {
        create("Green Park", "Park");
        ObjectEditorActivity editor = editor();
        for (int id : new int[] {R.id.Image1, R.id.Name, R.id.CheckDupBtn, R.id.LocFindBtn, R.id.CategoryBg}) {
            assertTrue(seen(editor.findViewById(id)));
        }
        ((EditText) editor.findViewById(R.id.Name)).setText("green park");
        editor.findViewById(R.id.CheckDupBtn).performClick();
        waitForToast(editor.getString(R.string.object_creation_already_exist));
    }

    @Test
    public void taginWithTextIsPostedAndListedByItsTag() throws Exception {
        ObjectBriefInfo obj = create("Old Tower", "Sight");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TaginActivity.class);
        i.putExtra(TaginActivity.EXTRA_TARGET, obj);
        TaginActivity tagin = Robolectric.buildActivity(TaginActivity.class, i).setup().get();
        for (int id : new int[] {R.id.AddrBar, R.id.TextInput, R.id.TagBtn, R.id.CameraBtn, R.id.StampBtn}) {
            assertTrue(seen(tagin.findViewById(id)));
        }
        ((EditText) tagin.findViewById(R.id.TextInput)).setText("Great view from the top");
        ((TextView) tagin.findViewById(R.id.TagText)).setText("view");
        clickRight(tagin);
        waitFor(() -> tagin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tagin).getResultCode());

        Intent t = new Intent(RuntimeEnvironment.getApplication(), TagInfoActivity.class);
        t.putExtra(TagInfoActivity.EXTRA_OBJ_DATA, obj);
        TagInfoActivity tags = Robolectric.buildActivity(TagInfoActivity.class, t).setup().get();
        waitFor(() -> hasText(tags, "view"));
    }

    @Test
    public void reportIsSent() throws Exception {
        ObjectBriefInfo obj = create("Grey Mall", "Shop");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ObjectReportActivity.class);
        i.putExtra(ObjectReportActivity.EXTRA_TARGET, obj);
        ObjectReportActivity report = Robolectric.buildActivity(ObjectReportActivity.class, i).setup().get();
        report.findViewById(R.id.TypeBg).performClick();
        ListView reasons = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        reasons.performItemClick(null, 0, 0);
        report.findViewById(R.id.ReportBtn).performClick();
        clickDialog(report.getString(R.string.common_ok));
        waitForToast(report.getString(R.string.object_report_success, "Grey Mall"));
    }

    // ---- rules ----

    /** A name is taken only near its object: the same name elsewhere is available. */
    @Test
    public void nameIsCheckedAgainstObjectsNearby() throws Exception {
        create("Central Station", "Station");
        moveTo(37600000, 127100000); // about 11 km away
        ObjectEditorActivity editor = editor();
        ((EditText) editor.findViewById(R.id.Name)).setText("Central Station");
        editor.findViewById(R.id.CheckDupBtn).performClick();
        waitForToast(editor.getString(R.string.object_creation_valid_name));
    }

    /** A name taken between its check and the creation is refused, and the screen says why. */
    @Test
    public void creationOfANameTakenMeanwhileIsRefused() throws Exception {
        ObjectEditorActivity late = editor();
        waitFor(() -> ((TextView) late.findViewById(R.id.Category)).getText().length() > 0);
        ((EditText) late.findViewById(R.id.Name)).setText("White House");
        late.findViewById(R.id.CheckDupBtn).performClick();
        waitForToast(late.getString(R.string.object_creation_valid_name));
        create("White House", "Home");

        late.findViewById(R.id.LocFindBtn).performClick();
        Intent pick = shadowOf(late).getNextStartedActivityForResult().intent;
        LocSelectionMapActivity map = Robolectric.buildActivity(LocSelectionMapActivity.class, pick).setup().get();
        clickRight(map);
        shadowOf(late).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        clickRight(late);
        clickDialog(late.getString(R.string.common_ok));
        waitForToast(late.getString(R.string.object_creation_fail_duplicate));
        assertTrue(!late.isFinishing());
    }

    /** A deleted object is gone: its info screen reports it and closes. */
    @Test
    public void deletedObjectIsNoLongerShown() throws Exception {
        ObjectBriefInfo created = create("Pink Kiosk", "Kiosk");
        ObjectInfoActivity info = info(created.mId, "Pink Kiosk");
        info.findViewById(R.id.ObjectEditBtn).performClick();
        ObjectEditorActivity editor = Robolectric.buildActivity(ObjectEditorActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        editor.findViewById(R.id.DeleteBtn).performClick();
        clickDialog(editor.getString(R.string.common_ok));
        waitFor(() -> editor.isFinishing());
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra(ObjectEditorActivity.EXTRA_DELETED, false));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), ObjectInfoActivity.class);
        i.putExtra(ObjectInfoActivity.EXTRA_OBJ_ID, created.mId);
        i.putExtra(ObjectInfoActivity.EXTRA_OBJ_TYPE, "object");
        ObjectInfoActivity gone = Robolectric.buildActivity(ObjectInfoActivity.class, i).setup().get();
        waitForToast(gone.getString(R.string.object_info_network_error));
        assertTrue(gone.isFinishing());
    }

    // ---- helpers ----

    static void moveTo(int latE6, int lngE6) {
        UserLocationManager.getInstance().setNewLocation(new GeoPoint(latE6, lngE6));
        UserLocationManager.getInstance().updateNewLocToCurrent();
    }


    /** Creates the object through ObjectEditorActivity, its category put in first; returns its result. */
    static ObjectBriefInfo create(String name, String category) throws Exception {
        post("/api/admin/category", "name=" + URLEncoder.encode(category, "UTF-8"));
        ObjectEditorActivity editor = editor();
        waitFor(() -> category.equals(((TextView) editor.findViewById(R.id.Category)).getText().toString()));
        ((EditText) editor.findViewById(R.id.Name)).setText(name);
        editor.findViewById(R.id.CheckDupBtn).performClick();
        waitForToast(editor.getString(R.string.object_creation_valid_name));

        editor.findViewById(R.id.LocFindBtn).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        LocSelectionMapActivity map = Robolectric.buildActivity(LocSelectionMapActivity.class, pick).setup().get();
        clickRight(map);
        shadowOf(editor).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        clickRight(editor);
        clickDialog(editor.getString(R.string.common_ok));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                editor.getString(R.string.object_creation_complte_notice, name)));
        clickDialog(editor.getString(R.string.common_ok));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent().getParcelableExtra(ObjectEditorActivity.EXTRA_OBJECT);
    }

    static ObjectEditorActivity editor() {
        return Robolectric.buildActivity(ObjectEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ObjectEditorActivity.class)).setup().get();
    }

    static ObjectInfoActivity info(int id, String name) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ObjectInfoActivity.class);
        i.putExtra(ObjectInfoActivity.EXTRA_OBJ_ID, id);
        i.putExtra(ObjectInfoActivity.EXTRA_OBJ_TYPE, "object");
        ObjectInfoActivity info = Robolectric.buildActivity(ObjectInfoActivity.class, i).setup().get();
        waitFor(() -> hasText(info, name));
        return info;
    }

    static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(StubServer.SETTING) + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.call());
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> {
            Toast t = ShadowToast.getLatestToast();
            return t != null && t.getView() instanceof TextView && text.equals(((TextView) t.getView()).getText().toString());
        });
    }

    /** A finger's tap at the middle of the view, dispatched from its window's root as the screen gets it. */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shown on the screen: visible, sized, and not clipped away by its parents. */
    static boolean seen(View v) {
        return v != null && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    static void clickRight(Activity a) {
        a.findViewById(R.id.Header).findViewById(R.id.RightGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View b = findText(d.getWindow().getDecorView(), text);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean hasText(Activity a, String text) {
        return findText(a.getWindow().getDecorView(), text) != null;
    }

    static boolean hasText(View root, String text) {
        return findText(root, text) != null;
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
