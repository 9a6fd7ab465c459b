/*
 * Loads the next home background image when the activity allows it, with fade-in and fade-out
 * animations, scaled to the screen width and height. Completion goes through HomeDialogCallback to
 * the activity's onBackgroundLoaded.
 */
package com.evrinex.library;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.ImageDownloader;

class ShowHomeDialogTask implements Runnable {

    //region Private Variables
    final HomeActivity activity;
    //endregion

    //region Constructors
    ShowHomeDialogTask(HomeActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region public Methods

    @Override
    public void run() {
        // When canShowBackground is false nothing is loaded, so onBackgroundLoaded is not called
        // for this run.
        if (activity.canShowBackground()) {
            ImageDownloader i = new ImageDownloader(
                    activity, null, false);
            i.scaleType = 0;
            i.listener = new HomeDialogCallback(this);
            i.fadeInAfterLoad = true;
            i.animateOnLoad = true;
            i.fadeInAnimation = R.anim.half_fadein;
            i.fadeOutAnimation = R.anim.half_fadeout;

            i.display(HomeStylerUtils
                            .nextHomeImageUrl(),
                    activity.backgroundImage,
                    AppState.screenWidth,
                    AppState.screenHeight, true);
        }

    }
    //endregion
}
