package com.fenneren.JigsawPuzzle.Dragons;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Loads the game's raw sounds into a SoundPool and plays them by the index they were added under.
 */
public class SoundManager {
	SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;

	public void initSounds(Context theContext) {
		mContext = theContext;
		// At most four sounds play at once, all on the music stream that playSound takes its
		// volume from.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(int index, int soundId) {
		// Stores the pool's own sound id under the caller's index, not the raw resource id.
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundId, 1));
	}

	/**
	 * Plays at the music stream's current volume.
	 */
	public void playSound(int index) {
		// The float cast keeps this from being integer division: 7 of 15 gives about 0.47, not 0.
		float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The index must have been added first; otherwise get returns null and unboxing it throws.
		mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f);
	}
}
