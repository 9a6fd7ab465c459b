/*
 * Turns a texture palette pick into a ScribbleActivity launch with request code 2. The intent
 * carries the texture, its position, vendor and name, along with the activity's item id, mask URL
 * and source.
 */
package com.evrinex.library;

import android.content.Intent;
import android.view.View;

import com.evrinex.library.callback.ViewTextCallback;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;

class TexturePalletSelectListener implements ViewTextCallback {

	final ToolActivity activity;

	TexturePalletSelectListener(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onViewText(final View v, final String texture, final String name, final int index,
		final int vendorRefId) {
		// The "Offline Style Used" event is logged only when AppState.isOnline() is false.
		if (!AppState.isOnline()) {
			AnalyticsLogger.logEventWithParam("Offline Style Used", "Selected Pallet", name);
		}

		final Intent scribbleIntent = new Intent(activity, ScribbleActivity.class);

		// Among the color, floor and texture launches, which share request code 2, only the
		// texture launch sets this key.
		scribbleIntent.putExtra("texture", texture);
		scribbleIntent.putExtra("position", index);
		scribbleIntent.putExtra("itemID", activity.itemId);
		scribbleIntent.putExtra("maskUrl", activity.maskUrl);
		scribbleIntent.putExtra("vendor", vendorRefId);
		scribbleIntent.putExtra("source", activity.source);
		scribbleIntent.putExtra("name", name);

		activity.startActivityForResult(scribbleIntent, 2);
	}
}
