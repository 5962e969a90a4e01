/*
 * Lets the user reorder, add, edit and delete the services of one object, which is identified by
 * the type and id extras and seeded from the service list extra. Rows are dragged in a
 * MovableListView whose drop callback reorders mServiceList. The header's right button and each
 * row's edit icon open NewServiceActivity, and its result either replaces the service with the
 * same id or is appended. The delete icon stores the row index in mCurrentFocusIndex and shows a
 * confirmation dialog; the entry is removed only after the server reports success. On finish, the
 * current order is sent as a sort request and the list is returned to the caller.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.ObjectService;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.MovableListView;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class ServiceEditActivity extends BaseActivity {
    public static final String EXTRA_OBJECT_TYPE = "ExtraType";
    public static final String EXTRA_OBJECT_ID = "ExtraId";
    public static final String EXTRA_SERVICE_LIST = "ExtraServiceList";

    private static final String TAG = ServiceEditActivity.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to recognise results from NewServiceActivity.
     */
    private static final int ACTIVITY_NEW_SERVICE = 0x01;

    /**
     * Id of the managed delete-confirmation dialog built in onCreateDialog.
     */
    private static final int DIALOG_DELETE = 0x01;

    private ServiceAdapter mAdapter;
    private int mId;
    private String mType;
    private ArrayList<ObjectService> mServiceList = new ArrayList<ObjectService>();
    private MovableListView mListView;
    /**
     * Index of the row whose delete button was pressed last. The dialog message, the delete
     * request and the success handler all read it, so it has to keep pointing at the same service
     * until the request completes.
     */
    private int mCurrentFocusIndex;
    /**
     * Non-null exactly while the empty page is attached to its container.
     */
    private ViewGroup mEmptyPage;

    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
        @Override
        public void onProgress(DataParser parser, int percentage) {
        }

        @Override
        public void onNetworkEvent(String action, int erroCode, DataParser data) {
            // Removes the entry only after the server confirms, using the index saved when the
            // delete button was pressed.
            if (action == "DeleteServiceSuccess") {
                hideIndicator();
                mServiceList.remove(mCurrentFocusIndex);
                mAdapter.notifyDataSetChanged();
                updateEmptyPage();
            } else if (action == "DeleteServiceFail") {
                hideIndicator();
                ToastManager.getInstance().show(R.string.service_editor_delete_fail, Toast.LENGTH_SHORT);
            }
        }
    };

    private MovableListView.DropListener mDropListener = new MovableListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Ignores drops past the last service. Otherwise the service is moved: with [A,B,C],
            // from 0 to 2 removes A and inserts it at 2, giving [B,C,A].
            if (!(to > mServiceList.size() - 1)) {
                ObjectService s = mServiceList.get(from);
                mServiceList.remove(from);
                mServiceList.add(to, s);
                mAdapter.notifyDataSetChanged();
            }

        }
    };

    private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {

        @Override
        public void onRightButtonClick(HeaderView headerView) {
            // A null service means a new one is created rather than an existing one edited.
            startServiceEditActivity(null);
        }

        @Override
        public void onLeftButtonClick(HeaderView headerView) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentData();

        // loadIntentData may already have called finish for missing extras; views are then not
        // built.
        if (!isFinishing()) {
            initView();
            updateEmptyPage();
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
        Intent intent = getIntent();
        mType = intent.getStringExtra(EXTRA_OBJECT_TYPE);
        // An id of 0 is the default and is treated as missing.
        mId = intent.getIntExtra(EXTRA_OBJECT_ID, 0);
        ArrayList<ObjectService> list = intent.getParcelableArrayListExtra(EXTRA_SERVICE_LIST);

        // finish does not stop this method, so a supplied list is still copied.
        if (mType == null || mId == 0) {
            finish();
        }

        if (list != null) {
            mServiceList.addAll(list);
        }
    }

    @Override
    protected void onDestroy() {
        NetworkManager.getInstance().cancelRequest(mNetworkListener);

        super.onDestroy();
    }

    private void initView() {
        setContentView(R.layout.service_edit_activity_layout);
        mListView = (MovableListView) findViewById(R.id.ListView);

        HeaderView header = (HeaderView) findViewById(R.id.Header);
        header.setOnButtonListener(mHeaderListener);

        mAdapter = new ServiceAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setDropListener(mDropListener);
    }

    private void updateEmptyPage() {
        // Switches between the empty page and the list. The empty page is created only once, while
        // the list is empty, and is discarded as soon as services exist again.
        FrameLayout fl = (FrameLayout) findViewById(R.id.EmptyPageContainer);

        if (mServiceList.size() == 0) {
            if (mEmptyPage == null) {
                mEmptyPage = (ViewGroup) ViewUtil.createEmptyPage(this, R.drawable.i_page_empty_service, 0, null, null);
                fl.addView(mEmptyPage);

                fl.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } else if (mEmptyPage != null) {
            fl.removeView(mEmptyPage);

            fl.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mEmptyPage = null;
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_DELETE:

            // The message names the service at mCurrentFocusIndex. Because the delete listener
            // removes the cached dialog before showing it, the dialog is rebuilt and the name is
            // current.
            dialog = new CustomAlertDialogBuilder(this, 1).setTitle(R.string.common_notice)
                    .setMessage(getString(R.string.service_editor_delete_service, mServiceList.get(mCurrentFocusIndex).mName))
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Drops the managed dialog so that the next delete builds a fresh one.
                            removeDialog(DIALOG_DELETE);

                            showIndicator();
                            // The indicator is hidden again by the network listener on success or
                            // failure.
                            NetworkManager.getInstance().reqDeleteService(mNetworkListener, mType, mId, mServiceList.get(mCurrentFocusIndex).mId,
                                    null);
                        }

                    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(DIALOG_DELETE);

                        }

                    }).create();
            return dialog;
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_NEW_SERVICE) {
            if (resultCode == RESULT_OK) {
                ObjectService service = data.getParcelableExtra("ExtraNewService");

                boolean update = false;
                int i = 0;
                // A returned service with a known id replaces the old entry at the same position;
                // the loop breaks right after modifying the list, so iteration does not resume.
                // With [A(1),B(2)] and a returned id 2, i is 1 and B is replaced in place.
                // Otherwise the service is appended.
                for (ObjectService s : mServiceList) {
                    if (s.mId == service.mId) {
                        update = true;
                        mServiceList.remove(s);
                        mServiceList.add(i, service);
                        break;
                    }

                    i++;
                }

                if (!update) {
                    mServiceList.add(service);
                }

                mAdapter.notifyDataSetChanged();
                updateEmptyPage();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // When at least one service remains, sends the ids as strings in the current order, so ids
        // 5 and 3 become ["5","3"]. No listener is given, so the response is not handled.
        if (mServiceList.size() != 0) {

            JSONArray serviceIds = new JSONArray();

            for (ObjectService s : mServiceList) {
                serviceIds.put(String.valueOf(s.mId));
            }

            // Object types send their id; any other type sends 0.
            if (BaseObject.isObjectType(mType)) {
                NetworkManager.getInstance().reqSortService(null, mId, serviceIds.toString(), null);
            } else {
                NetworkManager.getInstance().reqSortService(null, 0, serviceIds.toString(), null);
            }
        }

        Intent intent = new Intent();
        // The caller always gets RESULT_OK with the current list, even an empty one.
        intent.putParcelableArrayListExtra(EXTRA_SERVICE_LIST, mServiceList);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private void startServiceEditActivity(ObjectService s) {
        Intent intent = new Intent(this, NewServiceActivity.class);
        intent.putExtra("ExtraId", mId);
        intent.putExtra("ExtraType", mType);

        if (s == null) {
            // A new service's sequence is the current count, placing it after the existing ones.
            intent.putExtra("ExtraSequence", mServiceList.size());
        } else {
            intent.putExtra("ExtraSequence", s.mSequence);
            // An existing service is passed along with its own sequence, so NewServiceActivity can
            // edit it.
            intent.putExtra("ExtraOldService", s);
        }

        startActivityForResult(intent, ACTIVITY_NEW_SERVICE);
    }

    private class ServiceAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ServiceAdapter() {
            mInflater = LayoutInflater.from(ServiceEditActivity.this);
        }

        @Override
        public int getCount() {
            return mServiceList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read mServiceList directly, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.service_list_item_layout, parent, false);

                holder = new ViewHolder();

                holder.removeBtn = (ImageView) convertView.findViewById(R.id.RemoveBtn);
                // Listeners are attached once per inflated view; because views are recycled, the
                // position they act on comes from the tags refreshed on every bind.
                holder.removeBtn.setOnClickListener(mDeleteListener);
                holder.name = (TextView) convertView.findViewById(R.id.Name);
                holder.dragBtn = (ImageView) convertView.findViewById(R.id.DragIcon);
                holder.icon = (ImageView) convertView.findViewById(R.id.Icon);
                holder.editBtn = (ImageView) convertView.findViewById(R.id.EditIcon);
                holder.editBtn.setOnClickListener(mEditListener);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ObjectService info = mServiceList.get(position);
            // The tag carries the current position for the edit listener.
            holder.editBtn.setTag(position);
            holder.name.setText(info.mName);

            holder.removeBtn.setTag(position);
            holder.icon.setImageResource(R.id.Icon1);
            holder.icon.setImageResource(ActionType.getServiceIcon(info.mAction.mActionType));

            // Only editable services show a delete button; INVISIBLE keeps the row layout
            // unchanged.
            if (ActionType.isEditableService(info.mAction.mActionType)) {
                holder.removeBtn.setVisibility(View.VISIBLE);
            } else {
                holder.removeBtn.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        private View.OnClickListener mDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the Integer position set in getView.
                int index = (Integer) v.getTag();
                mCurrentFocusIndex = index;
                // Removing before showing makes onCreateDialog run again with the new index.
                removeDialog(DIALOG_DELETE);
                showDialog(DIALOG_DELETE);
            }
        };

        private View.OnClickListener mEditListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position tag is converted through its string form.
                ObjectService s = mServiceList.get(Integer.parseInt(v.getTag().toString()));

                // Non-editable services ignore the edit tap.
                if (ActionType.isEditableService(s.mAction.mActionType)) {
                    startServiceEditActivity(s);
                }
            }
        };

        class ViewHolder {
            ImageView icon;
            ImageView dragBtn;
            ImageView removeBtn;
            ImageView editBtn;
            TextView name;
        }
    }
}
