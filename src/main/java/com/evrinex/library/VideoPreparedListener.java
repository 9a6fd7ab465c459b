/*
 * Dismisses the shared progress dialog once the media player is prepared; playback is not started
 * here.
 */
package com.evrinex.library;

import android.media.MediaPlayer;

import com.evrinex.library.util.RemoteApi;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoPlayerActivity activity;

    VideoPreparedListener(VideoPlayerActivity videoPlayerActivity) {
        this.activity = videoPlayerActivity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        RemoteApi.getInstance().dismissProgressDialog();
    }
}
