/*
 * Builds a tabbed help screen with a basic tab first, then one tab per Level value in enum order.
 * Each tab's title comes from string resources, and its content is a layout inflated only when the
 * tab host asks the factory for it.
 */
package com.lordalin.parkour.activitieses;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.lordalin.parkour.enums.Level;
import com.lordalin.parkour.utils.Tools;

/**
 * The instructions: a tab for the basics, then one for each level in order.
 */
public class InstructionsTabActivity extends TabActivity {

	/**
	 * Indexed by Level.getIndex(), so its order and length must follow the level indexes; an index
	 * with no entry here throws ArrayIndexOutOfBoundsException in onCreate.
	 */
	private static final int[] LEVEL_LAYOUTS = { R.layout.instructions_street, R.layout.instructions_city,
			R.layout.instructions_construction, R.layout.instructions_harbour,
			R.layout.instructions_psychedelic };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructions_tab);
		setTitle(getResources().getString(R.string.instructions));
		addTab(getResources().getString(R.string.basic), R.layout.instructions_basic);
		for (Level level : Level.values()) {
			// The tab title is the level's localised display name, taken from the same lookup the
			// rest of the game uses.
			addTab(Tools.getLevelName(level, getResources()), LEVEL_LAYOUTS[level.getIndex()]);
		}
	}

	private void addTab(String title, final int layout) {
		TabHost tabHost = getTabHost();
		// The title is used as both the tab's tag and its indicator text.
		tabHost.addTab(tabHost.newTabSpec(title).setIndicator(title)
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						// layout is final so this anonymous factory can capture it; the view is
						// inflated with no parent.
						return View.inflate(InstructionsTabActivity.this, layout, null);
					}
				}));
	}
}
