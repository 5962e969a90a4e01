/*
 * Builds a labelled form field entirely in code. A vertical layout holds a row, made of a
 * fixed-width name label, a text field that stretches and an arrow icon, above a dotted divider
 * line. When the view is inflated from XML, custom attributes are read by raw name from NAMESPACE
 * instead of from a styleable array. Each text attribute is tried first as a resource reference
 * and then as a literal string. From XML, the arrow, editing, password mode, multi-line mode and
 * the divider are all off unless an attribute turns them on. A view built in code keeps the arrow
 * and the divider visible and stays editable. setName and setContent write the label and the
 * field, and getContent reads the field back.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.util.DensityUtil;

public class NamedEditText extends LinearLayout {
	/**
	 * Layouts must declare their attribute prefix with exactly this URI, or none of the attributes
	 * below are found.
	 */
	private static final String NAMESPACE = "http://schemas.obrara.com/kiwi";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_CONTENT = "content";
	private static final String ATTR_EDITABLE = "editable";
	private static final String ATTR_PASSWORD = "password";
	private static final String ATTR_ARROW = "arrow";
	private static final String ATTR_HINT = "hint";
	private static final String ATTR_MULTILINE = "multiLine";
	private static final String ATTR_NONAME = "noname";
	private static final String ATTR_MAX_LENGTH="maxLength";
	private static final String ATTR_DOT_LINE="dotLine";
	
	private TextView mName;
	private EditText mContent;
	private ImageView mArrow;
	private LinearLayout mLayout;
	private View mLine;
	private SegmentedButtonView mSegmentedBtn;
	
	public NamedEditText(Context cotnext) {
		super(cotnext);
		initView(null);
	}

	public NamedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {

		// Padding is 10dp on every side, converted to pixels for the current screen density.
		int paddingTB = DensityUtil.densityToPixel(getResources(), 10);
		int paddingLR = DensityUtil.densityToPixel(getResources(), 10);
		setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		
		// Height 0 with weight 1 lets the row take all the vertical space left over after the
		// divider line.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		mLayout = new LinearLayout(getContext());
		mLayout.setLayoutParams(params);
		mLayout.setOrientation(HORIZONTAL);
		mLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		mName = new FTextView(getContext());
		mName.setGravity(Gravity.TOP | Gravity.LEFT);
		// The label is 60dp wide with a 10dp gap before the field.
		LayoutParams nameParams = new LayoutParams(DensityUtil.densityToPixel(getResources(), 60), LayoutParams.MATCH_PARENT);
		nameParams.rightMargin = DensityUtil.densityToPixel(getResources(), 10);
		mName.setLayoutParams(nameParams);
		mName.setPadding(0, 0, 0, 0);
		// The size is given in pixels after converting 13.3dp, so it follows screen density but
		// ignores the user's font-scale setting.
		mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.densityToPixel(getResources(), 13.3f));
		mName.setTextColor(Color.BLACK);
		mName.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		mLayout.addView(mName);
			
		mContent = new FEditText(getContext());
		mContent.setSingleLine();
		// When the text is too long, the start is cut off, so the end of the text stays in view.
		mContent.setEllipsize(TextUtils.TruncateAt.START);
		mContent.setBackgroundDrawable(null);
		mContent.setGravity(Gravity.TOP | Gravity.LEFT);
		mContent.setPadding(0, 0, 0, 0);
		// Width 0 with weight 1 makes the field fill the width that the label and the arrow leave
		// free.
		LayoutParams contentParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		contentParams.weight = 1.0f;
		mContent.setLayoutParams(contentParams);
		mContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.densityToPixel(getResources(), 13.3f));
		mContent.setTextColor(Color.BLACK);
		mLayout.addView(mContent);
		
		mArrow = new ImageView(getContext());
		mArrow.setImageResource(R.drawable.icon_move);
		LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This padding is 20 raw pixels, not converted from dp like the other sizes.
		mArrow.setPadding(20, 0, 0, 0);
		mArrow.setLayoutParams(arrowParams);
		mLayout.addView(mArrow);
		
		mLine = new View(getContext());
		mLine.setBackgroundResource(R.drawable.dotted_line);
		// The divider is 1.3dp tall.
		LayoutParams lineParmas = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.densityToPixel(getResources(), 1.3f));
		mLine.setLayoutParams(lineParmas);
		
		addView(mLayout);
		addView(mLine);
		
		// created from code: no XML attributes to apply
		if (attrs == null) {
			return;
		}
		
		// getAttributeResourceValue returns 0 for a literal string or a missing attribute. For
		// example, "@string/x" gives its resource id, while plain text gives 0 and is then read as
		// a string. If the attribute is missing, nothing is set.
		int resId = attrs.getAttributeResourceValue(NAMESPACE, ATTR_NAME, 0);
		if(resId==0){
			String text = attrs.getAttributeValue(NAMESPACE,ATTR_NAME);
			if(text!=null){
				setName(text);
			}	
		}else{
		setName(resId);
		}
		
		boolean arrow = attrs.getAttributeBooleanValue(NAMESPACE, ATTR_ARROW, false);
		if (!arrow) {
			mArrow.setVisibility(View.GONE);
		} else {
			// With the arrow shown, the text is right-aligned so it sits next to the icon.
			mContent.setGravity(Gravity.TOP | Gravity.RIGHT);
		}
		
		resId = attrs.getAttributeResourceValue(NAMESPACE, ATTR_CONTENT, 0);
		if (resId == 0) {
			String text = attrs.getAttributeValue(NAMESPACE, ATTR_CONTENT);
			if (text!=null) {
				setContent(text);
			}
		} else {
			setContent(resId);
		}
		
		boolean editable = attrs.getAttributeBooleanValue(NAMESPACE, ATTR_EDITABLE, false);
		// A read-only field is disabled and takes no focus or clicks at all, so taps reach the
		// parent instead.
		if (!editable) {
			mContent.setEnabled(false);
			mContent.setClickable(false);
			mContent.setFocusable(false);
			mContent.setFocusableInTouchMode(false);
		}
		
		boolean isPassword = attrs.getAttributeBooleanValue(NAMESPACE, ATTR_PASSWORD, false);
		if(isPassword) {
			mContent.setTransformationMethod(new PasswordTransformationMethod());
		}
		
		resId = attrs.getAttributeResourceValue(NAMESPACE, ATTR_HINT, 0);
		if (resId == 0) {
			String hint = attrs.getAttributeValue(NAMESPACE, ATTR_HINT);
			if (hint != null) {
				mContent.setHint(hint);
			} 
		} else {
			mContent.setHint(resId);
		}
		
		// Multi-line mode undoes the single-line setting from above and adds a 2dp top margin in
		// place on the field's existing layout params.
		boolean mulitLine = attrs.getAttributeBooleanValue(NAMESPACE, ATTR_MULTILINE, false);
		if (mulitLine) {
			mContent.setGravity(Gravity.TOP | Gravity.LEFT);
			mContent.setSingleLine(false);
			LayoutParams editParmas = (LayoutParams)mContent.getLayoutParams();
			editParmas.topMargin = DensityUtil.densityToPixel(getResources(), 2);
			mName.setGravity(Gravity.TOP | Gravity.LEFT);
		}
		
		if (attrs.getAttributeBooleanValue(NAMESPACE, ATTR_NONAME, false)) {
			mName.setVisibility(View.GONE);
		}
		
		// A value of 0 means no limit. setFilters replaces any filters the field already had.
		int maxLength = attrs.getAttributeIntValue(NAMESPACE,ATTR_MAX_LENGTH, 0);

		if(maxLength!=0)
		{
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(maxLength);
			mContent.setFilters(filterArray);
		}
		
		// The divider shows only when dotLine is true.
		if (attrs.getAttributeBooleanValue(NAMESPACE, ATTR_DOT_LINE, false)) {
			mLine.setVisibility(View.VISIBLE);
		} else {
			mLine.setVisibility(View.GONE);
		}
	}

	public void setName(String name) {
		mName.setText(name);
	}
	
	public void setName(int name) {
		mName.setText(name);
	}
	
	public void setContent(String content) {
		mContent.setText(content);
	}
	
	public void setContent(int content) {
		mContent.setText(content);
	}
	
	/**
	 * The actual text is returned even in password mode, because the transformation only changes
	 * what is drawn.
	 */
	public String getContent() {
		return mContent.getText().toString();
	}
}
