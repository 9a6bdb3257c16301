/*
 * Launch screen. It stores the display size in Tools, sets the music flag from preferences, starts
 * MusicService and shows a splash layout that a delayed handler post swaps for the menu. The menu
 * view then gets its ranking text from a background thread that asks the score server for the
 * player's best overall rank and passes the text back on the UI thread. onStart and onStop load
 * and free the menu bitmaps once the menu exists. onDestroy drops a pending splash switch and ends
 * the music. The public methods switch the music, save its option and open a web page.
 */
package com.lordalin.parkour.activitieses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.lordalin.parkour.utils.Tools;
import com.lordalin.parkour.views.MenuView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;

/**
 * The launcher: the splash, then the main menu, with the menu music of MusicService.
 */
public class MenuActivity extends Activity {

	/**
	 * Milliseconds, as postDelayed expects.
	 */
	private static final long SPLASH_TIME = 2000;
	private static final String FACEBOOK_PAGE = "http://www.facebook.com/lordalin";

	private SharedPreferences prefs;
	private MenuView menuView;
	/**
	 * Created on the UI thread, so posted runnables run there; kept in a field so onDestroy can
	 * remove them.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Raw pixels from the display metrics, stored in static fields that other classes read.
		Tools.sWidth = metrics.widthPixels;
		Tools.sHeight = metrics.heightPixels;

		// Set before startService, with music on when no choice was ever saved.
		MusicService.soundOn = prefs.getBoolean("withMusic", true);
		startService(new Intent(this, MusicService.class));

		setContentView(R.layout.init);
		// If the activity is destroyed within the two seconds, onDestroy removes this callback, so
		// showMenu does not run.
		handler.postDelayed(new Runnable() {
			public void run() {
				showMenu();
			}
		}, SPLASH_TIME);
	}

	private void showMenu() {
		setContentView(R.layout.menu);
		// Until this runs menuView is null, which is why onStart and onStop check it.
		menuView = (MenuView) findViewById(R.id.MenuView);
		menuView.loadBitmaps();
		// The blocking HTTP request runs on this new thread. Only the finished text goes back to
		// the UI thread, because views may only be touched there.
		new Thread() {
			public void run() {
				final String rankingText = getRankingText();
				runOnUiThread(new Runnable() {
					public void run() {
						menuView.setRankingText(rankingText);
						// invalidate makes the view draw again with the new text.
						menuView.invalidate();
					}
				});
			}
		}.start();
	}

	/**
	 * The player's best online rank, as "#1" for the first, or "" when the server has none or can't
	 * be reached.
	 */
	private String getRankingText() {
		// A new client per call, shut down in finally whatever the outcome.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// The form sends the device's Android id and the level ALL, asking for the best rank
			// over all levels.
			HttpPost httppost = new HttpPost("http://scores.example/get_user_best_score.php");
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("aid", Tools.getAndroidId(this)));
			postparams.add(new BasicNameValuePair("level", "ALL"));
			httppost.setEntity(new UrlEncodedFormEntity(postparams, HTTP.UTF_8));
			String result = Tools.convertStreamToString(httpclient.execute(httppost).getEntity().getContent());
			// The server answers with the literal text null when it holds no score for this
			// device.
			if ("null".equals(result)) {
				return "";
			}
			// position is zero-based, so a reply whose first object has position 0 gives "#1", and
			// position 4 gives "#5".
			return "#" + (new JSONArray(result).getJSONObject(0).getLong("position") + 1);
		} catch (Exception e) {
			// Any failure, such as no network, a JSON parse error or an empty array, gives an
			// empty text, so the menu shows no rank.
			return "";
		} finally {
			// Runs on success and on failure alike and frees the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (menuView != null) {
			// Reloads the bitmaps that onStop freed when the activity went out of view.
			menuView.loadBitmaps();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (menuView != null) {
			menuView.recycleBitmaps();
		}
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message, including the splash switch.
		handler.removeCallbacksAndMessages(null);
		// The music is ended before the service is stopped.
		MusicService.endMusic();
		stopService(new Intent(this, MusicService.class));
		super.onDestroy();
	}

	public boolean isSoundOn() {
		return MusicService.soundOn;
	}

	public void startMusic() {
		MusicService.startMusic();
	}

	public void stopMusic() {
		MusicService.stopMusic();
	}

	public void saveMusicOption(boolean withMusic) {
		// commit writes synchronously. The value is read back into MusicService.soundOn at the
		// next onCreate.
		prefs.edit().putBoolean("withMusic", withMusic).commit();
	}

	public void openFacebook() {
		// ACTION_VIEW hands the link to whatever app handles web pages.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_PAGE)));
	}
}
