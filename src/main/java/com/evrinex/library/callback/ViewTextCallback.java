/*
 * Receives a View with its text, subtext, id and index.
 */
package com.evrinex.library.callback;

import android.view.View;

public interface ViewTextCallback {
    void onViewText(View x, String text, String subtext, int id, int index);
}
