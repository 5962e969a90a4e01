/*
 * A two- or three-tab strip built from an inflated layout: tapping a tab either moves the
 * selection and swaps the strip background and then notifies the listener, or, while locked, only
 * reports the tapped tab as locked. Each tab container's id is replaced by TAB_FIRST, TAB_SECOND
 * or TAB_THIRD, so the click handler can pass v.getId() straight to setTabChange and the listener.
 * initView must run before initAttr, because the attribute texts are written into the TextViews it
 * finds. mTwiceTab is set only through setViewState, which only the attribute constructor reaches;
 * with the one-argument constructor it stays false, so setTabChange uses the three-tab
 * backgrounds.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;

public class ObliquenessBgTab extends LinearLayout {
	/**
	 * These values become the tab containers' view ids and are the tabId values given to the
	 * listener and accepted by setTabChange.
	 */
	public static int TAB_FIRST = 1;
	public static int TAB_SECOND = 2;
	public static int TAB_THIRD = 3;
	private ViewGroup mFirstBtn;
	private ViewGroup mSecondBtn;
	private ViewGroup mThirdBtn;
	private ImageView mFirstNewIcon;
	private ImageView mSecondNewIcon;
	private ImageView mThirdNewIcon;
	private TextView mFirstText;
	private TextView mSecondText;
	private TextView mThirdText;
	private TabChangeListener mListener;
	/**
	 * True selects the two-tab backgrounds in setTabChange; the third tab ignores this flag.
	 */
	private boolean mTwiceTab; //2개 탭 flag
	/**
	 * While true, clicks call onClickLockedTab instead of changing the selection.
	 */
	private boolean mIsLock = false; //탭 lock처리 flag

	public ObliquenessBgTab(Context context) {
        super(context);
        initView();
    }

    public ObliquenessBgTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // Must follow initView, since it writes into mFirstText, mSecondText and mThirdText.
        initAttr(attrs);
    }

    private void initAttr(AttributeSet attrs) {
    	// 기본은 2개탭
    	boolean isTwice = true;
    	// Only a tab_count of exactly 3 gives three tabs; any other value, including the default
    	// 2, gives two.
    	if (attrs.getAttributeIntValue(
				"http://schemas.obrara.com/kiwi", "tab_count", 2) == 3)
			isTwice = false;  // 3개 탭으로 설정할 경우
    	
    	// A resource reference wins; 0 means there is none, so a literal string is tried next, and
    	// if both are missing the layout's own text stays.
    	int text = attrs.getAttributeResourceValue(
    			"http://schemas.obrara.com/kiwi", "first_tab_text", 0);
    	if (text != 0) {
    		mFirstText.setText(getResources().getString(text));
    	} else {
    		String tabText = attrs.getAttributeValue(
    				"http://schemas.obrara.com/kiwi", "first_tab_text");
    		if (tabText != null)
    			mFirstText.setText(tabText);
    	}
    	text = attrs.getAttributeResourceValue(
    			"http://schemas.obrara.com/kiwi", "second_tab_text", 0);
    	if (text != 0) {
    		mSecondText.setText(getResources().getString(text));
    	} else {
    		String tabText = attrs.getAttributeValue(
    				"http://schemas.obrara.com/kiwi", "second_tab_text");
    		if (tabText != null)
    			mSecondText.setText(tabText);
    	}
    	text = attrs.getAttributeResourceValue(
    			"http://schemas.obrara.com/kiwi", "third_tab_text", 0);
    	if (text != 0) {
    		mThirdText.setText(getResources().getString(text));
    	} else {
    		String tabText = attrs.getAttributeValue(
    				"http://schemas.obrara.com/kiwi", "third_tab_text");
    		if (tabText != null)
    			mThirdText.setText(tabText);
    	}
    	// Runs after the texts are set; it hides the third tab and every new icon in two-tab mode.
    	setViewState(isTwice);
    }
    
    public void setSeccondText(int resId) {
    	mSecondText.setText(resId);
    }
     
	private void initView() {
		this.setClickable(true);
		this.setBackgroundResource(R.drawable.d_nine_bg_noti_tab_1);
	
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		// Inflated without attaching, then added, so the inflated root becomes a child of this
		// layout.
		View v = li.inflate(R.layout.obliqueness_bg_tab_layout, this, false);
		addView(v);
	
		mFirstBtn = (ViewGroup) findViewById(R.id.FirstTab);
		mFirstBtn.setOnClickListener(mClickListener);
		// Starts selected to match the initial d_nine_bg_noti_tab_1 background set above.
		mFirstBtn.setSelected(true);
		// Each container's id is replaced only after it is found by its layout id; the click
		// handler depends on these new ids.
		mFirstBtn.setId(TAB_FIRST);
		
		mSecondBtn = (ViewGroup) findViewById(R.id.SecondTab);
		mSecondBtn.setId(TAB_SECOND);
		mSecondBtn.setOnClickListener(mClickListener);
		
		mThirdBtn = (ViewGroup) findViewById(R.id.ThirdTab);
		mThirdBtn.setId(TAB_THIRD);
		mThirdBtn.setBackgroundResource(0); // 3번째 탭 배경 제거
		mThirdBtn.setOnClickListener(mClickListener);
	
		mFirstNewIcon = (ImageView) findViewById(R.id.FirstTabIcon);
		mSecondNewIcon = (ImageView) findViewById(R.id.SecondTabIcon);
		mThirdNewIcon = (ImageView) findViewById(R.id.ThirdTabIcon);
		mFirstNewIcon.setSelected(true);
		mFirstText = (TextView) findViewById(R.id.FirstTabText);
		mSecondText = (TextView) findViewById(R.id.SecondTabText);
		mThirdText = (TextView) findViewById(R.id.ThirdTabText);
	}
	/** 
	* @param isTwiceTab tab의 개수 설정 : true가 2개탭
	* */
	private void setViewState(boolean isTwiceTab) {
		// In three-tab mode the views keep the visibility they were inflated with.
		if (isTwiceTab) {
			mThirdBtn.setVisibility(View.GONE);
			mFirstNewIcon.setVisibility(View.GONE);
			mSecondNewIcon.setVisibility(View.GONE);
			mThirdNewIcon.setVisibility(View.GONE);
		}
		mTwiceTab = isTwiceTab;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tabId = v.getId();

			// With no listener set, clicks do nothing at all, not even a selection change.
			if (mListener != null) {
				if(!mIsLock){
					// The selection is updated before the listener runs, so the listener sees the
					// new state.
					setTabChange(tabId);
					mListener.onTabChanged(tabId);
				}
				else
					mListener.onClickLockedTab(tabId);
			}
		}
	};

	/** New아이콘 표시 여부를 설정한다.
	* @param isNew true이면 보여주고 false이면 숨긴다.
	* */
	public void setFirstNewIcon(boolean isNew) {
		if (mFirstNewIcon != null) {
			if (isNew)
				mFirstNewIcon.setVisibility(View.VISIBLE);
			else
				mFirstNewIcon.setVisibility(View.GONE);
		}
	}
	
	/** New아이콘 표시 여부를 설정한다.
	* @param isNew true이면 보여주고 false이면 숨긴다.
	* */
	public void setSecondNewIcon(boolean isNew) {
		if (mSecondNewIcon != null) {
			if (isNew)
				mSecondNewIcon.setVisibility(View.VISIBLE);
			else
				mSecondNewIcon.setVisibility(View.GONE);
		}
	}
	
	/** New아이콘 표시 여부를 설정한다.
	* @param isNew true이면 보여주고 false이면 숨긴다.
	* */
	public void setThirdNewIcon(boolean isNew) {
		if (mThirdNewIcon != null) {
			if (isNew)
				mThirdNewIcon.setVisibility(View.VISIBLE);
			else
				mThirdNewIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Can be called directly to select a tab without notifying the listener; an id other than the
	 * three constants leaves everything unchanged.
	 */
	public void setTabChange(int tabId) {
		if (tabId == ObliquenessBgTab.TAB_FIRST) {
			if(mTwiceTab) {
				this.setBackgroundResource(R.drawable.d_nine_bg_noti_tab_1);
				mFirstBtn.setSelected(true);
				mSecondBtn.setSelected(false);
			} 
			else {
				this.setBackgroundResource(R.drawable.d_nine_bg_noti_tab_noti);
				mFirstBtn.setSelected(true);
				mFirstNewIcon.setSelected(true);
				mSecondBtn.setSelected(false);
				mSecondNewIcon.setSelected(false);
				mThirdBtn.setSelected(false);
				mThirdNewIcon.setSelected(false);
			}
		} else if (tabId == ObliquenessBgTab.TAB_SECOND) {
			if(mTwiceTab) {
				this.setBackgroundResource(R.drawable.d_nine_bg_noti_tab_2);
				mFirstBtn.setSelected(false);
				mSecondBtn.setSelected(true);
			}
			else {
				this.setBackgroundResource(R.drawable.d_nine_bg_noti_tab_info);
				mFirstBtn.setSelected(false);
				mFirstNewIcon.setSelected(false);
				mSecondBtn.setSelected(true);
				mSecondNewIcon.setSelected(true);
				mThirdBtn.setSelected(false);
				mThirdNewIcon.setSelected(false);
			}
		} else if (tabId == ObliquenessBgTab.TAB_THIRD) {
			this.setBackgroundResource(R.drawable.d_nine_bg_noti_tab_msg);
			mFirstBtn.setSelected(false);
			mFirstNewIcon.setSelected(false);
			mSecondBtn.setSelected(false);
			mSecondNewIcon.setSelected(false);
			mThirdBtn.setSelected(true);
			mThirdNewIcon.setSelected(true);
		} 
	}

	public void setOnTabChangedListener(TabChangeListener listener) {
		mListener = listener;
	}
	
	public void setLock(boolean isLock) {
		mIsLock = isLock;
	}

	/**
	 * onTabChanged receives the newly selected tab; onClickLockedTab receives the tab tapped while
	 * locked.
	 */
	public interface TabChangeListener {
		public void onTabChanged(int tabId);
		public void onClickLockedTab(int tabId);
	}
}
