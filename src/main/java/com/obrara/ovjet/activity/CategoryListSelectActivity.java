/*
 * Shows a list of DiscoveryItem categories passed in the launching intent and returns the one the
 * user taps as this activity's result. onCreate reads the "ExtraObjects" parcelable list first; if
 * it is absent the activity finishes without building a layout or an adapter. Otherwise each row
 * click reads the item from the clicked view's tag and returns it under "selected_item" with
 * RESULT_OK.
 */
package com.obrara.ovjet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.DiscoveryTwiceItemAdapter;
import com.obrara.ovjet.data.DiscoveryItem;

import java.util.ArrayList;

public class CategoryListSelectActivity extends BaseActivity {

	/**
	 * Overwritten by loadIntentData before any use, and set to null there when the extra is
	 * missing.
	 */
	private ArrayList<DiscoveryItem> mCategoryList = new ArrayList<DiscoveryItem>();
	
	private ListView mListView;
	private DiscoveryTwiceItemAdapter mCategoryAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		loadIntentData();
        
        // finish() only marks the activity and onCreate keeps running, so this check keeps the
        // adapter from being bound to a null list.
        if(!isFinishing()) {
			initWidget();
			initCategoryAdapter();
		}
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		EasyTracker.getInstance().activityStop(this);
	}
	
    private void loadIntentData() {
		mCategoryList = getIntent().getParcelableArrayListExtra("ExtraObjects");
		
		// Finishing here does not return from onCreate; the caller's isFinishing() check skips the
		// rest.
		if(mCategoryList == null) finish();
    }
	
	private void initWidget() {		
		setContentView(R.layout.category_list_select_activity_layout);
		
		mListView = (ListView)findViewById(R.id.ListView);
	}
	
	private void initCategoryAdapter() {
		mCategoryAdapter = new DiscoveryTwiceItemAdapter(getApplicationContext());
		mCategoryAdapter.setItemClickListener(mCategoryClickListener);
		mCategoryAdapter.setList(mCategoryList);
		
		mListView.setAdapter(mCategoryAdapter);
	}

	private View.OnClickListener mCategoryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The cast assumes the adapter put the row's DiscoveryItem into the clicked view's
			// tag.
			DiscoveryItem item = (DiscoveryItem)v.getTag();
			
			Intent data = new Intent();
			data.putExtra("selected_item", item);
			
			// The result is set before finish() so the caller receives it in onActivityResult.
			CategoryListSelectActivity.this.setResult(RESULT_OK, data);
			CategoryListSelectActivity.this.finish();
		}
	};
}
