/*
 * Describes one animation frame: its region, its texture id, and its delay.
 */
package com.lordalin.parkour.views;

import android.graphics.Rect;

public class AnimationFrame {
	public Rect	    frameRect = new Rect();
	public int 		textureId;		
	public int 		delay = 0;
}
