/*
 * Completes a wallpaper pick once its image has downloaded for the placeholder button. The
 * button's background becomes a bitmap, and a scaled copy is shown in the style display button.
 * The full-size bitmap is then applied as a texture behind a progress dialog.
 */
package com.evrinex.library;

import android.graphics.Bitmap;
import android.widget.ImageButton;

import com.evrinex.library.util.BitmapUtils;
import com.evrinex.library.util.ImageDownloader;
import com.evrinex.library.util.RemoteApi;

class ScribbleTextureDownloadListener
    implements com.evrinex.library.callback.ImageDownloadCallback
{

    final ScribbleTexturePickListener owner;
    private final ImageButton button;

    ScribbleTextureDownloadListener(ScribbleTexturePickListener owner, ImageButton button)
    {
        super();
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void onImageDownloadComplete(ImageDownloader downloader, String imageUrl)
    {
        // The bitmap is read from the button's background; the downloader and imageUrl arguments
        // are not used.
        Bitmap bitmap = ScribbleActivity.drawableToBitmap(button.getBackground());
        owner.picker.activity.styleDisplayButton.setImageBitmap(BitmapUtils.scaleBitmap(bitmap, (int) owner.picker.activity.getResources().getDimension(AppResources.DimenResources.scribble_buttons_display_button_width), (int) owner.picker.activity.getResources().getDimension(AppResources.DimenResources.scribble_buttons_display_button_height)));
        RemoteApi.getInstance().showProgressDialog(owner.picker.activity, "", false);
        owner.picker.activity.applyTexture(bitmap);
    }
}
