/*
 * Converts dp to pixels by the display density (16 dp at density 2.0 gives 32 px) and reads screen
 * metrics; the status bar height is 0 when the platform dimension is missing.
 */
package com.elvomex.handofgod.helpers;

import android.content.Context;

public class ScreenHelper {

	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	public static int getDeviceScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
