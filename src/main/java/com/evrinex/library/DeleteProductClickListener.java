/*
 * Asks for confirmation before deleting the selected product. Yes hands off to
 * DeleteProductConfirmListener, which does the removal, and no only closes the dialog.
 */
package com.evrinex.library;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.evrinex.model.manifest.ModelBase;

class DeleteProductClickListener implements View.OnClickListener {

	final ToolActivity activity;

	private final ModelBase product;

	DeleteProductClickListener(final ToolActivity activity, final ModelBase product) {
		this.activity = activity;
		this.product = product;
	}

	@Override
	public void onClick(final View v) {
		// No dialog opens unless a model or an assembly is selected and a product was bound to
		// this listener.
		if (activity.renderer.getSelectedModel() == null && activity.renderer.getSelectedAssembly() == null) {
			return;
		}

		if (product == null) {
			return;
		}

		// The activity context is wrapped in the light theme, so the dialog takes that theme
		// whatever the activity's own theme is.
		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
			AppResources.StyleResources.Theme_Sherlock_Light));
		builder.setMessage(AppResources.StringResources.confirm_delete_product);
		builder.setPositiveButton(AppResources.StringResources.yes, new DeleteProductConfirmListener(this, product));
		builder.setNegativeButton(AppResources.StringResources.no, new DialogDismissListener(this));
		builder.create();
		builder.show();
	}
}
