/*
 * Lists the events and card discounts of the ObjectBriefInfo passed in the intent. loadIntentData
 * finishes the activity when the object or its event list is missing, and onCreate then skips
 * building the UI. Events fill an expandable list with the first group opened, and the discount
 * section stays hidden unless the card list has entries. In the header, the left button closes the
 * screen and the right one goes to the main home.
 */
package com.obrara.ovjet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.ObjectInfoEventCardListAdpaater;
import com.obrara.ovjet.adapter.ObjectInfoEventExpandableListAdpaater;
import com.obrara.ovjet.data.EventCardInfo;
import com.obrara.ovjet.data.EventItem;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.HeaderView;

import java.util.ArrayList;

public class ObjectInfoEventActivity extends BaseActivity{

    // ================================================================
    // Constants
    // ================================================================  
    public static final String EXTRA_OBJ_DATA    = "ExtraObjData";
    
    // ================================================================
    // Logging
    // ================================================================  
    public static final String TAG = ObjectInfoEventActivity.class.getSimpleName();
    
    // ================================================================
    // Widgets
    // ================================================================
    private ExpandableListView mEventListView;       // 이벤트
    private ListView mDisCountListView;               // 할인

    // ================================================================
    // Member
    // ================================================================
    private ObjectInfoEventExpandableListAdpaater mEventAdapter;
    private ObjectInfoEventCardListAdpaater mDiscountAdapter;
    
    private ObjectBriefInfo mObjInfo = null;
    private ArrayList<EventCardInfo> mCardList;
    private ArrayList<EventItem> mEvents;
    
    // ================================================================
    // Activity Lifecycle
    // ================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        loadIntentData();
        
        // finish() does not stop onCreate, so this check keeps initWidget from running with null
        // events after loadIntentData has given up.
        if (!isFinishing()) {
            
            initWidget();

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
    // Extra Data Upadte
    // ================================================================ 
    private void loadIntentData() {
        final Intent intent = this.getIntent();
        mObjInfo = (ObjectBriefInfo)intent.getParcelableExtra(EXTRA_OBJ_DATA);        
        
        // Only the event list is required; the card list is copied even when null, and initWidget
        // checks it before use.
        if(mObjInfo != null && mObjInfo.mEvents != null) {
            mEvents = mObjInfo.mEvents;
            mCardList = mObjInfo.mCardInfoList;           
        } else {
            // Shows a short admin toast and then closes the screen, since there is nothing to
            // show.
            ToastManager.getInstance().showAdminToast("객체정보가 없습니다", Toast.LENGTH_SHORT);
            finish();
        }
    }

    // ================================================================
    // Init Widgets
    // ================================================================
    private void initWidget() {
        setContentView(R.layout.event_list_activity_layout);
        
        mEventListView = (ExpandableListView)findViewById(R.id.EventListView);
        mEventAdapter = new ObjectInfoEventExpandableListAdpaater(this);
        mEventAdapter.setData(mEvents);
        mEventListView.setAdapter(mEventAdapter);
        // The first event group starts expanded.
        mEventListView.expandGroup(0);
        
        // The discount title and list start hidden and are shown only below when at least one card
        // entry exists, so an empty or null card list leaves no blank section.
        findViewById(R.id.DCListTitle).setVisibility(View.GONE);
        mDisCountListView = (ListView)findViewById(R.id.DCListView);
        mDisCountListView.setVisibility(View.GONE);
        
        if(mCardList != null && mCardList.size() > 0) {
            findViewById(R.id.DCListTitle).setVisibility(View.VISIBLE);
            mDisCountListView.setVisibility(View.VISIBLE);
            mDiscountAdapter = new ObjectInfoEventCardListAdpaater(this);
            mDiscountAdapter.setData(mCardList);
            mDisCountListView.setAdapter(mDiscountAdapter);
        } 
        
        HeaderView headerView = (HeaderView)this.findViewById(R.id.Header);
        // Wired last, after setContentView has created the header.
        headerView.setOnButtonListener(mHeaderListener);
    }
    
    // ================================================================
    // Listener
    // ================================================================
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
    
}
