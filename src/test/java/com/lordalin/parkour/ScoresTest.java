/*
 * Exercises the local and online scores screens the way a player reaches them. The menu is built
 * and its Scores button tapped, and the started intent builds the tab activity. The tab specs then
 * give the intents for the local and online activities. Scores are seeded in the local database or
 * sent to the score server through Player, and the device id is "phone-1" before every test. The
 * screen under test is kept in a field so the after-method can close it, unless a test already
 * destroyed it. Dialogs are checked through Robolectric's lists of shown and latest dialogs, and
 * network work is awaited with Player.waitFor.
 */
package com.lordalin.parkour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lordalin.parkour.activitieses.MenuActivity;
import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.activitieses.ScoresActivity;
import com.lordalin.parkour.activitieses.ScoresOnlineActivity;
import com.lordalin.parkour.activitieses.ScoresTabActivity;
import com.lordalin.parkour.adapters.ScoreDBAdapter;

import java.util.concurrent.TimeUnit;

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
import org.robolectric.util.ReflectionHelpers;

import stubs.Hosts;
import stubs.ScoreServer;

/**
 * The scores screens' jobs, from the menu's Scores button, against the score server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	/**
	 * The colour the online list uses to highlight the player's row. getCurrentTextColor includes
	 * alpha, and parseColor of a six-digit value gives an opaque colour, so the two compare
	 * directly.
	 */
	private static final int HIGHLIGHT = Color.parseColor("#FFCF4F");

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("Parkour", Context.MODE_PRIVATE);
	/**
	 * The type is a wildcard because the field holds either a local or an online scores
	 * controller, whichever the test built last.
	 */
	private ActivityController<?> screen;

	@Before
	public void startHosts() throws Exception {
		Hosts.start();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
	}

	@After
	public void closeScreen() {
		// Skips a screen a test has already destroyed itself before opening another.
		if (screen != null && !screen.get().isDestroyed()) {
			screen.pause().stop().destroy();
		}
	}

	/**
	 * The tabs the menu's Scores button opens, or the star's when it brings extras.
	 */
	private TabHost scoresTabs(boolean fromTheStar) {
		// Each call builds a fresh menu, idles it past the splash and taps the Scores button at
		// (355, 230). The menu is destroyed once the tab activity exists, so only the tabs stay.
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Player.tap(menu.get(), 355, 230);
		Intent scores = shadowOf(menu.get()).getNextStartedActivity();
		if (fromTheStar) {
			// The test adds the extra itself to launch the way the star does; the value 1 selects
			// the online tab, as the first test checks.
			scores.putExtra("tabToShow", 1);
		}
		TabHost tabs = Robolectric.buildActivity(ScoresTabActivity.class, scores).setup().get().getTabHost();
		menu.pause().stop().destroy();
		return tabs;
	}

	private Intent tab(TabHost tabs, String tag) {
		// Reads the intent a tab was given as its content, from the spec found by tag.
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
	}

	private ScoresActivity localScores() {
		ActivityController<ScoresActivity> local = Robolectric.buildActivity(ScoresActivity.class,
				tab(scoresTabs(false), "local")).setup();
		screen = local;
		// Draining the looper lets the local screen fill its list and show any tip before the
		// caller looks.
		Player.idle();
		return local.get();
	}

	/**
	 * The star's extra makes this path open on the online tab. There is no idle here, since the
	 * online list loads over the network and callers wait for it themselves.
	 */
	private ScoresOnlineActivity onlineScores() {
		ActivityController<ScoresOnlineActivity> online = Robolectric.buildActivity(ScoresOnlineActivity.class,
				tab(scoresTabs(true), "online")).setup();
		screen = online;
		return online.get();
	}

	/**
	 * A row's rank, name, score and level, as the list shows it.
	 */
	private static String row(ListView list, int position) {
		// getChildAt counts from the first visible row, so positions match list positions only
		// while the list is at its top. Position 0 holds the column titles.
		View row = list.getChildAt(position);
		return text(row, R.id.rankText) + " " + text(row, R.id.nameText) + " " + text(row, R.id.scoreText) + " "
				+ text(row, R.id.levelText);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String filterLabel(Activity screen) {
		// Found from the decor view, so the label is read wherever the screen places it.
		return text(screen.getWindow().getDecorView(), R.id.filter);
	}

	@Test
	public void scoresOpensTheLocalTabAndTheStarTheOnlineTab() {
		TabHost tabs = scoresTabs(false);
		assertEquals(0, tabs.getCurrentTab());
		assertEquals(ScoresActivity.class.getName(), tab(tabs, "local").getComponent().getClassName());
		assertEquals(ScoresOnlineActivity.class.getName(), tab(tabs, "online").getComponent().getClassName());
		assertEquals(1, scoresTabs(true).getCurrentTab());
	}

	@Test
	public void theLocalTabListsTheTwentyBestScoresAndGivesATipOnTheFirstVisit() {
		// Twenty-one scores of 100 to 2100, STREET for odd i and CITY for even i. Keeping twenty
		// drops Runner1 at 100, and the best is Runner21 at 2100 in Street.
		for (int i = 1; i <= 21; i++) {
			Player.storeLocally("Runner" + i, 100 * i, i % 2 == 0 ? "CITY" : "STREET", false);
		}
		ScoresActivity local = localScores();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(local.getString(R.string.local_scores_tip_subject), shadowOf(tip).getTitle().toString());
		// The tip's body is formatted with 5000, as the refusal for a low score is further down.
		assertEquals(local.getString(R.string.local_scores_tip_body, 5000), shadowOf(tip).getMessage().toString());

		ListView list = local.getListView();
		// One title row plus twenty scores.
		assertEquals(1 + 20, list.getAdapter().getCount());
		assertEquals("Rank Name Score Level", row(list, 0));
		assertEquals("#1 Runner21 2100 Street", row(list, 1));
		assertEquals("#2 Runner20 2000 City", row(list, 2));
		assertEquals("Filter: All", filterLabel(local));

		// Reopening must not show the tip again: the latest alert is still the first one.
		screen.pause().stop().destroy();
		localScores();
		assertSame(tip, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theFilterShowsOneLevelOnBothTabsAndIsKept() {
		Player.storeLocally("Street runner", 900, "STREET", false);
		Player.storeLocally("City runner", 800, "CITY", false);
		// Marks the tip as already given, so no tip dialog covers the list or is taken for the
		// latest alert.
		prefs.edit().putBoolean("localScoresHelp", false).commit();
		ScoresActivity local = localScores();
		// Item 2 of the chooser is City; the choice is saved under "selectedScoreLevel" as the
		// level's constant name.
		chooseLevel(local, 2);
		assertEquals("CITY", prefs.getString("selectedScoreLevel", null));
		assertEquals("Filter: City", filterLabel(local));
		assertEquals(1 + 1, local.getListView().getAdapter().getCount());
		assertEquals("#1 City runner 800 City", row(local.getListView(), 1));
		screen.pause().stop().destroy();

		// Two other devices post in two levels, and the online tab must keep the City filter
		// chosen on the local tab.
		Player.sendOnline("phone-2", "Ann", 9000, "STREET");
		Player.sendOnline("phone-3", "Bob", 7000, "CITY");
		ScoresOnlineActivity online = onlineScores();
		ListView list = (ListView) online.findViewById(R.id.onlineScoresList);
		// A title row plus the one City score.
		Player.waitFor("the city's scores", () -> list.getAdapter().getCount() == 1 + 1);
		assertEquals("Filter: City", filterLabel(online));
		assertEquals("#1 Bob 7000 City", row(list, 1));

		chooseLevel(online, 0);
		// Changing the filter on the online tab starts a new download behind a progress dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Player.waitFor("every level's scores", () -> list.getAdapter().getCount() == 1 + 2);
		assertEquals("Filter: All", filterLabel(online));
		assertEquals("#1 Ann 9000 Street", row(list, 1));
	}

	private static void chooseLevel(Activity screen, int item) {
		// Menu item 0 opens the level chooser; in the tests, item 0 is every level and item 2 is
		// City.
		shadowOf(screen).clickMenuItem(0);
		AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Show the scores of", shadowOf(levels).getTitle().toString());
		shadowOf(levels).clickOnItem(item);
		Player.idle();
	}

	@Test
	public void aLocalScoreIsSavedOnlineOnceAndOnlyWhenTheServerTakesIt() throws Exception {
		// Three Harbour scores: 6000 and 3000 unsaved, and 2000 already saved online. Best first,
		// they sit at positions 1, 2 and 3 under the titles.
		Player.storeLocally("High", 6000, "HARBOUR", false);
		Player.storeLocally("Low", 3000, "HARBOUR", false);
		Player.storeLocally("Online", 2000, "HARBOUR", true);
		prefs.edit().putBoolean("localScoresHelp", false).commit();
		ScoresActivity local = localScores();
		ListView list = local.getListView();

		// 3000 is refused with a message formatted with 5000. The dialog is kept to check later
		// that it was closed.
		Dialog low = saveOnline(local, 2);
		assertEquals(local.getString(R.string.score_not_in_range_body, 5000), message());

		// With the server stopped, saving 6000 ends in the no-network message. The next attempt is
		// offered the save question again, since saveOnline asserts it.
		ScoreServer.stop();
		saveOnline(local, 1);
		assertEquals(local.getString(R.string.no_network_mge), message());
		ScoreServer.start();

		Dialog saving = saveOnline(local, 1);
		// A successful save adds no alert after the progress dialog, so the latest alert is still
		// the question just answered. The stored row is now marked as saved online.
		assertSame("nothing more is told", saving, ShadowAlertDialog.getLatestAlertDialog());
		ScoreDBAdapter db = new ScoreDBAdapter(app).open();
		assertTrue(db.fetchAllPlayersScore("HARBOUR").get(0).isSavedOnline());
		db.close();

		// Position 3 is the 2000 score stored as saved online. Tapping it gives the already-saved
		// message instead of the question.
		shadowOf(list).performItemClick(3);
		Player.idle();
		assertEquals(local.getString(R.string.score_already_saved), message());
		// The earlier refusal for 3000 must have been dismissed by now.
		assertFalse(low.isShowing());
	}

	/**
	 * Taps the score at the list position and saves it online, waiting until the saving ends.
	 */
	private static Dialog saveOnline(ScoresActivity local, int position) {
		shadowOf(local.getListView()).performItemClick(position);
		Player.idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(local.getString(R.string.save_score_online), shadowOf(ask).getMessage().toString());
		// Counting the shown dialogs before confirming makes the dialog at that index the one the
		// save opened. It must be a progress dialog, and the wait ends when it is dismissed, on
		// success or failure.
		int shown = ShadowDialog.getShownDialogs().size();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		Dialog saving = ShadowDialog.getShownDialogs().get(shown);
		assertTrue(saving instanceof ProgressDialog);
		Player.waitFor("the saving", () -> !saving.isShowing());
		return saving;
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theOnlineTabShowsTheRankingWithThePlayersBestAndKeepsItOnARotation() {
		// Another device posts 9000 in Street, and this device posts 8000 in City and 6000 in
		// Street. With no filter saved, all levels show best first. Only the player's best row,
		// rank 2, is highlighted, and the 6000 row at rank 3 stays white. The best-rank line
		// reports rank 2, 8000, City.
		Player.sendOnline("phone-2", "Ann", 9000, "STREET");
		Player.sendOnline("phone-1", "Me", 8000, "CITY");
		Player.sendOnline("phone-1", "Me", 6000, "STREET");
		ScoresOnlineActivity online = onlineScores();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ListView list = (ListView) online.findViewById(R.id.onlineScoresList);
		Player.waitFor("the ranking", () -> list.getAdapter().getCount() == 1 + 3);
		assertEquals("#1 Ann 9000 Street", row(list, 1));
		assertEquals("#2 Me 8000 City", row(list, 2));
		assertEquals(Color.WHITE, ((TextView) list.getChildAt(1).findViewById(R.id.nameText)).getCurrentTextColor());
		assertEquals(HIGHLIGHT, ((TextView) list.getChildAt(2).findViewById(R.id.nameText)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) list.getChildAt(3).findViewById(R.id.nameText)).getCurrentTextColor());
		assertEquals(online.getString(R.string.best_rank_mge, 2, 8000, "City"), text(online.getWindow().getDecorView(),
				R.id.userBestScore));

		// recreate stands for a rotation. The new screen must reuse the loaded ranking, so no new
		// progress dialog appears and the list still has four rows.
		Dialog loading = ShadowDialog.getLatestDialog();
		ScoresOnlineActivity turned = (ScoresOnlineActivity) screen.recreate().get();
		assertSame("no new download", loading, ShadowDialog.getLatestDialog());
		assertEquals(1 + 3, ((ListView) turned.findViewById(R.id.onlineScoresList)).getAdapter().getCount());
	}

	@Test
	public void theOnlineTabPausedWhileItLoadsLeavesNoLoadingDialogUp() {
		Player.sendOnline("phone-2", "Ann", 9000, "STREET");
		ScoresOnlineActivity online;
		// The lock on the server's scores object is held across opening, pausing and resuming the
		// screen. So the pause and resume fall while the load is still pending.
		synchronized (ReflectionHelpers.getStaticField(ScoreServer.class, "scores")) {
			// the server answers once the screen is back
			online = onlineScores();
			screen.pause().resume();
		}
		ListView list = (ListView) online.findViewById(R.id.onlineScoresList);
		// The adapter stays null until the first answer is shown, hence the null check.
		Player.waitFor("the ranking", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 1);
		// Every dialog ever shown must end up dismissed, not just the latest.
		Player.waitFor("the loading dialogs to close", () -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(Dialog::isShowing));
	}

	@Test
	public void withoutAnOnlineScoreTheOnlineTabSaysSoAndWithoutAServerItCloses() {
		Player.sendOnline("phone-2", "Ann", 9000, "STREET");
		ScoresOnlineActivity online = onlineScores();
		// Only the adapter is awaited: this device has no online score, so the best-score line
		// reads no_score_yet.
		Player.waitFor("the ranking", () -> ((ListView) online.findViewById(R.id.onlineScoresList)).getAdapter() != null);
		assertEquals(online.getString(R.string.no_score_yet), text(online.getWindow().getDecorView(), R.id.userBestScore));
		screen.pause().stop().destroy();

		// With the server stopped, the online screen shows the no-network alert. Its neutral
		// button finishes the screen, which never gets a list adapter.
		ScoreServer.stop();
		ScoresOnlineActivity offline = onlineScores();
		Player.waitFor("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog noNetwork = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(offline.getString(R.string.no_network_mge), shadowOf(noNetwork).getMessage().toString());
		noNetwork.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Player.idle();
		assertTrue(offline.isFinishing());
		assertNull(((ListView) offline.findViewById(R.id.onlineScoresList)).getAdapter());
	}
}
