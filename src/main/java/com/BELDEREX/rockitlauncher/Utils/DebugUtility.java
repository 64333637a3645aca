/*
 * Writes error-level log lines through android.util.Log, gated by a constant switch.
 */
package com.BELDEREX.rockitlauncher.Utils;

import android.util.Log;

public class DebugUtility {
	
	private static final boolean DEBUG = true;
	
	public static void logE(String tag, String content) {
		if(DEBUG) {
			Log.e(tag, content);
		}
	}
}
