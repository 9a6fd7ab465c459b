/*
 * Receives an item's View, title, subtitle, image resource, id and index on click.
 */
package com.evrinex.library.callback;

import android.view.View;

public interface ViewItemCallback {
    void onItemClick(View x, String title, String subtitle, int imageRes, int id, int index);
}
