/*
 * Inflates a layout with a search bar, a paged slider with page dots, a button that reveals the
 * slider, and return/retry buttons, and forwards their clicks to a WidgetClickListener. setAdapter
 * expects an adapter whose count is three copies of the pages: it sets the page count to a third
 * of that count and starts at the middle copy. The selection listener then keeps the slider inside
 * that copy and reports a page index from 0 to count-1 to the dot view and to
 * SliderItemSelecteListener. setLastSearchResult changes which controls showSearchBar and
 * hideSlider make visible, and showSubView/hideSubView resize the widget, which needs layout
 * params to exist.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.InfiniteSliderAdapter;
import com.obrara.ovjet.util.DensityUtil;

public class SearchSliderWidget extends RelativeLayout {

    public static final String TAG = SearchSliderWidget.class.getSimpleName();
    /**
     * Spacing between slider items, converted to pixels by DensityUtil.densityToPixel in initView.
     */
    public static final float  SLIDER_SPACING = 5f; 

    private PageDotView mPageDotView;
    private SliderView mSliderView;
    private TextView mSliderShowBtn;
    private View mView;
    private View mSearchInputLayout;

    /**
     * Number of distinct pages, a third of the adapter count; while it is 0 the selection listener
     * does nothing.
     */
    private int mPageCount = 0;
    private WidgetClickListener mListener;
    private ClearableEditText mInputEditText;
    private int mIconRes = 0;
    private View mReturnMainBtn;
    private View mRetrySearchBtn;
    private Context mContext;
    private SliderItemSelecteListener mSliderItemSelecteListener;

    public static final int TYPE_LAST_SEARCH_RESULT_NORMAL = 0;
    public static final int TYPE_LAST_SEARCH_RESULT_CUSTOM = 1;
    /**
     * Chooses between the input field (normal) and the retry/return buttons (custom) in
     * showSearchBar, and whether hideSlider shows the show button again.
     */
    private int mLastSearchResultType = TYPE_LAST_SEARCH_RESULT_NORMAL;

    /**
     * Registered on an InfiniteSliderAdapter in setAdapter so the adapter can collapse the slider.
     */
    private InfiniteSliderAdapter.InfiniteSliderAdapterListener mSliderListener = new InfiniteSliderAdapter.InfiniteSliderAdapterListener() {
        @Override
        public void onHideSliderView() {
            hideSlider();
        }
    };   
    
    /**
     * Not validated: hideSlider treats every value but CUSTOM as normal, while showSearchBar
     * treats every value but 0 as custom.
     */
    public void setLastSearchResult(int type) {
        mLastSearchResultType = type;
    }
    
    /**
     * Changes only the label; visibility is handled by showSlider, hideSlider and
     * setUseSliderShowBtn.
     */
    public void changeHideBtnText(boolean isStar) {
        if (mSliderShowBtn != null) {
            if (isStar) {
                mSliderShowBtn.setText(R.string.slider_hide_btn_star_text);
            } else {
                mSliderShowBtn.setText(R.string.slider_hide_btn_place_text);
            }
        }
    }
    
    // The adapter holds three copies of the pages; selection is kept inside the middle copy.
    private AdapterView.OnItemSelectedListener mSliderSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (mPageCount > 0) {
                // With 4 pages (positions 0 to 11), position 2 lies in the first copy, so it jumps
                // to 6 and reports page 2.
                if (position < mPageCount) {
                    // Jumping to the same page in the middle copy leaves pages on both sides, so
                    // the user can keep scrolling either way.
                    mSliderView.setSelection((mPageCount + position));

                    if (mPageDotView != null) {
                        mPageDotView.setCurrentPage(position);
                    }

                    if (mSliderItemSelecteListener != null) {
                        mSliderItemSelecteListener.onItemSelected(position);
                    }

                } else if (position >= (mPageCount * 2)) {
                    // Third copy: with 4 pages, position 9 jumps back to 5 and reports page 9 - 8
                    // = 1.
                    mSliderView.setSelection(position - mPageCount);
                    if (mPageDotView != null) {
                        mPageDotView.setCurrentPage(position - (mPageCount * 2));
                    }

                    if (mSliderItemSelecteListener != null) {
                        mSliderItemSelecteListener.onItemSelected(position - (mPageCount * 2));
                    }

                } else {
                    // Middle copy (positions mPageCount to 2*mPageCount-1): no jump is needed,
                    // only the page index is reported.
                    if (mPageDotView != null) {
                        mPageDotView.setCurrentPage(position - mPageCount);
                    }

                    if (mSliderItemSelecteListener != null) {
                        mSliderItemSelecteListener.onItemSelected(position - mPageCount);
                    }

                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public interface SliderItemSelecteListener {
        public void onItemSelected(int position);
    }

    public interface WidgetClickListener {
        public void onSearchBarClick();

        public void onReturnMain();
    }

    /**
     * The search input and the retry button both lead to onSearchBarClick. The two tab buttons are
     * matched by id, the other views by reference.
     */
    private OnClickListener mViewClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == mSliderShowBtn) {
                showSlider();
            } else if (mSearchInputLayout == v || R.id.TabRetrySearch == v.getId()) {

                if (mListener != null) {
                    mListener.onSearchBarClick();
                }
            } else if (R.id.TabReturnMain == v.getId()) {
                if (mListener != null) {
                    mListener.onReturnMain();
                }
            }
        }
    };

    public SearchSliderWidget(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public SearchSliderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Both constructors call this, so the mView guard makes any later call, including the one at
     * the end of initView(AttributeSet), return without inflating again.
     */
    private void initView() {

        if (mView != null) {
            return;
        }

        // Inflated without a root, so it is added to this layout by addView and gets default
        // layout params instead of the root's layout_ attributes.
        mView = View.inflate(mContext, R.layout.search_slider_widget, null);

        mSearchInputLayout = mView.findViewById(R.id.SearchInputViewInSlide);

        mSliderView = (SliderView) mView.findViewById(R.id.SliderView);
        mPageDotView = (PageDotView) mView.findViewById(R.id.PageDotView);
        mSliderShowBtn = (TextView) mView.findViewById(R.id.SliderShowBtn);

        mSliderView.setSpacing(DensityUtil.densityToPixel(mContext.getResources(), SLIDER_SPACING));
        mSliderView.setOnItemSelectedListener(mSliderSelectedListener);
        mSliderShowBtn.setOnClickListener(mViewClickListener);
        mSearchInputLayout.setOnClickListener(mViewClickListener);
        mReturnMainBtn = mView.findViewById(R.id.TabReturnMain);
        mReturnMainBtn.setOnClickListener(mViewClickListener);
        mRetrySearchBtn = mView.findViewById(R.id.TabRetrySearch);
        mRetrySearchBtn.setOnClickListener(mViewClickListener);

        if (mInputEditText == null) {
            mInputEditText = (ClearableEditText) mView.findViewById(R.id.ClearableEditText);
        }

        addView(mView);
    }

    /**
     * The constructor has already inflated mView, so this looks up the edit text again and applies
     * searchIconResource from the custom namespace when it is a positive resource id.
     */
    public void initView(AttributeSet attrs) {

        mInputEditText = (ClearableEditText) mView.findViewById(R.id.ClearableEditText);

        if (attrs != null) {
            mIconRes = attrs.getAttributeResourceValue("http://schemas.appmaker.example/res", "searchIconResource",
                    0);
            if (mIconRes > 0) {
                mInputEditText.setSearchImage(mIconRes);
            }
        }

        initView();
    }

    /**
     * Returns -1 when there is no dot view.
     */
    public int getDotViewGetCurrentPage() {
        int index = -1;

        if (mPageDotView != null) {
            index = mPageDotView.getCurrentPage();
        }

        return index;
    }

    public void setSliderItemSelecteListener(SliderItemSelecteListener listener) {
        mSliderItemSelecteListener = listener;
    }

    public void setWidgetClickListener(WidgetClickListener listener) {
        mListener = listener;
    }

    public void setBackgroundInItem(int resId) {
        if (mView != null) {
            mView.setBackgroundResource(resId);
        }
    }

    public void showSlider() {
        mSliderView.setVisibility(View.VISIBLE);
        mPageDotView.setVisibility(View.VISIBLE);
        mSliderShowBtn.setVisibility(View.GONE);
    }

    /**
     * In the custom result mode the show button stays hidden, so the slider cannot be reopened
     * from it.
     */
    public void hideSlider() {
        mSliderView.setVisibility(View.GONE);
        mPageDotView.setVisibility(View.GONE);
        
        if (TYPE_LAST_SEARCH_RESULT_CUSTOM == mLastSearchResultType) {
            mSliderShowBtn.setVisibility(View.GONE);
        } else {
            mSliderShowBtn.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(@SuppressWarnings("rawtypes") final BaseAdapter adapter) {

        // An adapter count of 12 gives 4 pages; a count that is not a multiple of 3 is truncated,
        // so 10 gives 3.
        final int pageSize = adapter.getCount();
        setPageDotCount(pageSize / 3);

        if (mSliderView != null) {

            if (adapter instanceof InfiniteSliderAdapter) {
                final InfiniteSliderAdapter infiniteSliderAdapter = (InfiniteSliderAdapter) adapter;
                infiniteSliderAdapter.setListener(mSliderListener);
            }

            mSliderView.setAdapter(adapter);
        }

        // Starts on the first page of the middle copy, so the slider can be scrolled back right
        // away.
        mSliderView.setSelection(mPageCount);
    }

    /**
     * Also used by setAdapter; a different count changes the position ranges the selection
     * listener works with.
     */
    public void setPageDotCount(int count) {
        mPageCount = count;
        if (mPageDotView != null) {
            mPageDotView.setPageCount(count);
        }
    }

    public void setUseSliderShowBtn(boolean isUse) {
        if (!isUse) {
            mSliderShowBtn.setVisibility(View.GONE);
        } else {
            mSliderShowBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Call this before showSubView or hideSubView, because they pick the height from the search
     * bar's visibility.
     */
    public void showSearchBar() {
    	mSearchInputLayout.setVisibility(View.VISIBLE);
    	
        if (mLastSearchResultType == 0) {
            mInputEditText.setVisibility(View.VISIBLE);
            mRetrySearchBtn.setVisibility(View.GONE);
            mReturnMainBtn.setVisibility(View.GONE);
        } else {
            mInputEditText.setVisibility(View.GONE);
            mRetrySearchBtn.setVisibility(View.VISIBLE);
            mReturnMainBtn.setVisibility(View.VISIBLE);
            mSliderShowBtn.setVisibility(View.GONE);
        }
    }

    public void hideSearchBar() {
    	mSearchInputLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the full height with the search bar and a shorter dimension without it; the height is
     * written straight into the current layout params.
     */
    public void showSubView() {
        mPageDotView.setVisibility(View.VISIBLE);
        mSliderView.setVisibility(View.VISIBLE);

        if (mSearchInputLayout.getVisibility() == View.VISIBLE) {
            getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.search_slider_widget_height);
        } else {
            getLayoutParams().height = getResources().getDimensionPixelSize(
                    R.dimen.search_slider_widget_none_search_height);
        }
    }

    public void hideSubView() {
        mPageDotView.setVisibility(View.GONE);
        mSliderView.setVisibility(View.GONE);

        if (mSearchInputLayout.getVisibility() == View.VISIBLE) {
            getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.search_slider_widget_bar_height);
        } else {
        	// When the slider and the search bar are both gone, the widget is reduced to 1 pixel
        	// high rather than 0.
        	getLayoutParams().height = 1;
        }
    }
    
    public void setSerchInputHint(String hint) {
        if (mInputEditText != null) {
            mInputEditText.setHint(hint);
        }
    }
}
