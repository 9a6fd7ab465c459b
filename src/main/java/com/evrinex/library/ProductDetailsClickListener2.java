/*
 * Logs a product details click with the model id under visit_url, then opens the brand site, the
 * same target the brand logo listeners open.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.model.manifest.ModelBase;

class ProductDetailsClickListener2 implements View.OnClickListener {

	final ToolActivity activity;

	private final ModelBase product;

	ProductDetailsClickListener2(final ToolActivity activity, final ModelBase product) {
		this.activity = activity;
		this.product = product;
	}

	@Override
	public void onClick(final View v) {
		AnalyticsLogger.logEventWithParam("product info details click", "visit_url", product.getModelId());

		activity.openBrandSite(product);
	}
}
