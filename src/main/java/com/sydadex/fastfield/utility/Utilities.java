/*
 * Static helpers for blank-string checks and Android logging; logException logs under a fixed tag
 * with the stack trace.
 */
package com.sydadex.fastfield.utility;

import android.util.Log;

public final class Utilities {
	private static final String TAG = "Utilities";

	public static boolean stringIsBlank(String value) {
		// Both null and whitespace-only strings count as blank.
		return value == null || value.trim().isEmpty();
	}

	public static void logException(Exception e) {
		Log.e(TAG, e.toString(), e);
	}

	public static void logError(String tag, String message) {
		Log.e(tag, message);
	}

	public static void logInfo(String tag, String message) {
		Log.i(tag, message);
	}
}
