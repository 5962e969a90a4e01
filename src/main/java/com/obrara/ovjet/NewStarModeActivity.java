/*
 * Shows the cost and the user's points for placing a star, then either returns to the caller to
 * pick a position or sends a new-star request for the position held by GLRenderer. The launch mode
 * arrives in the "StarNewMode" extra. The result of the request arrives asynchronously through
 * update(), which this activity receives as an observer of NetDataManager. mCurrentMsg records
 * which tracked dialog is open, so the wait dialog can be swapped for a success or failure dialog.
 * Those dialogs end the activity and set its result.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ovjet.Network.NetDataManager;
import com.obrara.ovjet.OpenGL.GLRenderer;
import com.obrara.ovjet.OpenGL.HerbConstellation;
import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbProgressDialog;
import com.obrara.ovjet.UIView.HerbToastManager;

public class NewStarModeActivity extends Activity implements iObserver
{
    /**
     * Key of the result extra, which carries STAR_AVT_MODE_NEW when Select is pressed and
     * STAR_AVT_MODE_SELECTED after a successful request.
     */
    public static final String STAR_NEW_RESULT = "StarNewResult";
    /**
     * Mode codes are read from the "StarNewMode" extra and written into the STAR_NEW_RESULT extra;
     * NONE is also used as the result code when the activity closes straight away.
     */
    public static final int STAR_AVT_MODE_NONE = 0;
    public static final int STAR_AVT_MODE_NEW = 1;
    public static final int STAR_AVT_MODE_SELECTED = 2;
    public static final int STAR_AVT_MODE_CANCELED = 3;

    /**
     * Dialog ids passed to showDialog/removeDialog; DIALOG_BOX_NONE means no tracked dialog is
     * open.
     */
    private static final int DIALOG_BOX_NONE = 0;
    private static final int DIALOG_BOX_WAIT_INFO = 1;
    private static final int DIALOG_BOX_CREATE_FAIL = 2;
    private static final int DIALOG_BOX_CREATE_SUCCESS = 3;
    private static final int DIALOG_CONFIRM_NEW_STAR = 4;

    private static final String TAG = NewStarModeActivity.class.getSimpleName();

    private TextView mDesc;
    private TextView mCost;
    private TextView mPoint;
    private Button mSelect;
    private Button mCloseBtn;
    private Button mOKBtn;

    private ViewGroup mMyStarInfo;
    private TextView mMyStarDesc;
    private TextView mRa;
    private TextView mDec;

    private int mMode;
    /**
     * Taken from UserStatus in onCreate; chooses the edit or add wording, the success message, and
     * whether OK asks for confirmation first.
     */
    private boolean mHasMyStar = false;
    private int mId = 0;
    /**
     * Id of the dialog that removeCurrentDialog must dismiss; the confirm dialog is never stored
     * here and removes itself from its own buttons.
     */
    private int mCurrentMsg = DIALOG_BOX_NONE;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Background blur is applied for every screen type except 3.
        if (Global.getScreenType() != 3)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
        setContentView(R.layout.new_star_layout);
        // A restored instance is not supported; the process is terminated instead
        if (savedInstanceState != null)
        {
            System.exit(0);
        }
        regControls();
        // Cost and points are formatted into their string resources once; they are not refreshed
        // while the activity is open.
        mCost.setText(String.format(getResources().getString(R.string.star_cost), NetDataManager.getInstance().getObjectCost(10)));
        mPoint.setText(String.format(getResources().getString(R.string.user_point), UserStatus.getInstance().getPoint()));

        // Registered before any request can be sent, and removed in onDestroy so the singleton
        // stops calling update() on this instance.
        NetDataManager.getInstance().addObserver(this);

        Intent intent = getIntent();
        // A missing extra yields 0, i.e. STAR_AVT_MODE_NONE.
        mMode = intent.getIntExtra("StarNewMode", 0);
        if (mMode == STAR_AVT_MODE_NONE)
        {
            setResult(STAR_AVT_MODE_NONE);
            // finish() only schedules the close, so the rest of onCreate still runs.
            finish();
        }

        mHasMyStar = UserStatus.getInstance().HasMyStar();
        // OK is offered only in SELECTED mode; any other mode hides it and shows a toast with the
        // user id instead.
        if (mMode == STAR_AVT_MODE_SELECTED)
        {
            mOKBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            mOKBtn.setVisibility(View.INVISIBLE);
            String tmp = getResources().getString(R.string.menu_new_star_map_entry);
            String text = String.format(tmp, UserStatus.getInstance().getUserIdString());
            HerbToastManager.getInstance().Show(text, Toast.LENGTH_SHORT);
        }

        // The info panel depends on GLRenderer's own star flag, not on mHasMyStar from UserStatus.
        if (GLRenderer.getInstance().HasMyStar() == true)
        {
            mMyStarInfo.setVisibility(View.VISIBLE);
            // Looks up the nearest constellation for the current RA/Dec and appends a fixed suffix
            // to its name.
            mMyStarDesc.setText(new StringBuilder(String.valueOf(HerbConstellation.getInstance().getNearestConstellation(GLRenderer.getInstance().GetMyRa().floatValue(), GLRenderer.getInstance().GetMyDec().floatValue()))).append(" 부근").toString());
            mRa.setText(GLRenderer.getInstance().GetMyRa().toString());
            mDec.setText(GLRenderer.getInstance().GetMyDec().toString());
        }
        else
        {
            mMyStarInfo.setVisibility(View.INVISIBLE);
        }

        if (mHasMyStar)
        {
            mOKBtn.setText(R.string.new_star_edit);
            mSelect.setText(R.string.new_star_change);
            mDesc.setText(R.string.menu_edit_star_desc);
        }
        else
        {
            mOKBtn.setText(R.string.new_star_add);
            mSelect.setText(R.string.new_star_select);
            mDesc.setText(R.string.menu_new_star_desc);
        }

        // Makes the volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy()
    {
        NetDataManager.getInstance().removeObserver(this);
        super.onDestroy();
    }


    /**
     * Must run before onCreate touches mCost, mPoint or the buttons; all three buttons share one
     * listener.
     */
    private void regControls()
    {
        mDesc = (TextView) findViewById(R.id.Desc);
        mSelect = (Button) findViewById(R.id.StarSelectBtn);
        mSelect.setOnClickListener(mButtonListener);
        mCloseBtn = (Button) findViewById(R.id.StarCloseBtn);
        mCloseBtn.setOnClickListener(mButtonListener);
        mOKBtn = (Button) findViewById(R.id.StarOKBtn);
        mOKBtn.setOnClickListener(mButtonListener);
        mCost = (TextView) findViewById(R.id.price);
        mPoint = (TextView) findViewById(R.id.money);

        mMyStarInfo = (ViewGroup) findViewById(R.id.MyStarInfo);
        mRa = (TextView) findViewById(R.id.ra_val);
        mDec = (TextView) findViewById(R.id.dec_val);
        mMyStarDesc = (TextView) findViewById(R.id.myStarDesc);
    }

    private final View.OnClickListener mButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Buttons are told apart by comparing the clicked view with the stored fields.
            if (v == mSelect)
            {
                // Select ends the activity with RESULT_OK and STAR_NEW_RESULT set to
                // STAR_AVT_MODE_NEW.
                Intent intent = new Intent();
                intent.putExtra(STAR_NEW_RESULT, STAR_AVT_MODE_NEW);
                setResult(RESULT_OK, intent);
                finish();
            }
            else if (v == mCloseBtn)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
            else if (v == mOKBtn)
            {
                // With an existing star the user must first accept DIALOG_CONFIRM_NEW_STAR, whose
                // OK button sends the same request as the branch below.
                if (mHasMyStar)
                {
                    showDialog(DIALOG_CONFIRM_NEW_STAR);
                }
                else
                {
                    // Sends GLRenderer's new RA/Dec; the wait dialog stays up until update()
                    // reports success or failure.
                    NetDataManager.getInstance().reqNewStar(GLRenderer.getInstance().GetNewRa(), GLRenderer.getInstance().GetNewDec());

                    showDialog(DIALOG_BOX_WAIT_INFO);
                }
            }
        }
    };

    /**
     * Dismisses the tracked dialog and resets mCurrentMsg, so a second call does nothing; the wait
     * dialog also has the fullscreen theme put back, undoing the switch made in onCreateDialog.
     */
    private void removeCurrentDialog()
    {
        if (mCurrentMsg != DIALOG_BOX_NONE)
        {
            if (mCurrentMsg == DIALOG_BOX_WAIT_INFO)
            {
                setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
            }
            removeDialog(mCurrentMsg);
            mCurrentMsg = DIALOG_BOX_NONE;
        }
    }

    /**
     * Builds each dialog on first showDialog and records its id in mCurrentMsg, except the confirm
     * dialog; an unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog ad = null;
        switch (id)
        {
            case DIALOG_BOX_WAIT_INFO:
                mCurrentMsg = DIALOG_BOX_WAIT_INFO;
                // The activity theme is switched before the progress dialog is constructed;
                // removeCurrentDialog switches it back.
                setTheme(R.style.transparentDialog);

                HerbProgressDialog waitDialog = new HerbProgressDialog(this);
                ad = waitDialog;
                break;

            case DIALOG_BOX_CREATE_FAIL:
                mCurrentMsg = DIALOG_BOX_CREATE_FAIL;
                // OK and cancel both remove the dialog, clear mCurrentMsg and finish with
                // RESULT_OK but no STAR_NEW_RESULT extra.
                ad = new HerbAlertDialogBuilder(this).setMessage(R.string.msg_create_star_fail).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        removeDialog(DIALOG_BOX_CREATE_FAIL);
                        mCurrentMsg = DIALOG_BOX_NONE;
                        setResult(RESULT_OK);
                        finish();
                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        removeDialog(DIALOG_BOX_CREATE_FAIL);
                        mCurrentMsg = DIALOG_BOX_NONE;
                        setResult(RESULT_OK);
                        finish();
                    }
                }).create();
                break;

            case DIALOG_BOX_CREATE_SUCCESS:
                mCurrentMsg = DIALOG_BOX_CREATE_SUCCESS;
                String tmp;
                // The message differs for editing versus creating, and either one is formatted
                // with the user id.
                if (mHasMyStar)
                    tmp = getResources().getString(R.string.msg_edit_star_success);
                else
                    tmp = getResources().getString(R.string.msg_create_star_success);

                // The has-star flag is set as soon as the success dialog is built, before the user
                // dismisses it.
                UserStatus.getInstance().SetHasMyStar(true);

                String text = String.format(tmp, UserStatus.getInstance().getUserIdString());

                // OK and cancel both finish with RESULT_OK and STAR_NEW_RESULT set to
                // STAR_AVT_MODE_SELECTED.
                ad = new HerbAlertDialogBuilder(this).setMessage(text).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        removeDialog(DIALOG_BOX_CREATE_SUCCESS);
                        mCurrentMsg = DIALOG_BOX_NONE;
                        Intent intent = new Intent();
                        intent.putExtra(STAR_NEW_RESULT, STAR_AVT_MODE_SELECTED);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        removeDialog(DIALOG_BOX_CREATE_SUCCESS);
                        mCurrentMsg = DIALOG_BOX_NONE;
                        Intent intent = new Intent();
                        intent.putExtra(STAR_NEW_RESULT, STAR_AVT_MODE_SELECTED);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }).create();

                break;

            case DIALOG_CONFIRM_NEW_STAR:
                // Cancel only removes this dialog; OK removes it, sends the request and shows the
                // wait dialog.
                ad = new HerbAlertDialogBuilder(this).setMessage(R.string.menu_new_star_confirm).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        removeDialog(DIALOG_CONFIRM_NEW_STAR);
                    }

                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        removeDialog(DIALOG_CONFIRM_NEW_STAR);
                        NetDataManager.getInstance().reqNewStar(GLRenderer.getInstance().GetNewRa(), GLRenderer.getInstance().GetNewDec());

                        showDialog(DIALOG_BOX_WAIT_INFO);
                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        removeDialog(DIALOG_CONFIRM_NEW_STAR);
                    }
                }).create();
                break;
        }

        return ad;
    }

    @Override
    public boolean onSearchRequested()
    {
        // Returning false blocks the search key.
        return false;
    }

    @Override
    public void update(iSubject subject)
    {
        String state = subject.getState();
        if (state == "NETWORK_S_NEW_STAR_COMPLETE")
        {
            Log.i(TAG, "Add Star Success!!!");
            removeCurrentDialog();
            showDialog(DIALOG_BOX_CREATE_SUCCESS);
        }
        else if (state == "NETWORK_S_NEW_STAR_FAIL")
        {
            Log.e(TAG, "Add Star Fail!!!");
            removeCurrentDialog();
            showDialog(DIALOG_BOX_CREATE_FAIL);
        }
    }

}
