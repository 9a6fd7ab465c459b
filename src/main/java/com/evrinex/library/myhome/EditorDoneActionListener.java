/*
 * Lets the soft keyboard's done action trigger the given button by calling performClick on it, so
 * finishing text entry has the same effect as tapping that button.
 */
package com.evrinex.library.myhome;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.evrinex.library.util.AppUtils;

class EditorDoneActionListener implements TextView.OnEditorActionListener {
    private final Button button;
    final ProfileDetailsFragment owner;

    EditorDoneActionListener(ProfileDetailsFragment profileDetailsFragment, Button button) {
        this.owner = profileDetailsFragment;
        this.button = button;
    }

    public boolean onEditorAction(TextView v, int action, KeyEvent event) {
        // 6 == EditorInfo.IME_ACTION_DONE
        if (action == 6) {
            try {
                this.button.performClick();
            } catch (Exception e) {
                // If the button's click handling throws, the exception goes to the printing helper
                // with the fragment's activity, and false is returned.
                AppUtils.printException(this.owner.activity, e);
                return false;
            }
        }
        return true;
    }
}
