/*
 * Process-wide player for short sound resources, created eagerly in a static block. Init must be
 * given a context before Play, which plays one resource at a time when the sound setting is on.
 */
package com.obrara.ovjet;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundManager {
    @SuppressWarnings("unused")
    private static final String TAG = "SoundManager";
    private MediaPlayer _mp = null;
    private Context mContext;

    private static SoundManager mInstance = null;

    static {
        mInstance = new SoundManager();
    }

    SoundManager() {

    }

    public static SoundManager getInstance() {
        return mInstance;
    }

    public void Init(Context context) {
        mContext = context;
    }

    public void Play(int resId) {
        if (SettingInfoActivity.getSoundState(mContext)) {
            // Any earlier player is stopped if still playing and then released, so at most one
            // MediaPlayer is held.
            if (_mp != null) {
                if (_mp.isPlaying()) {
                    _mp.stop();
                }
                _mp.release();
                _mp = null;
            }

            // create returns null when the resource cannot be prepared, and then nothing plays.
            _mp = MediaPlayer.create(mContext, resId);
            if (_mp != null) {
                _mp.start();
            }
        }
    }
}
