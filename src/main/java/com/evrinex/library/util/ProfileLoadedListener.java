/*
 * Empties the profile's liked-professionals list and ID set, then marks liked professionals as
 * loaded. On the splash screen it goes on to loadFavorites. Elsewhere it joins
 * LikedItemsListener's two-flag handshake, resuming the pending action once both flags are set.
 */
package com.evrinex.library.util;

import com.evrinex.library.SplashScreenActivity;
import com.evrinex.library.callback.TextCallback;

import java.util.ArrayList;
import java.util.HashSet;

class ProfileLoadedListener implements TextCallback {
	
	@Override
	public void onText(String text) {
		AppState.getUserDetails().getUserProfile().setMyLikedProfessionals(new ArrayList<>());
		AppState.getUserDetails().getUserProfile().setMyLikedProfessionalsIDs(new HashSet<>());
		
		if (AppState2.currentActivity instanceof SplashScreenActivity) {
			AppState2.getInstance().likedProfessionalsLoaded = true;			
			RemoteApi.loadFavorites("my favorites");
		} else {
			// Whichever listener finishes second sees the other flag, clears both and resumes; the
			// lock keeps both from resuming.
			synchronized (AppState2.getInstance().fetchLock) {
				AppState2.getInstance().likedProfessionalsLoaded = true;
				if (AppState2.getInstance().likedItemsLoaded) {
					AppState2.getInstance().likedItemsLoaded = false;
					AppState2.getInstance().likedProfessionalsLoaded = false;
					HomeStylerUtils.resumePendingAction();
				}
			}
		}
	}
}
