/*
 * Responds to a brand logo tap in two steps: it logs "product info brand logo click" with the
 * product's model id, then opens the product's URL through the full-screen activity.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.model.manifest.ModelBase;
import com.evrinex.library.util.AnalyticsLogger;

class BrandLogoTapListener implements View.OnClickListener
{
    final FullScreenActivity activity;

    private final ModelBase product;

    BrandLogoTapListener(FullScreenActivity activity, ModelBase product)
    {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onClick(View v)
    {
        AnalyticsLogger.logEventWithParam("product info brand logo click", "visit_url", product.getModelId());
        FullScreenActivity.openProductUrl(activity, product);
    }
}
