/*
 * Helpers the screen tests share. They build touch events and dispatch them straight to a view,
 * then drain the main looper so that work posted by the touch runs before the caller asserts. They
 * poll conditions under a real-time timeout, draining the looper between tries. They render a view
 * into a bitmap to read pixel colours. They put scores into the local database or onto the score
 * server through the game's own classes.
 */
package com.lordalin.parkour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lordalin.parkour.adapters.ScoreDBAdapter;
import com.lordalin.parkour.model.PlayerScore;
import com.lordalin.parkour.utils.ScoresOnlineThread;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;

/**
 * What a player does to the screens under test: touches, strokes, and looking at the screen; and
 * the scores already kept here and online.
 */
final class Player {

	private Player() {
	}

	/**
	 * A finger put down and lifted at one place of the activity's screen.
	 */
	static void tap(Activity activity, float x, float y) {
		// Taps go to the decor view, so they reach whatever lies under the point rather than a
		// view the caller picks; the finger goes down and up at the same point.
		touch(activity.getWindow().getDecorView(), x, y, x, y);
	}

	static void touch(View view, float downX, float downY, float upX, float upY) {
		// Down and up share one down time, with the up 50 ms later, making a short press. Draining
		// the looper afterwards lets click handlers posted by the view run.
		long now = SystemClock.uptimeMillis();
		send(view, now, now, MotionEvent.ACTION_DOWN, downX, downY);
		send(view, now, now + 50, MotionEvent.ACTION_UP, upX, upY);
		idle();
	}

	/**
	 * A finger drawn along the points (x0, y0, x1, y1, ...), 10 ms a step.
	 */
	static void stroke(View view, float[] points) {
		long down = SystemClock.uptimeMillis();
		// last is the index of the final pair's x. With six values it is 4, the move loop runs
		// only for i = 2, and the up lands at (points[4], points[5]). Point k is sent 10k ms after
		// the down. With two values last is 0, so down and up fall at the same place and time.
		int last = points.length - 2;
		send(view, down, down, MotionEvent.ACTION_DOWN, points[0], points[1]);
		for (int i = 2; i < last; i += 2) {
			send(view, down, down + 5 * i, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
		}
		send(view, down, down + 5 * last, MotionEvent.ACTION_UP, points[last], points[last + 1]);
		idle();
	}

	private static void send(View view, long down, long time, int action, float x, float y) {
		// The event is built with meta state 0 and recycled right after dispatch, so a view must
		// not keep a reference to it.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void idle() {
		// Runs every task already due on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the main thread run, and the other threads work, until the condition holds.
	 */
	static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is one minute of wall clock. The condition is tested before any sleep, so
		// one that already holds returns at once. Each 10 ms sleep gives background threads real
		// time, and the idle that follows delivers their posted results. A timeout fails the test
		// through assertTrue.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed, which would leave the
				// loop spinning.
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/**
	 * The running threads whose class name starts with the prefix.
	 */
	static Set<Thread> threads(String classPrefix) {
		Set<Thread> threads = new HashSet<Thread>();
		// Matches on the Thread subclass's name. Plain Thread objects running a Runnable have the
		// class java.lang.Thread and are never found by a game-class prefix.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(classPrefix)) {
				threads.add(thread);
			}
		}
		return threads;
	}

	/**
	 * The colour the view shows at (x, y).
	 */
	static int colorAt(View view, int x, int y) {
		// The alpha byte is masked off, so results compare with 24-bit RGB constants. The view
		// must already be laid out, because a zero width or height makes createBitmap throw.
		return screen(view).getPixel(x, y) & 0xFFFFFF;
	}

	/**
	 * What the view shows.
	 */
	static Bitmap screen(View view) {
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Redraws the whole view in its current state on every call; nothing is cached between
		// calls.
		view.draw(new Canvas(screen));
		return screen;
	}

	/**
	 * A score kept in the device's table, as an earlier game saved it.
	 */
	static void storeLocally(String name, long score, String level, boolean savedOnline) {
		// Opens, adds and closes in one go, so each call writes through a fresh adapter.
		ScoreDBAdapter db = new ScoreDBAdapter(RuntimeEnvironment.getApplication()).open();
		db.addPlayerScore(score(name, score, level, savedOnline));
		db.close();
	}

	/**
	 * A score sent to the score server from the device with that Android id, by the game's own
	 * code, which the server takes.
	 */
	static void sendOnline(String androidId, String name, long score, String level) {
		// Goes through the game's saving routine with app version "1.0" and the given id instead
		// of the device's, so tests can post scores as other devices. Any return value other than
		// 1 fails the test.
		assertEquals(1, ScoresOnlineThread.saveOnlineScore(score(name, score, level, false),
				RuntimeEnvironment.getApplication().getSharedPreferences("Parkour", Context.MODE_PRIVATE), "1.0",
				androidId));
	}

	/**
	 * The score server's ranking of the level, best first, as the online scores screen asks for it.
	 */
	static JSONArray onlineRanking(String level) throws IOException, JSONException {
		// setDoOutput makes the request a POST, and the level is sent as a form body. The whole
		// reply is parsed as one JSON array.
		HttpURLConnection post = (HttpURLConnection) new URL("http://scores.example/get_scores.php").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(("level=" + level).getBytes(StandardCharsets.UTF_8));
		return new JSONArray(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * Builds the score object that the local and online paths both take, with only these four
	 * fields set.
	 */
	private static PlayerScore score(String name, long score, String level, boolean savedOnline) {
		PlayerScore playerScore = new PlayerScore();
		playerScore.setName(name);
		playerScore.setScore(score);
		playerScore.setLevel(level);
		playerScore.setSavedOnline(savedOnline);
		return playerScore;
	}
}
