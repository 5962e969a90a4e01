/*
 * Holds one shared pair of regular and bold typefaces. The eagerly built singleton comes from
 * shareInstance, initFont fills both fields, and the getters then hand them out.
 */
package com.obrara.ovjet.font;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import com.obrara.ovjet.preference.SharedPreferenceManager;

public class FontManager {
    private static final String TAG = FontManager.class.getSimpleName();
    private Typeface mRegularFont;
    private Typeface mBoldFont;
    private static FontManager mInstance = new FontManager();

    private FontManager() {
    }
    
    public static FontManager shareInstance(){
        return mInstance;
    }
    public void initFont(Context ctx) {
        // Both branches assign the platform default and default bold faces, so the preference and
        // model check leave the result the same.
        if (SharedPreferenceManager.getInstance().useFont() && !Build.MODEL.contains("LT15i")) {
            mRegularFont = Typeface.DEFAULT;
            mBoldFont = Typeface.DEFAULT_BOLD;
        } else {
            mRegularFont = Typeface.DEFAULT;
            mBoldFont = Typeface.DEFAULT_BOLD;
        }
    }

    /**
     * Returns null until initFont has run.
     */
    public Typeface getRegular() {
        return mRegularFont;
    }

    public Typeface getBold() {
        return mBoldFont;
    }

}
