/*
 * Shows a single place on a map, with an optional name balloon, the user's marker when a location
 * is known, and a button that opens directions from the user to the place. onCreate reads the
 * place's coordinates from the intent, centers on them and adds ItemPositionOverlay. When the
 * user's location is known, it also adds UserPositionOverlay and, in two delayed steps, zooms to
 * fit both points and then caps the zoom. The directions button builds a URL from both positions
 * and hands it to the maps app.
 */
package com.obrara.ovjet.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obrara.ovjet.R;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.widget.FTextView;

import java.util.Locale;

public class LocationViewerActivity extends BaseMapActivity {
	private static final String TAG = LocationViewerActivity.class.getSimpleName();

	public static final String EXTRA_LATITUDE = "ExtraLatitude";
	public static final String EXTRA_LONGITUDE = "ExtraLongitude";
	public static final String EXTRA_NAME = "ExtraName";

	private MapView mMapView;
	private LinearLayout mBalloon;

	private Button mFindPath;

	private GeoPoint mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Coordinates arrive as float degrees; a missing extra reads as 0, and a 0 in either one
		// closes the screen before any view is set.
		float latitude = intent.getFloatExtra(EXTRA_LATITUDE, 0);
		float longitude = intent.getFloatExtra(EXTRA_LONGITUDE, 0);

		if (latitude == 0 || longitude == 0) {
			finish();
			return;
		}

		setContentView(R.layout.location_viewer_activity_layout);
		mMapView = (MapView) findViewById(R.id.MapView);
		mFindPath = (Button) findViewById(R.id.FindPath);

		// Degrees times 1E6, truncated to int, give the E6 form GeoPoint needs, e.g. 37.5 becomes
		// 37500000.
		mLocation = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

		mMapView.getController().setCenter(mLocation);
		// Starts one level below the maximum; this zoom is kept when no user location is
		// available.
		mMapView.getController().setZoom(mMapView.getMaxZoomLevel() - 1);

		final GeoPoint userLoc = UserLocationManager.getInstance().getLocation();

		if (userLoc != null) {
			mMapView.getOverlays().add(new UserPositionOverlay());

			// Zoom fitting is deferred by 100 ms and the cap by a further 100 ms, so each step
			// runs on a later turn of the view's message queue.
			mMapView.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The map stays centered on the place, so each span is twice the offset to the
					// user on that axis: a user 10000 microdegrees north gives a latitude span of
					// 20000, putting both points on screen.
					mMapView.getController().zoomToSpan(
							Math.abs(mLocation.getLatitudeE6() - userLoc.getLatitudeE6()) * 2,
							Math.abs(mLocation.getLongitudeE6() - userLoc.getLongitudeE6()) * 2);

					mMapView.postDelayed(new Runnable() {

						@Override
						public void run() {
							// If fitting the span left the zoom above the map's maximum, it is set
							// back to the maximum.
							if (mMapView.getZoomLevel() > mMapView.getMaxZoomLevel()) {
								mMapView.getController().setZoom(mMapView.getMaxZoomLevel());
							}
						}
					}, 100);
				}
			}, 100);
		}

		mMapView.getOverlays().add(new ItemPositionOverlay());

		String name = intent.getStringExtra(EXTRA_NAME);

		// The balloon is built only when a name was passed.
		if (name != null) {
			createBalloon(name);
		}

		mFindPath.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rechecks the location at click time, since it may have appeared or gone since
				// onCreate.
				if (UserLocationManager.getInstance().getLocation() == null) {
					ToastManager.getInstance().show(R.string.location_viewer_cannot_find_path, Toast.LENGTH_SHORT);
				} else {
					try {
						// The four %f values are filled in order: the user's latitude and
						// longitude as the start, then the place's as the destination.
						String _url = "http://maps.google.co.kr/maps?f=d&source=s_d&saddr=%f,%f&dirflg=r&daddr=%f,%f&btnG=Get+Directions";
						// Locale.US keeps a dot as the decimal separator whatever the device
						// locale is.
						String url = String.format(Locale.US, _url, UserLocationManager.getInstance().getLatitude(),
								UserLocationManager.getInstance().getLongitude(),
								mLocation.getLatitudeE6() * 1E-6, mLocation.getLongitudeE6() * 1E-6);

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// Limits the intent to the maps app package; if that app is not installed,
						// startActivity throws and the catch shows a failure toast.
						intent.setPackage("com.google.android.apps.maps");
						startActivity(intent);
					} catch (Exception e) {
						ToastManager.getInstance().show(R.string.location_viewer_find_path_fail, Toast.LENGTH_SHORT);
					}
				}
			}
		});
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

	private void createBalloon(String name) {
		mBalloon = new LinearLayout(this);
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, new GeoPoint(0, 0), MapView.LayoutParams.BOTTOM_CENTER);

		// A negative y lifts the balloon 40 dp above the point it is anchored to by BOTTOM_CENTER,
		// clearing the marker drawn there.
		params.y = -DensityUtil.densityToPixel(getResources(), 40);
		params.point = mLocation;

		mBalloon.setLayoutParams(params);
		mBalloon.setGravity(Gravity.CENTER);
		mBalloon.setOrientation(LinearLayout.VERTICAL);
		mBalloon.setBackgroundResource(R.drawable.balloon02);

		TextView tv = new FTextView(this);
		tv.setTextColor(0xFFFFFFFF);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.7f);
		// Names wider than 113 dp are cut to one line ending in an ellipsis.
		tv.setMaxWidth(DensityUtil.densityToPixel(getResources(), 113));
		LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(tv_params);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setSingleLine();
		tv.setGravity(Gravity.CENTER);
		tv.setText(name);
		mBalloon.addView(tv);

		mMapView.addView(mBalloon);
	}

	private class ItemPositionOverlay extends Overlay {
		private Drawable mItemLocMarker;

		public ItemPositionOverlay() {
			createMarker();
		}

		private void createMarker() {
			mItemLocMarker = getResources().getDrawable(R.drawable.local_icon_here2);

			setDrawableBound();
		}

		private void setDrawableBound() {
			int drawableWidth = mItemLocMarker.getIntrinsicWidth();
			int drawableheight = mItemLocMarker.getIntrinsicHeight();

			// Same bottom-center anchoring as the user marker: the midpoint of the image's lower
			// edge lands on mLocation.
			mItemLocMarker.setBounds(-(drawableWidth / 2), -drawableheight, (drawableWidth / 2), 0);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			if (!shadow) {
				Projection projection = mapView.getProjection();
				Point screenPoint = new Point();

				projection.toPixels(mLocation, screenPoint);

				drawAt(canvas, mItemLocMarker, screenPoint.x, screenPoint.y, false);
			}
		}
	}

	private class UserPositionOverlay extends Overlay {
		private Drawable mItemLocMarker;

		public UserPositionOverlay() {
			createMarker();
		}

		private void createMarker() {
			mItemLocMarker = getResources().getDrawable(R.drawable.local_icon_here);

			setDrawableBound();
		}

		private void setDrawableBound() {
			int drawableWidth = mItemLocMarker.getIntrinsicWidth();
			int drawableheight = mItemLocMarker.getIntrinsicHeight();

			mItemLocMarker.setBounds(-(drawableWidth / 2), -drawableheight, (drawableWidth / 2), 0);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			if (!shadow) {
				// Reads the user's location on every draw, so the marker follows location updates
				// and is skipped whenever the location is null.
				if(UserLocationManager.getInstance().getLocation() != null) {
					Projection projection = mapView.getProjection();
					Point screenPoint = new Point();
	
					projection.toPixels(UserLocationManager.getInstance().getLocation(), screenPoint);
					drawAt(canvas, mItemLocMarker, screenPoint.x, screenPoint.y, false);
				}
			}
		}
	}
}
