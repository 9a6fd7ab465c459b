/*
 * Turns a floor palette pick into a ScribbleActivity launch with request code 2. The intent
 * carries the texture under the floor key, its position, vendor, name and tile size, along with
 * the activity's item id, mask URL and source.
 */
package com.evrinex.library;

import android.content.Intent;
import android.view.View;

import com.evrinex.library.callback.ViewItemCallback;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;

class FloorPalletSelectListener implements ViewItemCallback {

	final ToolActivity activity;

	FloorPalletSelectListener(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final View v, final String texture, final String name, final int index,
		final int vendorRefId, final int tw) {
		// The "Offline Style Used" event is logged only when AppState.isOnline() is false.
		if (!AppState.isOnline()) {
			AnalyticsLogger.logEventWithParam("Offline Style Used", "Selected Pallet", name);
		}

		final Intent scribbleIntent = new Intent(activity, ScribbleActivity.class);

		scribbleIntent.putExtra("floor", texture);
		scribbleIntent.putExtra("position", index);
		scribbleIntent.putExtra("itemID", activity.itemId);
		scribbleIntent.putExtra("maskUrl", activity.maskUrl);
		scribbleIntent.putExtra("vendor", vendorRefId);
		scribbleIntent.putExtra("source", activity.source);
		scribbleIntent.putExtra("name", name);
		// The tile width from the palette goes under the spaced key floor tile size, so the
		// receiver has to read that exact key.
		scribbleIntent.putExtra("floor tile size", tw);

		// The color and texture palettes share this request code 2.
		activity.startActivityForResult(scribbleIntent, 2);
	}
}
