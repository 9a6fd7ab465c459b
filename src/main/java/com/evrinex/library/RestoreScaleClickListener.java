/*
 * Sets the renderer's scale back to the selected product's stored scale, after logging two
 * analytics events. It then disables the restore button and greys it out.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.Logger;
import com.evrinex.model.manifest.ModelBase;

class RestoreScaleClickListener implements View.OnClickListener {

	final ToolActivity activity;

	private final ModelBase product;

	RestoreScaleClickListener(final ToolActivity activity, final ModelBase product) {
		this.activity = activity;
		this.product = product;
	}

	@Override
	public void onClick(final View v) {
		// Without a selection or a bound product, nothing happens at all: no logging and no change
		// to the button.
		if (activity.renderer.getSelectedModel() == null && activity.renderer.getSelectedAssembly() == null) {
			return;
		}

		if (product == null) {
			return;
		}

		AnalyticsLogger.logEventWithParam("product info action restore scale", "model_id", product.getModelId());
		AnalyticsLogger.logMixPanelEvent("Restore Scale", new String[] { "Product ID", product.getModelId() });

		// A set's own scale is its root's, kept by the set's product on the bar; a part's is only
		// its size within the set.
		final ModelBase selectedProduct = activity.renderer.getSelectedAssembly() != null ? product
			: activity.renderer.getSelectedProduct();
		// For a single model, the product used is the renderer's current one rather than the one
		// bound here. When the scales already match, setScale is skipped, but the button is still
		// disabled.
		if (selectedProduct != null && activity.renderer.getScale() != selectedProduct.getScale()) {
			Logger.logDebug("_TESTING_", "Tool, setting m_renderer.scale to " + selectedProduct.getScale());
			activity.renderer.setScale(selectedProduct.getScale());
		}

		activity.restoreScaleButton.setEnabled(false);
		activity.restoreScaleButton.setBackgroundColor(activity.getResources().getColor(
			AppResources.ColorResources.CD4D4D2));
	}
}
