/*
 * Shows the detail page of a non-user object passed in the intent: a list header with the object's
 * images, then rows for business hours, parking and main menu. loadIntentData finishes the
 * activity when the object is missing or is a user type, and onCreate then builds nothing.
 * initWidget must run before makeDetailStrings because the rows are pushed into the adapter it
 * creates. In the header, the left button closes the screen and the right one goes to the main
 * home.
 */
package com.obrara.ovjet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.ObjectMoreDetailInfoListAdapter;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.VariableImageView;

import java.util.ArrayList;

public class ObjectInfoMoreDetailActivity extends BaseActivity {
    
    // ================================================================
    // Constants
    // ================================================================  
    public static final String EXTRA_OBJ_DATA    = "ExtraObjData";
    
    // ================================================================
    // Widgets
    // ================================================================  
    private ListView mListView;
    
    // ================================================================
    // Member
    // ================================================================   
    private ArrayList<DetailListItem> mDetailLists;
    
    // ================================================================
    // Member
    // ================================================================  
    ObjectMoreDetailInfoListAdapter mAdapter;
    private ObjectBriefInfo mObjInfo = null;
    
    // ================================================================
    // Activity Lifecycle
    // ================================================================  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        loadIntentData();
        
        // finish() does not end onCreate, so this check keeps the widgets and rows from being
        // built from a null or user-type object.
        if(!isFinishing()) {
            initWidget();
            makeDetailStrings();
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
    
    // ================================================================
    // Intent Data 
    // ================================================================  
    private void loadIntentData() {
        final Intent intent = this.getIntent();
        mObjInfo = (ObjectBriefInfo)intent.getParcelableExtra(EXTRA_OBJ_DATA);
        if(mObjInfo != null) {
            if(mObjInfo.isUserType()) {
                // 객체 타입이 유저타입인 경우 객체정보 자세히 페이지가 없으므로 
                // 바로 finish 해버린다. 
                finish();
            }
        } else {
            // With no object in the intent there is nothing to show, so the screen closes.
            finish();
        }
    }
    
    // ================================================================
    // make and add string data
    // ================================================================  
    private void makeDetailStrings() {
        /**
         * 영업시간,주차,매인메뉴
         */
        mDetailLists = new ArrayList<DetailListItem>();
        
        // Each business-hours entry gets a trailing newline; for example ["09-18", "Sat off"]
        // becomes "09-18\nSat off\n". A null or empty list still adds the row, with a fixed
        // placeholder text.
        int title = R.string.object_info_more_detail_business_hours;
        if(mObjInfo.mBusinessHours != null && mObjInfo.mBusinessHours.size() > 0) {
            ArrayList<String> infos = mObjInfo.mBusinessHours;
            StringBuffer sb = new StringBuffer();            
            for(String str : infos) {
                sb.append(str).append("\n");
            }
            
            DetailListItem item = new DetailListItem(title, sb);
            mDetailLists.add(item);
        } else {
            StringBuffer text = new StringBuffer();
            text.append("정보없음");
            DetailListItem item = new DetailListItem(title, text);
            mDetailLists.add(item);
        }
        
        title = R.string.object_info_more_detail_parking_info;
        // The parking row is always added, with one of two fixed texts chosen by the flag.
        if(mObjInfo.mHasParking) {
            StringBuffer text = new StringBuffer();
            text.append("주차가능");
            DetailListItem item = new DetailListItem(title, text);
            mDetailLists.add(item);
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("주차불가");
            DetailListItem item = new DetailListItem(title, sb);
            mDetailLists.add(item);
        }
        
        title = R.string.object_info_more_detail_main_menu;
        // Unlike the other rows, the main-menu row is left out when the list is null or empty, so
        // the list shows two or three rows.
        if(mObjInfo.mMainMenus != null && mObjInfo.mMainMenus.size() > 0) {
            ArrayList<String> infos = mObjInfo.mMainMenus;
            StringBuffer sb = new StringBuffer();            
            for(String str : infos) {
                sb.append(str).append("\n");
            }
            
            DetailListItem item = new DetailListItem(title, sb);
            mDetailLists.add(item);
        }
        
        // The adapter exists because onCreate calls initWidget first; without it the rows would be
        // built but never shown.
        if(mAdapter != null) {
            mAdapter.setData(mDetailLists);
        }
    }
    
    // ================================================================
    // Init Widgets
    // ================================================================  
    private void initWidget() {
        setContentView(R.layout.object_info_more_detail_activity_layout);
        mListView = (ListView)findViewById(R.id.ListView);
        
        mAdapter = new ObjectMoreDetailInfoListAdapter(this);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(createImageViewListHeader());
        mListView.setAdapter(mAdapter);

        HeaderView headerView = (HeaderView)this.findViewById(R.id.Header);
        headerView.setOnButtonListener(mHeaderListener);
    }
    
    // ================================================================
    // Create ImageViewSet
    // ================================================================  
    private View createImageViewListHeader() {
        // Reuses the detail row layout for the image header, with its description text hidden and
        // the gallery placed in its image area.
        ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.object_more_detail_info_list_item, null);
        
        ((TextView)vg.findViewById(R.id.Title)).setText(getString(R.string.object_info_more_detail_pic_info));
        vg.findViewById(R.id.Dec).setVisibility(View.GONE);
        
        // Counts only non-null entries containing "http"; for example [url, null, ""] gives 1. The
        // full list and this count are both passed to VariableImageView.
        int realCnt = 0;
        if(mObjInfo.mImages != null) {            
            for(String img : mObjInfo.mImages) {
                if(img != null && img.contains("http")) {
                    realCnt++;
                }
            }
        }
        
        VariableImageView viv = new VariableImageView(getApplicationContext(), mObjInfo.mImages, realCnt);
        // The padding values are raw pixels, 30 above and below the gallery.
        viv.setPadding(0, 30, 0, 30);
        ((ViewGroup)vg.findViewById(R.id.ImageLayout)).addView(viv);
        
        return vg;
    }
    
    // ================================================================
    // Listener
    // ================================================================  
    private VariableImageView.ImageClickListener mImageClickListener = new VariableImageView.ImageClickListener() {        
        @Override
        public void onClick(View v, String imgUrl) {
            
        }
    };  
  
    private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {
        
        @Override
        public void onRightButtonClick(HeaderView v) {  
            goMainHomeActivity();            
        }
        
        @Override
        public void onLeftButtonClick(HeaderView v) {
            finish();
        }
    };        

    // ================================================================
    // Inner Class
    // ================================================================  
    public class DetailListItem {
        public int titleId;
        public CharSequence dec;
        
        public DetailListItem(int titleId, CharSequence dec) {
            this.titleId = titleId;
            this.dec = dec;
        }
    }
}
