/*
 * Turns a color palette pick into a ScribbleActivity launch with request code 2. The intent
 * carries the color, its position, vendor and name, along with the activity's item id, mask URL
 * and source.
 */
package com.evrinex.library;

import android.content.Intent;
import android.view.View;

import com.evrinex.library.callback.ViewClickCallback;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;

class ColorPalletSelectListener implements ViewClickCallback {

	final ToolActivity activity;

	ColorPalletSelectListener(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onViewClick(final View v, final int color, final String name, final int index, final int vendorRefId) {
		// The "Offline Style Used" event is logged only when AppState.isOnline() is false.
		if (!AppState.isOnline()) {
			AnalyticsLogger.logEventWithParam("Offline Style Used", "Selected Pallet", name);
		}

		final Intent scribbleIntent = new Intent(activity, ScribbleActivity.class);
		scribbleIntent.putExtra("color", color);
		scribbleIntent.putExtra("position", index);
		scribbleIntent.putExtra("itemID", activity.itemId);
		scribbleIntent.putExtra("maskUrl", activity.maskUrl);
		scribbleIntent.putExtra("source", activity.source);
		scribbleIntent.putExtra("vendor", vendorRefId);
		scribbleIntent.putExtra("name", name);

		// The floor and texture palettes launch ScribbleActivity with this same request code 2, so
		// the result returns to the activity's result handler under that code.
		activity.startActivityForResult(scribbleIntent, 2);
	}
}
