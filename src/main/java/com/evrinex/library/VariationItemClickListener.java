/*
 * Swaps a product's color variation when a different item is tapped in the variations list. A
 * progress dialog opens, and the key of the model to change is looked up. The new variation is
 * then applied from the AppState cache if present, or requested from RemoteApi if not. The
 * adapter's chosen position is updated last.
 */
package com.evrinex.library;

import android.view.View;
import android.widget.AdapterView;

import com.evrinex.library.controls.SwappableVariationsAdapter;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.SceneController;
import com.evrinex.library.util.parsedObjects.ColorVariation;
import com.evrinex.model.manifest.ModelBase;

class VariationItemClickListener implements AdapterView.OnItemClickListener {
    final ToolActivity activity;
    private final SwappableVariationsAdapter adapter;
    /**
     * True when the product sits inside an assembly; this changes how the target model key is
     * found.
     */
    private final boolean assemblyMode;
    private final ModelBase variation;

    VariationItemClickListener(ToolActivity activity, SwappableVariationsAdapter adapter, boolean assemblyMode, ModelBase variation) {
        this.activity = activity;
        this.adapter = adapter;
        this.assemblyMode = assemblyMode;
        this.variation = variation;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // A tap on the already chosen position does nothing, not even the progress dialog.
            if (adapter.getChosenVariantPosition() != position) {
                RemoteApi.getInstance().showDefaultProgressDialog(activity);
                String model;
                // Read before the chosen position changes, so it still holds the previous
                // variation.
                ColorVariation oldVariation = adapter.getItem(adapter.getChosenVariantPosition());
                ColorVariation newVariation = adapter.getItem(position);
                if (assemblyMode) {
                    AnalyticsLogger.logEventWithParam("assembly variation was chosen", "productId_variationId", variation.getVariationId() + "_" + newVariation.getId());
                    final SceneController sceneController = activity.renderer.getSelectedAssembly();
                    // The product is looked up by its guid within the assembly, and that guid then
                    // keys the label map to give the model string.
                    ModelBase bigProduct = sceneController.findItem(variation.getGuid());
                    model = sceneController.labels.get(bigProduct.getGuid());
                } else {
                    AnalyticsLogger.logEventWithParam("product tag variation was chosen", "productId_variationId", variation.getVariationId() + "_" + newVariation.getId());
                    model = activity.renderer.getSelectedModel().getKey();
                }
                if (AppState.isProductCached(newVariation.getId())) {
                    // Fields are joined with ,,, so variation 12 moving from color 3 to 7 on model
                    // m1 outside an assembly gives getVariationByIdWithId,,,12,,,7,,,m1,,,f,,,3,,,
                    // followed by the guid.
                    activity.setResult(AppState.getCachedProduct(newVariation.getId()), "getVariationByIdWithId,,," + variation.getVariationId() + ",,," + newVariation.getId() + ",,," + model + ",,,"
                            + (assemblyMode ? "t" : "f") + ",,," + oldVariation.getId() + ",,," + variation.getGuid());
                } else {
                    RemoteApi.getInstance().getVariationById(activity, activity, variation.getVariationId(), newVariation.getId(), model, false, assemblyMode, oldVariation.getId(), variation.getGuid());
                }
                // Updated only after the cached result is applied or the request is sent; an
                // exception above skips this, so the old position stays chosen.
                adapter.setChosenVariantPosition(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
