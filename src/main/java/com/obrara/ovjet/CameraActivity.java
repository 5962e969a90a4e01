/*
 * Full-screen camera capture screen that returns a JPEG file path to its caller. The preview
 * surface drives the camera's life: it is opened when the surface is created, configured and
 * previewed when the surface changes, and released when it is destroyed or a capture ends. The
 * shutter button or hardware camera key starts autofocus, whose callback takes the picture;
 * onPictureTaken rotates the image by the last sensed orientation, saves it in the cache
 * directory, optionally writes GPS EXIF data into a second file, and finishes with the path or a
 * cancel result.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.camera.CameraReflect;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.UIView.HerbToastManager;
import com.obrara.ovjet.Utilities.BitmapUtil;
import com.obrara.ovjet.Utilities.CameraUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.AutoFocusCallback, Camera.PictureCallback
{
    private static final String TAG = CameraActivity.class.getSimpleName();
    
	// *** Member Variables
	
	private SurfaceView			mSurfaceView;
	private SurfaceHolder 		mSurfaceHolder;
	
	Camera 						mCamera;
	/**
	 * True between startPreview and stopPreview, so surfaceChanged knows to stop a running preview
	 * before reconfiguring.
	 */
	boolean						mPreviewRunning = false;
	/**
	 * Set when autofocus starts for a capture; while true, button presses, further camera-key
	 * captures and orientation updates are ignored.
	 */
	boolean						mTakingPicture = false;
	/**
	 * Index 0 to 3 from the orientation listener; onPictureTaken rotates the image for 1 and 3
	 * only.
	 */
	int							mRotationIndex = 0;
    
    /**
     * Leading slashes because each name is appended to the cache directory's absolute path; the
     * second file receives the geotagged copy.
     */
    private static String 		file_name = "/temp_img.jpg";
    private static String 		file_name2 = "/temp_img2.jpg";
    OrientationEventListener mOrientationEventListener;
    
    // UI(View)
    Button mTakePictureBtn;
    Button mCloseBtn;
    
    // *** UI Listener
    private final View.OnClickListener mButtonListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
            // While a capture is in progress both buttons are ignored, including close.
            if(!mTakingPicture)
            {
	            if (mTakePictureBtn == v) 
	            {
	            	mCamera.autoFocus(CameraActivity.this);
	            	
	            	mTakingPicture = true;
	            }
	            else if(mCloseBtn == v)
	            {
	            	// result 설정 & release & finish
	            	setResult(RESULT_CANCELED);
	            	
	            	// Closing stops and releases the camera and nulls it, so onPause, onAutoFocus
	            	// and surfaceDestroyed find no camera afterwards.
	            	mCamera.stopPreview();
	            	mPreviewRunning = false;
	            	mCamera.release();
	            	mCamera = null;
	            	finish();
	            }
            }
        }
	};
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Overriding Methods

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.camera_view_layout);
        
        // Recreation from saved state ends the process; this check runs only after the layout has
        // been set.
        if(savedInstanceState != null) System.exit(0);
        
        // View Settings
        mSurfaceView = (SurfaceView) findViewById(R.id.CameraView);
        
        mTakePictureBtn = (Button) findViewById(R.id.TakePictureBtn);
        mTakePictureBtn.setOnClickListener(mButtonListener);
        
        // close button
        mCloseBtn = (Button) findViewById(R.id.CloseBtn);
        mCloseBtn.setOnClickListener(mButtonListener);
        
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // 화면 회전에 따른 이벤트 리스너
    	mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI)
		{
			@Override
			public void onOrientationChanged(int orientation) 
			{
				if(!mTakingPicture)
				{
					if(mCamera == null || mPreviewRunning == false)
						return;
					
	    			int type = 0;
	    			// Maps degrees to an index: 0 to 45 and 316 to 360 give 1, 46 to 135 give 2,
	    			// 136 to 225 give 3, 226 to 315 give 0; for example 100 gives 2. The value -1,
	    			// reported when the orientation is unknown, matches no range and gives 0.
	    			if ((orientation >= 0 && orientation <= 45) || 
	    					(orientation > 315 && orientation <= 360))
	    			{
	    				type = 1;
	    			}
	    			else if (orientation > 45 && orientation <= 135)
	    			{
	    				type = 2;
	    			}
	    			else if (orientation > 135 && orientation <= 225)
	    			{
	    				type = 3;
	    			}
	    			else if (orientation > 225 && orientation <= 315)
	    			{
	    				type = 0;
	    			}
	    			mRotationIndex = type;
				}
			}
		};
		mOrientationEventListener.enable();
    }
    
    @Override
    protected void onPause()
    {
    	if(mCamera != null)
    	{
	    	CameraReflect.cancelAutoFocus(mCamera);
	    	// Clearing the flag after cancelling focus lets the button and camera key start a new
	    	// capture once the activity resumes.
	    	mTakingPicture = false;
    	}
	    super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
    	// The listener was enabled in onCreate; disabling it stops orientation callbacks once the
    	// activity is gone.
    	mOrientationEventListener.disable();
    	super.onDestroy();
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        // The camera is held from here until a capture ends, the close button is pressed, or the
        // surface is destroyed.
        mCamera = Camera.open();    // 카메라 오픈.
    }

    // 카메라의 딴생 설정.
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
    {
    	if(mCamera != null)
    	{
	        if (mPreviewRunning)
	        {
	            // A running preview is stopped before parameters and the display are changed, then
	            // restarted below.
	            mCamera.stopPreview();
	        }
	
	        mCamera.getParameters();
	        
	        CameraUtil.setCameraParameter(this, mCamera);
	        
	        try
	        {
	            mCamera.setPreviewDisplay(holder);   // 카메라 출력을 위한 Holder설정.
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	        
	        mCamera.startPreview();  // 프리뷰 실행.
	        mPreviewRunning = true;
    	}
    }

    // 카메라 종료.    
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    	if(mCamera != null)
    	{
	        mCamera.stopPreview();
	        mPreviewRunning = false;
	        mCamera.release();   // 카메라 릴리즈.
	        mCamera = null;
    	}
    }
    
    // 사진 촬영의 버튼을 눌렀을 경우
    // 오토포커스가 되고 JPG사진을 만들어 준다
    public void onAutoFocus(boolean result, Camera camera)
	{
    	if(mCamera != null){
    		// The picture is taken whether or not focus succeeded, since the result flag is not
    		// checked.
    		camera.takePicture(null, null, this);
    	}
    	else
    		mTakingPicture = false;
	}
    
    
	public void onPictureTaken(byte[] data, Camera camera) 
	{
        boolean result = true;
        String filePath = null;
        File fileDir = getCacheDir();
        Bitmap bmp = null;
        
        filePath = fileDir.getAbsolutePath() + file_name;
        OutputStream os = null;
        try 
        {	
        	bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        	
        	// 가로 사진 모드면 뒤집어 준다
        	if(mRotationIndex == 1 ||
        		mRotationIndex == 3)
        	{
        		Bitmap temp;
        		if(mRotationIndex == 1){
        			// Index 1 turns the image 90 degrees and index 3 turns it -90 degrees, while 0
        			// and 2 keep the decoded orientation; the original bitmap is recycled once the
        			// rotated copy replaces it.
        			temp = BitmapUtil.rotateImage(bmp, 90);
        		}
        		else{
        			temp = BitmapUtil.rotateImage(bmp, -90);
        		}
        		bmp.recycle();
        		bmp = temp;
        	}
        	
        	OutputStream out = new FileOutputStream(filePath, false);
			try
			{
				// Re-encoded at quality 80, overwriting any earlier file of the same name.
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			finally
			{
				out.close();
			}
        	bmp.recycle();
        	
        	File file = new File(filePath);
        	if(file.exists()){
        	    SmartLog.getInstance().i(TAG, "Image Size : " + file.length());
        	}
        	
        	// geotagging 설정이 되어 있으면 geo정보를 넣어준다
        	if(UserStatus.getInstance().getUserLocation() != null && 
        			SettingInfoActivity.getGeoTagging(this))
        	{
        		GeoPoint gp = UserStatus.getInstance().getUserLocation();
        		
        		File srcFile = new File(filePath);
        		// From here filePath names the tagged copy, so the caller receives temp_img2.jpg
        		// when geotagging applies and temp_img.jpg otherwise.
        		filePath = fileDir.getAbsolutePath() + file_name2;
        		File destFile = new File(filePath);
        		// An old copy is deleted first so the rewrite starts from an empty destination.
        		if(destFile.exists()){
        			destFile.delete();
        		}
        		
        		final IImageMetadata metadata = Sanselan.getMetadata(srcFile);
        		final JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
        		TiffOutputSet outputSet = null;
        		
        		if (jpegMetadata != null)
        		{
        			final TiffImageMetadata exif = jpegMetadata.getExif();
        			
        			if (null != exif)
        			{
        				outputSet = exif.getOutputSet();
        			}
        		}
        		
        		// Images without readable EXIF get a fresh output set, so GPS tags are still
        		// written.
        		if (null == outputSet)
        		{
        			outputSet = new TiffOutputSet();
        		}
        		
        		// Locations are held in microdegrees: a latitude of 37566000 becomes 37.566.
        		double dLongitude = gp.getLongitudeE6() * 1E-6;
				double dLatitude = gp.getLatitudeE6() * 1E-6;
				
				outputSet.setGPSInDegrees(dLongitude, dLatitude);
        		
				os = new BufferedOutputStream(new FileOutputStream(destFile));
				
				SmartLog.getInstance().i(TAG, "Write exif data");
			 
				// Copies the JPEG from the source file to os with the updated EXIF block, without
				// re-encoding the image data.
				new ExifRewriter().updateExifMetadataLossless(srcFile, os, outputSet);
				os.close();
        	}
        } 
        catch(Exception e)
        {
            e.printStackTrace();
            
            // On any failure the camera is released, a short toast is shown and the caller gets
            // RESULT_CANCELED; result turns false so the success branch below is skipped.
            mCamera.stopPreview();
        	mPreviewRunning = false;
        	mCamera.release();
        	mCamera = null;
        	
           // write fail message
            HerbToastManager.getInstance().Show(R.string.msg_failure_to_take_photo, Toast.LENGTH_SHORT);
            
            setResult(RESULT_CANCELED);
            finish();
            
            result = false;
        } 
        finally
        {
            // Closes the EXIF stream when the rewrite throws before its explicit close.
            if (os != null) 
            {
                try 
                {
                    os.close();
                } 
                catch(IOException ex)
                {
                    // leakage;
                }
            }
        }
        
        if(result)
        {
        	mCamera.stopPreview();
        	mPreviewRunning = false;
        	mCamera.release();
        	mCamera = null;
        	
        	Intent intent = new Intent();
    	    // The caller reads the saved file's absolute path from the CameraImageFile extra.
    	    intent.putExtra("CameraImageFile", filePath);
    	    setResult(RESULT_OK, intent);
        	
        	finish();
        }
    }
    
    @Override
    public boolean onSearchRequested() 
    {
		// Returning false keeps the search key from opening search over the camera preview.
		return false;
	}
    
	// 하드웨어 카메라(단말기의 카메라)의 버튼이 눌렸을 때.
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        switch(keyCode) 
        {
        // The hardware camera key is always consumed, even when a capture is already running and
        // no new one starts.
        case KeyEvent.KEYCODE_CAMERA:
        	if(!mTakingPicture){
	        	mCamera.autoFocus(this);
	        	mTakingPicture = true;
        	}
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
