/*
 * Closes the profession popup on a touch outside it and consumes that event; every other touch
 * returns false, so it still reaches the popup's list.
 */
package com.evrinex.library.myhome;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class ProfessionDismissTouchListener implements View.OnTouchListener {
    private final PopupWindow popupWindow;
    final ProfessionClickListener owner;

    ProfessionDismissTouchListener(ProfessionClickListener professionClickListener, PopupWindow popupWindow) {
        this.owner = professionClickListener;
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
