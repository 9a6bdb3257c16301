/*
 * The constructor copies a stored score's row id, name, points and level into a PlayerScore. Once
 * the thread is started, run posts that score to the score server as a form that also carries
 * device, locale and app details. Only when the result is 1 does it open the local score table and
 * mark that row as sent online. saveOnlineScore is static and can be called alone; it maps the
 * server's answer to 0, 1 or 2 and never throws.
 */
package com.lordalin.parkour.utils;

import android.content.SharedPreferences;
import android.os.Build;

import com.lordalin.parkour.adapters.ScoreDBAdapter;
import com.lordalin.parkour.model.PlayerScore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a score just stored in the local table to the score server, when asked to, and marks that
 * row saved online once the server takes it.
 */
public class ScoresOnlineThread extends Thread {

	private final ScoreDBAdapter scoreDB;
	/**
	 * Filled in the constructor; run only reads it.
	 */
	private final PlayerScore playerScore = new PlayerScore();
	private final SharedPreferences prefs;
	/**
	 * When false, run makes no request and the row stays unsent.
	 */
	private final boolean sendOnline;
	private final String versionName;
	private final String androidId;

	public ScoresOnlineThread(ScoreDBAdapter scoreDB, String name, int score, SharedPreferences prefs,
			long playerScoreId, boolean sendOnline, String level, String versionName, String androidId) {
		this.scoreDB = scoreDB;
		this.prefs = prefs;
		this.sendOnline = sendOnline;
		this.versionName = versionName;
		this.androidId = androidId;
		// Only id, name, score and level are set; the other PlayerScore fields stay at their
		// defaults.
		playerScore.setId(playerScoreId);
		playerScore.setName(name);
		playerScore.setScore(score);
		playerScore.setLevel(level);
	}

	@Override
	public void run() {
		// Short-circuit: with sendOnline false, saveOnlineScore is never called. A result of 0 or
		// 2 also leaves the row unmarked.
		if (sendOnline && saveOnlineScore(playerScore, prefs, versionName, androidId) == 1) {
			// The table is opened just for this one update and closed straight after.
			scoreDB.open();
			scoreDB.updateOnlineStatus(playerScore.getId(), true);
			scoreDB.close();
		}
	}

	/**
	 * Posts the score to the server's insert_score.php: 1 when it is saved in the ranking, 0 when
	 * the server answers "error" (out of the ranks), 2 without a server.
	 */
	public static int saveOnlineScore(final PlayerScore playerScore, final SharedPreferences prefs,
			final String versionName, final String androidId) {
		HttpClient httpclient = null;
		try {

			httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://scores.example/insert_score.php");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("n",
					playerScore.getName()));
			nvps.add(new BasicNameValuePair("s",
					String.valueOf(playerScore.getScore())));
			nvps.add(new BasicNameValuePair("sce",
					playerScore.getLevel()));
			nvps.add(new BasicNameValuePair("aid",
					androidId));
			// -1 is sent when no speed factor has been saved yet.
			float fps = prefs.getFloat("FPSfactor", -1f);
			nvps.add(new BasicNameValuePair("fps", String
					.valueOf(fps)));
			nvps.add(new BasicNameValuePair(
					"dm", Build.MANUFACTURER
							+ " " + Build.MODEL));
			// Build.VERSION.SDK is the API level as a string.
			nvps.add(new BasicNameValuePair("osv",
					Build.VERSION.SDK));
			nvps.add(new BasicNameValuePair(
					"app_version", versionName));
			nvps.add(new BasicNameValuePair("app_mode",
					"FULL"));
			// The saved character name, or the default character's when none is saved.
			String defaultCharacter = prefs.getString(
					"selectedCharacterName",
					Constants.DEFAULT_CHARACTER.toString());
			nvps.add(new BasicNameValuePair("character",
					defaultCharacter));
			nvps.add(new BasicNameValuePair("platform",
					"Android"));
			nvps.add(new BasicNameValuePair("language",
					Locale.getDefault().getLanguage()));
			nvps.add(new BasicNameValuePair("country",
					Locale.getDefault().getCountry()));
			// Form-encoded as UTF-8, so names with non-ASCII characters arrive intact.
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);

			InputStream is = response.getEntity().getContent();
			String json = Tools.convertStreamToString(is);

			// The body is checked before the status: a body of exactly error gives 0 even with
			// status 200, a 200 with any other body gives 1, and any other status gives 2.
			if ("error".equals(json)) {
				return 0;// Error the score is out of the ranks
			} else if (response.getStatusLine().getStatusCode() == 200) {
				return 1;// Score saved in ranking
			} else {
				return 2;// Internet connection error or server is not available
			}

		} catch (Exception e) {
			// Any exception, from building the request to reading the body, also gives 2.
			return 2;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
