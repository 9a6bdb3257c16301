/*
 * Playable characters, each with a portrait drawable shown by the character gallery, a display
 * name and a varargs list of sprite drawables; each constant here passes two.
 */
package com.lordalin.parkour.enums;

import com.lordalin.parkour.activitieses.R;

public enum GameCharacter {
	RYAN(R.drawable.character_ryan, "Ryan", R.drawable.sprite_ryan_1, R.drawable.sprite_ryan_2),
	DAVID(R.drawable.character_david, "David", R.drawable.sprite_david_1, R.drawable.sprite_david_2),
	NATASHA(R.drawable.character_natasha, "Natasha", R.drawable.sprite_natasha_1, R.drawable.sprite_natasha_2);
	
	private int rCharacter;
	private String name;
	private int[] rSprites;
	
	private GameCharacter(int character , String name , int... sprites ){
		rCharacter = character;
		this.name = name;
		rSprites = sprites;
	}

	public int getResourceCharacter() {
		return rCharacter;
	}

	/**
	 * Returns the enum's own array, so a caller that writes into it changes the sprites for every
	 * later user.
	 */
	public int[] getResourceSprites() {
		return rSprites;
	}

	public String getName() {
		return name;
	}
}
