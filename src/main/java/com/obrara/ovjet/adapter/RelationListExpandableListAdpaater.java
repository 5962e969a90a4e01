/*
 * Backs an expandable relation list in which each group is a RelationListTitle header and each
 * child is a RelationListItem row. Depending on childType, a child row shows one ranked entry with
 * an icon, two entries side by side, one plain entry, or a "more" button. Both lists are supplied
 * together through setData and indexed in parallel. Group and child rows share one ViewHolder
 * class, each filling only its own fields. The id or group type that each clickable view needs is
 * stored on that view as an Integer tag, and taps read it back to call onItemClick or
 * onMoreBtnClick on the registered listener.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ovjet.R;
import com.obrara.ovjet.activity.RelationListActivity;
import com.obrara.ovjet.activity.RelationListActivity.RelationListItem;
import com.obrara.ovjet.activity.RelationListActivity.RelationListTitle;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.ProfileImageView;

import java.util.ArrayList;

public class RelationListExpandableListAdpaater extends BaseExpandableListAdapter
{

    /**
     * Compared with RelationListItem.childType in getChildView. Any type other than MORE, ICON or
     * TWIN, NONE included, goes to the plain single-entry branch.
     */
    public static int CHILD_TYPE_NONE = 0;
    public static int CHILD_TYPE_ICON = 1;
    public static int CHILD_TYPE_TWIN = 3;
    public static int CHILD_TYPE_MORE = 4;

    /**
     * Parallel lists: mChildList.get(i) holds the rows of group mGroupList.get(i).
     */
    private ArrayList<RelationListTitle> mGroupList = null;
    private ArrayList<ArrayList<RelationListItem>> mChildList = null;
    private LayoutInflater mInflater = null;
    private Context mContext;

    /**
     * Holder of the row currently being bound. Each getChildView and getGroupView call replaces
     * it, with the row's tag or a new instance, so its value between calls says nothing about any
     * particular row.
     */
    private ViewHolder viewHolder = null;
    private ListItemClickListener mListItemClickListener;

    /**
     * Receives taps on child entries and on more buttons.
     */
    public interface ListItemClickListener
    {
        /**
         * id is the Integer tag of the tapped left or right entry, and isUser says whether the
         * user or the object listener fired.
         */
        void onItemClick(int id, boolean isUser);

        /**
         * Receives the groupType of the group whose more button was tapped, not the group's
         * position.
         */
        void onMoreBtnClick(int group);
    }

    public RelationListExpandableListAdpaater(Context the_Context)
    {

        mContext = the_Context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Both lists are stored by reference and the view is refreshed at once.
     */
    public void setData(ArrayList<RelationListTitle> grouplist, ArrayList<ArrayList<RelationListItem>> childlist)
    {

        mGroupList = grouplist;
        mChildList = childlist;

        notifyDataSetChanged();
    }

    @Override
    public RelationListItem getChild(int groupPosition, int childPosition)
    {
        return null;
    }

    /**
     * A child's id is its position within its group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {

        // The item is read before any inflation because a newly inflated row's click listeners
        // depend on its isUser flag.
        RelationListItem tempChild;

        // 해당하는 그룹의 아이템들을 가져온다
        tempChild = mChildList.get(groupPosition).get(childPosition);

        if (convertView == null)
        {

            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.relation_list_child_item_layout, null);
            viewHolder.childLeftIcon = (ImageView) convertView.findViewById(R.id.Icon);
            viewHolder.childProImg1 = (ProfileImageView) convertView.findViewById(R.id.ProfileImg1);
            viewHolder.childProImg2 = (ProfileImageView) convertView.findViewById(R.id.ProfileImg2);
            viewHolder.childName1 = (TextView) convertView.findViewById(R.id.Name1);
            viewHolder.childName2 = (TextView) convertView.findViewById(R.id.Name2);
            viewHolder.waterMarkImg = (ImageView) convertView.findViewById(R.id.WaterMarkImg);
            viewHolder.leftItemLayout = (ViewGroup) convertView.findViewById(R.id.LeftItemLayout);
            viewHolder.rightItemLayout = (ViewGroup) convertView.findViewById(R.id.RightItemLayout);
            viewHolder.itemLayout = (ViewGroup) convertView.findViewById(R.id.ItemLayout);

            viewHolder.moreBtn = (TextView) convertView.findViewById(R.id.MoreBtn);
            // The more button's listener is attached once; the group type it reports comes from
            // the tag set on each bind.
            viewHolder.moreBtn.setOnClickListener(mMoreClickListener);

            if (tempChild.isUser)
            {
                viewHolder.leftItemLayout.setOnClickListener(mUserClickListener);
                viewHolder.rightItemLayout.setOnClickListener(mUserClickListener);
            }
            else
            {
                viewHolder.leftItemLayout.setOnClickListener(mObjClickListener);
                viewHolder.rightItemLayout.setOnClickListener(mObjClickListener);
            }

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // Tags and listeners are reapplied on every bind, not only at inflation, so a recycled row
        // reports the current child's ids and uses the right user or object callback. The left
        // entry carries objId and the right entry objId2.
        viewHolder.leftItemLayout.setTag(Integer.valueOf(tempChild.objId));
        viewHolder.rightItemLayout.setTag(Integer.valueOf(tempChild.objId2));
        viewHolder.leftItemLayout.setOnClickListener(tempChild.isUser ? mUserClickListener : mObjClickListener);
        viewHolder.rightItemLayout.setOnClickListener(tempChild.isUser ? mUserClickListener : mObjClickListener);
        // The more button carries its group's groupType so mMoreClickListener can report which
        // group it belongs to.
        viewHolder.moreBtn.setTag(Integer.valueOf(mGroupList.get(groupPosition).groupType));

        // A more row hides the whole item layout and shows only the button; every other branch
        // restores the item layout through hideMoreBtn.
        if (tempChild.childType == CHILD_TYPE_MORE)
        {

            showMoreBtn(viewHolder);

            // 좌측이 ICON일때
        }
        else if (tempChild.childType == CHILD_TYPE_ICON)
        {

            hideMoreBtn(viewHolder);

            viewHolder.childLeftIcon.setVisibility(View.VISIBLE);

            // A zero iconResId skips setting the icon image.
            if (tempChild.iconResId != 0)
            {
                viewHolder.childLeftIcon.setImageResource(tempChild.iconResId);
            }
            viewHolder.rightItemLayout.setVisibility(View.GONE);

            // 가장 첫번째 아이템일때만, 톱워터마크가 붙는다.
            if (childPosition == 0)
            {

                // Only the first child of a group can get a watermark: the crown icon selects the
                // owner watermark and the first-place icon selects the top watermark. For example,
                // the crown at child 0 shows i_watermark_owner, while the same icon at child 1
                // shows none.
                if (tempChild.iconResId == R.drawable.i_ranking_crown)
                {
                    viewHolder.waterMarkImg.setVisibility(View.VISIBLE);
                    viewHolder.waterMarkImg.setImageResource(R.drawable.i_watermark_owner);
                }
                else if (tempChild.iconResId == R.drawable.i_ranking_num_1st)
                {
                    viewHolder.waterMarkImg.setVisibility(View.VISIBLE);
                    viewHolder.waterMarkImg.setImageResource(R.drawable.i_watermark_top);
                }
                else
                {
                    viewHolder.waterMarkImg.setVisibility(View.GONE);
                }
            }
            else
            {
                viewHolder.waterMarkImg.setVisibility(View.GONE);
            }

            viewHolder.childName1.setText(tempChild.objName);
            viewHolder.childProImg1.setImageUrl(tempChild.defaultImgType, tempChild.objImgUrl);
        }
        else if (tempChild.childType == CHILD_TYPE_TWIN)
        {

            hideMoreBtn(viewHolder);
            viewHolder.itemLayout.setVisibility(View.VISIBLE);

            viewHolder.childLeftIcon.setVisibility(View.GONE);
            viewHolder.rightItemLayout.setVisibility(View.VISIBLE);
            viewHolder.waterMarkImg.setVisibility(View.GONE);

            viewHolder.childName1.setText(tempChild.objName);
            viewHolder.childName2.setText(tempChild.objName2);

            viewHolder.childProImg1.setImageUrl(tempChild.defaultImgType, tempChild.objImgUrl);
            viewHolder.childProImg2.setImageUrl(tempChild.defaultImgType2, tempChild.objImgUrl2);

            // The second profile image is hidden when objName2 is null, which is how a twin row
            // with a single entry is drawn.
            viewHolder.childProImg1.setVisibility(View.VISIBLE);
            if (tempChild.objName2 != null)
            {
                viewHolder.childProImg2.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.childProImg2.setVisibility(View.GONE);
            }
        }
        else
        {

            // Plain single-entry row, used for CHILD_TYPE_NONE and any unmatched type.
            hideMoreBtn(viewHolder);
            viewHolder.itemLayout.setVisibility(View.VISIBLE);

            viewHolder.childLeftIcon.setVisibility(View.GONE);
            viewHolder.rightItemLayout.setVisibility(View.GONE);
            viewHolder.waterMarkImg.setVisibility(View.GONE);

            viewHolder.childName1.setText(tempChild.objName);
            viewHolder.childProImg1.setImageUrl(tempChild.defaultImgType, tempChild.objImgUrl);
        }

        return convertView;
    }

    /**
     * showMoreBtn and hideMoreBtn set itemLayout and moreBtn to opposite visibility, so a child
     * row shows either its entries or the button, never both.
     */
    private void showMoreBtn(ViewHolder holder)
    {
        holder.itemLayout.setVisibility(View.GONE);
        holder.moreBtn.setVisibility(View.VISIBLE);
    }

    private void hideMoreBtn(ViewHolder holder)
    {
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.moreBtn.setVisibility(View.GONE);
    }

    // Child 클릭 리스너
    private View.OnClickListener mObjClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {

            // Relies on the Integer tag set from objId or objId2 in getChildView.
            Integer id = ((Integer) v.getTag()).intValue();

            if (mListItemClickListener != null)
            {
                mListItemClickListener.onItemClick(id, false);
            }
        }
    };

    // Child 클릭 리스너
    private View.OnClickListener mUserClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // Same tag rule as the object listener; only the isUser flag passed on differs.
            Integer id = ((Integer) v.getTag()).intValue();

            if (mListItemClickListener != null)
            {
                mListItemClickListener.onItemClick(id, true);
            }
        }
    };

    // More Button 클릭 리스너
    private View.OnClickListener mMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // The tag is the group type set in getChildView. With no listener registered, the type
            // is shown as a toast instead, so a group type of 2 shows "2".
            Integer GruopType = ((Integer) v.getTag()).intValue();

            if (mListItemClickListener != null)
            {
                mListItemClickListener.onMoreBtnClick(GruopType.intValue());
            }
            else
            {
                ToastManager.getInstance().show(GruopType.toString(), Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public int getChildrenCount(int groupPosition)
    {
        int size = 0;
        // A null child list, or a group index past its end, counts as zero children instead of
        // throwing; with two child lists, group 3 reports 0.
        if (mChildList != null && mChildList.size() > groupPosition)
            size = mChildList.get(groupPosition).size();
        return size;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1)
    {
        return true;
    }

    @Override
    public Object getGroup(int groupPosition)
    {

        return null;
    }

    @Override
    public int getGroupCount()
    {
        // A null group list counts as empty, so the list can be attached before setData.
        return mGroupList != null ? mGroupList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {

            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.relation_list_group_item_layout, parent, false);

            viewHolder.groupName = (TextView) convertView.findViewById(R.id.GroupTitleText);
            viewHolder.groupDec = (TextView) convertView.findViewById(R.id.GroupDecText);
            viewHolder.groupArrowIcon = (ImageView) convertView.findViewById(R.id.Icon);
            viewHolder.groupBG = (ViewGroup) convertView.findViewById(R.id.GroupBG);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 단순 유저 그룹은 그룹 배경을 숨김
        if (RelationListActivity.G_TYPE_SIMPLE_USERS == mGroupList.get(groupPosition).groupType)
        {

            // Simple-user groups hide the GroupBG view; the title and count are still set below
            // for every group.
            viewHolder.groupBG.setVisibility(View.GONE);
        }
        // 나머지 Case
        else
        {

            viewHolder.groupBG.setVisibility(View.VISIBLE);

            // Group이 확장 되어 있을 때
            if (isExpanded)
            {
                // Expanded headers get the expanded colour, an up arrow and the detail background,
                // and collapsed ones the other colour, a down arrow and the list-item background.
                // Both styles are reapplied on every bind because header views are recycled.
                viewHolder.groupName.setTextColor(mContext.getResources().getColor(R.color.group_expanded_color));
                viewHolder.groupDec.setTextColor(mContext.getResources().getColor(R.color.group_expanded_color));
                viewHolder.groupArrowIcon.setImageResource(R.drawable.i_icon_ranking_list_arrow_up);
                viewHolder.groupBG.setBackgroundResource(R.drawable.i_bg_obj_more_detail);

                // 닫혀 있을 때
            }
            else
            {
                viewHolder.groupName.setTextColor(mContext.getResources().getColor(R.color.group_notexpanded_color));
                viewHolder.groupDec.setTextColor(mContext.getResources().getColor(R.color.group_notexpanded_color));
                viewHolder.groupArrowIcon.setImageResource(R.drawable.i_icon_ranking_list_arrow_down);
                viewHolder.groupBG.setBackgroundResource(R.drawable.i_bg_follower_ranking_list_item);
            }
        }

        viewHolder.groupName.setText(mGroupList.get(groupPosition).title);

        // A realCount of -1 hides the count with INVISIBLE rather than GONE, so the header keeps
        // its layout space; any other value, 0 included, is shown as text.
        if (mGroupList.get(groupPosition).realCount != -1)
        {
            viewHolder.groupDec.setText(String.valueOf(mGroupList.get(groupPosition).realCount));
            viewHolder.groupDec.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.groupDec.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        // Reports ids as stable; group and child ids are their positions.
        return true;
    }

    /**
     * Without a listener, entry taps do nothing and more-button taps show a toast.
     */
    public void setListItemClickListener(ListItemClickListener l)
    {
        mListItemClickListener = l;
    }

    class SelItemInfo
    {
        public int id;
        public boolean isUser;

        public SelItemInfo(int id, boolean isUser)
        {
        }
    }

    /**
     * Shared by group and child rows. A group row fills only the four group fields and a child row
     * only the child fields, so a holder is only read by the kind of row that created it.
     */
    class ViewHolder
    {
        // group View
        public TextView groupName;
        public TextView groupDec;
        public ImageView groupArrowIcon;
        public ViewGroup groupBG;

        // child View
        public ImageView childLeftIcon;
        public ProfileImageView childProImg1;
        public ProfileImageView childProImg2;
        public TextView childName1;
        public TextView childName2;
        public ImageView waterMarkImg;
        public ViewGroup leftItemLayout;
        public ViewGroup rightItemLayout;
        public ViewGroup itemLayout;
        public TextView moreBtn;
    }

}
