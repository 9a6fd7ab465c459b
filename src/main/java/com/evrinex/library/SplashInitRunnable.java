/*
 * Starts the splash screen's fade-in when run, by calling fadeIn on the activity.
 */
package com.evrinex.library;

class SplashInitRunnable implements Runnable {

    final SplashScreenActivity activity;

    SplashInitRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fadeIn();
    }
}
