/*
 * Shows a pull-to-refresh list of notices fetched over the network, where tapping a row shows or
 * hides its body text. The constructor sends the first request, and the listener copies the
 * parser's results into mList, clears mUpdating and calls updateList to redraw. A pull-down
 * empties the parser list and sends the same request again, so each success replaces the whole
 * list instead of appending to it. The adapter reads mList directly and stores each row's position
 * in its view holder, which lets the shared click handler find the notice.
 */
package com.obrara.ovjet.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrara.ex.pulltorefresh.library.PullToRefreshBase;
import com.obrara.ex.pulltorefresh.library.PullToRefreshListView;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.Notice;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.BaseListParser;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;

public class NoticeFragment extends BaseFragment {

	private PullToRefreshListView mListView;
	ListView mActualListView;

	private ArrayList<Notice> mList = new ArrayList<Notice>();

	private static final String TAG = NoticeFragment.class.getSimpleName();

	/**
	 * Set in the constructor before the first request and cleared by either network outcome; it
	 * decides which label and height the more row gets in updateList.
	 */
	private boolean mUpdating = false;

	/**
	 * Its mList holds the parsed notices after a request succeeds; the refresh handler empties it
	 * before each new request.
	 */
	private BaseListParser<Notice> mParser = new BaseListParser<Notice>("notice", Notice.class);

	private NoticeAdapter mAdapter;

	private TextView mMore;

	/**
	 * Item count passed with every notice request.
	 */
	private static final int REQ_ITEM_COUNT = 40;

	public static NoticeFragment newInstance() {
		NoticeFragment f = new NoticeFragment();

		return f;
	}

	public NoticeFragment() {
		// The request is sent before any view exists, so a reply can arrive while mListView is
		// still null; mList is filled anyway, and onCreateView's adapter reads it later.
		mUpdating = true;
		NetworkManager.getInstance().reqGetNoticeList(mNetworkListener, 0, REQ_ITEM_COUNT, mParser);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void onDestroyView() {
		// After this, updateList sees mListView as null, so late replies only update mList.
		mMore = null; 
		mListView = null; 
		mAdapter = null;
		super.onDestroyView();
	}

	@SuppressWarnings("unchecked")
	private NetworkEventListener mNetworkListener = new NetworkEventListener() {

		@Override
		public void onProgress(DataParser parser, int progress) {

		}

		@Override
		public void onNetworkEvent(String reason, int result, DataParser parser) {
			// On success the list is replaced with the parser's contents, so a refresh never
			// duplicates earlier notices.
			if(reason == "GetNoticeListSuccess"){
				if(mList.size()>0){
					mList.clear();
				}
				mList.addAll(mParser.mList);
			    
			    mUpdating = false;
			    
				updateList();
				
			}else if(reason == "GetNoticeListFail"){
				mUpdating = false;
				
				updateList();
			}
		}
	};

	/**
	 * Resizes and relabels the more row for the current state, then redraws the rows and ends any
	 * pull animation; does nothing once the view is gone. Example: at density 2.0 the row is 100
	 * px tall while updating and 2 px otherwise.
	 */
	private void updateList(){
		if(mListView != null){
			if(mUpdating){
				mMore.getLayoutParams().height = (int)(50 * getResources().getDisplayMetrics().density);
				mMore.setText(R.string.common_updating);
				mMore.setVisibility(View.VISIBLE);
			}else{
				mMore.getLayoutParams().height = (int)(1 * getResources().getDisplayMetrics().density);
				mMore.setText(R.string.common_more);
				mMore.setVisibility(View.GONE);
			}
			mMore.requestLayout();
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mListView = (PullToRefreshListView) inflater.inflate(R.layout.include_pull_to_refresh_list_layout, container, false);
		// Each pull-down stamps the current date and time as the last-updated label, so the label
		// shows when the latest refresh began.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mListView.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				mParser.mList.clear();
				NetworkManager.getInstance().reqGetNoticeList(mNetworkListener, 0, REQ_ITEM_COUNT, mParser);
			}
			
			
		});

		mMore = ViewUtil.createListMoreButton(getActivity(), null);

		mActualListView = mListView.getRefreshableView();

		mAdapter = new NoticeAdapter();
		mActualListView.setAdapter(mAdapter);


		return mListView;
	}

	private class NoticeAdapter extends BaseAdapter{

		private LayoutInflater mInflater;

		public NoticeAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {			
				convertView = mInflater.inflate(R.layout.notice_list_item_layout, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.Icon);
				holder.title = (TextView) convertView.findViewById(R.id.Title);
				holder.content = (TextView) convertView.findViewById(R.id.Content);
				holder.time = (TextView) convertView.findViewById(R.id.Time);
				holder.newIcon = (ImageView) convertView.findViewById(R.id.NewIcon);
				convertView.setTag(holder);

				// Tapping an item toggles its content
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// One listener is made per inflated view, so it reads the position from
						// the holder's index, which getView rewrites on every bind, instead of
						// capturing it at creation.
						ViewHolder holder = (ViewHolder) v.getTag();
						Notice noti = mList.get(holder.index);
						
						noti.mShow = !noti.mShow;
						
						mAdapter.notifyDataSetChanged();
					}
				});
				
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			Notice noti = mList.get(position);
			
			holder.title.setText(noti.mTitle);
			
			// Category "notice" picks one icon and any other category picks the second; the new
			// badge follows mNew either way.
			if(noti.mCategory.equals("notice")){
				holder.icon.setImageResource(R.drawable.notice_02);
				
				if(noti.mNew){
					holder.newIcon.setVisibility(View.VISIBLE);
				}else{
					holder.newIcon.setVisibility(View.GONE);
				}
			}else{
				holder.icon.setImageResource(R.drawable.notice_01);
				
				if(noti.mNew){
					holder.newIcon.setVisibility(View.VISIBLE);
				}else{
					holder.newIcon.setVisibility(View.GONE);
				}
			}
			
			// Content text is set only when the row is expanded; collapsed rows just hide the
			// view.
			if(!noti.mShow){
				holder.content.setVisibility(View.GONE);
			}else{
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(noti.mContent);
			}

			holder.time.setText(DateUtil.getDateInfoString(noti.mDate));

			holder.index = position;

			return convertView;
		}


		private class ViewHolder
		{
			ImageView icon;
			TextView title;
			TextView content;
			TextView time;
			ImageView newIcon;
			
			int index;
		}

	}
	
}
