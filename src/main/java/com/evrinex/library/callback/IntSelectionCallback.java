/*
 * Single-method listener that receives one selected int through onSelected.
 */
package com.evrinex.library.callback;

public interface IntSelectionCallback {
    void onSelected(int x);
}
