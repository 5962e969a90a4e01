/*
 * Full-screen activity that shows one image from a list and lets the user page through it or pick
 * it. onCreate reads the starting path, index and list from the launching intent, then wires up
 * the buttons and a touch listener. A prev/next tap, a horizontal drag or a fling moves mIndex,
 * and moveToPrev or moveToNext frees the old bitmap before decoding the next one with
 * Common.decodeFile. mAbsPath tracks the shown file, so selectFile hands the current image to
 * TreeView.returnPickedImage.
 */
package com.drarenor.mediatree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.ovjet.R;

import java.io.File;

public class DetailView extends Activity {

	/**
	 * Minimum horizontal fling speed that turns the page even when the drag was short.
	 */
	private static final int sFlingThreshold = 100;
	
	private ImageView mImageView;
	private ImageView mSelect;
	private ImageView mPrev;
	private ImageView mNext;
    private TextView mTitleView;
    private TextView mNaviInfo;
    
	private String[] mFiles;
    private String mAbsPath;
    
    private GestureDetector mGestureDetector = null;
    
    private float mLastTouchX = 0.0f;
    /**
     * Set by onFling and read on ACTION_UP; reset on every down and up.
     */
    private float mFlingVelocity = 0.0f;
    /**
     * Drag accumulated in pixels; positive means the finger moved left.
     */
    private int mScrollAmount = 0;
    
    private int mDisplayWidth = 0;
    private int mIndex;
    private int mTotal;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Window features must be requested before setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	setContentView(R.layout.detail);
    	
    	mTitleView = (TextView) findViewById(R.id.current_file);
    	mImageView = (ImageView) findViewById(R.id.image);
    	mSelect = (ImageView) findViewById(R.id.select);
    	mSelect.setImageResource(R.drawable.ic_tumbler_controller_normal);
    	mPrev = (ImageView) findViewById(R.id.prev);
    	mNext = (ImageView) findViewById(R.id.next);
    	mNaviInfo = (TextView) findViewById(R.id.navi_info);
    	
    	Intent theIntent = getIntent();
    	// Only this action fills the view. Any other launch leaves mIndex and mTotal at their
    	// default 0, so every navigation path returns without moving.
    	if("android.intent.action.MEDIA_PICK_DETAIL".equals(theIntent.getAction())) {
    		//Show the requested file
        	mAbsPath = theIntent.getStringExtra("DetailTo");
    		if(mAbsPath != null) {
    			File onefile = new File(mAbsPath);
    			Bitmap oneshot = Common.decodeFile(onefile);
        		mImageView.setImageBitmap(oneshot);
        		String fileName = onefile.getName();
        		mTitleView.setText(fileName);
        		
        		mSelect.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View v) {
        				selectFile();
        			}
        		});
    		} 
    		
    		//Load the list of files to browse
        	mIndex = theIntent.getIntExtra("Index", -1);
        	// -1 marks "no list"; while it stays so, moveToPrev and moveToNext return at once.
        	mTotal = -1;
        	mFiles = theIntent.getStringArrayExtra("Lists");
        	if(mFiles != null) {
        		//Shows Prev and next button
        		mPrev.setVisibility(View.VISIBLE);
        		mNext.setVisibility(View.VISIBLE);
        		
        		mTotal = mFiles.length;
        		// The counter is 1-based: index 0 of 12 shows 1/12.
        		String naviInfo = new StringBuilder()
        		.append(Integer.toString(mIndex + 1)).append("/").append(Integer.toString(mTotal))
        		.toString();
        		mNaviInfo.setText(naviInfo);
        	}
        	
        	mPrev.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			moveToPrev();
        			
        			String naviInfo = new StringBuilder()
        			.append(Integer.toString(mIndex + 1)).append("/").append(Integer.toString(mTotal))
        			.toString();
        			mNaviInfo.setText(naviInfo);
        		}
        	});
        	
        	mNext.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			moveToNext();
        			
        			String naviInfo = new StringBuilder()
        			.append(Integer.toString(mIndex + 1)).append("/").append(Integer.toString(mTotal))
        			.toString();
        			mNaviInfo.setText(naviInfo);
        		}
        	});
    	}
    	
    	Display display = getWindowManager().getDefaultDisplay();
		mDisplayWidth = display.getWidth();
		
    	PictureViewOnTouchListener picViewTouchListener = new PictureViewOnTouchListener();
		mImageView.setOnTouchListener(picViewTouchListener);
		mGestureDetector = new GestureDetector(this, new PictureViewSimpleGestureListener());
    }
    
    
    @Override
    public void onDestroy() {
    	releaseImage();
    	super.onDestroy();
    }
    
    private class PictureViewOnTouchListener implements View.OnTouchListener {
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		boolean ret = true;
    		// Computed from the previous position before the switch updates it, so a positive dx
    		// means the finger moved left since the last event.
    		float dx = mLastTouchX - event.getX();
    		
    		if(mGestureDetector != null) {
    			// The detector sees the event first, so onFling has already set mFlingVelocity by
    			// the time ACTION_UP checks it.
    			mGestureDetector.onTouchEvent(event);
    		}
    		
    		int action = event.getAction();
    		switch(action) {
    		case MotionEvent.ACTION_DOWN: 
    			mLastTouchX = event.getX();
    			mFlingVelocity = 0f;
    			break;
    		case MotionEvent.ACTION_UP:
    			mLastTouchX = event.getX();
    			// Adds the last step, then pages when the total drag passes 2/5 of the screen
    			// width or a fling passes the threshold. On a 480-pixel display the limit is
    			// 480*2/5 = 192, so a 200-pixel leftward drag shows the next image, and so does a
    			// leftward fling below -100. The index checks block moving past either end.
    			mScrollAmount += (int) dx;
    			
    			//Stay within the list bounds
 				if(mIndex < (mTotal - 1) && (mScrollAmount > (mDisplayWidth * 2/5) || mFlingVelocity < -sFlingThreshold)) {
 			    	moveToNext();
 					String naviInfo = new StringBuilder()
        			.append(Integer.toString(mIndex + 1)).append("/").append(Integer.toString(mTotal))
        			.toString();
        			mNaviInfo.setText(naviInfo);
 				} else if (mIndex > 0 && (mScrollAmount < -(mDisplayWidth * 2/5) || mFlingVelocity > sFlingThreshold)) {
 					moveToPrev();
					String naviInfo = new StringBuilder()
        			.append(Integer.toString(mIndex + 1)).append("/").append(Integer.toString(mTotal))
        			.toString();
        			mNaviInfo.setText(naviInfo);
 				}
 				// Reset after every lift so the next gesture starts from zero.
 				mScrollAmount = 0;
				mFlingVelocity = 0f;
			break;
    		case MotionEvent.ACTION_MOVE: {
    			//remember the last touch X
    			mLastTouchX = event.getX();
    			if (dx < 0) {
    				mScrollAmount += (int) dx;
    			} else if (dx > 0) {
    				mScrollAmount += (int) dx;
    			} else {
    				mScrollAmount += (int) dx;
    			}
    		} break;
    		default:
    			// Other actions are reported as unhandled.
    			ret = false;
    		}
    		
    		return ret;
    	}
	}
    
    
    private class PictureViewSimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    	@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    		mFlingVelocity = velocityX;
    		// Returning false leaves the event to the touch listener, which acts on the stored
    		// velocity.
    		return false;
    	}
	}
    
    
    private void selectFile() {
    	Intent retIntent = new Intent();
    	// The stored path is parsed as a URI and passed on, then the activity closes.
    	retIntent.setData(Uri.parse(mAbsPath));
    	TreeView.returnPickedImage(retIntent);
    	finish();
    }
    
    
    private void releaseImage() {
		Drawable drawable = mImageView.getDrawable();
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
        	//Nothing to release
        } else {
	        //release image properly
	        mImageView.setImageBitmap(null);
	        ((BitmapDrawable)drawable).getBitmap().recycle();
	        System.gc();
        }
    }
    
    
    private void moveToPrev() {
    	// Without a list or a starting index there is nothing to page through.
    	if(mIndex == -1 || mTotal == -1)
    		return;
    	
    	if(mIndex != 0) {
    		mIndex--;
    	} else {
    		return;
    	}
    	
    	// The old bitmap is freed before the next decode, so the two are never held at once.
    	releaseImage();
    	
    	// mAbsPath follows the shown file, so selectFile returns the image on screen.
    	String target = mAbsPath = mFiles[mIndex];
    	if(target != null) {
			File onefile = new File(target);
			Bitmap oneshot = Common.decodeFile(onefile);
    		mImageView.setImageBitmap(oneshot);
    		String fileName = onefile.getName();
    		mTitleView.setText(fileName);
    	} 
    }
    
    
    private void moveToNext() {
    	// Same guard as moveToPrev; at the last index the method returns without moving.
    	if(mIndex == -1 || mTotal == -1)
    		return;
    	
    	if(mIndex < (mTotal - 1)) {
    		mIndex++;
    	} else {
    		return;
    	}
    	
    	releaseImage();
    	
    	String target = mAbsPath = mFiles[mIndex];
    	if(target != null) {
			File onefile = new File(target);
			Bitmap oneshot = Common.decodeFile(onefile);
    		mImageView.setImageBitmap(oneshot);
    		String fileName = onefile.getName();
    		mTitleView.setText(fileName);
    	} 
    }
}
