/*
 * Opens DesignsStreamActivity with items type "4" when the app is online or has an offline package
 * loaded; otherwise it shows a no-connection message and keeps the dialog open.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evrinex.library.DesignsStreamActivity;
import com.evrinex.library.myhome.ProfilePageActivity;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;

class DesignsClickListener implements View.OnClickListener {

	final NewDesignDialog dialog;
	private final Activity activity;

	DesignsClickListener(NewDesignDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (AppState.isOnline() || AppState.offlinePackageLoaded) {
			AppState2.getInstance().currentNavigationIndex = 2;

			Intent intent = new Intent(activity, DesignsStreamActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			String category = "4";

			intent.putExtra("itemsType", category);
            // A DesignsStreamActivity caller is finished before the new instance starts, and a
            // ProfilePageActivity caller is marked inactive instead; other callers are left as
            // they are.
            if (activity instanceof DesignsStreamActivity)
                activity.finish();

			else if (activity instanceof ProfilePageActivity) {
				((ProfilePageActivity) activity).isActive = false;
			}

			activity.startActivityForResult(intent,0);
			dialog.dismiss();
		}
		else {
			AppUtils.showNoConnectionMessage(activity);
		}

	}
}
