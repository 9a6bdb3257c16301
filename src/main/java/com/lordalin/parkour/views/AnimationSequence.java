/*
 * Groups ordered frames into an animation with a resource index, a loop flag that defaults to off,
 * and a size.
 */
package com.lordalin.parkour.views;

import java.util.ArrayList;

public class AnimationSequence {
	public ArrayList<AnimationFrame> frames = new ArrayList<AnimationFrame>();		
	public int resIndex;
	public boolean loop = false;
    
	public int width;
	public int height;
}
