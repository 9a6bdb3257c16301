/*
 * Checks game rules without any screen: level-name lookup both ways through the resources, and
 * trick discovery kept in the "Parkour" preferences. It also checks how many parts a building
 * draws at a given position, and that a textured draw is not tinted by a colour left by an earlier
 * flat draw. The drawing tests count or read the draws recorded by RecordingGl.
 */
package com.lordalin.parkour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lordalin.parkour.enums.DescriptionTrick;
import com.lordalin.parkour.enums.Level;
import com.lordalin.parkour.model.Platform;
import com.lordalin.parkour.utils.Tools;
import com.lordalin.parkour.utils.TrickUtil;
import com.lordalin.parkour.views.GL2DCanvas;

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
		// getLevelFromString must reverse getLevelName for every level, and return null for a name
		// no level has.
		assertEquals("Harbour", Tools.getLevelName(Level.HARBOUR, res));
		for (Level level : Level.values()) {
			assertEquals(level, Tools.getLevelFromString(Tools.getLevelName(level, res), res));
		}
		assertNull(Tools.getLevelFromString("Moon", res));
	}

	@Test
	public void aDiscoveredTrickStaysDiscoveredAfterARestart() {
		SharedPreferences prefs = context.getSharedPreferences("Parkour", Context.MODE_PRIVATE);
		// Before any change MONKEY_VAULT already counts as discovered and BACK_FLIP does not, so
		// the defaults differ per trick.
		assertTrue(TrickUtil.isTrickDiscovered(prefs, DescriptionTrick.MONKEY_VAULT));
		assertFalse(TrickUtil.isTrickDiscovered(prefs, DescriptionTrick.BACK_FLIP));

		TrickUtil.setTrickDiscovered(prefs, DescriptionTrick.BACK_FLIP, true);
		// Clearing must stick as well as setting.
		TrickUtil.setTrickDiscovered(prefs, DescriptionTrick.MONKEY_VAULT, false);

		// A second lookup of the same file stands for the game reading its preferences after a
		// restart.
		SharedPreferences restarted = context.getSharedPreferences("Parkour", Context.MODE_PRIVATE);
		assertTrue(TrickUtil.isTrickDiscovered(restarted, DescriptionTrick.BACK_FLIP));
		assertFalse(TrickUtil.isTrickDiscovered(restarted, DescriptionTrick.MONKEY_VAULT));
	}

	@Test
	public void aBuildingDrawsEachOfItsPartsThatShowOnTheScreen() {
		// A static width, which sets where the right edge lies for the visibility check.
		Tools.sWidth = 480;
		RecordingGl screen = new RecordingGl();
		GL2DCanvas[] parts = new GL2DCanvas[4];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = new GL2DCanvas(screen.gl, 0, 0, 200, 50, Color.GRAY);
		}
		Platform building = new Platform(100, parts);
		building.setX(-50); // across the left edge, inside, across the right edge, beyond it
		// The parts are 200 wide and start at -50, so the fourth would begin at 550, past the 480
		// edge; three draws are expected.
		building.draw(screen.gl);
		assertEquals(3, screen.draws.size());
	}

	@Test
	public void aPictureDrawnAfterAColourShowsInItsOwnColours() {
		RecordingGl screen = new RecordingGl();
		GL2DCanvas sidewalk = new GL2DCanvas(screen.gl, 0, 0, 200, 30, Color.GRAY);
		// Setting alpha makes the flat part's grey the current colour before the picture is drawn.
		// The picture's draw, second in the list, must still record white.
		sidewalk.alpha = 1f;
		GL2DCanvas picture = new GL2DCanvas(screen.gl, 0, 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
				Bitmap.Config.ARGB_4444);
		sidewalk.draw(screen.gl);
		picture.draw(screen.gl);
		assertEquals("texture " + picture.mTextureId + " in 1.0 1.0 1.0 1.0", screen.draws.get(1));
	}
}
