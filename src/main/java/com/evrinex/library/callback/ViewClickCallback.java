/*
 * Receives a clicked View together with an int, a String and two more ints.
 */
package com.evrinex.library.callback;

import android.view.View;

public interface ViewClickCallback {
    void onViewClick(View x, int y, String s, int z, int a);
}
