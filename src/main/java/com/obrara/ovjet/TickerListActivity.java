/*
 * Shows a popup list of ticker entries passed in through the launching intent, each row with an
 * icon, a title or object name, and a message. Icons load in two asynchronous stages: the activity
 * asks the shared image manager to download thumbnails, then on each completed download asks the
 * shared image decoder to scale the file, and on each completed decode stores the bitmap and
 * refreshes the list. The icon map, keyed by list position, is state shared by those callbacks and
 * the adapter. Tapping a row opens a web link for link notices or an object info screen for other
 * tickers.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.geo.GeoUtils;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.ImageManager;
import com.obrara.ovjet.Network.IndoorObject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.TickerInfo;
import com.obrara.ovjet.Utilities.ImageDecoder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers with both shared singletons in onCreate and unregisters in onDestroy, so download and
 * decode callbacks stop reaching it once it is destroyed.
 */
public class TickerListActivity extends Activity implements ImageManager.iImageManagerObserver, ImageDecoder.ImageDecoderListener {

    private static final String TAG                       = TickerListActivity.class.getSimpleName();

    private ViewGroup           mMainLayout               = null;
    private ListView            mTickerList               = null;
    private ArrayList<TickerInfo> mList                   = null;
    /**
     * Maps a ticker's list position to its decoded icon. A key holding null means the download
     * finished and decoding is pending, which stops the same position from being requested twice;
     * a position with no key shows a default icon.
     */
    private HashMap<Integer, Bitmap> mIconList            = new HashMap<Integer, Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ticker_list_view_layout);

        // When the system recreates this activity from saved state, the whole process is ended at
        // once instead of rebuilding the list.
        if(savedInstanceState != null) {
            System.exit(0);
        }

        if (Global.getScreenType() != 3) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }

        // Without the "TickerList" extra the activity finishes before any view, listener or
        // observer is set up.
        mList = (ArrayList<TickerInfo>) getIntent().getSerializableExtra("TickerList");

        if(mList == null) {
            finish();
            return;
        }
        mMainLayout = (ViewGroup) findViewById(R.id.MainPopupBg);
        mTickerList = (ListView) findViewById(R.id.TickerListView);
        mTickerList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_popup_ani));

        mCloseBtn = (Button) findViewById(R.id.Close);
        mCloseBtn.setOnClickListener(mButtonListener);

        mIdeaBtn = (Button)findViewById(R.id.IdeaBtn);
        mIdeaBtn.setOnClickListener(mButtonListener);

        // Both registrations happen before the download request below, so completions for these
        // downloads reach update and onDecoderState.
        ImageManager.getInstance().addObserver(this);
        ImageDecoder.getInstance().addListener(this);

        mTickerList.setAdapter(new TickerListAdapter(getApplicationContext()));

        reqDownloadIconList();

        // 볼륨키 설정
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The popup background is hidden while paused and shown again in onResume.
        mMainLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        ImageManager.getInstance().removeObserver(this);
        ImageDecoder.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Builds one batch request for every ticker that has a non-empty image URL and no icon map
     * entry yet. The index counts every ticker, so each request is tagged with its ticker's list
     * position; for example, URLs only at positions 0 and 2 give two requests tagged 0 and 2.
     * Nothing is sent when the batch is empty.
     */
    private void reqDownloadIconList() {

        ArrayList<ImageManager.ImageInfo> imageList = new ArrayList<ImageManager.ImageInfo>();
        int index = 0;

        for(TickerInfo info: mList) {

            if(!mIconList.containsKey(index) && info.mObjectImageUrl != null && info.mObjectImageUrl.length() != 0) {
                ImageManager.ImageInfo imgInfo = new ImageManager.ImageInfo();
                imgInfo._imageType = 4;
                imgInfo._thumbnail = true;
                imgInfo._imageName = info.mObjectImageUrl;
                // The managers are shared, so the class tag lets update and onDecoderState ignore
                // results that belong to other screens.
                imgInfo._class = this.getClass();
                imgInfo._param1 = index;

                imageList.add(imgInfo);
            }
            ++index;
        }

        if(imageList.size() != 0) {
            ImageManager.getInstance().ReqDownload(imageList);
        }
    }
    /**
     * For a completed download tagged with this class whose position has no entry yet, asks the
     * decoder to fit the downloaded file inside a square of thirty_dp, carrying the position in
     * mParam2. The null put right after the request marks the position pending, so a repeated
     * completion does not start a second decode.
     */
    @Override
    public void update(String status, ImageManager.ImageInfo info) {

        if (status == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE") {
            if(info._class == this.getClass() && !mIconList.containsKey(info._param1)) {
                int targetSize = (int)getResources().getDimension(R.dimen.thirty_dp);
                // image decoding 처리
                ImageDecoder.ImageDecodingInfo decodingInfo = new ImageDecoder.ImageDecodingInfo();
                decodingInfo.mClassName = this.getClass();
                decodingInfo.mFilePath = info._localPath;
                decodingInfo.mMaxHeight = targetSize;
                decodingInfo.mMaxWidth = targetSize;
                decodingInfo.mParam2 = info._param1;
                ImageDecoder.getInstance().reqImageDeconding(decodingInfo);
                mIconList.put(info._param1, null);
            }
        }
    }


    /**
     * For a completed decode tagged with this class, replaces the pending null with the result
     * only if the position is still in the map, then notifies the adapter so visible rows rebind
     * and pick up the icon.
     */
    @Override
    public void onDecoderState(String status, ImageDecoder.ImageDecodingInfo info) {
        if (status == "IMAGE_DECODING_COMPLETE") {
            if(info.mClassName == this.getClass() && mIconList.containsKey(info.mParam2)) {

                mIconList.remove(info.mParam2);
                mIconList.put(info.mParam2, info.mResult);

                if(mTickerList != null) {
                    ((TickerListAdapter)mTickerList.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Item and id are both just the position; each row reads the activity's ticker list and icon
     * map directly.
     */
    private class TickerListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public TickerListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // New rows get the shared click listener on the whole row and a holder with the trash
            // button hidden; recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.ticker_list_item, null);
                convertView.setOnClickListener(mButtonListener);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.TickerIcon);
                holder.owner = (TextView) convertView.findViewById(R.id.TickerOwnerName);
                holder.msg = (TextView) convertView.findViewById(R.id.TickerMsg);
                Button btn = (Button)convertView.findViewById(R.id.TrashBtn);
                btn.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TickerInfo info = mList.get(position);
            HerbObject object = null;
            boolean isDefault = true;

            // The downloaded icon is used only once decoding has finished and stored a non-null
            // bitmap; otherwise isDefault stays true and an icon is chosen from the type below.
            if (info.mObjectImageUrl != null && info.mObjectImageUrl.length() != 0 && mIconList.containsKey(position)) {
                Bitmap bitmap = mIconList.get(position);

                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                    isDefault = false;
                }
            }

            // Resolves the object used for the distance: the building of the indoor object for
            // type 2, the record with the same id for types 8, 4 and 3, and null for any other
            // type.
            if (info.mObjectType == 2) {
                IndoorObject io = NetDataManager.getInstance().GetIndoorObject(info.mObjectId);

                if (io != null) {
                    object = NetDataManager.getInstance().GetBuildingByID(io.getBuildingID());
                }
            }
            else if (info.mObjectType == 8) {
                object = NetDataManager.getInstance().getStatue(info.mObjectId);
            }
            else if (info.mObjectType == 4) {
                object = NetDataManager.getInstance().getHumanByID(info.mObjectId);
            }
            else if (info.mObjectType == 3) {
                object = NetDataManager.getInstance().getZone(info.mObjectId);
            }

            // A notice (ticker type 1) gets the notice icon whatever its object type; type 2 picks
            // its category image by mIconIndex, and type 4 picks the man icon for index 0 and the
            // woman icon otherwise.
            if (isDefault) {
                if (info.mTickerType == 1) {
                    holder.icon.setImageResource(R.drawable.notice);
                }
                else if (info.mObjectType == 2) {
                    holder.icon.setImageResource(Global.CATEGORY_TOU_IMAGE_ARRAY[info.mIconIndex]);
                }
                else if (info.mObjectType == 8) {
                    holder.icon.setImageResource(R.drawable.freeview_object_icon_statue_tou);
                }
                else if (info.mObjectType == 4) {
                    // 성별 구분 아이콘
                    if(info.mIconIndex == 0) {
                        holder.icon.setImageResource(R.drawable.freeview_object_icon_man_tou);
                    } else {
                        holder.icon.setImageResource(R.drawable.freeview_object_icon_woman_tou);
                    }
                }
                else if (info.mObjectType == 3) {
                    holder.icon.setImageResource(R.drawable.freeview_object_icon_zone);
                }
                else if (info.mObjectType == 5) {
                    holder.icon.setImageResource(R.drawable.sky_position_icon);
                }
            }

            String objectName = null;

            // The distance is added only when the object, its location and the user location are
            // all known; kilometres times 1000 are truncated to whole metres, so 0.2347 km becomes
            // "Name(234m)".
            if(object != null && object.getLocation() != null && UserStatus.getInstance().getUserLocation() != null) {
                int distanceInMeter = (int)(GeoUtils.distanceKm(object.getLocation(), UserStatus.getInstance().getUserLocation()) * 1000.0);
                objectName = String.format("%s(%dm)", info.mObjectName, distanceInMeter);
            }
            else {
                objectName = info.mObjectName;
            }

            // Notices show their title and let the message wrap; other tickers show the object
            // name with a one-line message.
            if(info.mTickerType == 1) {
                holder.owner.setText(info.mTitle);
                holder.msg.setSingleLine(false);
            }
            else {
                holder.owner.setText(objectName);
                holder.msg.setSingleLine(true);
            }

            holder.msg.setText(info.mMsg);

            // The click listener is shared and rows are recycled, so the holder carries the
            // current position for the click handler to find its ticker.
            holder.position = position;
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView owner;
            TextView msg;
            int position;
        }
    }

    /**
     * Returning false turns off the search key on this screen.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    /*
    ########################################################################################################################
    ####      Button Click Event
    ########################################################################################################################
    */

    private Button  mCloseBtn = null;
    private Button  mIdeaBtn = null;

    /**
     * Serves the close button, the idea button and every row; any view that is neither button is
     * taken as a row, and its holder tag gives the ticker.
     */
    private final View.OnClickListener mButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == mCloseBtn) {
                finish();
            }
            else if (v == mIdeaBtn) {
                // Master Object Activity로 이동한다.
                Intent intent = new Intent(getApplicationContext(), MasterObjectActivity.class);
                startActivity(intent);
            }
            else {

                TickerListAdapter.ViewHolder holder = (TickerListAdapter.ViewHolder)v.getTag();
                TickerInfo info = mList.get(holder.position);

                if(info.mTickerType == 1) {
                    if(info.mNoticeType == 2) {
                        String strLinkUrl;
                        if(info.mLink.contains("http://") || info.mLink.contains("https://")) {
                            strLinkUrl = info.mLink;
                        } else {
                            strLinkUrl = "http://" + info.mLink;
                        }

                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLinkUrl));
                        try {
                            startActivity(myIntent);
                        }
                        catch (ActivityNotFoundException e) {
                            SmartLog.getInstance().e(TAG, "????????????");
                        }
                    }
                }
                else {
                    // 고급객체 Info Activity.
                    Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
                    intent.putExtra("ObjectType", info.mObjectType);
                    intent.putExtra("ObjectID", info.mObjectId);
                    startActivity(intent);
                }
            }
        }
    };

}
