/*
 * Shows one HerbObject as a selectable preview tile and works out where a caller should place it:
 * a horizontal angle (mAngle), a vertical theta (mObjectTheta) and a distance (mDis). setObject or
 * setObjectWithLocation binds the object first. Either one finds the icon and name child views,
 * picks an icon or label from the object's type code, and fills those three values, which the
 * getters then return. Objects of type 100 are treated as EventObjects, and createImage shows
 * their bitmaps as a still image or a looping animation that is started and stopped by delayed
 * runnables. setState and setLogoMode turn the focus state into the view's selected flag.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.util.geo.GeoUtils;
import com.obrara.ovjet.Network.BuildingObject;
import com.obrara.ovjet.Network.EventObject;
import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.MyStarObject;
import com.obrara.ovjet.Network.StarObject;
import com.obrara.ovjet.OpenGL.GLVector3;
import com.obrara.ovjet.OpenGL.HerbPlanet;
import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.UserStatus;

import java.util.ArrayList;

public class ObjectPreviewView extends RelativeLayout
{
	private static final String 	TAG 					= ObjectPreviewView.class.getSimpleName();
	
	/**
	 * State codes for setState. changeViewLayout makes 0 and 4 unselected and 1 and 3 selected,
	 * and it leaves the selected flag unchanged for 2.
	 */
	public static final int 		OBJECT_STATE_NORMAL		= 0;
	public static final int 		OBJECT_STATE_FOCUSED	= 1;
	public static final int 		OBJECT_STATE_CAPTURED	= 2;
	public static final int 		OBJECT_STATE_WILL_BE_FOCUSED	= 3;
	public static final int 		OBJECT_STATE_WILL_BE_OUT_OF_FOCUS	= 4;
	
	private View					mMainObjectBtn;
	private ImageView				mIcon;
	private TextView				mObjectName;
	private HerbObject 				mObject;
	/**
	 * Origin for bearings. When it is null, both binding methods use the user location from
	 * UserStatus, so set it before binding an object.
	 */
	private GeoPoint				mLocalLocation = null;
	/**
	 * Vertical angle in degrees for most types. For types 10 and 5 it holds the location's
	 * longitude E6 integer as a float.
	 */
	private float 					mObjectTheta;
	/**
	 * Bearing from the origin to the object, or 0 when either point is null. For types 10 and 5 it
	 * holds the location's latitude E6 integer.
	 */
	private float 					mAngle;
	/**
	 * Object distance. setObjectWithLocation sets it in kilometres from GeoUtils.distanceKm, and
	 * types 10 and 5 fix it at 1.
	 */
	private double 					mDis ;
	/**
	 * Starts as WILL_BE_OUT_OF_FOCUS, so a tile is unselected until setState says otherwise.
	 */
	private int						mState = OBJECT_STATE_WILL_BE_OUT_OF_FOCUS;
	private boolean 				mLogoMode = false;
	private int 					mIndex = 0;
	/**
	 * Only the type 1 branches assign this, setting it false when a building has no first indoor
	 * name. Binding an object of another type keeps whatever value it already held.
	 */
	private boolean					mValid = true;
	private int						mAbsPosX = 0, mAbsPosY = 0;
	
	public ObjectPreviewView(final Context context)
	{
		super(context);
	}

	public ObjectPreviewView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setLocalLocation(final GeoPoint local)
	{
		mLocalLocation = local;
	}

	public HerbObject getObject()
	{
		return mObject;
	}

	public void setAbsPos(final int posX, final int posY)
	{
		mAbsPosX = posX;
		mAbsPosY = posY;
	}

	public int getAbsPosX()
	{
		return mAbsPosX;
	}

	public int getAbsPosY()
	{
		return mAbsPosY;
	}

	/**
	 * Needs mObject already bound. It acts only on type 100, and an empty image list changes
	 * nothing.
	 */
	public void createImage()
	{
		if (mObject.GetType() == 100)
		{
			EventObject eObj	= (EventObject)mObject;
			ArrayList<Bitmap> imgList = eObj.getImageList();

			if (imgList.size() > 0)
			{
				ImageView icon = (ImageView) findViewById(R.id.icon);

				// One bitmap is shown as is. Two or more become a looping AnimationDrawable with
				// 300 ms per frame.
				if (imgList.size() == 1)
				{
					Bitmap eventPhoto = imgList.get(0);
					icon.setImageBitmap(eventPhoto);
				}
				else
				{
					AnimationDrawable ani = new AnimationDrawable();
					int i = 0;
					for (Bitmap img : imgList)
					{
						ani.addFrame(new BitmapDrawable(img), 300);
						++i;
					}
					ani.setOneShot(false);
					icon.setImageDrawable(ani);
					SmartLog.getInstance().i(TAG, "Event Animation Started");
					// Playback begins about 2000 ms later through AnimationStarter. It is not
					// immediate.
					startAnimation();
				}
				changeViewLayout();
			}
		}
	}

	/**
	 * Binds pObject and derives angle, theta and distance from the object's own height angle and
	 * distance. The view must already contain children with the icon, ObjectName or Title ids that
	 * findViewById looks up.
	 */
	public void setObject(final HerbObject pObject)
	{
		mObject = pObject;
		GeoPoint currentLocation;
		float angle;

		if (mObject.GetType() != 100)
		{
			// Type 300 writes its name into the Title view and never looks up the icon view. Type
			// 100 looks up neither view here, because createImage handles its icon.
			if (mObject.GetType() == 300)
			{
				mObjectName = (TextView) findViewById(R.id.Title);
				mObjectName.setText(pObject.GetName());
			}
			else
			{
				mIcon = (ImageView) findViewById(R.id.icon);
				mObjectName = (TextView) findViewById(R.id.ObjectName);
				mObjectName.setText(pObject.GetName());
			}
		}

		if (mLocalLocation != null)
		{
			currentLocation = mLocalLocation;
		}
		else
		{
			currentLocation = UserStatus.getInstance().getUserLocation();
		}


		if(pObject.isTranslucent())
		{
			// Makes the background about 70% opaque (180 of 255).
			getBackground().setAlpha(180);
		}

		if (pObject.GetType() == 1)
		{
			BuildingObject obj = (BuildingObject)pObject;
			// Only the first indoor name is checked. A null or empty name marks the tile invalid
			// and shows the no_object placeholder text.
			String indoorName = obj.GetIndoorName(0);
			if(indoorName!=null && indoorName.length() != 0)
			{
				mObjectName.setText(indoorName);
				mValid = true;
			}
			else
			{
				mValid = false;
				mObjectName.setText(getContext().getResources().getString(R.string.no_object));
			}
			
			if (currentLocation != null && pObject.getLocation() != null)
			{
				angle = (float) GeoUtils.bearing(currentLocation, pObject.getLocation());
			}
			else
			{
				angle = 0;
			}
			// With isShowTop the full height angle is used. Otherwise theta aims at half height,
			// e.g. 20 becomes 10.
			if (obj.isShowTop())
			{
				mObjectTheta = obj.getHeightAngle();
			}
			else
			{
				mObjectTheta = obj.getHeightAngle()/2;
			}
			mAngle = angle;
			mDis = obj.getDistance();
		}
		else if (pObject.GetType() == 10)
		{
			mIcon.setImageResource(R.drawable.btn_drawable_object_my_star);
			GeoPoint location = pObject.getLocation();
			// Types 10 and 5 store raw E6 coordinates instead of computed angles, and they do not
			// compute a bearing.
			mObjectTheta = location.getLongitudeE6();
			mAngle = location.getLatitudeE6();
			mDis = 1;
		}
		else if (pObject.GetType() == 5)
		{
			if (pObject.GetSubType() == 2)
			{
				// Only subtype 2 changes the icon. IDs 101 to 109 map to fixed drawables, 102
				// takes its resource id from HerbPlanet.CurMoon, and any other ID gets the default
				// moon icon.
				switch(pObject.GetID())
				{
				case 101:
					mIcon.setImageResource(R.drawable.sky_sun_icon);
					break;
				case 102:
					mIcon.setImageResource(HerbPlanet.getInstance().CurMoon());
					break;
				case 103:
					mIcon.setImageResource(R.drawable.sky_planet_mercury);
					break;
				case 104:
					mIcon.setImageResource(R.drawable.sky_planet_venus);
					break;
				case 105:
					mIcon.setImageResource(R.drawable.sky_planet_mars);
					break;
				case 106:
					mIcon.setImageResource(R.drawable.sky_planet_jupiter);
					break;
				case 107:
					mIcon.setImageResource(R.drawable.sky_planet_icon_saturn);
					break;
				case 108:
					mIcon.setImageResource(R.drawable.sky_planet_uranus);
					break;
				case 109:
					mIcon.setImageResource(R.drawable.sky_planet_neptune);
					break;
				default:
					mIcon.setImageResource(R.drawable.sky_moon_icon04);
					break;
				}

			}
			GeoPoint location = pObject.getLocation();
			mObjectTheta = location.getLongitudeE6();
			mAngle = location.getLatitudeE6();
			mDis = 1;
		}
		else
		{
			// Type 4 with icon index 1 swaps in the alternate person icon. All other types here
			// keep the layout's icon.
			if(pObject.GetType() == 4 && pObject.GetIconIndex() == 1)
			{
				mIcon.setImageResource(R.drawable.btn_drawable_object_woman_icon);
			}
			
			if (currentLocation != null && pObject.getLocation() != null)
			{
				angle = (float) GeoUtils.bearing(currentLocation, pObject.getLocation());
			}
			else
			{
				angle = 0;		
			}
			if (pObject.isShowTop())
			{
				mObjectTheta = pObject.getHeightAngle();
			}
			else
			{
				mObjectTheta = pObject.getHeightAngle()/2;
			}
			mAngle = angle;
			mDis = pObject.getDistance();
		}
	}
	
	/**
	 * Same as setObject, except distance comes from devLocation through GeoUtils.distanceKm and
	 * theta is derived from that distance. The bearing still uses mLocalLocation or the user
	 * location, not devLocation.
	 */
	public void setObjectWithLocation(final HerbObject pObject, GeoPoint devLocation)
	{
		mObject = pObject;
		GeoPoint currentLocation;
		float angle;

		if (mObject.GetType() != 100)
		{
			mIcon = (ImageView) findViewById(R.id.icon);
			mObjectName = (TextView) findViewById(R.id.ObjectName);
			mObjectName.setText(pObject.GetName());
		}
		else
		{
			ImageView icon = (ImageView) findViewById(R.id.icon);
		}

		if (mLocalLocation != null)
		{
			currentLocation = mLocalLocation;
		}
		else
		{
			currentLocation = UserStatus.getInstance().getUserLocation();
		}


		if(pObject.isTranslucent())
		{
			getBackground().setAlpha(180);
		}

		if (pObject.GetType() == 1)
		{
			BuildingObject obj = (BuildingObject)pObject;
			String indoorName = obj.GetIndoorName(0);
			if(indoorName!=null && indoorName.length() != 0)
			{
				mObjectName.setText(indoorName);
				mValid = true;
			}
			else
			{
				mValid = false;
				mObjectName.setText(getContext().getResources().getString(R.string.no_object));
			}
			
			if (currentLocation != null && pObject.getLocation() != null)
			{
				angle = (float) GeoUtils.bearing(currentLocation, pObject.getLocation());
			}
			else
			{
				angle = 0;
			}
			// Distance is in kilometres, so the height below is also converted to kilometres
			// before dividing.
			float realDistance = (float)GeoUtils.distanceKm(devLocation, pObject.getLocation());
			mDis = realDistance;
			// building height in metres (3.5 m per floor), angle converted from radians to degrees
			double virtualHeight = ((BuildingObject) pObject).GetFloors() * 3.5;
			// Example: 10 floors gives 35 m, or 0.035 km. At 1 km, atan(0.035) is about 0.035 rad,
			// which is about 2.0 degrees, halved to about 1.0 degree. A zero distance with floors
			// above zero gives atan of infinity, so 90 degrees halved to 45.
			mObjectTheta = (float)Math.atan(virtualHeight / 1000.0 / realDistance) * 57.29578f / 2;
			mAngle = angle;
		}
		else if (pObject.GetType() == 10)
		{
			mIcon.setImageResource(R.drawable.btn_drawable_object_my_star);
			GeoPoint location = pObject.getLocation();
			mObjectTheta = location.getLongitudeE6();
			mAngle = location.getLatitudeE6();
			mDis = 1;
		}
		else if (pObject.GetType() == 5)
		{
			if (pObject.GetSubType() == 2)
			{
				switch(pObject.GetID())
				{
				case 101:
					mIcon.setImageResource(R.drawable.sky_sun_icon);
					break;
				case 102:
					mIcon.setImageResource(HerbPlanet.getInstance().CurMoon());
					break;
				case 103:
					mIcon.setImageResource(R.drawable.sky_planet_mercury);
					break;
				case 104:
					mIcon.setImageResource(R.drawable.sky_planet_venus);
					break;
				case 105:
					mIcon.setImageResource(R.drawable.sky_planet_mars);
					break;
				case 106:
					mIcon.setImageResource(R.drawable.sky_planet_jupiter);
					break;
				case 107:
					mIcon.setImageResource(R.drawable.sky_planet_icon_saturn);
					break;
				case 108:
					mIcon.setImageResource(R.drawable.sky_planet_uranus);
					break;
				case 109:
					mIcon.setImageResource(R.drawable.sky_planet_neptune);
					break;
				default:
					mIcon.setImageResource(R.drawable.sky_moon_icon04);
					break;
				}

			}
			GeoPoint location = pObject.getLocation();
			mObjectTheta = location.getLongitudeE6();
			mAngle = location.getLatitudeE6();
			mDis = 1;
		}
		else
		{
			if(pObject.GetType() == 4 && pObject.GetIconIndex() == 1)
			{
				mIcon.setImageResource(R.drawable.btn_drawable_object_woman_icon);
			}
			if (currentLocation != null && pObject.getLocation() != null)
			{
				angle = (float) GeoUtils.bearing(currentLocation, pObject.getLocation());
			}
			else
			{
				angle = 0;		
			}
			float realDistance = (float)GeoUtils.distanceKm(devLocation, pObject.getLocation());

			mDis = realDistance;
			// A fixed height of 0.0015 in the same kilometre units as realDistance, with no
			// division by 1000 here.
			double virtualHeight = 0.0015;
			// Example: at 0.1 km, atan(0.015) is about 0.859 degrees. Type 4 gets the negative
			// value, -0.859, so it sits below the horizon.
			if(pObject.GetType()== 4)
				mObjectTheta = -((float)Math.atan(virtualHeight / realDistance) * 57.29578f);
			else
				mObjectTheta = (float)Math.atan(virtualHeight / realDistance) * 57.29578f;

			mAngle = angle;
		}
	}
	
	/**
	 * Does nothing unless the bound object is type 100. The actual start happens about 2000 ms
	 * later on the icon's handler.
	 */
	public void startAnimation()
	{
		if (mObject.GetType() == 100)
		{
			ImageView icon = (ImageView) findViewById(R.id.icon);
			icon.postDelayed(new AnimationStarter(), 2000);
		}
	}

	public void stopAnimation()
	{
		if (mObject.GetType() == 100)
		{
			ImageView icon = (ImageView) findViewById(R.id.icon);
			icon.postDelayed(new AnimationStopper(), 2000);
		}
	}

	/**
	 * Runs later, so it reads the icon's current drawable again instead of keeping a reference to
	 * it.
	 */
	class AnimationStarter implements Runnable
	{
		@Override
		public void run()
		{
			ImageView icon = (ImageView) findViewById(R.id.icon);
			Drawable d = icon.getDrawable();
			// Exact class equality, so a single-bitmap icon or a subclass of AnimationDrawable is
			// left alone.
			if (d.getClass() == AnimationDrawable.class)
			{
				SmartLog.getInstance().i(TAG, "Start Animation");
				((AnimationDrawable) d).start();
			}
		}
	}

	/**
	 * Mirrors AnimationStarter but stops the animation. It uses the same exact class check.
	 */
	class AnimationStopper implements Runnable
	{
		@Override
		public void run()
		{
			ImageView icon = (ImageView) findViewById(R.id.icon);
			Drawable d = icon.getDrawable();
			if (d.getClass() == AnimationDrawable.class)
			{
				SmartLog.getInstance().i(TAG, "Start Animation");
				((AnimationDrawable) d).stop();
			}
		}
	}

	/**
	 * Overwrites the theta computed by the binding methods. The next binding call replaces it
	 * again.
	 */
	public void setTheta(float theta)
	{
		mObjectTheta = theta;
	}

	public int getType()
	{
		return mObject.GetType();
	}

	public int getSubType()
	{
		return mObject.GetSubType();
	}

	public float getTheta()
	{
		return mObjectTheta;
	}

	/**
	 * Only types 10 and 5 supply a vector, cast to their object classes. Any other type gets a new
	 * default-constructed GLVector3.
	 */
	public GLVector3 getVector()
	{
		if(mObject.GetType() == 10)
			return ((MyStarObject)mObject).getVector();

		if(mObject.GetType() == 5)
			return ((StarObject)mObject).getVector();

		return new GLVector3();
	}

	public double getDistance()
	{
		return mDis;
	}

	public void setIndex(int idx)
	{
		mIndex = idx;
	}

	public int getIndex()
	{
		return mIndex;
	}

	public boolean isValid()
	{
		return mValid;
	}

	/**
	 * Stores the flag and reapplies the selected flag. changeViewLayout itself never reads
	 * mLogoMode.
	 */
	public void setLogoMode(final boolean logoMode)
	{
		mLogoMode = logoMode;
		changeViewLayout();
	}

	public boolean isLogoMode()
	{
		return mLogoMode;
	}

	/**
	 * The state is always stored, but the selected flag is refreshed only once an object is bound,
	 * so set the state after binding for it to show.
	 */
	public void setState(final int state)
	{
		mState = state;
		if (mObject != null)
		{
			changeViewLayout();
		}
	}

	public int getState()
	{
		return mState;
	}

	public float getAngle()
	{
		return mAngle;
	}

	public HerbObject getHerbObject()
	{
		return mObject;
	}

	/**
	 * Turns mState into setSelected. Captured (2) matches neither branch and keeps the previous
	 * selection.
	 */
	private void changeViewLayout()
	{
		if (mState == OBJECT_STATE_WILL_BE_OUT_OF_FOCUS
				|| mState == OBJECT_STATE_NORMAL)
		{
			setSelected(false);
		}
		else if (mState == OBJECT_STATE_WILL_BE_FOCUSED
				|| mState == OBJECT_STATE_FOCUSED)
		{
			setSelected(true);
		}
	}
}
