/*
 * Overlays search-result icons on a camera preview. Each icon is placed horizontally by how far
 * its compass bearing is from the current heading, and vertically by its height angle and the
 * device roll. Callers add results through addObjectList, which makes one SearchObjectPreviewView
 * per supported type and rebuilds the children; updateViewLayout then feeds in a new heading and
 * roll and requests layout. Each onLayout pass positions every icon, picks the one nearest the
 * screen center inside a square focus area, moves the distance and description labels next to it,
 * and reports focus changes to the delegate. In capture mode the heading is frozen and focus
 * changes only by taps, through mNextFocusView.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrara.ovjet.Data.ScrapData;
import com.obrara.ovjet.Network.SearchResultObjectInfo;
import com.obrara.ovjet.R;
import com.obrara.ovjet.UserStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The two label views are always added after the icons, so in the initial child order they are
 * drawn above the icons.
 */
public class SearchCameraPreviewLayout extends ViewGroup implements View.OnClickListener {

	private static final String TAG = SearchCameraPreviewLayout.class.getSimpleName();

	/**
	 * Horizontal field of view in degrees; a bearing within 30 degrees either side of mCompass is
	 * on screen.
	 */
	private static final int CAMERA_VIEW_ANGLE = 60;
	private static final double ROOT_3 = 1.7320508;
	/**
	 * Half the side, in pixels, of the square around the view center in which an icon can take
	 * focus; with 50 the square is 100 by 100.
	 */
	private static final int FOCUS_AREA_HALF_WIDTH = 50;
	private LayoutInflater mInflater;
	private int GAP;
	private static double _R = Math.PI / 180;

	private ArrayList<SearchObjectPreviewView> mObjectList;
	private TextView mBuildingName;
	private TextView mHumanDesc;
	private SearchCameraPreviewLayoutDelegate mDelegate;

	/**
	 * mFocusView is the icon that currently has focus; mNextFocusView is the icon picked by a tap
	 * in capture mode, which onLayout adopts instead of the nearest one.
	 */
	private SearchObjectPreviewView mFocusView = null;
	private SearchObjectPreviewView mNextFocusView = null;

	/**
	 * While true, updateViewLayout ignores sensor input, touches are consumed, and icons jump to
	 * their target instead of gliding.
	 */
	private boolean mCapture = false;
	/**
	 * Set by a down event in capture mode, so that an up event clears focus only when the gesture
	 * started while capturing.
	 */
	private boolean mTouched = false;

	/**
	 * Last heading and roll passed to updateViewLayout, in degrees.
	 */
	private float mCompass = 0;
	private float mRoll = 0;
	/**
	 * Created on the constructing thread and used to post a follow-up requestLayout from inside
	 * onLayout.
	 */
	private Handler mHander = new Handler();
	
	private int mRightMargin;
	
	private Context _context;

	public SearchCameraPreviewLayout(Context context) {
		super(context);
		_context = context;
		init();
	}

	public SearchCameraPreviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	/**
	 * Inflates both labels with this view as parent only to get layout params, then adds them
	 * hidden; they become visible only through showDesc.
	 */
	private void init() {
		mInflater = LayoutInflater.from(getContext());
		mObjectList = new ArrayList<SearchObjectPreviewView>();
		mBuildingName = (TextView) mInflater.inflate(R.layout.preview_building_name, this, false);
		mHumanDesc = (TextView) mInflater.inflate(R.layout.preview_human_desc, this, false);
		addView(mBuildingName);
		addView(mHumanDesc);
		mBuildingName.setVisibility(View.INVISIBLE);
		mHumanDesc.setVisibility(View.INVISIBLE);
		GAP = (int) getContext().getResources().getDimension(R.dimen.five_dp);
		mRightMargin = (int) getContext().getResources().getDimension(R.dimen.forty_eight_dp);
	}

	public void rebuildObjectViews() {
		// Sorting this copy leaves mObjectList and the child order unchanged; the sort only drives
		// the overlap pass below.
		ArrayList<SearchObjectPreviewView> viewList = new ArrayList<SearchObjectPreviewView>();
		removeAllViews();
		for (SearchObjectPreviewView view : mObjectList) {
			viewList.add(view);
		}
		for (SearchObjectPreviewView view : viewList) {
			// Each view's index is the child count before it is added (0, 1, 2, ...), so it can
			// later be reinserted at that position after being brought to front.
			view.setIndex(getChildCount());
			addView(view);
		}
		// Sorts by bearing, smallest first, so neighbouring entries are neighbours on screen.
		Collections.sort(viewList, new ComparatorAngleObject());
		int count = viewList.size();
		if (count > 1) {
			for (int i = 0; i < count - 1; i++) {
				SearchObjectPreviewView first = viewList.get(i);
				SearchObjectPreviewView second = viewList.get(i + 1);
				float theta1 = first.getTheta();
				float theta2 = second.getTheta();
				// Neighbours less than 18 degrees apart whose height angles differ by under 5 get
				// the second pushed 5 away from the first; e.g. thetas 10 and 12 make the second
				// 15. The pass runs left to right, so a moved view is then compared with the next
				// one using its new theta.
				if (second.getAngle() - first.getAngle() < 18 && Math.abs(theta1 - theta2) < 5) {
					if (theta1 > theta2) {
						second.setTheta(theta1 - 5);
					} else {
						second.setTheta(theta1 + 5);
					}
				}
			}
		}
		// removeAllViews dropped the labels, so they are re-added last and hidden.
		addView(mBuildingName);
		addView(mHumanDesc);
		mBuildingName.setVisibility(View.INVISIBLE);
		mHumanDesc.setVisibility(View.INVISIBLE);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int dis = 0;
		View focusView = null;
		// Scans children from last to first, laying out each icon and keeping the one nearest the
		// horizontal center; only a strictly smaller distance replaces the current pick, so on a
		// tie the later child wins.
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			// The exact class match skips the two TextView labels.
			if (child.getClass() == SearchObjectPreviewView.class) {
				int tmpDis = calcChildLayout(child);
				// -1 means the icon is off screen or outside the focus square, so it cannot take
				// focus.
				if (tmpDis == -1) {

				} else if (focusView == null) {
					focusView = child;
					dis = tmpDis;
				} else if (tmpDis < dis) {
					focusView = child;
					dis = tmpDis;
				}
			}
		}
		if (!mCapture) {
			// When no icon is in the square, the old focus is dimmed to alpha 180 and marked to
			// lose focus, the labels hide, and the delegate gets nulls; this happens once, since
			// mFocusView becomes null.
			if (focusView == null) {
				if (mFocusView != null) {
					mFocusView.setState(SearchObjectPreviewView.OBJECT_STATE_WILL_BE_OUT_OF_FOCUS);
					mFocusView.getBackground().setAlpha(180);

					mFocusView = null;
					hideDesc();
					if (mDelegate != null) {
						mDelegate.onFocusChanged(null, null);
					}
				}
			} else if (focusView != mFocusView) {
				// The new focus gets full alpha and the WILL_BE_FOCUSED state, which
				// calcChildLayout turns into FOCUSED on the next pass; the labels must be filled
				// before moveDesc places them.
				if (mFocusView != null) {
					mFocusView.setState(SearchObjectPreviewView.OBJECT_STATE_WILL_BE_OUT_OF_FOCUS);
					mFocusView.getBackground().setAlpha(180);
				}
				mFocusView = (SearchObjectPreviewView) focusView;
				mFocusView.setState(SearchObjectPreviewView.OBJECT_STATE_WILL_BE_FOCUSED);
				mFocusView.getBackground().setAlpha(255);
				showDesc(mFocusView);
				moveDesc(mFocusView);
				if (mDelegate != null) {
					mDelegate.onFocusChanged(mFocusView, mFocusView.getObject());
				}
			} else {
				// Same focus as before: only the labels follow the icon.
				moveDesc(mFocusView);
			}
		} else {
			// In capture mode the tapped view decides focus instead of screen position; clearFocus
			// sets it to null.
			if (mNextFocusView == null) {
				if (mFocusView != null) {
					mFocusView.setState(SearchObjectPreviewView.OBJECT_STATE_WILL_BE_OUT_OF_FOCUS);
					mFocusView.getBackground().setAlpha(180);
					mFocusView = null;
					hideDesc();
					if (mDelegate != null) {
						mDelegate.onFocusChanged(null, null);
					}
					// Capture mode blocks updateViewLayout, so this posted request is what runs
					// the next pass that settles the WILL_BE states; posting defers it until the
					// current layout has finished.
					mHander.post(new Runnable() {
						@Override
						public void run() {
							requestLayout();
						}
					});
				}
			} else if (mNextFocusView != mFocusView) {
				if (mFocusView != null) {
					mFocusView.setState(SearchObjectPreviewView.OBJECT_STATE_WILL_BE_OUT_OF_FOCUS);
					mFocusView.getBackground().setAlpha(180);
				}
				mFocusView = mNextFocusView;
				mFocusView.setState(SearchObjectPreviewView.OBJECT_STATE_WILL_BE_FOCUSED);
				mFocusView.getBackground().setAlpha(255);
				showDesc(mFocusView);
				moveDesc(mFocusView);
				if (mDelegate != null) {
					mDelegate.onFocusChanged(mFocusView, mFocusView.getObject());
				}
				mHander.post(new Runnable() {
					@Override
					public void run() {
						requestLayout();
					}
				});
			}
		}
	}

	/**
	 * Shows the distance truncated to whole meters, e.g. 123.9 gives "123m". For type 4 it shows
	 * the description label instead, and only when the description is non-empty.
	 */
	private void showDesc(SearchObjectPreviewView owner) {
		SearchResultObjectInfo obj = owner.getObject();
		mBuildingName.setText(Integer.toString((int) obj.mDistance) + "m");
		mBuildingName.setVisibility(View.VISIBLE);
		if (obj.mType == 4) {
			mBuildingName.setVisibility(View.INVISIBLE);
			if (obj.mDesc.length() == 0) {
				mHumanDesc.setVisibility(View.INVISIBLE);
			} else {
				mHumanDesc.setText(obj.mDesc);
				mHumanDesc.setVisibility(View.VISIBLE);
			}
		} else {
			mHumanDesc.setVisibility(View.INVISIBLE);
		}
	}

	private void hideDesc() {
		mBuildingName.setVisibility(View.INVISIBLE);
		mHumanDesc.setVisibility(View.INVISIBLE);
	}

	/**
	 * Measures each visible label with its layout-param width and height as exact sizes. The
	 * distance label goes 3 px below the owner icon and the description label directly above it,
	 * both aligned to the icon's left edge. This reads the owner's current bounds, so it must run
	 * after the owner has been laid out.
	 */
	private void moveDesc(SearchObjectPreviewView owner) {
		if (mBuildingName.getVisibility() == View.VISIBLE) {
			ViewGroup.LayoutParams layoutParams = mBuildingName.getLayoutParams();
			final int widthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
			final int heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
			mBuildingName.measure(widthSpec, heightSpec);
			final int childWidth = mBuildingName.getMeasuredWidth();
			final int childHeight = mBuildingName.getMeasuredHeight();
			int x = owner.getLeft();
			int y = owner.getTop() + owner.getHeight() + 3;
			mBuildingName.layout(x, y, x + childWidth, y + childHeight);
		}
		if (mHumanDesc.getVisibility() == View.VISIBLE) {
			ViewGroup.LayoutParams layoutParams = mHumanDesc.getLayoutParams();
			final int widthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
			final int heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
			mHumanDesc.measure(widthSpec, heightSpec);
			final int childWidth = mHumanDesc.getMeasuredWidth();
			final int childHeight = mHumanDesc.getMeasuredHeight();
			int x = owner.getLeft();
			int y = owner.getTop() - childHeight;
			mHumanDesc.layout(x, y, x + childWidth, y + childHeight);
		}
	}

	// Places the object icon according to compass bearing and height angle;
	// returns its horizontal distance from the center when it lies in the focus area, otherwise -1.
	private int calcChildLayout(View view) {
		int dis = -1;
		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();
		final int halfWidth = width / 2;

		final int focusLeftTopX = width / 2 - FOCUS_AREA_HALF_WIDTH;
		final int focusLeftTopY = height / 2 - FOCUS_AREA_HALF_WIDTH;
		final int focusRightBottomX = width / 2 + FOCUS_AREA_HALF_WIDTH;
		final int focusRightBottomY = height / 2 + FOCUS_AREA_HALF_WIDTH;

		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// The icon is measured with its layout-param size taken as exact.
		final int widthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
		final int heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
		view.measure(widthSpec, heightSpec);
		final int childWidth = view.getMeasuredWidth();
		final int childHeight = view.getMeasuredHeight();

		SearchObjectPreviewView v = (SearchObjectPreviewView)view;
		double bearingValue = v.getAngle();
		// The visible bearing window is mCompass plus or minus 30 degrees; e.g. compass 10 gives
		// left 340 and right 40, and left greater than right marks a window that crosses north.
		double left = mCompass - CAMERA_VIEW_ANGLE / 2;
		if (left < 0) {
			left = left + 360;
		}
		double right = mCompass + CAMERA_VIEW_ANGLE / 2;
		if (right > 360) {
			right = right - 360;
		}
		
		int type = v.getType();

		// Types 10 and 5 are always hidden and never take focus.
		if (type == 10) {
			view.setVisibility(View.INVISIBLE);
		} else if (type == 5) {
			view.setVisibility(View.INVISIBLE);
		} else {
			double x = 0;
			double y = 0;
			float ObjectTheta = v.getTheta();
			// Each 40 degrees of height angle lifts the icon by a full view height, and roll
			// shifts it further; e.g. height 800, theta 10 and roll 0 give 400 - 200 = 200, and
			// the icon is then centered on that line.
			int tmpY = (int) (getHeight() / 2 - (height) * (ObjectTheta / 40));
			y = (int) (tmpY - (height) * (mRoll / 40));
			y = y - childHeight / 2;

			boolean inBound = false;
			double center = bearingValue;
			if (left > right) { // 보정을 해야할 경우
				// With window 340 to 40, bearing 350 gives x = 10 and bearing 20 gives x = 20 + 20
				// = 40, both in degrees from the left edge; the strict comparisons hide an icon
				// lying exactly on an edge.
				if (bearingValue < 360 && bearingValue > left) {
					inBound = true;
					x = center - left;
				} else if (bearingValue > 0 && bearingValue < right) {
					inBound = true;
					x = (360 - left) + center;
				}
			} else {
				if (bearingValue > left && bearingValue < right) {
					inBound = true;
					x = center - left;
				}
			}
			if (inBound) {
				// Degrees from the left edge become pixels at halfWidth / 30 per degree, using
				// integer division; e.g. width 1080 gives 18 per degree, so x = 10 maps to 540 -
				// 20 * 18 = 180.
				if (x < CAMERA_VIEW_ANGLE / 2) {
					final int Inch = halfWidth / (CAMERA_VIEW_ANGLE / 2);
					x = halfWidth - ((CAMERA_VIEW_ANGLE / 2) - x) * (Inch);
				} else if (x > CAMERA_VIEW_ANGLE / 2) {
					final int Inch = halfWidth / (CAMERA_VIEW_ANGLE / 2);
					x = (halfWidth) + (x - CAMERA_VIEW_ANGLE / 2) * (Inch);
				} else {
					x = width / 2;
				}

				final int halfChildWidht = childWidth / 2;
				// From here x is the icon's left edge, not its center.
				x = x - halfChildWidht;
				
				final int preX = view.getLeft();
				// A visible icon outside capture mode moves a third of the way to its target on
				// each pass, so it glides over several layouts; e.g. going from 100 toward 160 it
				// moves to 120.
				int moveOffset = ((int)x - preX) / 3;

				if ((int) x != preX && !mCapture && view.getVisibility() == View.VISIBLE) {
					x = preX + moveOffset;
				} 
				
				int preY = view.getTop();
				moveOffset = ((int) y - preY) / 3;
				// Only settled states glide vertically. A WILL_BE state snaps to its target and is
				// finished here: a newly focused icon moves to the top of the drawing order, and
				// an unfocused one goes back to its saved index.
				int objState = ((SearchObjectPreviewView) view).getState();
				if (objState == SearchObjectPreviewView.OBJECT_STATE_FOCUSED
						|| objState == SearchObjectPreviewView.OBJECT_STATE_NORMAL) {
					if ((int) y == preY || mCapture || view.getVisibility() == View.INVISIBLE) {
						y = (int) y;
					} else {
						y = preY + moveOffset;
					}
				} else {
					y = (int) y;
					if (objState == SearchObjectPreviewView.OBJECT_STATE_WILL_BE_FOCUSED) {
						((SearchObjectPreviewView) view).setState(SearchObjectPreviewView.OBJECT_STATE_FOCUSED);
						bringChildToFront(view);
					} else if (objState == SearchObjectPreviewView.OBJECT_STATE_WILL_BE_OUT_OF_FOCUS) {
						((SearchObjectPreviewView) view).setState(SearchObjectPreviewView.OBJECT_STATE_NORMAL);
						removeView(view);
						addView(view, ((SearchObjectPreviewView)view).getIndex());
					}
				}

				// The top is clamped to 0; there is no clamp at the bottom.
				if (y < 0) {
					y = 0;
				}

				// The focus test uses the icon's current center, after any glide, and dis is its
				// horizontal offset from the view center.
				if ((halfChildWidht + x) >= focusLeftTopX && (halfChildWidht + x) <= focusRightBottomX) {
					if ((childHeight / 2 + y) >= focusLeftTopY && (childHeight / 2 + y) <= focusRightBottomY) {
						dis = Math.abs((width / 2) - (int) (halfChildWidht + x));
					}
				}
				view.layout((int) x, (int)y, (int) x + childWidth, (int)y + childHeight);
				view.setVisibility(View.VISIBLE);
			} else {
				// An icon outside the window is hidden, so when it comes back it snaps into place
				// rather than gliding.
				view.setVisibility(View.INVISIBLE);
			}
		}
		return dis;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In capture mode all down and move events are consumed, and an up event after a down that
		// arrived in capture mode clears the tapped focus; otherwise the flag is reset on up and
		// the default handling runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mCapture) {
				mTouched = true;
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mCapture) {
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mCapture && mTouched) {
				clearFocus();
				return true;
			} else {
				mTouched = false;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Results whose type has no preview icon return false and are dropped. The view is not
	 * attached until rebuildObjectViews, which also replaces the index set here.
	 */
	public boolean addObject(SearchResultObjectInfo obj) {
		View view = createPreviewIcon(obj);
		if (view == null) {
			return false;
		}
		((SearchObjectPreviewView)view).setIndex(getChildCount());
		mObjectList.add((SearchObjectPreviewView)view);
		return true;
	}

	/**
	 * Adds each result and rebuilds once; rejected results are skipped and true is still returned.
	 */
	public boolean addObjectList(SearchResultObjectInfo[] list) {
		final int size = list.length;
		for (int i = 0; i < size; i++) {
			addObject(list[i]);
		}
		rebuildObjectViews();
		return true;
	}

	/**
	 * count must not exceed the array length.
	 */
	public boolean addObjectList(SearchResultObjectInfo[] list, int count) {
		for (int i = 0; i < count; i++) {
			addObject(list[i]);
		}
		rebuildObjectViews();
		return true;
	}

	/**
	 * Types 2, 4, 8 and 3 each inflate their own layout, and any other type gets null. setObject
	 * fixes the bearing at this moment, and the object is also stored as the tag that onClick
	 * reads back.
	 */
	public View createPreviewIcon(SearchResultObjectInfo obj) {
		SearchObjectPreviewView view = null;
		if (obj.mType == 2) {
			view = (SearchObjectPreviewView) mInflater.inflate(R.layout.search_preview_object_indoor_icon, this, false);
		} else if (obj.mType == 4) {
			view = (SearchObjectPreviewView) mInflater.inflate(R.layout.search_preview_object_human_icon, this, false);
		} else if (obj.mType == 8) {
			view = (SearchObjectPreviewView) mInflater.inflate(R.layout.search_preview_object_statue_icon, this, false);
		} else if (obj.mType == 3) {
			view = (SearchObjectPreviewView) mInflater.inflate(R.layout.search_preview_object_zone_icon, this, false);
		}
		if (view == null) {
			return null;
		}
		view.setObject(obj);
		view.setTag(obj);
		view.setOnClickListener(this);
		return view;
	}

	/**
	 * Drops all icons and focus state without notifying the delegate, then re-adds the hidden
	 * labels so a new addObjectList can start from a clean layout.
	 */
	public void removeAll() {
		removeAllViews();
		mObjectList.clear();
		mFocusView = null;
		mNextFocusView = null;
		addView(mBuildingName);
		addView(mHumanDesc);
		mBuildingName.setVisibility(INVISIBLE);
		mHumanDesc.setVisibility(INVISIBLE);
	}

	/**
	 * Ignored in capture mode, which freezes the icons in place, and ignored until the user
	 * location is known.
	 */
	public void updateViewLayout(float compass, float roll) {
        if(!mCapture && UserStatus.getInstance().getUserLocation() != null) {
            mCompass = compass;
            mRoll = roll;
            requestLayout();
        }
	}

	/**
	 * Entering capture keeps the current focus as the tapped choice so the next layout does not
	 * drop it; outside capture onLayout does not read mNextFocusView.
	 */
	public void setCaptureMode(boolean mode) {
		mCapture = mode;
		if (mCapture) {
			mNextFocusView = this.mFocusView;
		}
	}

	public boolean isCaptureMode() {
		return mCapture;
	}

	/**
	 * Collects the type and id of every icon that is currently visible, last child first, skipping
	 * types 100 and 300.
	 */
	public ArrayList<ScrapData.ObjectInfo> getVisibleObjectList() {
		final int count = getChildCount();
		ArrayList<ScrapData.ObjectInfo> list = new ArrayList<ScrapData.ObjectInfo>();
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child.getClass() == SearchObjectPreviewView.class && child.getVisibility() == View.VISIBLE) {
				if (((SearchObjectPreviewView)child).getObject().mType != 100
						&& ((SearchObjectPreviewView)child).getObject().mType != 300) {
					list.add(new ScrapData.ObjectInfo(((SearchObjectPreviewView)child).getObject().mType, ((SearchObjectPreviewView)child).getObject().mId));
				}
			}
		}
		return list;
	}

	/**
	 * Only in capture mode, drops the tapped focus, so the next layout dims the icon and passes
	 * null to the delegate; the inherited View behaviour is never run.
	 */
	@Override
	public void clearFocus() {
		if (mCapture) {
			mNextFocusView = null;
			requestLayout();
		}
	}

	/**
	 * Orders views by bearing, smallest first.
	 */
	private class ComparatorAngleObject implements Comparator<SearchObjectPreviewView> {
		@Override
		public int compare(SearchObjectPreviewView one, SearchObjectPreviewView two) {
			return one.getAngle() == two.getAngle() ? 0 : one.getAngle() < two.getAngle() ? -1 : 1;
		}
	}

	/**
	 * Orders views by distance, farthest first.
	 */
	private class ComparatorDisObject implements Comparator<SearchObjectPreviewView> {
		@Override
		public int compare(SearchObjectPreviewView one, SearchObjectPreviewView two) {
			return one.getDistance() == two.getDistance() ? 0 : one.getDistance() > two.getDistance() ? -1 : 1;
		}
	}

	/**
	 * onFocusChanged gets two nulls when focus is lost; onClickObject receives this layout as its
	 * view, not the tapped icon.
	 */
	public interface SearchCameraPreviewLayoutDelegate {
		public void onFocusChanged(View view, SearchResultObjectInfo obj);

		public void onClickObject(View view, int type, int id);
	}

	public void setDelegate(SearchCameraPreviewLayoutDelegate delegate) {
		this.mDelegate = delegate;
	}

	/**
	 * In capture mode, a tap on a valid, unselected icon makes it the next focus. Any other tap,
	 * including one on the selected focused icon, goes to the delegate with the object's type and
	 * id.
	 */
	@Override
	public void onClick(View v) {
		SearchObjectPreviewView view = (SearchObjectPreviewView)v;
		SearchResultObjectInfo obj = (SearchResultObjectInfo) view.getTag();
		if (mCapture && view.isValid() && !view.isSelected()) {
			mNextFocusView = view;
			requestLayout();
		} else if (mDelegate != null){
			mDelegate.onClickObject(this, obj.mType, obj.mId);
		}
	}
}
