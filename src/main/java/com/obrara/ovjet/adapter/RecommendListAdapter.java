/*
 * Shows a list of recommended places or stars by converting each BaseObject into its
 * ObjectBriefInfo and binding that summary to a recycled row. The two setData overloads treat the
 * held list differently. The one taking a type clears the list and switches the display mode; the
 * one without a type appends and keeps the current mode. Both notify the AdapterView afterwards.
 * getView then fills the address, category and distance lines according to mType.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.BaseObject;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.util.PlaceUtil;
import com.obrara.ovjet.widget.ProfileImageView;

import java.util.ArrayList;

public class RecommendListAdapter extends BaseAdapter
{
    /**
     * Display modes for mType; any value other than TYPE_RECOMMEND_PLACE is drawn with the star
     * layout.
     */
    public static final int TYPE_RECOMMEND_PLACE = 0;
    public static final int TYPE_RECOMMEND_STAR = 1;
    public static final String TAG = RecommendListAdapter.class.getSimpleName();

    /**
     * Starts empty and is only ever cleared or appended to, never reassigned, so it is never null.
     */
    private ArrayList<ObjectBriefInfo> mList = new ArrayList<ObjectBriefInfo>();
    private LayoutInflater mInflater;
    private int mType = TYPE_RECOMMEND_PLACE;

    public RecommendListAdapter(Context con)
    {

        mInflater = LayoutInflater.from(con);
    }

    /**
     * Replaces the contents and sets the mode. A null or empty list leaves the adapter empty.
     */
    public void setData(ArrayList<BaseObject> list, int type)
    {
        mType = type;
        convertBriefInfo(list, false);
        notifyDataSetChanged();
    }

    /**
     * Appends to the current contents without changing mType. Called before the typed overload, it
     * keeps the default place mode.
     */
    public void setData(ArrayList<BaseObject> list)
    {
        convertBriefInfo(list, true);
        notifyDataSetChanged();
    }

    /**
     * With isAdd false the list is cleared first. Each BaseObject then adds exactly one brief
     * info, in source order, so row positions follow the order of every appended list.
     */
    private void convertBriefInfo(final ArrayList<BaseObject> list, boolean isAdd)
    {
        if (!isAdd)
        {
            mList.clear();
        }
        if (list != null && list.size() > 0)
        {
            for (BaseObject bo : list)
            {
                mList.add(bo.getBriefInfo());
            }
        }
    }

    @Override
    public int getCount()
    {
        return (mList != null && mList.size() > 0) ? mList.size() : 0;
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

            // Child views are found once, at inflation, and cached in a ViewHolder stored as the
            // row's tag.
            convertView = mInflater.inflate(R.layout.recommend_list_item_layout, parent, false);

            holder = new ViewHolder();
            holder.image = (ProfileImageView) convertView.findViewById(R.id.ImgView);
            holder.titleText = (TextView) convertView.findViewById(R.id.TitleText);
            holder.distanceText = (TextView) convertView.findViewById(R.id.DistanceText);
            holder.crownIcon = (ImageView) convertView.findViewById(R.id.CrownIcon);
            holder.eventIcon = (ImageView) convertView.findViewById(R.id.EventIcon);
            holder.address = (TextView) convertView.findViewById(R.id.AddressText);
            holder.category = (TextView) convertView.findViewById(R.id.CategoryText);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null)
        {
            ObjectBriefInfo info = mList.get(position);
            holder.titleText.setText(info.getVisualName());
            holder.image.setImageUrl(info.getDefaultImageIndex(), info.getImageUrl());
            // The object's id is kept on the holder next to the row's views.
            holder.objId = info.getId();

            // Both branches set the visibility of the event, crown and distance views, so a
            // recycled row never keeps icons from a previous entry.
            if (mType == TYPE_RECOMMEND_PLACE)
            {
                holder.address.setText(info.getFullAddress());
                if (info.mEvents != null && info.mEvents.size() > 0)
                {
                    holder.eventIcon.setImageResource(R.drawable.i_icon_event_ribbon);
                    holder.eventIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.eventIcon.setVisibility(View.GONE);
                }
                // An empty campaign id is treated like a null one, so the crown shows only for a
                // non-empty id.
                if (info.mCampaignId != null && info.mCampaignId.length() > 0)
                {
                    holder.crownIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.crownIcon.setVisibility(View.GONE);
                }
                // A non-empty category is prefixed with a vertical-bar separator; otherwise a
                // fixed placeholder text is shown.
                if (info.mCategory != null && info.mCategory.length() > 0)
                {
                    holder.category.setText("| " + info.mCategory);
                }
                else
                {
                    holder.category.setText("카테고리 정보 없음");
                }

                // Positive distances are formatted as given, zero is formatted as if it were 1,
                // and negative values hide the line. For example, -1 hides it, while 0 shows the
                // same text as 1.
                if (info.mDistance > 0)
                {
                    holder.distanceText.setText(PlaceUtil.makeDistanceStr(info.mDistance));
                    holder.distanceText.setVisibility(View.VISIBLE);
                }
                else if (info.mDistance == 0)
                {
                    holder.distanceText.setText(PlaceUtil.makeDistanceStr(1));
                    holder.distanceText.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.distanceText.setVisibility(View.GONE);
                }
            }
            else
            {
                // Star rows use the address line for the optional tag title, a space, then the
                // name followed by 에서. Tag title "A" and name "B" give "A B에서"; without a tag
                // title only "B에서" appears.
                StringBuffer sb = new StringBuffer();
                if (info.mTagTitle != null && info.mTagTitle.length() > 0)
                {
                    sb.append(info.mTagTitle).append(" ");
                }
                sb.append(info.mName).append("에서");
                holder.address.setText(sb);
                if (info.mEvents != null && info.mEvents.size() > 0)
                {
                    holder.eventIcon.setImageResource(R.drawable.i_icon_event_ribbon);
                    holder.eventIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.eventIcon.setVisibility(View.GONE);
                }
                if (info.mCampaignId != null && info.mCampaignId.length() > 0)
                {
                    holder.crownIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.crownIcon.setVisibility(View.GONE);
                }
                // Star rows always show this fixed category label and never a distance.
                holder.category.setText("| 별");
                holder.distanceText.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    private View.OnClickListener mCloseListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
        }
    };

    private View.OnClickListener mItemClickListner = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            ViewHolder holder = (ViewHolder) v.getTag();
        }
    };

    /**
     * Stored as each row's tag; objId is public so code holding the row view can read it back from
     * the tag.
     */
    public class ViewHolder
    {
        ProfileImageView image;
        TextView titleText;
        TextView distanceText;
        ImageView crownIcon;
        ImageView eventIcon;
        TextView address;
        TextView category;
        public int index;
        public String objId;
    }

}
