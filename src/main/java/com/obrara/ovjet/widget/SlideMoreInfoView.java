/*
 * Shows a slide-down info panel for a map object or a user, and fills its text, buttons, images
 * and five-button menu to match the kind of object. setObjectInfoData drives the fill: it sorts
 * the data into own user, other user, star or normal object. It then calls setUserInfo or
 * setObjInfo, setInfoMenuType and the edit and report helpers. show and hide slide the main area
 * with a translate animation, using heights captured in onLayout and the shared mViewMovingState.
 * After a hide only a dummy strip stays visible, and tapping it calls show. Button clicks either
 * start directions or dial intents here or are forwarded to the three listener interfaces, so
 * setObjectInfoData must run before any click.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.SimpleListViewAdapter;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.ObjectService;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.toast.ToastManager;

import java.util.ArrayList;

public class SlideMoreInfoView extends RelativeLayout {
	public static final String TAG = SlideMoreInfoView.class.getSimpleName();

	/**
	 * show and hide only start while the state is VIEW_SATE_NONE_MOVING, so a call made during a
	 * running slide is dropped, not queued.
	 */
	public static int VIEW_SATE_NONE_MOVING = 0;
	public static int VIEW_SATE_MOVING = 1;
	/**
	 * Values for setInfoMenuType, which picks icons and decides which of the five more-menu
	 * buttons are hidden or disabled.
	 */
	public static int TYPE_NOMAL_OBJECT = 0;
	public static int TYPE_USER_OTHERS_OBJECT = 1;
	public static int TYPE_USER_ME_OBJECT = 2;
	public static int TYPE_STAR_OBJECT = 3;
	/**
	 * Tags put on the report button, so the SlideViewEventListener that gets the view through
	 * onInfoBottomItemClick can tell whether it means report only, report and block, or report and
	 * unblock.
	 */
	public static final int TAG_ONLY_REPORT = 100;
	public static final int TAG_REPORT_N_BLOCK = 200;
	public static final int TAG_REPORT_N_UNBLOCK = 300;

	private View mView;

	private ViewGroup mMainLayout;
	private ViewGroup mImageLayout;
	private ViewGroup mDummyLayout;
	private ViewGroup mBottomLayout;
	private View mEdgeLayut;
	private View mObjEditBtn;
	private View mObjEditBtnDummy;
	private View mObjEditBtn2;
	private View mObjReportBtn;
	private View mObjReportBtnDummy;

	private FTextView mMeNameText;
	private TextView mTopText;
	private Button mShareBtn;
	private Button mCallBtn;
	private Button mHomepageBtn;
	/**
	 * Filled in order MoreMenuBtn1 to MoreMenuBtn5 by initView; setInfoMenuType addresses them by
	 * index 0 to 4, so this order must not change.
	 */
	private ArrayList<ImageButton> mMoreMenuBtns = new ArrayList<ImageButton>();
	private ListView mServiceListView;
	private SimpleListViewAdapter mAdapter;

	private int mType = TYPE_NOMAL_OBJECT;
	private int mViewMovingState = VIEW_SATE_NONE_MOVING;

	private Context mContext;
	private InfoClickListener mListener;
	private SlideViewEventListener mSlideViewListener;
	private InfoImageClickListener mImageListener;
	private ObjectBriefInfo mObjectInfo;

	/**
	 * mHeight is the full inflated view height and mDummyHeight the bottom plus edge strip height;
	 * the slide distance is their difference.
	 */
	private int mHeight = 0;
	private int mDummyHeight = 0;
	private int mRealImgCnt = 0;
	DisplayMetrics mDm;
	public static final int MOVE_ANI_MX_DURATION = 500;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each height is read only while still zero, so the first non-zero layout fixes it and
		// later size changes are ignored. For example, a 600px view with an 80px bottom and a 20px
		// edge gives mDummyHeight 100 and a slide of 500px.
		if (mView != null && mHeight == 0) {
			mHeight = mView.getHeight();
		}

		if (mBottomLayout != null && mEdgeLayut != null && mDummyHeight == 0) {
			mDummyHeight = mBottomLayout.getHeight() + mEdgeLayut.getHeight();
		}

		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * This constructor never calls initView, so no child views exist and show, hide and the data
	 * setters would hit null fields.
	 */
	public SlideMoreInfoView(Context context) {
		super(context);
		mContext = context;
	}

	public SlideMoreInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(attrs);
	}

	/**
	 * Inflates without a parent and then adds the result as the only child. mMainLayout starts
	 * VISIBLE, so show does nothing until a hide has finished.
	 */
	private void initView(AttributeSet attrs) {
		mView = View.inflate(mContext, R.layout.object_info_slide_more_info_bar, null);
		mMainLayout = (ViewGroup) mView.findViewById(R.id.MainLayout);
		mDummyLayout = (ViewGroup) mView.findViewById(R.id.DummyLayout);
		mBottomLayout = (ViewGroup) mView.findViewById(R.id.BottomLayout);
		mEdgeLayut = mView.findViewById(R.id.EdgeLayout);
		mObjEditBtn = mView.findViewById(R.id.ObjectEditBtn);
		mObjEditBtnDummy = mView.findViewById(R.id.ObjectEditBtnDummy);
		mObjEditBtn2 = mView.findViewById(R.id.ObjectEditBtn2);
		mObjReportBtn = mView.findViewById(R.id.ObjectReportBtn);
		mObjReportBtnDummy = mView.findViewById(R.id.ObjectReportBtnDummy);

		mObjEditBtn.setOnClickListener(mBtnClickListener);
		mObjEditBtn2.setOnClickListener(mBtnClickListener);
		mObjReportBtn.setOnClickListener(mBtnClickListener);

		mMeNameText = (FTextView) mView.findViewById(R.id.MeName_Text);
		mTopText = (TextView) mView.findViewById(R.id.TopText);

		mShareBtn = (Button) mView.findViewById(R.id.ShareBtn);
		mCallBtn = (Button) mView.findViewById(R.id.CallBtn);
		mHomepageBtn = (Button) mView.findViewById(R.id.HomepageBtn);

		mMoreMenuBtns.add((ImageButton) mView.findViewById(R.id.MoreMenuBtn1));
		mMoreMenuBtns.add((ImageButton) mView.findViewById(R.id.MoreMenuBtn2));
		mMoreMenuBtns.add((ImageButton) mView.findViewById(R.id.MoreMenuBtn3));
		mMoreMenuBtns.add((ImageButton) mView.findViewById(R.id.MoreMenuBtn4));
		mMoreMenuBtns.add((ImageButton) mView.findViewById(R.id.MoreMenuBtn5));
		for (ImageButton ib : mMoreMenuBtns) {
			ib.setOnClickListener(mBtnClickListener);
		}

		mImageLayout = (ViewGroup) mView.findViewById(R.id.VariableImgLayout);

		if (mMainLayout != null) {
			mMainLayout.setVisibility(View.VISIBLE);
		}

		addView(mView);

		// The dummy strip is what stays on screen after hide; tapping it slides the panel back
		// down.
		mDummyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show();
			}

		});

		// list
		mServiceListView = (ListView) mView.findViewById(R.id.ServiceListView);
		mAdapter = new SimpleListViewAdapter(mContext);
		mServiceListView.setAdapter(mAdapter);
		// The list position is passed on unchanged; mapping it back to an ObjectService is left to
		// the listener.
		mServiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mSlideViewListener != null) {
					mSlideViewListener.onServiceItemClick(position);
				}
			}

		});

		ViewUtil.fixBackgroundRepeatX(mEdgeLayut);
		ViewUtil.fixBackgroundRepeatX(mView.findViewById(R.id.DummyZig));
	}

	/**
	 * The main layout is made visible before the animation starts so it can be drawn while
	 * sliding. The state stays MOVING until mDownAniListener.onAnimationEnd resets it.
	 */
	public synchronized void show() {
		if (mViewMovingState == VIEW_SATE_NONE_MOVING && mMainLayout.getVisibility() == View.GONE) {
			mMainLayout.setVisibility(View.VISIBLE);

			mViewMovingState = VIEW_SATE_MOVING;
			SmartLog.getInstance().i(TAG, "show() - movingState : " + mViewMovingState);

			// The eight arguments are type and value pairs for fromX, toX, fromY and toY; type 0
			// is Animation.ABSOLUTE, so Y moves in pixels from -(mHeight - mDummyHeight) to 0, for
			// example from -500 to 0.
			TranslateAnimation taDown = new TranslateAnimation(0, 0, 0, 0, 0, -mHeight + mDummyHeight, 0, 0);
			taDown.setDuration(MOVE_ANI_MX_DURATION);
			taDown.setAnimationListener(mDownAniListener);

			mMainLayout.setAnimation(taDown);
			mMainLayout.startAnimation(taDown);
		}
	}

	/**
	 * The layout stays VISIBLE while sliding up, and mUpAniListener sets it to GONE only at the
	 * end.
	 */
	public synchronized void hide() {
		if (mViewMovingState == VIEW_SATE_NONE_MOVING && mMainLayout.getVisibility() == View.VISIBLE) {
			mViewMovingState = VIEW_SATE_MOVING;
			SmartLog.getInstance().i(TAG, "hide() - movingState : " + mViewMovingState);

			// This is the reverse of show: Y goes from 0 to -(mHeight - mDummyHeight), for example
			// from 0 to -500, leaving only the dummy strip's height on screen.
			TranslateAnimation taUp = new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, -mHeight + mDummyHeight);
			taUp.setDuration(MOVE_ANI_MX_DURATION);
			taUp.setAnimationListener(mUpAniListener);

			mMainLayout.setAnimation(taUp);
			mMainLayout.startAnimation(taUp);
		}
	}

	private void showDummyLayout() {
		// Looks up the same DummyLayout id that mDummyLayout already holds.
		ViewGroup dummyLayout = (ViewGroup) mView.findViewById(R.id.DummyLayout);
		dummyLayout.setVisibility(View.VISIBLE);
	}

	private Animation.AnimationListener mUpAniListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		// The animation does not keep its end position, so the layout must be set to GONE here or
		// it would jump back into view. The state is reset first so a following show is accepted.
		public void onAnimationEnd(Animation animation) {
			mViewMovingState = VIEW_SATE_NONE_MOVING;
			showDummyLayout();
			mMainLayout.setVisibility(View.GONE);
			SmartLog.getInstance().i(TAG, "onAni~end() - movingState : " + mViewMovingState);
		}
	};

	private Animation.AnimationListener mDownAniListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			// The dummy strip is hidden as soon as the slide down starts, so it is not shown
			// together with the panel.
			mDummyLayout.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			mViewMovingState = VIEW_SATE_NONE_MOVING;
			mMainLayout.setVisibility(View.VISIBLE);
			SmartLog.getInstance().i(TAG, "onAni~end() - movingState : " + mViewMovingState);
		}
	};

	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mShareBtn) {
				findLocation();
			} else if (v == mCallBtn) {
				callPhone();
			} else if (v == mHomepageBtn) {
				if (mListener != null)
					mListener.onHomepageBtnClick(mObjectInfo.mHomePage);
			} else if (v == mObjReportBtn || v == mObjEditBtn || v == mObjEditBtn2) {
				if (null != mSlideViewListener)
					mSlideViewListener.onInfoBottomItemClick(v);
			} else {
				if (v.getId() == R.id.MoreMenuBtn1) {
					if (mListener != null)
						mListener.onMenuClick(v.getId());
				} else if (v.getId() == R.id.MoreMenuBtn2) {
					if (mListener != null)
						mListener.onMenuClick(v.getId());
				} else if (v.getId() == R.id.MoreMenuBtn3) {
					if (mListener != null)
						mListener.onMenuClick(v.getId());
				} else if (v.getId() == R.id.MoreMenuBtn4) {
					if (mListener != null)
						mListener.onMenuClick(v.getId());
				} else if (v.getId() == R.id.MoreMenuBtn5) {
					if (mListener != null)
						mListener.onMenuClick(v.getId());
				}
			}
		}
	};

	/**
	 * A missing user fix, a user latitude of exactly 0, or an object without a location each stop
	 * with a toast. Otherwise a Google Maps directions URL is opened in the Maps app.
	 */
	private void findLocation() {

		if (UserLocationManager.getInstance().getLocation() == null) {
			ToastManager.getInstance().show(R.string.location_viewer_cannot_find_path);
		}
		else if (UserLocationManager.getInstance().getLatitude() == 0.f) {
			ToastManager.getInstance().show(R.string.location_viewer_cannot_find_path);
		}
		else if (mObjectInfo.getLocation() == null) {
			ToastManager.getInstance().show(R.string.location_viewer_cannot_find_path_obj);
		}
		else {
			try {
				String _url = "http://maps.google.co.kr/maps?f=d&source=s_d&saddr=%f,%f&dirflg=r&daddr=%f,%f&btnG=Get+Directions";
				// Locale.US keeps '.' as the decimal mark in %f. The object's E6 integer
				// coordinates are scaled by 0.000001, so 37566500 becomes 37.5665.
				String url = String.format(java.util.Locale.US, _url, UserLocationManager.getInstance().getLatitude(),
						UserLocationManager.getInstance().getLongitude(),
						mObjectInfo.getLocation().getLatitudeE6() * 0.000001,
						mObjectInfo.getLocation().getLongitudeE6() * 0.000001);

				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Limits the intent to the Google Maps app. If that app is missing, startActivity
				// throws, and the catch below shows the failure toast.
				myIntent.setPackage("com.google.android.apps.maps");
				mContext.startActivity(myIntent);
			} catch (Exception e) {
				ToastManager.getInstance().show(R.string.location_viewer_find_path_fail, Toast.LENGTH_SHORT);
			}
		}
	}

	private void callPhone() {
		// ACTION_DIAL only opens the dialer with the number filled in; a null or empty mTel does
		// nothing.
		if (mObjectInfo.mTel != null && mObjectInfo.mTel.length() > 0) {
			Uri uri = Uri.parse("tel:" + mObjectInfo.mTel);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			mContext.startActivity(intent);
		}
	}

	public void setServiceListData(ArrayList<ObjectService> mServices) {
		mAdapter.setData(mServices);
	}

	/**
	 * data must not be null, because every branch dereferences it. The same setInfoMenuType call
	 * comes after setUserInfo or setObjInfo in each branch, and each of those reads mObjectInfo.
	 */
	public void setObjectInfoData(ObjectBriefInfo data) {
		mObjectInfo = data;

		if (mObjectInfo.isUserType()) {
			if (UserInfo.getInstance().isItMe(mObjectInfo.mId)) {
				setUserInfo();
				setInfoMenuType(TYPE_USER_ME_OBJECT);
				showEditBtnAtMe();
				hideReportBtn();
			} else {
				setUserInfo();
				setInfoMenuType(TYPE_USER_OTHERS_OBJECT);
				hideEditBtn();
				// Another user's object gets the report button in block mode, always starting as
				// not blocked; changeBlockState switches it later.
				showReportBtn(true, false);
			}
		} else {
			if (mObjectInfo.isStar()) {
				setObjInfo(true);
				setInfoMenuType(TYPE_STAR_OBJECT);
			} else {
				setObjInfo(false);
				setInfoMenuType(TYPE_NOMAL_OBJECT);
			}

			if (hasEditAuth()) {
				showEditBtn();
			} else {
				hideEditBtn();
			}

			// Non-user objects get report only, whatever the edit permission.
			showReportBtn(false, false);
		}
	}

	/**
	 * True only when the object carries editor info whose id is the signed-in user's.
	 */
	private boolean hasEditAuth() {
		if (mObjectInfo.mObjectAuth != null && mObjectInfo.mObjectAuth.mEditorInfo != null) {
			ObjectBriefInfo editor = mObjectInfo.mObjectAuth.mEditorInfo;
			if (UserInfo.getInstance().isItMe(editor.mId)) {
				return true;
			}
		}
		return false;
	}

	private void setObjInfo(boolean isStar) {
		// A star object hides share, call and homepage and shows its images. A normal object shows
		// the address and enables each button only when its data exists; the click listener is
		// attached only in that case.
		if (isStar) {
			if (mObjectInfo.mTagTitle != null && mObjectInfo.mTagTitle.length() > 0) {
				mTopText.setText(mObjectInfo.mTagTitle);
				mTopText.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the text's space, so the rest of the layout
				// does not shift.
				mTopText.setVisibility(View.INVISIBLE);
			}
			mShareBtn.setVisibility(View.GONE);
			mCallBtn.setVisibility(View.GONE);
			mHomepageBtn.setVisibility(View.GONE);

			setInfoImage();
		} else {
			String addr = mObjectInfo.getFullAddress();
			if (addr != null && addr.length() > 0) {
				mTopText.setText(addr);
				mTopText.setVisibility(View.VISIBLE);
			} else {
				mTopText.setVisibility(View.INVISIBLE);
			}

			if (mObjectInfo.mTel != null && mObjectInfo.mTel.length() > 0) {
				mCallBtn.setEnabled(true);
				mCallBtn.setOnClickListener(mBtnClickListener);
			} else {
				mCallBtn.setEnabled(false);
			}

			if (mObjectInfo.getLocation() != null) {
				mShareBtn.setEnabled(true);
				mShareBtn.setOnClickListener(mBtnClickListener);
			} else {
				mShareBtn.setEnabled(false);
			}

			String url = mObjectInfo.getHomepageUrl();
			if (url != null && url.length() > 0) {
				mHomepageBtn.setEnabled(true);
				mHomepageBtn.setOnClickListener(mBtnClickListener);
			} else {
				mHomepageBtn.setEnabled(false);
			}
		}

	}

	/**
	 * Users never show share, call or homepage. The name line is set only for the signed-in user's
	 * own object with a non-null visual name.
	 */
	private void setUserInfo() {
		mShareBtn.setVisibility(View.GONE);
		mCallBtn.setVisibility(View.GONE);
		mHomepageBtn.setVisibility(View.GONE);

		boolean isSignIn = UserInfo.getInstance().isSignin();
		if (isSignIn) {
			if (UserInfo.getInstance().isItMe(mObjectInfo.mId)) {
				if (mObjectInfo.getVisualName() != null) {
					mMeNameText.setVisibility(View.VISIBLE);
					mMeNameText.setText(mObjectInfo.getVisualName());
				}
			}
		}

		if (mObjectInfo.mGenderBirthday != null && mObjectInfo.mGenderBirthday.length() > 0) {
			mTopText.setText(mObjectInfo.mGenderBirthday);
			mTopText.setVisibility(View.VISIBLE);
		} else {
			mTopText.setVisibility(View.INVISIBLE);
		}

		setInfoImage();
	}

	private void setInfoImage() {
		// Old images are removed first, so a repeated call replaces the images and never stacks
		// them; no image view is added when the list is empty.
		mImageLayout.removeAllViews();
		ArrayList<String> imgUrls = checkImgUrls();
		if (imgUrls.size() > 0) {
			// mRealImgCnt is the value set by the checkImgUrls call just above, so these two calls
			// must stay in this order.
			VariableImageView viv = new VariableImageView(mContext, imgUrls, mRealImgCnt);
			viv.setImgClickListener(mImgClickListener);
			mImageLayout.addView(viv);
		}
	}

	VariableImageView.ImageClickListener mImgClickListener = new VariableImageView.ImageClickListener() {

		@Override
		public void onClick(View v, String url) {
			if (mImageListener != null) {
				mImageListener.onInfoImageClickListener(v, url);
			}
		}

	};

	/**
	 * For each of four slots, a value containing "http" is added and counted, a null is added as a
	 * null placeholder, and any other string is skipped. For example, a URL, null, "x", null gives
	 * a list of three entries and mRealImgCnt 1.
	 */
	private ArrayList<String> checkImgUrls() {
		ArrayList<String> imgUrls = new ArrayList<String>();
		mRealImgCnt = 0;
		if (mObjectInfo.mImage != null && mObjectInfo.mImage.contains("http")) {
			imgUrls.add(mObjectInfo.mImage);
			mRealImgCnt++;
		} else if (mObjectInfo.mImage == null) {
			imgUrls.add(mObjectInfo.mImage);
		}
		if (mObjectInfo.mImage2 != null && mObjectInfo.mImage2.contains("http")) {
			imgUrls.add(mObjectInfo.mImage2);
			mRealImgCnt++;
		} else if (mObjectInfo.mImage2 == null) {
			imgUrls.add(mObjectInfo.mImage2);
		}
		if (mObjectInfo.mImage3 != null && mObjectInfo.mImage3.contains("http")) {
			imgUrls.add(mObjectInfo.mImage3);
			mRealImgCnt++;
		} else if (mObjectInfo.mImage3 == null) {
			imgUrls.add(mObjectInfo.mImage3);
		}
		if (mObjectInfo.mImage4 != null && mObjectInfo.mImage4.contains("http")) {
			imgUrls.add(mObjectInfo.mImage4);
			mRealImgCnt++;
		} else if (mObjectInfo.mImage4 == null) {
			imgUrls.add(mObjectInfo.mImage4);
		}
		return imgUrls;
	}

	/**
	 * The edit button and its dummy always change together. INVISIBLE keeps their space in the
	 * bottom row.
	 */
	private void showEditBtn() {
		mObjEditBtn.setVisibility(View.VISIBLE);
		mObjEditBtnDummy.setVisibility(View.VISIBLE);
	}

	private void hideEditBtn() {
		mObjEditBtn.setVisibility(View.INVISIBLE);
		mObjEditBtnDummy.setVisibility(View.INVISIBLE);
	}

	/**
	 * On the user's own object only the second edit button is visible, while edit, its dummy and
	 * report are hidden.
	 */
	private void showEditBtnAtMe() {
		mObjEditBtn2.setVisibility(View.VISIBLE);
		mObjEditBtn.setVisibility(View.INVISIBLE);
		mObjEditBtnDummy.setVisibility(View.INVISIBLE);
		mObjReportBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * With withBolck the drawable and tag come from isBlock. Without it only TAG_ONLY_REPORT is
	 * set and the current background is kept.
	 */
	private void showReportBtn(boolean withBolck, boolean isBlock) {
		if (withBolck) {
			if (isBlock) {
				mObjReportBtn.setBackgroundResource(R.drawable.d_btn_report_n_unblock);
				mObjReportBtnDummy.setBackgroundResource(R.drawable.d_btn_report_n_unblock);
				mObjReportBtn.setTag(TAG_REPORT_N_UNBLOCK);
			} else {
				mObjReportBtn.setBackgroundResource(R.drawable.d_btn_report_n_block);
				mObjReportBtnDummy.setBackgroundResource(R.drawable.d_btn_report_n_block);
				mObjReportBtn.setTag(TAG_REPORT_N_BLOCK);
			}
		} else {
			mObjReportBtn.setTag(TAG_ONLY_REPORT);
		}
		mObjReportBtn.setVisibility(View.VISIBLE);
		mObjReportBtnDummy.setVisibility(View.VISIBLE);
	}

	private void hideReportBtn() {
		mObjReportBtn.setVisibility(View.INVISIBLE);
		mObjReportBtnDummy.setVisibility(View.INVISIBLE);
	}

	/**
	 * Switches the same drawables and tags as showReportBtn's block branch, without changing
	 * visibility.
	 */
	public void changeBlockState(boolean isBlock) {
		if (isBlock) {
			mObjReportBtn.setBackgroundResource(R.drawable.d_btn_report_n_unblock);
			mObjReportBtnDummy.setBackgroundResource(R.drawable.d_btn_report_n_unblock);
			mObjReportBtn.setTag(TAG_REPORT_N_UNBLOCK);
		} else {
			mObjReportBtn.setBackgroundResource(R.drawable.d_btn_report_n_block);
			mObjReportBtnDummy.setBackgroundResource(R.drawable.d_btn_report_n_block);
			mObjReportBtn.setTag(TAG_REPORT_N_BLOCK);
		}
	}

	/**
	 * Reads mObjectInfo, so it must follow setObjectInfoData or be called after data is set. Index
	 * 1 is enabled or disabled from the events. Buttons are only ever hidden here, and the tag
	 * button (index 4 or 3) is only ever disabled, so nothing in this class restores them if the
	 * type changes.
	 */
	public void setInfoMenuType(int type) {
		mType = type;

		if (TYPE_NOMAL_OBJECT == type) {
			if (mObjectInfo.mEvents != null && mObjectInfo.mEvents.size() > 0) {
				// With two events, index 1 is enabled; with null or an empty list it is disabled.
				mMoreMenuBtns.get(1).setEnabled(true);
			} else {
				mMoreMenuBtns.get(1).setEnabled(false);
			}

			if (mObjectInfo.mTagCount < 1) {
				mMoreMenuBtns.get(4).setEnabled(false);
			}

		} else if (TYPE_STAR_OBJECT == type) {
			mMoreMenuBtns.get(2).setVisibility(View.GONE);

			if (mObjectInfo.mEvents != null && mObjectInfo.mEvents.size() > 0) {
				mMoreMenuBtns.get(1).setEnabled(true);
			} else {
				mMoreMenuBtns.get(1).setEnabled(false);
			}

			if (mObjectInfo.mTagCount < 1) {
				mMoreMenuBtns.get(4).setEnabled(false);
			}

		} else if (TYPE_USER_ME_OBJECT == type) {
			mMoreMenuBtns.get(0).setBackgroundResource(R.drawable.d_btn_more_following_icon);
			mMoreMenuBtns.get(1).setBackgroundResource(R.drawable.d_btn_more_friends_icon);
			mMoreMenuBtns.get(2).setVisibility(View.GONE);
			mMoreMenuBtns.get(3).setBackgroundResource(R.drawable.d_btn_more_tag_icon);
			mMoreMenuBtns.get(4).setBackgroundResource(R.drawable.d_btn_more_stamp_icon);

			if (mObjectInfo.mTagCount < 1) {
				mMoreMenuBtns.get(3).setEnabled(false);
			}

		} else if (TYPE_USER_OTHERS_OBJECT == type) {
			mMoreMenuBtns.get(0).setBackgroundResource(R.drawable.d_btn_more_following_icon);
			mMoreMenuBtns.get(1).setBackgroundResource(R.drawable.d_btn_more_friends_icon);
			mMoreMenuBtns.get(2).setBackgroundResource(R.drawable.d_btn_more_stamp_icon);
			mMoreMenuBtns.get(3).setBackgroundResource(R.drawable.d_btn_more_tag_icon);
			mMoreMenuBtns.get(4).setVisibility(View.GONE);

			if (mObjectInfo.mTagCount < 1) {
				mMoreMenuBtns.get(3).setEnabled(false);
			}
		}
	}

	public void setOnInfoClickListener(InfoClickListener Listener) {
		mListener = Listener;
	}

	public void setOnInfoImageClickListener(InfoImageClickListener listener) {
		mImageListener = listener;
	}

	public void setSlideViewClickListener(SlideViewEventListener listener) {
		mSlideViewListener = listener;
	}

	/** Object Info Menu 버튼 클릭 리스너 */
	public interface InfoClickListener {
		/**
		 * id is the resource id of the tapped MoreMenuBtn, one of the five.
		 */
		void onMenuClick(int id);

		void onHomepageBtnClick(String url);
	}

	public interface SlideViewEventListener {
		/**
		 * v is the report button or one of the two edit buttons; the report button carries one of
		 * the TAG_ values.
		 */
		void onInfoBottomItemClick(View v);

		/**
		 * position is the ListView row index passed through unchanged.
		 */
		void onServiceItemClick(int position);
	}

	public interface InfoImageClickListener {
		/**
		 * url is the entry from checkImgUrls that belongs to the tapped image.
		 */
		void onInfoImageClickListener(View v, String url);
	}

}
