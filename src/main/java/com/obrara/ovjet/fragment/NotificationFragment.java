/*
 * Shows the signed-in user's notifications in an expandable list grouped by age, with pull-down to
 * reload and pull-up to load the next page. reqNext sends a request for 40 items at the current
 * list size, or at 0 on refresh, and sets mUpdating. The listener then appends the parser's
 * results, replacing the list first when mRefresh is set, and marks the end when a page comes back
 * short. It then regroups, redraws and broadcasts the unread count. createGroup sorts everything
 * newest first and rebuilds mGroupList, which the adapter reads for both headers and children.
 * Nothing is requested while the user is signed out.
 */
package com.obrara.ovjet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ex.pulltorefresh.library.PullToRefreshBase;
import com.obrara.ex.pulltorefresh.library.PullToRefreshExpandableListView;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.activity.ActionHandler;
import com.obrara.ovjet.data.Notification;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.BaseListParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.widget.ColorFadeExpandableListView;
import com.obrara.ovjet.widget.CustomFrameLayout;
import com.obrara.ovjet.widget.ProfileImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class NotificationFragment extends BaseFragment {

	private PullToRefreshExpandableListView mListView;
	private ColorFadeExpandableListView mActualListView;
	
	private ArrayList<Notification> mNotificationList = new ArrayList<Notification>();
	private ArrayList<NotificationGroup> mGroupList = new ArrayList<NotificationGroup>();
	/**
	 * Maps a label to its group so notifications with the same label share one header; it is
	 * rebuilt together with mGroupList in createGroup.
	 */
	private HashMap<String, NotificationGroup> mGroupMap = new HashMap<String, NotificationFragment.NotificationGroup>(); 

	private static final String TAG = NotificationFragment.class.getSimpleName();

	/**
	 * Set once a page returns fewer than REQ_ITEM_COUNT items; it turns off pull-up until a
	 * refresh reply resets it.
	 */
	private boolean mEnd = false;
	/**
	 * Guards against overlapping requests; reqNext only sends when this is false.
	 */
	private boolean mUpdating = false;
	/**
	 * Marks that the next successful reply replaces the list instead of appending to it.
	 */
	private boolean mRefresh = false;

	private BaseListParser<Notification> mParser;

	private NotificationAdapter mAdapter;

	private static final int REQ_ITEM_COUNT = 40;

	private CustomFrameLayout mMainView;
	private View mLoginPage;
	
	public static NotificationFragment newInstance() {
		NotificationFragment f = new NotificationFragment();
		
		return f;
	}
	
	public NotificationFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		mParser = new BaseListParser<Notification>("notification", Notification.class);
	}
	
	@Override
	public void onDestroy() {
		// Cancels pending requests on this listener so no reply is handled after the fragment is
		// destroyed.
		NetworkManager.getInstance().cancelRequest(mNetworkListener);
		super.onDestroy();
	}
	
	public void onResume() {
		super.onResume();
	}

	/**
	 * Loads the first page only when nothing is loaded yet; with data present it does nothing and
	 * leaves reloading to pull-down.
	 */
	public void updateList(){
			if(mNotificationList.size()==0){
				reqNext(false);
			}
	}

	private NetworkEventListener mNetworkListener = new NetworkEventListener() {

		@Override
		public void onProgress(DataParser parser, int progress) {

		}

		@SuppressWarnings("unchecked")
		@Override
		public void onNetworkEvent(String reason, int result, DataParser parser) {

			if(reason == "GetNotificationListSuccess"){

				if(mListView != null && mListView.isEnabled()){
					
				}
				
				// The old list is dropped only when the reply arrives, so earlier items stay
				// visible while the request runs; mEnd resets because a new first page begins.
				if(mRefresh){
					mNotificationList.clear();
					mEnd = false;
					mRefresh = false;
				}
				mNotificationList.addAll(mParser.mList);
				
				// A short page is taken as the last one; for example, 25 items back from a request
				// for 40 sets mEnd, and update then allows pull-down only.
				if(mParser.mList.size()<REQ_ITEM_COUNT){
					mEnd = true;
				}

				mUpdating = false;

				// Emptied after copying so the next reply does not bring these items in again.
				mParser.mList.clear();
				
				createGroup();
				update();
				
				// The unread count covers the whole loaded list, not just this page. It is stored
				// in Global and announced with the updatenoti broadcast.
				int newNoti = 0;
				for(Notification noti : mNotificationList){
					if(!noti.mCheck){
						newNoti++;
					}
				}
				Global.mNotiCount = newNoti;
				
				Intent updateNoti = new Intent("com.obrara.ovjet.action.updatenoti");
				getActivity().sendBroadcast(updateNoti);
			}
			else if(reason=="GetNotificationListFail"){
				ToastManager.getInstance().show(R.string.notification_network_fail, Toast.LENGTH_SHORT);

				// mRefresh is cleared so a later success appends instead of replacing; the loaded
				// list is kept.
				mUpdating = false;
				mRefresh = false;

				update();
			}
		}
	};

	/**
	 * With refresh the offset is 0; otherwise it is the loaded count, so with 80 loaded the
	 * request asks for 40 starting at offset 80. If a request is already running, it only ends the
	 * pull animation.
	 */
	private void reqNext(boolean refresh){
		if(UserInfo.getInstance().isSignin()){
			if(!mUpdating){
				int offset = mNotificationList.size();
				
				if(!refresh){
					NetworkManager.getInstance().reqGetNotificationList(mNetworkListener, REQ_ITEM_COUNT, offset, mParser);
				}else{
					NetworkManager.getInstance().reqGetNotificationList(mNetworkListener, REQ_ITEM_COUNT, 0, mParser);
				}

				mUpdating = true;

				update();
			}else{
				mListView.onRefreshComplete();
			}
		}
	}
	

	@Override
	public void onDestroyView() {
		mMainView = null;
		mListView = null; 
		mAdapter = null;
		mLoginPage = null;
		super.onDestroyView();
	}
	
	private PullToRefreshBase.OnRefreshListener2 mReflistener = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh() {
			// mRefresh is set only when idle, so pulling during a page load does not turn that
			// page's reply into a replacement; reqNext then just ends the pull animation.
			if(!mUpdating){
				mRefresh = true;
			}
			
			reqNext(true);
		}

		@Override
		public void onPullUpToRefresh() {
			// Loads more only when idle and not at the end; otherwise the gesture is simply
			// closed.
			if(!mUpdating && !mEnd){
				reqNext(false);
			}else{
				mListView.onRefreshComplete();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		CustomFrameLayout f = new CustomFrameLayout(getActivity());
		mMainView = f;
		mMainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		mListView = (PullToRefreshExpandableListView) inflater.inflate(R.layout.include_pull_to_refresh_expandable_list_layout, container, false);
		
		mListView.setDisableScrollingWhileRefreshing(false);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mListView.setOnRefreshListener(mReflistener);
		
		mActualListView = (ColorFadeExpandableListView) mListView.getRefreshableView();

		mAdapter = new NotificationAdapter();
		mActualListView.setAdapter(mAdapter);

		mMainView.addView(mListView);
		
		// The lists are fields, so data from earlier loads survives view recreation and is shown
		// and expanded here.
		if(UserInfo.getInstance().isSignin()){
			update();
		}
		
		return mMainView;
	}
	
	/**
	 * Pull-up is removed once mEnd is set. Every group is expanded again after each change,
	 * because regrouping can add groups at new positions.
	 */
	private void update(){
		if(mListView != null){
			
			if(mEnd){
				mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			} else{
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			
			mAdapter.notifyDataSetChanged();
			expandAll();
			mListView.onRefreshComplete();
		}
	}
	
	private class NotificationAdapter extends BaseExpandableListAdapter{

		private LayoutInflater mInflater;

		public NotificationAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolderChild holder = null;

			if (convertView == null) {			
				convertView = mInflater.inflate(R.layout.notification_list_item_layout, parent, false);
				holder = new ViewHolderChild();
				holder.icon = (ProfileImageView) convertView.findViewById(R.id.Icon);
				holder.content = (TextView) convertView.findViewById(R.id.Content);
				holder.time = (TextView) convertView.findViewById(R.id.Time);
				holder.newIcon = convertView.findViewById(R.id.NewIcon);
				convertView.setOnClickListener(mClickListener);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolderChild)convertView.getTag();
			}

			// Indices are valid only against the grouping built by the last createGroup.
			Notification noti = mGroupList.get(groupPosition).mList.get(childPosition);
			
			
			if(!noti.mCheck){
				holder.newIcon.setVisibility(View.VISIBLE);
			}else{
				holder.newIcon.setVisibility(View.GONE);
			}
			
			holder.icon.setImageUrl(noti.mImage);
			
			holder.content.setText(noti.mToken);

			holder.time.setText(DateUtil.getDateStringFromNow(getResources(), noti.mDate));

			holder.groupIndex = groupPosition;
			holder.index = childPosition;
			
			return convertView;
		}
		
		/**
		 * Shared by all child rows; it finds the notification from the group and child indices
		 * stored at bind time and passes its action to ActionHandler.
		 */
		private View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolderChild holder = (ViewHolderChild) v.getTag();
				Notification noti = mGroupList.get(holder.groupIndex).mList.get(holder.index);
				
				ActionHandler.handleAction(getActivity(), noti.mAction, null, false);
			}
		};
		
		@Override
		public int getChildrenCount(int groupPosition) {
			return mGroupList.get(groupPosition).mList.size();
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}
		
		@Override
		public int getGroupCount() {
			return mGroupList.size();
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			ViewHolderGroup holder = null;
			
			if (convertView == null) {			
				convertView = mInflater.inflate(R.layout.notification_list_item_header_layout, parent, false);
				holder = new ViewHolderGroup();
				holder.title = (TextView) convertView.findViewById(R.id.TitleText);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolderGroup)convertView.getTag();
			}
			
			NotificationGroup group = mGroupList.get(groupPosition);
			
			holder.title.setText(group.mGroupName);
			return convertView;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
		
		private class ViewHolderChild
		{
			ProfileImageView icon;
			TextView content;
			TextView time;
			View newIcon;
			int groupIndex;
			int index;
		}
		
		private class ViewHolderGroup
		{
			TextView title;
		}
		
	}
	
	// Sorts newest first
	protected class ComparatorData implements Comparator<Notification> {

		@Override
		public int compare(Notification one, Notification two) {
			// Descending by mTime: it returns 1 when the first item is older, so times 100 and 200
			// sort as 200, 100.
			return one.mTime < two.mTime ? 1 : one.mTime == two.mTime ? 0 : -1;
		}
	}
	
	private void expandAll(){
		int size = mGroupList.size();
		for(int i=0;i<size;i++){
			
			mListView.getRefreshableView().expandGroup(i);
		}
	}
	
	/**
	 * Sorts newest first, then labels each notification: today, yesterday, a medium date for items
	 * older than yesterday's start but within 30 days of today's start, and old beyond that.
	 * Groups are created in first-seen order, so they appear newest first and keep their items in
	 * time order.
	 */
	private void createGroup(){

		Collections.sort(mNotificationList, new ComparatorData());
		
		GregorianCalendar c = new GregorianCalendar();

		// Start of the current day
		long today = c.getTimeInMillis()-(c.get(Calendar.HOUR_OF_DAY)*60*60 + c.get(Calendar.MINUTE)*60 + c.get(Calendar.SECOND))*1000;
		// These bounds are in milliseconds, and mTime is multiplied by 1000 before comparing; if
		// today starts at 86,400,000 ms, yesterday starts at 0.
		long yesterday = today - 24 * 60 * 60 * 1000L;
		long thirtydayago = today - 30 * 24 * 60 * 60 * 1000L;

		mGroupList.clear();
		mGroupMap.clear();
		
		String todayString = getString(R.string.notification_today);
		String yesterdayString = getString(R.string.notification_yesterday);
		String oldString = getString(R.string.notification_old);
		
		for(Notification noti : mNotificationList){
			String groupName;
			
			// The checks run in order, so a time within today never reaches the later ones; only
			// the middle band gets a formatted date, taken from mDate, which groups those items
			// per calendar day.
			if(noti.mTime * 1000L >= today){
				groupName = todayString;
			}else if(noti.mTime * 1000L >= yesterday){
				groupName = yesterdayString;
			}else if(noti.mTime * 1000L < thirtydayago){
				groupName = oldString;
			}else{
				DateFormat f = DateFormat.getDateInstance(DateFormat.MEDIUM);
				groupName = f.format(noti.mDate);
			}
			
			NotificationGroup group;
			// The label string is the key, so items with equal labels join one group.
			if(!mGroupMap.containsKey(groupName)){
				group = new NotificationGroup();
				group.mGroupName = groupName;
				
				mGroupMap.put(groupName, group);
				
				mGroupList.add(group);
			}else{
				group = mGroupMap.get(groupName);
			}

			group.mList.add(noti);
		}
	}

	/**
	 * One header label with its notifications, in the order createGroup added them.
	 */
	private static class NotificationGroup{
		public String mGroupName;
		
		public ArrayList<Notification> mList = new ArrayList<Notification>();
	}
}
