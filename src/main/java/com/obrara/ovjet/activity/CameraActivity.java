/*
 * Runs a full-screen camera screen that captures one photo and hands the caller back the path of a
 * square, orientation-corrected JPEG. Activity lifecycle and surface callbacks open, preview and
 * release the camera through CameraManager, while an orientation listener keeps the device's
 * quarter-turn in mRotationIndex. A shutter press reaches onPictureTaken, which decodes the bytes
 * and runs ImageCropTask off the UI thread to crop, rotate, optionally flip and write a temp file.
 * The result then either goes through ImageFilterActivity or is saved and returned directly
 * through setResult. The mTakingPicture flag, shared by the click handler, dispatchKeyEvent and
 * the task, blocks repeated shots and key input while a capture is running.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.ovjet.R;
import com.obrara.ovjet.camera.CameraManager;
import com.obrara.ovjet.camera.CameraReflect;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.FileUtils;
import com.obrara.ovjet.util.bitmap.BitmapUtils;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.HeaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
    private final static String TAG = CameraActivity.class.getSimpleName();

    private static final int REQUEST_CODE_GALLERY = 1;
    /**
     * Request code used when starting ImageFilterActivity; onActivityResult matches it to return
     * the filtered file.
     */
    private static final int REQUEST_CODE_FILTER = 2;
    private static final int DIALOG_USING_CAMERA = 1;

    private CameraManager mCameraManager;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private String mImageFileInTempDirectory;
    /**
     * mTakingPicture is set on the shutter press and cleared in onResume or after a successful
     * crop; while it is true, dispatchKeyEvent consumes every key.
     */
    private boolean mIsUsingCamera, mTakingPicture = false;
    /**
     * mRotationIndex holds 0 to 3 as set by the orientation listener, and ImageCropTask reads it
     * to choose the output rotation.
     */
    private int mBlindSize, mRotationIndex = 0;
    private float mCurrentAngle = 0;
    private boolean mPictureTaken = false;

    private HeaderView mHeaderView;
    private Handler mHandler = new Handler();
    ImageView mFlashBtn;
    ImageView mFrontBtn;
    ImageView mTakePictureBtn;

    OrientationEventListener mOrientationEventListener;

    private boolean mFirstResume = false;
    private int mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mCurrentFlashModeIndex = 0;
    private boolean mFlipImage = false;
    /**
     * Filled only on the first onResume from CameraManager's supported modes;
     * mCurrentFlashModeIndex points into it, so it must stay valid for this list.
     */
    private ArrayList<Integer> mFlashModeList = new ArrayList<Integer>();

    /**
     * Paint used for the crop draw, with anti-aliasing, dithering and bitmap filtering for
     * smoother scaling.
     */
    private Paint mPaint;

    private CameraManager.CameraManagerListener mCameraManagerListener = new CameraManager.CameraManagerListener() {

	    @Override
	    public void onPictureTaken(byte[] data, Camera camera) {
			// Decodes the JPEG bytes on the UI thread, shows the progress indicator, then hands
			// the bitmap to ImageCropTask for the heavy work.
			Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
			showIndicator();
			new ImageCropTask().execute(image);
	    }

	    @Override
	    public void previewImage(Bitmap bitmap) {
	    }

	    @Override
	    public void onFocus() {
	    }

	    @Override
	    public void onPreviewTaken(byte[] data, Camera camera) {
	    }
    };

    private CameraManager.CameraManagerErrorCallbackListener mCameraManagerErrorCallbackListener = new CameraManager.CameraManagerErrorCallbackListener() {

	    @Override
	    public void onError(int id) {
			// Any CameraManager error is treated as the camera being unavailable; the dialog's OK
			// button closes the screen.
			mIsUsingCamera = true;
			showDialog(DIALOG_USING_CAMERA);
	    }
    };

    private final View.OnClickListener mButtonListener = new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
			if (v == mTakePictureBtn) {
			    // Clickability is turned off right away so a second tap cannot queue another
			    // capture; onPostExecute or onResume turns it back on.
			    v.setClickable(false);
			    if (!mTakingPicture) {
					mTakingPicture = true;

					if (v == mTakePictureBtn) {
					    mCameraManager.takePicture();
					}
			    }
			} else if (v == mFlashBtn) {

			    // Cycles through the supported modes and wraps around, e.g. with three modes the
			    // index goes 0, 1, 2, 0.
			    mCurrentFlashModeIndex++;

			    if (mCurrentFlashModeIndex > mFlashModeList.size() - 1) {
					mCurrentFlashModeIndex = 0;
			    }

			    // The chosen mode is stored so that the next first onResume can find it again in
			    // mFlashModeList.
			    SharedPreferenceManager.getInstance().setFlahsMode(mFlashModeList.get(mCurrentFlashModeIndex));

			    resetFlashMode();
			} else if (v == mFrontBtn) {

			    if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			    } else {
					mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			    }

			    // The open device is stopped and released before the other facing is created, then
			    // the preview is restarted on the new device.
			    stopCameraPreview();
			    releaseCameraDevice();
			    createCameraDevice();
			    startCameraPreview();
			}
	    }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ImageFilterActivity, started from here, reads the filters FilterManager loads and binds.
		FilterManager.getInstance().setContext(getApplicationContext());

		setContentView(R.layout.camera_activity_layout);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The result decides whether the preview is sized from screen height (landscape) or from
		// screen width (portrait), and CameraManager receives the same flag.
		boolean isVertical = CameraReflect.supportDisplayOrientation();

		if (!isVertical) {
		    // 4:3 비율
		    int w = (int) (dm.heightPixels * 1.3333334f);

		    mSurfaceView = (SurfaceView) findViewById(R.id.CameraView);
		    ViewGroup.LayoutParams p = mSurfaceView.getLayoutParams();
		    // e.g. a screen height of 480 px gives a preview width of 640 px.
		    p.width = w;
		} else {
		    int h = (int) (dm.widthPixels * 1.3333334f);

		    mSurfaceView = (SurfaceView) findViewById(R.id.CameraView);
		    ViewGroup.LayoutParams p = mSurfaceView.getLayoutParams();
		    // e.g. a screen width of 720 px gives a preview height of 960 px, while the outline
		    // view is set to 720 px, a square frame over the preview.
		    p.height = h;
		    p.width = ViewGroup.LayoutParams.FILL_PARENT;

		    p = findViewById(R.id.OutLine).getLayoutParams();
		    p.height = dm.widthPixels;
		}

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {

		    @Override
		    public void onOrientationChanged(int orientation) {
				// While mPictureTaken is set, orientation updates are ignored so the rotation
				// index stays fixed.
				if (mPictureTaken) {
				    return;
				}

				int rotationIndex = 0;

				// Maps degrees to a quarter-turn index: 30 or 330 gives 1, 100 gives 2, 200 gives
				// 3, 270 gives 0; -1, the listener's unknown orientation, also counts as 1.
				if ((orientation >= 0 && orientation <= 45) || (orientation > 315 && orientation <= 360)
					|| orientation == -1) {
				    rotationIndex = 1;
				} else if (orientation > 45 && orientation <= 135) {
				    rotationIndex = 2;
				} else if (orientation > 135 && orientation <= 225) {
				    rotationIndex = 3;
				} else if (orientation > 225 && orientation <= 315) {
				    rotationIndex = 0;
				}

				// rotateIcon runs only when the index actually changes, not on every sensor
				// update.
				if (mRotationIndex != rotationIndex) {
				    mRotationIndex = rotationIndex;
				    rotateIcon();
				}
		    }
		};

		mCameraManager = new CameraManager(dm, isVertical);
		mCameraManager.setListener(mCameraManagerListener);
		mCameraManager.setErrorListener(mCameraManagerErrorCallbackListener);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);

		initWidgets();
    }

    @Override
    protected void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
		System.gc();
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
    }

    /**
     * The flash and camera-toggle buttons start invisible and the shutter starts unclickable;
     * onResume shows or enables them once the device is open.
     */
    private void initWidgets() {
		mFlashBtn = (ImageView) findViewById(R.id.CameraFlash);
		mFrontBtn = (ImageView) findViewById(R.id.CameraToggle);
		mTakePictureBtn = (ImageView) findViewById(R.id.CameraBtn);
		mHeaderView = (HeaderView) findViewById(R.id.Header);

		mHeaderView.hideBottomLine();
		mHeaderView.setTitleTextColor(getResources().getColor(R.color.camera_title_color));

		mFlashBtn.setOnClickListener(mButtonListener);
		mFlashBtn.setVisibility(View.INVISIBLE);
		mFrontBtn.setOnClickListener(mButtonListener);
		mFrontBtn.setVisibility(View.INVISIBLE);
		mTakePictureBtn.setOnClickListener(mButtonListener);
		mTakePictureBtn.setClickable(false);
    }

    private boolean checkAvailableFrontCamera() {
		// Case-insensitive match of Build.MODEL against a hard-coded model list; onResume also
		// requires more than one camera before it shows the toggle button.
		return Build.MODEL.equalsIgnoreCase("Nexus S") || Build.MODEL.equalsIgnoreCase("SHW-M110S")
			|| Build.MODEL.equalsIgnoreCase("SHW-M130K") || Build.MODEL.equalsIgnoreCase("SHW-M130L")
			|| Build.MODEL.equalsIgnoreCase("GT-I9003") || Build.MODEL.equalsIgnoreCase("GT-I9000")
			|| Build.MODEL.equalsIgnoreCase("GT-I9010") || Build.MODEL.equalsIgnoreCase("GT-I9003L")
			|| Build.MODEL.equalsIgnoreCase("GT-I9000T") || Build.MODEL.equalsIgnoreCase("SCH-I400")
			|| Build.MODEL.equalsIgnoreCase("GT-I9000B") || Build.MODEL.equalsIgnoreCase("GT-I9000M")
			|| Build.MODEL.equalsIgnoreCase("SGH-I897") || Build.MODEL.equalsIgnoreCase("SHW-M190S")
			|| Build.MODEL.equalsIgnoreCase("SPH-D700") || Build.MODEL.equalsIgnoreCase("SCH-I500")
			|| Build.MODEL.equalsIgnoreCase("SGH-T959") || Build.MODEL.equalsIgnoreCase("SGH-T959V")
			|| Build.MODEL.equalsIgnoreCase("SCH-I909") || Build.MODEL.equalsIgnoreCase("SC-02B")
			|| Build.MODEL.equalsIgnoreCase("SCH-R910") || Build.MODEL.equalsIgnoreCase("IM-A760S")
			|| Build.MODEL.equalsIgnoreCase("IM-A770K") || Build.MODEL.equalsIgnoreCase("IM-A780L")
			|| Build.MODEL.equalsIgnoreCase("SHW-M250S") || Build.MODEL.equalsIgnoreCase("SHW-M250L")
			|| Build.MODEL.equalsIgnoreCase("SHW-M250K") || Build.MODEL.equalsIgnoreCase("GT-I9100");
    }

    private boolean isFlipFrontCamera() {
		// Checks the same model list as checkAvailableFrontCamera; a match makes
		// createCameraDevice set mFlipImage for the front camera, which changes the crop side and
		// the rotation direction and adds a vertical flip.
		return Build.MODEL.equalsIgnoreCase("Nexus S") || Build.MODEL.equalsIgnoreCase("SHW-M110S")
			|| Build.MODEL.equalsIgnoreCase("SHW-M130K") || Build.MODEL.equalsIgnoreCase("SHW-M130L")
			|| Build.MODEL.equalsIgnoreCase("GT-I9003") || Build.MODEL.equalsIgnoreCase("GT-I9000")
			|| Build.MODEL.equalsIgnoreCase("GT-I9010") || Build.MODEL.equalsIgnoreCase("GT-I9003L")
			|| Build.MODEL.equalsIgnoreCase("GT-I9000T") || Build.MODEL.equalsIgnoreCase("SCH-I400")
			|| Build.MODEL.equalsIgnoreCase("GT-I9000B") || Build.MODEL.equalsIgnoreCase("GT-I9000M")
			|| Build.MODEL.equalsIgnoreCase("SGH-I897") || Build.MODEL.equalsIgnoreCase("SHW-M190S")
			|| Build.MODEL.equalsIgnoreCase("SPH-D700") || Build.MODEL.equalsIgnoreCase("SCH-I500")
			|| Build.MODEL.equalsIgnoreCase("SGH-T959") || Build.MODEL.equalsIgnoreCase("SGH-T959V")
			|| Build.MODEL.equalsIgnoreCase("SCH-I909") || Build.MODEL.equalsIgnoreCase("SC-02B")
			|| Build.MODEL.equalsIgnoreCase("SCH-R910") || Build.MODEL.equalsIgnoreCase("IM-A760S")
			|| Build.MODEL.equalsIgnoreCase("IM-A770K") || Build.MODEL.equalsIgnoreCase("IM-A780L")
			|| Build.MODEL.equalsIgnoreCase("SHW-M250S") || Build.MODEL.equalsIgnoreCase("SHW-M250L")
			|| Build.MODEL.equalsIgnoreCase("SHW-M250K") || Build.MODEL.equalsIgnoreCase("GT-I9100");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_USING_CAMERA:
		    // The dialog is built on demand for the camera-unavailable case; its OK button removes
		    // it and finishes the activity.
		    dialog = new CustomAlertDialogBuilder(this, 1).setTitle(R.string.common_notice)
			    .setMessage(R.string.camera_load_fail_using_camera)
			    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				    removeDialog(DIALOG_USING_CAMERA);
				    finish();
				}
			    }).create();
		    break;
		default:
		    dialog = super.onCreateDialog(id);
		    break;
		}
		return dialog;
    }

    private void rotateIcon() {
		// Turns the quarter-turn index into an angle kept in mCurrentAngle.
		float to = 0;

		if (mRotationIndex == 0) {
		    to = 0;
		} else if (mRotationIndex == 1) {
		    to = -90;
		} else if (mRotationIndex == 2) {
		    to = -180;
		} else {
		    to = -90;
		}
		mCurrentAngle = to;
    }

    private void createCameraDevice() {
		mCameraManager.createDevice(mCurrentCameraId);

		// mFlipImage is reset on every device creation, so it always matches the camera now open.
		if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
		    mFlipImage = false;
		} else {
		    if (isFlipFrontCamera()) {
				mFlipImage = true;
		    } else {
				mFlipImage = false;
		    }
		}
    }

    private void releaseCameraDevice() {
		mCameraManager.releaseDevice();
    }

    private void startCameraPreview() {
		mCameraManager.startPreview();

		// The flash mode is reapplied one second after the preview starts, and only when the
		// button is visible; the button is visible only when mFlashModeList is non-empty, so get()
		// has a valid index.
		if (mFlashBtn.getVisibility() == View.VISIBLE) {
		    mFlashBtn.postDelayed(new Runnable() {

			@Override
			public void run() {
			    resetFlashMode();
			}
		    }, 1000);
		}
    }

    private void stopCameraPreview() {
		mCameraManager.stopPreview();
    }

    @Override
    protected void onPause() {
		// The orientation listener is stopped first, then the preview, and the device is released
		// before the activity pauses.
		mOrientationEventListener.disable();
		stopCameraPreview();
		releaseCameraDevice();
		super.onPause();
    }

    @Override
    protected void onResume() {
		super.onResume();

		// Resets capture state when returning, for example from ImageFilterActivity with no
		// result.
		mTakePictureBtn.setClickable(true);
		mTakingPicture = false;

		// The orientation listener is turned back on only after a 500 ms delay.
		mSurfaceView.postDelayed(new Runnable() {

		    @Override
		    public void run() {
			mOrientationEventListener.enable();
		    }
		}, 500);

		// The device is created before the flash query below, which asks the open device for its
		// supported modes.
		createCameraDevice();

		// The one-time guard keeps repeated resumes from appending the supported flash modes to
		// the list again.
		if (!mFirstResume) {
		    mFirstResume = true;

		    ArrayList<Integer> list = mCameraManager.getSupportedFlashMode();
		    if (list != null) {
			mFlashModeList.addAll(list);
		    }

		    if (mFlashModeList.size() != 0) {
				mFlashBtn.setVisibility(View.VISIBLE);

				int flashMode = SharedPreferenceManager.getInstance().getFlashMode();
				int i = 0;
				// Looks up the saved flash mode in the list; if it is not found,
				// mCurrentFlashModeIndex keeps its current value, 0 on the first run.
				for (Integer flashModeInList : mFlashModeList) {
					if (flashModeInList == flashMode) {
					    mCurrentFlashModeIndex = i;
					    break;
					}
					i++;
				}

				resetFlashModeButton();
		    } else {
		    	mFlashBtn.setVisibility(View.GONE);
		    }

		    // The toggle appears only for listed models that also report more than one camera.
		    if (checkAvailableFrontCamera()) {
				if (CameraManager.getNumberOfCameras() > 1) {
				    mFrontBtn.setVisibility(View.VISIBLE);
				}
		    }
		}

		startCameraPreview();

		mTakePictureBtn.setClickable(true);
    }

    // Flash mode values: 1 = off, 3 = on, 2 = auto
    private void resetFlashModeButton() {
		if (mFlashModeList.get(mCurrentFlashModeIndex) == 1) {
		    mFlashBtn.setImageResource(R.drawable.btn_camera_flash_off);
		} else if (mFlashModeList.get(mCurrentFlashModeIndex) == 3) {
		    mFlashBtn.setImageResource(R.drawable.btn_camera_flash_on);
		} else if (mFlashModeList.get(mCurrentFlashModeIndex) == 2) {
		    mFlashBtn.setImageResource(R.drawable.btn_camera_flash_auto);
		}
    }

    private void resetFlashMode() {
		resetFlashModeButton();
		mCameraManager.setFlashMode(mFlashModeList.get(mCurrentFlashModeIndex));
    }

    @Override
    protected void onDestroy() {
		hideIndicator();
		super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Each surface change hands the holder to CameraManager and restarts the preview, so the
		// preview follows the current surface.
		mCameraManager.setSurfaceHolder(holder);
		startCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		// Mirrors onPause and also clears the holder so CameraManager drops the surface that is
		// going away.
		stopCameraPreview();
		releaseCameraDevice();
		mCameraManager.setSurfaceHolder(null);
    }

    private void savePicture(String filename) {
		// Runs only when the picture-save preference is on; without mounted external storage it
		// shows a toast instead of saving.
		if (SharedPreferenceManager.getInstance().isPictureSaveOn()) {
		    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String savedFile = FileUtils.saveFileToPictureFolder(filename);
				if (savedFile == null) {
				    ToastManager.getInstance().show(R.string.camera_save_fail, Toast.LENGTH_LONG);
				} else {
				    // Announces the copied file to the media scanner so other apps can find it.
				    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(savedFile))));
				}
		    } else {
		    	ToastManager.getInstance().show(R.string.camera_save_fail_no_sd, Toast.LENGTH_LONG);
		    }
		}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
		    // The hardware camera key triggers a capture directly through CameraManager.
		    mCameraManager.takePicture();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:

		    break;
		case REQUEST_CODE_FILTER:
		    if (resultCode == RESULT_OK) {
				// The filter screen's returned Uri path is saved and passed straight on to this
				// activity's caller.
				savePicture(data.getData().getPath());
				Intent intent = new Intent();
				intent.setData(data.getData());
				setResult(RESULT_OK, intent);
				finish();
		    }
		    break;
		}
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true while a capture runs swallows every key, including back, until the task
		// finishes.
		return mTakingPicture ? true : super.dispatchKeyEvent(event);
    }

    /**
     * Background pipeline: square crop, rotation, optional flip, then a JPEG written to a temp
     * file whose path is returned, or null on any failure.
     */
    private class ImageCropTask extends AsyncTask<Bitmap, Integer, String> {

		@Override
		protected String doInBackground(Bitmap... bitmaps) {
		    Bitmap image = bitmaps[0];
		    String tempFolderFileName = null;

		    try {
				// Takes a square as wide as the image height, e.g. a 1600x1200 capture gives a
				// 1200x1200 bitmap.
				Bitmap cropImage = Bitmap.createBitmap(image.getHeight(), image.getHeight(), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(cropImage);
				if (!mFlipImage) {
				    canvas.drawBitmap(image, new Rect(0, 0, image.getHeight(), image.getHeight()), new Rect(0, 0,
					    image.getHeight(), image.getHeight()), mPaint);
				} else {
				    // Flipped images take the square from the right edge instead, e.g. x 400 to
				    // 1600 of a 1600-wide capture rather than x 0 to 1200.
				    canvas.drawBitmap(image, new Rect(image.getWidth() - image.getHeight(), 0, image.getWidth(), image.getHeight()),
					    new Rect(0, 0, image.getHeight(), image.getHeight()), mPaint);
				}

				// Each intermediate bitmap is recycled as soon as its replacement exists, so at
				// most two large bitmaps are held at once.
				image.recycle();
				image = cropImage;
				cropImage = null;
				System.gc();

				int rotate = 0;

				// Adds the device quarter-turn to the camera's own rotation; for indexes 1 and 3
				// the sign is reversed when the image will be flipped.
				if (mRotationIndex == 0) {
				    rotate = mCameraManager.getCameraRotation();
				} else if (mRotationIndex == 1) {
				    if (!mFlipImage) {
						rotate = mCameraManager.getCameraRotation() + 90;
				    } else {
						rotate = mCameraManager.getCameraRotation() - 90;
				    }
				} else if (mRotationIndex == 2) {
				    rotate = mCameraManager.getCameraRotation() + 180;
				} else {
				    if (!mFlipImage) {
						rotate = mCameraManager.getCameraRotation() - 90;
				    } else {
						rotate = mCameraManager.getCameraRotation() + 90;
				    }
				}

				// Java's % keeps the sign, e.g. 270 + 180 = 450 becomes 90, while 0 - 90 stays
				// -90.
				rotate = rotate % 360;

				if (rotate != 0) {
				    Bitmap rotateBitmap = BitmapUtils.rotateBitmap(image, rotate, true);
				    image.recycle();
				    image = rotateBitmap;
				    rotateBitmap = null;
				    System.gc();
				}

				if (mFlipImage) {
				    Bitmap flipBitmap = BitmapUtils.flipVerticalBitmap(image);
				    image.recycle();
				    image = flipBitmap;
				    flipBitmap = null;
				    System.gc();
				}

				// The JPEG is written at quality 100, and the stream is closed in finally even if
				// compress throws.
				tempFolderFileName = FileUtils.getTempFolderFileName(getApplicationContext());
				File f = new File(tempFolderFileName);
				FileOutputStream fos = new FileOutputStream(f);
				try {
				    image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} finally {
				    fos.close();
				}
				image.recycle();
				image = null;
				System.gc();
		    } catch (Exception e) {
				return null;
		    } catch (OutOfMemoryError e) {
				return null;
		    }

		    return tempFolderFileName;
		}

		@Override
		protected void onPostExecute(String result) {
		    // On success the capture flags are reset before leaving this screen or going on to the
		    // filter screen.
		    if (result != null) {
				hideIndicator();

				mTakingPicture = false;
				mTakePictureBtn.setClickable(true);

				// With filtering on, the temp path is passed as "ExtraFile" and the final result
				// comes back through onActivityResult; otherwise the path itself is returned as
				// the data Uri.
				if (SharedPreferenceManager.getInstance().isPictureFilterOn()) {
				    Intent intent = new Intent(CameraActivity.this, ImageFilterActivity.class);
				    intent.putExtra("ExtraFile", result);
				    startActivityForResult(intent, REQUEST_CODE_FILTER);
				} else {
				    savePicture(result);
				    Intent intent = new Intent();
				    intent.setData(Uri.parse(result));
				    setResult(RESULT_OK, intent);
				    finish();
				}
		    } else {
		        // On failure the activity shows a toast and finishes without setting a result.
		        ToastManager.getInstance().show(R.string.camera_capture_fail, Toast.LENGTH_LONG);
				finish();
		    }
		}
    }

	private boolean onGrid = false;
	private boolean onTouch = false;

	private View.OnClickListener mCameraOptionClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};

	private View.OnClickListener mSurfaceViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};

	private View.OnClickListener mAlbumClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
}
