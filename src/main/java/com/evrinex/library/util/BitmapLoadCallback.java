/*
 * Finishes an image that ImageDownloader had to fetch. It closes the progress dialog, takes the
 * bitmap from the drawable of the ImageView passed to ImageDownloader.display in
 * NavigationHelper.loadSelectedImage, and hands it to NavigationHelper.handleBitmap. It always
 * passes ORIENTATION_NORMAL, so EXIF orientation is never applied on this path.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.evrinex.library.AppResources;
import com.evrinex.library.callback.ImageDownloadCallback;

class BitmapLoadCallback implements ImageDownloadCallback {

	private final ImageView imageView;
	private final Activity activity;
	private final int requestCode;

	BitmapLoadCallback(ImageView view, Activity activity, int requestCode) {
		this.imageView = view;
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public void onImageDownloadComplete(ImageDownloader mg, String imageUrl) {

		RemoteApi.getInstance().dismissProgressDialog();
		try {
			// The cast throws if the view holds no BitmapDrawable, and getBitmap fails if it holds
			// nothing. The catch below turns either case into the image-load error toast.
			Bitmap bitmap = ((BitmapDrawable) this.imageView.getDrawable()).getBitmap();
			NavigationHelper.handleBitmap(activity, bitmap, this.requestCode, ExifInterface.ORIENTATION_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToastResource(AppResources.StringResources.error_loading_selected_image, activity, false);
		}
	}
}
