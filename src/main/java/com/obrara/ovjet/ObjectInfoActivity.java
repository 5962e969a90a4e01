/*
 * Shows a detail page for one object chosen by the ObjectType and ObjectID intent extras. The page
 * holds its icon, name, owner, description, service buttons and a paged message board, plus
 * overlays for a message thread and for a full-size photo. Object data, messages and user lookups
 * are requested from the NetDataManager singleton, and the replies come back later through
 * update(iSubject), which refreshes the page according to a state string. Pictures take a similar
 * path: an ImageManager download, then an ImageDecoder decode, routed back by the IMAGE_* tags
 * into two thumbnail caches that both list adapters read. The id of the dialog last opened through
 * showDialog is kept in mCurrentMsg, and each user's recently viewed objects are loaded from a
 * private file and saved back to it.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ovjet.Data.ObjectHistoryInfo;
import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.ImageManager;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.TweetMsg;
import com.obrara.ovjet.OpenGL.HerbPlanet;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;
import com.obrara.ovjet.Utilities.ImageDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * onCreate registers the activity with three singletons, and onDestroy removes it again. Between
 * those two calls, events from those singletons reach this activity, so the handlers filter by
 * state string and, for images, by class and routing tag before touching any view.
 */
public class ObjectInfoActivity extends Activity implements iObserver, ImageManager.iImageManagerObserver,
		ImageDecoder.ImageDecoderListener {
	private static final String TAG = ObjectInfoActivity.class.getSimpleName();

	private RelativeLayout mMainLayout;
	private RelativeLayout mTitle;
	private ImageButton mIcon;
	private TextView mName;
	private Button mFavoriteBtn;
	private Button mBackBtn;
	private Button mCloseBtn;
	private Button mRelationBtn;
	private TextView mOwnerInfo;
	private Button mOwnerIdBtn;
	private ListView mMsgListView;
	private ListView mServiceListView;

	private Button mNewMsgBtn;
	private ImageView mPrivateImage;
	private ImageView mDeletedObject;

	private ImageView mPostIt;

	private MsgBoardAdapter mMsgBoardAdapter;
	private ServiceListAdapter mServiceAdapter;

	/**
	 * Object currently displayed. It is null until it is found in NetDataManager, and it is
	 * replaced whenever init or changeObjectInfo fetch it again by mType and mId.
	 */
	private HerbObject mObject = null;
	/**
	 * Id of the dialog last opened through showDialog, or DIALOG_BOX_NONE (0). onCreateDialog sets
	 * it, and removeCurrentDialog uses it to know which dialog to remove.
	 */
	private int mCurrentMsg = 0;
	/**
	 * mType and mId identify the displayed object. The type selects which NetDataManager lookup is
	 * used (1, 2, 3, 4, 5 and 8 are handled) and is passed unchanged to server requests.
	 */
	private int mType;
	private int mId;

	/**
	 * Created on the main thread, so anything posted through it runs there. It carries Timer
	 * callbacks back to the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Index, into the object's service list, of the entry whose sub-service popup is open. It is
	 * set just before showServicePopup.
	 */
	private int mPopupServiceIndex;
	private static final Object mSemaphore = new Object();

	/**
	 * Maps a message ID to its decoded attachment thumbnail. A key mapped to null means a decode
	 * was requested and is still pending, which keeps reqImageDownload and the download handler
	 * from queueing it twice. init clears the map when another object is shown.
	 */
	private HashMap<Integer, Bitmap> mMsgThumbnailList = new HashMap<Integer, Bitmap>();
	/**
	 * Same scheme as mMsgThumbnailList, but keyed by the sender's object ID, so one decoded avatar
	 * serves every message from that sender.
	 */
	private HashMap<Integer, Bitmap> mMsgUserThumbnailList = new HashMap<Integer, Bitmap>();

	/**
	 * Thread overlay views and adapter. reqImageDownload and the decoder callbacks test
	 * mMsgThreadAdapter against null to decide whether the overlay is open.
	 */
	private ViewGroup mMsgThreadBg = null;
	private ListView mMsgThreadView = null;
	private Button mCloseThread = null;
	private MsgThreadAdapter mMsgThreadAdapter = null;

	/**
	 * True from the moment a thread is opened until its first NETWORK_S_MSG_THREAD_COMPLETE. While
	 * true, MsgThreadAdapter leaves out its trailing button row.
	 */
	private boolean mMsgThreadFirstRequesting = false;
	/**
	 * Message waiting for delete confirmation. It is read again when NETWORK_S_DELETE_MSG_COMPLETE
	 * arrives to remove it locally, and cleared on cancel or completion.
	 */
	private TweetMsg mDeleteMsg = null;

	/**
	 * Full-size photo overlay built in onDecoderState; non-null while it is attached to
	 * mMainLayout.
	 */
	private ViewGroup mPhotoView = null;
	private Button mClosePhoto = null;
	private Button mSavePhoto = null;
	private ImageButton mPhotoImage = null;

	/**
	 * Last decoded full-size image; the save button writes this bitmap to the media store.
	 */
	private Bitmap mMsgImage = null;

	/**
	 * Set by onPause and cleared by onResume. It makes the close sound play only on a return from
	 * pause and keeps the follow toast from showing while paused.
	 */
	private boolean mOnPause = false;

	/**
	 * Set when another activity is started from this page. While it is set, dispatchTouchEvent
	 * swallows every touch; onResume clears it.
	 */
	private boolean mWaitOtherActivity = false;

	private int mNotiType;
	private static final int NOTIFY_TYPE_NEED_LOGIN = 3;

	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private static final int ACTIVITY_NEW_MSG = 1;
	private static final int ACTIVITY_RELATION_VIEWER = 2;
	private static final int ACTIVITY_HISTORY = 3;
	private static final int ACTIVITY_LOGIN = 4;

	/**
	 * Tags carried in ImageInfo._param1 and ImageDecodingInfo.mParam2, so that a finished download
	 * or decode can be routed to the right view.
	 */
	private static final int IMAGE_MSG_THUMBNAIL = 1;
	private static final int IMAGE_OBJECT = 2;
	private static final int IMAGE_MSG_OWNER = 3;
	private static final int IMAGE_MSG_DETAIL = 4;

	/**
	 * Runs delayed work on its own thread. It is cancelled in onDestroy, so nothing still
	 * scheduled runs after the page is gone.
	 */
	private Timer mTimer = new Timer();

	/**
	 * Chooses the not-exist text in the info-error dialog; update() sets it to false before
	 * showing that dialog.
	 */
	private boolean mNotExist = false;

	/**
	 * Reads the object type, picks a layout by screen width, and binds views and listeners. It
	 * then either fills the page at once through init() or, when the object is missing or holds
	 * only preview data, requests full info and waits for BDSTATE_OBJECT_INFO in update().
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// The activity has been killed abnormally.
			// Android will recreate all stopped activities when the application is opened.
			System.exit(0);
		}

		Intent intent = getIntent();

		// Without an ObjectType extra mType is 0, and everything in the mType != 0 block below is
		// skipped, leaving only the bare layout.
		mType = intent.getIntExtra("ObjectType", 0);

		// Layout choice by Global width: exactly 480 picks objectinfo, 533 or 800 pick
		// objectinfo_wide_800, and any other width falls back to objectinfo_wide.
		if (Global.getInstance().Width() == 480) {
			SmartLog.getInstance().i(TAG, "Object page for QVGA");
			setContentView(R.layout.objectinfo);
		} else if (Global.getInstance().Width() == 533 || Global.getInstance().Width() == 800) {
			SmartLog.getInstance().i(TAG, "Object page for WVGA(800x480)");
			setContentView(R.layout.objectinfo_wide_800);
		} else {
			SmartLog.getInstance().i(TAG, "Object page for WVGA(854x480)");
			setContentView(R.layout.objectinfo_wide);
		}

		mMainLayout = (RelativeLayout) findViewById(R.id.ObjectInfoMainBg);

		mTitle = (RelativeLayout) findViewById(R.id.TitleBg);
		mIcon = (ImageButton) findViewById(R.id.icon);
		mIcon.setOnClickListener(mButtonListener);
		mName = (TextView) findViewById(R.id.ObjectName);

		mFavoriteBtn = (Button) findViewById(R.id.FavoriteBtn);
		mFavoriteBtn.setOnClickListener(mButtonListener);

		mCloseBtn = (Button) findViewById(R.id.CloseBtn);
		mCloseBtn.setOnClickListener(mButtonListener);

		mBackBtn = (Button) findViewById(R.id.BackBtn);
		mBackBtn.setOnClickListener(mButtonListener);

		mOwnerIdBtn = (Button) findViewById(R.id.OwnerID);
		mOwnerIdBtn.setOnClickListener(mButtonListener);
		mOwnerInfo = (TextView) findViewById(R.id.OwnerInfo);

		mMsgListView = (ListView) findViewById(R.id.MsgListView);
		mMsgListView.setOnScrollListener(mScrollListener);

		mServiceListView = (ListView) findViewById(R.id.ServiceListView);

		mNewMsgBtn = (Button) findViewById(R.id.NewMsgBtn);
		mNewMsgBtn.setOnClickListener(mButtonListener);

		mRelationBtn = (Button) findViewById(R.id.RelationBtn);
		mRelationBtn.setOnClickListener(mButtonListener);

		mPrivateImage = (ImageView) findViewById(R.id.PrivateImage);
		mDeletedObject = (ImageView) findViewById(R.id.DeletedObject);

		mPostIt = (ImageView) findViewById(R.id.post_it);
		// Hidden until the message list is known; update() and onActivityResult show it only when
		// the list is empty.
		mPostIt.setVisibility(View.INVISIBLE);

		if (mType != 0) {
			mId = intent.getIntExtra("ObjectID", 0);

			// Each handled type uses its own NetDataManager lookup. An unlisted type leaves
			// mObject null and takes the request path below.
			if (mType == 1) {
				mObject = NetDataManager.getInstance().GetBuildingByID(mId);
			} else if (mType == 4) {
				mObject = NetDataManager.getInstance().getHumanByID(mId);
			} else if (mType == 2) {
				mObject = NetDataManager.getInstance().GetIndoorObject(mId);
			} else if (mType == 8) {
				mObject = NetDataManager.getInstance().getStatue(mId);
			} else if (mType == 5) {
				mObject = NetDataManager.getInstance().getStar(mId);
			} else if (mType == 3) {
				mObject = NetDataManager.getInstance().getZone(mId);
			}

			// Registration happens before any request below, so the replies, downloads and decodes
			// those requests trigger reach this activity's callbacks.
			ImageManager.getInstance().addObserver(this);
			NetDataManager.getInstance().addObserver(this);
			ImageDecoder.getInstance().addListener(this);

			mPrivateImage.setVisibility(View.INVISIBLE);
			mDeletedObject.setVisibility(View.INVISIBLE);

			// History is loaded before init() runs, because init() ends by adding the current
			// object to it.
			loadHistory();

			// Null or preview-only data cannot fill the page, so only the background and a type
			// icon are set here; everything else waits for the info reply.
			if (mObject == null || mObject.isPreviewInfo()) {
				setBackground(mType);

				if (mType == 8) {
					mIcon.setImageResource(R.drawable.freeview_object_icon_statue_tou);
				} else if (mType == 5) {
					// A type 5 object is looked up again here. If it is still missing, the error
					// dialog is shown and onCreate returns before any request or sound, and either
					// button of that dialog finishes the activity.
					mObject = NetDataManager.getInstance().getStar(mId);

					if (mObject != null) {
						// Subtype 2 picks an icon by object ID: IDs 101 to 109 each have a fixed
						// icon, with 102 taking whatever HerbPlanet.CurMoon returns, and any other
						// ID gets a default. Every other subtype shares one icon.
						if (mObject.GetSubType() == 2) {
							switch (mObject.GetID()) {
								case 101 :
									mIcon.setImageResource(R.drawable.sky_sun_icon);
									break;
								case 102 :
									mIcon.setImageResource(HerbPlanet.getInstance().CurMoon());
									break;
								case 103 :
									mIcon.setImageResource(R.drawable.sky_planet_mercury);
									break;
								case 104 :
									mIcon.setImageResource(R.drawable.sky_planet_venus);
									break;
								case 105 :
									mIcon.setImageResource(R.drawable.sky_planet_mars);
									break;
								case 106 :
									mIcon.setImageResource(R.drawable.sky_planet_jupiter);
									break;
								case 107 :
									mIcon.setImageResource(R.drawable.sky_planet_icon_saturn);
									break;
								case 108 :
									mIcon.setImageResource(R.drawable.sky_planet_uranus);
									break;
								case 109 :
									mIcon.setImageResource(R.drawable.sky_planet_neptune);
									break;
								default :
									mIcon.setImageResource(R.drawable.sky_moon_icon04);
									break;
							}
						} else {
							mIcon.setImageResource(R.drawable.sky_cons_icon2);
						}
					} else {
						showDialog(DIALOB_BOX_INFO_ERROR);
						return;
					}
				} else if (mType == 3) {
					mIcon.setImageResource(R.drawable.zoneicon);
				}

				// The reply arrives as BDSTATE_OBJECT_INFO, which calls init(), or as
				// BDSTATE_OBJECT_INFO_ERROR. The wait dialog stays up until one of them is
				// handled.
				NetDataManager.getInstance().ReqObjectInfo(mType, mId);
				showDialog(DIALOG_BOX_WAIT);
			} else {
				init();
			}

			SoundManager.getInstance().Play(R.raw.objinfo_enter);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * Decodes the background image for a type into the main layout. The previous background bitmap
	 * is recycled first, so only one decoded background is held at a time. ARGB_4444 stores two
	 * bytes per pixel instead of four. Types 1 and 2 share one image, and type 8 also sets mIcon
	 * here.
	 */
	private void setBackground(int type) {
		// The layout background must be a BitmapDrawable for this cast. A null background is
		// allowed and simply skips recycling.
		BitmapDrawable d = (BitmapDrawable) mMainLayout.getBackground();
		if (d != null)
			d.getBitmap().recycle();

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opt.inJustDecodeBounds = false;
		opt.inDither = true;

		if (type == 1) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.objectinfo_building_bg, opt);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			mMainLayout.setBackgroundDrawable(drawable);
		} else if (type == 4) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.objectinfo_human_bg, opt);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			mMainLayout.setBackgroundDrawable(drawable);
		} else if (type == 2) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.objectinfo_building_bg, opt);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			mMainLayout.setBackgroundDrawable(drawable);
		} else if (type == 8) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.objectinfo_statue_bg, opt);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			mMainLayout.setBackgroundDrawable(drawable);
			mIcon.setImageResource(R.drawable.freeview_object_icon_statue_tou);
		} else if (type == 5) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.objectinfo_star_bg, opt);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			mMainLayout.setBackgroundDrawable(drawable);
		} else if (type == 3) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.objectinfo_zone_bg, opt);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			mMainLayout.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Fills the page from full object data. It refetches mObject for mType and mId and sets icon,
	 * name, owner, description and follow state. It then requests the object thumbnail and the
	 * first page of messages, and records the object in history. Callers reach it only after a
	 * lookup found full data or after the BDSTATE_OBJECT_INFO reply, and every line below
	 * dereferences mObject.
	 */
	private void init() {
		setBackground(mType);

		if (mType == 1) {
			mObject = NetDataManager.getInstance().GetBuildingByID(mId);
		} else if (mType == 4) {
			mObject = NetDataManager.getInstance().getHumanByID(mId);
			// Icon index 0 selects one human icon and any other value selects the other.
			if (mObject.GetIconIndex() == 0) {
				mIcon.setImageResource(R.drawable.freeview_object_icon_man_tou);
			} else {
				mIcon.setImageResource(R.drawable.freeview_object_icon_woman_tou);
			}
		} else if (mType == 2) {
			mObject = NetDataManager.getInstance().GetIndoorObject(mId);
			// The icon index is used directly as an index into CATEGORY_TOU_IMAGE_ARRAY, so it
			// must lie within that array's bounds.
			mIcon.setImageResource(Global.CATEGORY_TOU_IMAGE_ARRAY[mObject.GetIconIndex()]);
		} else if (mType == 8) {
			mObject = NetDataManager.getInstance().getStatue(mId);
			mIcon.setImageResource(R.drawable.freeview_object_icon_statue_tou);
		} else if (mType == 5) {
			mObject = NetDataManager.getInstance().getStar(mId);
			if (mObject.GetSubType() == 2) {
				switch (mObject.GetID()) {
					case 101 :
						mIcon.setImageResource(R.drawable.sky_sun_icon);
						break;
					case 102 :
						mIcon.setImageResource(HerbPlanet.getInstance().CurMoon());
						break;
					case 103 :
						mIcon.setImageResource(R.drawable.sky_planet_mercury);
						break;
					case 104 :
						mIcon.setImageResource(R.drawable.sky_planet_venus);
						break;
					case 105 :
						mIcon.setImageResource(R.drawable.sky_planet_mars);
						break;
					case 106 :
						mIcon.setImageResource(R.drawable.sky_planet_jupiter);
						break;
					case 107 :
						mIcon.setImageResource(R.drawable.sky_planet_icon_saturn);
						break;
					case 108 :
						mIcon.setImageResource(R.drawable.sky_planet_uranus);
						break;
					case 109 :
						mIcon.setImageResource(R.drawable.sky_planet_neptune);
						break;
					default :
						mIcon.setImageResource(R.drawable.sky_moon_icon04);
						break;
				}
			} else {
				mIcon.setImageResource(R.drawable.sky_cons_icon2);
			}
		} else if (mType == 3) {
			mObject = NetDataManager.getInstance().getZone(mId);
			mIcon.setImageResource(R.drawable.zoneicon);
		}

		mName.setText(mObject.GetName());

		mMsgBoardAdapter = new MsgBoardAdapter(this, mObject);
		mMsgListView.setAdapter(mMsgBoardAdapter);

		mServiceAdapter = new ServiceListAdapter(this, mObject);
		mServiceListView.setAdapter(mServiceAdapter);

		mOwnerIdBtn.setText(mObject.getOwnerName());
		mOwnerInfo.setText(mObject.getDesc());

		if (mObject.isFollowing())
			mFavoriteBtn.setSelected(true);
		else
			mFavoriteBtn.setSelected(false);

		// The follow button is hidden when the page shows a type 4 object whose ID equals the
		// signed-in user's ID.
		if (mObject.GetType() == 4 && mObject.GetID() == UserStatus.getInstance().getUserId())
			mFavoriteBtn.setVisibility(View.INVISIBLE);
		else
			mFavoriteBtn.setVisibility(View.VISIBLE);

		// Only the thumbnail is requested here. When it arrives tagged IMAGE_OBJECT it is decoded
		// to thirty_dp and replaces the type icon on mIcon.
		if (mObject.getImage() != null && mObject.getImage().length() != 0) {
			ImageManager.ImageInfo image = new ImageManager.ImageInfo();
			image._imageType = 4;
			image._thumbnail = true;
			image._imageName = mObject.getImage();
			image._class = getClass();
			image._param1 = IMAGE_OBJECT;
			ImageManager.getInstance().ReqDownload(image);
		}

		// Messages and both thumbnail caches are reset before the new request. A late decode for
		// the previous object then finds no pending key and is dropped.
		mObject.clearMsg();
		mMsgThumbnailList.clear();
		mMsgUserThumbnailList.clear();

		// A disallowed object hides every list and action button and shows the private marker,
		// unless the object's ID equals the current user's ID. In that case, or when the object is
		// allowed, the lists are shown and the first page is requested.
		if (mObject.isAllow() == false && mObject.GetID() != UserStatus.getInstance().getUserId()) {
			mPrivateImage.setVisibility(View.VISIBLE);
			mPrivateImage.setImageResource(R.drawable.objectinfo_board_icon_private);
			mDeletedObject.setVisibility(View.INVISIBLE);
			mDeletedObject.setImageBitmap(null);
			mMsgListView.setVisibility(View.INVISIBLE);
			mServiceListView.setVisibility(View.INVISIBLE);
			mNewMsgBtn.setVisibility(View.INVISIBLE);
			mRelationBtn.setVisibility(View.INVISIBLE);
		} else {
			mPrivateImage.setVisibility(View.INVISIBLE);
			mPrivateImage.setImageBitmap(null);
			mDeletedObject.setVisibility(View.INVISIBLE);
			mDeletedObject.setImageBitmap(null);
			mMsgListView.setVisibility(View.VISIBLE);
			mServiceListView.setVisibility(View.VISIBLE);
			mNewMsgBtn.setVisibility(View.VISIBLE);
			mRelationBtn.setVisibility(View.VISIBLE);

			// Start ID 0 with count 10 asks for the first page of ten. The answer arrives as
			// NETWORK_S_OBJECT_MSG_COMPLETE or NETWORK_S_OBJECT_MSG_FAIL.
			NetDataManager.getInstance().reqObjectMsg(mObject.GetID(), mObject.GetType(), 0, 10, false);
		}

		// For type 4 with ID 1 the relation button stays hidden, even when the lists are shown.
		if (mType == 4 && mId == 1) {
			mRelationBtn.setVisibility(View.INVISIBLE);
		}
		
		addCurrentObjectToHistory();
	}

	/**
	 * Dialog ids passed to showDialog; 0 stands for no dialog.
	 */
	private static final int DIALOG_BOX_NONE = 0;
	private static final int DIALOG_BOX_WAIT = 1;
	private static final int DIALOG_BOX_DELETE_MSG = 2;
	private static final int DIALOG_BOX_WRONG_PARAMETER = 3;
	private static final int DIALOG_BOX_NOTICE = 4;
	private static final int DIALOG_BOX_UNFOLLOW = 5;
	private static final int DIALOG_BOX_IMAGE_VIEW = 6;
	private static final int DIALOG_BOX_SUB_SERVICE = 7;
	private static final int DIALOG_BOX_FAILURE_TO_DOWNLOAD_IMAGE = 8;
	private static final int DIALOB_BOX_INFO_ERROR = 9;
	private static final int DIALOG_BOX_LOGIN = 10;

	/**
	 * Used when the info request fails with error 301. It keeps a background and type icon but
	 * blanks name, owner and description, hides the follow, list and action controls, and shows
	 * the deleted marker. For type 1, mIcon keeps whatever it already showed.
	 */
	private void showDeletedObjectPage() {
		setBackground(mType);

		if (mType == 4) {
			mIcon.setImageResource(R.drawable.freeview_object_icon_man_tou);
		} else if (mType == 2) {
			mIcon.setImageResource(Global.CATEGORY_TOU_IMAGE_ARRAY[0]);
		} else if (mType == 8) {
			mIcon.setImageResource(R.drawable.freeview_object_icon_statue_tou);
		} else if (mType == 5) {
			mIcon.setImageResource(R.drawable.sky_cons_icon2);
		} else if (mType == 3) {
			mIcon.setImageResource(R.drawable.zoneicon);
		}

		mName.setText("");
		mOwnerIdBtn.setText("");
		mOwnerInfo.setText("");

		mFavoriteBtn.setVisibility(View.INVISIBLE);

		mPrivateImage.setVisibility(View.INVISIBLE);
		mPrivateImage.setImageBitmap(null);
		mDeletedObject.setVisibility(View.VISIBLE);
		mDeletedObject.setImageResource(R.drawable.objectinfo_board_icon_delete);

		mMsgListView.setVisibility(View.INVISIBLE);
		mServiceListView.setVisibility(View.INVISIBLE);
		mNewMsgBtn.setVisibility(View.INVISIBLE);
		mRelationBtn.setVisibility(View.INVISIBLE);
	}

	private int getCurrentNotifyMsgId() {
		int ret = 0;

		switch (mNotiType) {
			case NOTIFY_TYPE_NEED_LOGIN :
				ret = R.string.msg_need_login;
				break;
		}

		return ret;
	}

	/**
	 * Switches the page to another object; when type and id both match the current ones, nothing
	 * happens unless force is true, which the login return uses to reload the same object. The
	 * thread overlay is closed first and both lists lose their adapters, so no rows of the old
	 * object stay visible while the new data is fetched. Full data goes straight to init();
	 * otherwise info is requested under a wait dialog. Example: tapping a sender name calls
	 * changeObjectInfo(4, senderId, false), which does nothing if that sender is already shown.
	 */
	private void changeObjectInfo(int type, int id, boolean force) {
		if (type != mType || id != mId || force == true) {
			removeThreadView();

			mType = type;
			mId = id;

			if (mType == 1) {
				mObject = NetDataManager.getInstance().GetBuildingByID(mId);
			} else if (mType == 4) {
				mObject = NetDataManager.getInstance().getHumanByID(mId);
			} else if (mType == 2) {
				mObject = NetDataManager.getInstance().GetIndoorObject(mId);
			} else if (mType == 8) {
				mObject = NetDataManager.getInstance().getStatue(mId);
			} else if (mType == 3) {
				mObject = NetDataManager.getInstance().getZone(mId);
			} else if (mType == 5) {
				mObject = NetDataManager.getInstance().getStar(mId);
			}

			mMsgListView.setAdapter(null);
			mServiceListView.setAdapter(null);

			if (mObject != null && mObject.isPreviewInfo() == false) {
				init();
			} else {
				NetDataManager.getInstance().ReqObjectInfo(mType, mId);
				showDialog(DIALOG_BOX_WAIT);
			}
		}
	}

	/**
	 * While another activity is being started, every touch is consumed here and never reaches the
	 * views. A second tap therefore cannot launch it again before onResume clears the flag.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mWaitOtherActivity == true)
			return true;

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The tracked dialog is removed on pause, so a wait dialog never outlives a trip to another
	 * activity.
	 */
	protected void onPause() {
		super.onPause();

		mOnPause = true;

		removeCurrentDialog();
	}

	/**
	 * The close sound plays only when returning from a pause, not on the first resume after
	 * onCreate.
	 */
	protected void onResume() {
		super.onResume();

		if (mOnPause == true)
			SoundManager.getInstance().Play(R.raw.common_close);

		mOnPause = false;
		mWaitOtherActivity = false;
	}

	/**
	 * Undoes onCreate's registrations first, so no callback reaches a destroyed page. It then
	 * detaches the background before recycling its bitmap, so the view never draws a recycled
	 * bitmap. Finally it stops the timer and writes history to disk.
	 */
	protected void onDestroy() {
		NetDataManager.getInstance().removeObserver(this);
		ImageManager.getInstance().removeObserver(this);
		ImageDecoder.getInstance().removeListener(this);

		BitmapDrawable drawable = (BitmapDrawable) mMainLayout.getBackground();
		mMainLayout.setBackgroundDrawable(null);
		drawable.getBitmap().recycle();

		mTimer.cancel();

		saveHistory();

		super.onDestroy();
	}

	/**
	 * Results from started activities: a new message refreshes the lists. A relation or history
	 * choice switches objects, and a successful login reloads history and forces a reload of the
	 * current object.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_NEW_MSG) {
			if (resultCode == Activity.RESULT_OK) {
				// The posted message is expected to be in the object's list already. The board,
				// the post-it and any open thread are redrawn from that list.
				mMsgBoardAdapter.notifyDataSetChanged();

				if (mObject.getMsgList().size() == 0)
					mPostIt.setVisibility(View.VISIBLE);
				else
					mPostIt.setVisibility(View.INVISIBLE);

				if (mMsgThreadAdapter != null)
					mMsgThreadAdapter.notifyDataSetChanged();

				// Timer callbacks run on the timer's thread, so the image request is posted back
				// to mHandler's main thread. Visible positions are therefore read about 100 ms
				// after the refresh, not during it.
				mTimer.schedule(new TimerTask() {
					public void run() {
						mHandler.post(new Runnable() {
							public void run() {
								reqImageDownload(false);
							}
						});
					}
				}, 100);
			}
		} else if (requestCode == ACTIVITY_RELATION_VIEWER || requestCode == ACTIVITY_HISTORY) {
			if (resultCode == Activity.RESULT_OK) {
				// The relation and history screens return the chosen object as ObjectType and
				// ObjectID extras; changeObjectInfo ignores an unchanged pair.
				int type = data.getIntExtra("ObjectType", 0);
				int id = data.getIntExtra("ObjectID", 0);

				changeObjectInfo(type, id, false);
			}
		} else {
			if (requestCode == ACTIVITY_LOGIN && resultCode == Activity.RESULT_OK) {
				// The history file name contains the user ID string. After a login the list is
				// dropped and reloaded for the new user before the object is reloaded with force.
				mHistory = null;
				loadHistory();
				changeObjectInfo(mType, mId, true);
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds each dialog on demand, and each branch records its id in mCurrentMsg. removeDialog
	 * discards the built dialog, so the next showDialog with that id builds a fresh one. Values
	 * read here, such as the object's type or mNotExist, are therefore current each time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog ret = null;

		switch (id) {
			case DIALOG_BOX_WAIT : {
				mCurrentMsg = DIALOG_BOX_WAIT;
				// The transparent theme is applied for the progress dialog and restored by
				// removeCurrentDialog.
				setTheme(R.style.transparentDialog);
				HerbProgressDialog dialog = new HerbProgressDialog(this);
				ret = dialog;
				break;
			}
			case DIALOG_BOX_DELETE_MSG : {
				mCurrentMsg = DIALOG_BOX_DELETE_MSG;
				AlertDialog dialog = new HerbAlertDialogBuilder(this).setMessage(R.string.delete_msg).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The confirmation dialog is removed before the wait dialog is
								// shown, so mCurrentMsg ends up tracking the wait dialog, which
								// the delete reply removes.
								NetDataManager.getInstance().reqDeleteMessage(mDeleteMsg.mID);
								removeCurrentDialog();
								showDialog(DIALOG_BOX_WAIT);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mDeleteMsg = null;
						removeCurrentDialog();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mDeleteMsg = null;
						removeCurrentDialog();
					}
				}).create();
				ret = dialog;
				break;
			}
			case DIALOG_BOX_WRONG_PARAMETER : {
				mCurrentMsg = DIALOG_BOX_WRONG_PARAMETER;
				AlertDialog dialog = new HerbAlertDialogBuilder(this).setMessage(R.string.err_wrong_parameter).setPositiveButton(
						R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								removeCurrentDialog();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeCurrentDialog();
					}
				}).create();
				ret = dialog;
				break;
			}
			case DIALOG_BOX_NOTICE : {
				mCurrentMsg = DIALOG_BOX_NOTICE;
				AlertDialog dialog = new HerbAlertDialogBuilder(this).setMessage(getCurrentNotifyMsgId()).setPositiveButton(
						R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								removeCurrentDialog();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeCurrentDialog();
					}
				}).create();
				ret = dialog;
				break;
			}
			case DIALOG_BOX_UNFOLLOW : {
				int msg_str_id = 0;
				// Type 4 objects get the human wording; all other types get the object wording.
				if (mObject.GetType() == 4)
					msg_str_id = R.string.msg_unfollow_human;
				else
					msg_str_id = R.string.msg_unfollow_object;

				mCurrentMsg = DIALOG_BOX_UNFOLLOW;
				AlertDialog dialog = new HerbAlertDialogBuilder(this).setMessage(msg_str_id).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								// The unfollow request runs under a wait dialog.
								// NETWORK_S_UNFOLLOW_COMPLETE clears the button's selected state
								// and the object's following flag.
								NetDataManager.getInstance().reqUnfollowObject(mObject.GetID(), mObject.GetType());
								removeCurrentDialog();
								showDialog(DIALOG_BOX_WAIT);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						removeCurrentDialog();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeCurrentDialog();
					}
				}).create();
				ret = dialog;
				break;
			}
			case DIALOG_BOX_IMAGE_VIEW : {
				mCurrentMsg = DIALOG_BOX_IMAGE_VIEW;
				AlertDialog dialog = new HerbAlertDialogBuilder(this).create();
				int padding = (int) getResources().getDimension(R.dimen.ten_dp);
				ViewGroup layout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.image_view_popup, null);
				ImageView imageView = (ImageView) layout.findViewById(R.id.ImageView);
				imageView.setImageBitmap(mMsgImage);
				mMsgImage = null;
				dialog.setView(layout, padding, padding, padding, padding);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeCurrentDialog();
					}
				});
				dialog.setCanceledOnTouchOutside(true);
				ret = dialog;
				break;
			}
			case DIALOG_BOX_SUB_SERVICE : {
				mCurrentMsg = DIALOG_BOX_SUB_SERVICE;
				ViewGroup layout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.service_popup, null);
				ListView subService = (ListView) layout.findViewById(R.id.SubServiceListView);
				subService.setAdapter(new SubServiceListAdapter(this, mPopupServiceIndex, mObject));
				AlertDialog dialog = new HerbAlertDialogBuilder(this).setView(layout).setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								removeCurrentDialog();
							}
						}).create();
				dialog.setCanceledOnTouchOutside(true);
				ret = dialog;
				break;
			}
			case DIALOG_BOX_FAILURE_TO_DOWNLOAD_IMAGE : {
				mCurrentMsg = DIALOG_BOX_FAILURE_TO_DOWNLOAD_IMAGE;
				AlertDialog dialog = new HerbAlertDialogBuilder(this).setMessage(R.string.msg_failure_to_download_image)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								removeDialog(DIALOG_BOX_FAILURE_TO_DOWNLOAD_IMAGE);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								removeDialog(DIALOG_BOX_FAILURE_TO_DOWNLOAD_IMAGE);
								mCurrentMsg = DIALOG_BOX_NONE;
							}
						}).create();
				ret = dialog;
				break;
			}
			case DIALOB_BOX_INFO_ERROR : {
				mCurrentMsg = DIALOB_BOX_INFO_ERROR;
				int msdID = 0;
				// mNotExist picks the not-exist text; otherwise the download-failure text is used.
				// OK and cancel both finish the activity.
				if (mNotExist)
					msdID = R.string.msg_not_exist_object;
				else
					msdID = R.string.msg_failure_to_download_object_info;
				AlertDialog dialog = new HerbAlertDialogBuilder(this).setMessage(msdID).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								removeCurrentDialog();
								finish();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeCurrentDialog();
						finish();
					}
				}).create();
				ret = dialog;
				break;
			}
			case DIALOG_BOX_LOGIN : {
				mCurrentMsg = DIALOG_BOX_LOGIN;
				AlertDialog dialog = new HerbAlertDialogBuilder(this).setMessage(getString(R.string.req_login)).setNegativeButton(
						R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								removeCurrentDialog();
							}
						}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						removeCurrentDialog();
						// Login runs under ACTIVITY_LOGIN; on RESULT_OK, onActivityResult reloads
						// history and the object.
						Intent i = new Intent(getApplicationContext(), LogInActivity.class);
						startActivityForResult(i, ACTIVITY_LOGIN);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeCurrentDialog();
					}
				}).create();
				ret = dialog;
				break;
			}
			default : {
				break;
			}
		}

		return ret;
	}

	private ViewGroup mServicePopupView;

	/**
	 * Overlays a list of sub-services for the entry at mPopupServiceIndex. Inflating with
	 * mMainLayout as parent but without attaching gives the view layout params from that parent,
	 * and the addView at the end attaches it. Entries whose type is not 6 hide the image title and
	 * show a text title with the web-site prompt instead.
	 */
	private void showServicePopup() {
		LayoutInflater inflater = LayoutInflater.from(this);
		mServicePopupView = (ViewGroup) inflater.inflate(R.layout.service_search_popup_layout, mMainLayout, false);

		ListView list = (ListView) mServicePopupView.findViewById(R.id.ItemList);
		list.setAdapter(new SubServiceListAdapter(this, mPopupServiceIndex, mObject));

		Button closeBtn = (Button) mServicePopupView.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(mPopupCloseBtnListener);

		ArrayList<HerbObject.ObjectServiceInfo> serviceList = mObject.getServceList();
		HerbObject.ObjectServiceInfo info = serviceList.get(mPopupServiceIndex);

		if (info.mType != 6) {
			ImageView title = (ImageView) mServicePopupView.findViewById(R.id.Title);
			TextView title2 = (TextView) mServicePopupView.findViewById(R.id.Title2);
			title.setVisibility(View.INVISIBLE);
			title2.setVisibility(View.VISIBLE);

			TextView desc = (TextView) mServicePopupView.findViewById(R.id.Desc);
			desc.setText(R.string.msg_select_web_site);
		}

		mMainLayout.addView(mServicePopupView);
	}

	private void hideServicePopup() {
		if (mServicePopupView != null) {
			mMainLayout.removeView(mServicePopupView);
			mServicePopupView = null;
		}
	}

	/**
	 * Back closes overlays one at a time in a fixed order: the service popup, then the thread,
	 * then the photo. Only when none is open does the key reach default handling and leave the
	 * activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				if (mServicePopupView != null) {
					hideServicePopup();
					return true;
				} else if (mMsgThreadBg != null) {
					removeThreadView();
					return true;
				} else if (mPhotoView != null) {
					removePhotoView();
					return true;
				}
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Detaches the photo overlay and recycles the bitmap it shows. The image button must still
	 * hold that BitmapDrawable when this runs.
	 */
	private void removePhotoView() {
		if (mPhotoView != null) {
			mMainLayout.removeView(mPhotoView);
			mPhotoView = null;
			mClosePhoto = null;
			mSavePhoto = null;

			BitmapDrawable drawable = (BitmapDrawable) mPhotoImage.getDrawable();
			drawable.getBitmap().recycle();
			mPhotoImage = null;
		}
	}

	/**
	 * Detaching the adapter and clearing the head's child list means the next time this thread
	 * opens it starts from an empty list and reloads its first page.
	 */
	private void removeThreadView() {
		if (mMsgThreadBg != null) {
			mMainLayout.removeView(mMsgThreadBg);

			// Detach children
			mMsgThreadView.setAdapter(null);

			// Clear the thread's child messages
			mMsgThreadAdapter.getMessage().clearChildList();

			mMsgThreadBg = null;
			mMsgThreadView = null;
			mMsgThreadAdapter = null;
			mCloseThread = null;
		}
	}

	/**
	 * Removes the tracked dialog, if there is one, and resets mCurrentMsg. For the wait dialog it
	 * also restores the full-screen theme swapped out in onCreateDialog. With nothing tracked it
	 * does nothing, so reply handlers can call it unconditionally.
	 */
	private void removeCurrentDialog() {
		if (mCurrentMsg != DIALOG_BOX_NONE) {
			if (mCurrentMsg == DIALOG_BOX_WAIT) {
				// Restore Theme
				setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			}

			removeDialog(mCurrentMsg);
			mCurrentMsg = DIALOG_BOX_NONE;
		}
	}

	/**
	 * Recently viewed objects for the signed-in user, newest first and at most MAX_HISTORY_SIZE
	 * entries. While it is null, history is neither updated nor saved.
	 */
	private ArrayList<ObjectHistoryInfo> mHistory;
	private static final int MAX_HISTORY_SIZE = 10;

	/**
	 * Reads history from history/history_<user id string>.dat under the app's files directory. A
	 * missing directory or file yields an empty list. A read or cast failure is only logged and
	 * leaves mHistory as it was, which is null after the login reset. The empty catch around close
	 * also absorbs the case where the stream never opened.
	 */
	private void loadHistory() {
		File f = getFileStreamPath("history");
		if (f.exists() == false) {
			mHistory = new ArrayList<ObjectHistoryInfo>();
		} else {
			String path = f.getAbsolutePath() + "/history_" + UserStatus.getInstance().getUserIdString() + ".dat";
			f = new File(path);
			if (f.exists()) {
				ObjectInputStream is = null;
				try {
					is = new ObjectInputStream(new FileInputStream(path));
					mHistory = (ArrayList<ObjectHistoryInfo>) is.readObject();
				} catch (Exception e) {
					SmartLog.getInstance().e(TAG, e.toString());
				} finally {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			} else {
				mHistory = new ArrayList<ObjectHistoryInfo>();
			}
		}
	}

	/**
	 * Writes mHistory with Java serialization to the same per-user path that loadHistory reads,
	 * creating the history directory first if needed. Failures are only logged.
	 */
	private void saveHistory() {
		if (mHistory != null) {
			File f = getFileStreamPath("history");
			if (f.exists() == false) {
				f.mkdir();
			}

			ObjectOutputStream os = null;
			String path = f.getAbsolutePath() + "/history_" + UserStatus.getInstance().getUserIdString() + ".dat";
			try {
				os = new ObjectOutputStream(new FileOutputStream(path));
				os.writeObject(mHistory);
			} catch (Exception e) {
				SmartLog.getInstance().e(TAG, e.toString());
			} finally {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Moves the current object to the front of history; this is skipped for user ID 0 or while
	 * history is null. The loop breaks right after its removal, because continuing a for-each over
	 * a list changed inside it would throw ConcurrentModificationException. Example: with 10
	 * entries and the object absent, the last entry is dropped and the new one goes to index 0,
	 * still 10. If the object sat at index 4, that entry is removed, leaving 9, and the fresh copy
	 * is inserted at 0.
	 */
	private void addCurrentObjectToHistory() {
		if (UserStatus.getInstance().getUserId() == 0 || mHistory == null)
			return;

		// Remove the same object and currently using object being in the history
		for (ObjectHistoryInfo info : mHistory) {
			if (mObject.GetID() == info.mID && mObject.GetType() == info.mType) {
				mHistory.remove(info);
				break;
			}
		}

		// Remove the last one if history list is full
		if (mHistory.size() >= MAX_HISTORY_SIZE)
			mHistory.remove(mHistory.size() - 1);

		// Insert currently using object to the first of array list.
		ObjectHistoryInfo info = new ObjectHistoryInfo();
		info.mID = mObject.GetID();
		info.mType = mObject.GetType();
		info.mIconIndex = mObject.GetIconIndex();
		info.mImage = mObject.getImage();
		info.mDesc = mObject.getDesc();
		info.mName = mObject.GetName();

		mHistory.add(0, info);
	}

	private class UserNameSpan extends ClickableSpan {
		String mUserName;

		public UserNameSpan(String userName) {
			mUserName = userName;
		}

		public void onClick(View widget) {
			showDialog(DIALOG_BOX_WAIT);
			NetDataManager.getInstance().reqGetUserId(mUserName);
		}

	}

	private boolean addLinks(SpannableString s) {
		boolean hasMatches = false;

		// Add links for user name
		Pattern p = Pattern.compile("@[a-zA-Z0-9\\-\\_]+\\b");
		Matcher m = p.matcher(s);

		while (m.find()) {
			int start = m.start();
			int end = m.end();
			String str = m.group(0);

			String userName = str.substring(1);

			// When the page shows a type 4 object whose name equals the matched name, ignoring
			// case, the span is only colored. Any other name becomes a UserNameSpan.
			if (mObject.GetType() == 4 && userName.equalsIgnoreCase(mObject.GetName())) {
				int color = getResources().getColor(R.color.board_name_color);
				s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else
				s.setSpan(new UserNameSpan(userName), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			hasMatches = true;
		}

		return hasMatches;
	}

	/**
	 * Requests attachment thumbnails and sender avatars for rows on screen: in the thread overlay
	 * when one is open, on the board otherwise. With init true, rows 0 to 4 are used; otherwise
	 * the list's first and last visible positions. Items already in a cache, even as a pending
	 * null, are skipped, and all new requests go out as one batch.
	 */
	private void reqImageDownload(boolean init) {
		if (mObject == null || mObject.getMsgList().size() == 0)
			return;

		ArrayList<ImageManager.ImageInfo> imageList = new ArrayList<ImageManager.ImageInfo>();

		if (mMsgThreadAdapter == null) {
			int inx_start, inx_end;

			// Find visible item
			if (init == false) {
				inx_start = mMsgListView.getFirstVisiblePosition();
				inx_end = mMsgListView.getLastVisiblePosition();

				// Board positions equal message indices, but the last visible row can be the more
				// button at index size, so the end is clamped to size - 1. Example: 3 messages
				// with init true gives rows 0 to 2.
				if (inx_end >= mObject.getMsgList().size())
					inx_end = mObject.getMsgList().size() - 1;
			} else {
				inx_start = 0;
				inx_end = 4;

				if (inx_end >= mObject.getMsgList().size())
					inx_end = mObject.getMsgList().size() - 1;
			}

			// Request download
			ArrayList<TweetMsg> msgList = mObject.getMsgList();

			for (int i = inx_start; i <= inx_end; i++) {
				TweetMsg msg = msgList.get(i);

				if (msg.mImageUrl != null && msg.mImageUrl.length() != 0) {
					if (mMsgThumbnailList.containsKey(msg.mID) == false) {
						// The message ID goes in as the second constructor argument. The download
						// result's _objID is later looked up as a message ID and decoded as
						// IMAGE_MSG_THUMBNAIL.
						ImageManager.ImageInfo image = new ImageManager.ImageInfo(3, msg.mID, 0, null, 0, null);
						imageList.add(image);
					}
				}

				// Avatars are keyed by sender object ID, so several visible rows from one sender
				// produce one request.
				if (msg.mFromImage != null && msg.mFromImage.length() != 0) {
					if (mMsgUserThumbnailList.containsKey(msg.mFromObjectID) == false) {
						ImageManager.ImageInfo image = new ImageManager.ImageInfo();
						image._class = getClass();
						image._imageType = 4;
						image._imageName = msg.mFromImage;
						image._thumbnail = true;
						image._param1 = IMAGE_MSG_OWNER;
						image._objID = msg.mFromObjectID;

						imageList.add(image);
					}
				}
			}
		} else {
			// In the thread list, position 0 is the head message and position p, for p of 1 or
			// more, is child p - 1. The end is therefore clamped to the child count instead of
			// count - 1; position count + 1 is the button row.
			MsgThreadAdapter adapter = mMsgThreadAdapter;
			TweetMsg ori_msg = adapter.getMessage();

			int inx_start, inx_end;

			// Find visible item
			if (init == false) {
				inx_start = mMsgThreadView.getFirstVisiblePosition();
				inx_end = mMsgThreadView.getLastVisiblePosition();

				if (inx_end > ori_msg.mChildList.size())
					inx_end = ori_msg.mChildList.size();
			} else {
				inx_start = 0;
				inx_end = 4;

				if (inx_end > ori_msg.mChildList.size())
					inx_end = ori_msg.mChildList.size();
			}

			// Request download
			ArrayList<TweetMsg> msgList = mMsgThreadAdapter.getMessage().mChildList;

			// When the head row is visible it is handled on its own and the start moves to 1, so
			// the loop below sees only child rows.
			if (inx_start == 0) {
				if (ori_msg.mImageUrl != null && ori_msg.mImageUrl.length() != 0) {
					if (mMsgThumbnailList.containsKey(ori_msg.mID) == false) {
						ImageManager.ImageInfo image = new ImageManager.ImageInfo(3, ori_msg.mID, 0, null, 0, null);
						imageList.add(image);
					}
				}

				if (ori_msg.mFromImage != null && ori_msg.mFromImage.length() != 0) {
					if (mMsgUserThumbnailList.containsKey(ori_msg.mFromObjectID) == false) {
						ImageManager.ImageInfo image = new ImageManager.ImageInfo();
						image._class = getClass();
						image._imageType = 4;
						image._imageName = ori_msg.mFromImage;
						image._thumbnail = true;
						image._param1 = IMAGE_MSG_OWNER;
						image._objID = ori_msg.mFromObjectID;

						imageList.add(image);
					}
				}

				inx_start++;
			}

			// An end of 0 means only the head is in range, so no child is requested.
			if (inx_end != 0) {
				// Positions become child indices by subtracting one. Example: with five children
				// and positions 0 to 3 visible, the head is handled, start becomes 1, and children
				// 0 to 2 are requested. With positions 2 to 6 visible, the end clamps to 5 and
				// children 1 to 4 are requested.
				for (int i = inx_start - 1; i <= inx_end - 1; i++) {
					TweetMsg msg = msgList.get(i);

					if (msg.mImageUrl != null && msg.mImageUrl.length() != 0) {
						if (mMsgThumbnailList.containsKey(msg.mID) == false) {
							ImageManager.ImageInfo image = new ImageManager.ImageInfo(3, msg.mID, 0, null, 0, null);
							imageList.add(image);
						}
					}

					if (msg.mFromImage != null && msg.mFromImage.length() != 0) {
						if (mMsgUserThumbnailList.containsKey(msg.mFromObjectID) == false) {
							ImageManager.ImageInfo image = new ImageManager.ImageInfo();
							image._class = getClass();
							image._imageType = 4;
							image._imageName = msg.mFromImage;
							image._thumbnail = true;
							image._param1 = IMAGE_MSG_OWNER;
							image._objID = msg.mFromObjectID;

							imageList.add(image);
						}
					}
				}
			}
		}

		if (imageList.size() != 0)
			// Request image download
			ImageManager.getInstance().ReqDownload(imageList);
	}

	// implement iObserver
	public void update(iSubject subject) {
		// Handles NetDataManager results by state string. States are compared with ==, by
		// reference, so a state matches only when the sender passes the same interned string
		// literal. Most branches first remove the tracked dialog, normally the wait dialog opened
		// with the request.
		String state = subject.getState();

		if (state == "NETWORK_S_OBJECT_MSG_COMPLETE") {
			removeCurrentDialog();

			if (mObject != null) {
				mMsgBoardAdapter.notifyDataSetChanged();

				// init is true because the list was just refreshed, so rows 0 to 4 are used
				// instead of visible positions.
				reqImageDownload(true);

				if (mObject.getMsgList().size() == 0)
					mPostIt.setVisibility(View.VISIBLE);
				else
					mPostIt.setVisibility(View.INVISIBLE);

				// Record the visit if it is not recorded yet and visit history is enabled
				if (ObjectVisitHistoryManager.getInstance().checkObject(mType, mId) == false && SettingInfoActivity.getVisitHistory(this)
						&& UserStatus.getInstance().getUserId() != 0) {
					// Besides the two conditions named above, a signed-in user with an ID other
					// than 0 is required before the visit is reported.
					NetDataManager.getInstance().reqSaveVisitorProc(mType, mId);
				}
			}
		} else if (state == "NETWORK_S_OBJECT_MSG_FAIL") {
			removeCurrentDialog();
		} else if (state == "BDSTATE_OBJECT_INFO") {
			removeCurrentDialog();

			// init() refetches the now full object and rebuilds both adapters; the service adapter
			// is then told to redraw.
			init();
			mServiceAdapter.notifyDataSetChanged();
		} else if (state == "BDSTATE_OBJECT_INFO_ERROR") {
			int err = NetDataManager.getInstance().getError();
			removeCurrentDialog();

			// Error 301 shows the deleted-object page and keeps the activity open. Any other error
			// shows the info-error dialog, whose buttons finish the activity.
			if (err == 301) {
				// Deleted Object
				showDeletedObjectPage();
			} else {
				mNotExist = false;
				showDialog(DIALOB_BOX_INFO_ERROR);
			}
		} else if (state == "NETWORK_S_MSG_THREAD_COMPLETE") {
			removeCurrentDialog();

			if (mMsgThreadAdapter != null) {
				// Clearing the flag lets MsgThreadAdapter add its trailing button row on the next
				// redraw.
				mMsgThreadFirstRequesting = false;
				mMsgThreadAdapter.notifyDataSetChanged();
			}
		} else if (state == "NETWORK_S_MSG_THREAD_FAIL") {
			removeCurrentDialog();
		} else if (state == "NETWORK_S_FOLLOW_COMPLETE") {
			removeCurrentDialog();

			mFavoriteBtn.setSelected(true);
			mObject.setFollowing(true);

			// Toasts are skipped while paused; the follow state is updated either way.
			if (mOnPause == false) {
				if (mObject.GetType() == 4)
					HerbToastManager.getInstance().Show(R.string.msg_follow_human, Toast.LENGTH_SHORT);
				else
					HerbToastManager.getInstance().Show(R.string.msg_follow_object, Toast.LENGTH_SHORT);
			}
		} else if (state == "NETWORK_S_FOLLOW_FAIL") {
			if (mOnPause == false)
				removeCurrentDialog();
		} else if (state == "NETWORK_S_UNFOLLOW_COMPLETE") {
			mFavoriteBtn.setSelected(false);
			mObject.setFollowing(false);

			removeCurrentDialog();
		} else if (state == "NETWORK_S_UNFOLLOW_FAIL") {
			removeCurrentDialog();
		} else if (state == "NETWORK_S_DELETE_MSG_COMPLETE") {
			// mDeleteMsg is the message confirmed in the delete dialog. Both lists redraw, since
			// the message can appear in either.
			mObject.removeMsg(mDeleteMsg);
			mDeleteMsg = null;

			mMsgBoardAdapter.notifyDataSetChanged();

			if (mMsgThreadAdapter != null)
				mMsgThreadAdapter.notifyDataSetChanged();

			removeCurrentDialog();

			if (mObject.getMsgList().size() == 0)
				mPostIt.setVisibility(View.VISIBLE);
			else
				mPostIt.setVisibility(View.INVISIBLE);

			HerbToastManager.getInstance().Show(R.string.view_objinfo_deleted, Toast.LENGTH_SHORT);
		} else if (state == "NETWORK_S_DELETE_MSG_FAIL") {
			removeCurrentDialog();
		} else if (state == "NETWORK_S_DELETE_VISITOR_COMPLETE") {
			removeCurrentDialog();
		} else if (state == "NETWORK_S_DELETE_VISITOR_FAIL") {
			removeCurrentDialog();
		} else if (state == "NETWORK_S_GET_USER_ID_COMPLETE") {
			removeCurrentDialog();

			// The result is an Integer user ID, where 0 marks an unknown name.
			int userId = (Integer) NetDataManager.getInstance().getResultData();

			if (userId != 0)
				changeObjectInfo(4, userId, false);
			else
				HerbToastManager.getInstance().Show(R.string.msg_unknown_ovjian, Toast.LENGTH_SHORT);
		} else if (state == "NETWORK_S_GET_USER_ID_FAIL") {
			removeCurrentDialog();

			HerbToastManager.getInstance().Show(R.string.msg_unknown_ovjian, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Returning false keeps the search key from opening a search on this page.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	// Implement iImageManagerObserver
	public void update(String state, ImageManager.ImageInfo info) {
		// Routes finished downloads to decoding. Type 3 results are message attachments; type 4
		// results are used only when _class is this class and are then routed by _param1. Each
		// decode request carries mClassName and mParam2 so that onDecoderState can route the
		// result the same way.
		if (state == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE") {
			if (info._imageType == 3) {
				SmartLog.getInstance().i(TAG, "Image Download complete");

				// The message is looked up by _objID, and its ID keys the cache. After the decode
				// request the key is mapped to null, so a repeated completion for the same message
				// does not decode it again.
				TweetMsg msg = NetDataManager.getInstance().getMsg(info._objID);
				Integer key = new Integer(msg.mID);

				if (mMsgThumbnailList.containsKey(key) == false) {
					int size = (int) getResources().getDimension(R.dimen.thirty_dp);

					ImageDecoder.ImageDecodingInfo image = new ImageDecoder.ImageDecodingInfo();
					image.mClassName = getClass();
					image.mFilePath = info._localPath;
					image.mMaxHeight = size;
					image.mMaxWidth = size;
					image.mParam2 = IMAGE_MSG_THUMBNAIL;
					image.mParam3 = msg.mID;

					ImageDecoder.getInstance().reqImageDeconding(image);

					mMsgThumbnailList.put(key, null);
				}
			} else if (info._imageType == 4) {
				if (info._class == getClass()) {
					if (info._param1 == IMAGE_OBJECT) {
						// The name is compared with the current object's image, so a download that
						// finishes after changeObjectInfo cannot put an old picture on the new
						// object's icon.
						if (mObject != null && info._imageName.equals(mObject.getImage())) {
							float size = getResources().getDimension(R.dimen.thirty_dp);

							ImageDecoder.ImageDecodingInfo image = new ImageDecoder.ImageDecodingInfo();
							image.mClassName = getClass();
							image.mFilePath = info._localPath;
							image.mMaxHeight = (int) size;
							image.mMaxWidth = (int) size;
							image.mParam2 = IMAGE_OBJECT;
							image.mDeleteImageAfterDecoding = false;

							ImageDecoder.getInstance().reqImageDeconding(image);
						}
					} else if (info._param1 == IMAGE_MSG_DETAIL) {
						ImageDecoder.ImageDecodingInfo image = new ImageDecoder.ImageDecodingInfo();
						image.mClassName = getClass();
						image.mFilePath = info._localPath;
						// Full images are decoded to at most 400 by 300, and their downloaded file
						// is deleted after decoding, unlike the object thumbnail above.
						image.mMaxWidth = 400;
						image.mMaxHeight = 300;
						image.mParam2 = IMAGE_MSG_DETAIL;
						image.mDeleteImageAfterDecoding = true;

						ImageDecoder.getInstance().reqImageDeconding(image);
					} else if (info._param1 == IMAGE_MSG_OWNER) {
						Integer key = new Integer(info._objID);

						if (mMsgUserThumbnailList.containsKey(key) == false) {
							int size = (int) getResources().getDimension(R.dimen.thirty_dp);

							ImageDecoder.ImageDecodingInfo image = new ImageDecoder.ImageDecodingInfo();
							image.mClassName = getClass();
							image.mFilePath = info._localPath;
							image.mMaxHeight = size;
							image.mMaxWidth = size;
							image.mParam2 = IMAGE_MSG_OWNER;
							image.mParam3 = info._objID;

							ImageDecoder.getInstance().reqImageDeconding(image);

							mMsgUserThumbnailList.put(key, null);
						}
					}
				}
			}
		} else if (state == "IMAGE_MANAGER_IMAGE_DOWNLOAD_ERROR") {
			// A failed type 4 download for this class removes the tracked dialog. Only a failed
			// full-size image also shows the failure dialog.
			if (info._imageType == 4) {
				if (info._class == getClass()) {
					removeCurrentDialog();

					if (info._param1 == IMAGE_MSG_DETAIL)
						showDialog(DIALOG_BOX_FAILURE_TO_DOWNLOAD_IMAGE);
				}
			}
		}
	}

	// Implement ImageDecoderListener
	public void onDecoderState(String state, ImageDecoder.ImageDecodingInfo info) {
		// Applies decoded bitmaps from ImageDecoder. Only results whose mClassName is this class
		// are used; mParam2 then decides where the bitmap goes.
		if (state == "IMAGE_DECODING_COMPLETE") {
			if (info.mClassName == getClass()) {
				if (info.mParam2 == IMAGE_MSG_THUMBNAIL) {
					TweetMsg msg = NetDataManager.getInstance().getMsg(info.mParam3);

					if (msg != null) {
						Integer key = msg.mID;

						// A result is stored only if its key is still present. Because init clears
						// the cache when the object changes, a late result for an earlier object
						// is dropped. The null placeholder is replaced, and the open lists redraw.
						if (mMsgThumbnailList.containsKey(key)) {
							mMsgThumbnailList.remove(key);
							mMsgThumbnailList.put(key, info.mResult);

							if (mMsgThreadAdapter != null)
								mMsgThreadAdapter.notifyDataSetChanged();

							mMsgBoardAdapter.notifyDataSetChanged();
						}
					}
				} else if (info.mParam2 == IMAGE_MSG_DETAIL) {
					// A decoded full image opens the photo overlay over the whole page, with save
					// and close hidden until the image is tapped. The same bitmap is kept in
					// mMsgImage for saving.
					if (info.mResult != null) {
						removeCurrentDialog();

						mMsgImage = info.mResult;

						mPhotoView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.msg_photo_view, null);

						mClosePhoto = (Button) mPhotoView.findViewById(R.id.Close);
						mSavePhoto = (Button) mPhotoView.findViewById(R.id.SaveBtn);
						mPhotoImage = (ImageButton) mPhotoView.findViewById(R.id.Image);

						mClosePhoto.setOnClickListener(mButtonListener);
						mSavePhoto.setOnClickListener(mButtonListener);
						mPhotoImage.setOnClickListener(mButtonListener);

						mPhotoImage.setImageBitmap(info.mResult);
						mSavePhoto.setVisibility(View.INVISIBLE);
						mClosePhoto.setVisibility(View.INVISIBLE);

						mMainLayout.addView(mPhotoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.FILL_PARENT));
					}
				} else if (info.mParam2 == IMAGE_OBJECT) {
					if (info.mResult != null)
						mIcon.setImageBitmap(info.mResult);
				} else if (info.mParam2 == IMAGE_MSG_OWNER) {
					// A null result still replaces the placeholder, so the key stays present and
					// the avatar is not requested again. getView then falls back to the icon
					// index.
					Integer key = info.mParam3;
					if (mMsgUserThumbnailList.containsKey(key)) {
						mMsgUserThumbnailList.remove(key);
						mMsgUserThumbnailList.put(key, info.mResult);

						if (mMsgThreadAdapter != null) {
							mMsgThreadAdapter.notifyDataSetChanged();
						} else {
							mMsgBoardAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		} else if (state == "IMAGE_DECODING_FAIL") {
			if (info.mClassName == getClass()) {
				// A failed thumbnail decode removes its placeholder, so a later scroll can request
				// it again. A failed full image only removes the wait dialog.
				if (info.mParam2 == IMAGE_MSG_THUMBNAIL) {
					Integer key = info.mParam3;

					if (mMsgThumbnailList.containsKey(key))
						mMsgThumbnailList.remove(key);
				} else if (info.mParam2 == IMAGE_MSG_DETAIL) {
					removeCurrentDialog();
				}
			}
		}
	}

	/**
	 * Shared by the page's buttons and by the thread and photo overlay buttons, told apart by
	 * comparing the clicked view with the fields. Overlay fields are null while their overlay is
	 * closed, so those branches cannot match then.
	 */
	private final OnClickListener mButtonListener = new OnClickListener() {
		public void onClick(View v) {
			if (v == mCloseBtn) {
				finish();
			} else if (v == mFavoriteBtn) {
				// Following needs a signed-in user, meaning an ID other than 0. An already
				// followed object asks for unfollow confirmation first; otherwise the follow
				// request is sent at once under a wait dialog.
				if (UserStatus.getInstance().getUserId() != 0) {
					if (mObject.isFollowing())
						showDialog(DIALOG_BOX_UNFOLLOW);
					else {
						NetDataManager.getInstance().reqFollowObject(mObject.GetID(), mObject.GetType());
						showDialog(DIALOG_BOX_WAIT);

						SoundManager.getInstance().Play(R.raw.objinfo_favorite);
					}
				} else {
					showDialog(DIALOG_BOX_LOGIN);
				}
			} else if (v == mNewMsgBtn) {
				if (UserStatus.getInstance().getUserId() != 0) {
					Intent newMsg = new Intent(getApplicationContext(), NewMsgActivity.class);
					newMsg.putExtra("MsgAtObjectType", mObject.GetType());
					newMsg.putExtra("MsgAtObjectId", mObject.GetID());
					startActivityForResult(newMsg, ACTIVITY_NEW_MSG);
					mWaitOtherActivity = true;
				} else {
					showDialog(DIALOG_BOX_LOGIN);
				}
			} else if (v == mBackBtn) {
				if (UserStatus.getInstance().getUserId() != 0) {
					Intent i = new Intent(getApplicationContext(), ObjectHistoryActivity.class);
					// The history list is passed as a Serializable extra. ObjectHistoryActivity's
					// choice comes back through ACTIVITY_HISTORY.
					i.putExtra("HistoryList", mHistory);
					startActivityForResult(i, ACTIVITY_HISTORY);
					mWaitOtherActivity = true;
				} else {
					showDialog(DIALOG_BOX_LOGIN);
				}
			} else if (v == mRelationBtn) {
				Intent i = new Intent(getApplicationContext(), RelationViewActivity.class);
				i.putExtra("ObjectType", mObject.GetType());
				i.putExtra("ObjectID", mObject.GetID());
				startActivityForResult(i, ACTIVITY_RELATION_VIEWER);
				mWaitOtherActivity = true;
			} else if (v == mCloseThread) {
				removeThreadView();
			} else if (v == mOwnerIdBtn) {
				// Owner ID 0 means there is no owner page; otherwise the owner is shown as a type
				// 4 object.
				if (mObject.getOwnerId() != 0)
					changeObjectInfo(4, mObject.getOwnerId(), false);
			} else if (v == mClosePhoto) {
				removePhotoView();
			} else if (v == mPhotoImage) {
				// Tapping the photo shows or hides its save and close buttons together.
				if (mSavePhoto != null) {
					if (mSavePhoto.isShown()) {
						mSavePhoto.setVisibility(View.INVISIBLE);
						mClosePhoto.setVisibility(View.INVISIBLE);
					} else {
						mSavePhoto.setVisibility(View.VISIBLE);
						mClosePhoto.setVisibility(View.VISIBLE);
					}
				}
			} else if (v == mSavePhoto) {
				SoundManager.getInstance().Play(R.raw.common_save);

				// insertImage returns null when saving fails, which selects the failure toast.
				String url = MediaStore.Images.Media.insertImage(getContentResolver(), mMsgImage, "", "");
				if (url == null) {
					Resources res = getResources();
					CharSequence text = res.getString(R.string.msg_image_save_fail);
					HerbToastManager.getInstance().Show(text, Toast.LENGTH_SHORT);
				} else {
					Resources res = getResources();
					CharSequence text = res.getString(R.string.msg_image_save_success);
					HerbToastManager.getInstance().Show(text, Toast.LENGTH_SHORT);
				}
			} else if (v == mIcon) {
				// The icon opens the object's full image. The download is tagged IMAGE_MSG_DETAIL
				// and marked as a profile image, and its decode opens the photo overlay.
				if (mObject != null && mObject.getImage() != null && mObject.getImage().length() != 0) {
					ImageManager.ImageInfo image = new ImageManager.ImageInfo();
					image._imageType = 4;
					image._thumbnail = false;
					image._imageName = mObject.getImage();
					image._class = getClass();
					image._param1 = IMAGE_MSG_DETAIL;
					image._profileImage = true;
					ImageManager.getInstance().ReqDownload(image);

					showDialog(DIALOG_BOX_WAIT);
				}
			}
		}
	};

	/**
	 * Reply buttons carry their message in the view tag set in getView. The new-message screen
	 * gets that message's ID as the original and this page's object as the place of the reply.
	 */
	private final OnClickListener mReplyBtnListener = new OnClickListener() {
		public void onClick(View v) {
			if (UserStatus.getInstance().getUserId() != 0) {
				TweetMsg msg = (TweetMsg) v.getTag();

				Intent newMsg = new Intent(getApplicationContext(), NewMsgActivity.class);
				newMsg.putExtra("OrignalMsgId", msg.mID);
				newMsg.putExtra("MsgAtObjectType", mObject.GetType());
				newMsg.putExtra("MsgAtObjectId", mObject.GetID());
				startActivityForResult(newMsg, ACTIVITY_NEW_MSG);
				mWaitOtherActivity = true;
			} else {
				showDialog(DIALOG_BOX_LOGIN);
			}
		}
	};

	/**
	 * The delete button's tag holds its message, which is kept in mDeleteMsg until the
	 * confirmation dialog is answered.
	 */
	private final OnClickListener mDeleteBtnListener = new OnClickListener() {
		public void onClick(View v) {
			TweetMsg msg = (TweetMsg) v.getTag();
			mDeleteMsg = msg;
			showDialog(DIALOG_BOX_DELETE_MSG);
		}
	};

	private final OnClickListener mPopupCloseBtnListener = new OnClickListener() {
		public void onClick(View v) {
			hideServicePopup();
		}
	};

	/**
	 * Attachment button: the tag holds the message. A non-empty image URL is fetched at full size
	 * under a wait dialog, and the photo overlay opens once it is decoded.
	 */
	private final OnClickListener mImageBtnListener = new OnClickListener() {
		public void onClick(View v) {
			TweetMsg msg = (TweetMsg) v.getTag();
			if (msg.mImageUrl != null && msg.mImageUrl.length() != 0) {
				ImageManager.ImageInfo image = new ImageManager.ImageInfo();
				image._imageType = 4;
				image._thumbnail = false;
				image._imageName = msg.mImageUrl;
				image._class = getClass();
				image._param1 = IMAGE_MSG_DETAIL;
				image._profileImage = false;
				ImageManager.getInstance().ReqDownload(image);

				showDialog(DIALOG_BOX_WAIT);
			}
		}
	};

	/**
	 * Runs the service behind a service button. The tag is the index set in
	 * ServiceListAdapter.getView, and the service's type decides the action; types 6 and 7 open
	 * the sub-service popup. If no app handles a started intent, the wrong-parameter dialog is
	 * shown.
	 */
	private final OnClickListener mServiceBtnListener = new OnClickListener() {
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			ArrayList<HerbObject.ObjectServiceInfo> serviceList = mObject.getServceList();

			HerbObject.ObjectServiceInfo info = serviceList.get(index);

			try {
				if (info.mType == 1) {
					Intent myIntent = new Intent(getApplicationContext(), ServiceMapActivity.class);
					myIntent.putExtra("ObjectType", mObject.GetType());
					myIntent.putExtra("ObjectID", mObject.GetID());
					// The argument is two space-separated numbers, longitude first, each parsed as
					// a float and scaled by one million to an integer. Example: "1.5 2.25" gives
					// longitude 1500000 and latitude 2250000. Values that a float cannot hold
					// exactly can differ in their last digits.
					String[] tokens = info.mArg.split(" ");
					int longitude = (int) (Float.parseFloat(tokens[0]) * 1E06);
					int latitude = (int) (Float.parseFloat(tokens[1]) * 1E06);
					myIntent.putExtra("Latitude", latitude);
					myIntent.putExtra("Longitude", longitude);
					startActivity(myIntent);
					mWaitOtherActivity = true;
				} else if (info.mType == 8) {
					Intent myIntent = new Intent(getApplicationContext(), ServiceMapActivity.class);
					myIntent.putExtra("ObjectType", mObject.GetType());
					myIntent.putExtra("ObjectID", mObject.GetID());
					myIntent.putExtra("MapServiceTitleName", info.mName);
					String[] tokens = info.mArg.split(" ");
					int longitude = (int) (Float.parseFloat(tokens[0]) * 1E06);
					int latitude = (int) (Float.parseFloat(tokens[1]) * 1E06);
					myIntent.putExtra("Latitude", latitude);
					myIntent.putExtra("Longitude", longitude);
					startActivity(myIntent);
					mWaitOtherActivity = true;
				} else if (info.mType == 2) {
					Intent myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.mArg));
					startActivity(myIntent);
					mWaitOtherActivity = true;
				} else if (info.mType == 3) {
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
					sendIntent.setData(Uri.parse("smsto:" + info.mArg));
					startActivity(sendIntent);
					mWaitOtherActivity = true;
				} else if (info.mType == 4) {
					String url;
					if (info.mArg.contains("http://") == false && info.mArg.contains("https://") == false)
						url = "http://" + info.mArg;
					else
						url = info.mArg;

					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(myIntent);
					mWaitOtherActivity = true;
				} else if (info.mType == 5) {
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { info.mArg });
					startActivity(Intent.createChooser(i, "Select email application."));
					mWaitOtherActivity = true;
				} else if (info.mType == 6) {
					mPopupServiceIndex = index;
					showServicePopup();
				} else if (info.mType == 7) {
					mPopupServiceIndex = index;
					showServicePopup();
				}
			} catch (ActivityNotFoundException e) {
				showDialog(DIALOG_BOX_WRONG_PARAMETER);
			}
		}
	};

	/**
	 * Loads the next board page, using the last loaded message's ID as the start and 10 as the
	 * count, with the final flag true where init passes false. The button row exists only for a
	 * non-empty list, so size - 1 is a valid index.
	 */
	private final OnClickListener mMoreBtnListener = new OnClickListener() {
		public void onClick(View v) {
			int startId = mObject.getMsgList().get(mObject.getMsgList().size() - 1).mID;
			NetDataManager.getInstance().reqObjectMsg(mObject.GetID(), mObject.GetType(), startId, 10, true);
			showDialog(DIALOG_BOX_WAIT);
		}
	};

	/**
	 * Opens the thread overlay for a tapped board row. For a reply, the thread is built around its
	 * original message, looked up by mOriginalID. Either way the head's child list is cleared
	 * before the first page of 10 is requested, so earlier children do not appear twice.
	 */
	private final OnClickListener mMsgClickListener = new OnClickListener() {
		public void onClick(View v) {
			MsgBoardAdapter.ViewHolder holder = (MsgBoardAdapter.ViewHolder) v.getTag();

			// A row whose stored index no longer falls inside the message list is ignored.
			if (mObject.getMsgList().size() > holder.index) {
				TweetMsg msg = mObject.getMsgList().get(holder.index);

				LayoutInflater inflater = LayoutInflater.from(ObjectInfoActivity.this);
				mMsgThreadBg = (ViewGroup) inflater.inflate(R.layout.msg_thread_view, null);
				mMsgThreadView = (ListView) mMsgThreadBg.findViewById(R.id.msgList);
				mCloseThread = (Button) mMsgThreadBg.findViewById(R.id.Close);
				mCloseThread.setOnClickListener(mButtonListener);

				mMainLayout.addView(mMsgThreadBg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT));

				int id;

				if (msg.mOriginalID != 0) {
					id = msg.mOriginalID;
					msg = NetDataManager.getInstance().getMsg(id);
					msg.clearChildList();
				} else {
					id = msg.mID;
					msg.clearChildList();
				}

				// Set before the adapter is attached, so its first getCount leaves out the button
				// row.
				mMsgThreadFirstRequesting = true;

				mMsgThreadAdapter = new MsgThreadAdapter(ObjectInfoActivity.this, id);
				mMsgThreadView.setAdapter(mMsgThreadAdapter);

				// The same scroll listener serves the thread list; reqImageDownload sees
				// mMsgThreadAdapter set and reads this list's positions.
				mMsgThreadView.setOnScrollListener(mScrollListener);

				NetDataManager.getInstance().reqMsgThread(id, 10, 0);
				showDialog(DIALOG_BOX_WAIT);
			}
		}
	};

	/**
	 * Whenever either list comes to rest, images for the rows now visible are requested.
	 */
	private AbsListView.OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				reqImageDownload(false);
		}
	};

	/**
	 * One Button row per service entry of the object. The listener is attached once at inflation,
	 * but the tag is rewritten on every bind because a recycled button can move to another
	 * position; mServiceBtnListener reads the index back from the tag.
	 */
	private class ServiceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private HerbObject mObj;

		public ServiceListAdapter(Context context, HerbObject obj) {
			mInflater = LayoutInflater.from(context);
			mObj = obj;
		}

		public int getCount() {
			// Serice button number
			return mObj.getServceList().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.service_list_item, null);
				((Button) convertView).setOnClickListener(mServiceBtnListener);
			}

			convertView.setTag(new Integer(position));

			ArrayList<HerbObject.ObjectServiceInfo> serviceList = mObj.getServceList();

			((Button) convertView).setText(serviceList.get(position).mName);

			return convertView;
		}
	}

	/**
	 * Lists the names and arguments of the sub-services under one service entry. The count comes
	 * from the name list and getView reads the argument list at the same index, so the argument
	 * list must be at least as long.
	 */
	private class SubServiceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private HerbObject mObj;
		private ArrayList<String> mNameList;
		private ArrayList<String> mUrlList;
		private int mServiceIndex;

		public SubServiceListAdapter(Context context, int index, HerbObject obj) {
			mInflater = LayoutInflater.from(context);
			mObj = obj;
			mServiceIndex = index;
			mNameList = mObj.getServceList().get(mServiceIndex).mSubNameList;
			mUrlList = mObj.getServceList().get(mServiceIndex).mSubArgList;
		}

		public int getCount() {
			// Sub Serice button number
			return mNameList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sub_service_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.Name);
				holder.url = (TextView) convertView.findViewById(R.id.Url);
				convertView.setOnClickListener(mSubServiceBtnListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.index = position;

			holder.name.setText(mNameList.get(position));
			holder.url.setText(mUrlList.get(position));

			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView url;
			int index;
		}

		/**
		 * Opens the tapped sub-service's argument as a URI for viewing, for service types 6 and 7
		 * only. removeCurrentDialog runs first, so a dialog hosting this list is removed before
		 * the new activity starts.
		 */
		private final OnClickListener mSubServiceBtnListener = new OnClickListener() {
			public void onClick(View v) {
				removeCurrentDialog();

				ViewHolder holder = (ViewHolder) v.getTag();

				if (mObj.getServceList().get(mServiceIndex).mType == 6
						|| mObj.getServceList().get(mServiceIndex).mType == 7) {
					String subURL = mObj.getServceList().get(mServiceIndex).mSubArgList.get(holder.index);
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subURL));

					try {
						startActivity(myIntent);
						mWaitOtherActivity = true;
					} catch (ActivityNotFoundException e) {
						showDialog(DIALOG_BOX_WRONG_PARAMETER);
					}
				}

			}
		};
	}

	/**
	 * Board rows for the object's messages, followed by one more-button row while more may exist.
	 * Rows come from msg_list_item2 with their ViewHolder kept in the view tag, and title spans
	 * and buttons carry the row's position or message in tags for the shared listeners.
	 */
	private class MsgBoardAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private HerbObject mObj;
		private int mHPadding;
		private int mVPadding;

		public MsgBoardAdapter(Context context, HerbObject obj) {
			mInflater = LayoutInflater.from(context);
			mObj = obj;
			mHPadding = (int) context.getResources().getDimension(R.dimen.seven_dp);
			mVPadding = (int) context.getResources().getDimension(R.dimen.four_dp);

		}

		public int getCount() {
			int ret;

			// Example: 10 messages with more available give 11 rows, the 11th being the button. An
			// empty list gives 0 rows, so no button appears before the first page.
			if (mObj.getMsgList().size() > 0) {
				if (mObj.isNoMoreMsg() == false)
					ret = mObj.getMsgList().size() + 1;
				else
					ret = mObj.getMsgList().size();
			} else
				ret = 0;

			return ret;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A position equal to the message count can only be the more-button row, which
			// getCount adds only while more messages may exist.
			if (position == mObj.getMsgList().size()) {
				// More button
				if (convertView == null || convertView.getClass() != Button.class) {
					Button b = new Button(getApplicationContext());
					b.setOnClickListener(mMoreBtnListener);
					b.setBackgroundResource(R.drawable.btn_drawable_list_more);
					b.setPadding(0, 0, 5, 0);
					convertView = b;
				}
			} else {
				// Reuse depends on the exact class of the recycled view: only a plain
				// RelativeLayout is reused for a message row and only a Button for the button row,
				// so the root class of msg_list_item2 decides whether message rows are ever
				// reused.
				if (convertView == null || convertView.getClass() != RelativeLayout.class) {
					convertView = mInflater.inflate(R.layout.msg_list_item2, null);

					holder = new ViewHolder();
					holder.bg = (ViewGroup) convertView;
					holder.origMsg = (TextView) convertView.findViewById(R.id.OrigMsg);
					holder.date = (TextView) convertView.findViewById(R.id.MsgDate);
					holder.icon = (ImageView) convertView.findViewById(R.id.MsgOwnerIcon);
					holder.msgTitle = (TextView) convertView.findViewById(R.id.MsgTitle);
					holder.msgBody = (TextView) convertView.findViewById(R.id.MsgBody);
					holder.imageBtn = (ImageButton) convertView.findViewById(R.id.MsgImage);
					holder.imageBtn.setOnClickListener(mImageBtnListener);
					holder.trashBtn = (Button) convertView.findViewById(R.id.Delete);
					holder.trashBtn.setOnClickListener(mDeleteBtnListener);
					holder.replyBtn = (Button) convertView.findViewById(R.id.MsgReply);
					holder.replyBtn.setOnClickListener(mReplyBtnListener);
					holder.msgTitle.setMovementMethod(LinkMovementMethod.getInstance());
					holder.origMsg.setMovementMethod(LinkMovementMethod.getInstance());
					holder.privateImage = (ImageView) convertView.findViewById(R.id.Private);
					convertView.setOnClickListener(mMsgClickListener);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				ArrayList<TweetMsg> msgList = mObj.getMsgList();
				TweetMsg msg = msgList.get(position);

				// Names whose object ID equals the displayed object's ID are colored rather than
				// clickable. Every other name gets a shared span that finds its message through
				// the TextView's position tag.
				int color = getResources().getColor(R.color.board_name_color);
				int myId = mObject.GetID();

				if (msg != null) {
					// Three layouts are used. A message with no original gets a one-line title and
					// no quote line. A reply whose parent is 0 or equal to its original quotes the
					// original. A deeper reply quotes its parent.
					if (msg.mOriginalID == 0) {
						holder.origMsg.setVisibility(View.GONE);

						if (msg.mFromObjectID == UserStatus.getInstance().getUserId())
							holder.bg.setBackgroundResource(R.drawable.btn_drawable_my_msg);
						else
							holder.bg.setBackgroundResource(R.drawable.btn_drawable_msg_item);

						holder.bg.setPadding(mHPadding, mVPadding, mHPadding, 0);

						String format = getResources().getString(R.string.msg_title_format2);
						String title = String.format(format, msg.mFromName, msg.mAtName);

						// Span offsets assume format2 lays out the from-name, then the text of
						// R.string.to_name, then the at-name. Example: a from-name of length 3 and
						// a to_name text of length 4 give an at-name span starting at 7 and
						// running for the at-name's length.
						int From_pos_start = 0;
						int From_pos_end = msg.mFromName.length();

						SpannableString ss = new SpannableString(title);

						if (msg.mFromObjectID == myId)
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						else
							ss.setSpan(mFromObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						From_pos_start = From_pos_end + getResources().getString(R.string.to_name).length();
						From_pos_end = From_pos_start + msg.mAtName.length();

						if (msg.mAtObjectID == myId) {
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else
							ss.setSpan(mAtObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.msgTitle.setText(ss);
						holder.msgTitle.setTag(new Integer(position));
					} else if (msg.mParentID == 0 || msg.mParentID == msg.mOriginalID) {
						if (msg.mFromObjectID == UserStatus.getInstance().getUserId())
							holder.bg.setBackgroundResource(R.drawable.btn_drawable_my_reply_msg);
						else
							holder.bg.setBackgroundResource(R.drawable.btn_drawable_msg_reply_item);

						holder.bg.setPadding(mHPadding, mVPadding, mHPadding, 0);

						// The original is looked up in NetDataManager's message store. A deleted
						// original, marked by mValid being false, shows the deleted-message text
						// instead of its body.
						TweetMsg orig = NetDataManager.getInstance().getMsg(msg.mOriginalID);

						// 원메시지
						String format = getResources().getString(R.string.msg_title_format2);
						String title = String.format(format, orig.mFromName, orig.mAtName);
						if (orig.mValid) {
							title += " " + orig.mMsg;
						} else {
							title += " " + getString(R.string.deleted_msg);
						}

						SpannableString ss2 = new SpannableString(title);

						int From_pos_start = 0;
						int From_pos_end = orig.mFromName.length();

						if (orig.mFromObjectID == myId)
							ss2.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						else
							ss2.setSpan(mOrigFromObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						From_pos_start = From_pos_end + getResources().getString(R.string.to_name).length();
						From_pos_end = From_pos_start + orig.mAtName.length();

						if (orig.mAtObjectID == myId) {
							ss2.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else
							ss2.setSpan(mOrigAtObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.origMsg.setText(ss2);
						holder.origMsg.setTag(new Integer(position));

						// 현재 메시지
						format = getResources().getString(R.string.msg_title_format1);
						// Format1 has three names. The offsets step over the from_name text
						// between the first two names and the to_name text between the last two.
						title = String.format(format, msg.mFromName, msg.mToName, msg.mAtName);

						From_pos_start = 0;
						From_pos_end = msg.mFromName.length();

						SpannableString ss = new SpannableString(title);

						if (msg.mFromObjectID == myId)
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						else
							ss.setSpan(mFromObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						From_pos_start = From_pos_end + getResources().getString(R.string.from_name).length();
						From_pos_end = From_pos_start + msg.mToName.length();

						if (msg.mToObjectID == myId) {
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else
							ss.setSpan(mToObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						From_pos_start = From_pos_end + getResources().getString(R.string.to_name).length();
						From_pos_end = From_pos_start + msg.mAtName.length();

						if (msg.mAtObjectID == myId) {
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else
							ss.setSpan(mAtObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.msgTitle.setText(ss);
						holder.msgTitle.setTag(new Integer(position));

						holder.origMsg.setVisibility(View.VISIBLE);
					} else {
						if (msg.mFromObjectID == UserStatus.getInstance().getUserId())
							holder.bg.setBackgroundResource(R.drawable.btn_drawable_my_reply_msg);
						else
							holder.bg.setBackgroundResource(R.drawable.btn_drawable_msg_reply_item);

						holder.bg.setPadding(mHPadding, mVPadding, mHPadding, 0);

						TweetMsg parentMsg = NetDataManager.getInstance().getMsg(msg.mParentID);

						// 원메시지
						String format = getResources().getString(R.string.msg_title_format1);
						String title = String.format(format, parentMsg.mFromName, parentMsg.mToName, parentMsg.mAtName);

						if (parentMsg.mValid) {
							title += " " + parentMsg.mMsg;
						} else {
							title += " " + getString(R.string.deleted_msg);
						}

						int From_pos_start = 0;
						int From_pos_end = parentMsg.mFromName.length();

						SpannableString ss2 = new SpannableString(title);

						if (parentMsg.mFromObjectID == myId)
							ss2.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						else
							ss2.setSpan(mOrigFromObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						From_pos_start = From_pos_end + getResources().getString(R.string.from_name).length();
						From_pos_end = From_pos_start + parentMsg.mToName.length();

						if (parentMsg.mToObjectID == myId) {
							ss2.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else
							ss2.setSpan(mOrigToObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						From_pos_start = From_pos_end + getResources().getString(R.string.to_name).length();
						From_pos_end = From_pos_start + parentMsg.mAtName.length();

						if (parentMsg.mAtObjectID == myId) {
							ss2.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else
							ss2.setSpan(mOrigAtObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.origMsg.setText(ss2);
						holder.origMsg.setTag(new Integer(position));

						// 현재 메시지
						format = getResources().getString(R.string.msg_title_format1);
						title = String.format(format, msg.mFromName, msg.mToName, msg.mAtName);

						From_pos_start = 0;
						From_pos_end = msg.mFromName.length();

						SpannableString ss = new SpannableString(title);

						if (msg.mFromObjectID == myId)
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						else
							ss.setSpan(mFromObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						From_pos_start = From_pos_end + getResources().getString(R.string.from_name).length();
						From_pos_end = From_pos_start + msg.mToName.length();

						if (msg.mToObjectID == myId) {
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else
							ss.setSpan(mToObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						From_pos_start = From_pos_end + getResources().getString(R.string.to_name).length();
						From_pos_end = From_pos_start + msg.mAtName.length();

						if (msg.mAtObjectID == myId) {
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else
							ss.setSpan(mAtObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.msgTitle.setText(ss);
						holder.msgTitle.setTag(new Integer(position));

						holder.origMsg.setVisibility(View.VISIBLE);
					}

					SpannableString ss = new SpannableString(msg.mMsg);

					// Add links
					addLinks(ss);

					holder.msgBody.setText(ss);

					holder.date.setText(msg.mCreateTime.toLocaleString());

					holder.replyBtn.setTag(msg);

					if (msg.mMsgType == 1)
						holder.privateImage.setVisibility(View.VISIBLE);
					else
						holder.privateImage.setVisibility(View.INVISIBLE);

					// Only the sender sees the trash button, and its tag is set only in that case.
					if (msg.mFromObjectID == UserStatus.getInstance().getUserId()) {
						holder.trashBtn.setVisibility(View.VISIBLE);
						holder.trashBtn.setTag(msg);
					} else
						holder.trashBtn.setVisibility(View.INVISIBLE);

					if (msg.mImageUrl != null && msg.mImageUrl.length() != 0) {
						holder.imageBtn.setVisibility(View.VISIBLE);
						holder.imageBtn.setTag(msg);

						// The image is cleared first so a recycled row never shows another
						// message's thumbnail; a pending null entry leaves it empty until the
						// decode arrives.
						holder.imageBtn.setImageBitmap(null);
						if (mMsgThumbnailList.containsKey(msg.mID)) {
							Bitmap image = mMsgThumbnailList.get(msg.mID);

							if (image != null)
								holder.imageBtn.setImageBitmap(image);
						}
					} else {
						holder.imageBtn.setVisibility(View.INVISIBLE);
						holder.imageBtn.setImageBitmap(null);
					}

					// Msg owner icon
					boolean request_icon = true;
					// A cached, decoded avatar is used when present. Otherwise the sender's icon
					// index picks one of two built-in icons.
					if (msg.mFromImage != null && msg.mFromImage.length() != 0) {
						if (mMsgUserThumbnailList.containsKey(msg.mFromObjectID)) {
							Bitmap image = mMsgUserThumbnailList.get(msg.mFromObjectID);

							if (image != null) {
								holder.icon.setImageBitmap(image);
								request_icon = false;
							}
						}
					}

					if (request_icon == true) {
						if (msg.mFromIconIndex == 0)
							holder.icon.setImageResource(R.drawable.freeview_object_icon_man_tou);
						else
							holder.icon.setImageResource(R.drawable.freeview_object_icon_woman_tou);
					}

					// mMsgClickListener reads this index to find the tapped message.
					holder.index = position;
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView date;
			ImageView icon;
			TextView origMsg;
			TextView msgTitle;
			TextView msgBody;
			ViewGroup bg;
			ImageButton imageBtn;
			Button replyBtn;
			Button trashBtn;
			ImageView privateImage;
			int index;
		}

		/**
		 * Each board span is one shared instance; the clicked TextView's Integer tag is the row's
		 * position in mObject's message list.
		 */
		private ClickableSpan mFromObjectClick = new ClickableSpan() {
			public void onClick(View widget) {
				int index = (Integer) widget.getTag();
				ArrayList<TweetMsg> msgList = mObject.getMsgList();

				TweetMsg msg = msgList.get(index);

				changeObjectInfo(4, msg.mFromObjectID, false);
			}
		};

		private ClickableSpan mToObjectClick = new ClickableSpan() {
			public void onClick(View widget) {
				int index = (Integer) widget.getTag();
				ArrayList<TweetMsg> msgList = mObject.getMsgList();

				TweetMsg msg = msgList.get(index);

				changeObjectInfo(4, msg.mToObjectID, false);
			}
		};

		private ClickableSpan mAtObjectClick = new ClickableSpan() {
			public void onClick(View widget) {
				int index = (Integer) widget.getTag();
				ArrayList<TweetMsg> msgList = mObject.getMsgList();

				TweetMsg msg = msgList.get(index);

				changeObjectInfo(msg.mAtObjectType, msg.mAtObjectID, false);
			}
		};

		/**
		 * Quote spans find the quoted message the way getView chose it: the original when the
		 * parent ID is 0, otherwise the parent, which is the original itself when the two IDs are
		 * equal.
		 */
		private ClickableSpan mOrigFromObjectClick = new ClickableSpan() {
			public void onClick(View widget) {
				int index = (Integer) widget.getTag();
				ArrayList<TweetMsg> msgList = mObject.getMsgList();

				TweetMsg msg = msgList.get(index);

				TweetMsg orig;

				if (msg.mParentID == 0)
					orig = NetDataManager.getInstance().getMsg(msg.mOriginalID);
				else
					orig = NetDataManager.getInstance().getMsg(msg.mParentID);

				changeObjectInfo(4, orig.mFromObjectID, false);
			}
		};

		private ClickableSpan mOrigToObjectClick = new ClickableSpan() {
			public void onClick(View widget) {
				int index = (Integer) widget.getTag();
				ArrayList<TweetMsg> msgList = mObject.getMsgList();

				TweetMsg msg = msgList.get(index);

				TweetMsg orig;

				if (msg.mParentID == 0)
					orig = NetDataManager.getInstance().getMsg(msg.mOriginalID);
				else
					orig = NetDataManager.getInstance().getMsg(msg.mParentID);

				changeObjectInfo(4, orig.mToObjectID, false);
			}
		};

		private ClickableSpan mOrigAtObjectClick = new ClickableSpan() {
			public void onClick(View widget) {
				int index = (Integer) widget.getTag();
				ArrayList<TweetMsg> msgList = mObject.getMsgList();

				TweetMsg msg = msgList.get(index);

				TweetMsg orig;

				if (msg.mParentID == 0)
					orig = NetDataManager.getInstance().getMsg(msg.mOriginalID);
				else
					orig = NetDataManager.getInstance().getMsg(msg.mParentID);

				changeObjectInfo(orig.mAtObjectType, orig.mAtObjectID, false);
			}
		};
	}

	/**
	 * Rows for one thread. Position 0 is the head message, positions 1 to n are its children, and
	 * position n + 1 is an optional button that loads more children or, when there are none,
	 * offers a first reply.
	 */
	private class MsgThreadAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mHPadding;
		private int mVPadding;

		private TweetMsg mMsg;

		public MsgThreadAdapter(Context context, int msgId) {
			mInflater = LayoutInflater.from(context);
			mMsg = NetDataManager.getInstance().getMsg(msgId);
			mHPadding = (int) context.getResources().getDimension(R.dimen.seven_dp);
			mVPadding = (int) context.getResources().getDimension(R.dimen.four_dp);
		}

		public TweetMsg getMessage() {
			return mMsg;
		}

		public int getCount() {
			int ret;

			// With n children, when no more can be loaded and n > 0, the count is n + 1 with no
			// button. Otherwise the button row is added unless the first page is still loading.
			// Example: a head with no replies shows 1 row while loading and 2 afterwards, the head
			// plus the no-reply button.
			if (mMsg.isNoMoreChild() == true) {
				if (mMsg.mChildList.size() != 0)
					ret = mMsg.mChildList.size() + 1;
				else {
					if (mMsgThreadFirstRequesting == false)
						ret = mMsg.mChildList.size() + 2;
					else
						ret = mMsg.mChildList.size() + 1;
				}
			} else {
				if (mMsgThreadFirstRequesting == false)
					ret = mMsg.mChildList.size() + 2;
				else
					ret = mMsg.mChildList.size() + 1;
			}

			return ret;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = convertView;
			int length = mMsg.mChildList.size();
			// The button's look depends on whether any child is loaded: none shows the no-reply
			// text, some shows the more background. A reused Button is restyled the same way.
			if (position == length + 1) {
				// More button
				if (convertView == null || convertView.getClass() != Button.class) {
					Button b = new Button(getApplicationContext());
					if (length == 0) {
						b.setBackgroundResource(R.drawable.btn_drawable_general_button_r5);
						b.setTextColor(getResources().getColorStateList(R.color.preview_object_icon_text_state_color));
						b.setText(R.string.msg_no_reply);
					} else {
						b.setBackgroundResource(R.drawable.btn_drawable_list_more);
						b.setText("");
					}

					b.setPadding(0, 0, 5, 0);
					b.setOnClickListener(mThreadMoreBtnListener);
					b.setTag(mMsg);
					ret = b;
				} else {
					Button b = (Button) convertView;

					if (length == 0) {
						b.setBackgroundResource(R.drawable.btn_drawable_general_button_r5);
						b.setTextColor(getResources().getColorStateList(R.color.preview_object_icon_text_state_color));
						b.setText(R.string.msg_no_reply);
					} else {
						b.setBackgroundResource(R.drawable.btn_drawable_list_more);
						b.setText("");
					}

					b.setPadding(0, 0, 5, 0);
				}
			} else {
				if (convertView == null || convertView.getClass() != RelativeLayout.class) {
					ret = mInflater.inflate(R.layout.msg_list_item2, null);

					// Thread rows are not clickable themselves; only their buttons and spans react
					// to taps.
					ret.setClickable(false);

					ViewHolder holder = new ViewHolder();
					holder.bg = (ViewGroup) ret;
					holder.origMsg = (TextView) ret.findViewById(R.id.OrigMsg);
					holder.date = (TextView) ret.findViewById(R.id.MsgDate);
					holder.icon = (ImageView) ret.findViewById(R.id.MsgOwnerIcon);
					holder.msgTitle = (TextView) ret.findViewById(R.id.MsgTitle);
					holder.msgBody = (TextView) ret.findViewById(R.id.MsgBody);
					holder.imageBtn = (ImageButton) ret.findViewById(R.id.MsgImage);
					holder.imageBtn.setOnClickListener(mImageBtnListener);
					holder.trashBtn = (Button) ret.findViewById(R.id.Delete);
					holder.trashBtn.setOnClickListener(mDeleteBtnListener);
					holder.replyBtn = (Button) ret.findViewById(R.id.MsgReply);
					holder.replyBtn.setOnClickListener(mReplyBtnListener);
					holder.msgTitle.setMovementMethod(LinkMovementMethod.getInstance());
					holder.origMsg.setMovementMethod(LinkMovementMethod.getInstance());
					holder.privateImage = (ImageView) ret.findViewById(R.id.Private);
					ret.setTag(holder);
				}

				int color = getResources().getColor(R.color.board_name_color);
				int myId = mObject.GetID();

				TweetMsg msg;

				// Position 0 maps to the head and position p to child p - 1, the same mapping the
				// thread spans use.
				if (position == 0)
					msg = mMsg;
				else
					msg = mMsg.mChildList.get(position - 1);

				ViewHolder holder = (ViewHolder) ret.getTag();

				if (msg != null) {
					// Thread rows never show a quote line. The head uses format2 with two names,
					// and every reply uses format1 with three.
					if (msg.mOriginalID == 0) {
						holder.origMsg.setVisibility(View.GONE);

						holder.bg.setBackgroundResource(R.drawable.btn_drawable_msg_thread_head);

						holder.bg.setPadding(mHPadding, mVPadding, mHPadding, 0);

						String format = getResources().getString(R.string.msg_title_format2);
						String title = String.format(format, msg.mFromName, msg.mAtName);

						int From_pos_start = 0;
						int From_pos_end = msg.mFromName.length();

						SpannableString ss = new SpannableString(title);

						if (msg.mFromObjectID == myId)
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						else
							ss.setSpan(mFromObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						From_pos_start = From_pos_end + getResources().getString(R.string.to_name).length();
						From_pos_end = From_pos_start + msg.mAtName.length();

						if (msg.mAtObjectID == myId) {
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else
							ss.setSpan(mAtObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.msgTitle.setText(ss);
						holder.msgTitle.setTag(new Integer(position));
					} else {
						holder.origMsg.setVisibility(View.GONE);

						if (msg.mFromObjectID == UserStatus.getInstance().getUserId())
							holder.bg.setBackgroundResource(R.drawable.btn_drawable_my_msg);
						else
							holder.bg.setBackgroundResource(R.drawable.btn_drawable_msg_reply_only);

						holder.bg.setPadding(mHPadding, mVPadding, mHPadding, 0);

						String format = getResources().getString(R.string.msg_title_format1);
						String title = String.format(format, msg.mFromName, msg.mToName, msg.mAtName);

						int From_pos_start = 0;
						int From_pos_end = msg.mFromName.length();

						SpannableString ss = new SpannableString(title);

						if (msg.mFromObjectID == myId)
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						else
							ss.setSpan(mFromObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						From_pos_start = From_pos_end + getResources().getString(R.string.from_name).length();
						From_pos_end = From_pos_start + msg.mToName.length();

						if (msg.mToObjectID == myId) {
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else
							ss.setSpan(mToObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						From_pos_start = From_pos_end + getResources().getString(R.string.to_name).length();
						From_pos_end = From_pos_start + msg.mAtName.length();

						if (msg.mAtObjectID == myId) {
							ss.setSpan(new ForegroundColorSpan(color), From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else
							ss.setSpan(mAtObjectClick, From_pos_start, From_pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.msgTitle.setText(ss);
						holder.msgTitle.setTag(new Integer(position));
					}

					if (msg.mMsgType == 1)
						holder.privateImage.setVisibility(View.VISIBLE);
					else
						holder.privateImage.setVisibility(View.INVISIBLE);

					// Messages marked invalid show the deleted text, and their reply and delete
					// buttons are hidden.
					if (msg.mValid) {
						SpannableString ss = new SpannableString(msg.mMsg);

						// Add links
						addLinks(ss);

						holder.msgBody.setText(ss);

						holder.replyBtn.setVisibility(View.VISIBLE);
						holder.replyBtn.setTag(msg);

						if (msg.mFromObjectID == UserStatus.getInstance().getUserId()) {
							holder.trashBtn.setVisibility(View.VISIBLE);
							holder.trashBtn.setTag(msg);
						} else
							holder.trashBtn.setVisibility(View.INVISIBLE);
					} else {
						holder.replyBtn.setVisibility(View.INVISIBLE);
						holder.msgBody.setText(getString(R.string.deleted_msg));
						holder.trashBtn.setVisibility(View.INVISIBLE);
					}

					if (msg.mCreateTime != null)
						holder.date.setText(msg.mCreateTime.toLocaleString());
					else
						holder.date.setText("");

					if (msg.mImageUrl != null && msg.mImageUrl.length() != 0) {
						holder.imageBtn.setVisibility(View.VISIBLE);
						holder.imageBtn.setTag(msg);

						if (mMsgThumbnailList.containsKey(msg.mID)) {
							Bitmap image = mMsgThumbnailList.get(msg.mID);

							if (image != null)
								holder.imageBtn.setImageBitmap(image);
						}
					} else {
						holder.imageBtn.setVisibility(View.INVISIBLE);
						holder.imageBtn.setImageBitmap(null);
					}

					// Msg owner icon
					boolean request_icon = true;
					if (msg.mFromImage != null && msg.mFromImage.length() != 0) {
						if (mMsgUserThumbnailList.containsKey(msg.mFromObjectID)) {
							Bitmap image = mMsgUserThumbnailList.get(msg.mFromObjectID);

							if (image != null) {
								holder.icon.setImageBitmap(image);
								request_icon = false;
							}
						}
					}

					if (request_icon == true) {
						if (msg.mFromIconIndex == 0)
							holder.icon.setImageResource(R.drawable.freeview_object_icon_man_tou);
						else
							holder.icon.setImageResource(R.drawable.freeview_object_icon_woman_tou);
					}
				}
			}

			return ret;
		}

		class ViewHolder {
			TextView date;
			ImageView icon;
			TextView origMsg;
			TextView msgTitle;
			TextView msgBody;
			ViewGroup bg;
			ImageButton imageBtn;
			Button replyBtn;
			Button trashBtn;
			ImageView privateImage;
		}

		/**
		 * Thread span tags hold the list position, so 0 resolves to the head and p to child p - 1.
		 */
		private ClickableSpan mFromObjectClick = new ClickableSpan() {
			public void onClick(View widget) {
				int index = (Integer) widget.getTag();
				TweetMsg msg;
				if (index == 0)
					msg = mMsg;
				else
					msg = mMsg.mChildList.get(index - 1);

				changeObjectInfo(4, msg.mFromObjectID, false);
			}
		};

		private ClickableSpan mToObjectClick = new ClickableSpan() {
			public void onClick(View widget) {
				int index = (Integer) widget.getTag();
				TweetMsg msg;
				if (index == 0)
					msg = mMsg;
				else
					msg = mMsg.mChildList.get(index - 1);

				changeObjectInfo(4, msg.mToObjectID, false);
			}
		};

		private ClickableSpan mAtObjectClick = new ClickableSpan() {
			public void onClick(View widget) {
				int index = (Integer) widget.getTag();
				TweetMsg msg;
				if (index == 0)
					msg = mMsg;
				else
					msg = mMsg.mChildList.get(index - 1);

				changeObjectInfo(msg.mAtObjectType, msg.mAtObjectID, false);
			}
		};

		/**
		 * The button's tag is the head message. With children loaded it requests the next 10 after
		 * the last child's ID. With none it opens the new-message screen as a reply to the head,
		 * which needs a signed-in user.
		 */
		private final OnClickListener mThreadMoreBtnListener = new OnClickListener() {
			public void onClick(View v) {
				TweetMsg msg = (TweetMsg) v.getTag();
				if (msg.mChildList.size() != 0) {
					int startId = msg.mChildList.get(msg.mChildList.size() - 1).mID;
					NetDataManager.getInstance().reqMsgThread(msg.mID, 10, startId);
					showDialog(DIALOG_BOX_WAIT);
				} else {
					if (UserStatus.getInstance().getUserId() != 0) {
						Intent newMsg = new Intent(getApplicationContext(), NewMsgActivity.class);
						newMsg.putExtra("OrignalMsgId", msg.mID);
						newMsg.putExtra("MsgAtObjectType", mObject.GetType());
						newMsg.putExtra("MsgAtObjectId", mObject.GetID());
						startActivityForResult(newMsg, ACTIVITY_NEW_MSG);
						mWaitOtherActivity = true;
					} else {
						showDialog(DIALOG_BOX_LOGIN);
					}
				}
			}
		};

	}
}
