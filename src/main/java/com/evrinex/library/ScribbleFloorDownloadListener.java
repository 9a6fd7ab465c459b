/*
 * Completes a floor pick once its image has downloaded for the placeholder button. The button's
 * background is turned into a bitmap and a scaled copy is shown in the style display button. The
 * full-size bitmap is then applied as a texture behind a progress dialog.
 */
package com.evrinex.library;

import android.graphics.Bitmap;
import android.widget.ImageButton;

import com.evrinex.library.util.BitmapUtils;
import com.evrinex.library.util.ImageDownloader;
import com.evrinex.library.util.RemoteApi;

class ScribbleFloorDownloadListener
    implements com.evrinex.library.callback.ImageDownloadCallback
{

    final ScribbleFloorPickListener owner;
    private final ImageButton button;

    ScribbleFloorDownloadListener(ScribbleFloorPickListener owner, ImageButton button)
    {
        super();
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void onImageDownloadComplete(ImageDownloader downloader, String imageUrl)
    {
        // The bitmap is taken from the button's background; downloader and imageUrl are not used.
        Bitmap bitmap = ScribbleActivity.drawableToBitmap(button.getBackground());
        owner.picker.activity.styleDisplayButton.setImageBitmap(BitmapUtils.scaleBitmap(bitmap, (int) owner.picker.activity.getResources().getDimension(AppResources.DimenResources.scribble_buttons_display_button_width), (int) owner.picker.activity.getResources().getDimension(AppResources.DimenResources.scribble_buttons_display_button_height)));
        RemoteApi.getInstance().showProgressDialog(owner.picker.activity, "", false);
        owner.picker.activity.applyTexture(bitmap);
    }
}
