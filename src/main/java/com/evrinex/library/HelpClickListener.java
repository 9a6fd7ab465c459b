/*
 * Opens the conceal help video. It logs an analytics event, sets AppState.launchingSubActivity,
 * and starts VideoPlayerActivity for a result, with the video address passed in the path extra.
 */
package com.evrinex.library;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.HomeStylerUtils;

class HelpClickListener implements OnClickListener
{
	final ConcealActivity activity;

	HelpClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		AnalyticsLogger.logFlurryEvent("conceal help");
		
		AppState.launchingSubActivity = true;

		Intent i = new Intent(activity.getBaseContext(), VideoPlayerActivity.class);
		
		// The address is read from the general config section under the concealHelpVideo key, and
		// the literal string here is passed as the fallback argument.
		String videoUrl = HomeStylerUtils.getConfigString("general", 
				"concealHelpVideo", "http://video-assets.example/ConfigFiles/Ver_1/videos/Concealer_1080.mp4");
		
		i.putExtra("path", videoUrl);
		
		activity.startActivityForResult(i,0);
	}
}
