/*
 * Lays out a camera overlay of object icons (ObjectPreviewView) by hand, without measuring itself.
 * addObject files each icon into a per-type list. rebuildObjectViews turns the lists chosen by the
 * filter bits into child views, and each layout pass places those children through one of three
 * paths. In sky mode (bit 8), stars are placed at GLRenderer projections. In outdoor mode, compass
 * bearing and vertical angle are mapped to the screen. In indoor mode, icons sit at absolute
 * positions. In sky and outdoor mode the icon nearest the screen center takes focus. A focused
 * building can open a popup listing its indoor entries, and the delegate is told about focus
 * changes and taps.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Data.ScrapData;
import com.obrara.ovjet.Network.BuildingObject;
import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.IndoorObject;
import com.obrara.ovjet.Network.StarObject;
import com.obrara.ovjet.OpenGL.GLRenderer;
import com.obrara.ovjet.OpenGL.GLVector3;
import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.UserStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Children are always ordered as object icons first, then the popup, building name and human
 * description last, so the three overlays draw above the icons.
 */
public class CameraPreviewLayout extends ViewGroup implements View.OnClickListener {
	
	private final static String TAG = CameraPreviewLayout.class.getSimpleName();

	private static long _lastTime = 0;
	
	/**
	 * Host callbacks. onFocusObject gets type 0 and id 0 when focus is lost. A tap on a building
	 * with indoor data is sent to onClickObject as type 2 with the building's first indoor ID.
	 * localStatueId is 0 in every call made here.
	 */
	public interface CameraPreviewLayoutDelegate {
		void onClickPreviewObjecIcon(View v, int type);
		void onFocusObject(View v, int type, int id);
		void onClickObject(View v, int type, int id, int localStatueId);
		void onClickInvalidBuildingObject(View v, int id);
		void onClickCreateNewIndoor(View v, int id);
		void onClickSnapshotBtn(View v);
	}

	/**
	 * Horizontal field of view in degrees: a bearing within 30 degrees either side of the compass
	 * is on screen. CAMERA_VIEW_ANGLE / 1.5 = 40 degrees is used as the vertical span of one
	 * screen height.
	 */
	private static final int CAMERA_VIEW_ANGLE = 60;
	
	private static double _R = Math.PI/180;
	private static final double ROOT_3 = 1.7320508;
	
	// 포커싱할 수 있는 영역
	private final static int FOCUS_AREA_HALF_WIDTH = 50;
	
	private Context _context;
	private CameraPreviewLayoutDelegate mDelegate;

	/**
	 * The single type-300 icon; each new type-300 object replaces it. It is a child only in
	 * outdoor, non-sky mode with a nonzero filter.
	 */
	private ObjectPreviewView mMasterObject;
	/**
	 * Icons for type 1 objects.
	 */
	private ArrayList<ObjectPreviewView> mBuildingList;
	/**
	 * Icons for type 8 objects.
	 */
	private ArrayList<ObjectPreviewView> mStatueList;
	/**
	 * Icons for type 4 objects.
	 */
	private ArrayList<ObjectPreviewView> mHumanList;
	/**
	 * Holds both type 5 and type 10 icons; they become children only when filter bit 8 is set.
	 */
	private ArrayList<ObjectPreviewView> mStarList;
	/**
	 * Icons for type 100 objects, shown outdoors only when the sky bit is clear.
	 */
	private ArrayList<ObjectPreviewView> mEventList;
	private LayoutInflater mInflater;
	/**
	 * Bit mask read by rebuildObjectViews and onLayout: 1 buildings, 2 humans, 4 statues, 8 sky
	 * mode, which switches onLayout to the star path.
	 */
	private int mObjectFilter;
	/**
	 * Icon that currently owns the popup and labels. Its state is set to 1 or 3 while focused and
	 * to 0 or 4 when it loses focus.
	 */
	private ObjectPreviewView mFocusView = null;
	/**
	 * In capture mode the layout pass focuses this icon instead of the one nearest the center;
	 * null there means focus is dropped.
	 */
	private ObjectPreviewView mNextFocusView = null;

	/**
	 * Star icon focused by the last sky layout. It is static, so it is shared by every instance,
	 * and rebuildObjectViews clears it when stars are re-added.
	 */
	private static View _prevfocusView = null;
	/**
	 * While true, outdoor focus no longer follows the screen center, icon motion is not smoothed,
	 * and the popup allows up to five rows.
	 */
	private boolean mCapture = false;
	/**
	 * Set by ACTION_DOWN in capture mode so that only a full down/up sequence clears focus.
	 */
	private boolean mTouched = false; 
	/**
	 * When true, the indoor list adapter adds a last row that asks for a new indoor entry.
	 */
	private boolean mEnableNewIndoor = true;

	// 로컬 오브젝트 업데이트를 위해
	private int mLocalCompassValue = 0;
	/**
	 * Roll used as camera pitch when mUseLocalValue is true; it shifts icons vertically.
	 */
	private int mLocalRollValue = 0;
	/**
	 * When true, calcChildLayout uses the compass and roll set here instead of UserStatus, and
	 * createPreviewIcon positions objects against mLocalLocation.
	 */
	private boolean mUseLocalValue = false;
	private GeoPoint mLocalLocation = null;

	// 별자리 / 실내 지도
	private boolean mIndoorMode = false;
	
	/**
	 * Popup shown beside a focused building; it holds the indoor list plus buttons and spacer
	 * images whose visibility depends on the entry count.
	 */
	private ViewGroup mPopupBg;
	private ListView mSubObjectListView;
	private Button mSnapshotBtn;
	private Button mCreateNewBtn;
	private Button mListUpBtn;
	private Button mListDownBtn;
	private ImageView mTopDummy1;
	private ImageView mTopDummy2;
	private ImageView mBottomDummy1;
	private ImageView mBottomDummy2;
	private TextView mHumanDesc;
	private TextView mBuildingName;

	/**
	 * Pixel gap between a focused icon and its popup: five dp, truncated to an int.
	 */
	private int GAP;
	/**
	 * Width in pixels of the right-hand band the popup must stay out of; if the popup would reach
	 * it, it goes left of the icon.
	 */
	private int mRightMargin;
	
	// indoor 모드
	private Handler mHander = new Handler();
	
	/**
	 * Read on the next layout pass, and only when useLocalValue(true) is set.
	 */
	public void setLocalCompassValue(int compass, int roll) {
		mLocalCompassValue = compass;
		mLocalRollValue = roll;
	}
	
	/**
	 * Read by createPreviewIcon, so it must be set before the objects are added.
	 */
	public void setLocalLocation(GeoPoint location) {
		mLocalLocation = location;
	}
	
	/**
	 * Also turns off the one-third smoothing of icon positions in calcChildLayout.
	 */
	public void useLocalValue(boolean use) {
		mUseLocalValue = use;
	}
	
	/**
	 * Set this before adding objects: createPreviewIcon dims icon backgrounds in indoor mode, and
	 * onLayout picks its branch from this flag.
	 */
	public void setIndoorMode(boolean mode) {
		mIndoorMode = mode;
	}

	/**
	 * Affects both the adapter's row count and whether a single-entry popup is shown in capture or
	 * indoor mode.
	 */
	public void enableNewIndoor(boolean enable) {
		mEnableNewIndoor = enable;
	}
	
	/**
	 * Constructor used when inflating from XML; both constructors share init.
	 */
	public CameraPreviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_context = context;
		
		init();
	}

	public CameraPreviewLayout(Context context) {
		super(context);
		
		_context = context;
		
		init();
	}

	/**
	 * Creates the type lists and the overlay views. After this the three overlays are the only
	 * children, all hidden.
	 */
	private void init() {
		mInflater = LayoutInflater.from(getContext());
		mBuildingList = new ArrayList<ObjectPreviewView>();
		mStatueList = new ArrayList<ObjectPreviewView>();
		mHumanList = new ArrayList<ObjectPreviewView>();
		mStarList = new ArrayList<ObjectPreviewView>();
		mEventList = new ArrayList<ObjectPreviewView>();
		// Default filter 7 shows buildings, humans and statues, with the sky bit off.
		mObjectFilter = 7;
		
		// popup is a view that when user focused an object view, it appears with the relative position of the object
		// 팝업은 유저가 객체 뷰에 포커스 했을 경우 해당 뷰상대적인 위치에 나타나는 뷰
		mPopupBg = (ViewGroup)mInflater.inflate(R.layout.subobjectlistpopup, this, false);
		mSubObjectListView = (ListView)mPopupBg.findViewById(R.id.SubListView);
		// The button found under the More id acts as the snapshot button; the popup listener
		// reports it through onClickSnapshotBtn.
		mSnapshotBtn = (Button) mPopupBg.findViewById(R.id.More);
		mSnapshotBtn.setOnClickListener(mPopupListener);
		mListUpBtn = (Button) mPopupBg.findViewById(R.id.Up);
		mListDownBtn = (Button) mPopupBg.findViewById(R.id.Down);
		mTopDummy1 = (ImageView) mPopupBg.findViewById(R.id.Dummy1);
		mTopDummy2 = (ImageView) mPopupBg.findViewById(R.id.Dummy2);
		mBottomDummy1 = (ImageView) mPopupBg.findViewById(R.id.Dummy4);
		mBottomDummy2 = (ImageView) mPopupBg.findViewById(R.id.Dummy3);
		mCreateNewBtn = (Button) mPopupBg.findViewById(R.id.CreateNewIndoorBtn);
		mCreateNewBtn.setOnClickListener(mPopupListener);

		// building name은 유저가 건물 객체에 포커스 했을 경우 해당 뷰의 아래쪽 상대적인 위치에 나타나는 뷰
		// human desc는 유저가 인물 객체에 포커스 했을 경우 해당 뷰의 위쪽 상대적인 위치에 나타나는 뷰
		mBuildingName = (TextView)mInflater.inflate(R.layout.preview_building_name, this, false);
		mHumanDesc = (TextView)mInflater.inflate(R.layout.preview_human_desc, this, false);
		
		// rebuildObjectViews and removeAll remove every child, so they add these three overlays
		// back the same way.
		addView(mPopupBg);
		addView(mBuildingName);
		addView(mHumanDesc);

		// 기본적으로 숨김
		mPopupBg.setVisibility(View.INVISIBLE);
		mBuildingName.setVisibility(View.INVISIBLE);
		mHumanDesc.setVisibility(View.INVISIBLE);
		
		// getDimension returns pixels for the current density; the cast drops the fraction.
		GAP = (int)(getContext().getResources().getDimension(R.dimen.five_dp));
		mRightMargin = (int)(getContext().getResources().getDimension(R.dimen.forty_eight_dp));
	}

	/**
	 * Rebuilds the child list right away, so a filter change takes effect on the next layout pass.
	 */
	public void setFilter(int filter) {
		mObjectFilter = filter;
		rebuildObjectViews();
	}
	
	/**
	 * Orders by descending distance, so farther icons are added first and draw under nearer ones.
	 * Distances 100 and 30 give the order 100 then 30.
	 */
	private class ComparatorDisObject implements Comparator<ObjectPreviewView> {

		@Override
		public int compare(ObjectPreviewView one, ObjectPreviewView two) {
			return one.getDistance() == two.getDistance() ? 0 : one.getDistance() > two.getDistance() ? -1 : 1;
		}

	}
	
	/**
	 * Orders by ascending bearing (getAngle), so icons that are near each other horizontally end
	 * up next to each other.
	 */
	private class ComparatorAngleObject implements Comparator<ObjectPreviewView> {

		@Override
		public int compare(ObjectPreviewView one, ObjectPreviewView two) {
			return one.getAngle() == two.getAngle() ? 0 : one.getAngle() < two.getAngle() ? -1 : 1;
		}

	}
	
	/**
	 * Rebuilds the children from the type lists chosen by mObjectFilter, sets the draw order,
	 * spreads out crowded icons vertically, then re-appends the overlays and requests a layout.
	 */
	public void rebuildObjectViews() {
		ArrayList<ObjectPreviewView> viewList = new ArrayList<ObjectPreviewView> ();
		// This also removes the overlays; they are added back at the end so they stay on top.
		removeAllViews();
		
		// Bits 1, 2 and 4 each add one type list. Filter 3, for example, adds buildings and
		// humans.
		if ( (mObjectFilter & 1) == 1 ) {
			for(ObjectPreviewView v : mBuildingList )
				viewList.add(v);
		}
		
		if ( (mObjectFilter & 2) == 2 ) {
			for(ObjectPreviewView v : mHumanList )
				viewList.add(v);
		}
		
		if ( (mObjectFilter & 4) == 4 ) {
			for(ObjectPreviewView v : mStatueList )
				viewList.add(v);
		}
		
		// Sky mode adds every star icon. The remembered focused star is cleared because all views
		// are being re-added.
		if ( (mObjectFilter & 8) == 8 ) {
			for(ObjectPreviewView v : mStarList )
				viewList.add(v);

			_prevfocusView = null;
			SmartLog.getInstance().i(TAG, "Star count : "+mStarList.size());
		}

		// Event and master icons join only outdoors, outside sky mode, and when at least one
		// filter bit is set.
		if (mIndoorMode == false &&
			(mObjectFilter & 8) != 8 && mObjectFilter != 0) {
			for(ObjectPreviewView v : mEventList )
				viewList.add(v);

			if (mMasterObject != null) {
				viewList.add(mMasterObject);
			}
		}

		// Sky icons keep their insertion order; all others are sorted farthest first.
		if ( (mObjectFilter & 8) != 8 ) 
		Collections.sort(viewList, new ComparatorDisObject());

		// The index saved here is each icon's child position. calcChildLayout re-inserts an icon
		// at this index when it leaves focus, which restores the distance order.
		for (ObjectPreviewView v : viewList) {
			v.setIndex(getChildCount());
			addView(v);
		}

		// The list is re-sorted by bearing only to compare neighbours; the child order was fixed
		// in the loop above.
		Collections.sort(viewList, new ComparatorAngleObject());
		int count = viewList.size();
		if(count > 1)
		{
			// For neighbours less than 18 degrees apart in bearing whose vertical angles differ by
			// under 5, the second is pushed to 5 degrees from the first. Example: bearings 100 and
			// 110 with thetas 2 and 4 give 4 becoming 7. The loop runs in order, so a moved icon
			// can push the next one in turn.
			for( int i=0; i<count-1; ++i)
			{
				ObjectPreviewView obj = viewList.get(i);
				ObjectPreviewView objNext = viewList.get(i+1);
				float angleF = obj.getTheta();
				float angleT = objNext.getTheta();
				float dis = objNext.getAngle() - obj.getAngle();
				if( dis < 18.f )
				{
					if( Math.abs(angleF - angleT) < 5.f )
					{
						if( angleF > angleT )
						{
							objNext.setTheta(angleF - 5.f);
						}
						else
							objNext.setTheta(angleF + 5.f);
					}
				}
			}
		}

		// Appended last so the overlays draw above every icon.
		addView(mPopupBg);
		addView(mBuildingName);
		addView(mHumanDesc);
		mPopupBg.setVisibility(View.INVISIBLE);
		mBuildingName.setVisibility(View.INVISIBLE);
		mHumanDesc.setVisibility(View.INVISIBLE);
		
		requestLayout();
	}
	
	/**
	 * Works only in indoor mode. filter must be exactly 1, 2 or 4 (buildings, humans, statues);
	 * other values only request a layout.
	 */
	public void showObjects(int filter) {
		if(mIndoorMode) {
			if(filter == 1) {
				for(ObjectPreviewView v : mBuildingList )
					v.setVisibility(View.VISIBLE);
			} else if(filter == 2) {
				for(ObjectPreviewView v : mHumanList )
					v.setVisibility(View.VISIBLE);
			} else if(filter == 4) {
				for(ObjectPreviewView v : mStatueList )
					v.setVisibility(View.VISIBLE);
			}

			requestLayout();
		}
	}

	/**
	 * Type here is an object type (1 building, 8 statue, 4 human), not a filter bit. The matching
	 * icon is made visible and focused. If no id matches, v stays null and the current focus is
	 * dropped.
	 */
	public void showObject(int Type, int id) {
		ObjectPreviewView v = null;

	    if(Type == 1) {
	      for(ObjectPreviewView obj : mBuildingList ) {
	        if(obj.getObject().GetID() == id) {
	          obj.setVisibility(View.VISIBLE);
	          v = obj;
	          break;
	        }
	      }
	    } else if(Type == 8) {
	      for(ObjectPreviewView obj : mStatueList ) {
	        if(obj.getObject().GetID() == id) {
	          obj.setVisibility(View.VISIBLE);
	          v = obj;
	          break;
	        }
	      }
	    } else if(Type == 4) {
	      for(ObjectPreviewView obj : mHumanList ) {
	        if(obj.getObject().GetID() == id) {
	          obj.setVisibility(View.VISIBLE);
	          v = obj;
	          break;
	        }
	      }
	    }

	    // The old focus goes back to state 0. The indoor layout pass then gives the new one state
	    // 1 and places the labels and popup.
	    if(v != mFocusView) {
	      if(mFocusView != null) {
	        mFocusView.setState(0);

	        mFocusView = null;
	      }

	      mFocusView = v;
	      requestLayout();
	    }
	}

	/**
	 * Works only in indoor mode. filter 1, 2 and 4 hide object types 1, 4 and 8. If the focused
	 * icon is in the hidden group, focus and all overlays are cleared too.
	 */
	public void hideObjects(int filter) {
		if(mIndoorMode) {
			boolean bReset = false;
			
			if(filter == 1) {
				for(ObjectPreviewView v : mBuildingList )
					v.setVisibility(View.INVISIBLE);
				
				if(mFocusView != null && 
						mFocusView.getObject().GetType() == 1 )
					bReset = true;
			} else if(filter == 2) {
				for(ObjectPreviewView v : mHumanList )
					v.setVisibility(View.INVISIBLE);
				
				if(mFocusView != null && 
						mFocusView.getObject().GetType() == 4 )
					bReset = true;
			} else if(filter == 4) {
				for(ObjectPreviewView v : mStatueList )
					v.setVisibility(View.INVISIBLE);
				
				if(mFocusView != null && 
						mFocusView.getObject().GetType() == 8 )
					bReset = true;
			}

			if( bReset ) {
				mFocusView.setState(0);
				mFocusView = null;
				
				mPopupBg.setVisibility(View.INVISIBLE);
				mBuildingName.setVisibility(View.INVISIBLE);
				mHumanDesc.setVisibility(View.INVISIBLE);
			}
			
			requestLayout();
		}
	}
	
	/**
	 * Places every icon and picks the focused one. Sky mode (bit 8) uses GL projections, and
	 * outdoor mode uses compass math from calcChildLayout and ends by returning early. The indoor
	 * loop at the bottom runs only when the sky bit is clear and mIndoorMode is true.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount();
        View childReturn = null;
        View focusReturn = null;

        if((mObjectFilter & 8) == 8) {
		// While the renderer is in edit mode, stars are not placed; only the previously focused
		// star is hidden and unfocused.
		if (GLRenderer.getInstance().IsEditMode() == true) {

		  if (_prevfocusView != null) {
			_prevfocusView.setVisibility(View.INVISIBLE);
			StarObject sobj = (StarObject) _prevfocusView.getTag();
			sobj.SetFocus(false);
		  }

		} else {
			
			// In capture mode the sky pass does nothing, so stars keep their last positions and
			// focus.
			if (mCapture == false) {
				// The squared-distance threshold 10000 means only a star within 100 px of the
				// center can take focus. A star 60 px right and 80 px down gives 3600 + 6400 =
				// 10000, which is not below it, so it is not focused.
				int dis = 10000;
				int temp = 0;

				// The exact class check skips the overlay views and any subclass of
				// ObjectPreviewView.
				for( int i = count-1;  i>= 0 ; i-- ) {
					View child = getChildAt(i);

					if(child.getClass() == ObjectPreviewView.class) {
						View v = (ObjectPreviewView)child;
						temp = calcSkyLayout(v);

						if (temp != -1 && temp < dis) {
							dis = temp;
							childReturn = v;
						}
					}
				}

				// 최소거리 뷰 setFocused
				if (childReturn != null) {
					// The star nearest the center is shown, marked focused and selected, and
					// raised above the other icons.
					focusReturn = childReturn;
					focusReturn.setVisibility(View.VISIBLE);

					StarObject sobj = (StarObject) focusReturn.getTag();
					sobj.SetFocus(true);
					focusReturn.setSelected(true);
					bringChildToFront(focusReturn);
				}

				// Null 인 경우
				if (_prevfocusView == null) {
					// With no earlier focus, the new star is remembered, or the pass ends when
					// none was found.
					if (focusReturn != null) {
						_prevfocusView = focusReturn;
					}
					else
						return;
				} // null 이 아닌 경우
				else {
					// 다른 경우
					if (_prevfocusView != focusReturn) {
						// Focus moved, so the old star is unfocused and deselected. If no star was
						// found, _prevfocusView becomes null.
						StarObject sobj = (StarObject) _prevfocusView.getTag();
						sobj.SetFocus(false);
						_prevfocusView.setSelected(false);
						_prevfocusView = focusReturn;
					}
					return;
				}
			} 
		}
        } else {

		if( !mIndoorMode )
		{
			// 포커스되어 있어야 하는 뷰 찾기
			int temp = 0;
			// dis is only read after focusReturn is set, so its start value does not matter. The
			// smallest horizontal offset wins, and on a tie the child met first (the topmost)
			// keeps focus.
			int dis = 0;

			for( int i = count-1;  i>= 0 ; i-- ) {
				View child = getChildAt(i);

				if(child.getClass() == ObjectPreviewView.class) {
					View v = (ObjectPreviewView)child;
					temp = calcChildLayout(v);

					// 오브젝트 최초 포커스 되는 경우
					if (temp != -1) {
						if (focusReturn == null) {
							dis = temp;
							focusReturn = v;
						}
						else {
							// 다른 오브젝트가 포커스 되어있는 상태에서, 다른 오브젝트가 포커스되는 경우
							if (temp < dis) {
								dis = temp;
								focusReturn = v;
							}
						}
					}
				}
			}
	
			// Live mode: focus follows whichever icon calcChildLayout reports inside the center
			// focus box.
			if( mCapture == false ) {
				// Nothing is in the box. The old focus is marked 4 so its next calcChildLayout
				// call moves it back to its saved index, the overlays are hidden, and the delegate
				// gets type 0 and id 0.
				if( focusReturn == null ) {
					if( mFocusView != null ) {
						mFocusView.setState(4);
						mFocusView = null;
						mPopupBg.setVisibility(View.INVISIBLE);
						hideDesc();
	
						if( mDelegate != null ) {
							mDelegate.onFocusObject(this, 0, 0);
						}
					}
					
					return;
				}
				
				// New focus. The old icon gets state 4 and the new one state 3; the next
				// calcChildLayout pass turns 3 into 1 and brings that icon to the front.
				if( focusReturn != mFocusView ) {
					if( mFocusView != null )
						mFocusView.setState(4);
					
					mFocusView = (ObjectPreviewView)focusReturn;

					mFocusView.setState(3);

					// The labels are placed against the icon bounds set by calcChildLayout earlier
					// in this pass.
					showDesc(mFocusView);
					moveDesc(mFocusView);
						
					// The popup appears, with a fade-in, only for a building whose indoor data is
					// complete.
					if(rebuildSubObjectListLayout(mFocusView)) {
						bringChildToFront(mPopupBg);
						
						mPopupBg.setVisibility(View.VISIBLE);
						Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_blending_show_ani);
						mPopupBg.startAnimation(ani);
						moveSubObjectListLayout(mFocusView);
					} else {
						mPopupBg.setVisibility(View.INVISIBLE);
					}
					
					if( mDelegate != null ) {
						mDelegate.onFocusObject(this, mFocusView.getObject().GetType(), mFocusView.getObject().GetID());
					}
				} else {
					// Same focus as before: the popup and labels only follow the icon to its new
					// position.
					if( mPopupBg.getVisibility() == View.VISIBLE) {
						moveSubObjectListLayout(mFocusView);
					}
					
					moveDesc(mFocusView);
				}
			} else {
				// Capture mode: focus comes only from mNextFocusView, which onClick sets and
				// clearFocus clears.
				if( mNextFocusView == null ) {
					if( mFocusView != null ) {
						mFocusView.setState(4);
						mFocusView = null;
						mPopupBg.setVisibility(View.INVISIBLE);
						hideDesc();
						
						if( mDelegate != null ) {
							mDelegate.onFocusObject(this, 0, 0);
						}
						
						// A later pass is posted so that calcChildLayout can apply the state 4
						// reset; asking for it inside this pass would not run it.
						mHander.post(new Runnable() {
							@Override
							public void run() {
								requestLayout();
							}
						});
						
					} // if( mFocusView != null ) 
				} else {
					// Same steps as the live focus change, driven by the tapped icon instead of
					// the center test, followed by a posted layout so that state 3 becomes 1.
					if( mNextFocusView != mFocusView ) {
						if( mFocusView != null )
							mFocusView.setState(4);
						
						mFocusView = mNextFocusView;

						mFocusView.setState(3);

						showDesc(mFocusView);
						moveDesc(mFocusView);
							
						if(rebuildSubObjectListLayout(mFocusView)) {
							bringChildToFront(mPopupBg);
							
							mPopupBg.setVisibility(View.VISIBLE);
							Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_blending_show_ani);
							mPopupBg.startAnimation(ani);
							moveSubObjectListLayout(mFocusView);
						} else {
							mPopupBg.setVisibility(View.INVISIBLE);
						}
						
						if( mDelegate != null ) {
							mDelegate.onFocusObject(this, mFocusView.getObject().GetType(), mFocusView.getObject().GetID());
						}

						mHander.post(new Runnable() {
							@Override
							public void run() {
								requestLayout();
							}
						});
						
					} // if( mNextFocusView != mFocusView ) 
				} // else
			}

			return;
		}

		// 실내 모드: 절대 좌표로 배치
		for( int i = count-1;  i>= 0 ; i-- ) {
			View child = getChildAt(i);
			
			if(child.getClass() == ObjectPreviewView.class) {
				View v = (ObjectPreviewView)child;
				LayoutParams layoutParam = v.getLayoutParams();
				int childWidthSpec = MeasureSpec.makeMeasureSpec(layoutParam.width, MeasureSpec.EXACTLY);
				int childHeightSpec = MeasureSpec.makeMeasureSpec(layoutParam.height, MeasureSpec.EXACTLY);

				v.measure(childWidthSpec, childHeightSpec);

				int childWidth = v.getMeasuredWidth();
				int childHeight = v.getMeasuredHeight();

				// 절대 좌표 보정
				int ll = 0;
				int lt = 0;
				
				ll = ((ObjectPreviewView)v).getAbsPosX() - childWidth / 2;
				lt = ((ObjectPreviewView)v).getAbsPosY() - childHeight / 2;

				v.layout(ll, lt, ll + childWidth - 1, lt + childHeight - 1);
				
				// The focused icon keeps state 1 and is laid out again on each pass, with the
				// labels and popup raised above it. In this path the popup has no fade-in.
				if( mFocusView == v ) {
					mFocusView.setState(1);
					showDesc(mFocusView);
					moveDesc(mFocusView);
					bringChildToFront(mHumanDesc);
					bringChildToFront(mBuildingName);
					
					if(rebuildSubObjectListLayout(mFocusView)) {
						bringChildToFront(mPopupBg);
						
						mPopupBg.setVisibility(View.VISIBLE);
						moveSubObjectListLayout(mFocusView);
					} else {
						mPopupBg.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

        }
	}

	/**
	 * Places one sky icon at the renderer's rough screen projection. It returns the squared pixel
	 * distance from the layout center, or -1 when the icon is hidden. Example: layout 800 x 480
	 * and a star at (430, 200) give 30² + 40² = 2500.
	 */
	private int calcSkyLayout(View view)
	{
		int dist = -1;
		int lt = 0 ,ll =0;

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		LayoutParams layoutParam = view.getLayoutParams();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(layoutParam.width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(layoutParam.height, MeasureSpec.EXACTLY);

		view.measure(childWidthSpec, childHeightSpec);

		// Half sizes of the layout and of the child, used for the center distance and to center
		// the child on the projected point.
		int aW = width / 2;
		int childWidth = view.getMeasuredWidth();
		int aW_ = childWidth / 2;
		
		int aH = height / 2;
		int childHeight = view.getMeasuredHeight();
		int aH_ = childHeight / 2;
		
		ObjectPreviewView v = (ObjectPreviewView)view;
		int type = v.getType();
		int subType = v.getSubType();
		if( type == 5 && subType == 1 ) // 별자리
		{
			GLVector3 vec = v.getVector();
			ll = GLRenderer.getInstance().GetRoughX(vec);
			if( ll >= 0 && ll <= getWidth() )
			{
				lt = GLRenderer.getInstance().GetRoughY(vec);
				// The vertical range allowed is a fixed 0 to 400 px, not the layout height; points
				// outside it hide the icon.
				if( lt >= 0 && lt <= 400) {
					dist = (lt - aH) * (lt - aH) + (ll - aW) * (ll - aW) ;

					view.layout(ll - aW_, lt - aH_, ll + aW_, lt + aH_);
					view.setVisibility(View.VISIBLE);
				}
				else {
					view.setVisibility(View.INVISIBLE);
				}
			}
			else {
				view.setVisibility(View.INVISIBLE);
			}
		}
		else {
			// Other sky icons are placed the same way only if they are subtype 2 or type 10; all
			// the rest are hidden.
			if (subType == 2 || type == 10) {

				GLVector3 vec = v.getVector();
				ll = GLRenderer.getInstance().GetRoughX(vec);
				if (ll >= 0 && ll <= getWidth()) {
					lt = GLRenderer.getInstance().GetRoughY(vec);

					if (lt >= 0 && lt <= 400) {
						dist = (lt - aH) * (lt - aH) + (ll - aW) * (ll - aW);

						view.layout(ll - aW_, lt - aH_, ll + aW_, lt + aH_);
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.INVISIBLE);
					}
				} else {
					view.setVisibility(View.INVISIBLE);
				}
			} else
				view.setVisibility(View.INVISIBLE);
		}

		return dist;
	}
	
	/**
	 * Picks the label for the focused icon. A building shows its name below the icon, and a type 4
	 * object shows its description above it. Every other type hides both labels.
	 */
	private void showDesc(ObjectPreviewView owner) {
		HerbObject obj = owner.getObject();
		
		if(obj.GetType() == 1) {
			mHumanDesc.setVisibility(View.INVISIBLE);
			
			IndoorObject io = null;
			
			// Only the first indoor entry is compared: a building whose name equals that entry's
			// name, or is empty, shows no label.
			if(((BuildingObject)obj).getIndoorList().size() != 0)
				io = ((BuildingObject)obj).getIndoorList().get(0);
			
			if(obj.GetName().length() == 0) {
				mBuildingName.setVisibility(View.INVISIBLE);
			} else if(io != null && obj.GetName().equals(io.GetName())) {
				mBuildingName.setVisibility(View.INVISIBLE);
			} else {
				mBuildingName.setText(obj.GetName());
				mBuildingName.setVisibility(View.VISIBLE);
			}
		} else if(obj.GetType() == 4) {
			mBuildingName.setVisibility(View.INVISIBLE);
			
			if(obj.getDesc().length() == 0) {
				mHumanDesc.setVisibility(View.INVISIBLE);
			} else {
				mHumanDesc.setText(obj.getDesc());
				mHumanDesc.setVisibility(View.VISIBLE);
			}
		} else {
			mBuildingName.setVisibility(View.INVISIBLE);
			mHumanDesc.setVisibility(View.INVISIBLE);
		}
	}

	private void hideDesc() {
		mBuildingName.setVisibility(View.INVISIBLE);
		mHumanDesc.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Places whichever labels are visible. The name is left-aligned 3 px below the icon's bottom,
	 * and the description ends exactly at the icon's top. Both are measured EXACTLY from their
	 * layout params, so those params must hold pixel sizes.
	 */
	private void moveDesc(ObjectPreviewView owner) {
		if(mBuildingName.getVisibility() == View.VISIBLE) {
			LayoutParams layoutParam = mBuildingName.getLayoutParams();
			int childWidthSpec = MeasureSpec.makeMeasureSpec(layoutParam.width, MeasureSpec.EXACTLY);
			int childHeightSpec = MeasureSpec.makeMeasureSpec(layoutParam.height, MeasureSpec.EXACTLY);
			
			mBuildingName.measure(childWidthSpec, childHeightSpec);
		
			int childWidth = mBuildingName.getMeasuredWidth();
			int childHeight = mBuildingName.getMeasuredHeight();
			
			int ll = owner.getLeft();
			int lt = owner.getTop() + owner.getHeight() + 3;
			int r = ll + childWidth;
			int b = lt + childHeight;
			
			mBuildingName.layout(ll, lt, r, b);
		}
		
		if(mHumanDesc.getVisibility() == View.VISIBLE) {
			LayoutParams layoutParam = mHumanDesc.getLayoutParams();
			int childWidthSpec = MeasureSpec.makeMeasureSpec(layoutParam.width, MeasureSpec.EXACTLY);
			int childHeightSpec = MeasureSpec.makeMeasureSpec(layoutParam.height, MeasureSpec.EXACTLY);

			mHumanDesc.measure(childWidthSpec, childHeightSpec);

			int childWidth = mHumanDesc.getMeasuredWidth();
			int childHeight = mHumanDesc.getMeasuredHeight();
			
			int ll = owner.getLeft();
			int lt = owner.getTop() - childHeight;
			int r = ll + childWidth;
			int b = lt + childHeight;
			
			mHumanDesc.layout(ll, lt, r, b);
		}
	}
	
	/**
	 * Sets up the popup for a focused building and reports whether it should be shown. It returns
	 * false for non-buildings, for buildings with incomplete indoor data, and in one capture or
	 * indoor case. It sizes the list to n rows plus n-1 margins: three rows of 24dp with 10dp
	 * margins give 3*24 + 2*10 = 92dp.
	 */
	private boolean rebuildSubObjectListLayout(ObjectPreviewView owner) {
		final int ITEM_HEIGHT = (int) (getContext().getResources().getDimension(R.dimen.twenty_four_dp)); 
		final int ITEM_MARGIN = (int) (getContext().getResources().getDimension(R.dimen.ten_dp)); 
		
		HerbObject obj = owner.getObject();
		
		if(obj.GetType() == 1) {
			BuildingObject bobj = (BuildingObject)obj;
			
			if(bobj.IsIndoorComplete() == false) {
				return false;
			} else {
				int indoorCnt = bobj.GetIndoorCount();
				int showCnt;
				
				// No indoor entries: only the create-new button shows, between the second pair of
				// spacer images, and the popup still opens.
				if(indoorCnt == 0) {
					mSnapshotBtn.setVisibility(View.GONE);
					mListDownBtn.setVisibility(View.GONE);
					mListUpBtn.setVisibility(View.GONE);
					mTopDummy1.setVisibility(View.GONE);
					mBottomDummy1.setVisibility(View.GONE);
					mTopDummy2.setVisibility(View.VISIBLE);
					mBottomDummy2.setVisibility(View.VISIBLE);
					mCreateNewBtn.setVisibility(View.VISIBLE);
					mSubObjectListView.setVisibility(View.GONE);
					
					return true;
				} else {
					mCreateNewBtn.setVisibility(View.GONE);
					mSubObjectListView.setVisibility(View.VISIBLE);
				}
				
				showCnt = indoorCnt;
				
				ViewGroup.LayoutParams l = mSubObjectListView.getLayoutParams();
				
				// Live outdoor mode shows at most three rows, with the snapshot button when there
				// are more.
				if(mCapture == false && mIndoorMode == false) {
					if(showCnt == 1) {
						l.height = ITEM_HEIGHT;
						mSnapshotBtn.setVisibility(View.GONE);
						mListDownBtn.setVisibility(View.GONE);
						mListUpBtn.setVisibility(View.GONE);
						mTopDummy1.setVisibility(View.VISIBLE);
						mBottomDummy1.setVisibility(View.VISIBLE);
						mTopDummy2.setVisibility(View.GONE);
						mBottomDummy2.setVisibility(View.GONE);
					} else if(showCnt > 3) {
						int it = 3;
						
						l.height = ITEM_HEIGHT * it + (it - 1) * ITEM_MARGIN;
						
						mSnapshotBtn.setVisibility(View.VISIBLE);
						mListDownBtn.setVisibility(View.GONE);
						mListUpBtn.setVisibility(View.GONE);
						mTopDummy1.setVisibility(View.GONE);
						mBottomDummy1.setVisibility(View.GONE);
						mTopDummy2.setVisibility(View.GONE);
						mBottomDummy2.setVisibility(View.GONE);
					} else {
						l.height = ITEM_HEIGHT * showCnt + (showCnt - 1) * ITEM_MARGIN;
						mSnapshotBtn.setVisibility(View.GONE);
						mListDownBtn.setVisibility(View.GONE);
						mListUpBtn.setVisibility(View.GONE);
						
						// Spacers fill a short popup: one row uses the first pair, two rows use
						// the second pair, and three rows use none.
						if(showCnt == 2) {
							mTopDummy1.setVisibility(View.GONE);
							mBottomDummy1.setVisibility(View.GONE);
							mTopDummy2.setVisibility(View.VISIBLE);
							mBottomDummy2.setVisibility(View.VISIBLE);
						} else {
							mTopDummy1.setVisibility(View.GONE);
							mBottomDummy1.setVisibility(View.GONE);
							mTopDummy2.setVisibility(View.GONE);
							mBottomDummy2.setVisibility(View.GONE);
						}
					}
				} else {
					// 캡처 또는 실내 모드
					if(showCnt == 1) {
						l.height = ITEM_HEIGHT;
						mSnapshotBtn.setVisibility(View.GONE);
						mListDownBtn.setVisibility(View.GONE);
						mListUpBtn.setVisibility(View.GONE);
						mTopDummy1.setVisibility(View.VISIBLE);
						mBottomDummy1.setVisibility(View.VISIBLE);
						mTopDummy2.setVisibility(View.GONE);
						mBottomDummy2.setVisibility(View.GONE);

						// One entry with new-entry rows disabled leaves the adapter with zero
						// rows, so the popup is not shown.
						if(mEnableNewIndoor == false)
							return false;
					} else if(showCnt > 5) {
						int it = 5;
						
						l.height = ITEM_HEIGHT * it + (it - 1) * ITEM_MARGIN;
						
						mSnapshotBtn.setVisibility(View.GONE);
						mListDownBtn.setVisibility(View.VISIBLE);
						mListUpBtn.setVisibility(View.VISIBLE);
						mTopDummy1.setVisibility(View.GONE);
						mBottomDummy1.setVisibility(View.GONE);
						mTopDummy2.setVisibility(View.GONE);
						mBottomDummy2.setVisibility(View.GONE);
					} else {
						l.height = ITEM_HEIGHT * showCnt + (showCnt - 1) * ITEM_MARGIN;
						mSnapshotBtn.setVisibility(View.GONE);
						mListDownBtn.setVisibility(View.GONE);
						mListUpBtn.setVisibility(View.GONE);

						if(showCnt == 2) {
							mTopDummy1.setVisibility(View.GONE);
							mBottomDummy1.setVisibility(View.GONE);
							mTopDummy2.setVisibility(View.VISIBLE);
							mBottomDummy2.setVisibility(View.VISIBLE);
						} else {
							mTopDummy1.setVisibility(View.GONE);
							mBottomDummy1.setVisibility(View.GONE);
							mTopDummy2.setVisibility(View.GONE);
							mBottomDummy2.setVisibility(View.GONE);
						}
					}
				}
				
				// A fresh adapter is created on every focus change, so the list always reflects
				// the building's current indoor list.
				mSubObjectListView.setAdapter(new IndoorListAdapter(getContext(), bobj));
				
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Places the popup to the right of the icon, or to its left when the right side would reach
	 * into mRightMargin. Vertically it is centered on the icon and clamped to the layout. Example:
	 * width 800, margin 96, icon right 600, GAP 10, popup width 200 gives 810 > 704, so left =
	 * icon left - 210.
	 */
	private void moveSubObjectListLayout(ObjectPreviewView owner) {
		int width = getWidth();
		int height = getHeight();
		
		LayoutParams layoutParam = mPopupBg.getLayoutParams();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(layoutParam.width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(layoutParam.height, MeasureSpec.EXACTLY);
		mPopupBg.measure(childWidthSpec, childHeightSpec);
		int childWidth = mPopupBg.getMeasuredWidth();
		int childHeight = mPopupBg.getMeasuredHeight();
		
		int ll;
		int lt;
		int r;
		int b;
		
		if(owner.getRight() + GAP + childWidth > width - mRightMargin) {
			ll = owner.getLeft() - GAP - childWidth;
		} else {
			ll = owner.getRight() + GAP;
		}
		
		lt = owner.getTop() + owner.getHeight() / 2 - childHeight / 2;
		
		if(lt < 0)
			lt = 0;
		else if(lt + childHeight > height)
			lt = height - childHeight;
		
		r = ll + childWidth;
		b = lt + childHeight;
		
		mPopupBg.layout(ll, lt, r, b);
	}
	
	/**
	 * Converts an icon's bearing and vertical angle into screen bounds, smooths its motion, and
	 * applies focus state changes. It returns the horizontal distance of the icon's center from
	 * the screen center when that center falls in the focus box, otherwise -1.
	 */
	private int calcChildLayout(View view) {
		int dis = -1;
		int lt = 0, ll =0;
		int r= 0, b = 0;

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		// 포커스할 수 있는 영역
		int halfWidth = width/2;

		// The focus box is 100 x 100 px around the layout center.
		int focusBoxLeft = width / 2 - FOCUS_AREA_HALF_WIDTH;
		int focusBoxTop = height / 2 - FOCUS_AREA_HALF_WIDTH;
		int focusBoxRight = width / 2 + FOCUS_AREA_HALF_WIDTH;
		int focusBoxBottom = height / 2 + FOCUS_AREA_HALF_WIDTH;

		LayoutParams layoutParam = view.getLayoutParams();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(layoutParam.width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(layoutParam.height, MeasureSpec.EXACTLY);

		view.measure(childWidthSpec, childHeightSpec);
		
		int childWidth = view.getMeasuredWidth();
		
		int childHeight = view.getMeasuredHeight();
		int aH_ = childHeight / 2;
		
		ObjectPreviewView v = (ObjectPreviewView)view;
		
		double bearingValue = v.getAngle();
		double tmpCompass = 0;
		double tmpRoll = 0;

		if (!mUseLocalValue) {
			tmpCompass = UserStatus.getInstance().getCompass();
			tmpRoll = UserStatus.getInstance().getRoll();
		} else {
			tmpCompass = mLocalCompassValue;
			tmpRoll = mLocalRollValue;
		}
		
		// Visible bearing window, wrapped into 0 to 360. With compass 10, left is -20 + 360 = 340
		// and right is 40, so left > right marks the wrapped case.
		double tmpleft = tmpCompass - (CAMERA_VIEW_ANGLE / 2);
		if (tmpleft < 0)
			tmpleft += 360;
		
		double tmpright = tmpCompass + (CAMERA_VIEW_ANGLE / 2);
		if (tmpright > 360)
			tmpright -= 360;

		int type = v.getType();
		// Sky types 10 and 5 are never shown in outdoor layout.
		if( type == 10 ) {
			view.setVisibility(View.INVISIBLE);
		} else if( type == 5 ) {
			view.setVisibility(View.INVISIBLE);
		} else {
			float ObjectTheta = v.getTheta();
			// The icon's vertical angle moves it up from center by one height per 40 degrees, then
			// the roll shifts it the same way. With height 480, theta 10 and roll 5: 240 - 120 =
			// 120, then 120 - 60 = 60, then minus half the icon height.
			int tmpY = (int) (getHeight()/2 - height * (ObjectTheta / (CAMERA_VIEW_ANGLE / 1.5f)));
			lt = tmpY;
			lt -= (tmpRoll / (CAMERA_VIEW_ANGLE / 1.5) * height);
			lt -= childHeight/2;

			boolean inside = false;
			double percent = 0;
			
			// Wrapped window: with left 340 and right 40, bearing 355 gives an offset of 15 and
			// bearing 20 gives 20 + 20 = 40 degrees from the left edge.
			if(tmpleft > tmpright) { 	// 특정 구간에서 양쪽 경계선 중복될 때,
				if(bearingValue < 360 && bearingValue > tmpleft) {
					inside = true;
					percent = bearingValue - tmpleft;
				} else if(bearingValue > 0 && bearingValue < tmpright) {
					inside = true;
					percent = (360 - tmpleft) + bearingValue;
				}
			} else {	// 분리된 경계선일 때,
				// The comparisons are strict, so a bearing exactly on either edge is hidden.
				if(bearingValue > tmpleft && bearingValue < tmpright) {
					inside = true;
					percent = bearingValue - tmpleft;
				}
			}
			
			if(inside) {
				double tmpX = 0;
				// The offset of 0 to 60 degrees maps across the width. halfWidth / 30 uses integer
				// division, so at width 800 it is 13 px per degree, and an offset of 45 gives 400
				// + 15*13 = 595.
				if(percent < CAMERA_VIEW_ANGLE/2) {
					tmpX = halfWidth - ((CAMERA_VIEW_ANGLE/2 - percent) * (halfWidth / (CAMERA_VIEW_ANGLE / 2)));
				} else if(percent > CAMERA_VIEW_ANGLE/2) {
					tmpX = halfWidth + ((percent - CAMERA_VIEW_ANGLE/2) * (halfWidth / (CAMERA_VIEW_ANGLE / 2)));
				} else {
					tmpX = width/2;
				}

				int halfChildWidht = childWidth/2;
				tmpX -= halfChildWidht;
				
				// In live mode a visible icon moves a third of the way to its target on each pass.
				// From 100 toward 160 it goes to 120.
				int preLL = view.getLeft();
				if(mUseLocalValue == false) {
					int gap = ((int)tmpX - preLL)/3;
					if((int)tmpX != preLL && mCapture==false && view.getVisibility()==View.VISIBLE)
						tmpX = preLL + gap;
				}
					
				int preLT = view.getTop();
				int gap = (lt - preLT)/3;
				int curState = ((ObjectPreviewView)view).getState();
				// Icons in state 3 or 4 jump straight to their target. State 4 becomes 0 and the
				// icon goes back to its saved index to restore the distance order. State 3 becomes
				// 1 and the icon is raised to the front.
				if (curState != 1 && curState != 0) {
					ll = (int)tmpX;
					
					if(curState == 4) {
						((ObjectPreviewView)view).setState(0);
						
						removeView(view);
						addView(view,((ObjectPreviewView)view).getIndex());
					} else if(curState == 3) {
						((ObjectPreviewView)view).setState(1);
						bringChildToFront(view);
					}
				} else {
					// States 0 and 1 also smooth the top edge by a third in live mode, unless the
					// icon is hidden or the value has not changed.
					if(mUseLocalValue == false) {
						if( lt != preLT && mCapture==false && 
								view.getVisibility() != View.INVISIBLE ) {
							ll = (int)tmpX;
							lt = preLT + gap;
						} else {
							ll = (int)tmpX;
						}
					} else {
						ll = (int)tmpX;
					}
				}
				
				if( lt < 0 ) 
					lt = 0;
				
				// The focus test uses the icon center after smoothing. Width 800 with the center
				// at x 420, inside the box vertically, returns 20.
				if((tmpX + halfChildWidht) >= focusBoxLeft && (tmpX + halfChildWidht) <= focusBoxRight && 
						(lt + aH_) >= focusBoxTop && (lt + aH_) <= focusBoxBottom) {
					dis = Math.abs(width/2 - (int)(tmpX + halfChildWidht));
				}

				r = ll + childWidth;
				b = lt + childHeight;

				view.layout(ll, lt, r, b);
				view.setVisibility(View.VISIBLE);
				
				// Event icons (type 100) are selected exactly while they are in view.
				if (((ObjectPreviewView) view).getObject().GetType() == 100) {
					view.setSelected(true);
				}
			} else {
				view.setVisibility(View.INVISIBLE);
				
				if (((ObjectPreviewView) view).getObject().GetType() == 100) {
					view.setSelected(false);
				}
			}
		}
		
		return dis;
	}

	/**
	 * In capture mode, touches that no icon consumed are kept by this view. A down followed by an
	 * up clears the pending focus through clearFocus; outside capture, touches go to the default
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			if( mCapture ) {
				mTouched = true;
				
				return true;
			}
		} else if( event.getAction() == MotionEvent.ACTION_MOVE ) {
			if( mCapture ) {
				return true;
			}
        } else if( event.getAction() == MotionEvent.ACTION_UP ) {
			if( mCapture && mTouched ) {
				clearFocus();
				
				return true;
			} else {
				mTouched = false;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Files a new icon by object type without adding it as a child, so rebuildObjectViews must run
	 * before it shows. The index set here is replaced during the rebuild. Types other than those
	 * listed get an icon that is not kept. Always returns true.
	 */
	public boolean addObject(HerbObject obj) {
		View view = createPreviewIcon(obj);
		((ObjectPreviewView) view).setIndex(getChildCount());

		if(obj.GetType()  == 1)
			mBuildingList.add((ObjectPreviewView) view);
		else if( obj.GetType() == 8 )	
			mStatueList.add((ObjectPreviewView) view);
		else if( obj.GetType() == 4 )
			mHumanList.add((ObjectPreviewView) view);
		else if( obj.GetType() == 10 )
			mStarList.add((ObjectPreviewView) view);
		else if( obj.GetType() == 5 )
			mStarList.add((ObjectPreviewView) view);
		else if( obj.GetType() == 100 )
			mEventList.add((ObjectPreviewView) view);
		else if( obj.GetType() == 300 )
			mMasterObject = (ObjectPreviewView)view;
		
		return true;
	}
	
	/**
	 * Indoor variant: the icon keeps an absolute center and is added as a child at once. Its saved
	 * index is its child position at that moment.
	 */
	public boolean addObject(HerbObject obj, int absPosX, int absPosY) {
		View view = createPreviewIcon(obj);
		
		((ObjectPreviewView) view).setAbsPos(absPosX, absPosY);
		((ObjectPreviewView) view).setIndex(getChildCount());

		if(obj.GetType()  == 1)
			mBuildingList.add((ObjectPreviewView) view);
		else if( obj.GetType() == 8 )	
			mStatueList.add((ObjectPreviewView) view);
		else if( obj.GetType() == 4 )
			mHumanList.add((ObjectPreviewView) view);
		else if( obj.GetType() == 10 )
			mStarList.add((ObjectPreviewView) view);
		else if( obj.GetType() == 5 )
			mStarList.add((ObjectPreviewView) view);
		else if( obj.GetType() == 100 )
			mEventList.add((ObjectPreviewView) view);
		else if( obj.GetType() == 300 )
			mMasterObject = (ObjectPreviewView)view;
		
		addView(view);
		
		return true;
	}
	
	/**
	 * Indoor only: hides every icon, drops focus to state 0 and hides the overlays.
	 */
	public void hideAll() {
		if(mIndoorMode) {
			for(int i = getChildCount() - 1; i >= 0;--i) {
				View child = getChildAt(i);
				
				if(child.getClass() == ObjectPreviewView.class)
					child.setVisibility(View.INVISIBLE);
			}
			
			if(mFocusView != null) {
				mFocusView.setState(0);
				
				mFocusView = null;
			}
			
			mPopupBg.setVisibility(View.INVISIBLE);
			hideDesc();
			
			requestLayout();
		}
	}
	
	/**
	 * Adds every object, then rebuilds the children once instead of once per object.
	 */
	public boolean addObjectList(HerbObject[] list) {
		int size = list.length;
		ArrayList<View> viewList = new ArrayList<View>();

		for(int i = 0;i < size;++i)
			addObject(list[i]);

		rebuildObjectViews();
		
		return true;
	}
	
	/**
	 * Adds only the first size entries; size must not exceed list.length or the array access
	 * throws.
	 */
	public boolean addObjectList(HerbObject[] list, int size) {
		ArrayList<View> viewList = new ArrayList<View>();

		for(int i = 0;i < size;++i)
			addObject(list[i]);

		rebuildObjectViews();
		
		return true;
	}
	
	/**
	 * Inflates the layout for the object's type, with the building layout for unknown types. In
	 * indoor mode the background gets alpha 160 of 255. The tag holds the object and this layout
	 * handles its clicks.
	 */
	public View createPreviewIcon(HerbObject obj) {
		ObjectPreviewView view;
		
		if(obj.GetType() == 1)
			view =(ObjectPreviewView)mInflater.inflate(R.layout.preview_object_building_icon, this, false);
		else if( obj.GetType() == 4 )
			view = (ObjectPreviewView)mInflater.inflate(R.layout.preview_object_human_icon, this, false);
		else if( obj.GetType() == 8 )
			view = (ObjectPreviewView)mInflater.inflate(R.layout.preview_object_statue_icon, this, false);
		else if( obj.GetType() == 5 )
			view = (ObjectPreviewView)mInflater.inflate(R.layout.preview_object_star_icon, this, false);
		else if( obj.GetType() == 10 )
			view = (ObjectPreviewView)mInflater.inflate(R.layout.preview_object_star_icon, this, false);
		else if( obj.GetType() == 100 )  // 이벤트
			view = (ObjectPreviewView)mInflater.inflate(R.layout.preview_object_event_icon, this, false);
		else if( obj.GetType() == 300 )
			view = (ObjectPreviewView)mInflater.inflate(R.layout.preview_object_master_icon, this, false);
		else
			view =(ObjectPreviewView)mInflater.inflate(R.layout.preview_object_building_icon, this, false);
		
		if(mIndoorMode) {
			view.getBackground().setAlpha(160);
		}
		
		if(mUseLocalValue) {
			view.setLocalLocation(mLocalLocation);
			view.setObjectWithLocation(obj, mLocalLocation);
		} else {
			view.setObject(obj);
		}
		
		view.setTag(obj);
		view.setOnClickListener(this);
		
		return view;
	}

	/**
	 * Empties every type list and both focus fields, leaving only the hidden overlays as children.
	 */
	public void removeAll() {
		removeAllViews();
		mBuildingList.clear();
		mStatueList.clear();
		mHumanList.clear();
		mStarList.clear();
		mEventList.clear();
		
		mFocusView = null;
		mNextFocusView = null;

		addView(mPopupBg);
		addView(mBuildingName);
		addView(mHumanDesc);
		mPopupBg.setVisibility(View.INVISIBLE);
		mBuildingName.setVisibility(View.INVISIBLE);
		mHumanDesc.setVisibility(View.INVISIBLE);
	}

	/**
	 * Skips the layout while capturing or before UserStatus has a location.
	 */
	public void updateViewLayout() {
		if (mCapture == false && UserStatus.getInstance().getUserLocation() != null) {
			requestLayout();
		}
	}
	
	/**
	 * Entering capture keeps the current focus as the pending one and rebuilds the popup now, so
	 * the capture limits (up to five rows) apply. Leaving capture changes only the flag; the next
	 * live pass goes back to center-based focus.
	 */
	public void setCaptureMode(boolean mode) {
		mCapture = mode;
		
		if(mCapture) {
			mNextFocusView = mFocusView;
			
			if( mFocusView != null ) {
				// 미리생성한다.
				rebuildSubObjectListLayout(mFocusView);
				moveSubObjectListLayout(mFocusView);
			}
		}
	}
	
	public boolean isCaptureMode() {
		return mCapture;
	}
	
	/**
	 * Collects type and ID of each visible icon, leaving out event (100) and master (300) icons,
	 * starting from the topmost child.
	 */
	public ArrayList<ScrapData.ObjectInfo> getVisibleObjectList() {
		int count = getChildCount();
		ArrayList<ScrapData.ObjectInfo> list = new ArrayList<ScrapData.ObjectInfo>();
		
		for( int i = count - 1;  i >= 0 ; i-- ) {
			View child = getChildAt(i);
			
			if(child.getClass() == ObjectPreviewView.class && 
					child.getVisibility() == VISIBLE && 
					((ObjectPreviewView)child).getObject().GetType() != 100 &&
					((ObjectPreviewView)child).getObject().GetType() != 300 )
				list.add(new ScrapData.ObjectInfo( ((ObjectPreviewView)child).getObject().GetType(), ((ObjectPreviewView)child).getObject().GetID()));
		}
		
		return list;
	}

	/**
	 * Only event icons (type 100) have their image rebuilt; other types are ignored.
	 */
	public void updateObjectImage(int type, int id) {
		if( type == 100 ) {
			for( View child : mEventList) {
				if(((ObjectPreviewView)child).getObject().GetID() == id) {
					((ObjectPreviewView)child).createImage();

					return;
				}
			}
		}
	}
	
	/**
	 * Returns right after removing, so the for-each loop never continues over the list it just
	 * changed.
	 */
	public void removeEventObject(int id) {
		for( View child : mEventList) {
			if(((ObjectPreviewView)child).getObject().GetID() == id) {
				mEventList.remove(child);
				removeView(child);
				rebuildObjectViews();
				return;
			}
		}
	}
	
	/**
	 * Detaches the master icon and rebuilds so it is not re-added.
	 */
	public void removeMasterObject() {
		if(mMasterObject != null) {
			removeView(mMasterObject);
			mMasterObject = null;
			rebuildObjectViews();
		}
	}
	
	/**
	 * Outdoors this acts only in capture mode, where it drops the pending focus and lays out
	 * again. Indoors it drops focus and hides the overlays at once.
	 */
	@Override
	public void clearFocus() {
		if( mIndoorMode == false ) {
			if( mCapture ) {
				mNextFocusView = null;
				requestLayout();
			}
		} else {
			if(mFocusView != null) {
				mFocusView.setState(0);
				
				mFocusView = null;
				mPopupBg.setVisibility(View.INVISIBLE);
				hideDesc();
			}
		}
	}
	
	public void setDelegate(CameraPreviewLayoutDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Capture plus sky mode reports the tap straight away. Capture outdoors turns a tap on a
	 * valid, unselected icon into the pending focus. Indoors the first tap focuses an icon and a
	 * second tap reports it. Live outdoor taps are reported directly.
	 */
	@Override
	public void onClick(View v) {
		ObjectPreviewView view = (ObjectPreviewView)v;
		
		HerbObject obj = (HerbObject)view.getTag();
		
		if( mCapture == true ) {
			if( (mObjectFilter & 8) == 8 ) {
				if( mDelegate != null ) {
					// A building with indoor data is reported as type 2 with its first indoor ID;
					// without indoor data it goes to onClickInvalidBuildingObject.
					if(obj.GetType() == 1) {
						if(view.isValid())
							// 유효한 건물과 실내 아이디
							mDelegate.onClickObject(this, 2, ((BuildingObject)obj).GetIndoorID(0), 0);
						else
							// 건물 실내 정보 없는 경우
							mDelegate.onClickInvalidBuildingObject(this, obj.GetID());
					} else {
						mDelegate.onClickObject(this, obj.GetType(), obj.GetID(), 0);
					}
				}
				return;
			} else {
				if( view.isValid() && view.isSelected() == false ) {
					// 포커스가 선택된 대상이 아니라면
					mNextFocusView = view;
					requestLayout();
					return;
				}
			}
		}
		
		if(mIndoorMode) {
			if(mFocusView == view) {
				if( mDelegate != null ) { 
					if(obj.GetType() == 1) {
						if(view.isValid())
							// 유효한 건물과 실내 아이디
							mDelegate.onClickObject(this, 2, ((BuildingObject)obj).GetIndoorID(0), 0);
						else
							// 건물 실내 정보 없는 경우
							mDelegate.onClickInvalidBuildingObject(this, obj.GetID());
					} else {
						mDelegate.onClickObject(this, obj.GetType(), obj.GetID(), 0);
					}
				}
			} else {
				if(mFocusView != null) {
					mFocusView.setState(0);
				}
					
				// The old focus returns to state 0, and the tapped icon gets state 1 and is raised
				// before the indoor layout places its overlays.
				mFocusView = view;
				mFocusView.setState(1);
				bringChildToFront(mFocusView);

				mDelegate.onFocusObject(this, mFocusView.getObject().GetType(), mFocusView.getObject().GetID());
				requestLayout();
			}
		} else {
			if( mDelegate != null ) { 
				if(obj.GetType() == 1) {
					if(view.isValid())
						// 유효한 건물과 실내 아이디
						mDelegate.onClickObject(this, 2, ((BuildingObject)obj).GetIndoorID(0), 0);
					else
						// 건물 실내 정보 없는 경우
						mDelegate.onClickInvalidBuildingObject(this, obj.GetID());
				} else {
					mDelegate.onClickObject(this, obj.GetType(), obj.GetID(), 0);
				}
			}
		}
	}

    /**
     * Handles rows of the indoor list. Tag 0xffff is the new-entry row; any other tag is an index
     * into the focused building's indoor list.
     */
    private final OnClickListener mButtonListener = new OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			int tag = ((Integer)v.getTag()).intValue();
			
			if( mDelegate != null ) {
				if(tag == 0xffff) {	// New 버튼일때
					mDelegate.onClickCreateNewIndoor(CameraPreviewLayout.this, mFocusView.getObject().GetID());
				} else {
					mDelegate.onClickObject(CameraPreviewLayout.this, 2, ((BuildingObject)mFocusView.getObject()).GetIndoorID(tag), 0);
				}
			}
		}
    	
    };
    
    /**
     * Handles the popup's own buttons. The create-new button reports only when the focused object
     * is a building.
     */
    private final OnClickListener mPopupListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if( v == mSnapshotBtn ) {
				if( mDelegate != null ) {
					mDelegate.onClickSnapshotBtn(CameraPreviewLayout.this);
				}
			} else if(v == mCreateNewBtn) {
				if(mFocusView != null && 
						mFocusView.getObject().GetType() == 1)
					mDelegate.onClickCreateNewIndoor(CameraPreviewLayout.this, mFocusView.getObject().GetID());
			}
		}
	};
	
	/**
	 * Feeds the popup list from the focused building. Row p shows indoor entry p + 1, so entry 0
	 * is never listed. When enabled, the last row is the new-entry row.
	 */
	private class IndoorListAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
    	private BuildingObject mObj;

    	public IndoorListAdapter(Context context, BuildingObject obj) {
    		mInflater = LayoutInflater.from(context);
    		mObj = obj;
    	}

    	public int getCount() {
    		// Without the new-entry row, one row fewer is shown. Example: 4 entries give rows for
    		// entries 1 to 3.
    		return mEnableNewIndoor ? mObj.GetIndoorCount() : (mObj.GetIndoorCount() - 1);
    	}

    	public Object getItem(int position) {
    		return position;
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = null;
    		
    		final ArrayList<IndoorObject> list = mObj.getIndoorList();
    		
    		// The new-entry row and the ordinary rows use different layouts, so a recycled view is
    		// reused only when its class matches; otherwise a fresh one is inflated.
    		if(list.size() - 1 == position && mEnableNewIndoor) {
    			if(convertView == null) {
        			v = mInflater.inflate(R.layout.indoorlistitemview_new, null);
        		} else {
        			if(convertView.getClass() != LinearLayout.class) {
        				v = mInflater.inflate(R.layout.indoorlistitemview_new, null);
        			} else {
        				v = convertView;
        			}
        		}
    			
    			TextView text = (TextView)v.findViewById(R.id.IndoorListText);

    			v.setOnClickListener(mButtonListener);
    			text.setText(getResources().getString(R.string.new_ovjet));
        		// 0xffff marks this row for mButtonListener as the new-entry request.
        		v.setTag(new Integer(0xffff));
    		} else {
    			if(convertView == null) {
        			v = mInflater.inflate(R.layout.indoorlistitemview, null);
        		} else {
        			if(convertView.getClass() != Button.class) {
        				v = mInflater.inflate(R.layout.indoorlistitemview, null);
        			} else {
        				v = convertView;
        			}
        		}
        		
        		Button btn = (Button)v;

        		btn.setOnClickListener(mButtonListener);

        		// Row 0 shows indoor entry 1 and tags the button with 1, which mButtonListener
        		// passes to GetIndoorID.
        		btn.setText(list.get(position + 1).GetName());
        		btn.setTag(new Integer(position + 1));
    		}
    		
    		return v;
    	}
    }
}
