/*
 * Dialog button handler that checks internal storage before the offline package download starts.
 * When usable space is below the unpacked size from the offlineMode config, it shows an alert
 * whose button runs the listener given at construction. Otherwise it passes the package callback,
 * that size and the current AppState.offlinePackageExists flag to the remote download call.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.evrinex.library.AppResources;
import com.evrinex.library.callback.ObjectStringCallback;

class DownloadClickListener implements DialogInterface.OnClickListener 
{
	private final Activity activity;
	private final DialogInterface.OnClickListener listener;
	private final ObjectStringCallback packageInfo;

	DownloadClickListener(Activity activity, DialogInterface.OnClickListener dismiss, ObjectStringCallback packageInfo)
	{
		this.activity = activity;
		this.listener = dismiss;
		this.packageInfo = packageInfo;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
        // check storage
        long uncompressedSizeInBytes = HomeStylerUtils.getConfigLong("offlineMode", "sizeInBytes", 0L);
        // A missing size config gives 0, and usable space is never negative, so the check then
        // passes and the download starts.
        if(activity.getFilesDir().getUsableSpace() < uncompressedSizeInBytes)
        {
            AppUtils.createAlertDialog(activity, AppResources.ThemeStyles.Theme_Sherlock_Light, "", AppResources.StringResources.offline_package_not_enough_space, AppResources.StringResources.ok, -1, listener, null);
        }
        else
        {
            RemoteApi.getInstance().downloadOfflinePackage(activity, packageInfo, uncompressedSizeInBytes, AppState.offlinePackageExists);
        }
	}	
}
