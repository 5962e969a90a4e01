/*
 * Shows the tag cloud of an object passed in the intent. It reads the object, builds a list whose
 * header has three top-tag slots, and requests the tag cloud over the network. On success the
 * first three tags fill the header and the next seven (indexes 3–9) go to the list adapter; later
 * tags are dropped. Tapping a header slot or a list row opens RelationListActivity with that tag's
 * users.
 */
package com.obrara.ovjet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.TagInfoAdapter;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.Tag;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.BaseListParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.HeaderView;

import java.util.ArrayList;

public class TagInfoActivity extends BaseActivity {
	private static final String TAG = TagInfoActivity.class.getSimpleName();
	/**
	 * The intent extra holding the Parcelable ObjectBriefInfo.
	 */
	public static final String EXTRA_OBJ_DATA = "ExtraObjData";

	/**
	 * Sets the number of header slots and the number of tags routed to the header. It must match
	 * the three layout ids in createListHeaderView and the three cases in mTopTagClickListener.
	 */
	private static final int TAG_TOP_COUNT_LIMIT = 3;
	/**
	 * An exclusive index bound across all tags, not a list size, so the list receives at most 10 -
	 * 3 = 7 tags.
	 */
	private static final int TAG_NOR_COUNT_LIMIT = 10;

	/******************************************************
	 * Widget variables
	 *****************************************************/
	private ListView mListView = null;
	private LinearLayout[] mTopTagsLayouts = new LinearLayout[TAG_TOP_COUNT_LIMIT];

	/******************************************************
	 * other variables
	 ******************************************************/
	private ObjectBriefInfo mObjInfo = null; // 오브젝트 정보

	private TagInfoAdapter mTagAdapter = null;
	private ArrayList<Tag> mTopTags = new ArrayList<Tag>();
	/**
	 * The same list instance is handed to TagInfoAdapter; setTagData fills it in place and then
	 * notifies the adapter.
	 */
	private ArrayList<Tag> mNorTags = new ArrayList<Tag>();

	private BaseListParser<Tag> mTagCloudParser;

	/******************************************************
	 * Activity Overrided Methods
	 ******************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// loadIntentData may call finish, but onCreate continues. initWidgets still runs, and
		// reqTagData returns early because mObjInfo is null.
		loadIntentData();
		initWidgets();
		reqTagData();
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

	/******************************************************
	 * Initializing Methods
	 ******************************************************/
	private void reqTagData() {
		// 오브젝트 정보가 없으면 이미 종료 중이므로 요청하지 않음
		if (mObjInfo == null) {
			return;
		}

		showIndicator();

		// The parser is kept in a field so setTagData can read its mList after the success
		// callback.
		mTagCloudParser = new BaseListParser<Tag>("tag_cloud", Tag.class);
		NetworkManager.getInstance().reqTagCloud(mNetworkListener, mObjInfo.mType, mObjInfo.mId, mTagCloudParser);
	}

	private void loadIntentData() {
		mObjInfo = getIntent().getParcelableExtra(EXTRA_OBJ_DATA);

		if (mObjInfo == null) {
			ToastManager.getInstance().show("유저 정보 없음", Toast.LENGTH_SHORT);
			finish();
		}
	}

	private void initWidgets() {
		setContentView(R.layout.tag_info_activity_layout);

		mTagAdapter = new TagInfoAdapter(this, mNorTags);
		mTagAdapter.setItemClickListener(mListItemClickListener);

		mListView = (ListView) findViewById(R.id.ListView);

		// On older platform versions ListView accepts header views only before setAdapter, so this
		// order is kept.
		mListView.addHeaderView(createListHeaderView());
		mListView.setAdapter(mTagAdapter);
	}

	/******************************************************
	 * Utility Methods
	 ******************************************************/
	private void setTagData() {
		if (mTagCloudParser != null) {
			// Example: with 12 tags, indexes 0–2 go to mTopTags, indexes 3–9 go to mNorTags, and
			// the loop breaks at 10. With a null or empty list both lists stay as they are, but
			// the header is still refreshed and the adapter notified.
			ArrayList<Tag> allArr = mTagCloudParser.mList;
			if (allArr != null && allArr.size() > 0) {
				int allTagCount = allArr.size();

				for (int i = 0; i < allTagCount; i++) {
					if (i < TAG_TOP_COUNT_LIMIT) {
						mTopTags.add(allArr.get(i));
					} else if (i < TAG_NOR_COUNT_LIMIT) {
						mNorTags.add(allArr.get(i));
					} else {
						break;
					}
				}
			}

			updateListHeader();
			mTagAdapter.notifyDataSetChanged();
		}
	}

	private ViewGroup createListHeaderView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflating with mListView as parent and false lets the layout params resolve without
		// attaching the view; the ListView adds it as a header later.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.tag_info_list_header_view, mListView, false);

		mTopTagsLayouts[0] = (LinearLayout) v.findViewById(R.id.tab_info_group_count1);
		mTopTagsLayouts[1] = (LinearLayout) v.findViewById(R.id.tab_info_group_count2);
		mTopTagsLayouts[2] = (LinearLayout) v.findViewById(R.id.tab_info_group_count3);

		return v;
	}

	private void updateListHeader() {
		// Fills only as many slots as there are top tags; unused slots keep their layout text and
		// get no click listener. Each slot's children are assumed to be count, name and first
		// user's visual name, in that order.
		if (mTopTags != null && mTopTags.size() > 0) {
			int currTopTagsCount = mTopTags.size();
			for (int i = 0; i < currTopTagsCount; i++) {
				((TextView) mTopTagsLayouts[i].getChildAt(0)).setText(makeTagCountStr(mTopTags.get(i).mUniqueCount));
				((TextView) mTopTagsLayouts[i].getChildAt(1)).setText(mTopTags.get(i).mName);
				if (mTopTags.get(i).mUsers != null && mTopTags.get(i).mUsers.size() > 0) {
					((TextView) mTopTagsLayouts[i].getChildAt(2)).setText(mTopTags.get(i).mUsers.get(0).getVisualName());
				}

				mTopTagsLayouts[i].setOnClickListener(mTopTagClickListener);
			}
		}
	}

	private CharSequence makeTagCountStr(int countVal) {
		StringBuilder sb = new StringBuilder();
		// Pads to three digits and caps at 999: 7 gives "007", 42 gives "042", 999 stays "999",
		// and 1000 or more also gives "999".
		if (1000 <= countVal) {
			sb.append("999");
		} else if (10 > countVal) {
			sb.append("00").append(countVal);
		} else if (100 > countVal) {
			sb.append("0").append(countVal);
		} else {
			sb.append(countVal);
		}

		return sb;
	}

	// ///////////////////////////////////////////////////////////////
	// OnClickListener
	// ///////////////////////////////////////////////////////////////

	HeaderView.OnHeaderViewListener mHeaderLintener = new HeaderView.OnHeaderViewListener() {
		@Override
		public void onRightButtonClick(HeaderView headerView) {
			goMainHomeActivity();
		}

		@Override
		public void onLeftButtonClick(HeaderView headerView) {
		}
	};

	private NetworkEventListener mNetworkListener = new NetworkEventListener() {
		@Override
		public void onNetworkEvent(String name, int result, DataParser dataParser) {
			// On success the parsed tags are applied before the indicator is hidden. On failure a
			// long toast is shown and both lists stay empty.
			if (name == "TagCloudSuccess") {
				setTagData();
				hideIndicator();
			} else if (name == "TagCloudFail") {
				ToastManager.getInstance().show(R.string.object_info_tag_cloud_fail, Toast.LENGTH_LONG);
				hideIndicator();
			}
		}

		@Override
		public void onProgress(DataParser dataParser, int progress) {

		}
	};

	private void startRelationListActivity(Tag curTag) {
		if (curTag != null && curTag.mUsers != null && curTag.mUsers.size() > 0) {
			// The title is the quoted tag name followed by the user count and a suffix. A tag that
			// is null or has no users opens nothing.
			StringBuffer sb = new StringBuffer();
			sb.append("\"").append(curTag.mName).append("\" ").append(curTag.mUsers.size()).append("명");

			Intent intent = new Intent(getApplicationContext(), RelationListActivity.class);
			intent.putExtra("ExtraObjSubType", RelationListActivity.SUB_TYPE_SIMPLE_USERS);
			intent.putExtra("ExtraObjSubData", curTag.mUsers);
			intent.putExtra("ExtraActvtTitle", sb.toString());
			startActivity(intent);
		}
	}

	TagInfoAdapter.TagInfoItemClickListener mListItemClickListener = new TagInfoAdapter.TagInfoItemClickListener() {
		@Override
		public void OnItemClickListener(int index) {
			// The adapter's index is read as a position in mNorTags; an out-of-range index yields
			// null, which startRelationListActivity ignores.
			Tag curTag = getNorTagFromIndex(index);
			startRelationListActivity(curTag);
		}
	};

	private Tag getTopTagFromIndex(int index) {
		return (index < mTopTags.size()) ? mTopTags.get(index) : null;
	}

	private Tag getNorTagFromIndex(int index) {
		return (index < mNorTags.size()) ? mNorTags.get(index) : null;
	}

	private View.OnClickListener mTopTagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Tag curTag = null;
			// Maps each slot's view id to its position in mTopTags, following the order in
			// createListHeaderView.
			switch (view.getId()) {
			case R.id.tab_info_group_count1:
				curTag = getTopTagFromIndex(0);
				startRelationListActivity(curTag);
				break;
			case R.id.tab_info_group_count2:
				curTag = getTopTagFromIndex(1);
				startRelationListActivity(curTag);
				break;
			case R.id.tab_info_group_count3:
				curTag = getTopTagFromIndex(2);
				startRelationListActivity(curTag);
				break;
			default:
				break;
			}
		}
	};
}
