package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service, which is not rebuilt here: each hit it is sent is logged
 * under the tag EasyTracker and goes nowhere else.
 */
public class EasyTracker {
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void send(Map<String, String> hit) {
		Log.i("EasyTracker", "hit " + hit);
	}
}
