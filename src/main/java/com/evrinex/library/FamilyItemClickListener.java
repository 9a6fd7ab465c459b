/*
 * Handles a tap on a product in a family list. A tap on the position that is already chosen is
 * ignored. Otherwise the adapter's chosen position moves to the tapped item. A swap event is
 * logged if a product is selected, the tag bar's scroll offset is saved, and the model goes to
 * selectFamilyProduct.
 */
package com.evrinex.library;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.evrinex.library.controls.FamilyProductsAdapter;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.model.manifest.ModelBase;

class FamilyItemClickListener implements AdapterView.OnItemClickListener {
    final ToolActivity activity;
    private final FamilyProductsAdapter adapter;
    /**
     * Position captured at construction and passed to selectFamilyProduct; it is separate from the
     * tapped itemPosition.
     */
    private final int position;

    FamilyItemClickListener(ToolActivity activity, FamilyProductsAdapter adapter, int position) {
        this.activity = activity;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
        try {
            if (adapter.getChosenFamilyPosition() != itemPosition) {
                // Set before selecting, so a second tap on the same item returns early.
                adapter.setChosenFamilyPosition(itemPosition);

                ModelBase model = adapter.getItem(itemPosition);
                // A failure while logging is caught here, so the selection below still runs.
                try {
                    if (activity.renderer.getSelectedProduct() != null)
                        AnalyticsLogger.logEventWithParam("Family product swapped", "Family - Old Product: " + activity.renderer.getSelectedProduct().getModelId(), "Family - New Product: " + model.getModelId());
                } catch (Exception ime) {
                    ime.printStackTrace();
                }

                ScrollView scrollView = (ScrollView) activity.findViewById(AppResources.IdResources.productTagBarScrollView);
                // Stored for ToolScrollRestoreRunnable, which scrolls back to this offset and then
                // resets it to zero.
                activity.familyState.scrollY = scrollView.getScrollY();
                activity.selectFamilyProduct(model, position);
            }
        } catch (Exception e) {
            // Any other exception, including one from a missing scroll view, is printed, and the
            // tap ends without a selection.
            e.printStackTrace();
        }
    }
}
