/*
 * A single MediaPlayer, shared through the singleton, keeps the URL it was built for and a
 * prepared flag. load either toggles that player or releases it and builds a new one that starts
 * as soon as asynchronous preparation ends. Every failure path ends in release, which resets the
 * URL so that the next load of any URL starts afresh.
 */
package com.evvario.electrician.common.dictionary;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;

/**
 * Plays one voice recording at a time from its URL. Loading the URL that is playing pauses it, and
 * loading it again resumes.
 */
public class AudioPlayer {

    private static AudioPlayer instance;

    private MediaPlayer player;
    private String url;
    private boolean prepared;

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void load(String url) {
        // A null or empty URL is ignored and leaves the current playback untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (player != null && TextUtils.equals(url, this.url)) {
            // The same URL still preparing is ignored, so repeated taps do not restart
            // preparation. Once prepared, a tap pauses or resumes, and after playback has ended
            // start plays it again.
            if (!prepared) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            return;
        }
        // A different URL stops and frees the old player before the new one is set up.
        release();
        this.url = url;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only here, after prepareAsync finishes, which is why pause and
                // toggle both check prepared.
                prepared = true;
                mp.start();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtil.showToast("语音播放失败");
                release();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("语音播放失败");
            release();
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Clearing url and prepared means the next load of the same URL builds a new player
        // instead of toggling.
        url = null;
        prepared = false;
    }
}
