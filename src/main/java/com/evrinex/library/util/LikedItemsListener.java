package com.evrinex.library.util;

import com.evrinex.library.callback.TextCallback;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Sets isLoading under fetchLock. If the profile side already set isRefreshing, this call resets
 * both flags and resumes the pending action.
 */
class LikedItemsListener implements TextCallback {

	@Override
	public void onText(String text) {
		AppState.getUserDetails().getUserProfile().setMyLikedArticlsArray(new ArrayList<>());
		AppState.getUserDetails().getUserProfile().setMyLikedDesignsArray(new ArrayList<>());
		
		AppState.getUserDetails().getUserProfile().setMyLikedItemsIDs(new HashSet<String>());
		
		AppState2.getInstance().isPhotoMode = true;
		
		
		synchronized (AppState2.getInstance().fetchLock) {
			AppState2.getInstance().isLoading = true;
			if (AppState2.getInstance().isRefreshing) {
				AppState2.getInstance().isLoading = false;
				AppState2.getInstance().isRefreshing = false;
				HomeStylerUtils.resumePendingAction();
			}

		}
		
		
	}

}
