package com.evrinex.library.comms;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.evrinex.library.AppResources;
import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.Logger;
import com.evrinex.library.util.OfflinePackageHelper;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.StyleConstants;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * Executes a HTTP get request to download the offline package zip file
 */
public class OfflinePackageDownloadTask extends NetworkTask {

	/**
	 * Percentage of bytes written, from 0 upward. The progress dialog and the notification read
	 * this field, not the publishProgress values.
	 */
	private int progress = 0;
	/**
	 * Set from config "general"/"downloadOfflinePkgInBg", default true. True shows a toast and
	 * then a notification; false shows a progress dialog.
	 */
	private boolean inBackground = true;
	private long totalSize;
	private NotificationManager notificationManager;

	/**
	 * Constructor that checks if the download is to be done in foreground or background
	 * 
	 * @param callback called back after the task is complete
	 */
	public OfflinePackageDownloadTask(ObjectStringCallback callback, Activity activity) {
		super(callback, activity);

		inBackground = HomeStylerUtils.getConfigBoolean("general", "downloadOfflinePkgInBg", true);
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}


	/**
	 * Overrides the superclass doRequest and performs a HTTP get request. It downloads and saves the zip file locally
	 */
	@Override
	protected String doRequest(String... params) {
		this.params = params;
		if (!HomeStylerUtils.isNetworkConnected(activity)) {
			return null;
		}

		// requestBody must be a String. It becomes the success result and is replaced by null on
		// failure.
		result = (String) requestBody;
		// params[1] is the expected size in bytes. It is parsed outside the try, so a non-numeric
		// value is not caught below.
		totalSize = Long.valueOf(params[1]);
		InputStream input = null;
		OutputStream fos = null;
		try {

			URL url = new URL(params[0]);
			URLConnection conn = url.openConnection();
			conn.connect();

			// getContentLength returns -1 when the server sends no length, or when the length does
			// not fit in an int.
			long total = conn.getContentLength();

			// Falls back to the caller's size. If both are unknown or zero, no progress is
			// published.
			if (total <= 0) total = totalSize;

			input = new BufferedInputStream(conn.getInputStream());

			// The fixed file name and MODE_PRIVATE mean each download overwrites the previous
			// package.
			fos = activity.openFileOutput("offline_package.zip", Context.MODE_PRIVATE);

			int bufferSize = 65536;
			byte data[] = new byte[bufferSize];

			long total_read = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total_read += count;
				fos.write(data, 0, count);

				if (total > 0) {
					// Multiplying before dividing keeps an integer percentage. For example,
					// 32768000 read of 65536000 gives 50. The long type keeps total_read * 100
					// from overflowing.
					progress = (int) ((total_read * 100) / total);
					// Publishes no values; updateProgress reads the progress field instead.
					publishProgress();
				}
			}

			fos.flush();
			fos.close();
			input.close();

			// Runs only after the stream is flushed and closed, so the whole file is on disk.
			OfflinePackageHelper.validateOfflineZip(activity);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;

			// Removes a partial or failed file so it is not picked up later.
			OfflinePackageHelper.deleteOfflineZip(activity);

			try {
				// Reports the failure through handleJsonResult as an object with "er" set to the
				// first sentinel.
				handleJsonResult(new JSONObject().put("er", StyleConstants.sentinels[0]));
			} catch (Exception e1) {
				e.printStackTrace();
			}
		} finally {
			closeQuietly(fos);
			closeQuietly(input);
			httpClient.close();
		}

		return result;
	}

	private static void closeQuietly(Closeable stream) {
		if (stream == null) return;
		try {
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overrides the superclass onPreExecute and shows a toast or a ProgressDialog for the download.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (inBackground) {
			AppUtils.showToastResource(AppResources.StringResources.downloading_in_background, activity, true);
		} else {
			RemoteApi.getInstance().showProgressDialog(
					activity,
					activity.getString(AppResources.StringResources.downloading, String.valueOf(progress)),
					false);
		}
	}

	/**
	 * Overrides the superclass onProgressUpdate and calls the updateProgress method.
	 */
	@Override
	protected void onProgressUpdate(Void... progress) {
		updateProgress(progress);
	}

	/**
	 * Updates the ProgressDialog with the download progress, in case of a foreground download, or 
	 * the corresponding Notification, in case of a background download.
	 * 
	 * @param progress current progress of file download
	 */
	protected void updateProgress(Void... progress) {
		try {
			if (!inBackground) {
				RemoteApi.getInstance().setProgressMessage(
						activity.getString(AppResources.StringResources.downloading, String.valueOf(this.progress)));
			} else {
				Logger.logDebug("_TESTING_", "Downloaded " + String.valueOf(this.progress));
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity)
						.setContentTitle(
								this.progress < 100 ? activity.getString(AppResources.StringResources.downloading, String
										.valueOf(this.progress)) : activity
										.getString(AppResources.StringResources.download_complete))
										.setSmallIcon(AppResources.DrawableResources.ic_launcher);

				// A fixed id means each update replaces the same notification instead of adding a
				// new one.
				int notification_id = 111;

				notificationManager.notify(notification_id, mBuilder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Overrides the superclass onPostExecute
	 */
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}

	/**
	 * Passes success or failure of this network component to the callback
	 * 
	 * @param result string indicating the result of the network task.
	 */
	protected void deliverResult(String result) {
		// Delivers the result field rather than the parameter, under the fixed id
		// "OfflinePackageDownloaded".
		if (!cancelled) callback.setResult(this.result, "OfflinePackageDownloaded");
	}

}
