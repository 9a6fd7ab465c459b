/*
 * Single-method listener that receives one String through onText.
 */
package com.evrinex.library.callback;

public interface TextCallback {
    void onText(String s);
}
