/*
 * Opens the product's URL when any row of a two-way adapter view is tapped; the tapped position
 * and id are ignored, so each row leads to the product given at construction.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.model.manifest.ModelBase;
import com.evrinex.library.controls.colorPicker.TwoWayAdapterView;

class ProductItemClickListener implements TwoWayAdapterView.OnItemClickListener
{
    final FullScreenActivity activity;

    private final ModelBase product;

    ProductItemClickListener(FullScreenActivity activity, ModelBase product)
    {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
    {
        FullScreenActivity.openProductUrl(activity, product);
    }
}
