/*
 * Single-method listener that receives one boolean state through onToggle.
 */
package com.evrinex.library.callback;

public interface BooleanCallback {
    void onToggle(boolean on);
}
