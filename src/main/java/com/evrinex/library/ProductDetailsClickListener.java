/*
 * Handles a tap on a product's details entry. It logs "product info details click" with the
 * product's model id under "visit_url", then opens the product's URL through the full-screen
 * activity.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.model.manifest.ModelBase;
import com.evrinex.library.util.AnalyticsLogger;

class ProductDetailsClickListener implements View.OnClickListener
{
    final FullScreenActivity activity;

    private final ModelBase product;

    ProductDetailsClickListener(FullScreenActivity activity, ModelBase product)
    {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onClick(View v)
    {
        AnalyticsLogger.logEventWithParam("product info details click", "visit_url", product.getModelId());
        FullScreenActivity.openProductUrl(activity, product);
    }
}
