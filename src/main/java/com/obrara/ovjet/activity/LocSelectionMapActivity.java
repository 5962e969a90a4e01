/*
 * Lets the user pick a point on a map near their current position and returns that point to the
 * caller. onCreate centers the map on the user's location and draws a marker and circle there
 * through UserPositionOverlay. It also asks the network layer for that location's address, which
 * mNetworkListener later writes into the Address view. Touches, the move-to-current button and the
 * initial setup all call update, which compares the map center with the user's location and shows
 * one of three states. The header's right button returns the map center only when it lies within
 * 0.5 km of the user.
 */
package com.obrara.ovjet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obrara.ovjet.R;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.AddressParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.geo.GeoUtils;
import com.obrara.ovjet.widget.HeaderView;

public class LocSelectionMapActivity extends BaseMapActivity {
	private static final String TAG = LocSelectionMapActivity.class.getSimpleName();

	/**
	 * Result extra keys; both values are degrees as doubles, converted from the map center's E6
	 * integers.
	 */
	public static final String EXTRA_LOCATION_LATITUDE = "ExtraLatitude";
	public static final String EXTRA_LOCATION_LONGITUDE = "ExtraLongitude";

	private MapView mMapView;
	private ImageView mIcon;
	private TextView mAlert;

	/**
	 * Snapshot of the user's location taken once in onCreate; it stays fixed while the map is
	 * panned, and every distance check measures from it.
	 */
	private GeoPoint mUserLoc;

	/**
	 * Shared by the overlay's fill and outline passes, which each reset alpha and style before
	 * drawing.
	 */
	private Paint mPaint;

	private AddressParser mAddressParser = new AddressParser();

	private View.OnTouchListener mMapTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Recomputes the indicator on every drag step and on release, so it follows the center
			// while panning.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
				update();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Feed a synthetic down/up pair to the map view once the finger lifts
					MotionEvent myEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
					mMapView.onTouchEvent(myEvent);
					myEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
					mMapView.onTouchEvent(myEvent);
				}
			}

			// Returning false leaves the event unconsumed, so the MapView still receives it for
			// its own panning and zooming.
			return false;
		}
	};

	private View.OnClickListener mButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.MoveToCurrentLoc) {
				// Recenters on the saved user location and refreshes the indicator only when the
				// animation ends, once the center has reached it.
				mMapView.getController().animateTo(mUserLoc, new Runnable() {

					@Override
					public void run() {
						update();
					}
				});
			}
		}
	};

	private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {

		@Override
		public void onRightButtonClick(HeaderView headerView) {
			// Same 0.5 km rule as update: a center farther away than that only shows a toast and
			// keeps the screen open.
			if (GeoUtils.distanceKm(mUserLoc, mMapView.getMapCenter()) > 0.5) {
				ToastManager.getInstance().show(R.string.loc_finder_invalid_loc_noti, Toast.LENGTH_SHORT);
			} else {
				Intent result = new Intent();
				// E6 integer times 1E-6 gives degrees, e.g. 37500000 becomes 37.5.
				result.putExtra(EXTRA_LOCATION_LATITUDE, mMapView.getMapCenter().getLatitudeE6()*1E-6);
				result.putExtra(EXTRA_LOCATION_LONGITUDE, mMapView.getMapCenter().getLongitudeE6()*1E-6);
				setResult(Activity.RESULT_OK, result);
				LocSelectionMapActivity.this.finish();
			}
		}

		@Override
		public void onLeftButtonClick(HeaderView headerView) {
			// Closes without calling setResult, so the caller gets the default canceled result.
			LocSelectionMapActivity.this.finish();
		}
	};

	private NetworkEventListener mNetworkListener = new NetworkEventListener() {

		@Override
		public void onNetworkEvent(String event, int errorCode, DataParser returnedData) {
			// Only the success event is handled; the text comes from mAddressParser, the same
			// instance passed to reqGetAddress in onCreate.
			if (event == "GetAddressSuccess") {
				TextView addressTextView = (TextView) findViewById(R.id.Address);
				addressTextView.setText(mAddressParser.getAddress());
			}
		}

		@Override
		public void onProgress(DataParser returnedData, int percentage) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUserLoc = UserLocationManager.getInstance().getLocation();

		// Without a known location there is nothing to center on or measure from, so the screen
		// closes before any view is set up.
		if (mUserLoc == null) {
			finish();
			return;
		}

		setContentView(R.layout.loc_selection_map_activity_layout);

		mMapView = (MapView) findViewById(R.id.MapView);
		mIcon = (ImageView) findViewById(R.id.Icon);
		mAlert = (TextView) findViewById(R.id.AlertText);
		View moveToCurrentLoc = findViewById(R.id.MoveToCurrentLoc);
		moveToCurrentLoc.setOnClickListener(mButtonListener);
		HeaderView headerView = (HeaderView) findViewById(R.id.Header);
		headerView.setOnButtonListener(mHeaderListener);

		mPaint = new Paint();
		mPaint.setColor(0xFFFF6000);
		mPaint.setStrokeWidth(1.333f * getResources().getDisplayMetrics().density);

		mMapView.getOverlays().add(new UserPositionOverlay());
		mMapView.getController().setCenter(mUserLoc);
		mMapView.getController().setZoom(mMapView.getMaxZoomLevel());
		mMapView.setOnTouchListener(mMapTouchListener);

		// The address lookup uses the location manager's current latitude and longitude, not the
		// mUserLoc snapshot.
		NetworkManager.getInstance().reqGetAddress(mNetworkListener, UserLocationManager.getInstance().getLatitude(),
				UserLocationManager.getInstance().getLongitude(), mAddressParser);

		update();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels the address request registered with mNetworkListener before the activity is torn
		// down.
		NetworkManager.getInstance().cancelRequest(mNetworkListener);
		super.onDestroy();
	}

	/**
	 * Three states: a center equal to mUserLoc hides the icon and shows the current-location text;
	 * otherwise the icon and alert are shown, with the possible icon within 0.5 km and the
	 * impossible icon beyond. For example, a center 0.7 km away gets the impossible icon and the
	 * invalid text.
	 */
	private void update() {
		if (mUserLoc.equals(mMapView.getMapCenter())) {
			mIcon.setVisibility(View.INVISIBLE);
			mAlert.setText(R.string.loc_finder_current_loc);
		} else {
			mIcon.setVisibility(View.VISIBLE);
			mAlert.setVisibility(View.VISIBLE);

			if (GeoUtils.distanceKm(mUserLoc, mMapView.getMapCenter()) > 0.5) {
				mIcon.setImageResource(R.drawable.local_icon_impossible);
				mAlert.setText(R.string.loc_finder_invalid_loc);
			} else {
				mIcon.setImageResource(R.drawable.local_icon_possible);
				mAlert.setText(R.string.loc_finder_valid_loc);
			}
		}
	}

	private class UserPositionOverlay extends Overlay {
		private Drawable mUserLocMarker;

		public UserPositionOverlay() {
			createMarker();
		}

		private void createMarker() {
			mUserLocMarker = getResources().getDrawable(R.drawable.local_icon_here);

			setDrawableBound();
		}

		private void setDrawableBound() {
			int drawableWidth = mUserLocMarker.getIntrinsicWidth();
			int drawableheight = mUserLocMarker.getIntrinsicHeight();

			// Anchors the image's bottom center at the drawn point: a 40 by 60 drawable gets
			// bounds (-20, -60, 20, 0), so its lower tip sits on the location.
			mUserLocMarker.setBounds(-(drawableWidth / 2), -drawableheight, (drawableWidth / 2), 0);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Draws only in the non-shadow pass, so the circle and marker are painted once per
			// frame.
			if (!shadow) {
				Projection projection = mapView.getProjection();
				Point screenPoint = new Point();

				projection.toPixels(mUserLoc, screenPoint);

				// Converts 630 meters to pixels at the current zoom, so the circle grows and
				// shrinks as the map zooms.
				float radius = projection.metersToEquatorPixels(630.0f);
				// Translucent fill first, then an opaque outline of the same radius; the marker is
				// drawn last so it sits on top.
				mPaint.setAlpha(51);
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(screenPoint.x, screenPoint.y, radius, mPaint);

				mPaint.setAlpha(255);
				mPaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(screenPoint.x, screenPoint.y, radius, mPaint);

				drawAt(canvas, mUserLocMarker, screenPoint.x, screenPoint.y, false);
			}
		}
	}
}
