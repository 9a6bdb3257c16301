/*
 * Drives the main menu activity under Robolectric, through touches on fixed screen points. Each
 * test builds the menu and advances the main looper's clock two seconds so the splash view gives
 * way to the menu view. It then taps and checks a pixel colour, a field read by reflection, a
 * saved preference or the next intent the menu started. Scores are put on the score server
 * beforehand through Player.sendOnline. The device id is set to "phone-1" before every test so the
 * menu can tell its own online score from others. The controller field keeps the built activity so
 * the after-method can run it down whatever the test did.
 */
package com.lordalin.parkour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lordalin.parkour.activitieses.AboutActivity;
import com.lordalin.parkour.activitieses.MenuActivity;
import com.lordalin.parkour.activitieses.MusicService;
import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.activitieses.ScoresTabActivity;
import com.lordalin.parkour.audio.MusicPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubs.Hosts;

/**
 * The main menu's jobs, touched where the menu draws its controls (480 x 320 dp screen).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Compared with Player.colorAt, which masks off the alpha byte, so these are 24-bit RGB values
	 * without alpha.
	 */
	private static final int STAR = 0xFFE14D;
	private static final int SOUND_ON = 0x3FAE49;
	private static final int SOUND_OFF = 0xC0392B;

	/**
	 * The same preferences file that the game and Player.sendOnline use; the sound test reads the
	 * "withMusic" flag from it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("Parkour", Context.MODE_PRIVATE);
	/**
	 * Set by openMenu or directly by a test; it stays null when a test never built the menu, and
	 * closeMenu then skips the teardown.
	 */
	private ActivityController<MenuActivity> controller;
	private MenuActivity menu;

	@Before
	public void startHosts() throws Exception {
		Hosts.start();
		// The menu's rank lookup matches on this id: the star test sends a score from "phone-1"
		// and expects that score's rank.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
	}

	@After
	public void closeMenu() {
		// Runs the lifecycle down in order, so no live menu activity is left behind for the next
		// test.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Builds and resumes the menu, then advances the looper clock by two seconds, which the splash
	 * test shows is enough to replace the splash with the menu view. It returns that view, the one
	 * the pixel checks draw.
	 */
	private View openMenu() {
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return menu.findViewById(R.id.MenuView);
	}

	/**
	 * Takes the next intent the menu started off the shadow's queue; null when a tap started
	 * nothing, which the hidden-star test relies on.
	 */
	private Intent nextScreen() {
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void launcherShowsTheSplashThenTheMenu() {
		// Right after setup the splash is up and the menu view does not exist yet; only the
		// two-second looper advance swaps them.
		menu = (controller = Robolectric.buildActivity(MenuActivity.class).setup()).get();
		assertNotNull(menu.findViewById(R.id.InitView));
		assertNull(menu.findViewById(R.id.MenuView));

		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(menu.findViewById(R.id.InitView));
		assertNotNull(menu.findViewById(R.id.MenuView));
	}

	@Test
	public void theStarShowsThePlayersOnlineRankAndOpensTheOnlineScores() {
		// Two scores in one level: 9000 from another device and 6000 from this one, so this device
		// ranks second, hence "#2".
		Player.sendOnline("someone-else", "someone-else", 9000, "CITY");
		Player.sendOnline("phone-1", "phone-1", 6000, "CITY");
		View menuView = openMenu();

		// The rank arrives in real time, so the test polls the pixel at (438, 36) until the star
		// is drawn, instead of asserting at once.
		Player.waitFor("the star", () -> Player.colorAt(menuView, 438, 36) == STAR);
		assertEquals("#2", ReflectionHelpers.getField(menuView, "rankingText"));
		Player.tap(menu, 438, 36);
		Intent scores = nextScreen();
		assertEquals(ScoresTabActivity.class.getName(), scores.getComponent().getClassName());
		assertNotNull(scores.getExtras());
	}

	@Test
	public void withoutAnOnlineScoreTheStarIsHiddenAndDoesNothing() throws Exception {
		Player.sendOnline("someone-else", "someone-else", 9000, "CITY");
		View menuView = openMenu();
		// A hidden star gives no event to wait for, so the rank lookup gets half a second of real
		// time and the looper is drained before the pixel is checked.
		Thread.sleep(500);
		Player.idle();

		assertFalse(Player.colorAt(menuView, 438, 36) == STAR);
		// A tap where the star would be must start no activity.
		Player.tap(menu, 438, 36);
		assertNull(nextScreen());
	}

	@Test
	public void theSoundButtonPausesAndResumesTheMenuMusicAndSavesTheChoice() {
		View menuView = openMenu();
		// the system creates the service the menu started
		Robolectric.buildService(MusicService.class, shadowOf(menu).getNextStartedService()).create();
		// The music player's static MediaPlayer is read by reflection, so the test can ask it
		// directly whether it plays.
		MediaPlayer track = ReflectionHelpers.getStaticField(MusicPlayer.class, "mediaPlayer");
		assertTrue(track.isPlaying());
		assertEquals(SOUND_ON, Player.colorAt(menuView, 42, 20));

		Player.tap(menu, 42, 37);
		// Turning the sound off stops playback only after a delay, so the test polls. The saved
		// flag and the button colour have changed by then.
		Player.waitFor("the music to pause", () -> !track.isPlaying());
		assertFalse(prefs.getBoolean("withMusic", true));
		assertEquals(SOUND_OFF, Player.colorAt(menuView, 42, 20));

		Player.tap(menu, 42, 37);
		// Turning the sound back on is checked with no waiting: playback has resumed by the time
		// the tap returns.
		assertTrue(track.isPlaying());
		assertTrue(prefs.getBoolean("withMusic", false));
		assertEquals(SOUND_ON, Player.colorAt(menuView, 42, 20));

		// off and straight back on, while the music still fades out
		Player.tap(menu, 42, 37);
		Player.tap(menu, 42, 37);
		// Off and on in a row must leave the music playing once every fade ends. The wait is for
		// every live thread whose class is named under MusicService's nested-class prefix to
		// finish. Only after that is the track checked.
		Player.waitFor("the fades to end", () -> Player.threads(MusicService.class.getName() + "$").isEmpty());
		assertTrue(track.isPlaying());
	}

	@Test
	public void theFacebookButtonOpensTheGamesPageInTheBrowser() {
		openMenu();
		// The intent must be a VIEW intent whose data host is the page's host.
		Player.tap(menu, 40, 110);
		Intent browser = nextScreen();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("www.facebook.com", browser.getData().getHost());
	}

	@Test
	public void aboutOpensTheAboutScreen() {
		openMenu();
		// The About activity is built from the very intent the menu started, and its first text
		// must match the string resource.
		Player.tap(menu, 245, 285);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextScreen()).setup().get();
		assertEquals(about.getString(R.string.about_1),
				((TextView) about.findViewById(R.id.about_1)).getText().toString());
	}
}
