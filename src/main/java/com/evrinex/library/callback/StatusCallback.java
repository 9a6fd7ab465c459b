/*
 * Paired no-argument hooks, onStart and onStop, with no results.
 */
package com.evrinex.library.callback;

public interface StatusCallback {
    public abstract void onStart();
    public abstract void onStop();
}
