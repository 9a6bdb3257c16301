/*
 * Lists the player scores stored in the local database, filtered by a level saved in preferences,
 * and lets the user upload a score that has not been uploaded yet. onCreate sets up preferences,
 * the database adapter and a header row; each onResume reloads the rows and may show a one-time
 * tip. Tapping a row opens a confirm dialog, which shows a progress dialog and starts a worker
 * thread on this activity's run method. run uploads the score held in selectedScore, marks it
 * uploaded in the database on success, and posts a result code to handler. handler dismisses the
 * progress dialog on the UI thread and shows any error.
 */
package com.lordalin.parkour.activitieses;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalin.parkour.adapters.ScoreDBAdapter;
import com.lordalin.parkour.enums.Level;
import com.lordalin.parkour.model.PlayerScore;
import com.lordalin.parkour.utils.ScoresOnlineThread;
import com.lordalin.parkour.utils.Tools;

import java.util.ArrayList;

/**
 * The activity is its own Runnable, so the worker thread reads the score that
 * showScoreOnlineDialog stored in selectedScore.
 */
public class ScoresActivity extends ListActivity implements Runnable {

	/** Player adapter that allows to create elements on top of player */
	private PlayerAdapter adapter;

	/** The list of players */
	private ArrayList<PlayerScore> playersScores;

	/** Manipulates the SQLite local DB for score saving */
	private ScoreDBAdapter scoreDBAdapter;

	/** Progress dialog, used when score is saved online */
	private ProgressDialog pd;

	/** The selected score to save online */
	private PlayerScore selectedScore;

	/** Class used for preferences management */
	private SharedPreferences prefs;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mode 0 is a private preferences file named after the app name string; onResume reads it
		// through prepareListView, so it must be set here first.
		this.prefs = getSharedPreferences(
				this.getResources().getString(R.string.app_name), 0);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.scores);

		// One adapter for the activity's lifetime, opened and closed around each query or update.
		this.scoreDBAdapter = new ScoreDBAdapter(this);

		// The header uses the same row layout as the data rows so its columns line up, and it is
		// added before onResume sets the list adapter.
		setHeader();
	}

	/**
	 * Shows different help dialogs per action on first time screen is loaded.
	 */
	private void showHelpDialog() {
		boolean showHelp = prefs.getBoolean("localScoresHelp",
				true);
		// Any extras count as coming from the game; the tip is then skipped but its flag stays
		// true, so it still shows on a later visit.
		boolean launchedFromGame = (getIntent().getExtras() != null);

		if (showHelp && !launchedFromGame) {
			showMessage(
					getResources().getString(R.string.local_scores_tip_subject),
					getResources().getString(R.string.local_scores_tip_body,
							5000), true);
			// Clearing the flag after the first display makes the tip appear only once.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("localScoresHelp", false);
			editor.commit();
		}
	}

	/**
	 * Initializes the screen header with translated resources
	 */
	private void setHeader() {
		View v = View.inflate(this, R.layout.row, null);
		TextView nameText = (TextView) v.findViewById(R.id.nameText);
		TextView scoreText = (TextView) v.findViewById(R.id.scoreText);
		TextView levelText = (TextView) v.findViewById(R.id.levelText);
		TextView rankText = (TextView) v.findViewById(R.id.rankText);

		nameText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		scoreText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		levelText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		rankText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

		rankText.setText(this.getResources().getString(R.string.table_rank));
		nameText.setText(this.getResources().getString(R.string.table_name));
		scoreText.setText(this.getResources().getString(R.string.table_score));
		levelText.setText(this.getResources().getString(R.string.table_level));

		this.getListView().addHeaderView(v);
	}

	@Override
	protected void onResume() {
		prepareListView();
		if (prefs == null) {
			prefs = getSharedPreferences(
					this.getResources().getString(R.string.app_name), 0);
		}
		showHelpDialog();
		super.onResume();
	}

	/** Fills the adapter to prepare the list view to show all the saved scores */
	private void prepareListView() {
		// "ALL" means no filter; any other stored value must be a Level constant name, because
		// Level.valueOf throws for anything else.
		String level = prefs.getString("selectedScoreLevel",
				"ALL");
		String strLevel;
		if (level.equals("ALL")) {
			strLevel = getString(R.string.all);
		} else {
			strLevel = Tools.getLevelName(Level.valueOf(level),
					getResources());
		}
		TextView view = (TextView) this.findViewById(R.id.filter);
		view.setText(getString(R.string.filter) + ": " + strLevel);

		this.scoreDBAdapter.open();
		// The same level string is passed to the query, so the rows match the filter text shown
		// above.
		playersScores = this.scoreDBAdapter.fetchAllPlayersScore(level);
		this.scoreDBAdapter.close();

		// A new adapter is built on every reload instead of changing the old one's list.
		this.adapter = new PlayerAdapter(this, R.layout.row, playersScores);
		this.setListAdapter(this.adapter);
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// Because of the header, the list's adapter counts the header as position 0; tapping the
		// header gives a null item, which the check below ignores.
		PlayerScore playerScore = (PlayerScore) (l.getAdapter().getItem(
				position));
		if (playerScore != null) {
			showScoreOnlineDialog(playerScore);
		}
		super.onListItemClick(l, v, position, id);
	}

	/** This handler shows messages on UI Thread */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Every code, including 0 for success, dismisses the progress dialog; only 1 and 2 add
			// a message.
			pd.dismiss();

			// Code 1 covers both no network and any exception in run; code 2 means the score was
			// rejected as out of range, with 5000 filled into the message.
			if (msg.what == 1) {
				showMessage(
						getResources().getString(R.string.no_network),
						getResources().getString(R.string.no_network_mge),
						false);
			} else if (msg.what == 2) {
				showMessage(
						getResources().getString(
								R.string.score_not_in_range_subject),
						getResources().getString(
								R.string.score_not_in_range_body,
								5000), false);
			}
		}
	};

	@Override
	public void run() {
		try {
			// The uploader's codes map as follows: 2 gives the no-network message, 1 means
			// uploaded, and 0 gives the out-of-range message; any other value posts nothing.
			int savedOnlineResult = saveOnlineScore(selectedScore);
			switch (savedOnlineResult) {
			case 2:
				handler.sendEmptyMessage(1);
				break;
			case 1:
				// The flag is set and saved locally before signalling success, so the next tap on
				// this row shows "already saved" and offers no upload.
				selectedScore.setSavedOnline(true);
				updateLocalScore(selectedScore);
				handler.sendEmptyMessage(0);
				break;
			case 0:
				handler.sendEmptyMessage(2);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// Any failure during the upload or the local update is reported to the user as a
			// network error.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Shows the "online save score" alert dialog
	 * 
	 * @param playerScore
	 *            The selected player score
	 */
	private void showScoreOnlineDialog(final PlayerScore playerScore) {
		if (playerScore != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getResources().getString(
					R.string.save_online));

			// Kept in a field because run, on another thread, has no other way to receive the
			// score.
			this.selectedScore = playerScore;

			// A score already uploaded gets only an OK button, so it cannot be sent twice from
			// here.
			if (selectedScore.isSavedOnline()) {
				builder.setMessage(this.getResources().getString(
						R.string.score_already_saved));
				builder.setNeutralButton(
						this.getResources().getString(R.string.ok),
						(DialogInterface.OnClickListener) null);
			} else {
				builder.setMessage(this.getResources().getString(
						R.string.save_score_online));
				builder.setPositiveButton(
						this.getResources().getString(R.string.save),
						new DialogInterface.OnClickListener() {

							// The progress dialog is indeterminate and cannot be cancelled, so the
							// user cannot start another upload until handler dismisses it.
							@Override
							public void onClick(
									final DialogInterface dialog, final int id) {
								// Show a dialog that it's saving
								pd = ProgressDialog
										.show(ScoresActivity.this,
												"",
												getResources()
														.getString(
																R.string.saving_score),
												true, false);

								// Save online the score to the selected value
								Thread thread = new Thread(ScoresActivity.this);
								// A new thread is started for each confirmed upload.
								thread.start();
							}
						});
				builder.setNegativeButton(
						this.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.dismiss();
							}
						});
			}
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Shows a normal message to the user
	 * 
	 * @param subject
	 *            The dialog subject
	 * @param body
	 *            The body message
	 */
	private void showMessage(final String subject, final String body,
			final boolean tip) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject)
				.setMessage(body)
				.setNeutralButton(this.getResources().getString(R.string.ok),
						(DialogInterface.OnClickListener) null);

		if (tip) {
			builder.setIcon(R.drawable.tip);
		}

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Saves in the local DB the score as "saved online"
	 * 
	 * @param playerScore
	 *            The score to be saved
	 */
	private void updateLocalScore(final PlayerScore playerScore) {
		this.scoreDBAdapter.open();
		this.scoreDBAdapter.updatePlayerScore(playerScore);
		this.scoreDBAdapter.close();
	}

	/**
	 * Saves online the score via site WS
	 * 
	 * @param playerScore
	 *            The score to be saved
	 */
	private int saveOnlineScore(final PlayerScore playerScore) {
		// Sends the preferences, the app's version name and the device's Android ID with the
		// score; the int it returns is the code that run switches on.
		return ScoresOnlineThread.saveOnlineScore(playerScore, prefs,
				Tools.getVersionName(getPackageManager()), Tools.getAndroidId(this));
	}

	/** Adapter used to show players list view */
	private class PlayerAdapter extends ArrayAdapter<PlayerScore> {

		/** Helper for player list */
		private ArrayList<PlayerScore> items;

		/**
		 * Constructor of this class
		 * 
		 * @param context
		 *            The context where this is instance of
		 * @param textViewResourceId
		 *            The resource identifier
		 * @param items
		 *            The elements to show
		 */
		public PlayerAdapter(final Context context,
				final int textViewResourceId,
				final ArrayList<PlayerScore> items) {
			super(context, textViewResourceId, items);
			// Holds the same list passed to the superclass, so getView reads rows straight from
			// it.
			this.items = items;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View v = convertView;
			// Recycled row views are reused; a row layout is inflated only when none is given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row, null);
			}
			// The position here does not count the header, so rank is position + 1: the first
			// score shows "#1". Rank follows the order that fetchAllPlayersScore returned.
			final PlayerScore player = items.get(position);
			if (player != null) {
				final TextView rankText = (TextView) v
						.findViewById(R.id.rankText);
				final TextView nameText = (TextView) v
						.findViewById(R.id.nameText);
				final TextView scoreText = (TextView) v
						.findViewById(R.id.scoreText);
				final TextView levelText = (TextView) v
						.findViewById(R.id.levelText);
				nameText.setText(player.getName());
				scoreText.setText(String.valueOf(player.getScore()));

				// The stored level must be a Level constant name for valueOf to succeed.
				levelText.setText(Tools.getLevelName(
						Level.valueOf(player.getLevel()), getResources()));
				rankText.setText("#" + (position + 1));

			}
			return v;
		}
	}

	/**
	 * Level filter dialog, launched from option menu
	 */
	public void showFilterDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.level_filter));
		// The order matters: index 0 means all levels, and indices 1 to 5 are display names that
		// onClick turns back into levels.
		final String[] items = new String[] {
				this.getResources().getString(R.string.all),
				Tools.getLevelName(Level.STREET, getResources()),
				Tools.getLevelName(Level.CITY, getResources()),
				Tools.getLevelName(Level.CONSTRUCTION, getResources()),
				Tools.getLevelName(Level.HARBOUR, getResources()),
				Tools.getLevelName(Level.PSYCHODREAM, getResources()) };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {
				String selectedLevel;
				if (item == 0) {
					selectedLevel = "ALL";
				} else {
					// Turns the displayed level name back into a Level and stores its constant
					// name, which prepareListView later passes to Level.valueOf.
					selectedLevel = items[item];
					selectedLevel = Tools.getLevelFromString(selectedLevel,
							getResources()).toString();
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("selectedScoreLevel", selectedLevel);
				editor.commit();
				// The list reloads at once, so the new filter shows without waiting for a resume.
				prepareListView();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Item id 0 is the value that onOptionsItemSelected checks to open the filter dialog.
		menu.add(0, 0, 0, this.getResources().getString(R.string.filter))
				.setIcon(R.drawable.filter);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == 0) {
			showFilterDialog();
		}
		return super.onOptionsItemSelected(item);
	}
}
