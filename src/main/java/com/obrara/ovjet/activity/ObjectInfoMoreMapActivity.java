/*
 * Shows a detail screen for one object or user passed in through the launching Intent: a header
 * with its name and an optional category icon, a sliding info panel with menu, service list and
 * edit/report buttons, a bottom button bar, and, for ordinary non-star objects, a map marking its
 * position. onCreate first reads the Intent into mObjInfo and the type flags. Map setup, widget
 * setup, button labels and menu routing then branch on mType, mIsStar and mIsItMine. Follow,
 * unfollow, block and unblock requests go out through NetworkManager with mNetworkListener as the
 * callback. Its success events relabel the right button through updateRelation, or flip the block
 * state and broadcast it.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.ClickAction;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.ObjectService;
import com.obrara.ovjet.data.RelationInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.RelationParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.LinkUtil;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.util.bitmap.BitmapUtils;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.DetailImageLayout;
import com.obrara.ovjet.widget.DownloadImageView;
import com.obrara.ovjet.widget.FTextView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.SlideMoreInfoView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends BaseMapActivity, which, directly or through its ancestors, supplies showIndicator,
 * hideIndicator, showLoginDialog, goMainHomeActivity, needRelationReceiver and the
 * onRelationChanged hook used below.
 */
public class ObjectInfoMoreMapActivity extends BaseMapActivity {

	public static final String TAG = ObjectInfoMoreMapActivity.class.getSimpleName();

	/**
	 * Intent extra keys. The same keys are reused when mObjInfo is forwarded to other screens and
	 * when the service editor returns its edited list to onActivityResult.
	 */
	public static final String EXTRA_OBJ_DATA = "ExtraObjData";
    public static final String EXTRA_VISIT_LIST = "ExtraVisitList";
	public static final String EXTRA_SERVICE_LIST = "ExtraServiceList";
	

    /**
     * Values stored in mType. loadIntentData picks one from the object's kind, and the map, bottom
     * bar, menu and relation label all branch on it.
     */
    public static int TYPE_NOMAL_OBJECT = 0;
    public static int TYPE_USER_OBJECT = 1;
	
	private int mType;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult reacts to TAG, SERVICE_EDIT and
	 * TAGIN when the result is OK, and to PERSONAL_INFO only when the result code is 30.
	 */
	private static final int REQ_CODE_ACTIVITY_TAG = 1;
	private static final int REQ_CODE_ACTIVITY_SERVICE_EDIT = 2;
	private static final int REQ_CODE_ACTIVITY_TAGIN = 3;
	private static final int ACTIVITY_REPORT = 4;
	private static final int REQ_CODE_ACTIVITY_PERSONAL_INFO = 5;
	
	private HeaderView mHeader;
	
	private MapView mMapView;
	
	private DetailImageLayout mDetailImageLayout;
	private SlideMoreInfoView mMoreInfoSlideView;

	private ViewGroup mBtnBar;
	private ViewGroup mBottomBtnLeft;
	private ViewGroup mBottomBtnCenter;
	private ViewGroup mBottomBtnRight;
	
	private ObjectItemizedOverlay mOverlay;

	/**
	 * Position of an ordinary non-star object in microdegrees. It stays null for users and star
	 * objects, whose map is hidden, and becomes 0,0 when either coordinate is zero.
	 */
	private GeoPoint mLocation = null;
	/**
	 * Overlay items keyed by the object's string id, filled as createItem builds each item.
	 */
	private HashMap<String, ObjectOverlayItem> mItemList = new HashMap<String, ObjectOverlayItem>();

	/**
	 * Backing list for ObjectItemizedOverlay. The overlay's size and createItem both read it, so
	 * populate sees whatever it holds at that moment.
	 */
	private ArrayList<BaseObject> mObjectList = new ArrayList<BaseObject>();

	/**
	 * When set, the next focus change to an item is swallowed once instead of reaching mListener.
	 * The overlay's focus listener clears it.
	 */
	private boolean mPassFocus = false;

	private int mDrawCount = 0;

	private GeoPoint mMapCenter = null;
	private int mZoomLevel = 0;

	/**
	 * Receives object taps from the overlay's focus listener. A null argument means focus was
	 * cleared.
	 */
	private ObjectMoreMapActivityListener mListener;

	public interface ObjectMoreMapActivityListener {
		public void onObjectClick(BaseObject obj);
	}

	/**
	 * mIsItMine is true when the shown user is the signed-in user. It hides the bottom bar and
	 * switches the menu mapping. mIsBolckUser is another user's block state as received in the
	 * Intent; initWidgets reads it once to set the panel's block button, and later changes live in
	 * mObjInfo.mIsBlock.
	 */
	private boolean mIsItMine = false;
	private boolean mIsBolckUser = false;

	private ObjectBriefInfo mObjInfo = null;
	/**
	 * Built at the end of loadIntentData with "user" or "object" and the id. The follow and
	 * unfollow requests share it.
	 */
	private RelationParser mRelationParser;
	
	private ArrayList<ObjectBriefInfo> mVisitObjs = null; 
	private ArrayList<ObjectService> mServiceList = null;

	/**
	 * A star object is handled like an ordinary one except that the map stays hidden, the panel is
	 * not hidden after setup, and menu slot 3 does nothing. mHasEvent is set when the object
	 * carries at least one event.
	 */
	private boolean mIsStar = false;
	private boolean mHasEvent = false;
	
	/**
	 * Callback for the category icon download started by setHeaderTitleWithCategoryImg(String). On
	 * the completion event it decodes the file at info.localPath, scales it to a 30dp square and
	 * shows it in the header beside the name. That request sets decoding to false, so the bitmap
	 * is read from the local file here, whereas ObjectOverlayItem asks for decoding and reads
	 * info.bitmap.
	 */
	private ImageDownloadManager.ImageDownloadManagerListener mCateImgListener = new ImageDownloadManager.ImageDownloadManagerListener() {
		@Override
		public void onImageDownloadComplete(String ID, ImageDownloadManager.ImageInfo info) {
			if (ID == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE") {
				int size = DensityUtil.densityToPixel(getResources(), 30);
				float density = getResources().getDisplayMetrics().density;
				Bitmap btm = BitmapFactory.decodeFile(info.localPath);
				btm = BitmapUtils.resizeBitmap(btm, size, size);
				Drawable drawable = new BitmapDrawable(btm);

				mHeader.setTitle(mObjInfo.getVisualName(), drawable, size, density);
			}
		}
	};
	
	/**
	 * Read by UserPositionOverlay, which draws nothing while this is null.
	 */
	private GeoPoint mUserLocation;
	private GeoPoint mNewLoc;
	private GeoPoint mFirstLoc;
	
	/**
	 * The right header button goes to the home screen; the left one just closes this screen.
	 */
	private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {
		
		@Override
		public void onRightButtonClick(HeaderView header) {
	           goMainHomeActivity();
		}
		
		@Override
		public void onLeftButtonClick(HeaderView header) {
			finish();
		}
	};
	
	/**
	 * Routes the three bottom buttons by view id. setBotBtnViewSetate attaches this one listener
	 * to all three.
	 */
	View.OnClickListener mBotBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.BotLeftBtn:
					botLeftBtnClick();
					break;
	
				case R.id.BotCenterBtn:
					botCenterBtnClick();
					break;
					
				case R.id.BotRightBtn:
					botRightBtnClick();
					break;
	
				default:
					break;
			}
		}
	};

	/**
	 * Handles the result events of the req* methods. Every branch first hides the indicator that
	 * the request method showed. Follow and unfollow successes rerun updateRelation so the right
	 * button's label follows mObjInfo.mRelation. Block and unblock successes update the panel and
	 * mObjInfo.mIsBlock and broadcast the change. Failures only show a toast.
	 */
	private NetworkEventListener mNetworkListener = new NetworkEventListener() {

		@Override
		public void onNetworkEvent(String event, int param1, DataParser parser) {
			if ("FollowObjectSuccess" == event) {
				hideIndicator();
				updateRelation();
			} else if ("FollowObjectFail" == event) {
				hideIndicator();
				ToastManager.getInstance().show(R.string.object_info_follow_network_fail);

			} else if ("UnfollowObjectSuccess" == event) {
				hideIndicator();
				updateRelation();
			} else if ("UnfollowObjectFail" == event) {
				hideIndicator();
				ToastManager.getInstance().show(R.string.object_info_unfollow_network_fail);

			} else if ("FollowUserSuccess" == event) {
				hideIndicator();
				updateRelation();
			} else if ("FollowUserFail" == event) {
				hideIndicator();
				ToastManager.getInstance().show(R.string.object_info_follow_user_fail);

			} else if ("UnfollowUserSuccess" == event) {
				hideIndicator();
				updateRelation();
				ToastManager.getInstance().show(R.string.object_info_unfollow_user_success);
			} else if ("UnfollowUserFail" == event) {
				hideIndicator();
				ToastManager.getInstance().show(R.string.object_info_unfollow_user_fail);

			} else if ("BlockUserSuccess" == event) {
				// Setting mIsBlock here makes later taps on the left and right buttons show the
				// blocked toast instead of opening the talk room or sending a follow request.
				hideIndicator();
				ToastManager.getInstance().show(getString(R.string.object_info_block_success, mObjInfo.getVisualName()));
				mMoreInfoSlideView.changeBlockState(true);
				mObjInfo.mIsBlock = true;
				broadcastBlockAction(true);
			} else if ("BlockUserFail" == event) {
				hideIndicator();
				ToastManager.getInstance().show(R.string.object_info_block_fail, 0);

			} else if ("UnblockUserSuccess" == event) {
				hideIndicator();
				ToastManager.getInstance().show(getString(R.string.object_info_unblock_success, mObjInfo.getVisualName()));
				mMoreInfoSlideView.changeBlockState(false);
				mObjInfo.mIsBlock = false;
				broadcastBlockAction(false);
			} else if ("UnblockUserFail" == event) {
				hideIndicator();
				ToastManager.getInstance().show(R.string.object_info_unblock_fail);
			}
		}

		@Override
		public void onProgress(DataParser parser, int progress) {
		}
	};

	/**
	 * Maps the panel's five menu slots to screens. What a slot id means depends on mType and on
	 * mIsStar or mIsItMine, so the panel's labels and this table must agree. Slot 3, for example,
	 * opens the detail screen for an ordinary object, does nothing for a star object or one's own
	 * profile, and opens the stamp list for another user.
	 */
	SlideMoreInfoView.InfoClickListener mMenuClickListener = new SlideMoreInfoView.InfoClickListener() {

		@Override
		public void onMenuClick(int convitemid) {
			if (TYPE_NOMAL_OBJECT == mType) {
				if (mIsStar) {
					if (convitemid == R.id.MoreMenuBtn1) {
						startRelationListActivity(RelationListActivity.SUB_TYPE_FOLLOW_DATA);
					} else if (convitemid == R.id.MoreMenuBtn2) {
						startEventInfoActivity();
					} else if (convitemid == R.id.MoreMenuBtn4) {
		                searchFromWeb();
					} else if (convitemid == R.id.MoreMenuBtn5) {
						startTagInfoActivity();
					}
				} else {
					if (convitemid == R.id.MoreMenuBtn1) {
						startRelationListActivity(RelationListActivity.SUB_TYPE_FOLLOW_DATA);
					} else if (convitemid == R.id.MoreMenuBtn2) {
						startEventInfoActivity();
					} else if (convitemid == R.id.MoreMenuBtn3) {
						startDetailInfoActivity();
					} else if (convitemid == R.id.MoreMenuBtn4) {
		                searchFromWeb();
					} else if (convitemid == R.id.MoreMenuBtn5) {
						startTagInfoActivity();
					}
				}
			} else if (TYPE_USER_OBJECT == mType) {
				// On one's own profile, slot 5 opens one's own stamp list. Another user's stamp
				// list sits on slot 3 instead, and slot 5 does nothing there.
				if (mIsItMine) {
					if (convitemid == R.id.MoreMenuBtn1) {
						startRelationListActivity(RelationListActivity.SUB_TYPE_FOLLOW_DATA);
					} else if (convitemid == R.id.MoreMenuBtn2) {
						startRelationListActivity(RelationListActivity.SUB_TYPE_FRIEND_DATA);
					} else if (convitemid == R.id.MoreMenuBtn3) {
						// no action on the third menu for one's own profile
					} else if (convitemid == R.id.MoreMenuBtn4) {
						startTagInfoActivity();
					} else if (convitemid == R.id.MoreMenuBtn5) {
						startStampListActivity(true);
					}
				} else {
					if (convitemid == R.id.MoreMenuBtn1) {
						startRelationListActivity(RelationListActivity.SUB_TYPE_FOLLOW_DATA);
					} else if (convitemid == R.id.MoreMenuBtn2) {
						startRelationListActivity(RelationListActivity.SUB_TYPE_FRIEND_DATA);
					} else if (convitemid == R.id.MoreMenuBtn3) {
						startStampListActivity(false);
					} else if (convitemid == R.id.MoreMenuBtn4) {
						startTagInfoActivity();
					}
				}
			}
		}

		@Override
		public void onHomepageBtnClick(String text) {
			goHomepage(text);
		}
	};

	/**
	 * Tapping an image in the panel shows it full size in mDetailImageLayout. The indicator stays
	 * up until mImgDownloadCompListener reports that the download finished.
	 */
	private SlideMoreInfoView.InfoImageClickListener mInfoImageListener = new SlideMoreInfoView.InfoImageClickListener() {

		@Override
		public void onInfoImageClickListener(View v, String url) {
			if (mDetailImageLayout != null) {
				mDetailImageLayout.setVisibility(View.VISIBLE);
				mDetailImageLayout.setImageUrl(url, mImgDownloadCompListener);
				showIndicator();
			}
		}
	};

	DownloadImageView.DownloadCompleteListener mImgDownloadCompListener = new DownloadImageView.DownloadCompleteListener() {

		@Override
		public void onDownloadComplete() {
			hideIndicator();
		}
	};

	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.object_info_more_activity_layout);

		// Order matters: loadIntentData sets mType, mIsStar and mLocation, which initMapView
		// reads. It may also call finish() when the object is missing or of an unknown kind.
		loadIntentData();
		initMapView();
		// Once loadIntentData has finished the activity, widget setup is skipped, because
		// initWidgets and updateRelation dereference mObjInfo and the bottom buttons.
		if (isFinishing()) {
			return;
		}
		initWidgets();
		
		needRelationReceiver();
		// Labels the right button from the relation carried in the Intent. This runs after
		// initWidgets, so it overrides the label set in setBotBtnViewSetate.
		updateRelation();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics screen tracking is paired start and stop with the activity's visible lifetime.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the requests registered with mNetworkListener, then removes the map's overlays
		// and child views before the superclass teardown.
		NetworkManager.getInstance().cancelRequest(mNetworkListener);
		mMapView.getOverlays().clear();
		mMapView.removeAllViews();
		
		super.onDestroy();
	}

	/**
	 * Reads the object, visit list and service list from the Intent and derives mType, mIsItMine,
	 * mIsBolckUser, mIsStar, mHasEvent and mLocation. A null object finishes and returns at once.
	 * An object that is neither a user nor an object also finishes, but it still reaches the
	 * parser creation below.
	 */
	private void loadIntentData() {
		Intent getintent = getIntent();
		mObjInfo = getintent.getParcelableExtra(EXTRA_OBJ_DATA);
        mVisitObjs = getintent.getParcelableArrayListExtra(EXTRA_VISIT_LIST);
        mServiceList = getintent.getParcelableArrayListExtra(EXTRA_SERVICE_LIST);
        
        String strObjType = "object";
		if (null != mObjInfo) {
			if (mObjInfo.isUserType()) {
				mType = TYPE_USER_OBJECT;
				strObjType = "user";
				
				if (UserInfo.getInstance().isItMe(mObjInfo.mId)) {
					mIsItMine = true;
				} else {
					if (mObjInfo.mIsBlock) {
						mIsBolckUser = true;
					}
				}
				
			} else if (mObjInfo.isObjectType()) {
				mType = TYPE_NOMAL_OBJECT;
				
				// A star object skips the location entirely, so mLocation stays null and the map
				// stays hidden.
				if (mObjInfo.isStar()) {
					mIsStar = mObjInfo.isStar();
				} else {
					// The coordinates are in degrees while GeoPoint takes microdegrees; for
					// example, a latitude of 37.5 becomes 37500000. A zero in either coordinate
					// maps to 0,0, but mLocation is still non-null, so the map is centred there.
					float lat = mObjInfo.mLat;
					float lon = mObjInfo.mLong;
					if (lat != 0 && lon != 0) {
						mLocation = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
					} else {
						mLocation = new GeoPoint(0, 0);
					}
				}
				
				if (null != mObjInfo.mEvents && 0 < mObjInfo.mEvents.size()) {
					mHasEvent = true;
				}
			} else {
				finish();
			}
		} else {
			finish();
			return;
		}
		
		// strObjType stays "object" both for the object branch and for the unknown-kind branch.
		mRelationParser = new RelationParser(strObjType, mObjInfo.mId);
	}
	
	/**
	 * Shows the name in the header with a bundled drawable sized to a 30dp square.
	 */
	private void setHeaderTitleWithCategoryImg(int id) {
		int size = DensityUtil.densityToPixel(getResources(), 30);
		float density = getResources().getDisplayMetrics().density;
		mHeader.setTitle(mObjInfo.getVisualName(), getResources().getDrawable(id), size, density);
	}
	
	/**
	 * Starts an asynchronous download of the category icon, uncached. mCateImgListener updates the
	 * header later, so until then the header keeps whatever title it had.
	 */
	private void setHeaderTitleWithCategoryImg(String url) {
		DensityUtil.pixelToDp(getResources(), 45);
		
		ImageDownloadManager.ImageInfo info = new ImageDownloadManager.ImageInfo();
		info.imageSize = 2;
		info.imageURL = url;
		info.deleteAfterDecoding = false;
		info.caching = false;
		info.decoding = false;
		info.listener = mCateImgListener;
		ImageDownloadManager.getInstance().ReqDownload(info);
	}

	/**
	 * The map is shown only for an ordinary non-star object. Overlays draw in list order, so the
	 * item marker added second is drawn over the user marker.
	 */
	private void initMapView() {
        mMapView = (MapView) findViewById(R.id.MapView);
        
        if (TYPE_NOMAL_OBJECT != mType || mIsStar) {
            mMapView.setVisibility(View.GONE);
        } else {
            mMapView.setVisibility(View.VISIBLE);
            mMapView.setClickable(true);
            
            mOverlay = new ObjectItemizedOverlay(null);
            mMapView.getOverlays().add(new UserPositionOverlay());
            mMapView.getOverlays().add(new ItemPositionOverlay());
            
            // Touching the map hides the slide panel. Returning false lets the map still handle
            // the same gesture.
            mMapView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (null != mMoreInfoSlideView) {
							mMoreInfoSlideView.hide();
						}
					}
					return false;
				}
			});
            
            // mLocation is null on this branch only when loadIntentData is finishing. The map is
            // centred one step below maximum zoom, and the admin toast shows the raw microdegree
            // pair.
            if (null != mLocation) {
            	mMapView.getController().setCenter(mLocation);
                mMapView.getController().setZoom(mMapView.getMaxZoomLevel() - 1);
                
                ToastManager.getInstance().showAdminToast(mLocation.getLatitudeE6() + ", " + mLocation.getLongitudeE6(), Toast.LENGTH_LONG);
            }
        }
	}

	/**
	 * Binds the header, the image layout and the slide panel, fills the panel from mObjInfo and
	 * the service list, and then sets the header title.
	 */
	private void initWidgets() {
		mHeader = (HeaderView)findViewById(R.id.Header);

		mDetailImageLayout = (DetailImageLayout) findViewById(R.id.DetailImgView);

		mMoreInfoSlideView = (SlideMoreInfoView) findViewById(R.id.MoreInfoView);
		mMoreInfoSlideView.setOnInfoClickListener(mMenuClickListener);
		mMoreInfoSlideView.setOnInfoImageClickListener(mInfoImageListener);
		mMoreInfoSlideView.setSlideViewClickListener(mInfoBottomListener);

		if (null != mObjInfo) {
			mMoreInfoSlideView.setObjectInfoData(mObjInfo);
			changeServiceListView();
			
			// For a star object this bundled icon stays up until the download below completes.
			// When there is no category image URL, the else branch resets the title to the plain
			// name.
			if (mObjInfo.isStar()) {
				setHeaderTitleWithCategoryImg(R.drawable.category_icon_58);
			}
			if ((null != mObjInfo.category_image) && (0 < mObjInfo.category_image.length())) {
				setHeaderTitleWithCategoryImg(mObjInfo.category_image);
			} else {
				mHeader.setTitle(mObjInfo.getVisualName());
			}
		}

		// For an ordinary map object, the panel is hidden 800 ms after setup; postDelayed on the
		// view runs the hide on the UI thread.
		if ((TYPE_NOMAL_OBJECT == mType) && !mIsStar) {
			mMoreInfoSlideView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mMoreInfoSlideView.hide();
				}
			}, 800);
		} else if (TYPE_USER_OBJECT == mType) {
			// Users get their block button state from the Intent's block flag. One's own profile
			// always passes false, because mIsBolckUser is never set for it.
			if (mIsBolckUser) {
				mMoreInfoSlideView.changeBlockState(true);
			} else {
				mMoreInfoSlideView.changeBlockState(false);
			}
		}
		

		setBotBtnViewSetate();
		setServiceList();
	}

	private void setServiceList() {
	}
	
	/**
	 * Looks up the bar and its three buttons and wires them to mBotBtnListener. One's own profile
	 * hides the whole bar. An object hides the centre button and relabels left as tag-in and right
	 * as follow. A user keeps the layout's labels until updateRelation rewrites the right one.
	 */
	private void setBotBtnViewSetate() {
		mBtnBar = (ViewGroup)findViewById(R.id.BtnBar);
		mBottomBtnLeft = (ViewGroup)findViewById(R.id.BotLeftBtn);
		mBottomBtnCenter = (ViewGroup)findViewById(R.id.BotCenterBtn);
		mBottomBtnRight = (ViewGroup)findViewById(R.id.BotRightBtn);

		mBottomBtnLeft.setOnClickListener(mBotBtnListener);
		mBottomBtnCenter.setOnClickListener(mBotBtnListener);
		mBottomBtnRight.setOnClickListener(mBotBtnListener);
		
		if (mIsItMine) {
			mBtnBar.setVisibility(View.GONE);
		} else {
			if (mObjInfo.isObjectType()) {
				mBottomBtnCenter.setVisibility(View.GONE);
				
				FTextView leftText = (FTextView)findViewById(R.id.BotLeftBtnText);
				leftText.setText(getResources().getString(R.string.common_tagin));
				
				FTextView rightText = (FTextView)findViewById(R.id.BotRightBtnText);
				rightText.setText(getResources().getString(R.string.common_follow));
			}
		}
	}
	
	/**
	 * Only users can reach this, since objects lose the centre button and one's own profile loses
	 * the whole bar. A signed-in tap opens the tag search.
	 */
	private void botCenterBtnClick() {
		 boolean isSignin = UserInfo.getInstance().isSignin();
		 if (!isSignin) {
			showLoginDialog();
		} else {
			if (!mIsItMine) {
				startTagSearchActivity();
			}
		}
	}
	
	/**
	 * Toggles follow state from mObjInfo.mRelation: when following, it sends unfollow, otherwise
	 * follow, so a follower not yet followed back gets a follow request. Blocked users only get a
	 * toast. The outcome arrives in mNetworkListener.
	 */
	private void botRightBtnClick() {
		boolean isSignin = UserInfo.getInstance().isSignin();
		if (!isSignin) {
			showLoginDialog();
		} else {
			if (TYPE_USER_OBJECT ==mType) {
				if (!mIsItMine) {
					if (mObjInfo.mIsBlock) {
						ToastManager.getInstance().show(R.string.object_info_user_blocked, 0);
					} else {
						if (BaseObject.isFollowing(mObjInfo.mRelation)) {
							reqUnfollowUser();
						} else {
							reqFollowUser();
						}
					}
				}
			} else if (TYPE_NOMAL_OBJECT == mType) {
				if (BaseObject.isFollowing(mObjInfo.mRelation)) {
					reqUnfollowObject();
				} else {
					reqFollowObject();
				}
			}
		}
	}

	/**
	 * Each request shows the indicator first, and the matching success or fail event in
	 * mNetworkListener hides it. Block passes a new user RelationParser, while unblock passes
	 * none.
	 */
	private void reqBlockUser() {
		showIndicator();
		NetworkManager.getInstance().reqBlockUser(mNetworkListener, mObjInfo.mId, new RelationParser("user",mObjInfo.mId));
	}

	private void reqUnBlockUser() {
		showIndicator();
		NetworkManager.getInstance().reqUnblockUser(mNetworkListener, mObjInfo.mId, null);
	}
	
	private void reqFollowUser() {
		showIndicator();
		NetworkManager.getInstance().reqFollowUser(mNetworkListener, mObjInfo.mId, mRelationParser, false);
	}

	private void reqUnfollowUser() {
		showIndicator();
		NetworkManager.getInstance().reqUnfollowUser(mNetworkListener, mObjInfo.mId, mRelationParser);
	}

	private void reqUnfollowObject() {
		showIndicator();
		NetworkManager.getInstance().reqUnfollowObject(mNetworkListener, mObjInfo.mId, mRelationParser);
	}

	private void reqFollowObject() {
		showIndicator();
		NetworkManager.getInstance().reqFollowObject(mNetworkListener, mObjInfo.mId, mRelationParser);
	}

	/**
	 * Applies relation updates reported for any number of objects. Only entries whose type and id
	 * match this screen change mObjInfo.mRelation and relabel the button. Duplicate matching
	 * entries are simply applied again, and the last one wins.
	 */
	@Override
	public void onRelationChanged(ArrayList<RelationInfo> list) {
		if (null != mObjInfo) {
			for (RelationInfo info : list) {
				if (isSameObject(info.mType, info.mId)) {
					mObjInfo.mRelation = info.mRelation;
					updateRelation();
				}
			}
		}
	}

	/**
	 * The type match ignores case, so "User" also matches a user screen; the id must be equal.
	 */
	private boolean isSameObject(String type, int id) {
		String strType = "object";
		if (TYPE_USER_OBJECT == mType) {
			strType = "user";
		}

		boolean result = false;
		if (strType.equalsIgnoreCase(type) && mObjInfo.mId == id) {
			result = true;
		}
		return result;
	}

	/**
	 * Writes only the right button's label. One's own profile is skipped because its bar is
	 * hidden. For another user the following check comes first, so it wins over follower when both
	 * hold; a follower-only relation shows the follow-back text.
	 */
	private void updateRelation() {
		if (TYPE_NOMAL_OBJECT == mType) {
			if (BaseObject.isFollowing(mObjInfo.mRelation)) {
				((FTextView)findViewById(R.id.BotRightBtnText)).setText(R.string.common_unfollow);
			} else {
				((FTextView)findViewById(R.id.BotRightBtnText)).setText(R.string.common_follow);
			}
		} else {
			if (!mIsItMine) {
				if (BaseObject.isFollowing(mObjInfo.mRelation)) {
					// unfollow
					((FTextView)findViewById(R.id.BotRightBtnText)).setText(R.string.common_unfollow_user);
				} else if (BaseObject.isFollower(mObjInfo.mRelation)) {
					// follow back
					((FTextView)findViewById(R.id.BotRightBtnText)).setText(R.string.common_follow_user2);
				} else {
					// follow
					((FTextView)findViewById(R.id.BotRightBtnText)).setText(R.string.common_follow_user);
				}
			}
		}
	}

	/**
	 * Broadcasts block or unblock with the whole object attached, for receivers elsewhere. The
	 * caller has already updated mObjInfo.mIsBlock, so the attached object carries the new state.
	 */
	private void broadcastBlockAction(boolean isBlock) {
		Intent intent = new Intent();
		if (isBlock) {
			intent.setAction("com.obrara.ovjet.action.blockuser");
		} else {
			intent.setAction("com.obrara.ovjet.action.unblockuser");
		}
		intent.putExtra("ExtraObject", mObjInfo);
		sendBroadcast(intent);
	}

	/**
	 * For another user, opens the talk room unless the user is blocked. For an object, opens
	 * tag-in, whose OK result also closes this screen.
	 */
	private void botLeftBtnClick() {
		boolean isSignin = UserInfo.getInstance().isSignin();
		if (!isSignin) {
			showLoginDialog();
		} else {
			if (TYPE_USER_OBJECT ==mType) {
				if (!mIsItMine) {
					if (mObjInfo.mIsBlock) {
						ToastManager.getInstance().show(R.string.object_info_user_blocked, 0);
					} else {
						startTalkroom();
					}
				}
			} else if (TYPE_NOMAL_OBJECT == mType) {
				startTaginActivity();
			}
		}
	}
	
	private void startTalkroom() {
		// Talk is allowed only when the relation counts as a friend; otherwise a toast explains
		// why.
		if (BaseObject.isFriend(mObjInfo.mRelation)) {
			Intent intent = new Intent(getApplicationContext(), TalkActivity.class);
			intent.putExtra("User", mObjInfo);
			startActivity(intent);
		} else {
			ToastManager.getInstance().show(R.string.object_info_talk_only_friend, 0);
		}
	}
	
	/**
	 * Null or empty text does nothing. A value that contains either scheme anywhere is opened as
	 * is; anything else gets an http prefix, so a bare host name opens over http.
	 */
	private void goHomepage(String mHomepage2) {
		if (null != mHomepage2 && 0 < mHomepage2.length()) {
			if (mHomepage2.contains("http://") || mHomepage2.contains("https://")) {
				LinkUtil.openUrl(this, mHomepage2);
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("http://").append(mHomepage2);
				LinkUtil.openUrl(this, sb.toString());
			}
		}
	}
	
	/**
	 * Hands a web_search action to ActionHandler, using the object's raw name rather than its
	 * visual name.
	 */
	private void searchFromWeb() {
        ClickAction action = new ClickAction();
        action.mActionType = "web_search";
        action.mParam1 = mObjInfo.mName;
        ActionHandler.handleAction(this, action, null, true);
	}
	
	private void startReportActivity() {
		Intent intent = new Intent(this, ObjectReportActivity.class);
		intent.putExtra("ExtraTarget", mObjInfo);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A tag search OK needs no refresh. A service edit OK replaces mServiceList with the
		// returned list, redraws the panel and broadcasts a refresh; a null returned list leaves
		// the panel as it was. A tag-in OK passes RESULT_OK on to this screen's caller and closes.
		// For the personal info code, a result of 30 closes this screen.
		if((REQ_CODE_ACTIVITY_TAG == requestCode) && (RESULT_OK == resultCode)) {
			// nothing to refresh after a tag search
		} else if((REQ_CODE_ACTIVITY_SERVICE_EDIT == requestCode) && (RESULT_OK == resultCode)) {
			mServiceList = data.getParcelableArrayListExtra(EXTRA_SERVICE_LIST);
			changeServiceListView();
			sendObjectInfoUpdate();
		} else if ((REQ_CODE_ACTIVITY_TAGIN == requestCode) && (RESULT_OK == resultCode)) {
			setResult(RESULT_OK);
			finish();
		} else if (REQ_CODE_ACTIVITY_PERSONAL_INFO == requestCode && 30 == resultCode) {
				finish();
		}
	}
	
	/**
	 * A signed-in user viewing themselves triggers the refresh-me broadcast. Every other case,
	 * signed in or not, sends refresh-object with the id.
	 */
	private void sendObjectInfoUpdate() {
		if (UserInfo.getInstance().isSignin()) {
			if (UserInfo.getInstance().isItMe(mObjInfo.mId)) {
				Intent intent = new Intent("com.obrara.ovjet.action.refreshmedata");
				Global.getApplicationContext().sendBroadcast(intent);
			} else {
				Intent intent = new Intent("com.obrara.ovjet.action.refreshobjectdata");
				intent.putExtra("ExtraId", mObjInfo.mId);
				Global.getApplicationContext().sendBroadcast(intent);
			}
		} else {
			Intent intent = new Intent("com.obrara.ovjet.action.refreshobjectdata");
			intent.putExtra("ExtraId", mObjInfo.mId);
			Global.getApplicationContext().sendBroadcast(intent);
		}
	}

	/**
	 * A null list leaves the panel's current service list in place.
	 */
	private void changeServiceListView() {
		if (null != mServiceList) {
			mMoreInfoSlideView.setServiceListData(mServiceList);
		}
	}
	
	/**
	 * Dialog ids for showDialog and onCreateDialog. Each dialog calls removeDialog when it is
	 * answered, so the next showDialog rebuilds it with the current name.
	 */
	private static final int DIALOG_REPORT_N_BLOCK = 1;
	private static final int DIALOG_REPORT_N_UNBLOCK = 2;
	private static final int DIALOG_BLOCK_USER = 3;
	private static final int DIALOG_UNBLOCK_USER = 4;

	/**
	 * Builds the two report menus (block or unblock, plus report) and the confirm dialogs for
	 * block and unblock; confirming sends the request. Unknown ids fall through to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

			case DIALOG_REPORT_N_BLOCK: {
				ArrayList<String> btnArrays = new ArrayList<String>();
				btnArrays.add(getString(R.string.common_do_block));
				btnArrays.add(getString(R.string.common_do_report));
				dialog = new CustomAlertDialogBuilder(this, DIALOG_REPORT_N_BLOCK)
				.setTitle(R.string.object_report_select)
				.setButtonArray(btnArrays, new CustomAlertDialogBuilder.ButtonClickListener() {
					@Override
					public void onClickButton(Dialog dialog, int which) {
						// The menu is removed before the follow-up opens, so it is rebuilt fresh
						// next time.
						removeDialog(DIALOG_REPORT_N_BLOCK);
						if(0 == which) {
							showDialog(DIALOG_BLOCK_USER);
						} else if(1 == which) {
							startReportActivity();
						}
					}
				})
				.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_REPORT_N_BLOCK);
					}
				}).create();
				break;
			}

			case DIALOG_REPORT_N_UNBLOCK: {
				ArrayList<String> btnArrays = new ArrayList<String>();
				btnArrays.add(getString(R.string.common_do_unblock));
				btnArrays.add(getString(R.string.common_do_report));
				dialog = new CustomAlertDialogBuilder(this, DIALOG_REPORT_N_BLOCK)
				.setTitle(R.string.object_report_select)
				.setButtonArray(btnArrays, new CustomAlertDialogBuilder.ButtonClickListener() {
					@Override
					public void onClickButton(Dialog dialog, int which) {
						// Button 0 is unblock and button 1 is report, matching the order added
						// above.
						if(0 == which) {
							showDialog(DIALOG_UNBLOCK_USER);
						} else if(1 == which) {
							startReportActivity();
						}
						removeDialog(DIALOG_REPORT_N_UNBLOCK);
					}
				})
				.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_REPORT_N_UNBLOCK);
					}
				}).create();
				break;
			}

			case DIALOG_BLOCK_USER: {
				String title = getString(R.string.object_info_block_user, mObjInfo.getVisualName());
				String notice = getString(R.string.object_info_block_notice);
				// Title and notice are joined with a blank line. The name and the notice are then
				// coloured by finding their text within the combined string.
				SpannableString spannablePopupString = new SpannableString(title + "\n\n" + notice);
				SpannableStringUtil.setColorSpan(spannablePopupString, mObjInfo.getVisualName(), getResources().getColor(R.color.point_color));
				SpannableStringUtil.setColorSpan(spannablePopupString, getString(R.string.object_info_block_notice), getResources().getColor(R.color.alert_notice_color));

				dialog = new CustomAlertDialogBuilder(this, DIALOG_BLOCK_USER)
				.setTitle(R.string.common_notice)
				.setMessage(spannablePopupString)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_BLOCK_USER);
						reqBlockUser();
					}
				})
				.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_BLOCK_USER);
					}
				}).create();
				break;
			}

			case DIALOG_UNBLOCK_USER: {
				String title = getString(R.string.object_info_unblock_user, mObjInfo.getVisualName());
				SpannableString spannablePopupString = new SpannableString("" + title);
				SpannableStringUtil.setColorSpan(spannablePopupString, mObjInfo.getVisualName(), getResources().getColor(R.color.point_color));

				dialog = new CustomAlertDialogBuilder(this, DIALOG_UNBLOCK_USER)
				.setTitle(R.string.common_notice)
				.setMessage(spannablePopupString)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_UNBLOCK_USER);
						reqUnBlockUser();

					}
				})
				.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_UNBLOCK_USER);
					}
				}).create();
				break;
			}

			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
	}

	private void startDetailInfoActivity() {
		Intent intent = new Intent(this, ObjectInfoMoreDetailActivity.class);
		intent.putExtra(EXTRA_OBJ_DATA, mObjInfo);
		startActivity(intent);
	}

	private void startEventInfoActivity() {
		Intent intent = new Intent(this, ObjectInfoEventActivity.class);
		intent.putExtra(EXTRA_OBJ_DATA, mObjInfo);
		startActivity(intent);
	}

	private void startTagInfoActivity() {
		Intent intent = new Intent(this, TagInfoActivity.class);
		intent.putExtra(EXTRA_OBJ_DATA, mObjInfo);
		startActivity(intent);
	}

	/**
	 * ExtraType 0 asks for one's own stamps. ExtraType 1 asks for another user's stamps and passes
	 * that user's id and name.
	 */
	private void startStampListActivity(boolean isMine) {
		Intent intent = new Intent(getApplicationContext(), StampListActivity.class);
		if (isMine) {
			intent.putExtra("ExtraType", 0);
		} else {
			intent.putExtra("ExtraType", 1);
			intent.putExtra("ExtraUserId", mObjInfo.mId);
			intent.putExtra("ExtraUserName", mObjInfo.getVisualName());
		}
		startActivity(intent);
	}

	/**
	 * Both branches send the category and the id; only the type string differs. The result code
	 * REQ_CODE_ACTIVITY_TAG leads to no action in onActivityResult.
	 */
	private void startTagSearchActivity() {
		
		Intent intent = new Intent(getApplicationContext(), TagSearchActivity.class);
		if (mType == TYPE_USER_OBJECT) {
			intent.putExtra("ExtraType", "user");
			intent.putExtra("ExtraCategory", mObjInfo.mCategoryId);
			intent.putExtra("ExtraId", mObjInfo.mId);
		} else {
			intent.putExtra("ExtraType", "object");
			intent.putExtra("ExtraCategory", mObjInfo.mCategoryId);
			intent.putExtra("ExtraId", mObjInfo.mId);
		}
		
		startActivityForResult(intent, REQ_CODE_ACTIVITY_TAG);
	}

	/**
	 * Started for a result, so that a successful tag-in can close this screen as well.
	 */
	private void startTaginActivity() {
		Intent taginIntent = new Intent(getApplicationContext(), TaginActivity.class);
		taginIntent.putExtra("ExtraTarget", mObjInfo);
		startActivityForResult(taginIntent, REQ_CODE_ACTIVITY_TAGIN);
	}

	/**
	 * The current list goes along only when it has entries. The edited list comes back through
	 * onActivityResult.
	 */
	private void startServiceEditActivity() {

		Intent intent = new Intent(getApplicationContext(), ServiceEditActivity.class);
		if (mType == TYPE_NOMAL_OBJECT) {
			intent.putExtra("ExtraType", "object");
		} else {
			intent.putExtra("ExtraType", "user");
		}
		if (null != mServiceList && 0 < mServiceList.size()) {
			intent.putExtra(EXTRA_SERVICE_LIST, mServiceList);
		}
		intent.putExtra("ExtraId", mObjInfo.mId);

		startActivityForResult(intent, REQ_CODE_ACTIVITY_SERVICE_EDIT);
	}

	/**
	 * The visit list is passed only when it is non-empty; subtype selects follow or friend data.
	 */
	private void startRelationListActivity(int subtype) {
		Intent intent = new Intent(getApplicationContext(), RelationListActivity.class);
		intent.putExtra("ExtraObjData", mObjInfo);
		if (null != mVisitObjs && 0 < mVisitObjs.size()) {
			intent.putExtra("ExtraObjSubData", mVisitObjs);
		}
		intent.putExtra("ExtraObjSubType", subtype);
		startActivity(intent);
	}


	/**
	 * Itemized overlay over mObjectList: size and createItem read that list, and focus changes are
	 * forwarded to mListener unless mPassFocus swallows one. It is built with a null default
	 * marker, so each item supplies its own marker through getMarker.
	 */
	private class ObjectItemizedOverlay extends ItemizedOverlay<ObjectOverlayItem> {

		private boolean mTabOnBlank = true;
		private OnFocusChangeListener mFocusListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
				SmartLog.getInstance().i(TAG, "Item Focus changed.");
				ObjectOverlayItem item;
				mTabOnBlank = false;
				if (null != newFocus) {
					item = (ObjectOverlayItem) newFocus;

					if (mPassFocus) {
						mPassFocus = false;
					} else {
						if (mListener != null) {
							mListener.onObjectClick(item.getObject());
						}
					}
				} else {
					if (mListener != null) {
						mListener.onObjectClick(null);
					}
				}
			}
		};

		public ObjectItemizedOverlay(Drawable defaultMarker) {
			super(defaultMarker);
			// populate runs in the constructor so the overlay has its item set before it is drawn.
			// With an empty mObjectList it holds no items.
			populate();
			setOnFocusChangeListener(mFocusListener);
		}

		@Override
		protected ObjectOverlayItem createItem(int i) {
			ObjectOverlayItem item = null;
			BaseObject object;
			// Indices past the end of the list yield null. Each created item is also recorded in
			// mItemList, replacing any earlier item with the same string id.
			if (i < mObjectList.size()) {
				object = mObjectList.get(i);
				item = new ObjectOverlayItem(object.getLocation(), object.getVisualName(), "", object);
				mItemList.put(object.getStringId(), item);
			}

			return item;
		}

		@Override
		public int size() {
			return mObjectList.size();
		}

		@Override
		public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow) {
			// The shadow pass is skipped, so markers are drawn once and without shadows.
			if (shadow == false) {
				super.draw(canvas, mapView, shadow);
			}
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			boolean result = super.onTap(p, mapView);
			return result;
		}
	}

	/**
	 * Map item for one BaseObject. When the object has an image URL, the constructor requests a
	 * 60dp download. When the image arrives, createDrawableImage composes a framed marker into
	 * mImage and invalidates the map. Until then getMarker falls back to a shared default chosen
	 * by kind and gender.
	 */
	private class ObjectOverlayItem extends OverlayItem {
		private Drawable mImage;

		private BaseObject mObject;

		public ObjectOverlayItem(GeoPoint point, String title, String snippet, BaseObject obj) {
			super(point, title, snippet);
			mObject = obj;

			if (null != obj.getImageUrl() && 0 != obj.getImageUrl().length()) {
				ImageDownloadManager.ImageInfo info = new ImageDownloadManager.ImageInfo();
				info.imageSize = 2;
				info.imageURL = obj.getImageUrl();
				info.deleteAfterDecoding = false;
				info.width = DensityUtil.densityToPixel(getResources(), 60);
				info.height = DensityUtil.densityToPixel(getResources(), 60);
				info.caching = true;
				info.decoding = true;
				info.listener = mImageListener;

				ImageDownloadManager.getInstance().ReqDownload(info);
			}
		}

		/**
		 * mImage is cleared before the recycle, so getMarker falls back to the default instead of
		 * returning a recycled bitmap.
		 */
		public void releaseBitmap() {
			if (mImage != null) {
				Bitmap bmp = ((BitmapDrawable) mImage).getBitmap();
				mImage = null;
				bmp.recycle();
			}
		}

		private ImageDownloadManager.ImageDownloadManagerListener mImageListener = new ImageDownloadManager.ImageDownloadManagerListener() {
			@Override
			public void onImageDownloadComplete(String ID, ImageDownloadManager.ImageInfo info) {
				if (ID == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE") {
					createDrawableImage(info.bitmap);
				}
			}
		};

		/**
		 * Composes a 53.3 by 61dp marker: a frame chosen by badge, the photo scaled into a 45.3dp
		 * square placed 4dp from the left and 3.3dp from the top, and, for ceo or coupon, a badge
		 * icon in the photo's top-right corner. An exception or out-of-memory error leaves mImage
		 * unchanged, so the default marker stays.
		 */
		private void createDrawableImage(Bitmap btm) {
			int imgWidth = DensityUtil.densityToPixel(getResources(), 53.3f);
			int imgHeight = DensityUtil.densityToPixel(getResources(), 61f);

			SmartLog.getInstance().i(TAG, "Create Image");
			try {
				Bitmap bmpImage = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bmpImage);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setDither(true);
				paint.setFilterBitmap(true);
				Drawable drawable = null;
				Drawable badge = null;

				if (null != mObject.getBadge()) {
					if (mObject.isTagin()) {
						drawable = getResources().getDrawable(R.drawable.mapview_owner);
					} else {
						if (mObject.getBadge().equals("ceo")) {
							drawable = getResources().getDrawable(R.drawable.mapview_owner);
							badge = getResources().getDrawable(R.drawable.icon_ceo);
						} else if (mObject.getBadge().equals("coupon")) {
							drawable = getResources().getDrawable(R.drawable.mapview_coupon);
							badge = getResources().getDrawable(R.drawable.icon_coupon);
						} else {
							drawable = getResources().getDrawable(R.drawable.ar_image_frame02);
						}
					}
				} else {
					drawable = getResources().getDrawable(R.drawable.ar_image_frame02);
				}

				// The frame is drawn at its intrinsic size from the top-left corner; it is not
				// scaled to the canvas.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				drawable.draw(canvas);

				int left = DensityUtil.densityToPixel(getResources(), 4);
				int top = DensityUtil.densityToPixel(getResources(), 3.3f);

				int right = left + DensityUtil.densityToPixel(getResources(), 45.3f);
				int bottom = top + DensityUtil.densityToPixel(getResources(), 45.3f);

				canvas.drawBitmap(btm, new Rect(0, 0, btm.getWidth(), btm.getHeight()), new Rect(left, top, right, bottom), paint);

				if (null != badge) {
					// The badge's right edge sits 2.7dp inside the photo's right edge. For
					// example, with right at 98px, 2.7dp at 5px and a 20px badge, left becomes 73.
					left = right - DensityUtil.densityToPixel(getResources(), 2.7f) - badge.getIntrinsicWidth();

					int btmTop = top;
					badge.setBounds(left, btmTop, left + badge.getIntrinsicWidth(), top + badge.getIntrinsicHeight());
					badge.draw(canvas);
				}

				mImage = new BitmapDrawable(bmpImage);
				// The bounds anchor the bottom centre on the map point. At 107 by 122 pixels they
				// run from -53,-122 to 53,0, and the integer halving drops the odd pixel.
				mImage.setBounds(-(imgWidth / 2), -(imgHeight), (imgWidth / 2), 0);
				// The image arrives after the item is first drawn, so the map has to redraw to
				// show the composed marker.
				mMapView.invalidate();
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
		}

		/**
		 * Returns the composed image when it is ready. Otherwise objects, promotions and tag-ins
		 * get mObjectDef, and people get mMaleDef or mFemaleDef.
		 */
		@Override
		public Drawable getMarker(int arg0) {
			Drawable result = null;
			if (null != mImage) {
				result = mImage;
			} else {
				if (mObject.isObject() || mObject.isPromotion() || mObject.isTagin()) {
					result = mObjectDef;
				} else {
					if (mObject.isMale()) {
						result = mMaleDef;
					} else {
						result = mFemaleDef;
					}
				}
			}

			return result;
		}

		@Override
		public String getSnippet() {
			String result = "";
			result = super.getSnippet();
			return result;
		}

		public BaseObject getObject() {
			return mObject;
		}

	}

	/**
	 * Shared fallback markers read by ObjectOverlayItem.getMarker.
	 */
	private Drawable mMaleDef;
	private Drawable mFemaleDef;
	private Drawable mObjectDef;

	/**
	 * Draws the local_icon_here2 marker at mLocation. setDrawableBound anchors its bottom centre
	 * on the point; a 40 by 60 icon, for example, gets the bounds -20,-60 to 20,0. Only the map
	 * branch of initMapView adds this overlay.
	 */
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
			int centerIntrinsicWidth = mItemLocMarker.getIntrinsicWidth();
			int centerIntrinsicHeight = mItemLocMarker.getIntrinsicHeight();

			mItemLocMarker.setBounds(-(centerIntrinsicWidth / 2), -centerIntrinsicHeight, centerIntrinsicWidth / 2, 0);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			if (shadow == false) {
				Projection pro = mapView.getProjection();
				Point screenPts = new Point();
				pro.toPixels(mLocation, screenPts);
				drawAt(canvas, mItemLocMarker, screenPts.x, screenPts.y, false);
			}
		}
	}

	/**
	 * Uses the same anchoring as ItemPositionOverlay with the local_icon_here marker at
	 * mUserLocation, and skips drawing while that is null.
	 */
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
			int centerIntrinsicWidth = mItemLocMarker.getIntrinsicWidth();
			int centerIntrinsicHeight = mItemLocMarker.getIntrinsicHeight();

			mItemLocMarker.setBounds(-(centerIntrinsicWidth / 2), -centerIntrinsicHeight, centerIntrinsicWidth / 2, 0);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			if (shadow == false && null != mUserLocation) {
				Projection pro = mapView.getProjection();
				Point screenPts = new Point();
				pro.toPixels(mUserLocation, screenPts);
				drawAt(canvas, mItemLocMarker, screenPts.x, screenPts.y, false);
			}
		}
	}

	/**
	 * Handles the panel's bottom buttons and service rows. Either edit button opens the service
	 * editor, and the report button requires sign-in first.
	 */
	private SlideMoreInfoView.SlideViewEventListener mInfoBottomListener = new SlideMoreInfoView.SlideViewEventListener() {

		@Override
		public void onInfoBottomItemClick(View v) {

			if ((R.id.ObjectEditBtn == v.getId()) || (R.id.ObjectEditBtn2 == v.getId())) {
                startServiceEditActivity();
                
			} else if (R.id.ObjectReportBtn == v.getId()) {
				boolean isSignin = UserInfo.getInstance().isSignin();
				if(!isSignin) {
					showLoginDialog();
				} else {
					// the button tag selects report only, report/block or report/unblock
					Integer tag = (Integer)v.getTag();
					// A tag of 100 opens the report screen, 200 the block-or-report menu, and 300
					// the unblock-or-report menu. Other positive tags do nothing, and a null or
					// non-positive tag shows the admin toast.
					if (tag != null && 0 < tag.intValue()) {
						if(100 == tag.intValue()) {
							startReportActivity();
						} else if(200 == tag.intValue()) {
							showDialog(DIALOG_REPORT_N_BLOCK);
						} else if(300 == tag.intValue()) {
							showDialog(DIALOG_REPORT_N_UNBLOCK);
						}
					} else {
						ToastManager.getInstance().showAdminToast("Tag is null");
					}
				}
			}
		}

		@Override
		public void onServiceItemClick(int position) {
			// position indexes mServiceList, so the row order in the panel must match that list;
			// the row's action goes to ActionHandler.
			ClickAction action = mServiceList.get(position).mAction;
			ActionHandler.handleAction(ObjectInfoMoreMapActivity.this, action, null, true);
		}

	};
}
