/*
 * Clears the color filter on a view's background when run; ProfessionalClickListener posts it half
 * a second after it tints a tapped image.
 */
package com.evrinex.library;

import android.view.View;

class ClearColorFilterRunnable implements Runnable {
    final ProfessionalClickListener owner;
    private final View view;

    ClearColorFilterRunnable(ProfessionalClickListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            view.getBackground().setColorFilter(null);
        } catch (Exception e) {
        }
    }
}
