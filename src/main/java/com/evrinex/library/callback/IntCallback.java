/*
 * Single-method listener that receives one int through onIndex.
 */
package com.evrinex.library.callback;

public interface IntCallback {
    void onIndex(int x);
}
