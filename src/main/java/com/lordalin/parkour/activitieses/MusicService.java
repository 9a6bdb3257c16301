/*
 * Plays a looping menu track through MusicPlayer as an Android service and fades it in or out on
 * short-lived background threads. The static methods share the instance saved in onCreate and
 * three static flags. soundOn records whether music is wanted, restart whether the track is
 * already loaded so it can be resumed instead of replayed, and phoneVolumeOn whether the ringer
 * was in normal mode at creation. startMusic and stopMusic toggle soundOn, and endMusic clears
 * restart.
 */
package com.lordalin.parkour.activitieses;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.lordalin.parkour.audio.MusicPlayer;

public class MusicService extends Service {
	
	private static boolean phoneVolumeOn;
	private static MusicService instance;
	private AudioManager audioManager;
	
	public static volatile boolean soundOn, restart;
	

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is returned, so the service can only be started, not bound.
		return null;
	}	

	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// audio
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		instance = this;
		
		//music
		restart = false;
		

		// Read only once, here; while it is false, startMusic and stopMusic leave the player
		// alone.
		phoneVolumeOn = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		
		if (soundOn && phoneVolumeOn)
		{	
			initMusic();
        			
		}
		
		
	}
	
	
	public static void initMusic()
	{
		MusicPlayer.play(instance, "sounds/menu_track.ogg", true);
		// Starting at zero lets fadeInMusic ramp up without an audible jump.
		MusicPlayer.setVolume(0f);
		fadeInMusic();
		restart = true;
		
	}
	
	private static void fadeInMusic()
	{
		Thread t = new Thread() {
			public void run() {
				float value = 0f;
				
				// About 2000 steps of 0.0005, 1 ms apart, so the fade takes about two seconds; an
				// exception ends it early.
				while (value < 1f)
				{
					try
					{
						MusicPlayer.setVolume(value);
						Thread.sleep(1);
					}
					catch (Exception e)
					{
						break;
					}
					
					value += 0.0005f;
				}
			}
		};
		
		t.start();
	}
	
	private static void fadeOutMusic()
	{
		final Thread t = new Thread() {
			public void run() {
				float value = 1f;
				
				try
				{
					// Same 2000 steps down. Sound turned back on ends the fade, and then the player,
					// which startMusic resumed, is not paused.
					while (value > 0f && !soundOn)
					{
						MusicPlayer.setVolume(value);
						value -= 0.0005f;
						Thread.sleep(1);
					}
			
					// Shares the class lock with startMusic, so the soundOn check and the pause
					// cannot interleave with a resume.
					synchronized (MusicService.class) {
						if (!soundOn) MusicPlayer.pause();
					}
				} catch (Exception e) {}
				
			}
		};
		
		t.start();
	}
	
	public static void stopMusic()
	{
		soundOn = false;
		
		if (phoneVolumeOn) 
		{
			fadeOutMusic();

		}
	}
	
	public static synchronized void startMusic()
	{
		soundOn = true;
		
		if (phoneVolumeOn) 
		{
			if (!restart) 
			{
				MusicPlayer.play(instance, "sounds/menu_track.ogg", true);
				MusicPlayer.setVolume(0f);
				restart = true;
			}
			else 
				MusicPlayer.resume();
			
			fadeInMusic();
		}
	}
	
	public static void endMusic()
	{
		try
		{
			// Cleared so the next startMusic plays the track from the start rather than resuming.
			restart = false;
			
			if (phoneVolumeOn) MusicPlayer.end();
		}
		catch (Exception e) {}
	}

	public static boolean isValidMusic() {
		return MusicPlayer.isValidMediaPlayer();
	}

}
