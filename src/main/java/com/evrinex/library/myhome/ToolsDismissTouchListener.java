/*
 * Closes the tools popup on a touch outside it and consumes that event; every other touch returns
 * false, so it still reaches the popup's list.
 */
package com.evrinex.library.myhome;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class ToolsDismissTouchListener implements View.OnTouchListener {
    private final PopupWindow popupWindow;
    final ToolsClickListener owner;

    ToolsDismissTouchListener(ToolsClickListener toolsClickListener, PopupWindow popupWindow) {
        this.owner = toolsClickListener;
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
