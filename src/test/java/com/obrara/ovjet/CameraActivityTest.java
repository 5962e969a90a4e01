/*
 * Opens CameraActivity and drives its surface callbacks by hand, presses the shutter, then passes
 * a small red JPEG straight to onPictureTaken as the camera would. It checks that the picture is
 * written to a file, that the file's path comes back as CameraImageFile with RESULT_OK, and that
 * the activity then finishes.
 */
package com.obrara.ovjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private CameraActivity mActivity;

    @Before
    public void openCamera() {
        Global.getInstance().SetContext(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        SurfaceView view = (SurfaceView) mActivity.findViewById(R.id.CameraView);
        // The surface callbacks are called directly so the activity's camera setup runs, with a
        // 480 by 320 surface, before the shutter is pressed.
        mActivity.surfaceCreated(view.getHolder());
        mActivity.surfaceChanged(view.getHolder(), 0, 480, 320);
    }

    @Test
    public void takenPictureIsSavedAndHandedBack() {
        mActivity.findViewById(R.id.TakePictureBtn).performClick();
        Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The activity's own mCamera is passed, matching the camera the shutter click used.
        mActivity.onPictureTaken(jpeg.toByteArray(), mActivity.mCamera);

        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        String path = shadowOf(mActivity).getResultIntent().getStringExtra("CameraImageFile");
        assertTrue(new File(path).length() > 0);
        // The saved file decodes back to the 80-pixel width of the picture that was sent.
        assertEquals(80, BitmapFactory.decodeFile(path).getWidth());
        assertTrue(mActivity.isFinishing());
    }
}
