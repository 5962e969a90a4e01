/*
 * Draws tappable icons for preview buildings, statues and people over a map view and turns taps on
 * them into listener callbacks. onDraw projects each object's location through the MapView
 * projection and draws its normal or pressed icon on screen. At the same time it fills a slightly
 * larger rectangle with a per-object color on an off-screen bitmap, and records color-to-object
 * and color-to-rect in two maps. onTouchEvent and touchPositon read the pixel under a point from
 * that bitmap and look the color up to find the hit object. The maps are rebuilt on every draw, so
 * hit-testing reflects the last frame drawn.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.obrara.ovjet.Data.ObjectIndex;
import com.obrara.ovjet.Network.BuildingObject;
import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.HumanObject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.StatueObject;
import com.obrara.ovjet.R;
import com.obrara.ovjet.Utilities.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ObjectMapView extends View{
	private static final String TAG = ObjectMapView.class.getSimpleName();
	
	/**
	 * Callback target for taps. onTapObject gets the type code assigned in onDraw (1 building, 8
	 * statue, 4 person), the object id, and the icon centre shifted right by the preview offset.
	 */
	public static interface ObjectMapViewListener{
		public void onTapObject(int type, int id, int x, int y);
		public void onTapBlank();
	}
	
	private ObjectMapViewListener mListener;
	/**
	 * Keyed by each drawn object's hit-bitmap color; cleared and refilled on every onDraw.
	 */
	private HashMap<Integer, ObjectIndex> mObjectHashMap;
	/**
	 * Same keys as mObjectHashMap, holding icon bounds before the clickable margin is added; used
	 * for the callback point and for partial invalidation.
	 */
	private HashMap<Integer, Rect> mObjectRectHashMap;
	private int mX = 0;
	private int mY = 0; 
	/**
	 * Off-screen hit-test bitmap that mCV draws into; both stay null until the first visible draw,
	 * and become null again after removeOverlay.
	 */
	private Bitmap mBM = null; 
	private Canvas mCV = null; 
	private MapView mMapView = null;	 
	/**
	 * Object currently pressed; onDraw gives it the icon at index 1 of its bitmap array. Set on
	 * ACTION_DOWN, cleared on ACTION_UP.
	 */
	private ObjectIndex mTouchObject = null;
	private Rect mTouchRect = null;	
	/**
	 * Bit mask of object kinds to draw: 0x01 buildings, 0x2 people, 0x4 statues. The default shows
	 * buildings only.
	 */
	private int mFilter = 0x01; 
	/**
	 * Index 0 is the normal icon, index 1 the pressed one.
	 */
	private Bitmap mBuildingBitmap[] = new Bitmap[2];
	private Bitmap mStatueBitmap[] = new Bitmap[2];
	private Bitmap mManBitmap[] = new Bitmap[2];
	private Bitmap mWomanBitmap[] = new Bitmap[2];
	/**
	 * Non-null while a touchPositon lookup is pending, which makes it the debounce flag.
	 */
	private Timer mTouchTimer = null; 
	/**
	 * Created with the view, so its runnables run on the thread that constructed the view.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Every icon is drawn from a source rect the size of the normal building icon, scaled to
	 * mDstWidth by mDstHeight.
	 */
	private int mSrcWidth;
	private int mSrcHeight;
	private int mDstWidth;
	private int mDstHeight;
	
	/**
	 * Subtracted from the projected position after it is multiplied by 4; set by setPoint.
	 */
	private int mXOffset;
	private int mYOffset;
	
	public ObjectMapView(Context context) {
		super(context);
		init();
	}

	public ObjectMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mObjectHashMap = new HashMap<Integer, ObjectIndex>();
		mObjectRectHashMap = new HashMap<Integer, Rect>();
		
		mBuildingBitmap[0] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.map_icon_building_nor);
		mBuildingBitmap[1] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.map_icon_building_tou);
		mStatueBitmap[0] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.map_icon_statue_nor);
		mStatueBitmap[1] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.map_icon_statue_tou);
		mManBitmap[0] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.map_icon_man_nor);
		mManBitmap[1] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.map_icon_man_tou);
		mWomanBitmap[0] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.map_icon_woman_nor);
		mWomanBitmap[1] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.map_icon_woman_tou);
		mSrcWidth = mBuildingBitmap[0].getWidth();
		mSrcHeight = mBuildingBitmap[0].getHeight();
		mDstWidth = (int) getContext().getResources().getDimension(R.dimen.thirty_one_dp);
		mDstHeight = (int) getContext().getResources().getDimension(R.dimen.thirty_eight_dp);
	}
	
	public void setListner(ObjectMapViewListener listener){
		mListener = listener;
	}
	
	public void setMapView(MapView map){ 
		mMapView = map;
		invalidate();
	}
	
	public void setFilter(int filter){
		mFilter = filter;
		invalidate();
	}

	/**
	 * Drops the hit-test bitmap. onDraw recreates it at the current canvas size, and touches are
	 * ignored until then.
	 */
	public void removeOverlay(){
		if(mCV!=null){
			mCV = null;
			mBM.recycle();
			mBM = null;
		}
	}
	
	/**
	 * Hit-tests a point given by the caller instead of a MotionEvent. Calls within 200 ms of the
	 * first only update mX and mY, so the lookup uses the latest position. The lookup reports hits
	 * only and never sets the pressed state.
	 */
	public void touchPositon(int x, int y) { 
		if (View.VISIBLE == getVisibility()) { 
			mX = x;
			mY = y; 

			if (mTouchTimer == null) { 
				mTouchTimer = new Timer(); 
				mTouchTimer.schedule(new TimerTask() { 
					@Override 
					public void run() { 
						mHandler.post(new Runnable() { 
							@Override 
							public void run() {
								// The timer has fired its single task, so cancelling ends its
								// thread; clearing mTouchTimer at the end lets the next call
								// schedule again.
								mTouchTimer.cancel(); 
								// Ignores points outside the bitmap, and does nothing if no draw
								// has created it yet.
								if (mBM != null && mX >= 0 && mY >= 0 && mX < mBM.getWidth() && mY < mBM.getHeight()) { 
									int colorValue = mBM.getPixel(mX, mY); 
									ObjectIndex objIndex = mObjectHashMap.get(colorValue); 
									if (objIndex != null) { 
										Rect rect = mObjectRectHashMap.get(colorValue);
										// Half the preview width minus half of thirty_dp, added to
										// the centre x so the reported point sits right of the
										// icon centre by that amount.
										int offset = (int) ((getContext().getResources().getDimension(R.dimen.object_preview_width) / 2) - (getContext().getResources().getDimension(R.dimen.thirty_dp) / 2));
										if(mListener!=null)mListener.onTapObject(objIndex.mType.intValue(), objIndex.mID.intValue(), (rect.left + rect.right)/2 + offset, (rect.top + rect.bottom)/2);
									}
								}
								mTouchTimer = null; 
							} 
						}); 
					} 
				}, 200); 
			} 
		} 
	} 

	/**
	 * Grows the rect in place by five_dp on each side, so the colored hit area is larger than the
	 * icon.
	 */
	private void makeClickableRect(Rect rect) {
		final int clickableMargin = (int) getContext().getResources().getDimension(R.dimen.five_dp);

		rect.left -= clickableMargin;
		rect.right += clickableMargin;
		rect.top -= clickableMargin;
		rect.bottom += clickableMargin;
	}
	
	/**
	 * Pairs an object with the point the listener would receive for it.
	 */
	public static class ObjectPosition{
		public HerbObject _obj;
		public Point _pos;
		public ObjectPosition(HerbObject obj, Point pos){
			_obj = obj;
			_pos = pos;
		}
	}
	
	/**
	 * Recomputes onDraw's anchor points for every preview object, ignoring mFilter, in the order
	 * buildings, statues, people. Objects whose anchor is off the view are skipped. Returns null
	 * without a map view.
	 */
	public ArrayList<ObjectPosition> getObjectPositionList(){
		ArrayList<ObjectPosition> posList;
		if(mMapView!=null){
			posList = new ArrayList<>();
			Point srcPoint = new Point();
			Projection projection = mMapView.getProjection();
			Rect dstRect = new Rect();
			ArrayList<BuildingObject> list = NetDataManager.getInstance().getPreviewBuildingList();
				for (BuildingObject obj : list) {
					projection.toPixels(obj.getLocation(), srcPoint);
					// Projected pixels are scaled by 4, then shifted by the setPoint offsets into
					// this view's coordinates.
					srcPoint.x = srcPoint.x * 4 - mXOffset;
					srcPoint.y = srcPoint.y * 4 - mYOffset;
					if (srcPoint.x >= 0 && srcPoint.x <= getWidth() && srcPoint.y >= 0 && srcPoint.y <= getHeight()) {
						// Example: anchor (100, 200) with mDstWidth 31 and mDstHeight 38 gives
						// left 85, top 169, right 115, bottom 206. The reported point is then (100
						// + offset, 187).
						dstRect.left = srcPoint.x - mDstWidth / 2;
						dstRect.top = srcPoint.y - mDstWidth;
						
						dstRect.right = dstRect.left + mDstWidth - 1;
						dstRect.bottom = dstRect.top + mDstHeight - 1;
						int offset = (int) ((getContext().getResources().getDimension(R.dimen.object_preview_width) / 2) - (getContext().getResources().getDimension(R.dimen.thirty_dp) / 2));
						posList.add(new ObjectPosition(obj, new Point((dstRect.left + dstRect.right)/2 + offset, (dstRect.top + dstRect.bottom)/2)));
					}
				}
			ArrayList<StatueObject> list1 = NetDataManager.getInstance().getPreviewStatueList();
				for (StatueObject obj : list1) {
					projection.toPixels(obj.getLocation(), srcPoint);
					srcPoint.x = srcPoint.x * 4 - mXOffset;
					srcPoint.y = srcPoint.y * 4 - mYOffset;
					if (srcPoint.x >= 0 && srcPoint.x <= getWidth() && srcPoint.y >= 0 && srcPoint.y <= getHeight()) {
						dstRect.left = srcPoint.x - mDstWidth / 2;
						dstRect.top = srcPoint.y - mDstWidth;
						
						dstRect.right = dstRect.left + mDstWidth - 1;
						dstRect.bottom = dstRect.top + mDstHeight - 1;
						int offset = (int) ((getContext().getResources().getDimension(R.dimen.object_preview_width) / 2) - (getContext().getResources().getDimension(R.dimen.thirty_dp) / 2));
						posList.add(new ObjectPosition(obj, new Point((dstRect.left + dstRect.right)/2 + offset, (dstRect.top + dstRect.bottom)/2)));
					}
				}
			ArrayList<HumanObject> list2 = NetDataManager.getInstance().getPreviewHumanList();
				for (HumanObject obj : list2) {
					projection.toPixels(obj.getLocation(), srcPoint);
					srcPoint.x = srcPoint.x * 4 - mXOffset;
					srcPoint.y = srcPoint.y * 4 - mYOffset;
					if (srcPoint.x >= 0 && srcPoint.x <= getWidth() && srcPoint.y >= 0 && srcPoint.y <= getHeight()) {
						dstRect.left = srcPoint.x - mDstWidth / 2;
						dstRect.top = srcPoint.y - mDstWidth;
						
						dstRect.right = dstRect.left + mDstWidth - 1;
						dstRect.bottom = dstRect.top + mDstHeight - 1;
						int offset = (int) ((getContext().getResources().getDimension(R.dimen.object_preview_width) / 2) - (getContext().getResources().getDimension(R.dimen.thirty_dp) / 2));
						posList.add(new ObjectPosition(obj, new Point((dstRect.left + dstRect.right)/2 + offset, (dstRect.top + dstRect.bottom)/2)));
					}
				}
		} else {
			return null;
		}
		return posList;
	}
	
	/**
	 * Runs only when the view is visible and has a map view. It makes one pass per enabled kind;
	 * each object whose anchor lies inside the view gets its icon on screen and a uniquely
	 * colored, margin-enlarged rect on mCV.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		// Cleared first even when hidden, so taps on a hidden or map-less view find no object.
		mObjectHashMap.clear();
		mObjectRectHashMap.clear();
		if ((getVisibility() == View.VISIBLE) && mMapView != null) { 
			// Made once at the canvas size; it is not
			// resized until removeOverlay drops it.
			if (mBM == null || mCV == null) { 
				if (canvas.getWidth() > canvas.getHeight()) {
					mBM = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_4444);
					
				} else {
					mBM = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_4444); 
				}
				mCV = new Canvas(mBM); 
			} 
			Point srcPoint = new Point();
			Projection projection = mMapView.getProjection();
			Rect srcRect = new Rect(0, 0, mSrcWidth, mSrcHeight);
			Rect dstRect = new Rect();
			Paint paint = new Paint();
			paint.setDither(true);
			Paint pt = new Paint();
			// Each drawn object takes the next 16-bit color, which BitmapUtil converts to the
			// 32-bit form used both as paint color and as map key.
			short curColor = (short) 0xF001;
			int curColorValue = BitmapUtil.changeRGB4444ToRGB8888(curColor); 
			// Hit-test bitmap: each visible object is filled with its own color on mCV
			mCV.drawColor(0xff000000); 
			if ((mFilter & 0x01) == 0x01) { 
				ArrayList<BuildingObject> list = NetDataManager.getInstance().getPreviewBuildingList();
					for (BuildingObject obj : list) {
						projection.toPixels(obj.getLocation(), srcPoint);
						srcPoint.x = srcPoint.x * 4 - mXOffset;
						srcPoint.y = srcPoint.y * 4 - mYOffset;
						// The anchor must lie within the view, edges included; icons that extend
						// past an edge are still drawn.
						if (srcPoint.x >= 0 && srcPoint.x <= getWidth() && srcPoint.y >= 0 && srcPoint.y <= getHeight()) {
							dstRect.left = srcPoint.x - mDstWidth / 2;
							dstRect.top = srcPoint.y - mDstWidth;
							
							dstRect.right = dstRect.left + mDstWidth - 1;
							dstRect.bottom = dstRect.top + mDstHeight - 1;
							
							// The pressed icon is used only when both the type and the id match
							// the touched object.
							if (mTouchObject != null && mTouchObject.mType == 1 && mTouchObject.mID == obj.GetID()) { 
								canvas.drawBitmap(mBuildingBitmap[1], srcRect, dstRect, paint);
							} else { 
								canvas.drawBitmap(mBuildingBitmap[0], srcRect, dstRect, paint); 
							}	
							pt.setColor( curColorValue);
							// Stored before makeClickableRect enlarges dstRect, so it keeps the
							// visible icon bounds.
							mObjectRectHashMap.put(Integer.valueOf(curColorValue), new Rect(dstRect)); 
							makeClickableRect(dstRect); 
							// Where rects overlap, later ones overwrite earlier ones, so in the
							// hit bitmap people win over statues and statues over buildings.
							mCV.drawRect(dstRect, pt); 
							mObjectHashMap.put(Integer.valueOf(curColorValue), new ObjectIndex(1, obj.GetID())); 
							// Advances the color after each drawn object so keys stay distinct
							// within one frame.
							curColorValue = BitmapUtil.changeRGB4444ToRGB8888(++curColor); 
						} 
					} 
			} 
			if ((mFilter & 0x4) == 0x4) { 
				ArrayList<StatueObject> list = NetDataManager.getInstance().getPreviewStatueList(); 
					for (StatueObject obj : list) {
						projection.toPixels(obj.getLocation(), srcPoint);
						srcPoint.x = srcPoint.x * 4 - mXOffset;
						srcPoint.y = srcPoint.y * 4 - mYOffset;
						if (srcPoint.x >= 0 && srcPoint.x <= getWidth() && srcPoint.y >= 0 && srcPoint.y <= getHeight()) {
							dstRect.left = srcPoint.x - mDstWidth / 2;
							dstRect.top = srcPoint.y - mDstWidth;
							
							dstRect.right = dstRect.left + mDstWidth - 1;
							dstRect.bottom = dstRect.top + mDstHeight - 1;
							if (mTouchObject != null && mTouchObject.mType == 8 && mTouchObject.mID == obj.GetID()) { 
								canvas.drawBitmap(mStatueBitmap[1], srcRect, dstRect, paint); 
							} else { 
								canvas.drawBitmap(mStatueBitmap[0], srcRect, dstRect, paint);
							}
							pt.setColor( curColorValue);
							mObjectRectHashMap.put(Integer.valueOf(curColorValue), new Rect(dstRect));
							makeClickableRect(dstRect);
							mCV.drawRect(dstRect, pt);
							mObjectHashMap.put(Integer.valueOf(curColorValue), new ObjectIndex(8, obj.GetID())); 
							curColorValue = BitmapUtil.changeRGB4444ToRGB8888(++curColor); 
						} 
					} 
			} 
			if ((mFilter & 0x2) == 0x2) {  
				ArrayList<HumanObject> list = NetDataManager.getInstance().getPreviewHumanList(); 
					for (HumanObject obj : list) {
						projection.toPixels(obj.getLocation(), srcPoint);
						srcPoint.x = srcPoint.x * 4 - mXOffset;
						srcPoint.y = srcPoint.y * 4 - mYOffset;
						if (srcPoint.x >= 0 && srcPoint.x <= getWidth() && srcPoint.y >= 0 && srcPoint.y <= getHeight()) {
							dstRect.left = srcPoint.x - mDstWidth / 2;
							dstRect.top = srcPoint.y - mDstWidth;
							
							dstRect.right = dstRect.left + mDstWidth - 1;
							dstRect.bottom = dstRect.top + mDstHeight - 1;
							
							if (mTouchObject != null && mTouchObject.mType == 4 && mTouchObject.mID == obj.GetID()) { 
								// GetIconIndex 0 selects the man icon; any other value selects the
								// woman icon.
								if (obj.GetIconIndex() == 0) {
									canvas.drawBitmap(mManBitmap[1], srcRect, dstRect, paint); 
								} else { 
									canvas.drawBitmap(mWomanBitmap[1], srcRect, dstRect, paint); 
								} 
							} else { 
								if (obj.GetIconIndex() == 0) { 
									canvas.drawBitmap(mManBitmap[0], srcRect, dstRect, paint); 
								} else { 
									canvas.drawBitmap(mWomanBitmap[0], srcRect, dstRect, paint);
								}
							}
							pt.setColor( curColorValue);
							mObjectRectHashMap.put( Integer.valueOf(curColorValue), new Rect(dstRect)); 
							makeClickableRect(dstRect); 
							mCV.drawRect(dstRect, pt); 
							mObjectHashMap.put( Integer.valueOf(curColorValue), new ObjectIndex(4, obj.GetID()));
							curColorValue = BitmapUtil.changeRGB4444ToRGB8888(++curColor); 
						} 
					} 
			} 
		} 
	}
	
	/**
	 * Always consumes the event. Touches outside the bitmap, or before it exists, are swallowed
	 * with no callback, and an ACTION_UP there leaves the pressed state set.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final int x = (int)event.getX();
		final int y = (int)event.getY();
		if (mBM == null || x < 0 || y < 0 || x >= mBM.getWidth() || y >= mBM.getHeight()) {
			return true;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN : {
			// A hit marks the object pressed, redraws only its icon rect so the pressed icon
			// shows, then reports it. A miss reports a blank tap.
			int colorValue = mBM.getPixel(x, y);
			ObjectIndex objIndex = mObjectHashMap.get(colorValue);
			if (objIndex != null) {
				mTouchObject = objIndex;
				mTouchRect = mObjectRectHashMap.get(colorValue);
				invalidate(mTouchRect);
				
				int offset = (int) ((getContext().getResources().getDimension(R.dimen.object_preview_width) / 2) - (getContext().getResources().getDimension(R.dimen.thirty_dp) / 2));
				mListener.onTapObject(mTouchObject.mType.intValue(), mTouchObject.mID.intValue(), (mTouchRect.left + mTouchRect.right)/2 + offset, (mTouchRect.top + mTouchRect.bottom)/2);
			} else {
				mListener.onTapBlank();
			}
		}
		break;
		case MotionEvent.ACTION_UP : {
			int colorValue = mBM.getPixel(x, y);
			ObjectIndex objectIndex = mObjectHashMap.get(colorValue);
			
			if (mTouchRect != null) {
				invalidate(mTouchRect);
			}
			
			// Clears the pressed state wherever inside the bitmap the finger lifts; ACTION_MOVE
			// changes nothing.
			mTouchObject = null;
			mTouchRect = null;
		}
		break;
		}

		return true;
	}

	/**
	 * Does not invalidate, so the new offsets apply from the next draw.
	 */
	public void setPoint(int xOffset, int yOffset){
		mXOffset = xOffset;
		mYOffset = yOffset;
	}
}
