/*
 * Runs when an image download finishes. It turns the button's current background drawable into a
 * bitmap and shows a copy, scaled to the scribble button display size, in the activity's button
 * preview. The unscaled bitmap goes to the activity through applyBitmap.
 */
package com.evrinex.library;

import android.graphics.Bitmap;
import android.widget.ImageButton;

import com.evrinex.library.callback.ImageDownloadCallback;
import com.evrinex.library.util.BitmapUtils;
import com.evrinex.library.util.ImageDownloader;

class ButtonImageDownloadListener implements ImageDownloadCallback {
    final ScribbleActivity activity;
    private final ImageButton button;

    ButtonImageDownloadListener(ScribbleActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onImageDownloadComplete(ImageDownloader imageDownloader, String url) {
        // The bitmap is read from the button's background, not from the downloader or url
        // arguments.
        Bitmap b = ScribbleActivity.drawableToBitmap(button.getBackground());
        // getDimension returns pixels as a float and the cast truncates it, so a 47.5 px width
        // becomes 47.
        activity.buttonImageView.setImageBitmap(BitmapUtils.scaleBitmap(b, (int) activity.getResources().getDimension(AppResources.DimenResources.scribble_buttons_display_button_width),
                (int) activity.getResources().getDimension(AppResources.DimenResources.scribble_buttons_display_button_height)));

        activity.applyBitmap(b);
    }
}
