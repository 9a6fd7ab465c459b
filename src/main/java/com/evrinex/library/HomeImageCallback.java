/*
 * After an image download finishes, puts the image view's background drawable on the left of the
 * my-home button at a square size.
 */
package com.evrinex.library;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evrinex.library.callback.ImageDownloadCallback;
import com.evrinex.library.util.ImageDownloader;

class HomeImageCallback implements ImageDownloadCallback {

    //region Private Variables
    private final ImageView imageView;
    private final int size;
    final HomeActivity activity;
    //endregion

    //region Constructors
    HomeImageCallback(HomeActivity activity, ImageView imageView, int size) {
        this.activity = activity;
        this.imageView = imageView;
        this.size = size;
    }
    //endregion

    //region public Methods

    @Override
    public void onImageDownloadComplete(ImageDownloader d, String url) {

        try {
            Drawable icon = imageView.getBackground();
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // size by size first; a missing background throws and is only printed.
            icon.setBounds(0, 0, size, size);
            activity.myHomeButton.setCompoundDrawables(
                    icon, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //endregion
}
