/*
 * Sends debug and error messages to the Android log under one shared tag, unless a debug call
 * names its own tag.
 */
package com.elvomex.handofgod.utils;

import android.util.Log;

public class Logger {

	private static final String TAG = "HandofGod";

	public static void d(String message) {
		d(TAG, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
