/*
 * Builds the menu activity through its full lifecycle after Hosts.start(), lets the main looper
 * run its queued work, then draws the window's decor view into a bitmap. It writes that bitmap as
 * a PNG under target/screens and prints the file's absolute path, so the run leaves an image of
 * what the menu rendered.
 */
package com.lordalin.parkour;

import android.graphics.Bitmap;
import android.view.View;

import com.lordalin.parkour.activitieses.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.Hosts;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program under Robolectric, run only when asked (mvn -q test -Dtest=Launch): with the
 * hosts' stand-ins up (stubs/host), the launcher goes through its lifecycle and splash, and the
 * menu it then shows is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Hosts.start();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Advances three seconds of main-looper time so that work posted with a delay during setup
		// has run before the screen is drawn.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		View screen = menu.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
		// zero, so this relies on setup and idling having laid the window out.
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(png));
		File file = new File("target/screens/menu.png");
		// Creates target/screens when it is missing, since FileOutputStream cannot create parent
		// directories and would throw FileNotFoundException.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(file.getAbsolutePath());
	}
}
