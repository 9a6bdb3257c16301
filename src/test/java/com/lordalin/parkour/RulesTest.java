package com.lordalin.parkour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;


import com.lordalin.parkour.enums.DescriptionTrick;
import com.lordalin.parkour.enums.Level;
import com.lordalin.parkour.utils.Tools;
import com.lordalin.parkour.utils.TrickUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the screens' jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void eachLevelNameLeadsBackToItsLevel() {
		Resources res = context.getResources();
		assertEquals("Harbour", Tools.getLevelName(Level.HARBOUR, res));
		for (Level level : Level.values()) {
			assertEquals(level, Tools.getLevelFromString(Tools.getLevelName(level, res), res));
		}
		assertNull(Tools.getLevelFromString("Moon", res));
	}

	@Test
	public void aDiscoveredTrickStaysDiscoveredAfterARestart() {
		SharedPreferences prefs = context.getSharedPreferences("Parkour", Context.MODE_PRIVATE);
		assertTrue(TrickUtil.isTrickDiscovered(prefs, DescriptionTrick.MONKEY_VAULT));
		assertFalse(TrickUtil.isTrickDiscovered(prefs, DescriptionTrick.BACK_FLIP));

		TrickUtil.setTrickDiscovered(prefs, DescriptionTrick.BACK_FLIP, true);
		TrickUtil.setTrickDiscovered(prefs, DescriptionTrick.MONKEY_VAULT, false);

		SharedPreferences restarted = context.getSharedPreferences("Parkour", Context.MODE_PRIVATE);
		assertTrue(TrickUtil.isTrickDiscovered(restarted, DescriptionTrick.BACK_FLIP));
		assertFalse(TrickUtil.isTrickDiscovered(restarted, DescriptionTrick.MONKEY_VAULT));
	}
}
