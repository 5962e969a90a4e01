package com.obrara.ovjet.camera;

import android.hardware.Camera;

import com.obrara.ovjet.log.SmartLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Looks up each Camera method by reflection once, at class load. A missing method leaves its field
 * null, and the wrapper then does nothing or returns null, false or 1.
 */
public class CameraReflect {
	private static String TAG = CameraReflect.class.getSimpleName();
	private static Method Parameters_getSupportedPictureSizes;
	private static Method Parameters_getSupportedPreviewSizes;
	private static Method Parameters_setFlashMode;
	private static Method Camera_CancelAutoFocus;
	private static Method Camera_getNumberOfCameras;
	private static Method Camera_open;
	private static Method Camera_setDisplayOrientation;
	private static Method Camera_getCameraInfo;

	static {
		initCompatibility();
	};

	private static void initCompatibility() {
		try {
			Parameters_getSupportedPictureSizes = Camera.Parameters.class.getMethod("getSupportedPictureSizes");

			/* success, this is a newer device */
		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}

		try {
			Parameters_getSupportedPreviewSizes = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");

			/* success, this is a newer device */
		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}

		try {
			Parameters_setFlashMode = Camera.Parameters.class.getMethod("setFlashMode", String.class);

			/* success, this is a newer device */
		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}

		try {
			Camera_CancelAutoFocus = Camera.class.getMethod("cancelAutoFocus");

			/* success, this is a newer device */
		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}

		try {
			Camera_getNumberOfCameras = Camera.class.getMethod("getNumberOfCameras");

			/* success, this is a newer device */
		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}

		try {
			Camera_open = Camera.class.getMethod("open", int.class);

			/* success, this is a newer device */
		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}
		
		try {
			Camera_setDisplayOrientation = Camera.class.getMethod("setDisplayOrientation", int.class);

			/* success, this is a newer device */
		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}

		try {
			Camera_getCameraInfo = Camera.class.getMethod("getCameraInfo", Integer.TYPE, Class.forName("android.hardware.Camera$CameraInfo"));

			/* success, this is a newer device */
		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		} catch (Exception e) {

		}
	}

	/**
	 * Returns null when the method is unavailable or inaccessible. Exceptions thrown by the called
	 * method are rethrown unwrapped: runtime exceptions and errors as they are, checked ones
	 * wrapped in RuntimeException.
	 */
	public static List<Camera.Size> getSupportedPictureSizes(Camera.Parameters p) {
		List<Camera.Size> list = null;
		try {
			list = (Parameters_getSupportedPictureSizes != null ? (List<Camera.Size>) Parameters_getSupportedPictureSizes.invoke(p) : null);
		} catch (InvocationTargetException ite) {
			/*
			Called method threw an exception
			 
			the following unwraps it
			*/
			Throwable cause = ite.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(ite);
			}
		} catch (IllegalAccessException ie) {
			System.err.println("unexpected " + ie);
		}
		return list;
	}

	/**
	 * Same contract as getSupportedPictureSizes, except that an access failure returns null
	 * without logging.
	 */
	public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters p) {
		List<Camera.Size> list = null;
		try {
			list = (Parameters_getSupportedPreviewSizes != null ? (List<Camera.Size>) Parameters_getSupportedPreviewSizes.invoke(p) : null);
		} catch (InvocationTargetException ite) {
			/*
			Called method threw an exception
			 
			the following unwraps it
			*/
			Throwable cause = ite.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(ite);
			}
		} catch (IllegalAccessException ie) {
			/*
			unexpected because Method is public
			 
			so don't think can happen
			*/
		}
		return list;
	}
	
	/**
	 * Does nothing when setFlashMode is unavailable. Exceptions from the call are rethrown like
	 * the size getters.
	 */
	public static void setFlashMode(Camera.Parameters p, String mode) {
		try {
			if (Parameters_setFlashMode != null) {
				Parameters_setFlashMode.invoke(p, mode);
			}
		} catch (InvocationTargetException ite) {
			/*
			Called method threw an exception
			 
			the following unwraps it
			*/
			Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(ite);
            }
		} catch (IllegalAccessException ie) {
			/*
			unexpected because Method is public
			 
			so don't think can happen
			*/
		}
	}
	
	/**
	 * Returns true only if the call was made and returned normally. Unlike the size getters,
	 * exceptions from the camera are swallowed.
	 */
	public static boolean cancelAutoFocus(Camera camera) {
		boolean Result = false;
		try {
			if (Camera_CancelAutoFocus != null) {
				Camera_CancelAutoFocus.invoke(camera);
				Result = true;
			}
		} catch (InvocationTargetException ite) {
			/*
			Called method threw an exception
			*/
		} catch (IllegalAccessException ie) {
			/*
			unexpected because Method is public
			 
			so don't think can happen
			*/
		}
		return Result;
	}

	/**
	 * Falls back to 1 when the method is missing or fails. CameraManager.createDevice(int) then
	 * routes every non-zero id to the default camera.
	 */
	public static int getNumberOfCameras() {
		try {
			if (Camera_getNumberOfCameras != null) {
				int Result = ((Integer) Camera_getNumberOfCameras.invoke(null)).intValue();
				SmartLog.getInstance().i(TAG, "Camera count : " + Result);
				return Result;
			}
		} catch (InvocationTargetException ite) {
			/*
			Called method threw an exception
			*/
		} catch (IllegalAccessException ie) {
			/*
			unexpected because Method is public
			 
			so don't think can happen
			*/
		}
		return 1;
	}

	/**
	 * Returns null when open(int) is unavailable or the open call throws, so callers must handle
	 * null.
	 */
	public static Camera open(int cameraId) {
		Camera Result = null;
		try {
			if (Camera_open != null) {
				SmartLog.getInstance().i(TAG, "Open camera id : " + cameraId);
				Result = ((Camera) Camera_open.invoke(null, cameraId));
			}
		} catch (InvocationTargetException ite) {
			/*
			Called method threw an exception
			*/
		} catch (IllegalAccessException ie) {
			/*
			unexpected because Method is public
			 
			so don't think can happen
			*/
		}
		return Result;
	}
	
	/**
	 * Silently does nothing when the method is unavailable or the call throws.
	 */
	public static void setDisplayOrientation(Camera c, int degrees) {
		try {
			if (Camera_setDisplayOrientation != null) {
				SmartLog.getInstance().i(TAG, "setDisplayOrientation : " + degrees);
				Camera_setDisplayOrientation.invoke(c, degrees);
			}
		} catch (InvocationTargetException ite) {
			/*
			Called method threw an exception
			*/
		} catch (IllegalAccessException ie) {
			/*
			unexpected because Method is public
			 
			so don't think can happen
			*/
		}
	}

	/**
	 * Only reports that the method was found, not that the call will succeed.
	 */
	public static boolean supportDisplayOrientation() {
		return (Camera_setDisplayOrientation != null);
	}

}
