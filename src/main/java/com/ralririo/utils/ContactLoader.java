/*
 * Reads every phone-number row from the contacts provider, ordered by sort key, and turns each one
 * into a ContactEntity with a name, number, photo and index letter. One entry is made per phone
 * row, so a contact with two numbers gives two entries.
 */
package com.ralririo.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.privino.cake.R;
import com.ralririo.ui.memorial.ContactEntity;

import java.io.InputStream;
import java.util.ArrayList;

public class ContactLoader {

	@SuppressLint("InlinedApi")
	public static ArrayList<ContactEntity> loadContacts(Context context) {
		ArrayList<ContactEntity> mContacts = new ArrayList<ContactEntity>();
		
		ContentResolver resolver = context.getContentResolver();
		
		Cursor phoneCursor = null;
		try {
			phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null, null, null, "sort_key");

			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
					// Rows without a number are skipped and produce no entry.
					if (TextUtils.isEmpty(phoneNumber))
						continue;
					String contactName = phoneCursor.getString(phoneCursor.getColumnIndex("display_name"));
					String sort_key_primary = phoneCursor.getString(phoneCursor.getColumnIndex("sort_key"));
					Bitmap contactPhoto = null;
					Long contactid = phoneCursor.getLong(phoneCursor.getColumnIndex("contact_id"));
					// photo_id não null
					Long photoid = phoneCursor.getLong(phoneCursor.getColumnIndex("photo_id"));
					// A photo is read only when the row has a positive photo id; otherwise the
					// default drawable is used. Each entry decodes its own bitmap.
					if (photoid > 0) {
						Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
						InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
						contactPhoto = BitmapFactory.decodeStream(input);
					} else {
						contactPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_m_icon);
					}
					ContactEntity mContact = new ContactEntity(contactName,
							phoneNumber, contactPhoto);
					// The index letter is the upper-cased first character of the sort key, or "#"
					// when the sort key is empty.
					if (!TextUtils.isEmpty(sort_key_primary))
						mContact.setPinyin(firstLetter(sort_key_primary));
					else
						mContact.setPinyin("#");
					mContacts.add(mContact);
				}
				phoneCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			//授权失败
			SharedPrefs.saveBoolean("hasAuthorize", false);
		} finally {
			if (phoneCursor != null && !phoneCursor.isClosed())
				phoneCursor.close();
		}
		
		return mContacts;
	}
	
	/**
	 * The result is the first character upper-cased in the default locale. For example, "zhang"
	 * gives "Z".
	 */
	@SuppressLint("DefaultLocale")
	public static String firstLetter(String sort_key_primary) {
		// A null or empty sort key throws here. loadContacts only calls this with a non-empty
		// sort key.
		String firstLetter = "" + sort_key_primary.charAt(0);
		return firstLetter.toUpperCase();
	}
	

}
