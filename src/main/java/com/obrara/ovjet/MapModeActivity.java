/*
 * Hosts a map inside a rotating wrapper view and draws markers for buildings, statues and humans
 * from NetDataManager, plus the user's position from UserStatus. In the same pass, ObjectOverlay
 * draws the visible icons on the map canvas and paints each marker's area in its own color on an
 * offscreen bitmap. It also records, in mPointHashMap, which color belongs to which area center. A
 * later tap reads that bitmap at the tapped pixel and reports the matching center through
 * MapModeActivityListener. The filter, cropping and icon flags that callers set decide what the
 * next draw paints; setFilter and setShowIcon force a redraw, setCroppingMap does not.
 */
package com.obrara.ovjet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obrara.ovjet.Network.BuildingObject;
import com.obrara.ovjet.Network.HumanObject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.StatueObject;
import com.obrara.ovjet.UIView.CustomMapView;
import com.obrara.ovjet.UIView.RotateView;
import com.obrara.ovjet.Utilities.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MapModeActivity extends MapActivity {
	// component
    private ViewGroup 		mRotateView;
	private CustomMapView 	mMapView;
	private ObjectOverlay 	mOverlay;
	/**
	 * Maps each hit color written into the offscreen bitmap to the center of that marker's hit
	 * rectangle; it is rebuilt on every overlay draw and read by onTap.
	 */
	private HashMap<Integer,Point> mPointHashMap;
	
	// bit 1: building, bit 2: human, bit 4: statue
	private int mFilter = 1;
	/**
	 * While this is true, or while mShowIcon is false, the overlay skips all drawing and leaves
	 * the hit map empty.
	 */
	private boolean mCroppingMap = false;
	private boolean mShowIcon = false;
	
    /**
     * Extra pixels added on every side of a marker's hit rectangle, so a tap slightly outside the
     * icon still counts.
     */
    private final static int DRAW_MARGIN = 14;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout mainView;
        mainView = new RelativeLayout(this);
        setContentView(mainView);
        
        // If the activity is recreated with saved state, the process ends instead of restoring
        // this screen.
        if(savedInstanceState != null)
        {
			System.exit(0);
        }
               
        mRotateView = new RotateView(this);
        mMapView = new CustomMapView(MapModeActivity.this, getResources().getString(R.string.map_key));
        mMapView.setEnabled(true);
        // Starts at the deepest zoom level with the built-in zoom controls hidden.
        mMapView.getController().setZoom(mMapView.getMaxZoomLevel());
        mMapView.setBuiltInZoomControls(false);
        mMapView.displayZoomControls(false);
        mMapView.setClickable(true);
        mOverlay = new ObjectOverlay();
        // Adding the overlay to the map's overlay list is what makes its draw and onTap get
        // called.
        mMapView.getOverlays().add(mOverlay);
        mMapView.setMapMode(2);
        mPointHashMap = new HashMap<Integer, Point>();
        setVolumeControlStream(AudioManager.STREAM_MUSIC); // 볼륨 버튼으로 미디어 볼륨을 조정함
        // The map lives inside the rotate wrapper; onTap uses the wrapper's size to map tap
        // positions into the offscreen bitmap.
        mRotateView.addView(mMapView);
        mainView.addView(mRotateView);
    }
    
    
    /************************************************************************
    	* @return ViewGroup
    	* @brief  return map Wrapper View to derived class.
    ***********************************************************************/
    public ViewGroup getMapWrapperView()
    {
    	return mRotateView;
    }

    public MapView getMapView()
    {
        return mMapView;
    }

	public void setCenter(GeoPoint location) {
		mMapView.getController().setCenter(location);
	}
    
	/**
	 * For example, 5 draws buildings and statues and 6 draws humans and statues; the default of 1
	 * shows buildings only. Invalidating rebuilds the icons and the hit map at once.
	 */
	public void setFilter(int filter) {
		mFilter = filter;
		mMapView.invalidate();
	}
	
	public void setCroppingMap(boolean value) {
		// The flag is only stored; it takes effect at the map's next redraw, since nothing is
		// invalidated here.
		mCroppingMap = value;
	}
	
	public void setShowIcon(boolean show) {
		mShowIcon = show;
		mMapView.invalidate();
	}
	
	
	/**
	 * Callback for taps that land on a non-black pixel of the hit map.
	 */
	public interface MapModeActivityListener {
		// tapped pixel and the center of the hit marker area (0, 0 when none)
		public void onTapMap(int x, int y, int pointX, int pointY);
	}
	
	private MapModeActivityListener mListener;

	public void setListener(MapModeActivityListener listener) {
		mListener = listener;
	}
	
    public void removeOverlay()
    {
    	// Frees the offscreen hit bitmap; the next draw allocates a new one, and onTap does
    	// nothing until then.
    	mOverlay.removeOverlayCanvas();
    }

	
	/**
	 * 검색 기능 사용하지 않음.
	 * @return boolean
	 */
	@Override
	public boolean onSearchRequested() 
	{
		return false;
	}


	/**
	 * 라우팅 그리지 않음.
	 * @return boolean
	 */
	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}
	
	/********************************************************************************************************************
	 * ObjectOverlay
	 * @brief overlay icon들을 가지고 있는 class
	 ********************************************************************************************************************/
	public class ObjectOverlay extends Overlay {
		private Drawable mUserMarker = getResources().getDrawable(R.drawable.center_green);
		/**
		 * Half-size offsets of the building icon; the statue and human icons get the same bounds,
		 * so this one pair serves all three.
		 */
		private int mMarkerXOffset;
		private int mMarkerYOffset;
		private int mUserMarkerXOffset;
		private int mUserMarkerYOffset;
		private Drawable mBuildingMarker;
		private Drawable mStatueMarker;
		private Drawable mHumanMarker;
		/**
		 * Offscreen hit bitmap and its canvas, sized to the drawing canvas and reused while that
		 * size holds.
		 */
		private Bitmap mBM;
		private Canvas mCV;
		
		
		/**
		 * 
		 * ObjectOverlay
		 * @brief 생성자, 아이콘을 초기화한다.
		 */
	    public ObjectOverlay() {
			// 게임 내 중심을 표시해주는 위치 아이콘 초기화
			int w = mUserMarker.getIntrinsicWidth();
			int h = mUserMarker.getIntrinsicHeight();
			mUserMarker.setBounds(0, 0, w, h);
			// Negative half sizes, so drawing at point plus offset centers the icon on the point;
			// for example, a 30x40 icon gets offsets -15 and -20.
			mUserMarkerXOffset = -(w / 2);
			mUserMarkerYOffset = -(h / 2);				
	    	
	    	// 각각의 객체 아이콘 초기화
			mBuildingMarker = getResources().getDrawable(R.drawable.map_icon_building_s_nor);
			w = mBuildingMarker.getIntrinsicWidth();
			h = mBuildingMarker.getIntrinsicHeight();
			mBuildingMarker.setBounds(0, 0, w, h);
			mMarkerXOffset = -(w/2);
			mMarkerYOffset = -(h/2);
			mStatueMarker = getResources().getDrawable(R.drawable.map_icon_statue_s_nor);
			mStatueMarker.setBounds(0, 0, w, h);
			mHumanMarker = getResources().getDrawable(R.drawable.map_icon_human_s_nor);
			mHumanMarker.setBounds(0, 0, w, h);
	    }
	    
	    public void removeOverlayCanvas()
	    {
	    	// Both fields are set together in draw and cleared together here.
	    	if(mCV!=null)
	    	{
	        	mCV = null;
	        	mBM.recycle();
	        	mBM =null;
	    	}

	    }
	    
	    /********************************************************************************************************************
    	 * @brief Paint
	     * @param canvas 
	     * @param mapView
	     * @param shadow
	     *******************************************************************************************************************/
	    @SuppressWarnings("deprecation")
	    @Override
	    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	    	// mapview visibility가 VISIBLE일때에만 동작한다.
	    	mPointHashMap.clear();  
	    	// The color map is emptied on every call, including the shadow pass and calls that
	    	// return early here. A tap after such a call therefore finds no center and is reported
	    	// with 0, 0.
	    	if(mMapView.getVisibility() != View.VISIBLE || mCroppingMap == true || mShowIcon == false) return;
			
	    	// Reallocates the hit bitmap on first use, after removeOverlayCanvas, or when the
	    	// canvas size changes, recycling the old one.
	    	if (mBM == null || mCV == null || canvas.getWidth() != mBM.getWidth() || canvas.getHeight() != mBM.getHeight()) {
	    		if (mBM != null)
	    			mBM.recycle();
	    			
	    		int w = canvas.getWidth();
	    		int h = canvas.getHeight();
	    		mBM = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
	    		mCV = new Canvas(mBM);
	    	}
	    	
			if(!shadow) {
				// hit map: each marker area gets its own color on the offscreen canvas
				Projection layerOffset = mapView.getProjection();
				Point center = new Point();
				Rect r = new Rect();
				Paint pt = new Paint();
			    // Black means no marker; onTap ignores black pixels.
			    mCV.drawColor(Color.BLACK);
			    // Hit colors start from this fixed counter and step by one per marker, so each
			    // marker drawn in this pass gets its own color key.
			    short curColor = (4095 * -1);
			    int curColorValue = BitmapUtil.changeRGB4444ToRGB8888(curColor);

				// The user's position and range ring go only onto the visible canvas and never
				// into the hit map, so tapping them reports nothing.
				GeoPoint pt1 = UserStatus.getInstance().getUserLocation();
				if (pt1 != null) {
					// 실재 중심 표시
					Point ptCenter = new Point();
					layerOffset.toPixels(pt1, ptCenter);
					
					// 범위 표시
					Paint paint = new Paint();
				    paint.setColor(getResources().getColor(R.color.black));
				    paint.setAntiAlias(true);
				    paint.setAlpha(50);
				    paint.setStyle(Paint.Style.STROKE);
				    paint.setStrokeWidth(20);
					// Draws a ring of radius 100 px with a 20 px stroke at alpha 50 around the
					// user.
					canvas.drawCircle(ptCenter.x, ptCenter.y, 100, paint);
					
					drawAt(canvas, mUserMarker, (ptCenter.x + mUserMarkerXOffset), (ptCenter.y + mUserMarkerYOffset),
							false);
				}

				// Half the size difference between the map view and the canvas; subtracting it
				// turns map-view pixels into bitmap pixels. For example, a 1000 px wide map view
				// over an 800 px canvas gives 100, so a marker at x 500 lands at x 400 in the
				// bitmap.
				int wGapHalf = (mapView.getWidth() - canvas.getWidth()) / 2;
				int hGapHalf = (mapView.getHeight() - canvas.getHeight()) / 2;
				
				// Markers are colored in the order buildings, statues, humans, so a given marker's
				// color depends on that order within one pass.
				if ((mFilter & 1) == 1) {
				    ArrayList<BuildingObject> overlays = NetDataManager.getInstance().getPreviewBuildingList();
				    for (BuildingObject bo : overlays) {
				    	GeoPoint gp = bo.getLocation();
				    	if(gp != null) {
							layerOffset.toPixels(gp, center);
								
							// The icon is drawn in unshifted map-view coordinates; only the hit
							// rectangle below uses the shifted center.
							drawAt(canvas, mBuildingMarker, (center.x + mMarkerXOffset), (center.y + mMarkerYOffset),
									false);
							
							center.x -= wGapHalf;
							center.y -= hGapHalf;
							
							// The hit rectangle is the icon bounds grown by DRAW_MARGIN on each
							// side. For a 40x40 icon (offsets -20) with shifted center (100, 200),
							// it spans x 66..134 and y 166..234, and its stored center is (100,
							// 200).
							r.left = center.x + mMarkerXOffset - DRAW_MARGIN;
							r.right = center.x - mMarkerXOffset + DRAW_MARGIN;
							r.top = center.y + mMarkerYOffset - DRAW_MARGIN;
							r.bottom = center.y - mMarkerYOffset + DRAW_MARGIN;
							pt.setColor(curColorValue);							
							mCV.drawRect(r, pt);
							
							mPointHashMap.put(curColorValue, new Point((r.left + r.right) / 2, (r.top + r.bottom) / 2));
							curColor ++;
							curColorValue = BitmapUtil.changeRGB4444ToRGB8888(curColor);
						}
				    }
				}
				
				// Same steps as for buildings, using the statue icon.
				if ((mFilter & 4) == 4) {
				    ArrayList<StatueObject> overlays = NetDataManager.getInstance().getPreviewStatueList();
				    for (StatueObject so : overlays) {
				    	GeoPoint gp = so.getLocation();
				    	if(gp != null) {
							layerOffset.toPixels(gp, center);
								
							drawAt(canvas, mStatueMarker, (center.x + mMarkerXOffset), (center.y + mMarkerYOffset),
									false);
							
							center.x -= wGapHalf;
							center.y -= hGapHalf;
							
							r.left = center.x + mMarkerXOffset - DRAW_MARGIN;
							r.right = center.x - mMarkerXOffset + DRAW_MARGIN;
							r.top = center.y + mMarkerYOffset - DRAW_MARGIN;
							r.bottom = center.y - mMarkerYOffset + DRAW_MARGIN;
							pt.setColor(curColorValue);
							mCV.drawRect(r, pt);		
							
							mPointHashMap.put(curColorValue, new Point((r.left + r.right) / 2, (r.top + r.bottom) / 2));
							curColor ++;
							curColorValue = BitmapUtil.changeRGB4444ToRGB8888(curColor);
						}
				    }
				}
				
				// Same steps again with the human icon; humans are colored last.
				if ((mFilter & 2) == 2) {
				    ArrayList<HumanObject> overlays = NetDataManager.getInstance().getPreviewHumanList();
				    for (HumanObject ho : overlays) {
				    	GeoPoint gp = ho.getLocation();
				    	if(gp != null) {
							layerOffset.toPixels(gp, center);
								
							drawAt(canvas, mHumanMarker, (center.x + mMarkerXOffset), (center.y + mMarkerYOffset),
									false);
							
							center.x -= wGapHalf;
							center.y -= hGapHalf;
							
							r.left = center.x + mMarkerXOffset - DRAW_MARGIN;
							r.right = center.x - mMarkerXOffset + DRAW_MARGIN;
							r.top = center.y + mMarkerYOffset - DRAW_MARGIN;
							r.bottom = center.y - mMarkerYOffset + DRAW_MARGIN;
							pt.setColor(curColorValue);
							mCV.drawRect(r, pt);		
							
							mPointHashMap.put(curColorValue, new Point((r.left + r.right) / 2, (r.top + r.bottom) / 2));
							curColor ++;
							curColorValue = BitmapUtil.changeRGB4444ToRGB8888(curColor);							
						}
				    }
				}
			}
			super.draw(canvas, mapView, shadow);
	    }
	    
		/**
		 * Finds the tapped marker by reading the hit bitmap at the tap position; does nothing
		 * while the bitmap is absent.
		 */
		public boolean onTap(GeoPoint point, MapView mapView) {
			if (mBM != null) {
				int pixelColor = 0;
				Projection layerOffset = mapView.getProjection();
				Point center = new Point();
				layerOffset.toPixels(point, center);
				
				// Applies the same half-gap shift as draw, but measured against the rotate wrapper
				// instead of the canvas, to land on bitmap pixels.
				int wGapHalf = (mapView.getWidth() - mRotateView.getWidth()) / 2;
				int hGapHalf = (mapView.getHeight() - mRotateView.getHeight()) / 2;
				center.x -= wGapHalf;
				center.y -= hGapHalf;
				
				// The strict bounds keep getPixel inside the bitmap; they also skip row 0 and
				// column 0.
				if (center.x > 0 && center.x < mBM.getWidth() &&
					center.y > 0 && center.y < mBM.getHeight()) {
					pixelColor = mBM.getPixel(center.x, center.y);
					if (pixelColor != Color.BLACK) {
						// A non-black pixel with no map entry, which happens when the map was
						// cleared after the bitmap was painted, is reported with center 0, 0.
						Point p = mPointHashMap.get(pixelColor);
						if (mListener != null) {
							if (p == null) {
								mListener.onTapMap(center.x, center.y, 0, 0);
							} else {
								mListener.onTapMap(center.x, center.y, p.x, p.y);				
							}
						}
				    }
				}	
			}
	
			// Always consumes the tap, whether or not a marker was hit.
			return true;
		}
	}
}
