/*
 * Shows a list of stamps fetched from the server, either the user's own stamps, where one can be
 * chosen as active, or another user's obtained stamps, shown read-only. onCreate reads the intent,
 * builds the list and requests stamps; the network listener appends the result to mList, finds the
 * active entry and refreshes the adapter. In the own-stamp list, tapping a row or the "do not
 * select" header sends a set request and records the requested index in mReqActIndex. On success
 * the listener moves the active flag and calls the overridden finish, which hands the active
 * stamp, or null, to UserInfo and returns it as the activity result.
 */
package com.obrara.ovjet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.Stamp;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.BaseListParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.DownloadImageView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.HeaderView.OnHeaderViewListener;

import java.util.ArrayList;

public class StampListActivity extends BaseActivity {
	public static final String TAG = StampListActivity.class.getSimpleName();
	public static final String EXTRA_TYPE = "ExtraType";
	public static final String EXTRA_USER_ID = "ExtraUserId";
	public static final String EXTRA_STAMP = "ExtraStamp";
	public static final String EXTRA_USER_NAME = "ExtraUserName";
	
	public static final int LIST_TYPE_MY_STAMP = 0; 
	public static final int LIST_TYPE_OTHER_STAMP = 1; 
	
	private ListView mListView;
	private StampAdapter mAdapter;
	private BaseListParser<Stamp> mParser;
	private int mType = LIST_TYPE_MY_STAMP;
	private int mUserId = 0;
	private String mUserName;
	/**
	 * Backing data for the adapter; each list response is appended to it. Adapter positions index
	 * it directly, because the ListView keeps its header row outside the adapter's positions.
	 */
	private ArrayList<Stamp> mList = new ArrayList<Stamp>();
	/**
	 * -1 means no stamp is active, and finish() then reports a null stamp.
	 */
	private int mActivateIndex = -1; 	//활성화된 list의 index
	/**
	 * -1 asks for no stamp at all; stampDontUse sets it that way.
	 */
	private int mReqActIndex = -1;		//활성화시킬 list의 index
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stamp_list_activity_layout);
		// The listener reads results from this parser's mList, not from the parser passed to the
		// callback, so this one instance must be the one handed to each request.
		mParser = new BaseListParser<Stamp>("stamps", Stamp.class);
		// Must run before initView and reqStampList, which both branch on mType and read the user
		// id and name.
		loadIntentData();
		initView();
		reqStampList();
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
		Intent intent = getIntent();
		// Without extras the activity shows the user's own list and sends user id 0.
		mType = intent.getIntExtra(EXTRA_TYPE, LIST_TYPE_MY_STAMP);
		mUserId = intent.getIntExtra(EXTRA_USER_ID, 0);
		mUserName = intent.getStringExtra(EXTRA_USER_NAME);
	}
	
	private void initView() {
		HeaderView header = (HeaderView) findViewById(R.id.Header);
		header.setOnButtonListener(mHeaderListener);
		mListView = (ListView) findViewById(R.id.ListView);
		mListView.setDivider(getResources().getDrawable(R.drawable.i_stamp_line_a));
		
		// The header row is added before setAdapter, which older Android versions require for
		// header views.
		if (mType == LIST_TYPE_MY_STAMP) {
			mListView.addHeaderView(createDontSelView());
		}else {
			if (mUserName != null && mUserName.length() > 0) {
				header.setTitle(getString(R.string.stamp_name_title, mUserName));
			}
		}

		mAdapter = new StampAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	private void reqStampList() {
		showIndicator();
		
		// The boolean is true for the own list and false for another user's; mUserId is sent
		// either way.
		if (mType == LIST_TYPE_MY_STAMP) {
			NetworkManager.getInstance().reqGetStampList(mNetworkListener, mParser, true, mUserId);
		}else {
			NetworkManager.getInstance().reqGetStampList(mNetworkListener, mParser, false, mUserId);
		}
	}
	
	private NetworkEventListener mNetworkListener = new NetworkEventListener() {

		@Override
		public void onNetworkEvent(String event, int jobId, DataParser parser) {
			if (event == "GetStampListSuccess") {
				hideIndicator();
				if (mType == LIST_TYPE_MY_STAMP) {
					mList.addAll(mParser.mList);
				}else {
					// Only obtained stamps are kept here, so in this mode every row takes the
					// obtained branch of getView.
					mList.addAll(filterStamp(mParser.mList));
				}
				
				// Takes the first activated stamp: for [A, B active, C] the index becomes 1. It
				// stays -1 if none is active.
				int size = mList.size();
				for (int i = 0; i < size; i++) {
					Stamp stamp = mList.get(i);
					if (stamp.mActivated) {
						mActivateIndex = i;
						break;
					}
				}
				
				mAdapter.notifyDataSetChanged();
			}else if (event == "GetStampListFail") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.stamp_network_fail, Toast.LENGTH_SHORT);
				// Calls the base finish directly, so no result is set and UserInfo is not updated
				// after a failed load.
				StampListActivity.super.finish();
			}else if (event == "SetStampSuccess") {
				hideIndicator();
				// The previous row is cleared before the requested row is marked. When
				// mReqActIndex is -1 (the do-not-select header), nothing is marked and
				// mActivateIndex becomes -1.
				if (mActivateIndex != -1) {
					Stamp stamp = mList.get(mActivateIndex);
					stamp.mActivated = false;
				}
				
				if (mReqActIndex != -1) {
					Stamp stamp = mList.get(mReqActIndex);
					stamp.mActivated = true;
					SharedPreferenceManager.getInstance().setStampOn(true);
				}
				mActivateIndex = mReqActIndex;
				
				mAdapter.notifyDataSetChanged();
				
				// finish() now reports the newly active stamp to the caller.
				finish();
			}else if (event == "SetStampFail") {
				hideIndicator();
				// mReqActIndex keeps the failed request's index, and the active row is left as it
				// was.
				ToastManager.getInstance().show(R.string.stamp_set_stamp_fail, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onProgress(DataParser parser, int jobId) {
			
		}
	};
	
	private ArrayList<Stamp> filterStamp(ArrayList<Stamp> stampList) {
		ArrayList<Stamp> resultList = new ArrayList<Stamp>();
		if (stampList != null && stampList.size() > 0) {
			for (Stamp stamp : stampList) {
				if (stamp.mObtained) {
					resultList.add(stamp);
				}
			}
		}
		
		return resultList;
	}
	
	private class StampAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(StampListActivity.this);
		/**
		 * 7 dp converted to pixels; a density of 2.0 gives 14.
		 */
		private int mPadding = (int) (7 * getResources().getDisplayMetrics().density);
		public StampAdapter() {
			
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

		public class ViewHolder {
			public int index;
			public DownloadImageView icon;
			public TextView title;
			public TextView content;
			public TextView status;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.stamp_list_item_layout, parent, false);
				
				holder = new ViewHolder();
				holder.icon = (DownloadImageView) convertView.findViewById(R.id.Icon);
				holder.title = (TextView)convertView.findViewById(R.id.Title);
				holder.status = (TextView)convertView.findViewById(R.id.Status);
				holder.content = (TextView)convertView.findViewById(R.id.Content);
				// The click handler is attached only in the own-stamp list. Rows that must not
				// respond are turned off later with setClickable(false).
				if (mType == LIST_TYPE_MY_STAMP) {
					convertView.setOnClickListener(mClickListener);
				}
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Stamp stamp = mList.get(position);
			// There are three looks. Active applies only to the own list. Obtained is shown at
			// full alpha. Not obtained is dimmed to alpha 0x80 with grey text.
			if (stamp.mActivated && mType == LIST_TYPE_MY_STAMP) {				//스탬프가 활성화된 경우
				holder.icon.setImageUrl(stamp.mImage, 4);
				holder.icon.setAlpha(0xff);
				
				holder.status.setBackgroundResource(R.drawable.i_btn_stamp_state_act);
				
				holder.title.setTextColor(0xff8f2800);			
				holder.content.setTextColor(0xff000000);
				
				convertView.setClickable(true);
				convertView.setBackgroundResource(R.drawable.i_list_bg_selected);
				// Padding is set after each background change, since setting a background resource
				// can replace the view's padding with the drawable's.
				convertView.setPadding(mPadding, mPadding, mPadding, mPadding);
			}else if (stamp.mObtained) {	//스탬프가 획득한 경우 
				holder.icon.setImageUrl(stamp.mImage, 4);
				holder.icon.setAlpha(0xff);
				
				holder.title.setTextColor(0xff8f2800);			
				holder.content.setTextColor(0xff000000);
				
				if (mType == LIST_TYPE_MY_STAMP) {
					holder.status.setBackgroundResource(R.drawable.i_btn_stamp_state_get);
					holder.status.setVisibility(View.VISIBLE);
					convertView.setClickable(true);
				}else {
					holder.status.setVisibility(View.GONE);
					convertView.setClickable(false);
				}
				convertView.setBackgroundResource(R.drawable.d_bg_list);
				convertView.setPadding(mPadding, mPadding, mPadding, mPadding);
			}else {									//스탬프를 획득하지 못한 경우
				holder.icon.setImageUrl(stamp.mImage, 4);		//해당 스탬프의 이미지 및 alpha값을 설정
				holder.icon.setAlpha(0x80);
				
				holder.status.setBackgroundResource(R.drawable.i_btn_stamp_state_dim);
				
				holder.title.setTextColor(0xffafafaf);			//해당 스탬프의 타이틀 및 내용을 흐리게함			
				holder.content.setTextColor(0xffafafaf);
				convertView.setClickable(false);
				convertView.setBackgroundResource(R.drawable.d_bg_list);
				convertView.setPadding(mPadding, mPadding, mPadding, mPadding);
			}
			
			holder.title.setText(stamp.mName);
			holder.content.setText(stamp.mDesc);
			// Stores the data index so the click handler can map a tapped row back to mList.
			holder.index = position;
			
			return convertView;
		}
		
		public OnClickListener mClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				// Tapping the row that is already active sends nothing. The stamp-on preference is
				// written once the server confirms.
				if (holder.index != mActivateIndex) {		//활성화할 스탬프의 index를 구함
					Stamp stamp = mList.get(holder.index);
					mReqActIndex = holder.index;
					NetworkManager.getInstance().reqSetStamp(mNetworkListener, stamp.mId, null);
					showIndicator();
				}
			}
		};
	}
	
	private OnHeaderViewListener mHeaderListener = new OnHeaderViewListener() {
		
		@Override
		public void onRightButtonClick(HeaderView view) {
			
		}
		
		@Override
		public void onLeftButtonClick(HeaderView view) {
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		// Cancels requests made with this listener before the activity is torn down.
		NetworkManager.getInstance().cancelRequest(mNetworkListener);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Only the own list sets a result; another user's list closes without one. The stamp is
		// null when nothing is active, and that null goes to both UserInfo and the extra.
		if (mType == LIST_TYPE_MY_STAMP) {
			Stamp stamp = null;
			if (mActivateIndex >= 0) {
				stamp = mList.get(mActivateIndex);
			}
			UserInfo.getInstance().setStamp(stamp);

			Intent intent = new Intent();
			intent.putExtra(EXTRA_STAMP, stamp);
			setResult(RESULT_OK, intent);
		}
		
		super.finish();
	}
	
	private View createDontSelView() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the ListView attaches it as a header.
		View view = inflater.inflate(R.layout.stamp_list_item_layout, null);
		
		View title = view.findViewById(R.id.Title);
		title.setVisibility(View.GONE);
		
		TextView content = (TextView)view.findViewById(R.id.Content);
		content.setText(R.string.stamp_do_not_select);
		
		DownloadImageView icon = (DownloadImageView)view.findViewById(R.id.Icon);
		icon.setImageResource(R.drawable.stamp_x_but_a);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stampDontUse();
			}
		});
		
		return view;
	}
	
	private void stampDontUse() {
		// With -1 here, a successful reply clears the active row and leaves none marked. Stamp id
		// 0 is sent to request no stamp, and the preference is switched off at once rather than on
		// success.
		mReqActIndex = -1;
		NetworkManager.getInstance().reqSetStamp(mNetworkListener, 0, null);
		SharedPreferenceManager.getInstance().setStampOn(false);
		showIndicator();
	}
}
