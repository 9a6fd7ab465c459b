/*
 * Redoes the last step in PaintSession, copies the painted result into the activity's painted
 * bitmap, then redoes on the paint view, in that order.
 */
package com.evrinex.library;

import CyriLia.PaintSession;

import android.view.View;

class RedoClickListener2 implements View.OnClickListener {
    final ScribbleActivity activity;

    RedoClickListener2(ScribbleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PaintSession.redo();
        PaintSession.getPaintedImage(activity.paintedBitmap);
        activity.paintView.redo();
    }
}
