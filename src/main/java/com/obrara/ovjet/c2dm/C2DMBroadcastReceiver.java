/*
 * Handles push-service broadcasts. Registration replies are passed on as app broadcasts. A
 * received message is dropped unless a user is logged in, the user id matches and a hash of its
 * fields differs from the last one stored. If the app's process is in front, sendNotiIntent hands
 * the message to the app as a broadcast; otherwise updateNotificationBar posts a status-bar
 * notification whose tap opens NotificationBridgeActivity. The preference singleton is shared
 * state: every branch reads it, and it keeps the last message hash between deliveries. The two
 * static request methods start the register and unregister exchanges, and the push service answers
 * them back through this receiver.
 */
package com.obrara.ovjet.c2dm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.util.AppChecker;
import com.obrara.ovjet.util.Base64Coder;

public class C2DMBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = C2DMBroadcastReceiver.class.getSimpleName();
	
	/**
	 * Extra keys of a received message. count and send_time must hold decimal integers, since
	 * Integer.valueOf throws on null or non-numeric text.
	 */
	private static final String TYPE_KEY  = "type";
	private static final String TOKEN_KEY = "token";
	private static final String COUNT_KEY = "count";
	private static final String TALK_KEY  = "tid";
	private static final String USER_KEY  = "user_id";
	private static final String SEND_TIME = "send_time";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
        	SmartLog.getInstance().i(TAG, "onReceive " + action);

        	// The receiver may run in a fresh process, so the preference singleton is initialised
        	// with the application context before any read.
        	if(!SharedPreferenceManager.getInstance().isInit()) {
        	    SharedPreferenceManager.getInstance().init(context.getApplicationContext());
        	}

        	// Registered 
        	if(action.equalsIgnoreCase("com.google.android.c2dm.intent.REGISTRATION")) {
        	    	// A registration reply carries a registration_id, an error or an unregistered
        	    	// extra, and they are checked in that order.
        	    	String registrationId = intent.getStringExtra("registration_id");
        	    	String error = intent.getStringExtra("error");
	        	if (registrationId != null) {
	        		SmartLog.getInstance().i(TAG, "Registration Id : " + registrationId);	
	        		// The new id is not stored here; it is broadcast so another part of the app
	        		// can save it.
	        		Intent i = new Intent("com.obrara.ovjet.action.savec2dmregid");
	        		i.putExtra("ExtraC2DMId", registrationId);
	        		context.sendBroadcast(i);
	        	} else if (error != null) { // registration id 도 없다면? error 정보
	        		SmartLog.getInstance().e(TAG, "Error : " + error);
	        		// Only AUTHENTICATION_FAILED is passed on to the app; any other error is just
	        		// logged.
	        		if (error.equals("AUTHENTICATION_FAILED")) {
	        			Intent i = new Intent("com.obrara.ovjet.action.accounterror");
	        			context.sendBroadcast(i);
	        		}
	        	} else {
	        		SmartLog.getInstance().i(TAG, "Unregistration ??");
	            	// If the reply reports that the app was unregistered, a new registration is
	            	// requested at once, and its answer comes back to this same action.
	            	String unregistered = intent.getStringExtra("unregistered");
	            	if (unregistered != null) {
	            		SmartLog.getInstance().i(TAG, "Unregistration : " + unregistered);	
	            		// Reregister again ..
	            		requestRegistrationIdToGoogle(context);
	            	}
	        	}
        	} else if (action.equalsIgnoreCase("com.google.android.c2dm.intent.UNREGISTRATION")) {
	            SmartLog.getInstance().i(TAG, "C2DM Unregistered");
        	} else if (action.equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE")) {

        		SmartLog.getInstance().i(TAG, "C2DM Message received...");

        		StringBuilder b = new StringBuilder();
        		// Each extra is logged as a key and string value; getString gives null for an
        		// extra that is not a string.
        		for (String key : intent.getExtras().keySet()) {
        		    String value = intent.getExtras().getString(key);
        		    SmartLog.getInstance().i(TAG, String.format("C2DM : %s - %s", key, value));
        		    b.append(key + "-" + value + " ");
        		}
        		
        		// Messages are dropped while no access token is stored, that is, while no user is
        		// logged in.
        		if(SharedPreferenceManager.getInstance().getAccessToken() == null) {
        		    SmartLog.getInstance().i(TAG, "User doesn't login");
                	System.exit(1);
        		    return;
        		}
        		
        		String user_id = intent.getStringExtra(USER_KEY);
        		SmartLog.getInstance().i(TAG, "User ID : " + user_id);
        		
        		// A message addressed to a different user id is dropped; user_id must parse as an
        		// integer, or this line throws.
        		if(user_id == null || Integer.valueOf(user_id) != SharedPreferenceManager.getInstance().getUserId()) {
        		    SmartLog.getInstance().i(TAG, "User id is mismatched.");
                	System.exit(1);
        		    return;
        		}

		        String type  = intent.getStringExtra(TYPE_KEY);
		        String token = intent.getStringExtra(TOKEN_KEY);
		        int count    = Integer.valueOf(intent.getStringExtra(COUNT_KEY));
		        String tid   = intent.getStringExtra(TALK_KEY);
		        
        		// send_time is parsed only to enter the fingerprint; parsing drops leading zeros,
        		// so "0100" and "100" give the same hash.
        		int send_time = Integer.valueOf(intent.getStringExtra(SEND_TIME));        		
        		
        		// The fingerprint joins the fields with no separator and adds the talk id only
        		// when present; for example user 7, type alert, token x, count 3 and send time 100
        		// give "7alertx3100".
        		if (tid == null) {
		            b = new StringBuilder();
		            b.append(user_id);
		            b.append(type);
		            b.append(token);
		            b.append(count);
		            b.append(send_time);
		            
        		} else {
		            b = new StringBuilder();
		            b.append(user_id);
		            b.append(type);
		            b.append(token);
		            b.append(count);
		            b.append(send_time);
		            b.append(tid);
        		}
        		
        		// 중복 수신 확인용 해시
        		String md5 = Base64Coder.getMD5HashString(b.toString());
        		// Equal hashes mean the same message arrived again, so it is dropped; otherwise
        		// the new hash replaces the stored one, so only a repeat of the most recent
        		// message is caught, not one that comes after a different message.
        		if(SharedPreferenceManager.getInstance().getLastPushValue() != null) {
    	    		if(md5.equals(SharedPreferenceManager.getInstance().getLastPushValue())) {
                        SmartLog.getInstance().i(TAG, "Current push is already received");
                    	System.exit(1);
                    	return;
                    } else {
                        SharedPreferenceManager.getInstance().setLastPushValue(md5);

                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {}
                    }
    	    	} else {
                    SharedPreferenceManager.getInstance().setLastPushValue(md5);

                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {}
    	    	}
        		
        		SmartLog.getInstance().e(TAG, "isForeground check ready");

        		// When the app is in front it handles the message itself; when it is in the
        		// background the user is told through the status bar instead.
        		if(isForeground(context)) {
        			SmartLog.getInstance().i(TAG, "[[ App is foreground!! ]]");
        			sendNotiIntent(context, intent);
        		} else {
        			SmartLog.getInstance().i(TAG, "[[ App is background!! ]]");
        			updateNotificationBar(context, intent);
        		}
        	} 
        
        	System.exit(1);
	}

	/**
	 * Sends type, token and count again as an app broadcast for any open screens, with count
	 * parsed to an int. The talk room id is added only for type talk, compared without regard to
	 * case; type must be non-null because equalsIgnoreCase is called on it.
	 */
	private void sendNotiIntent(Context context, Intent intent) {
		Intent pushIntent = new Intent("com.obrara.ovjet.action.notificationreceived");
		String type  = intent.getStringExtra(TYPE_KEY);
		String token = intent.getStringExtra(TOKEN_KEY);
		int count    = Integer.valueOf(intent.getStringExtra(COUNT_KEY));
		String tid   = intent.getStringExtra(TALK_KEY);

		pushIntent.putExtra("ExtraNotiType", type);
		pushIntent.putExtra("ExtraNotiToken", token);
		pushIntent.putExtra("ExtraNotiCount", count);
		if(type.equalsIgnoreCase("talk")) {
			pushIntent.putExtra("ExtraTalkRoom", tid);
		}

		context.sendBroadcast(pushIntent);
	}

	/**
	 * Returns true only when AppChecker reports a foreground process whose name equals this
	 * package name; a null report counts as background.
	 */
	private boolean isForeground(Context context) {
		ActivityManager.RunningAppProcessInfo runningTaskInfo = AppChecker.getForegroundApp(context);
		if(runningTaskInfo != null) {
			SmartLog.getInstance().i(TAG, "Foreground Process name : " + runningTaskInfo.processName);
			if(runningTaskInfo.processName.equals(context.getPackageName())) {
				return true;
			}
		} else {
			SmartLog.getInstance().i(TAG, "Foreground Process name : null");
		}
		return false;
    }

	/**
	 * 노티피케이션바 업데이트
	 */
	private void updateNotificationBar(Context context, Intent intent) {
		// Posts one status-bar notification per message type. The notification id is the type
		// number (1, 2 or 3), so a newer message of the same type replaces the earlier one rather
		// than stacking beside it.
		NotificationManager notificationManager = (NotificationManager)context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "OVJET";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		
		Context contextApp = context.getApplicationContext();

		CharSequence contentTitle = "OVJET";
		CharSequence contentText = null;
		
		String type = intent.getStringExtra(TYPE_KEY);
		int count = Integer.valueOf(intent.getStringExtra(COUNT_KEY));
		String token = intent.getStringExtra(TOKEN_KEY);
		String tid = intent.getStringExtra(TALK_KEY);
		
		// Noti Type 별 구분
		int notiType = 1;

		SmartLog.getInstance().d(TAG, "updateNotificationBar()");
		SmartLog.getInstance().d(TAG, "count : " + count);
		SmartLog.getInstance().d(TAG, "type	 : " + type);

		// alert and noti show the count in a formatted resource string and post nothing when the
		// count is zero; talk shows the token text and ignores the count.
		if (type.equals("alert")) {	// alert
			if(count == 0) {
				return;
			}

			notiType = 1;
			contentText = context.getString(R.string.noti_bar_alert, count);
		} else	if (type.equals("noti")) {	// Notification
			if(count == 0) {
				return;
			}
			
				notiType = 2;
				contentText = context.getString(R.string.noti_bar_noti, count);
		} else if (type.equals("talk")) {	// talk 
			// A type other than these three leaves contentText null and posts under id 1, the same
			// slot alert uses.
			notiType = 3;
			contentText = token;
		}
    
		// Tapping the notification opens the bridge activity with the same extras as the in-app
		// broadcast, with count as an int.
		Intent notificationIntent = new Intent(context, NotificationBridgeActivity.class);
		notificationIntent.putExtra("ExtraNotiType", type);
		notificationIntent.putExtra("ExtraNotiToken", token);
		notificationIntent.putExtra("ExtraNotiCount", count);
		if(type.equalsIgnoreCase("talk")) {
			notificationIntent.putExtra("ExtraTalkRoom", tid);
		}
		
		PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
				notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Auto-cancel removes the notification once it is tapped; the sound comes from a raw
		// resource of the app's own package.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;	
		notification.sound=Uri.parse("android.resource://"+contextApp.getPackageName()+"/raw/p");
		notification.setLatestEventInfo(contextApp, contentTitle,
				contentText, contentIntent);
		notificationManager.notify(notiType, notification);
		
	}
	
	/**
	 * Request Registration ID
	 */
	public static void requestRegistrationIdToGoogle(Context context) {

		SmartLog.getInstance().i(TAG, "Request registration ID");
		
        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // Addressed to the push service's package: an intent with neither package nor component
        // is refused by startService.
        registrationIntent.setPackage("com.google.android.gsf");
        // The "app" extra is a PendingIntent that tells the push service which package is calling;
        // "sender" names the account that will send messages.
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context,
                0, new Intent(), 0));
        registrationIntent.putExtra("sender", "c2dm-sender@mail.example");
        context.startService(registrationIntent);
	}
	
	/**
	 * Asks the push service to drop this app's registration; the reply arrives as the
	 * UNREGISTRATION action, which onReceive only logs.
	 */
	public static void requestUnregistrationIdToGoogle(Context context) {

		SmartLog.getInstance().i(TAG, "Request unregistration ID");
		
        Intent unregistrationIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        unregistrationIntent.setPackage("com.google.android.gsf");
        unregistrationIntent.putExtra("app", PendingIntent.getBroadcast(context,
                0, new Intent(), 0));
        context.startService(unregistrationIntent);
	}
}
