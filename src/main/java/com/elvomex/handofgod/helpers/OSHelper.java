/*
 * Treats external storage as available only in the MEDIA_MOUNTED state, so read-only media count
 * as unavailable.
 */
package com.elvomex.handofgod.helpers;

import android.os.Environment;

public class OSHelper {

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
