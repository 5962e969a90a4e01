/*
 * Feeds a slider of BaseObject entries to an AdapterView, turning each entry into a card. A
 * TaginObject becomes a text note with a name, content and date; any other object becomes a
 * summary with a tag, a name and up to four related-object thumbnails. The list is passed in by
 * reference through setData and is read on every getCount and getView call. Taps on a row and on
 * its close icon go to the single registered listener. Each row's child views are looked up once,
 * when the row is inflated, and cached in a ViewHolder kept in the row's tag.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.TaginObject;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.widget.ProfileImageView;

import java.util.ArrayList;

public class ObjectSelectionSliderAdapter extends BaseAdapter
{

    /**
     * Callbacks fired by the row click listeners; neither method receives the row position.
     */
    public static interface ObjectSelectionSliderAdapterListener

    {

        /**
         * Fired when a row is tapped anywhere other than its close icon, which has its own
         * listener.
         */
        public void onItemSelected();

        /**
         * 슬라이더 Show/Hide
         */
        public void onHideSlider();
    }

    public static String TAG = ObjectSelectionSliderAdapter.class.getSimpleName();

    private ArrayList<BaseObject> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private ObjectSelectionSliderAdapterListener mListener;

    public ObjectSelectionSliderAdapter(Context con)
    {

        mContext = con;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the caller's list by reference and does not call notifyDataSetChanged, so a visible
     * slider only redraws after the caller notifies it.
     */
    public void setData(ArrayList<BaseObject> list)
    {

        SmartLog.getInstance().d(TAG, "setData()");
        mList = list;
    }

    public void setListener(ObjectSelectionSliderAdapterListener Listener)
    {

        mListener = Listener;
    }

    @Override
    public int getCount()
    {

        SmartLog.getInstance().d(TAG, "getCount()");
        // A null list counts as empty, so the slider can be attached before setData is called.
        return mList != null ? mList.size() : 0;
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

        ViewHolder holder = null;
        if (convertView == null)
        {
            // Inflated against the parent with attachToRoot false, so the parent's layout params
            // apply while the AdapterView still adds the row itself.
            convertView = mInflater.inflate(R.layout.ar_slider_item_layout, parent, false);

            holder = new ViewHolder();
            View tile = convertView.findViewById(R.id.Tile);

            // The newspaper bitmap is set to repeat horizontally, so the tile strip fills its
            // width with the pattern.
            final BitmapDrawable t = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.news_paper);
            t.setTileModeX(Shader.TileMode.REPEAT);
            tile.setBackgroundDrawable(t);

            holder.objInfo = convertView.findViewById(R.id.ObjectInfo);
            holder.count = (TextView) convertView.findViewById(R.id.Count);
            holder.tag = (TextView) convertView.findViewById(R.id.Tag);
            holder.name = (TextView) convertView.findViewById(R.id.Name);
            holder.close = (ImageView) convertView.findViewById(R.id.Close);
            holder.first = (ProfileImageView) convertView.findViewById(R.id.First);
            holder.second = (ProfileImageView) convertView.findViewById(R.id.Second);
            holder.third = (ProfileImageView) convertView.findViewById(R.id.Third);
            holder.fourth = (ProfileImageView) convertView.findViewById(R.id.Fourth);
            holder.taginInfo = convertView.findViewById(R.id.TaginInfo);
            holder.name2 = (TextView) convertView.findViewById(R.id.Name2);
            holder.count2 = (TextView) convertView.findViewById(R.id.Count2);
            holder.content = (TextView) convertView.findViewById(R.id.Content);
            holder.date = (TextView) convertView.findViewById(R.id.Date);

            // Listeners are attached once per inflated row and read nothing position-specific, so
            // they still apply when the row is recycled for another entry.
            holder.close.setOnClickListener(mCloseListener);
            convertView.setOnClickListener(mClickListener);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the visibility of both panels, so a recycled row that last showed the
        // other kind of entry switches correctly.
        BaseObject obj = mList.get(position);
        if (obj instanceof TaginObject)
        {
            holder.taginInfo.setVisibility(View.VISIBLE);
            holder.objInfo.setVisibility(View.GONE);
            TaginObject tagin = (TaginObject) obj;
            holder.name2.setText(String.format("[ %s ]", tagin.mName));
            // The counter is one-based: position 2 in a five-entry list shows "3/5".
            holder.count2.setText(String.format("%d/%d", position + 1, mList.size()));
            holder.content.setText(tagin.mContent);
            holder.date.setText(DateUtil.getDateString(tagin.mCreateTime));
            holder.index = position;
        }
        else
        {
            holder.taginInfo.setVisibility(View.GONE);
            holder.objInfo.setVisibility(View.VISIBLE);
            // index
            holder.count.setText(String.format("%d/%d", position + 1, mList.size()));
            // title
            holder.tag.setText(obj.getTagName());
            // content
            holder.name.setText(obj.getVisualName());
            // index
            holder.index = position;

            // Slot i uses holder.first to holder.fourth and placeholders emptybox1 to emptybox4.
            // With two related objects, slots 0 and 1 show their image and name, and slots 2 and 3
            // fall back to emptybox3 and emptybox4.
            for (int i = 0; i < 4; i++)
            {
                ProfileImageView v;
                int rid;
                if (i == 0)
                {
                    v = holder.first;
                    rid = R.drawable.emptybox1;
                }
                else if (i == 1)
                {
                    v = holder.second;
                    rid = R.drawable.emptybox2;
                }
                else if (i == 2)
                {
                    v = holder.third;
                    rid = R.drawable.emptybox3;
                }
                else
                {
                    v = holder.fourth;
                    rid = R.drawable.emptybox4;
                }

                ObjectBriefInfo info = null;
                // A null relation list, or one with i or fewer entries, leaves info null, so the
                // slot gets its placeholder instead of throwing.
                if (obj.mRelationObjects != null && obj.mRelationObjects.size() > i)
                {
                    info = obj.mRelationObjects.get(i);
                }

                if (info != null)
                {
                    // image
                    v.setImageUrl(info.getDefaultImageIndex(), info.getImageUrl());

                    v.setText(info.getVisualName());
                }
                else
                {
                    v.setImage(rid);
                }
            }
        }
        return convertView;
    }

    /**
     * Shared by the close icon of every row; it only asks the host to hide the slider and does
     * nothing when no listener is set.
     */
    private View.OnClickListener mCloseListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            if (mListener != null)
            {
                mListener.onHideSlider();
            }
        }
    };

    /**
     * Shared by every row; it forwards the tap to onItemSelected when a listener is registered.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            ViewHolder holder = (ViewHolder) v.getTag();

            if (mListener != null)
            {
                mListener.onItemSelected();
            }
        }
    };

    /**
     * Cached child views of one row. objInfo and taginInfo are the two alternative panels, and
     * index is set to the bound position on every getView.
     */
    private class ViewHolder
    {

        ProfileImageView first;
        ProfileImageView second;
        ProfileImageView third;
        ProfileImageView fourth;
        TextView tag;
        TextView name;
        TextView count;
        ImageView close;
        View objInfo;
        TextView count2;
        TextView date;
        TextView name2;
        TextView content;
        View taginInfo;

        int index;
    }
}
