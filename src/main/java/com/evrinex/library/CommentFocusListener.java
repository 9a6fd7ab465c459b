/*
 * Forces the soft keyboard to stay visible for the activity window whenever the reply text field
 * gains focus; losing focus changes nothing. The activity is reached through the parent listener's
 * panel.
 */
package com.evrinex.library;

import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;

class CommentFocusListener implements OnFocusChangeListener {

    final CommentBoxClickListener parent;

    CommentFocusListener(CommentBoxClickListener parent) {
        this.parent = parent;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            parent.panel.activity.getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }

    }

}
