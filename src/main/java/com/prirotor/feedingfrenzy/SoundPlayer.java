/*
 * Loads five raw sound clips into a SoundPool when constructed and plays them by their position in
 * the resource array, at half volume on both channels without looping. Indexes outside the array
 * are ignored.
 */
package com.prirotor.feedingfrenzy;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {

    private static final int[] soundResources = {
            R.raw.bubble1, R.raw.swallow, R.raw.water1, R.raw.water2, R.raw.bite
    };

    private SoundPool soundPool;

    private int[] soundIds = new int[soundResources.length];

    public SoundPlayer(Context context)
    {
        // At most 5 streams play at once, all on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        loadSounds(context);
    }

    private void loadSounds(Context context) {
        for (int i = 0 ; i < soundResources.length ; ++i)
        {
            int soundId = soundPool.load(context, soundResources[i], 1);
            soundIds[i] = soundId;
        }
    }

    public void release()
    {
        soundPool.release();
    }

    public void playSound(int whichSound)
    {
        if (whichSound < 0 || whichSound >= soundResources.length)
            return;

        int soundId = soundIds[whichSound];
        // The sound id also serves as the playback priority.
        soundPool.play(soundId, 0.5f, 0.5f, soundId, 0, 1.0f);
    }
}
