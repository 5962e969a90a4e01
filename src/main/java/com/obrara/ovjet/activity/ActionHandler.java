/*
 * Turns a ClickAction into a screen change or an outside app by matching its mActionType,
 * case-insensitively, against the ActionType constants in one if/else chain inside handleAction.
 * mParam1 and mParam2 carry the inputs for each type: an id, a URL, a phone number, a query,
 * coordinates or a package name. In-app targets open through the two private helpers, which build
 * explicit intents with string extras. Outside targets use implicit platform intents. Phone and
 * web-search actions first show a chooser dialog whose item listener starts the intent later,
 * after handleAction has already returned true.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.ClickAction;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.LinkUtil;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;

import java.util.ArrayList;

public class ActionHandler {
	

	/**
	 * Format templates with one %s slot each. The slot is filled with the encoded query when the
	 * web-search dialog item at the same position (0, 1, 2) is tapped.
	 */
	private final static String SEARCH_NAVER_URL = "http://m.search.naver.com/search.naver?query=%s";
	private final static String SEARCH_DAUM_URL = "http://m.search.daum.net/search?q=%s";
	private final static String SEARCH_GOOGLE_URL = "http://www.google.co.kr/m/search?q=%s";
	
	/**
	 * Returns true when the action was taken up, or a dialog was shown to take it, and false for
	 * null, unknown or unhandled types. preventDoTwice matters only to the search and api
	 * branches, which return false at once when it is set; with it clear they still reach the
	 * final return false. Failures of launched intents show a toast, and those branches still
	 * return true. customTitle is read only by the position branch.
	 */
	static public boolean handleAction(final Context ctx, ClickAction action, String customTitle, boolean preventDoTwice) {
		if (action == null){
			return false;
		}
		
		// mParam1 must hold a decimal int here. Unlike the move_to_user and move_to_object
		// branches there is no try, so a null or non-numeric value throws NumberFormatException
		// out of handleAction.
		if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_ORIGNAL)) {
			
			int id = Integer.valueOf(action.mParam1);
			
			startObjectInfoActivity(ctx, "object", id, 0);
			return true;
			
		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_SEARCH_NEAR)) {
			
			// Each search type does nothing itself. It returns false at once when preventDoTwice
			// is set; otherwise it leaves the chain and reaches the final return false.
			if (preventDoTwice) {
				return false;
			}
			
		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_SEARCH_NEAR_CATEGORY)) {

			if (preventDoTwice) {
				return false;
			}

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_SEARCH_NEAR_OBJECT_TAG)) {

			if (preventDoTwice) {
				return false;
			}

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_SEARCH_NEAR_USER_TAG)) {

			if (preventDoTwice) {
				return false;
			}

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_SEARCH_ALL)) {

			if (preventDoTwice) {
				return false;
			}

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_SEARCH)) {

			if (preventDoTwice) {
				return false;
			}

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_SEARCH_NEAR_CAMPAIGN_POI)) {

			if (preventDoTwice) {
				return false;
			}

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_SEARCH_NEAR_COUPON_POI)) {

			if (preventDoTwice) {
				return false;
			}

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_SEARCH_NEAR_CAMPAIGN_TAGIN)) {

			if (preventDoTwice) {
				return false;
			}

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_SEARCH_NEAR_CUSTOM_KEYWORD)) {

			if (preventDoTwice) {
				return false;
			}

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_MOVE_TO_USER)) {

			// A null mParam1, one that Integer.valueOf rejects (say "12a"), or a failure to start
			// the screen shows the same not-found toast and returns false. A value of "12" opens
			// user 12.
			if (action.mParam1 != null) {

				try {
					int id = Integer.valueOf(action.mParam1);

					startObjectInfoActivity(ctx, "user", id, 0);
					return true;

				} catch (Exception e) {
					ToastManager.getInstance().show(R.string.actions_there_is_not_object,
							Toast.LENGTH_SHORT);
					return false;
				}

			} else { 				

				ToastManager.getInstance().show(R.string.actions_there_is_not_object,
						Toast.LENGTH_SHORT);
				return false;
			}			

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_MOVE_TO_OBJECT)) {
			if (action.mParam1 != null) {
				try {
					int id = Integer.valueOf(action.mParam1);

					startObjectInfoActivity(ctx, "object", id, 0);
					return true;
				} catch (Exception e) {
					ToastManager.getInstance().show(R.string.actions_there_is_not_object,
							Toast.LENGTH_SHORT);
					return false;
				}
			
			} else { 				
				ToastManager.getInstance().show(R.string.actions_there_is_not_object, Toast.LENGTH_SHORT);
				return false;
			}

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_MOVE_TO_THREAD)) {

			// The thread key is passed through as a string without parsing, so any value, null
			// included, reaches the thread screen.
			String taginId = action.mParam1;
			
			startThredActivity(ctx, taginId);
			return true;
			
		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_MOVE_TO_TAG)) {

			int objectId = Integer.valueOf(action.mParam1);
			String tagName = action.mParam2;
			
			return true;
		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_MOVE_TO_RELATION)) {

			int objectId = Integer.valueOf(action.mParam1);
			String tagName = action.mParam2;
			
			return true;

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_MOVE_TO_STAMP)) {

			// Needs no parameters; the stamp list is opened directly.
			Intent intent = new Intent(ctx, StampListActivity.class);
			ctx.startActivity(intent);
			return true;
		
		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_MOVE_TO_MESSAGE)) {

			int userId = Integer.valueOf(action.mParam1);
			String tagName = action.mParam2;
			
			return true;
		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_MOVE_TO_LIKE)) {

			int objectId = Integer.valueOf(action.mParam1);
			String tagName = action.mParam2;
			
			return true;
		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_MOVE_TO_TAGIN)) {
			
			// Takes the same route as move_to_thread: mParam1 becomes the TaginId extra.
			String key = action.mParam1;
			startThredActivity(ctx, action.mParam1);
			return true;

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_MOVE_TO_COUPON)) {

			int objectId = Integer.valueOf(action.mParam1);
			
			return true;
		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_TALK_TO_USER)) {

			int userId = Integer.valueOf(action.mParam1);
			
			return true;

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_WEB_LINK)) {

			String url;

			if ((action.mParam1.contains("http://")) || (action.mParam1.contains("https://")) ) {
				url = action.mParam1;
			} else {
				url = "http://" + action.mParam1;
			}
			// A failure to start the viewer, such as no app for the URL, shows a toast, but the
			// action still counts as handled.
			try {
				Intent myIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				ctx.startActivity(myIntent);
			} catch (Exception e) {
				ToastManager.getInstance().show(R.string.actions_weblink_error,
						Toast.LENGTH_SHORT);
			}
			return true;

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_CALL)) {
			
			// Offers three choices in list order: dial, SMS and save as contact. The positions
			// checked in the listener below depend on this order.
			CustomAlertDialogBuilder popupBuilder = new CustomAlertDialogBuilder(
					ctx, 0);
			ArrayList<String> txtArray = new ArrayList<String>();
			txtArray.add(ctx.getString(R.string.actions_contact_call));
			txtArray.add(ctx.getString(R.string.actions_contact_sms));
			txtArray.add(ctx.getString(R.string.actions_contact_save));

			final Context context = ctx;
			// Captured as final so the anonymous listener can read the number when an item is
			// tapped, after handleAction has returned.
			final String tel = action.mParam1;

			final Dialog dialog = popupBuilder.create();

			popupBuilder
					.setTitle(R.string.actions_contact_popup_title)
					.setContentStringArray(txtArray, true,
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Position 0 opens the dialer prefilled with the number via
									// ACTION_DIAL, so no call is placed. Position 1 opens a
									// message composer for smsto:, and any other position inserts
									// a new contact with the number as its phone field.
									if (position == 0) {
										try {
											Intent myIntent = new Intent(
													Intent.ACTION_DIAL, Uri
															.parse("tel:"
																	+ tel));
											context.startActivity(myIntent);
										} catch (Exception e) {
											ToastManager
													.getInstance()
													.show(R.string.actions_phone_error,
															Toast.LENGTH_SHORT);
										}
									} else if (position == 1) {
										try {
											Intent sendIntent = new Intent(
													Intent.ACTION_SENDTO);
											sendIntent.setData(Uri
													.parse("smsto:" + tel));
											context.startActivity(sendIntent);
										} catch (Exception e) {
											ToastManager
													.getInstance()
													.show(R.string.actions_phone_error,
															Toast.LENGTH_SHORT);
										}
									} else {
										try {
											Intent insertIntent = new Intent(
													Intent.ACTION_INSERT,
													ContactsContract.Contacts.CONTENT_URI);
											insertIntent
													.putExtra(
															ContactsContract.Intents.Insert.PHONE,
															tel);
											context.startActivity(insertIntent);
										} catch (Exception e) {
											ToastManager
													.getInstance()
													.show(R.string.actions_phone_error,
															Toast.LENGTH_SHORT);

										}
									}
									// Runs after every choice, including one whose intent failed,
									// so the popup closes after each tap.
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d,
										int which) {
									dialog.dismiss();
								}
							}).create();			

			dialog.show();
			return true;
			
		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_POSITION)) {

			Intent intent = new Intent(ctx, LocationViewerActivity.class);
			
			// mParam1 is the latitude and mParam2 the longitude. Both go through Float.valueOf, so
			// a null or non-numeric value throws before the viewer starts.
			float longitude = Float.valueOf(action.mParam2);
			float latitude = Float.valueOf(action.mParam1);
			
			intent.putExtra("ExtraLatitude", latitude);
			intent.putExtra("ExtraLongitude", longitude);
			// A null customTitle falls back to the localized "here" string as the place name.
			if (customTitle != null) {
				intent.putExtra("ExtraName", customTitle);
			} else {
				intent.putExtra("ExtraName", ctx.getString(R.string.common_here));
			}
			// This branch does not return, so after starting the viewer handleAction still returns
			// false.
			ctx.startActivity(intent);

		} else if (action.mActionType.equalsIgnoreCase(ActionType.ATYPE_WEB_SEARCH)) {


			// Offers three search engines in list order. Positions 0, 1 and anything else map to
			// the three URL templates in the listener.
			CustomAlertDialogBuilder popupBuilder = new CustomAlertDialogBuilder(
					ctx, 0);
			ArrayList<String> txtArray = new ArrayList<String>();
			txtArray.add(ctx.getString(R.string.actions_search_naver));
			txtArray.add(ctx.getString(R.string.actions_search_daum));
			txtArray.add(ctx.getString(R.string.actions_search_google));


			final Context context = ctx;
			final String query = action.mParam1;

			final Dialog dialog = popupBuilder.create();

			popupBuilder
					.setTitle(R.string.actions_search_title)
					.setContentStringArray(txtArray, true,
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									String searchFormat = null;
									
									if (position == 0) {
										searchFormat = SEARCH_NAVER_URL;
									} else if (position == 1) {
										searchFormat = SEARCH_DAUM_URL;
									} else {
										searchFormat = SEARCH_GOOGLE_URL;
									}
									
									
									try {
										// The query is percent-encoded before it goes into the
										// template, so a query of "a b" is inserted as "a%20b" and
										// its spaces or symbols cannot split the URL.
										Intent myIntent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(String.format(searchFormat, 
																Uri.encode(query))));
										context.startActivity(myIntent);
									} catch (Exception e) {
										ToastManager
												.getInstance()
												.show(R.string.actions_weblink_error,
														Toast.LENGTH_SHORT);
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d,
										int which) {
									dialog.dismiss();
								}
							}).create();			

			dialog.show();
			return true;
			

		} else if(action.mActionType.equalsIgnoreCase(ActionType.ATYPE_YOUTUBE)) {
			
			try{
				// Any exception from opening the video shows a toast, and the action still returns
				// true.
				LinkUtil.openVideo(ctx, action.mParam1);
			}catch(final Exception e){
				ToastManager.getInstance().show(R.string.actions_youtube_error, Toast.LENGTH_SHORT);
			}
			return true;

		} else if(action.mActionType.equalsIgnoreCase(ActionType.ATYPE_EMAIL)) {
			
			try{
				// mParam1 is appended as the address of a mailto: URI and handed to a mail
				// composer via ACTION_SENDTO.
				Uri uri = Uri.parse("mailto:" + action.mParam1); 
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				ctx.startActivity(intent); 
			}catch(Exception e){
				ToastManager.getInstance().show(R.string.actions_email_error, Toast.LENGTH_SHORT);
			}
			return true;

		} else if(action.mActionType.equalsIgnoreCase(ActionType.ATYPE_APP_LAUNCH)) {
			
			boolean selfLaunch = true;
			try {
				PackageManager pm = ctx.getPackageManager();
				
				// First tries the app whose package name is in mParam1. getLaunchIntentForPackage
				// returns null when that app is not installed or has no launcher activity, which
				// leaves selfLaunch true. FLAG_ACTIVITY_NEW_TASK lets the launch work from a
				// non-activity context.
				if (action.mParam1 != null) {
					Intent launchIntent = pm.getLaunchIntentForPackage(action.mParam1);
					
					if ( null != launchIntent) {
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(launchIntent);
						selfLaunch = false;
					}
				}
				
				// Not installed: open the fallback link instead
				if(selfLaunch){
					Intent launchIntent = new Intent(Intent.ACTION_VIEW); 
					// mParam2 holds the fallback URI to view. A null there throws inside the try
					// and ends in the failure toast.
					launchIntent.setData(Uri.parse(action.mParam2)); 
					ctx.startActivity(launchIntent);	
				}
				
			} catch (Exception e) {
				// Every failure in either launch path lands here. The branch then falls through to
				// return false, as it also does on success.
				e.printStackTrace();
				ToastManager.getInstance().show(R.string.actions_app_launch_fail, Toast.LENGTH_SHORT);
			}			
			
		} else if(action.mActionType.equalsIgnoreCase(ActionType.ATYPE_API)) {
			
			// Like the search types, api returns false either way.
			if (preventDoTwice) {
				return false;
			}
			
		}

		// Reached by unknown types, by types with no branch (none, search_near_poi, search_qr and
		// others) and by the branches above that do not return.
		return false;
		
	}
	
	/**
	 * Opens the info screen for one object or user, keyed by the type string ("object" or "user")
	 * and the numeric id.
	 */
	private static void startObjectInfoActivity(Context ctx, String objectType, int objectId,
			int overviewId) {
		Intent intent = new Intent(ctx, ObjectInfoActivity.class);
		intent.putExtra("ExtraObjType", objectType);
		intent.putExtra("ExtraObjId", objectId);
		ctx.startActivity(intent);
	}
	
	/**
	 * Opens the thread screen with the raw key as the TaginId extra; the key is not checked.
	 */
	private static void startThredActivity(Context ctx, String taginId) {
		Intent intent = new Intent(ctx, ThreadActivity.class);
		intent.putExtra("TaginId", taginId);
		ctx.startActivity(intent);
	}
}
