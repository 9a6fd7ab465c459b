/*
 * Claims touch gestures on a view of the real-scale screen: it returns true only for a first or
 * additional finger going down, which keeps later events of that gesture coming to this view.
 * Every other event, including the up events it checks, returns false.
 */
package com.evrinex.library;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class ScaleTouchListener implements OnTouchListener {

    //region Private Variables
    final RealScaleActivity activity;
    //endregion

    //region Constructors
    ScaleTouchListener(RealScaleActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region public Methods

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean state = false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {

            state = true;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

        } else if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {

        }
        return state;
    }
    //endregion
}
