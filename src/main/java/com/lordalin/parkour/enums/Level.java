/*
 * Levels in play order, with lookups for the neighbouring level.
 */
package com.lordalin.parkour.enums;

public enum Level{
	STREET,
	CITY,
	CONSTRUCTION,
	HARBOUR,
	PSYCHODREAM;
	
	/**
	 * A linear search that gives the same result as ordinal(); the -1 is unreachable because this
	 * is always among values().
	 */
	public int getIndex(){
		int i = 0;
		for (Level level : values()) {
			if(this == level){
				return i;
			}
			i++;
		}
		return -1;
	}
	
	/**
	 * Returns null after PSYCHODREAM, just as getPreviousLevel returns null before STREET.
	 */
	public Level getNextLevel(){
		int nindex = getIndex() + 1;
		return nindex < values().length ? values()[nindex] : null;
	}
	
	public Level getPreviousLevel(){
		int nindex = getIndex() - 1;
		return nindex >= 0 ? values()[nindex] : null;
	}
}
