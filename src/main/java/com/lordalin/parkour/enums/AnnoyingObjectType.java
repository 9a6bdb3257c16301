/*
 * Kinds of obstacle, each pairing a hit power with a sound id. Sound ids repeat: BOX, ROCK and
 * DRUM all use 1.
 */
package com.lordalin.parkour.enums;

public enum AnnoyingObjectType{
	
	BOX(1.0f, 1),
	TRASH(3.0f, 2),
	CAT(2.0f, 4),
	ROCK(3.0f, 1),
	DRUM(3.0f, 1);
	
	private float hitPow;
	private int soundId;
	
	private AnnoyingObjectType(float hitPow, int soundId) {
		this.hitPow = hitPow;
		this.soundId = soundId;
	}
	
	public float getHitPow() {
		return hitPow;
	}
	
	public int getSoundId() {
		return soundId;
	}
}
