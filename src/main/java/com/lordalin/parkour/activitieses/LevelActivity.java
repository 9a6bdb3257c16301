/*
 * Hosts the level picker view and hands it what it needs: this activity, the preferences file
 * named after app_name, the character named in the starting intent, the saved selected character
 * and the index of the last open level. Bitmaps are loaded in onStart and freed in onStop, so they
 * exist only while the screen is visible. startProgressDialog shows a loading spinner that stays
 * up until onActivityResult dismisses it. That callback also reads the open level again, so a
 * level unlocked during the game shows at once.
 */
package com.lordalin.parkour.activitieses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lordalin.parkour.enums.GameCharacter;
import com.lordalin.parkour.utils.Constants;
import com.lordalin.parkour.views.LevelView;

/**
 * The level choice: hosts the LevelView, which starts the game.
 */
public class LevelActivity extends Activity {

	private LevelView levelView;
	private SharedPreferences prefs;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The level index and the selected character are both read from this file.
		prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		setContentView(R.layout.difficulty);
		levelView = (LevelView) findViewById(R.id.DifficultyView);
		levelView.setActivity(this);
		levelView.setPrefs(prefs);
		// valueOf needs the extra to be an exact GameCharacter constant name; any other text
		// throws IllegalArgumentException, and a missing extra throws NullPointerException.
		levelView.setCharacter(GameCharacter.valueOf(getIntent().getStringExtra("randomChar")));
		// Without a saved choice, the default character is selected.
		levelView.setSelectedCharacter(GameCharacter.valueOf(prefs.getString("selectedCharacterName",
				Constants.DEFAULT_CHARACTER.toString())));
		// Read here and again on every return from a started activity.
		readAchievedLevel();
	}

	@Override
	protected void onStart() {
		super.onStart();
		levelView.loadBitmaps();
	}

	@Override
	protected void onStop() {
		super.onStop();
		levelView.recycleBitmaps();
		levelView.recycleSprite();
	}

	/**
	 * Back from the game: a level may have been unlocked there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The spinner may not exist when a result arrives. Nulling it after dismissal keeps a
		// later result from dismissing it twice.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		readAchievedLevel();
	}

	private void readAchievedLevel() {
		// With nothing saved the index is LEVEL_ACHIEVED_DEFAULT.
		levelView.setAchievedLevelIndex(prefs.getInt("levelAchieved", Constants.LEVEL_ACHIEVED_DEFAULT));
	}

	public void startProgressDialog() {
		// Empty title, indeterminate and not cancelable, so the back key cannot remove it; only
		// onActivityResult does.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true, false);
	}

	public void showInstructionsDialog() {
		startActivity(new Intent(this, InstructionsTabActivity.class));
	}
}
