/*
 * Keeps a singleton set of map objects, sorted into lists by type code, and works out which of
 * them appear on screen. filteringObject clears the visible list and starts a worker thread. That
 * thread holds the manager's lock while it measures distances and height angles and casts rays
 * through the user position to pick the nearest visible buildings and statues. It then appends
 * humans, events and a preview object and sorts everything by distance. The result is announced by
 * posting filteringComplete through the handler, and read with getVisibleObjectList, which waits
 * on the same lock until a running pass ends.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.geo.GeoUtils;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Network.BuildingObject;
import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.StatueObject;
import com.obrara.ovjet.UIView.HerbToastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ObjectManager
{
	private static final String TAG = "ObjectManager";

	public interface ObjectManagerListener
	{
		void objectFilteringComplete();
	}

	/**
	 * Created eagerly in the static block, so getInstance never returns null.
	 */
	private static ObjectManager mInstance = null;

	static
	{
		mInstance = new ObjectManager();
	}

	/**
	 * Handler() with no Looper binds to the current thread's looper, and this field is set while
	 * the class is first used. Callbacks posted by the worker therefore run on that first thread,
	 * which must have a looper.
	 */
	private Handler mHandler = new Handler();

	private Context mContext;

	// 관찰자

	private ObjectManagerListener mListener;

	/**
	 * Holds buildings (type 1) and statues (type 8), the only objects the ray casting examines.
	 * Each pass sorts it by distance in place and may drop a building from it.
	 */
	private ArrayList<HerbObject> mObjectList = new ArrayList<HerbObject>();
	private ArrayList<HerbObject> mHumanList = new ArrayList<HerbObject>();
	private ArrayList<HerbObject> mStarList = new ArrayList<HerbObject>();
	private ArrayList<HerbObject> mMyStarList = new ArrayList<HerbObject>();
	/**
	 * Result of the last filtering pass, nearest first; it is cleared at the start of each pass
	 * and guarded by the manager's lock.
	 */
	private ArrayList<HerbObject> mVisibleObjectList = new ArrayList<HerbObject>();
	private ArrayList<HerbObject> mEventList = new ArrayList<HerbObject>();

	ObjectManager()
	{
	}

	public static ObjectManager getInstance()
	{
		return mInstance;
	}

	public void init(Context ctx)
	{
		mContext = ctx;
	}

	public void setListener(ObjectManagerListener listener)
	{
		mListener = listener;
	}

	// List에 Object 추가
	public synchronized boolean addObject(HerbObject object)
	{
		// Objects are routed by type code. A code other than 1, 8, 4, 10, 5 or 100 is dropped, yet
		// the method still returns true.
		if (object.GetType() == 1 || object.GetType() == 8) mObjectList.add(object);
		else if (object.GetType() == 4) mHumanList.add(object);
		else if (object.GetType() == 10) mMyStarList.add(object);
		else if (object.GetType() == 5) mStarList.add(object);
		else if (object.GetType() == 100) mEventList.add(object);

		return true;
	}

	public void removeEventObject(int eventId)
	{
		for (HerbObject object : mEventList)
		{
			if (object.GetID() == eventId)
			{
				mEventList.remove(object);
				// Leaving the loop right after remove stops the for-each iterator from advancing
				// over a modified list, which would throw ConcurrentModificationException. Only
				// the first event with a matching id is removed.
				break;
			}
		}
	}

	/**
	 * 모든 Object와 사용자의 거리를 구하고 Ray-Casting으로 화면에 보일 Object를 별도 쓰레드에서 걸러낸다.
	 */
	public void filteringObject()
	{
		// Because the list is cleared under the lock first, a reader sees either an empty list or
		// the new result, never the previous one.
		removeVisibleObjects();

		Thread tinyThread = new TinyThread();
		tinyThread.start();
	}

	public synchronized void removeVisibleObjects()
	{
		mVisibleObjectList.clear();
	}

	// Toast를 보여주기 위한 변수
	private String text;

	/**
	 * Shows the pending text as a short toast; nothing happens while text is null.
	 */
	private void showToast()
	{
		if (text != null)
		{
			HerbToastManager.getInstance().Show(text, Toast.LENGTH_SHORT);
		}
	}

	private class TinyThread extends Thread
	{
		public TinyThread()
		{
		}

		@Override
		public void run()
		{
			// The lock is held for the whole pass, so addObject, removeAll and
			// getVisibleObjectList cannot change or read the lists halfway through.
			synchronized (ObjectManager.this)
			{

			// With no buildings, statues or humans the listener is still notified, but events and
			// the preview object are not added to the cleared visible list.
			if (mObjectList.isEmpty() && mHumanList.isEmpty())
			{
				mHandler.post(new Runnable()
				{
					public void run()
					{
						filteringComplete();
					}
				});

				return;
			}

			HashMap<Integer, HerbObject> validBuildingObjectMap = new HashMap<Integer, HerbObject>();
			ArrayList<HerbObject> validBuildingObjectList = new ArrayList<HerbObject>();

			HashMap<Integer, HerbObject> validStatueObjectMap = new HashMap<Integer, HerbObject>();
			ArrayList<HerbObject> validStatueObjectList = new ArrayList<HerbObject>();

			ArrayList<HerbObject> frontList = new ArrayList<HerbObject>();
			ArrayList<HerbObject> backList = new ArrayList<HerbObject>();

			long initialTime = System.currentTimeMillis();

			// Coordinates are treated as a flat plane in micro-degrees, with longitude as x and
			// latitude as y, matching the shape points below.
			double userX = UserStatus.getInstance().getUserLocation().getLongitudeE6();
			double userY = UserStatus.getInstance().getUserLocation().getLatitudeE6();

			// Factor that converts degrees to radians for the ray angles.
			double r = Math.PI / 180;

			/*
			 * 1. 모든 객체와의 거리를 구하여 저장하고 거리순으로 정렬한다.
			 * 2. 사용자 위치를 지나는 1 ~ 179도(5도 간격) 직선과 각 객체 Shape의 교점을 구한다.
			 * 3. 교점이 사용자 위치보다 위에 있으면 frontList, 아래에 있으면 backList에 저장한다.
			 * 4. 각 List에서 보이는 객체를 골라 mVisibleObjectList에 추가한다.
			 * 5. 건물과 동상은 거리상 가장 가까운 30개씩만 남긴다.
			 */

			// All object Ray-Casting
			double angle = 1;
			
			for (HerbObject object : mObjectList)
			{
				float _dis = (float) (GeoUtils.distanceKm(UserStatus.getInstance().getUserLocation(), object.getLocation()));
				object.setDistance(_dis);

				// Add heightAngle rate
				if (object.GetType() == 1)
				{
					double floor = ((BuildingObject) object).GetFloors();
					// Height angle in degrees as seen from the user. Floors times 3.5 gives a
					// height that is divided by 1000 to match the kilometre distance, and 57.29578
					// converts radians to degrees. For example, 10 floors at 0.1 km gives
					// atan(0.035 / 0.1) ≈ 0.337 rad ≈ 19.3°.
					object.setHeightAngle((float) Math.atan((floor * 3.5 / 1000) / _dis) * 57.29578F);
				}
				else if (object.GetType() == 8)
				{
					// Statues use a fixed height of 3.0 / 2000 km, so at 0.1 km the angle is
					// atan(0.015) ≈ 0.86°.
					object.setHeightAngle((float) Math.atan((3.0 / 2000) / _dis) * 57.29578F);
				}
			}

			// Sorting nearest first makes frontList and backList come out in distance order,
			// because objects are appended to them in iteration order.
			Collections.sort(mObjectList, new ComparatorObject());

			// Angles 1, 6, 11 … 176 give 36 rays. Neither 0 nor 90 is used, so the slope is always
			// finite and non-zero.
			while (angle <= 179)

			/*
			 * Ray-Casting from 1 to 179 degrees in steps of 5
			 */
			{
				double trans_angle = r * angle;
				double result_tan = Math.tan(trans_angle);
				// Each ray is the whole line y = result_tan * x + y_intercept through the user, so
				// one ray covers both directions; these are split into front and back below.
				double y_intercept = userY - result_tan * userX;

				frontList.clear();
				backList.clear();

				for (HerbObject object : mObjectList)
				{
					ArrayList<GeoPoint> ShapeList = null;

					if (object.GetType() == 1)
					{
						BuildingObject bd = (BuildingObject) object;
						ShapeList = bd.GetShape();
					}
					else if (object.GetType() == 8)
					{
						StatueObject so = (StatueObject) object;
						ShapeList = so.GetShape();
					}

					// Each edge runs from a point to the next one, and the last point wraps back
					// to the first.
					int lastCountShape = ShapeList.size();

					for (int i = 0; i < lastCountShape; i++)
					{
						boolean isIntersect = true;
						double x1 = 0.0, y1 = 0.0, x2 = 0.0, y2 = 0.0;
						GeoPoint p1 = null;
						GeoPoint p2 = null;

						if (i == lastCountShape - 1)
						{
							// Latitude : y , Longitude : x
							p1 = ShapeList.get(i);
							p2 = ShapeList.get(0);
						}
						else
						{
							// Latitude : y , Longitude : x
							p1 = ShapeList.get(i);
							p2 = ShapeList.get(i + 1);
						}

						double result_tan_line = 0.0;

						// For buildings the closing edge from the last point back to the first is
						// skipped. Its coordinates stay 0, so the x1 != x2 || y1 != y2 test below
						// fails.
						if (object.GetType() == 1)
						{
							// BuildingObjet
							if (i == lastCountShape - 1) isIntersect = false;
							else
							{
								x1 = p1.getLongitudeE6();
								y1 = p1.getLatitudeE6();
								x2 = p2.getLongitudeE6();
								y2 = p2.getLatitudeE6();
							}
						}
						else
						{
							// StatueObjet
							if (lastCountShape == 1)
							{
								// A statue with a single point gets a short diagonal segment so a
								// ray can still cross it. For example, a point at (127000000,
								// 37500000) becomes the segment to (127000050, 37499950).
								x1 = p1.getLongitudeE6();
								y1 = p1.getLatitudeE6();
								x2 = p2.getLongitudeE6() + 50;
								y2 = p2.getLatitudeE6() - 50;
							}
							else
							{
								// Multi-point statue outlines are shifted as a whole, 25 units
								// east and 25 units south.
								x1 = p1.getLongitudeE6() + 25;
								y1 = p1.getLatitudeE6() - 25;
								x2 = p2.getLongitudeE6() + 25;
								y2 = p2.getLatitudeE6() - 25;
							}
						}

						if (x1 != x2 || y1 != y2)
						{
							// A vertical edge has no slope, so result_tan_line stays 0 and the
							// meeting point is taken at that edge's x.
							if (x2 == x1) // x1 = x2
								result_tan_line = 0.0;	// no defined
							else
							{
								result_tan_line = (y2 - y1) / (x2 - x1);

								// An edge parallel to the ray cannot meet it at a single point, so
								// it is rejected.
								if (result_tan == result_tan_line)
									isIntersect = false;
							}

							double y_intercept_line = y1 - result_tan_line * x1;	// y_intercept

							double x_right_meet = 0.0;
							// Solving result_tan * x + y_intercept = result_tan_line * x +
							// y_intercept_line gives the x where the ray meets the edge's line.
							if (x2 != x1)
								x_right_meet = (y_intercept_line - y_intercept) / (result_tan - result_tan_line);
							else
								x_right_meet = x2;

							double y_right_meet = result_tan * x_right_meet + y_intercept;

							// The meeting point must lie between the two shape points
							if (x1 < x2)
							{
								if (x_right_meet < x1 || x_right_meet > x2)
									isIntersect = false;
							}
							else if (x1 > x2)
							{
								if (x_right_meet < x2 || x_right_meet > x1)
									isIntersect = false;
							}
							else	// x1 = x2
							{
								// A vertical edge is range-checked on y instead of x. The outer
								// test rules out an edge with both ends equal.
								if (y1 < y2)
								{
									if (y_right_meet < y1 || y_right_meet > y2)
										isIntersect = false;
								}
								else if (y1 > y2)
								{
									if (y_right_meet < y2 || y_right_meet > y1)
										isIntersect = false;
								}
							}

							if (isIntersect)
							{
								// Meeting points at or above the user's latitude go to frontList,
								// the rest to backList. contains keeps each object once per side
								// even when the ray crosses several of its edges.
								if (y_right_meet >= userY)
								{
									// Front Shape List
									if (!frontList.contains(object)) frontList.add(object);
								}
								else
								{
									// Backward Shape List
									if (!backList.contains(object)) backList.add(object);
								}
							}
						}
					}
				}

				// When the nearest object on both sides is the same building, the ray passes
				// through it on both sides of the user. That building is dropped from both lists
				// and from mObjectList, so later rays and later passes skip it until it is added
				// again.
				if (!frontList.isEmpty() && !backList.isEmpty())
				{
					HerbObject frontObject = frontList.get(0);
					HerbObject backObject = backList.get(0);

					if (frontObject == backObject && frontObject.GetType() == 1)
					{
						frontList.remove(0);
						backList.remove(0);

						mObjectList.remove(frontObject);
					}
				}

				// highestObject is the building that currently blocks the view on this side. count
				// is the position in the list, so a statue only counts when it is the very first
				// object.
				HerbObject highestObject = null;
				int count = 0;

				for (HerbObject object : frontList)
				{
					// For a statue
					if (object.GetType() == 8 && count == 0)
					{
						object.increaseRayIntersectionCount();

						// Hit counts build up over rays. Three or more hits make an object opaque,
						// while statues found behind another object are made translucent until
						// then.
						if (object.getRayIntersectionCount() >= 3) object.setTranslucent(false);

						if (!validStatueObjectMap.containsKey(object.GetID()))
						{
							validStatueObjectMap.put(object.GetID(), object);
							validStatueObjectList.add(object);
							mVisibleObjectList.add(object);
						}
					}
					else if (object.GetType() == 8)
					{
						if (validStatueObjectMap.containsKey(object.GetID()) && object.getRayIntersectionCount() < 3) object.setTranslucent(true);
					}
					// For building
					else if (object.GetType() == 1)
					{
						// The nearest building blocks the view whether or not it is added; one
						// with no indoor entries is never shown.
						if (highestObject == null)
						{
							// For the nearest building
							if (((BuildingObject) object).GetIndoorCount() == 0)
							{
								// Nothing to do
							}
							else
							{
								object.increaseRayIntersectionCount();

								// A building becomes visible only from its second hit, so one
								// crossed by a single ray is left out. In every other case,
								// including when it is already visible, its top is hidden.
								if (!validBuildingObjectMap.containsKey(object.GetID()) && object.getRayIntersectionCount() > 1)
								{
									validBuildingObjectMap.put(object.GetID(), object);
									validBuildingObjectList.add(object);
									mVisibleObjectList.add(object);
								}
								else
								// Just set top hidden
								{
									object.setShowTop(false);
								}

								if (object.getRayIntersectionCount() >= 3) object.setTranslucent(false);
							}
							highestObject = object;
						}
						else
						{
							// For another building
							// Show it too if its height angle exceeds the previous one by more than 20 degrees
							if (object.getHeightAngle() - highestObject.getHeightAngle() > 20)
							{
								// Show highest
								if (((BuildingObject) object).GetIndoorCount() == 0)
								{
									// Nothing to do
								}
								else
								{
									// A farther building shows over the blocking one only when it
									// rises more than 20 degrees higher, for example 25° behind
									// 4°. It then becomes the new blocker and is shown with its
									// top, drawn translucent while it has fewer than three hits.
									if (!validBuildingObjectMap.containsKey(object.GetID()))
									{
										validBuildingObjectMap.put(object.GetID(), object);
										validBuildingObjectList.add(object);
										mVisibleObjectList.add(object);
										object.setShowTop(true);

										if (object.getRayIntersectionCount() < 3) object.setTranslucent(true);
									}
								}
								highestObject = object;
							}
							else
							{
								// Buildings that are already visible but hidden behind the blocker
								// on this ray are made translucent unless they have three hits.
								if (validBuildingObjectMap.containsKey(object.GetID()))
								{
									if (object.getRayIntersectionCount() < 3) object.setTranslucent(true);
								}
							}
						}
					}

					count++;
				}

				highestObject = null;
				count = 0;

				// The back side repeats the same rules with a fresh blocker and position counter.
				for (HerbObject object : backList)
				{
					// For a statue
					if (object.GetType() == 8 && count == 0)
					{
						object.increaseRayIntersectionCount();

						if (object.getRayIntersectionCount() >= 3) object.setTranslucent(false);

						if (!validStatueObjectMap.containsKey(object.GetID()))
						{
							validStatueObjectMap.put(object.GetID(), object);
							validStatueObjectList.add(object);
							mVisibleObjectList.add(object);
						}
					}
					else if (object.GetType() == 8)
					{
						if (validStatueObjectMap.containsKey(object.GetID()) && object.getRayIntersectionCount() < 3) object.setTranslucent(true);
					}
					// For building
					else if (object.GetType() == 1)
					{
						if (highestObject == null)
						{
							// For the nearest building
							if (((BuildingObject) object).GetIndoorCount() == 0)
							{
								// Nothing to do
							}
							else
							{
								object.increaseRayIntersectionCount();

								if (!validBuildingObjectMap.containsKey(object.GetID()) && object.getRayIntersectionCount() > 1)
								{
									validBuildingObjectMap.put(object.GetID(), object);
									validBuildingObjectList.add(object);
									mVisibleObjectList.add(object);
								}
								else
								{
									object.setShowTop(false);
								}

								if (object.getRayIntersectionCount() >= 3) object.setTranslucent(false);
							}
							highestObject = object;
						}
						else
						{
							// For another building
							// Show it too if its height angle exceeds the previous one by more than 20 degrees
							if (object.getHeightAngle() - highestObject.getHeightAngle() > 20)
							{
								// Show highest
								if (((BuildingObject) object).GetIndoorCount() == 0)
								{
									// Nothing to do
								}
								else
								{
									if (!validBuildingObjectMap.containsKey(object.GetID()))
									{
										validBuildingObjectMap.put(object.GetID(), object);
										validBuildingObjectList.add(object);
										mVisibleObjectList.add(object);
										object.setShowTop(true);

										if (object.getRayIntersectionCount() < 3) object.setTranslucent(true);
									}
								}
								highestObject = object;
							}
							else
							{
								if (validBuildingObjectMap.containsKey(object.GetID()))
								{
									if (object.getRayIntersectionCount() < 3) object.setTranslucent(true);
								}
							}
						}
					}

					count++;
				}

				angle += 5;

			}

			/*
			 * Keep only the nearest 30 buildings and statues in mVisibleObjectList
			 */
			if (validBuildingObjectMap.size() > 30)
			{
				// Sorting by distance puts the nearest first, and every entry from index 30 on is
				// removed from the visible list. With 34 buildings, indices 33 down to 30 are
				// removed.
				Collections.sort(validBuildingObjectList, new ComparatorObject());

				for (int i = validBuildingObjectMap.size() - 1; i >= 30; i--)
				{
					HerbObject temp = validBuildingObjectList.get(i);
					mVisibleObjectList.remove(temp);
				}
			}
			// Statues are trimmed the same way, independently of the buildings.
			if (validStatueObjectMap.size() > 30)
			{
				Collections.sort(validStatueObjectList, new ComparatorObject());

				for (int i = validStatueObjectMap.size() - 1; i >= 30; i--)
				{
					HerbObject temp = validStatueObjectList.get(i);
					mVisibleObjectList.remove(temp);
				}
			}

			// Human Objects Filtering
			int count = 0;

			// Humans skip ray casting and are all added. Their height angle comes from a fixed 3.0
			// / 2000 km height and is stored negated.
			for (HerbObject _object : mHumanList)
			{
				float _dis = (float) (GeoUtils.distanceKm(UserStatus.getInstance().getUserLocation(), _object.getLocation()));
				_object.setDistance(_dis);
				float heightAngle = (float) Math.atan((3.0 / 2000) / _dis) * 57.29578F;

				_object.setHeightAngle(-heightAngle);

				mVisibleObjectList.add(_object);

				count++;
			}

			// 이벤트 오브젝트
			count = 0;

			// Events are added without ray casting, using a fixed 3.0 / 1000 km height, so at 0.1
			// km the angle is atan(0.03) ≈ 1.72°.
			for (HerbObject object : mEventList)
			{
				float _dis = (float) (GeoUtils.distanceKm(UserStatus.getInstance().getUserLocation(), object.getLocation()));

				object.setDistance(_dis);
				float heightAngle = (float) Math.atan((3.0 / 1000) / _dis) * 57.29578F;

				object.setHeightAngle(heightAngle);
				mVisibleObjectList.add(object);

				count++;

			}

			// Preview People..
			if (NetDataManager.getInstance().getMasterObject() != null && !NetDataManager.getInstance().getMasterObject().isOnPreview())
			{
				// The master object is added at most once while its preview flag stays set,
				// because marking it on preview makes later passes skip it.
				HerbObject object = NetDataManager.getInstance().getMasterObject();

				NetDataManager.getInstance().getMasterObject().setOnPreview(true);

				float _dis = (float) (GeoUtils.distanceKm(UserStatus.getInstance().getUserLocation(), object.getLocation()));
				object.setDistance(_dis);
				object.setHeightAngle(0);

				mVisibleObjectList.add(object);
			}

			SmartLog.getInstance().i(TAG, "Human count : " + mHumanList.size());

			// 거리순으로 List를 정렬한다.
			Collections.sort(mVisibleObjectList, new ComparatorObject());

			long finalTime = System.currentTimeMillis();

			SmartLog.getInstance().i(TAG, "Object Filtering time : " + (finalTime - initialTime));

			// Posting hands the notification to the handler's thread, and the worker releases the
			// lock as soon as run returns.
			mHandler.post(new Runnable()
			{
				public void run()
				{
					filteringComplete();
				}
			});
			}
		}
	}

	/**
	 * Runs on the handler's thread when posted by the worker, and does nothing when no listener is
	 * set.
	 */
	public void filteringComplete()
	{
		if (mListener != null)
		{
			mListener.objectFilteringComplete();
		}
	}

	/**
	 * Returns a snapshot array, so later passes do not alter an array already handed out. It waits
	 * for a running pass to finish because the worker holds the same lock.
	 */
	public synchronized HerbObject[] getVisibleObjectList()
	{
		HerbObject[] list = new HerbObject[mVisibleObjectList.size()];

		return mVisibleObjectList.toArray(list);
	}

	/**
	 * Clears every list under the lock, so it cannot interleave with a filtering pass.
	 */
	public synchronized void removeAll()
	{
		mObjectList.clear();
		mVisibleObjectList.clear();
		mHumanList.clear();
		mStarList.clear();
		mMyStarList.clear();
		mEventList.clear();
	}

	/*
	 * 정렬
	 */
	private class ComparatorObject implements Comparator<HerbObject>
	{
		public ComparatorObject()
		{
		}

		@Override
		public int compare(HerbObject p1, HerbObject p2)
		{
			// Orders by ascending distance as set during the last pass. Equal distances compare as
			// 0, and Collections.sort keeps their relative order.
			if (p1.getDistance() == p2.getDistance()) return 0;
			else if (p1.getDistance() > p2.getDistance()) { return 1; }
			else return -1;
		}
	}
}
