/*
 * Runs the harbour level of the parkour game on top of the shared renderer. It loads each harbour
 * image into a GL2DCanvas sprite and scrolls the far scenery and water slowly for depth. Buildings
 * are either containers or a crane, and crane buildings may carry tubes or a falling crate. A gap
 * may hold a falling container or a pair of towers, which widen the gap through distancePlus. Show
 * flags, platform links and the two fall timers are shared between updateBuildings, the height
 * lookups and draw, and initLevel resets them. initCanvas must run before initLevel, because
 * initLevel clones the container and crane sprites it creates.
 */
package com.lordalin.parkour.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import com.lordalin.parkour.activitieses.ParkourActivity;
import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.enums.AnnoyingObjectType;
import com.lordalin.parkour.enums.GameCharacter;
import com.lordalin.parkour.enums.GameState;
import com.lordalin.parkour.enums.ParkouristAction;
import com.lordalin.parkour.model.AnnoyingObject;
import com.lordalin.parkour.model.Platform;
import com.lordalin.parkour.utils.Tools;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Overrides the parent renderer's hooks for scenery, platform choice, height lookup and drawing,
 * reading inherited state such as speed, surfaceWidth, rnd, platformOne and platformTwo.
 */
public class HarbourRenderer extends ParkourRenderer {

	//Sky for the Harbour scenario
	private GL2DCanvas canvasSky;
	
	//Harbour background 1 part 1
	private GL2DCanvas canvasHarbourFarPt1;
	
	//Harbour background 1 part 2
	private GL2DCanvas canvasHarbourFarPt2;
	
	//Harbour background 1 part 3
	private GL2DCanvas canvasHarbourFarPt3;
	
	//Water section of the harbour scenario
	private GL2DCanvas canvasWater;
	
	//Auxiliar water section used for repeat continuously the water sprite
	private GL2DCanvas canvasWaterAux;
	
	//Containers part 1 for the platform
	private GL2DCanvas canvasContainerPt1;
	
	//Containers part 2 for the platform
	private GL2DCanvas canvasContainerPt2;
	
	//Crane part 1 for the platform
	private GL2DCanvas canvasCranePt1;
	
	//Crane part 2 for the platform
	private GL2DCanvas canvasCranePt2;
	
	//Blurred tower that passes quickly in front of the scene once in a while
	private GL2DCanvas canvasBlurTower;
	
	//Tubes placed over a crane platform
	private GL2DCanvas canvasTubes;
	
	//Container that will fall between buildings to simulate a platform
	private GL2DCanvas canvasContainerFall;
	
	//Crate that moves down onto a crane platform
	private GL2DCanvas canvasCrate;
	
	//First tower that may appear between buildings
	private GL2DCanvas canvasTowerOne;
	
	//Second tower, placed right after the first one
	private GL2DCanvas canvasTowerTwo;

	//Used for simulate a 'falling' effect on the container that may fall
	//between buildings
	private long containerTime;
	
	//Used for simulate a 'falling' effect on the crate that may fall
	//from the top of the building
	private long crateTime;
	
	//Extra distance added to the usual 'between buildings' distance while
	//the falling container or the towers are shown
	private float distancePlus;
	
	public HarbourRenderer(ParkourActivity parkourActivity,
			Context context) {
		super(parkourActivity, context);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The harbour background colour is set before the parent's surface setup runs, so it is
		// already in place during that setup.
		backgroundColor = Color.parseColor("#174569");
		super.onSurfaceCreated(gl, config);
	}

	@Override
	protected void initCanvas() {
		// The inherited sprites are set up first; the moon is then moved to where this scene wants
		// it.
		super.initCanvas();
		canvasMoon.x = Tools.dipToPixel(380);
		canvasMoon.y = Tools.dipToPixel(260);
		Bitmap textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sky_stars);
		canvasSky = new GL2DCanvas(gl, 0, Tools.dipToPixel(200),textureForSurface, Bitmap.Config.ARGB_4444);
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.harbour_far_pt1);
		// The three far parts start side by side at x = 0, 569dp and 1138dp, and updatePhysics
		// wraps each one back to the 1138dp slot.
		canvasHarbourFarPt1 = new GL2DCanvas(gl, 0, Tools.dipToPixel(40),textureForSurface, Bitmap.Config.ARGB_4444);
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.harbour_far_pt2);
		canvasHarbourFarPt2 = new GL2DCanvas(gl, Tools.dipToPixel(569), Tools.dipToPixel(40),textureForSurface, Bitmap.Config.ARGB_4444);
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.harbour_far_pt3);
		canvasHarbourFarPt3 = new GL2DCanvas(gl, Tools.dipToPixel(569) * 2, Tools.dipToPixel(40),textureForSurface, Bitmap.Config.ARGB_4444);
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.harbour_water);
		canvasWater = new GL2DCanvas(gl, 0, 0 ,textureForSurface, Bitmap.Config.ARGB_4444);
		// The second water sprite uses the same bitmap, so draw can place it right behind the
		// first and the strip shows no hole while scrolling.
		canvasWaterAux = new GL2DCanvas(gl, 0, 0 ,textureForSurface, Bitmap.Config.ARGB_4444);
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tubes);
		canvasTubes = new GL2DCanvas(gl, 0, 0 ,textureForSurface, Bitmap.Config.ARGB_4444);
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.container_fall);
		canvasContainerFall = new GL2DCanvas(gl, 0, Tools.dipToPixel(75),textureForSurface, Bitmap.Config.ARGB_4444);
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.harbour_tower);
		canvasTowerOne = new GL2DCanvas(gl, 0, 0,textureForSurface, Bitmap.Config.ARGB_4444);
		// The second tower is made from the first with clone(), so it uses the same tower image.
		canvasTowerTwo = canvasTowerOne.clone();
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.crate);
		canvasCrate= new GL2DCanvas(gl, 0, 0,textureForSurface, Bitmap.Config.ARGB_4444);
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.containers_pt1);
		canvasContainerPt1 = new GL2DCanvas(gl, 0, 0,textureForSurface, Bitmap.Config.ARGB_4444);
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.containers_pt2);
		canvasContainerPt2 = new GL2DCanvas(gl, 0, 0,textureForSurface, Bitmap.Config.ARGB_4444);
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.crane_pt1);
		canvasCranePt1 = new GL2DCanvas(gl, 0, 0,textureForSurface, Bitmap.Config.ARGB_4444);
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.crane_pt2);
		canvasCranePt2 = new GL2DCanvas(gl, 0, 0,textureForSurface, Bitmap.Config.ARGB_4444);
		textureForSurface = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tower_blur);
		canvasBlurTower = new GL2DCanvas(gl, 0, 0,textureForSurface, Bitmap.Config.ARGB_4444);
	}
	
	@Override
	public void initLevel() {
		super.initLevel();
		// The standing surface of a platform is its height minus its roof: containers give 180 - 0
		// = 180dp and the crane gives 210 - 61 = 149dp.
		canvasParkourist.y = Tools.dipFloatToPixel(180);
		platformOne = new Platform(Tools.dipToPixel(180), canvasContainerPt1.clone(), canvasContainerPt2.clone());
		platformOne.roof = Tools.dipToPixel(0);
		platformTwo = new Platform(Tools.dipToPixel(210), canvasCranePt1.clone(), canvasCranePt2.clone());
		platformTwo.roof = Tools.dipToPixel(61);
		// Every extra is hidden and both timers are zeroed so a new level carries no hazard over;
		// a timer of 0 means that object's fall has not started.
		canvasBlurTower.show = false;
		canvasTubes.show = false;
		canvasContainerFall.show = false;
		canvasTowerOne.show = false;
		canvasTowerTwo.show = false;
		canvasCrate.show = false;
		containerTime = 0;
		crateTime = 0;
		distancePlus = 0;
	}
	
	
	/**
	 * Prepare the next platform when generating next building. There are two kinds
	 * of buildings: the containers one and the crane one.
	 * 
	 * The crane building may also get the tubes or the crate on it.
	 */
	@Override
	protected void generateNextPlatform() {
		// The next building is chosen 50/50, and platformTwo is reused by swapping its textures
		// and roof rather than being rebuilt.
		switch (rnd.nextInt(2)) {
			case 0:
				platformTwo.setTextures(canvasContainerPt1.mTextureId, canvasContainerPt2.mTextureId);
				platformTwo.roof = Tools.dipToPixel(0);
				break;
			case 1:
				platformTwo.setTextures(canvasCranePt1.mTextureId, canvasCranePt2.mTextureId);
				platformTwo.roof = Tools.dipToPixel(61);
				
				//The tubes may appear on the platform, once
				if ( !canvasTubes.show && rnd.nextInt(3) == 0) {
					canvasTubes.platform = platformTwo;
					canvasTubes.show = true;
				//The crate may appear on the platform, once (or not :D)
				}else if (willNotRoll() && !canvasCrate.show && rnd.nextInt(4) == 0) {
					canvasCrate.platform = platformTwo;
					// The crate starts 30dp below the top of the screen; updateCrate then lowers
					// it until it rests on the roof.
					canvasCrate.y = surfaceHeight - Tools.dipToPixel(30);
					canvasCrate.show = true;
				}
				break;
			default:
				break;
		}
	}
	
	
	@Override
	protected float getNextPlatformX() {
		// The target is platformOne while the runner is still left of it, otherwise platformTwo;
		// any shown container or tower lying further left wins, so the smallest x is returned.
		float tempNextPlatformX = 0;
		if (canvasParkourist.x < platformOne.getX()) {
			tempNextPlatformX =platformOne.getX();
		}else {
			tempNextPlatformX = platformTwo.getX();
		}
		
		if (canvasContainerFall.show && (canvasContainerFall.x < tempNextPlatformX)) {
			tempNextPlatformX = canvasContainerFall.x;
		}
		if (canvasTowerOne.show && (canvasTowerOne.x < tempNextPlatformX)) {
			tempNextPlatformX = canvasTowerOne.x;
		}
		if (canvasTowerTwo.show && (canvasTowerTwo.x < tempNextPlatformX)) {
			tempNextPlatformX = canvasTowerTwo.x;
		}
		
		return tempNextPlatformX;
	}
	
	/**
	 * The altitude of the next draw-able objects (N) between the player's current position
	 * and the next platform's position.
	 */
	@Override
	protected float getNextPlatformY() {
		// This follows the same choice as getNextPlatformX but returns a surface top. For
		// platforms that is height minus roof, for the container it is y plus 125dp, and for a
		// tower it is y plus its height.
		float tempNextPlatformX = 0;
		float tempNextPlatformY = 0;
		if (canvasParkourist.x < platformOne.getX()) {
			tempNextPlatformX =platformOne.getX();
			tempNextPlatformY = platformOne.height - platformOne.roof;
		}else {
			tempNextPlatformX = platformTwo.getX();
			tempNextPlatformY = platformTwo.height - platformTwo.roof;
		}
		
		if (canvasContainerFall.show && (canvasContainerFall.x < tempNextPlatformX)) {
			tempNextPlatformX = canvasContainerFall.x;
			tempNextPlatformY = canvasContainerFall.y + Tools.dipToPixel(125);
		}
		if (canvasTowerOne.show && (canvasTowerOne.x < tempNextPlatformX)) {
			tempNextPlatformX = canvasTowerOne.x;
			tempNextPlatformY = canvasTowerOne.y + canvasTowerOne.getHeight();
		}
		if (canvasTowerTwo.show && (canvasTowerTwo.x < tempNextPlatformX)) {
			tempNextPlatformY = canvasTowerTwo.y + canvasTowerTwo.getHeight();
		}
		
		return tempNextPlatformY;
	}
	
	@Override
	protected void updatePhysics() {
		// Scenery only scrolls while the game is playing, so a paused game leaves it still.
		if (GameState.PLAYING == gameState) {
			super.updatePhysics();
			
			// Far scenery moves at a third of speed while buildings move at twice speed, so the
			// scenery drifts six times slower: at speed 6 that is 2 px against 12 px per frame.
			canvasHarbourFarPt1.x -= speed / 3f;
			if (canvasHarbourFarPt1.x < -canvasHarbourFarPt1.getWidth()) {
				// Once a part is wholly off the left edge it jumps to the third slot, behind the
				// other two.
				canvasHarbourFarPt1.x = Tools.dipToPixel(569) * 2;
			}
			
			canvasHarbourFarPt2.x -= speed / 3f;
			if (canvasHarbourFarPt2.x < -canvasHarbourFarPt2.getWidth()) {
				canvasHarbourFarPt2.x = Tools.dipToPixel(569) * 2;
			}
			
			canvasHarbourFarPt3.x -= speed / 3f;
			if (canvasHarbourFarPt3.x < -canvasHarbourFarPt3.getWidth()) {
				canvasHarbourFarPt3.x = Tools.dipToPixel(569) * 2;
			}
			
			// The water resets to 0 after moving one full width left, while draw fills the
			// uncovered right side with the second water sprite.
			canvasWater.x -= speed / 3f;
			if (canvasWater.x < -canvasWater.getWidth()) {
				canvasWater.x = 0;
			}
			
			//Render the blur stage once 'in a while'
			if (!canvasBlurTower.show && rnd.nextInt(2000) == 0) {
				canvasBlurTower.show = true;
				canvasBlurTower.x = surfaceWidth;
			}else if (canvasBlurTower.show){
				canvasBlurTower.x -= speed * 5f;
				if (canvasBlurTower.x < -canvasBlurTower.getWidth()) {
					canvasBlurTower.show = false;
				}
			}
		
		}
	}
	
	@Override
	protected void swapBuilding() {
		super.swapBuilding();
		// The extra gap belongs to the gap now left behind; obstacles in the new gap set it anew.
		distancePlus = 0;
		
		//For the harbour scenario, a box or a drum may be placed on
		//the next building platform
		if (willNotRoll() && !canvasTubes.show && !canvasCrate.show && rnd.nextInt(2) == 0) {
			float tempX = rnd.nextInt(platformTwo.getWidth() /3) + platformTwo.getWidth() /3;
			AnnoyingObject tempAnnoyingObject = new AnnoyingObject();
			switch (rnd.nextInt(2)) {
			case 0:
				tempAnnoyingObject.type = AnnoyingObjectType.BOX;
				tempAnnoyingObject.canvas = canvasBox.clone();
				break;
			case 1:
				tempAnnoyingObject.type = AnnoyingObjectType.DRUM;
				tempAnnoyingObject.canvas = canvasDrum.clone();
				break;
			}
			// The object starts hidden and tied to platformTwo. It is appended at
			// annoyingObjectsIndex, which draw uses as the count of objects to paint.
			tempAnnoyingObject.canvas.show = false;
			tempAnnoyingObject.canvas.platform = platformTwo;
			tempAnnoyingObject.canvas.x = tempX;
			annoyingObjects[annoyingObjectsIndex] = tempAnnoyingObject;
			annoyingObjectsIndex++;
		}
	}
	
	
	@Override
	protected void updateBuildings() {
		// A swap happens once platformOne is wholly off the left edge. The container is tried
		// first at 1 in 5, and since a shown container blocks the tower check, at most one of the
		// two fills a gap.
		if (platformOne.getX() < - platformOne.getWidth()) {
			swapBuilding();
			//Container may fall between platforms
			if(!canvasContainerFall.show && !canvasTowerOne.show && rnd.nextInt(5) == 0) {
				canvasContainerFall.show = true;
				canvasContainerFall.y = Tools.dipToPixel(75);
				// The container sits one buildDistance after platformOne, and distancePlus pushes
				// platformTwo back by another buildDistance plus the container width.
				distancePlus = buildDistance + canvasContainerFall.getWidth();
				canvasContainerFall.x = platformOne.getX() + platformOne.getWidth() + buildDistance;
			}
			//The towers may show up
			if (!canvasContainerFall.show && !canvasTowerOne.show && rnd.nextInt(5) == 0) {
				canvasTowerOne.show = true;
				canvasTowerOne.y = Tools.dipToPixel(-10);
				canvasTowerOne.x = platformOne.getX() + platformOne.getWidth() + buildDistance;
				canvasTowerTwo.show = true;
				canvasTowerTwo.y  = 0;
				// With buildDistance 100 and tower width 80, tower one sits at end + 100, tower
				// two at end + 280, and distancePlus is 360. platformTwo then lands at end + 460,
				// leaving 100 after tower two.
				canvasTowerTwo.x = canvasTowerOne.x + canvasTowerOne.getWidth() + buildDistance;
				distancePlus = buildDistance + canvasTowerOne.getWidth()  + buildDistance + canvasTowerTwo.getWidth();
			}
			// The gap grows by a tenth of distance on each swap while below the maximum, so the
			// last step can pass the maximum.
			if (buildDistance < levelConfig.maxBuildDistance)
				buildDistance += distance / 10f;
		}
		//Update current position for container
		if (canvasContainerFall.show) {
			// Gap objects move at twice speed, as platformOne does, so they stay fixed relative to
			// the buildings.
			canvasContainerFall.x -= speed * 2f;
			if (canvasContainerFall.x < -canvasContainerFall.getWidth()) {
				canvasContainerFall.show = false;
				containerTime = 0;
			}
		}
		//Update current position for towers
		if (canvasTowerOne.show) {
			canvasTowerOne.x -= speed * 2f;
			if (canvasTowerOne.x < -canvasTowerOne.getWidth()) {
				canvasTowerOne.show = false;
			}
		}
		if (canvasTowerTwo.show) {
			canvasTowerTwo.x -= speed * 2f;
			if (canvasTowerTwo.x < -canvasTowerTwo.getWidth()) {
				canvasTowerTwo.show = false;
			}
		}
		//Update current position for next platform
		platformOne.setX(platformOne.getX() - speed * 2f);
		
		// platformTwo is placed from platformOne on every update, so the gap between them stays
		// buildDistance plus distancePlus.
		platformTwo.setX(platformOne.getX() + platformOne.getWidth() + buildDistance + distancePlus);
		
		// The runner stands on a surface when its centre is past the surface's left edge and its
		// left edge is not past the right edge. The first match wins, and 0 means it is over a
		// gap.
		float dummyCenter = canvasParkourist.x + canvasParkourist.getWidth()/2f;
		if (dummyCenter >= platformOne.getX() && canvasParkourist.x <= platformOne.getX() + platformOne.getWidth()) {
			currentHeight = platformOne.height - platformOne.roof;
		}else if (dummyCenter >= platformTwo.getX() && canvasParkourist.x <= platformTwo.getX() + platformTwo.getWidth()) {
			currentHeight = platformTwo.height - platformTwo.roof;
		}else if (canvasContainerFall.show && dummyCenter >= canvasContainerFall.x && canvasParkourist.x <= canvasContainerFall.x + canvasContainerFall.getWidth()) {
			//The container falls over time once the player stands on it
			currentHeight = canvasContainerFall.y + Tools.dipToPixel(125);
			// The container drops only after distance exceeds 100 and while the runner is at or
			// below its top. Elapsed time goes through long division by 100, so 450 ms drops the
			// container and runner together by 4 × 1.5dp = 6dp that frame.
			if (distance > 100 && canvasParkourist.y <= currentHeight) {
				if (containerTime == 0) {
					containerTime = System.currentTimeMillis();
				}else {
					float tempDistance = ((System.currentTimeMillis() - containerTime) / 100) * Tools.dipFloatToPixel(1.5f);
					canvasContainerFall.y -= tempDistance;
					canvasParkourist.y -= tempDistance;
				}
			}
		}else if (canvasTowerOne.show && dummyCenter >= canvasTowerOne.x && canvasParkourist.x <= canvasTowerOne.x + canvasTowerOne.getWidth()) {
			currentHeight = canvasTowerOne.y + canvasTowerOne.getHeight();
		}else if (canvasTowerTwo.show && dummyCenter >= canvasTowerTwo.x && canvasParkourist.x <= canvasTowerTwo.x + canvasTowerTwo.getWidth()) {
			currentHeight = canvasTowerTwo.y + canvasTowerTwo.getHeight();
		}
		else{
			currentHeight = 0;
		}
		
		updateTubes();
		updateCrate();
	}
	
	private void updateTubes() {
		if (canvasTubes.show && canvasTubes.platform != null) {
			// The tubes follow the centre of their platform on every update and sit 30dp above its
			// standing surface.
			canvasTubes.x = canvasTubes.platform.getX() + canvasTubes.platform.getWidth() / 2;
			canvasTubes.y = (canvasTubes.platform.height - canvasTubes.platform.roof) + Tools.dipToPixel(30);
			
			// Touching the tubes ends the game unless the runner is front jumping or rolling;
			// sound 18 plays for NATASHA and sound 17 for any other character.
			if (RectF.intersects(canvasParkourist.getRect(), canvasTubes.getRect())
					&& (ParkouristAction.FRONT_JUMPING != parkouristAction
					&& ParkouristAction.ROLLING != parkouristAction) ) {
				if (GameCharacter.NATASHA.equals(character)) {
					playSound(18, 0);
				}else {
					playSound(17, 0);
				}
				gameOver();
			}else {
				// The down arrow shows once the tubes are within 20dp past the right edge, and it
				// is hidden when they leave on the left.
				if (canvasTubes.x - Tools.dipToPixel(20) < surfaceWidth) {
					showWarningArrow("down");
				}
				if (canvasTubes.x < -canvasTubes.getWidth()) {
					canvasTubes.show = false;
					hideWarningArrow();
				}
			}
		}
	}
	
	private void updateCrate() {
		if (canvasCrate.show && canvasCrate.platform != null) {
			canvasCrate.x = canvasCrate.platform.getX() + canvasCrate.platform.getWidth() / 2;
			// The crate descends only while its x is on screen and it is above the roof. Each
			// frame it drops 5 × (elapsed / 100) px, so 300 ms gives 15 px, and it is clamped at
			// the roof.
			if (canvasCrate.x > 0 && canvasCrate.x < surfaceWidth
					&& (canvasCrate.y > (canvasCrate.platform.height - canvasCrate.platform.roof))) {
				if (crateTime == 0) {
					crateTime = System.currentTimeMillis();
				}else {
					canvasCrate.y -= 5f * ((System.currentTimeMillis() - crateTime) / 100);
					if (canvasCrate.y <= (canvasCrate.platform.height - canvasCrate.platform.roof)) {
						canvasCrate.y =	(canvasCrate.platform.height - canvasCrate.platform.roof);
					}
				}
			}
			
			// A hit counts only when the rectangles meet and the crate's y plus its width lies
			// more than 12dp above the runner's y.
			if (RectF.intersects(canvasParkourist.getRect(), canvasCrate.getRect())
					&& (canvasCrate.y + canvasCrate.getWidth() - canvasParkourist.y) > Tools.dipToPixel(12) ) {
				if (GameCharacter.NATASHA.equals(character)) {
					playSound(18, 0);
				}else {
					playSound(17, 0);
				}
				gameOver();
			}else {
				if (canvasCrate.x - Tools.dipToPixel(20) < surfaceWidth) {
					showWarningArrow("up");
				}
				if (canvasCrate.x < -canvasCrate.getWidth()) {
					canvasCrate.show = false;
					// The timer is cleared when the crate leaves so the next crate restarts its
					// fall from zero.
					crateTime = 0;
					hideWarningArrow();
				}
			}
		}
	}
	
	
	/**
	 * Draws a canvas only when some of it lies on the screen. One wholly outside the screen is
	 * skipped.
	 */
	private void drawIfIsInScreen(GL2DCanvas canvas) {
		if (canvas.x < surfaceWidth && (canvas.x + canvas.getWidth() > 0)) {
				canvas.draw(gl);
		}
	}
	
	@Override
	protected void draw(GL10 gl) {
		// Physics runs before painting, and layers go back to front: sky, moon, then scenery and
		// water only at quality 1, buildings, objects, runner, hazards and the blur tower, with
		// the HUD last.
		updatePhysics();
		canvasSky.draw(gl);
		canvasMoon.draw(gl);
		if (quality == 1) {
			drawIfIsInScreen(canvasHarbourFarPt1);
			drawIfIsInScreen(canvasHarbourFarPt2);
			drawIfIsInScreen(canvasHarbourFarPt3);
			canvasWater.draw(gl);
			if (canvasWater.x < 0) {
				// The second water sprite is placed at the first one's right edge less 1dp, so the
				// two overlap and no seam shows.
				canvasWaterAux.x = canvasWater.x + canvasWater.getWidth() - Tools.dipToPixel(1);
				canvasWaterAux.draw(gl);
			}
		}
		platformOne.draw(gl);
		// platformTwo is drawn only once its left edge reaches the screen.
		if (platformTwo.getX() <= surfaceWidth) {
			platformTwo.draw(gl);
		}
		for (int i=0; i<annoyingObjectsIndex; i++) {
			annoyingObjects[i].canvas.draw(gl);
		}
		canvasParkourist.draw(gl);
		canvasTubes.draw(gl);
		canvasCrate.draw(gl);
		canvasContainerFall.draw(gl);
		canvasTowerOne.draw(gl);
		canvasTowerTwo.draw(gl);
		canvasBlurTower.draw(gl);
		drawScoresHit();
		drawTagTricks();
		drawPauseState();
		drawScore();
		drawWarningArrows();
		calcFPS();
	}
	
	@Override
	public void releaseGraphics() {
		// After the parent releases its graphics, every harbour sprite reference is dropped, so
		// initCanvas must run again before drawing.
		super.releaseGraphics();
		canvasBlurTower = null;
		canvasSky = null;
		canvasHarbourFarPt1 = null;
		canvasHarbourFarPt2 = null;
		canvasHarbourFarPt3 = null;
		canvasWater = null;
		canvasWaterAux = null;
		canvasContainerPt1 = null;
		canvasContainerPt2 = null;
		canvasCranePt1 = null;
		canvasCranePt2 = null;
		canvasTubes = null;
		canvasContainerFall = null;
		canvasCrate = null;
		canvasTowerOne = null;
		canvasTowerTwo = null;
	}
	
}
