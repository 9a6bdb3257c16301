/*
 * Actions the runner can perform. Trick actions carry a public score, for example MONKEY_VAULT
 * 100, while constants built with the no-argument constructor keep the default 0.
 */
package com.lordalin.parkour.enums;

public enum ParkouristAction{
	
	RUNNING,
	JUMPING,
	FRONT_JUMPING,
	WEBSTER_FLIP(40),
	BACK_FLIP(40),
	SIDE_FLIP(20),
	FRONT_FLIP(40),
	MONKEY_VAULT(100),
	BUTTERFLY_TWIST(80),
	DOUBLE_LEG(80),
	FALLING,
	ROLLING;
	
	public int score;
	
	private ParkouristAction(){		
	}
	
	private ParkouristAction(int score){
		this.score = score;
	}
}
