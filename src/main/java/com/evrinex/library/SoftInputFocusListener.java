/*
 * When a view gains focus, sets the window's soft input mode to keep the keyboard always visible;
 * losing focus leaves the mode as it is.
 */
package com.evrinex.library;

import android.view.View;
import android.view.WindowManager;

class SoftInputFocusListener implements View.OnFocusChangeListener
{
    final FullScreenActivity activity;

    SoftInputFocusListener(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }
}
