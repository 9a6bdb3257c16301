/*
 * Holds one static MediaPlayer for a single asset track. play first ends any held player, then
 * builds, prepares and starts a new one. end stops and releases it. The other calls act on the
 * held player, and isValidMediaPlayer tells whether one exists.
 */
package com.lordalin.parkour.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * The one player of the menu's asset track, driven by MusicService.
 */
public class MusicPlayer {

	/**
	 * Null until a play succeeds and again after end. It is shared by every caller because all
	 * members are static.
	 */
	private static MediaPlayer mediaPlayer;

	/**
	 * Replaces any track playing with the asset at assetPath, started at once.
	 */
	public static void play(Context context, String assetPath, boolean loop) {
		// Ending first means two tracks never overlap and the old player's native resources are
		// freed.
		end();
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(assetPath);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The descriptor can be closed once setDataSource has taken it.
			afd.close();
			player.setLooping(loop);
			player.prepare();
			player.start();
			// Assigned only after start succeeds, so a load that fails leaves mediaPlayer null
			// rather than holding a half-built player.
			mediaPlayer = player;
		} catch (IOException e) {
			Log.e("MusicPlayer", "Cannot play " + assetPath, e);
			// The new player is released on failure because nothing else references it.
			player.release();
		}
	}

	/**
	 * Like pause and resume, this acts on the held player, so a successful play must come first.
	 */
	public static void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	public static void pause() {
		mediaPlayer.pause();
	}

	public static void resume() {
		mediaPlayer.start();
	}

	public static void end() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public static boolean isValidMediaPlayer() {
		return mediaPlayer != null;
	}
}
