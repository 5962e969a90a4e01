/*
 * A selector control: a main image button that, when clicked, slides two sub buttons into view.
 * Once one of those is picked, it records the choice, hides them and swaps the main button's image
 * to match. The choice lives in mBgType and the open state in mIsVisibleSubBtn, and onClick,
 * showSubBtn, hideSubBtn and setUseAble all read or change them. Opening and the image swap both
 * run later through one Handler, 300 ms and 500 ms after the trigger. onLayout captures the sizes
 * the slides use as offsets, and before the first layout both are 0. In tab mode a click skips the
 * sub buttons and reports the current choice straight to the listener.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.obrara.ovjet.R;

/**
 * Acts both as the click handler for its three child buttons and as the ImageSwitcher's view
 * factory.
 */
public class ExtendSelectBtnView extends RelativeLayout implements View.OnClickListener, ViewSwitcher.ViewFactory
{	
	/**
	 * Values of mBgType: 0 pairs with the left sub button and the place image, 1 with the right
	 * sub button and the star image.
	 */
	public final static int TYPE_SEL_BTN_BG_PLACE = 0;
	public final static int TYPE_SEL_BTN_BG_STAR = 1;
	/**
	 * Length in ms of every sub-button slide, in and out.
	 */
	public final static int BTN_MOVE_ANI_MX_DURATION = 200;
	public final static int BTN_CHANGE_ANI_MX_DURATION = 5000;
	
	private Context mContext;
	
	private View mParentView;
	/**
	 * mSelBtn stays visible, while the sub buttons are made visible only by showSubBtn.
	 */
	private ImageSwitcher mSelBtn;
	private Button mSelSubLeftBtn, mSelSubRightBtn;
	/**
	 * Read only for its width, which sets how far sideways each sub button slides.
	 */
	private View mDummyView;
	
	/**
	 * Vertical space the main button occupies: parent bottom padding plus main button height,
	 * captured in onLayout.
	 */
	private int mBottm = 0;
	private int mWidth = 0;
	
	private int mBgType = TYPE_SEL_BTN_BG_PLACE;
	
	/**
	 * While false, clicks do nothing and a pending show is dropped when it fires.
	 */
	private boolean mIsUseAble = true;
	private boolean mIsVisibleSubBtn = false;
	
	private onSelectedListener mListener;
	
	private boolean mIsUseForTab = false;
	/**
	 * Created on the constructing thread, so delayed work posted through it runs on that thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();	

	private Animation.AnimationListener mHideAniListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			changeBtnView();			
		}
	};	
	
	/**
	 * Callbacks fired from onClick, showSubBtn and hideSubBtn; the boolean passes the current
	 * tab-mode flag through.
	 */
	public interface onSelectedListener {
		public void onLeftSubSelected(boolean isUseForTab);
		public void onRightSubSelected(boolean isUseForTab);
		public void onSubBtnOpened();
		public void onSubBtnClosed();
	}
	
	public ExtendSelectBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		initView();		
	}
	
	private void initView() {
		mParentView = View.inflate(mContext, R.layout.feed_select_btn_view_layout, null);
		mSelBtn = (ImageSwitcher)mParentView.findViewById(R.id.SelBtn);
		mSelSubLeftBtn = (Button)mParentView.findViewById(R.id.SelSubLeftBtn);
		mSelSubRightBtn = (Button)mParentView.findViewById(R.id.SelSubRightBtn);
		mDummyView = mParentView.findViewById(R.id.DummyView);
		
		mSelBtn.setOnClickListener(this);
		mSelSubLeftBtn.setOnClickListener(this);
		mSelSubRightBtn.setOnClickListener(this);
		
		mSelBtn.setFactory(this);
		// Image changes fade the old image out while the new one fades in.
		mSelBtn.setInAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
		mSelBtn.setOutAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
		// Starts on the place image to match the default mBgType.
		mSelBtn.setImageResource(R.drawable.d_btn_search_place);
		
		this.addView(mParentView);
	}
	
	public void setUseAble(boolean isUseAble) {
		mIsUseAble = isUseAble;
		
		// Disabling while open closes the sub buttons, which also fires onSubBtnClosed.
		if(!mIsUseAble && mIsVisibleSubBtn) {
			hideSubBtn();
		}		
	}
	
	public void setUseForTab(boolean isUseForTab) {
		mIsUseForTab = isUseForTab;
	}
	
	public void setOnSubBtnSelectListener(onSelectedListener listener) {
		mListener = listener;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example: with 10 px bottom padding and a 90 px main button, mBottm is 100, so in a 300
		// px tall view the sub buttons slide from 200 px below their place.
		mBottm = mParentView.getPaddingBottom() + mSelBtn.getHeight();
		mWidth = mDummyView.getWidth();
		
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public void onClick(View v) {
		// With no listener set, every click is ignored, so the sub buttons never open.
		if(mListener != null) {
			// Tab mode: whichever child was clicked, the current choice is reported again, and an
			// mBgType other than 0 or 1 reports nothing.
			if(mIsUseForTab && mIsUseAble) {
				if(mBgType == TYPE_SEL_BTN_BG_PLACE) {
					mListener.onLeftSubSelected(mIsUseForTab);
				} else if(mBgType == TYPE_SEL_BTN_BG_STAR) {
					mListener.onRightSubSelected(mIsUseForTab);
				}				
			} else {
				if(mIsUseAble) {
					if(v.equals(mSelBtn)) {
						if(mIsVisibleSubBtn) {
							hideSubBtn();
						} else {
							// Showing waits 300 ms. mIsVisibleSubBtn stays false until then, so a
							// second click inside that window queues another show, which is
							// skipped once the sub buttons are open or the control is disabled.
							mHandler.postDelayed(new Runnable() { 
								@Override
								public void run() {
									if(mIsUseAble && !mIsVisibleSubBtn) {
										showSubBtn();
									}
								}
							}, 300);
						}
					} else if(v.equals(mSelSubLeftBtn)) {
						// The choice is stored before hideSubBtn, whose delayed image swap reads
						// mBgType when it runs.
						mBgType = TYPE_SEL_BTN_BG_PLACE;
						
						hideSubBtn();
						
						if(mListener != null) {
							mListener.onLeftSubSelected(mIsUseForTab);
						}
					} else if(v.equals(mSelSubRightBtn)) {
						mBgType = TYPE_SEL_BTN_BG_STAR;
						
						hideSubBtn();
						
						if(mListener != null) {
							mListener.onRightSubSelected(mIsUseForTab);
						}
					}
				}				
			}
		}
	}
	
	private void showSubBtn() {
		mIsVisibleSubBtn = true;
		
		mSelSubLeftBtn.setVisibility(View.VISIBLE);
		mSelSubRightBtn.setVisibility(View.VISIBLE);
		
		// The left button starts mWidth to the right and getHeight()-mBottm below its laid-out
		// place and moves into it; the right one mirrors it from the left.
		TranslateAnimation taLeftUp = new TranslateAnimation(Animation.ABSOLUTE, mWidth, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, getHeight()-mBottm, Animation.ABSOLUTE, 0);
		TranslateAnimation taRightUp = new TranslateAnimation(Animation.ABSOLUTE, -mWidth, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, getHeight()-mBottm, Animation.ABSOLUTE, 0);
		
		taLeftUp.setDuration(BTN_MOVE_ANI_MX_DURATION);
		taRightUp.setDuration(BTN_MOVE_ANI_MX_DURATION);
		
		mSelSubLeftBtn.setAnimation(taLeftUp);
		mSelSubRightBtn.setAnimation(taRightUp);
		
		mSelSubLeftBtn.startAnimation(taLeftUp);
		mSelSubRightBtn.startAnimation(taRightUp);
		
		// Reported as soon as the slide starts, not when it ends.
		if(mListener != null) {
			mListener.onSubBtnOpened();
		}
	}
	
	/**
	 * Has no open-state check, so calling it while closed runs the slide and fires onSubBtnClosed
	 * again.
	 */
	public void hideSubBtn() {
		mIsVisibleSubBtn = false;
		
		// Each sub button slides back toward the side it came in from, ending getHeight()-mBottm
		// below its place.
		TranslateAnimation taRightDown = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, mWidth, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, getHeight()-mBottm);
		TranslateAnimation taLeftDown = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -mWidth, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, getHeight()-mBottm);
		
		taRightDown.setDuration(BTN_MOVE_ANI_MX_DURATION);
		taLeftDown.setDuration(BTN_MOVE_ANI_MX_DURATION);
		
		mSelSubLeftBtn.setAnimation(taRightDown);
		mSelSubRightBtn.setAnimation(taLeftDown);
		
		mSelSubLeftBtn.startAnimation(taRightDown);
		mSelSubRightBtn.startAnimation(taLeftDown);
		
		// Schedules the main image to match mBgType 500 ms later.
		changeBtnView();
		
		mSelSubLeftBtn.setVisibility(View.GONE);
		mSelSubRightBtn.setVisibility(View.GONE);
		
		if(mListener != null) {
			mListener.onSubBtnClosed();
		}
	}
	
	/**
	 * Sets the choice from outside; the image changes after the 500 ms delay, and the sub buttons
	 * are left as they are.
	 */
	public void changeBtnView(int type) {
		mBgType = type;
		changeBtnView();
	}
	
	private void changeBtnView() {
		// The Runnable reads mBgType when it runs, so several calls within 500 ms all end on the
		// latest value.
		mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if(mBgType == TYPE_SEL_BTN_BG_PLACE) {
											mSelBtn.setImageResource(R.drawable.d_btn_search_place);
										} else if(mBgType == TYPE_SEL_BTN_BG_STAR) {
											mSelBtn.setImageResource(R.drawable.d_btn_search_star);
										}
									}
								}, 500);
	}

	@Override
	public View makeView() {
		ImageView img = new ImageView(mContext);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return img;
	}	
}
