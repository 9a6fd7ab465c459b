/*
 * Claims touch gestures on the scribble view by returning true when a first or extra finger goes
 * down; up events and all other actions return false.
 */
package com.evrinex.library;

import android.view.MotionEvent;
import android.view.View;

class ScribbleTouchActionListener implements View.OnTouchListener {

    final ScribbleActivity activity;

    ScribbleTouchActionListener(ScribbleActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            // Returning true on the down event is what keeps the gesture's later events coming to
            // this listener.
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            break;
        }

        return false;
    }
}
