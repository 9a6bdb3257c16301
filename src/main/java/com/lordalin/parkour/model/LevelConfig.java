/*
 * Maps each level to its tuning values: top speed in pixels, score to unlock, building distance,
 * number of boxes thrown, and airplane probability.
 */
package com.lordalin.parkour.model;

import com.lordalin.parkour.enums.Level;
import com.lordalin.parkour.utils.Tools;

public class LevelConfig {
	
	public float maxSpeed;
	public int maxBuildDistance;
	public int maxBoxesThrown;
	public int probAirplane;
	
	public int unlockScore;
	
	/**
	 * Any field a branch does not set stays 0. STREET sets only speed and unlock score, while
	 * HARBOUR and PSYCHODREAM leave the box and airplane values at 0. A level with no branch, or
	 * null, returns all zeros.
	 */
	public static LevelConfig getByLevel(Level level) {
		LevelConfig config = new LevelConfig();
		
		if( Level.STREET == level ) {
			config.maxSpeed = Tools.dipFloatToPixel(6);
			config.unlockScore = 2000;
		} else if( Level.CITY == level ) {
			config.maxSpeed = Tools.dipFloatToPixel(6);
			config.unlockScore = 3000;
			config.maxBuildDistance = Tools.dipToPixel(340);
			config.maxBoxesThrown = 1;
			config.probAirplane = 10;
		} else if( Level.CONSTRUCTION == level ) {
			config.maxSpeed = Tools.dipFloatToPixel(7);
			config.unlockScore = 4000;
			config.maxBuildDistance = Tools.dipToPixel(340);
			config.maxBoxesThrown = 2;
			config.probAirplane = 15;
		} else if( Level.HARBOUR == level ) {
			config.maxSpeed = Tools.dipFloatToPixel(7);
			config.unlockScore = 4500;
			config.maxBuildDistance = Tools.dipToPixel(340);
		} else if( Level.PSYCHODREAM == level ) {
			config.maxSpeed = Tools.dipFloatToPixel(8);
			// PSYCHODREAM is the only level given -1 instead of a positive unlock score.
			config.unlockScore = -1;
			config.maxBuildDistance = Tools.dipToPixel(340);
		}
		
		return config;
	}
}
