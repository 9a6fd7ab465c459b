/*
 * When a share target is picked, passes the intent to the provider's activity; only if that
 * activity accepts it does the provider get the intent together with the activity's bitmap.
 */
package com.evrinex.library.util;

import android.content.Intent;

import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * Manages the selected item on a ShareActionProvider
 *
 *
 */
class ShareTargetListener implements ShareActionProvider.OnShareTargetSelectedListener {

	final HomestylerShareActionProvider provider;

	ShareTargetListener(HomestylerShareActionProvider pProvider) {
		this.provider = pProvider;
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

		if(provider.activity.handleIntent(intent)){
			provider.doneAddingImage(intent, provider.activity.getBitmap());
		}
		return true;
	}
}
