/*
 * Wraps one ParkourActivity started through Robolectric with the level and character extras. The
 * constructor creates the activity, puts the dice into the renderer before the rest of the
 * lifecycle runs, then waits until loading finishes and the runner runs. The getters read the
 * renderer's private fields by reflection. The input methods send strokes, taps and keys through
 * the gestures view and the activity. end tears the activity down.
 */
package com.lordalin.parkour;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.lordalin.parkour.activitieses.ParkourActivity;
import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.enums.GameState;
import com.lordalin.parkour.enums.ParkouristAction;
import com.lordalin.parkour.views.GL2DCanvas;
import com.lordalin.parkour.views.ParkourRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * A game started as the level screen starts it, its renderer driven by the GL host's stand-in,
 * and what the player sees of it.
 */
final class Game {

	/**
	 * Kept so tests can drive the lifecycle themselves, such as pausing, resuming or stopping.
	 */
	final ActivityController<ParkourActivity> controller;
	final ParkourActivity activity;
	final ParkourRenderer renderer;
	/**
	 * The view that receives strokes and touches.
	 */
	final View gestures;

	static SharedPreferences prefs() {
		// The preferences file the tests set up and check.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Parkour", Context.MODE_PRIVATE);
	}

	/**
	 * A player who has played before: the speed test done, the instructions and help seen.
	 */
	static void playedBefore() {
		// FPSfactor 1 skips the first-run speed test. The three false flags keep the first-game
		// instructions and the monkey vault and dog help dialogs from opening and pausing the
		// game.
		prefs().edit().putFloat("FPSfactor", 1f).putBoolean("showNewHelp", false)
				.putBoolean("showMonkeyVault", false).putBoolean("showDogHelp", false).commit();
	}

	/**
	 * Starts the level (its index) with the character, and waits until it is loaded. The dice, when
	 * given, replace the renderer's.
	 */
	Game(int level, String character, Random dice) {
		// The extras give the level index and the character name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkourActivity.class).putExtra("level", level).putExtra("character",
				character);
		// Only create runs here, so the dice can replace rnd before start and resume.
		controller = Robolectric.buildActivity(ParkourActivity.class, intent).create();
		activity = controller.get();
		renderer = ReflectionHelpers.getField(activity, "renderer");
		if (dice != null) {
			// With null dice the renderer keeps its own generator, which the run-to-the-end test
			// relies on.
			ReflectionHelpers.setField(renderer, "rnd", dice);
		}
		// The remaining lifecycle steps, in the order Android calls them.
		controller.start().postCreate(null).resume().postResume().visible();
		// finishLoading is polled until true before the gestures view is looked up.
		Player.waitFor("the level to load", () -> renderer.finishLoading);
		Player.idle();
		gestures = activity.findViewById(R.id.gestures);
		// Returns only once the runner is RUNNING, so every test starts from the same state.
		waitUntilRunning();
	}

	Game(int level) {
		// RYAN with a Dice that has nothing queued, so the run is the same every time unless a
		// test queues draws.
		this(level, "RYAN", new Dice());
	}

	void end() {
		// An activity that a test has already destroyed is skipped, so the cleanup after each test
		// can always call end.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	ParkouristAction action() {
		// The renderer's current action, read by reflection.
		return ReflectionHelpers.getField(renderer, "parkouristAction");
	}

	GL2DCanvas runner() {
		return ReflectionHelpers.getField(renderer, "canvasParkourist");
	}

	String animation() {
		// The name of the runner sprite's current animation, compared with names such as running.
		return runner().getSprite().currentAnim;
	}

	float speed() {
		return ReflectionHelpers.getField(renderer, "speed");
	}

	boolean playing() {
		return renderer.gameState == GameState.PLAYING;
	}

	/**
	 * The names of the tags shown over the landed tricks, oldest first.
	 */
	List<String> tags() {
		List<String> names = new ArrayList<String>();
		GL2DCanvas[] tags = ReflectionHelpers.getField(renderer, "tagTricks");
		// tagTricksIndex is the count of tags in use, so only that many array slots are read.
		for (int i = 0; i < (Integer) ReflectionHelpers.getField(renderer, "tagTricksIndex"); i++) {
			names.add(tags[i].getSprite().currentAnim);
		}
		return names;
	}

	/**
	 * How many -10 tags show.
	 */
	int hitTags() {
		return ReflectionHelpers.getField(renderer, "scoresHitIndex");
	}

	int obstacles() {
		return ReflectionHelpers.getField(renderer, "annoyingObjectsIndex");
	}

	void draw(String gesture) {
		Player.stroke(gestures, Strokes.of(gesture));
	}

	void draw(String gesture, int quarterTurns) {
		// The stroke is turned by quarter turns before it is drawn; a negative count turns the
		// other way.
		Player.stroke(gestures, Strokes.turned(Strokes.of(gesture), quarterTurns));
	}

	/**
	 * Pauses the game with a key, and lets the frame being drawn end.
	 */
	void pause() {
		// DPAD_CENTER pauses the game; GameTest checks that volume keys do not.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		try {
			// 100 ms lets a frame already being drawn finish, so values set next are not written
			// over by it.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The score of a longer run: set while the game is paused, then resumed by a touch.
	 */
	void setScore(float score) {
		pause();
		// Set while paused so no frame writes over it; the tap then resumes with the new score.
		renderer.score = score;
		tap();
	}

	void press(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Down then up, as a full key press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Player.idle();
	}

	void tap() {
		// A touch that does not move, which resumes a paused game.
		Player.touch(gestures, 240, 160, 240, 160);
	}

	void waitUntilRunning() {
		// Polls the action by reflection until it is RUNNING.
		Player.waitFor("the runner to run", () -> action() == ParkouristAction.RUNNING);
	}
}
