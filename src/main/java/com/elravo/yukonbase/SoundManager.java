/*
 * Plays sound effects from one static SoundPool shared by every caller. loadSounds creates the
 * pool and an id map, loads the shuffle sound at once if asked, and loads the rest in an
 * AsyncTask. playSound plays a slot only after that task completes. unloadSounds cancels loading
 * and releases the pool. Before Honeycomb, a muted looping MediaPlayer also runs from load to
 * unload. When yukon.nookTablet is set, none of this happens.
 */
package com.elravo.yukonbase;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;

import java.util.HashMap;

public class SoundManager {
	private static SoundPool sndPool;
	private static HashMap<Integer, Integer> sndMap;
	private static boolean soundsLoaded;
	private static AudioManager audioMgr;
	private static Context appContext;
	private static AsyncTask<Boolean, Void, Void> loadTask;
	private static MediaPlayer mpSilence;
	
	// extendedSounds also loads the shuffle and fall sounds
	public static void loadSounds(Context ctx, boolean extendedSounds) {
		// Clearing the flag first keeps playSound silent until the new set finishes loading.
		soundsLoaded = false;
		if (!yukon.nookTablet) {
			appContext = ctx;
			// get the audio manager
			audioMgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			sndPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
			
			sndMap = new HashMap<Integer, Integer>();

			if (extendedSounds) {
				// The shuffle sound loads on the calling thread, ahead of the background set.
				addSound(14, R.raw.shuffle);
			}

			// do adds in the background
			loadTask = new LoadSoundsTask().execute(extendedSounds);
			
			// silence only runs before Honeycomb
			if (!yukon.isHoneycomb) {
				playSilence();
			}
		}
	}

	/**
	 * Loads slots 1 to 12 and 15 to 18, plus 19 when the Boolean argument is true. It checks for
	 * cancellation before each load, so unloadSounds can stop it between sounds.
	 */
	private static class LoadSoundsTask extends AsyncTask<Boolean, Void, Void> {
		@Override
		protected Void doInBackground(Boolean... params) {
			if (!isCancelled()) { addSound(1, R.raw.deal1); }
			if (!isCancelled()) { addSound(2, R.raw.deal2); }
			if (!isCancelled()) { addSound(3, R.raw.deal3); }
			if (!isCancelled()) { addSound(4, R.raw.deal4); }
			if (!isCancelled()) { addSound(5, R.raw.deal5); }
			if (!isCancelled()) { addSound(6, R.raw.deal6); }
			if (!isCancelled()) { addSound(7, R.raw.slide1); }
			if (!isCancelled()) { addSound(8, R.raw.slide2); }
			if (!isCancelled()) { addSound(9, R.raw.slide3); }
			if (!isCancelled()) { addSound(10, R.raw.slide4); }
			if (!isCancelled()) { addSound(11, R.raw.slide5); }
			if (!isCancelled()) { addSound(12, R.raw.slide6); }
			if (!isCancelled()) { addSound(15, R.raw.bloop); }
			if (!isCancelled()) { addSound(16, R.raw.swooshin); }
			if (!isCancelled()) { addSound(17, R.raw.swooshout); }
			if (!isCancelled()) { addSound(18, R.raw.tick); }
			if (!isCancelled()) { if (params[0]) addSound(19, R.raw.fall); }
			
			// The flag is set only after an uncancelled run, so a cancelled load keeps playSound
			// silent.
			if (!isCancelled()) soundsLoaded = true;
			
			return null;
		}
	}
	
	private static void addSound(int index, int resId) {
		// Does nothing while the pool, map or context is null, such as after unloadSounds.
		if (sndPool != null && sndMap != null && appContext != null) {
			sndMap.put(index, sndPool.load(appContext, resId, 1));
		}
	}

	public static void unloadSounds() {
		soundsLoaded = false;
		if (!yukon.nookTablet) {
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
			
			// Pauses any active streams, then releases the pool; the field is cleared only if both
			// calls return normally.
			if (sndPool != null) {
				try {
					// try pause
					sndPool.autoPause();
					sndPool.release();
					sndPool = null;
					
				} catch (Exception e) { }
			}
			
			if (!yukon.isHoneycomb) {
				stopSilence();
			}
		}
	}

	public static void playSound(int index) {
		if (!yukon.nookTablet && yukon.enableSound && soundsLoaded && audioMgr != null && sndPool != null && sndMap != null) {
			float streamVolumeCurrent = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume is the music stream's level as a fraction: level 5 of 15 plays at about 0.33
			// on both channels.
			float volume = streamVolumeCurrent / streamVolumeMax;

			if (sndMap.get(index) != null) {
				// play sound with same left and right volume, with a priority
				// of 0, zero repeats (i.e play once), and a playback rate of 1f
				sndPool.play(sndMap.get(index), volume, volume, 0, 0, 1f);
			}
		}
	}
	
	private static void playSilence() {
		if (mpSilence == null) {
			// The player is created once and reused; if creation returns null, nothing plays.
			mpSilence = MediaPlayer.create(appContext, R.raw.silence);
		}
		if (mpSilence != null) {
			mpSilence.setVolume(0, 0);
			mpSilence.setLooping(true);
			mpSilence.start();
		}
	}
	
	private static void stopSilence() {
		if (mpSilence != null) {
			if (mpSilence.isPlaying())
				mpSilence.stop();
			mpSilence.reset();
			mpSilence.release();
			mpSilence = null;
		}
	}
}
