/*
 * Dismisses and clears any progress dialog held in AppState. It then passes the current item's
 * redesign response to the renderer's loadScene, or an empty string when there is no current item.
 * Also passed are the activity's content type, design stream source and source, the given scale
 * mode and level, and the RemoteApi progress dialog.
 */
package com.evrinex.library;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.RemoteApi;

class RedesignResponseThread extends Thread {

	final ToolActivity activity;

	private final int scaleMode;

	private final int scaleLevel;

	RedesignResponseThread(final ToolActivity activity, final int scaleMode, final int scaleLevel) {
		super();
		this.activity = activity;
		this.scaleMode = scaleMode;
		this.scaleLevel = scaleLevel;
	}

	@Override
	public void run() {
		if (AppState.progressDialog != null) {
			AppState.progressDialog.dismiss();
			AppState.progressDialog = null;
		}

		String response = "";
		if (activity.currentItem != null) {
			response = activity.currentItem.redesignResponse;
		}

		activity.renderer.loadScene(response, activity.contentType, RemoteApi.getInstance().getProgressDialog(),
			scaleMode, scaleLevel, activity.designStreamSource, activity.source);
	}
}
