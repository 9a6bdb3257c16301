/*
 * Static helpers shared across the game: the screen size and dip-to-pixel conversion, level
 * display names from string resources, character sprite ids, the device id and app version sent
 * with score requests, and reading a response body into a string.
 */
package com.lordalin.parkour.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;

import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.enums.GameCharacter;
import com.lordalin.parkour.enums.Level;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Tools {

	/**
	 * Screen size in pixels: set by the menu from the display, and by the renderer from its surface.
	 */
	public static int sWidth;
	/**
	 * Static, so every class sees whichever value was written last.
	 */
	public static int sHeight;

	/**
	 * Read from the display when the class loads, so static fields built from dip sizes already get
	 * pixels.
	 */
	private static final float density = Resources.getSystem().getDisplayMetrics().density;

	public static int dipToPixel(float dip) {
		// Rounded to the nearest pixel: at density 1.5, 10 dip gives 15 and 3 dip gives 4.5, which
		// rounds to 5.
		return Math.round(dip * density);
	}

	public static float dipFloatToPixel(float dip) {
		// Unrounded, for sizes that need the fraction; 3 dip at density 1.5 stays 4.5.
		return dip * density;
	}

	/**
	 * Ordered by Level.getIndex(), which getLevelName and so getLevelFromString depend on.
	 */
	private static final int[] LEVEL_NAMES = { R.string.street, R.string.city, R.string.construction,
			R.string.harbour, R.string.psychodream };

	public static String getLevelName(Level level, Resources res) {
		return res.getString(LEVEL_NAMES[level.getIndex()]);
	}

	/**
	 * The level whose display name is the given text, or null when none is.
	 */
	public static Level getLevelFromString(String name, Resources res) {
		for (Level level : Level.values()) {
			// Compares with the localised names, so the text must come from the same resources and
			// locale; the first level that matches is returned.
			if (getLevelName(level, res).equals(name)) {
				return level;
			}
		}
		return null;
	}

	/**
	 * The character's n-th sprite sheet, counted from 1.
	 */
	public static int getIdFromCharacter(GameCharacter character, int n) {
		// n of 1 gives index 0. An n of 0, or above the array's length, throws
		// ArrayIndexOutOfBoundsException.
		return character.getResourceSprites()[n - 1];
	}

	public static String getAndroidId(Context context) {
		// Read from the system's secure settings; the score requests send it as aid.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The manifest's versionName; R lives in the manifest's package.
	 */
	public static String getVersionName(PackageManager pm) {
		try {
			// If the package lookup fails, the version name is empty and no exception is thrown.
			return pm.getPackageInfo(R.class.getPackage().getName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The whole stream as UTF-8 text, exactly as sent.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in 4096-byte chunks until read returns -1.
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The stream is closed even when reading fails, and the IOException still propagates.
			is.close();
		}
		// Decoding once at the end keeps multibyte characters whole when they are split across
		// chunks.
		return out.toString("UTF-8");
	}
}
