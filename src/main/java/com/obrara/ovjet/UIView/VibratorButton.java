/*
 * Vibrates the device for 50 ms when a touch is released, if the app's vibration setting is on,
 * then handles the touch as a normal button.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.obrara.ovjet.SettingInfoActivity;

public class VibratorButton extends Button {

	public VibratorButton(Context context) {
		super(context);
	}

	public VibratorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checking only ACTION_UP gives one pulse per tap, not one for each move event.
		if (SettingInfoActivity.getVibratorState(getContext()) && event.getAction() == MotionEvent.ACTION_UP) {
			((Vibrator) getContext().getSystemService("vibrator")).vibrate(50L);
		}
		return super.onTouchEvent(event);
	}
}
