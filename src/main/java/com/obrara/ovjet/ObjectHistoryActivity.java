/*
 * Shows the history entries passed in the launching intent under "HistoryList" as a list and
 * returns the tapped entry's type and ID to the caller in a RESULT_OK intent, or returns
 * RESULT_CANCELED when Close is pressed. The inner adapter reads the activity's mHistory list
 * directly and stores each row's type and ID in a ViewHolder kept as the row's tag. The shared
 * item click listener reads those values back from the tag.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.ovjet.Data.ObjectHistoryInfo;

import java.util.ArrayList;

public class ObjectHistoryActivity extends Activity
{
	private static final String TAG = ObjectHistoryActivity.class.getSimpleName();

	private ArrayList<ObjectHistoryInfo> mHistory;
	private Button mCloseBtn;
	private ListView mListView;

	private final OnClickListener mButtonClickListener = new OnClickListener()
	{
		public void onClick(final View v)
		{
			if (v == mCloseBtn)
			{
				// Close returns no intent, so the caller receives no object to open.
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};

	private final OnClickListener mItemClickListener = new OnClickListener()
	{
		public void onClick(final View view)
		{
			// The tag is the ViewHolder set in getView, so the values sent are the type and ID
			// last bound to the tapped row.
			final HistoryListAdapter.ViewHolder holder = (HistoryListAdapter.ViewHolder)view.getTag();

			final Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);

			intent.putExtra("ObjectType", holder.type);
			intent.putExtra("ObjectID", holder.id);
			setResult(RESULT_OK, intent);

			mListView.setAdapter(null);
			finish();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When the activity is recreated with saved state, the whole process exits instead of
		// restoring the list.
		if (savedInstanceState != null)
		{
			System.exit(0);
		}

		// Windows are blurred behind this one on every screen type except 3.
		if (Global.getScreenType() != 3)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		}

		setContentView(R.layout.object_history_layout);

		// The extra may be absent; mHistory is then null, no adapter is set, and the list stays
		// empty.
		mHistory = (ArrayList<ObjectHistoryInfo>)getIntent().getSerializableExtra("HistoryList");

		mListView = (ListView)findViewById(R.id.HistoryListView);

		mCloseBtn = (Button)findViewById(R.id.Close);
		mCloseBtn.setOnClickListener(mButtonClickListener);

		if (mHistory != null)
		{
			mListView.setAdapter(new HistoryListAdapter(this));
		}

		// While this screen is shown, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onSearchRequested()
	{
		// Returning false blocks the search key on this screen.
		return false;
	}

	// ----------------------------------------------------------------------
	private class HistoryListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public HistoryListAdapter(final Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return mHistory.size();
		}

		public Object getItem(final int position)
		{
			// Returns the position itself rather than the history entry.
			return position;
		}

		public long getItemId(final int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			ViewHolder holder;

			// A recycled view is reused only when its class is exactly RelativeLayout; a null view
			// or any other class gets a freshly inflated row with a new holder, a hidden trash
			// button and the item click listener.
			if (convertView == null || convertView.getClass() != RelativeLayout.class)
			{
				convertView = mInflater.inflate(R.layout.ticker_list_item, null);

				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.TickerIcon);
				holder.owner = (TextView)convertView.findViewById(R.id.TickerOwnerName);
				holder.msg = (TextView)convertView.findViewById(R.id.TickerMsg);
				((Button)convertView.findViewById(R.id.TrashBtn)).setVisibility(View.GONE);

				convertView.setOnClickListener(mItemClickListener);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			final ObjectHistoryInfo info = mHistory.get(position);

			holder.owner.setText(info.mName);
			holder.msg.setText(info.mDesc);
			holder.type = info.mType;
			holder.id = info.mID;

			// The icon is chosen by object type; a type not listed here leaves whatever icon the
			// recycled row already showed.
			switch (info.mType)
			{
			case 2:
				// mIconIndex must be a valid index into the category image array here.
				holder.icon.setImageResource(Global.CATEGORY_TOU_IMAGE_ARRAY[info.mIconIndex]);
				break;

			case 3:
				holder.icon.setImageResource(R.drawable.freeview_object_icon_zone);
				break;

			case 4:
				// Index 0 selects the man icon; any other value selects the woman icon.
				if (info.mIconIndex == 0)
				{
					holder.icon.setImageResource(R.drawable.freeview_object_icon_man_tou);
				}
				else
				{
					holder.icon.setImageResource(R.drawable.freeview_object_icon_woman_tou);
				}
				break;

			case 5:
				holder.icon.setImageResource(R.drawable.sky_position_icon);
				break;

			case 8:
				holder.icon.setImageResource(R.drawable.freeview_object_icon_statue_tou);
				break;
			}

			return convertView;
		}

		// ----------------------------------------------------------------------
		class ViewHolder
		{
			ImageView icon;
			TextView owner;
			TextView msg;
			int type;
			int id;
		}
	};
};
