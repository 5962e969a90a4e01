package com.obrara.ovjet.UIView;

import android.app.DatePickerDialog;
import android.content.Context;

/** The app's date picker dialog: a plain DatePickerDialog. */
public class HerbDatePickerDialog extends DatePickerDialog {

	public HerbDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
