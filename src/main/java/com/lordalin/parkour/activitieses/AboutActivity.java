/*
 * Shows a fixed about screen: it only inflates the about layout and keeps no state or logic.
 */
package com.lordalin.parkour.activitieses;

import android.app.Activity;
import android.os.Bundle;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
