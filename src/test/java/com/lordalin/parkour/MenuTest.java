package com.lordalin.parkour;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lordalin.parkour.activitieses.MenuActivity;
import com.lordalin.parkour.activitieses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void launcherShowsTheSplashThenTheMenu() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		assertNotNull(menu.findViewById(R.id.InitView));
		assertNull(menu.findViewById(R.id.MenuView));

		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(menu.findViewById(R.id.InitView));
		assertNotNull(menu.findViewById(R.id.MenuView));
	}
}
