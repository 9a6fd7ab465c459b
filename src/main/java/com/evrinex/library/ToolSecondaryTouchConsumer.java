/*
 * Returns true for every touch event, so touches on the attached view are consumed there and go no
 * further.
 */
package com.evrinex.library;

import android.view.MotionEvent;
import android.view.View;

class ToolSecondaryTouchConsumer implements View.OnTouchListener {
    final ToolActivity activity;

    ToolSecondaryTouchConsumer(ToolActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
