/*
 * A single list row, built as a horizontal LinearLayout whose child views are all created in code,
 * that shows only the controls matching a "type" attribute read from a custom XML namespace. Both
 * constructors run init, which creates the icon, logo, text, count badge, downloaded image,
 * spacer, arrow, on/off toggle, connect button and segmented control, adds them in a fixed
 * left-to-right order and hides most of them. Public setters later change the text, images and
 * visibility. Clicks on the inner toggle and segmented control reach the caller's listener through
 * two private adapter fields. The type kept in mType also decides, in setEnableOnOff, whether the
 * connect button takes the toggle's place.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.util.DensityUtil;

public class CommonListItemView extends LinearLayout {
    /**
     * Attribute names looked up in the custom namespace during init; the type attribute picks
     * which trailing control is shown.
     */
    public static final String ATTR_ICON = "icon";
    public static final String ATTR_TEXT = "text";
    public static final String ATTR_ARROW = "arrow";
    public static final String ATTR_LOGO = "logo";
    public static final String ATTR_TYPE = "type";

    private static final String TAG = CommonListItemView.class.getSimpleName();
    /**
     * Accepted type values, compared case-insensitively in init; any other value leaves the
     * default layout of text plus arrow unchanged.
     */
    public static final String ATTR_TYPE_NORMAL = "normal";
    public static final String ATTR_TYPE_ONOFF = "onoff";
    public static final String ATTR_TYPE_ONOFF_C = "onoffc";
    public static final String ATTR_TYPE_LOGO = "logo";
    public static final String ATTR_TYPE_SEGMENTED = "segmented";
    public static final String ATTR_TYPE_TEXT = "text";
    private TextView mCountView;
    private ImageView mIcon;
    private ImageView mLogo;
    private TextView mTextView;

    /**
     * Stays "normal" when the view is built without attributes, because only init's attribute
     * branch assigns it.
     */
    private String mType = "normal";
    
    private DownloadImageView mImageView;
    
    private SegmentedButtonView mSegmentedView;
    
    /**
     * Weighted spacer that is visible only while the text view is unweighted, so the views after
     * it stay pushed to the right edge.
     */
    private View mDummy;
    
    private OnOffToggleButton mOnOff;
    private FButton mConnectBtn;
    
    /**
     * Either listener may be null, in which case the matching click is dropped.
     */
    private OnOffButtonListener mListener;
    private OnSegmentedListener mSegListener;
    
    public interface OnSegmentedListener {
        public void onClick(View v, int id);
    }

    public interface OnOffButtonListener {
        public void toggled(CommonListItemView v, boolean on);
    }

    public CommonListItemView(Context context) {
        super(context);
        init(null);
    }

    public CommonListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void setOnOffButtonListener(OnOffButtonListener l) {
        this.mListener = l;
    }
    
    public void setOnSegmentedListener(OnSegmentedListener l) {
        this.mSegListener = l;
    }
    
    public void setToggleOnOff(boolean toggle) {
        mOnOff.setOn(toggle);
    }
    
    /**
     * For the onoffc type, disabling swaps the toggle out for the connect button in the same slot
     * and enabling swaps it back; for other types only the toggle is shown or hidden, so enabling
     * also makes the toggle visible on a normal row.
     */
    public void setEnableOnOff(boolean enable) {
        if (enable) {
            mOnOff.setEnabled(true);
            mOnOff.setClickable(true);
            
            if(ATTR_TYPE_ONOFF_C.equalsIgnoreCase(mType)) {
                mConnectBtn.setVisibility(GONE);
            }

            mOnOff.setVisibility(VISIBLE);
        }
        else {
            mOnOff.setEnabled(false);
            mOnOff.setClickable(false);
            mOnOff.setVisibility(GONE);
            
            if(ATTR_TYPE_ONOFF_C.equalsIgnoreCase(mType)) {
                mConnectBtn.setVisibility(VISIBLE);
            }
        }
    }

    public boolean getOnOffValue() {
        return mOnOff.isOn();
    }
    
    public void setTextSize(int size) {
        // The size is taken as raw pixels, unlike the density-scaled default set in init.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    
    public void setTextIcon(int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
        // intrinsic size first or it would have empty bounds; the drawable goes on the right of
        // the text.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mTextView.setCompoundDrawables(null, null, drawable, null);
    }
    
    /**
     * Called from init whenever a logo attribute is present, so text on logo rows sits against the
     * right side with a 10dp gap.
     */
    public void setTextRightGravity() {
        mTextView.setGravity(Gravity.RIGHT);
        ((LayoutParams)mTextView.getLayoutParams()).rightMargin = DensityUtil.densityToPixel(getResources(), 10);
    }
    
    public void setLogoSelected(boolean isSelected) {
        if(isSelected) {
            mLogo.setSelected(true);
        }
        else {
            mLogo.setSelected(false);
        }
    }
    
    /**
     * Views must exist before the attribute branch calls setIcon, setLogo and setTextRightGravity,
     * and the addView order below fixes their left-to-right placement.
     */
    private void init(AttributeSet attrs) {
        setClickable(false);
        // icon
        int iconwh = DensityUtil.densityToPixel(getResources(), 25);
        mIcon = new ImageView(getContext());
        mIcon.setLayoutParams(new LayoutParams(iconwh, iconwh));
        ((LayoutParams)mIcon.getLayoutParams()).rightMargin = DensityUtil.densityToPixel(getResources(), 10);
        mIcon.setVisibility(GONE);
        mIcon.setScaleType(ScaleType.FIT_XY);

        // logo
        mLogo = new ImageView(getContext());
        mLogo.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams)mLogo.getLayoutParams()).rightMargin = DensityUtil.densityToPixel(getResources(), 10);
        mLogo.setScaleType(ScaleType.FIT_XY);
        mLogo.setVisibility(GONE);

        // text
        mTextView = new FTextView(getContext());
        mTextView.setTextColor(Color.BLACK);
        // 13.3dp converted to pixels by hand, e.g. density 2 gives 26.6px.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getResources().getDisplayMetrics().density * 13.3f));
        
        setGravity(Gravity.CENTER);
        // Width 1 with weight 1 lets the text take all leftover width, which pushes every later
        // view to the right.
        LayoutParams lparams = new LayoutParams(1, LayoutParams.WRAP_CONTENT);
        lparams.weight = 1;
        mTextView.setLayoutParams(lparams);
        
        mImageView = new DownloadImageView(getContext());
        LayoutParams params = new LayoutParams(DensityUtil.densityToPixel(getResources(), 35), DensityUtil.densityToPixel(getResources(), 35));
        params.rightMargin = DensityUtil.densityToPixel(getResources(), 10);
        params.leftMargin = DensityUtil.densityToPixel(getResources(), 10);
        mImageView.setLayoutParams(params);
        mImageView.setVisibility(View.GONE);
        
        mOnOff = new OnOffToggleButton(getContext());
        LayoutParams lparams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mOnOff.setLayoutParams(lparams2);
        // mOnOffListener is a field initializer, and those run before this constructor-called
        // method, so the listener is already non-null here.
        mOnOff.setToggleListener(mOnOffListener);
        mOnOff.setPadding(0, DensityUtil.densityToPixel(getResources(), 7), 0, DensityUtil.densityToPixel(getResources(), 7));
        mOnOff.setVisibility(GONE);
        
        mConnectBtn = new FButton(getContext());
        LayoutParams lparams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mConnectBtn.setLayoutParams(lparams3);
        int pValue = DensityUtil.densityToPixel(getResources(), 5);
        mConnectBtn.setPadding(pValue, pValue, pValue, pValue);
        mConnectBtn.setWidth(DensityUtil.densityToPixel(getResources(), 62));
        mConnectBtn.setText(R.string.common_link_to);
        mConnectBtn.setTextColor(Color.WHITE);
        mConnectBtn.setTextSize(12);
        // Not clickable itself, it mirrors the row's pressed and selected state, so a tap on the
        // row appears on the button.
        mConnectBtn.setDuplicateParentStateEnabled(true);
        mConnectBtn.setClickable(false);
        mConnectBtn.setVisibility(GONE);
        
        ImageView arrow = new ImageView(getContext());
        LayoutParams lparams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrow.setLayoutParams(lparams4);
        
        // count
        mCountView = new FTextView(getContext());
        LayoutParams lparams6 = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.densityToPixel(getResources(), 14));
        mCountView.setLayoutParams(lparams6);
        // 4dp rounded to the nearest pixel: density 1.5 gives 6.0 + 0.5, stored as 6.
        int padding = (int) (4 * getResources().getDisplayMetrics().density + 0.5);
        mCountView.setPadding(padding, 0, padding, 0);
        mCountView.setTextColor(Color.WHITE);
        mCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.7f);
        mCountView.setVisibility(View.GONE);
        mCountView.setGravity(Gravity.CENTER);
        
        mSegmentedView = new SegmentedButtonView(getContext());
        mSegmentedView.setDrawableId(R.drawable.btn_popup_ok, R.drawable.btn_seg_center, R.drawable.btn_popup_cancel);
        mSegmentedView.setLayoutParams(new LayoutParams(DensityUtil.densityToPixel(getResources(), 150), DensityUtil.densityToPixel(getResources(), 30)));
        mSegmentedView.setVisibility(GONE);
        mSegmentedView.setOnSegmentedClickListener(mSegBtnListener);
        
        mDummy = new View(getContext());
        LayoutParams lparams1 = new LayoutParams(1, LayoutParams.WRAP_CONTENT);
        lparams1.weight = 1;
        mDummy.setLayoutParams(lparams1);
        mDummy.setVisibility(GONE);
        
        // Left-to-right order of the row; only views made visible by the type or by later setters
        // take up space.
        addView(mIcon);
        addView(mLogo);
        addView(mTextView);
        addView(mCountView);
        addView(mImageView);
        addView(mDummy);
        addView(arrow);
        addView(mOnOff);
        addView(mConnectBtn);
        addView(mSegmentedView);
        
        // Only attributes in the custom namespace are read here, not the standard android ones.
        if (attrs != null) {
            String t = attrs.getAttributeValue("http://schemas.obrara.com/kiwi", ATTR_TYPE);
            if(t != null) mType = t;
            
            String text = attrs.getAttributeValue("http://schemas.obrara.com/kiwi", ATTR_TEXT);
            if (text != null) {
                // A value naming a string resource is resolved through its resource id; any other
                // value is shown as written.
                if(text.contains("@string/")) {
                    int tid = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi", ATTR_TEXT, 0);
                    text = getResources().getString(tid);
                }
                mTextView.setText(text);
            }

            int icon = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi", ATTR_ICON, 0);
            if (icon != 0) {
                setIcon(icon);
            }

            int logo = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi", ATTR_LOGO, 0);
            if (logo != 0) {
                setLogo(logo);
                setTextRightGravity();
            }
            
            // The arrow falls back to icon_move when no arrow attribute is given.
            int arr = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi", ATTR_ARROW, 0);
            if (arr != 0) {
                arrow.setImageResource(arr);
            } else {
                arrow.setImageResource(R.drawable.icon_move);
            }
        }
        
        // Segmented, onoff, onoffc and text types hide the arrow; onoff and onoffc show the
        // toggle, while the connect button appears only after setEnableOnOff(false); the logo type
        // shows the logo view even if no logo image was set.
        if(!mType.equalsIgnoreCase(ATTR_TYPE_NORMAL)) {
            if(mType.equalsIgnoreCase(ATTR_TYPE_SEGMENTED)) {
                arrow.setVisibility(GONE);
                mSegmentedView.setVisibility(VISIBLE);
            }
            else if(mType.equalsIgnoreCase(ATTR_TYPE_ONOFF)) {
                arrow.setVisibility(GONE);
                mOnOff.setVisibility(VISIBLE);
            }
            else if(mType.equalsIgnoreCase(ATTR_TYPE_ONOFF_C)) {
                arrow.setVisibility(GONE);
                mOnOff.setVisibility(VISIBLE);
            }
            else if(mType.equalsIgnoreCase(ATTR_TYPE_TEXT)) {
                arrow.setVisibility(GONE);
            }
            else if(mType.equalsIgnoreCase(ATTR_TYPE_LOGO)) {
                mLogo.setVisibility(VISIBLE);
                arrow.setVisibility(VISIBLE);
            }
            
        }
        // Padding of 14.7dp on the left and 10dp on the right, truncated; density 2 gives 29px and
        // 20px.
        int left = (int)(14.7f * getResources().getDisplayMetrics().density);
        int right = (int)(10 * getResources().getDisplayMetrics().density);
        setPadding(left, 0, right, 0);
    }

    public void setText(CharSequence txt) {
        mTextView.setText(txt);
    }

    public void setText(int txt) {
        mTextView.setText(txt);
    }

    /**
     * Switches the text between filling the leftover width and wrapping its content; when it
     * wraps, the spacer takes the weight so the later views still sit at the right edge.
     */
    private void setTextViewWeight(boolean isWeight) {
        LayoutParams lparams = null;
        if (isWeight) {
            lparams = new LayoutParams(1, LayoutParams.WRAP_CONTENT);
            lparams.weight = 1;
            mDummy.setVisibility(GONE);
        }
        else {
            lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lparams.weight = 0;
            mDummy.setVisibility(VISIBLE);
        }
        if (lparams != null) mTextView.setLayoutParams(lparams);
    }

    public void setTextNoWeight(int txt) {
        mTextView.setText(txt);
        setTextViewWeight(false);
    }

    /**
     * The number is shown as plain decimal text; nothing in this class hides the badge again once
     * it is shown.
     */
    public void setCount(int count) {
        mCountView.setText(String.valueOf(count));
        mCountView.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty URL hides the image and gives the text its weight back; otherwise the image
     * is loaded, shown and the text stops stretching.
     */
    public void setImageUrl(String url) {
        if (url == null || url.length() == 0) {
            mImageView.setVisibility(View.GONE);
            setTextViewWeight(true);
        }
        else {
            mImageView.setImageUrl(url, 4);
            mImageView.setVisibility(View.VISIBLE);
            setTextViewWeight(false);
        }
    }

    /**
     * A resource id of 0 clears the image and hides the logo.
     */
    public void setLogo(int resId) {
        if(resId != 0) {
            mLogo.setImageResource(resId);
            mLogo.setVisibility(VISIBLE);
        }
        else {
            mLogo.setImageBitmap(null);
            mLogo.setVisibility(GONE);
        }
    }

    public void setIcon(int resId) {
        if(resId != 0) {
            mIcon.setImageResource(resId);
            mIcon.setVisibility(VISIBLE);
        }
        else {
            mIcon.setImageBitmap(null);
            mIcon.setVisibility(GONE);
        }
    }

    public void setIconColorFilter(ColorFilter filter) {
        mIcon.setColorFilter(filter);
    }
    
    /**
     * Forwards the segment's view and id to the caller's listener, if one is set.
     */
    private SegmentedButtonView.OnSegmentedClickListener mSegBtnListener = new SegmentedButtonView.OnSegmentedClickListener() {
        @Override
        public void onClick(View v, int id) {
            if(mSegListener != null) {
                mSegListener.onClick(v, id);
            }
        }
    };
    
    /**
     * Reports toggles with this row as the source view instead of the inner toggle button.
     */
    private OnOffToggleButton.OnOffButtonListener mOnOffListener = new OnOffToggleButton.OnOffButtonListener() {
        @Override
        public void toggled(View v, boolean on) {
            if(mListener != null) {
                mListener.toggled(CommonListItemView.this, on);
            }
        }
    };

    /**
     * Buttons go to the segmented control, which is visible only for the segmented type.
     */
    public void addButton(int resId, int id) {
        mSegmentedView.addButton(resId, id);
    }
    
    public void setSelectedButton(int id) {
        mSegmentedView.setSelectedId(id);
    }
}
