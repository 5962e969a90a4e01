/*
 * Static factories for list rows, footers, spacers and empty-state views, plus keyboard, font-size
 * and background-tiling helpers. Most row builders use AbsListView.LayoutParams and scale fixed dp
 * sizes by display density, so their results are meant to sit in a ListView as headers, footers or
 * items. The empty-page builders work as a pair: the one-argument version inflates the layout and
 * stores an EmptyPageHolder in the view's tag, and the filling overload reads that holder back.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.util.DensityUtil;

public class ViewUtil {

    /**
     * Fixed ids set by createEmptyInfoView, so callers can find the container, image and text with
     * findViewById.
     */
    public static final int EMPTY_VIEW_ID = 10000;
    public static final int EMPTY_IMAGE_ID = 10001;
    public static final int EMPTY_TEXT_ID = 10002;

    /**
     * Text sizes in dp, picked by getMessageFontSize and used by createAddressView.
     */
    public static final float FONT_BIG = 14.7F;
    public static final float FONT_MEDIUM = 13.3F;
    public static final float FONT_SMALL = 12;

    /**
     * Holds the views found in empty_page_layout; any id missing from the layout leaves its field
     * null.
     */
    public static class EmptyPageHolder {
        public ImageView image;
        public TextView mainText;
        public TextView subText;
        public Button button;
        public ImageView backgroundImage;
    }

    public static IndicatorTextView createLikeMoreButton(Context ctx, String mode) {
        IndicatorTextView more = new IndicatorTextView(ctx);
        // 50 dp becomes whole pixels by truncation, e.g. 75 px at density 1.5; the mode argument
        // is ignored here.
        more.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * ctx.getResources()
                .getDisplayMetrics().density)));
        more.setText(R.string.common_more);
        more.setGravity(Gravity.CENTER);
        more.setId(1000);
        return more;
    }

    public static TextView createListMoreButton(Context ctx, String mode) {
        FTextView more = new FTextView(ctx);
        more.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * ctx.getResources()
                .getDisplayMetrics().density)));
        more.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        more.setText(R.string.common_more);
        more.setGravity(Gravity.CENTER);
        more.setTextColor(ctx.getResources().getColorStateList(R.color.btn_popup_text_color));
        // Both known modes set id 1000, and thread also switches the label; any other mode, null
        // included, leaves the button without an id.
        if ("feed".equalsIgnoreCase(mode)) {
            more.setId(1000);
        } else if ("thread".equalsIgnoreCase(mode)) {
            more.setId(1000);
            more.setText(R.string.common_more_befole);
        }
        return more;
    }

    public static View createListDummyView(Context ctx, int height, boolean isDimen) {
        int h = height;

        if (!isDimen) {
            // The compound assignment narrows back to int, so 7 dp at density 1.5 gives 10 px, not
            // 10.5; with isDimen true the height is taken as pixels already.
            h *= ctx.getResources().getDisplayMetrics().density;
        }
        View dummy = new View(ctx);
        dummy.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, h));
        return dummy;
    }

    public static View createListSliderWidget(Context ctx) {
        SearchSliderWidget sliderSet = new SearchSliderWidget(ctx);
        sliderSet.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        sliderSet.setUseSliderShowBtn(false);
        return sliderSet;
    }

    public static View createListSliderView(Context ctx) {
        SliderView slider = new SliderView(ctx);
        slider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (182 * ctx.getResources()
                .getDisplayMetrics().density)));
        slider.setSpacing(DensityUtil.densityToPixel(ctx.getResources(), 5));
        return slider;
    }

    public static View createListPageDotView(Context ctx) {
        PageDotView slider = new PageDotView(ctx);
        slider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return slider;
    }

    public static View createListHeaderLineView(Context ctx) {
        View v = new View(ctx);
        // With no content, the wrap-content height comes from the background drawable's minimum
        // height, so the line is as tall as its image.
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        v.setBackgroundResource(R.drawable.i_line_glbal_list_mode);
        return v;
    }

    public static TextView createAddressView(Context ctx) {
        TextView t = new FTextView(ctx);
        // The height comes from a dimension resource already in pixels, unlike the density-scaled
        // rows above.
        t.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ctx.getResources().getDimensionPixelSize(
                R.dimen.addres_view_height)));
        t.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        t.setPadding(DensityUtil.densityToPixel(ctx.getResources(), 10), 0, 0, 0);
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SMALL);
        t.setTextColor(0xFF7C7C7C);
        t.setBackgroundColor(0xFFDBDBDB);
        return t;
    }

    public static View createEmptyInfoView(Context ctx) {
        LinearLayout v = new LinearLayout(ctx);
        v.setOrientation(LinearLayout.VERTICAL);
        v.setGravity(Gravity.CENTER);
        int padding = DensityUtil.densityToPixel(ctx.getResources(), 10);
        v.setPadding(padding, padding, padding, padding);

        ImageView image = new ImageView(ctx);
        image.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        image.setId(EMPTY_IMAGE_ID);
        v.addView(image);

        FTextView textView = new FTextView(ctx);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setGravity(Gravity.CENTER);
        // These params are read back through getLayoutParams on the next line, which casts them to
        // add a 20 dp gap above the text.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin = DensityUtil.densityToPixel(
                ctx.getResources(), 20);
        textView.setId(EMPTY_TEXT_ID);
        v.addView(textView);

        v.setId(EMPTY_VIEW_ID);
        return v;
    }

    public static View createIndicator(Context ctx) {
        ProgressBar progress = new ProgressBar(ctx);
        // No layout params are set, so the parent's defaults size the spinner.
        progress.setIndeterminateDrawable(ctx.getResources().getDrawable(R.drawable.progress_spinner_black));

        return progress;
    }
    
    public static View createEmptyPage(Context ctx) {
        // With a null root the layout's own root layout attributes are not applied, so callers set
        // the size when they add the view.
        View v = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.empty_page_layout, null);

        if (v != null) {
            EmptyPageHolder holder = new EmptyPageHolder();
            holder.backgroundImage = (ImageView) v.findViewById(R.id.BackgroundImage);
            holder.image = (ImageView) v.findViewById(R.id.Image);
            holder.mainText = (TextView) v.findViewById(R.id.MainText);
            holder.subText = (TextView) v.findViewById(R.id.SubText);
            holder.button = (Button) v.findViewById(R.id.Button);
            v.setTag(holder);
        }

        return v;
    }

    public static View createEmptyPage(Context ctx, int imageId, int backgroundImageId, CharSequence text1,
            CharSequence text2) {
        View v = createEmptyPage(ctx);

        if (v != null) {
            EmptyPageHolder holder = (EmptyPageHolder) v.getTag();

            // A backgroundImageId of 0 hides the background image instead of setting it.
            if (holder.backgroundImage != null) {
                if (backgroundImageId != 0) {
                    holder.backgroundImage.setImageResource(backgroundImageId);
                    holder.backgroundImage.setVisibility(View.VISIBLE);
                } else {
                    holder.backgroundImage.setVisibility(View.GONE);
                }
            }

            if (holder.image != null) {
                holder.image.setImageResource(imageId);
            }

            if (holder.mainText != null) {
                holder.mainText.setText(text1);
            }

            if (holder.subText != null) {
                // A null text2 leaves the sub text's visibility as the layout declares it, and the
                // setText below still clears its text.
                if (text2 != null) {
                    holder.subText.setVisibility(View.VISIBLE);
                }

                holder.subText.setText(text2);
            }
        }

        return v;
    }

    public static void showSoftKeyboard(Context ctx, View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
        // hideSoftkeyboard.
        inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftkeyboard(Context ctx, View v) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by v's window token, so any view in the same window works.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static float getMessageFontSize() {
        int font = SharedPreferenceManager.getInstance().getFontSize();
        // Preference 1 gives 12, 2 gives 13.3, and any other value, such as 0 or 3, gives 14.7.
        return font == 1 ? FONT_SMALL : font == 2 ? FONT_MEDIUM
                : FONT_BIG;
    }

    public static void fixBackgroundRepeatXY(View view) {
        Drawable bg = view.getBackground();

        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                // mutate gives this drawable its own state, so changing the tile mode does not
                // alter other views sharing the same bitmap resource; backgrounds that are not
                // bitmaps are left as they are.
                bmp.mutate();
                bmp.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
            }
        }
    }

    public static void fixBackgroundRepeatX(View view) {
        Drawable bg = view.getBackground();

        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate();
                // Only the X axis changes; the Y tile mode stays as it was.
                bmp.setTileModeX(TileMode.REPEAT);
            }
        }
    }

    public static void fixBackgroundRepeatY(View view) {
        Drawable bg = view.getBackground();

        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate();
                // Same as fixBackgroundRepeatX, but for the vertical axis.
                bmp.setTileModeY(TileMode.REPEAT);
            }
        }
    }

}
