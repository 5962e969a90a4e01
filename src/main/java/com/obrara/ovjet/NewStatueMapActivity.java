/*
 * Lets the user pick a spot for a new statue, or a building, on a Google map around a given or
 * last known position, and returns the choice as an activity result. onCreate centres the map at
 * maximum zoom and, 100 ms later, asks NetDataManager for shapes around the map centre and shows a
 * wait dialog. When the observer callback reports the shapes, the map is captured and its central
 * quarter is handed to NewObjectPickingView. The MapBuildingFace overlay fills each building
 * outline in its own color into the off-screen bitmap mBM and records the colors in
 * color2bd_table, so checkValidPoint and onClickOnMap find the building under a point by reading
 * one pixel.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.geo.GeoUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obrara.ovjet.Data.ObjectIndex;
import com.obrara.ovjet.Network.BuildingObject;
import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;
import com.obrara.ovjet.UIView.NewObjectPickingView;
import com.obrara.ovjet.Utilities.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the picking view's delegate (checkValidPoint, onClickOnMap) and as an iObserver, so
 * NetDataManager can report through update when shape data arrive.
 */
public class NewStatueMapActivity extends MapActivity implements NewObjectPickingView.NewObjectPickingViewDelegate, iObserver {

	private static final String TAG = NewStatueMapActivity.class.getSimpleName();

	/**
	 * Ids passed to showDialog; mCurrentMsg holds the id that removeCurrentDialog will remove, and
	 * DIALOG_BOX_NONE means none is recorded.
	 */
	private static final int DIALOG_BOX_NONE = 0;
	private static final int DIALOG_BOX_WAIT = 1;
	private static final int DIALOG_BOX_INVALID_LOCATION = 2;
	private static final int DIALOG_BOX_INVALID_LOC_FOR_STATUE = 3;

	/**
	 * Values of the MapMode intent extra; onCreate uses MAP_MODE_NEW_STATUE when the extra is
	 * absent, and only MAP_MODE_UNKNOWN_POSITION works without the Latitude and Longitude extras.
	 */
	public static final int MAP_MODE_NEW_STATUE = 1;
	public static final int MAP_MODE_INDOOR = 2;
	public static final int MAP_MODE_UNKNOWN_POSITION = 3;

	private MapView mMapView;
	private Button mCompleteBtn;
	private Button mCloseBtn;
	private Button mReset;
	private TextView mDesc;
	private int mMaxZoomLevel;
	private int mCurrentZoomLevel;
	private int mSeletedCount = 0;
	private GeoPoint mCurLocation;

	/**
	 * Point 2000 microdegrees east of mCurLocation, set only in the indoor and new statue modes;
	 * its distance gives mRange in metres and its screen x offset gives the radius of the drawn
	 * range circle.
	 */
	private GeoPoint mTmpPoint;
	private float mRange;
	/**
	 * Cleared while showSelectionView builds the drawing cache, so the range circle is left out of
	 * the captured picture.
	 */
	private boolean mShowRange = true;
	
	private Bitmap mBM;
	private Canvas mCV;
	/**
	 * Maps each fill color painted into mBM to the object it belongs to; cleared and refilled on
	 * every overlay draw, so it matches the last frame drawn.
	 */
	private HashMap<Integer, ObjectIndex> color2bd_table = new HashMap<Integer, ObjectIndex>();
	private int mCurrentMsg = DIALOG_BOX_NONE;

	private NewObjectPickingView mNewObjectPickingView;
	private View mRotateView;

	private int mMapMode;

	/**
	 * Result extra keys for the chosen points, as parallel int arrays of latitude and longitude in
	 * microdegrees.
	 */
	public static final String LATITUDE_LIST = "LATITUDE_LIST";
	public static final String LONGITUDE_LIST = "LONGITUDE_LIST";

	/**
	 * TimerTasks run on the timer's own thread, so each one posts its work through mHandler, which
	 * is created on the UI thread along with the activity.
	 */
	private Timer mTimer = new Timer();
	private Handler mHandler = new Handler();
	
	public static final int MENU_ITEM_ZOOMIN = Menu.FIRST;
	public static final int MENU_ITEM_COMPLETE = Menu.FIRST + 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 화면이 회전하면 무조건 종료
		if (savedInstanceState != null) {
			System.exit(0);
		}
		
		// 모드에 따라서 서비스에서 받은 정보와 위치가 잘 되었는가 검사한다.
		Intent localIntent = getIntent();
		mMapMode = localIntent.getIntExtra("MapMode", MAP_MODE_NEW_STATUE);
		if( mMapMode != MAP_MODE_UNKNOWN_POSITION )
		{
			// 999 marks a missing extra; if either coordinate is absent the screen closes at once,
			// before any layout is set.
			int lat = localIntent.getIntExtra("Latitude",999);
			int lon = localIntent.getIntExtra("Longitude",999);
			if( lat == 999 || lon == 999 )
			{
				finish();
				return;
			}
			else
				mCurLocation = new GeoPoint(lat, lon);
		}
		else
		{
			// Without a given position the last GPS fix is preferred, then the network fix, then a
			// fixed default point; Location degrees are scaled by 1e6 into the microdegrees
			// GeoPoint takes.
			LocationManager locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			Location loc = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if( loc == null )
				loc = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if( loc == null )
				mCurLocation = new GeoPoint(37566509, 126978226);
			else
				mCurLocation = new GeoPoint((int)(loc.getLatitude()*1e6), 
						(int)(loc.getLongitude()*1e6));
		}
		
		setContentView(R.layout.newstatuemaplayout);
		
		mRotateView = findViewById(R.id.RotateView);
		mMapView = (MapView) findViewById(R.id.NewStatueMap);
		
		mCompleteBtn = (Button)findViewById(R.id.MapCompleteBtn);
		mCompleteBtn.setOnClickListener(mButtonListener);
		mCloseBtn = (Button)findViewById(R.id.Close);
		mCloseBtn.setOnClickListener(mButtonListener);
		mDesc = (TextView)findViewById(R.id.Desc);
		mReset = (Button) findViewById(R.id.ResetBtn);
		mReset.setOnClickListener(mButtonListener);

		mMapView.setClickable(true);
		mMapView.setEnabled(true);
		mMapView.setBuiltInZoomControls(false);
		mMapView.displayZoomControls(false);
		mMapView.getController().setCenter(mCurLocation);
		// The overlay draws the range circle and rebuilds the hit bitmap mBM on every map redraw.
		mMapView.getOverlays().add(new MapBuildingFace(mMapView.getMeasuredWidth(), mMapView.getMeasuredHeight()));
		mMaxZoomLevel = mMapView.getMaxZoomLevel();
		mCurrentZoomLevel = mMaxZoomLevel;
		mMapView.getController().setZoom(mCurrentZoomLevel);
		
		mNewObjectPickingView = (NewObjectPickingView)findViewById(R.id.PickingView);
		mNewObjectPickingView.setVisibility(View.INVISIBLE);
		mNewObjectPickingView.setDelegate(this);
		// Only the new statue mode keeps the picking view's grid mode on.
		if( mMapMode != MAP_MODE_NEW_STATUE )
		{
			mNewObjectPickingView.setGridMode(false);
		}
		
		if( mMapMode == MAP_MODE_INDOOR || mMapMode == MAP_MODE_NEW_STATUE )
		{
			// Example: at a latitude of 37.5 degrees, 2000 microdegrees (0.002 degrees) of
			// longitude is roughly 176 m, which becomes mRange.
			mTmpPoint = new GeoPoint(mCurLocation.getLatitudeE6(), mCurLocation.getLongitudeE6()+2000);
			double dis = GeoUtils.distanceKm(mCurLocation, mTmpPoint);
			mRange = (float)(dis*1000);
		}
		
		if( mMapMode == MAP_MODE_NEW_STATUE )
		{
			mDesc.setText(R.string.msg_select_statue_location);
		}
		else
		{
			mDesc.setText(R.string.msg_zoom_in_location);
		}
		
		// Server로부터 데이터를 받은후에 수행
		NetDataManager.getInstance().addObserver(this);

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// 0.1초뒤에 화면을 Update
		mTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				mHandler.post(new Runnable() {
					@Override
					public void run() 
					{
						if (mMapMode == MAP_MODE_NEW_STATUE)
						{
							// Skips the request once the picking view is already showing.
							if( mNewObjectPickingView.getVisibility() == View.INVISIBLE )
							{
								GeoPoint p = mMapView.getMapCenter();
								// Server로부터 Shape 정보를  요구한다.
								NetDataManager.getInstance().clearShapeData();
								// getViewDistance gives the diagonal of the central quarter in km,
								// so half of it is sent as the radius of the shape request.
								NetDataManager.getInstance().ReqShapeInfo(p.getLatitudeE6()*1e-6, p.getLongitudeE6()*1e-6, getViewDistance()/2.0);
				                showDialog(DIALOG_BOX_WAIT);
							}
						} 
						else
						{
							GeoPoint p = mMapView.getMapCenter();
							if( mMapMode == MAP_MODE_INDOOR )
							{
								// Indoor mode refuses a centre at or beyond mRange from the given
								// position; in unknown position mode mRange stays 0 and this check
								// is not made.
								double dis = GeoUtils.distanceKm(mCurLocation, p);
								if ((dis * 1000) >= mRange)
								{
									showDialog(DIALOG_BOX_INVALID_LOCATION);
									return;
								}
							}
							
							// Server로부터 Shape 정보를  요구한다.
							NetDataManager.getInstance().clearShapeData();
							NetDataManager.getInstance().ReqShapeInfo(p.getLatitudeE6() * 1e-6, p.getLongitudeE6() * 1e-6, getViewDistance() / 2.0);
							mDesc.setText(R.string.msg_select_building);
							showDialog(DIALOG_BOX_WAIT);
						}
					}
				});
			}
		}, 100);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Cancels the timer first so no pending task posts UI work during teardown, then recycles mBM
	 * and the captured background that showSelectionView set, clears the shape data and
	 * unregisters from NetDataManager.
	 */
	@Override
	protected void onDestroy() {
		mTimer.cancel();
		if (mBM != null)
		{
			mBM.recycle();
			mBM = null;
			mCV = null;
		}
		if( mNewObjectPickingView != null && mNewObjectPickingView.getBackground()!=null )
		{
			((BitmapDrawable)mNewObjectPickingView.getBackground()).getBitmap().recycle();
			mNewObjectPickingView.setBackgroundDrawable(null);
		}

		NetDataManager.getInstance().clearShapeData();
		NetDataManager.getInstance().removeObserver(this);
		super.onDestroy();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Close cancels and Reset clears the picked points; Complete returns a result only in new
	 * statue mode and does nothing in the other modes.
	 */
	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mCloseBtn)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
			else if( v == mReset )
			{
				mNewObjectPickingView.clearAll();
			}
			else if (v == mCompleteBtn )
			{
				switch(mMapMode)
				{
					case MAP_MODE_NEW_STATUE:
					{
						GeoPoint[] gp = mNewObjectPickingView.getPoints();
						// A null point array means nothing was picked, so the result is
						// RESULT_CANCELED.
						if( gp != null )
						{
							// Each picked point is split across the two arrays, so index i of
							// LATITUDE_LIST and LONGITUDE_LIST together describe point i.
							int count = gp.length;
							int[] lat = new int[count];
							int[] lon = new int[count];
							for(int i=0;i<count;i++)
							{
								lat[i] = gp[i].getLatitudeE6();
								lon[i] = gp[i].getLongitudeE6();
							}
							Intent localIntent = new Intent();
							localIntent.putExtra(LATITUDE_LIST, lat );
							localIntent.putExtra(LONGITUDE_LIST, lon );
							setResult(RESULT_OK, localIntent);
							finish();
						}
						else
						{
							setResult(RESULT_CANCELED);
							finish();
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * Back cancels, finishes and consumes the key; every other key goes to MapActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}
		return retValue;
	}

	/**
	 * showDialog calls this only when no dialog is cached for the id; removeCurrentDialog calls
	 * removeDialog, so the next showDialog builds the dialog again and resets mCurrentMsg and the
	 * theme.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case DIALOG_BOX_WAIT:
			// Only the wait dialog records itself in mCurrentMsg and switches to the transparent
			// theme, which removeCurrentDialog swaps back.
			mCurrentMsg = DIALOG_BOX_WAIT;
			setTheme(R.style.transparentDialog);
			dialog = new HerbProgressDialog(this);
			break;
		case DIALOG_BOX_INVALID_LOCATION:
			builder = new HerbAlertDialogBuilder(this);
			builder.setMessage(getString(R.string.indoor_map_invalid_location));
			// OK and cancel both route to removeCurrentDialog.
			builder.setPositiveButton("OK", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeCurrentDialog();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeCurrentDialog();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_BOX_INVALID_LOC_FOR_STATUE:
			builder = new HerbAlertDialogBuilder(this);
			builder.setMessage(getString(R.string.msg_invalid_location_for_statue));
			builder.setPositiveButton("OK", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeCurrentDialog();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeCurrentDialog();
				}
			});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * Removes the dialog recorded in mCurrentMsg, restoring the full-screen theme after the wait
	 * dialog; with nothing recorded it does nothing, so a second call has no effect.
	 */
	private void removeCurrentDialog() {
		if (mCurrentMsg != DIALOG_BOX_NONE) {
			if( mCurrentMsg == DIALOG_BOX_WAIT )
			{
				setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			}
			removeDialog(mCurrentMsg);
			mCurrentMsg = DIALOG_BOX_NONE;
		}
	}
	
	private void showSelectionView()
	{
		// Building the drawing cache draws the view, overlays included, at that moment, so the
		// circle is hidden only for that draw; the same draw also refills mBM and color2bd_table.
		mShowRange = false;
		mRotateView.buildDrawingCache();
		Bitmap bm1 = mRotateView.getDrawingCache();
		mShowRange = true;
		// map의 1/4 부분만 선택한다
		int left = bm1.getWidth()/8*3;
		int top = bm1.getHeight()/8*3;
		int width = bm1.getWidth()/4;
		int height = bm1.getHeight()/4;
		Bitmap tmp_bm = Bitmap.createBitmap(bm1, left, top, width, height);
		BitmapDrawable bd = new BitmapDrawable(tmp_bm);
		mRotateView.destroyDrawingCache();
		
		// mRotateView의 비트멭의 크기가 mMapView보다 조금 크기 때문에 offset을 다시 조정한다.
		int w_offset = (mMapView.getWidth()-bm1.getWidth())/2;
		int h_offset = (mMapView.getHeight()-bm1.getHeight())/2;
		left += w_offset;
		top += h_offset;
		
		Projection p = mMapView.getProjection();
		// 화면에서의 좌표에서 Geo좌표로 변해 준다.
		GeoPoint gp1 = p.fromPixels(left, top);
		GeoPoint gp2 = p.fromPixels((left+width-1), (top+height-1));
		// NewObjectPickingView를 나타나게 한다.
		mNewObjectPickingView.setMapView(mMapView);
		mNewObjectPickingView.setBackgroundDrawable(bd);
		mNewObjectPickingView.setPoint(gp1, gp2);
		mNewObjectPickingView.setVisibility(View.VISIBLE);
		
		HerbToastManager.getInstance().Show(R.string.menu_new_statue_map_entry, Toast.LENGTH_SHORT);
	}

	/**
	 * Rejects a point when mBM shows an object under it or under the points 50 microdegrees south,
	 * east and south-east of it, the corners of a small square; the first hit names the object in
	 * a toast and returns false.
	 */
	@Override
	public boolean checkValidPoint(GeoPoint point) {
		boolean retValue = true;
		Projection p = mMapView.getProjection();
		Point pt = new Point();
		GeoPoint gp = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6() );
		p.toPixels(gp, pt);

		// Screen pixels are shifted by half the size difference between the map and the picking
		// view before mBM is indexed.
		int w_offset = (mMapView.getWidth()-mNewObjectPickingView.getWidth())/2;
		int h_offset = (mMapView.getHeight()-mNewObjectPickingView.getHeight())/2;
		
		int color = mBM.getPixel(pt.x-w_offset, pt.y-h_offset);
		if( color != Color.BLACK )
		{
			ObjectIndex bd = color2bd_table.get(color);
			showObjectNameAtToast(bd);
			return false;
		}
		gp = new GeoPoint(point.getLatitudeE6()-50, point.getLongitudeE6() );
		p.toPixels(gp, pt);
		color = mBM.getPixel(pt.x-w_offset, pt.y-h_offset);
		if( color != Color.BLACK )
		{
			ObjectIndex bd = color2bd_table.get(color);
			showObjectNameAtToast(bd);
			return false;
		}
		gp = new GeoPoint(point.getLatitudeE6()-50, point.getLongitudeE6()+50 );
		p.toPixels(gp, pt);
		color = mBM.getPixel(pt.x-w_offset, pt.y-h_offset);
		if( color != Color.BLACK )
		{
			ObjectIndex bd = color2bd_table.get(color);
			showObjectNameAtToast(bd);
			return false;
		}
		gp = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6()+50 );
		p.toPixels(gp, pt);
		color = mBM.getPixel(pt.x-w_offset, pt.y-h_offset);
		if( color != Color.BLACK )
		{
			ObjectIndex bd = color2bd_table.get(color);
			showObjectNameAtToast(bd);
			return false;
		}
		
		return retValue;
	}

	/**
	 * Type 1 looks the name up among building shapes and type 8 among statue shapes; an empty name
	 * gives the plain message, otherwise the name is appended in parentheses.
	 */
	private void showObjectNameAtToast(ObjectIndex bd) {
		String str = null;
		if( bd.mType == 1 )
		{
			HerbObject hbd = NetDataManager.getInstance().getBuildingShapeByID(bd.mID);
			str = hbd.GetName();
		}
		else if( bd.mType == 8 )
		{
			HerbObject hso = NetDataManager.getInstance().getStatueShapeByID(bd.mID);
			str = hso.GetName();
		}
		
		if( str.length() == 0 )
			str = getResources().getString(R.string.menu_new_statue_map_sel_indoor);
		else
			str = getResources().getString(R.string.menu_new_statue_map_sel_indoor)+"("+str+")";
		HerbToastManager.getInstance().Show(str, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Reads mBM at the tapped point with no offset; a tap on a building (type 1) adds it to
	 * NetDataManager and returns its id as ObjectID with RESULT_OK, while black pixels and other
	 * types are ignored.
	 */
	@Override
	public void onClickOnMap(int latitude, int longitude) {
		GeoPoint gp = new GeoPoint(latitude, longitude);
		Projection p = mMapView.getProjection();
		Point point = new Point();
		p.toPixels(gp, point);
		int color = mBM.getPixel(point.x, point.y);
		if( color != Color.BLACK )
		{
			ObjectIndex bd = color2bd_table.get(color);
			if( bd.mType == 1 )		// 건물인 경우
			{
				HerbObject hbd = NetDataManager.getInstance().getBuildingShapeByID(bd.mID);
				NetDataManager.getInstance().addBuilding((BuildingObject)hbd);
				Intent localIntent = new Intent();
				localIntent.putExtra("ObjectID", bd.mID);
				setResult(RESULT_OK, localIntent);
				finish();
			}
		}
	}

	/**
	 * Map overlay that draws the range circle on screen and, off screen, fills each building
	 * outline into mBM with a distinct color.
	 */
	public class MapBuildingFace extends Overlay 
	{
		private int curColorValue;
		private Paint pt = new Paint();
		private Paint pt_face = new Paint();
		private Paint pt_point;
		private Point circleCenterPoint;
		private Point tmpPoint;
		
		private Paint circlePaint;

		public MapBuildingFace(int w, int h) {
			pt_face.setColor(0x88ff8844);
			pt_point = new Paint();
			pt_point.setColor(0xffff0000);
			circleCenterPoint = new Point();
			tmpPoint = new Point();
			
			circlePaint = new Paint();
			circlePaint.setColor(getResources().getColor(R.color.blue));
			circlePaint.setAntiAlias(true);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// All the work happens on the non-shadow pass, so mBM is refilled once per frame.
			if (!shadow) 
			{
				// Created once, sized to the first canvas, and reused for later frames.
				if( mBM == null || mCV == null )
				{
					int w = canvas.getWidth();
					int h = canvas.getHeight();
					SmartLog.getInstance().i(TAG, "View Width : "+mapView.getWidth() + " Height : "+mapView.getHeight());
					SmartLog.getInstance().i(TAG, "Canvas Width : "+w+" Height : "+h);
					mBM = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_4444);
					mCV = new Canvas(mBM);
				}
				Projection p = mapView.getProjection();
				
				if( mMapMode == MAP_MODE_INDOOR || mMapMode == MAP_MODE_NEW_STATUE )
				{
					if( mShowRange )
					{
						p.toPixels(mCurLocation, circleCenterPoint);
						p.toPixels(mTmpPoint, tmpPoint);
						// The radius in pixels is the screen x distance to mTmpPoint, so the
						// circle shows mRange at the current zoom.
						float r = tmpPoint.x - circleCenterPoint.x;
	
						// Drawn twice: a faint fill at alpha 30, then a solid outline with alpha
						// restored to 255.
						circlePaint.setAlpha(30);
						circlePaint.setStyle(Paint.Style.FILL);
						canvas.drawCircle(circleCenterPoint.x, circleCenterPoint.y, r, circlePaint);
						circlePaint.setAlpha(255);
						circlePaint.setStyle(Paint.Style.STROKE);
						canvas.drawCircle(circleCenterPoint.x, circleCenterPoint.y, r, circlePaint);
					}
				}
				
				// 건물마다 고유한 색으로 칠해서 색으로 건물을 찾는다.
				color2bd_table.clear();
				// Colors are stepped in 16-bit 4444 values, the format mBM stores, and converted
				// for the Paint, so each building gets the next value that format can hold.
				short rgb4444Value = -4095;
				curColorValue = BitmapUtil.changeRGB4444ToRGB8888(rgb4444Value);
				// Black marks empty ground; checkValidPoint and onClickOnMap treat any other pixel
				// as an object.
				mCV.drawColor(Color.BLACK);
				
				int count = NetDataManager.getInstance().getBuildingShapeSize();
				pt_face.setColor(0x88ff8844);

				Point scrPoint = new Point();
				Path path = new Path();

				// mBM matches the canvas, whose size can differ from the map view; shifting by
				// half the difference keeps the shapes aligned with the map.
				int w_offset = (mapView.getWidth()-canvas.getWidth())/2;
				int h_offset = (mapView.getHeight()-canvas.getHeight())/2;
				for (int i = 0; i < count; i++) 
				{
					path.reset();
					BuildingObject bd = NetDataManager.getInstance().getBuildingShape(i);
					ArrayList<GeoPoint> gpLst = bd.GetShape();
					// Shapes with no points get no color and no table entry, and rgb4444Value
					// advances only after a shape is drawn.
					if( gpLst != null && gpLst.size() != 0 )
					{
						p.toPixels(gpLst.get(0), scrPoint);
						path.moveTo(scrPoint.x-w_offset, scrPoint.y-h_offset);
						int subCount = gpLst.size();
						// 모바일에서 그리기 좋게 OffSet값을 준다.
						for(int j=1;j<subCount;j++)
						{
							p.toPixels(gpLst.get(j), scrPoint);
							path.lineTo(scrPoint.x-w_offset, scrPoint.y-h_offset);
						}
						path.close();
						pt.setColor(curColorValue);
						mCV.drawPath(path, pt);
						// put replaces any earlier entry for the same color, so a repeated color
						// maps to the later building.
						color2bd_table.put(curColorValue, new ObjectIndex(1, bd.GetID()));
						rgb4444Value++;
						curColorValue = BitmapUtil.changeRGB4444ToRGB8888(rgb4444Value);
					}
				}
			}
			super.draw(canvas, mapView, shadow);
		}

		/**
		 * Returns false so this overlay never consumes taps.
		 */
		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			return false;
		}
	}
	
	/**
	 * Returns the diagonal, in km, of the central quarter of the map, the same area
	 * showSelectionView crops; callers halve it for the request radius.
	 */
	private double getViewDistance()
	{
		int left = mMapView.getWidth() / 8 * 3;
		int top = mMapView.getHeight() / 8 * 3;
		int width = mMapView.getWidth() / 4;
		int height = mMapView.getHeight() / 4;

		Projection p = mMapView.getProjection();
		// 화면에서의 좌표에서 Geo좌표로 변해 준다.
		GeoPoint gp1 = p.fromPixels(left, top);
		GeoPoint gp2 = p.fromPixels((left + width - 1), (top + height - 1));
		double distance = GeoUtils.distanceKm(gp1, gp2); // distance in "km" format
		return distance;
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Reacts only to the two shape states from NetDataManager; any other state is ignored.
	 */
	@Override
	public void update(iSubject observalbe) {
		String str = observalbe.getState();
		if( str == "BDSTATE_SHAPE_INFO" )
		{
			// Invalidates so the overlay redraws mBM with the new shapes, then, 100 ms later on
			// the UI thread, closes the wait dialog and captures the selection view.
			mMapView.invalidate();
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							removeCurrentDialog();
		                    showSelectionView();
						}
					});
					
				}
			}, 100);
		}
		else if( str == "BDSTATE_SHAPE_INFO_ERROR" )
		{
			// On error only the wait dialog is closed, and the picking view stays hidden.
			removeCurrentDialog();
		}
	}
}
