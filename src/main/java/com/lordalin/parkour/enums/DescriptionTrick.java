/*
 * Lists the tricks, each with a drawable, a string resource id (0 for all but MONKEY_VAULT), a
 * starting discovered flag, a point threshold and a display name. MONKEY_VAULT and SIDE_FLIP start
 * discovered at 0 points. The rest start hidden, with thresholds rising from 20000 to 200000.
 */
package com.lordalin.parkour.enums;

import com.lordalin.parkour.activitieses.R;

public enum DescriptionTrick {
	MONKEY_VAULT(R.drawable.trick_monkeyvault, R.string.monkey_vault, true, 0, "猴跳"),
	SIDE_FLIP(R.drawable.trick_sideflip, 0, true, 0, "前空翻"),
	FRONT_FLIP(R.drawable.trick_frontflip, 0, false, 20000, "后空翻"),
	WEBSTER_FLIP(R.drawable.trick_websterflip, 0, false, 35000,"韦伯斯特翻转"),
	BACK_FLIP(R.drawable.trick_backflip, 0, false, 50000, "后跳空翻"),
	BUTTERFLY_TWIST(R.drawable.trick_butterfly,0, false, 100000, "蝴蝶扭"),
	DOUBLE_LEG(R.drawable.trick_doubleleg, 0, false, 200000, "双脚擒抱");
	
	private int resource;
	private int stringId;
	private boolean discovered;
	private int points;
	private String name;
	
	private DescriptionTrick(int r, int stringId, boolean discovered, int points , String name){
		this.resource = r;
		this.stringId = stringId;
		this.discovered = discovered;
		this.points = points;
		this.name = name;
	}

	public int getResource() {
		return resource;
	}

	public int getStringId() {
		return stringId;
	}

	public boolean isDiscovered() {
		return discovered;
	}

	public int getPoints() {
		return points;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Each enum constant is a single shared instance, so this flag change is seen by every user
	 * for the life of the process and is not saved anywhere.
	 */
	public void setDiscovered(boolean discovered) {
		this.discovered = discovered;
	}	

}
