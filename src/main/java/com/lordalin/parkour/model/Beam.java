/*
 * Simulates a beam hung from two ropes as a damped pendulum and positions three canvases each
 * frame. update swings the beam around the pivot x,y, with the rope length r taken from the first
 * rope's height. Once falling is set, the swing stops, and the beam and canvasParkourist move down
 * by an amount that grows over time. canvasParkourist is not set by the constructor, so it must be
 * assigned before update runs with falling set. draw renders the beam and ropes only while show is
 * true.
 */
package com.lordalin.parkour.model;

import com.lordalin.parkour.utils.Tools;
import com.lordalin.parkour.views.GL2DCanvas;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Beam {
	
	public boolean show = false;

	//Environment constants
	private double G = 0.4; //Gravity acceleration constant
	
	//Acceleration
	private double theta_acc = 0.0;
	
	//Velocity
	private double theta_vel = 0.0;
	
	//Damping
	private double damping = 0.997;

	private double r;
	
	public GL2DCanvas canvasBeam;
	public GL2DCanvas canvasRopeOne;
	public GL2DCanvas canvasRopeTwo;
	public GL2DCanvas canvasParkourist;
	public float x,y;
	
	private double theta;
	private long beamTime;
	public boolean isFallingBeam;
	public boolean falling;
	
	public Beam(GL2DCanvas canvasBeam, GL2DCanvas canvasRopeOne, GL2DCanvas canvasRopeTwo) {
		this.canvasBeam = canvasBeam;
		this.canvasRopeOne = canvasRopeOne;
		this.canvasRopeTwo = canvasRopeTwo;
		this.r = this.canvasRopeOne.getHeight();
		
		Random rand = new Random();
		// nextInt(100) returns 0 to 99, so 49 of the 100 values start the swing at 0.5 radians and
		// the rest start it at 5.7.
		if( rand.nextInt(100) > 50 ) {
			theta = 0.5;
		} else {
			theta = 5.7;
		}
		
		beamTime = 0L;
	}
	
	public void update() {
		if( falling ) {
		
			if( beamTime == 0L ) {
				beamTime = System.currentTimeMillis();
			} else {
				// Long division counts whole tenths of a second, so the per-frame drop grows in
				// steps; for example, after 350 ms it is 3 × 2.5 = 7.5 dip, converted to pixels.
				float diffY = Tools.dipFloatToPixel(2.5f) * ( ( System.currentTimeMillis() - beamTime ) / 100L );
				canvasBeam.y -= diffY;
				canvasParkourist.y -= diffY;
			}
			
		} else {
			
			theta_acc = (-1 * G / r * Math.sin(theta));//Update the acceleration using Trigonometry and the current angle
			theta_vel += theta_acc;//Add acceleration to the angular velocity
			theta_vel *= damping;//Multiply velocity by our damping constant
			
			// The angular velocity is scaled by the dip-to-pixel factor before it is added, so the
			// swing speed depends on screen density.
			theta += Tools.dipFloatToPixel((float)theta_vel);//Update theta by adding angular velocity
			
			// The negative cosine places the beam r below the pivot y at theta 0; at 0.5 rad the
			// offset is r × 0.878.
			canvasBeam.y = y + (float)((-1) * r * Math.cos(theta));
			canvasRopeOne.y = canvasBeam.y + Tools.dipToPixel(9f);
			canvasRopeTwo.y = canvasBeam.y + Tools.dipToPixel(9f);
			
		}

		// This runs in both branches, so a falling beam keeps its horizontal offset of r ×
		// sin(theta) from x.
		canvasBeam.x = x + (float)(r * Math.sin(theta));
		
		// The rope angles accumulate sin(theta) every frame instead of being set to it.
		canvasRopeOne.angle += Math.sin(theta);
		canvasRopeOne.x = canvasBeam.x + Tools.dipToPixel(11f);
		
		canvasRopeTwo.angle += Math.sin(theta);
		canvasRopeTwo.x = canvasBeam.x + canvasBeam.getWidth() - Tools.dipToPixel(11f);
	}
	
	public void draw( GL10 gl ) {
		if( show ) {
			canvasBeam.draw(gl);
			canvasRopeOne.draw(gl);
			canvasRopeTwo.draw(gl);
		}
	}
	
}
