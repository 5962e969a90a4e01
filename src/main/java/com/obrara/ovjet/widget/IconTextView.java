/*
 * Shows a label with a leading icon by reusing a CheckBox. The icon is the button drawable, taken
 * from the custom `icon` attribute when present and otherwise a default drawable. Each time the
 * drawable changes, the left padding is reset to the icon width plus about 3dp, so the text starts
 * after the icon. The view ignores clicks itself and copies its drawable state from its parent.
 * Every typeface request is replaced with either the bold or the regular face from
 * `FontManager.shareInstance()`.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.obrara.ovjet.R;
import com.obrara.ovjet.font.FontManager;

public class IconTextView extends CheckBox {
    private static final String ATTR_ICON = "icon";

    public IconTextView(Context context) {
        super(context);
        
        initView(null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView(attrs);
    }
    
    private void initView(AttributeSet attrs) {
        // Default icon. It is used when there are no attributes or when the `icon` attribute does
        // not resolve to a resource.
        int resId = R.drawable.navi_dot;
        
        if (attrs != null) {
            int id = attrs.getAttributeResourceValue("http://schemas.obrara.com/kiwi", ATTR_ICON, 0);
            if (id != 0) {
                resId = id;
            }
        }
        
        setButtonDrawable(resId);
        // Clicks fall through to the parent. With duplicate parent state on, the icon's pressed
        // and selected look follows the containing view instead of this view's own touches.
        setClickable(false);
        setDuplicateParentStateEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        
        // The XML typeface is checked by identity. Only the two platform default faces are
        // swapped; any other face set from attributes is kept as is.
        if (getTypeface() == Typeface.DEFAULT) {
            super.setTypeface(FontManager.shareInstance().getRegular());
        } else if (getTypeface() == Typeface.DEFAULT_BOLD) {
            super.setTypeface(FontManager.shareInstance().getBold());
        }
    }
    
    @Override
    public void setButtonDrawable(int resid) {
        Drawable d = getContext().getResources().getDrawable(resid);
        setButtonDrawable(d);
    }
    
    @Override
    public void setButtonDrawable(Drawable d) {
        super.setButtonDrawable(d);
        int w = d != null ? d.getIntrinsicWidth() : 0;
        // Converts 3dp to pixels and rounds to the nearest pixel. For example, at density 2.0 the
        // value is 6.5, which truncates to 6, so a 24px icon gives a left padding of 30. Top,
        // right and bottom padding are reset to 0.
        int padding = (int) (3 * getResources().getDisplayMetrics().density + 0.5);
        setPadding(w + padding, 0, 0, 0);
    }
    
    @Override
    public void setTypeface(Typeface tf) {
        // The check uses reference equality, so only the `DEFAULT_BOLD` instance maps to bold.
        // Null, italic or custom faces all become the regular face.
        if (tf == Typeface.DEFAULT_BOLD) {
            super.setTypeface(FontManager.shareInstance().getBold());
        } else {
            super.setTypeface(FontManager.shareInstance().getRegular());
        }
    }
    
    @Override
    public void setTypeface(Typeface tf, int style) {
        // The bold bit decides. For example, `BOLD_ITALIC` (3) & `BOLD` (1) equals 1, so the bold
        // face is used and italic is dropped.
        if ((style & Typeface.BOLD) == (Typeface.BOLD) 
                || tf == Typeface.DEFAULT_BOLD ) {
            super.setTypeface(FontManager.shareInstance().getBold());
            
        } else {
            super.setTypeface(FontManager.shareInstance().getRegular());
        }
    }
}
