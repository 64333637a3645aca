/*
 * Stand-in for the device's contacts provider, a part of the host that the app only reads. It is
 * registered under Robolectric for ContactsContract.AUTHORITY and keeps its contacts, phones and
 * photos in its own in-memory SQLite tables.
 */
package com.BELDEREX.rockitlauncher.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves Contacts.CONTENT_URI (query, insert), Phone.CONTENT_URI (query with the caller's
 * selection, insert) and contacts/<id>/photo (insert of Contacts.Photo.PHOTO bytes, read through
 * openFile). Every insert notifies observers of Contacts.CONTENT_URI.
 */
public class ContactsStandInProvider extends ContentProvider {
	private static final int CONTACTS = 1;
	private static final int PHONES = 2;
	private static final int CONTACT_PHOTO = 3;

	private static final String TABLE_CONTACTS = "contacts";
	private static final String TABLE_PHONES = "phones";
	private static final String COLUMN_PHOTO = "photo";

	/** Columns returned for a null projection; the photo stays out of the cursor. */
	private static final String[] CONTACT_COLUMNS = { Contacts._ID, Contacts.DISPLAY_NAME,
			Contacts.HAS_PHONE_NUMBER, Contacts.TIMES_CONTACTED, Contacts.STARRED };
	private static final String[] PHONE_COLUMNS = { Phone._ID, Phone.CONTACT_ID, Phone.NUMBER };

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/" + Contacts.Photo.CONTENT_DIRECTORY, CONTACT_PHOTO);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null name keeps the database in memory.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (" + Contacts._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Contacts.DISPLAY_NAME + " TEXT, " + Contacts.HAS_PHONE_NUMBER + " INTEGER NOT NULL DEFAULT 0, "
						+ Contacts.TIMES_CONTACTED + " INTEGER NOT NULL DEFAULT 0, " + Contacts.STARRED
						+ " INTEGER NOT NULL DEFAULT 0, " + COLUMN_PHOTO + " BLOB)");
				db.execSQL("CREATE TABLE " + TABLE_PHONES + " (" + Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Phone.CONTACT_ID + " INTEGER NOT NULL, " + Phone.NUMBER + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return db.query(TABLE_CONTACTS, projection != null ? projection : CONTACT_COLUMNS, selection, selectionArgs,
					null, null, sortOrder);
		case PHONES:
			return db.query(TABLE_PHONES, projection != null ? projection : PHONE_COLUMNS, selection, selectionArgs,
					null, null, sortOrder);
		default:
			return null;
		}
	}

	/**
	 * A new contact takes display_name, times_contacted and starred; has_phone_number starts at 0
	 * unless given. A new phone takes contact_id and data1 and marks its contact as having a
	 * phone. A photo insert stores the bytes under Contacts.Photo.PHOTO for the contact in the uri.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Uri result;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			result = ContentUris.withAppendedId(Contacts.CONTENT_URI, db.insert(TABLE_CONTACTS, null, values));
			break;
		case PHONES: {
			long id = db.insert(TABLE_PHONES, null, values);
			ContentValues hasPhone = new ContentValues();
			hasPhone.put(Contacts.HAS_PHONE_NUMBER, 1);
			db.update(TABLE_CONTACTS, hasPhone, Contacts._ID + " = ?",
					new String[] { values.getAsString(Phone.CONTACT_ID) });
			result = ContentUris.withAppendedId(Phone.CONTENT_URI, id);
			break;
		}
		case CONTACT_PHOTO: {
			ContentValues photo = new ContentValues();
			photo.put(COLUMN_PHOTO, values.getAsByteArray(Contacts.Photo.PHOTO));
			db.update(TABLE_CONTACTS, photo, Contacts._ID + " = ?", new String[] { contactId(uri) });
			result = uri;
			break;
		}
		default:
			return null;
		}
		getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
		return result;
	}

	/**
	 * Opens a contact's stored photo read-only, through a copy in the cache directory.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != CONTACT_PHOTO) {
			throw new FileNotFoundException(uri.toString());
		}
		String id = contactId(uri);
		byte[] bytes = null;
		Cursor cursor = helper.getReadableDatabase().query(TABLE_CONTACTS, new String[] { COLUMN_PHOTO },
				Contacts._ID + " = ?", new String[] { id }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				bytes = cursor.getBlob(0);
			}
		} finally {
			cursor.close();
		}
		if (bytes == null) {
			throw new FileNotFoundException(uri.toString());
		}
		Context context = getContext();
		File file = new File(context.getCacheDir(), "contact_photo_" + id);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/** The contact id in contacts/<id>/photo. */
	private static String contactId(Uri uri) {
		return uri.getPathSegments().get(1);
	}
}
