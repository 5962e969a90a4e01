/*
 * Shows the follow, follower, owned-object and visitor lists of one object as pages in a
 * ViewSlider, and lets the user page through them, open an entry, follow the object or delete a
 * visit record. onCreate looks up the object in NetDataManager by the "ObjectType" and "ObjectID"
 * extras and builds five pages for type 4 or two pages otherwise. It then requests the relation
 * lists one after another through update(iSubject). Thumbnails take a separate path:
 * reqDownloadImage asks ImageManager for downloads, update(String, ImageInfo) sends each finished
 * file to ImageDecoder, and onDecoderState stores the bitmap in mIconList and refreshes the
 * matching list. mCurrentMsg and mCurrentReqType are shared by the dialog code and the network
 * callbacks, and they track which dialog is open and which relation type the next network reply
 * belongs to.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.ovjet.Data.ObjectIndex;
import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.HumanObject;
import com.obrara.ovjet.Network.ImageManager;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.RelationInfo;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.SubRelativeLayout;
import com.obrara.ovjet.UIView.ViewSlider;
import com.obrara.ovjet.Utilities.ImageDecoder;

import java.util.ArrayList;
import java.util.HashMap;

public class RelationViewActivity extends Activity implements iObserver, ImageManager.iImageManagerObserver, ImageDecoder.ImageDecoderListener {
	private static final String TAG = RelationViewActivity.class.getSimpleName();
	/**
	 * Managed dialog ids passed to showDialog and removeDialog; DIALOG_BOX_NONE means no dialog is
	 * currently tracked in mCurrentMsg.
	 */
	private static final int DIALOG_BOX_NONE = 0;
	private static final int DIALOG_BOX_WAIT = 1;
	private static final int DIALOG_BOX_FOLLOW_OBJECT = 2;
	private static final int DIALOG_BOX_DELETE_VISIT_INFO = 3;
	
	/**
	 * Upper bound of pages; type 4 objects use all five slots of mViews and mListViews, other
	 * types fill only indexes 0 and 1.
	 */
	private static final int MAX_RELATION_VIEW = 5;
	
	private ViewSlider mSlider;
	private HerbObject mObject = null;
	/**
	 * True while the initial chain of relation requests is still running, which makes
	 * update(iSubject) issue the next request instead of refreshing a single list.
	 */
	private boolean mWaitInit=false;
	private Button mLeftBtn;
	private Button mRightBtn;
	private Handler mHandler = new Handler();
	/**
	 * Position in the visitor list of the row whose trash button was pressed; it is read later by
	 * the delete dialog and by deleteVisitInfo, so it must stay unchanged while that dialog is
	 * open.
	 */
	private int mVisitInfoIndex=0;
	
	private int mType;
	private int mId;
	/**
	 * Id of the dialog currently shown, set in onCreateDialog and reset by removeCurrentDialog;
	 * reqRelationInfo only opens the wait dialog when this is DIALOG_BOX_NONE.
	 */
	private int mCurrentMsg = DIALOG_BOX_NONE;
	/**
	 * Relation type (1 to 5) of the request in flight; network completions are routed to the list
	 * for this type, so it must be set before reqRelationInfo is called.
	 */
	private int mCurrentReqType = 0;
	/**
	 * Page views indexed by slider position, each holding one ListView at the same index in
	 * mListViews.
	 */
	private ViewGroup[] mViews = new ViewGroup[MAX_RELATION_VIEW];
	private ListView[] mListViews = new ListView[MAX_RELATION_VIEW];
	
	/**
	 * Thumbnail cache keyed by object; a key mapped to null means the download finished and
	 * decoding is pending, and a non-null value is the decoded icon used by getView.
	 */
	private HashMap<ObjectIndex,Bitmap> mIconList = new HashMap<ObjectIndex,Bitmap>();

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Thumbnails are requested only when scrolling stops, and only for the rows then
			// visible, which avoids a burst of downloads while flinging.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				reqDownloadImage(((RelationListAdapter)view.getAdapter()).mRelationType,false);
			}
		}
	};
	
    private final View.OnClickListener mFollowButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A selected button marks an object already followed by the NETWORK_S_FOLLOW_COMPLETE
			// handler, so a second tap sends nothing.
			if(v.isSelected()) return;
			
			NetDataManager.getInstance().reqFollowObject(mObject.GetID(), mObject.GetType());
			SoundManager.getInstance().Play(R.raw.objinfo_favorite);
			showDialog(DIALOG_BOX_WAIT);
		}
	};
	
	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mLeftBtn) {
				// Arrow buttons move the slider by replaying a D-pad key event on it through
				// ButtonSimulator.
				new ButtonSimulator(KeyEvent.KEYCODE_DPAD_LEFT).start();
			}
			else if(v == mRightBtn) {
				new ButtonSimulator(KeyEvent.KEYCODE_DPAD_RIGHT).start();
			}
		}
	};
	
	private final View.OnClickListener mCloseButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private final View.OnClickListener mMoreBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The "more" row button carries its list's relation type as its tag (set in getView),
			// so the next page is requested for that list.
			int relationType = (Integer)v.getTag();
			
			mCurrentReqType = relationType;
			reqRelationInfo(mCurrentReqType);
		}
	};
	
	private final View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RelationListAdapter.ViewHolder holder = (RelationListAdapter.ViewHolder)v.getTag();
			
			// The chosen row's type and id go back to the caller as the activity result, and this
			// screen closes instead of opening the object itself.
			Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
			intent.putExtra("ObjectType", holder.type);
			intent.putExtra("ObjectID", holder.id);

			setResult(RESULT_OK,intent);
			finish();
		}
	};
	
	private final View.OnClickListener mTrashClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The trash button tag is the row position in the visitor list, set in getView.
			mVisitInfoIndex = (Integer)v.getTag();
			showDialog(DIALOG_BOX_DELETE_VISIT_INFO);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){ System.exit(0); }
		
		if(Global.getScreenType() != 3)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		}
		
		setContentView(R.layout.relation_view_layout);
    	
		//	Get Intent
		Intent intent=getIntent();
		mType = intent.getIntExtra("ObjectType", 0);
		mId = intent.getIntExtra("ObjectID", 0);
		
		mSlider = (ViewSlider)findViewById(R.id.Slider);
		mSlider.setOnItemSelectedListener(mSelectedListener);
		mSlider.setUnselectedAlpha(0.5f);
		mSlider.setSoundEffectsEnabled(false);
		
		mLeftBtn = (Button)findViewById(R.id.Left);
		mRightBtn = (Button)findViewById(R.id.Right);
		
		mLeftBtn.setOnClickListener(mButtonListener);
		mRightBtn.setOnClickListener(mButtonListener);
		
		// Only these type values resolve an object; the later calls on mObject need one of these
		// branches to have matched.
		if(mType == 1)
			mObject=NetDataManager.getInstance().GetBuildingByID(mId);
		else if(mType == 4)
			mObject=NetDataManager.getInstance().getHumanByID(mId);
		else if(mType == 2)
			mObject=NetDataManager.getInstance().GetIndoorObject(mId);
		else if(mType == 8)
			mObject=NetDataManager.getInstance().getStatue(mId);
		else if(mType == 3)
			mObject=NetDataManager.getInstance().getZone(mId);
		else if(mType == 10 || mType == 5)
			mObject=NetDataManager.getInstance().getStar(mId);
		
		// Registers with all three singletons; onDestroy removes each registration so callbacks
		// stop after the activity is gone.
		ImageManager.getInstance().addObserver(this);
		ImageDecoder.getInstance().addListener(this);
		NetDataManager.getInstance().addObserver(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
    	mObject.clearRelationList();
    	// The initial request chain starts at relation type 3 (followers) for non-human objects
    	// and at type 1 for type 4; update(iSubject) advances it from there.
    	if (mType != 4){
    		mCurrentReqType = 3;
    		mWaitInit = true;
    	}else{
    		mCurrentReqType = 1;
    		mWaitInit = true;
    	}
		createViews();
		mSlider.setAdapter(new RelationViewAdapter());
		
		// When the lists must be fetched, updateAllList runs only after the whole chain completes
		// or fails.
		if(mObject.hasRelationList() == false) {
			reqRelationInfo(mCurrentReqType);
		} else {
			updateAllList();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters first so no network, download or decode callback reaches views that are
		// being torn down, then detaches list adapters and clears the object's cached relation
		// lists.
		NetDataManager.getInstance().removeObserver(this);
		ImageManager.getInstance().removeObserver(this);
		ImageDecoder.getInstance().removeListener(this);
		
		for(int i=0; i<MAX_RELATION_VIEW; i++) {
			if(mListViews[i] == null) continue;
			mListViews[i].setAdapter(null);
		}
		
    	mObject.clearRelationList();
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_BOX_WAIT:
			{
				// Because removeCurrentDialog uses removeDialog, every showDialog of an id comes
				// back here, so mCurrentMsg is recorded each time a dialog opens.
				mCurrentMsg = DIALOG_BOX_WAIT;
				setTheme(R.style.transparentDialogPopupMode);		
				dialog = new HerbProgressDialog(this);
			}
			break;
		case DIALOG_BOX_FOLLOW_OBJECT:
			{
				mCurrentMsg = DIALOG_BOX_FOLLOW_OBJECT;
				int msgId;
				if(mType == 4) {
					msgId = R.string.msg_follow_human;
				}
				else {
					msgId = R.string.msg_follow_object;
				}
				
				dialog = new HerbAlertDialogBuilder(this)
					.setMessage(msgId)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							removeCurrentDialog();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							removeCurrentDialog();
						}
					})
					.create();
				
			}
			break;
		case DIALOG_BOX_DELETE_VISIT_INFO:
			{
				mCurrentMsg = DIALOG_BOX_DELETE_VISIT_INFO;
				String msg;
				// When the user views their own human profile the message names the visitor being
				// removed; otherwise it names the object, since only the user's own visit can be
				// deleted there.
				if(mType == 4 && mId == UserStatus.getInstance().getUserId()) {
					ArrayList<RelationInfo> visitorList = mObject.getVisitorList();
					RelationInfo info = visitorList.get(mVisitInfoIndex);
					msg = String.format(getString(R.string.delete_visit_info), info.mName);
				}
				else {
					msg = String.format(getString(R.string.delete_my_visit_info), mObject.GetName());
				}

				dialog = new HerbAlertDialogBuilder(this)
					.setMessage(msg)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							removeCurrentDialog();
						}
					})
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							removeCurrentDialog();
							deleteVisitInfo();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							removeCurrentDialog();
						}
					})
					.create();
				
			}
			break;
		default:
			dialog = null;
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Deletes one visitor row picked through mVisitInfoIndex: on the user's own profile it asks to
	 * remove that visitor's record; elsewhere it removes the user's own visit and also records the
	 * object in ObjectVisitHistoryManager. The row is then removed from the local list at once and
	 * the visitor page is redrawn without waiting for a server reply.
	 */
	private void deleteVisitInfo() {
		ArrayList<RelationInfo> visitorList = mObject.getVisitorList();
		RelationInfo info = visitorList.get(mVisitInfoIndex);
		
		if(mType == 4 && mId == UserStatus.getInstance().getUserId()) {
			NetDataManager.getInstance().reqDeleteVisitorProc(mType, mId, info.mId);
		}
		else {
			ObjectVisitHistoryManager.getInstance().addObject(mType, mId);
			NetDataManager.getInstance().reqDeleteVisitorProc(mType, mId, UserStatus.getInstance().getUserId());
		}
		
		visitorList.remove(mVisitInfoIndex);
		updateList(5);
	}

	private void removeCurrentDialog() {
		if(mCurrentMsg == DIALOG_BOX_NONE) return;
		
		// The wait dialog switched the theme to a transparent dialog style in onCreateDialog, so
		// the activity theme is switched back when it closes.
		if(mCurrentMsg == DIALOG_BOX_WAIT) 
			setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		removeDialog(mCurrentMsg);
		mCurrentMsg = DIALOG_BOX_NONE;
	}

	/**
	 * Inflates one page per relation list into mViews, titles and describes it with the object's
	 * name, and binds a RelationListAdapter for the same relation type; the order here fixes the
	 * index mapping that reqDownloadImage, updateList and updateAllList rely on.
	 */
	private void createViews() {
		if(mType==4)
		{
			//	Follow Object
			mViews[0] = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.object_list_view, mSlider, false);
			TextView title = (TextView)mViews[0].findViewById(R.id.Title);
			title.setText(getResources().getString(R.string.follow_object_title));
			TextView desc = (TextView)mViews[0].findViewById(R.id.Desc);
			desc.setText(String.format(getResources().getString(R.string.follow_object_desc), mObject.GetName()));
			// Each page is tagged with the relation type its list shows, for example 1 for the
			// followed-object page at index 0.
			mViews[0].setTag(new Integer(1));
			((SubRelativeLayout)mViews[0]).setListener(mSliderListener);
			
			mListViews[0] = (ListView)mViews[0].findViewById(R.id.ObjectListView);
			mListViews[0].setAdapter(new RelationListAdapter(this, 1));
			mListViews[0].setOnScrollListener(mScrollListener);
			
			Button btn = (Button)mViews[0].findViewById(R.id.Close);
			btn.setOnClickListener(mCloseButtonListener);
			
			//	Follow Human
			mViews[1] = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.object_list_view, mSlider, false);
			title = (TextView)mViews[1].findViewById(R.id.Title);
			title.setText(getResources().getString(R.string.follow_human_title));
			desc = (TextView)mViews[1].findViewById(R.id.Desc);
			desc.setText(String.format(getResources().getString(R.string.follow_human_desc), mObject.GetName()));
			mViews[1].setTag(new Integer(2));
			((SubRelativeLayout)mViews[1]).setListener(mSliderListener);
			
			mListViews[1] = (ListView)mViews[1].findViewById(R.id.ObjectListView);
			mListViews[1].setAdapter(new RelationListAdapter(this, 2));
			mListViews[1].setOnScrollListener(mScrollListener);
			
			btn = (Button)mViews[1].findViewById(R.id.Close);
			btn.setOnClickListener(mCloseButtonListener);
			
			//	Follower Human
			mViews[2] = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.object_list_view, mSlider, false);
			title = (TextView)mViews[2].findViewById(R.id.Title);
			title.setText(getResources().getString(R.string.follower_human_title));
			desc = (TextView)mViews[2].findViewById(R.id.Desc);
			desc.setText(String.format(getResources().getString(R.string.follower_human_desc), mObject.GetName()));
			mViews[2].setTag(new Integer(3));
			((SubRelativeLayout)mViews[2]).setListener(mSliderListener);
			
			mListViews[2] = (ListView)mViews[2].findViewById(R.id.ObjectListView);
			mListViews[2].setAdapter(new RelationListAdapter(this, 3));
			mListViews[2].setOnScrollListener(mScrollListener);
			
			btn = (Button)mViews[2].findViewById(R.id.Close);
			btn.setOnClickListener(mCloseButtonListener);
			
			//	Own Object
			mViews[3] = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.object_list_view, mSlider, false);
			title = (TextView)mViews[3].findViewById(R.id.Title);
			title.setText(getResources().getString(R.string.object_own_title));
			desc = (TextView)mViews[3].findViewById(R.id.Desc);
			desc.setText(String.format(getResources().getString(R.string.object_own_desc), mObject.GetName()));
			mViews[3].setTag(new Integer(4));
			((SubRelativeLayout)mViews[3]).setListener(mSliderListener);
			
			mListViews[3] = (ListView)mViews[3].findViewById(R.id.ObjectListView);
			mListViews[3].setAdapter(new RelationListAdapter(this, 4));
			mListViews[3].setOnScrollListener(mScrollListener);
			
			btn = (Button)mViews[3].findViewById(R.id.Close);
			btn.setOnClickListener(mCloseButtonListener);
			
			//	Visitor
			mViews[4] = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.object_list_view, mSlider, false);
			title = (TextView)mViews[4].findViewById(R.id.Title);
			title.setText(getResources().getString(R.string.visitor_title));
			desc = (TextView)mViews[4].findViewById(R.id.Desc);
			desc.setText(String.format(getResources().getString(R.string.visitor_desc), mObject.GetName()));
			mViews[4].setTag(new Integer(5));
			((SubRelativeLayout)mViews[4]).setListener(mSliderListener);
			
			mListViews[4] = (ListView)mViews[4].findViewById(R.id.ObjectListView);
			mListViews[4].setAdapter(new RelationListAdapter(this, 5));
			mListViews[4].setOnScrollListener(mScrollListener);
			
			btn = (Button)mViews[4].findViewById(R.id.Close);
			btn.setOnClickListener(mCloseButtonListener);
		}
		else
		{
			//	Followers
			mViews[0] = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.object_list_view, mSlider, false);
			TextView title = (TextView)mViews[0].findViewById(R.id.Title);
			title.setText(getResources().getString(R.string.follower_human_title));
			TextView desc = (TextView)mViews[0].findViewById(R.id.Desc);
			desc.setText(String.format(getResources().getString(R.string.follower_object_desc), mObject.GetName()));
			mViews[0].setTag(new Integer(3));
			((SubRelativeLayout)mViews[0]).setListener(mSliderListener);
			
			mListViews[0] = (ListView)mViews[0].findViewById(R.id.ObjectListView);
			mListViews[0].setAdapter(new RelationListAdapter(this, 3));
			mListViews[0].setOnScrollListener(mScrollListener);
			
			Button btn = (Button)mViews[0].findViewById(R.id.Close);
			btn.setOnClickListener(mCloseButtonListener);
			
			//	Visitors
			mViews[1] = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.object_list_view, mSlider, false);
			title = (TextView)mViews[1].findViewById(R.id.Title);
			title.setText(getResources().getString(R.string.visitor_title));
			desc = (TextView)mViews[1].findViewById(R.id.Desc);
			desc.setText(String.format(getResources().getString(R.string.visitor_desc2), mObject.GetName()));
			mViews[1].setTag(new Integer(5));
			((SubRelativeLayout)mViews[1]).setListener(mSliderListener);
			
			mListViews[1] = (ListView)mViews[1].findViewById(R.id.ObjectListView);
			mListViews[1].setAdapter(new RelationListAdapter(this, 5));
			mListViews[1].setOnScrollListener(mScrollListener);
			
			btn = (Button)mViews[1].findViewById(R.id.Close);
			btn.setOnClickListener(mCloseButtonListener);
		}
	}
	
	/**
	 * Requests the next page of one relation list, ten items per page, showing the wait dialog
	 * unless another dialog is already tracked.
	 */
	private void reqRelationInfo(int type) {
		if(mCurrentMsg == DIALOG_BOX_NONE) {
			showDialog(DIALOG_BOX_WAIT);
		}
		int lastPage;
		if(type == 3) {
			lastPage = mObject.getLastFollowerListPage();
		}
		else if(type == 5) {
			lastPage = 0;	//	visitor list always starts from the first page
		}
		else {
			lastPage = ((HumanObject)mObject).getLastRelationPage(type);	
		}
		
		// Page numbers start at 1: for example, with getLastFollowerListPage returning 2 the call
		// asks for page 3, and the visitor list always asks for page 1.
		NetDataManager.getInstance().reqRelationInfo(type, mId, mType, lastPage+1, 10);
	}
	
	/**
	 * Builds thumbnail download requests for one relation list, skipping rows without an image URL
	 * and objects already in mIconList. With init set it looks at the first five rows after a
	 * load; otherwise it looks at the rows the ListView currently shows.
	 */
	private void reqDownloadImage(int type, boolean init) {
		ArrayList<RelationInfo> list = null;
		ListView view = null;
		if(type == 4) {
			list = ((HumanObject)mObject).getOwnObjectList();
			view = mListViews[3];

		}
		else if(type == 2) {
			list = ((HumanObject)mObject).getFollowHumanList();	
			view = mListViews[1];
		}
		else if(type == 1) {
			list = ((HumanObject)mObject).getFollowObjectList();
			view = mListViews[0];
		}
		else if(type == 5) {
			list = mObject.getVisitorList();
			if(mType == 4) {
				view = mListViews[4];
			}
			else {
				view = mListViews[1];
			}
		}
		else if(type == 3) {
			list = mObject.getFollowerList();
			if(mType == 4) {			
				view = mListViews[2];
			}
			else {
				view = mListViews[0];
			}
		}
		
		ArrayList<ImageManager.ImageInfo> reqList = new ArrayList<ImageManager.ImageInfo>();
		// Each request carries the relation type and the object key, which come back in the
		// download and decode callbacks to find the cache entry and the list to refresh.
		if(init) {
			int count = 0;
			for(RelationInfo info : list) {
				if(mIconList.containsKey(new ObjectIndex(info.mType,info.mId)) == false && info.mImageUrl != null && info.mImageUrl.length() != 0) {	//	skip icons already requested
					ImageManager.ImageInfo reqInfo = new ImageManager.ImageInfo();
					reqInfo._imageType = 4;
					reqInfo._thumbnail = true;
					reqInfo._imageName = info.mImageUrl;
					reqInfo._class = getClass();
					reqInfo._param1 = type;
					reqInfo._param3 = new ObjectIndex(info.mType,info.mId);
					reqList.add(reqInfo);
				}
				
				// count is raised after each row, so the loop ends after the fifth row: 1, 2, 3,
				// 4, then 5 > 4 breaks.
				if(++count > 4) break;
			}
		}
		else {
			int first = view.getFirstVisiblePosition();
			int last = view.getLastVisiblePosition();
			
			// The last visible row can be the "more" button at position list.size(); for example
			// with 10 items and that button on screen, last goes from 10 to 9.
			if(last >= list.size())
				last = list.size()-1;
			
			for(int i=first; i<=last; i++){
				RelationInfo info = list.get(i);
				if(mIconList.containsKey(new ObjectIndex(info.mType,info.mId)) == false && info.mImageUrl != null && info.mImageUrl.length() != 0) {	//	skip icons already requested
					ImageManager.ImageInfo reqInfo = new ImageManager.ImageInfo();
					reqInfo._imageType = 4;
					reqInfo._thumbnail = true;
					reqInfo._imageName = info.mImageUrl;
					reqInfo._class = getClass();
					reqInfo._param1 = type;
					reqInfo._param3 = new ObjectIndex(info.mType,info.mId);
					reqList.add(reqInfo);
				}
			}
		}
		
		if(reqList.size() != 0) {
			ImageManager.getInstance().ReqDownload(reqList);
		}
	}
	
	/**
	 * Fills every page after the initial load: an empty list hides its ListView and shows the
	 * NothingDesc text, a list with no further pages drops its "more" row, and every adapter is
	 * then refreshed.
	 */
	private void updateAllList() {
		if(mType == 4) {
			if(((HumanObject)mObject).getFollowObjectList().size() == 0) {
				mListViews[0].setVisibility(View.INVISIBLE);
				TextView desc = (TextView)mViews[0].findViewById(R.id.NothingDesc);
				desc.setVisibility(View.VISIBLE);
				desc.setText(R.string.nothing_follow_object);
			}
			else if(((HumanObject)mObject).isNoMoreFollowObjectList()){
				((RelationListAdapter)mListViews[0].getAdapter()).setNoMoreItems(true);
			}
			
			if(((HumanObject)mObject).getFollowHumanList().size() == 0) {
				mListViews[1].setVisibility(View.INVISIBLE);
				TextView desc = (TextView)mViews[1].findViewById(R.id.NothingDesc);
				desc.setVisibility(View.VISIBLE);
				desc.setText(R.string.nothing_follow_human);
			}
			else if(((HumanObject)mObject).isNoMoreFollowHumanList()){
				((RelationListAdapter)mListViews[1].getAdapter()).setNoMoreItems(true);
			}
			
			if(((HumanObject)mObject).getFollowerList().size() == 0) {
				mListViews[2].setVisibility(View.INVISIBLE);
				TextView desc = (TextView)mViews[2].findViewById(R.id.NothingDesc);
				desc.setVisibility(View.VISIBLE);
				// The follow button is offered only when viewing another user's profile while
				// logged in, taking a user id of 0 to mean no user.
				if(mObject.GetID() != UserStatus.getInstance().getUserId()&&UserStatus.getInstance().getUserId() != 0)
				{
					desc.setText(String.format(getResources().getString(R.string.nothing_follower_human), mObject.GetName()));
					Button btn = (Button)mViews[2].findViewById(R.id.FollowBtn);
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(mFollowButtonListener);
				}
				else
				{
					desc.setText(R.string.nothing_follower_human2);
				}

			}
			else if(((HumanObject)mObject).isNoMoreFollowerList()){
				((RelationListAdapter)mListViews[2].getAdapter()).setNoMoreItems(true);
			}
			
			if(((HumanObject)mObject).getOwnObjectList().size() == 0) {
				mListViews[3].setVisibility(View.INVISIBLE);
				TextView desc = (TextView)mViews[3].findViewById(R.id.NothingDesc);
				desc.setVisibility(View.VISIBLE);
				desc.setText(R.string.nothing_own_object);
			}
			else if(((HumanObject)mObject).isNoMoreMyObjectList()){
				((RelationListAdapter)mListViews[3].getAdapter()).setNoMoreItems(true);
			}
			
			// Visitor lists are fetched only as page 1 in reqRelationInfo, so a non-empty visitor
			// list never shows a "more" row.
			if(mObject.getVisitorList().size() == 0) {
				mListViews[4].setVisibility(View.INVISIBLE);
				TextView desc = (TextView)mViews[4].findViewById(R.id.NothingDesc);
				desc.setVisibility(View.VISIBLE);
				desc.setText(R.string.no_visitor);
			}
			else {
				((RelationListAdapter)mListViews[4].getAdapter()).setNoMoreItems(true);
			}
			
			for(int i=0; i<MAX_RELATION_VIEW; i++) {
				((BaseAdapter)mListViews[i].getAdapter()).notifyDataSetChanged();
			}
		}
		else {
			if(mObject.getFollowerList().size() == 0) {
				mListViews[0].setVisibility(View.INVISIBLE);
				TextView desc = (TextView)mViews[0].findViewById(R.id.NothingDesc);
				desc.setVisibility(View.VISIBLE);
				// With a user id of 0 only the plain text is shown; otherwise the follow button is
				// shown next to the message.
				if(UserStatus.getInstance().getUserId() == 0) {
					desc.setText(R.string.nothing_follower_object2);
				}
				else {
					desc.setText(String.format(getResources().getString(R.string.nothing_follower_object), mObject.GetName()));
					Button btn = (Button)mViews[0].findViewById(R.id.FollowBtn);
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(mFollowButtonListener);
				}
			}
			else if(mObject.isNoMoreFollowerList()){
				((RelationListAdapter)mListViews[0].getAdapter()).setNoMoreItems(true);
			}
			
			if(mObject.getVisitorList().size() == 0) {
				mListViews[1].setVisibility(View.INVISIBLE);
				TextView desc = (TextView)mViews[1].findViewById(R.id.NothingDesc);
				desc.setVisibility(View.VISIBLE);
				desc.setText(R.string.no_visitor);
			}
			else {
				((RelationListAdapter)mListViews[1].getAdapter()).setNoMoreItems(true);
			}
			
			((BaseAdapter)mListViews[0].getAdapter()).notifyDataSetChanged();
			((BaseAdapter)mListViews[1].getAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * Refreshes one page after new data: maps the relation type to the page index of the current
	 * layout, for example type 3 goes to index 2 for type 4 objects and index 0 otherwise, and
	 * updates that list's "more" row.
	 */
	private void updateList(int type) {
		int index = 0;
		boolean isNoMore = false;
		if(mType == 4) {
			if(type == 1) {
				index = 0;
				isNoMore = ((HumanObject)mObject).isNoMoreFollowObjectList();
			}
			else if(type == 2) {
				index = 1;
				isNoMore = ((HumanObject)mObject).isNoMoreFollowHumanList();
			}
			else if(type == 3) {
				index = 2;
				isNoMore = ((HumanObject)mObject).isNoMoreFollowerList();
			}
			else if(type == 4) {
				index = 3;
				isNoMore = ((HumanObject)mObject).isNoMoreMyObjectList();
			}
			else if(type == 5) {
				index = 4;
				// The visitor list has no further pages (see reqRelationInfo), so its "more" row
				// is always removed.
				isNoMore = true;
			}
			
			((RelationListAdapter)mListViews[index].getAdapter()).setNoMoreItems(isNoMore);
			((BaseAdapter)mListViews[index].getAdapter()).notifyDataSetChanged();
		}
		else {
			if(type == 3) {
				index = 0;
				isNoMore = mObject.isNoMoreFollowerList();
			}
			else if(type == 5) {
				index = 1;
				isNoMore = true;
			}
			
			((RelationListAdapter)mListViews[index].getAdapter()).setNoMoreItems(isNoMore);
			((BaseAdapter)mListViews[index].getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	@Override
	public void update(iSubject converser) {
		// Handles network events. During the initial load each completed relation request starts
		// thumbnail loading for that list and then requests the next type, until the visitor list
		// (type 5) finishes the chain. After that, a completion refreshes only the list named by
		// mCurrentReqType.
		String msg = converser.getState();
		if(msg == "NETWORK_S_RELATION_INFO_COMPLETE") {
			// For non-human objects the chain is 3 then 5; for type 4 it is 1, 2, 3, 4, 5, moving
			// one type at a time.
			if(mWaitInit)
			{
				if(mType != 4)
				{
					if(mCurrentReqType != 5)
					{
						reqDownloadImage(mCurrentReqType, true);
						mCurrentReqType =  5;
						reqRelationInfo(mCurrentReqType);
					}
					else
					{
						removeCurrentDialog();
						reqDownloadImage(mCurrentReqType, true);
						updateAllList();
						mWaitInit = false;
					}
				}
				else
				{
					//	request each relation list in turn until the visitor list
					if(mCurrentReqType != 5)
					{
						reqDownloadImage(mCurrentReqType, true);
						mCurrentReqType++;
						reqRelationInfo(mCurrentReqType);
					}
					else
					{
						reqDownloadImage(mCurrentReqType, true);
						removeCurrentDialog();
						updateAllList();
						mWaitInit = false;
					}
				}
			}
			else
			{
				// Reply to a "more" request: mCurrentReqType was set by mMoreBtnListener, so only
				// that list is refreshed.
				removeCurrentDialog();
				updateList(mCurrentReqType);
			}
			
		}
		else if(msg == "NETWORK_S_RELATION_INFO_FAIL") {
			removeCurrentDialog();
			// A failure during the initial chain ends it and shows whatever lists have already
			// arrived, including their empty-state texts.
			if(mWaitInit)
			{
				mWaitInit = false;
				updateAllList();
			}
		}
		else if(msg == "NETWORK_S_FOLLOW_COMPLETE") {
			removeCurrentDialog();
			// Marks the follow button as done on the follower page, index 2 for type 4 objects and
			// 0 otherwise, so mFollowButtonListener ignores later taps.
			if(mType == 4) {
				Button btn = (Button)mViews[2].findViewById(R.id.FollowBtn);
				btn.setSelected(true);
			}
			else {
				Button btn = (Button)mViews[0].findViewById(R.id.FollowBtn);
				btn.setSelected(true);
			}
			
			showDialog(DIALOG_BOX_FOLLOW_OBJECT);
		}
		else if(msg == "NETWORK_S_FOLLOW_FAIL") {
			removeCurrentDialog();
		}
	}

	@Override
	public void update(String msg, ImageManager.ImageInfo imageInfo) {
		if (msg == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE")
		{
			if(imageInfo._imageType == 4 && imageInfo._class == this.getClass()) 
			{	
				if(mIconList.containsKey(imageInfo._param3) == false) {	//	skip icons already requested
					// Icons are decoded to at most the 30dp dimension in both width and height,
					// converted to whole pixels.
					float btnDimen = getResources().getDimension(R.dimen.thirty_dp);
					int size = (int)btnDimen;
					ImageDecoder.ImageDecodingInfo info = new ImageDecoder.ImageDecodingInfo();
					info.mClassName = getClass();
					info.mFilePath = imageInfo._localPath;
					info.mMaxHeight = size;
					info.mMaxWidth = size;
					info.mParam2 = imageInfo._param1;
					info.mParam4 = imageInfo._param3;
					ImageDecoder.getInstance().reqImageDeconding(info);
					
					// The null placeholder marks the key as being decoded; getView keeps showing
					// the default icon until onDecoderState fills it in.
					mIconList.put((ObjectIndex)imageInfo._param3, null);
				}
			}
		}
	}

	@Override
	public void onDecoderState(String msg, ImageDecoder.ImageDecodingInfo info) {
		if(msg == "IMAGE_DECODING_COMPLETE") {
			if(info.mClassName == this.getClass() && mIconList.containsKey((ObjectIndex)info.mParam4)) {
				mIconList.remove(info.mParam4);
				mIconList.put((ObjectIndex)info.mParam4, info.mResult);
				updateList(info.mParam2);
			}
		}
	}
	
	/**
	 * Runs the key replay off the calling thread but posts the actual onKeyDown to mHandler, which
	 * belongs to the main thread, so the slider is only touched there.
	 */
	private class ButtonSimulator extends Thread
	{
		int event;
		public ButtonSimulator(int ev)
		{
			super();
			event = ev;
		}
		
		@Override
		public void run() 
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run() 
				{
					mSlider.onKeyDown(event, null);
				}
			});
		}
	}
	
	
	/**
	 * Adapter for one relation list; it reads the object's live list for its type, so changes made
	 * elsewhere, such as deleteVisitInfo removing a row, show up after notifyDataSetChanged.
	 */
	private class RelationListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<RelationInfo> mList;
		private int mRelationType;
		private boolean mNoMoreItems = false;
		
		class ViewHolder {
		    ImageView icon;
		    TextView owner;
		    TextView msg;
		    ImageView friend;
		    Button trash;
		    int type;
		    int id;
		}
		
		/**
		 * The relation type picks which of the object's lists backs this adapter; types 1, 2 and 4
		 * cast to HumanObject, so they are only used for type 4 objects.
		 */
		public RelationListAdapter(Context context, int type)
		{
			mInflater = LayoutInflater.from(context);
			mRelationType = type;
			if(type == 4)
			{
				mList = ((HumanObject)mObject).getOwnObjectList();
			}
			else if(type == 2)
			{
				mList = ((HumanObject)mObject).getFollowHumanList();
			}
			else if(type == 1)
			{
				mList = ((HumanObject)mObject).getFollowObjectList();
			}
			else if(type == 3) {
				mList = mObject.getFollowerList();
			}
			else if(type == 5) {
				mList = mObject.getVisitorList();
			}
		}
		
		/**
		 * Adds one trailing "more" row while further pages may exist: 7 loaded items give 8 rows,
		 * with the button at position 7; an empty list gives 0 rows.
		 */
		@Override
		public int getCount() {
			int count;
			if(mNoMoreItems) 
				count = mList.size();
			else
				count = (mList.size() == 0) ? 0 : mList.size()+1;	//	extra row for the "more" button
			
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setNoMoreItems(boolean noMore) {
			mNoMoreItems = noMore;
		}

		/**
		 * Builds either the "more" button row or an entry row; recycled views are reused only when
		 * their class matches the row kind, since both kinds share one list.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			
			if(position == mList.size()){
				// Recycled "more" buttons are reused as they are; their tag holds this adapter's
				// relation type, which never changes.
				if(convertView!=null && convertView.getClass() == Button.class)
				{
					v = convertView;
				}
				else 
				{
					Button btn = new Button(getApplicationContext());
					btn.setOnClickListener(mMoreBtnListener);
                    btn.setBackgroundResource(R.drawable.btn_drawable_list_more);
                    btn.setPadding(0, 0, 0, 0);
                    btn.setTag(new Integer(mRelationType));
                    v = btn;
				}
			}
			else
			{
				ViewHolder vh;
				
				// An entry row is reused only if it is a RelativeLayout, whose tag then holds its
				// ViewHolder.
				if(convertView != null && convertView.getClass() == RelativeLayout.class)
				{
					v = convertView;
					vh=(ViewHolder)v.getTag();
				}
				else
				{
					v = mInflater.inflate(R.layout.ticker_list_item, null);
					vh = new ViewHolder();
					vh.icon = (ImageView)v.findViewById(R.id.TickerIcon);
					vh.owner = (TextView)v.findViewById(R.id.TickerOwnerName);
					vh.msg = (TextView)v.findViewById(R.id.TickerMsg);
					vh.friend = (ImageView)v.findViewById(R.id.FriendIcon);
					vh.trash = (Button)v.findViewById(R.id.TrashBtn);
					vh.trash.setOnClickListener(mTrashClickListener);
					v.setOnClickListener(mItemClickListener);
					v.setTag(vh);
				}

				RelationInfo info = mList.get(position);
				
				vh.owner.setText(info.mName);
				vh.msg.setText(info.mDesc);
				vh.type = info.mType;
				vh.id = info.mId;
				// Recycled rows may have shown a trash button, so it is hidden first and shown
				// again only for qualifying visitor rows.
				vh.trash.setVisibility(View.GONE);
				
				// In the visitor list the trash button appears on every row when the user views
				// their own human profile, and elsewhere only on the row recording the user's own
				// visit.
				if(mRelationType == 5) {
					if(mType == 4 && mId == UserStatus.getInstance().getUserId()) {
						vh.trash.setVisibility(View.VISIBLE);
						vh.trash.setTag(new Integer(position));
					}
					else if(info.mType == 4 && info.mId == UserStatus.getInstance().getUserId()) {
						vh.trash.setVisibility(View.VISIBLE);
						vh.trash.setTag(new Integer(position));
					}
				}
				
				if(info.mIsFriend){
					vh.friend.setVisibility(View.VISIBLE);
				}
				else {
					vh.friend.setVisibility(View.GONE);
				}
				
				// A cached bitmap is used only when the key exists and the decode has finished; a
				// null placeholder falls through to the default icon.
				boolean imageOk = false;
				if(info.mImageUrl != null && info.mImageUrl.length() != 0) {
					ObjectIndex objIdx = new ObjectIndex(info.mType,info.mId);
					if(mIconList.containsKey(objIdx)) {
						Bitmap icon = mIconList.get(objIdx);
						if(icon != null) {
							vh.icon.setImageBitmap(icon);
							imageOk = true;
						}
					}
				}
				
				// Default icons depend on the related object's type; for type 4 an icon index of 0
				// picks one drawable and any other value the second, and type 2 indexes
				// Global.CATEGORY_TOU_IMAGE_ARRAY.
				if(imageOk == false) {
					switch (info.mType)
					{
					case 8:
						vh.icon.setImageResource(R.drawable.freeview_object_icon_statue_tou);
						break;
					case 4:
						if(info.mIconIndex == 0)
							vh.icon.setImageResource(R.drawable.freeview_object_icon_man_tou);
						else
							vh.icon.setImageResource(R.drawable.freeview_object_icon_woman_tou);
						break;
					case 2:
						vh.icon.setImageResource(Global.CATEGORY_TOU_IMAGE_ARRAY[info.mIconIndex]);
						break;
					case 3:
						vh.icon.setImageResource(R.drawable.freeview_object_icon_zone);
						break;
					case 5:
						vh.icon.setImageResource(R.drawable.sky_position_icon);
						break;
					}
				}
			}
			return v;
		}		
	}
	
	/**
	 * Slider adapter that hands out the pages already built by createViews; its count must match
	 * the number of pages created for the object type.
	 */
	public class RelationViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if(mType==4)
				return 5;
			else
				return 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mViews[position];
		}
	}
	
	private AdapterView.OnItemSelectedListener mSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * When a page is selected, only that page shows its close button, and the left or right arrow
	 * is hidden on the first or last page.
	 */
	private SubRelativeLayout.SubRelativeLayoutButtonListener mSliderListener = new SubRelativeLayout.SubRelativeLayoutButtonListener() {
		@Override
		public void onSelected(View view) {
			// The choice here uses mObject.GetType() rather than mType; a non-4 object has only
			// the pages at indexes 0 and 1.
			if(mObject.GetType() != 4)
			{
				//	non-human objects only have two views
				for(int i=0; i<2; i++) {
					Button btn = (Button)mViews[i].findViewById(R.id.Close);
					btn.setVisibility(View.INVISIBLE);
				}
				
				if(view == mViews[0]) {
					mLeftBtn.setVisibility(View.INVISIBLE);
					mRightBtn.setVisibility(View.VISIBLE);
				}
				else if(view == mViews[1]) {
					mLeftBtn.setVisibility(View.VISIBLE);
					mRightBtn.setVisibility(View.INVISIBLE);
				}
				
				Button btn = (Button)((ViewGroup)view).findViewById(R.id.Close);
				btn.setVisibility(View.VISIBLE);
				
				return;
			}
			
			// For type 4 objects every one of the five pages exists, so all close buttons can be
			// hidden before the selected one is shown again.
			for(int i=0; i<MAX_RELATION_VIEW; i++) {
				Button btn = (Button)mViews[i].findViewById(R.id.Close);
				btn.setVisibility(View.INVISIBLE);
			}
			
			if(view == mViews[0]) {
				mLeftBtn.setVisibility(View.INVISIBLE);
				mRightBtn.setVisibility(View.VISIBLE);
			}
			else if(view == mViews[MAX_RELATION_VIEW-1]) {
				mLeftBtn.setVisibility(View.VISIBLE);
				mRightBtn.setVisibility(View.INVISIBLE);
			}
			else {
				mLeftBtn.setVisibility(View.VISIBLE);
				mRightBtn.setVisibility(View.VISIBLE);
			}
			
			Button btn = (Button)((ViewGroup)view).findViewById(R.id.Close);
			btn.setVisibility(View.VISIBLE);
		}

		@Override
		public void onDeselected(View view) {
		}
	};
}
