/*
 * Deletes the selected product once the user confirms. It logs two analytics events, asks the
 * renderer to remove the selected key and closes the product tag bar.
 */
package com.evrinex.library;

import android.content.DialogInterface;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppUtils;
import com.evrinex.model.manifest.ModelBase;

class DeleteProductConfirmListener implements DialogInterface.OnClickListener {

	final DeleteProductClickListener parent;

	private final ModelBase product;

	DeleteProductConfirmListener(final DeleteProductClickListener parent, final ModelBase product) {
		this.parent = parent;
		this.product = product;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		try {
			// The checks are repeated here because the renderer's selection can change while the
			// dialog is open.
			if (parent.activity.renderer != null && product != null
				&& (parent.activity.renderer.getSelectedModel() != null || parent.activity.renderer.getSelectedAssembly() != null)) {
				AnalyticsLogger.logEventWithParam("product info action delete", "model_id", product.getModelId());
				AnalyticsLogger.logMixPanelEvent("Delete Product", new String[] { "Product ID", product.getModelId() });

				final String currentKey = parent.activity.renderer.getSelectedKey();
				// With no selected key, nothing is removed and the tag bar stays open, but the
				// events above are already logged.
				if (currentKey != null) {
					parent.activity.renderer.requestRemove(currentKey);
					parent.activity.removeProductTagBar();
				}
			}
		} catch (final Exception e) {
			// A failure is only printed, and the dialog below still closes.
			AppUtils.printException(parent.activity, e);
		}
		dialog.dismiss();
	}
}
