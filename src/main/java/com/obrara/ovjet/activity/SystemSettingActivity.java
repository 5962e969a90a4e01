/*
 * Shows a two-group expandable list of on/off settings, loads the user's setting bit mask from the
 * server and writes each toggle back. onCreate attaches an adapter while mGroups is still null, so
 * the list starts empty, then posts a delayed fetch for signed-in users. On GetSettingSuccess,
 * initItems builds both groups, the system group is expanded, and setItems applies the server bits
 * to the items before the adapter redraws. Each row's toggle carries its SettingItem as a tag.
 * mOnOffListener updates that item, then either sends one bit to the server or stores a local
 * preference.
 */
package com.obrara.ovjet.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.SettingParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.widget.FTextView;
import com.obrara.ovjet.widget.OnOffToggleButton;

import java.util.ArrayList;

public class SystemSettingActivity extends BaseActivity {
    private ExpandableListView mListView;

    /**
     * Indexes into mGroups, matching the order in which initItems adds the two groups.
     */
    private final int GROUP_NOTI = 0;
    private final int GROUP_SYSTEM = 1;

    /**
     * Each count includes the header item, so 6 items become 1 header and 5 children, at child
     * positions 0 to 4.
     */
    private final int FIRST_GROUP_COUNT = 6;
    private final int SECOND_GROUP_COUNT = 6;

    /**
     * Stays null until a successful fetch; the adapter reports zero groups while it is null.
     */
    private ArrayList<SettingItemGroup> mGroups;

    private SettingListAdapter mAdapter;

    public class SettingItemGroup {
	public ArrayList<SettingItem> mSubItems;
	public SettingItem mTitleItem;

	/**
	 * With a null or empty list, both fields stay null.
	 */
	public SettingItemGroup(ArrayList<SettingItem> SubItems) {
	    if (SubItems == null || SubItems.size() <= 0) {
		return;
	    }

	    int length = SubItems.size();

	    mSubItems = new ArrayList<SystemSettingActivity.SettingItem>();

	    // The first item becomes the group header, the rest are children
	    for (int i = 0; i < length; i++) {
		if (i == 0) {
		    mTitleItem = SubItems.get(0);
		} else {
		    mSubItems.add(SubItems.get(i));
		}
	    }
	}
    }

    /**
     * mTitleId is a string resource id that also serves as the item's key in setSettingFromServer
     * and in the toggle switch.
     */
    public class SettingItem {
	public int mTitleId;
	public boolean mIsOn;

	public SettingItem(int title, boolean isOn) {
	    mTitleId = title;
	    mIsOn = isOn;
	}
    }

    /**
     * Filled by the settings request; its mSetting field is read once the request succeeds.
     */
    private SettingParser mSettingParser = new SettingParser();
    private boolean mSettingRetry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.system_setting_activity_layout);

	initWidjets();

	// The 500 ms delay runs after layout, so run() checks again whether the activity is finishing
	// or the user has signed out.
	mListView.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		if (SystemSettingActivity.this.isFinishing() || UserInfo.getInstance().isSignin() == false) {
		    return;
		}
		// Every handled outcome in mNetworkListener hides the indicator again.
		showIndicator();
		NetworkManager.getInstance().reqGetSetting(mNetworkListener, mSettingParser);
	    }
	}, 500);
    }

    @Override
    protected void onStart() {
	super.onStart();
	// The tracker start here is paired with activityStop in onStop.
	EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
	super.onStop();
	EasyTracker.getInstance().activityStop(this); 
    }

    private NetworkEventListener mNetworkListener = new NetworkEventListener() {

	@Override
	public void onProgress(DataParser dataParser, int progress) {

	}

	@Override
	public void onNetworkEvent(String type, int errorCode, DataParser dataParser) {
	    // Dispatches on the event type string; unlisted types are ignored.
	    if (type == "SignoutSuccess" || type == "SignoutFail") {
		hideIndicator();
		UserInfo.getInstance().signout();
	    } else if (type == "GetSettingSuccess") {
		hideIndicator();
		int settingValue = mSettingParser.mSetting;
		// initItems must run before setItems, because setSettingFromServer indexes into mGroups
		// and would fail on null.
		initItems();
		expandSystemGroup();
		setItems(settingValue);
	    } else if (type == "GetSettingFail") {
		hideIndicator();
		// A failed load closes the screen instead of showing default values.
		finish();
		mSettingRetry = true;
	    }
	}
    };

    /**
     * Save responses are ignored; the toggled item has already been updated locally, so no reply
     * is needed.
     */
    private NetworkEventListener mDummyNetworkListener = new NetworkEventListener() {

	@Override
	public void onProgress(DataParser dataParser, int progress) {
	}

	@Override
	public void onNetworkEvent(String type, int errorCode, DataParser dataParser) {
	}
    };

    // Each server setting is a bit flag in the setting value
    private void setItems(int setting) {
	// For example, setting 12 (8 plus 4) turns on visitor and push, and every other item is set
	// off: 12 & 2 is 0, 12 & 0x10 is 0, and so on.
	if ((setting & 8) == 8) {
	    setSettingFromServer(GROUP_SYSTEM, R.string.setting_string_sy_2_visitor, true);
	} else {
	    setSettingFromServer(GROUP_SYSTEM, R.string.setting_string_sy_2_visitor, false);
	}

	if ((setting & 2) == 2) {
	    setSettingFromServer(GROUP_NOTI, R.string.setting_string_ps_7_talk, true);
	} else {
	    setSettingFromServer(GROUP_NOTI, R.string.setting_string_ps_7_talk, false);
	}

	if ((setting & 4) == 4) {
	    setSettingFromServer(GROUP_NOTI, R.string.setting_string_ps_1_push, true);
	} else {
	    setSettingFromServer(GROUP_NOTI, R.string.setting_string_ps_1_push, false);
	}

	if ((setting & 0x10) == 0x10) {
	    setSettingFromServer(GROUP_NOTI, R.string.setting_string_ps_6_comment, true);
	} else {
	    setSettingFromServer(GROUP_NOTI, R.string.setting_string_ps_6_comment, false);
	}

	if ((setting & 0x40) == 0x40) {
	    setSettingFromServer(GROUP_NOTI, R.string.setting_string_ps_3_freind, true);
	} else {
	    setSettingFromServer(GROUP_NOTI, R.string.setting_string_ps_3_freind, false);
	}

	if ((setting & 0x80) == 0x80) {
	    setSettingFromServer(GROUP_NOTI, R.string.setting_string_ps_4_like, true);
	} else {
	    setSettingFromServer(GROUP_NOTI, R.string.setting_string_ps_4_like, false);
	}

	if ((setting & 0x100) == 0x100) {
	    setSettingFromServer(GROUP_NOTI, R.string.setting_string_ps_5_master, true);
	} else {
	    setSettingFromServer(GROUP_NOTI, R.string.setting_string_ps_5_master, false);
	}

	// Makes the list rebuild its rows from the updated items.
	mAdapter.notifyDataSetInvalidated();
    }

    /**
     * Push and visitor are the first items of their groups, so they live in mTitleItem; other ids
     * are searched in mSubItems, and an id with no match changes nothing.
     */
    private void setSettingFromServer(int group, int titleId, boolean isOn) {
	SettingItemGroup current = mGroups.get(group);
	if (R.string.setting_string_ps_1_push == titleId) {
	    current.mTitleItem.mIsOn = isOn;
	} else if (R.string.setting_string_sy_2_visitor == titleId) {
	    current.mTitleItem.mIsOn = isOn;
	} else {
	    ArrayList<SettingItem> items = current.mSubItems;
	    for (SettingItem subItem : items) {
		if (subItem.mTitleId == titleId) {
		    subItem.mIsOn = isOn;
		    return;
		}
	    }
	}
    }

    private void initWidjets() {
	mListView = (ExpandableListView) findViewById(R.id.ListView);
	mAdapter = new SettingListAdapter(this);
	mListView.setAdapter(mAdapter);
    }

    /**
     * Rebuilds both groups from scratch with fresh items, so earlier values are discarded.
     */
    private void initItems() {
	mGroups = new ArrayList<SettingItemGroup>();

	// Item titles are consecutive string resource ids
	ArrayList<SettingItem> group0 = new ArrayList<SystemSettingActivity.SettingItem>();
	// Ids run from push to push+5; the first becomes the notification header and the next five
	// become its children.
	int title = R.string.setting_string_ps_1_push;
	for (int i = 0; i < FIRST_GROUP_COUNT; i++) {
	    SettingItem item = new SettingItem(title + i, false);
	    group0.add(item);
	}
	SettingItemGroup item0 = new SettingItemGroup(group0);
	mGroups.add(item0);

	ArrayList<SettingItem> group1 = new ArrayList<SystemSettingActivity.SettingItem>();
	int title1 = R.string.setting_string_sy_2_visitor;

	for (int i = 0; i < SECOND_GROUP_COUNT; i++) {
	    boolean isOn = false;
	    int currentTitle = title1 + i;
	    // Local-only items are read from preferences; the first id, visitor, starts off here and
	    // is set by setItems from the server bits.
	    if (R.string.setting_string_sy_4_sandol_font == currentTitle) {
		isOn = SharedPreferenceManager.getInstance().useFont();
	    } else if (R.string.setting_string_sy_3_sound == currentTitle) {
		isOn = SharedPreferenceManager.getInstance().isSoundOn();
	    } else if (R.string.setting_string_sy_5_pic_filter == currentTitle) {
		isOn = SharedPreferenceManager.getInstance().isPictureFilterOn();
	    } else if (R.string.setting_string_sy_6_pic_save == currentTitle) {
		isOn = SharedPreferenceManager.getInstance().isPictureSaveOn();
	    } else if (R.string.setting_string_sy_7_media_picker == currentTitle) {
		isOn = SharedPreferenceManager.getInstance().useEmbeddedImageBrowser();
	    }
	    SettingItem item = new SettingItem(title1 + i, isOn);
	    group1.add(item);
	}
	SettingItemGroup item1 = new SettingItemGroup(group1);
	mGroups.add(item1);
    }

    /**
     * The notification group is not opened here; getGroupView and the push toggle open it only
     * when push is on.
     */
    private void expandSystemGroup() {
	mListView.expandGroup(GROUP_SYSTEM);
    }

    private void expandNotiGrup() {
	mListView.expandGroup(GROUP_NOTI);
    }

    private void closeNotiGrup() {
	mListView.collapseGroup(GROUP_NOTI);
    }

    private class SettingListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;

	public SettingListAdapter(Context context) {
	    mInflater = LayoutInflater.from(context);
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
	    // On a recycled view this new holder is replaced by the one stored in the view's tag.
	    ViewHolder holder = new ViewHolder();

	    if (convertView == null) {
		convertView = mInflater.inflate(R.layout.system_setting_list_item_layout, parent, false);

		holder.subIcon = (ImageView) convertView.findViewById(R.id.Sub_Menu_Icon);
		holder.title = (FTextView) convertView.findViewById(R.id.Title_Text);
		// The child text size is set only when a row is inflated, since recycled child rows keep
		// it.
		holder.title.setTextSize(DensityUtil.densityToPixel(getResources(), 11.3f));
		holder.onoffBtn = (OnOffToggleButton) convertView.findViewById(R.id.OnOff_btn);
		holder.onoffBtn.setToggleListener(mOnOffListener);
		holder.line = convertView.findViewById(R.id.List_Line);
		convertView.setOnClickListener(mItemClickListener);
		convertView.setSoundEffectsEnabled(false);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    if (groupPosition == GROUP_NOTI) {
		holder.subIcon.setVisibility(View.VISIBLE);

		// Position 4 is the last of the five children; the notification group removes its divider
		// (GONE), while the system group keeps the gap (INVISIBLE).
		if (childPosition == 4) {
		    holder.line.setVisibility(View.GONE);
		} else {
		    holder.line.setVisibility(View.VISIBLE);
		}

	    } else {
		holder.subIcon.setVisibility(View.GONE);

		if (childPosition == 4) {
		    holder.line.setVisibility(View.INVISIBLE);
		} else {
		    holder.line.setVisibility(View.VISIBLE);
		}
	    }

	    // Child positions index mSubItems directly, so children start at the second item passed to
	    // SettingItemGroup.
	    SettingItem itemData = mGroups.get(groupPosition).mSubItems.get(childPosition);

	    // The tag links the button to its model item, so mOnOffListener can change the item that
	    // was tapped.
	    holder.onoffBtn.setTag(itemData);
	    holder.onoffBtn.setOn(itemData.mIsOn);

	    holder.title.setText(itemData.mTitleId);

	    return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
	    // The bounds check lets the list ask for counts before the groups exist, returning 0.
	    return mGroups != null && mGroups.size() > groupPosition ? mGroups.get(groupPosition).mSubItems.size() : 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
	    return false;
	}

	@Override
	public Object getGroup(int groupPosition) {
	    return null;
	}

	@Override
	public int getGroupCount() {
	    // Null before the fetch succeeds, which gives an empty list until initItems runs.
	    return mGroups != null ? mGroups.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
	    return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	    ViewHolder holder = new ViewHolder();

	    if (convertView == null) {
		convertView = mInflater.inflate(R.layout.system_setting_list_item_layout, parent, false);

		holder.subIcon = (ImageView) convertView.findViewById(R.id.Sub_Menu_Icon);
		holder.title = (FTextView) convertView.findViewById(R.id.Title_Text);
		holder.onoffBtn = (OnOffToggleButton) convertView.findViewById(R.id.OnOff_btn);
		holder.onoffBtn.setToggleListener(mOnOffListener);
		holder.middleBlock = convertView.findViewById(R.id.List_Block);
		holder.line = convertView.findViewById(R.id.List_Line);
		convertView.setSoundEffectsEnabled(false);
		convertView.setOnClickListener(mItemClickListener);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    // The header row is drawn from the group's first item.
	    SettingItem itemData = mGroups.get(groupPosition).mTitleItem;
	    holder.onoffBtn.setTag(itemData);
	    holder.onoffBtn.setOn(itemData.mIsOn);

	    if (groupPosition == GROUP_NOTI) {
		// The header divider shows only while the notification group is open.
		if (mListView.isGroupExpanded(GROUP_NOTI)) {
		    holder.line.setVisibility(View.VISIBLE);
		} else {
		    holder.line.setVisibility(View.GONE);
		}
		holder.title.setTextSize(DensityUtil.densityToPixel(getResources(), 13.3f));
		holder.middleBlock.setVisibility(View.GONE);
		// When push is on, drawing the header opens the notification group, so after setItems
		// marks push on, the group opens on the next redraw.
		if (itemData.mIsOn) {
		    expandNotiGrup();
		}
	    } else {
		holder.title.setTextSize(DensityUtil.densityToPixel(getResources(), 11.3f));
		holder.middleBlock.setVisibility(View.VISIBLE);
		if (mListView.isGroupExpanded(groupPosition)) {
		    mListView.expandGroup(groupPosition);
		}
	    }

	    // Header rows always show the toggle and hide the sub icon, whatever the earlier bind on
	    // this recycled view set.
	    holder.onoffBtn.setVisibility(View.VISIBLE);
	    holder.subIcon.setVisibility(View.GONE);
	    holder.title.setText(itemData.mTitleId);

	    return convertView;
	}

	@Override
	public boolean hasStableIds() {
	    return false;
	}

	private class ViewHolder {
	    ImageView subIcon;
	    FTextView title;
	    View middleBlock;
	    OnOffToggleButton onoffBtn;
	    View line;
	}

	private View.OnClickListener mItemClickListener = new View.OnClickListener() {

	    @Override
	    public void onClick(View view) {
	    }
	};

	/**
	 * Handles every toggle in both groups, identifying the row by the SettingItem in the button's
	 * tag.
	 */
	private OnOffToggleButton.OnOffButtonListener mOnOffListener = new OnOffToggleButton.OnOffButtonListener() {

	    @Override
	    public void toggled(View button, boolean isOn) {
		SettingItem settingItem = (SettingItem) button.getTag();

		if (settingItem != null) {
		    // The model is updated first, so rows redrawn later show the new state even if the
		    // save fails.
		    settingItem.mIsOn = isOn;

		    switch (settingItem.mTitleId) {
		    case R.string.setting_string_sy_2_visitor:
			// The bit values sent match the masks tested in setItems: 8 visitor, 2 talk, 4 push,
			// 16 comment, 64 freind, 128 like, 256 master.
			NetworkManager.getInstance().reqSaveSetting(mDummyNetworkListener, 8, isOn, null);
			break;
		    case R.string.setting_string_ps_7_talk:
			NetworkManager.getInstance().reqSaveSetting(mDummyNetworkListener, 2, isOn, null);
			break;
		    case R.string.setting_string_ps_1_push:
			NetworkManager.getInstance().reqSaveSetting(mDummyNetworkListener, 4, isOn, null);

			// The push header also opens or closes the notification group, so its child toggles
			// are hidden while push is off.
			if (isOn) {
			    expandNotiGrup();
			} else {
			    closeNotiGrup();
			}

			break;
		    case R.string.setting_string_ps_6_comment:
			NetworkManager.getInstance().reqSaveSetting(mDummyNetworkListener, 16, isOn, null);
			break;
		    case R.string.setting_string_ps_3_freind:
			NetworkManager.getInstance().reqSaveSetting(mDummyNetworkListener, 64, isOn, null);
			break;
		    case R.string.setting_string_ps_4_like:
			NetworkManager.getInstance().reqSaveSetting(mDummyNetworkListener, 128, isOn, null);
			break;
		    case R.string.setting_string_ps_5_master:
			NetworkManager.getInstance().reqSaveSetting(mDummyNetworkListener, 256, isOn, null);
			break;
		    // These system items exist only on the device, so they go to preferences and are not
		    // sent to the server.
		    case R.string.setting_string_sy_4_sandol_font:
			SharedPreferenceManager.getInstance().setUseFont(isOn);
			break;
		    case R.string.setting_string_sy_3_sound:
			SharedPreferenceManager.getInstance().setSoundOn(isOn);
			break;
		    case R.string.setting_string_sy_5_pic_filter:
			SharedPreferenceManager.getInstance().setPictureFilterOn(isOn);
			break;
		    case R.string.setting_string_sy_6_pic_save:
			SharedPreferenceManager.getInstance().setPictureSaveOn(isOn);
			break;
		    case R.string.setting_string_sy_7_media_picker:
			SharedPreferenceManager.getInstance().setEmbeddedImageBrowser(isOn);
			break;
		    }
		}
	    }
	};
    }
}
