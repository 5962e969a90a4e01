/*
 * Ties a CameraManager to the life of this surface. The device is created when the surface
 * appears, and preview starts again on every size or format change. When the surface is destroyed,
 * preview stops, the device is released and the holder is cleared, in that order.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obrara.ovjet.camera.CameraManager;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	
	private SurfaceHolder            mHolder;
	private CameraManager            mCameraManager;
	
	public CameraSurfaceView(Context context,CameraManager cameraManager) {
		super(context);
		mCameraManager = cameraManager;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder){
		mCameraManager.createDevice();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mCameraManager.setSurfaceHolder(holder);
		mCameraManager.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCameraManager.stopPreview();
		mCameraManager.releaseDevice();
		mCameraManager.setSurfaceHolder(null);
	}

}
