/*
 * Receives the ImageDownloader that reports completion, along with a String pid.
 */
package com.evrinex.library.callback;

import com.evrinex.library.util.ImageDownloader;

public interface ImageDownloadCallback {
    void onImageDownloadComplete(ImageDownloader i, String pid);
}
