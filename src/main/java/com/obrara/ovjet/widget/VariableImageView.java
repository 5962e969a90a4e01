/*
 * Builds a horizontal row of clickable remote images from a URL list and reports which image URL
 * was tapped. initView makes one DownloadImageView per URL and tags each with 100 plus its index.
 * onClick subtracts 100 to find that URL again and hands it to the registered ImageClickListener.
 * Visibility follows the real count passed to the constructor, not the list size.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.obrara.ovjet.R;

import java.util.ArrayList;

public class VariableImageView extends LinearLayout implements View.OnClickListener {

    public static interface ImageClickListener {
        public void onClick(View v, String url);
    }

    private ArrayList<String> mImgUrls;
    private ImageClickListener mListener;

    private Context mContext;
    private static final int IMAGE_HEIGHT = 74;
    private static final int[] IMAGE_WIDTHS = { 418, 311, 204, 97 };
    private static final int DUMMY_LIST_SIZE = IMAGE_WIDTHS.length - 1;
    /**
     * This is 4, the cap in initView: a list with more URLs gets no child views at all.
     */
    private static final int IMAGE_LIST_SIZE = IMAGE_WIDTHS.length;
    private ArrayList<DownloadImageView> mImages = new ArrayList<DownloadImageView>();
    private ArrayList<View> mDummies;
    private int mImgCnt = 0;
    private int mRealImgCnt = 0;

    private View mParent;

    public VariableImageView(Context context, ArrayList<String> imgUrls, int realCnt) {
        super(context);
        mContext = context;
        mImgUrls = imgUrls;
        mRealImgCnt = realCnt;

        initView();
    }

    private void initView() {
        if (mImgUrls != null && mImgUrls.size() > 0) {
            mImgCnt = mImgUrls.size();
            for (int i = 0; i < mImgCnt; ++i) {
                DownloadImageView div = new DownloadImageView(mContext);
                div.setImageUrl(mImgUrls.get(i), 2, R.drawable.i_obj_imge_mask_4, R.drawable.i_obj_imge_mask_4);
                div.setTag(100 + i);
                div.setOnClickListener(this);
                mImages.add(div);
            }
        } else {
            // With no URLs a placeholder is made, but mImgCnt stays 0, so it is never added to the
            // layout.
            DownloadImageView div = new DownloadImageView(mContext);
            div.setImageUrl(null, 2, R.drawable.i_obj_imge_mask_1, R.drawable.i_obj_imge_mask_1);
            mImages.add(div);
        }

        if (mImgCnt > 0 && mImgCnt <= IMAGE_LIST_SIZE) {
            // Weight-1 spacers share the row's leftover width equally, so 3 URLs give image,
            // spacer, image, spacer, image.
            LayoutParams dummyLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            boolean isFrist = true;
            for (DownloadImageView div : mImages) {
                if (!isFrist) {
                    addView(new View(mContext), dummyLp);
                }
                addView(div);
                isFrist = false;
            }
        }

        if (mRealImgCnt > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void setImgClickListener(ImageClickListener Listener) {
        mListener = Listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks come from URL images, the only ones given this listener and a tag; tag 102 maps
        // back to mImgUrls index 2.
        int id = (Integer) v.getTag();
        id -= 100;
        if (mListener != null && mImgUrls.get(id) != null) {
            mListener.onClick(v, mImgUrls.get(id));
        }
    }

}
