/*
 * Wraps a single SoundPool as a lazily created singleton that preloads a click sound and plays
 * samples at the current music-stream volume. Only the context and stream count from the first
 * getInstance call take effect; later arguments are ignored.
 */
package com.belvevia.universalremotecontrol.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belvevia.universalremotecontrol.R;

public class SoundManager {
    private static SoundManager singletonSoundManager;
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private boolean loaded;
    private int clickSoundId;

    public static SoundManager getInstance(Context theContext, int maxStreams) {
        if (singletonSoundManager == null) {
            synchronized (SoundManager.class) {
                if (singletonSoundManager == null) {
                    singletonSoundManager = new SoundManager(theContext, maxStreams);
                }
            }
        }
        return singletonSoundManager;
    }

    @SuppressWarnings("deprecation")
    private SoundManager(Context theContext, int maxStreams) {
        mSoundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set once any sample finishes loading and never reset; only play(int) checks it.
                SoundManager.this.loaded = true;
            }
        });
        mAudioManager = (AudioManager) theContext.getSystemService(Context.AUDIO_SERVICE);
        loadCommonSounds(theContext);
    }

    public int add(Context context, int resId) {
        // Loading completes asynchronously; the returned id is the value the play methods expect.
        int soundId = mSoundPool.load(context, resId, 1);
        return soundId;
    }

    public void play(int soundId) {
        if (loaded) play(soundId, 0, 1.0f);
    }

    public int play(int index, int loop, float rate) {
        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Scales playback to the device's music volume: at a volume of 7 out of 15, both channels
        // play at about 0.47.
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Returns 0 if the pool could not start the stream.
        int streamID = mSoundPool.play(index, streamVolume, streamVolume, 1, loop, rate);
        return streamID;
    }

    public int playClick() {
       // Skips the loaded check, so a call made before the click sample has loaded may play
       // nothing.
       return play(clickSoundId, 0, 1.0f);
    }

    public void stop(int streamID) {
        mSoundPool.stop(streamID);
    }

    private void loadCommonSounds(Context context) {
        clickSoundId = add(context, R.raw.click);
    }

}
