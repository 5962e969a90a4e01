/*
 * Supplies two FeedFragment pages to a view pager: page 0 receives place-feed calls and page 1
 * receives star-feed calls. Fragments made in getItem are collected in mFragments, and each
 * forwarding method acts only when the list size equals the page count. saveState returns null and
 * restoreState does nothing, so the pager stores no page state of its own.
 */
package com.obrara.ovjet.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obrara.ovjet.fragment.FeedFragment;
import com.obrara.ovjet.log.SmartLog;

import java.util.ArrayList;

public class FeedViewPagerAdapter extends FragmentPagerAdapter {

	/** Class name */
	public static String TAG = FeedViewPagerAdapter.class.getSimpleName();
	
	/** Members */
	ArrayList<FeedFragment> mFragments = new ArrayList<FeedFragment>();
	
	/** Constructor */
	public FeedViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		SmartLog.getInstance().i(TAG, "getItem : " + position);
		// Each call inserts a new fragment and returns it, keeping the list in page order
		// whichever page is created first.
		FeedFragment fragment = new FeedFragment(position);
		// If page 1 is created first it goes in at index 0. When page 0 then arrives it is also
		// inserted at 0, which moves page 1 to index 1.
		mFragments.add(Math.min(position, mFragments.size()), fragment);
		return fragment;
	}
	
	@Override
    public void restoreState(Parcelable state, ClassLoader loader) {
		// Empty method
    }

	@Override
    public Parcelable saveState() {
		return null;
    }
	
	public void refreshPlaceFeedLocation(){
		// Calls made before both pages have been created are dropped, so indexes 0 and 1 are never
		// read while the list is too short.
		if( mFragments != null && mFragments.size() == getCount() ){
			mFragments.get(0).onRefreshFeedLocation();
    	}
	}
	
	public void refreshPlaceFeedData(Intent intent){
		if( mFragments != null && mFragments.size() == getCount() ){
			mFragments.get(0).onRefreshFeedData(intent);
    	}
	}
	
	public void refreshStarFeedData(Intent intent){
		if( mFragments != null && mFragments.size() == getCount() ){
			mFragments.get(1).onRefreshFeedData(intent);
    	}
	}
	
	public void reloadFeedParamValue() {
		if( mFragments != null && mFragments.size() == getCount() ){
			// A reload is sent to both pages, unlike the refresh methods above, which each target
			// one page.
			mFragments.get(0).onReloadFeedData();
			mFragments.get(1).onReloadFeedData();
		}
	}
	
	public void updateAddrBarStateInPlace() {
		if( mFragments != null && mFragments.size() == getCount() ){
			mFragments.get(0).onUpdateAddrBarState();
		}
	}
	
	public void updateAddrBarStateInStar() {
		if( mFragments != null && mFragments.size() == getCount() ){
			mFragments.get(1).onUpdateAddrBarState();
		}
	}
	
	public void removeTagin(String taginId) {
		// The removal is sent to both pages, so the message is dropped from whichever feed holds
		// it.
		if( mFragments != null && mFragments.size() == getCount() ){
			mFragments.get(0).removeTagin( taginId );
			mFragments.get(1).removeTagin( taginId );
		}
	}
}
