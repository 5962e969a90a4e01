/*
 * Shows a decoded barcode result that is handed over through a static field, with a title, body
 * text and up to three action buttons whose labels and actions come from a ResultHandler built for
 * that result. Button presses are forwarded to the handler by index. When the handler is a
 * URIResultHandler for this service's QR code URL, the screen either asks the user to log in first
 * or posts the code id, account details and location to a page shown in WebViewActivity, then
 * closes itself.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.Result;
import com.obrara.ovjet.BarcodeResult.ResultHandler;
import com.obrara.ovjet.BarcodeResult.ResultHandlerFactory;
import com.obrara.ovjet.BarcodeResult.URIResultHandler;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;

public class BarcodeResultActivity extends Activity 
{
	// *** Debug Key
    private static final String     TAG = BarcodeResultActivity.class.getSimpleName();
	
	// *** Static Variables
	private static Result mScanResult = null;
	
	// *** Member Variables
    private int                     mCurrentMsg = DIALOG_BOX_NONE;
    
    /**
     * Built in onCreate from the static scan result; supplies the display text, the button labels
     * and the button actions.
     */
    private ResultHandler           mResultHandler;
	
	// UI (View)
	private Button					mCloseBtn;
	private Button					mBtn1;
	private Button					mBtn2;
	private Button					mBtn3;
	
	// UI Event Listener
    private final View.OnClickListener mButtonListener = new View.OnClickListener() 
    {
        // Btn1, Btn2 and Btn3 map to handler indices 0, 1 and 2; the close button only finishes
        // the activity.
        public void onClick(View v) 
        {
            if (mCloseBtn == v) 
            {
              BarcodeResultActivity.this.finish();
            } 
            else if (mBtn1 == v)
            {
              mResultHandler.handleButtonPress(0);
            }
            else if (mBtn2 == v)
            {
              mResultHandler.handleButtonPress(1);
            }
            else if (mBtn3 == v)
            {
              mResultHandler.handleButtonPress(2);
            }
        }
    };
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Static Methods
    
    public static void setScanResult(Result result)
    {
    	// Callers store the result here before starting this activity; onCreate reads only this
    	// field, not the Intent, and onDestroy clears it again.
    	mScanResult = result;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    // OverRiding Methods
    
    @Override
	public boolean onSearchRequested() 
    {
		// Returning false keeps the search key from opening search while the result is shown.
		return false;
	}
    
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	// Any recreation from saved state ends the whole process instead of rebuilding the screen.
    	if(savedInstanceState != null) System.exit(0);
    	
        // Without a result stored by setScanResult there is nothing to show, so the activity
        // closes before inflating its layout.
        if (mScanResult == null)
        {
            finish();
            return;
        } 
    	
    	// View Settings
		setContentView(R.layout.barcode_result_layout);
    	
        // Convert CodeResult to DisplayData    
        mResultHandler = ResultHandlerFactory.makeResultHandler(this, mScanResult);
        
        // set description
        TextView desc = (TextView)findViewById(R.id.Desc);
        desc.setText(mResultHandler.getDisplayTitle());
        
        // set message body
        TextView contents = (TextView)findViewById(R.id.MsgBody);
        contents.setText(mResultHandler.getDisplayContents());
        
        // close button
        mCloseBtn = (Button)findViewById(R.id.CloseBtn);
        mCloseBtn.setOnClickListener(mButtonListener);
        
        // bottom button - 3
        mBtn1 = (Button)findViewById(R.id.Btn1);
        mBtn1.setOnClickListener(mButtonListener);
        
        mBtn2 = (Button)findViewById(R.id.Btn2);
        mBtn2.setOnClickListener(mButtonListener);
        
        mBtn3 = (Button)findViewById(R.id.Btn3);
        mBtn3.setOnClickListener(mButtonListener);

        // set label
        int buttonList[] = mResultHandler.getButtonStringIdList();
        
        // The list holds string resource ids, and its length decides how many bottom buttons and
        // margins stay visible; a null list hides all three bottom buttons but keeps the close
        // button.
        if (buttonList != null)
        {
          mBtn1.setText(buttonList[0]);
          
          // One label: only Btn1 stays, and both margin views are hidden along with the other two
          // buttons.
          if (buttonList.length == 1)
          { 
            // btn 2 invisible
            mBtn2.setVisibility(View.GONE);
            
            // btn 3 invisible
            mBtn3.setVisibility(View.GONE);
            
            // margin 1 invisible
            View margin = findViewById(R.id.Margin);
            margin.setVisibility(View.GONE);
            
            // margin 2 invisible
            margin = findViewById(R.id.Margin2);
            margin.setVisibility(View.GONE);
          }
          else if (buttonList.length == 2)
          {
            // Two labels: Btn3 and the second margin are hidden.
            mBtn2.setText(buttonList[1]);
            
            // btn 3 invisible
            mBtn3.setVisibility(View.GONE);
            
            // margin 2 invisible
            View margin = findViewById(R.id.Margin2);
            margin.setVisibility(View.GONE);
          }
          else if (buttonList.length == 3)
          {
            // Three labels: every button and margin stays visible.
            mBtn2.setText(buttonList[1]);
            
            mBtn3.setText(buttonList[2]);
          }
        }
        else
        {
          // accept front button
          mBtn1.setVisibility(View.GONE);
          
          // refusal front button
          mBtn2.setVisibility(View.GONE);
          
          // button neutral
          mBtn3.setVisibility(View.GONE);
        }
        
        boolean isOvjetQRCode = false;
        
        // Exact class comparison, so a subclass of URIResultHandler is not treated as this
        // service's QR code.
        if (mResultHandler.getClass() == URIResultHandler.class)
        {
          URIResultHandler result = (URIResultHandler) mResultHandler;
          
          isOvjetQRCode = result.isOvjetQRCodeUrl();
          
          if (isOvjetQRCode == true)
          {
            // A user id of 0 means nobody is logged in, so the login dialog is shown and the
            // activity waits for its buttons.
            if (UserStatus.getInstance().getUserId() == 0)
            {
              showDialog(DIALOG_BOX_LOGIN);
            }
            else
            {
              // launchOvjetQRCodeWeb returns false when the URL has no id segment, and then the
              // result screen stays open instead of finishing.
              isOvjetQRCode = launchOvjetQRCodeWeb();
              
              if (isOvjetQRCode == true)
              {
                finish();
              }
            }
          }
        }
        
        // Sends a synthetic key-down for the 0 key through this activity's own key dispatch once
        // setup is done.
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
    }
	
    // 할당했던 변수해제
	protected void onDestroy() 
	{
		// Clearing the shared result makes a later launch without a fresh setScanResult call close
		// at once in onCreate.
		mScanResult = null;

		super.onDestroy();
	}

	protected void onPause() 
	{
		super.onPause();
	}
	
	protected void onResume()
	{
		super.onResume();
	}

	protected void onStop() 
	{
		super.onStop();
	}
	
	protected Dialog onCreateDialog(int id)
	{
	    Dialog dialog = null;

	    // Only the login dialog is built here; any other id falls back to the platform default.
	    switch(id)
	    {
	      case DIALOG_BOX_LOGIN:
	  
	          dialog = new HerbAlertDialogBuilder(this)
	          .setMessage(getString(R.string.qrcode_req_login))
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                  @Override
                  public void onClick(DialogInterface dialog, int whichButton)
                  {
                    // Declining to log in still opens the QR code page, just without name,
                    // password or phone number, and then closes this screen.
                    removeCurrentDialog();
  
                    launchOvjetQRCodeWeb();
                    
                    BarcodeResultActivity.this.finish();
                  }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                  @Override
                  public void onClick(DialogInterface aDialog, int whichButton)
                  {
                    BarcodeResultActivity.this.removeCurrentDialog();
                    
                    // Login runs for a result; onActivityResult opens the web page when it
                    // returns.
                    Intent i = new Intent(getApplicationContext(), LogInActivity.class);
                    startActivityForResult(i, LOGIN_ACTIVITY);
                  }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                  @Override
                  public void onCancel(DialogInterface aDialog)
                  {
                    // Dismissing with back leaves the result screen open with its buttons still
                    // usable.
                    removeCurrentDialog();
                  }
                }).create();
  
            break;
            
	      default:
	    	  
	          dialog = super.onCreateDialog(id);
	          break;
	    }
	  
	    return dialog;
	  }
	
	@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Whatever the login result code, the page is opened and this screen closed; the post data
    // carry account fields only if the user id is non-zero by then.
    if (requestCode == LOGIN_ACTIVITY)
    {
      launchOvjetQRCodeWeb();
      
      finish();
    }
    else
    {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  //////////////////////////////////////////////////////////////////////////////////////////////
  // Utility Methods
  
	private void removeCurrentDialog()
	{
	  // Only removes a dialog when mCurrentMsg holds an id, then resets it so a second call does
	  // nothing.
	  if (mCurrentMsg != DIALOG_BOX_NONE)
	  {
	    removeDialog(mCurrentMsg);
	    mCurrentMsg = DIALOG_BOX_NONE;
	  }
	}
	
  private boolean launchOvjetQRCodeWeb()
  {
    // Each caller in this class reaches this only after onCreate found a URIResultHandler, so the
    // cast holds there.
    URIResultHandler result = (URIResultHandler) mResultHandler;
    boolean launchedWeb = false;
    
    // The id is whatever follows the first "/id/" up to any second one: for .../qr/id/123 the
    // parts are .../qr and 123, giving id=123. A URL ending in "/id/" yields one part, since split
    // drops trailing empty strings, and returns false.
    String str[] = result.getUrl().split("/id/");
    
    if (str.length < 2)
    {
      return false;
    }
    
    // Form-encoded body: id, then name, password and tel when logged in, then key, then xpos and
    // ypos when a location is known.
    StringBuilder urlPostData = new StringBuilder();
    
//    key=값, name=파라미터, password=파라미터, id=파라미터
//    key=값, id=파라미터
    urlPostData.append("id=" + Uri.encode(str[1])); // number

    if (UserStatus.getInstance().getUserId() != 0)
    {
      urlPostData.append("&");
      urlPostData.append("name=" + Uri.encode(UserStatus.getInstance().getUserIdString())); // username of given email
      
      urlPostData.append("&");
      urlPostData.append("password=" + Uri.encode(SettingInfoActivity.getPassword(this)));  // password
      
      // tell phone number
      TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      
      String strPhoneNumber = tm.getLine1Number();
      
      // getLine1Number can return null or an empty string, and then tel is left out.
      if ((strPhoneNumber != null) && (strPhoneNumber.length() != 0))
      {
        urlPostData.append("&");
        urlPostData.append("tel=" + Uri.encode(strPhoneNumber));
      }
    }
    
    urlPostData.append("&");
    urlPostData.append("key=" + OVJET_QRCODE_KEY);
    
    if (UserStatus.getInstance().getUserLocation() != null)
    {
      urlPostData.append("&");
      // Locations are held in microdegrees: 127500000 * 1e-6 gives xpos=127.5, with longitude as x
      // and latitude as y.
      urlPostData.append("xpos=" + UserStatus.getInstance().getUserLocation().getLongitudeE6() * 1e-6); // key 2
      
      urlPostData.append("&");
      urlPostData.append("ypos=" + UserStatus.getInstance().getUserLocation().getLatitudeE6() * 1e-6); // key 3
    }
    
    byte[] postDataArray = null;
    
    try
    {
      String postDataStr = urlPostData.toString();
      
      // If UTF-8 encoding throws, the page is still opened, only without PostData.
      postDataArray = postDataStr.getBytes("utf-8");
    }
    catch (Exception e)
    {
      postDataArray = null;
    }
    
    Intent intent = new Intent(this, WebViewActivity.class);
    intent.putExtra("WebUrl", Global.getServerUrl() + OVJET_QRCODE_URL);

    if (postDataArray != null)
    {
      intent.putExtra("PostData", postDataArray);
    }
    
    startActivity(intent);
    
    // Once the id check passes the result is always true, whether or not post data were attached.
    launchedWeb = true;
    
    return launchedWeb;
  }
  
  ////////////////////////////////////////////////////////////////////////////////////////////////
  // *** Static Variables

    private static final String OVJET_QRCODE_KEY = "YOUR_QRCODE_KEY";
    /**
     * Appended to Global.getServerUrl() to form the page address given to WebViewActivity.
     */
    private static final String OVJET_QRCODE_URL = "/account/loginqr";
    
    // 메시지 박스 관련     
    private static final int DIALOG_BOX_NONE    = 0x00000000;
    /**
     * Dialog ids and activity request codes are separate namespaces, so sharing the value 1 with
     * LOGIN_ACTIVITY causes no clash.
     */
    private static final int DIALOG_BOX_LOGIN   = 0x00000001;
    
    /**
     * Request code that onActivityResult uses to recognise the return from LogInActivity.
     */
    private static final int LOGIN_ACTIVITY     = 0x00000001;
}
