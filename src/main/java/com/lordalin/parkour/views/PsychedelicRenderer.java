/*
 * Simulates and renders a space-themed parkour level on top of ParkourRenderer: it loads level
 * sprites and a supernova sound, lays out floating platforms with grass and obstacles, and adds
 * hazards such as a spinning floating rock, meteorites and a supernova that shakes the scene. Each
 * frame draw() first runs updatePhysics(), which, only while the game is PLAYING, calls the base
 * physics and then meteorites, the floating rock, background effects and the quake, in that order,
 * before everything is painted back to front. State is shared through fields: an active
 * meteoriteZone and a visible floating rock each block the other from starting, distancePlus
 * widens the gap before platformTwo while small platforms are out, and shakeFactor, driven by the
 * supernova, scales the offsets updateQuake applies. initCanvas must create the canvases before
 * initLevel resets them, and releaseGraphics nulls them again.
 */
package com.lordalin.parkour.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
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

public class PsychedelicRenderer extends ParkourRenderer {
	/**
	 * The concrete and grass halves are never drawn here; they only supply texture ids and clones
	 * for platformOne and platformTwo.
	 */
	private GL2DCanvas canvasConcretePlatformPt1;
	private GL2DCanvas canvasConcretePlatformPt2;
	
	private GL2DCanvas canvasGrassPlatformPt1;
	private GL2DCanvas canvasGrassPlatformPt2;
	
	protected GL2DCanvas canvasGrassOne;
	protected GL2DCanvas canvasGrassTwo;
	protected GL2DCanvas canvasRock;
	protected GL2DCanvas canvasMinPlatformOne;
	protected GL2DCanvas canvasMinPlatformTwo;
	protected GL2DCanvas canvasFloatingRock;
	protected GL2DCanvas canvasMeteorite;
	protected GL2DCanvas canvasStarExplotion;
	protected GL2DCanvas canvasStarPurple;
	protected GL2DCanvas canvasStarRed;
	protected GL2DCanvas canvasNebulaOne;
	protected GL2DCanvas canvasNebulaTwo;
	protected GL2DCanvas canvasNebulaThree;
	
	/**
	 * Direction flags for the two oscillating small platforms; oscilateSmallPlatform returns the
	 * new value, which must be stored back here because a boolean argument is passed by value.
	 */
	private boolean goingDownSmallPlatOne;
	private boolean goingDownSmallPlatTwo;
	
	/**
	 * Centre point, grow/shrink phase, decaying growth rate and sound stream of the supernova, all
	 * set together when updateEffects starts one.
	 */
	private int explotionX;
	private int explotionY;
	private boolean explotionExpand;
	private float explotionRate;
	private int supernovaStreamId;
	
	/**
	 * Extra space added after platformOne before platformTwo, equal to the span taken by the two
	 * small platforms and the gap between them while they are out, else 0.
	 */
	private float distancePlus;
	
	/**
	 * Leftward offset of the floating rock from its anchor on the platform, reset to 0 on spawn
	 * and grown by 2 dip every frame it misses.
	 */
	private float floatingRockSpeed;
	
	/**
	 * Multiplier for the 0..19 random offsets in updateQuake; 0 gives no shake.
	 */
	public float shakeFactor;
	
	/**
	 * True from the platform where a meteorite zone starts (meteoriteDistance) until distance
	 * exceeds it by more than 50; meteoriteHeight is the standing height the current meteorite was
	 * aimed at.
	 */
	private boolean meteoriteZone;
	public float meteoriteDistance;
	public float meteoriteHeight;
	
	public PsychedelicRenderer(ParkourActivity activity, Context context) {
		super(activity, context);
	}
	
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Assigned before the super call so the base surface setup already sees this level's
		// background colour.
		backgroundColor = Color.parseColor("#0A080B");
		
		super.onSurfaceCreated(gl, config);
	}

	@Override
	protected void initCanvas() {
		super.initCanvas();
		
		/* Concreto */
		Bitmap bitmapConcretePlatformPt1 = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.floatplatform_one_pt1);
		// Every sprite is decoded from resources and wrapped in a GL2DCanvas at 0,0 with
		// ARGB_4444; positions are set later by initLevel and the update methods.
		canvasConcretePlatformPt1 = new GL2DCanvas(gl, 0f, 0f,
				bitmapConcretePlatformPt1, Config.ARGB_4444);
		Bitmap bitmapConcretePlatformPt2 = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.floatplatform_one_pt2);
		canvasConcretePlatformPt2 = new GL2DCanvas(gl, 0f, 0f,
				bitmapConcretePlatformPt2, Config.ARGB_4444);
		
		/* Grass */
		Bitmap bitmapGrassPlatformPt1 = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.floatplatform_two_pt1);
		canvasGrassPlatformPt1 = new GL2DCanvas(gl, 0f, 0f,
				bitmapGrassPlatformPt1, Config.ARGB_4444);
		Bitmap bitmapGrassPlatformPt2 = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.floatplatform_two_pt2);
		canvasGrassPlatformPt2 = new GL2DCanvas(gl, 0f, 0f,
				bitmapGrassPlatformPt2, Config.ARGB_4444);
		
		Bitmap bitmapGrassOne = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.grass_pt1);
		canvasGrassOne = new GL2DCanvas(gl, 0f, 0f,
				bitmapGrassOne, Config.ARGB_4444);
		Bitmap bitmapGrassTwo = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.grass_pt2);
		canvasGrassTwo = new GL2DCanvas(gl, 0f, 0f,
				bitmapGrassTwo, Config.ARGB_4444);
		
		/* Rock */
		Bitmap bitmapRock = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.rock);
		canvasRock = new GL2DCanvas(gl, 0f, 0f,
				bitmapRock, Config.ARGB_4444);
		
		/* Floating rock */
		Bitmap bitmapFloatingRock = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.floating_rock);
		canvasFloatingRock = new GL2DCanvas(gl, 0f, 0f,
				bitmapFloatingRock, Config.ARGB_4444);
		
		/* Minimal platform */
		Bitmap bitmapMinPlatform = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.floatplatform_small);
		canvasMinPlatformOne = new GL2DCanvas(gl, 0f, 0f,
				bitmapMinPlatform, Config.ARGB_4444);
		// The second small platform is cloned from the first instead of decoding the same drawable
		// again.
		canvasMinPlatformTwo = canvasMinPlatformOne.clone();
		
		Bitmap bitmapMeteorite = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.meteorite);
		canvasMeteorite = new GL2DCanvas(gl, 0f, 0f,
				bitmapMeteorite, Config.ARGB_4444);
		
		Bitmap bitmapStarExplotion = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.star_explotion);
		canvasStarExplotion = new GL2DCanvas(gl, 0f, 0f,
				bitmapStarExplotion, Config.ARGB_4444);
		
		Bitmap bitmapStarRed = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.star_red);
		canvasStarRed = new GL2DCanvas(gl, 0f, 0f,
				bitmapStarRed, Config.ARGB_4444);
		
		Bitmap bitmapStarPurple = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.star_purple);
		canvasStarPurple = new GL2DCanvas(gl, 0f, 0f,
				bitmapStarPurple, Config.ARGB_4444);
		
		Bitmap bitmapNebulaOne = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.nebula_1);
		// Nebulae get fixed dip positions here and are never moved afterwards in this class.
		canvasNebulaOne = new GL2DCanvas(gl, Tools.dipToPixel(300), Tools.dipToPixel(80),
				bitmapNebulaOne, Config.ARGB_4444);
		
		Bitmap bitmapNebulaTwo = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.nebula_2);
		canvasNebulaTwo = new GL2DCanvas(gl, Tools.dipToPixel(20), Tools.dipToPixel(60),
				bitmapNebulaTwo, Config.ARGB_4444);
		
		Bitmap bitmapNebulaThree = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.nebula_3);
		canvasNebulaThree = new GL2DCanvas(gl, Tools.dipToPixel(100), Tools.dipToPixel(110),
				bitmapNebulaThree, Config.ARGB_4444);
	}
	
	@Override
	public void initSounds() {
		// Registers the supernova under key 27, the key updateEffects passes to playSound.
		super.initSounds();
		
		// Super Nova
		soundPoolMap.put(27,
				soundPool.load(mContext, R.raw.supernova, 1));			
	}
	
	@Override
	public void initLevel() {
		super.initLevel();
		// Starting height of the parkourist for this level, in dip.
		canvasParkourist.y = Tools.dipFloatToPixel(92);
		
		// Both starting platforms are concrete, each with its own clones of the two halves;
		// concrete roof is 108 dip, so standing height is the platform height minus 108 dip.
		platformOne = new Platform(Tools.dipToPixel(200), canvasConcretePlatformPt1.clone(), canvasConcretePlatformPt2.clone());
		platformOne.roof = Tools.dipToPixel(108);
		
		platformTwo = new Platform(Tools.dipToPixel(250), canvasConcretePlatformPt1.clone(), canvasConcretePlatformPt2.clone());
		platformTwo.roof = Tools.dipToPixel(108);
		
        // Resets all hazard and effect state so a restarted level begins with no zone, no small
        // platforms, no rock, meteorite, stars or explosion.
        distancePlus = 0;
        meteoriteZone = false;
        
        goingDownSmallPlatOne = false;
        goingDownSmallPlatTwo = false;
        
        explotionExpand = false;
        
        canvasGrassOne.show = false;
        canvasGrassTwo.show = false;
        
        canvasFloatingRock.show = false;
        // Enables centerAngle on the canvas whose angle updateFloatingRocks decreases every frame.
        canvasFloatingRock.centerAngle = true;
        
        canvasMinPlatformOne.show = false;
        canvasMinPlatformTwo.show = false;
        
        canvasMeteorite.show = false;
        
        canvasStarExplotion.steady = true;
        canvasStarExplotion.show = false;
        
        canvasStarRed.show = false;
        canvasStarPurple.show = false;
        
        canvasNebulaOne.steady = true;
        canvasNebulaTwo.steady = true;
        canvasNebulaThree.steady = true;
	}
	
	@Override
	protected void generateNextPlatform() {
		// nextInt(2) picks concrete (0) or grass (1); when platformOne already carries the grass
		// texture, nextInt(1) can only return 0, forcing concrete.
		int rndBuild = 2;
		/* No two grass platforms in a row */
		if (platformOne.hasTexture(canvasGrassPlatformPt1.mTextureId)) {
			rndBuild = 1;
		}
		switch (rnd.nextInt(rndBuild)) {
			case 0:
				platformTwo.setTextures(canvasConcretePlatformPt1.mTextureId, canvasConcretePlatformPt2.mTextureId);
				platformTwo.roof = Tools.dipToPixel(108);
				
				// Past distance 160, with no zone or rock active, a concrete platform starts a
				// meteorite zone when nextInt(250) is below 50, a 20% chance.
				if (distance > 160 && !meteoriteZone && !canvasFloatingRock.show) {
					if (rnd.nextInt(250) < 50) {
						meteoriteZone = true;
						meteoriteDistance = distance;
					}
				}
				break;
			case 1:
				platformTwo.setTextures(canvasGrassPlatformPt1.mTextureId, canvasGrassPlatformPt2.mTextureId);
				// Grass roof is 130 dip against 108 for concrete, so a grass platform's standing
				// surface sits 22 dip lower.
				platformTwo.roof = Tools.dipToPixel(130);
				
				/* Grass on top of the platform */
				canvasGrassOne.show = true;
				// Both grass overlays are attached to the new platform and repositioned from it
				// each frame by updateGrass.
				canvasGrassOne.platform = platformTwo;
				canvasGrassTwo.show = true;
				canvasGrassTwo.platform = platformTwo;
				
				// A grass platform spawns the floating rock with chance 50 in 120, about 42%, only
				// when no meteorite zone or rock is active and willNotRoll() holds.
				if (!meteoriteZone && !canvasFloatingRock.show && willNotRoll()) {
					if (rnd.nextInt(120) < 50) {
						/* Floating rock coming from the distance */
						canvasFloatingRock.platform = platformTwo;
						canvasFloatingRock.show = true;
						floatingRockSpeed = 0;
					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected float getNextPlatformX() {
		float rightEdge;
		// Picks the left edge of the next landing surface ahead: platformOne if the parkourist is
		// still left of it, otherwise platformTwo, then replaced by a visible small platform that
		// lies ahead of the parkourist and closer than that edge.
		if (canvasParkourist.x < platformOne.getX()) {
			rightEdge = platformOne.getX();
		} else {
			rightEdge = platformTwo.getX();
		}
		
		if (canvasMinPlatformOne.show
				&& canvasParkourist.x < canvasMinPlatformOne.x
				&& canvasMinPlatformOne.x < rightEdge) {
			rightEdge = canvasMinPlatformOne.x;
		}
		
		if (canvasMinPlatformTwo.show 
				&& canvasParkourist.x < canvasMinPlatformTwo.x
				&& canvasMinPlatformTwo.x < rightEdge) {
			rightEdge = canvasMinPlatformTwo.x;
		}
		
		return rightEdge;
	}
	
	@Override
	protected float getNextPlatformY() {
		float rightEdge;
		float rightRoof;

		// Same selection as getNextPlatformX, returning standing height: platform height minus
		// roof, or for a small platform its y plus its height minus 20 dip.
		if (canvasParkourist.x < platformOne.getX()) {
			rightEdge = platformOne.getX();
			rightRoof = platformOne.height - platformOne.roof;
		} else {
			rightEdge = platformTwo.getX();
			rightRoof = platformTwo.height - platformTwo.roof;
		}
		
		if (canvasMinPlatformOne.show
				&& canvasParkourist.x < canvasMinPlatformOne.x
				&& canvasMinPlatformOne.x < rightEdge) {
			rightEdge = canvasMinPlatformOne.x;
			rightRoof = canvasMinPlatformOne.y + canvasMinPlatformOne.getHeight()
					- Tools.dipFloatToPixel(20);
		}
		
		// The second small platform is the last candidate, so only its roof needs replacing here.
		if (canvasMinPlatformTwo.show 
				&& canvasParkourist.x < canvasMinPlatformTwo.x
				&& canvasMinPlatformTwo.x < rightEdge) {
			rightRoof = canvasMinPlatformTwo.y + canvasMinPlatformTwo.getHeight()
					- Tools.dipFloatToPixel(20);
		}
		return rightRoof;
	}
	
	@Override
	protected void updatePhysics() {
		// Nothing moves while paused or over; updateQuake runs last so it uses the shakeFactor
		// updateEffects set this frame.
		if (gameState == GameState.PLAYING) {
			super.updatePhysics();
			
			updateMeteorites();
			updateFloatingRocks();
			updateEffects();
			updateQuake();
		}
	}
	
	@Override
	protected void swapBuilding() {
		super.swapBuilding();
		// The extra gap belongs to the gap now left behind; obstacles in the new gap set it anew.
		distancePlus = 0;
		
		// After the swap, with no rock or meteorite zone active, a 50% roll (nextInt(100) >= 50)
		// adds one of four obstacle patterns to platformTwo, appended to annoyingObjects at
		// annoyingObjectsIndex and created hidden.
		if (willNotRoll()) {
			if (!canvasFloatingRock.show
					&& !meteoriteZone
					&& rnd.nextInt(100) >= 50) {
				// Obstacles start a third of the way into platformTwo; with a 600 px wide
				// platform, offset is 200 and a rock lands between 200 and 200 plus dip(199).
				int offset = platformTwo.getWidth()/3;
				
				AnnoyingObject annoyingObject = new AnnoyingObject();
				switch (rnd.nextInt(4)) {
				case 0:
					/* New Rock to jump */
					annoyingObject.type = AnnoyingObjectType.ROCK;
					annoyingObject.canvas = canvasRock.clone();
					annoyingObject.canvas.show = false;
					annoyingObject.canvas.platform = platformTwo;
					annoyingObject.canvas.x = Tools.dipToPixel(rnd.nextInt(200)) + offset;
					annoyingObjects[annoyingObjectsIndex] = annoyingObject;
					annoyingObjectsIndex++;
					break;
				case 1:
					/* New Trash windmill to jump */
					annoyingObject.type = AnnoyingObjectType.TRASH;
					annoyingObject.canvas = canvasTrash.clone();
					annoyingObject.canvas.show = false;
					annoyingObject.canvas.platform = platformTwo;
					annoyingObject.canvas.x = offset;
					annoyingObjects[annoyingObjectsIndex] = annoyingObject;
					annoyingObjectsIndex++;
					
					/* Add one drum after the windmill */
					annoyingObject = new AnnoyingObject();
					annoyingObject.type = AnnoyingObjectType.DRUM;
					annoyingObject.canvas = canvasDrum.clone();
					annoyingObject.canvas.show = false;
					annoyingObject.canvas.platform = platformTwo;
					// The second object of a pattern sits 350 dip after the first, so drums and
					// windmill never overlap.
					annoyingObject.canvas.x = offset + Tools.dipToPixel(350);
					annoyingObjects[annoyingObjectsIndex] = annoyingObject;
					annoyingObjectsIndex++;
					break;
				case 2:
					/* New Drum to jump */
					annoyingObject.type = AnnoyingObjectType.DRUM;
					annoyingObject.canvas = canvasDrum.clone();
					annoyingObject.canvas.show = false;
					annoyingObject.canvas.platform = platformTwo;
					annoyingObject.canvas.x = offset;
					annoyingObjects[annoyingObjectsIndex] = annoyingObject;
					annoyingObjectsIndex++;
					
					/* New second Drum to jump */
					AnnoyingObject annoyingObjectTwo = new AnnoyingObject();
					annoyingObjectTwo.type = AnnoyingObjectType.DRUM;
					annoyingObjectTwo.canvas = canvasDrum.clone();
					annoyingObjectTwo.canvas.show = false;
					annoyingObjectTwo.canvas.platform = platformTwo;
					annoyingObjectTwo.canvas.x = offset + Tools.dipToPixel(350);
					annoyingObjects[annoyingObjectsIndex] = annoyingObjectTwo;
					annoyingObjectsIndex++;
					break;
				case 3:
					/* New Boxes */
					addBoxes();
					break;
				default:
					break;
				}
			}
		}
	}
	
	private void addBoxes() {
		float y = 0f;
		
		// The first loop adds one box at dip(500) minus dip(2), y 0; the second adds a column of
		// two at x 524 dip: i = 0 at dip(524) minus dip(2) and y 0, i = 1 at dip(524) and y one
		// box height, stacked.
		for (int i = 0; i < 1; i++) {
			float x = Tools.dipToPixel(2) * (i % 2 == 0 ? -1 : 0);
			AnnoyingObject annoyingObject = new AnnoyingObject();
			annoyingObject.type = AnnoyingObjectType.BOX;
			annoyingObject.canvas = canvasBox.clone();
			annoyingObject.canvas.show = false;
			annoyingObject.canvas.platform = platformTwo;
			annoyingObject.canvas.x = x + Tools.dipToPixel(500);
			annoyingObject.canvas.y = y;
			// limitFloor is the box's starting y, so each box keeps the level it was placed at.
			annoyingObject.limitFloor = annoyingObject.canvas.y;
			annoyingObjects[annoyingObjectsIndex] = annoyingObject;
			annoyingObjectsIndex++;
			
			y += canvasBox.getHeight();
		}
		
		y = 0f;
		for (int i = 0; i < 2; i++) {
			float x = Tools.dipToPixel(2) * (i % 2 == 0 ? -1 : 0);
			AnnoyingObject annoyingObject = new AnnoyingObject();
			annoyingObject.type = AnnoyingObjectType.BOX;
			annoyingObject.canvas = canvasBox.clone();
			annoyingObject.canvas.show = false;
			annoyingObject.canvas.platform = platformTwo;
			annoyingObject.canvas.x = x + Tools.dipToPixel(524);
			annoyingObject.canvas.y = y;
			annoyingObject.limitFloor = annoyingObject.canvas.y;
			annoyingObjects[annoyingObjectsIndex] = annoyingObject;
			annoyingObjectsIndex++;
			
			y += canvasBox.getHeight();
		}
	}
	
	@Override
	protected void updateBuildings() {
		// A swap happens only once platformOne has scrolled fully off the left edge.
		if (platformOne.getX() < -platformOne.getWidth()) {
			swapBuilding();
	        if (!canvasMinPlatformOne.show) {
	        	// With no small platforms out, a 1 in 5 roll places two of them after
	        	// platformOne's right edge, each separated by buildDistance, the second 20 dip
	        	// higher.
	        	if (rnd.nextInt(5) == 0) {
		        	canvasMinPlatformOne.show = true;
		        	canvasMinPlatformOne.y = Tools.dipFloatToPixel(140) - canvasMinPlatformOne.getHeight();
		        	canvasMinPlatformOne.x = platformOne.getX() + platformOne.getWidth() + buildDistance;
		        	
		        	canvasMinPlatformTwo.show = true;
		        	canvasMinPlatformTwo.y = canvasMinPlatformOne.y + Tools.dipFloatToPixel(20);
		        	canvasMinPlatformTwo.x = canvasMinPlatformOne.x +
		        			canvasMinPlatformOne.getWidth() + buildDistance;
		        	
		        	// Pushes platformTwo past both small platforms: with buildDistance 100 and
		        	// widths 150, distancePlus is 500, small ones start at edge+100 and edge+350,
		        	// and platformTwo at edge+600, leaving a 100 gap.
		        	distancePlus = buildDistance +
		        			canvasMinPlatformOne.getWidth() + 
		        			buildDistance +
		        			canvasMinPlatformTwo.getWidth();
	        	}
			}
			
			// The gap between platforms widens by distance/10 per swap while below
			// maxBuildDistance; the last step can pass the maximum, since only the value before
			// adding is checked.
			if (buildDistance < levelConfig.maxBuildDistance) {
				buildDistance += distance / 10;
			}
		}
		
		if (canvasMinPlatformOne.show) {
			// Small platforms scroll at the same 2*speed as the big ones, keeping the spacing set
			// at spawn, and oscillate vertically only once distance exceeds 100.
			canvasMinPlatformOne.x -= speed * 2;
			
			if (distance > 100) {
				goingDownSmallPlatOne = oscilateSmallPlatform(canvasMinPlatformOne, goingDownSmallPlatOne);
			}
			
			if (canvasMinPlatformOne.x < -canvasMinPlatformOne.getWidth()) {
				canvasMinPlatformOne.show = false;
			}
		}
		
		if (canvasMinPlatformTwo.show) {
			canvasMinPlatformTwo.x -= speed * 2;
			
			if (distance > 100) {
				goingDownSmallPlatTwo = oscilateSmallPlatform(canvasMinPlatformTwo, goingDownSmallPlatTwo);
			}
			
			if (canvasMinPlatformTwo.x < -canvasMinPlatformTwo.getWidth()) {
				canvasMinPlatformTwo.show = false;
			}
		}
	    
	    // Only platformOne moves; platformTwo is placed from it each frame, so the gap stays
	    // exactly buildDistance plus distancePlus.
	    platformOne.setX(platformOne.getX() - speed * 2);
		platformTwo.setX(platformOne.getX() + platformOne.getWidth() +
				buildDistance + distancePlus);
		
		updateGrass();
		
		/*
		 * Update current height 
		 */
		float dummyCenter = canvasParkourist.x + canvasParkourist.getWidth() / 2;
		// The parkourist stands on a surface when its horizontal centre is past the left edge and
		// its left x is not past the right edge; surfaces are tested in order platformOne,
		// platformTwo, small one, small two, and none gives height 0.
		if ((dummyCenter >= platformOne.getX())
				&& (canvasParkourist.x
						<= platformOne.getX() + platformOne.getWidth())) {
			currentHeight = platformOne.height - platformOne.roof;
		} else if ((dummyCenter >= platformTwo.getX())
				&& (canvasParkourist.x
						<= platformTwo.getX() + platformTwo.getWidth())) {
			currentHeight = platformTwo.height - platformTwo.roof;
		} else if (canvasMinPlatformOne.show
				&& (dummyCenter >= canvasMinPlatformOne.x)
				&& (canvasParkourist.x
						<= canvasMinPlatformOne.x + canvasMinPlatformOne.getWidth())) {
			currentHeight = canvasMinPlatformOne.y + canvasMinPlatformOne.getHeight()
					- Tools.dipToPixel(20);
		} else if (canvasMinPlatformTwo.show
				&& (dummyCenter >= canvasMinPlatformTwo.x)
				&& (canvasParkourist.x
						<= canvasMinPlatformTwo.x + canvasMinPlatformTwo.getWidth())) {
			currentHeight = canvasMinPlatformTwo.y + canvasMinPlatformTwo.getHeight()
					- Tools.dipToPixel(20);
		} else {
			currentHeight = 0;
		}
	}
	
	private void updateGrass() {
		if (canvasGrassOne.show) {
			// Grass one covers the platform's start and grass two begins one grass-one width
			// later; both sit 62 dip below the standing surface.
			canvasGrassOne.x = canvasGrassOne.platform.getX();
			canvasGrassOne.y = canvasGrassOne.platform.height -
					canvasGrassOne.platform.roof - 
					Tools.dipToPixel(62);
			
			if (canvasGrassOne.x < -canvasGrassOne.getWidth()) {
				canvasGrassOne.show = false;
			}
		}
		
		if (canvasGrassTwo.show) {
			canvasGrassTwo.x = canvasGrassTwo.platform.getX() +
					canvasGrassOne.getWidth();
			canvasGrassTwo.y = canvasGrassTwo.platform.height -
					canvasGrassTwo.platform.roof - 
					Tools.dipToPixel(62);
			
			if (canvasGrassTwo.x < -canvasGrassTwo.getWidth()) {
				canvasGrassTwo.show = false;
			}
		}
	}
	
	private void updateQuake() {
		if (canvasStarExplotion.show) {
			// Each shaking element gets independent offsets of 0 to 19 times shakeFactor per axis,
			// redrawn every frame, so at shakeFactor 0 all offsets become 0.
			canvasParkourist.xShake = rnd.nextInt(20) * shakeFactor;
			canvasParkourist.yShake = rnd.nextInt(20) * shakeFactor;
			
			platformOne.xShake = rnd.nextInt(20) * shakeFactor;
			platformOne.yShake = rnd.nextInt(20) * shakeFactor;
			
			platformTwo.xShake = rnd.nextInt(20) * shakeFactor;
			platformTwo.yShake = rnd.nextInt(20) * shakeFactor;
			
			if (canvasMinPlatformOne.show) {
			    canvasMinPlatformOne.xShake = rnd.nextInt(20) * shakeFactor;
			    canvasMinPlatformOne.yShake = rnd.nextInt(20) * shakeFactor;
			}
			
			if (canvasMinPlatformTwo.show) {
				canvasMinPlatformTwo.xShake = rnd.nextInt(20) * shakeFactor;
				canvasMinPlatformTwo.yShake = rnd.nextInt(20) * shakeFactor;
			}
			
			// Grass copies the shake of its platform only when the x values match exactly; grass
			// two is matched against the platform x plus half its width.
			if (canvasGrassOne.x == platformOne.getX()) {
				canvasGrassOne.xShake = platformOne.xShake;
				canvasGrassOne.yShake = platformOne.yShake;
			} else if (canvasGrassOne.x == platformTwo.getX()) {
				canvasGrassOne.xShake = platformTwo.xShake;
				canvasGrassOne.yShake = platformTwo.yShake;
			}
			
			if (canvasGrassTwo.x == platformOne.getX() + platformOne.getWidth()/2) {
				canvasGrassTwo.xShake = platformOne.xShake;
				canvasGrassTwo.yShake = platformOne.yShake;
			} else if (canvasGrassTwo.x == platformTwo.getX() + platformTwo.getWidth()/2) {
				canvasGrassTwo.xShake = platformTwo.xShake;
				canvasGrassTwo.yShake = platformTwo.yShake;
			}
			
			/* Annoying objects */
			for (int i = 0; i < annoyingObjectsIndex; i++) {
				annoyingObjects[i].canvas.xShake = rnd.nextInt(20) * shakeFactor;
				annoyingObjects[i].canvas.yShake = rnd.nextInt(20) * shakeFactor;
			}
		}
	}
	
	private boolean oscilateSmallPlatform(GL2DCanvas platform, boolean gDown) {
		// Clamps y to ±50 dip and flips direction at each bound; y at 51 dip becomes 50, gDown
		// turns true and the step below leaves 48.
		if (platform.y < Tools.dipToPixel(-50)) {
			gDown = false;
			platform.y = Tools.dipToPixel(-50);
		} else if (platform.y > Tools.dipToPixel(50)) {
			gDown = true;
			platform.y = Tools.dipToPixel(50);
		}
		
		if (gDown) {
			platform.y -= Tools.dipToPixel(2);
		} else {
			platform.y += Tools.dipToPixel(2);
		}
		
		// While the parkourist is horizontally over the platform and not above currentHeight, its
		// y is set to the platform's standing surface, so it rides the movement.
		if ((canvasParkourist.x >= platform.x)
				&& (canvasParkourist.x <= platform.x + platform.getWidth())
				&& canvasParkourist.y <= currentHeight) {
			/* Keep the parkourist standing on the moving platform */
			canvasParkourist.y = platform.y + platform.getHeight()
					- Tools.dipToPixel(20);
		}
		
		return gDown;
	}
	
	private boolean intersectsFloatingRock(RectF source) {
		PointF circleDistance = new PointF();
		
		/* Check if ParkouristAction is rolling and avoid the rock */
		if (ParkouristAction.ROLLING == parkouristAction) {
			// Rolling passes under the rock, so no hit is counted.
			return false;
		}
		
		// Treats the rock as a circle of radius 130 dip whose centre is offset from the canvas
		// corner by the radius less 5 and 10 dip.
		float radio = Tools.dipFloatToPixel(130);
		
		float circleX = canvasFloatingRock.x + radio - Tools.dipToPixel(5);
		float circleY = canvasFloatingRock.y + radio - Tools.dipToPixel(10);
		
		circleDistance.x = Math.abs(circleX - source.centerX());
		// The vertical distance is measured from sHeight minus circleY to the rectangle centre.
		circleDistance.y = Math.abs(Tools.sHeight - circleY - source.centerY());
		
		// Circle–rectangle test: too far on either axis means no hit, within the half-width or
		// half-height band means a hit, otherwise the nearest corner decides.
		if (circleDistance.x > (source.width() / 2 + radio)) { return false; }
	    if (circleDistance.y > (source.height() / 2 + radio)) { return false; }

	    if (circleDistance.x <= (source.width() / 2)) { return true; } 
	    if (circleDistance.y <= (source.height() / 2)) { return true; }

	    // At radius 130 px with a 40x80 rect, distances 150 and 50 pass both rejects and both
	    // bands, giving 130² + 10² = 17000 > 16900, so no hit.
	    double cornerDistance_sq = 
	    		Math.pow(circleDistance.x -
	    		source.width() / 2, 2) + 
	    		Math.pow(circleDistance.y -
	    		source.height() / 2, 2);

	    return (cornerDistance_sq <= (radio * radio));
	}

	private void updateFloatingRocks() {
		if (canvasFloatingRock.show && canvasFloatingRock.platform != null) {
			// The rock is anchored two thirds of the way into its platform and slides left from
			// there by floatingRockSpeed, floating 35 dip above the standing surface.
			canvasFloatingRock.x = canvasFloatingRock.platform.getX() +
					canvasFloatingRock.platform.getWidth() * 2/3 -
					floatingRockSpeed;
			canvasFloatingRock.y = canvasFloatingRock.platform.height -
					canvasFloatingRock.platform.roof +
					Tools.dipToPixel(35);
			
			canvasFloatingRock.angle -= Tools.dipFloatToPixel(2);
			
			// The warning arrow appears once the rock is within 20 dip of the right edge.
			if (canvasFloatingRock.x - Tools.dipToPixel(20) < surfaceWidth) {
				/* Floating rock on screen, show the warning arrow */
				showWarningArrow("down");
			}
			
			if (canvasFloatingRock.x < -canvasFloatingRock.getWidth()) {
				/*
				 * This will be useful since Parkourist maybe is avoiding
				 * and the rock has gone still is alive.
				 */
				canvasFloatingRock.show = false;
				hideWarningArrow();
			}
			
			// A hit plays sound 18 for NATASHA and 17 for other characters and ends the game;
			// otherwise the rock keeps accelerating.
			if (intersectsFloatingRock(canvasParkourist.getRect())) {
				if (GameCharacter.NATASHA.equals(character)) {
					playSound(18, 0);
				} else {
					playSound(17, 0);
				}
				gameOver();			
			} else {
				floatingRockSpeed += Tools.dipFloatToPixel(2);
			}
		}
	}
	
	public void updateMeteorites() {
		if (canvasMeteorite.show) {
			// Meteorites travel at 2.7*speed, faster than the 2*speed of the platforms.
			canvasMeteorite.x -= speed * 2.7f;
			
			if (canvasMeteorite.x - Tools.dipToPixel(20) < surfaceWidth) {
				// The low variant (52 dip below meteoriteHeight) shows an up arrow, the high
				// variant (5 dip below) a down arrow.
				if (canvasMeteorite.y <= meteoriteHeight - Tools.dipToPixel(52)) {
					showWarningArrow("up");
				} else {
					showWarningArrow("down");
				}
			}
			
			// The full sprite rectangle is only a cheap first test; the game ends only if the
			// trimmed rectangle also intersects.
			if (RectF.intersects(canvasParkourist.getRect(),
					canvasMeteorite.getRect())) {
				/* Shrink the hit box to the meteorite head */
				RectF rect = new RectF(canvasMeteorite.getRect());
				rect.top += Tools.dipFloatToPixel(45);
				rect.bottom -= Tools.dipFloatToPixel(45);
				rect.left += Tools.dipFloatToPixel(25);
				rect.right -= Tools.dipFloatToPixel(280);
				if (RectF.intersects(canvasParkourist.getRect(), rect)) {
					if (GameCharacter.NATASHA.equals(character)) {
						playSound(18, 0);
					} else {
						playSound(17, 0);
					}
					gameOver();	
				}
			}
			
			if (canvasMeteorite.x < -canvasMeteorite.getWidth()) {
				/*
				 * This will be useful since Parkourist maybe is avoiding
				 * and the meteorite has gone still is alive.
				 */
				canvasMeteorite.show = false;
				hideWarningArrow();
			}

		} else {
			if (meteoriteZone) {
				/*
				 * Generate random meteorites while inside the meteorite zone.
				 */
				if (canvasParkourist.x > platformOne.getX() + Tools.dipToPixel(200) && canvasParkourist.x < platformOne.getX() + Tools.dipToPixel(600)) {
					// Inside the zone, with the parkourist between 200 and 600 dip into
					// platformOne, each frame has a 1 in 20 chance of launching a meteorite from
					// the right edge.
					if (rnd.nextInt(20) == 0) {
						canvasMeteorite.show = true;
						canvasMeteorite.x = surfaceWidth;

						// Aims at the current standing height when the next surface is still off
						// screen, else at the next surface's height.
						if (getNextPlatformX() > surfaceWidth) {
							meteoriteHeight = currentHeight;
						} else {
							meteoriteHeight = getNextPlatformY();
						}
						
						// nextInt(100) > 50 holds for 51..99, so the high variant is picked 49% of
						// the time.
						if (rnd.nextInt(100) > 50) {
							canvasMeteorite.y = meteoriteHeight - Tools.dipToPixel(5);
						} else {
							canvasMeteorite.y = meteoriteHeight - Tools.dipToPixel(52);
						}
					}
				}
			}
		}

		// The zone lasts 50 distance units from its start, e.g. starting at 170 it ends once
		// distance passes 220; a meteorite already in flight keeps moving.
		if (meteoriteZone && distance - meteoriteDistance > 50) {
			meteoriteZone = false;
			meteoriteDistance = 0;
		}
	}
	
	public void updateStar(GL2DCanvas star) {
		if (star.show) {
			// Angle 0 moves left at 3*speed from the right edge. Angle 180 starts left of the
			// screen and moves right at speed. Each hides once past the opposite edge.
			if (star.angle == 0) {
				star.x -= speed * 3;
			} else {
				star.x += speed;
			}
			
			if (star.x <= -star.getWidth() || star.x > surfaceWidth) {
				star.show = false;
			}
		} else {
			// A hidden star reappears with chance 1 in 500 per frame, 49% from the left (angle
			// 180), at a height up to 200 dip below surfaceHeight.
			if (rnd.nextInt(500) == 0) {
				star.show = true;
				
				if (rnd.nextInt(100) > 50) {
					star.angle = 180;
					star.x = -star.getWidth();
				} else {
					star.angle = 0;
					star.x = surfaceWidth;
				}
				
				star.y = surfaceHeight - rnd.nextFloat() * Tools.dipFloatToPixel(200);
			}
		}
	}
	
	public void updateEffects() {
		updateStar(canvasStarRed);
		updateStar(canvasStarPurple);
		
		if (canvasStarExplotion.show) {
			if (explotionExpand) {
				canvasStarExplotion.xScale += explotionRate * 0.005f;
				canvasStarExplotion.yScale += explotionRate * 0.005f;
				
				// The rate decays by 0.2% per frame, so scale approaches 2.5 but crosses 1.3 after
				// about 367 frames, when shakeFactor has grown from 0.1 to about 0.83.
				explotionRate *= 0.998f;
				
				if (canvasStarExplotion.xScale >= 1.3f) {
					explotionExpand = false;
				}
				
				if (shakeFactor < 1f) {
					shakeFactor += 0.002f;
				}
			} else {
				// Shrinking at 0.002 per frame takes about 645 frames from 1.3 to 0.01, while
				// shakeFactor falls 0.001 per frame.
				canvasStarExplotion.xScale -= 0.002f;
				canvasStarExplotion.yScale -= 0.002f;
				
				if (canvasStarExplotion.xScale <= 0.01f) {
					// The shake ends with the explosion: a last quake at no strength clears it.
					shakeFactor = 0f;
					// updateQuake skips its work once the explosion is hidden, so without this
					// call the last random offsets would stay on every element.
					updateQuake();
					canvasStarExplotion.show = false;
				}
				
				shakeFactor -= 0.001f;
				if (shakeFactor <= 0f) {
					shakeFactor = 0f;
				}
			}
			
			// Position is recomputed each frame from the fixed centre point and the canvas's
			// current size.
			canvasStarExplotion.x = explotionX - canvasStarExplotion.getWidth()/2;
			canvasStarExplotion.y = explotionY - canvasStarExplotion.getHeight()/2;
			
		} else {
			// Past distance 150, a supernova starts with chance 1 in 800 per frame, centred
			// 200–399 dip across and 220–319 dip up, growing from scale 0.
			if (distance > 150 && rnd.nextInt(800) == 0) {
				supernovaStreamId = playSound(27, 0);
				explotionRate = 1f;
				explotionExpand = true;
				shakeFactor = 0.1f;
				canvasStarExplotion.show = true;
				explotionX = Tools.dipToPixel(rnd.nextInt(200) + 200);
				explotionY = Tools.dipToPixel(rnd.nextInt(100) + 220);
				canvasStarExplotion.xScale = 0f;
				canvasStarExplotion.yScale = 0f;
			}
		}
	}
	
	@Override
	protected void draw(GL10 gl) {
		// Physics runs first so the frame paints this frame's positions, then layers go back to
		// front: nebulae, explosion, stars, platforms, small platforms, obstacles, parkourist,
		// grass in front of it, rock, meteorite and the HUD.
		updatePhysics();
		
		canvasNebulaOne.draw(gl);
		canvasNebulaTwo.draw(gl);
		canvasNebulaThree.draw(gl);
		
		canvasStarExplotion.draw(gl);
		canvasStarRed.draw(gl);
		canvasStarPurple.draw(gl);
		
		/*
		 * Draw platforms
		 */
		platformOne.draw(gl);
		// platformTwo is skipped until its left edge reaches the screen.
		if (platformTwo.getX() <= surfaceWidth) {
			platformTwo.draw(gl);
		}
		
		/*
		 * Draw small platforms
		 */
		canvasMinPlatformOne.draw(gl);
		canvasMinPlatformTwo.draw(gl);
		
		/*
		 * Draw annoying objects
		 */
		for (int i = 0; i < annoyingObjectsIndex; i++) {
			annoyingObjects[i].canvas.draw(gl);
		}
		
		/*
		 * Draw Parkourist
		 */
		canvasParkourist.draw(gl);
		
		/*
		 * Draw grass
		 */
		canvasGrassOne.draw(gl);
		canvasGrassTwo.draw(gl);
		
		/*
		 * Draw rock
		 */
		canvasFloatingRock.draw(gl);
		
		/*
		 * Draw meteorite
		 */
		canvasMeteorite.draw(gl);
		
		/*
		 * Draw scores hit
		 */
		drawScoresHit();
		
		/*
		 * Draw tricks in the air
		 */
		drawTagTricks();
		
		/*
		 * Draw pause state
		 */
		drawPauseState();
		
		/*
		 * Draw traveled distance (metters)
		 */
		drawScore();
		
		/*
		 * Draw warning arrows
		 */
		drawWarningArrows();
		
		/*
		 * Calculate FPS
		 */
		calcFPS();
	}
	
	@Override
	public void releaseGraphics() {
		super.releaseGraphics();
		
		// After these are nulled, initCanvas must run again before initLevel or draw, which
		// dereference them.
		canvasConcretePlatformPt1 = null;
		canvasConcretePlatformPt2 = null;
		canvasGrassPlatformPt1 = null;
		canvasGrassPlatformPt2 = null;
		canvasGrassOne = null;
		canvasGrassTwo = null;
		canvasRock = null;
		canvasFloatingRock = null;
		canvasMinPlatformOne = null;
		canvasMinPlatformTwo = null;
		
		canvasMeteorite = null;
		canvasStarExplotion = null;
		canvasStarRed = null;
		canvasStarPurple = null;
		canvasNebulaOne = null;
		canvasNebulaTwo = null;
		canvasNebulaThree = null;
	}
	
	@Override
	public void releaseSounds() {
		super.releaseSounds();
	}
	
	@Override
	public void pauseGame() {
		super.pauseGame();
		
		// The supernova stream is paused only when effects are on; gameOver pauses it
		// unconditionally.
		if (effectsOn) {
			soundPool.pause(supernovaStreamId);
		}
	}

	@Override
	protected void gameOver() {
		super.gameOver();
		// Stop the supernova sound
		soundPool.pause(supernovaStreamId);
	}
	
}
