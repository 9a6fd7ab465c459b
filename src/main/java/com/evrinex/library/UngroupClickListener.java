/*
 * Logs an ungroup event and asks for confirmation in a light-themed dialog. OK goes to
 * UngroupConfirmListener and cancel goes to UngroupCancelListener.
 */
package com.evrinex.library;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;

class UngroupClickListener implements View.OnClickListener {

	final ToolActivity activity;

	UngroupClickListener(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		AnalyticsLogger.logFlurryEvent("ungroup collection clicked");
		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
			AppResources.StyleResources.Theme_Sherlock_Light));
		builder.setMessage(AppResources.StringResources.ungroup_message);
		builder.setPositiveButton(AppResources.StringResources.ok, new UngroupConfirmListener(this));
		builder.setNegativeButton(AppResources.StringResources.cancel, new UngroupCancelListener(this));
		// The dialog is not cancelable, so back or an outside touch cannot close it; the user has
		// to press one of the two buttons.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}
}
