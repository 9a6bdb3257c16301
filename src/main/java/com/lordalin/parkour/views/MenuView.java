/*
 * Draws the game's start menu on a canvas and turns taps on it into navigation and sound toggling
 * through the hosting MenuActivity. Bitmaps come from loadBitmaps, which decodes only missing or
 * recycled ones, and are released by recycleBitmaps, so loadBitmaps must run before the next
 * onDraw. A touch down looks up the StartMenuAction under the finger via StartMenu.getAction and
 * keeps it so onDraw can paint a pressed image. A touch up clears that state and acts on the
 * action under the release point. Button rectangles live in the shared StartMenuAction constants
 * and are shifted to the screen width on the first draw.
 */
package com.lordalin.parkour.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lordalin.parkour.activitieses.AboutActivity;
import com.lordalin.parkour.activitieses.LevelActivity;
import com.lordalin.parkour.activitieses.MenuActivity;
import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.activitieses.ScoresTabActivity;
import com.lordalin.parkour.enums.GameCharacter;
import com.lordalin.parkour.enums.StartMenuAction;
import com.lordalin.parkour.model.StartMenu;
import com.lordalin.parkour.utils.Tools;

import java.util.Random;

public class MenuView extends View {

	/**
	 * Static, so it is shared by every instance and cleared after the first draw; since the enum
	 * rectangles are also shared, this keeps the offset from being added again on later draws or
	 * in new views.
	 */
	private static boolean fDrawTime = true;

	private Bitmap background;
	private Bitmap logoBitmap;
	private Bitmap buttonBitmap;
	private Bitmap buttonClickedBitmap;
	private Bitmap soundOffBitmap;
	private Bitmap soundOnBitmap;
	private Bitmap soundDisplayedBitmap;
	private Bitmap buttonRoundBitmap;
	private Bitmap starBitmap;
	private Bitmap starClickedBitmap;
	private Bitmap facebookIconBitmap;
	private Paint paintMenuText;
	private Paint paintStarText;

	private StartMenu menu;
	/**
	 * Action under the finger at the last ACTION_DOWN, or null once released or when nothing was
	 * hit; onDraw reads it to paint the pressed state.
	 */
	private StartMenuAction actionDown;

	private String btnPlayText;
	private String btnScoresText;
	private String btnAboutText;
	private String rankingText;

	/**
	 * Set by casting the constructor's context, so the view works only when inflated inside a
	 * MenuActivity; otherwise the cast throws ClassCastException.
	 */
	private MenuActivity activity;

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		requestFocus();

		activity = (MenuActivity) context;

		setFocusableInTouchMode(true);

		menu = new StartMenu();

		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/streetsoul.ttf");

		paintMenuText = new Paint();
		paintMenuText.setAntiAlias(true);
		paintMenuText.setTypeface(typeface);
		paintMenuText.setColor(Color.BLACK);
		paintMenuText.setShadowLayer(1.0f, 0.0f, 2.0f, Color.WHITE);
		paintMenuText.setTextAlign(Paint.Align.CENTER);
		paintMenuText.setTextSize(Tools.dipToPixel(32));

		// Copying the menu paint keeps anti-aliasing and centre alignment, while typeface, colour,
		// shadow and size are overridden below.
		paintStarText = new Paint(paintMenuText);
		paintStarText.setTypeface(Typeface.DEFAULT);
		paintStarText.setColor(Color.parseColor("#D0DD68"));
		paintStarText.setShadowLayer(3.0f, 0.0f, 0.0f, Color.BLACK);
		paintStarText.setTextSize(Tools.dipToPixel(30));

		btnPlayText = getResources().getString(
				StartMenuAction.PLAY.getTextId());
		btnScoresText = getResources().getString(
				StartMenuAction.SCORES.getTextId());
		btnAboutText = getResources().getString(
				StartMenuAction.ABOUT.getTextId());
		// An empty ranking hides the star in onDraw and makes it ignore presses until
		// setRankingText supplies non-empty text.
		rankingText = "";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// shift the layout, designed for a 480dp wide screen, once to fit the actual width
		if (fDrawTime) {
			int fakeWidth = 480;
			int screenWidth = this.getWidth();
			// Example: if the view is 1080 px wide and dipToPixel(480) gives 960, desp is 120 and
			// halfDesp is 60, so the three text buttons move 60 px right to stay centred and the
			// star moves 120 px to keep its gap from the right edge.
			int desp = screenWidth - Tools.dipToPixel(fakeWidth);

			int halfDesp = desp / 2;
			StartMenuAction.PLAY.rectArea.offset(halfDesp, 0);
			StartMenuAction.SCORES.rectArea.offset(halfDesp, 0);
			StartMenuAction.ABOUT.rectArea.offset(halfDesp, 0);
			// The sound and Facebook rectangles are not shifted.
			StartMenuAction.STAR.rectArea.offset(desp, 0);

			fDrawTime = false;
		}

		//draw background
		canvas.drawBitmap(background, 0, 0, null);
		// draw logo
		canvas.drawBitmap(logoBitmap, this.getWidth() / 2
				- logoBitmap.getWidth() / 2, Tools.dipToPixel(-30), null);
		// draw sound button
		canvas.drawBitmap(buttonRoundBitmap,
				StartMenuAction.SOUND.rectArea.left,
				StartMenuAction.SOUND.rectArea.top, null);

		// The speaker icon is inset 5dp inside the round button; which icon is shown is chosen in
		// loadBitmaps and swapped on a sound tap.
		canvas.drawBitmap(soundDisplayedBitmap,
				StartMenuAction.SOUND.rectArea.left + Tools.dipToPixel(5),
				StartMenuAction.SOUND.rectArea.top + Tools.dipToPixel(5), null);

		// draw facebook button
		canvas.drawBitmap(facebookIconBitmap,
				StartMenuAction.FACEBOOK.rectArea.left,
				StartMenuAction.FACEBOOK.rectArea.top, null);

		// draw star button
		if (!"".equals(rankingText)) {
			canvas.drawBitmap(starBitmap, StartMenuAction.STAR.rectArea.left,
					StartMenuAction.STAR.rectArea.top, null);
			canvas.drawText(rankingText,
					StartMenuAction.STAR.rectArea.left + starBitmap.getWidth()
							/ 2,
					StartMenuAction.STAR.rectArea.top + starBitmap.getHeight()
							+ Tools.dipToPixel(28), paintStarText);
		}
		// draw buttons
		canvas.drawBitmap(buttonBitmap, StartMenuAction.PLAY.rectArea.left,
				StartMenuAction.PLAY.rectArea.top, null);
		canvas.drawBitmap(buttonBitmap, StartMenuAction.SCORES.rectArea.left,
				StartMenuAction.SCORES.rectArea.top, null);
		canvas.drawBitmap(buttonBitmap, StartMenuAction.ABOUT.rectArea.left,
				StartMenuAction.ABOUT.rectArea.top, null);

		// The three text buttons get the clicked bitmap over the normal one and the star gets its
		// clicked image, while sound and Facebook have no pressed look. Text is drawn afterwards
		// so it stays on top.
		if (actionDown != null) {
			if (!actionDown.equals(StartMenuAction.SOUND)
					&& !actionDown.equals(StartMenuAction.STAR)
					&& !actionDown.equals(StartMenuAction.FACEBOOK)) {
				canvas.drawBitmap(buttonClickedBitmap, actionDown.rectArea.left,
						actionDown.rectArea.top, null);
			} else {
				if (StartMenuAction.STAR.equals(actionDown))
					canvas.drawBitmap(starClickedBitmap, actionDown.rectArea.left,
							actionDown.rectArea.top, null);
			}
		}

		// draw text over buttons
		canvas.drawText(btnPlayText, StartMenuAction.PLAY.rectArea.centerX(),
				StartMenuAction.PLAY.rectArea.top + Tools.dipToPixel(35),
				paintMenuText);
		// Unlike the other two labels, the scores label is nudged 5dp right of the button centre.
		canvas.drawText(btnScoresText,
				StartMenuAction.SCORES.rectArea.centerX() + Tools.dipToPixel(5),
				StartMenuAction.SCORES.rectArea.top + Tools.dipToPixel(35),
				paintMenuText);
		canvas.drawText(btnAboutText, StartMenuAction.ABOUT.rectArea.centerX(),
				StartMenuAction.ABOUT.rectArea.top + Tools.dipToPixel(35),
				paintMenuText);

	}

	/**
	 * Expects every field to be loaded; soundDisplayedBitmap points at the on or off bitmap, so
	 * that object is recycled through both references.
	 */
	public void recycleBitmaps() {
		background.recycle();
		logoBitmap.recycle();
		buttonBitmap.recycle();
		buttonClickedBitmap.recycle();
		soundOffBitmap.recycle();
		soundOnBitmap.recycle();
		soundDisplayedBitmap.recycle();
		buttonRoundBitmap.recycle();
		starBitmap.recycle();
		starClickedBitmap.recycle();
		facebookIconBitmap.recycle();
	}

	/**
	 * Only null or recycled bitmaps are decoded, so calling this after recycleBitmaps restores
	 * everything without reloading the ones still valid.
	 */
	public void loadBitmaps() {
		if (background == null || background.isRecycled())
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.wall_bckg);
		
		if (logoBitmap == null || logoBitmap.isRecycled())
			logoBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.logo);

		if (soundOffBitmap == null || soundOffBitmap.isRecycled())
			soundOffBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.sound_off);

		if (soundOnBitmap == null || soundOnBitmap.isRecycled())
			soundOnBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.sound_on);

		if (buttonRoundBitmap == null || buttonRoundBitmap.isRecycled())
			buttonRoundBitmap = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.menu_button_round);

		if (buttonBitmap == null || buttonBitmap.isRecycled())
			buttonBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.menu_button);

		if (buttonClickedBitmap == null || buttonClickedBitmap.isRecycled())
			buttonClickedBitmap = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.menu_button_clicked);

		if (starBitmap == null || starBitmap.isRecycled())
			starBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.menu_star);

		if (starClickedBitmap == null || starClickedBitmap.isRecycled())
			starClickedBitmap = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.menu_star_clicked);

		if (facebookIconBitmap == null || facebookIconBitmap.isRecycled())
			facebookIconBitmap = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.menu_facebook_icon);

		// soundDisplayedBitmap is reassigned here instead of being decoded, so after a reload it
		// points at the fresh on or off bitmap matching the activity's current sound state.
		if (activity.isSoundOn()) {
			soundDisplayedBitmap = soundOnBitmap;
		} else {
			soundDisplayedBitmap = soundOffBitmap;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {

		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			int X = (int) e.getX();
			int Y = (int) e.getY();

			actionDown = menu.getAction(X, Y);
			if (actionDown != null) {
				// With no ranking text the star is hidden, so a press on it is dropped and no
				// pressed image is drawn.
				if (StartMenuAction.STAR.equals(actionDown))
					if ("".equals(rankingText))
						actionDown = null;
				invalidate();
			}

		}
		// The release is resolved by its own position, independent of the down hit: pressing Play
		// and releasing over Scores opens Scores. Move events are not handled, so the pressed
		// image stays until release.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (actionDown != null) {
				invalidate();
			}
			actionDown = null;

			int X = (int) e.getX();
			int Y = (int) e.getY();

			StartMenuAction menuAction = menu.getAction(X, Y);
			if (menuAction != null) {

				switch (menuAction) {
				case PLAY:
					// start play
					Intent intent = new Intent(getContext(),
							LevelActivity.class);
					// The character's name string from toString travels to LevelActivity in the
					// "randomChar" extra.
					String character = getRandomCharacter();
					intent.putExtra("randomChar", character);
					activity.startActivityForResult(intent, 0);

					break;
				case SCORES:
					// start scores
					Intent intent2 = new Intent(getContext(),
							ScoresTabActivity.class);
					activity.startActivityForResult(intent2, 0);
					break;
				case ABOUT:
					// start about
					Intent intent3 = new Intent(getContext(),
							AboutActivity.class);
					activity.startActivityForResult(intent3, 0);
					break;
				case SOUND:
					if (activity.isSoundOn()) {
						soundDisplayedBitmap = soundOffBitmap;
						activity.stopMusic();
					} else {
						soundDisplayedBitmap = soundOnBitmap;
						activity.startMusic();
					}
					// Saves the state read back after starting or stopping the music, so the
					// stored option follows whatever isSoundOn reports after the toggle.
					activity.saveMusicOption(activity.isSoundOn());
					break;
				case FACEBOOK:
					activity.openFacebook();
					break;
				case STAR:
					// Rechecked here because the release path runs whether or not the down event
					// was accepted.
					if (!"".equals(rankingText)) {
						Intent intent4 = new Intent(getContext(),
								ScoresTabActivity.class);
						// Asks the scores screen to open at tab index 1 rather than its default
						// tab.
						intent4.putExtra("tabToShow", 1);
						activity.startActivityForResult(intent4, 0);
					}
					break;
				}
			}
		}

		// Returning true for every event keeps this view receiving the rest of the gesture,
		// including the ACTION_UP that triggers the actions.
		return true;
	}

	private String getRandomCharacter() {
		Random rnd = new Random();

		// nextInt(100) yields 0 to 99: values 0 to 29 pick RYAN (30%), 30 to 59 pick DAVID (30%),
		// and 60 to 99 pick NATASHA (40%).
		int val = rnd.nextInt(100);

		if (val < 30) {
			return GameCharacter.RYAN.toString();
		} else if (val >= 30 && val < 60) {
			return GameCharacter.DAVID.toString();
		} else {
			return GameCharacter.NATASHA.toString();
		}
	}

	/**
	 * Passing an empty string hides the star and disables it; the text is shown on the next
	 * redraw, since no invalidate is called here.
	 */
	public void setRankingText(String text) {
		rankingText = text;
	}

}
