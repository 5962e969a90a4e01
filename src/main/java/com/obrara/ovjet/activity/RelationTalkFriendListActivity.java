/*
 * Shows a paged list of the current user's friends from reqUserFriendsWithoutTalkroom and returns
 * the tapped friend to the caller under "ExtraTarget" with RESULT_OK. onCreate builds the list
 * with a footer "more" button and sends the first request. On success, the network listener copies
 * the page from the shared parser into mInfos, advances mOffset, and shows or hides the footer
 * depending on whether a full page arrived. Tapping the footer requests the next page from the
 * current offset, and tapping a row finishes the activity with that entry.
 */
package com.obrara.ovjet.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.RelationObjectListParser;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;

public class RelationTalkFriendListActivity extends BaseActivity {
    public static final String EXTRA_FRD_IDS = "extraFrdIds";

    /**
     * Page size sent with every request; a response with fewer entries than this is taken as the
     * last page and collapses the footer.
     */
    private static final int REQ_ITEM_CNT = 40;

    /**
     * Handed to NetworkManager with each request; its mList is read in the success handler, so it
     * must not be replaced while a request is pending.
     */
    private RelationObjectListParser mParser = new RelationObjectListParser();
    private TextView mListMoreBtn;
    private ListView mListView;
    /**
     * Number of entries received so far, sent as the offset of the next request; after two full
     * pages it is 80.
     */
    private int mOffset = 0;
    /**
     * Accumulates every page received; row positions in the list are indexes into this list.
     */
    private ArrayList<ObjectBriefInfo> mInfos = new ArrayList<ObjectBriefInfo>();
    private ListItemAdapter mAdapter;

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        // Forces the translucent, no-title style on top of whatever theme the activity was given.
        theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidgets();
        reqFriendListData();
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

    private void initWidgets() {
        setContentView(R.layout.relation_talk_friend_list_activity_layout);

        // The footer must be added before setAdapter on Android versions before 4.4, so it is
        // created and attached first.
        mListMoreBtn = ViewUtil.createListMoreButton(this, null);
        mListView = (ListView) findViewById(R.id.ListView);
        mListView.addFooterView(mListMoreBtn);
        // Starts collapsed because it is not yet known whether more than one page exists.
        hideMoreRequestBtn();
        mAdapter = new ListItemAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemCliclListner);
    }

    /**
     * Collapses the footer to 1 px instead of removing it, so it stays in the list at position
     * mInfos.size(), where the click listener expects it.
     */
    private void hideMoreRequestBtn() {
        if (mListMoreBtn != null) {
            mListMoreBtn.setText("");
            mListMoreBtn.getLayoutParams().height = 1;
            mListMoreBtn.requestLayout();
        }
    }

    private void showMoreRequestBtn() {
        if (mListMoreBtn != null) {
            mListMoreBtn.setText(R.string.common_more);
            // 60 dp converted to pixels; at density 2.0 the footer becomes 120 px tall.
            mListMoreBtn.getLayoutParams().height = (int) (60.0f * getResources().getDisplayMetrics().density);
            mListMoreBtn.requestLayout();
        }
    }

    private void reqFriendListData() {
        // Cleared so that the success handler copies only the entries of this response, not those
        // of the previous page.
        mParser.mList.clear();
        NetworkManager.getInstance().reqUserFriendsWithoutTalkroom(mNetworkListener, UserInfo.getInstance().getUserId(), mOffset, REQ_ITEM_CNT, mParser);
        showIndicator();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request so the listener is not called after the activity is gone.
        NetworkManager.getInstance().cancelRequest(mNetworkListener);
        super.onDestroy();
    }

    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
        @Override
        public void onProgress(DataParser parser, int percentage) {
        }

        @Override
        public void onNetworkEvent(String action, int errCode, DataParser data) {
            if (action == "GetUserRelationObjSuccess") {
                hideIndicator();
                // Each copied entry advances the offset by one; a full page of 40 moves it from 0
                // to 40.
                for (ObjectBriefInfo info : mParser.mList) {
                    mInfos.add(info);
                    mOffset++;
                }
                if (mParser.mList.size() < REQ_ITEM_CNT) {
                    hideMoreRequestBtn();
                } else {
                    showMoreRequestBtn();
                }
                mAdapter.notifyDataSetChanged();
            } else if (action == "GetUserRelationObjFail") {
                hideIndicator();
            }
        }
    };

    private AdapterView.OnItemClickListener mItemCliclListner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (mInfos != null) {
                int size = mInfos.size();
                // The footer comes after all adapter rows, so its position equals the row count; a
                // tap there loads the next page even while the footer is collapsed.
                if (position == size) {
                    reqFriendListData();
                } else {
                    Intent data = new Intent();
                    // The caller receives the chosen entry as a Parcelable extra; the activity
                    // closes immediately after.
                    data.putExtra("ExtraTarget", (Parcelable) mInfos.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    };

    private class ListItemAdapter extends BaseAdapter {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            // Counts only the friend rows; the ListView adds the footer on top of this.
            return mInfos != null ? mInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mInfos != null ? mInfos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used by this screen, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.like_menu_list_item, null);

                holder = new ViewHolder();
                holder.icon = (ProfileImageView) convertView.findViewById(R.id.Icon);
                holder.title = (TextView) convertView.findViewById(R.id.Title);
                holder.arrow = convertView.findViewById(R.id.Arrow);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ObjectBriefInfo info = (ObjectBriefInfo) getItem(position);
            if (info != null) {
                holder.icon.setImageUrl(info.getDefaultImageIndex(), info.mImage);
                holder.title.setText(info.getVisualName());
                holder.arrow.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    static class ViewHolder {
        ProfileImageView icon;
        TextView title;
        View arrow;
    }
}
