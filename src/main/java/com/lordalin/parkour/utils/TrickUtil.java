/*
 * Reads and writes one boolean preference per trick, keyed by the enum constant's name, with
 * commit writing each change at once.
 */
package com.lordalin.parkour.utils;

import android.content.SharedPreferences;

import com.lordalin.parkour.enums.DescriptionTrick;

/**
 * Keeps each trick's discovered state in the preferences; a trick never stored keeps its enum's
 * flag.
 */
public class TrickUtil {

	public static boolean isTrickDiscovered(SharedPreferences prefs, DescriptionTrick trick) {
		// Once a value is stored it wins over the enum flag, whichever way the flag is set.
		return prefs.getBoolean(key(trick), trick.isDiscovered());
	}

	public static void setTrickDiscovered(SharedPreferences prefs, DescriptionTrick trick, boolean discovered) {
		prefs.edit().putBoolean(key(trick), discovered).commit();
	}

	private static String key(DescriptionTrick trick) {
		// Uses name(), so renaming an enum constant loses its stored state.
		return "trickDiscovered_" + trick.name();
	}
}
