/*
 * Shows the master object's notice list and service list, both read live from the NetDataManager
 * singleton. Clicks on these lists become intents for links, calls, messages, email or the idea
 * board. On create, the activity registers as an observer; if no master object is cached, or only
 * a preview is, it requests the full data and shows a wait dialog. update() later closes that
 * dialog and refreshes both lists. mCurrentMsg records the dialog currently shown, so
 * removeCurrentDialog can dismiss it and undo the wait dialog's theme change, and list buttons
 * carry their row position as a tag that click handlers use to fetch the entry again.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.MasterObject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbProgressDialog;

import java.util.ArrayList;

/**********************************************************************************
 * @class MasterObjectActivity
 * @brief 마스터 오브젝션 정보창이다. 이 클래스에서는 netDataManager로부터 데이터를 얻어서 화면에 출력해준다.
 * 네트워크를 통해서 데이터를 불러와야 하는경우 되요청과 함께 대기창을 보여주도록 한다. 
**********************************************************************************/
public class MasterObjectActivity extends Activity implements iObserver {

	private static final String TAG = MasterObjectActivity.class.getSimpleName();

    /**
     * Dialog ids passed to showDialog and onCreateDialog; NONE means no dialog is up.
     */
    private static final int DIALOG_BOX_NONE = 0;
    private static final int DIALOG_BOX_WAIT = 1;
    private static final int DIALOG_BOX_WRONG_PARAMETER = 2;
    private static final int DIALOG_BOX_LOGIN = 3;

    private Button mCloseBtn;
    /**
     * Id of the dialog last created by onCreateDialog; removeCurrentDialog resets it to NONE.
     */
    private int mCurrentMsg = DIALOG_BOX_NONE;
    private ListView mMessageListView;
    private ListView mServiceListView;
    	
    // UIButton Listener
    private final View.OnClickListener mButtonListener = new View.OnClickListener() {  
        public void onClick (final View v) {
            if (v == mCloseBtn) {
                finish();
            }
        }
    };
	
   /**
    * Handles the detail button of a notice row. The tag holds the row position set in getView, and
    * the notice is fetched again from NetDataManager at click time.
    */
   private final View.OnClickListener mNoticeBtnListener = new View.OnClickListener() {
	   public void onClick(final View v) {
		   int position = (Integer)v.getTag();
	       MasterObject masterObjectEx = NetDataManager.getInstance().getMasterObject();
	       ArrayList<MasterObject.NoticeInfo> currNoticeInfoList = masterObjectEx.getNoticeList();
	       MasterObject.NoticeInfo currNoticeInfo = currNoticeInfoList.get(position);
	       
	       try {
	    	   String url = null;
	    	   if(!currNoticeInfo.mLinkUrl.contains("http://") && !currNoticeInfo.mLinkUrl.contains("https://")) {
	    		   url = "http://" + currNoticeInfo.mLinkUrl;
	    	   }
	    	   else {
	    		   url = currNoticeInfo.mLinkUrl;
	    	   }
		
	    	   Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	   startActivity(myIntent);	   
	       } catch (android.content.ActivityNotFoundException e) { 
	    	   // No app can open the link, so the wrong-parameter dialog is shown instead.
	    	   showDialog(DIALOG_BOX_WRONG_PARAMETER);
	       }
	   }
	};
	   
	/**
	 * Handles a service row button; its tag is the row position, which ServiceListAdapter.getView
	 * sets again on every bind.
	 */
	private final View.OnClickListener mServiceBtnListener = new View.OnClickListener() {
		public void onClick(final View v) {
			int position = (Integer)v.getTag();
	       	MasterObject masterObjectEx = NetDataManager.getInstance().getMasterObject();
	       	ArrayList<HerbObject.ObjectServiceInfo> currHerbServiceInfoList = masterObjectEx.getServceList();
	       	HerbObject.ObjectServiceInfo currServiceInfo = currHerbServiceInfoList.get(position);
	       	
		   	try {
		   		// mType picks the action: 2 dials, 3 opens an SMS compose screen, 4 opens the
		   		// browser, 5 opens an email chooser and 9 opens the idea board. Any other value
		   		// does nothing.
		   		if(currServiceInfo.mType == 2) //전화
		   		{
		   			Intent myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currServiceInfo.mArg));
		   			startActivity(myIntent);
		   		}
		   		else if(currServiceInfo.mType == 3) //문자
		   		{
		   			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		    	    sendIntent.putExtra("address", currServiceInfo.mArg);
		    	    sendIntent.putExtra("sms_body", "");
		    	    sendIntent.setType("vnd.android-dir/mms-sms");
		    	    startActivity(sendIntent);
		   		}
		   		else if(currServiceInfo.mType == 4) // Browser
		   		{
		   			String url = null;
		    	   	if(!currServiceInfo.mArg.contains("http://") && !currServiceInfo.mArg.contains("https://")) {
		    		   url = "http://" + currServiceInfo.mArg;
		    	   	}
		    	   	else {
		    		   url = currServiceInfo.mArg;
		    	   	}
			   		
		    	   	Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	   	startActivity(myIntent);	   
		   		}
		   		else if(currServiceInfo.mType == 5) // email
		   		{
		   			// The rfc822 type asks for email-capable apps, and mArg becomes the only
		   			// recipient.
		   			final Intent email = new Intent(Intent.ACTION_SEND);
		   			email.setType("message/rfc822");
		   			email.putExtra(Intent.EXTRA_EMAIL, new String[] {currServiceInfo.mArg});
		   			startActivity(Intent.createChooser(email, "Select email application."));
		   		}
		   		else if(currServiceInfo.mType == 9)
		   		{
		   			// idea board, only for logged-in users
		   			if(currServiceInfo.mArg.equals("idea") && UserStatus.getInstance().getUserId() != 0) {
		   				// A type 9 entry with any other argument, or a user id of 0, silently does
		   				// nothing.
		   				Intent intent = new Intent(getApplicationContext(), IdeaBoardActivity.class);
		   				startActivity(intent);
		   			}
		   		}
		   	} catch (ActivityNotFoundException e) { 
		   		// Any of the started intents that finds no handling activity ends up here.
		   		showDialog(DIALOG_BOX_WRONG_PARAMETER);
		   	}
			}
		};

    /**
     * @brief onCreate
     * @param savedInstanceState 
     */   
    @Override
    protected void onCreate( final Bundle savedInstanceState) 
    {    	
        super.onCreate(savedInstanceState);
 	
        // If the activity is recreated with saved state, the process ends instead of restoring
        // this screen.
        if(savedInstanceState != null)
        {
			System.exit(0);
        }
        
        // Picks a layout by the Global width: 480 uses the 480 layout, 800 and 533 share the 800
        // layout, and any other width uses the default.
        if (Global.getInstance().Width() == 480) { 
        	setContentView(R.layout.master_object_page_layout_480);
        } else if (Global.getInstance().Width() == 800) {
        	setContentView(R.layout.master_object_page_layout_800);
        } else if (Global.getInstance().Width() == 533) {
            setContentView(R.layout.master_object_page_layout_800);
        } else {
            setContentView(R.layout.master_object_page_layout);
        }
        
        // Every layout variant must contain these ids, since the lookups below are cast and used
        // without null checks.
        mCloseBtn = (Button)findViewById(R.id.CloseBtn);
        mCloseBtn.setOnClickListener(mButtonListener);        
        
        mMessageListView = (ListView)findViewById(R.id.MsgListView);
        mMessageListView.setAdapter(new NoticeBoardAdapter(this));
        
        mServiceListView = (ListView)findViewById(R.id.ServiceListView);
        mServiceListView.setAdapter(new ServiceListAdapter(this));
        
	   	// Registering before the request lets update() receive its completion; onDestroy removes
	   	// the registration.
	   	NetDataManager.getInstance().addObserver(this);
	    
	    // 캐시가 없는 경우에는 데이터를 받아오고 대기창을 보여준다.
	    if ((NetDataManager.getInstance().getMasterObject() == null) || NetDataManager.getInstance().getMasterObject().isPreviewInfo())
	    {
	    	// A missing or preview-only master object means the lists cannot be filled yet, so
	    	// full data is requested and the wait dialog covers the screen until update() hears
	    	// back.
	    	NetDataManager.getInstance().reqMasterObjectInfo(300);
	    	showDialog(DIALOG_BOX_WAIT);
	    } else {
	    	refresh(); // 데이터 연결
	    }
    }
    
    /**
     * @brief onDestroy
     */
    @Override
    protected void onDestroy()
    {
    	// Stops notifications before teardown, pairing with addObserver in onCreate.
    	NetDataManager.getInstance().removeObserver(this);
        super.onDestroy();
    }
    
    @Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
    
    /**
     * The adapters read NetDataManager on every call, so notifying them is all a refresh needs.
     */
    private void refresh() {
    	((NoticeBoardAdapter)mMessageListView.getAdapter()).notifyDataSetChanged();    	
    	((ServiceListAdapter)mServiceListView.getAdapter()).notifyDataSetChanged();
    }
    
    private void removeCurrentDialog() {
        // Does nothing when no dialog is recorded. Otherwise it restores the fullscreen theme that
        // the wait dialog switched away from. It then calls removeDialog, so onCreateDialog builds
        // a fresh dialog the next time that id is shown.
        if (mCurrentMsg != DIALOG_BOX_NONE) {
            if (mCurrentMsg == DIALOG_BOX_WAIT) {                
                setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
            }
            removeDialog(mCurrentMsg); 
            mCurrentMsg = DIALOG_BOX_NONE;            
        }
    }   

    @Override
    protected Dialog onCreateDialog(final int id) { 	
        // Each case records its id in mCurrentMsg before building; an unknown id returns null.
        Dialog dialog = null;
        
        switch (id) {
    	case DIALOG_BOX_LOGIN: {
    		mCurrentMsg = DIALOG_BOX_LOGIN;
    		AlertDialog.Builder dlgBuilder = new HerbAlertDialogBuilder(MasterObjectActivity.this);

			dlgBuilder.setMessage(getString(R.string.req_login));
			// Cancel, OK and back all clear the dialog first; OK then opens the login screen.
			dlgBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					removeCurrentDialog();
				}
			});
			dlgBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					removeCurrentDialog();
					Intent i = new Intent(getApplicationContext(), LogInActivity.class);
					startActivity(i);			
				}
			});
			dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					removeCurrentDialog();
				}
			});
			dialog = dlgBuilder.create();
			break;
    	}
        case DIALOG_BOX_WAIT: {
        	mCurrentMsg = DIALOG_BOX_WAIT;
        	
        	// The theme is switched before the progress dialog is built; removeCurrentDialog
        	// switches it back.
        	setTheme(R.style.transparentDialog);
			HerbProgressDialog waitDialog = new HerbProgressDialog(this);
        	dialog = waitDialog;
        	break;
        }
    	case DIALOG_BOX_WRONG_PARAMETER: {
    		
    		mCurrentMsg = DIALOG_BOX_WRONG_PARAMETER;
    		
    		AlertDialog.Builder dlgBuilder = new HerbAlertDialogBuilder(this);
    		
			dlgBuilder.setMessage(R.string.err_wrong_parameter);
			
			dlgBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) {
					removeCurrentDialog();
				}       
			});
			
			dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					removeCurrentDialog();
				}
			});
			dialog = dlgBuilder.create();
			break;
    	}
        default:
        	break;
        }
        return dialog;
    }
    
	@Override
	public void update(final iSubject subject) {
    	// Only the two master-object states act. On failure the dialog closes and the lists keep
    	// their previous content, which is empty if no master object exists.
    	String state = subject.getState();
    	
        if (state == "NETWORK_S_GET_MASTER_OBJECT_COMPLETE") {
        	removeCurrentDialog();
            refresh();
        } else if(state == "NETWORK_S_GET_MASTER_OBJECT_FAIL") {
        	removeCurrentDialog();
        }
	}
	
	/**
	 * @class NoticeBoardAdapter
	 * @brief MasterObjectActivity 화면 공지 리스트창에 Adapter 이다.
	 */
	private class NoticeBoardAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mHPadding;
		private int mVPadding;

		public NoticeBoardAdapter(final Context context) {
			mInflater = LayoutInflater.from(context);
			mHPadding = (int)context.getResources().getDimension(R.dimen.seven_dp);
			mVPadding = (int)context.getResources().getDimension(R.dimen.four_dp);
		}
		
        /**
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount () {
			// Zero rows while no master object exists, so the list stays empty until data arrives.
			return NetDataManager.getInstance().getMasterObject() != null ? NetDataManager.getInstance().getMasterObject().getNoticeList().size() : 0;
		}
		
		/**
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem (final int position) {
			// Returns the position itself; click handlers look entries up by position.
			return position;
		}
		
		/**
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId (final int position) {
			return position;
		}
		
		/**
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 * @brief getView draw the list item, Reschedule the order of the information. 리스트 아이템을 그려준다, 정보를 재 배치 한다.
		 */
		public View getView (int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the holder and the button listener are attached once at
			// inflation, and only the texts, visibility and tag change per bind.
			ViewHolder holder;
			if (convertView == null) {
				// Inflate a new view
				convertView = mInflater.inflate(R.layout.master_obj_notice_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.MsgTitle);
				holder.msg = (TextView)convertView.findViewById(R.id.MsgBody);
				holder.date = (TextView)convertView.findViewById(R.id.MsgDate);
				holder.detailBtn = (Button)convertView.findViewById(R.id.DetailBtn);
				holder.detailBtn.setOnClickListener(mNoticeBtnListener);
				convertView.setTag(holder);
			} else {
				// Convert an existing view
				holder = (ViewHolder)convertView.getTag();
			}
			
		    MasterObject masterObjectEx = NetDataManager.getInstance().getMasterObject();
		    ArrayList<MasterObject.NoticeInfo> currNoticeInfoList = masterObjectEx.getNoticeList();
		    MasterObject.NoticeInfo currNoticeInfo = currNoticeInfoList.get(position);
		    
			holder.title.setText(currNoticeInfo.mTitle);
			holder.msg.setText(currNoticeInfo.mMessage);
			holder.date.setText(currNoticeInfo.mCreateTime.toLocaleString());
			// Only type 2 notices show the detail button and get their position as its tag. For
			// other types the button is invisible, so a stale tag left from a recycled row cannot
			// be clicked.
			if(currNoticeInfo.mType == 2) { // 2 URL
				holder.detailBtn.setVisibility(View.VISIBLE);
				holder.detailBtn.setTag(new Integer(position));
			} else {
				holder.detailBtn.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView title;
			TextView msg;
			TextView date;
			Button detailBtn;
		}
	}
	
	/**
	 * @class ServiceListAdapter
	 * @brief MasterObjectActivity 화면 문의 서비스 리스트창에 Adapter 이다.
	 */
	private class ServiceListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ServiceListAdapter (final Context context) {
            mInflater = LayoutInflater.from(context);
        }
        
        /**
         * @see android.widget.Adapter#getCount()
         */
        public int getCount () {
        	// Zero rows until a master object exists.
        	return NetDataManager.getInstance().getMasterObject() != null ? NetDataManager.getInstance().getMasterObject().getServceList().size() : 0;
        }

		/**
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem (final int position) {
            return position;
    	}
		
		/**
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId (final int position) {
			return position;
		}
		
		/**
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 * @brief getView draw the list item, Reschedule the order of the information. 리스트 아이템을 그려준다, 정보를 재 배치 한다.
		 */
		public View getView (int position, View convertView, ViewGroup parent) {
			// The row layout's root is a Button, so the inflated view itself is cast and gets the
			// click listener once.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.service_list_item, null);
				((Button)convertView).setOnClickListener(mServiceBtnListener);
			}
			
			// The position tag is set on every bind, since recycled rows still carry the position
			// they were last bound to.
			convertView.setTag(new Integer(position));
			
		    MasterObject masterObjectEx = NetDataManager.getInstance().getMasterObject();
		    ArrayList<HerbObject.ObjectServiceInfo> currHerbServiceInfoList = masterObjectEx.getServceList();
		    HerbObject.ObjectServiceInfo currServiceInfo = currHerbServiceInfoList.get(position);
		    
		    ((Button)convertView).setText(currServiceInfo.mName);
			return convertView;
        }
	}
}
