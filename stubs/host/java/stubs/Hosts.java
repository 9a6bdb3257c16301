package stubs;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * Brings up what the game's hosts give it on a device, for a run under Robolectric: a player for
 * every sound (Robolectric's media players need to be told what a sound holds), and the score
 * server, empty.
 */
public class Hosts {

	public static void start() throws IOException {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ScoreServer.start();
	}
}
