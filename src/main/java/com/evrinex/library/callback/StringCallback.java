/*
 * Single-method listener that receives one String through onResult.
 */
package com.evrinex.library.callback;

public interface StringCallback {
    void onResult(String x);
}
