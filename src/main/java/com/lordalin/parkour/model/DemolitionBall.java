/*
 * Simulates a wrecking ball on a chain as a damped pendulum that pivots at x,y, with a length
 * equal to the chain canvas height, and tests the ball against a rectangle for collisions. show
 * sets the starting angle of 0.45 rad and resets the chain rotation. Each update advances the
 * swing and stores the ball's centre, which intersects then reads. Until show is called, theta
 * stays 0, so the ball hangs at rest and draw renders nothing.
 */
package com.lordalin.parkour.model;

import android.graphics.PointF;
import android.graphics.RectF;

import com.lordalin.parkour.enums.ParkouristAction;
import com.lordalin.parkour.utils.Tools;
import com.lordalin.parkour.views.GL2DCanvas;

import javax.microedition.khronos.opengles.GL10;

public class DemolitionBall {
	
	public boolean show = false;

	//Environment constants
	private double G = 0.4; //Gravity acceleration constant
	
	//Acceleration
	private double theta_acc = 0.0;
	
	//Velocity
	private double theta_vel = 0.0;
	
	//Damping
	private double damping = 0.999;

	private float r;
	
	public GL2DCanvas canvasDemolitionChain;
	public GL2DCanvas canvasDemolitionBall;
	public float x,y;
	
	private double theta;
	private float ballCenterX;
	private float ballCenterY;
	
	public DemolitionBall(GL2DCanvas canvasDemolitionChain, GL2DCanvas canvasDemolitionBall) {
		this.canvasDemolitionChain = canvasDemolitionChain;
		this.canvasDemolitionBall = canvasDemolitionBall;
		this.r = this.canvasDemolitionChain.getHeight();
	}
	
	public void update() {
		
		theta_acc = (-1 * G / r * Math.sin(theta));//Update the acceleration using Trigonometry and the current angle
		theta_vel += theta_acc;//Add acceleration to the angular velocity
		theta_vel *= damping;//Multiply velocity by our damping constant
		
		theta += Tools.dipFloatToPixel((float)theta_vel);//Update theta by adding angular velocity
		
		ballCenterX = x + (float)(r * Math.sin(theta));
		ballCenterY = y + (float)((-1) * r * Math.cos(theta));
		
		canvasDemolitionChain.angle += Math.sin(theta);
		canvasDemolitionChain.x = ballCenterX;
		canvasDemolitionChain.y = ballCenterY;
		
		// The ball canvas is offset by half its width and half its height so that its centre lies
		// on the computed point.
		canvasDemolitionBall.x = ballCenterX - (canvasDemolitionBall.getWidth()/2f);
		canvasDemolitionBall.y = ballCenterY - (canvasDemolitionBall.getHeight()/2f);
	}
	
	/**
	 * The pendulum length plus 80 dip, converted to pixels.
	 */
	public float getHeightDistance() {
		return r + Tools.dipFloatToPixel(80f);
	}
	
	public void show() {
		this.show = true;
		this.theta = 0.45;
		this.canvasDemolitionChain.angle = 0;
	}
	
	public void draw( GL10 gl ) {
		if( show ) {
			canvasDemolitionChain.draw(gl);
			canvasDemolitionBall.draw(gl);
		}
	}
	
	/**
	 * ROLLING never collides. Otherwise the method runs a circle-rectangle test, with the ball
	 * radius enlarged by 9 dip.
	 */
	public boolean intersects( ParkouristAction pAction, RectF rect) {
		if( ParkouristAction.ROLLING == pAction ) {
			return false;
		}
		
		PointF circleDistance = new PointF();
		float ballRadio = (canvasDemolitionBall.getWidth()/2f) + Tools.dipFloatToPixel(9);
		
		circleDistance.x = Math.abs(ballCenterX - rect.centerX());
	    // The ball's y is subtracted from Tools.sHeight before it is compared with the rectangle's
	    // centre.
	    circleDistance.y = Math.abs((Tools.sHeight - ballCenterY) - rect.centerY());

	    // If the centres are farther apart on either axis than half the rectangle plus the radius,
	    // the shapes cannot touch.
	    if (circleDistance.x > (rect.width()/2f) + ballRadio) { return false; }
	    if (circleDistance.y > (rect.height()/2f) + ballRadio) { return false; }

	    // When the centre lies within the half-width or half-height band, the circle reaches a
	    // straight edge.
	    if (circleDistance.x <= (rect.width()/2f)) { return true; } 
	    if (circleDistance.y <= (rect.height()/2f)) { return true; }

	    // Only a corner can touch in this case. For example, with a 20×20 rect, a radius of 10 and
	    // distances of 15,15, the result is 5² + 5² = 50 ≤ 100, so it is a hit.
	    double cornerDistance_sq = Math.pow(circleDistance.x - rect.width()/2f, 2) + Math.pow(circleDistance.y - rect.height()/2f, 2);

	    return (cornerDistance_sq <= Math.pow(ballRadio, 2));
	}
	
}
