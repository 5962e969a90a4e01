/*
 * Full-screen image panel that inflates its layout into itself, loads a URL into its inner
 * DownloadImageView at full size, and on any click frees that view's bitmap and hides itself.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrara.ovjet.R;

public class DetailImageLayout extends RelativeLayout {
	
	private Context mContext;
	private DownloadImageView mImgView;
	
	public DetailImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.detail_image_layout, this, true);
		mImgView = (DownloadImageView) findViewById(R.id.ImageView);
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Set the listener before the URL so a download finishing later reports to the new listener.
	 */
	public void setImageUrl(String url, DownloadImageView.DownloadCompleteListener Listener) {
		mImgView.setDownloadCompListener(Listener);
		mImgView.setImageUrl(url, DownloadImageView.IMAGE_SIZE_FULL);
	}
	
	/**
	 * Calling this twice is harmless: the image view recycles only a bitmap it flagged as its own,
	 * and clears that flag on release.
	 */
	public void finish() {	
		mImgView.releaseBitmap();
		this.setVisibility(View.GONE);
	}

}
