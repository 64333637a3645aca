/*
 * Creates and versions the app's SQLite database, which holds three tables. The first stores
 * favourite apps by package and class name with a position. The second stores favourite contacts
 * by contact id with a position. The third stores per-app launch counts by package and class name.
 * onCreate builds all three tables; any version change handled by onUpgrade drops them and calls
 * onCreate again, so stored favourites and counts are lost.
 */
package com.BELDEREX.rockitlauncher.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.BELDEREX.rockitlauncher.Utils.DebugUtility;

public class RocketLauncherSQLiteHelper extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 4;

	private static final String DATABASE_NAME = "data.db";

	public static final String TABLE_FAVORITE_APPS = "_favorite_apps";
	public static final String TABLE_FAVORITE_CONTACTS = "_favorite_contats";
	public static final String TABLE_APP_LAUNCH_COUNT = "_app_launch_count";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_APPS_PACKAGE_NAME = "_apps_package_name";
	public static final String COLUMN_APPS_CLASS_NAME = "_apps_class_name";
	public static final String COLUMN_CONTACT_ID = "_contact_id";
	public static final String COLUMN_POSITION = "_position";
	public static final String COLUMN_LAUNCH_COUNT = "_launch_count";

	/**
	 * IF NOT EXISTS lets these statements run without failing when the table is already present.
	 */
	private static final String TABLE_FAVORITE_APPS_CREATE =
			"CREATE TABLE IF NOT EXISTS "
					+ TABLE_FAVORITE_APPS
					+ " (" + COLUMN_ID + " integer primary key autoincrement, "
					+ COLUMN_APPS_PACKAGE_NAME + " VARCHAR(1000)," + COLUMN_APPS_CLASS_NAME + " VARCHAR(1000)," + COLUMN_POSITION + " integer);";

	private static final String TABLE_FAVORITE_CONTACTS_CREATE =
			"CREATE TABLE IF NOT EXISTS "
					+ TABLE_FAVORITE_CONTACTS
					+ " (" + COLUMN_ID + " integer primary key autoincrement, "
					+ COLUMN_CONTACT_ID + " integer," + COLUMN_POSITION + " integer);";

	private static final String TABLE_APP_LAUNCH_COUNT_CREATE =
			"CREATE TABLE IF NOT EXISTS "
					+ TABLE_APP_LAUNCH_COUNT
					+ " (" + COLUMN_ID + " integer primary key autoincrement, "
					+ COLUMN_APPS_PACKAGE_NAME + " VARCHAR(1000)," + COLUMN_APPS_CLASS_NAME + " VARCHAR(1000)," + COLUMN_LAUNCH_COUNT + " integer);";

	/**
	 * SQLiteOpenHelper opens the database only on the first readable or writable access, so
	 * onCreate or onUpgrade runs then, not here.
	 */
	public RocketLauncherSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_FAVORITE_APPS_CREATE);
		db.execSQL(TABLE_FAVORITE_CONTACTS_CREATE);
		db.execSQL(TABLE_APP_LAUNCH_COUNT_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Log the version upgrade.
		DebugUtility.logE(RocketLauncherSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");

		// Every table is dropped before being recreated, so no rows carry over from one version to
		// the next.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE_APPS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE_CONTACTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_LAUNCH_COUNT);
		onCreate(db);
	}
}
