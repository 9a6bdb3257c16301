/*
 * Holds one obstacle's drawable canvas, its type, whether it was hit, and a floor limit.
 */
package com.lordalin.parkour.model;

import com.lordalin.parkour.enums.AnnoyingObjectType;
import com.lordalin.parkour.views.GL2DCanvas;

public class AnnoyingObject {

	public boolean hit = false;
	public float limitFloor = 0.0f;
	
	public GL2DCanvas canvas;
	public AnnoyingObjectType type;
	
}
