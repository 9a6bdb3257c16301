/*
 * Drives the level screen under Robolectric. Before each test the menu is built and idled, its
 * Play spot is tapped, and LevelActivity is built from the exact intent the menu started. Tests
 * then tap screen coordinates through Player and check pixel colors of DifficultyView, the
 * "Parkour" shared preferences, dialogs and the next started intent. Those preferences are the
 * state the tests share with the activities: tests seed them before a tap and read them after a
 * dialog button is pressed. After each test both controllers are torn down.
 */
package com.lordalin.parkour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lordalin.parkour.activitieses.InstructionsTabActivity;
import com.lordalin.parkour.activitieses.LevelActivity;
import com.lordalin.parkour.activitieses.MenuActivity;
import com.lordalin.parkour.activitieses.ParkourActivity;
import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.activitieses.TrickActivity;
import com.lordalin.parkour.enums.DescriptionTrick;
import com.lordalin.parkour.utils.TrickUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.Hosts;

/**
 * The level screen's jobs, from the menu's Play button, touched where the level screen draws its
 * controls (480 x 320 dp screen).
 */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {

	// the billboard's level picture, its lock and open lock, the Start button's top edge
	private static final int PICTURE_X = 312, PICTURE_Y = 130, LOCK_X = 325, LOCK_Y = 90;
	private static final int OPEN_LOCK_X = 170, OPEN_LOCK_Y = 110, START_X = 245, START_Y = 258;
	/**
	 * Expected colors, compared with assertEquals against color(); they carry no alpha byte, so
	 * they match only if colorAt returns the pixel's RGB alone. STREET and CITY tell which level
	 * picture the billboard shows.
	 */
	private static final int STREET = 0x8D8D8D, CITY = 0x5DADE2;
	private static final int LOCK = 0x424242, OPEN_LOCK = 0x66BB6A, START = 0xF5D76E, START_DISABLED = 0x9E9E9E;

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * This is the file the activities read and write, so values put here before a tap change what
	 * the screen shows, and values read afterwards are what the screen saved.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("Parkour", Context.MODE_PRIVATE);
	private ActivityController<MenuActivity> menu;
	private ActivityController<LevelActivity> levels;
	private View levelView;

	/**
	 * Passing the menu's started intent on unchanged gives LevelActivity the same extras,
	 * including the randomChar that must be RYAN, DAVID or NATASHA.
	 */
	@Before
	public void openLevels() throws Exception {
		Hosts.start();
		menu = Robolectric.buildActivity(MenuActivity.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Player.tap(menu.get(), 145, 230);
		Intent play = shadowOf(menu.get()).getNextStartedActivity();
		assertTrue(play.getStringExtra("randomChar").matches("RYAN|DAVID|NATASHA"));
		levels = Robolectric.buildActivity(LevelActivity.class, play).setup();
		levelView = levels.get().findViewById(R.id.DifficultyView);
	}

	@After
	public void close() {
		// Tears down the level screen before the menu, the reverse of the order they were built
		// in.
		levels.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	private void tap(float x, float y) {
		Player.tap(levels.get(), x, y);
	}

	/**
	 * Coordinates are sampled within levelView's own drawing, not the whole window.
	 */
	private int color(int x, int y) {
		return Player.colorAt(levelView, x, y);
	}

	/**
	 * Returns null when nothing was started, which is how a refused Start is detected.
	 */
	private Intent nextScreen() {
		return shadowOf(levels.get()).getNextStartedActivity();
	}

	private void left() {
		tap(65, 95);
	}

	private void right() {
		tap(415, 95);
	}

	private void start() {
		// The tap lands at y 280, below START_Y (the button's top edge, where its color is
		// checked), so it falls inside the button.
		tap(START_X, 280);
	}

	@Test
	public void theArrowsGoThroughTheLevelsAndOnlyAnOpenOneStartsTheGame() {
		assertEquals(STREET, color(PICTURE_X, PICTURE_Y));
		assertEquals(OPEN_LOCK, color(OPEN_LOCK_X, OPEN_LOCK_Y));
		left();
		assertEquals(STREET, color(PICTURE_X, PICTURE_Y));

		right();
		assertEquals(LOCK, color(LOCK_X, LOCK_Y));
		assertEquals(START_DISABLED, color(START_X, START_Y));
		start();
		assertNull(nextScreen());

		// past the last level and back: the ends stop the arrows
		for (int i = 0; i < 4; i++) {
			right();
		}
		for (int i = 0; i < 4; i++) {
			left();
		}
		assertEquals(STREET, color(PICTURE_X, PICTURE_Y));
		assertEquals(START, color(START_X, START_Y));
		start();
		// On an open level, Start first shows a ProgressDialog, then starts ParkourActivity with
		// level 0; with no saved character, the character sent is RYAN.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent game = nextScreen();
		assertEquals(ParkourActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(0, game.getIntExtra("level", -1));
		assertEquals("RYAN", game.getStringExtra("character"));
	}

	@Test
	public void theChosenCharacterIsSavedAndPlaysTheNextGame() {
		// Seeding position 1 checks that the character dialog opened at (42, 212) restores the
		// saved choice in its Gallery.
		prefs.edit().putInt("selectedCharacterPos", 1).commit();
		tap(42, 212);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Gallery gallery = (Gallery) dialog.findViewById(R.id.gallery);
		assertEquals(3, gallery.getCount());
		assertEquals(1, gallery.getSelectedItemPosition());

		gallery.setSelection(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		// OK saves both the gallery position and the matching name; the next game intent takes its
		// character from the saved name.
		assertEquals(2, prefs.getInt("selectedCharacterPos", -1));
		assertEquals("NATASHA", prefs.getString("selectedCharacterName", null));
		start();
		assertEquals("NATASHA", nextScreen().getStringExtra("character"));
	}

	@Test
	public void graphicsOkUntouchedKeepsTheQualityAndLowAsksForANewSpeedTestAndTurnsTheGameMusicOff() {
		tap(42, 282);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		assertEquals(1, prefs.getInt("selectedQuality", -1));
		// Checks that the key is absent, not merely false: pressing OK on an untouched dialog must
		// not write reloadFpsLoad at all.
		assertFalse(prefs.contains("reloadFpsLoad"));
		assertTrue(prefs.getBoolean("withMusic", true));

		tap(42, 282);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the first list item, which is saved as quality 0 and also turns withMusic off.
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		assertEquals(0, prefs.getInt("selectedQuality", -1));
		assertTrue(prefs.getBoolean("reloadFpsLoad", false));
		assertFalse(prefs.getBoolean("withMusic", true));
	}

	@Test
	public void theTricksScreenShowsTheTotalScoreAndEachTrickAsDiscovered() {
		// The score of 25000 must appear in the tricks title, and FRONT_FLIP is marked discovered
		// so both discovered and undiscovered tricks can be compared.
		prefs.edit().putInt("globalScore", 25000).commit();
		TrickUtil.setTrickDiscovered(prefs, DescriptionTrick.FRONT_FLIP, true);
		tap(437, 212);
		TrickActivity tricks = Robolectric.buildActivity(TrickActivity.class, nextScreen()).setup().get();
		assertEquals(tricks.getString(R.string.trick_dialog_title, 25000), text(tricks, R.id.tricksTitle));

		Gallery gallery = (Gallery) tricks.findViewById(R.id.tricksGallery);
		select(gallery, DescriptionTrick.MONKEY_VAULT);
		assertEquals(R.drawable.trick_monkeyvault, picture(gallery));
		assertEquals(DescriptionTrick.MONKEY_VAULT.getName(), text(tricks, R.id.tricksName));
		assertEquals(tricks.getString(R.string.monkey_vault), text(tricks, R.id.tricksDetail));

		select(gallery, DescriptionTrick.FRONT_FLIP);
		assertEquals(R.drawable.trick_frontflip, picture(gallery));
		assertEquals("", text(tricks, R.id.tricksDetail));

		select(gallery, DescriptionTrick.WEBSTER_FLIP);
		// An undiscovered trick shows the lock picture and a discover_flip text built from its
		// name and 35000, instead of its own picture and detail.
		assertEquals(R.drawable.trick_lock, picture(gallery));
		assertEquals(tricks.getString(R.string.discover_flip, DescriptionTrick.WEBSTER_FLIP.getName(), 35000),
				text(tricks, R.id.tricksDetail));
	}

	/**
	 * Selecting by ordinal assumes the gallery lists every DescriptionTrick in declaration order.
	 */
	private static void select(Gallery gallery, DescriptionTrick trick) {
		gallery.setSelection(trick.ordinal());
		Player.idle();
	}

	private static int picture(Gallery gallery) {
		// Compares the resource id the selected image was created from, not its pixels.
		return shadowOf(((ImageView) gallery.getSelectedView()).getDrawable()).getCreatedFromResId();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void helpShowsTheInstructionsOfTheBasicsAndEachLevel() {
		tap(437, 282);
		InstructionsTabActivity help = Robolectric.buildActivity(InstructionsTabActivity.class, nextScreen())
				.setup().get();
		TabHost tabs = help.getTabHost();
		String[] titles = { "Basics", "Street", "City", "Construction", "Harbour", "Psychodream" };
		int[] firstTexts = { R.string.instructions_basic_parkour_one, R.string.instructions_street_desc,
				R.string.instructions_city_desc, R.string.instructions_construction_desc,
				R.string.instructions_harbour_desc, R.string.instructions_psychodream_desc };
		for (int i = 0; i < titles.length; i++) {
			tabs.setCurrentTab(i);
			assertEquals(titles[i], shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorLabel());
			// Assumes each tab's content is a group whose first child is a group whose first child
			// is the opening TextView.
			TextView first = (TextView) ((ViewGroup) ((ViewGroup) tabs.getCurrentView()).getChildAt(0)).getChildAt(0);
			assertEquals(help.getString(firstTexts[i]), first.getText().toString());
		}
	}

	@Test
	public void aLevelUnlockedInTheGameShowsOpenOnReturn() {
		// Starts a game, then replays the return from it. The screen is stopped while
		// levelAchieved becomes 1, as a finished level would leave it, then restarted and handed a
		// result for the game intent before it resumes.
		start();
		Intent game = nextScreen();
		levels.pause().stop();
		prefs.edit().putInt("levelAchieved", 1).commit();
		levels.restart();
		shadowOf(levels.get()).receiveResult(game, 233321, new Intent());
		levels.resume();
		Player.idle();

		Dialog loading = ShadowDialog.getLatestDialog();
		// On return, the loading dialog from Start is dismissed, and level 1 now shows CITY with
		// an open lock and an enabled Start.
		assertFalse(loading.isShowing());
		right();
		assertEquals(CITY, color(PICTURE_X, PICTURE_Y));
		assertEquals(OPEN_LOCK, color(OPEN_LOCK_X, OPEN_LOCK_Y));
		assertEquals(START, color(START_X, START_Y));
	}
}
