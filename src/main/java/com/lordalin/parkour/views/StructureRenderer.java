/*
 * Draws and drives a construction-site level on top of ParkourRenderer. initCanvas decodes every
 * bitmap into a GL2DCanvas template, and initLevel, swapBuilding and addBoxes clone those
 * templates into the level's platforms, beams and obstacles. Each frame, draw calls updatePhysics
 * first and then paints layers from back to front. updateBackground scrolls the parallax layers,
 * while updateBuildings moves platforms, beams and the demolition ball, swaps buildings once the
 * first one leaves the screen, and works out currentHeight under the runner. The beams array with
 * its beamIndex count, the extra gap distancePlus and the single demolitionBall are the state
 * these methods share.
 */
package com.lordalin.parkour.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lordalin.parkour.activitieses.ParkourActivity;
import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.enums.AnnoyingObjectType;
import com.lordalin.parkour.enums.GameCharacter;
import com.lordalin.parkour.enums.ParkouristAction;
import com.lordalin.parkour.model.AnnoyingObject;
import com.lordalin.parkour.model.Beam;
import com.lordalin.parkour.model.DemolitionBall;
import com.lordalin.parkour.model.Platform;
import com.lordalin.parkour.utils.Tools;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class StructureRenderer extends ParkourRenderer{
	
	private GL2DCanvas canvasCloudsOne;
	private GL2DCanvas canvasCloudsTwo;
	private GL2DCanvas canvasStructureFar;
	/**
	 * Second copy of the far layer; draw moves it next to the original each frame so the layer
	 * still covers the screen while the original scrolls off.
	 */
	private GL2DCanvas canvasStructureFarAux;
	private GL2DCanvas canvasStructureClose;
	private GL2DCanvas canvasStructureCloseAux;
	
	private GL2DCanvas canvasBuildTypeOnePt1;
	private GL2DCanvas canvasBuildTypeOnePt2;
	private GL2DCanvas canvasBuildTypeTwoPt1;
	private GL2DCanvas canvasBuildTypeTwoPt2;
	private GL2DCanvas canvasBuildTypeThreePt1;
	private GL2DCanvas canvasBuildTypeThreePt2;
	private GL2DCanvas canvasBuildTypeFourPt1;
	private GL2DCanvas canvasBuildTypeFourPt2;
	private GL2DCanvas canvasBeam;
	private GL2DCanvas canvasRope;
	private GL2DCanvas canvasDemolitionChain;
	private GL2DCanvas canvasDemolitionBall;
	private GL2DCanvas canvasCart;
	
	/**
	 * Fixed room for five beams: slots [0, beamIndex) hold live beams and later slots are null.
	 * swapBuilding adds at most two at a time, and only when none are live.
	 */
	private Beam[] beams;
	private int beamIndex;
	
	/**
	 * Extra width that beams add to the current gap; updateBuildings places platformTwo this much
	 * further right. It is reset to zero on each building swap.
	 */
	private float distancePlus;
	
	/**
	 * The level's only demolition ball; while its show flag is set, swapBuilding places neither
	 * another ball nor new obstacles.
	 */
	private DemolitionBall demolitionBall;
	
	public StructureRenderer(ParkourActivity parkourActivity, Context context) {
		super(parkourActivity, context);
	}


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Assigned before the super call so the value is already set when the base setup runs.
		backgroundColor = Color.parseColor("#94ACB9");
		super.onSurfaceCreated(gl, config);
	}
	
	@Override
	protected void initCanvas() {
		super.initCanvas();
		
		Bitmap cloudsBmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.clouds_night_one);
		canvasCloudsOne = new GL2DCanvas(gl, Tools.dipToPixel(320), Tools
				.dipToPixel(180), cloudsBmp, Bitmap.Config.ARGB_4444);
		
		cloudsBmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.clouds_day_one);
		canvasCloudsTwo = new GL2DCanvas(gl, 0f,  Tools
				.dipToPixel(250), cloudsBmp, Bitmap.Config.ARGB_4444);
		
		Bitmap structureFarBmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.structure_far);
		canvasStructureFar = new GL2DCanvas(gl, 0f, Tools
				.dipFloatToPixel(80), structureFarBmp, Bitmap.Config.ARGB_4444);
		// The copy is repositioned in draw each frame, so its starting place here does not matter.
		canvasStructureFarAux = canvasStructureFar.clone();
		
		Bitmap structureCloseBmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.structure_close);
		canvasStructureClose = new GL2DCanvas(gl, 0f, 0f, structureCloseBmp, Bitmap.Config.ARGB_4444);
		canvasStructureCloseAux = canvasStructureClose.clone();
		
		Bitmap buildStructOnePt1Bmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.build_struct_one_pt1);
		canvasBuildTypeOnePt1 = new GL2DCanvas(gl, 0f, 0f, buildStructOnePt1Bmp, Bitmap.Config.ARGB_4444);
		
		Bitmap buildStructOnePt2Bmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.build_struct_one_pt2);
		canvasBuildTypeOnePt2 = new GL2DCanvas(gl, 0f, 0f, buildStructOnePt2Bmp, Bitmap.Config.ARGB_4444);
		
		Bitmap buildStructTwoPt1Bmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.build_struct_two_pt1);
		canvasBuildTypeTwoPt1 = new GL2DCanvas(gl, 0f, 0f, buildStructTwoPt1Bmp, Bitmap.Config.ARGB_4444);
		
		Bitmap buildStructTwoPt2Bmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.build_struct_two_pt2);
		canvasBuildTypeTwoPt2 = new GL2DCanvas(gl, 0f, 0f, buildStructTwoPt2Bmp, Bitmap.Config.ARGB_4444);
		
		Bitmap buildStructThreePt1Bmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.build_struct_three_pt1);
		canvasBuildTypeThreePt1 = new GL2DCanvas(gl, 0f, 0f, buildStructThreePt1Bmp, Bitmap.Config.ARGB_4444);
		
		Bitmap buildStructThreePt2Bmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.build_struct_three_pt2);
		canvasBuildTypeThreePt2 = new GL2DCanvas(gl, 0f, 0f, buildStructThreePt2Bmp, Bitmap.Config.ARGB_4444);
		
		Bitmap buildStructFourPt1Bmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.build_struct_four_pt1);
		canvasBuildTypeFourPt1 = new GL2DCanvas(gl, 0f, 0f, buildStructFourPt1Bmp, Bitmap.Config.ARGB_4444);
		
		Bitmap buildStructFourPt2Bmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.build_struct_four_pt2);
		canvasBuildTypeFourPt2 = new GL2DCanvas(gl, 0f, 0f, buildStructFourPt2Bmp, Bitmap.Config.ARGB_4444);
		
		Bitmap beamBmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.beam);
		canvasBeam = new GL2DCanvas(gl, Tools
				.dipToPixel(50), Tools.dipToPixel(200), beamBmp, Bitmap.Config.ARGB_4444);
		
		// A plain black 2dp by 300dp strip used for beam ropes; each Beam gets two clones, and the
		// strip's height also lifts beam placement in swapBuilding.
		canvasRope = new GL2DCanvas(gl, 0f, 0f, Tools.dipToPixel(2), Tools
				.dipToPixel(300), Color.BLACK );
		canvasRope.alpha = 1f;
		
		Bitmap demolitionChainBmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.demolition_chain);
		canvasDemolitionChain = new GL2DCanvas(gl, 0f, 0f, demolitionChainBmp, Bitmap.Config.ARGB_4444);
		
		Bitmap demolitionBallBmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.demolition_ball);
		canvasDemolitionBall = new GL2DCanvas(gl, 0f, 0f, demolitionBallBmp, Bitmap.Config.ARGB_4444);
		
		Bitmap cartBmp = BitmapFactory.decodeResource(this.mContext
				.getResources(), R.drawable.construction_cart);
		canvasCart = new GL2DCanvas(gl, 0f, 0f, cartBmp, Bitmap.Config.ARGB_4444);
	}
	
	@Override
	public void initLevel() {
		super.initLevel();
		canvasParkourist.y = Tools.dipFloatToPixel(126);
		
		// Each building type's roof value must match the one generateNextPlatform sets for the
		// same textures, because height minus roof is the standing surface used by
		// getNextPlatformY and updateBuildings.
		platformOne = new Platform(Tools
				.dipToPixel(190), canvasBuildTypeOnePt1.clone(), canvasBuildTypeOnePt2.clone());
		platformOne.roof = Tools.dipToPixel(64);
		platformTwo = new Platform(Tools
				.dipToPixel(210), canvasBuildTypeTwoPt1.clone(), canvasBuildTypeTwoPt2.clone());
		platformTwo.roof = Tools.dipToPixel(107);
		
		beams = new Beam[5];
		beamIndex = 0;
		
		distancePlus = 0;
		
		demolitionBall = new DemolitionBall(canvasDemolitionChain, canvasDemolitionBall);
		
	}
	
	@Override
	protected void generateNextPlatform() {
		// Picks one of four building types with equal odds, reusing the templates' texture ids on
		// platformTwo and pairing each with its roof offset.
		switch(rnd.nextInt(4)){
			case 0:
				platformTwo.setTextures(canvasBuildTypeOnePt1.mTextureId, canvasBuildTypeOnePt2.mTextureId);
				platformTwo.roof = Tools.dipToPixel(64);
				break;
			case 1:
				platformTwo.setTextures(canvasBuildTypeTwoPt1.mTextureId, canvasBuildTypeTwoPt2.mTextureId);
				platformTwo.roof = Tools.dipToPixel(107);
				break;
			case 2:
				platformTwo.setTextures(canvasBuildTypeThreePt1.mTextureId, canvasBuildTypeThreePt2.mTextureId);
				platformTwo.roof = Tools.dipToPixel(43);
				break;
			case 3:
				platformTwo.setTextures(canvasBuildTypeFourPt1.mTextureId, canvasBuildTypeFourPt2.mTextureId);
				platformTwo.roof = Tools.dipToPixel(66);
				break;
		}
	}
	
	@Override
	protected float getNextPlatformX() {
		float nextX;
		
		// Once the runner has passed platformOne's left edge, the target becomes platformTwo.
		if(canvasParkourist.x < platformOne.getX() ){
			nextX = platformOne.getX();
		}else{
			nextX = platformTwo.getX();
		}
		
		// A shown beam strictly between the runner and the current target replaces it; because the
		// smallest such x is kept, the nearest beam wins.
		for (int i = 0; i < beamIndex; i++) {
			if(beams[i].show 
					&& canvasParkourist.x < beams[i].canvasBeam.x
					&& beams[i].canvasBeam.x < nextX ){
				nextX = beams[i].canvasBeam.x;
			}
		}
		
		return nextX;
	}
	
	@Override
	protected float getNextPlatformY() {
		float nextY;
		float nextX;
		if(canvasParkourist.x < platformOne.getX() ){
			nextX = platformOne.getX();
			// Height minus roof is the surface the runner lands on; for initLevel's first building
			// that is its height minus 64dp.
			nextY = platformOne.height - platformOne.roof;
		}else{
			nextX = platformTwo.getX();
			nextY = platformTwo.height - platformTwo.roof;
		}
		
		for (int i = 0; i < beamIndex; i++) {
			if(beams[i].show 
					&& canvasParkourist.x < beams[i].canvasBeam.x
					&& beams[i].canvasBeam.x < nextX ){
				nextX = beams[i].canvasBeam.x;
				// Same nearest-beam scan as getNextPlatformX, but it returns the beam's y plus its
				// height, the level updateBuildings uses for standing on a beam.
				nextY = beams[i].canvasBeam.y + beams[i].canvasBeam.getHeight();
			}
		}
		
		return nextY;
	}
	
	@Override
	protected void swapBuilding() {
		super.swapBuilding();
		// The extra gap belongs to the gap now left behind; obstacles in the new gap set it anew.
		distancePlus = 0;
		
		// The three branches exclude each other, so a new gap gets at most one of these:
		// obstacles, beams or the demolition ball.
		if (willNotRoll() && !demolitionBall.show && rnd.nextInt(2) == 0) {
			// A position in the middle third of platformTwo; a width of 300 gives x from 100 to
			// 199. The width must be at least 3, because Random.nextInt throws on a bound of zero.
			int x = rnd.nextInt(platformTwo.getWidth() / 3)
					+ platformTwo.getWidth() / 3;
			
			AnnoyingObject annoyingObject = new AnnoyingObject();
			
			// Equal odds of a drum, a cart stored as TRASH, or the box stacks from addBoxes; each
			// object starts hidden and tied to platformTwo.
			switch (rnd.nextInt(3)) {
			case 0:
				annoyingObject.type = AnnoyingObjectType.DRUM;
				annoyingObject.canvas = this.canvasDrum.clone();
				annoyingObject.canvas.show = false;
				annoyingObject.canvas.platform = platformTwo;
				annoyingObject.canvas.x = x;
				
				this.annoyingObjects[this.annoyingObjectsIndex] = annoyingObject;
				this.annoyingObjectsIndex++;
				break;
			case 1:
				annoyingObject.type = AnnoyingObjectType.TRASH;
				annoyingObject.canvas = this.canvasCart.clone();
				annoyingObject.canvas.show = false;
				annoyingObject.canvas.platform = platformTwo;
				annoyingObject.canvas.x = x;
				
				this.annoyingObjects[this.annoyingObjectsIndex] = annoyingObject;
				this.annoyingObjectsIndex++;
				break;
			case 2:
				addBoxes();
				break;
			}
			
			
		} else if (beamIndex == 0 && rnd.nextInt(5) == 0) {
			// Below 50, a single falling beam is placed; otherwise one or two fixed beams.
			int rndFalling = rnd.nextInt(100);
			// nextInt(200)/100 is 0 or 1, so this yields 1 or 2 beams.
			int beamlimit = rnd.nextInt(200) / 100 + 1;
			
			if(rndFalling < 50){
				beamlimit = 1;
			}
			
			for (int i = 0; i < beamlimit; i++) {
				Beam b = new Beam(canvasBeam.clone(), canvasRope.clone(), canvasRope.clone());
				beams[beamIndex] = b;
				// Each beam starts at the far edge of the current gap; distancePlus grows after
				// each one, so a second beam lands buildDistance plus a beam width plus 10dp
				// further right.
				beams[beamIndex].x = platformOne.getX()
						+ platformOne.getWidth() + buildDistance + distancePlus;
				beams[beamIndex].canvasParkourist = canvasParkourist;
				beams[beamIndex].isFallingBeam = false;
				
				if(rndFalling < 50){
					beams[beamIndex].isFallingBeam = true;
				}
				
				// platformOne's roof level plus the rope height, shifted by up to 24dp either way.
				beams[beamIndex].y = platformOne.height
						- platformOne.roof + canvasRope.getHeight() + Tools
						.dipToPixel(rnd.nextInt(25)
								* (rnd.nextInt(2) == 0 ? 1 : -1));
				beams[beamIndex].show = true;
				
				beamIndex++;
				// This growth also pushes platformTwo right in updateBuildings, widening the gap
				// to fit the beams.
				distancePlus += buildDistance + canvasBeam.getWidth()
						+ Tools.dipFloatToPixel(10);
			}

		} else if(!demolitionBall.show && rnd.nextInt(3) == 0) {
			demolitionBall.show();
			// distancePlus is zero here, because it was reset above and the beam branch did not
			// run, so this x is the middle of platformTwo.
			demolitionBall.x = platformOne.getX()
					+ platformOne.getWidth() + buildDistance + (platformTwo.getWidth() / 2);			
			// Set from platformTwo's roof level plus the ball's own height distance.
			demolitionBall.y = platformTwo.height
					- platformTwo.roof + demolitionBall.getHeightDistance();
		}
	}
	
	@Override
	protected void updateBackground() {
		// Parallax: clouds move at one eighth of speed, the far structure at one fifth and the
		// close structure at one half, against speed times two for the platforms.
		canvasCloudsOne.x -= speed / 8;
		if (canvasCloudsOne.x < -canvasCloudsOne.getWidth()) {
			// Clouds leave the screen entirely before reappearing at the right edge.
			canvasCloudsOne.x = surfaceWidth;
		}
		
		canvasCloudsTwo.x -= speed / 8;
		if (canvasCloudsTwo.x < -canvasCloudsTwo.getWidth()) {
			canvasCloudsTwo.x = surfaceWidth;
		}
		
		canvasStructureFar.x -= speed / 5;
		if (canvasStructureFar.x < -canvasStructureFar.getWidth()) {
			// The structures snap back to 0 instead, since draw fills the trailing space with the
			// Aux copy one image width to the right.
			canvasStructureFar.x = 0;
		}
		
		canvasStructureClose.x -= speed / 2;
		if (canvasStructureClose.x < -canvasStructureClose.getWidth()) {
			canvasStructureClose.x = 0;
		}
	}
	
	@Override
	protected void updateBuildings() {
		if (platformOne.getX() < -platformOne.getWidth()) {
			swapBuilding();

			// buildDistance grows by a tenth of distance on each swap until it reaches the
			// maximum; the last step can overshoot it.
			if (buildDistance < levelConfig.maxBuildDistance) {
				buildDistance += distance / 10f;
			}

		}
		
		// Beams move at the platforms' rate, so each keeps its place within its gap.
		int i = -1;

		while (++i < beamIndex) {
			beams[i].x -= speed * 2;
			if (beams[i].canvasBeam.x + beams[i].canvasBeam.getWidth() < 0) {
				// Removal moves the last live beam into slot i and shrinks the count, so order is
				// not kept but [0, beamIndex) stays dense.
				if(i == beamIndex - 1){
					beams[beamIndex -1] = null;
				}else{
					beams[i] = beams[beamIndex -1];
					beams[beamIndex - 1] = null;
				}
				beamIndex--;
				// The beam moved into this slot is moved on the next pass.
				i--;
			}else{
				beams[i].update();
			}

		}
		
		updateDemolitionBall();
		
		// Speed times two is the shared rate for platformOne, the beams and the demolition ball.
		platformOne.setX(platformOne.getX() - speed * 2);
		// platformTwo is always placed after platformOne, plus buildDistance and distancePlus, so
		// each beam widens the gap it sits in.
		platformTwo.setX(platformOne.getX() + platformOne.getWidth()
				+ buildDistance + distancePlus);

		// The runner counts as over a surface when its center x has reached the left edge and its
		// left x has not passed the right edge.
		float dummyCenter = canvasParkourist.x + canvasParkourist.getWidth()/2f;
		if ((dummyCenter >= platformOne.getX()
				&& canvasParkourist.x <= platformOne.getX()
						+ platformOne.getWidth())) {
			// platformOne takes priority when both platforms match.
			currentHeight = platformOne.height - platformOne.roof;
		} else if (dummyCenter >= platformTwo.getX()
				&& canvasParkourist.x <= platformTwo.getX()
						+ platformTwo.getWidth()) {
			currentHeight = platformTwo.height - platformTwo.roof;
		} else if (beamIndex > 0) {
			// Records whether any beam matched; more than one can, and the last match sets
			// currentHeight.
			boolean useHeight = false;
			
			i = -1;
			while (++i < beamIndex) {
				if(dummyCenter >= beams[i].canvasBeam.x && canvasParkourist.x <= beams[i].canvasBeam.x + canvasBeam.getWidth()){
					// A falling beam starts to fall once the runner over it is at or below the
					// height from the previous check.
					if(canvasParkourist.y <= currentHeight && beams[i].isFallingBeam){
						beams[i].falling = true;
					}
					currentHeight = beams[i].canvasBeam.y + canvasBeam.getHeight();
					useHeight = true;
					
					// While running or rolling, the runner's y is set to the beam top each frame,
					// so it rides a beam that moves or falls.
					if (	parkouristAction == ParkouristAction.RUNNING
						||	parkouristAction == ParkouristAction.ROLLING){
						canvasParkourist.y = beams[i].canvasBeam.y + canvasBeam.getHeight();
					}
					
				}
			}
			// Over a gap with no beam beneath, the floor is 0.
			if(!useHeight){
				currentHeight = 0;
			}
		} else {
			currentHeight = 0;
		}

	}
	
	private void addBoxes() {
		float dx;
		float dy = 0;
		
		// First column: one box at 500dp shifted 2dp left. The second loop builds a column of two
		// at 524dp, with the lower box shifted 2dp left and the upper one stacked one box height
		// up.
		for (int i = 0; i < 1; i++) {
			dx = Tools.dipToPixel(2) * ((i % 2) == 0 ? -1 : 0);
			
			AnnoyingObject annoyingObject = new AnnoyingObject();
			annoyingObject.type = AnnoyingObjectType.BOX;
			annoyingObject.canvas = this.canvasBox.clone();
			annoyingObject.canvas.show = false;
			annoyingObject.canvas.platform = platformTwo;
			annoyingObject.canvas.x = Tools.dipToPixel(500) + dx;
			annoyingObject.canvas.y = dy;
			// limitFloor records each box's starting y.
			annoyingObject.limitFloor = annoyingObject.canvas.y;
			
			this.annoyingObjects[this.annoyingObjectsIndex] = annoyingObject;
			this.annoyingObjectsIndex++;
			
			dy += this.canvasBox.getHeight();
		}
		
		dy = 0;
		for (int i = 0; i < 2; i++) {
			dx = Tools.dipToPixel(2) * ((i % 2) == 0 ? -1 : 0);
			
			AnnoyingObject annoyingObject = new AnnoyingObject();
			annoyingObject.type = AnnoyingObjectType.BOX;
			annoyingObject.canvas = this.canvasBox.clone();
			annoyingObject.canvas.show = false;
			annoyingObject.canvas.platform = platformTwo;
			annoyingObject.canvas.x = Tools.dipToPixel(524) + dx;
			annoyingObject.canvas.y = dy;
			annoyingObject.limitFloor = annoyingObject.canvas.y;
			
			this.annoyingObjects[this.annoyingObjectsIndex] = annoyingObject;
			this.annoyingObjectsIndex++;
			
			dy += this.canvasBox.getHeight();
		}
	}
	
	private void updateDemolitionBall(){
		
		if(demolitionBall.show){
			demolitionBall.x = demolitionBall.x - speed*2;
			demolitionBall.update();
			
			// True whenever x is less than 20dp past the right edge, so the arrow is requested
			// every frame from just before the ball comes into view.
			if((demolitionBall.x - Tools.dipToPixel(20)) < surfaceWidth) {
				showWarningArrow("down");
			}
			
			// A hit passes 18 to playSound for NATASHA and 17 otherwise, then ends the game.
			if(demolitionBall.intersects(this.parkouristAction, canvasParkourist.getRect())){
				if (GameCharacter.NATASHA.equals(character)){
					playSound(18, 0);
				}else{
					playSound(17, 0);
				}
				
				gameOver();
			}
			
			// The ball is retired only after its chain plus another 100dp has scrolled off the
			// left; this clears the arrow and lets swapBuilding place a new ball.
			if(demolitionBall.x < -demolitionBall.canvasDemolitionChain.getWidth() - Tools.dipToPixel(100)){
				demolitionBall.show = false;
				hideWarningArrow();
			}
		}
	}
	
	@Override
	protected void draw(GL10 gl) {
		// Physics runs first, so everything below draws this frame's positions.
		updatePhysics();
		
		canvasCloudsOne.draw(gl);
		canvasCloudsTwo.draw(gl);
		// The structure layers are drawn only at quality 1; each Aux copy is placed to the right
		// of its original, overlapping it by one pixel.
		if(this.quality == 1){
			canvasStructureFar.draw(gl);
			if(canvasStructureFar.x < 0) {
				canvasStructureFarAux.x = canvasStructureFar.x + canvasStructureFar.getWidth() - 1;
				canvasStructureFarAux.draw(gl);
			}
			canvasStructureClose.draw(gl);
			if(canvasStructureClose.x < 0) {
				canvasStructureCloseAux.x = canvasStructureClose.x + canvasStructureClose.getWidth() - 1;
				canvasStructureCloseAux.draw(gl);
			}			
		}
		
		platformOne.draw(gl);
		// platformTwo is skipped while its left edge is beyond the right side of the surface.
		if(platformTwo.getX() <= surfaceWidth){
			platformTwo.draw(gl);
		}
		
		int i = -1;
		while (++i < annoyingObjectsIndex) {
			annoyingObjects[i].canvas.draw(gl);
		}
		
		// Drawn after the obstacles but before the beams, so beams and the ball cover the runner.
		canvasParkourist.draw(gl);
		
		i = -1;
		while (++i < beamIndex) {
			beams[i].draw(gl);
		}
		
		demolitionBall.draw(gl);
		// Then come the airplane and the overlays, with warning arrows last before the frame-rate
		// count.
		canvasAirplane.draw(gl);
		
		drawScoresHit();
		drawTagTricks();
		drawPauseState();
		drawScore();
		
		drawWarningArrows();
		
		calcFPS();
	}
	
	@Override
	public void releaseGraphics() {
			
		// Only drops this class's canvas references after the base release; beams and
		// demolitionBall are left as they are.
		super.releaseGraphics();
		
		canvasCloudsOne = null;
		canvasCloudsTwo = null;
		canvasStructureFar = null;
		canvasStructureFarAux = null;
		canvasStructureClose = null;
		canvasStructureCloseAux = null;
		
		canvasBuildTypeOnePt1 = null;
		canvasBuildTypeOnePt2 = null;
		canvasBuildTypeTwoPt1 = null;
		canvasBuildTypeTwoPt2 = null;
		canvasBuildTypeThreePt1 = null;
		canvasBuildTypeThreePt2 = null;
		canvasBuildTypeFourPt1 = null;
		canvasBuildTypeFourPt2 = null;
		canvasBeam = null;
		canvasRope = null;
		canvasDemolitionChain = null;
		canvasDemolitionBall = null;
		canvasCart = null;
	}
}
