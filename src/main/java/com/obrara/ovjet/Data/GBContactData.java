/*
 * Reads the device's contacts from the Android contacts provider and folds each contact's phone
 * and email data rows into one ContactTo per contact id. getInstance shares one instance holding
 * the ContentResolver of the first Context it receives. getContactList forwards to
 * getContactDatas, which runs one query and merges its rows. getContactPicture loads a single
 * contact's photo on its own. This class never sets ContactTo's picture field.
 */
package com.obrara.ovjet.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class GBContactData {

	private static final String TAG = "GBContactData";
	private static volatile GBContactData mContact = null;

	private ContentResolver cr;
	
	/**
	 * Double-checked locking: the volatile field lets the first, unsynchronized test see a fully
	 * built instance, and the lock stops two threads from each creating one. Later calls ignore
	 * their context argument.
	 */
	public static GBContactData getInstance(Context context) {
		if( mContact == null ) {
			synchronized(GBContactData.class) {
				if( mContact == null )
					mContact = new GBContactData(context);
			}
		}
		return mContact;
	}
	
	public GBContactData(Context context) {
		cr = context.getContentResolver();
	}
	
	public ArrayList<ContactTo> getContactList() {
		Log.i(TAG, "getContactList() entered!!");

		return getContactDatas();
	}
	
	/**
	 * contactId must be a decimal contact row id, because Long.parseLong throws
	 * NumberFormatException otherwise. Returns null when the contact has no photo stream.
	 */
	public Bitmap getContactPicture(String contactId) {
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId));
		InputStream input = Contacts.openContactPhotoInputStream(cr, uri);

		if (input == null) {
			return null;
		} else {
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public ArrayList<ContactTo> getContactDatas() {
		Log.i(TAG, "getContactDatas() entered!!");

		// Keyed by contact id so that a contact's several data rows, one per phone number or
		// email, merge into one ContactTo.
		HashMap<Long, ContactTo> hmContacts = new HashMap<Long, GBContactData.ContactTo>();

		// Phone.TYPE names the same column as DATA2, which is read below, so the phone type comes
		// back in this projection.
		String[] projection = new String[] {
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.PHOTO_ID,
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.Data.DATA1,
		};
		
		// Keeps only phone and email rows of contacts in visible groups. The values are inlined
		// constants, so no selection arguments are passed.
		String selection = "(" + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' or " + 
				ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "') and " +
				ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP + "='1'";
		// Rows come sorted by display name and then by row id, so the first row of a contact
		// decides which phone or email is kept.
		String order = ContactsContract.Data.DISPLAY_NAME + "," +
				ContactsContract.CommonDataKinds.Phone._ID + " COLLATE LOCALIZED ASC";
		Cursor cursorContact = cr.query(
				ContactsContract.Data.CONTENT_URI,
                projection,
                selection,
                null,
                order);

		cursorContact.moveToFirst();
		while (!cursorContact.isAfterLast()) {
			long contactId = cursorContact.getLong(cursorContact.getColumnIndex(ContactsContract.Data.CONTACT_ID));

			ContactTo data = null;
			if (hmContacts.containsKey(contactId)) {
				data = hmContacts.get(contactId);
			} else {
				data = new ContactTo();
			}
			
			// Id and name come from the first row seen for a contact, and later rows never
			// overwrite them.
			if (data.getId() == null) {
				data.setId(String.valueOf(contactId));
			}

			if (data.getName() == null) {
				data.setName(cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
			}

			String mimeType = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Data.MIMETYPE));

			// Only the first mobile number is kept: other phone types are skipped, and once a
			// mobile number is set later phone rows are ignored. Example: rows home, mobile A,
			// mobile B give mobile A.
			if (data.getPhone() == null && mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
				String typeString = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Data.DATA2));
				String phneString = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Data.DATA1));

				if (null != typeString) {
					int iType = 0;
					
					iType = Integer.parseInt(typeString);
					// only mobile numbers are kept
					switch (iType) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						data.setPhone(phneString);
						break;
					}
				}
			}

			// Likewise only the first non-null email of a contact is kept.
			if (data.getEmail() == null && mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
				String email = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Data.DATA1));
				if (null != email) {
					data.setEmail(email);
				}
			}

			hmContacts.put(contactId, data);

			cursorContact.moveToNext();
		}

		cursorContact.close();

		Log.i(TAG, "getContactDatas() get data size = " + hmContacts.size());

		// Built from the map's values, so the list follows HashMap iteration order, not the
		// query's name order.
		ArrayList<ContactTo> listContact = new ArrayList<ContactTo>(hmContacts.values()); 

		return listContact;
	}

	public static class ContactTo {

		private String id = null;
		private Bitmap picture = null;
		private String name = null;
		private String email = null;
		private String phone = null;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public Bitmap getPicture() {
			return picture;
		}

		public void setPicture(Bitmap picture) {
			this.picture = picture;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

	}
}
