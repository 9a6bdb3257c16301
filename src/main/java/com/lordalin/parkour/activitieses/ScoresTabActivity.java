/*
 * Hosts the score screens as two tabs: a local one running ScoresActivity and an online one
 * running ScoresOnlineActivity, each started from its own Intent.
 */
package com.lordalin.parkour.activitieses;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class ScoresTabActivity extends TabActivity {
	private TabHost tabHost;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scores_tab);
		tabHost = getTabHost();
		setTitle(getResources().getString(R.string.instructions));
		tabHost.addTab(tabHost
				.newTabSpec("local")
				.setIndicator(getResources().getString(R.string.local),
						getResources().getDrawable(R.drawable.android))
				.setContent(new Intent(this, ScoresActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("online")
				.setIndicator(getResources().getString(R.string.online),
						getResources().getDrawable(R.drawable.world))
				.setContent(new Intent(this, ScoresOnlineActivity.class)));
		// Any extras on the launching Intent open the online tab (index 1); without extras the
		// local tab (index 0) is shown.
		int tab = 0;
		if (getIntent().getExtras() != null) {
			tab = 1;
		}
		tabHost.setCurrentTab(tab);
	}
}
