/*
 * Holds one sprite frame's source rectangle and its delay before the next frame.
 */
package com.lordalin.parkour.sprite;

import android.graphics.Rect;

public class FrameInfo {
	
	public Rect rect = new Rect();
	
	public int  nextFrameDelay = 0;
}
