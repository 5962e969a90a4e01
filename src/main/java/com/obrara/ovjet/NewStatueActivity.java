/*
 * Collects the details of a new statue (name, description, tags, web, email and phone contacts, an
 * optional photo, and one or more map points) and submits them through the NetDataManager
 * singleton. The starting map position comes from the launching intent, the points come back from
 * the map activity, and the photo comes back from either the gallery picker or the camera
 * activity, all via onActivityResult. Pressing OK validates the form, then a confirm dialog leads
 * to the request and a wait dialog. The server's answer arrives later through update, because the
 * activity registers itself as an observer for its whole lifetime. mCurrentMsg records which
 * managed dialog is showing so that one can be removed from any callback.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.Network.StatueObject;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;
import com.obrara.ovjet.Utilities.BitmapUtil;
import com.obrara.ovjet.Utilities.ImagePopupViewBuilder;

public class NewStatueActivity extends Activity implements iObserver {
	private final static String TAG = NewStatueActivity.class.getSimpleName();
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * map, gallery and camera results apart.
	 */
	private static final int REQ_MAP_CODE = 1;
	private static final int REQ_IMAGE_CODE = 2;
	private static final int REQ_CAMERA_CODE = 3;
	
	private static final String TMP_IMAGE_NAME = "tmp_statue_image.jpg";
	
	/**
	 * Path of the photo to upload, or null when no photo is attached; it is set by both image
	 * paths and cleared by the delete button.
	 */
	private String mImageFile = null;
	
	private ViewGroup mMainView;
	private ScrollView mScrollView;
	private EditText mNameEdit;
	private EditText mDescEdit;
	private Button mCameraBtn;
	private Button mMapBtn;
	private Button mCloseBtn;
	private Button mOKBtn;
	private ImageView mImage;
	private Button mPhotoDelBtn;
	private EditText mTagEdit;
	
	private TextView mCost;
	private TextView mPoint;
	
	private EditText mUrl;
	private EditText mEmail;
	private EditText mTel;
	private Spinner mTelBtn;
	
	/**
	 * Averaged point of the chosen map points, in GeoPoint microdegree units, with X for longitude
	 * and Y for latitude; it is sent with the request and used to place the created statue.
	 */
	private int mCenterX;
	private int mCenterY;
	
	/**
	 * Popup view added to mMainView by the photo button; a non-null value means it is on screen,
	 * which changes what Back does.
	 */
	private ViewGroup mImagePopup = null;
	
	/**
	 * Map start position taken from the intent; it is handed back to the map activity each time
	 * the map button is pressed.
	 */
	private GeoPoint mCenter = null;
	/**
	 * Parallel arrays of the chosen points, index for index, as returned by the map activity; they
	 * stay null until a map result arrives, and their length multiplies the cost.
	 */
	private int[] mLatitudeList = null;
	private int[] mLongitudeList = null;
	
	/**
	 * Server id of the created statue, filled in update on success and used to open its info
	 * screen.
	 */
	private int mId = 0;
	
	/**
	 * Ids passed to showDialog and onCreateDialog; DIALOG_BOX_NONE means no tracked dialog is
	 * open.
	 */
	private static final int DIALOG_BOX_NONE = 0x00;
	private static final int DIALOG_BOX_WAIT = 0x01;
	private static final int DIALOG_BOX_CREATE_FAIL = 0x02;
	private static final int DIALOG_BOX_CREATE_SUCCESS = 0x03;
	private static final int DIALOG_BOX_IMAGE = 0x04;
	private static final int DIALOG_BOX_CONFIRM = 0x05;
	private static final int DIALOG_BOX_CANCEL = 0x06;
    private int mCurrentMsg = DIALOG_BOX_NONE;

    private boolean mRetry = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// The extras are read with a default of 999, so a missing Latitude or Longitude extra is
		// caught by the check below.
		Intent intent = getIntent();
		int lat = intent.getIntExtra("Latitude", 999);
		int lon = intent.getIntExtra("Longitude", 999);
		if (lat != 999 && lon != 999) {
			mCenter = new GeoPoint(lat, lon);

		} else {
			//Intent입력에 문제가 생김..
			finish();
		}
    		
		Global.getScreenType();
		setContentView(R.layout.new_statue_layout);
		
		// A non-null saved state means the system is recreating the activity, and in that case the
		// whole process is ended instead of restoring the form.
		if (savedInstanceState != null) {
			System.exit(0);
		}
		
		regControls();
		
		// Each spinner position indexes Global.PHONE_NUM_LIST; reqCreateNewStatue reads the same
		// list with the selected position to build the phone prefix.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_dropdown_item, Global.PHONE_NUM_LIST);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTelBtn.setAdapter(adapter);
		mTelBtn.setSelection(0);
		
		// Shows the cost of a single statue point; the total charged is this value times the
		// number of map points.
		String cost = String.format(getResources().getString(R.string.statue_cost), NetDataManager.getInstance().getObjectCost(8));
		mCost.setText(cost);
		
		String point = String.format(getResources().getString(R.string.user_point), UserStatus.getInstance().getPoint());
		mPoint.setText(point);

        // Registration is paired with removeObserver in onDestroy so network results stop reaching
        // this activity once it is gone.
        NetDataManager.getInstance().addObserver(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override 
	protected void onDestroy() {
        NetDataManager.getInstance().removeObserver(this);
		super.onDestroy();		
	}
	
	/**
	 * Looks up every view from the layout and attaches the shared listeners, so it must run after
	 * setContentView and before any field is used.
	 */
	private void regControls() {
		mMainView = (ViewGroup)findViewById(R.id.MainLayout);
		
		mScrollView = (ScrollView)findViewById(R.id.ScrollView);
		
		mNameEdit = (EditText)findViewById(R.id.Name);
		mNameEdit.setOnEditorActionListener(mEditorActionlistener);
		
		mDescEdit = (EditText)findViewById(R.id.Description);
		mDescEdit.setOnEditorActionListener(mEditorActionlistener);
		
		mMapBtn = (Button)findViewById(R.id.MapBtn);
		mMapBtn.setOnClickListener(mButtonListener);
		
		mCloseBtn = (Button)findViewById(R.id.CloseBtn);
		mCloseBtn.setOnClickListener(mButtonListener);
		
		mOKBtn = (Button)findViewById(R.id.OKBtn);
		mOKBtn.setOnClickListener(mButtonListener);
		
		mCameraBtn = (Button)findViewById(R.id.PhotoBtn);
		mCameraBtn.setOnClickListener(mButtonListener);
		mPhotoDelBtn = (Button)findViewById(R.id.PhotoDelBtn);
		mPhotoDelBtn.setOnClickListener(mButtonListener);
		// The delete button stays hidden until a photo has been attached.
		mPhotoDelBtn.setVisibility(View.INVISIBLE);
		
		mImage = (ImageView)findViewById(R.id.Image);
		
		mTagEdit = (EditText)findViewById(R.id.Tags);
		mTagEdit.setOnEditorActionListener(mEditorActionlistener);
		
		mCost = (TextView)findViewById(R.id.Cost);
		mPoint = (TextView)findViewById(R.id.Point);
		
		mUrl = (EditText)findViewById(R.id.Url);
		mUrl.setOnEditorActionListener(mEditorActionlistener);
		
		mEmail = (EditText)findViewById(R.id.Email);
		mEmail.setOnEditorActionListener(mEditorActionlistener);
		
		mTel = (EditText)findViewById(R.id.Tel);
		mTel.setOnEditorActionListener(mEditorActionlistener);
		
		mTelBtn = (Spinner)findViewById(R.id.TelBtn);
	}
	
	/**
	 * Removes whichever managed dialog mCurrentMsg names and resets the tracker. The wait dialog
	 * switched the theme when it was created, so the theme is switched again when that dialog goes
	 * away.
	 */
	private void removeCurrentDialog() {
		if (mCurrentMsg != DIALOG_BOX_NONE) {      	
        	if (mCurrentMsg == DIALOG_BOX_WAIT) {
        		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        	}
            removeDialog(mCurrentMsg);
            mCurrentMsg = DIALOG_BOX_NONE;
		}
	}
	
	/**
	 * Takes the photo source popup out of the main layout; calling it when no popup is showing
	 * does nothing.
	 */
	private void removeImagePopup() {
		if (mImagePopup != null) {
			mMainView.removeView(mImagePopup);
			mImagePopup = null;
		}
	}
	
    /**
     * Gathers the form and starts the create request, then shows the wait dialog until update
     * hears back. The phone is the selected prefix joined to the typed number, or empty when
     * nothing was typed. The cost is the per-point cost times the number of points; for example, a
     * cost of 100 with 3 points sends 300. This depends on mLongitudeList, so it runs only after
     * OK has checked that points exist.
     */
    private void reqCreateNewStatue() {
		String name = mNameEdit.getText().toString();
		String desc = mDescEdit.getText().toString();
		String tags = mTagEdit.getText().toString();
		String url = mUrl.getText().toString();
		String email = mEmail.getText().toString();
		String tel = mTel.getText().toString();
		
		String phone = "";
		if (tel.length() != 0) {
			phone = Global.PHONE_NUM_LIST[mTelBtn.getSelectedItemPosition()] + tel;
		}
		
		int cost = NetDataManager.getInstance().getObjectCost(8);
		cost *= mLongitudeList.length; 
		NetDataManager.getInstance().reqNewStatue( name, desc, 0, url, email, phone, tags, mCenterX, mCenterY, mLongitudeList, mLatitudeList, mImageFile, cost);
		
		showDialog(DIALOG_BOX_WAIT);
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		AlertDialog.Builder builder;
		
		switch (id) {
			case DIALOG_BOX_CREATE_SUCCESS: {
				mCurrentMsg = DIALOG_BOX_CREATE_SUCCESS;
				builder = new HerbAlertDialogBuilder(this);
				
		        builder.setMessage(R.string.msg_create_statue_success)
		        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {				        		
		        		NewStatueActivity.this.removeDialog(DIALOG_BOX_CREATE_SUCCESS);
		                mCurrentMsg = DIALOG_BOX_NONE;
		                // The info screen is started before finish so the user lands on the new
		                // statue; both buttons and the cancel listener return RESULT_OK because
		                // the statue already exists.
		                startObjectInfoActivity(8, mId);
		                setResult(RESULT_OK);
		                finish();
		        	}
		        })
		        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                NewStatueActivity.this.removeDialog(DIALOG_BOX_CREATE_SUCCESS);
		                mCurrentMsg = DIALOG_BOX_NONE;	
		                setResult(RESULT_OK);
		                finish();
		            }
		        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
		                NewStatueActivity.this.removeDialog(DIALOG_BOX_CREATE_SUCCESS);
		                mCurrentMsg = DIALOG_BOX_NONE;	
		                setResult(RESULT_OK);
		                finish();						
					}
				});
		        
		        dialog = builder.create();
				break;
			}
			
			case DIALOG_BOX_CREATE_FAIL: {
				mCurrentMsg = DIALOG_BOX_CREATE_FAIL;
				builder = new HerbAlertDialogBuilder(this);
				
		        builder.setMessage(R.string.msg_create_statue_fail)
		        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {				        		
		        		NewStatueActivity.this.removeDialog(DIALOG_BOX_CREATE_FAIL);
		                mCurrentMsg = DIALOG_BOX_NONE;				        		
		            }
		        })
		        .setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
		        		NewStatueActivity.this.removeDialog(DIALOG_BOX_CREATE_FAIL);
		                mCurrentMsg = DIALOG_BOX_NONE;										
					}
				});
		        
		        dialog = builder.create();
				break;			
			}
			
			case DIALOG_BOX_WAIT: {
				mCurrentMsg = DIALOG_BOX_WAIT;
				// The transparent popup style is set just before the progress dialog is made, and
				// removeCurrentDialog changes the theme back once the wait is over.
				setTheme(R.style.transparentDialogPopupMode);
	    		HerbProgressDialog waitDialog = new HerbProgressDialog(this);
	    		dialog = waitDialog;
	    		break;
	    	}			
			
			case DIALOG_BOX_IMAGE: {
				mCurrentMsg = DIALOG_BOX_IMAGE;
				builder = new HerbAlertDialogBuilder(this);
    			dialog = builder.create();
		        
    			int padding =  (int)getResources().getDimension(R.dimen.ten_dp);
		        // The album and camera buttons in this picker view use the same listeners as the
		        // popup made by ImagePopupViewBuilder.
		        View layout = LayoutInflater.from(this).inflate(R.layout.image_picker_view, null);
		        Button album = (Button)layout.findViewById(R.id.Album);
		        album.setOnClickListener(mAlbumListener);
		        Button camera = (Button)layout.findViewById(R.id.Camera);
		        camera.setOnClickListener(mCameraListener);
		        
		        dialog.setView(layout, padding, padding, padding, padding);
		        
				break;
			}
			
			case DIALOG_BOX_CONFIRM: {
				mCurrentMsg = DIALOG_BOX_CONFIRM;
				String src = getResources().getString(R.string.create_confirm);
				// The message repeats the total from reqCreateNewStatue, per-point cost times the
				// number of points, so the user confirms the amount that will be charged.
				String msg = String.format(src, NetDataManager.getInstance().getObjectCost(8) * mLongitudeList.length);
				
				builder = new HerbAlertDialogBuilder(this);
				
		        builder.setMessage(msg)
		        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {				        		
		                // The confirm dialog is removed before the request because
		                // reqCreateNewStatue shows the wait dialog and overwrites mCurrentMsg.
		                removeCurrentDialog();
		                reqCreateNewStatue();
		        	}
		        })
		        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {				                
		                removeCurrentDialog();	
		            }
		        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {				                
		                removeCurrentDialog();								
					}
				});
		        
		        dialog = builder.create();
				break;				
			}
			case DIALOG_BOX_CANCEL: {
				// 캔슬 여부 질의
				builder = new HerbAlertDialogBuilder(this);
				
		        builder.setMessage(R.string.menu_new_statue_cancel)
		        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {				                
		                removeCurrentDialog();	
		            }
		        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {			
			            removeCurrentDialog();
			            // RESULT_CANCELED tells the caller no statue was made.
			            setResult(RESULT_CANCELED);
		                NewStatueActivity.this.finish();		                
		            }
		        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {				                
						removeCurrentDialog();								
					}
				});
		        
		        dialog = builder.create();
				break;				
			}
			
		}
		
		return dialog;
	}
	
	/**
	 * Shared by every text field. For any editor action, Done or not, it hides the soft keyboard
	 * and moves focus to the next view below, if there is one. Returning true consumes the action
	 * so the default IME handling does not run.
	 */
	private TextView.OnEditorActionListener mEditorActionlistener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
			    InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
			    
    			View focusEdit = v.focusSearch(View.FOCUS_DOWN);
			    if (focusEdit != null) {
    				focusEdit.requestFocus();
    			}
			} else {
			    InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);          
				View focusEdit = v.focusSearch(View.FOCUS_DOWN);
				if (focusEdit != null) {
					focusEdit.requestFocus();
				}
			}
				
			return true;
		}
	};
	
	/**
	 * Opens ObjectInfoActivity, which receives the object type and id as the ObjectType and
	 * ObjectID extras.
	 */
	private void startObjectInfoActivity(int type, int id) {
		Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
		intent.putExtra("ObjectType", type);
		intent.putExtra("ObjectID", id);
		
		startActivity(intent);			
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQ_MAP_CODE:
				if (resultCode == RESULT_OK && data != null) {
					// The map activity returns the points as two parallel arrays of microdegrees.
					int[] LatitudeList = data.getIntArrayExtra("LATITUDE_LIST");
					int[] LongitudeList = data.getIntArrayExtra("LONGITUDE_LIST");
					
					int centerX = 0, centerY = 0;
					int cnt = LatitudeList.length;
					// Each point is shifted by half of a fixed 50-unit span before averaging:
					// longitude plus 25, latitude minus 25. With longitudes 100 and 200 and
					// latitudes 500 and 700, X sums to 125 + 225 = 350 and averages to 175, and Y
					// sums to 475 + 675 = 1150 and averages to 575. Integer division drops any
					// remainder.
					for (int i = 0; i < cnt; i++) {
						// 임시 크기 (가로, 세로)
						int longitudeSpan = 50;
						int latitudeSpan = 50;
						
						centerX += (LongitudeList[i] + longitudeSpan / 2);
						centerY += (LatitudeList[i] - latitudeSpan / 2);
					}
					
					mCenterX = centerX / cnt;
					mCenterY = centerY / cnt;
					
					mLatitudeList = LatitudeList;
					mLongitudeList = LongitudeList;
					
			        // The address is requested only for the first point; the text arrives in
			        // update as NETWORK_S_GET_AREA_COMPELTE and replaces the map button label,
			        // which is cleared here in the meantime.
			        GeoPoint target = new GeoPoint(LatitudeList[0], LongitudeList[0]);
			        NetDataManager.getInstance().reqGetAreaAddress(target, true);
		 
			        mMapBtn.setText("");
				}
				break;
			case REQ_IMAGE_CODE:
	            if(resultCode == RESULT_OK && data != null){  
	            	Uri selectedImage = data.getData();  
	            	// The chosen content URI is queried for its MediaStore DATA column to get a
	            	// file path, which is then copied to a temporary file by BitmapUtil before
	            	// use.
	            	String[] filePathColumn = { MediaStore.Images.Media.DATA };  
	            	  
	            	Cursor cursor = getContentResolver().query(selectedImage,  
		                              null, null, null, null);  
	            	cursor.moveToFirst();  
	            	  
	            	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
	            	String fileName = cursor.getString(columnIndex);
	            	cursor.close();
	            	
	            	mImageFile = BitmapUtil.saveImageTmpFile(this, fileName);
	            	// The preview is a thumbnail scaled to the thirty_dp dimension, not the full
	            	// image.
	            	float width = getResources().getDimension(R.dimen.thirty_dp);
	            	Bitmap image = BitmapUtil.getThumbnailImage(mImageFile, (int)width);
	          		mImage.setImageBitmap(image);
	          		mPhotoDelBtn.setVisibility(View.VISIBLE);
	            }
				break;		
			case REQ_CAMERA_CODE:
				if (resultCode == RESULT_OK && data != null) {
					// CameraActivity returns the saved file path in the CameraImageFile extra, and
					// that file is used directly, with no copy.
					String filename = data.getStringExtra("CameraImageFile");
					Bitmap image = BitmapUtil.getThumbnailImage(filename, (int)(getResources().getDimension(R.dimen.thirty_dp)));
	          		mImage.setImageBitmap(image);
	          		mImageFile = filename;
	          		mPhotoDelBtn.setVisibility(View.VISIBLE);
				}
				break;					
		}
	}
	
	private final View.OnClickListener mAlbumListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {		
			// The popup is closed before leaving for the picker so it is gone when the activity
			// comes back.
			removeImagePopup();		
			
			Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);  
	        photoPickerIntent.setType("image/*");  
	        startActivityForResult(photoPickerIntent, REQ_IMAGE_CODE);
		}
	};
	
	private final View.OnClickListener mCameraListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			removeImagePopup();		
			
			Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
			startActivityForResult(intent, REQ_CAMERA_CODE);			
		}
	};	
	
	private final View.OnClickListener mNoImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			removeCurrentDialog();
			mImage.setImageBitmap(null);
			mImageFile = null;
		}
	};	
	
	/**
	 * A single listener serves every button and picks the action by comparing the clicked view to
	 * each field.
	 */
	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			if (v == mMapBtn) {
				Intent intent = new Intent(getApplicationContext(), NewStatueMapActivity.class);
				// MapMode 1 and the start position are passed so the map activity opens at the
				// statue's starting location.
				intent.putExtra("MapMode", 1);
				intent.putExtra("Latitude", mCenter.getLatitudeE6());
				intent.putExtra("Longitude", mCenter.getLongitudeE6());
				startActivityForResult(intent, REQ_MAP_CODE);		
		    } else if (v == mCameraBtn) {
		    	// The returned view is kept so Back and the image listeners can remove the popup
		    	// later.
		    	mImagePopup = ImagePopupViewBuilder.createImagePopupView(NewStatueActivity.this, mMainView, mAlbumListener, mCameraListener);
		    } else if (v == mCloseBtn) {
		    	showDialog(DIALOG_BOX_CANCEL);
		    } else if (v == mOKBtn) {
		    	// The checks run in order and stop at the first failure, each showing its own
		    	// toast. Name and description must be non-empty, a typed phone number may have at
		    	// most 20 characters, at least one map point is required, and the total cost must
		    	// not exceed the user's points. Only when all of these pass is the confirm dialog
		    	// shown.
		    	String name = mNameEdit.getText().toString();
		    	String desc = mDescEdit.getText().toString();
		    	String tel = mTel.getText().toString();
		    	
		    	if (name.length() == 0) {
		    		HerbToastManager.getInstance().Show(R.string.menu_new_statue_name_empty, Toast.LENGTH_SHORT);
		    	} else if (desc.length() == 0) {
		    		HerbToastManager.getInstance().Show(R.string.menu_new_statue_desc_empty, Toast.LENGTH_SHORT);
		        } else if (tel.length() != 0 && tel.length() > 20) {
	    		    HerbToastManager.getInstance().Show(R.string.view_signup3_phone_badformat, Toast.LENGTH_SHORT);	
	    		} else if ((mLongitudeList == null) || (mLongitudeList.length == 0)) {		    		
		    		HerbToastManager.getInstance().Show(R.string.menu_new_statue_loc_empty, Toast.LENGTH_SHORT);
		    	} else if (NetDataManager.getInstance().getObjectCost(8) * mLongitudeList.length > UserStatus.getInstance().getPoint()) {
		    	    HerbToastManager.getInstance().Show(R.string.lack_of_point, Toast.LENGTH_SHORT);    		    		
		    	} else {
		    		showDialog(DIALOG_BOX_CONFIRM);
		    	}
		    } else if (v == mPhotoDelBtn) {
		    	mImage.setImageBitmap(null);
		    	mImageFile = null;
		    	
		    	mPhotoDelBtn.setVisibility(View.INVISIBLE);
		    }
		}
	};
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
			// Back first closes an open photo popup; otherwise it asks before leaving, so the form
			// is never dropped without that question.
			case KeyEvent.KEYCODE_BACK:			
				if (mImagePopup != null) {
					removeImagePopup();
				} else {
					showDialog(DIALOG_BOX_CANCEL);
				}
				ret = true;
				break;
					
			default: {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		
		return ret;
	}

	@Override
	public void update(iSubject subject) {
		String state = subject.getState();
		
		if (state == "NETWORK_S_GET_AREA_COMPELTE") {
			String text = (String)NetDataManager.getInstance().getResultData();
			mMapBtn.setText(text);
		} else if (state == "NETWORK_S_NEW_STATUE_COMPLETE") {
			mId = (Integer)NetDataManager.getInstance().getResultData();
			// The center is turned from microdegrees to degrees with 1e-06, with the latitude (Y)
			// given before the longitude (X).
			StatueObject obj = StatueObject.createNewStatue(mId, mNameEdit.getText().toString(), mCenterY * 1e-06, mCenterX * 1e-06, mLatitudeList, mLongitudeList);
			NetDataManager.getInstance().addNewCreatedStatue(obj);
			
			ObjectManager.getInstance().addObject(obj);
			removeCurrentDialog();
			showDialog(DIALOG_BOX_CREATE_SUCCESS);		
		} else if (state == "NETWORK_S_NEW_STATUE_FAIL") {
			removeCurrentDialog();
			
			int error = NetDataManager.getInstance().getError();
			// Error codes 201, 203 and 204 each show their own toast and leave the form open for
			// editing; any other code shows the generic failure dialog.
			if (error == 201) {
				HerbToastManager.getInstance().Show(R.string.menu_new_statue_already_occupied, Toast.LENGTH_SHORT);
			} else if (error == 203) {
				HerbToastManager.getInstance().Show(R.string.menu_new_statue_name_dup, Toast.LENGTH_SHORT);
			} else if (error == 204) {
				HerbToastManager.getInstance().Show(R.string.menu_new_statue_invalid_name, Toast.LENGTH_SHORT);
			} else {
		    	showDialog(DIALOG_BOX_CREATE_FAIL);
			}
		}
	}
}
