/*
 * Single no-argument hook, onComplete, with no result.
 */
package com.evrinex.library.callback;

public interface SimpleCallback {
    void onComplete();
}
