/*
 * Handles the finished competition image download: marks the competition as ready on SplashLoader
 * and notifies the loader's listener.
 */
package com.evrinex.library.util;

import com.evrinex.library.callback.ImageDownloadCallback;

/**
 * Marks the competition image as ready once it is downloaded
 */
class CompetitionImageListener implements ImageDownloadCallback {


	final SplashLoader out;


	CompetitionImageListener(SplashLoader out){
		this.out = out;
	}

	@Override
	public void onImageDownloadComplete(ImageDownloader imageDownloader,
			String url) {


		Logger.logDebug("_TESTING_", "parsedCompetition");
		
		// Set before the listener call, like the other ready flags.
		SplashLoader.competitionReady = true;

		out.listener.onToggle(false);
	}

}
