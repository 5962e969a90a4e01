/*
 * Builds a configurable bar from the slide_addr_bar layout. At inflation it reads a bar_type
 * attribute and picks one sub-layout: address, search, talk, icon-text or tagin. It records which
 * view holds the bar's text and which icon view applies, and hides the controls that type does not
 * use. Later calls such as setText, getText and setIcon branch on the stored mBarType to cast and
 * update the right view, with mIsStar choosing violet or green styling. Clicks on the function
 * button or the main frame go through one internal listener to whatever listener setBtnListener
 * stored.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;

/**
 * RelativeLayout that adds the inflated bar layout as a child in initView, so most methods act on
 * that child's views rather than on this container.
 */
public class SlideAddrBar extends RelativeLayout {
	public static final String TAG = SlideAddrBar.class.getSimpleName();
	
	public static final int MOVE_ANI_MX_DURATION = 500;
	/**
	 * Values for mViewMovingState; both animation listeners set it back to VIEW_SATE_NONE_MOVING
	 * when an animation ends.
	 */
	public static int VIEW_SATE_NONE_MOVING = 0;
	public static int VIEW_SATE_MOVING = 1;
	
	/**
	 * Bar type codes kept in mBarType; initView chooses one from the bar_type attribute, and
	 * setText, getText and setIcon branch on it.
	 */
	public static int TYPE_ADDR_BAR = 0;
	public static int TYPE_SEARCH_BAR = 1;
	public static int TYPE_ICON_TEXT = 2;
	public static int TYPE_TALK_BAR = 3;
	public static int TYPE_TAGIN = 4;
	
	int mViewMovingState = 0;
	
	private ViewGroup mLayout;
	private Context mContext;
	private TextView mAddrTitleText;
	private ClearableEditText mSearchBottomEditText;
	
	/**
	 * Root of the inflated layout; padding, background and the animation listeners' visibility
	 * changes are applied to this view, not to the container.
	 */
	private View mView;
	/**
	 * Text view of the chosen bar type; for the search bar it is cast to EditText, for the other
	 * types to TextView.
	 */
	private View mText;
	private DownloadImageView mIconView;
	private ProfileImageView mProfileIconView;
	
	private View.OnClickListener mListener;	
	private AnimationDrawable mFrameAni;
	private ImageView mArrowImg;
	private ImageView mRefreshImg;
	private Button mFuncBtn;
	
	/**
	 * Bar height in pixels, loaded from a dimension resource in initView.
	 */
	int mHeight = 0;
	
	int mBarType = TYPE_ADDR_BAR;
	
	/**
	 * Chooses violet (true) or green (false) text in setText and the star or place arrow for
	 * icon_text bars.
	 */
	private boolean mIsStar = false;
	
    public SlideAddrBar(Context context) {
        super(context);
        
        mContext = context;
        
    }
    
    /**
     * XML constructor; initView reads attrs, so the bar's type and sub_search setting are fixed
     * here at inflation time.
     */
    public SlideAddrBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mContext = context;
        
        initView(attrs);
    }
    
    /**
     * Padding goes to the inflated child view, so it sits inside whatever padding this container
     * has.
     */
    public void setLayoutPadding(int left, int top, int right, int bottom) {
    	mView.setPadding(left, top, right, bottom);
    }
    
    public void changeBackground(int resId) {
    	mView.setBackgroundResource(resId);
    }
    
    @Override 
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    }
    
    private void initView(AttributeSet attrs) {
    	mView = View.inflate(mContext, R.layout.slide_addr_bar, null);
    	mFuncBtn = ((Button)mView.findViewById(R.id.FuncBtn));
    	mFuncBtn.setOnClickListener(mBtnClickListener);
    	
    	mArrowImg = (ImageView)mView.findViewById(R.id.ArrowImg);
    	mRefreshImg = (ImageView)mView.findViewById(R.id.RefreshImg);
    	
    	mSearchBottomEditText = (ClearableEditText)mView.findViewById(R.id.SearchBottomInputView);
    	mAddrTitleText = (TextView)mView.findViewById(R.id.AddrTitleView);
    	
    	// getDimensionPixelSize converts the dimension to a whole number of pixels.
    	mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.common_slide_addr_bar_height);
    	
    	// Read from the custom namespace and compared case-insensitively, so "Search_Bar" selects
    	// the search type; a null, empty or unrecognised value falls back to the address bar.
    	String barType = attrs.getAttributeValue("http://schemas.obrara.com/kiwi", "bar_type");
    	if(barType != null && barType.length() > 0) {
    		if("search_bar".equalsIgnoreCase(barType)) {
    			mBarType = TYPE_SEARCH_BAR;
    			
    			// mText is cast to EditText in setText and getText when mBarType is
    			// TYPE_SEARCH_BAR.
    			mText = mView.findViewById(R.id.SearchInputView);
    			mLayout = (ViewGroup) mView.findViewById(R.id.TypeSearchBar);
    			mFuncBtn.setBackgroundResource(R.drawable.d_btn_bar_search);
    		} else if("talk_bar".equalsIgnoreCase(barType)) {
    			mBarType = TYPE_TALK_BAR;
    			
    			mText = (TextView)mView.findViewById(R.id.TalkNameTextView);
    			mLayout = (ViewGroup) mView.findViewById(R.id.TalkIconTextBar);
    			// The talk bar hides the button, arrow and refresh images; tapping the whole frame
    			// reaches the listener instead, because mBtnClickListener also accepts the
    			// Slide_bar_main_frame id.
    			mFuncBtn.setVisibility(View.GONE);
    			mArrowImg.setVisibility(View.GONE);
    			mRefreshImg.setVisibility(View.GONE);
    			
    			mView.findViewById(R.id.Slide_bar_main_frame).setOnClickListener(mBtnClickListener);
    			
    			// Only the talk bar fills mProfileIconView; mIconView stays null, so setIcon(int)
    			// has no effect for this type.
    			mProfileIconView = (ProfileImageView)mView.findViewById(R.id.TalkIconView);
    		} else if("icon_text".equalsIgnoreCase(barType)) {
    			mBarType = TYPE_ICON_TEXT;
    			
    			mText = (TextView)mView.findViewById(R.id.NameTextView);
    			mLayout = (ViewGroup) mView.findViewById(R.id.TypeIconTextBar);
    			mFuncBtn.setVisibility(View.GONE);
    			mArrowImg.setVisibility(View.VISIBLE);
    			mRefreshImg.setVisibility(View.GONE);
    			
    			mView.findViewById(R.id.Slide_bar_main_frame).setOnClickListener(mBtnClickListener);
    			
    			mIconView = (DownloadImageView)mView.findViewById(R.id.IconView);
    		} else if("tagin".equalsIgnoreCase(barType)) {
    			// Tagin reuses the icon-text layout but shows the refresh image instead of the
    			// arrow and hides the icon view.
    			mBarType = TYPE_TAGIN;
    			
    			mText = (TextView)mView.findViewById(R.id.NameTextView);
    			
    			mLayout = (ViewGroup) mView.findViewById(R.id.TypeIconTextBar);
    			mFuncBtn.setVisibility(View.GONE);
    			mArrowImg.setVisibility(View.GONE);
    			mRefreshImg.setVisibility(View.VISIBLE);
    			
    			mView.findViewById(R.id.Slide_bar_main_frame).setOnClickListener(mBtnClickListener);
    			
    			mIconView = (DownloadImageView)mView.findViewById(R.id.IconView);
    			mIconView.setVisibility(View.GONE);
    		} else if("search_bar".equalsIgnoreCase(barType)) {
    			mBarType = TYPE_ADDR_BAR;

    			mText = mView.findViewById(R.id.AddrTextView);
    			mLayout = (ViewGroup) mView.findViewById(R.id.TypeAddrBar);
    			mFuncBtn.setBackgroundResource(R.drawable.d_btn_bar_arrow);
    		} else {
    			mBarType = TYPE_ADDR_BAR;
    			
    			mText = mView.findViewById(R.id.AddrTextView);
    			mLayout = (ViewGroup) mView.findViewById(R.id.TypeAddrBar);
    			mFuncBtn.setBackgroundResource(R.drawable.d_btn_bar_arrow);
    		}
    	} else {
			mBarType = TYPE_ADDR_BAR;
			
			mText = (TextView)mView.findViewById(R.id.AddrTextView);
			mLayout = (ViewGroup) mView.findViewById(R.id.TypeAddrBar);
			mFuncBtn.setBackgroundResource(R.drawable.d_btn_bar_arrow);
    	}
    	
    	// sub_search defaults to false, so the bottom search field is hidden unless the attribute
    	// enables it.
    	boolean subSearch = attrs.getAttributeBooleanValue("http://schemas.obrara.com/kiwi", "sub_search", false);
    	if(subSearch) {
    		mSearchBottomEditText.setVisibility(View.VISIBLE);
    	} else {
    		mSearchBottomEditText.setVisibility(View.GONE);
    	}
    	
    	// Only the selected sub-layout is made visible here; the others keep the visibility given
    	// in the layout file.
    	if(mLayout != null)
    		mLayout.setVisibility(View.VISIBLE);
    	
    	// The layout was inflated with no parent, so it is attached with this container's default
    	// layout parameters.
    	this.addView(mView);
    }
    
    /**
     * Only stores the flag; the colours change on the next setText call.
     */
    public void setStar(boolean isStar) {
    	mIsStar = isStar;
    }
    
    /**
     * Casts mText according to mBarType; e.g. with mIsStar true on an icon_text bar, the arrow
     * becomes i_icon_move_arrow_star and the text turns violet.
     */
    public void setText(String text) {
    	if(mText != null) {
    		if(mBarType == TYPE_SEARCH_BAR) {
    			((EditText)mText).setText(text);
    		} else if(mBarType == TYPE_TALK_BAR) {
    			((TextView)mText).setText(text);
    		} else if(mBarType == TYPE_ICON_TEXT) {
    			((TextView)mText).setText(text);
    			if(mArrowImg != null) {
        			if(mIsStar) {
        				mArrowImg.setImageResource(R.drawable.i_icon_move_arrow_star);
        				((TextView)mText).setTextColor(getResources().getColor(R.color.ovjet4_addr_bar_text_violet));
        				((TextView)mText).setText(text);
        			} else {
        				mArrowImg.setImageResource(R.drawable.i_icon_move_arrow_place);
        				((TextView)mText).setTextColor(getResources().getColor(R.color.ovjet4_addr_bar_text_green));
        				((TextView)mText).setText(text);
        			}
    			}
    		} else if(mBarType == TYPE_TAGIN) {
    			((TextView)mText).setText(text);
    			if(mArrowImg != null) {
        			if(mIsStar) {
        				((TextView)mText).setTextColor(getResources().getColor(R.color.ovjet4_addr_bar_text_violet));
        				((TextView)mText).setText(text);
        			} else {
        				((TextView)mText).setTextColor(getResources().getColor(R.color.ovjet4_addr_bar_text_green));
        				((TextView)mText).setText(text);
        			}
    			}
    		} else if(mBarType == TYPE_ADDR_BAR) {
    			// The address bar only recolours its text; it has no arrow image to swap.
    			if(mIsStar) {
    				((TextView)mText).setTextColor(getResources().getColor(R.color.ovjet4_addr_bar_text_violet));
    			} else {
    				((TextView)mText).setTextColor(getResources().getColor(R.color.ovjet4_addr_bar_text_green));
    			}
    		   ((TextView)mText).setText(text);
    		}
    	}
    }
    
    public void setIcon(int resId) {
    	if(mIconView != null) mIconView.setImageResource(resId);
    }
    
    /**
     * Talk bars load the URL into the profile view; all other types pass it to the download view
     * with a fixed second argument of 2.
     */
    public void setIcon(String url) {
    	if(mBarType == TYPE_TALK_BAR) {
    		if(mProfileIconView != null) mProfileIconView.setImageUrl(url);
    	} else {
    		if(mIconView != null) mIconView.setImageUrl(url, 2);
    	}
    }
    
    /**
     * defaultType reaches only the talk bar's profile view; other types ignore it.
     */
    public void setIcon(String url, int defaultType) {
    	if(mBarType == TYPE_TALK_BAR) {
    		if(mProfileIconView != null) mProfileIconView.setImageUrl(defaultType, url);
    	} else {
    		if(mIconView != null) mIconView.setImageUrl(url, 2);
    	}
    }
    
    /**
     * Sets the star flag, title and violet button together, but text already shown keeps its
     * colour until setText runs again.
     */
    public void changeStarValue() {
    	this.mIsStar = true;
    	mAddrTitleText.setText(mContext.getText(R.string.addr_bar_title_text_star));
    	mFuncBtn.setBackgroundResource(R.drawable.d_btn_bar_arrow_violet);
    }
    
    public void changePlaceValue() {
    	this.mIsStar = false;
    	mAddrTitleText.setText(mContext.getText(R.string.addr_bar_title_text_place));
    	mFuncBtn.setBackgroundResource(R.drawable.d_btn_bar_arrow);
    }
    
    public void setTitleText(String text) {
    	if(mAddrTitleText != null) mAddrTitleText.setText(text);
    }
    
    /**
     * Returns "" when mText is null and for the talk bar type, which has no branch here.
     */
    public String getText() {
        if(mText != null) {
        		if(TYPE_SEARCH_BAR == mBarType) {
        			return ((EditText)mText).getText().toString();
        		} else if(TYPE_ICON_TEXT == mBarType || TYPE_TAGIN == mBarType) {
        			return ((TextView)mText).getText().toString();
        		} else if(TYPE_ADDR_BAR == mBarType) {
        			return ((TextView)mText).getText().toString();
        		}
        }
        
        return "";
    }
    
    public void setBtnListener(View.OnClickListener listener) {
    	mListener = listener;
    }
    
    /**
     * Forwards clicks on the function button and on the main frame to mListener; other ids, or a
     * null listener, do nothing.
     */
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		int id = v.getId();
    		if(R.id.FuncBtn == id) {
	    		if(mListener != null) {
	    			mListener.onClick(v);
	    		}
    		} else if(R.id.Slide_bar_main_frame == id) {
    			if(mListener != null) {
	    			mListener.onClick(v);
	    		}
    		}
    	}
    };
    
    /**
     * Swaps the button background for an animation resource and keeps the AnimationDrawable so
     * stopArrowBtnAni can stop it.
     */
    public void startArrowBtnAni() {
    	if(mFuncBtn != null) {
    		mFuncBtn.setBackgroundResource(R.anim.a_loc_change_ribbon_btn_animation);
            mFrameAni = (AnimationDrawable) mFuncBtn.getBackground();
            if(mFrameAni != null){
            	mFrameAni.start();
            } 
    	}
    }
    
    /**
     * Stops the stored animation, then restores the d_btn_bar_arrow background.
     */
    public void stopArrowBtnAni() {
    	if(mFrameAni != null) {
    		mFrameAni.stop();
    	}
    	
    	if(mFuncBtn != null) 
    		mFuncBtn.setBackgroundResource(R.drawable.d_btn_bar_arrow);
    }
    
    public synchronized  void show() {
    }
    
    public synchronized  void hide() {
    	
    }
    
    /**
     * Toggles the button and the bottom search field together; the search field is also enabled or
     * disabled, so it cannot take input while off.
     */
    public void setItemClickable(boolean b) {
    	mFuncBtn.setClickable(b);
    	mFuncBtn.setFocusable(b);
    	
    	mSearchBottomEditText.setClickable(b);
    	mSearchBottomEditText.setFocusable(b);
    	mSearchBottomEditText.setEnabled(b);
    }
    
    /**
     * When the upward animation ends, clears the moving state, hides the bar view and logs the
     * state.
     */
    private Animation.AnimationListener mUpAniListener = new Animation.AnimationListener() {
    	@Override
    	public void onAnimationStart(Animation animation) {
    		
    	}
    	@Override
    	public void onAnimationRepeat(Animation animation) {
    	}
    	@Override
    	public void onAnimationEnd(Animation animation) {
    		mViewMovingState = VIEW_SATE_NONE_MOVING;
    		mView.setVisibility(View.GONE);
        	SmartLog.getInstance().i(TAG, "onAni~end() - movingState : " + mViewMovingState);
    	}
    };
    
    /**
     * When the downward animation ends, clears the moving state and shows the bar view again.
     */
    private Animation.AnimationListener mDownAniListener = new Animation.AnimationListener() {
    	@Override
    	public void onAnimationStart(Animation animation) {
    		
    	}
    	@Override
    	public void onAnimationRepeat(Animation animation) {
    	}
    	@Override
    	public void onAnimationEnd(Animation animation) {
    		mViewMovingState = VIEW_SATE_NONE_MOVING;
    		mView.setVisibility(View.VISIBLE);
        	SmartLog.getInstance().i(TAG, "onAni~end() - movingState : " + mViewMovingState);
    	}
    };
    
    /**
     * dip를 픽셀로 변경해준다.
     * @param dip (float)
     * @return 픽셀 (int)
     */
    private int dipToPx( float dip )
    {
        // Multiplies by the screen density and truncates, e.g. 10.5 dip at density 2.0 gives 21
        // px, and 5.3 dip at 1.5 gives 7.95, cast to 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mContext.getResources().getDisplayMetrics());
    }
}
