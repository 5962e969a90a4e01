package com.obrara.ovjet.UIView;

import android.app.AlertDialog;
import android.content.Context;

import com.obrara.ovjet.R;

/** The app's alert dialog builder: a plain AlertDialog.Builder in the app's dialog style. */
public class HerbAlertDialogBuilder extends AlertDialog.Builder {

	public HerbAlertDialogBuilder(Context context) {
		super(context, R.style.myAlertDialog);
	}
}
