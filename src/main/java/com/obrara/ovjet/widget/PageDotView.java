/*
 * Keeps one dot ImageView per page in a centered horizontal row and marks only the current page's
 * dot as selected. setPageCount discards and rebuilds every dot, so setFirstDotPeople must be
 * called before it for the first dot to get the person image. setCurrentPage and setDotImage act
 * only on dots that already exist.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrara.ovjet.R;
import com.obrara.ovjet.util.DensityUtil;

import java.util.ArrayList;

/**
 * 하단에 dot으로 현재 페이지 위치를 표시하는 위젯
 */
public class PageDotView extends LinearLayout {
	
	private ArrayList<ImageView> mDotImages = new ArrayList<ImageView>();
	/**
	 * -1 until setPageCount runs for the first time.
	 */
	private int mCurrentPage = -1;
	private boolean mFirstDotPeople = false;
	
	public PageDotView(Context context) {
		super(context);
		initView();
	}
	
	public PageDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/** 
	* @param value 첫 dot을 person 이미지로 표시할지 여부
	* */
	public void setFirstDotPeople(boolean value) {
		mFirstDotPeople = value;
	}
	
	private void initView() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// 6.6 dp of padding above and below the row.
		int dip = DensityUtil.densityToPixel(getResources(), 6.6f);
		this.setPadding(0, dip, 0, dip);
	}
	
	/** 
	* @param count 총 페이지 수
	* */
	public void setPageCount(int count) {
		this.removeAllViews();
		mDotImages.clear();
		
		// Reset to 0 on every rebuild; with a count of 0, refreshDot finds no dots and marks
		// nothing.
		mCurrentPage = 0;
		for (int i = 0 ; i < count ; i++) {
			ImageView v = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(params);
			// Set on the same params object already attached, so every dot, the first included,
			// gets a 13.3 dp left margin.
			params.leftMargin = DensityUtil.densityToPixel(getResources(), 13.3f);
			
			if (i == 0 && mFirstDotPeople)
				v.setImageResource(R.drawable.btn_navi_person); // 첫 dot은 person 이미지
			else
				v.setImageResource(R.drawable.btn_dot);
			mDotImages.add(v);
			this.addView(v);
		}
		refreshDot();
	}
	
	/** 
	* @param page 현재 페이지 설정
	* */
	public void setCurrentPage(int page) {
		// A page equal to or beyond the number of dots is ignored.
		if (mDotImages.size() > page) {
			mCurrentPage = page;
			refreshDot();
		}
	}
	
	/** 
	* @return 현재 보이고있는 페이지 반환
	* */
	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	/** 
	* @param page - 해당 page의 Icon 설정
	* @param drawableId -  drawableId에 해당하는 이미지 설정
	* */
	public void setDotImage(int page, int drawableId) {
		if (mDotImages.size() > page) {
			ImageView v = mDotImages.get(page);
			v.setImageResource(drawableId);
		}
	}
	
	private void refreshDot() {
		// Before the first setPageCount, mCurrentPage is -1 and no dot is selected by the loop.
		if (mDotImages.size() > mCurrentPage) {
			int size = mDotImages.size();
			for (int i = 0 ; i < size ; i++) {
				ImageView v = mDotImages.get(i);
				if (i == mCurrentPage) 
					v.setSelected(true);
				else
					v.setSelected(false);
			}
		}
	}
}
