/*
 * Runs when the design image download ends. It reads the bitmap from the view's background and
 * sends it to RemoteApi.saveDesign, together with the design fields given at construction and
 * several activity fields. The activity is passed both as the context and as the next argument.
 * The refresh flag is passed once and then reset.
 */
package com.evrinex.library;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evrinex.library.callback.ImageDownloadCallback;
import com.evrinex.library.util.ImageDownloader;
import com.evrinex.library.util.RemoteApi;

class SaveDesignImageListener implements ImageDownloadCallback {
    final ToolActivity activity;
    private final String category;
    private final String comment;
    private final String designId;
    private final String designName;
    private final String designType;
    private final String extra;
    private final String source;
    private final String tag;
    private final ImageView view;

    SaveDesignImageListener(ToolActivity activity, ImageView view, String designId, String designName, String designType, String tag, String category, String extra, String source, String comment) {
        this.activity = activity;
        this.view = view;
        this.designId = designId;
        this.designName = designName;
        this.designType = designType;
        this.tag = tag;
        this.category = category;
        this.extra = extra;
        this.source = source;
        this.comment = comment;
    }

    @Override
    public void onImageDownloadComplete(ImageDownloader imageDownloader, String url) {
        Bitmap bitmap;
        // Any failure reading the background, including a drawable that is not a BitmapDrawable,
        // leaves bitmap null, and the save still goes ahead.
        try {
            BitmapDrawable drawable = (BitmapDrawable) this.view.getBackground();
            bitmap = drawable != null ? drawable.getBitmap() : null;
        } catch (Exception e) {
            bitmap = null;
        }
        // One argument is "90" in camera or gallery mode and "100" otherwise. publicFlag, itemId,
        // designStreamSource, maskUrl, offlineId and designSaveFlag are read when the download
        // completes, not at construction.
        RemoteApi.getInstance().saveDesign(this.activity, this.activity, this.designId, this.designName, this.designType, "secret", this.tag, this.category, this.extra, this.activity.publicFlag, bitmap, this.activity.itemId, this.activity.cameraOrGalleryMode ? "90" : "100", this.source, this.activity.designStreamSource, this.activity.maskUrl, this.comment, this.activity.offlineId, this.activity.designSaveFlag, this.activity.needsRefresh);
        // The flag is reset after the call so that only this save carries the refresh request.
        this.activity.needsRefresh = false;
    }
}
