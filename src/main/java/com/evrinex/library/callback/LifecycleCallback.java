/*
 * Paired no-argument hooks for resume and pause, with no results.
 */
package com.evrinex.library.callback;

public interface LifecycleCallback {
    void onResume();
    void onPause();
}
