/*
 * Single no-argument hook, onRun, with no result.
 */
package com.evrinex.library.callback;

public interface VoidCallback {
    void onRun();
}
