/*
 * Start menu entries, each with a string id (0 for STAR and FACEBOOK) and a public hit rectangle
 * in pixels. Tools.dipToPixel converts the rectangles once, when the enum class is first
 * initialized, so it must already return correct values at that moment.
 */
package com.lordalin.parkour.enums;

import android.graphics.Rect;

import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.utils.Tools;

public enum StartMenuAction{
	
	/**
	 * Rect takes left, top, right and bottom, so PLAY spans 50 to 241 dip across and 205 to 255
	 * dip down before conversion.
	 */
	PLAY(R.string.play, new Rect(Tools.dipToPixel(50), Tools.dipToPixel(205), Tools.dipToPixel(241), Tools.dipToPixel(255))),
	SCORES(R.string.local_scores, new Rect(Tools.dipToPixel(260), Tools.dipToPixel(205), Tools.dipToPixel(451), Tools.dipToPixel(255))),	
	ABOUT(R.string.about, new Rect(Tools.dipToPixel(150), Tools.dipToPixel(260), Tools.dipToPixel(341), Tools.dipToPixel(310))),
	
	SOUND(R.string.sounds, new Rect(Tools.dipToPixel(15), Tools.dipToPixel(10), Tools.dipToPixel(70), Tools.dipToPixel(65))),		
	STAR(0, new Rect(Tools.dipToPixel(410), Tools.dipToPixel(10), Tools.dipToPixel(466), Tools.dipToPixel(62))),
	FACEBOOK(0, new Rect(Tools.dipToPixel(15), Tools.dipToPixel(75), Tools.dipToPixel(66), Tools.dipToPixel(146)));

	private int textId;
	public Rect rectArea;
	
	private StartMenuAction(int textId , Rect rectArea) {
		this.textId = textId;
		this.rectArea = rectArea;
	}

	public int getTextId() {
		return textId;
	}
}
