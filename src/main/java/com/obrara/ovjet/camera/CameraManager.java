/*
 * Manages one legacy android.hardware.Camera for a preview screen: it opens the device, sets its
 * display orientation and flash modes, and binds the preview to a SurfaceHolder. It also delivers
 * single preview frames, either raw or decoded to a Bitmap on a background task, and runs
 * autofocus before taking a picture or in a repeating loop. Callers must set the holder and open a
 * device before startPreview; capture, focus and picture calls do nothing until the preview has
 * started. The boolean flags below are shared between the public calls and the camera callbacks,
 * and releaseDevice undoes everything.
 */
package com.obrara.ovjet.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.bitmap.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraManager {
	private static final String TAG = CameraManager.class.getSimpleName();

	/**
	 * Codes passed to onError; CAMERA_ERROR_RINGING is also used when a call is off-hook, not only
	 * when it is ringing.
	 */
	public static final int CAMERA_ERROR_UNKNOWN = 1;
	public static final int CAMERA_ERROR_RINGING = 2;
	/**
	 * getSupportedFlashMode lists these codes in the order off, on, auto, whatever order the
	 * device reports its modes in.
	 */
	public static final int CAMERA_FLASH_MODE_OFF = 1;
	public static final int CAMERA_FLASH_MODE_AUTO = 2;
	public static final int CAMERA_FLASH_MODE_ON = 3;

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private CameraManagerListener mListener;
	private CameraManagerErrorCallbackListener mCameraManagerErrorCallbackListener;
	/**
	 * True while a single preview-frame request is pending; it blocks new requests and is cleared
	 * on delivery, on cancelCapture or on stopPreview.
	 */
	private boolean mCapturePreview = false;
	private boolean mCapturePreviewRawData = false;

	private boolean mIsPreviewStarted = false;
	/**
	 * Set from takePicture until the picture callback runs; while it is set, flash changes and new
	 * picture requests are ignored.
	 */
	private boolean mIsTakingPicture = false;
	/**
	 * Keeps the focus loop in mAutoFocusCallback rescheduling itself.
	 */
	private boolean mRepeatAutofocus = false;

	private ArrayList<Integer> mFlashMode = new ArrayList<Integer>();

	private DisplayMetrics mDM;

	private Handler mHandler = new Handler();

	/**
	 * Id 0 is treated as the default camera; flash is only applied and the default preview
	 * parameters are only chosen for this id.
	 */
	private int mCameraId = 0;
	/**
	 * Defaults to 90 for Camera.open(); rotateCamera replaces it with the sensor orientation for
	 * other ids.
	 */
	private int mCameraOrientation = 90;
	private boolean mIsFrontCamera = false;
	private int mCameraRotation = 0;
	private boolean mIsVertical = false;
	private boolean mFullScreen = false;

	public CameraManager(DisplayMetrics dm , boolean isVertical) {
		mDM = dm;
		mIsVertical = isVertical;
	}

	public interface CameraManagerListener {
		void onPreviewTaken(byte[] data, Camera camera);

		void previewImage(Bitmap bitmap);

		void onPictureTaken(byte[] data, Camera camera);

		void onFocus();
	}

	public interface CameraManagerErrorCallbackListener {
		void onError(final int error);
	}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		mHolder = surfaceHolder;
	}

	public void setListener(CameraManagerListener listener) {
		mListener = listener;
	}

	public void setErrorListener(CameraManagerErrorCallbackListener listener) {
		mCameraManagerErrorCallbackListener = listener;
	}

	public void setFullScreen(boolean mode) {
		mFullScreen = mode;
	}

	/**
	 * Modes other than the three constants still write the parameters back unchanged.
	 */
	public void setFlashMode(int mode) {
		if ( mCamera != null && mCameraId == 0 && mIsTakingPicture == false ) {
			Camera.Parameters param = mCamera.getParameters();
			if ( mode == CAMERA_FLASH_MODE_OFF ) {
				param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			else if ( mode == CAMERA_FLASH_MODE_ON ) {
				param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			}
			else if ( mode == CAMERA_FLASH_MODE_AUTO ) {
				param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			}
			mCamera.setParameters(param);
		}
	}

	/**
	 * Needs an open mCamera; a null supported-mode list leaves mFlashMode empty.
	 */
	private void resetFlashModeList() {
		mFlashMode.clear();

		boolean off = false;
		boolean on = false;
		boolean auto = false;

		Camera.Parameters param;
		param = mCamera.getParameters();
		List<String> list = param.getSupportedFlashModes();
		if ( list!= null ) {
	        for ( String mode : list ) {
		        if( mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF) ) {
		        	off = true;
		        } 
		        else if( mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON) ) {
		        	on = true;
		        }
		        else if( mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO) ) {
					auto = true;
				}
	        }
		}

		if ( off ) {
			mFlashMode.add( CAMERA_FLASH_MODE_OFF );
		}
		if ( on ) {
			mFlashMode.add( CAMERA_FLASH_MODE_ON );
		}
		if ( auto ) {
			mFlashMode.add( CAMERA_FLASH_MODE_AUTO );
		}
	}

	/**
	 * Does nothing while a device is open; on failure mCamera stays null and the listener gets a
	 * code based on the phone call state.
	 */
	public void createDevice() {
		if ( mCamera == null ) {
			try {
				mCamera = Camera.open();
				mCameraId = 0;
				mCameraOrientation = 90;
				resetFlashModeList();

				mIsFrontCamera = false;
				mCameraRotation = 0;
				if ( mIsVertical ) {
					if ( CameraReflect.supportDisplayOrientation() ) {
						CameraReflect.setDisplayOrientation(mCamera, mCameraOrientation);
					}
				}
			}
			catch (Exception e) {
				SmartLog.getInstance().i(TAG, e.toString());
				if ( mCameraManagerErrorCallbackListener != null ) {
					int state;
					// A ringing or off-hook call gives CAMERA_ERROR_RINGING, so the UI can tell a
					// busy camera from other failures.
					TelephonyManager tm = (TelephonyManager)Global.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
					int phoneState = tm.getCallState();
					if (phoneState == TelephonyManager.CALL_STATE_RINGING) {
						state = CAMERA_ERROR_RINGING;
					}
					else if (phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
						state = CAMERA_ERROR_RINGING;
					}
					else {
						state = CAMERA_ERROR_UNKNOWN;
					}
					mCameraManagerErrorCallbackListener.onError(state);
				}
			}
		}
	}

	/**
	 * Returns the field itself, which resetFlashModeList clears and refills on each open.
	 */
	public ArrayList<Integer> getSupportedFlashMode() {
		return mFlashMode;
	}
	
	/**
	 * Ids above the camera count minus one, or 0, fall back to Camera.open(): with 2 cameras, id 5
	 * gives 5 > 1 and opens the default device, but mCameraId keeps 5.
	 */
	public void createDevice(int cameraId) {
		if ( mCamera == null ) {
			try {
				mCameraId = cameraId;
				if (cameraId > CameraReflect.getNumberOfCameras() - 1 || cameraId == 0) {
					mCamera = Camera.open();
					mCameraOrientation = 90;
					mIsFrontCamera = false;
					mCameraRotation = 0;
					if (mIsVertical) {
						if (CameraReflect.supportDisplayOrientation()) {
							CameraReflect.setDisplayOrientation(mCamera, mCameraOrientation);
						}
					}
				} else {
					// A null result from CameraReflect.open makes the calls in rotateCamera throw,
					// which reaches the catch below and is reported through onError.
					mCamera = CameraReflect.open(cameraId);
					RotateCamera rc = new RotateCamera();
					rc.rotateCamera(mCamera, cameraId);
				}
				resetFlashModeList();
			}
			catch (Exception e) {
				SmartLog.getInstance().i(TAG, e.toString());
				if ( mCameraManagerErrorCallbackListener != null ) {
					int state;
					TelephonyManager tm = (TelephonyManager)Global.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
					int phoneState = tm.getCallState();
					if (phoneState == TelephonyManager.CALL_STATE_RINGING) {
						state = CAMERA_ERROR_RINGING;
					}
					else if (phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
						state = CAMERA_ERROR_RINGING;
					}
					else {
						state = CAMERA_ERROR_UNKNOWN;
					}
					mCameraManagerErrorCallbackListener.onError(state);
				}
			}
		}
	}

	public boolean isFrontCamera() {
		return mIsFrontCamera;
	}
	
	public int getCameraRotation() {
		return mCameraRotation;
	}
	
	/**
	 * The one-shot callback is removed before the preview stops and the device is released; any
	 * exception here is swallowed.
	 */
	public void releaseDevice() {
		if ( mCamera != null ) {
			try {
				mCamera.setOneShotPreviewCallback(null);
				stopPreview();
				mCamera.release();
				mCamera = null;
			}
			catch(Exception e) {
			}
		}
	}

	/**
	 * Parameters are applied before the display is bound. mIsPreviewStarted is only set after
	 * startPreview returns, so a failed attempt can be retried.
	 */
	public void startPreview() {
		if ( mCamera != null && mHolder != null) {
			if (!mIsPreviewStarted) {
				SmartLog.getInstance().e(TAG, "Camera preview is started");
				
				if ( mCameraId == 0 ) {
					CameraUtil.setCameraParameter(mDM, mCamera, false, false, mFullScreen);
				}
				else {
					// For a non-default camera whose sensor is mounted at 0 or 180 degrees, the
					// fourth argument to setCameraParameter is passed as true.
					if ( mCameraOrientation == 0 || mCameraOrientation == 180 ) {
						CameraUtil.setCameraParameter(mDM, mCamera, false, true, mFullScreen);
					}
					else {
						CameraUtil.setCameraParameter(mDM, mCamera, false, false, mFullScreen);
					}
				}

				try {
					mCamera.setPreviewDisplay(mHolder);
					mCamera.startPreview();
					mIsPreviewStarted = true;
				} catch (Exception e) {
					SmartLog.getInstance().e(TAG, "startPreview() exception : " + e.getMessage());
				}
			}
		} else {
			SmartLog.getInstance().e(TAG, "Camera or SurfaceHolder is null");
			if(mCamera == null) {
				SmartLog.getInstance().e(TAG, "Camera is null");
			} else {
				SmartLog.getInstance().e(TAG, "SurfaceHolder is null");
			}
		}
	}
	
	private void cancelAutoFocus() {
		if ( mCamera != null ) {
			try {
				mCamera.cancelAutoFocus();
			}
			catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Clearing the flags here makes callbacks still in flight from this session, such as autofocus
	 * and decoding, drop their results.
	 */
	public void stopPreview() {
		if ( mCamera != null && mIsPreviewStarted ) {
			mIsPreviewStarted = false;
			
			cancelAutoFocus();
			
			mIsTakingPicture = false;
			mRepeatAutofocus = false;
			mCapturePreview = false;
			mCamera.stopPreview();
		}
	}

	/**
	 * Only one request at a time; rawdata chooses between raw bytes in onPreviewTaken and a
	 * decoded Bitmap in previewImage.
	 */
	public void capturePreview(boolean rawdata) {
		if ( mCamera != null && mCapturePreview == false && mIsPreviewStarted ) {
			mCapturePreviewRawData = rawdata;
			SmartLog.getInstance().i(TAG, "Request camera preview callback");
			mCamera.setOneShotPreviewCallback(mPreivewCallback);
			mCapturePreview = true;			
		}
	}
	
	/**
	 * Clearing the flag also makes a decoding task that is already running discard its bitmap in
	 * onPostExecute.
	 */
	public void cancelCapture() {
		if ( mCamera != null ) {
			mCamera.setOneShotPreviewCallback(null);
			mCapturePreview = false;
		}
	}

	private final Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			// Plays the system click, since no sound is supplied to takePicture.
			AudioManager mgr = (AudioManager) Global.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			mgr.playSoundEffect(AudioManager.FLAG_PLAY_SOUND);
		}
	};

	private final Camera.PreviewCallback mPreivewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if ( mCapturePreview ) {
				SmartLog.getInstance().i(TAG, "Preview callback");
				// The raw path clears the flag at once. The decoded path leaves it set until
				// onPostExecute, so no second capture can start during decoding.
				if ( mCapturePreviewRawData ) {
					mCapturePreview = false;
					if ( mListener != null ) {
						mListener.onPreviewTaken(data, camera);
					}
				}
				else {
					new DecodingTask().execute(data);
				}
			}
		}
	};

	/**
	 * Reads the preview size from the current camera on the worker thread. Any Throwable, for
	 * example after the camera is released, yields null, and that null is still passed to
	 * previewImage while the flag is set.
	 */
	private class DecodingTask extends AsyncTask<byte[], Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(byte[]... args) {
			Bitmap bitmap = null;
			final byte[] data = args[0];
			final Camera camera = mCamera;

			try {
				Camera.Parameters p = camera.getParameters();
				Camera.Size size = p.getPreviewSize();
				int width = size.width;
				int height = size.height;
				bitmap = BitmapUtils.renderToBitmap(data, width, height);
			} catch (Throwable e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if ( mCapturePreview && mListener != null ) {
				mListener.previewImage(result);
			}
			mCapturePreview = false;
		}
	}

	/**
	 * The success value is ignored. A pending picture fires onFocus and shoots; otherwise, in
	 * repeat mode, another autoFocus is posted after 1000 ms, and the flag is checked again then,
	 * so stopAutofocus in between ends the loop.
	 */
	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (mIsTakingPicture) {
				if (mListener != null) {
					mListener.onFocus();
				}
				camera.takePicture(mShutterCallback, null, mPictureCallback);
			}
			else if(mRepeatAutofocus) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mRepeatAutofocus) {
							mCamera.autoFocus(mAutoFocusCallback);
						}
					}
				}, 1000L);
			}
		}
	};

	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			mIsTakingPicture = false;
			if ( mListener != null ) {
				mListener.onPictureTaken(data, camera);
			}
		}
	};
	
	/**
	 * If autoFocus throws, the picture is taken at once without focusing; mIsTakingPicture is set
	 * after either path.
	 */
	public void takePicture() {
		if(!mIsTakingPicture && mCamera != null && mIsPreviewStarted) {
			try {
				mCamera.autoFocus(mAutoFocusCallback);
			}
			catch (Exception e) {
				if (mListener != null) {
					mListener.onFocus();
				}
				mCamera.takePicture(mShutterCallback, null, mPictureCallback);
			}
			mIsTakingPicture = true;
		}
	}
	
	/**
	 * Any pending focus is cancelled first so the new loop starts from a single autoFocus request.
	 */
	public void startRepeatAutofocus() {
		if(!mRepeatAutofocus && mCamera != null && mIsPreviewStarted) {
			cancelAutoFocus();
			mCamera.autoFocus(mAutoFocusCallback);
			mRepeatAutofocus = true;
		}
	}
	
	/**
	 * Clearing the flag also stops any rescheduled focus runnable when it next runs.
	 */
	public void stopAutofocus() {
		if ( mCamera != null ) {
			cancelAutoFocus();
			mRepeatAutofocus = false;
		}
	}

	public int getOrientation() {
		return mCameraOrientation;
	}

	public static int getNumberOfCameras() {
		return CameraReflect.getNumberOfCameras();
	}
	
	@SuppressLint("NewApi")
	private final class RotateCamera {
		/**
		 * Sets the display orientation and mCameraRotation from the sensor's mounting angle.
		 * Front, vertical, orientation 270: the result is 270, mirrored to (360-270)%360=90, and
		 * r=(270+90)%360=0 stays 0. Back, orientation 90: result=(90-90+360)%360=0.
		 */
		public void rotateCamera(Camera c , int cameraId) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);

			SmartLog.getInstance().i(TAG, "Camera Orientation : " + info.orientation);

			mCameraOrientation = info.orientation;
			int result = 0;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				int r;
				if (mIsVertical) {
					result = info.orientation;
					r = (info.orientation + 90) % 360;
				} else {
					result = (info.orientation + 90) % 360;
					r = (info.orientation + 90) % 360;
				}
				// The front camera image is mirrored, so the angle is taken in the opposite
				// direction.
				result = (360 - result) % 360; // compensate the mirror
				r = (360 - r) % 360; // compensate the mirror
				mCameraRotation = r;
				mIsFrontCamera = true;
			} else { // back-facing
				result = (info.orientation - 90 + 360) % 360;
				mCameraRotation = result;
				mIsFrontCamera = false;
			}
			c.setDisplayOrientation(result);
		}
	};
}
