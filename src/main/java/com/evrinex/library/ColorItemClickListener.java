/*
 * Reacts to a tap in a two-way color picker list by showing product info for the variation
 * captured at construction.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.controls.colorPicker.TwoWayAdapterView;
import com.evrinex.model.manifest.ModelBase;

class ColorItemClickListener implements TwoWayAdapterView.OnItemClickListener {
    final ToolActivity activity;
    private final ModelBase variation;

    ColorItemClickListener(ToolActivity activity, ModelBase variation) {
        this.activity = activity;
        this.variation = variation;
    }

    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        // The tapped position and id are not read, so every item in this list opens the same
        // constructor-supplied variation.
        activity.showProductInfo(variation);
    }
}
