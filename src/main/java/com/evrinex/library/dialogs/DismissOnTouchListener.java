/*
 * Closes a popup window when a touch lands outside it; it also keeps a reference to a
 * RoomSpinnerClickListener.
 */
package com.evrinex.library.dialogs;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class DismissOnTouchListener implements View.OnTouchListener {


    private final PopupWindow popupWindow;

    final RoomSpinnerClickListener panel;

    DismissOnTouchListener(final RoomSpinnerClickListener panel,final PopupWindow popupWindow) {
        this.panel = panel;
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Only outside touches are consumed; every other event returns false, so the popup's own
        // views still handle it.
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popupWindow.dismiss();
            result = true;
        }

        return result;
    }
}
