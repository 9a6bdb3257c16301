/*
 * Draws and runs the level-selection menu as one custom View: a background with drifting clouds, a
 * billboard showing the selected level, arrows to change level, round buttons, and a traceur
 * sprite that runs and flips across the screen. loadBitmaps must run after setActivity and before
 * the first draw, because onDraw reads the bitmaps and switchLevel reads the activity's resources.
 * Each onDraw paints the frame, advances the clouds and sprite, and calls invalidate, so the view
 * redraws continuously. Touches set pressed flags on down and act on release: they switch level,
 * open the character or graphics dialog, or start the game or tricks activity. Both dialogs write
 * their choices to the injected SharedPreferences.
 */
package com.lordalin.parkour.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.lordalin.parkour.activitieses.LevelActivity;
import com.lordalin.parkour.activitieses.ParkourActivity;
import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.activitieses.TrickActivity;
import com.lordalin.parkour.adapters.CharacterImageAdapter;
import com.lordalin.parkour.enums.GameCharacter;
import com.lordalin.parkour.enums.Level;
import com.lordalin.parkour.enums.ParkouristAction;
import com.lordalin.parkour.model.LevelConfig;
import com.lordalin.parkour.sprite.SpriteTile;
import com.lordalin.parkour.utils.Tools;

import java.util.Random;

public class LevelView extends View
{

	// PHYSICS
	private static final float JUMP_SPEED = 35f;
	/**
	 * Jump clock for the current flip; jump adds 0.2 to it each frame and the flip branch resets
	 * it to 0.
	 */
	private float time = 0f;
	private static final float GRAVITY = -9.81f;
	/**
	 * Milliseconds the sprite waits offscreen before its first run after construction;
	 * setDelayTime adds a random 0–6999 to it for later runs.
	 */
	private static final int BASE_DELAY = 3000;
	/**
	 * Current wait in milliseconds between runs, compared against the time since traceurTime.
	 */
	private long delay = BASE_DELAY;

	// BACKGROUND
	private Bitmap bckgBitmap;
	private Bitmap cloudsBitmap;
	private Bitmap cloudsTwoBitmap;

	// LEVEL BILLBOARD
	private Bitmap billboardBitmap;
	private Bitmap arrowLeftBitmap;
	private Bitmap arrowSelLeftBitmap;
	private Bitmap arrowRightBitmap;
	private Bitmap arrowSelRightBitmap;
	private Bitmap lockBitmap;
	private Bitmap openLockBitmap;
	private Bitmap buttonDisabledBitmap;
	private RectF prevLevelRect;
	private RectF nextLevelRect;
	/**
	 * Top-left of the billboard, set in loadBitmaps; the level image, title, lock and unblock text
	 * are all drawn at offsets from these.
	 */
	private int billboardX;
	private int billboardY;

	// BUTTONS
	private Bitmap buttonBitmap;
	private Bitmap buttonClickedBitmap;
	private Bitmap buttonRoundBitmap;
	private Bitmap buttonRoundClickedBitmap;	
	private Bitmap helpIconBitmap;
	private Bitmap trickIconBitmap;
	private Bitmap charIconBitmap;
	private Bitmap graphicsIconBitmap;
	private RectF buttonStartRect;
	private RectF buttonGraphicsRect;
	private RectF buttonInstrRect;
	private RectF buttonCharsRect;
	private RectF buttonTricksRect;
	
	// BITMAPS
	private Bitmap levelBitmap;
	private Bitmap levelStreetBmp;
	private Bitmap levelCityBmp;
	private Bitmap levelConstructionBmp;
	private Bitmap levelHarbourBmp;
	private Bitmap levelPsychodreamBmp;
	private Bitmap charBitmap1;
	private Bitmap charBitmap2;
	
	// SPRITES
	private SpriteTile charSprite;
	
	// levels
	private String levelTitle;
	/**
	 * Index into Level.values(); the touch handler clamps it to 0..length-1, but
	 * setSelectedLevelIndex stores its argument unchecked.
	 */
	private int selectedLevelIndex;
	/**
	 * Highest unlocked level index; any selected index above it marks the level as blocked.
	 */
	private int achievedLevelIndex;
	/**
	 * Character passed to the game on start and changed by the character dialog.
	 */
	private GameCharacter selectedCharacter;
	/**
	 * Character whose sprite bitmaps loadBitmaps decodes; set only through setCharacter, so
	 * picking another character in the dialog does not change the menu sprite.
	 */
	private GameCharacter character;
	/**
	 * Choice pending in the graphics dialog, kept in a field so the single-choice listener and the
	 * OK listener share it.
	 */
	private int selectedItem;

	// modifiers
	private boolean clickedPlay;
	private boolean clickedGraphics;
	private boolean clickedInstr;
	private boolean clickedChars;
	private boolean clickedTricks;
	private boolean clickedArrowLeft;
	private boolean clickedArrowRight;
	/**
	 * True until the first drawButtons call, which shifts some button rectangles once the view
	 * width is known.
	 */
	private boolean fDrawTime = true;

	// text
	private String btnStartText;

	private SharedPreferences prefs;

	// Paints for text
	private Paint paintOpaqueLayer;
	private Paint paintMenuText;
	private Paint levelDescPaint;
	/**
	 * Decides the faded level image, lock text, disabled start button and whether start works; it
	 * is recomputed only when a touch is released.
	 */
	private boolean isLevelBlocked;
	private LevelActivity activity;

	// ANIM
	private float cloudsX;
	private float cloudsTwoX;
	/**
	 * Resting Y for the sprite; jump measures height up from it and clamps landings to it.
	 */
	private float traceurFloor;

	// ACTIONS LOGIC
	private long traceurTime;
	/**
	 * Null while the sprite waits offscreen; RUNNING or WEBSTER_FLIP while it crosses the screen.
	 */
	private ParkouristAction currentAction = null;
	/**
	 * Number of flips allowed in the current run, 0 to 2; iCombo counts those already done.
	 */
	private int maxCombos;
	private int iCombo;

	/**
	 * Sets up focus, button rectangles, paints and cloud start positions; bitmaps are loaded later
	 * by loadBitmaps.
	 */
	public LevelView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs); // callback to superclass
		requestFocus();
		setFocusableInTouchMode(true);

		this.btnStartText = getResources().getString(R.string.start);

		// Button rectangles are laid out for a 480-wide design through Tools.dipFloatToPixel;
		// drawButtons later shifts the centre and right-hand ones to the real width.
		buttonStartRect = new RectF(Tools.dipFloatToPixel(150f), Tools.dipFloatToPixel(255f), Tools.dipFloatToPixel(341f),
		        Tools.dipFloatToPixel(305f));
		buttonCharsRect = new RectF(Tools.dipFloatToPixel(15f), Tools.dipFloatToPixel(185f), Tools.dipFloatToPixel(70f),
		        Tools.dipFloatToPixel(240f));
		buttonGraphicsRect = new RectF(Tools.dipFloatToPixel(15f), Tools.dipFloatToPixel(255f), Tools.dipFloatToPixel(70f),
		        Tools.dipFloatToPixel(310f));
		buttonTricksRect = new RectF(Tools.dipFloatToPixel(410f), Tools.dipFloatToPixel(185f), Tools.dipFloatToPixel(465f),
		        Tools.dipFloatToPixel(240f));
		buttonInstrRect = new RectF(Tools.dipFloatToPixel(410f), Tools.dipFloatToPixel(255f), Tools.dipFloatToPixel(465f),
		        Tools.dipFloatToPixel(310f));

		clickedPlay = false;

		paintOpaqueLayer = new Paint();
		this.paintOpaqueLayer.setColor(Color.BLACK);
		// Alpha 50 of 255 makes bitmaps drawn with this paint faint, which is how a blocked level
		// image is shown.
		this.paintOpaqueLayer.setAlpha(50);

		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/streetsoul.ttf");
		paintMenuText = new Paint();
		paintMenuText.setAntiAlias(true);
		paintMenuText.setTypeface(typeface);
		paintMenuText.setColor(Color.BLACK);
		paintMenuText.setShadowLayer(1, 0, 2, Color.WHITE);
		paintMenuText.setTextAlign(Paint.Align.CENTER);
		paintMenuText.setTextSize(Tools.dipToPixel(32f));

		this.levelDescPaint = new Paint();
		this.levelDescPaint.setColor(Color.BLACK);
		this.levelDescPaint.setTextSize(Tools.dipToPixel(15f));
		this.levelDescPaint.setAntiAlias(true);

		isLevelBlocked = false;

		// animations
		cloudsX = Tools.dipToPixel(100f);
		cloudsTwoX = Tools.dipToPixel(300f);
		// Starts the first wait, so the sprite first runs about BASE_DELAY ms after construction.
		traceurTime = System.currentTimeMillis();

	}

	/**
	 * Loads the bitmaps that are missing or recycled and sets up the sprite and billboard layout
	 */
	public void loadBitmaps()
	{
		/* Background */
		if (bckgBitmap == null || bckgBitmap.isRecycled()) bckgBitmap = BitmapFactory
		        .decodeResource(getResources(), R.drawable.menu_level_bckg);
		if (billboardBitmap == null || billboardBitmap.isRecycled()) billboardBitmap = BitmapFactory
		        .decodeResource(getResources(), R.drawable.menu_billboard);

		/* Arrows */
		if (this.arrowLeftBitmap == null || arrowLeftBitmap.isRecycled()) this.arrowLeftBitmap = BitmapFactory
		        .decodeResource(getResources(), R.drawable.menu_arrow_left);
		if (this.arrowSelLeftBitmap == null || arrowSelLeftBitmap.isRecycled())
		{
			this.arrowSelLeftBitmap = BitmapFactory.decodeResource(getResources(),
			        R.drawable.menu_arrow_sel_left);
		}
		if (this.arrowRightBitmap == null || arrowRightBitmap.isRecycled())
		{
			this.arrowRightBitmap = BitmapFactory.decodeResource(getResources(),
			        R.drawable.menu_arrow_right);
		}
		if (this.arrowSelRightBitmap == null || arrowSelRightBitmap.isRecycled())
		{
			this.arrowSelRightBitmap = BitmapFactory.decodeResource(getResources(),
			        R.drawable.menu_arrow_sel_right);
		}

		/* Buttons */
		if (this.buttonBitmap == null || buttonBitmap.isRecycled()) this.buttonBitmap = BitmapFactory
		        .decodeResource(this.getResources(), R.drawable.menu_button);
		if (buttonDisabledBitmap == null || buttonDisabledBitmap.isRecycled())
		{
			buttonDisabledBitmap = BitmapFactory.decodeResource(getResources(),
			        R.drawable.menu_button_disabled);
		}
		if (this.buttonRoundBitmap == null || buttonRoundBitmap.isRecycled())
			buttonRoundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_button_round);
		if (this.buttonRoundClickedBitmap == null || buttonRoundClickedBitmap.isRecycled())
		{
			this.buttonRoundClickedBitmap = BitmapFactory.decodeResource(getResources(),
			        R.drawable.menu_button_round_clicked);
		}
		if (this.buttonClickedBitmap == null || this.buttonClickedBitmap.isRecycled())
		{
			this.buttonClickedBitmap = BitmapFactory.decodeResource(this.getResources(),
			        R.drawable.menu_button_clicked);
		}

		/* Level maps */
		if (levelStreetBmp == null || levelStreetBmp.isRecycled())
		{
			levelStreetBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.level_street);
		}
		if (levelCityBmp == null || levelCityBmp.isRecycled())
		{
			levelCityBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.level_city);
		}
		if (levelConstructionBmp == null || levelConstructionBmp.isRecycled())
		{
			levelConstructionBmp = BitmapFactory.decodeResource(this.getResources(),
			        R.drawable.level_construction);
		}
		if (levelHarbourBmp == null || levelHarbourBmp.isRecycled())
		{
			levelHarbourBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.level_harbour);
		}
		if (levelPsychodreamBmp == null || levelPsychodreamBmp.isRecycled())
		{
			levelPsychodreamBmp = BitmapFactory.decodeResource(this.getResources(),
			        R.drawable.level_psychodream);
		}

		/* Animations */
		if (this.cloudsBitmap == null || cloudsBitmap.isRecycled()) this.cloudsBitmap = BitmapFactory
		        .decodeResource(getResources(), R.drawable.clouds_day_one);

		if (this.cloudsTwoBitmap == null || cloudsTwoBitmap.isRecycled()) this.cloudsTwoBitmap = BitmapFactory
		        .decodeResource(getResources(), R.drawable.clouds_day_two);

		/* Icons */
		if (this.trickIconBitmap == null || trickIconBitmap.isRecycled()) this.trickIconBitmap = BitmapFactory
		        .decodeResource(getResources(), R.drawable.trick_icon_small);
		if (this.charIconBitmap == null || charIconBitmap.isRecycled()) this.charIconBitmap = BitmapFactory
		        .decodeResource(getResources(), R.drawable.character_icon);
		if (this.helpIconBitmap == null || helpIconBitmap.isRecycled()) this.helpIconBitmap = BitmapFactory
		        .decodeResource(getResources(), R.drawable.help_icon_small);
		if (this.graphicsIconBitmap == null || graphicsIconBitmap.isRecycled())
		{
			this.graphicsIconBitmap = BitmapFactory.decodeResource(getResources(),
			        R.drawable.display_icon);
		}

		if (this.lockBitmap == null || lockBitmap.isRecycled()) this.lockBitmap = BitmapFactory
		        .decodeResource(getResources(), R.drawable.lock);
		if (this.openLockBitmap == null || openLockBitmap.isRecycled()) this.openLockBitmap = BitmapFactory
		        .decodeResource(getResources(), R.drawable.open_lock);

		// Runs after the level bitmaps are decoded, so levelBitmap points at a live bitmap for the
		// selected level; it needs the activity to be set.
		switchLevel();

		// Character bitmaps are decoded only when missing or recycled, so changing the character
		// needs recycleSprite first or the old images stay.
		if (this.charBitmap1 == null || this.charBitmap1.isRecycled())
		{
			int rId = Tools.getIdFromCharacter(this.character, 1);
			this.charBitmap1 = BitmapFactory.decodeResource(getResources(), rId);
		}
		if (this.charBitmap2 == null || this.charBitmap2.isRecycled())
		{
			int rId = Tools.getIdFromCharacter(this.character, 2);
			this.charBitmap2 = BitmapFactory.decodeResource(getResources(), rId);
		}

		// The sprite is rebuilt on every call and starts offscreen to the left, 85 units left of x
		// = 0, standing just above the character button.
		charSprite = new SpriteTile(R.xml.traceur, this.getContext(), charBitmap1, charBitmap2);
		traceurFloor = buttonCharsRect.top - Tools.dipToPixel(4f);
		charSprite.setXpos(Tools.dipToPixel(-85f));
		charSprite.setYpos(traceurFloor);

		// Centres the billboard horizontally on Tools.sWidth, not on getWidth, which is still
		// unknown before layout.
		this.billboardX = Tools.sWidth / 2 - this.billboardBitmap.getWidth() / 2;
		this.billboardY = Tools.dipToPixel(10f);
		// Left-arrow hit box sits 5 units left of the billboard at height 70 and is as large as
		// the arrow bitmap; the right one mirrors it past the billboard's right edge.
		this.prevLevelRect = new RectF((this.billboardX - this.arrowLeftBitmap.getWidth())
		        - Tools.dipToPixel(5f), Tools.dipToPixel(70f), billboardX - Tools.dipToPixel(5f),
		        Tools.dipToPixel(70f) + arrowLeftBitmap.getHeight());
		this.nextLevelRect = new RectF((this.billboardX + this.billboardBitmap.getWidth())
		        + Tools.dipToPixel(5f), Tools.dipToPixel(70f), (this.billboardX + this.billboardBitmap
		        .getWidth()) + Tools.dipToPixel(5f) + this.arrowRightBitmap.getWidth(),
		        Tools.dipToPixel(70f) + arrowRightBitmap.getHeight());
	}

	/**
	 * Recycles the menu bitmaps
	 */
	public void recycleBitmaps()
	{
		// Every bitmap released here must be reloaded by loadBitmaps before onDraw runs again; the
		// two character bitmaps are released separately by recycleSprite.
		this.bckgBitmap.recycle();
		this.billboardBitmap.recycle();
		// levelBitmap points at one of the five level bitmaps below, so that same bitmap is
		// recycled twice.
		this.levelBitmap.recycle();
		this.buttonBitmap.recycle();
		this.buttonDisabledBitmap.recycle();
		this.buttonRoundBitmap.recycle();
		this.buttonClickedBitmap.recycle();
		this.buttonRoundClickedBitmap.recycle();
		this.levelStreetBmp.recycle();
		this.levelCityBmp.recycle();
		this.levelConstructionBmp.recycle();
		this.levelHarbourBmp.recycle();
		this.levelPsychodreamBmp.recycle();
		this.arrowLeftBitmap.recycle();
		this.arrowRightBitmap.recycle();
		this.arrowSelLeftBitmap.recycle();
		this.arrowSelRightBitmap.recycle();

		this.trickIconBitmap.recycle();
		this.helpIconBitmap.recycle();
		this.charIconBitmap.recycle();
		this.graphicsIconBitmap.recycle();

		this.cloudsBitmap.recycle();
		this.cloudsTwoBitmap.recycle();

		this.lockBitmap.recycle();
		this.openLockBitmap.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Draw order sets the layering: background, clouds, billboard, level image, arrows, text,
		// sprite, then buttons on top.
		canvas.drawBitmap(this.bckgBitmap, 0, 0, null);
		canvas.drawBitmap(this.cloudsBitmap, cloudsX, Tools.dipFloatToPixel(15f), null);
		canvas.drawBitmap(this.cloudsTwoBitmap, cloudsTwoX, Tools.dipFloatToPixel(15f), null);

		canvas.drawBitmap(this.billboardBitmap, billboardX, billboardY, null);

		// The blocked image is drawn through the translucent paint and the unlocked one at full
		// opacity.
		if (isLevelBlocked)
		{
			canvas.drawBitmap(this.levelBitmap, billboardX + Tools.dipToPixel(162f), billboardY
			        + Tools.dipToPixel(35f), paintOpaqueLayer);
		}
		else
		{
			canvas.drawBitmap(this.levelBitmap, billboardX + Tools.dipToPixel(162f), billboardY
			        + Tools.dipToPixel(35f), null);
		}

		// The left arrow is hidden on the first level and the right arrow on the last, but their
		// hit boxes stay active and the index is clamped on release.
		if (selectedLevelIndex > 0)
		{
			if (clickedArrowLeft)
			{
				canvas.drawBitmap(arrowSelLeftBitmap, prevLevelRect.left, prevLevelRect.top, null);
			}
			else
			{
				canvas.drawBitmap(arrowLeftBitmap, prevLevelRect.left, prevLevelRect.top, null);
			}
		}
		if (selectedLevelIndex < Level.values().length - 1)
		{
			if (clickedArrowRight)
			{
				canvas.drawBitmap(arrowSelRightBitmap, nextLevelRect.left, nextLevelRect.top, null);
			}
			else
			{
				canvas.drawBitmap(arrowRightBitmap, nextLevelRect.left, nextLevelRect.top, null);
			}
		}

		// Title is centred on x + 85 because paintMenuText uses CENTER alignment.
		canvas.drawText(levelTitle, billboardX + Tools.dipToPixel(85f), billboardY
		        + Tools.dipToPixel(55f), paintMenuText);
		drawBlockText(canvas);

		// Sprite position changes in updatePhysics below, so each frame shows the position
		// computed on the previous frame.
		this.charSprite.draw(canvas);
		drawButtons(canvas);

		// physics
		updatePhysics();
		// Requests the next frame straight away, making this a continuous animation loop; movement
		// per frame is fixed, so speed on screen follows the frame rate.
		invalidate();
	}

	/**
	 * Maps the selected index to a title string and one of the level bitmaps; the index must be
	 * within Level.values(), and a Level without a case leaves both fields unchanged.
	 */
	public void switchLevel()
	{
		switch (Level.values()[selectedLevelIndex])
		{
		case STREET:
			this.levelTitle = activity.getResources().getString(R.string.street);
			this.levelBitmap = this.levelStreetBmp;
			break;
		case CITY:
			this.levelTitle = activity.getResources().getString(R.string.city);
			this.levelBitmap = this.levelCityBmp;
			break;
		case CONSTRUCTION:
			this.levelTitle = activity.getResources().getString(R.string.construction);
			this.levelBitmap = this.levelConstructionBmp;
			break;
		case HARBOUR:
			this.levelTitle = activity.getResources().getString(R.string.harbour);
			this.levelBitmap = this.levelHarbourBmp;
			break;
		case PSYCHODREAM:
			this.levelTitle = activity.getResources().getString(R.string.psychodream);
			this.levelBitmap = this.levelPsychodreamBmp;
			break;
		}
	}

	private void drawBlockText(Canvas canvas)
	{
		if (isLevelBlocked)
		{
			// The first level cannot be blocked while achievedLevelIndex is 0 or more, so the
			// unblock message always has a previous level to name.
			if (selectedLevelIndex > 0)
			{
				Level prevLevel = Level.values()[selectedLevelIndex - 1];
				// The requirement shown is the previous level's unlockScore, since beating that
				// level unlocks this one.
				LevelConfig prevLevelConfig = LevelConfig.getByLevel(prevLevel);
				canvas.drawBitmap(lockBitmap, billboardX + Tools.dipToPixel(210f), billboardY
				        + Tools.dipToPixel(50f), null);
				canvas.drawText(getResources().getString(R.string.unblock_mge_one), billboardX
				        + Tools.dipToPixel(10f), billboardY + Tools.dipToPixel(80f), levelDescPaint);
				canvas.drawText(getResources().getString(R.string.unblock_mge_two), billboardX
				        + Tools.dipToPixel(10f), billboardY + Tools.dipToPixel(100f), levelDescPaint);
				canvas.drawText(
				        getResources().getString(R.string.unblock_mge_three,
				                prevLevelConfig.unlockScore), billboardX + Tools.dipToPixel(10f),
				        billboardY + Tools.dipToPixel(120f), levelDescPaint);
				canvas.drawText(
				        getResources().getString(R.string.unblock_mge_four,
				                Tools.getLevelName(prevLevel, getResources())), billboardX
				                + Tools.dipToPixel(10f), billboardY + Tools.dipToPixel(140f),
				        levelDescPaint);
			}

		}
		else
		{
			// Unlocked levels show only the open-lock icon, with no text.
			canvas.drawBitmap(openLockBitmap, billboardX + Tools.dipToPixel(60f), billboardY
			        + Tools.dipToPixel(75f), null);
		}
	}

	/**
	 * Dialog to choose a character
	 */
	private void selectCharacterDialog()
	{
		// Builds the character chooser each time it is opened, with a gallery preselected from the
		// saved position.
		final Context mContext = getContext();
		final LayoutInflater inflater = (LayoutInflater) mContext
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.character_dialog,
		        (ViewGroup) findViewById(R.id.layout_root));

		final Gallery gallery = (Gallery) layout.findViewById(R.id.gallery);
		gallery.setAdapter(new CharacterImageAdapter(getContext()));

		// Defaults to position 0 when nothing has been saved yet.
		int position = prefs.getInt("selectedCharacterPos", 0);
		gallery.setSelection(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		builder.setTitle(activity.getResources().getString(R.string.select_character));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Casts the gallery item to GameCharacter, so the adapter's items must be
				// GameCharacter values; there is no cancel button, so the dialog closes without
				// saving only when dismissed.
				selectedCharacter = (GameCharacter) gallery.getSelectedItem();
				saveCharacter(gallery.getSelectedItemPosition());
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Save the character selected in the dialog
	 * 
	 * @param which position of the character in the gallery
	 */
	private void saveCharacter(int which)
	{
		// Saves the gallery position and the character's toString name, which is the same string
		// later passed to the game intent.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("selectedCharacterPos", which);
		editor.putString("selectedCharacterName", selectedCharacter.toString());
		// commit writes synchronously, so the values are stored before the dialog closes.
		editor.commit();
	}

	/**
	 * Draws the menu buttons
	 */
	private void drawButtons(Canvas canvas)
	{
		// On the first draw, shift the buttons to fit the view width.
		if (fDrawTime)
		{
			// Example: a view 1280 pixels wide where 480 units become 960 pixels gives dw = 320,
			// so start moves 160 to stay centred and tricks and help move 320 to stay
			// right-aligned; chars and graphics stay at the left.
			int dw = getWidth() - Tools.dipToPixel(480f);
			buttonStartRect.offset(dw / 2, 0);
			// Shifting the rectangles also moves their touch areas, so touches before the first
			// draw test the unshifted positions.
			buttonTricksRect.offset(dw, 0);
			buttonInstrRect.offset(dw, 0);

			fDrawTime = false;
		}

		// The normal or disabled button is drawn first; the pressed overlay and the label are
		// drawn over it.
		if (isLevelBlocked)
		{
			canvas.drawBitmap(buttonDisabledBitmap, buttonStartRect.left, buttonStartRect.top, null);
		}
		else
		{
			canvas.drawBitmap(buttonBitmap, buttonStartRect.left, buttonStartRect.top, null);
		}
		canvas.drawBitmap(buttonRoundBitmap, buttonCharsRect.left, buttonCharsRect.top, null);
		canvas.drawBitmap(buttonRoundBitmap, buttonGraphicsRect.left, buttonGraphicsRect.top, null);
		canvas.drawBitmap(buttonRoundBitmap, buttonInstrRect.left, buttonInstrRect.top, null);
		canvas.drawBitmap(buttonRoundBitmap, buttonTricksRect.left, buttonTricksRect.top, null);

		// If button is clicked draw another bitmap under the text.
		if (clickedPlay)
		{
			// Only one pressed overlay is drawn, taken in order start, chars, graphics, tricks,
			// help; a pressed start on a blocked level shows none.
			if (!isLevelBlocked)
			{
				canvas.drawBitmap(buttonClickedBitmap, buttonStartRect.left, buttonStartRect.top, null);
			}
		}
		else if (clickedChars)
		{
			canvas.drawBitmap(buttonRoundClickedBitmap, buttonCharsRect.left, buttonCharsRect.top, null);
		}
		else if (clickedGraphics)
		{
			canvas.drawBitmap(buttonRoundClickedBitmap, buttonGraphicsRect.left, buttonGraphicsRect.top, null);
		}
		else if (clickedTricks)
		{
			canvas.drawBitmap(buttonRoundClickedBitmap, buttonTricksRect.left, buttonTricksRect.top, null);
		}
		else if (clickedInstr)
		{
			canvas.drawBitmap(buttonRoundClickedBitmap, buttonInstrRect.left, buttonInstrRect.top, null);
		}

		canvas.drawBitmap(charIconBitmap, buttonCharsRect.left + Tools.dipFloatToPixel(12f), buttonCharsRect.top
		        + Tools.dipFloatToPixel(10f), null);
		canvas.drawBitmap(graphicsIconBitmap, buttonGraphicsRect.left + Tools.dipFloatToPixel(8f), buttonGraphicsRect.top + Tools.dipFloatToPixel(16f), null);
		canvas.drawBitmap(trickIconBitmap, buttonTricksRect.left + Tools.dipFloatToPixel(12f), buttonTricksRect.top + Tools.dipFloatToPixel(12f),
		        null);
		canvas.drawBitmap(helpIconBitmap, buttonInstrRect.left + Tools.dipFloatToPixel(15f), buttonInstrRect.top + Tools.dipFloatToPixel(9f),
		        null);

		// Label baseline is 35 units below the button top, horizontally centred by the paint's
		// alignment.
		canvas.drawText(btnStartText, buttonStartRect.centerX(), buttonStartRect.top
		        + Tools.dipToPixel(35f), paintMenuText);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Coordinates are truncated to whole pixels before the hit tests.
		int X = (int) event.getX();
		int Y = (int) event.getY();

		// If the event was when the finger was pressed on the screen set
		// variable accordingly.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// On press these tests are independent, so overlapping rectangles could set several
			// flags; the arrows use else-if, so only one arrow can be highlighted.
			if (buttonStartRect.contains(X, Y))
			{
				clickedPlay = true;
			}
			if (buttonInstrRect.contains(X, Y))
			{
				clickedInstr = true;
			}
			if (buttonCharsRect.contains(X, Y))
			{
				clickedChars = true;
			}
			if (buttonTricksRect.contains(X, Y))
			{
				clickedTricks = true;
			}
			if (buttonGraphicsRect.contains(X, Y))
			{
				clickedGraphics = true;
			}
			if (prevLevelRect.contains(X, Y))
			{
				clickedArrowLeft = true;
			}
			else if (nextLevelRect.contains(X, Y))
			{
				clickedArrowRight = true;
			}
		}

		// If the event was when the finger was released check position and act
		// depending on that.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// Every release clears all pressed flags first, so the highlight lasts only while the
			// finger is down, whatever was touched.
			clickedArrowLeft = false;
			clickedArrowRight = false;
			clickedPlay = false;
			clickedInstr = false;
			clickedChars = false;
			clickedTricks = false;
			clickedGraphics = false;

			// Actions use the release position, not the press: pressing one button and releasing
			// on another triggers the second.
			if (prevLevelRect.contains(X, Y))
			{
				this.selectedLevelIndex = selectedLevelIndex - 1;
				// Clamps at 0, so tapping the hidden left arrow on the first level only redraws
				// the same level.
				if (selectedLevelIndex < 0) this.selectedLevelIndex = 0;
				switchLevel();
			}
			else if (nextLevelRect.contains(X, Y))
			{
				this.selectedLevelIndex = selectedLevelIndex + 1;
				// Clamps at the last index, e.g. with five levels index 4 stays at 4.
				if (selectedLevelIndex > Level.values().length - 1)
				{
					this.selectedLevelIndex = Level.values().length - 1;
				}
				switchLevel();
			}
			// Recomputed on every release; e.g. achieved 1, selected 2 gives blocked, selected 1
			// gives unblocked.
			isLevelBlocked = (achievedLevelIndex < selectedLevelIndex);

			// This test runs after the level change above, so blocking reflects the level now
			// shown.
			boolean startGame = buttonStartRect.contains(X, Y);
			if (startGame)
			{
				if (!isLevelBlocked)
				{
					// Shows the activity's progress dialog before the game starts; the game
					// receives the level index and the character name.
					activity.startProgressDialog();

					Intent intent = new Intent(getContext(), ParkourActivity.class);
					intent.putExtra("level", this.selectedLevelIndex);
					// Uses selectedCharacter.toString(), so a character must already be set
					// through setSelectedCharacter or the dialog.
					intent.putExtra("character", this.selectedCharacter.toString());
					activity.startActivityForResult(intent, 0);
				}
			}
			else if (buttonInstrRect.contains(X, Y))
			{
				activity.showInstructionsDialog();
			}
			else if (buttonCharsRect.contains(X, Y))
			{
				// Opens the chooser only on release over the chars button; the other buttons
				// follow the same release rule.
				selectCharacterDialog();
			}
			else if (buttonTricksRect.contains(X, Y))
			{
				Intent intent = new Intent(activity, TrickActivity.class);
				activity.startActivity(intent);
			}
			else if (buttonGraphicsRect.contains(X, Y))
			{
				showGraphicsDialog();
			}
		}
		// Always consumes the event, so this view receives the full down-to-up sequence.
		return true;
	}

	/**
	 * Shows the alert dialog to change game graphics
	 */
	private void showGraphicsDialog()
	{
		// current quality setting: 0 = low, 1 = high
		final int selectedQuality = prefs.getInt("selectedQuality", 1);
		// Seeds the shared field with the saved quality, so pressing OK without tapping keeps it.
		selectedItem = selectedQuality;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getResources().getString(R.string.graphics));
		String[] items = { getResources().getString(R.string.low),
		        getResources().getString(R.string.high) };
		// The checked row equals the saved value, so 0 must mean the low entry and 1 the high one
		// in items.
		builder.setSingleChoiceItems(items, selectedQuality, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				// selectedItem starts as the saved quality and changes when a choice is tapped.
				selectedItem = item;
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("selectedQuality", selectedItem);

				// Example: saved 1, user taps low (0) and presses OK; the editor stores quality 0,
				// sets reloadFpsLoad true and sets withMusic false.
				if (selectedItem != selectedQuality)
				{
					editor.putBoolean("reloadFpsLoad", true);
				}
				// Any choice other than high turns music off, even when quality did not change.
				if (selectedItem != 1)
				{
					editor.putBoolean("withMusic", false);
				}
				editor.commit();
			}
		});
		// Cancel has no listener, so nothing is written and the tapped choice stays only in
		// selectedItem.
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Updates the physics calculation
	 */
	private void updatePhysics()
	{
		// Runs once per onDraw, so one call advances every animation one frame.
		updateClouds();
		updateParkourist();
	}

	/**
	 * Updates the parkourist position and action
	 */
	private void updateParkourist()
	{
		// The sprite starts a run only when idle and the wait has passed; each run starts at x =
		// -85 units with a new combo budget.
		if (currentAction == null && System.currentTimeMillis() - traceurTime > delay)
		{
			currentAction = ParkouristAction.RUNNING;
			charSprite.changeAnimation("running");
			charSprite.setXpos(Tools.dipToPixel(-85f));

			Random rnd = new Random();
			// nextInt(3) gives 0, 1 or 2 flips; with 0 the sprite just runs across.
			maxCombos = rnd.nextInt(3);
			iCombo = 0;
		}
		else if (currentAction != null)
		{
			// Moves 4 units right per frame whatever the action, so the sprite keeps advancing
			// while in the air.
			charSprite.setXpos(charSprite.getXpos() + Tools.dipToPixel(4f));

			// The flip branch always sets WEBSTER_FLIP, whichever animation name is picked, so
			// jump runs for every flip, the "rolling" animation included.
			if (currentAction != ParkouristAction.RUNNING && currentAction != ParkouristAction.ROLLING)
			{
				jump();
			}

			// The threshold is a fifth of the width plus a random 0–49 units, drawn again each
			// frame; after landing the next flip can fire at once if combos remain.
			if (currentAction == ParkouristAction.RUNNING
			        && charSprite.getXpos() > getWidth() / 5
			                + Tools.dipToPixel(new Random().nextInt(50))
			        && iCombo < maxCombos)
			{
				// time is reset so the jump curve starts at the floor.
				currentAction = ParkouristAction.WEBSTER_FLIP;
				charSprite.changeAnimation(getRandomFlip());
				time = 0;
				iCombo++;
			}
			else if (charSprite.getXpos() > getWidth())
			{
				// Once past the right edge the run ends: the sprite is idle, the wait restarts now
				// and Y is reset in case it ended in the air.
				currentAction = null;
				traceurTime = System.currentTimeMillis();
				charSprite.setYpos(traceurFloor);

				// Sets the wait before the next run.
				setDelayTime();
			}
		}
	}

	/**
	 * Computes the jump height with the projectile motion formula
	 */
	private void jump()
	{
		// Each frame adds 0.2 to the jump clock, independent of real time.
		time += 0.2F;
		// Height is JUMP_SPEED·t + ½·GRAVITY·t², and Y is subtracted because screen Y grows
		// downward; in unit terms the peak is at t ≈ 3.57 (about 62 units up) and the sprite lands
		// near t ≈ 7.14, about 36 frames.
		float newY = traceurFloor
		        - (Tools.dipToPixel(JUMP_SPEED) * time + 0.5F * Tools.dipToPixel(GRAVITY) * (time * time));
		// Landing is detected when the height drops to zero or below; the sprite is snapped to the
		// floor and goes back to running.
		if (newY >= traceurFloor)
		{
			// floor
			newY = traceurFloor;
			currentAction = ParkouristAction.RUNNING;
			charSprite.changeAnimation("running");
		}

		charSprite.setYpos(newY);
	}

	/**
	 * Picks a random delay before the parkourist runs again
	 */
	private void setDelayTime()
	{
		Random rnd = new Random();
		int d = rnd.nextInt(7000);
		// Gives a wait of 3000 to 9999 ms between runs.
		delay = d + BASE_DELAY;
	}

	/**
	 * Get a random flip animation name
	 * 
	 * @return the animation name
	 */
	private String getRandomFlip()
	{
		Random rnd = new Random();
		// A 0–99 draw sets the odds: rolling 20%, front flip 20%, and side flip, back flip,
		// butterfly twist and double leg 15% each.
		int d = rnd.nextInt(100);

		if (d < 20)
		{
			return "rolling";
		}
		else if (d >= 20 && d < 40)
		{
			return "front_flip";
		}
		else if (d >= 40 && d < 55)
		{
			return "side_flip";
		}
		else if (d >= 55 && d < 70)
		{
			return "back_flip";
		}
		else if (d >= 70 && d < 85)
		{
			return "butterfly_twist";
		}
		else
		{
			return "double_leg";
		}
	}

	/**
	 * Update left and right position of clouds
	 */
	private void updateClouds()
	{
		// Each cloud moves left by 0.4 units per frame, independently of the other.
		cloudsX -= Tools.dipFloatToPixel(.4f);
		// Wraps only when the whole bitmap is off the left edge, then re-enters from the right
		// edge of the view.
		if (cloudsX + cloudsBitmap.getWidth() < 0)
		{
			cloudsX = getWidth();
		}

		cloudsTwoX -= Tools.dipFloatToPixel(.4f);
		if (cloudsTwoX + cloudsTwoBitmap.getWidth() < 0)
		{
			cloudsTwoX = getWidth();
		}
	}

	/* ************** Getters & Setters ***************** */

	public LevelActivity getActivity()
	{
		return activity;
	}

	public void setActivity(LevelActivity activity)
	{
		this.activity = activity;
	}

	public GameCharacter getSelectedCharacter()
	{
		return selectedCharacter;
	}

	public int getSelectedLevelIndex()
	{
		return selectedLevelIndex;
	}

	/**
	 * Does not call switchLevel or update isLevelBlocked; the title changes on the next
	 * loadBitmaps or switchLevel call and blocking on the next touch release.
	 */
	public void setSelectedLevelIndex(int selectedLevelIndex)
	{
		this.selectedLevelIndex = selectedLevelIndex;
	}

	public int getAchievedLevelIndex()
	{
		return achievedLevelIndex;
	}

	/**
	 * Blocking uses this value only from the next touch release on.
	 */
	public void setAchievedLevelIndex(int achievedLevelIndex)
	{
		this.achievedLevelIndex = achievedLevelIndex;
	}

	/**
	 * Sets the character sent to the game; it does not change the sprite drawn in the menu.
	 */
	public void setSelectedCharacter(GameCharacter selectedCharacter)
	{
		this.selectedCharacter = selectedCharacter;
	}

	public void setPrefs(SharedPreferences prefs)
	{
		this.prefs = prefs;
	}

	/**
	 * Used only when loadBitmaps decodes the sprite bitmaps, so call it before loadBitmaps.
	 */
	public void setCharacter(GameCharacter character)
	{
		this.character = character;
	}

	/**
	 * Releases the two sprite bitmaps that recycleBitmaps leaves alone; loadBitmaps decodes them
	 * again for the current character.
	 */
	public void recycleSprite()
	{
		charBitmap1.recycle();
		charBitmap2.recycle();
	}
}
