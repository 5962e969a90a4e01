/*
 * A horizontal row of equal-width buttons that works as a single-choice control. Each button
 * carries an integer id as its tag; the first one added starts selected. Clicking an unselected
 * button selects only that id and calls OnSegmentedClickListener, and clicking the selected one
 * does nothing. After each add, backgrounds are reassigned by position: the first gets the left
 * drawable, the last the right, and the rest the center. The XML constructor reads drawables,
 * texts, font color, font size and padding from a custom attribute namespace and creates up to
 * three buttons.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obrara.ovjet.util.DensityUtil;

import java.util.ArrayList;

public class SegmentedButtonView extends LinearLayout {

    private ArrayList<Button> mButtonList = new ArrayList<Button>();
    private ArrayList<String> mTitleList = new ArrayList<String>();

    private OnSegmentedClickListener mListener;
    /**
     * For every resource id field, -1 means not set.
     */
    private int mLeftDrawableId = -1;
    private int mCenterDrawableId = -1;
    private int mRightDrawableId = -1;
    private int mLeftStringId = -1;
    private int mCenterStringId = -1;
    private int mRightStringId = -1;
    private int mLeftStringColorId = -1;
    private int mCenterStringColorId = -1;
    private int mRightStringColorId = -1;

    private float mInnerBtnPadding = 0f;
    private int mFontColorId = -1;
    /**
     * Text size in pixels once converted; it starts at 13 and is overwritten by initView.
     */
    private int mFontSize = 13;

    public interface OnSegmentedClickListener {
        public void onClick(View v, int id);
    }

    public SegmentedButtonView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        initView();
    }

    public SegmentedButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);

        mLeftDrawableId = attrs.getAttributeResourceValue("http://schemas.appmaker.example/res", "leftDrawable", -1);
        mRightDrawableId = attrs.getAttributeResourceValue("http://schemas.appmaker.example/res", "rightDrawable", -1);
        mCenterDrawableId = attrs.getAttributeResourceValue("http://schemas.appmaker.example/res", "centerDrawable", -1);
        mLeftStringId = attrs.getAttributeResourceValue("http://schemas.appmaker.example/res", "leftText", -1);
        mRightStringId = attrs.getAttributeResourceValue("http://schemas.appmaker.example/res", "rightText", -1);
        mCenterStringId = attrs.getAttributeResourceValue("http://schemas.appmaker.example/res", "centerText", -1);

        mFontColorId = attrs.getAttributeResourceValue("http://schemas.appmaker.example/res", "fontColor", -1);

        float fontSize = attrs.getAttributeFloatValue("http://schemas.appmaker.example/res", "fontSize", 13f);
        // A non-positive fontSize attribute is ignored and the default stays.
        if (fontSize > 0f) {
            mFontSize = DensityUtil.densityToPixel(getResources(), fontSize);
        }

        // Read here but applied only in initView, after the buttons are added.
        mInnerBtnPadding = attrs.getAttributeFloatValue("http://schemas.appmaker.example/res", "innerBtnPadding", 0);

        // A button is created only when its drawable is set. The ids are 100 for left, 200 for
        // right and 300 for center, added in the order left, center, right.
        if (mLeftDrawableId != -1) {
            // A text id alone creates no button; without a text id the button gets an empty label.
            if (mLeftStringId != -1) {
                addButton(mLeftStringId, 100);
            } else {
                addButton("", 100);
            }
		}
        
        if (mCenterDrawableId != -1) {
            if (mCenterStringId != -1) {
                addButton(mCenterStringId, 300);
            } else {
                addButton("", 300);
            }
		}
		
		if (mRightDrawableId != -1) {
		    if (mRightStringId != -1) {
		        addButton(mRightStringId, 200);
		    } else {
	            addButton("", 200);
	        }
		}
		
        initView();
    }
    
    /**
     * Runs after the XML constructor has added its buttons, so they keep the size from the
     * attribute, while later addButton calls use 13 converted to pixels.
     */
    private void initView() {
	mFontSize = DensityUtil.densityToPixel(getResources(), 13);

        // mInnerBtnPadding is set only from XML, so the single-argument constructor never adds
        // padding.
        if (mInnerBtnPadding > 0f) {
            int pd = DensityUtil.densityToPixel(getResources(), mInnerBtnPadding);
            setPadding(pd, pd, pd, pd);
    }
    }

    /**
     * Nothing changes until a left drawable is set. Three buttons get left, center, right; four
     * get left, center, center, right; a single button gets only left.
     */
    private void resetDrawable() {
        int index = 0;

        if (mLeftDrawableId != -1) {
            for (Button btn : mButtonList) {
                if (index == 0) {
                    btn.setBackgroundResource(mLeftDrawableId);
                } else if (index == mButtonList.size() - 1) {
                    btn.setBackgroundResource(mRightDrawableId);
                } else {
                    btn.setBackgroundResource(mCenterDrawableId);
                }
                index++;
            }

        }
    }

    private void resetText() {
        for (int i = 0; i < mTitleList.size(); i++) {
            mButtonList.get(i).setText(mTitleList.get(i));
        }
    }

	public void addButton(String title, int id) {
        Button btn = new FButton(getContext());
        // Width 1 with weight 1 splits the row's width evenly among all buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        btn.setLayoutParams(params);
        btn.setText(title);

        btn.setTag(id);
        btn.setOnClickListener(mButtonListener);
        
        btn.setTextSize(mFontSize);
        // This call, in pixels, overrides the size set in the line above.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);//dimension size
        
        // Color and size are read when the button is built, so setFontColorId and setFontSize
        // affect only buttons added later.
        if(mFontColorId != -1) {
        	btn.setTextColor(getContext().getResources().getColorStateList(mFontColorId));
        } 
        mButtonList.add(btn);
        addView(btn);

        // Only the first button starts selected, so a new control has an initial choice.
        if (mButtonList.size() == 1) {
            btn.setSelected(true);
        }
        resetDrawable();
    }

    public void addButton(int title, int id) {
        addButton(getContext().getString(title), id);
    }

    private View.OnClickListener mButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clicks on the already selected button give no callback.
            if (!v.isSelected()) {

                // Buttons are selected here before the listener runs, so getSelectedId already
                // returns the new id inside onClick.
                setSelectedId((Integer) v.getTag());
                if (mListener != null) {
                    mListener.onClick(SegmentedButtonView.this, (Integer) v.getTag());
                }
            }

        }
    };

    /**
     * An id that matches no button deselects all buttons; buttons sharing an id are all selected.
     */
    public void setSelectedId(int id) {

        for (Button btn : mButtonList) {
            if ((Integer) btn.getTag() == id) {
                btn.setSelected(true);
            } else {
                btn.setSelected(false);
            }
        }
    }

    public void setFontSize(int size) {
        mFontSize = size;
    }

    /**
     * Returns the tag of the first selected button in order of adding, or -1 if none is selected.
     */
    public int getSelectedId() {
        int id = -1;

        for (Button btn : mButtonList) {
            if (btn.isSelected()) {
                return (Integer) btn.getTag();
            }
        }
        return id;
    }

    public void setOnSegmentedClickListener(OnSegmentedClickListener listener) {
        mListener = listener;
    }

    /**
     * Applied to existing buttons at once through resetDrawable, unlike font size and color.
     */
    public void setDrawableId(int left, int center, int right) {
        mLeftDrawableId = left;
        mCenterDrawableId = center;
        mRightDrawableId = right;
        resetDrawable();
    }

    public void setFontColorId(int id) {
        mFontColorId = id;
    }
}
