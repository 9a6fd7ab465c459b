/*
 * Keeps two rotate arrows in line with the analyzer's handle points "f1" and "f2". An arrow that
 * does not exist yet is created at its point; an existing one is moved so it is centred on the
 * point. The overlay is redrawn afterwards. A missing point leaves its arrow untouched, and any
 * exception is printed and stops the update.
 */
package com.evrinex.library;

import android.widget.FrameLayout;

import com.lannonia.core.Point3D;

import java.util.HashMap;

class RotateArrowUpdater implements Runnable {
    final AnalyzeActivity activity;

    RotateArrowUpdater(AnalyzeActivity analyzeActivity) {
        this.activity = analyzeActivity;
    }

    @Override
    public void run() {
        try {
            HashMap<String, Point3D> handles = this.activity.analyzer.getAnalysisPoints();
            // Index i maps to the key "f" + (i + 1), so rotateArrows[0] follows "f1" and
            // rotateArrows[1] follows "f2".
            for (int i = 0; i < 2; i++) {
                String key = "f" + (i + 1);
                Point3D point = handles.get(key);
                if (point != null) {
                    if (this.activity.rotateArrows[i] == null) {
                        this.activity.rotateArrows[i] = this.activity.addRotateArrow(point, key, R.drawable.rotate_icon);
                    } else {
                        // Center the existing arrow on the handle position.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.activity.rotateArrows[i].getLayoutParams();
                        // Half the arrow size is subtracted so the arrow's centre lands on the
                        // point. Example: point.b of 300 with a width of 40 gives a leftMargin of
                        // 280. b pairs with width and c pairs with height.
                        layoutParams.leftMargin = (int) (point.b
                                - (int) this.activity.getResources().getDimension(R.dimen.rotate_arrow_width) / 2);
                        layoutParams.topMargin = (int) (point.c
                                - (int) this.activity.getResources().getDimension(R.dimen.rotate_arrow_height) / 2);
                        this.activity.rotateArrows[i].setLayoutParams(layoutParams);
                    }
                }
            }
            // The overlay is redrawn only when no exception occurred.
            this.activity.overlayLayout.invalidate();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
