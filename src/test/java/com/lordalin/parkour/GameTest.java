/*
 * Tests that play whole games through Game and check what the player sees and what is saved.
 * Before each test Hosts.start runs, the player is set up as having played before, the device gets
 * a fixed Android id and each trick's discovered flag is noted. After each test the game is torn
 * down and those flags restored, because tests change them through the static enum. Dice fix when
 * an obstacle, a roof height or a star comes, and reflection reads and sets the renderer's private
 * fields.
 */
package com.lordalin.parkour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalin.parkour.activitieses.InstructionsTabActivity;
import com.lordalin.parkour.activitieses.ParkourActivity;
import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.activitieses.TrickActivity;
import com.lordalin.parkour.adapters.ScoreDBAdapter;
import com.lordalin.parkour.enums.DescriptionTrick;
import com.lordalin.parkour.enums.GameState;
import com.lordalin.parkour.enums.Level;
import com.lordalin.parkour.enums.ParkouristAction;
import com.lordalin.parkour.model.AnnoyingObject;
import com.lordalin.parkour.model.Beam;
import com.lordalin.parkour.model.Platform;
import com.lordalin.parkour.model.PlayerScore;
import com.lordalin.parkour.utils.Tools;
import com.lordalin.parkour.utils.TrickUtil;
import com.lordalin.parkour.views.GL2DCanvas;
import com.lordalin.parkour.views.LoadingView;
import com.lordalin.parkour.views.ParkourRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.Hosts;

/**
 * The game's jobs, in the levels they belong to, played through the gestures overlay, keys, the
 * option menu and the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Level indexes as Game takes them, in Level order.
	 */
	private static final int STREET = 0, CITY = 1, CONSTRUCTION = 2, HARBOUR = 3, PSYCHODREAM = 4;
	/**
	 * The class name java.util.Timer gives its thread, used to find the game's frame timer among
	 * the live threads.
	 */
	private static final String TIMER = "java.util.TimerThread";
	private Game game;
	/**
	 * One slot per trick, by ordinal, filled before the test and used to restore the flags after
	 * it.
	 */
	private final boolean[] discovered = new boolean[DescriptionTrick.values().length];

	@Before
	public void startHosts() throws Exception {
		Hosts.start();
		Game.playedBefore();
		// A fixed Android id, so the aid sent to the score server is the same in every test.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "phone-1");
		for (DescriptionTrick trick : DescriptionTrick.values()) {
			discovered[trick.ordinal()] = trick.isDiscovered();
		}
	}

	@After
	public void endGame() {
		if (game != null) {
			game.end();
		}
		for (DescriptionTrick trick : DescriptionTrick.values()) {
			// Restores each flag, so a trick discovered in one test is not already discovered in
			// the next.
			trick.setDiscovered(discovered[trick.ordinal()]);
		}
	}

	private static SharedPreferences prefs() {
		return Game.prefs();
	}

	@Test
	public void theFirstRunMeasuresTheSpeedBehindTheLoadingScreenAndKeepsItsFactor() {
		for (int level = 0; level < Level.values().length; level++) {
			// With no saved factor, every level measures speed on its first start.
			prefs().edit().remove("FPSfactor").commit();
			game = new Game(level);
			LoadingView loading = (LoadingView) game.activity.findViewById(R.id.LoadingView);
			assertTrue(loading.fpsTest);
			// The loading screen showed its picture and three text lines, counted as four separate
			// bands.
			assertEquals("the picture and the three lines", 4, wholeBandsShown(loading));
			// Hidden again once loading is done.
			assertEquals(View.INVISIBLE, loading.getVisibility());
			float factor = prefs().getFloat("FPSfactor", -1);
			assertTrue(factor > 0);
			// The measured factor is saved and is the one the renderer uses.
			assertEquals(factor, game.renderer.fpsFactor, 0);
			Player.waitFor("the game to go on", () -> game.renderer.score > 1);
			game.end();

			// Second start of the same level: the saved factor is reused with no new test.
			game = new Game(level);
			assertFalse(((LoadingView) game.activity.findViewById(R.id.LoadingView)).fpsTest);
			assertEquals(factor, game.renderer.fpsFactor, 0);
			Player.waitFor("the game to go on", () -> game.renderer.score > 1);
			game.end();
		}
	}

	/**
	 * How many bands of rows the view shows something in over the colour of its top left corner,
	 * top to bottom, leaving out a band that the bottom edge cuts.
	 */
	private static int wholeBandsShown(View view) {
		Bitmap screen = Player.screen(view);
		// The top-left pixel is taken as the background colour.
		int background = screen.getPixel(0, 0);
		int bands = 0;
		boolean inBand = false;
		for (int y = 0; y < screen.getHeight(); y++) {
			boolean shows = false;
			// A row stops being scanned at its first pixel that differs.
			for (int x = 0; x < screen.getWidth() && !shows; x++) {
				shows = screen.getPixel(x, y) != background;
			}
			// A band begins at a showing row after a blank row, or at the top.
			if (shows && !inBand) {
				bands++;
			}
			inBand = shows;
		}
		// If the last row still shows, the band reaching the bottom edge is cut and not counted:
		// rows showing at 10 to 20, 40 to 50 and from 300 down to the bottom count 2.
		return inBand ? bands - 1 : bands;
	}

	@Test
	public void inEachLevelTheRunnerRunsFasterAndScoresUntilTheRunEnds() {
		AlertDialog rank = null;
		for (int level = 0; level < Level.values().length; level++) {
			// null dice keep the renderer's own random generator, so the run ends by itself.
			game = new Game(level, "DAVID", null);
			float[] fastest = { 0 };
			// Tracks the highest speed seen while polling for game over.
			Player.waitFor("the run to end", () -> {
				fastest[0] = Math.max(fastest[0], game.speed());
				return game.renderer.gameState == GameState.GAME_OVER;
			});
			// The speed rose above 2.5 at some point in the run.
			assertTrue(fastest[0] > 2.5f);
			assertTrue(game.renderer.distance > 0);
			// Passing the last level's dialog makes the wait skip it, since the latest dialog is
			// still known after it closes.
			rank = rankDialog(rank);
			// The title shows the score cut to an int.
			assertEquals(game.activity.getString(R.string.your_score, (int) game.renderer.score),
					shadowOf(rank).getTitle().toString());
			game.end();
		}
	}

	@Test
	public void eachStrokeMakesItsMoveInTheDirectionsTheGameTellsApart() {
		game = new Game(STREET);
		// Each row holds a stroke, its quarter turns, the action expected and the sprite animation
		// expected. Turning tells strokes apart: a long jump turned once becomes a front jump, and
		// turned the other way it does nothing. A front flip uses the rolling animation. A monkey
		// vault with no obstacle near leaves the runner running.
		Object[][] moves = {
				{ "tap", 0, ParkouristAction.JUMPING, "jumping" },
				{ "long_jump", 0, ParkouristAction.JUMPING, "high_jumping" },
				{ "long_jump", 1, ParkouristAction.FRONT_JUMPING, "front_jumping" },
				{ "long_jump", -1, ParkouristAction.RUNNING, "running" },
				{ "front_jump", 0, ParkouristAction.FRONT_JUMPING, "front_jumping" },
				{ "front_jump", 1, ParkouristAction.ROLLING, "rolling" },
				{ "front_jump", -1, ParkouristAction.JUMPING, "high_jumping" },
				{ "roll", 0, ParkouristAction.ROLLING, "rolling" },
				{ "roll", 2, ParkouristAction.ROLLING, "rolling" },
				{ "roll", -1, ParkouristAction.FRONT_JUMPING, "front_jumping" },
				{ "front_flip", 0, ParkouristAction.FRONT_FLIP, "rolling" },
				{ "webster_flip", 0, ParkouristAction.WEBSTER_FLIP, "webster_flip" },
				{ "back_flip", 0, ParkouristAction.BACK_FLIP, "back_flip" },
				{ "side_flip", 0, ParkouristAction.SIDE_FLIP, "side_flip" },
				{ "butterfly_twist", 0, ParkouristAction.BUTTERFLY_TWIST, "butterfly_twist" },
				{ "double_leg", 0, ParkouristAction.DOUBLE_LEG, "double_leg" },
				{ "monkey_vault", 0, ParkouristAction.RUNNING, "running" } };
		for (Object[] move : moves) {
			// Each move starts from running, so the one before cannot chain into it.
			game.waitUntilRunning();
			// A tap is a touch, not a drawn stroke.
			if ("tap".equals(move[0])) {
				game.tap();
			} else {
				game.draw((String) move[0], (Integer) move[1]);
			}
			String what = move[0] + " turned " + move[1];
			assertEquals(what, move[2], game.action());
			assertEquals(what, move[3], game.animation());
		}
		// After all these moves the runner is still alive.
		assertTrue(game.playing());
	}

	@Test
	public void theMonkeyVaultGoesOverATrashBinCloseAhead() {
		Dice dice = new Dice();
		game = new Game(STREET, "RYAN", dice);
		dice.then(20, 0).then(7, 5).then(3, 0); // a trash bin comes
		// Waits until the bin is at most 100 pixels ahead of the runner.
		Player.waitFor("the bin to be close", () -> {
			AnnoyingObject next = game.renderer.getNextAnnoyingThing();
			return next != null && next.canvas.x - game.runner().x <= 100;
		});
		AnnoyingObject bin = game.renderer.getNextAnnoyingThing();
		float score = game.renderer.score;
		game.draw("monkey_vault");
		assertEquals(ParkouristAction.MONKEY_VAULT, game.action());
		game.waitUntilRunning();
		// The bin was cleared, not hit.
		assertFalse(bin.hit);
		// At least 100 more points, the value on the vault's tag, plus whatever running added.
		assertTrue(game.renderer.score >= score + 100);
		// The tags show the trick and then its points.
		assertEquals(Arrays.asList("monkey_vault", "100"), game.tags());
	}

	@Test
	public void aLandedTrickAddsItsPointsAndTricksChainedInTheAirDoubleTheCombo() {
		game = new Game(STREET);
		float score = game.renderer.score;
		game.draw("side_flip");
		game.waitUntilRunning();
		// A side flip is worth 20, with 5 points of slack for running.
		assertEquals(20, game.renderer.score - score, 5);
		assertEquals(Arrays.asList("side_flip", "20"), game.tags());

		score = game.renderer.score;
		// The back flip is drawn while the webster flip is still in the air; it follows when the
		// webster flip ends.
		game.draw("webster_flip");
		game.draw("back_flip");
		assertEquals(ParkouristAction.WEBSTER_FLIP, game.action());
		Player.waitFor("the chained back flip", () -> game.action() == ParkouristAction.BACK_FLIP);
		game.waitUntilRunning();
		// Two chained 40-point flips give (40 + 40) × 2 = 160, as the combo tag shows.
		assertEquals(2 * (40 + 40), game.renderer.score - score, 10);
		assertEquals(Arrays.asList("combo", "160"), game.tags().subList(game.tags().size() - 2, game.tags().size()));

		score = game.renderer.score;
		// Three chained 80-point tricks give (80 + 80 + 80) × 2 = 480.
		game.draw("butterfly_twist");
		game.draw("double_leg");
		game.draw("butterfly_twist");
		Player.waitFor("the chained double leg", () -> game.action() == ParkouristAction.DOUBLE_LEG);
		Player.waitFor("the chained butterfly twist", () -> game.action() == ParkouristAction.BUTTERFLY_TWIST);
		game.waitUntilRunning();
		assertEquals(2 * (80 + 80 + 80), game.renderer.score - score, 15);
		// Three tricks in a chain end with a super_combo tag rather than combo.
		assertEquals("super_combo", game.tags().get(game.tags().size() - 1));
	}

	@Test
	public void hittingAnObstacleCostsSpeedAndTenPointsButNeverBelowNothing() {
		Dice dice = new Dice();
		game = new Game(STREET, "RYAN", dice);
		// The same bin as in the vault test; the runner does nothing, so it hits the bin.
		dice.then(20, 0).then(7, 5).then(3, 0);
		Player.waitFor("the bin to be hit", () -> game.hitTags() == 1);
		// A hit at the start, with no points yet, leaves the score at 0 rather than -10.
		assertEquals(0, game.renderer.score, 0.5);

		// A trick first earns points, so the next hit has points to take.
		game.draw("butterfly_twist");
		game.waitUntilRunning();
		// Waits for the old bin and its tag to be gone, so the next count starts at 0.
		Player.waitFor("the bin to go", () -> game.hitTags() == 0 && game.obstacles() == 0);
		dice.then(20, 0).then(7, 5).then(3, 0);
		float[] before = new float[2];
		// Until the hit, each poll records the score and speed, so before ends with the values
		// from just before it.
		Player.waitFor("the bin to be hit", () -> {
			if (game.hitTags() == 1) {
				return true;
			}
			before[0] = game.renderer.score;
			before[1] = game.speed();
			return false;
		});
		// A single 10-point loss, with a point of slack for running.
		assertEquals(before[0] - 10, game.renderer.score, 1);
		assertTrue(before[1] > 2.5f);
		// Whatever the speed was, a hit sets it to 2.5.
		assertEquals(2.5f, game.speed(), 0.01f);
	}

	@Test
	public void aLandingFromTooHighRolls() {
		// the roofs: the first 136 dp high, then 92 (the level's), then 147 and 59 (the dice's)
		game = new Game(CITY, "RYAN", new Dice().then(5, 4, 3));
		// The first drop, 136 to 92 dp, is 44 dp and lands running.
		assertEquals(ParkouristAction.RUNNING, jumpOffTheRoof());
		// From 92 to 147 dp is a climb, and it also lands running.
		assertEquals(ParkouristAction.RUNNING, jumpOffTheRoof());
		// From 147 to 59 dp is an 88 dp drop, the only one high enough to roll.
		assertEquals(ParkouristAction.ROLLING, jumpOffTheRoof());
		assertTrue(game.playing());
	}

	/**
	 * Jumps when the runner is at the edge of the roof it runs on, and tells how it lands.
	 */
	private ParkouristAction jumpOffTheRoof() {
		Player.waitFor("the roof's edge", () -> {
			// The runner may be on either of the renderer's two platforms.
			for (String name : new String[] { "platformOne", "platformTwo" }) {
				Platform roof = ReflectionHelpers.getField(game.renderer, name);
				// left is how far the roof still runs ahead of the runner's x.
				float left = roof.getX() + roof.getWidth() - game.runner().x;
				// Jumps when the runner stands on the roof with under 50 pixels of it left.
				if (roof.getX() <= game.runner().x && 0 < left && left < 50) {
					return true;
				}
			}
			return false;
		});
		game.draw("long_jump");
		// A long jump always starts as JUMPING; the landing then decides the action.
		assertEquals(ParkouristAction.JUMPING, game.action());
		Player.waitFor("the landing", () -> game.action() != ParkouristAction.JUMPING);
		return game.action();
	}

	@Test
	public void anObstacleBetweenTwoBuildingsWidensOnlyTheGapItStandsIn() {
		// the harbour's falling container, the construction's beams, the psychodream's small platforms
		for (int level : new int[] { HARBOUR, CONSTRUCTION, PSYCHODREAM }) {
			// Dice put the obstacle in the gap after the first roof.
			game = new Game(level, "RYAN", new Dice().then(5, 0)); // in the next gap
			assertEquals(ParkouristAction.RUNNING, jumpOffTheRoof());
			// The building past the obstacle, taken before it becomes the one the runner is on.
			Platform pastTheObstacle = ReflectionHelpers.getField(game.renderer, "platformTwo");
			// Once the runner's platform is that building, platformTwo is the one after it.
			Player.waitFor("the building past the obstacle", () -> pastTheObstacle == ReflectionHelpers
					.getField(game.renderer, "platformOne"));
			// Paused so that positions hold still while they are measured.
			game.pause();
			Platform next = ReflectionHelpers.getField(game.renderer, "platformTwo");
			float gap = next.getX() - pastTheObstacle.getX() - pastTheObstacle.getWidth();
			// The next gap is plain buildDistance, so only the obstacle's gap was widened.
			assertEquals(Level.values()[level].toString(), (float) ReflectionHelpers.getField(game.renderer,
					"buildDistance"), gap, 0.5f);
			game.end();
		}
	}

	@Test
	@Config(qualifiers = "w1200dp-h320dp-land-mdpi")
	public void onAWideScreenTheHarbourDrawsEachFarPartThatShows() {
		game = new Game(HARBOUR);
		game.pause();
		RecordingGl screen = new RecordingGl();
		// The renderer's gl is replaced by a recording one whose draw list the test reads.
		ReflectionHelpers.setField(game.renderer, "gl", screen.gl);
		List<String> shown = new ArrayList<String>();
		for (String part : new String[] { "canvasHarbourFarPt1", "canvasHarbourFarPt2", "canvasHarbourFarPt3" }) {
			GL2DCanvas canvas = ReflectionHelpers.getField(game.renderer, part);
			// A part shows when it overlaps the screen horizontally, from 0 to sWidth.
			if (canvas.x < Tools.sWidth && canvas.x + canvas.getWidth() > 0) {
				shown.add("texture " + canvas.mTextureId + " ");
			}
		}
		// On this screen all three parts show.
		assertEquals(3, shown.size());
		// The draw list is copied before each check because the renderer keeps adding to it.
		Player.waitFor("the far parts drawn", () -> shown.stream().allMatch(
				part -> new ArrayList<String>(screen.draws).stream().anyMatch(draw -> draw.startsWith(part))));
	}

	@Test
	public void theNextHeightIsThatOfTheNearestObstacleAhead() {
		game = new Game(CONSTRUCTION, "RYAN", new Dice().then(5, 0)); // two beams in the next gap
		assertEquals(ParkouristAction.RUNNING, jumpOffTheRoof());
		// The dice gave two beams in the gap.
		assertEquals(2, (int) ReflectionHelpers.getField(game.renderer, "beamIndex"));
		game.pause();
		// the first beam the nearer and the higher
		Beam[] beams = ReflectionHelpers.getField(game.renderer, "beams");
		// 100 pixels ahead of the runner.
		float near = game.runner().x + 100;
		beams[0].canvasBeam.x = near;
		beams[0].canvasBeam.y = 150;
		beams[1].canvasBeam.x = near + 200;
		beams[1].canvasBeam.y = 100;
		// The next surface is the nearer first beam, at its x and its top, y plus its height, even
		// though the second beam is further along.
		assertNextSurface(near, 150 + beams[0].canvasBeam.getHeight());
		game.end();

		game = new Game(PSYCHODREAM, "RYAN", new Dice().then(5, 0)); // two small platforms in the next gap
		assertEquals(ParkouristAction.RUNNING, jumpOffTheRoof());
		game.pause();
		GL2DCanvas first = ReflectionHelpers.getField(game.renderer, "canvasMinPlatformOne");
		GL2DCanvas second = ReflectionHelpers.getField(game.renderer, "canvasMinPlatformTwo");
		assertTrue(first.show && second.show);
		near = game.runner().x + 100;
		first.x = near;
		first.y = 50;
		second.x = near + 200;
		second.y = 0;
		// A small platform's surface lies 20 dp below its top.
		assertNextSurface(near, 50 + first.getHeight() - Tools.dipFloatToPixel(20));
	}

	private void assertNextSurface(float x, float height) {
		// Private methods called by reflection; the values must match exactly.
		assertEquals(x, (float) ReflectionHelpers.callInstanceMethod(game.renderer, "getNextPlatformX"), 0);
		assertEquals(height, (float) ReflectionHelpers.callInstanceMethod(game.renderer, "getNextPlatformY"), 0);
	}

	@Test
	public void theFloatingRockHitsARunnerThatItsRoundEdgeReaches() {
		game = new Game(PSYCHODREAM);
		GL2DCanvas rock = ReflectionHelpers.getField(game.renderer, "canvasFloatingRock");
		// The rock's radius, 130 dp in pixels.
		float radius = Tools.dipFloatToPixel(130);
		// The rock's centre, with y turned from the renderer's bottom-up value into rows from the
		// top by subtracting it from sHeight.
		float x = rock.x + radius - Tools.dipToPixel(5), y = Tools.sHeight - (rock.y + radius - Tools.dipToPixel(10));
		// 40 x 60 runners below right of the rock, their corners 108 and 141 from its centre
		assertTrue(hitsTheRock(new RectF(x + 90, y + 60, x + 130, y + 120)));
		// Both runners overlap the rock's bounding square, but only the one within the round edge
		// hits.
		assertFalse(hitsTheRock(new RectF(x + 100, y + 100, x + 140, y + 160)));
	}

	private boolean hitsTheRock(RectF runner) {
		// The method is private, so it is called by reflection with its RectF parameter type.
		return ReflectionHelpers.callInstanceMethod(game.renderer, "intersectsFloatingRock",
				ClassParameter.from(RectF.class, runner));
	}

	@Test
	public void aStarCrossingThePsychodreamGoesPastTheFarEdgeAndComesAgain() {
		Dice dice = new Dice();
		game = new Game(PSYCHODREAM, "RYAN", dice);
		GL2DCanvas star = ReflectionHelpers.getField(game.renderer, "canvasStarRed");
		dice.then(500, 0); // a star, which the dice send rightwards
		Player.waitFor("the star", () -> star.show);
		// A rightward star has an angle of 180.
		assertEquals(180, star.angle, 0);
		game.pause();
		// Moved to the last pixel column, so the next frames carry it past the far edge.
		star.x = Tools.sWidth - 1;
		game.tap();
		// Past the edge, the star hides.
		Player.waitFor("the star to go", () -> !star.show);
		// Queued again, so the star comes back instead of staying hidden.
		dice.then(500, 0);
		Player.waitFor("the star to come again", () -> star.show);
	}

	@Test
	public void passingATricksPointsDiscoversItOnce() {
		// 19990 saved points: ten more reach 20000, which discovers the front flip.
		prefs().edit().putInt("globalScore", 19990).commit();
		game = new Game(STREET);
		Player.waitFor("the discovery", () -> ShadowToast.getLatestToast() != null);
		assertTrue(TrickUtil.isTrickDiscovered(prefs(), DescriptionTrick.FRONT_FLIP));
		String discovered = game.activity.getString(R.string.trick_discovered, DescriptionTrick.FRONT_FLIP.getName());
		// The toast names the discovered trick.
		assertEquals(discovered, toastText());
		int toasts = ShadowToast.shownToastCount();
		float score = game.renderer.score;
		Player.waitFor("more points", () -> game.renderer.score > score + 1);
		// More points do not bring another toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
		// Only the front flip is discovered.
		assertFalse(TrickUtil.isTrickDiscovered(prefs(), DescriptionTrick.WEBSTER_FLIP));

		// Menu item 2 opens the trick screen, passing the run's points so far.
		shadowOf(game.activity).clickMenuItem(2);
		Intent opened = shadowOf(game.activity).getNextStartedActivity();
		TrickActivity tricks = Robolectric.buildActivity(TrickActivity.class, opened).setup().get();
		// The saved points plus the run's, the total the trick screen's title shows.
		int total = 19990 + (int) opened.getFloatExtra("currentLevelPoints", -1);
		assertTrue(total >= 20000);
		assertEquals(tricks.getString(R.string.trick_dialog_title, total),
				((TextView) tricks.findViewById(R.id.tricksTitle)).getText().toString());
		Gallery gallery = (Gallery) tricks.findViewById(R.id.tricksGallery);
		// The gallery lists tricks in DescriptionTrick order.
		gallery.setSelection(DescriptionTrick.FRONT_FLIP.ordinal());
		Player.idle();
		assertEquals(R.drawable.trick_frontflip,
				shadowOf(((ImageView) gallery.getSelectedView()).getDrawable()).getCreatedFromResId());
	}

	private static String toastText() {
		// Reads the text view in the toast's own layout.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void reachingTheUnlockScoreOpensTheNextLevelOnlyWhileItIsLocked() {
		// Played twice: the first game unlocks the city, and the second finds it open already.
		for (int game = 0; game < 2; game++) {
			this.game = new Game(STREET);
			int toasts = ShadowToast.shownToastCount();
			// Starts just under the point where the unlock happens, then waits until the score
			// passes it.
			this.game.setScore(1999);
			Player.waitFor("the unlock score", () -> this.game.renderer.score > 2001);
			Player.idle();
			// levelAchieved becomes 1, the city, in both games.
			assertEquals(1, prefs().getInt("levelAchieved", 0));
			if (game == 0) {
				assertEquals(this.game.activity.getString(R.string.level_unlocked), toastText());
			} else {
				assertEquals("the street is open already", toasts, ShadowToast.shownToastCount());
			}
			this.game.end();
		}
	}

	@Test
	public void theMonkeyVaultAndDogHelpShowOnceAndPauseTheGame() {
		// Turns both help dialogs back on.
		prefs().edit().putBoolean("showMonkeyVault", true).putBoolean("showDogHelp", true).commit();
		Dice dice = new Dice();
		game = new Game(STREET, "RYAN", dice);
		dice.then(20, 0).then(7, 5).then(3, 0); // a trash bin
		// The monkey vault help pauses the game.
		Player.waitFor("the monkey vault help", () -> !game.playing());
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Monkey Vault", shadowOf(help).getTitle().toString());
		// After the dialog closes, the game stays paused until a tap.
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		game.tap();
		assertTrue(game.playing());

		Player.waitFor("the bin to go", () -> game.obstacles() == 0);
		dice.then(20, 0).then(7, 5).then(3, 0);
		// A second bin shows no help, because the flag was cleared.
		Player.waitFor("another bin", () -> game.obstacles() == 1);
		Player.idle();
		assertTrue(game.playing());
		assertFalse(prefs().getBoolean("showMonkeyVault", true));

		game.pause();
		game.renderer.distance = 101; // far enough down the street for the dog
		// Queues the draw that brings the dog.
		dice.then(800, 0);
		game.tap();
		Player.waitFor("the dog warning", () -> !game.playing());
		help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.activity.getString(R.string.beware_dog), shadowOf(help).getTitle().toString());
		// The dog help is also shown only once.
		assertFalse(prefs().getBoolean("showDogHelp", true));
	}

	@Test
	public void aKeyPausesTheGameButNotTheVolumeKeysAndATouchResumesIt() throws InterruptedException {
		game = new Game(STREET);
		// Volume keys leave the game running.
		game.press(KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(game.playing());

		game.pause();
		assertEquals(GameState.PAUSED, game.renderer.gameState);
		float score = game.renderer.score;
		Thread.sleep(200);
		// 200 ms paused with no change in score.
		assertEquals(score, game.renderer.score, 0);

		game.tap();
		assertTrue(game.playing());
		Player.waitFor("more points", () -> game.renderer.score > score);
	}

	@Test
	public void theOptionMenuSwitchesTheSoundsOpensTheInstructionsAndTricksAndQuits() {
		game = new Game(STREET);
		// The renderer's own MediaPlayer, checked through Robolectric's shadow.
		MediaPlayer music = ReflectionHelpers.getField(game.renderer, "musicPlayer");
		assertTrue(music.isPlaying());
		game.activity.openOptionsMenu();
		Menu menu = shadowOf(game.activity).getOptionsMenu();
		assertEquals("Sounds", menu.getItem(0).getTitle());
		assertEquals("Quit game", menu.getItem(3).getTitle());

		// Item 0 opens the sounds dialog. Its first entry toggles the music and its second the
		// effects, and each change is saved at once.
		shadowOf(game.activity).clickMenuItem(0);
		Player.idle();
		AlertDialog sounds = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sounds", shadowOf(sounds).getTitle().toString());
		shadowOf(sounds).clickOnItem(0);
		assertFalse(prefs().getBoolean("withMusic", true));
		assertFalse(music.isPlaying());
		shadowOf(sounds).clickOnItem(0);
		assertTrue(prefs().getBoolean("withMusic", false));
		assertTrue(music.isPlaying());
		shadowOf(sounds).clickOnItem(1);
		assertFalse(prefs().getBoolean("withEffects", true));
		assertFalse(game.renderer.isEffectsOn());
		sounds.dismiss();

		// Items 1 and 2 open the instructions and the tricks. Coming back leaves the game paused
		// until a tap.
		for (int item = 1; item <= 2; item++) {
			shadowOf(game.activity).clickMenuItem(item);
			Intent over = shadowOf(game.activity).getNextStartedActivity();
			assertEquals(item == 1 ? InstructionsTabActivity.class.getName() : TrickActivity.class.getName(),
					over.getComponent().getClassName());
			// Pausing and resuming the activity, as if the opened screen came and went.
			game.controller.pause();
			game.controller.resume();
			assertEquals(GameState.PAUSED, game.renderer.gameState);
			game.tap();
			assertTrue(game.playing());
		}

		// Item 3 quits.
		shadowOf(game.activity).clickMenuItem(3);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void theFirstGameOpensTheInstructionsOnce() {
		// With no showNewHelp value, the first game opens the instructions and waits, paused.
		prefs().edit().remove("showNewHelp").commit();
		game = new Game(STREET);
		Intent instructions = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(InstructionsTabActivity.class.getName(), instructions.getComponent().getClassName());
		assertEquals(GameState.PAUSED, game.renderer.gameState);
		game.end();

		game = new Game(STREET);
		// The second game opens nothing and runs at once.
		assertNull(shadowOf(game.activity).getNextStartedActivity());
		assertTrue(game.playing());
	}

	@Test
	public void leavingTheGameForTheBackgroundEndsItWithItsResultCodeAndFreesItsMusicAndFrameTimer() {
		// Music off, to check that the player is released anyway.
		prefs().edit().putBoolean("withMusic", false).commit();
		// Timer threads already alive, removed so that only the game's new one is watched.
		Set<Thread> before = Player.threads(TIMER);
		game = new Game(STREET);
		Set<Thread> frameTimer = Player.threads(TIMER);
		frameTimer.removeAll(before);
		assertFalse(frameTimer.isEmpty());
		MediaPlayer music = ReflectionHelpers.getField(game.renderer, "musicPlayer");
		// Going to the background finishes the activity.
		game.controller.pause().stop();
		assertTrue(game.activity.isFinishing());
		// The same result code as when leaving during loading below.
		assertEquals(233321, shadowOf(game.activity).getResultCode());
		assertEquals("the music, though off, is released", ShadowMediaPlayer.State.END, shadowOf(music).getState());

		game.controller.destroy();
		// The frame timer's thread ends only after destroy.
		Player.waitFor("the frame timer to end", () -> frameTimer.stream().noneMatch(Thread::isAlive));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void leavingWhileTheSpeedTestRunsEndsTheGameOnceItHasLoaded() {
		// No saved factor, so the speed test runs during loading.
		prefs().edit().remove("FPSfactor").commit();
		ActivityController<ParkourActivity> leaving = Robolectric.buildActivity(ParkourActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ParkourActivity.class).putExtra("level", STREET)
						.putExtra("character", "RYAN")).setup();
		ParkourRenderer renderer = ReflectionHelpers.getField(leaving.get(), "renderer");
		// Waits until the test has counted a frame while loading is still going on.
		Player.waitFor("the speed test", () -> (Integer) ReflectionHelpers.getField(renderer, "fpsSumCounter") > 0);
		assertFalse(renderer.finishLoading);

		// onPause waits on this thread until loading ends. A timeout would only interrupt it, which
		// the busy wait never sees: a minute on, the thread is stopped.
		Thread main = Thread.currentThread();
		Timer watchdog = new Timer(true);
		watchdog.schedule(new TimerTask() {
			public void run() {
				main.stop();
			}
		}, 60000);
		try {
			leaving.pause().stop();
		} catch (ThreadDeath stillWaiting) {
			fail("onPause still waits a minute on; loading ended: " + renderer.finishLoading);
		} finally {
			watchdog.cancel();
		}
		// pause waited for loading to end, then finished with the usual result code.
		assertTrue(renderer.finishLoading);
		assertTrue(leaving.get().isFinishing());
		assertEquals(233321, shadowOf(leaving.get()).getResultCode());
		leaving.destroy();
	}

	@Test
	public void gameOverSavesTheNamedScoreHereAndOnlineAndLeaves() {
		// Starts from an empty score table.
		assertTrue(localScores("ALL").isEmpty());
		game = new Game(CITY);
		// The higher score is set, and the run then goes on until it ends.
		game.setScore(6000);
		AlertDialog rank = rankDialog(null);
		assertTrue("fell below the screen", game.runner().y < 0);
		EditText name = (EditText) rank.findViewById(R.id.nameInput);
		// The name field is prefilled with Anonymous, and online sending is checked by default.
		assertEquals("Anonymous", name.getText().toString());
		assertTrue(((CheckBox) rank.findViewById(R.id.scoresOnlineCheckbox)).isChecked());
		name.setText("Ann");
		// The negative button saves the score and leaves.
		rank.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Player.idle();
		assertTrue(game.activity.isFinishing());

		// The sent-online mark is set by a background thread once the server answers, so the test
		// polls for it.
		Player.waitFor("the score saved online", () -> localScores("ALL").size() == 1 && localScores("ALL").get(0).isSavedOnline());
		PlayerScore saved = localScores("ALL").get(0);
		assertEquals("Ann", saved.getName());
		assertEquals((int) game.renderer.score, saved.getScore());
		assertEquals("CITY", saved.getLevel());
		// The name is kept for the next dialog.
		assertEquals("Ann", prefs().getString("lastName", null));
	}

	@Test
	public void tryAgainRestartsTheLevelAndSavesTheScoreOnlyWithAName() throws Exception {
		// Twenty lower street scores fill the table.
		for (int i = 0; i < 20; i++) {
			Player.storeLocally("Lower", 1000, "STREET", false);
		}
		game = new Game(CITY);
		AlertDialog rank = rankDialog(null);
		((EditText) rank.findViewById(R.id.nameInput)).setText("");
		// With an empty name, try again restarts without saving.
		rank.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		assertTrue(game.playing());
		// Restarted at 0 points.
		assertEquals(0, game.renderer.score, 1);

		// ahead of the 20 stored scores, and sent online with the run's points
		game.setScore(6000);
		AlertDialog online = rankDialog(rank);
		int points = (int) game.renderer.score;
		((EditText) online.findViewById(R.id.nameInput)).setText("Ann");
		online.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		assertTrue(game.playing());
		Player.waitFor("the score saved online", () -> localScores("CITY").size() == 1
				&& localScores("CITY").get(0).isSavedOnline());
		assertEquals("Ann", localScores("CITY").get(0).getName());
		assertEquals(points, localScores("CITY").get(0).getScore());
		// The city's online ranking lists Ann first, with the same points.
		JSONObject ranked = Player.onlineRanking("CITY").getJSONObject(0);
		assertEquals("Ann", ranked.getString("name"));
		assertEquals(points, ranked.getLong("score"));

		// A lower run, this time with online sending unchecked.
		game.setScore(2000);
		AlertDialog again = rankDialog(online);
		((EditText) again.findViewById(R.id.nameInput)).setText("Bob");
		((CheckBox) again.findViewById(R.id.scoresOnlineCheckbox)).setChecked(false);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		assertTrue(game.playing());
		Player.waitFor("the score saved", () -> localScores("CITY").size() == 2);
		// A short wait, so that a late online save would show up.
		Thread.sleep(300);
		assertEquals("Bob", localScores("CITY").get(1).getName());
		assertFalse(localScores("CITY").get(1).isSavedOnline());
		// The unchecked box is remembered as scoresChecked false.
		assertFalse(prefs().getBoolean("scoresChecked", true));
	}

	@Test
	public void aScoreIsKeptOnlyWhileFewerThanTwentyStoredScoresBeatIt() throws InterruptedException {
		// Nineteen better street scores are stored.
		for (int i = 0; i < 19; i++) {
			Player.storeLocally("Better", 1000, "STREET", false);
		}
		String[] names = { "Twentieth", "TwentyFirst" };
		AlertDialog rank = null;
		for (String name : names) {
			game = new Game(CITY);
			// 500 and then 400, both below the stored 1000s.
			game.setScore(name.equals("Twentieth") ? 500 : 400);
			rank = rankDialog(rank);
			((EditText) rank.findViewById(R.id.nameInput)).setText(name);
			rank.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Player.idle();
			// lastName changes once that score's save is done.
			Player.waitFor("the score's save", () -> name.equals(prefs().getString("lastName", "")));
			Thread.sleep(300);
			game.end();
		}
		List<String> kept = new ArrayList<String>();
		for (PlayerScore score : localScores("ALL")) {
			kept.add(score.getName());
		}
		// The twentieth score is kept. The twenty-first, with twenty better scores already stored,
		// is not.
		assertTrue(kept.contains("Twentieth"));
		assertFalse(kept.contains("TwentyFirst"));
	}

	/**
	 * Waits for a showing dialog other than before while the game is over; before is needed
	 * because the latest dialog is still known after it closes.
	 */
	private AlertDialog rankDialog(AlertDialog before) {
		Player.waitFor("the score dialog", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog != before && dialog.isShowing()
					&& game.renderer.gameState == GameState.GAME_OVER;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Opens, reads and closes the table on every call; ALL returns every level's scores, as a CITY
	 * score is found under it.
	 */
	private static List<PlayerScore> localScores(String level) {
		ScoreDBAdapter db = new ScoreDBAdapter(RuntimeEnvironment.getApplication()).open();
		try {
			return db.fetchAllPlayersScore(level);
		} finally {
			db.close();
		}
	}
}
