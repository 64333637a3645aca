package com.BELDEREX.rockitlauncher.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.BELDEREX.rockitlauncher.Data.AppInfo;

import java.util.ArrayList;

/**
 * Reads and writes favourite apps and launch counts in the tables of RocketLauncherSQLiteHelper.
 * Call open before any other method and close when done.
 */
public class BDWork {
	private static final String WHERE_APP = RocketLauncherSQLiteHelper.COLUMN_APPS_PACKAGE_NAME
			+ " = ? AND " + RocketLauncherSQLiteHelper.COLUMN_APPS_CLASS_NAME + " = ?";

	private RocketLauncherSQLiteHelper dbHelper;
	private SQLiteDatabase database;

	public BDWork(Context context) {
		dbHelper = new RocketLauncherSQLiteHelper(context);
	}

	public void open(boolean writable) {
		database = writable ? dbHelper.getWritableDatabase() : dbHelper
				.getReadableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * The first launch stores a count of 1; each later one adds 1.
	 */
	public void addAppLaunchCount(String packageName, String className) {
		String[] args = { packageName, className };
		Cursor cursor = database.query(
				RocketLauncherSQLiteHelper.TABLE_APP_LAUNCH_COUNT,
				new String[] { RocketLauncherSQLiteHelper.COLUMN_LAUNCH_COUNT },
				WHERE_APP, args, null, null, null);
		ContentValues values = new ContentValues();
		if (cursor.moveToFirst()) {
			values.put(RocketLauncherSQLiteHelper.COLUMN_LAUNCH_COUNT,
					cursor.getInt(0) + 1);
			database.update(RocketLauncherSQLiteHelper.TABLE_APP_LAUNCH_COUNT,
					values, WHERE_APP, args);
		} else {
			values.put(RocketLauncherSQLiteHelper.COLUMN_APPS_PACKAGE_NAME,
					packageName);
			values.put(RocketLauncherSQLiteHelper.COLUMN_APPS_CLASS_NAME,
					className);
			values.put(RocketLauncherSQLiteHelper.COLUMN_LAUNCH_COUNT, 1);
			database.insert(RocketLauncherSQLiteHelper.TABLE_APP_LAUNCH_COUNT,
					null, values);
		}
		cursor.close();
	}

	/**
	 * Package, class and launch count of every app launched at least once.
	 */
	public ArrayList<AppInfo> getAppsWithLaunchCount() {
		ArrayList<AppInfo> items = new ArrayList<AppInfo>();
		Cursor cursor = database.query(
				RocketLauncherSQLiteHelper.TABLE_APP_LAUNCH_COUNT, new String[] {
						RocketLauncherSQLiteHelper.COLUMN_APPS_PACKAGE_NAME,
						RocketLauncherSQLiteHelper.COLUMN_APPS_CLASS_NAME,
						RocketLauncherSQLiteHelper.COLUMN_LAUNCH_COUNT }, null,
				null, null, null, null);
		while (cursor.moveToNext()) {
			AppInfo appInfo = new AppInfo();
			appInfo.setPackageName(cursor.getString(0));
			appInfo.setClassName(cursor.getString(1));
			appInfo.setLaunchCount(cursor.getInt(2));
			items.add(appInfo);
		}
		cursor.close();
		return items;
	}

	/**
	 * Package, class and slot of every favourite; the caller fills in title, icon and intent.
	 */
	public ArrayList<AppInfo> getFavoriteApps(Context context) {
		ArrayList<AppInfo> items = new ArrayList<AppInfo>();
		Cursor cursor = database.query(
				RocketLauncherSQLiteHelper.TABLE_FAVORITE_APPS, new String[] {
						RocketLauncherSQLiteHelper.COLUMN_APPS_PACKAGE_NAME,
						RocketLauncherSQLiteHelper.COLUMN_APPS_CLASS_NAME,
						RocketLauncherSQLiteHelper.COLUMN_POSITION }, null, null,
				null, null, null);
		while (cursor.moveToNext()) {
			AppInfo appInfo = new AppInfo();
			appInfo.setPackageName(cursor.getString(0));
			appInfo.setClassName(cursor.getString(1));
			appInfo.setPosition(cursor.getInt(2));
			items.add(appInfo);
		}
		cursor.close();
		return items;
	}

	public void addFavoriteApp(String packageName, String className,
			int position) {
		ContentValues values = new ContentValues();
		values.put(RocketLauncherSQLiteHelper.COLUMN_APPS_PACKAGE_NAME,
				packageName);
		values.put(RocketLauncherSQLiteHelper.COLUMN_APPS_CLASS_NAME, className);
		values.put(RocketLauncherSQLiteHelper.COLUMN_POSITION, position);
		database.insert(RocketLauncherSQLiteHelper.TABLE_FAVORITE_APPS, null,
				values);
	}

	/**
	 * Removes the favourite of that app in that slot only.
	 */
	public void deleteApp(String packageName, String className, int position) {
		database.delete(RocketLauncherSQLiteHelper.TABLE_FAVORITE_APPS,
				WHERE_APP + " AND " + RocketLauncherSQLiteHelper.COLUMN_POSITION
						+ " = ?", new String[] { packageName, className,
						Integer.toString(position) });
	}
}
