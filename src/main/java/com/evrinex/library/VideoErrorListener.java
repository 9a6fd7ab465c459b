/*
 * On any playback error, it dismisses the progress dialog and finishes the video activity.
 * Returning true marks the error as handled, so MediaPlayer does not also call its completion
 * listener.
 */
package com.evrinex.library;

import android.media.MediaPlayer;

import com.evrinex.library.util.RemoteApi;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final VideoPlayerActivity activity;

    VideoErrorListener(VideoPlayerActivity videoPlayerActivity) {
        this.activity = videoPlayerActivity;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        RemoteApi.getInstance().dismissProgressDialog();
        this.activity.finish();
        return true;
    }
}
