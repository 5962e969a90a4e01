/*
 * Runs a keyword search screen with two modes, near and all, plus suggested keyword buttons. Each
 * request goes to the NetDataManager singleton and a wait dialog is shown. Results arrive later
 * through update(iSubject) as state strings, which close the dialog and switch between the search
 * form and the result list. mCurrentMsg records which managed dialog is open so
 * removeCurrentDialog can close it. The list adapter keeps no copy of the results; it reads
 * NetDataManager's result list on each call and adds a "more" row that requests the next page.
 * Observers are registered in onCreate and removed in onDestroy.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.ovjet.Network.ImageManager;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.SearchResultObjectInfo;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;

import java.util.ArrayList;

public class SearchActivity extends Activity implements iObserver, ImageManager.iImageManagerObserver
{
	private static final String TAG = SearchActivity.class.getSimpleName();

	/**
	 * DIALOG_BOX_NONE is never shown as a dialog; it only marks in mCurrentMsg that no managed
	 * dialog is open.
	 */
	private static final int DIALOG_BOX_NONE = 0;
	private static final int DIALOG_BOX_WAIT = 1;
	private static final int DIALOG_BOX_ERROR = 2;
	
	/**
	 * Sent as the radius only in near mode; all mode sends zero for latitude, longitude and
	 * radius.
	 */
	private static final double SEARCH_RADIUS = 0.01;
	
	private ViewGroup mSearchView;
	private EditText mSearchKeyword;
	private Button mStartSearch;
	private Button mNearSearchBtn;
	private Button mAllSearchBtn;
	private Button mClose;
	private ViewGroup mResultView;
	private Button mResultClose;
	private ListView mResultList;
	private TextView mUnknownUser;
	private TextView mUnknownZone;
	/**
	 * Each suggestion category has three buttons, which matches the count of 3 in the suggestion
	 * request and the loops below.
	 */
	private Button[] mHotKeyword = new Button[3];
	private Button[] mUserKeyword = new Button[3];
	private Button[] mZoneKeyword = new Button[3];
	
	private int mCurrentMsg = DIALOG_BOX_NONE;
	/**
	 * String resource for the error dialog; it must be set before showDialog(DIALOG_BOX_ERROR),
	 * because the message is read when the dialog is built.
	 */
	private int mMsgId = 0;
	
	private final View.OnClickListener mMoreBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if( mNearSearchBtn.isSelected() == true )
			{
				// Coordinates are stored as millionths of a degree and scaled here, e.g. 37500000
				// * 0.000001 = 37.5; the page comes from NetDataManager, so the new page follows
				// the ones already loaded.
				NetDataManager.getInstance().reqSearch(mSearchKeyword.getText().toString(),
						UserStatus.getInstance().getUserLocation().getLatitudeE6() * 0.000001,
						UserStatus.getInstance().getUserLocation().getLongitudeE6() * 0.000001,
						SEARCH_RADIUS,
						10,
						NetDataManager.getInstance().getNextPageOfSearchResult());
			}
			else
			{
				((ResultListAdapter)mResultList.getAdapter()).notifyDataSetChanged();
				NetDataManager.getInstance().reqSearch(mSearchKeyword.getText().toString(),
						0, 0, 0,
						10,
						NetDataManager.getInstance().getNextPageOfSearchResult());
			}
			
			// The wait dialog stays until update receives a search complete or fail state.
			showDialog(DIALOG_BOX_WAIT);
		}
	};
	
	/**
	 * A keyword button only copies its label into the search box; the search still starts only
	 * from the search button.
	 */
	private final View.OnClickListener mKeywordBtnListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View view)
		{
			String keyword = "";
			
			for( int i = 0; i < 3; i++ )
			{
				if( mHotKeyword[i] == view )
				{
					keyword = mHotKeyword[i].getText().toString();
					break;
				}
				else if( mUserKeyword[i] == view )
				{
					keyword = mUserKeyword[i].getText().toString();
					break;
				}
				else if( mZoneKeyword[i] == view )
				{
					keyword = mZoneKeyword[i].getText().toString();
					break;
				}
			}
			
			// A view that matches no keyword button leaves the keyword empty, and the box is left
			// unchanged.
			if( keyword.length() == 0 )
			{
				return;
			}
			
			mSearchKeyword.setText(keyword);
		}
	};
	
	private final View.OnClickListener mButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if( view == mClose )
			{
				finish();
			}
			else if( view == mStartSearch )
			{
				startSearch();
			}
			else if( view == mNearSearchBtn )
			{
				// Near and All act as a pair of radio buttons; their selected state is read by
				// startSearch, the "more" listener and getView.
				mNearSearchBtn.setSelected(true);
				mAllSearchBtn.setSelected(false);
			}
			else if( view == mAllSearchBtn )
			{
				mNearSearchBtn.setSelected(false);
				mAllSearchBtn.setSelected(true);
			}
			else if( view == mClose )
			{
				finish();
			}
			else if( view == mResultClose )
			{
				// Closing the result view only swaps visibility, so the loaded results stay in
				// NetDataManager.
				mSearchView.setVisibility(View.VISIBLE);
				mResultView.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	private final View.OnClickListener mItemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The tag is the ViewHolder that getView set on the row, holding the type and id
			// passed to ObjectInfoActivity.
			ResultListAdapter.ViewHolder holder = (ResultListAdapter.ViewHolder)view.getTag();
			Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
			intent.putExtra("ObjectType", holder.type);
			intent.putExtra("ObjectID",  holder.id);
			SearchActivity.this.startActivity(intent);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Global.getScreenType();
		
		setContentView(R.layout.search_view_layout);
		
		if( savedInstanceState != null )
		{
			// A restored instance ends the whole process instead of building the screen again.
			System.exit(0);
		}
		
		mSearchView = (ViewGroup)findViewById(R.id.SearchView);
		mSearchKeyword = (EditText)findViewById(R.id.SearchWord);
		mStartSearch = (Button)findViewById(R.id.StartSearch);
		mStartSearch.setOnClickListener(mButtonListener);
		mNearSearchBtn = (Button)findViewById(R.id.Near);
		mNearSearchBtn.setOnClickListener(mButtonListener);
		mAllSearchBtn = (Button)findViewById(R.id.All);
		mAllSearchBtn.setOnClickListener(mButtonListener);
		mClose = (Button)findViewById(R.id.CloseBtn);
		mClose.setOnClickListener(mButtonListener);
		
		mResultView = (ViewGroup)findViewById(R.id.ResultView);
		mResultClose = (Button)findViewById(R.id.ResultClose);
		mResultClose.setOnClickListener(mButtonListener);
		mResultList = (ListView)findViewById(R.id.ObjectListView);
		mUnknownUser = (TextView)findViewById(R.id.PersonMsg);
		mUnknownZone = (TextView)findViewById(R.id.ZoneMsg);
		
		// A non-zero user id hides the unknown-user message.
		if( UserStatus.getInstance().getUserId() != 0 )
		{
			mUnknownUser.setVisibility(View.INVISIBLE);
		}
		
		// Without a known location, All is forced on and Near is disabled, so the near-mode
		// requests that read the location cannot be chosen.
		if( UserStatus.getInstance().isLocationUnknown() == true )
		{
			mAllSearchBtn.setSelected(true);
			mNearSearchBtn.setEnabled(false);
		}
		else
		{
			mUnknownZone.setVisibility(View.INVISIBLE);
			mNearSearchBtn.setSelected(true);
		}
		
		mResultList.setAdapter(new ResultListAdapter(getApplicationContext()));
		mResultView.setVisibility(View.INVISIBLE);
		
		mHotKeyword[0] = (Button)findViewById(R.id.hot1);
		mHotKeyword[1] = (Button)findViewById(R.id.hot2);
		mHotKeyword[2] = (Button)findViewById(R.id.hot3);
		
		mUserKeyword[0] = (Button)findViewById(R.id.person1);
		mUserKeyword[1] = (Button)findViewById(R.id.person2);
		mUserKeyword[2] = (Button)findViewById(R.id.person3);
		
		mZoneKeyword[0] = (Button)findViewById(R.id.zone1);
		mZoneKeyword[1] = (Button)findViewById(R.id.zone2);
		mZoneKeyword[2] = (Button)findViewById(R.id.zone3);
		
		for( int i = 0; i < 3; i++ )
		{
			mHotKeyword[i].setOnClickListener(mKeywordBtnListener);
			mUserKeyword[i].setOnClickListener(mKeywordBtnListener);
			mZoneKeyword[i].setOnClickListener(mKeywordBtnListener);
		}
		
		// Observers are added before any request is sent, so replies reach this screen, and
		// results left from an earlier search are cleared.
		ImageManager.getInstance().addObserver(this);
		NetDataManager.getInstance().addObserver(this);
		NetDataManager.getInstance().clearSearchResult();
		
		if( UserStatus.getInstance().getUserLocation() != null )
		{
			// Three keywords are requested per category, and 0,0 is sent when no location is
			// known.
			NetDataManager.getInstance().reqSuggestionKeyword(UserStatus.getInstance().getUserLocation().getLatitudeE6() * 0.000001,
					UserStatus.getInstance().getUserLocation().getLongitudeE6() * 0.000001,
					3);
		}
		else
		{
			NetDataManager.getInstance().reqSuggestionKeyword(0, 0, 3);
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The wait dialog covers the suggestion request and is closed by its complete or fail
		// state.
		showDialog(DIALOG_BOX_WAIT);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ImageManager.getInstance().removeObserver(this);
		NetDataManager.getInstance().removeObserver(this);
		NetDataManager.getInstance().clearSearchResult();
	}
	
	@Override
	public boolean onSearchRequested()
	{
		// Returning false stops the system search UI from opening over this screen.
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch( id )
		{
			case DIALOG_BOX_WAIT:
				mCurrentMsg = DIALOG_BOX_WAIT;
				
				// The transparent theme is set before the progress dialog is built, and
				// removeCurrentDialog sets the fullscreen theme again when this dialog closes.
				setTheme(R.style.transparentDialogPopupMode);
				dialog = new HerbProgressDialog(SearchActivity.this);
				break;
			case DIALOG_BOX_ERROR:
				mCurrentMsg = DIALOG_BOX_ERROR;
				dialog = new HerbAlertDialogBuilder(this)
				.setMessage(mMsgId)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// mCurrentMsg is reset when the user dismisses the dialog, so
								// removeCurrentDialog does not remove it a second time.
								removeDialog(DIALOG_BOX_ERROR);
								mCurrentMsg = DIALOG_BOX_NONE;
							}
						}
				)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						removeDialog(DIALOG_BOX_ERROR);
						mCurrentMsg = DIALOG_BOX_NONE;
					}
				})
				.create();
				break;
			default:
		}
		return dialog;
	}
	
	/**
	 * Does nothing when no dialog is recorded; otherwise removes the recorded dialog, restores the
	 * theme after a wait dialog, and marks none as open.
	 */
	private void removeCurrentDialog()
	{
		if( mCurrentMsg == DIALOG_BOX_NONE )
		{
			return;
		}
		
		if( mCurrentMsg == DIALOG_BOX_WAIT )
		{
			setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		}
		
		removeDialog(mCurrentMsg);
		
		mCurrentMsg = DIALOG_BOX_NONE;
	}
	
	private void refreshKeyword()
	{
		// hot keywords
		ArrayList<String> keywordList = NetDataManager.getInstance().getSuggestionKeyword(1);
		int i = 0;
		for( String keyword : keywordList )
		{
			mHotKeyword[i].setText(keyword);
			i++;
		}
		
		for( ; i < 3; i++ )
		{
			mHotKeyword[i].setVisibility(View.INVISIBLE);
		}
		
		// person keywords
		keywordList = NetDataManager.getInstance().getSuggestionKeyword(2);
		i = 0;
		for( String keyword : keywordList )
		{
			mUserKeyword[i].setText(keyword);
			i++;
		}
		
		for( ; i < 3; i++ )
		{
			mUserKeyword[i].setVisibility(View.INVISIBLE);
		}
		
		// zone keywords
		keywordList = NetDataManager.getInstance().getSuggestionKeyword(3);
		i = 0;
		for( String keyword : keywordList )
		{
			mZoneKeyword[i].setText(keyword);
			i++;
		}
		
		for( ; i < 3; i++ )
		{
			mZoneKeyword[i].setVisibility(View.INVISIBLE);
		}
	}
	
	private void startSearch()
	{
		// An empty keyword shows a toast and sends no request.
		if( mSearchKeyword.getText().toString().length() == 0 )
		{
			HerbToastManager.getInstance().Show( R.string.msg_input_keyword, 0 );
			return;
		}
		
		if( mNearSearchBtn.isSelected() == true )
		{
			// The old results are cleared and the list is refreshed before page 0 is requested, so
			// earlier results are not shown while the new search runs.
			NetDataManager.getInstance().clearSearchResult();
			((ResultListAdapter)mResultList.getAdapter()).notifyDataSetChanged();
			NetDataManager.getInstance().reqSearch(mSearchKeyword.getText().toString(),
					UserStatus.getInstance().getUserLocation().getLatitudeE6() * 0.000001,
					UserStatus.getInstance().getUserLocation().getLongitudeE6() * 0.000001,
					SEARCH_RADIUS,
					10,
					0);
		}
		else
		{
			NetDataManager.getInstance().clearSearchResult();
			((ResultListAdapter)mResultList.getAdapter()).notifyDataSetChanged();
			NetDataManager.getInstance().reqSearch(mSearchKeyword.getText().toString(), 0, 0, 0, 10, 0);
		}
		
		showDialog(DIALOG_BOX_WAIT);
	}
	
	@Override
	public void update(iSubject subject)
	{
		String state = subject.getState();
		// Every handled state closes the wait dialog first.
		if( state == "NETWORK_S_SEARCH_COMPLETE" )
		{
			removeCurrentDialog();
			// With no results the search form stays visible and only a toast is shown.
			if( NetDataManager.getInstance().getSearchResult().size() == 0 )
			{
				removeCurrentDialog();
				HerbToastManager.getInstance().Show( R.string.msg_search_no_result, 0 );
			}
			else
			{
				((ResultListAdapter)mResultList.getAdapter()).notifyDataSetChanged();
				mSearchView.setVisibility(View.INVISIBLE);
				mResultView.setVisibility(View.VISIBLE);
			}
		}
		else if( state == "NETWORK_S_SEARCH_FAIL" )
		{
			removeCurrentDialog();
			// mMsgId is set before showDialog, because the error dialog reads it when it is built.
			mMsgId = R.string.msg_search_fail;
			showDialog(DIALOG_BOX_ERROR);
		}
		else if( state == "NETWORK_S_SUGGESTION_KEYWORD_COMPLETE" )
		{
			removeCurrentDialog();
			refreshKeyword();
		}
		else if( state == "NETWORK_S_SUGGESTION_KEYWORD_FAIL" )
		{
			removeCurrentDialog();
		}
	}
	
	@Override
	public void update(String status, ImageManager.ImageInfo img)
	{
	}
	
	/**
	 * Rows are built from NetDataManager.getSearchResult on each call, so the list must be
	 * notified whenever that data changes.
	 */
	private class ResultListAdapter extends BaseAdapter
	{
		class ViewHolder
		{
			ImageView icon;
			TextView owner;
			TextView msg;
			int id;
			int type;
		}

		private LayoutInflater mInflater;

		public ResultListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			ArrayList<SearchResultObjectInfo> resultInfo = NetDataManager.getInstance().getSearchResult();
			// With 10 results and more pages on the server, the count is 11, and row 10 is the
			// "more" button.
			if( resultInfo.size() == 0 )
			{
				return 0;
			}
			else if( NetDataManager.getInstance().isLastPageOfSearchResult() == true )
			{
				return resultInfo.size();
			}

			// extra row for the "more" button
			return resultInfo.size() + 1;
		}

		@Override
		public Object getItem(int index)
		{
			// Items are just their positions; row data is looked up again by index in getView.
			return index;
		}

		@Override
		public long getItemId(int index)
		{
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent)
		{
	        View view = null;
	        ArrayList<SearchResultObjectInfo> resultInfo = NetDataManager.getInstance().getSearchResult();
	        // The row one past the last result is the "more" button, and a recycled view is reused
	        // for it only when it is a Button.
	        if( index == resultInfo.size() )
	        {
	        	if( (convertView == null) || (convertView.getClass() != Button.class) )
	        	{
	        		Button btn = new Button(getApplicationContext());
					btn.setOnClickListener(mMoreBtnListener);
					btn.setBackgroundResource(R.drawable.btn_drawable_list_more);
					btn.setPadding(0, 0, 0, 0);
					
					view = btn;
	        	}
	        	else
	        	{
	        		view = convertView;
	        	}
	        }
	        else
	        {
	        	ViewHolder holder;
	        	
	    		// A recycled view is reused only when its class is RelativeLayout; otherwise a new
	    		// row is inflated and given a holder and the click listener.
	    		if( (convertView == null) || (convertView.getClass() != RelativeLayout.class) )
	    		{
	    			convertView = mInflater.inflate(R.layout.ticker_list_item, null);

	    			holder = new ViewHolder();
	    			holder.icon = (ImageView)convertView.findViewById(R.id.TickerIcon);
	    			holder.owner = (TextView)convertView.findViewById(R.id.TickerOwnerName);
	    			holder.msg = (TextView)convertView.findViewById(R.id.TickerMsg);
	    			Button trashBtn = (Button)convertView.findViewById(R.id.TrashBtn);
	    			// The trash button from the shared row layout is hidden in search results.
	    			trashBtn.setVisibility(View.INVISIBLE);
	    			
	    			convertView.setOnClickListener(mItemClickListener);
	    			convertView.setTag(holder);
	    		}
	    		else
	    		{
	    			holder = (ViewHolder) convertView.getTag();
	    		}
	    		
	    		SearchResultObjectInfo objectInfo = resultInfo.get(index);
	    		String name = null;
	    		
	    		if( mNearSearchBtn.isSelected() == true )
	    		{
	    			// Near mode adds the distance truncated to whole meters, e.g. name "Park" with
	    			// distance 152.7 shows "Park(152m)".
	    			name = String.format("%s(%dm)", objectInfo.mName, (int)objectInfo.mDistance);
	    		}
	    		else
	    		{
	    			name = objectInfo.mName;
	    		}
	    		
	    		holder.owner.setText(name);
	    		holder.msg.setText(objectInfo.mDesc);
	    		holder.type = objectInfo.mType;
	    		holder.id = objectInfo.mId;
	    		
    			// Types 2, 3, 4 and 8 pick an icon. Type 2 indexes CATEGORY_TOU_IMAGE_ARRAY by
    			// mIconIndex, and type 4 picks the man icon for index 0 and the woman icon
    			// otherwise. Any other type leaves the icon unchanged.
    			switch( objectInfo.mType )
    			{
    				case 2: // tou
    					holder.icon.setImageResource(Global.CATEGORY_TOU_IMAGE_ARRAY[objectInfo.mIconIndex]);
    					break;

    				case 4: // avatar
    					if( objectInfo.mIconIndex == 0 )
    					{
    						holder.icon.setImageResource(R.drawable.freeview_object_icon_man_tou);
    					}
    					else
    					{
    						holder.icon.setImageResource(R.drawable.freeview_object_icon_woman_tou);
    					}
    					break;
    				case 8: // statue
    					holder.icon.setImageResource(R.drawable.freeview_object_icon_statue_tou);
    					break;

    				case 3: // zone
    					holder.icon.setImageResource(R.drawable.freeview_object_icon_zone);
    					break;

    				default:
    					break;
    			}
    			
    			view = convertView;
	        }

			return view;
		}

	}
}
