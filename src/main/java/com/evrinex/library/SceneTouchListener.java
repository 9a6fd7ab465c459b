package com.evrinex.library;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches on the render surface to the tool's gestures. The drawer around the scene
 * consumes every touch that reaches it, so they would never come back to the activity; the
 * surface keeps the whole gesture, while the drawer can still take an edge swipe.
 */
class SceneTouchListener implements View.OnTouchListener {
    final ToolActivity activity;

    SceneTouchListener(ToolActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.onTouchEvent(event);
        return true;
    }
}
