/*
 * Shows the signed-in user's talk rooms in a pull-to-refresh list and keeps that list, a local
 * database copy and a list of partner ids in step. onCreate builds a header button and starts the
 * first fetch. mNetworkListener fills mList on success, rebuilds mIds and deletes local rooms the
 * server no longer returns. TalkListAdapter draws rows straight from mList; the remove button
 * sends an exit request, and the matching success event removes the row at mSelectedIndex. Results
 * from the friend picker open a new talk, and results from TalkActivity drop a deleted room or
 * refetch the list.
 */
package com.obrara.ovjet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ex.pulltorefresh.library.PullToRefreshBase;
import com.obrara.ex.pulltorefresh.library.PullToRefreshListView;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.activity.RelationTalkFriendListActivity;
import com.obrara.ovjet.activity.TalkActivity;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.TalkRoom;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.database.DBAdapter;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.BaseListParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.CustomFrameLayout;
import com.obrara.ovjet.widget.FButton;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TalkListFragment extends BaseFragment
{
	private static final String TAG = TalkListFragment.class.getSimpleName();
	/**
	 * Request codes that tell apart the two activity results handled in onActivityResult.
	 */
	private static final int ACTIVITY_TALK = 1;
	private static final int ACTIVITY_FRIEND_LIST = 2;
	private PullToRefreshListView mListView;
	private TalkListAdapter mAdapter;
	private CustomFrameLayout mMainView;
	private ArrayList<TalkRoom> mList = new ArrayList<TalkRoom>();
	/**
	 * Ids of every other member across the rooms in mList, sent to the friend picker. A friend who
	 * is in several rooms appears once per room.
	 */
	private ArrayList<Integer> mIds = new ArrayList<Integer>();
	ListView mActualListView;
	private View mLoginPage;
	private BaseListParser<TalkRoom> mParser;
	/**
	 * True while a list request is in flight; request() also sets mUpdateSuccess to false, and
	 * only the success event sets it back to true.
	 */
	private boolean mUpdating = false;
	private boolean mUpdateSuccess = false;
	private FButton mSelectFriendBtn;
	/**
	 * Set by a row's long click or remove button and read when ExitTalkSuccess arrives, so it must
	 * still point at the same room when the response comes back.
	 */
	private int mSelectedIndex;
	private boolean mEditMode = false;

	public static TalkListFragment newInstance()
	{
		TalkListFragment f = new TalkListFragment();
		return f;
	}

	public TalkListFragment()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created before request() runs below, because reqTalkList is handed this parser to fill.
		mParser = new BaseListParser<TalkRoom>("talk_list", TalkRoom.class);
		// Built here rather than in onCreateView, so the same button is reused as the list header
		// each time the view is rebuilt.
		mSelectFriendBtn = new FButton(getActivity());
		mSelectFriendBtn.setText(R.string.noti_msg_start_talk_to_another_friend);
		mSelectFriendBtn.setGravity(Gravity.CENTER);
		mSelectFriendBtn.setTextSize(18);
		mSelectFriendBtn.setBackgroundResource(0);
		mSelectFriendBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), RelationTalkFriendListActivity.class);
				// The extra is only attached when at least one partner id is known.
				if (mIds != null && mIds.size() > 0)
				{
					intent.putExtra("extraFrdIds", mIds);
				}
				startActivityForResult(intent, ACTIVITY_FRIEND_LIST);
			}

		});
		// Does nothing when the user is not signed in.
		request();
	}

	@Override
	public void onDestroy()
	{
		NetworkManager.getInstance().cancelRequest(mNetworkListener);
		super.onDestroy();
	}

	private void showLoginPage()
	{
	}

	/**
	 * Removes one occurrence of each other member's id. Example: mIds [5, 7, 5] and a room with
	 * members {me, 5} leaves [7, 5].
	 */
	private void removeMemberIds(TalkRoom tr)
	{
		for (ObjectBriefInfo o : tr.mMembers)
		{
			if (o.mId != UserInfo.getInstance().getUserId())
				mIds.remove(Integer.valueOf(o.mId));
		}
	}

	private NetworkEventListener mNetworkListener = new NetworkEventListener()
	{

		@Override
		public void onNetworkEvent(String eventType, int result, DataParser parser)
		{
			// Selects the branch from the event name passed in by NetworkManager.
			if (eventType == "GetTalkListSuccess")
			{
				mList.clear();
				// The parser's list is drained after copying, so the next fetch starts from an
				// empty list.
				mList.addAll(mParser.mList);
				mParser.mList.clear();
				mUpdating = false;
				mUpdateSuccess = true;

				update();
				// Local rooms keyed by room id. Each room the server returned is struck from this
				// map, so only stale rooms are left. Example: local {a, b, c} and server {a, c}
				// leaves b to be deleted.
				HashMap<String, TalkRoom> tmpChatRooms = DBAdapter.getInstance().getTalkroomList();
				// Rebuilt from scratch, so it matches the new mList.
				mIds.clear();
				for (TalkRoom tr : mList)
				{
					if (tmpChatRooms.containsKey(tr.mId))
					{
						tmpChatRooms.remove(tr.mId);
					}
					for (ObjectBriefInfo o : tr.mMembers)
					{
						if (o.mId != UserInfo.getInstance().getUserId())
							mIds.add(o.mId);
					}
				}
				// remove exit in local db
				if (!tmpChatRooms.isEmpty())
				{
					for (String key : tmpChatRooms.keySet())
					{
						DBAdapter.getInstance().removeTalkRoom(key);
					}
				}
			}
			else if (eventType == "GetTalkListFail")
			{
				// mList keeps its previous contents, and mUpdateSuccess stays false from
				// request().
				mUpdating = false;
				update();
				ToastManager.getInstance().show(R.string.noti_msg_talk_list_fail, Toast.LENGTH_LONG);
			}
			else if (eventType == "ExitTalkSuccess")
			{
				hideIndicator();
				// The room is read before removal because its id and members are still needed
				// afterwards.
				TalkRoom tr = mList.get(mSelectedIndex);
				mList.remove(mSelectedIndex);
				// The ids this room contributed to mIds are removed by value.
				removeMemberIds(tr);
				update();
				DBAdapter.getInstance().removeTalkRoom(tr.mId);
			}
			else if (eventType == "ExitTalkFail")
			{
				hideIndicator();
				ToastManager.getInstance().show(R.string.talkroom_list_delete_fail, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onProgress(DataParser parser, int resultCode)
		{
		}

	};

	@Override
	public void onDestroyView()
	{
		// Nulling mListView makes update() skip all UI work for callbacks that arrive after the
		// view is gone.
		mListView = null;
		mAdapter = null;
		mMainView = null;
		mLoginPage = null;
		super.onDestroyView();
	}

	private void request()
	{
		if (UserInfo.getInstance().isSignin())
		{
			mUpdating = true;
			mUpdateSuccess = false;

			NetworkManager.getInstance().reqTalkList(mNetworkListener, mParser);

			// Redraws at once so the UI reflects the in-flight state.
			update();
		}
	}

	private void update()
	{
		// mListView and mAdapter are set together in onCreateView and cleared together in
		// onDestroyView, so a non-null list view means the adapter exists.
		if (mListView != null)
		{
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			if (UserInfo.getInstance().isSignin())
			{
				updateEmptyPage();
			}
			else
			{
				showLoginPage();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (ACTIVITY_TALK == requestCode && Activity.RESULT_OK == resultCode)
		{
			// A deleted room id wins over the new-talk flag; a new talk triggers a full refetch
			// instead of a local edit.
			String deleted = data.getStringExtra("ExtraDeleted");
			boolean newTalk = data.getBooleanExtra("ExtraNewTalk", false);
			if (deleted != null && deleted.length() > 0)
			{
				for (TalkRoom r : mList)
				{
					if (r.mId.equals(deleted))
					{
						// The ids this room contributed are removed from mIds by value. The break
						// is required because changing mList inside the for-each loop would
						// otherwise throw on the next step.
						mList.remove(r);
						removeMemberIds(r);
						update();
						break;
					}
				}
				// Runs even when no room matched the deleted id.
				mAdapter.notifyDataSetChanged();
			}
			else if (newTalk)
			{
				request();
			}
		}
		else if (ACTIVITY_FRIEND_LIST == requestCode && Activity.RESULT_OK == resultCode)
		{
			// The chosen friend opens TalkActivity with ACTIVITY_TALK, so its result later comes
			// back through the first branch.
			ObjectBriefInfo info = data.getParcelableExtra("ExtraTarget");
			if (info != null)
			{
				Intent intent = new Intent(getActivity(), TalkActivity.class);
				intent.putExtra("User", info);
				intent.putExtra("ExtraNewTalk", true);
				startActivityForResult(intent, ACTIVITY_TALK);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateEmptyPage()
	{
		if (!mUpdating && mUpdateSuccess)
		{
			if (0 != mList.size())
			{
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mListView = (PullToRefreshListView) inflater.inflate(R.layout.include_pull_to_refresh_list_layout, container, false);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// The label is stamped with the current time before the refetch starts.
				mListView.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				request();
			}
		});

		CustomFrameLayout f = new CustomFrameLayout(getActivity());
		mMainView = f;
		f.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		SpannableString text = new SpannableString(getString(R.string.empty_no_talklist));
		String span = getString(R.string.empty_no_talklist_span);
		SpannableStringUtil.setColorSpan(text, span, -7551425);

		// Headers go onto the inner ListView before setAdapter. The adapter's positions still
		// start at its first row, so holder.index indexes mList directly.
		mActualListView = mListView.getRefreshableView();
		// The button outlives the view, so it is detached from a list view of an earlier view.
		if (mSelectFriendBtn.getParent() instanceof ListView)
		{
			((ListView) mSelectFriendBtn.getParent()).setAdapter(null);
		}
		mActualListView.addHeaderView(mSelectFriendBtn);
		mActualListView.addHeaderView(ViewUtil.createListHeaderLineView(getActivity()));
		mAdapter = new TalkListAdapter();
		mActualListView.setAdapter(mAdapter);
		f.addView(mListView);
		// The fetch started in onCreate may finish before the view exists, so the list is synced
		// with mList here.
		update();
		f.setOnSizeChangedListener(new CustomFrameLayout.OnSizeChangedListener()
		{

			@Override
			public void onSizeChanged(CustomFrameLayout v)
			{
				updateEmptyPage();
			}

		});
		return f;
	}

	public void setEditModeState(boolean state)
	{
		mEditMode = state;
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads mList directly. Rows are located through ViewHolder.index, not through getItem or
	 * getItemId.
	 */
	private class TalkListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		/**
		 * Opening a room saves it locally and clears its unread count. Global.mTalkCount is
		 * clamped at zero: 3 minus 5 new messages gives -2, which becomes 0. A broadcast then
		 * tells other parts of the app to refresh their notification count.
		 */
		private View.OnClickListener mClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ViewHolder h = (ViewHolder) v.getTag();
				TalkRoom room = mList.get(h.index);

				DBAdapter.getInstance().insertTalkRoom(room);
				Global.mTalkCount -= room.mNewCount;
				if (Global.mTalkCount < 0)
					Global.mTalkCount = 0;
				room.mNewCount = 0;
				update();

				Intent updateNoti = new Intent("com.obrara.ovjet.action.updatenoti");
				getActivity().sendBroadcast(updateNoti);

				Intent intent = new Intent(getActivity(), TalkActivity.class);
				intent.putExtra("RoomId", room.mId);
				startActivityForResult(intent, ACTIVITY_TALK);
			}

		};

		/**
		 * Records the pressed row in mSelectedIndex and returns true to consume the long press.
		 */
		private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				ViewHolder h = (ViewHolder) v.getTag();
				TalkRoom room = mList.get(h.index);
				mSelectedIndex = h.index;
				for (ObjectBriefInfo u : room.mMembers)
				{
					if (u.mId != UserInfo.getInstance().getUserId())
					{
						break;
					}
				}
				return true;
			}

		};

		public TalkListAdapter()
		{
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A fresh row gets its listeners once. The same holder is tagged on both the row and
			// its remove layout, so every listener reads the same index.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.talk_room_list_item_layout, parent, false);
				convertView.setOnClickListener(mClickListener);
				convertView.setOnLongClickListener(mLongClickListener);

				holder = new ViewHolder();
				holder.icon = (ProfileImageView) convertView.findViewById(R.id.Icon);
				holder.msg = (TextView) convertView.findViewById(R.id.Content);
				holder.date = (TextView) convertView.findViewById(R.id.Time);
				holder.count = (TextView) convertView.findViewById(R.id.MsgCount);
				holder.user = (TextView) convertView.findViewById(R.id.User);
				holder.removeBtn = (ImageView) convertView.findViewById(R.id.RemoveBtn);
				holder.removeBtnLayout = (ViewGroup) convertView.findViewById(R.id.RemoveBtnLayout);
				holder.removeBtnLayout.setOnClickListener(mRemoveBtnClickListener);
				convertView.setTag(holder);
				holder.removeBtnLayout.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			TalkRoom room = mList.get(position);
			ObjectBriefInfo user = null;
			// The first member who is not the current user is treated as the partner. With no such
			// member the row shows the invalid-user text.
			for (ObjectBriefInfo u : room.mMembers)
			{
				if (u.mId != UserInfo.getInstance().getUserId())
				{
					user = u;
					break;
				}
			}
			if (user != null)
			{
				holder.icon.setImageUrl(user.getDefaultImageIndex(), user.mImage);
				holder.msg.setText(room.mRecentMsg);
				holder.user.setText(user.getVisualName());
				// An empty recent message is shown as an image notice. Whether it reads as
				// received or sent depends on whether the partner was the last talker.
				if (room.mRecentTalkerId == user.mId)
				{
					if (room.mRecentMsg != null && room.mRecentMsg.length() != 0)
					{
						holder.msg.setText(room.mRecentMsg);
					}
					else
					{
						holder.msg.setText(R.string.talkroom_list_image_received);
					}
				}
				else
				{
					if (room.mRecentMsg != null && room.mRecentMsg.length() != 0)
					{
						holder.msg.setText(room.mRecentMsg);
					}
					else
					{
						holder.msg.setText(R.string.talkroom_list_image_send);
					}
				}
			}
			else
			{
				holder.icon.setImageBitmap(null);
				holder.msg.setText(getString(R.string.talkroom_list_invalid_user));
				holder.user.setText(null);
			}
			holder.date.setText(DateUtil.getDateStringFromNow(getResources(), room.mRecentTime));

			// A zero unread count hides the badge, so recycled rows never show a stale number.
			if (room.mNewCount == 0)
			{
				holder.count.setVisibility(View.GONE);
			}
			else
			{
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(String.valueOf(room.mNewCount));
			}
			if (!mEditMode)
			{
				holder.removeBtnLayout.setVisibility(View.GONE);
			}
			else
			{
				holder.removeBtnLayout.setVisibility(View.VISIBLE);
			}
			// Reset on every bind because a recycled row may now show another position.
			holder.index = position;
			return convertView;
		}

		private class ViewHolder
		{
			ProfileImageView icon;
			TextView msg;
			TextView date;
			TextView count;
			TextView user;
			ImageView removeBtn;
			ViewGroup removeBtnLayout;
			int index;
		}

		/**
		 * Shows the indicator that the ExitTalkSuccess and ExitTalkFail branches later hide.
		 */
		private void removeTalk(String talkRoomId)
		{
			showIndicator();
			NetworkManager.getInstance().reqExitTalk(mNetworkListener, talkRoomId, null);
		}

		private View.OnClickListener mRemoveBtnClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Stores the row index in mSelectedIndex before sending the exit request, because
				// the success handler removes the room at that index.
				ViewHolder h = (ViewHolder) v.getTag();
				TalkRoom room = mList.get(h.index);
				mSelectedIndex = h.index;
				for (ObjectBriefInfo u : room.mMembers)
				{
					if (u.mId != UserInfo.getInstance().getUserId())
					{
						break;
					}
				}
				removeTalk(room.mId);
			}
		};

	}

}
