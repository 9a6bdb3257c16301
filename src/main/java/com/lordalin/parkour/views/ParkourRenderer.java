/*
 * Runs a side-scrolling parkour game on a GL surface: a runner moves over platforms, jumps and
 * flips, dodges or vaults objects, and scores by distance and tricks. onSurfaceCreated rebuilds
 * sprites, text, sounds and level state. Each PLAYING frame, updatePhysics advances speed, score,
 * objects, the airplane, the runner's jump arc, hit tags and sounds in a fixed order. Platform
 * layout is left to subclasses through the abstract building methods. Input methods only switch
 * the runner's state and launch values, and updateParkourist applies them frame by frame. An
 * optional frame-rate test sets fpsFactor, which scales most per-frame steps.
 */
package com.lordalin.parkour.views;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.lordalin.parkour.activitieses.ParkourActivity;
import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.enums.AnnoyingObjectType;
import com.lordalin.parkour.enums.DescriptionTrick;
import com.lordalin.parkour.enums.GameCharacter;
import com.lordalin.parkour.enums.GameState;
import com.lordalin.parkour.enums.Level;
import com.lordalin.parkour.enums.ParkouristAction;
import com.lordalin.parkour.model.AnnoyingObject;
import com.lordalin.parkour.model.LevelConfig;
import com.lordalin.parkour.model.Platform;
import com.lordalin.parkour.utils.Tools;
import com.lordalin.parkour.views.text.LabelMaker;
import com.lordalin.parkour.views.text.NumericSprite;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Subclasses supply platform generation and placement, plus any background and hit hooks. The
 * other state changes through the input methods, the per-frame updates and the lifecycle
 * callbacks. Positions use a y axis that grows upward: gravity is negative and the run ends when
 * the runner's y drops below zero.
 */
public abstract class ParkourRenderer extends GL2DRenderer {

    /**
     * Frame rate the per-frame steps are tuned for; calcFPS divides it by the measured average to
     * get fpsFactor.
     */
    protected static final int IDEAL_FPS = 60;
    private static final float MUSIC_VOL = 0.4f;
    private static final float GRAVITY = -9.81f;
    //
    protected static float MIN_SPEED = Tools.dipFloatToPixel(2.5f);
    /**
     * Roof-to-roof drop beyond which a landing forces a roll and ends the combo; willNotRoll uses
     * the same limit.
     */
    private static final int HEIGHT_ROLLING = Tools.dipToPixel(70);
    //
    protected Context mContext;
    protected ParkourActivity mActivity;
    protected GL10 gl;
    protected GameCharacter character;
    //
    private View view;
    //
    protected Random rnd = new Random();
    /**
     * Horizontal pixels scrolled per frame; it already includes fpsFactor, so it starts at
     * MIN_SPEED times fpsFactor.
     */
    protected float speed;
    protected float buildDistance;
    public float distance;
    /**
     * Run score as a float, so the per-frame fractions from speed add up; only its integer part is
     * shown.
     */
    public float score;
    /**
     * Total kept across runs: gameOver adds each run's score, and checkDiscoveredTrick counts it
     * together with the current score.
     */
    public float globalScore;
    public GameState gameState;
    private Level difficulty;
    protected boolean isLevelLocked;
    protected boolean stopSpeed;
    // Sprites
    protected GL2DCanvas canvasAlpha;
    protected GL2DCanvas canvasParkourist;
    protected GL2DCanvas canvasClouds;
    protected GL2DCanvas canvasSun;
    protected GL2DCanvas canvasMoon;
    protected GL2DCanvas canvasTagTricks;
    protected GL2DCanvas canvasTagPoints;
    protected GL2DCanvas canvasScoreHit;
    protected GL2DCanvas canvasWarningArrows;
    protected GL2DCanvas canvasAirplane;
    // Text
    protected LabelMaker mLabels;
    protected NumericSprite mScoreSprite;
    //
    protected int pauseLabel;
    protected int resumeLabel;
    //
    private GL2DCanvas[] tagTricks;
    private int tagTricksIndex;
    private GL2DCanvas[] scoresHit;
    private int scoresHitIndex;
    // Sounds
    private AudioManager audioManager;
    protected SoundPool soundPool;
    protected HashMap<Integer, Integer> soundPoolMap;
    private MediaPlayer musicPlayer;
    protected boolean musicOn;
    protected boolean effectsOn;
    //
    protected ParkouristAction parkouristAction;
    protected float parkouristXLimit;
    /**
     * Roof y of the ground under the runner, with 0 meaning there is none; updateParkourist reads
     * it to start falls and to land.
     */
    protected float currentHeight;
    /**
     * Roof level before the last landing or building swap; the drop from it to currentHeight
     * decides whether a landing is a forced roll.
     */
    protected float prevHeight;
    /**
     * Airborne launch state: initY is the start y, time the elapsed step and jumpVelocity the
     * launch speed; each trick method resets all three.
     */
    private float initY;
    private float time;
    private float jumpVelocity;
    //
    private int comboCount;
    /**
     * Tricks tapped while airborne and comboTime is on, replayed one per landing to build a combo.
     */
    private Queue<ParkouristAction> comboQueue;
    private int comboScore;
    private boolean comboTime;
    //
    protected LevelConfig levelConfig;
    /**
     * Fixed pool of ten obstacles; only slots below annoyingObjectsIndex are live, and removal
     * swaps the last live slot into the gap.
     */
    protected AnnoyingObject[] annoyingObjects;
    protected int annoyingObjectsIndex;
    //
    private int boxesThrown;
    protected int quality;
    //
    protected Platform platformOne;
    protected Platform platformTwo;
    //
    public volatile boolean finishLoading;
    /**
     * While true, sounds stay silent, obstacles stay still, game over is skipped and calcFPS
     * samples frame times.
     */
    public boolean fpsTest;
    private long lastFrameDraw = 0;
    private int frameSamplesCollected = 0;
    private int frameSampleTime = 0;
    private int fpsSum = 0;
    private int fpsSumCounter = 0;
    protected int fps = 0;
    protected int avgFps = -1;
    /**
     * Ratio of IDEAL_FPS to the measured average; for example an average of 40 gives 1.5, so each
     * frame moves 1.5 times as far.
     */
    public float fpsFactor = 1.0f;
    
    public ParkourRenderer(ParkourActivity activity, Context context) {
        mActivity = activity;
        mContext = context;
    }
    
    /**
     * Runs on each new GL surface, so textures, labels and sounds are rebuilt from scratch. gl is
     * stored before initGame because every canvas and label is built with it. In the frame test,
     * the loading screen stays up until calcFPSCompleted.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	super.onSurfaceCreated(gl, config);
    	finishLoading = false;
    	this.gl = gl;
    	releaseGraphics();
    	releaseSounds();
    	// The old graphics and sound references were just dropped, so a collection is requested
    	// before the new bitmaps are decoded.
    	System.gc();
    	initGame();
    	if (!fpsTest) {
    		mActivity.updateLoadingScreen();
    		finishLoading = true;
    	}
    }
    
    /**
     * Copies the new surface size into the static fields of Tools, which other code reads.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	super.onSurfaceChanged(gl, w, h);
    	Tools.sHeight = h;
    	Tools.sWidth = w;
    }
    
    /**
     * Canvases must exist before initLevel, which changes the runner's sprite and sets the overlay
     * alpha and arrow flags.
     */
    private void initGame() {
    	initCanvas();
    	initText();
    	initSounds();
    	initLevel();
    }
    
    /**
     * Each sprite sheet pairs an XML frame layout with a bitmap, and the string names the first
     * animation. character must be set through setGameCharacter beforehand, or the call on it
     * fails.
     */
    protected void initCanvas() {
    	
    	XmlResourceParser xppBuster = mContext.getResources().getXml(R.xml.traceur);
    	XmlResourceParser xppCat = mContext.getResources().getXml(R.xml.cat);
    	XmlResourceParser xppTagTricks = mContext.getResources().getXml(R.xml.tag_tricks);
    	XmlResourceParser xppTagPoints = mContext.getResources().getXml(R.xml.tag_points);
    	XmlResourceParser xppWarningArrows = mContext.getResources().getXml(R.xml.warning_arrows);

    	
    	// Alpha canvas
    	canvasAlpha = new GL2DCanvas(gl, 0, 0, Tools.dipToPixel(570), Tools.dipToPixel(320), 0xff000000);
    	canvasAlpha.steady = true;

    	// Tag Trick
    	Bitmap tagTricksBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tag_tricks);
    	GL2DSprite tagTricksSprite = new GL2DSprite(xppTagTricks, "webster_flip", tagTricksBitmap);
    	canvasTagTricks = new GL2DCanvas(gl, 0, 0, tagTricksSprite, Bitmap.Config.ARGB_4444);
    	
    	// Tag Points
    	Bitmap tagPointsBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tag_points);
    	GL2DSprite tagPointsSprite = new GL2DSprite(xppTagPoints, "20", tagPointsBitmap);
    	canvasTagPoints = new GL2DCanvas(gl, 0, 0, tagPointsSprite, Bitmap.Config.ARGB_4444);

    	// Tag -10 Points
    	Bitmap scoreLessBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.score_less_10);
    	canvasScoreHit = new GL2DCanvas(gl, 0, 0, scoreLessBmp, Bitmap.Config.ARGB_4444);
    	
    	// Warning arrows
    	Bitmap warningArrowsBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.warning_arrows);
    	GL2DSprite warningArrowsSprite = new GL2DSprite(xppWarningArrows, "down", warningArrowsBmp);
    	canvasWarningArrows = new GL2DCanvas(gl, 0, 0, warningArrowsSprite, Bitmap.Config.ARGB_4444);

        // A character can spread its frames over several bitmaps; all of them are decoded and
        // handed to one sprite.
        int characterRes[] = character.getResourceSprites();
		Bitmap[] spriteBitmaps = new Bitmap[characterRes.length];
		//
		for (int i=0; i < characterRes.length; i++) {
			Bitmap spriteBitmap = BitmapFactory.decodeResource(mContext.getResources(), characterRes[i]);
			spriteBitmaps[i] = spriteBitmap;
		}
    	
    	GL2DSprite dummySprite = new GL2DSprite(xppBuster, "running", spriteBitmaps);
    	canvasParkourist = new GL2DCanvas(gl, 0, 0, dummySprite, Bitmap.Config.ARGB_4444);
    	
    	// The character bitmaps are recycled right after the canvas is built, so the canvas must
    	// not read them again later.
    	for (int i=0; i < characterRes.length; i++) {
    		spriteBitmaps[i].recycle();
        	spriteBitmaps[i] = null;
		}
    	spriteBitmaps = null;
    	
    	// Moon
    	Bitmap moonBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.moon);
    	canvasMoon = new GL2DCanvas(gl, Tools.dipFloatToPixel(150), Tools.dipFloatToPixel(275), moonBmp, Bitmap.Config.ARGB_8888);
    	// Sun
    	Bitmap sunBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sun);
    	canvasSun = new GL2DCanvas(gl, Tools.dipFloatToPixel(330), Tools.dipFloatToPixel(275), sunBmp, Bitmap.Config.ARGB_8888);
    	    	
    	// Cat
    	Bitmap catBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cat);
    	GL2DSprite catSprite = new GL2DSprite(xppCat, "steady", catBmp);
    	canvasCat = new GL2DCanvas(gl, 0, 0, catSprite, Bitmap.Config.ARGB_4444);
    	// Box
    	Bitmap boxBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.box);
    	canvasBox = new GL2DCanvas(gl, 0, 0, boxBmp, Bitmap.Config.ARGB_4444);
    	// Trash
    	Bitmap trashBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.trash);
    	canvasTrash = new GL2DCanvas(gl, 0, 0, trashBmp, Bitmap.Config.ARGB_4444);
    	// Airplane
    	Bitmap planeBmp = BitmapFactory.decodeResource(mContext.getResources(),
    			R.drawable.airplane);
    	canvasAirplane = new GL2DCanvas(gl, 0, Tools.dipFloatToPixel(260), planeBmp, Bitmap.Config.ARGB_4444);
    	// Drum
    	Bitmap drumBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.drum);
    	canvasDrum = new GL2DCanvas(gl, 0, 0, drumBmp, Bitmap.Config.ARGB_4444);
    }

	/**
	 * Object templates, cloned for each obstacle placed in the pool.
	 */
	protected GL2DCanvas canvasBox;
	protected GL2DCanvas canvasTrash;
	protected GL2DCanvas canvasCat;
	protected GL2DCanvas canvasDrum;
        
    /**
     * Resets a run: empty obstacle pool, the runner at 20 dip and running, base speed, zero score
     * and distance, and cleared combo and tag arrays. Also called after the frame test, so speed
     * picks up the new fpsFactor.
     */
    public void initLevel() {
        initAnnoyingObject();
        //
        this.parkouristAction = ParkouristAction.RUNNING;
        canvasParkourist.getSprite().changeAnimation("running");
        canvasParkourist.getSprite().setPause(false);
        this.parkouristXLimit = Tools.dipFloatToPixel(20);
        //
        canvasParkourist.x = parkouristXLimit;
        canvasAlpha.alpha = 0.6f;
        //
        speed = MIN_SPEED * fpsFactor;
        buildDistance = Tools.dipFloatToPixel(160);
        score = 0;
        distance = 0;
        // When help is showing, the run starts paused behind the overlay and the pause labels.
        if (mActivity.showHelp) {
        	gameState = GameState.PAUSED;
        } else {
        	gameState = GameState.PLAYING;
        }
    	stopSpeed = false;
        // Combo
        comboTime = false;
        comboQueue = new LinkedList<ParkouristAction>();
        comboCount = 0;
        comboScore = 0;
        // Trick tags and -10 tags each hold up to ten at once.
        tagTricks = new GL2DCanvas[10];
        tagTricksIndex = 0;
        // Score -10
        scoresHit = new GL2DCanvas[10];
        scoresHitIndex = 0;
        //
        canvasWarningArrows.show = false;
        canvasAirplane.show = false;
        // The level settings come from difficulty, so setDifficulty must run before the surface is
        // created.
        levelConfig = LevelConfig.getByLevel(difficulty);
    }

    private void initAnnoyingObject() {
        annoyingObjects = new AnnoyingObject[10];
        annoyingObjectsIndex = 0;
    }

    /**
     * Builds the pause and resume labels and the score digits for the current GL context. Old
     * instances are shut down and initialized again rather than replaced.
     */
    protected void initText() {
    	// Font
    	Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/bambina.ttf");
    	//    	
    	Paint labelPausePaint = new Paint();
    	labelPausePaint.setTextSize(Tools.dipFloatToPixel(26));
    	labelPausePaint.setAntiAlias(true);
    	labelPausePaint.setColor(Color.WHITE);
    	labelPausePaint.setFakeBoldText(true);
    	labelPausePaint.setShadowLayer(1, 1, 2, Color.BLACK);
    	//
    	Paint labelResumePaint = new Paint(labelPausePaint);
        labelResumePaint.setTextSize(Tools.dipFloatToPixel(17));
    	//
    	Paint scorePaint = new Paint(labelPausePaint);
        scorePaint.setTextSize(Tools.dipFloatToPixel(21));
        scorePaint.setTypeface(typeface);
        //
        if (this.mLabels != null) {
        	this.mLabels.shutdown(gl);
        } else {
        	this.mLabels = new LabelMaker(true, 512, 128);
        }
        this.mLabels.initialize(gl);
        this.mLabels.beginAdding(gl);
        // add returns an id for each label, kept in pauseLabel and resumeLabel for drawPauseState.
        this.pauseLabel = this.mLabels.add(gl, mContext.getResources().getString(R.string.pause), labelPausePaint);
        this.resumeLabel = this.mLabels.add(gl, mContext.getResources().getString(R.string.pause_mge), labelResumePaint);
        this.mLabels.endAdding(gl);
        //
        if (mScoreSprite != null) {
        	mScoreSprite.shutdown(gl);
        } else {
        	mScoreSprite = new NumericSprite();
        }
        mScoreSprite.initialize(gl, scorePaint);
    }
    
    /**
     * Loads every effect into a new SoundPool under a fixed key, then creates the looping music
     * track. playSound and updateSounds look up effects by the same keys.
     */
    public void initSounds() {
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        //
        this.soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 100);
        this.soundPoolMap = new HashMap<Integer, Integer>();
        //
        soundPoolMap.put(22, soundPool.load(mContext, R.raw.running, 1));
        soundPoolMap.put(AnnoyingObjectType.TRASH.getSoundId(), soundPool.load(mContext, R.raw.trash_crash, 1));
        soundPoolMap.put(AnnoyingObjectType.BOX.getSoundId(),
                soundPool.load(mContext, R.raw.box_crash, 1));
        soundPoolMap.put(AnnoyingObjectType.CAT.getSoundId(),
                soundPool.load(mContext, R.raw.cat, 1));
        //
        soundPoolMap.put(14, soundPool.load(mContext, R.raw.rolling_man, 1));
        soundPoolMap.put(15, soundPool.load(mContext, R.raw.rolling_woman, 1));
        //
        soundPoolMap.put(10, soundPool.load(mContext, R.raw.airplane, 1));
        soundPoolMap.put(16, soundPool.load(mContext, R.raw.window_crash, 1));
        //
        soundPoolMap.put(17, soundPool.load(mContext, R.raw.wall_hit_man, 1));
        soundPoolMap.put(18, soundPool.load(mContext, R.raw.wall_hit_woman, 1));
        //
        soundPoolMap.put(19, soundPool.load(mContext, R.raw.scream, 1));
        soundPoolMap.put(20, soundPool.load(mContext, R.raw.scream_woman, 1));
        //
        soundPoolMap.put(23, soundPool.load(mContext, R.raw.come_on_man, 1));
        soundPoolMap.put(24, soundPool.load(mContext, R.raw.come_on_woman, 1));
        //
        soundPoolMap.put(25, soundPool.load(mContext, R.raw.yes_man, 1));
        soundPoolMap.put(26, soundPool.load(mContext, R.raw.yes_woman, 1));
        
        musicPlayer = MediaPlayer.create(mContext, R.raw.gameplay_track);
        musicPlayer.setVolume(MUSIC_VOL, MUSIC_VOL);
        musicPlayer.setLooping(true);
        // Music starts only when it is switched on and the ringer is normal; in the frame test it
        // is paused at once, and starting first still leaves the player ready to resume.
        if (musicOn && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
        	musicPlayer.start();
        	if (fpsTest) {
        		musicPlayer.pause();
        	}
        }
    }
    
    /**
     * Returns the SoundPool stream id, or 0 when effects are off, the ringer is not normal or the
     * frame test is running. sound must be a key loaded in initSounds: an unknown key gives null,
     * and intValue then throws.
     */
    public int playSound(int sound, int loop) {
    	int streamId = 0;
        if (!fpsTest && effectsOn && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            float streamVolumeCurrent = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Plays at the music stream's current level relative to its maximum; for example level
            // 6 of 15 gives 0.4 on both channels.
            float volume = streamVolumeCurrent / streamVolumeMax;
            streamId = soundPool.play(soundPoolMap.get(sound).intValue(), volume, volume,
                    1, loop, 1f);
        }
        return streamId;
    }

    /**
     * Only PLAYING advances the world; paused and game-over frames still draw but nothing moves.
     * Speed is updated first, so every later step this frame moves by the same speed.
     */
    protected void updatePhysics() {
    	if (gameState == GameState.PLAYING) {
    		updateSpeed();
    		updateBackground();
    		updateBuildings();
    		updateAnnoyingThings();
    		updateAirplane();
    		updateParkourist();
    		updateScoresHit();
    		updateSounds();
        }        
    }

    /**
     * Raises speed toward the level maximum in shrinking steps, keeps the run animation in step
     * with it, and accrues distance and score. Nothing accrues once stopSpeed is set after a
     * crash.
     */
    private void updateSpeed() {
        if (!stopSpeed) {
        	//
            if (this.speed < levelConfig.maxSpeed * fpsFactor && gameState == GameState.PLAYING) {
            	
            	// Speed tiers: under 1 dip above minimum it gains 0.01 dip per frame, then 0.005,
            	// then 0.002, then 0.001. The animation speedFactor falls from 1.4 to 1.0 over the
            	// same tiers.
            	if (this.speed < MIN_SPEED + Tools.dipFloatToPixel(1)) {
            		this.speed += Tools.dipFloatToPixel(0.01f) * fpsFactor;
            		canvasParkourist.getSprite().speedFactor = 1.4f / fpsFactor;
            	} else if (this.speed < MIN_SPEED + Tools.dipFloatToPixel(2)) {
            		this.speed += Tools.dipFloatToPixel(0.005f) * fpsFactor;
            		canvasParkourist.getSprite().speedFactor = 1.2f / fpsFactor;
            	} else if (this.speed < MIN_SPEED + Tools.dipFloatToPixel(3)) {
            		this.speed += Tools.dipFloatToPixel(0.002f) * fpsFactor;
            		canvasParkourist.getSprite().speedFactor = 1.1f / fpsFactor;
            	} else {
            		this.speed += Tools.dipFloatToPixel(0.001f) * fpsFactor;
            		canvasParkourist.getSprite().speedFactor = 1.0f / fpsFactor;
            	}
            }
            //
            distance += this.speed / 100;
            // Score grows by speed/50 each frame; for example at 5 px per frame that is 0.1 per
            // frame, or 6 per second at 60 frames.
            score += this.speed / 50;
            //
            checkDiscoveredTrick();
            //
            if (levelConfig.unlockScore > 0 && score >= levelConfig.unlockScore
            		&& isLevelLocked) {
            	// Unlocks at most once per run, since isLevelLocked is then cleared; an
            	// unlockScore of 0 or less never unlocks.
            	mActivity.unlockLevel();
            	isLevelLocked = false;
            }
            //
            mScoreSprite.setValue((int) score);
        }
    }
    
    protected void updateBackground() {
    }
    
    protected abstract void updateBuildings();
      
    protected abstract void generateNextPlatform();
    
    protected abstract float getNextPlatformX();
    
    protected abstract float getNextPlatformY();
    
    /**
     * Called by subclasses when the runner passes a building: the one ahead becomes platformOne,
     * and generateNextPlatform is then asked for the next platform.
     */
    protected void swapBuilding() {
        // Records the roof of the platform being left before the swap, so the next landing can
        // measure the drop.
        prevHeight = platformOne.height - platformOne.roof;
    	    	
        Platform buildSwap = platformOne;
        platformOne = platformTwo;
        platformTwo = buildSwap;
        
        generateNextPlatform();
        // The frame test neither moves nor retires obstacles, so the ones already placed are
        // dropped before the next building adds its own; otherwise they overflow the pool.
        if (fpsTest) {
        	initAnnoyingObject();
        }
    }
    
    /**
     * Roof-to-roof drop between the two platforms; a rise gives a negative value, so the result is
     * true. For example, roofs at 300 and 250 in units of 70 dip give a drop of 50, which is true.
     */
    protected boolean willNotRoll() {
        return (platformOne.height - platformOne.roof)
                - (platformTwo.height - platformTwo.roof) <= HEIGHT_ROLLING;
    }
    
    /**
     * Reports each trick whose points threshold is reached by the global plus current score;
     * marking it discovered keeps later frames from reporting it again.
     */
    private void checkDiscoveredTrick() {
    	for (DescriptionTrick dTrick : DescriptionTrick.values()) {
    		if (!dTrick.isDiscovered() && globalScore + score >= dTrick.getPoints()) {
    			mActivity.checkDiscoveredTrick(dTrick);
    			dTrick.setDiscovered(true);
    		}
    	}
    }
    
    /**
     * Empty hook that subclasses can override; called after a hit has already cut speed and score.
     */
    protected void hitObjectTrigger(AnnoyingObject obj) {
    }
    
    /**
     * Returns the closest obstacle strictly ahead of the runner's x within one screen width, or
     * null if there is none. monkeyVault uses it to check for vaultable objects.
     */
    public AnnoyingObject getNextAnnoyingThing() {
    	AnnoyingObject ao = null;
        float dMax = surfaceWidth;
        //
       	for (int i=0; i < annoyingObjectsIndex; i++) {
       		float d = annoyingObjects[i].canvas.x - canvasParkourist.x;
       		if (d > 0 && d < dMax) {
    	    	dMax = d;
    	    	ao = annoyingObjects[i];
    	    }
    	}
       	return ao;
    }
    
    /**
     * Moves, lands, collides and retires each live obstacle; skipped entirely in the frame test,
     * which swapBuilding then clears.
     */
    private void updateAnnoyingThings() {
    	if (!fpsTest) {
	    	for (int i=0; i < annoyingObjectsIndex; i++) {
	    		// Obstacles fall 5 dip per frame until they reach limitFloor, and hit obstacles
	    		// keep falling past it, tumbling as they go.
	    		if (annoyingObjects[i].canvas.y > annoyingObjects[i].limitFloor || annoyingObjects[i].hit) {
	    			annoyingObjects[i].canvas.y -= Tools.dipFloatToPixel(5);
	        	}
	    		//
	    		if (annoyingObjects[i].hit) {
	    			annoyingObjects[i].canvas.angle -= Tools.dipFloatToPixel(3);
	    		} else {
	        		// Free obstacles scroll at twice the run speed.
	        		if (annoyingObjects[i].canvas.platform == null) {
	        			annoyingObjects[i].canvas.x -= speed * 2;
	        		} else {
	        			Platform p = annoyingObjects[i].canvas.platform;
	        			// An obstacle tied to a platform holds coordinates relative to it until
	        			// that platform reaches the screen. Its position then becomes absolute,
	        			// its floor becomes the roof level and it is shown.
	        			if (p.getX() <= surfaceWidth) {
	        				annoyingObjects[i].canvas.x += p.getX();
	        				annoyingObjects[i].canvas.y += (p.height - p.roof);
	        				annoyingObjects[i].limitFloor = annoyingObjects[i].canvas.y;
	        				annoyingObjects[i].canvas.platform = null;
	        				annoyingObjects[i].canvas.show = true;
	        			}
	        		}
	        		//
	    			if (!annoyingObjects[i].hit && RectF.intersects(canvasParkourist.getRect(), annoyingObjects[i].canvas.getRect())) {
	    				if (!(parkouristAction == ParkouristAction.MONKEY_VAULT
	    						&& (annoyingObjects[i].type == AnnoyingObjectType.TRASH || annoyingObjects[i].type == AnnoyingObjectType.DRUM))) {
	    					// Haptic Feedback
	    					view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
	    							HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		                	annoyingObjects[i].hit = true;
		                	if (annoyingObjects[i].type == AnnoyingObjectType.CAT) {
		                		annoyingObjects[i].canvas.getSprite().changeAnimation("scary");
		                	}
		                	if (annoyingObjects[i].type == AnnoyingObjectType.BOX || annoyingObjects[i].type == AnnoyingObjectType.TRASH
		                	 		|| annoyingObjects[i].type == AnnoyingObjectType.CAT) {
		    	            	// Only boxes, trash and cats have a sound key loaded, so drums hit
		    	            	// in silence.
		    	            	playSound(annoyingObjects[i].type.getSoundId(), 0);
		                	}
		                	// The hit slows the runner but never below the minimum; for example
		                	// speed 8 and power 3 against a minimum of 5 gives 5, not 5 minus
		                	// anything.
		                	if (speed - annoyingObjects[i].type.getHitPow() > MIN_SPEED * fpsFactor) {
	    						speed -= annoyingObjects[i].type.getHitPow();
	    					} else {
	    						speed = MIN_SPEED * fpsFactor;
	    					}	                		
		                	// Spawns a -10 tag just above the obstacle; updateScoresHit moves it
		                	// and drawScoresHit draws it.
		                	scoresHit[scoresHitIndex] = canvasScoreHit.clone();		                	
		                	scoresHit[scoresHitIndex].x = annoyingObjects[i].canvas.x;
		                	scoresHit[scoresHitIndex].y = annoyingObjects[i].canvas.y + annoyingObjects[i].canvas.getHeight();
		                	scoresHitIndex++;
		                	score -= 10;
		                	if (score < 0) {
		                		score = 0;
		                	}
		                	hitObjectTrigger(annoyingObjects[i]);
	    				}
	                }
	        	}
	    		//
	    		if (annoyingObjects[i].canvas.x + annoyingObjects[i].canvas.getWidth() < 0 || annoyingObjects[i].canvas.y < 0) {
	        		if (i == annoyingObjectsIndex-1) {
	        			annoyingObjects[annoyingObjectsIndex-1] = null;
	        		} else {
	        			annoyingObjects[i] = annoyingObjects[annoyingObjectsIndex-1];
	        			annoyingObjects[annoyingObjectsIndex-1] = null;
	        		}
	        		annoyingObjectsIndex--;
	        		//
	        	}
	        }  
    	}
    }
    
    /**
     * The airplane crosses left to right at 3 dip per frame and may drop boxes; while hidden, it
     * has a random chance each frame to appear.
     */
    private void updateAirplane() {
    	if (canvasAirplane.show) {
    		canvasAirplane.x += Tools.dipToPixel(3) * fpsFactor;
    		//
    		throwBox();
    		//
    		if (canvasAirplane.x > surfaceWidth) {
    			canvasAirplane.show = false;
    		}
    	} else {
    		// The chance is 1 in 50000/probAirplane per frame, using integer division; for example
    		// probAirplane 100 gives 1 in 500.
    		if (levelConfig.probAirplane > 0 && rnd.nextInt(50000 / levelConfig.probAirplane) == 0) {
    			canvasAirplane.show = true;
    			canvasAirplane.x = -canvasAirplane.getWidth();
    			// Starts just off the left edge, at a height between 260 and 289 dip, with a fresh
    			// box count for this pass.
    			canvasAirplane.y = Tools.dipFloatToPixel(rnd.nextInt(30) + 260);
    			boxesThrown = 0;
                playSound(10, 0);
    		}
    	}
    }
    
    /**
     * Once the plane is a third of the way across and under its box limit, each frame has a 1 in
     * 100 chance to drop a box from its middle.
     */
    private void throwBox() {
    	if (canvasAirplane.x > surfaceWidth / 3
    	  && boxesThrown < levelConfig.maxBoxesThrown
    	  && rnd.nextInt(100) == 0) {
    		AnnoyingObject annoyingObject = new AnnoyingObject();
    		annoyingObject.type = AnnoyingObjectType.BOX;
    		annoyingObject.canvas = canvasBox.clone();
    		annoyingObject.canvas.x = canvasAirplane.x + canvasAirplane.getWidth() / 2.0f;
    		annoyingObject.canvas.y = canvasAirplane.y;
    		//
    		if (levelHasPlatforms()) {
    			// A box lands on the roof of whichever platform lies under its x. Over a gap its
    			// floor is -25 dip, so it falls below zero and is retired.
    			if (annoyingObject.canvas.x > platformOne.getX()
      	        		&& annoyingObject.canvas.x < platformOne.getX() + platformOne.getWidth()) {
               		annoyingObject.limitFloor = platformOne.height - platformOne.roof;
               	} else if (annoyingObject.canvas.x > platformTwo.getX()
      	        		&& annoyingObject.canvas.x < platformTwo.getX() + platformTwo.getWidth()) {
               		annoyingObject.limitFloor = platformTwo.height - platformTwo.roof;
               	} else {
               		annoyingObject.limitFloor = Tools.dipToPixel(-25);
               	}
    		} else {
    			// Levels without platforms use a flat floor at 15 dip.
    			annoyingObject.limitFloor = Tools.dipToPixel(15);    			
    		}
    		//
    		annoyingObjects[annoyingObjectsIndex] = annoyingObject;
    		annoyingObjectsIndex++;
    		boxesThrown++;
    	}
    }

    private boolean levelHasPlatforms() {
    	return platformOne != null && platformTwo != null;
	}

	/**
	 * Ends the run outside the frame test: pauses the step loop, banks the score into globalScore
	 * and lets the activity save it and update the rank dialog.
	 */
	protected void gameOver() {
        if (!fpsTest) {
        	gameState = GameState.GAME_OVER;
            // Sound
            soundPool.pause(stepStreamId);
            globalScore += score;
            mActivity.saveGlobalScore();           
            mActivity.updateRankDialog();
            canvasParkourist.getSprite().setPause(true);
        }
    }

    /**
     * Runs the runner's state machine each frame. Running and rolling start a fall when the ground
     * vanishes. Every other state follows the launch arc and ends in a crash, a landing, a chained
     * trick or game over.
     */
    private void updateParkourist() {
    	// Slides the runner toward parkouristXLimit, forward by 0.4 dip or back by 0.3 dip per
    	// frame.
    	if (parkouristXLimit > canvasParkourist.x) {
    		canvasParkourist.x += Tools.dipFloatToPixel(0.4f);
    	} else if (parkouristXLimit < canvasParkourist.x) {
    		canvasParkourist.x -= Tools.dipFloatToPixel(0.3f);
    	}
    	//
    	if (ParkouristAction.RUNNING.equals(parkouristAction)) {
    		// No roof under a running runner: fall starts a downward arc from the current y.
    		if (currentHeight == 0.0f) {
                fall();
            }
        } else if (ParkouristAction.ROLLING.equals(parkouristAction)) {
        	if (currentHeight == 0.0f) {
                fall();
            }
        	if (canvasParkourist.getSprite().hasAnimationFinished()) {
                parkouristAction = ParkouristAction.RUNNING;
                canvasParkourist.getSprite().changeAnimation("running");
            }
        } else {
            // The arc clock steps 0.2 per frame at fpsFactor 1 and 0.3 at fpsFactor 2, so slower
            // devices cover the same arc in fewer frames.
            time += 0.2f + (fpsFactor - 1.0f) / 10.0f;
            // Projectile height: launch velocity times time, plus half of gravity times time
            // squared, plus the launch y.
            float newY = Tools.dipToPixel(jumpVelocity) * time
                    + 0.5f * Tools.dipToPixel(GRAVITY) * (time * time) + initY;
            canvasParkourist.y = newY;
            // Above 200 dip, the static yOffset shared by every canvas is set to the negative
            // distance beyond that line.
            if (canvasParkourist.y >= Tools.dipFloatToPixel(200)) {
            	GL2DCanvas.yOffset =  Tools.dipFloatToPixel(200) -  canvasParkourist.y;
            }
            // Dropping below zero ends the run.
            if (canvasParkourist.y < 0) {                
                gameOver();
            } else {
                // Jumping detection
                if (ParkouristAction.FRONT_JUMPING.equals(parkouristAction)) {
                    if (currentHeight == 0.0f) {
                        fall();
                    }
                }
                
                // Next buildings position
                float nextPlatformX = getNextPlatformX();
                float nextPlatformY = getNextPlatformY();
                
                // Crashing check
                if (currentHeight == 0.0f && !stopSpeed
                        && canvasParkourist.y <= nextPlatformY
                        && canvasParkourist.x + canvasParkourist.getWidth() >= nextPlatformX) {
                	// Sounds
                	if (GameCharacter.NATASHA.equals(character)) {
                		playSound(20, 0);
                	} else {
                		playSound(19, 0);
                	}
                	// From here, updateSpeed adds no distance or score, and the landing branch is
                	// closed.
                	stopSpeed = true;
                    speed = 0.0f;
                } else if (canvasParkourist.y <= currentHeight && !stopSpeed) {                	
                	// Finish jump anim
                    if (ParkouristAction.FRONT_JUMPING.equals(parkouristAction)
                            && canvasParkourist.getSprite().hasAnimationFinished()) {
                        // A finished front jump always lands as a short roll, scores nothing and
                        // resets the drop reference.
                        parkouristAction = ParkouristAction.ROLLING;
                        canvasParkourist.getSprite().changeAnimation("short_rolling");                        
                        prevHeight = currentHeight;
                    } else if (prevHeight - currentHeight > HEIGHT_ROLLING) {
                    	// Check combos
                    	comboScore += parkouristAction.score;
                    	if (comboCount > 0) {
                    		comboScore *= 2;
                    	}
                    	score += comboScore;
                    	comboTime = false;
                    	showTagTrick(parkouristAction);
                    	comboCount = 0;
                    	comboScore = 0;
                    	comboQueue.clear();
                        // false forces the roll even though the runner is not in the running
                        // state.
                        roll(false);
                        // Sounds
    	            	if (GameCharacter.NATASHA.equals(character)) {
    	            		playSound(15, 0);
    	            	} else {
    	            		playSound(14, 0);
    	            	}
                        prevHeight = currentHeight;
                    } else {
                        if (!parkouristAction.equals(ParkouristAction.RUNNING)) {
                        	// Combo check
                        	comboScore += parkouristAction.score;
                        	// The landing trick's score joins the combo. The state is set to
                        	// RUNNING before the queue is polled, because each trick method only
                        	// starts from RUNNING.
                        	ParkouristAction prevAction = parkouristAction;
                        	parkouristAction = ParkouristAction.RUNNING;
                            canvasParkourist.getSprite().changeAnimation("running");
                        	// An empty queue banks the combo; for example a trick worth 50
                        	// followed by a queued one worth 60 banks (50 + 60) × 2 = 220.
                        	ParkouristAction action = comboQueue.poll();
                        	if (action == null) {
                        		if (comboCount > 0) {
                            		comboScore *= 2;
                            	}
                            	score += comboScore;
                            	comboTime = false;
                            	showTagTrick(prevAction);
                            	comboCount = 0;
                            	comboScore = 0;
                        	} else {
                        		// A queued trick launches from the roof, so its arc starts at
                        		// currentHeight.
                        		canvasParkourist.y = currentHeight;
                        		if (action.equals(ParkouristAction.WEBSTER_FLIP)) {
                        			websterFlip();
                        			comboCount++;
                        		} else if (action.equals(ParkouristAction.FRONT_FLIP)) {
                        			frontFlip();
                        			comboCount++;
                        		} else if (action.equals(ParkouristAction.BACK_FLIP)) {
                        			backFlip();
                        			comboCount++;
                        		} else if (action.equals(ParkouristAction.SIDE_FLIP)) {
                        			sideFlip();
                        			comboCount++;
                        		} else if (action.equals(ParkouristAction.BUTTERFLY_TWIST)) {
                        			butterflyTwist();
                        			comboCount++;
                        		} else if (action.equals(ParkouristAction.DOUBLE_LEG)) {
                        			doubleLeg();
                        			comboCount++;
                        		}
                        	}
                        }
                    }
                    
                    // Snaps the runner onto the roof on every landing path, including after a
                    // chained trick has launched.
                    canvasParkourist.y = currentHeight;
                }
            }
        }
    }
    
    /**
     * Drifts each -10 tag left with the scroll and upward by 2 dip per frame. Tags past the left
     * edge or the top are removed by the same packed-swap used for obstacles.
     */
    public void updateScoresHit() {
    	for (int i=0; i < scoresHitIndex; i++) {
    		scoresHit[i].x -= speed * fpsFactor;
    		scoresHit[i].y += Tools.dipToPixel(2) * fpsFactor;
    		//
    		if (scoresHit[i].x < -(scoresHit[i].getWidth()) || scoresHit[i].y > surfaceHeight) {
        		if (i == scoresHitIndex - 1) {
        			scoresHit[scoresHitIndex - 1] = null;
        		} else {
        			scoresHit[i] = scoresHit[scoresHitIndex - 1];
        			scoresHit[scoresHitIndex - 1] = null;
        		}
        		scoresHitIndex--;
        		//
        	}
    	}
    }
    
    /**
     * Stream id of the looping step sound; soundSteps records whether the loop exists in the
     * current pool.
     */
    private int stepStreamId;
    private boolean soundSteps = false;
    
    /**
     * Keeps music and footsteps in line with settings and motion, outside the frame test.
     */
    public void updateSounds() {
    	if (!fpsTest) {
	    	// Recreates the looping track whenever music is allowed but no player exists.
	    	if (musicOn && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
	    			&& musicPlayer == null) {
	    		musicPlayer = MediaPlayer.create(mContext, R.raw.gameplay_track);
	            musicPlayer.setVolume(MUSIC_VOL, MUSIC_VOL);
	            musicPlayer.setLooping(true);
	            musicPlayer.start();
	    	}
	    	
	        if (effectsOn && gameState == GameState.PLAYING) {
	            // The first playing frame starts the step loop forever (loop -1) at 20% of the
	            // relative stream volume.
	            if (!soundSteps) {
	                float streamVolumeCurrent = audioManager
	                        .getStreamVolume(AudioManager.STREAM_MUSIC);
	                float streamVolumeMax = audioManager
	                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	                float volume = streamVolumeCurrent / streamVolumeMax * 0.2f;    	          
	    			stepStreamId = soundPool.play(soundPoolMap.get(22).intValue(), volume, volume,
	                        1, -1, 1f);                        
	                soundSteps = true;
	            } else {
	                // The step rate follows speed, with fpsFactor divided out; for example speed 5
	                // at factor 1 gives a rate of 1.2.
	                soundPool.setRate(stepStreamId, (this.speed * 0.24f) / fpsFactor);
	                // Steps are audible only while running; jumps and rolls pause the loop.
	                if (parkouristAction != ParkouristAction.RUNNING) {
	                	soundPool.pause(stepStreamId);
	                } else {
	                	soundPool.resume(stepStreamId);
	                }
	            }
	        }
    	}
    }
    
    //
    // ****************** CONTROLS *******************
    //
    public void roll(boolean userAction) {
    	//
        if ((userAction && ParkouristAction.RUNNING.equals(parkouristAction)) || !userAction) {
            //
        	parkouristAction = ParkouristAction.ROLLING;
        	// A roll requested by the player only starts from running; a forced roll (userAction
        	// false) starts from any state.
        	canvasParkourist.getSprite().changeAnimation("rolling");
        	//
        }
    }

    /**
     * Only running or rolling can turn into a fall; the arc starts at the current y with a small
     * downward velocity of -5.
     */
    public void fall() {
        if (ParkouristAction.RUNNING.equals(parkouristAction) || ParkouristAction.ROLLING.equals(parkouristAction)) {
        	parkouristAction = ParkouristAction.FALLING;
            time = 0.0f;
            jumpVelocity = -5;
            initY = canvasParkourist.y;
        }
    }

    /**
     * force becomes the launch velocity; above 40 the high-jump animation is used instead.
     */
    public void jump(float force) {
        if (ParkouristAction.RUNNING.equals(parkouristAction)) {
        	if (force > 40) {
        		canvasParkourist.getSprite().changeAnimation("high_jumping");
        	} else {
        		canvasParkourist.getSprite().changeAnimation("jumping");
        	}
        	parkouristAction = ParkouristAction.JUMPING;
            time = 0.0f;
            jumpVelocity = force;
            initY = canvasParkourist.y;
        }
    }

    /**
     * Fixed launch of 30; its landing is handled as a short roll in updateParkourist.
     */
    public void frontJump() {
        if (ParkouristAction.RUNNING.equals(parkouristAction)) {
            canvasParkourist.getSprite().changeAnimation("front_jumping");
            parkouristAction = ParkouristAction.FRONT_JUMPING;
            time = 0.0f;
            jumpVelocity = 30;
            initY = canvasParkourist.y;
        }
    }
    
    /**
     * Like each flip below: from running it launches with its own velocity and opens the combo
     * window. While that window is open and the runner is airborne, the tap is queued for the next
     * landing instead.
     */
    public void websterFlip() {
    	if (ParkouristAction.RUNNING.equals(parkouristAction)) {        	
            canvasParkourist.getSprite().changeAnimation("webster_flip");
            parkouristAction = ParkouristAction.WEBSTER_FLIP;
            time = 0.0f;
            jumpVelocity = 40;
            initY = canvasParkourist.y;
            comboTime = true;
        } else if (comboTime) {
        	comboQueue.add(ParkouristAction.WEBSTER_FLIP);
        }
    }

    public void frontFlip() {
        if (ParkouristAction.RUNNING.equals(parkouristAction)) {
            // The front flip uses the rolling animation with a flip launch of 40.
            canvasParkourist.getSprite().changeAnimation("rolling");
            parkouristAction = ParkouristAction.FRONT_FLIP;
            time = 0.0f;
            jumpVelocity = 40;
            initY = canvasParkourist.y;
            comboTime = true;
        } else if (comboTime) {
        	comboQueue.add(ParkouristAction.FRONT_FLIP);
        }
    }

	public void backFlip() {
		if (ParkouristAction.RUNNING.equals(parkouristAction)) {
			canvasParkourist.getSprite().changeAnimation("back_flip");
			parkouristAction = ParkouristAction.BACK_FLIP;
			time = 0.0f;
			jumpVelocity = 40;
			initY = canvasParkourist.y;
			comboTime = true;
		} else if (comboTime) {
			comboQueue.add(ParkouristAction.BACK_FLIP);
        }
	}

	public void sideFlip() {
		if (ParkouristAction.RUNNING.equals(parkouristAction)) {
			canvasParkourist.getSprite().changeAnimation("side_flip");
			parkouristAction = ParkouristAction.SIDE_FLIP;
			time = 0.0f;
			jumpVelocity = 30;
			initY = canvasParkourist.y;
			comboTime = true;
		} else if (comboTime) {
			comboQueue.add(ParkouristAction.SIDE_FLIP);
		}
	}

	/**
	 * Vaults only when the nearest obstacle ahead is unhit trash or a drum within 100 dip. It
	 * opens the combo window but is never queued itself.
	 */
	public void monkeyVault() {
		if (ParkouristAction.RUNNING.equals(parkouristAction)) {
			AnnoyingObject annoyingObj = getNextAnnoyingThing();
			if (annoyingObj != null && !annoyingObj.hit
					&& (annoyingObj.type == AnnoyingObjectType.TRASH || annoyingObj.type == AnnoyingObjectType.DRUM)
					&& annoyingObj.canvas.x - canvasParkourist.x <= Tools.dipToPixel(100)) {
				canvasParkourist.getSprite().changeAnimation("monkey_vault");
				parkouristAction = ParkouristAction.MONKEY_VAULT;
				time = 0.0f;
				jumpVelocity = 20;
				initY = canvasParkourist.y;
				comboTime = true;
			}
		}
	}

	public void butterflyTwist() {
		if (ParkouristAction.RUNNING.equals(parkouristAction)) {
			canvasParkourist.getSprite().changeAnimation("butterfly_twist");
			parkouristAction = ParkouristAction.BUTTERFLY_TWIST;
			time = 0.0f;
			jumpVelocity = 40;
			initY = canvasParkourist.y;
			comboTime = true;
		} else if (comboTime) {
			comboQueue.add(ParkouristAction.BUTTERFLY_TWIST);
		}
	}

	public void doubleLeg() {
		if (ParkouristAction.RUNNING.equals(parkouristAction)) {
			canvasParkourist.getSprite().changeAnimation("double_leg");
			parkouristAction = ParkouristAction.DOUBLE_LEG;
			time = 0.0f;
			jumpVelocity = 36;
			initY = canvasParkourist.y;
			comboTime = true;
		} else if (comboTime) {
			comboQueue.add(ParkouristAction.DOUBLE_LEG);
		}
	}
	//
	public void pauseGame() {
		// The state change freezes updatePhysics; step sound, music and the sprite animation are
		// paused to match.
		gameState = GameState.PAUSED;
		if (musicOn) {
			pauseMusic();
        }
		if (effectsOn) {
			soundPool.pause(stepStreamId);
		}
		// The runner canvas is null between releaseGraphics and initCanvas, so its sprite is
		// paused only when it exists.
		if (canvasParkourist != null) {
			canvasParkourist.getSprite().setPause(true);
		}
	}
	
	/**
	 * Mirrors pauseGame: the state goes back to PLAYING, and music, the step loop and the sprite
	 * animation resume if present.
	 */
	public void resumeGame() {
		gameState = GameState.PLAYING;
		if (musicOn) {
			resumeMusic();
		}
		if (effectsOn) {
			soundPool.resume(stepStreamId);
		}
		if (canvasParkourist != null) {
			canvasParkourist.getSprite().setPause(false);
		}
	}
	
	/**
	 * Queues a tag for the finished trick and, when an animation exists for the combo total, a
	 * points tag. It reads comboCount and comboScore, so callers must run it before resetting
	 * them.
	 */
	private void showTagTrick(ParkouristAction action) {
		if (action.equals(ParkouristAction.WEBSTER_FLIP)
      	  || action.equals(ParkouristAction.FRONT_FLIP)
      	  || action.equals(ParkouristAction.BACK_FLIP)
      	  || action.equals(ParkouristAction.SIDE_FLIP)
      	  || action.equals(ParkouristAction.MONKEY_VAULT)
      	  || action.equals(ParkouristAction.BUTTERFLY_TWIST)
      	  || action.equals(ParkouristAction.DOUBLE_LEG)) {
			// A single trick's tag animation is named after its action in lower case.
			String sAction = action.toString().toLowerCase();
			String sScore = String.valueOf(comboScore);
			if (comboCount > 0) {
				sAction = "combo";
	            // Chains worth over 360 get the super combo tag and a random cheer: values 51 to
	            // 99 pick one clip and 0 to 50 the other.
	            if (comboScore > 360) {
	            	sAction = "super_combo";
	            	// Sound - YES!
	            	int random = rnd.nextInt(100);
	            	if (GameCharacter.NATASHA.equals(character)) {
	            		if (random > 50) {
	            			playSound(24, 0);
		            	} else {
		            		playSound(26, 0);
		            	}
	            	} else {
		            	if (random > 50) {
		            		playSound(23, 0);
		            	} else {
		            		playSound(25, 0);
		            	}
	            	}
	            }
			}
			// Tags start at a fifth of full size just above the runner; drawTagTricks grows and
			// lifts them.
			tagTricks[tagTricksIndex] = canvasTagTricks.clone();
			tagTricks[tagTricksIndex].getSprite().changeAnimation(sAction);
			tagTricks[tagTricksIndex].y = canvasParkourist.y + canvasParkourist.getHeight() + Tools.dipToPixel(8);
			tagTricks[tagTricksIndex].xScale = 0.2f;
			tagTricks[tagTricksIndex].yScale = 0.2f;
			tagTricksIndex++;
			//
			if (canvasTagPoints.getSprite().hasAnimation(sScore)) {
				// A points tag is shown only for totals that have a matching animation in the
				// points sheet.
				tagTricks[tagTricksIndex] = canvasTagPoints.clone();
				tagTricks[tagTricksIndex].getSprite().changeAnimation(sScore);
				tagTricks[tagTricksIndex].y = canvasParkourist.y + canvasParkourist.getHeight() - Tools.dipToPixel(10);
				tagTricks[tagTricksIndex].xScale = 0.2f;
				tagTricks[tagTricksIndex].yScale = 0.2f;
				tagTricksIndex++;
			}
        }
	}
	
	// Canvas Draws	
	protected void drawPauseState() {
		// The dark overlay covers every state except PLAYING; the text is drawn only when paused.
		if (gameState != GameState.PLAYING) {
			canvasAlpha.draw(gl);
		}
		if (gameState == GameState.PAUSED) {	        
	        this.mLabels.beginDrawing(gl, surfaceWidth, surfaceHeight);
	        // Both labels are centred horizontally, the pause title above the middle and the
	        // resume hint below it.
	        float pauseLabelX = surfaceWidth / 2 - mLabels.getWidth(pauseLabel) / 2.0f - 1.0f;
	        float resumeLabelX = surfaceWidth / 2 - mLabels.getWidth(resumeLabel) / 2.0f - 1.0f;
	        this.mLabels.draw(gl, pauseLabelX, surfaceHeight / 2 + 10, pauseLabel);
	        this.mLabels.draw(gl, resumeLabelX, surfaceHeight / 2 - 20, resumeLabel);
	        this.mLabels.endDrawing(gl);
		}
	}
	
	/**
	 * Draws only the live -10 tags, which updateScoresHit keeps packed.
	 */
	protected void drawScoresHit() {
		for (int i=0; i < scoresHitIndex; i++) {
			scoresHit[i].draw(gl);
		}
	}
	
	/**
	 * Draws and ages tags during drawing: scale grows 0.05 per frame to 1, so a tag starting at
	 * 0.2 reaches full size after 16 frames at factor 1. Each tag stays centred over the runner
	 * and rises until it leaves the top by 50 dip.
	 */
	protected void drawTagTricks() {
		for (int i=0; i < tagTricksIndex; i++) {
			if (tagTricks[i] != null) {
				if (tagTricks[i].xScale >= 1) {
					tagTricks[i].xScale = 1.0f;
					tagTricks[i].yScale = 1.0f;
				} else {
					tagTricks[i].xScale += 0.05f * fpsFactor;
					tagTricks[i].yScale += 0.05f * fpsFactor;
				}
				tagTricks[i].x = canvasParkourist.x + canvasParkourist.getWidth() / 2.0f - tagTricks[i].getWidth() / 2.0f;
		        tagTricks[i].y += Tools.dipToPixel(2) * fpsFactor;
				tagTricks[i].draw(gl);
				//
				if (tagTricks[i].x < -tagTricks[i].getWidth() || tagTricks[i].y > surfaceHeight + Tools.dipToPixel(50)) {
	        		if (i == tagTricksIndex - 1) {
	        			tagTricks[tagTricksIndex-1] = null;
	        		} else {
	        			tagTricks[i] = tagTricks[tagTricksIndex-1];
	        			tagTricks[tagTricksIndex-1] = null;
	        		}
	        		tagTricksIndex--;
	        		//
	        	}
			}
		}
	}
	
	protected void drawScore() {
		// The score is right-aligned 20 dip from the right edge and 30 dip below the top.
		float distx = surfaceWidth - mScoreSprite.width() - Tools.dipToPixel(20);
		float disty = surfaceHeight - Tools.dipToPixel(30);
		mScoreSprite.draw(gl, distx, disty, surfaceWidth, surfaceHeight);
	}
	
	protected void hideWarningArrow() {
		this.canvasWarningArrows.show = false;
	}
	
	/**
	 * type must name an animation in the warning arrows sheet, such as the initial "down".
	 */
	protected void showWarningArrow(String type) {
		this.canvasWarningArrows.getSprite().changeAnimation(type);
		this.canvasWarningArrows.show = true;
	}
	
	/**
	 * The arrows are re-centred on every draw, so surface size changes take effect at once.
	 */
	protected void drawWarningArrows() {
		canvasWarningArrows.x = surfaceWidth / 2 - canvasWarningArrows.getWidth() / 2.0f;
		canvasWarningArrows.y = surfaceHeight - Tools.dipToPixel(90);
		canvasWarningArrows.draw(gl);
	}
	
	/**
	 * Frees the effect pool and the music player; errors are swallowed so a release can always
	 * continue.
	 */
	public void releaseSounds() {
		try {
			if (soundPool != null) {
				// The step loop is paused before the pool is released, and starts again in the
				// next pool.
				soundPool.pause(stepStreamId);
				soundPool.release();
				// Cleared so updateSounds starts a new step loop in the new pool.
				soundSteps = false;
			}
			// The player is nulled, which lets updateSounds create a new one.
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.release();
				musicPlayer = null;
			}
		} catch (Exception e) {
		}
	}
	
	///
	/// Getters & Setters
	///
	public View getView() { return view; }
	/**
	 * The view is the target of haptic feedback on hits, so it must be set before play starts.
	 */
	public void setView(View view) { this.view = view; }
	public boolean isMusicOn() { return musicOn; }
	public void setMusicOn(boolean musicOn) { this.musicOn = musicOn; }
	public boolean isEffectsOn() { return effectsOn; }
	public void setEffectsOn(boolean effectsOn) { this.effectsOn = effectsOn; }	
	public Level getDifficulty() { return difficulty; }
	public void setDifficulty(Level difficulty) { this.difficulty = difficulty; }	
	/**
	 * Must be set before the surface is created, because initCanvas reads the character's sprite
	 * resources.
	 */
	public void setGameCharacter(GameCharacter character) { this.character = character; }
	
	/**
	 * Drops every canvas and tag array, so the next initCanvas and initLevel build fresh ones for
	 * the new GL context.
	 */
	public void releaseGraphics() {
    	this.canvasAlpha = null;
    	this.canvasParkourist = null;
    	this.canvasClouds = null;
    	this.canvasSun = null;
    	this.canvasMoon = null;
    	this.canvasTagTricks = null;
    	this.canvasTagPoints = null;
    	this.canvasScoreHit = null;
    	this.canvasWarningArrows = null;
    	this.tagTricks = null;
    	this.scoresHit = null;
    	this.canvasBox = null;
    	this.canvasTrash = null;
    	this.canvasCat = null;
    	this.canvasAirplane = null;
    	this.canvasDrum = null;
    }
	
	/**
	 * A missing player, or one in a state that rejects the call, ends in the empty catch.
	 */
	public void pauseMusic() {
		try {
			musicPlayer.pause();
		} catch (Exception e) {
		}
	}
	
	public void resumeMusic() {
		try {
			musicPlayer.start();
		} catch (Exception e) {
		}
	}
	
	public boolean isLevelLocked() { return isLevelLocked; }
	public void setLevelLocked(boolean isLevelLocked) { this.isLevelLocked = isLevelLocked; }
	
	/**
	 * Measures in blocks of ten frames: fps is 10000 divided by the block's milliseconds, so 200
	 * ms gives 50. The first 50 readings are summed, and the 51st reading sets the average and
	 * fpsFactor only once.
	 */
	protected void calcFPS() {
		if (fpsTest) {
			final long now = System.currentTimeMillis();
	        if (lastFrameDraw != 0) {
	            final int time = (int) (now - lastFrameDraw);
	            frameSampleTime += time;
	            frameSamplesCollected++;
	            if (frameSamplesCollected == 10) {
	                fps = 10000 / frameSampleTime;
	                frameSampleTime = 0;
	                frameSamplesCollected = 0;
	                if (fpsSumCounter < 50) {
	                	fpsSum += fps;
	                	fpsSumCounter++;
	                } else if (avgFps == -1) {
	                	avgFps = fpsSum / fpsSumCounter;
	                	// For example a 40 fps average gives 60/40 = 1.5.
	                	fpsFactor = IDEAL_FPS / (float) avgFps;
	                	Log.i("AVG FPS", avgFps + "");
	                	Log.i("FPS FACTOR", fpsFactor + "");
	                	calcFPSCompleted();
	                }
	            }
	        }
	        lastFrameDraw = now;
		}
	}

	/**
	 * Saves the average, leaves test mode and resets the level so speed uses the new factor, then
	 * reveals the game.
	 */
	private void calcFPSCompleted() {
		mActivity.saveAvgFPS();
		fpsTest = false;
		initLevel();
		mActivity.updateLoadingScreen();
		finishLoading = true;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}
