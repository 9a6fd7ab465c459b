/*
 * Forwards an undo tap straight to ScribbleActivity.undo().
 */
package com.evrinex.library;

import android.view.View;

class ScribbleUndoClickListener
    implements android.view.View.OnClickListener
{

    final ScribbleActivity activity;

    ScribbleUndoClickListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.undo();
    }
}
