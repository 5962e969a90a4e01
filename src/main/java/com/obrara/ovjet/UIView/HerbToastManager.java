/*
 * A single shared toast helper that shows messages in a custom TextView layout. Show and
 * ShowAdminToast reuse one Toast, cancelling the last message so the new one replaces it. Queuing
 * builds a fresh Toast each call. The admin variants show nothing unless the admin-mode setting is
 * on.
 */
package com.obrara.ovjet.UIView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.SettingInfoActivity;

public class HerbToastManager {

	private static final String TAG = "HerbToastManager";
	private Context mContext;
	private Toast _mToast = null;
	private static HerbToastManager mInstance = null;

	static {
		// The instance is created when the class loads, so Global must already hold a context by
		// then.
		mInstance = new HerbToastManager();
	}
	
	/**
	 * Uses the application-wide context from Global and keeps it for every later inflate and
	 * toast.
	 */
	HerbToastManager(){
		mContext = Global.getInstance().GetContext();
		_mToast = new Toast(mContext);
	}

	public static HerbToastManager getInstance() {
		return mInstance;
	}

	public void Show(int resId, int duration) {
		// Inflated with no parent, and the layout's root must be a TextView for the cast to
		// succeed.
		TextView textView = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.herb_toast_layout, null);
		textView.setText(resId);
		// Cancelling first makes a new message replace the one on screen instead of waiting behind
		// it.
		_mToast.cancel();
		_mToast.setView(textView);
		_mToast.setDuration(duration);
		_mToast.show();
	}

	public void Show(CharSequence text, int duration) {
		TextView textView = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.herb_toast_layout, null);
		textView.setText(text);
		_mToast.cancel();
		_mToast.setView(textView);
		_mToast.setDuration(duration);
		_mToast.show();
	}

	//단시간에 toast가 다수 호출될 경우. 개별적으로 노출된다. 
	public void Queuing(int resId, int duration) {
		TextView textView = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.herb_toast_layout, null);
		textView.setText(resId);
		// A separate Toast per call, so earlier ones are not cancelled and all are shown in turn.
		Toast queueMassageToast = new Toast(mContext);
		queueMassageToast.setView(textView);
		queueMassageToast.setDuration(duration);
		queueMassageToast.show();
	}
	
	// Admin Mode 값을 사용하여 이 값이 true일 경우에만 토스트를 보여줌
	public void ShowAdminToast(int resId, int duration) {
		// The admin-mode flag is read from settings on every call, so changing it takes effect
		// without rebuilding this manager.
		if(SettingInfoActivity.getAdminMode(mContext)) {
			TextView textView = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.herb_toast_layout, null);
			textView.setText(resId);
			_mToast.cancel();
			_mToast.setView(textView);
			_mToast.setDuration(duration);
			_mToast.show();
		}
	}

	public void ShowAdminToast(CharSequence text, int duration) {
		if(SettingInfoActivity.getAdminMode(mContext)) {
			TextView textView = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.herb_toast_layout, null);
			textView.setText(text);
			_mToast.cancel();
			_mToast.setView(textView);
			_mToast.setDuration(duration);
			_mToast.show();
		}
	}
	
}
