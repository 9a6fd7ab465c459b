/*
 * Closes the language popup when a touch falls outside it; LanguageButtonClickListener installs it
 * as the popup's touch interceptor.
 */
package com.evrinex.library.dialogs;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class PopupDismissOnTouchListener implements View.OnTouchListener {

    private final PopupWindow popupWindow;

    final LanguageButtonClickListener buttonListener;

    PopupDismissOnTouchListener(final LanguageButtonClickListener buttonListener,final PopupWindow popupWindow) {
        this.buttonListener = buttonListener;
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Only ACTION_OUTSIDE is consumed; returning false for every other event lets taps reach
        // the language list inside the popup.
        boolean result = false;

        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popupWindow.dismiss();
            result = true;
        }

        return result;
    }
}
