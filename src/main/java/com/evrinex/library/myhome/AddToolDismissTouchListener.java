/*
 * Closes the add-tool popup when a touch lands outside it and consumes that event; every other
 * touch returns false, so it still reaches the popup's own views.
 */
package com.evrinex.library.myhome;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class AddToolDismissTouchListener implements View.OnTouchListener {
    private final PopupWindow popupWindow;
    final ProfileDetailsFragment owner;

    AddToolDismissTouchListener(ProfileDetailsFragment profileDetailsFragment, PopupWindow popupWindow) {
        this.owner = profileDetailsFragment;
        this.popupWindow = popupWindow;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // 4 == MotionEvent.ACTION_OUTSIDE
        if (event.getAction() != 4) {
            return false;
        }
        this.popupWindow.dismiss();
        return true;
    }
}
