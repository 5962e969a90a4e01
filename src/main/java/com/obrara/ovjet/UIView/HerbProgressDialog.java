package com.obrara.ovjet.UIView;

import android.app.ProgressDialog;
import android.content.Context;

import com.obrara.ovjet.R;

/** The app's progress dialog: a plain ProgressDialog in the app's dialog style. */
public class HerbProgressDialog extends ProgressDialog {

	public HerbProgressDialog(Context context) {
		super(context, R.style.myAlertDialog);
	}
}
