/*
 * Collects the details of a new indoor place inside a building, chosen by the "ObjectID" extra,
 * and sends them to the NetDataManager singleton as a paid create request. The OK button validates
 * the form and asks for confirmation. Confirming builds the request, shows a wait dialog and
 * leaves the outcome to update(), which NetDataManager calls on this registered observer. Success
 * adds the new entry to the cached building and offers to open its info screen; failure shows a
 * toast or dialog chosen by error code. An optional photo comes from the gallery or CameraActivity
 * through onActivityResult, and its file path travels with the request.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ovjet.Network.BuildingObject;
import com.obrara.ovjet.Network.IndoorObject;
import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.UIView.CategorySelectionView;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;
import com.obrara.ovjet.Utilities.BitmapUtil;
import com.obrara.ovjet.Utilities.ImagePopupViewBuilder;

import java.util.ArrayList;

public class NewIndoorActivity extends Activity implements iObserver, CategorySelectionView.CategorySelectionViewListener
{
    private static final String TAG = NewIndoorActivity.class.getSimpleName();
    
    /**
     * Dialog ids passed to showDialog; the id of the one on screen is kept in mCurrentMsg, with
     * DIALOG_BOX_NONE meaning none is up.
     */
    private static final int DIALOG_BOX_NONE                    = 0;
    private static final int DIALOG_BOX_WAIT                    = 1;
    private static final int DIALOG_BOX_CREATE_FAIL             = 2;
    private static final int DIALOG_BOX_CREATE_FAIL_NO_MORE     = 3;
    private static final int DIALOG_BOX_CREATE_SUCCESS          = 4;
    private static final int DIALOG_BOX_CATEGORY_ICON           = 5;
    private static final int DIALOG_BOX_IMAGE                   = 6;
    private static final int DIALOG_BOX_CONFIRM                 = 7;
    private static final int DIALOG_BOX_CANCEL                  = 8;
    
    /**
     * Lowest floor offered in the spinner; the list runs from the building's top floor down to
     * this value, skipping 0.
     */
    private static final int MAX_LOW_FLOOR = -6;
    
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
     */
    private static final int REQ_IMAGE_CODE     = 1;
    private static final int REQ_CAMERA_CODE    = 2;
    
    private EditText    mNameEdit;
    private EditText    mDescEdit;
    private EditText    mAddressEdit;
    private EditText    mTelEdit;
    private EditText    mTagEdit;
    private EditText    mEmail;
    private EditText    mUrl;
    private Spinner     mFloorSpinner;
    private ImageView   mImage;
    private TextView    mCost;
    private TextView    mPoint;
    private Spinner     mTelBtn;
    private ViewGroup   mMainView;
    
    private Button      mCloseBtn;
    private Button      mOKBtn;
    private Button      mCameraBtn;
    private Button      mPhotoDelBtn;
    
    /**
     * Building id from the "ObjectID" extra; it is used to look up the floor count and is sent
     * with the request.
     */
    private int mBID                    = 0;
    /**
     * Path of the chosen photo sent with the request; null means no photo.
     */
    private String  mImageFile          = null;
    /**
     * Index reported by the category view; -1 until an icon is picked.
     */
    private int     mCategoryIconIndex  = -1;
    /**
     * In-layout photo source popup added to mMainView; non-null only while it is on screen, which
     * changes what the back key does.
     */
    private ViewGroup mImagePopup       = null;
    /**
     * Id of the created indoor entry, taken from the network result and used to open its info
     * screen.
     */
    private int     mId                 = 0;
    private boolean mRetry              = false;
    /**
     * Id of the dialog most recently built by onCreateDialog and not yet removed.
     */
    private int mCurrentMsg             = DIALOG_BOX_NONE;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        if (Global.getScreenType() != 3)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
        
        setContentView(R.layout.new_indoor_layout);
        
        if (savedInstanceState != null)
        {
            System.exit(0);
        }
        
        Intent intent = getIntent();
        mBID = intent.getIntExtra("ObjectID", 0);
        
        // Controls must be bound before the spinners and labels below are filled.
        regControls();
        
        // The building's floor count sets the top of the floor list and the default selection.
        BuildingObject obj = NetDataManager.getInstance().GetBuildingByID(mBID);
        int floor = obj.GetFloors();
        
        ArrayList<CharSequence> floorList = new ArrayList<CharSequence>();
        
        // With 3 floors the list reads ground 3, ground 2, ground 1, underground 1 through
        // underground 6, nine entries, because 0 is skipped and negative floors are shown as
        // positive basement numbers.
        for (int i = floor; i >= MAX_LOW_FLOOR; --i)
        {
            if (i != 0)
            {
                if (i > 0)
                {
                    floorList.add(getString(R.string.ground) + " "
                            + Integer.toString(i));
                } else
                {
                    floorList.add(getString(R.string.underground) + " "
                            + Integer.toString(-i));
                }
            }
        }
        
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                this, R.layout.spinner_dropdown_item, floorList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFloorSpinner.setAdapter(adapter);
        
        // Position floors-1 is always ground 1, so with 3 floors position 2 is preselected.
        mFloorSpinner.setSelection(obj.GetFloors() - 1);
        
        // The phone prefix spinner reuses the adapter variable; its selected entry is prepended to
        // the typed number in reqCreateNewIndoor.
        adapter = new ArrayAdapter<CharSequence>(this,
                R.layout.spinner_dropdown_item, Global.PHONE_NUM_LIST);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTelBtn.setAdapter(adapter);
        
        mTelBtn.setSelection(0);
        // Shows the cost of creating the entry and the user's points; the same cost is checked
        // against the points again when OK is pressed.
        mCost.setText(String.format(getResources().getString(R.string.indoor_cost), 
                NetDataManager.getInstance().getObjectCost(2)));
        mPoint.setText(String.format(getResources().getString(R.string.user_point),
                UserStatus.getInstance().getPoint()));
        
        // From here on update() receives network state changes, until onDestroy unregisters.
        NetDataManager.getInstance().addObserver(this);
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    protected void onDestroy() 
    {
        // Unregistering stops the shared NetDataManager from calling update() on a finished
        // activity.
        NetDataManager.getInstance().removeObserver(this);
        
        super.onDestroy();
    }
    
    /**
     * Binds the form views and routes every button click to mButtonListener; the delete-photo
     * button starts hidden because no photo is chosen yet.
     */
    private void regControls()
    {
        mMainView       = (ViewGroup)findViewById(R.id.MainLayout);  
        mNameEdit       = (EditText)findViewById(R.id.Name);
        mDescEdit       = (EditText)findViewById(R.id.Description);
        mAddressEdit    = (EditText)findViewById(R.id.Address);
        mTelEdit        = (EditText)findViewById(R.id.Tel);
        mFloorSpinner   = (Spinner)findViewById(R.id.Floor);
        mTagEdit        = (EditText)findViewById(R.id.Tags);
        mCloseBtn       = (Button)findViewById(R.id.CloseBtn);
        mCloseBtn.setOnClickListener(mButtonListener);
        mOKBtn          = (Button)findViewById(R.id.OKBtn);
        mOKBtn.setOnClickListener(mButtonListener);
        mCameraBtn      = (Button)findViewById(R.id.PhotoBtn);
        mCameraBtn.setOnClickListener(mButtonListener);
        
        mEmail      = (EditText)findViewById(R.id.Email);
        mUrl        = (EditText)findViewById(R.id.Url);
        mImage      = (ImageView)findViewById(R.id.Image);
        mCost       = (TextView)findViewById(R.id.Cost);
        mPoint      = (TextView)findViewById(R.id.Point);
        mPhotoDelBtn    = (Button)findViewById(R.id.PhotoDelBtn);
        mPhotoDelBtn.setOnClickListener(mButtonListener);
        mPhotoDelBtn.setVisibility(View.INVISIBLE); 
        mTelBtn        = (Spinner)findViewById(R.id.TelBtn);
    }
    
    private void removeCurrentDialog()
    {
        if (mCurrentMsg != DIALOG_BOX_NONE)
        {
            if (mCurrentMsg == DIALOG_BOX_WAIT)
            {
                // onCreateDialog switched to a transparent theme for the wait dialog, so removing
                // that dialog puts the translucent fullscreen theme back.
                setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            }
            // removeDialog, unlike dismiss, drops the cached dialog, so the next showDialog for
            // this id runs onCreateDialog again and sets mCurrentMsg anew.
            removeDialog(mCurrentMsg);
            mCurrentMsg = DIALOG_BOX_NONE;
        }
    }
    
    /**
     * Takes the photo source popup out of the layout and clears the reference; does nothing when
     * no popup is shown.
     */
    private void removeImagePopup()
    {
        if (mImagePopup != null)
        {
            mMainView.removeView(mImagePopup);
            mImagePopup = null;
        }
    }
    
    /**
     * Reads the form, converts the floor, sends the create request and shows the wait dialog; the
     * answer arrives later through update().
     */
    private void reqCreateNewIndoor() {
        String name         = mNameEdit.getText().toString();
        String description  = mDescEdit.getText().toString();
        String address      = mAddressEdit.getText().toString();
        String tel          = mTelEdit.getText().toString();
        String tag          = mTagEdit.getText().toString();
        String email        = mEmail.getText().toString();
        String url          = mUrl.getText().toString();
        String strTel       = "";
        // An empty number sends an empty string with no prefix; otherwise the prefix at the
        // selected spinner position and the typed digits are joined.
        if (tel.length() != 0)
        {
            strTel += Global.PHONE_NUM_LIST[mTelBtn.getSelectedItemPosition()];
            strTel += tel;
        }
        // Convert the spinner position (top floor first, ground floor 0 skipped) to a floor number
        int floor = mFloorSpinner.getSelectedItemPosition();
        BuildingObject obj = NetDataManager.getInstance().GetBuildingByID(mBID);
        // Positions below the floor count are above ground: with 3 floors, position 0 gives 3 and
        // position 2 gives 1. Higher positions are basements: position 3 gives -(3-3+1) = -1 and
        // position 8 gives -6.
        if (floor < obj.GetFloors())
        {
            floor = obj.GetFloors()-floor;
        }
        else
        {
            floor = -(floor-obj.GetFloors()+1);
        }
        // The current cost is sent along as the points to spend.
        int point = NetDataManager.getInstance().getObjectCost(2);
        
        NetDataManager.getInstance().reqNewIndoor(mBID, name, description, 0,
                Integer.toString(floor), strTel, address, tag, mImageFile, 
                email, url, point);

        // The wait dialog stays up until update() removes it on completion or failure.
        showDialog(DIALOG_BOX_WAIT);
    }
    
    /**
     * Builds each dialog on demand and records its id in mCurrentMsg; because every close path
     * removes the dialog, this runs again on each showDialog. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        AlertDialog dialog = null;

        switch (id)
        {
            case DIALOG_BOX_WAIT:
            {
                mCurrentMsg = DIALOG_BOX_WAIT;
                // The theme is switched before the progress dialog is built; removeCurrentDialog
                // switches it back.
                setTheme(R.style.transparentDialogPopupMode);
                dialog = new HerbProgressDialog(this);
            }
            break;
            case DIALOG_BOX_CREATE_FAIL:
            {
                mCurrentMsg = DIALOG_BOX_CREATE_FAIL;
                // A failed creation only closes the message, leaving the form filled for another
                // try.
                dialog = new HerbAlertDialogBuilder(this)
                    .setMessage(R.string.msg_create_indoor_fail)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                            removeDialog(DIALOG_BOX_CREATE_FAIL);
                            mCurrentMsg = DIALOG_BOX_NONE;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() 
                    {
                        public void onCancel(DialogInterface dialog) 
                        {
                            /* Cancelled (back button) */
                            removeDialog(DIALOG_BOX_CREATE_FAIL);
                            mCurrentMsg = DIALOG_BOX_NONE;
                        }
                    })
                    .create();
            }
            break;
            case DIALOG_BOX_CREATE_FAIL_NO_MORE:
            {
                mCurrentMsg = DIALOG_BOX_CREATE_FAIL_NO_MORE;
                dialog = new HerbAlertDialogBuilder(this)
                    .setMessage(R.string.msg_no_more_space)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                            removeDialog(DIALOG_BOX_CREATE_FAIL_NO_MORE);
                            mCurrentMsg = DIALOG_BOX_NONE;
                            // With this error, both OK and back end the screen with
                            // RESULT_CANCELED.
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() 
                    {
                        public void onCancel(DialogInterface dialog) 
                        {
                            /* Cancelled (back button) */
                            removeDialog(DIALOG_BOX_CREATE_FAIL_NO_MORE);
                            mCurrentMsg = DIALOG_BOX_NONE;
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                    .create();
            }
            break;
            case DIALOG_BOX_CREATE_SUCCESS:
            {
                mCurrentMsg = DIALOG_BOX_CREATE_SUCCESS;
                dialog = new HerbAlertDialogBuilder(this)
                    .setMessage(R.string.msg_create_indoor_success)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                            removeDialog(DIALOG_BOX_CREATE_SUCCESS);
                            mCurrentMsg = DIALOG_BOX_NONE;
                            // OK opens the new entry's info screen before finishing; every way out
                            // returns RESULT_OK because the entry already exists.
                            startObjectInfoActivity(2, mId);
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                            /* Cancel button clicked */
                            removeDialog(DIALOG_BOX_CREATE_SUCCESS);
                            mCurrentMsg = DIALOG_BOX_NONE;
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() 
                    {
                        public void onCancel(DialogInterface dialog) 
                        {
                            /* Cancelled (back button) */
                            removeDialog(DIALOG_BOX_CREATE_SUCCESS);
                            mCurrentMsg = DIALOG_BOX_NONE;
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .create();
            }
            break;
            case DIALOG_BOX_CATEGORY_ICON:
            {
                mCurrentMsg = DIALOG_BOX_CATEGORY_ICON;
                // A bare dialog hosts the category grid; picks arrive in onIconClick, which closes
                // it.
                dialog = new HerbAlertDialogBuilder(this).create();
                int padding = (int)this.getResources().getDimension(
                        R.dimen.ten_dp);
                ViewGroup categoryPopup = (ViewGroup) LayoutInflater.from(this)
                    .inflate(R.layout.category_popup, null);
                CategorySelectionView categoryView = (CategorySelectionView) 
                categoryPopup.findViewById(R.id.CategoryView);
                categoryView.setListener(this);
                dialog.setView(categoryPopup, padding, padding, padding, padding);
            }
            break;
            case DIALOG_BOX_IMAGE:
            {
                mCurrentMsg = DIALOG_BOX_IMAGE;
                // Dialog form of the photo source choice, wired to the same album and camera
                // listeners as the in-layout popup.
                dialog = new HerbAlertDialogBuilder(this).create();
                int padding = (int)this.getResources().getDimension(
                        R.dimen.ten_dp);
                ViewGroup popup = (ViewGroup) LayoutInflater.from(this)
                    .inflate(R.layout.image_picker_view, null);
                Button albumBtn = (Button)popup.findViewById(R.id.Album);
                albumBtn.setOnClickListener(mAlbumListener);
                Button cameraBtn = (Button)popup.findViewById(R.id.Camera);
                cameraBtn.setOnClickListener(mCameraListener);
                dialog.setView(popup, padding, padding, padding, padding);
            }
            break;
            case DIALOG_BOX_CONFIRM:
            {
                mCurrentMsg = DIALOG_BOX_CONFIRM;
                String tmp = getResources().getString(R.string.create_confirm);
                // The message states the cost that will be charged.
                String body = String.format(tmp, 
                        NetDataManager.getInstance().getObjectCost(2));

                dialog = new HerbAlertDialogBuilder(this)
                    .setMessage(body)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                            // The confirm dialog must be removed before the request, because
                            // reqCreateNewIndoor shows the wait dialog and overwrites mCurrentMsg;
                            // the reverse order would remove the wait dialog instead.
                            removeCurrentDialog();
                            reqCreateNewIndoor();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                            removeCurrentDialog();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() 
                    {
                        public void onCancel(DialogInterface dialog) 
                        {
                            removeCurrentDialog();
                        }
                    })
                    .create();
            }
            break;
            case DIALOG_BOX_CANCEL:
            {
                mCurrentMsg = DIALOG_BOX_CANCEL;
                dialog = new HerbAlertDialogBuilder(this)
                    .setMessage(R.string.menu_new_indoor_cancel)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                            // A confirmed close leaves without sending anything and returns
                            // RESULT_CANCELED.
                            removeCurrentDialog();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                            removeCurrentDialog();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() 
                    {
                        public void onCancel(DialogInterface dialog) 
                        {
                            removeCurrentDialog();
                        }
                    })
                    .create();
            }
            break;
            default:
                dialog = null;
               break;
        }
        
        return dialog;
    }
    
    /**
     * One click handler for all form buttons, telling them apart by identity.
     */
    private final View.OnClickListener mButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            if (v == mCameraBtn)
            {
                // The photo button adds an in-layout popup instead of a dialog; keeping its
                // reference lets the back key and the album or camera choice remove it.
                mImagePopup = ImagePopupViewBuilder.createImagePopupView(
                        NewIndoorActivity.this, mMainView, mAlbumListener, 
                        mCameraListener);
            }
            else if (v == mCloseBtn)
            {
                showDialog(DIALOG_BOX_CANCEL);
            }
            else if (v == mOKBtn)
            {
                // Checks run in order and only the first failing one is reported: empty name,
                // empty description, phone over 20 characters, then cost above the user's points.
                // Only input that passes all of them reaches the confirm dialog.
                String name = mNameEdit.getText().toString();
                String description = mDescEdit.getText().toString();
                String tel = mTelEdit.getText().toString();
                if (name.length() == 0) 
                {
                    HerbToastManager.getInstance().Show(
                            R.string.menu_new_indoor_name_empty,
                            Toast.LENGTH_SHORT);
                } 
                else if (description.length() == 0) 
                {
                    HerbToastManager.getInstance().Show(
                            R.string.menu_new_indoor_desc_empty,
                            Toast.LENGTH_SHORT);
                } 
                else if (tel.length() != 0 && tel.length() > 20)
                {
                    HerbToastManager.getInstance().Show(
                            R.string.view_signup3_phone_badformat,
                            Toast.LENGTH_SHORT);
                }
                else if (NetDataManager.getInstance().getObjectCost(2) 
                        > UserStatus.getInstance().getPoint())
                {
                    HerbToastManager.getInstance().Show(
                            R.string.lack_of_point,
                            Toast.LENGTH_SHORT);
                }
                else
                {
                    showDialog(DIALOG_BOX_CONFIRM);
                }
            }
            else if (v == mPhotoDelBtn)
            {
                // Clears the thumbnail and the path so no photo is sent, and hides this button
                // again.
                mImage.setImageBitmap(null);
                mImageFile = null;
                mPhotoDelBtn.setVisibility(View.INVISIBLE);
            }
        }
    };
    private final View.OnClickListener mAlbumListener  = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            removeImagePopup();
            // Any app that returns image content may answer; its result comes back under
            // REQ_IMAGE_CODE.
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQ_IMAGE_CODE);
        }
    };
    private final View.OnClickListener mCameraListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            removeImagePopup();
            // onActivityResult reads the photo path from the "CameraImageFile" extra of this
            // activity's result.
            Intent intent = new Intent(getApplicationContext(),
                CameraActivity.class);
            startActivityForResult(intent, REQ_CAMERA_CODE);
        }
    };
    
    private final View.OnClickListener mNoImageListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            // Closes the current dialog first, then drops the thumbnail and the path.
            removeCurrentDialog();
            mImage.setImageBitmap(null);
            mImageFile = null;
        }
    };
    
    /**
     * Opens the info screen through the "ObjectType" and "ObjectID" extras.
     */
    private void startObjectInfoActivity(int objectType, int objectID)
    {
        Intent intent = new Intent(getApplicationContext(),
                ObjectInfoActivity.class);
        intent.putExtra("ObjectType", objectType);
        intent.putExtra("ObjectID", objectID);
        startActivity(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_IMAGE_CODE) 
        {
            if (resultCode == RESULT_OK && data != null) 
            {
                Uri imageUri = data.getData();
                
                // The picked content URI is resolved to a file path through the MediaStore DATA
                // column of the first row.
                Cursor c = getContentResolver().query(imageUri, null, null, null, null);
                String tempImageFile = null;
                try
                {
                    int idx = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (c.moveToFirst() && idx >= 0)
                    {
                        tempImageFile = c.getString(idx);
                    }
                }
                finally
                {
                    // Closed in finally so the cursor is released even if reading throws.
                    c.close();
                }
                // With no path, any earlier photo stays as it was.
                if (tempImageFile == null)
                {
                    return;
                }
                // The path returned by BitmapUtil.saveImageTmpFile, not the gallery path, is the
                // one kept and sent with the request.
                mImageFile = BitmapUtil.saveImageTmpFile(this, tempImageFile);
                
                // The thumbnail size comes from the thirty_dp dimension, already converted to
                // pixels.
                float size = getResources().getDimension(R.dimen.thirty_dp);
                Bitmap bitmap = BitmapUtil.getThumbnailImage(mImageFile, 
                        (int)size);
                mImage.setImageBitmap(bitmap);
                mPhotoDelBtn.setVisibility(View.VISIBLE);
            } 
        }
        else if (requestCode == REQ_CAMERA_CODE)
        {
            if (resultCode == RESULT_OK && data != null) 
            {
                // The camera result already carries a file path, so it is used directly without
                // going through saveImageTmpFile.
                String tempImageFile = 
                    data.getStringExtra("CameraImageFile");
                float size = getResources().getDimension(R.dimen.thirty_dp);
                Bitmap bitmap = BitmapUtil.getThumbnailImage(tempImageFile, 
                        (int)size);
                mImage.setImageBitmap(bitmap);
                mImageFile = tempImageFile;
                mPhotoDelBtn.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public boolean onSearchRequested()
    {
        // Returning false keeps the search key from opening search over this form.
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean bRet = true;
        switch(keyCode)
        {
            // Back closes the photo popup if it is shown; otherwise it asks before leaving.
            // Returning true stops the default back handling from finishing the activity.
            case KeyEvent.KEYCODE_BACK:
            {
                if (mImagePopup != null)
                {
                    removeImagePopup();
                }
                else
                {
                    showDialog(DIALOG_BOX_CANCEL);
                }
            }
            break;
            default:
            {
                // Other keys keep their normal behavior.
                bRet = super.onKeyDown(keyCode, event);
            }
        }
        return bRet;
    }

    /**
     * Called by NetDataManager on each state change; only the two new-indoor states are handled,
     * and any other state is ignored.
     */
    @Override
    public void update(iSubject subject) 
    {
        String strState = subject.getState();
        
        if (strState == "NETWORK_S_NEW_INDOOR_COMPLETE") 
        {
            // The result data holds the new entry's id, kept for opening its info screen.
            mId = (Integer)NetDataManager.getInstance().getResultData();
            BuildingObject bo = NetDataManager.getInstance().GetBuildingByID(
                mBID);
            // The new entry is added to the cached building so it appears without a reload; this
            // is skipped if the building is no longer cached.
            if (bo != null)
            {
                IndoorObject obj = new IndoorObject(mId, mBID, 
                        mNameEdit.getText().toString());
                bo.addIndoor(obj);
            }
            // Removes the wait dialog before showing the outcome.
            removeCurrentDialog();
            showDialog(DIALOG_BOX_CREATE_SUCCESS);
        } 
        else if (strState == "NETWORK_S_NEW_INDOOR_FAIL")
        {
            removeCurrentDialog();
            int err = NetDataManager.getInstance().getError();
            // Error 202 shows a dialog that ends the screen. 203 and 204 only show a toast about
            // the name and leave the form open for editing. Any other code shows the generic
            // failure dialog.
            if (err == 202)
            {
                showDialog(DIALOG_BOX_CREATE_FAIL_NO_MORE);
            } 
            else if (err == 203)
            {
                HerbToastManager.getInstance().Show(
                        R.string.menu_new_indoor_name_dup,
                        Toast.LENGTH_SHORT);
            } 
            else if (err == 204)
            {
                HerbToastManager.getInstance().Show(
                        R.string.menu_new_statue_invalid_name,
                        Toast.LENGTH_SHORT);
            } 
            else
            {
                showDialog(DIALOG_BOX_CREATE_FAIL);
            }
        }
    }

    /**
     * Stores the picked icon index and closes the category dialog.
     */
    @Override
    public void onIconClick(int id) {
        int [] icons = Global.CATEGORY_NOR_IMAGE_ARRAY;
        mCategoryIconIndex = id;
        removeCurrentDialog();
    }
}
