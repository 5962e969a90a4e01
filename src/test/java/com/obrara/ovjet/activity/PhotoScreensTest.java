/*
 * Drives the photo flow end to end: a picture from the album or the camera is cropped, filtered,
 * and then uploaded or handed back to the screen that asked for it. Each activity in the chain is
 * built by hand from the intent its predecessor started for a result. The test then passes that
 * activity's result code and intent back to the predecessor with receiveResult, under the intent
 * that started it. setUp registers FilterService, so that FilterManager's bind request resolves in
 * the sandbox. tearDown releases FilterManager before stopping the server. The helpers
 * clickDialog, clickRight, waitFor, tap, readAll and editor come from ObjectScreensTest.
 */
package com.obrara.ovjet.activity;

import static com.obrara.ovjet.activity.ObjectScreensTest.clickDialog;
import static com.obrara.ovjet.activity.ObjectScreensTest.clickRight;
import static com.obrara.ovjet.activity.ObjectScreensTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import com.drarenor.mediatree.DetailView;
import com.drarenor.mediatree.IconifiedText;
import com.drarenor.mediatree.TreeView;
import com.obrara.mhm.RgbaBitmapShadow;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filterservice.FilterService;
import com.obrara.mhm.filterservice.IFilterService;
import com.obrara.ovjet.R;
import com.obrara.ovjet.widget.FrameImageView;
import com.obrara.stub.server.StubServer;

/** Pictures from the album and the camera, cropped and filtered, handed to the screens that asked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RgbaBitmapShadow.class) // the filter tests' sandbox: the filter library binds to one
public class PhotoScreensTest {
    private StubServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0);
        mApp = RuntimeEnvironment.getApplication();
        // The system binds FilterService when FilterManager asks for it.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IFilterService.class.getName()).setPackage(mApp.getPackageName()),
                new ComponentName(mApp, FilterService.class),
                Robolectric.setupService(FilterService.class).onBind(null));
    }

    @After
    public void tearDown() {
        // FilterManager is a process-wide singleton, so it is released here rather than kept into
        // the next test.
        FilterManager.getInstance().release();
        mServer.stop();
    }

    @Test
    public void pickedPhotoIsCroppedFilteredAndUploaded() throws Exception {
        // A 64x64 single-color PNG under DCIM on external storage is the picture that the album
        // browser lists and the test picks.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFC85028);
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "shop.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Tapping the editor's first image slot and choosing the album entry in the dialog makes
        // the editor start CropPictureActivity for a result.
        ObjectEditorActivity editor = ObjectScreensTest.editor();
        editor.findViewById(R.id.Image1).performClick();
        clickDialog(editor.getString(R.string.common_album));
        Intent cropIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        CropPictureActivity crop = Robolectric.buildActivity(CropPictureActivity.class, cropIntent).setup().get();

        // the album browser: DCIM, then the picture, then "select"
        waitFor(() -> shadowOf(crop).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult albumIntent = shadowOf(crop).getNextStartedActivityForResult();
        TreeView tree = Robolectric.buildActivity(TreeView.class, albumIntent.intent).setup().get();
        open(tree, "DCIM");
        open(tree, "shop.png");
        // Opening the file starts DetailView. After its select button, the tree holds the result
        // that is handed to crop under the album intent.
        DetailView detail = Robolectric.buildActivity(DetailView.class, shadowOf(tree).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.select).performClick();
        shadowOf(crop).receiveResult(albumIntent.intent, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());

        // clickRight confirms the crop, which makes crop start ImageFilterActivity for a result.
        clickRight(crop);
        ShadowActivity.IntentForResult filterIntent = shadowOf(crop).getNextStartedActivityForResult();
        ImageFilterActivity filter = Robolectric.buildActivity(ImageFilterActivity.class, filterIntent.intent).setup().get();
        // Finds the index of the filter titled Mono among indexes 0 to 9. A later match overwrites
        // an earlier one, and mono stays -1 if none matches, in which case getChildAt below
        // returns null.
        int mono = -1;
        for (int i = 0; i < 10; i++) {
            mono = "Mono".equals(FilterManager.getInstance().getFilter(i).mTitle) ? i : mono;
        }
        // the preview is a screen-wide square; a tap on a filter's icon picks it
        android.view.View preview = filter.findViewById(R.id.ImageView);
        assertTrue(preview.getWidth() > 0);
        assertEquals(preview.getWidth(), preview.getHeight());
        // The icon is taken from the filter strip at the same index as the Mono filter in
        // FilterManager.
        android.view.View icon = ((android.view.ViewGroup) filter.findViewById(R.id.ScrollView)).getChildAt(mono);
        waitFor(() -> !filter.isShowIndicator()); // the first preview is ready: the screen takes taps again
        ObjectScreensTest.tap(icon);
        assertTrue(icon.isSelected());
        clickRight(filter);
        // The filter screen finishes after asynchronous work, so its result code and intent are
        // read only once isFinishing is true.
        waitFor(() -> filter.isFinishing());
        shadowOf(crop).receiveResult(filterIntent.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop screen's RESULT_OK result goes back to the editor under cropIntent. This is
        // what starts the slot's upload to the server.
        shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        FrameImageView slot = (FrameImageView) editor.findViewById(R.id.Image1);
        // Once isUploadComplete is true, getUploadImageUrl names where the server keeps the bytes,
        // and they are read back from there.
        waitFor(() -> slot.isUploadComplete());
        // what was sent is the filtered file, a square crop (the pixels of a crop need native graphics)
        byte[] sent = ObjectScreensTest.readAll(new URL(slot.getUploadImageUrl()).openStream());
        // The uploaded bytes must equal the file the filter screen returned, so the editor sent
        // that file unchanged.
        assertArrayEquals(Files.readAllBytes(new File(shadowOf(filter).getResultIntent().getData().getPath()).toPath()), sent);
        Bitmap uploaded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertTrue(uploaded.getWidth() > 0);
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
    }

    @Test
    public void shutterTakesPictureThroughFilterScreen() throws Exception {
        // The screen is built without any surface callback from the system.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertNull(camera.findViewById(R.id.TakePictureBtn)); // the old camera's controls are not here
        android.view.SurfaceHolder holder = ((android.view.SurfaceView) camera.findViewById(R.id.CameraView)).getHolder();
        // The test delivers the surface callback itself, with a 320x427 size, before tapping the
        // shutter.
        camera.surfaceChanged(holder, 0, 320, 427);
        ObjectScreensTest.tap(camera.findViewById(R.id.CameraBtn));
        // The private mCameraManager and its mCamera are read by reflection to reach the device
        // the screen opened. The check is that the tap asked that device to autofocus.
        Object manager = ReflectionHelpers.getField(camera, "mCameraManager");
        Camera device = ReflectionHelpers.getField(manager, "mCamera");
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        // the device focuses and delivers its JPEG
        Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The manager's own picture callback is given an 80x60 JPEG, as the device would deliver
        // it after focusing.
        ReflectionHelpers.<Camera.PictureCallback>getField(manager, "mPictureCallback").onPictureTaken(jpeg.toByteArray(), device);

        // The camera starts ImageFilterActivity for a result only after handling the shot, so the
        // test polls before taking the intent.
        waitFor(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult filterIntent = shadowOf(camera).getNextStartedActivityForResult();
        ImageFilterActivity filter = Robolectric.buildActivity(ImageFilterActivity.class, filterIntent.intent).setup().get();
        // The filter screen is confirmed without picking a filter, once its first preview is
        // ready.
        waitFor(() -> !filter.isShowIndicator());
        clickRight(filter);
        waitFor(() -> filter.isFinishing());
        shadowOf(camera).receiveResult(filterIntent.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The camera's result carries a file URI. Decoding that file shows that the 80x60 shot
        // came back square.
        Bitmap handed = BitmapFactory.decodeFile(shadowOf(camera).getResultIntent().getData().getPath());
        assertEquals(handed.getWidth(), handed.getHeight()); // the square crop
        assertTrue(camera.isFinishing());
    }

    /**
     * Clicks the first grid entry whose text equals name. For a folder this opens it, and for a
     * file it starts DetailView. A name that is not listed fails the test with the name as the
     * message.
     */
    private static void open(TreeView tree, String name) {
        GridView grid = (GridView) tree.findViewById(R.id.mediatree_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((IconifiedText) grid.getAdapter().getItem(i)).getText())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name);
    }
}
