/*
 * Holds shared default values used when the preferences have nothing saved for the character or
 * the open level.
 */
package com.lordalin.parkour.utils;

import com.lordalin.parkour.enums.GameCharacter;

public class Constants {

	/**
	 * Used when no selectedCharacterName is saved.
	 */
	public static final GameCharacter DEFAULT_CHARACTER = GameCharacter.RYAN;

	/**
	 * Default of the saved "levelAchieved", the index of the last open level: at first only STREET
	 * is open.
	 */
	public static final int LEVEL_ACHIEVED_DEFAULT = 0;
}
