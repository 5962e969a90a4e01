/*
 * Lets the user give a title to the scrap held in ScrapActivity's static mScrapData and
 * mScrapImage, then saves it with ScrapActivity.saveCurrentScrap. A spinner of preset titles fills
 * the edit box, and the user can still edit the text. A successful save shows a toast, clears both
 * static fields and finishes with RESULT_OK. Close or Back clears them and finishes with
 * RESULT_CANCELED, and a failed save leaves them in place and shows an error dialog.
 */
package com.obrara.ovjet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;
import com.obrara.ovjet.UIView.HerbToastManager;

public class ScrapSaveActivity extends Activity
{
	private static final int DIALOG_BOX_SAVE_FAIL = 1;
	
	private static final String TAG = ScrapSaveActivity.class.getSimpleName();
	
	private Button mCloseBtn;
	private Spinner mTitleSpinner;
	private EditText mTitleEdit;
	private Button mSaveScrap;
	
	/**
	 * Both buttons share this listener, which tells them apart by reference, so a new button needs
	 * its own branch here.
	 */
	private View.OnClickListener mButtonListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			boolean success = false;
			if( view == mCloseBtn )
			{
				// The shared scrap and its image are cleared before finishing, so a cancelled
				// scrap does not stay held in ScrapActivity's static fields.
				ScrapActivity.mScrapData = null;
				ScrapActivity.mScrapImage = null;
				setResult(RESULT_CANCELED);
				finish();
			}
			else if( view == mSaveScrap )
			{
				// The title must be written into the shared data before saveCurrentScrap runs,
				// because the save reads it from there; an empty edit box gives an empty title.
				ScrapActivity.mScrapData.title = mTitleEdit.getText().toString();
				
				success = ScrapActivity.saveCurrentScrap(ScrapSaveActivity.this);
				if( success == true )
				{
					HerbToastManager.getInstance().Show(R.string.msg_scrap_complete, 1);
					ScrapActivity.mScrapData = null;
					ScrapActivity.mScrapImage = null;
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					// On failure the shared data is kept and the screen stays open, so the user
					// can press Save again after the dialog.
					showDialog(DIALOG_BOX_SAVE_FAIL);
				}
			}
		}
	};
	
	private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 clears the box, and any other position copies that entry's text, for
			// example position 2 puts strArr[2] into the edit box.
			if( position == 0 )
			{
				mTitleEdit.setText("");
			}
			else
			{
				mTitleEdit.setText((String)(mTitleSpinner.getItemAtPosition(position)));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scrap_save_layout);
		
		mCloseBtn = (Button)findViewById(R.id.Close);
		mCloseBtn.setOnClickListener(mButtonListener);
		
		// Resolve the preset title string resources for the spinner
		String[] strArr = new String[Global.SCRAP_TITLE_ARRAY.length];
		// The spinner entries come from the resource ids in Global.SCRAP_TITLE_ARRAY, in that
		// array's order.
		for (int i = 0; i < strArr.length; i++)
		{
			strArr[i] = getString(Global.SCRAP_TITLE_ARRAY[i]);
		}
		
		mTitleSpinner = (Spinner)findViewById(R.id.TitleSpinner);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_transparent_dropdown_item, strArr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTitleSpinner.setAdapter(adapter);
		mTitleSpinner.setSelection(0);
		mTitleSpinner.setOnItemSelectedListener(mItemSelectedListener);
		
		mTitleEdit = (EditText)findViewById(R.id.TitleEdit);
		mSaveScrap = (Button)findViewById(R.id.SaveBtn);
		mSaveScrap.setOnClickListener(mButtonListener);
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
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		
		switch( keyCode )
		{
			// Back does the same as the Close button and returns true, so the event is consumed.
			case KeyEvent.KEYCODE_BACK:
				ScrapActivity.mScrapData = null;
				ScrapActivity.mScrapImage = null;
				setResult(RESULT_CANCELED);
				finish();
				result = true;
				break;
				
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		
		return result;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch( id )
		{
			case DIALOG_BOX_SAVE_FAIL:
				dialog = new HerbAlertDialogBuilder(this)
				.setMessage(getString(R.string.msg_failure_to_save_scrap))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// Removing the dialog instead of only dismissing it means a later
								// failure builds it again from scratch.
								removeDialog(DIALOG_BOX_SAVE_FAIL);
							}
						}
				)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						removeDialog(DIALOG_BOX_SAVE_FAIL);
					}
				})
				.create();
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
}
