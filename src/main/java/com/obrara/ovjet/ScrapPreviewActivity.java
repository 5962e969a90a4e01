/*
 * Displays a saved scrap: the intent's "ScrapFile" name is used to load the scrap data and its
 * snapshot bitmap, and the camera preview layout is set to the stored compass, roll and location
 * in capture mode. Loading then runs as a chain of NetDataManager requests answered through
 * update(). Scrap preview info fills the object icons, zones and filter buttons and requests
 * indoor lists for buildings; those lists trigger a ticker request, whose reply fills the ticker
 * flipper. Flip views and zone buttons hold list indices as Integer tags, which the click handler
 * and the animation listeners share.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Data.ScrapData;
import com.obrara.ovjet.Network.BuildingObject;
import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.IndoorObject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.TickerInfo;
import com.obrara.ovjet.Network.TickerList;
import com.obrara.ovjet.Network.ZoneObject;
import com.obrara.ovjet.UIView.CameraPreviewLayout;
import com.obrara.ovjet.UIView.HerbProgressDialog;

import java.util.ArrayList;

/**
 * Registered as an iObserver of the NetDataManager singleton from onCreate until onDestroy, so
 * network events arrive through update().
 */
public class ScrapPreviewActivity extends Activity implements iObserver {
	private final static String TAG = ScrapPreviewActivity.class.getSimpleName();
	/**
	 * Dialog ids for showDialog and removeDialog; DIALOG_BOX_NONE means no dialog is tracked in
	 * mCurrentMsg.
	 */
	private static final int DIALOG_BOX_NONE = 0;
	private static final int DIALOG_BOX_WAIT = 1;
	
	private CameraPreviewLayout mPreviewLayout;
	/**
	 * Tickers from mTickerList that pass the current filter buttons, rebuilt by resetTicker; the
	 * flip views store indices into this list as tags.
	 */
	private ArrayList<TickerInfo> mVisibleTickerList = new ArrayList<TickerInfo>();
	/**
	 * Zones collected by addObject in scrap order; the zone buttons store indices into this list
	 * as tags.
	 */
	private ArrayList<ZoneObject> mZoneList = new ArrayList<ZoneObject>();
	private int mCurrentMsg = DIALOG_BOX_NONE;
	private Button mMenuPopupBtn, mBuildingFilterBtn, mHumanFilterBtn, mStatueFilterBtn, mCloseBtn;
	private ViewFlipper mFlipper, mZoneFlipper;
	private View mFirstFlipView, mSecondFlipView;
	private TextView mFirstTickerView, mSecondTickerView;
	private TextView mFirstTickerNameView, mSecondTickerNameView;
	private Button mTickerBodyBtn;
	private Button mTickerNameBtn;
	
	private Button mZoneBtn1, mZoneBtn2;
	private ImageView mSnapshotImage;
	private TextView mTitle, mDate;
	private Button mMap;
	private ViewGroup mZoneBg, mFilterMenu;
	
	/**
	 * Scrap loaded in onCreate; when it is null, reqObjectInfo and reqTickerList send nothing.
	 */
	private ScrapData mData;
	/**
	 * Filled by NetDataManager through reqScrapTickerList and read by resetTicker after the ticker
	 * complete event.
	 */
	private TickerList mTickerList;
	private String mScrapFile;

	/**
	 * Only object clicks are handled here; they open ObjectInfoActivity with the clicked type and
	 * id, and the other callbacks do nothing on this screen.
	 */
	private final CameraPreviewLayout.CameraPreviewLayoutDelegate mPreviewIconDelegate = new CameraPreviewLayout.CameraPreviewLayoutDelegate() {
		@Override
		public void onClickPreviewObjecIcon(View v, int objectID) {
		}

		@Override
		public void onClickObject(View v, int type, int id, int subIndex) {
			Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
			intent.putExtra("ObjectType", type);
			intent.putExtra("ObjectID", id);
			startActivity(intent);
		}

		@Override
		public void onFocusObject(View v, int objectID, int objectType) {
		}

		@Override
		public void onClickInvalidBuildingObject(View v, int objectID) {
		}

		@Override
		public void onClickSnapshotBtn(View v) {

		}

		@Override
		public void onClickCreateNewIndoor(View v, int bid) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrap_preview_layout);

		if (savedInstanceState != null) {
			System.exit(0);
		}

		mSnapshotImage = (ImageView) findViewById(R.id.CaptureImage);
		mPreviewLayout = (CameraPreviewLayout) findViewById(R.id.PreviewIconLayout);
		mPreviewLayout.setDelegate(mPreviewIconDelegate);
		mBuildingFilterBtn = (Button) findViewById(R.id.FilterBuildingBtn);
		mHumanFilterBtn = (Button) findViewById(R.id.FilterHumanBtn);
		mStatueFilterBtn = (Button) findViewById(R.id.FilterStatueBtn);
		mMenuPopupBtn = (Button) findViewById(R.id.MenuPopupBtn);
		mFilterMenu = (ViewGroup) findViewById(R.id.FilterMenu);
		mFilterMenu.setVisibility(View.INVISIBLE);
		mCloseBtn = (Button) findViewById(R.id.Close);
		mCloseBtn.setOnClickListener(mButtonListener);
		
		mTitle = (TextView) findViewById(R.id.ScrapTitle);
		mDate = (TextView) findViewById(R.id.ScrapDate);
		
		mMap = (Button) findViewById(R.id.ViewLocation);
		mMap.setOnClickListener(mButtonListener);

		mBuildingFilterBtn.setOnClickListener(mButtonListener);
		// Initial selection only; addObject later resets each filter button according to the
		// object types the scrap contains.
		mBuildingFilterBtn.setSelected(true);
		mHumanFilterBtn.setOnClickListener(mButtonListener);
		mHumanFilterBtn.setSelected(true);
		mStatueFilterBtn.setOnClickListener(mButtonListener);
		mStatueFilterBtn.setSelected(false);
		mMenuPopupBtn.setOnClickListener(mButtonListener);

		mZoneBg = (ViewGroup) findViewById(R.id.ZoneNameBg);
		mFlipper = (ViewFlipper) findViewById(R.id.TickerFlowText);
		mFirstFlipView = findViewById(R.id.FirstFlipView);
		mSecondFlipView = findViewById(R.id.SecondFlipView);
		mFirstTickerView = (TextView) findViewById(R.id.FirstTickerView);
		mSecondTickerView = (TextView) findViewById(R.id.SecondTickerView);
		mFirstTickerNameView = (TextView) findViewById(R.id.FirstTickerNameView);
		mSecondTickerNameView = (TextView) findViewById(R.id.SecondTickerNameView);
		// Only the outgoing animation gets a listener, so the next ticker is written into a view
		// after it has been pushed out and while it is hidden.
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.push_up_out); 
		ani.setAnimationListener(mFlipperAniListener);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		mFlipper.setOutAnimation(ani); 
		mTickerNameBtn = (Button) findViewById(R.id.TickerObjectNameBtn);
		mTickerNameBtn.setOnClickListener(mButtonListener);
		mTickerBodyBtn = (Button) findViewById(R.id.TickerBodyBtn);
		mTickerBodyBtn.setOnClickListener(mButtonListener);

		mZoneFlipper = (ViewFlipper) findViewById(R.id.ZoneFlipper);
		mZoneBtn1 = (Button) findViewById(R.id.ZoneBtn1);
		mZoneBtn1.setOnClickListener(mButtonListener);
		mZoneBtn2 = (Button) findViewById(R.id.ZoneBtn2);
		mZoneBtn2.setOnClickListener(mButtonListener);
		ani = AnimationUtils.loadAnimation(this, R.anim.push_up_out); 
		ani.setAnimationListener(mZoneFlipperAniListener);
		mZoneFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		mZoneFlipper.setOutAnimation(ani);

		mTickerList = new TickerList();

		mScrapFile = getIntent().getStringExtra("ScrapFile");
		
		// The same file name keys both the scrap data and its image.
		mData = ScrapActivity.loadScrap(getApplicationContext(), mScrapFile);
		Bitmap image = ScrapActivity.loadScrapImage(getApplicationContext(), mScrapFile);
		if (mData != null) {
			mSnapshotImage.setImageBitmap(image);

			// The stored compass and roll are truncated to int before being handed to the layout.
			mPreviewLayout.useLocalValue(true);
			mPreviewLayout.setLocalCompassValue((int) mData.compass, (int) mData.roll);
			mPreviewLayout.setLocalLocation(new GeoPoint(mData.latitude, mData.longitude));
			mPreviewLayout.setCaptureMode(true);
			mPreviewLayout.enableNewIndoor(false);
			mTitle.setText(mData.title);
			mDate.setText(mData.dateString);
		}

		// Registration comes before reqObjectInfo so that its completion event reaches update().
		NetDataManager.getInstance().addObserver(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		reqObjectInfo();
	}

	@Override
	protected void onDestroy() {
		// Frees the snapshot bitmap; the cast relies on the drawable having been set through
		// setImageBitmap in onCreate.
		if (mSnapshotImage.getDrawable() != null) {
			((BitmapDrawable) mSnapshotImage.getDrawable()).getBitmap().recycle();
		}
		super.onDestroy();

		NetDataManager.getInstance().removeObserver(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_BOX_WAIT:
			mCurrentMsg = DIALOG_BOX_WAIT;

			setTheme(R.style.transparentDialog);
			dialog = new HerbProgressDialog(this);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Does nothing when no dialog is tracked; otherwise it restores the fullscreen theme for the
	 * wait dialog, removes the dialog and clears the tracked id.
	 */
	private void removeCurrentDialog() {
		if (mCurrentMsg != DIALOG_BOX_NONE) {
			switch (mCurrentMsg) {
			case DIALOG_BOX_WAIT:
				setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
				break;
			}
			removeDialog(mCurrentMsg);
			mCurrentMsg = DIALOG_BOX_NONE;
		}
	}

	/**
	 * Sends the type and id of every scrap object as parallel arrays and shows the wait dialog
	 * until update() gets a complete or fail event. With no data or an empty object list nothing
	 * is sent and no dialog appears.
	 */
	private void reqObjectInfo() {
		int count = mData != null ? mData.objectList.size() : 0;

		if (count != 0) {
			int[] idList = new int[count];
			int[] typeList = new int[count];

			int i = 0;
			for (ScrapData.ObjectInfo info : mData.objectList) {
				idList[i] = info.id;
				typeList[i] = info.type;
				i++;
			}
			NetDataManager.getInstance().reqScrapPreiviewInfo(typeList, idList, count);

			showDialog(DIALOG_BOX_WAIT);
		}
	}

	/**
	 * Builds one request of parallel id and type arrays: each object whose type is not 1 is added
	 * as it is, while each type 1 building adds up to five of its indoor objects in its place. For
	 * example, one building with eight indoor spaces plus two other objects gives 5 + 2 = 7
	 * entries.
	 */
	private void reqTickerList() {
		if (mData == null)
			return;
		int[] idList = new int[200];
		int[] typeList = new int[200];

		int idCount = 0;
		for (ScrapData.ObjectInfo info : mData.objectList) {
			if (info.type == 1) {
				// A building NetDataManager does not know adds nothing to the request.
				HerbObject obj = NetDataManager.getInstance().GetBuildingByID(info.id);
				if (obj != null) {
					ArrayList<IndoorObject> indoorList = ((BuildingObject) obj).getIndoorList();
					int maxCnt = 0;
					HerbObject io;
					for (int j = 0, indoorCnt = indoorList.size(); j < indoorCnt; ++j) {
						io = indoorList.get(j);
						maxCnt++;

						idList[idCount] = io.GetID();
						typeList[idCount] = io.GetType();

						idCount++;
						// The check follows the increment, so the loop stops right after the fifth
						// indoor object.
						if (maxCnt > 4) {
							break;
						}
					}
				}
			} else {
				idList[idCount] = info.id;
				typeList[idCount] = info.type;

				idCount++;
			}
		}
		// Nothing is sent when no entry was collected, so no ticker event follows.
		if (idCount != 0) {
			NetDataManager.getInstance().reqScrapTickerList(idList, typeList, idCount, mTickerList);
		}

	}

	/**
	 * Combines the button states into a bit mask for the preview layout: building 1, human 2,
	 * statue 4; building and statue selected gives 5. The ticker list is then rebuilt with the
	 * same selection.
	 */
	private void changeFilter() {
		int filter = 0;

		if (mBuildingFilterBtn.isSelected()) {
			filter |= 1;
		}

		if (mHumanFilterBtn.isSelected()) {
			filter |= 2;
		}

		if (mStatueFilterBtn.isSelected()) {
			filter |= 4;
		}
		mPreviewLayout.setFilter(filter);

		resetTicker();
	}

	/**
	 * Resolves each scrap object by type code: 1 as a building, whose id also goes into the
	 * returned list, 4 as a human, 8 as a statue, and 3 as a zone added to mZoneList. Resolved
	 * non-zone objects are packed at the front of objList with i counting them, so i is passed as
	 * the real count. Each filter button is selected when its type occurs and disabled when it
	 * does not.
	 */
	private ArrayList<Integer> addObject() {
		HerbObject[] objList = new HerbObject[mData.objectList.size()];
		ArrayList<Integer> bidList = new ArrayList<Integer>();

		int i = 0;
		boolean building = false, statue = false, human = false, zone = false;
		for (ScrapData.ObjectInfo info : mData.objectList) {
			HerbObject obj = null;
			
			if (info.type == 1) {
				obj = NetDataManager.getInstance().GetBuildingByID(info.id);
				bidList.add(info.id);
				building = true;

			} else if (info.type == 4) {
				obj = NetDataManager.getInstance().getHumanByID(info.id);
				human = true;

			} else if (info.type == 8) {
				obj = NetDataManager.getInstance().getStatue(info.id);
				statue = true;
				
			} else if (info.type == 3) {
				zone = true;
				ZoneObject zo = NetDataManager.getInstance().getZone(info.id);
				mZoneList.add(zo);
			}

			if (obj != null) {
				objList[i] = obj;
				i++;
			}
		}
		if (!building) {
			mBuildingFilterBtn.setSelected(false);
			mBuildingFilterBtn.setEnabled(false);
		} else {
			mBuildingFilterBtn.setSelected(true);
		}

		if (!human) {
			mHumanFilterBtn.setSelected(false);
			mHumanFilterBtn.setEnabled(false);
		} else {
			mHumanFilterBtn.setSelected(true);
		}

		if (!statue) {
			mStatueFilterBtn.setSelected(false);
			mStatueFilterBtn.setEnabled(false);
		} else {
			mStatueFilterBtn.setSelected(true);
		}

		if (objList.length != 0) {
			mPreviewLayout.addObjectList(objList, i);
			mPreviewLayout.requestLayout();
		} 
		
		// Without any zone the zone banner is hidden.
		if (zone) {
			initZoneView();
		} else {
			mZoneBg.setVisibility(View.INVISIBLE);
		}

		return bidList;
	}

	/**
	 * Clears both flip views and stops flipping first, so no stale text remains, then keeps
	 * tickers by filter: object type 2 follows the building button, 8 the statue button and 4 the
	 * human button; other types are dropped.
	 */
	private void resetTicker() {
		mVisibleTickerList.clear();
		mFirstTickerView.setText("");
		mSecondTickerView.setText("");
		mFirstTickerNameView.setText("");
		mSecondTickerNameView.setText("");
		mFlipper.stopFlipping();

		int tickerCnt = mTickerList.getTickerCount();
		for (int i = 0; i < tickerCnt; ++i) {
			TickerInfo info = mTickerList.getTicker(i);
			if (info.mObjectType == 2) {
				if (mBuildingFilterBtn.isSelected()) {
					mVisibleTickerList.add(info);
				}
			} else if (info.mObjectType == 8) {
				if (mStatueFilterBtn.isSelected()) {
					mVisibleTickerList.add(info);
				}
			} else if (info.mObjectType == 4) {
				if (mHumanFilterBtn.isSelected()) {
					mVisibleTickerList.add(info);
				}
			}
		}

		tickerCnt = mVisibleTickerList.size();
		// With two or more, the first two entries fill the flip views and flipping starts; the
		// animation listener then advances the hidden view. With one, only the first view is
		// filled and shown without flipping; with none, both stay empty.
		if (tickerCnt >= 2) {
			mFirstTickerView.setText(mVisibleTickerList.get(0).mMsg);
			mFirstFlipView.setTag(new Integer(0));
			mSecondTickerView.setText(mVisibleTickerList.get(1).mMsg);
			mSecondFlipView.setTag(new Integer(1));
			mFirstTickerNameView.setText(mVisibleTickerList.get(0).mObjectName);
			mSecondTickerNameView.setText(mVisibleTickerList.get(1).mObjectName);
			
			mFlipper.startFlipping();
		} else if (tickerCnt == 1) {
			mFirstTickerView.setText(mVisibleTickerList.get(0).mMsg);
			mFirstTickerNameView.setText(mVisibleTickerList.get(0).mObjectName);
			mFirstFlipView.setTag(new Integer(0));
			mFlipper.setDisplayedChild(mFlipper.indexOfChild(mFirstFlipView));
		}
	}
	
	/**
	 * Same scheme as the ticker: two or more zones fill both buttons and start flipping, one zone
	 * fills only the first button, and no zone hides the flipper.
	 */
	private void initZoneView() {
		int zoneCnt = mZoneList.size(); 
		if (zoneCnt >= 2) {
			mZoneBtn1.setText(mZoneList.get(0).GetName());
			mZoneBtn1.setTag(new Integer(0));
			mZoneBtn2.setText(mZoneList.get(1).GetName());
			mZoneBtn2.setTag(new Integer(1));
			
			mZoneFlipper.startFlipping();
		} else if (zoneCnt == 1) {
			mZoneBtn1.setText(mZoneList.get(0).GetName());
			mZoneBtn1.setTag(new Integer(0));
		} else if (zoneCnt == 0) {
			mZoneFlipper.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The hide case makes the filter menu invisible only when its animation ends, so the menu
	 * stays on screen while it animates out.
	 */
	private final class PreviewAnimationlistener implements Animation.AnimationListener {
		protected static final int ANI_TYPE_FILTER_MENU_SHOW = 1;
		protected static final int ANI_TYPE_FILTER_MENU_HIDE = 2;
		
		private int mType;
		private PreviewAnimationlistener(int type) {
			mType = type;
		}
		@Override
		public void onAnimationEnd(Animation ani) {
			if (mType == ANI_TYPE_FILTER_MENU_SHOW) {
				
			} else if (mType == ANI_TYPE_FILTER_MENU_HIDE) {
				mFilterMenu.setVisibility(View.INVISIBLE);
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
	
	/**
	 * Show runs only when the menu is INVISIBLE and makes it VISIBLE before animating; hide runs
	 * only when it is VISIBLE and leaves the change to INVISIBLE to the animation listener.
	 */
	private void showMenu(boolean isShow) {
		if (isShow) {
			if (mFilterMenu.getVisibility() == View.INVISIBLE) {
				Animation ani  = AnimationUtils.loadAnimation(this, R.anim.filtermenu_show_ani);
				ani.setAnimationListener(new PreviewAnimationlistener(PreviewAnimationlistener.ANI_TYPE_FILTER_MENU_SHOW));
				mFilterMenu.setVisibility(View.VISIBLE);
				mFilterMenu.startAnimation(ani);
			}
		} else {
			if (mFilterMenu.getVisibility() == View.VISIBLE) {
				Animation ani  = AnimationUtils.loadAnimation(this, R.anim.filtermenu_hide_ani);
				ani.setAnimationListener(new PreviewAnimationlistener(PreviewAnimationlistener.ANI_TYPE_FILTER_MENU_HIDE));
				mFilterMenu.startAnimation(ani);
			}
		}
	}

	/**
	 * One click handler for all buttons, dispatched by identity. The menu button toggles its
	 * selected state along with the menu, and each filter button toggles its own selection and
	 * reapplies the filter.
	 */
	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mMenuPopupBtn) {
				if (mMenuPopupBtn.isSelected()) {
					showMenu(false);
					mMenuPopupBtn.setSelected(false);
				} else {
					showMenu(true);
					mMenuPopupBtn.setSelected(true);
				}
			} else if (v == mBuildingFilterBtn) {
				mBuildingFilterBtn.setSelected(!mBuildingFilterBtn.isSelected());
				changeFilter();
			} else if (v == mHumanFilterBtn) {
				mHumanFilterBtn.setSelected(!mHumanFilterBtn.isSelected());
				changeFilter();
			} else if (v == mStatueFilterBtn) {
				mStatueFilterBtn.setSelected(!mStatueFilterBtn.isSelected());
				changeFilter();
			} else if (v == mTickerBodyBtn) {
				if (mVisibleTickerList.size() != 0) {
					Intent i = new Intent(getApplicationContext(), TickerListActivity.class);
					// The whole filtered list goes to TickerListActivity as one Serializable
					// extra.
					i.putExtra("TickerList", mVisibleTickerList);
					startActivity(i);
				}
			} else if (v == mTickerNameBtn) {
				if (mVisibleTickerList.size() != 0) {
					// The tag of the view now shown is its index into mVisibleTickerList, so the
					// name opens the object of the ticker on screen.
					View current = mFlipper.getCurrentView();
					int idx = ((Integer) current.getTag()).intValue();
					
					TickerInfo info = mVisibleTickerList.get(idx);
					Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
					intent.putExtra("ObjectType", info.mObjectType);
					intent.putExtra("ObjectID", info.mObjectId);
					startActivity(intent);
				}
			} else if (v == mZoneBtn1) {
				if (mZoneList.size() != 0) {
					// The button's tag is its index into mZoneList; zones are opened with object
					// type 3.
					int idx = ((Integer) mZoneBtn1.getTag()).intValue();
					
					ZoneObject obj = mZoneList.get(idx);
					Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
					intent.putExtra("ObjectType", 3);
					intent.putExtra("ObjectID", obj.GetID());
					startActivity(intent);
				}
			} else if (v == mZoneBtn2) {
				if (mZoneList.size() != 0) {
					int idx = ((Integer) mZoneBtn2.getTag()).intValue();
					
					ZoneObject obj = mZoneList.get(idx);
					Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
					intent.putExtra("ObjectType", 3);
					intent.putExtra("ObjectID", obj.GetID());
					startActivity(intent);
				}
			} else if (v == mCloseBtn) {
				finish();
			} else if (v == mMap) {
				// Opens the map at the scrap's stored position under the scrap title.
				Intent intent = new Intent(getApplicationContext(), ServiceMapActivity.class);
				intent.putExtra("JustShowPosition", true);
				intent.putExtra("Latitude", mData.latitude);
				intent.putExtra("Longitude", mData.longitude);
				intent.putExtra("MapServiceTitleName", mData.title);
				startActivity(intent);
			}
		}
	};

	/**
	 * When a zone button has been pushed out, writes the zone after the one now shown into the
	 * hidden button, wrapping by modulo; with 3 zones and index 2 showing, the hidden button gets
	 * index 0. Count and names here come from NetDataManager's preview zone list.
	 */
	private final Animation.AnimationListener mZoneFlipperAniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			int zoneCnt = NetDataManager.getInstance().getPreviewZoneCount();
			// With two or fewer zones nothing is rotated.
			if (zoneCnt > 2) {
				ArrayList<ZoneObject> list = NetDataManager.getInstance().getPreviewZoneList();
				
				if (mZoneFlipper.getCurrentView() == mZoneBtn1) {
					int idx = ((Integer) mZoneBtn1.getTag()).intValue();
					idx = (idx + 1) % zoneCnt;
					mZoneBtn2.setText(list.get(idx).GetName());
					mZoneBtn2.setTag(new Integer(idx));
				} else {
					int idx = ((Integer) mZoneBtn2.getTag()).intValue();
					idx = (idx + 1) % zoneCnt;
					mZoneBtn1.setText(list.get(idx).GetName());
					mZoneBtn1.setTag(new Integer(idx));
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
	}
	};
	
	/**
	 * Same rotation for tickers: when the out animation ends, the hidden flip view gets the entry
	 * after the one now shown, modulo the visible count; with 4 tickers and index 3 showing, it
	 * gets index 0. With two or fewer, the two views already hold every entry.
	 */
	private final Animation.AnimationListener mFlipperAniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			int tickerCnt = mVisibleTickerList.size();
			if (tickerCnt > 2) {
				if (mFlipper.getCurrentView() == mFirstFlipView) {
					int idx = ((Integer) mFirstFlipView.getTag()).intValue();
					idx = (idx + 1) % tickerCnt;
					mSecondTickerView.setText(mVisibleTickerList.get(idx).mMsg);
					mSecondFlipView.setTag(new Integer(idx));
					mSecondTickerNameView.setText(mVisibleTickerList.get(idx).mObjectName);
				} else {
					int idx = ((Integer) mSecondFlipView.getTag()).intValue();
					idx = (idx + 1) % tickerCnt;
					mFirstTickerView.setText(mVisibleTickerList.get(idx).mMsg);
					mFirstFlipView.setTag(new Integer(idx));
					mFirstTickerNameView.setText(mVisibleTickerList.get(idx).mObjectName);
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	@Override
	public void update(iSubject subject) {
		String event = subject.getState();
		if (event == "NETWORK_S_SCRAP_PREIVEW_COMPLETE") {
			SmartLog.getInstance().i(TAG, "Scrap Preview info complete.");

			ArrayList<Integer> idList = addObject();
			// Unboxes the building ids for the indoor-space request; with no buildings the request
			// is still sent with count 0.
			int[] list = new int[idList.size()];
			int count = 0;
			for (Integer i : idList) {
				list[count] = i.intValue();
				count++;
			}
			
			NetDataManager.getInstance().reqIndoorSpaceList(list, count);

			// The wait dialog closes once the indoor request is sent, not when it completes.
			removeCurrentDialog();
		} else if (event == "NETWORK_S_SCRAP_PREIVEW_FAIL") {
			removeCurrentDialog();
		} else if (event == "NETWORK_S_INDOOR_LIST_COMPLETE") {
			reqTickerList();
		} else if (event == "NETWORK_S_INDOOR_LIST_FAIL") {
			
		} else if (event == "NETWORK_S_SCRAP_TICKER_INFO_COMPLETE") {
			resetTicker();
		}
	}

}
