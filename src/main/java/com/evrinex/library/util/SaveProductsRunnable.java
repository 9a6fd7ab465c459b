package com.evrinex.library.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrinex.library.util.parsedObjects.JsonGenerator;
import com.evrinex.model.manifest.ModelBase;

import java.util.ArrayList;

/**
 * Keeps the products of a fetched catalog page in the product cache, in the model's short form, so
 * the Tool can place one without asking the server again. The JSON is built here, off the UI
 * thread; the cache itself is filled on the UI thread, which is where it is read. A product already
 * cached (e.g. with its full reply) is left as it is.
 */
class SaveProductsRunnable implements Runnable {

    private final Context context;
    private final ArrayList<ModelBase> products;

    SaveProductsRunnable(Context context, ArrayList<ModelBase> products) {
        this.context = context;
        this.products = new ArrayList<ModelBase>(products);
    }

    @Override
    public void run() {
        final ArrayList<String[]> entries = new ArrayList<String[]>();
        for (ModelBase product : products) {
            try {
                entries.add(new String[] { product.getModelId(), JsonGenerator.generateProductJson(product.getModelId(), 0.0f, 0,
                        product.getModelName(), product.getPath(), product.getDisplayName(), product.getThumbnail(), "", "",
                        product.getVersion(), new ArrayList<Object>(product.getTags()), product.getVariationId()).toString() });
            } catch (Exception e) {
                AppUtils.printException(context, e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String[] entry : entries) {
                    if (!AppState.isProductCached(entry[0])) {
                        AppState.cacheProduct(entry[0], entry[1]);
                    }
                }
            }
        });
    }
}
