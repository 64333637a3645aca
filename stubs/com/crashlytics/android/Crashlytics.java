package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-report service, which is not rebuilt here: start only notes that it was
 * called.
 */
public class Crashlytics {
	public static void start(Context context) {
		Log.i("Crashlytics", "crash reporting stand-in started for "
				+ context.getPackageName());
	}
}
