/*
 * Shows toast messages inflated from one custom TextView layout, through an eagerly created
 * singleton that needs init to supply a Context first. The show overloads reuse one shared Toast,
 * so each new message replaces the previous view and duration and is centred. The queuing and
 * showAdminToast overloads build a fresh Toast per call and keep the default gravity. The debug
 * and showAdminToast paths display only when the stored preferences report admin mode.
 */
package com.obrara.ovjet.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.ovjet.R;
import com.obrara.ovjet.preference.SharedPreferenceManager;

public class ToastManager
{
	private static final String TAG = "ToastManager";
	private static ToastManager mInstance = null;
	
	static 
	{
		mInstance = new ToastManager();
	}
	
	ToastManager()
	{}
	
	public static ToastManager getInstance()
	{
		return mInstance;
	}
	
	private Context mContext = null;
	private Toast _mToast = null;
	
	public void init(Context context)
	{
		this.mContext = context;
		// The shared Toast that every show overload reuses is created only here, so those
		// overloads need init to have run.
		_mToast = new Toast(this.mContext);
	}
	
	/**
	 * Forwards to show only in admin mode and after init; otherwise the message is dropped.
	 */
	public void debug(CharSequence msg, int duration)
	{
		if(SharedPreferenceManager.getInstance().isAdmin() && this.mContext != null)
			show(msg, duration);
	}
	
	public void debug(CharSequence msg)
	{
		if(SharedPreferenceManager.getInstance().isAdmin() && this.mContext != null)
			show(msg);
	}
	
	public void show(int msg)
	{
		// A duration of 0 is the value of Toast.LENGTH_SHORT.
		show(msg, 0);
	}
	
	public void show(int msg, int duration)
	{
		TextView view = (TextView)LayoutInflater.from(mContext).inflate(R.layout.ovjet_toast_layout, null);
		view.setText(msg);
		
		_mToast.setView(view);
		_mToast.setDuration(duration);		
		_mToast.setGravity(Gravity.CENTER, 0, 0);
		_mToast.show();
	}
	
	public void show(CharSequence msg)
	{
		show(msg, 0);
	}
	
	public void show(CharSequence msg, int duration)
	{
		TextView view = (TextView)LayoutInflater.from(mContext).inflate(R.layout.ovjet_toast_layout, null);
		view.setText(msg);
		
		_mToast.setView(view);
		_mToast.setDuration(duration);		
		_mToast.setGravity(Gravity.CENTER, 0, 0);
		_mToast.show();
	}
	
	public void checkMemory()
	{
	}
	
	public void queuing(String text, int duaration) {
		TextView view = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.ovjet_toast_layout, null);
		view.setText(text);
		// Each call shows its own Toast rather than the shared one, so earlier toasts are not
		// replaced.
		Toast toast = new Toast(mContext);
		toast.setView(view);
		toast.setDuration(duaration);
		toast.show();
	}
	
	public void queuing(int text, int duration) {
		TextView view = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.ovjet_toast_layout, null);
		view.setText(text);
		Toast toast = new Toast(mContext);
		toast.setView(view);
		toast.setDuration(duration);
		toast.show();
	}
	
	public void showAdminToast(int msg) {
		// The admin check is repeated in the two-argument overload, so calling either overload
		// directly is gated.
		if (SharedPreferenceManager.getInstance().isAdmin())
			showAdminToast(msg, 0);
	}
	
	public void showAdminToast(int msg, int duration) {
		if (SharedPreferenceManager.getInstance().isAdmin()) {
			TextView view = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.ovjet_toast_layout, null);
			view.setText(msg);
			Toast toast = new Toast(mContext);
			toast.setView(view);
			toast.setDuration(duration);
			toast.show();
		}
	}
	
	public void showAdminToast(CharSequence text) {
		if (SharedPreferenceManager.getInstance().isAdmin())
			showAdminToast(text, Toast.LENGTH_SHORT);
	}
	
	public void showAdminToast(CharSequence text, int duration) {
		if (SharedPreferenceManager.getInstance().isAdmin()) {
			TextView view = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.ovjet_toast_layout, null);
			view.setText(text);
			Toast toast = new Toast(mContext);
			toast.setView(view);
			toast.setDuration(duration);
			toast.show();
		}
	}
}
