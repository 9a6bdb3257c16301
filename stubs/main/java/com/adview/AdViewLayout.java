package com.adview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the AdView ad SDK's banner, which this build cannot have: an empty layout that
 * shows no ads and asks no server. The key is the SDK's own and is not used.
 */
public class AdViewLayout extends LinearLayout {

	public AdViewLayout(Context context, String sdkKey) {
		super(context);
	}
}
