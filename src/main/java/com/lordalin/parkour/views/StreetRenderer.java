/*
 * Renders and simulates the street level of a side-scrolling parkour run, on top of the shared
 * logic in ParkourRenderer. initCanvas builds every layer from bitmaps or solid rectangles, and
 * initLevel then hides the optional pieces, so initLevel must run after initCanvas. Each frame,
 * draw calls updatePhysics first. While playing, updatePhysics scrolls the layers at different
 * rates, randomly spawns holes, drains, a market, obstacle groups and a chasing dog, and sets
 * currentHeight so the player falls where the ground is open. draw then paints back to front.
 * Inherited state such as speed, distance, annoyingObjects, annoyingObjectsIndex and rnd links
 * these steps to the superclass.
 */
package com.lordalin.parkour.views;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.activitieses.ParkourActivity;
import com.lordalin.parkour.enums.AnnoyingObjectType;
import com.lordalin.parkour.enums.GameCharacter;
import com.lordalin.parkour.enums.GameState;
import com.lordalin.parkour.enums.ParkouristAction;
import com.lordalin.parkour.model.AnnoyingObject;
import com.lordalin.parkour.utils.Tools;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Street level: the floor sits at STREET_HEIGHT, and the only gaps in it are the hole and the
 * drain.
 */
public class StreetRenderer extends ParkourRenderer {
	
	/**
	 * Alto de la calle.
	 */
	private static final int STREET_HEIGHT = Tools.dipToPixel(55);
	
	/**
	 * Number of wall recyclings after which swapWalls flips both wall canvases between the wood
	 * and concrete textures.
	 */
	private static final int WALL_LIMIT_COUNT = 20;
	
	/**
	 * Compared with distance minus dogDistance: once the run has gone this far past the dog's
	 * spawn point, the running dog stops chasing, drifts left and is hidden once it is off-screen.
	 */
	private static final int FOLLOWING_DOG_DISTANCE = Tools.dipToPixel(50);
	
	/**
	 * The two city canvases share one bitmap; draw places the Aux copy right after the main one so
	 * the skyline tiles with no gap.
	 */
	private GL2DCanvas canvasCityMiddle;
	private GL2DCanvas canvasCityMiddleAux;
	private GL2DCanvas canvasRoad;
	private GL2DCanvas canvasHole;
	private GL2DCanvas canvasSubHole;
	/**
	 * canvasWall and canvasWallAux are the two visible wall segments, which leapfrog each other.
	 * The TypeWood and TypeConcrete canvases are never drawn and only supply texture ids.
	 */
	private GL2DCanvas canvasWall;
	private GL2DCanvas canvasWallAux;
	private GL2DCanvas canvasWallTypeWood;
	private GL2DCanvas canvasWallTypeConcrete;
	private GL2DCanvas canvasSidewalk;
	private GL2DCanvas canvasSidewalkLine;
	private GL2DCanvas canvasDrain;
	private GL2DCanvas canvasSubDrain;
	private GL2DCanvas canvasSign;
	private GL2DCanvas canvasMailbox;
	private GL2DCanvas canvasBench;
	private GL2DCanvas canvasMarket;
	private GL2DCanvas canvasDangerFence;
	private GL2DCanvas canvasTree;
	private GL2DCanvas canvasBlurTree;
	private GL2DCanvas canvasTire;
	private GL2DCanvas canvasDog;

	/**
	 * Control de transicion market.
	 */
	private boolean enterMarket;
	
	/**
	 * Counts wall recyclings for swapWalls. It starts at 2 in initCanvas for the two walls already
	 * placed.
	 */
	private int wallCount;

	/**
	 * Value of distance when the dog appeared, used to measure how long it has been chasing.
	 */
	private float dogDistance;

	/**
	 * Gap in pixels that the running dog keeps behind the player. It starts at 30dp and drops 10dp
	 * for each obstacle hit while the dog runs, so it can reach zero or below.
	 */
	private int limitDistanceDog;

	/**
	 * Stream id returned when the running bark loop starts; gameOver, pauseGame and resumeGame
	 * pause or resume this stream.
	 */
	private int dogStreamId;
	
	public StreetRenderer(ParkourActivity mActivity, Context mContext) {
		super(mActivity, mContext);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		// Assigned before the superclass call, so the value is already set when that call runs.
		super.backgroundColor = Color.parseColor("#C6DFEB");
		
		super.onSurfaceCreated(gl, config);
	}
	
	@Override
	protected void initCanvas() {
		super.initCanvas();
		
		// Animation data for the dog sprite. The sprite starts in "barking", and updateDog
		// switches it to "running" and "attacking".
		XmlResourceParser xppDog = mContext.getResources().getXml(R.xml.dog);

        // The sun is created by super.initCanvas, so it can only be repositioned after that call.
        canvasSun.x = Tools.dipToPixel(400);
        canvasSun.y= Tools.dipToPixel(250);
        
		// Dog
        Bitmap bmpDog = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dog);
		GL2DSprite spDog = new GL2DSprite(xppDog, "barking", bmpDog);
		canvasDog = new GL2DCanvas(gl, 0f, Tools.dipFloatToPixel(115), spDog, Bitmap.Config.ARGB_4444);
		
		// City
        Bitmap bmpCity = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.city_middle);
		// Both city canvases start at x = 0. Only the main one is moved in updatePhysics; the Aux
		// one is repositioned in draw.
		canvasCityMiddle = new GL2DCanvas(gl, 0f, Tools.dipFloatToPixel(180), bmpCity, Bitmap.Config.ARGB_4444);
		canvasCityMiddleAux = new GL2DCanvas(gl, 0f, Tools.dipFloatToPixel(180), bmpCity, Bitmap.Config.ARGB_4444);
		
		// Road
        Bitmap bmpRoad = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.street_road_px);
		canvasRoad = new GL2DCanvas(gl, 0, 0, bmpRoad, Bitmap.Config.ARGB_4444);
		
		// Sidewalk line
		canvasSidewalkLine = new GL2DCanvas(gl, 0, Tools.dipToPixel(80), Tools.dipToPixel(570), Tools.dipToPixel(5), Color.parseColor("#84807D"));
		canvasSidewalkLine.alpha = 1f;
		
		// Sidewalk
		canvasSidewalk = new GL2DCanvas(gl, 0, Tools.dipToPixel(85), Tools.dipToPixel(570), Tools.dipToPixel(30), Color.parseColor("#DDDDDD"));
		canvasSidewalk.alpha = 1f;
		
		// Hole
        Bitmap bmpHole = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.road_hole);
        canvasHole = new GL2DCanvas(gl, 0f, Tools.dipToPixel(20), bmpHole, Bitmap.Config.ARGB_4444);

        // The sub-hole and sub-drain get their positions in draw each frame, relative to their
        // parent canvas.
        Bitmap bmpSubHole = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.road_hole_sub);
        canvasSubHole = new GL2DCanvas(gl, 0f, 0f, bmpSubHole, Bitmap.Config.ARGB_4444);

		// Drain
        Bitmap bmpDrain = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.drain);
        canvasDrain = new GL2DCanvas(gl, 0f, Tools.dipToPixel(25), bmpDrain, Bitmap.Config.ARGB_4444);

        Bitmap bmpSubDrain = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.drain_sub);
        canvasSubDrain = new GL2DCanvas(gl, 0f, 0f, bmpSubDrain, Bitmap.Config.ARGB_4444);
        
		// Wall : Wood and Concrete
        Bitmap bmpWood = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wood_fence);
		canvasWallTypeWood = new GL2DCanvas(gl, 0f, Tools.dipFloatToPixel(115), bmpWood, Bitmap.Config.ARGB_4444);
        
        Bitmap bmpConc = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.street_wall);
		canvasWallTypeConcrete = new GL2DCanvas(gl, 0f, Tools.dipFloatToPixel(115), bmpConc, Bitmap.Config.ARGB_4444);
		
		// Both visible walls start as copies of the wood canvas, with Aux placed edge to edge
		// after the first.
		canvasWall = canvasWallTypeWood.clone();
		canvasWallAux = canvasWallTypeWood.clone();
		canvasWallAux.x = canvasWall.x + canvasWall.getWidth();
		wallCount = 2;
		
		// Market
        Bitmap bmpMarket = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.street_market);
		canvasMarket = new GL2DCanvas(gl, 0, STREET_HEIGHT, bmpMarket, Bitmap.Config.ARGB_4444);
		
		Bitmap bmpSign = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.street_sign);
		// Roadside props all stand 10dp above the sidewalk's y. Only one of them is shown at a
		// time (see updatePhysics).
		canvasSign = new GL2DCanvas(gl, 0, canvasSidewalk.y+Tools.dipToPixel(10), bmpSign, Bitmap.Config.ARGB_4444);
		
		Bitmap bmpMailbox = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mailbox);
		canvasMailbox = new GL2DCanvas(gl, 0, canvasSidewalk.y+Tools.dipToPixel(10), bmpMailbox, Bitmap.Config.ARGB_4444);
		
		Bitmap bmpBench = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bench);
		canvasBench = new GL2DCanvas(gl, 0, canvasSidewalk.y+Tools.dipToPixel(10), bmpBench, Bitmap.Config.ARGB_4444);

		Bitmap bmpTree = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tree);
		canvasTree = new GL2DCanvas(gl, 0, canvasSidewalk.y+Tools.dipToPixel(10), bmpTree, Bitmap.Config.ARGB_4444);
		
		// Obstacle: TRASH
		Bitmap bmpDangerFence = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.danger_fence);
		// Template only. A clone is placed ahead of a hole when a hole spawns past distance 150.
		canvasDangerFence = new GL2DCanvas(gl, 0, 0, bmpDangerFence, Bitmap.Config.ARGB_4444);
		
		Bitmap bmpBlurTree = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.blur_tree);
		canvasBlurTree = new GL2DCanvas(gl, 0, 0, bmpBlurTree, Bitmap.Config.ARGB_4444);
		
		Bitmap bmpTire = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tire);
		canvasTire = new GL2DCanvas(gl, 0, 0, bmpTire, Bitmap.Config.ARGB_4444);
	}
	
	@Override
	public void initLevel() {
		// Hides every optional piece so a level starts with only the road, sidewalk, walls and
		// city showing. The sub-hole and sub-drain need no reset because draw only shows them
		// while their parent is shown.
		super.initLevel();
		
		// Calle
		canvasParkourist.y = STREET_HEIGHT;
		
		// Agujero
		canvasHole.show = false;
		// Drenaje
		canvasDrain.show = false;
		// Market
		canvasMarket.show = false;
		
		// Poste indicador
		canvasSign.show = false;
		// Buzon
		canvasMailbox.show = false;
		// Banca
		canvasBench.show = false;
		// Arbol
		canvasTree.show = false;
		
		canvasDog.show = false;
		
		canvasBlurTree.show = false;
	}
	
	@Override
	public void initSounds() {
		super.initSounds();
		
		// Perro
		super.soundPoolMap.put(21, super.soundPool.load(mContext, R.raw.dog_bark, 1));
	}
	
	@Override
	protected float getNextPlatformX() {

		// Returns the right edge of the hole if it is shown and the player is still left of that
		// edge, otherwise the drain's right edge under the same test, otherwise 0. The hole wins
		// when both are ahead. For example, a hole at x=300 with width 100 and the player at x=250
		// gives 400.
		float nextWinX = 0f; 
		
		if ( canvasHole.show && canvasParkourist.x < canvasHole.x+canvasHole.getWidth() ) {
			nextWinX = canvasHole.x+canvasHole.getWidth();
		} else if ( canvasDrain.show && canvasParkourist.x < canvasDrain.x+canvasDrain.getWidth() ) {
			nextWinX = canvasDrain.x+canvasDrain.getWidth();
		} 
		
		return nextWinX;
	}
	
	@Override
	protected float getNextPlatformY() {
		// The street is flat, so the next platform is always at street height.
		return STREET_HEIGHT ;
	}
	
	/**
	 * Flips only when the counter has reached WALL_LIMIT_COUNT (reset to 0) or is exactly 1.
	 * Trace: at count 20 the recycled wall flips and the count becomes 1, so the next recycled
	 * wall, the other canvas, also flips and the count becomes 2. Counts 2 to 19 then pass without
	 * a flip. Both walls therefore change material together, once every 20 recyclings.
	 */
	private void swapWalls(GL2DCanvas canvasW) {
		if ( wallCount >=  WALL_LIMIT_COUNT || wallCount == 1) {
			
			if (wallCount >= WALL_LIMIT_COUNT)
				wallCount = 0;
			
			if ( canvasW.mTextureId == canvasWallTypeWood.mTextureId ) {
				canvasW.mTextureId = canvasWallTypeConcrete.mTextureId;
			} else {
				canvasW.mTextureId = canvasWallTypeWood.mTextureId;
			}
		}			
			
		wallCount++;
	}
	
	@Override
	protected void updatePhysics() {
		
		// No scrolling or spawning happens outside the PLAYING state, so paused or ended games
		// freeze in place.
		if ( gameState == GameState.PLAYING ) {
			
			super.updatePhysics();
			
			// Altura del personaje por encima de la calle
			currentHeight = STREET_HEIGHT;
			
			// Parallax rates: the city moves at half speed, the walls, props, hole, drain, market
			// and barking dog at twice speed, and the foreground blurred tree at five times speed.
			canvasCityMiddle.x -=  speed/2f;
			// Wraps back to 0 once the city has scrolled a full width off the left edge; draw
			// covers the exposed part with the Aux copy.
			if ( canvasCityMiddle.x < -canvasCityMiddle.getWidth() ) {
				canvasCityMiddle.x = 0f;
			}
			
			canvasWall.x -=  speed*2f;
			// When a wall is fully off the left edge, it gets its texture flipped and moves behind
			// the other wall, overlapping it by 15dp to hide the seam. Because the main wall moves
			// first, the Aux check below sees its new x.
			if ( canvasWall.x < -canvasWall.getWidth() ) {
				swapWalls(canvasWall);
				canvasWall.x = canvasWallAux.x + canvasWallAux.getWidth()-Tools.dipFloatToPixel(15);
			}

			canvasWallAux.x -=  speed*2f;
			if ( canvasWallAux.x < -canvasWallAux.getWidth()  ) {
				swapWalls(canvasWallAux);
				canvasWallAux.x = canvasWall.x + canvasWall.getWidth()-Tools.dipFloatToPixel(15);
			}
			
			// Each prop scrolls only while shown, and hides itself once its whole width is past x
			// = 0.
			if ( canvasSign.show ) {
				canvasSign.x -= speed*2;
				if ( canvasSign.x < -canvasSign.getWidth() ) {
					canvasSign.show = false;
				}
			}
			if ( canvasMailbox.show ) {
				canvasMailbox.x -= speed*2;
				if ( canvasMailbox.x < -canvasMailbox.getWidth() ) {
					canvasMailbox.show = false;
				}
			}
			if ( canvasBench.show ) {
				canvasBench.x -= speed*2;
				if ( canvasBench.x < -canvasBench.getWidth() ) {
					canvasBench.show = false;
				}
			}
			if ( canvasTree.show ) {
				canvasTree.x -= speed*2;
				if ( canvasTree.x < -canvasTree.getWidth() ) {
					canvasTree.show = false;
				}
			}						
			
			// Arboles desenfocados en primer plano
			if ( canvasBlurTree.show ) {
				canvasBlurTree.x -= speed*5;
				
				if ( canvasBlurTree.x < -canvasBlurTree.getWidth() ) {
					canvasBlurTree.show = false;
				}
				
			} else if ( rnd.nextInt(2000) == 0 ) {
				canvasBlurTree.show = true;
				canvasBlurTree.x = surfaceWidth;
			}
			
			// Hole
			if ( canvasHole.show ) {
				canvasHole.x -= speed*2f;
				if ( canvasHole.x < -canvasHole.getWidth() ) {
					canvasHole.show = false;
				}
				
				// The floor drops to 0 when the player's horizontal centre lies within the hole's
				// span. For example, player x=100 and width 40 give a centre of 120, which falls
				// inside a hole spanning 110 to 210.
				if ( canvasParkourist.x+(canvasParkourist.getWidth()/2f) >= canvasHole.x && canvasParkourist.x+(canvasParkourist.getWidth()/2f) <= canvasHole.x+canvasHole.getWidth()  ) {
					currentHeight = 0f;
				}
			}
			
			// Drain
			if ( canvasDrain.show ) {
				canvasDrain.x -= speed*2f;
				if ( canvasDrain.x < -canvasDrain.getWidth() ) {
					canvasDrain.show = false;
				}
				
				if ( canvasParkourist.x+(canvasParkourist.getWidth()/2f) >= canvasDrain.x && canvasParkourist.x+(canvasParkourist.getWidth()/2f) <= canvasDrain.x+canvasDrain.getWidth()  ) {
					currentHeight = 0f;
				}
			}
			
			// The market and the dog run after the hole and drain, so a market collision or dog
			// attack in this frame can call gameOver.
			updateMarket();
			
			updateDog();
			
			// Chance per frame of spawning a street feature: 1 in 20, rising to 1 in 15 once
			// distance passes 100.
			int probThings = 20;
			if ( distance > 100 ) probThings = 15;
			
			// A new feature spawns only when no hole, market or drain is shown and the obstacle
			// array is empty, so only one feature group is on screen at a time.
			if ( !canvasHole.show && !canvasMarket.show && !canvasDrain.show && annoyingObjectsIndex == 0 && rnd.nextInt(probThings) == 0) {
				
				// With seven outcomes: hole 2/7, drain 2/7, market 1/7 and an obstacle group 2/7.
				switch ( rnd.nextInt(7) ) {

					case 0:
					case 1:
						canvasHole.show = true;
						canvasHole.x = surfaceWidth;
						
						// Valla de peligro delante del agujero
						if ( distance > 150 ) {
							// Past distance 150, the hole moves right by 120dp plus 20dp for each
							// speed unit above MIN_SPEED, leaving room for the fence at the screen
							// edge. For example, at speed MIN_SPEED+2 the offset is 160dp.
							canvasHole.x += Tools.dipToPixel(120) + (speed - MIN_SPEED)*Tools.dipToPixel(20);
							AnnoyingObject dangerFence = new AnnoyingObject();
							dangerFence.type = AnnoyingObjectType.TRASH;
							dangerFence.canvas = canvasDangerFence.clone();
							dangerFence.canvas.x = surfaceWidth;
							dangerFence.canvas.y = STREET_HEIGHT - Tools.dipToPixel(10);
							dangerFence.limitFloor = dangerFence.canvas.y;
							annoyingObjects[annoyingObjectsIndex] = dangerFence;
							annoyingObjectsIndex++;
						}
						break;
						
					case 2:
					case 3:
						canvasDrain.show = true;
						canvasDrain.x = surfaceWidth;
						break;
						
					case 4:
						canvasMarket.show = true;
						canvasMarket.x = surfaceWidth;
						break;
						
					case 5:
					case 6:
						
						// Each obstacle kind has a 1 in 3 chance. The groups add 1 (trash), 3 or 5
						// (tires) or 3 (drums) entries to annoyingObjects.
						switch ( rnd.nextInt(3) ) {
							
							// Basura
							case 0:
								
								AnnoyingObject trash = new AnnoyingObject();
								trash.type = AnnoyingObjectType.TRASH;
								trash.canvas = canvasTrash.clone();
								trash.canvas.x = surfaceWidth;
								trash.canvas.y = STREET_HEIGHT;
								trash.limitFloor = trash.canvas.y;
								annoyingObjects[annoyingObjectsIndex] = trash;
								annoyingObjectsIndex++;
								
								// fpsTest skips the on-screen hint.
								if ( !fpsTest ) mActivity.showMonkeyVaultMessage();
								
								break;
								
							// Neumaticos    
							case 1:
								addTires();
								break;

							// Bidones
							case 2:
								
								
								// Drums are spaced 155dp plus 25dp per speed unit above MIN_SPEED.
								// At MIN_SPEED they sit at surfaceWidth, +155dp and +310dp.
								float disX = 0;
								for (int i = 0; i < 3; i++) {
									
									AnnoyingObject drum = new AnnoyingObject();
									drum.type = AnnoyingObjectType.DRUM;
									drum.canvas = canvasDrum.clone();
									drum.canvas.x = surfaceWidth+disX;
									drum.canvas.y = STREET_HEIGHT;
									drum.limitFloor = drum.canvas.y;
									annoyingObjects[annoyingObjectsIndex] = drum;
									annoyingObjectsIndex++;
									
									// inc. distance
									disX += Tools.dipToPixel(155) + (speed - MIN_SPEED)*Tools.dipToPixel(25);
								}
								
								if ( !fpsTest ) mActivity.showMonkeyVaultMessage();
								break;
						}
						
						break;	
						
				}

			}

			// When no prop is showing, there is a 1 in 400 chance per frame to send one of the
			// four props, chosen with equal odds, in from the right edge.
			if ( !canvasSign.show && !canvasMailbox.show && !canvasBench.show && !canvasTree.show && rnd.nextInt(400) == 0) {
				switch ( rnd.nextInt(4) ) {
					case 0:
						canvasSign.show = true;
						canvasSign.x = surfaceWidth;
						break;
					case 1:
						canvasMailbox.show = true;
						canvasMailbox.x = surfaceWidth;
						break;
					case 2:
						canvasBench.show = true;
						canvasBench.x = surfaceWidth;
						break;
					case 3:
						canvasTree.show = true;
						canvasTree.x = surfaceWidth;
						break;
				}				
			}
			
		}
		
	}
	
	/**
	 * Stacks three tires, each with y 12dp larger than the one before; odd-indexed tires shift 5dp
	 * left (x offsets 0, −5dp, 0). Past distance 100, a second stack of two sits one tire width to
	 * the right. Every tire is typed BOX.
	 */
	private void addTires() {
		
		
		int disX = 0;
		int disY = 0;
		for (int i = 0; i < 3; i++) {
			
			disX = Tools.dipToPixel(5) * ( i%2 == 0 ? 0 : -1 );
			
			AnnoyingObject btTire = new AnnoyingObject();
			btTire.type = AnnoyingObjectType.BOX;
			btTire.canvas = canvasTire.clone();
			btTire.canvas.x = surfaceWidth + disX;
			btTire.canvas.y = STREET_HEIGHT + disY;
			btTire.limitFloor = btTire.canvas.y;
			annoyingObjects[annoyingObjectsIndex] = btTire;
			annoyingObjectsIndex++;

			disY += Tools.dipToPixel(12);
		}

		// Reset so the second stack also starts at street height.
		disY = 0;
		if ( distance > 100 ) {
			for (int i = 0; i < 2; i++) {
				
				disX = Tools.dipToPixel(5) * ( i%2 == 0 ? 0 : -1 );
				
				AnnoyingObject btTire = new AnnoyingObject();
				btTire.type = AnnoyingObjectType.BOX;
				btTire.canvas = canvasTire.clone();
				btTire.canvas.x = surfaceWidth + disX + canvasTire.getWidth();
				btTire.canvas.y = STREET_HEIGHT + disY;
				btTire.limitFloor = btTire.canvas.y;
				annoyingObjects[annoyingObjectsIndex] = btTire;
				annoyingObjectsIndex++;

				disY += Tools.dipToPixel(12);
			}			
		}
		
	}
	
	private void updateMarket() {
		if ( canvasMarket.show ) {
			// Scrolls at twice speed. The warning arrow is requested every frame once the market's
			// x is below surfaceWidth plus 20dp.
			canvasMarket.x = canvasMarket.x - (speed*2);
			
			// Aviso market
			if ( (canvasMarket.x-Tools.dipToPixel(20)) < surfaceWidth ) {
				showWarningArrow("right");
			}
			
			// Market ha salido de la pantalla
			if ( canvasMarket.x < -canvasMarket.getWidth() ) {
				canvasMarket.show = false;
				
				// Reseteamos enterMarket
				enterMarket = false;
				
				// Eliminamos la anotacion de market en la pantalla
				hideWarningArrow();
			} 
			
			// Market y Parkouter se chocan
			if ( RectF.intersects(canvasParkourist.getRect(), canvasMarket.getRect()) && ! enterMarket ) {
				
				if ( ParkouristAction.FRONT_JUMPING.equals(parkouristAction) ) {
					enterMarket = true;
				} else {
					if ( GameCharacter.NATASHA.equals(character) ) {
						playSound(18, 0);
					} else {
						playSound(17, 0);
					}
					
					gameOver();
				}
			}
		}
	}
	
	private void updateDog() {
		if ( canvasDog.show ) {
			// While the dog is shown, parkouristXLimit is set to 80dp every frame.
			super.parkouristXLimit = Tools.dipToPixel(80);
			
			// A barking dog scrolls with the scenery until it leaves the left edge.
			if ( canvasDog.getSprite().currentAnim.equals("barking")) {
				
				canvasDog.x -= speed*2f;
				
			} else if ( canvasDog.getSprite().currentAnim.equals("running") ) {

				
				// A running dog drifts left 0.3dp per frame once the chase distance has run out.
				// Before that, it advances 0.4dp per frame while the point a third of its width
				// in, plus limitDistanceDog, is behind the player. It catches the player, and the
				// game ends, when that third-width point reaches the player's x. With a positive
				// limit, it holds between the two tests.
				if ( (distance-dogDistance) >= FOLLOWING_DOG_DISTANCE ) {
					canvasDog.x -= Tools.dipFloatToPixel(0.3f);
				} else {
					if ( (canvasDog.x + canvasDog.getWidth()/3f+limitDistanceDog ) < canvasParkourist.x ) {
						canvasDog.x += Tools.dipFloatToPixel(0.4f);
					} else if ( (canvasDog.x + canvasDog.getWidth()/3f) >= canvasParkourist.x ) {
						canvasDog.getSprite().changeAnimation("attacking");
						gameOver();
					}
				}
				
			} 
			
			// Leaving the left edge while barking turns the dog into the runner, lowers it to 75dp
			// and starts the bark stream that is saved for pausing. Leaving while running after
			// the chase distance hides it.
			if ( canvasDog.x < -canvasDog.getWidth() ) {
				
				if ( canvasDog.getSprite().currentAnim.equals("barking") ) {
					canvasDog.getSprite().changeAnimation("running");
					canvasDog.y = Tools.dipFloatToPixel(75);
					dogStreamId = playSound(21, 3);
				}
				
				if ( distance - dogDistance >= FOLLOWING_DOG_DISTANCE ) {
					canvasDog.show = false;
				}
				
			}

		} else if ( distance > 100 && rnd.nextInt(800) == 0 ) {
			
			if ( !fpsTest ) mActivity.showDogMessage();
			
			canvasDog.show = true;
			
			dogDistance = distance;
			
			canvasDog.x = surfaceWidth;
			canvasDog.y = Tools.dipFloatToPixel(90);
			canvasDog.getSprite().changeAnimation("barking");
			canvasDog.getSprite().setPause(false);
			
			limitDistanceDog = Tools.dipToPixel(30);
			
			playSound(21, 0);
		}
	}
	
	@Override
	protected void hitObjectTrigger(AnnoyingObject obstacle) {
		// Each obstacle hit while the dog is running lets it close 10dp more. From 30dp, three
		// hits bring the gap to 0, after which it keeps advancing until it catches the player.
		if ( canvasDog.show && canvasDog.getSprite().currentAnim.equals("running") ) {
			limitDistanceDog -= Tools.dipToPixel(10);
		}
	}
	
	/**
	 * Empty override, so the superclass version does not run for this level.
	 */
	@Override
	protected void updateBuildings() {
	}
	
	@Override
	protected void draw(GL10 gl) {
		
		// Physics runs before drawing, so every layer is painted at this frame's positions.
		updatePhysics();
		
		canvasSun.draw(gl);
		
		// City
		if ( super.quality == 1 ) {
			canvasCityMiddle.draw(gl);
			// The Aux copy is needed only once the main city has moved left of 0, and it is placed
			// at the main copy's right edge.
			if ( canvasCityMiddle.x < 0.0f) {
				canvasCityMiddleAux.x = canvasCityMiddle.x+canvasCityMiddle.getWidth();
				canvasCityMiddleAux.draw(gl);
			}
		}
		
		// Road
		canvasRoad.draw(gl);
		canvasSidewalkLine.draw(gl);
		canvasSidewalk.draw(gl);
		
		// Walls
		canvasWall.draw(gl);
		canvasWallAux.draw(gl);
		
		// Sign
		canvasSign.draw(gl);
		canvasMailbox.draw(gl);
		canvasBench.draw(gl);
		canvasTree.draw(gl);
		
		// Dog
		canvasDog.draw(gl);
		
		for (int i = 0; i < annoyingObjectsIndex; i++) {
			annoyingObjects[i].canvas.draw(gl);
		}
		
		// The hole and drain are painted after the obstacles but before the player, and the market
		// after the player.
		canvasHole.draw(gl);
		canvasDrain.draw(gl);
		
		// Parkourist
		super.canvasParkourist.draw(gl);
		
		canvasMarket.draw(gl);
		
		// The sub-hole and sub-drain sit 35dp and 50dp below their parents and are painted after
		// the player and market, so they cover a player who falls in.
		if ( canvasHole.show ) {
			canvasSubHole.show = true;
			canvasSubHole.x = canvasHole.x;
			canvasSubHole.y = canvasHole.y-Tools.dipToPixel(35);
			canvasSubHole.draw(gl);
		}
		if ( canvasDrain.show ) {
			canvasSubDrain.show = true;
			canvasSubDrain.x = canvasDrain.x;
			canvasSubDrain.y = canvasDrain.y-Tools.dipToPixel(50);
			canvasSubDrain.draw(gl);
		}
		
		// Arboles
		canvasBlurTree.draw(gl);
		
		drawScoresHit();
		
		drawTagTricks();
		
		drawPauseState();
		
		drawScore();
		
		drawWarningArrows();
		
		// FPS
		calcFPS();
		
	}
	
	/**
	 * Empty: the street needs no platforms beyond the constant street height from
	 * getNextPlatformY.
	 */
	@Override
	protected void generateNextPlatform() {
	}

	@Override
	protected void gameOver() {
		super.gameOver();
		
		// Freezes the dog's animation and its bark stream along with the rest of the game.
		canvasDog.getSprite().setPause(true);
		
		soundPool.pause(dogStreamId);
	}

	@Override
	public void pauseGame() {
		super.pauseGame();
		
		// canvasDog is null before initCanvas and after releaseGraphics, hence the check.
		if ( canvasDog != null )
			canvasDog.getSprite().setPause(true);
		
		// The bark stream is paused and resumed only when sound effects are on.
		if ( super.effectsOn )
			soundPool.pause(dogStreamId);
	}
	
	@Override
	public void resumeGame() {
		super.resumeGame();
		
		if ( canvasDog != null )
			canvasDog.getSprite().setPause(false);
		
		if ( super.effectsOn )
			soundPool.resume(dogStreamId);
	}
	
	@Override
	public void releaseGraphics() {
		super.releaseGraphics();
		
		// Drops every canvas reference this class owns, after the superclass releases its own;
		// initCanvas must run again before drawing.
		canvasCityMiddle = null;
		canvasCityMiddleAux = null;
		canvasRoad = null;
		canvasHole = null;
		canvasSubHole = null;
		canvasDrain = null;
		canvasSubDrain = null;
		canvasWallTypeWood = null;
		canvasWallTypeConcrete = null;
		canvasWall = null;
		canvasWallAux = null;
		canvasSidewalkLine = null;
		canvasSidewalk = null;
		canvasSign = null;
		canvasMailbox = null;
		canvasBench = null;
		canvasMarket = null;
		canvasDangerFence = null;
		canvasTree = null;
		canvasDog = null;
		canvasBlurTree = null;
		canvasTire = null;
	}
}
