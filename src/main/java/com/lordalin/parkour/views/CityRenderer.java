/*
 * Renders the city level: a sky colour, slow cloud layers, two parallax skylines, two scrolling
 * rooftop platforms and two special obstacles, a tower and an antenna. Each frame, updateBuildings
 * moves platformOne left and places platformTwo one gap after it, picks the roof height under the
 * runner, and then checks the tower and antenna. The tower can only be crossed through its window
 * with a front jump, and the antenna only by rolling under it. Any other contact calls gameOver.
 * The flags enterWindow and enterAntenna record a successful pass so that later frames of overlap
 * are ignored.
 */
package com.lordalin.parkour.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import com.lordalin.parkour.activitieses.ParkourActivity;
import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.enums.AnnoyingObjectType;
import com.lordalin.parkour.enums.GameCharacter;
import com.lordalin.parkour.enums.ParkouristAction;
import com.lordalin.parkour.model.AnnoyingObject;
import com.lordalin.parkour.model.Platform;
import com.lordalin.parkour.utils.Tools;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CityRenderer extends ParkourRenderer {

	/**
	 * Cloud layers drift at an eighth of speed and wrap back to the right edge once fully off
	 * screen.
	 */
	private GL2DCanvas canvasCloudsOne;
	private GL2DCanvas canvasCloudsTwo;
	/**
	 * Each skyline has an Aux twin built from the same bitmap, which is drawn just right of the
	 * main copy to fill the gap it leaves while scrolling.
	 */
	private GL2DCanvas canvasCityMiddle;
	private GL2DCanvas canvasCityMiddleAux;
	private GL2DCanvas canvasCityClose;
	private GL2DCanvas canvasCityCloseAux;
	
	/**
	 * Each building type has two texture parts. generateNextPlatform hands their texture ids to
	 * platformTwo, so these canvases act as templates and are never drawn themselves.
	 */
	private GL2DCanvas canvasBuildTypeOnePt1;
	private GL2DCanvas canvasBuildTypeOnePt2;

	private GL2DCanvas canvasBuildTypeTwoPt1;
	private GL2DCanvas canvasBuildTypeTwoPt2;

	private GL2DCanvas canvasBuildTypeThreePt1;
	private GL2DCanvas canvasBuildTypeThreePt2;
	private GL2DCanvas canvasBuildTypeFourPt1;
	private GL2DCanvas canvasBuildTypeFourPt2;
	private GL2DCanvas canvasBuildTypeFivePt1;
	private GL2DCanvas canvasBuildTypeFivePt2;
	
	/**
	 * There is a single tower canvas and a single antenna canvas, so at most one of each can be on
	 * screen; show marks whether it is active.
	 */
	private GL2DCanvas canvasTowerBuild;
	private GL2DCanvas canvasAntenna;
	
	/**
	 * enterWindow is set once the runner passes through the tower window, and enterAntenna once it
	 * rolls under the antenna. Both stay set until that obstacle scrolls off the left edge.
	 */
	private boolean enterWindow;
	private boolean enterAntenna;

	public CityRenderer(ParkourActivity parkourActivity, Context context) {
		super(parkourActivity, context);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Assigned before delegating, so any use of backgroundColor during the base surface setup
		// already sees the sky colour.
		backgroundColor = Color.parseColor("#8DD4E8");
		super.onSurfaceCreated(gl, config);
	}

	@Override
	protected void initCanvas() {
		// The base call must come first, since canvasSun is only repositioned here and has to
		// exist already.
		super.initCanvas();
		canvasSun.x = Tools.dipToPixel(250f);
		canvasSun.y = Tools.dipToPixel(290f);
		// Clouds
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clouds_day_one);
		canvasCloudsOne = new GL2DCanvas(gl, Tools.dipToPixel(320f), Tools.dipToPixel(270), bmp, Config.ARGB_4444);

		bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clouds_day_two);
		canvasCloudsTwo = new GL2DCanvas(gl, 0, Tools.dipToPixel(250), bmp, Config.ARGB_4444);

		// Ciudades
		bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.city_middle);
		canvasCityMiddle = new GL2DCanvas(gl, 0, Tools.dipFloatToPixel(125), bmp, Config.ARGB_4444);
		// This shares the bitmap decoded just above, so both copies look identical and can be
		// tiled seamlessly.
		canvasCityMiddleAux = new GL2DCanvas(gl, 0, Tools.dipFloatToPixel(125), bmp, Config.ARGB_4444);

		// Ciudades cercanas
		bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.city_close);
		canvasCityClose = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);
		canvasCityCloseAux = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);

		bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.build_one_pt1);
		// Building templates sit at 0,0 because Platform decides where its textures are drawn.
		canvasBuildTypeOnePt1 = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);

		bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.build_one_pt2);
		canvasBuildTypeOnePt2 = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);

		bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.build_two_pt1);
		canvasBuildTypeTwoPt1 = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);

		bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.build_two_pt2);
		canvasBuildTypeTwoPt2 = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);

		bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.build_three_pt1);
		canvasBuildTypeThreePt1 = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);

		bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.build_three_pt2);
		canvasBuildTypeThreePt2 = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);

		bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.build_four_pt1);
		canvasBuildTypeFourPt1 = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);

		bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.build_four_pt2);
		canvasBuildTypeFourPt2 = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);
		

		bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.build_five_pt1);
		canvasBuildTypeFivePt1 = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);

		bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.build_five_pt2);
		canvasBuildTypeFivePt2 = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);
		
		bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.build_three_tower);
		// The tower and antenna also start at 0,0. generateNextPlatform gives them a real position
		// only when it activates them.
		canvasTowerBuild = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);
		
		bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.antenna);
		canvasAntenna = new GL2DCanvas(gl, 0, 0, bmp, Config.ARGB_4444);
		
		
	}

	@Override
	protected void initText() {
		super.initText();
	}

	@Override
	public void initLevel() {
		super.initLevel();
		canvasParkourist.y = Tools.dipToPixel(136);
		// A new level always starts with building type one followed by type two. Their roof values
		// must match the ones generateNextPlatform pairs with those textures (64 and 113 dip).
		platformOne = new Platform(Tools.dipToPixel(200), canvasBuildTypeOnePt1.clone(),
				canvasBuildTypeOnePt2.clone());
		platformOne.roof = Tools.dipToPixel(64);
		
		platformTwo = new Platform(Tools.dipToPixel(205), canvasBuildTypeTwoPt1.clone(),
				canvasBuildTypeTwoPt2.clone());
		platformTwo.roof = Tools.dipToPixel(113);
		// Clearing the pass flags and hiding both obstacles stops a restarted level from
		// inheriting a half-finished tower or antenna.
		enterWindow = false;
		enterAntenna = false;
		canvasAntenna.show = false;
		canvasTowerBuild.show = false;
		
	}
	
	@Override
	protected void generateNextPlatform() {
		// Chooses one of five building types with equal odds and sets the matching roof offset.
		// The walkable surface is height - roof, so each texture needs its own roof value.
		switch (rnd.nextInt(5)) {
		case 0:
			platformTwo.setTextures(canvasBuildTypeOnePt1.mTextureId,
					canvasBuildTypeOnePt2.mTextureId);
			platformTwo.roof = Tools.dipToPixel(64);
			break;
		case 1:
			platformTwo.setTextures(canvasBuildTypeTwoPt1.mTextureId,
					canvasBuildTypeTwoPt2.mTextureId);
			platformTwo.roof = Tools.dipToPixel(113);
			break;
		case 2:
			platformTwo.setTextures(canvasBuildTypeThreePt1.mTextureId,
					canvasBuildTypeThreePt2.mTextureId);
			platformTwo.roof = Tools.dipToPixel(127);
			if(willNotRoll()){
				// platformOne x + width + buildDistance is exactly where updateBuildings puts
				// platformTwo. The tower's left edge therefore lands at the middle of the new
				// building; for example, x -10, width 300 and gap 50 give 340 + width/2.
				this.canvasTowerBuild.x = platformOne.getX() + platformOne.getWidth()
				+ buildDistance + platformTwo.getWidth() / 2;
				// Setting y to height - roof stands the tower on the rooftop surface.
				this.canvasTowerBuild.y = platformTwo.height - platformTwo.roof;
				this.canvasTowerBuild.show = true;
			}
			
			break;
			
		case 3:
			platformTwo.setTextures(canvasBuildTypeFivePt1.mTextureId,
					canvasBuildTypeFivePt2.mTextureId);
			
			platformTwo.roof = Tools.dipToPixel(146);
			// This mirrors the tower case, but uses building type five and its higher roof of 146
			// dip.
			if(willNotRoll()){
				this.canvasAntenna.x = platformOne.getX() + platformOne.getWidth()
										+ buildDistance + platformTwo.getWidth() / 2;
				this.canvasAntenna.y = platformTwo.height - platformTwo.roof;
				this.canvasAntenna.show = true;
				
			}
			
			break;
			
		case 4:
			platformTwo.setTextures(canvasBuildTypeFourPt1.mTextureId,
					canvasBuildTypeFourPt2.mTextureId);
			platformTwo.roof = Tools.dipToPixel(53);
			break;
		}
	}

	@Override
	protected void swapBuilding() {
		// After the base swap, small obstacles may be added to the new building, but never while
		// the tower or antenna is still active, so they cannot overlap.
		super.swapBuilding();
		if(willNotRoll()){
			
			if(canvasTowerBuild.show || canvasAntenna.show)
				return ;

			if (rnd.nextInt(2) == 0) {
				AnnoyingObject aObject;
				// x lies in the middle third of the building: for width 300 it is nextInt(100) +
				// 100, that is 100 to 199. nextInt needs width / 3 to be positive, so the width
				// must be at least 3 pixels.
				int x = rnd.nextInt(platformTwo.getWidth() / 3)
						+ platformTwo.getWidth() / 3;
				switch (rnd.nextInt(3)) {
				case 0:
					aObject = new AnnoyingObject();
					aObject.type = AnnoyingObjectType.BOX;
					aObject.canvas = this.canvasBox.clone();
					aObject.canvas.x = platformOne.getX() + platformOne.getWidth()
							+ buildDistance + x;
					aObject.canvas.y = platformTwo.height - platformTwo.roof;
					aObject.limitFloor = platformTwo.height - platformTwo.roof;
					// Each object is appended at annoyingObjectsIndex, and addBoxes appends four
					// more, so the array needs that much room left.
					annoyingObjects[annoyingObjectsIndex] = aObject;
					annoyingObjectsIndex++;
					break;
				case 1:
					aObject = new AnnoyingObject();
					aObject.type = AnnoyingObjectType.TRASH;
					aObject.canvas = this.canvasTrash.clone();
					aObject.canvas.x = platformOne.getX() + platformOne.getWidth()
							+ buildDistance + x;
					aObject.canvas.y = platformTwo.height - platformTwo.roof;
					aObject.limitFloor = platformTwo.height - platformTwo.roof;
					annoyingObjects[annoyingObjectsIndex] = aObject;
					annoyingObjectsIndex++;
					break;
				case 2:
					this.addBoxes();
					break;
				}
			}
		}
	}

	/**
	 * Adds a stack of two boxes, a single box beside it and a cat. Unlike the single objects in
	 * swapBuilding, these are tied to platformTwo, start hidden and use fixed dip x values with
	 * stack offsets for y.
	 */
	private void addBoxes() {

		AnnoyingObject aObject;
		float offsetX = 0f, offsetY = 0f;
		for (int i = 0; i < 2; i++) {
			// Index 0 gets a -2 dip offset and index 1 gets 0, giving the two stacked boxes a
			// slight stagger.
			offsetX = Tools.dipToPixel(2) * (i % 2 == 0 ? -1 : 0);
			aObject = new AnnoyingObject();
			aObject.type = AnnoyingObjectType.BOX;
			aObject.canvas = this.canvasBox.clone();
			aObject.canvas.show = false;
			aObject.canvas.platform = platformTwo;
			aObject.canvas.x = Tools.dipToPixel(500f) + offsetX;
			aObject.canvas.y = offsetY;
			aObject.limitFloor = aObject.canvas.y;
			annoyingObjects[annoyingObjectsIndex] = aObject;
			annoyingObjectsIndex++;
			// offsetY grows by one box height per box, so the second box sits on top of the first.
			offsetY += this.canvasBox.getHeight();
		}

		// This loop runs once, so its only box gets the -2 dip offset, placing it at 522 dip.
		offsetX = offsetY = 0f;
		for (int i = 0; i < 1; i++) {
			offsetX = Tools.dipToPixel(2) * (i % 2 == 0 ? -1 : 0);
			aObject = new AnnoyingObject();
			aObject.type = AnnoyingObjectType.BOX;
			aObject.canvas = this.canvasBox.clone();
			aObject.canvas.show = false;
			aObject.canvas.platform = platformTwo;
			aObject.canvas.x = Tools.dipToPixel(524f) + offsetX;
			aObject.canvas.y = offsetY;
			aObject.limitFloor = aObject.canvas.y;
			annoyingObjects[annoyingObjectsIndex] = aObject;
			annoyingObjectsIndex++;
			offsetY += this.canvasBox.getHeight();
		}

		aObject = new AnnoyingObject();
		aObject.type = AnnoyingObjectType.CAT;
		aObject.canvas = this.canvasCat.clone();
		aObject.canvas.getSprite().changeAnimation("steady");
		aObject.canvas.show = false;
		aObject.canvas.platform = platformTwo;
		aObject.canvas.x = Tools.dipToPixel(520f);
		// offsetY now equals one box height, so the cat rests on top of the single box at 522 dip.
		aObject.canvas.y = offsetY;
		aObject.limitFloor = aObject.canvas.y;
		annoyingObjects[annoyingObjectsIndex] = aObject;
		annoyingObjectsIndex++;
	}

	@Override
	protected float getNextPlatformX() {
		// While the runner is still left of platformOne, that platform is the next one ahead;
		// otherwise platformTwo is.
		return canvasParkourist.x < platformOne.getX() ? platformOne.getX() : platformTwo.getX();
	}

	@Override
	protected float getNextPlatformY() {
		return canvasParkourist.x < platformOne.getX() ? platformOne.height - platformOne.roof
				: platformTwo.height - platformTwo.roof;
	}

	@Override
	protected void updateBackground() {
		// NUBES
		canvasCloudsOne.x = canvasCloudsOne.x - (speed / 8f);
		if (canvasCloudsOne.x < -canvasCloudsOne.getWidth())
			canvasCloudsOne.x = surfaceWidth;

		canvasCloudsTwo.x = canvasCloudsTwo.x - (speed / 8f);
		if (canvasCloudsTwo.x < -canvasCloudsTwo.getWidth())
			canvasCloudsTwo.x = surfaceWidth;

		// CIUDADES CERCANAS
		canvasCityClose.x = canvasCityClose.x - speed;
		// Skylines reset to 0 rather than to the screen edge, because the Aux copy drawn after
		// them covers the tail.
		if (canvasCityClose.x < -canvasCityClose.getWidth())
			canvasCityClose.x = 0f;

		// CIUDADES
		canvasCityMiddle.x = canvasCityMiddle.x - (speed / 2f);
		if (canvasCityMiddle.x < -canvasCityMiddle.getWidth())
			canvasCityMiddle.x = 0f;

	}
	
	@Override
	protected void updateBuildings() {
		if (platformOne.getX() < -platformOne.getWidth()) {
			swapBuilding();
			// The gap grows by distance/10 per swap while below maxBuildDistance, so it can
			// overshoot the maximum by up to one step.
			if (buildDistance < levelConfig.maxBuildDistance) {
				buildDistance += distance / 10f;
			}
		}

		platformOne.setX(platformOne.getX() - (speed * 2f));
		// platformTwo is re-derived from platformOne every frame, so the gap always equals
		// buildDistance.
		platformTwo.setX(platformOne.getX() + platformOne.getWidth() + buildDistance);

		// Se actualiza la altura del canvasParkourist
		float dummyCenter = canvasParkourist.x + (canvasParkourist.getWidth() / 2f);
		// The runner stands on a platform when its centre has passed the left edge and its left
		// side has not passed the right edge. For example, x 100 and width 40 give a centre of
		// 120, which on a platform at 110 with width 300 passes both tests; otherwise the height
		// is 0, a gap.
		if (dummyCenter >= platformOne.getX()
				&& canvasParkourist.x <= platformOne.getX() + platformOne.getWidth()) {
			currentHeight = platformOne.height - platformOne.roof;
		} else if (dummyCenter >= platformTwo.getX()
				&& canvasParkourist.x <= platformTwo.getX() + platformTwo.getWidth()) {
			currentHeight = platformTwo.height - platformTwo.roof;
		} else {
			currentHeight = 0f;
		}
		
		// Both obstacles are checked after currentHeight is set, and either one may end the game
		// this frame.
		updateBuildTower();
		updateAntenna();
		
	}
	
	private void updateAntenna(){
		if(this.canvasAntenna.show){
	    	this.canvasAntenna.x -= speed * 2f;
	    	// The down arrow appears once the antenna comes within 20 dip of the right screen
	    	// edge.
	    	if(this.canvasAntenna.x - Tools.dipToPixel(20) < surfaceWidth){
	    		showWarningArrow("down");
	    	}
	    	if(RectF.intersects(this.canvasParkourist.getRect(), this.canvasAntenna.getRect()) && !this.enterAntenna){
	    		// Only the lower part of the antenna can be passed, and only while rolling
	    		RectF wRect = new RectF(this.canvasAntenna.getRect());
	    		// The safe zone is everything from 276 dip below the antenna's top. The runner
	    		// must overlap it and also be rolling; failing either condition plays a
	    		// character-specific sound and ends the game.
	    		wRect.top += Tools.dipToPixel(276);
	    		
	    		if(!RectF.intersects(canvasParkourist.getRect(), wRect)
	    				|| this.parkouristAction != ParkouristAction.ROLLING){
	    			
	    			if (GameCharacter.NATASHA.equals(character)) {
	    				this.playSound(18, 0);
	    			}
	    			else{
	    				this.playSound(17, 0);
	    			}
	    			this.gameOver();
	    			return ;
	    		}
	    		else{
	    			this.enterAntenna = true;
	    		}
	    	}
	    	// Once the antenna is fully off the left edge it is hidden, its pass flag is cleared
	    	// and the arrow is removed, so it can be reused.
	    	if(canvasAntenna.x < -this.canvasAntenna.getWidth()){
	    		this.canvasAntenna.show = false;
	    		enterAntenna = false;
	    		hideWarningArrow();
	    	}
	    }
	}
	
    private void updateBuildTower(){
    	if(this.canvasTowerBuild.show){
	    	this.canvasTowerBuild.x -= speed * 2f;
	    	if(this.canvasTowerBuild.x - Tools.dipToPixel(20) < surfaceWidth){
	    		showWarningArrow("right");
	    	}
	    	if(RectF.intersects(this.canvasParkourist.getRect(), this.canvasTowerBuild.getRect()) && !this.enterWindow){
	    		// The tower can only be crossed through its window with a front jump
	    		RectF wRect = new RectF(this.canvasTowerBuild.getRect());
	    		float oldTop = wRect.top;
	    		// The window is the band from 63 to 121 dip below the tower's top, and it must be
	    		// entered while front jumping.
	    		wRect.top = oldTop + Tools.dipToPixel(63);
	    		wRect.bottom = oldTop + Tools.dipToPixel(121);
	    		
	    		if(!RectF.intersects(canvasParkourist.getRect(), wRect)
	    				|| this.parkouristAction != ParkouristAction.FRONT_JUMPING){
	    			if (GameCharacter.NATASHA.equals(character)) {
	    				this.playSound(18, 0);
	    			}
	    			else{
	    				this.playSound(17, 0);
	    			}
	    			this.gameOver();
	    			return ;
	    		}
	    		else{
	    			this.enterWindow = true;
	    			// Sound 16 marks a successful pass through the window; enterWindow stops the
	    			// overlap checks from repeating on later frames.
	    			this.playSound(16, 0);
	    		}
	    	}
	    	if(canvasTowerBuild.x < -this.canvasTowerBuild.getWidth()){
	    		this.canvasTowerBuild.show = false;
	    		enterWindow = false;
	    		hideWarningArrow();
	    	}
    	}
    }

	@Override
	protected void draw(GL10 gl) {
		// Physics runs before drawing, so every layer is drawn at its position for this frame.
		// Layers go back to front, and the tower and antenna come after the runner so they cover
		// it.
		updatePhysics();
		canvasSun.draw(gl);
		canvasCloudsOne.draw(gl);
		canvasCloudsTwo.draw(gl);
		// Both skylines are drawn only at quality 1.
		if (quality == 1) {
			canvasCityMiddle.draw(gl);
			if (canvasCityMiddle.x < 0f) {
				// The twin starts 1 pixel inside the main copy's right edge, so the overlap hides
				// any seam.
				canvasCityMiddleAux.x = canvasCityMiddle.x + canvasCityMiddle.getWidth() - 1f;
				canvasCityMiddleAux.draw(gl);
			}
			canvasCityClose.draw(gl);
			if (canvasCityClose.x < 0f) {
				canvasCityCloseAux.x = canvasCityClose.x + canvasCityClose.getWidth() - 1f;
				canvasCityCloseAux.draw(gl);
			}
		}
		
		platformOne.draw(gl);
		// platformTwo is skipped until its left edge reaches the screen.
		if (platformTwo.getX() <= surfaceWidth) {
			platformTwo.draw(gl);
		}

		// Only the first annoyingObjectsIndex entries are filled, so the loop stops there.
		for(int i=0;i<annoyingObjectsIndex;i++)
			annoyingObjects[i].canvas.draw(gl);

		canvasParkourist.draw(gl);
		
		if(canvasTowerBuild.x <= surfaceWidth){
			canvasTowerBuild.draw(gl);
		}
		
		if(canvasAntenna.x <= surfaceWidth){
			canvasAntenna.draw(gl);
		}
		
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
		// After the base release, these references are dropped so that initCanvas must run again
		// before the next draw.
		super.releaseGraphics();
		canvasCloudsOne = null;
		canvasCloudsTwo = null;
		canvasCityMiddle = null;
		canvasCityMiddleAux = null;
		canvasCityClose = null;
		canvasCityCloseAux  = null;
		
		canvasBuildTypeOnePt1 = null;
		canvasBuildTypeOnePt2 = null;
		canvasBuildTypeTwoPt1 = null;
		canvasBuildTypeTwoPt2 = null;
		canvasBuildTypeThreePt1 = null;
		canvasBuildTypeThreePt2 = null;
		canvasBuildTypeFourPt1 = null;
		canvasBuildTypeFourPt2 = null;
		canvasBuildTypeFivePt1 = null;
		canvasBuildTypeFivePt2 = null;
		
		canvasTowerBuild = null;
		canvasAntenna = null;
	}	

}
