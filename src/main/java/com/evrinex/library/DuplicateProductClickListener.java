package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.SceneController;
import com.evrinex.library.util.SceneData.SceneItem;
import com.evrinex.model.manifest.ModelBase;
import com.evrinex.model.manifest.ModelManifest;

/**
 * Duplicates the selected product (for an assembly, the given one) into the scene. It does nothing
 * without a product, or without both a selection and a scene.
 */
class DuplicateProductClickListener implements View.OnClickListener {

	final ToolActivity activity;

	private final ModelBase product;

	DuplicateProductClickListener(final ToolActivity activity, final ModelBase product) {
		this.activity = activity;
		this.product = product;
	}

	@Override
	public void onClick(final View v) {
		if (activity.renderer.getSelectedModel() == null && activity.renderer.getSelectedAssembly() == null) {
			return;
		}

		final SceneController scene = activity.renderer.getSelectedAssembly();
		// a single product is the one in the scene now (a variation change replaces it under the bar)
		final ModelBase product = scene != null ? this.product : activity.renderer.getSelectedProduct();
		if (product == null) {
			return;
		}

		AnalyticsLogger.logEventWithParam("product info action duplicate", "model_id", product.getModelId());
		AnalyticsLogger.logMixPanelEvent("Duplicate Product", new String[] { "Product ID", product.getModelId() });

		// Non-legacy products, and any product when there is no scene, go through the pending
		// product and a full redraw. Legacy products with a scene are placed directly from a new
		// scene item.
		if (!product.isLegacy() || scene == null) {
			AppState.setPendingProduct(product);
			if (activity.renderer.getSelectedModel() != null) {
				activity.renderer.selectedKey = activity.renderer.getSelectedModel().getKey();
			}
			// The legacy branch instead sets the insert index to the pending product's product
			// count.
			activity.renderer.insertIndex = -1;
			RemoteApi.getInstance().showDefaultProgressDialog(activity);
			RemoteApi.getInstance().setProgressMessage(activity.getString(AppResources.StringResources.redesign_loading_add));
			activity.renderer.setLoadingDialog(RemoteApi.getInstance().getProgressDialog());
			RemoteApi.getInstance().showDefaultProgressDialog(activity);
			// A pending scene snapshot is applied once and then cleared, so a later duplicate does
			// not apply it again.
			if (activity.restoreEnabled && AppState.sceneSnapshot != null) {
				activity.renderer.restoreScene(AppState.sceneSnapshot, RemoteApi.getInstance().getProgressDialog());
				AppState.sceneSnapshot = null;
			}
			activity.renderer.loadPendingProduct();
			activity.addingFromCatalog = true;
		} else {
			final SceneItem sceneItem = activity.renderer.buildAssemblyItem(scene);
			ModelManifest manifest = ((ModelManifest) product).withSource(sceneItem);
			AppState.setPendingProduct(manifest);

			try {
				// Inserting at the current product count places the copy after all existing
				// products. For example, with 4 products the index is 4.
				activity.renderer.insertIndex = manifest.getProducts().size();

				RemoteApi.getInstance().showDefaultProgressDialog(activity);
				// As a set added from the catalog: its parts are counted, so the dialog closes and
				// the copy stays selected as one once the last is in.
				activity.renderer.pendingLoads = manifest.getProducts().size();
				activity.renderer.setLoadingDialog(RemoteApi.getInstance().getProgressDialog());
				activity.addingFromCatalog = true;
				activity.renderer.loadAssembly(manifest, sceneItem, true);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
}
