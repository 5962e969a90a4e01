/*
 * Shows a list of ObjectService entries as single text rows, each displaying the entry's mName.
 * setData copies the given list into the adapter's own list and notifies the view. getView then
 * reads rows from that copy by position, reusing inflated rows through a ViewHolder kept as each
 * row's tag.
 */
package com.obrara.ovjet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ObjectService;

import java.util.ArrayList;

public class SimpleListViewAdapter extends BaseAdapter {
    private ArrayList<ObjectService> mSrc;
    private Context mContext;
    private LayoutInflater mInflater;

    public class ViewHolder{
        TextView text;
    }

    public SimpleListViewAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the elements of src into the adapter's own list instead of keeping the caller's
     * reference, so later changes to src don't appear here. A non-empty list replaces the
     * contents, an empty list clears them, and null leaves the current contents as they are; the
     * view is notified in every case.
     */
    public void setData(ArrayList<ObjectService> src){
        
        if(src != null && src.size() > 0){
            if(mSrc == null)
                mSrc = new ArrayList<ObjectService>();
            
            if(mSrc.size() > 0)
                mSrc.clear();
            mSrc.addAll(src);
        }
        
        if(src != null && src.size() == 0){
            if(mSrc == null)
                mSrc = new ArrayList<ObjectService>();
            mSrc.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero until setData has first been called with a non-null list.
        return mSrc != null ? mSrc.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows already carry their ViewHolder as tag, so only new rows are inflated and
        // have their text view looked up.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.simple_list_view_item, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.Text);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        ObjectService os = mSrc.get(position);
        holder.text.setText(os.mName);
        
        return convertView;
    }
}
