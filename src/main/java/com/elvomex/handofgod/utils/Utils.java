/*
 * Static helpers that show a named image in an ImageView, stack a logo below a bitmap on a white
 * canvas, compare dotted version strings, and read a plist value as a number.
 */
package com.elvomex.handofgod.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

import com.elvomex.handofgod.R;
import com.elvomex.handofgod.helpers.ScreenHelper;
import com.longevitysoft.android.xml.plist.domain.PListObject;

public class Utils {

	/**
	 * The resource name is the text before the first dot, lowercased, with hyphens turned into
	 * underscores, so "Team-Logo.png" looks up "team_logo". An unknown name, or one with no dot
	 * (substring throws), shows select_team instead.
	 */
	public static void setImage(Context context, String image, ImageView view) {
		try {
			String resourceName = image.substring(0, image.indexOf("."));
			resourceName = resourceName.toLowerCase().replaceAll("-", "_");
			int resID = context.getResources().getIdentifier(resourceName, "drawable",	context.getPackageName());
			if (resID != 0) {
				Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resID);
                view.setImageBitmap(bm);
			} else
				view.setImageResource(R.drawable.select_team);
		} catch (Exception e) {
			view.setImageResource(R.drawable.select_team);
			e.printStackTrace();
		}
    }

    public static Bitmap combineLogo(Context context, Bitmap backImage, Bitmap logo) {
        Bitmap bmOverlay = null;
        try {
            int width = backImage.getWidth();
            int height = backImage.getHeight();
            int space = (int) ScreenHelper.dpToPx(context, 35);

            // Scales the logo to the back image's width minus a 35dp margin on each side; with
            // width 1000 and space 100, a 400-wide logo scales by 2.0.
            float logoScale = (float) (width - (space * 2)) / logo.getWidth();
            int drawHeight = (int) (logo.getHeight() * logoScale) + 10;
            // drawHeight already holds 10 pixels of gap, and 20 more are added below the logo.
            bmOverlay = Bitmap.createBitmap(width, height + drawHeight + 20, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmOverlay);
            // Fills the canvas white so the margins and padding around the logo are not
            // transparent.
            c.drawARGB(255, 255, 255, 255);
            Rect r1 = new Rect(0, 0, backImage.getWidth(), backImage.getHeight());
            c.drawBitmap(backImage, r1, r1, null);

            Rect r2 = new Rect(space, backImage.getHeight(), backImage.getWidth() - space, height + drawHeight);
            Rect r3 = new Rect(0, 0, logo.getWidth(), logo.getHeight());
            c.drawBitmap(logo, r3, r2, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Callers get null on any failure and must check for it.
            bmOverlay = null;
        }
        return bmOverlay;
    }

	/**
	 * Compares dotted versions part by part as whole numbers, so "10" is newer than "9" and
	 * "1.10" newer than "1.9". A part with more digits is the larger.
	 */
	public static int compareVersions(String version, String other) {
		String[] parts = version.split("\\.");
		String[] otherParts = other.split("\\.");
		for (int i = 0; i < Math.min(parts.length, otherParts.length); i++) {
			int result = parts[i].length() != otherParts[i].length()
					? parts[i].length() - otherParts[i].length() : parts[i].compareTo(otherParts[i]);
			if (result != 0) {
				return result;
			}
		}
		// When all shared parts are equal, the version with more parts is newer, so "1.2.1" beats
		// "1.2".
		return parts.length - otherParts.length;
	}

	public static float getWeightValue(PListObject obj){
		float fWeight = 0;
		try {
			// Tries an int first, then a float, so "2.5" still parses; a value that fits neither
			// is logged and returns 0.
			fWeight = Integer.parseInt(obj.toString());
		} catch (Exception e) {
			try {
				fWeight = Float.parseFloat(obj.toString());
			} catch (Exception e1) {
				Logger.e("Error weight value : " + obj.toString());
			}
		}
		return fWeight;
	}
}
