/*
 * A MediaController that finishes its hosting activity when the back key reaches it, then lets
 * normal key dispatch continue.
 */
package com.evrinex.library;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

class BackKeyMediaController extends MediaController {
    final VideoPlayerActivity activity;

    BackKeyMediaController(VideoPlayerActivity videoPlayerActivity, Context context) {
        super(context);
        this.activity = videoPlayerActivity;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. The event action is not checked, so both key-down and key-up
        // match.
        if (event.getKeyCode() == 4) {
            ((Activity) getContext()).finish();
        }
        return super.dispatchKeyEvent(event);
    }
}
