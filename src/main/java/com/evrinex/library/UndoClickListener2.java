/*
 * Undoes the last step in PaintSession, copies the painted result into the activity's painted
 * bitmap, then undoes on the paint view, in that order.
 */
package com.evrinex.library;

import CyriLia.PaintSession;

import android.view.View;

class UndoClickListener2 implements View.OnClickListener {
    final ScribbleActivity activity;

    UndoClickListener2(ScribbleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PaintSession.undo();
        PaintSession.getPaintedImage(activity.paintedBitmap);
        activity.paintView.undo();
    }
}
