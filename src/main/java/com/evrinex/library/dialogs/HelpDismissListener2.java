package com.evrinex.library.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evrinex.library.callback.StatusCallback;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;

/**
 * This callback is called when the dialog is dismissed, and is used to set it in the settings
 * so that it not shown again.
 *
 */
class HelpDismissListener2 implements DialogInterface.OnDismissListener {
	
	final HelpDialog dialog;
	private final int helpId;
	private final Context context;
	
	/**
	 * Constructor, registers the help id
	 * @param dialog dialog needed to show next in series
	 * @param helpId id of help screen to dismiss
	 * @param context context to notify that the help screen was closed
	 */
	HelpDismissListener2(HelpDialog dialog, int helpId, Context context) {
		this.dialog = dialog;
		this.helpId = helpId;
		this.context = context;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		SharedPreferences.Editor editor = HomeStylerUtils.getDefaultPreferences().edit();

		// Preferences use "help" plus the id, but the settings cache uses the bare id. For id 2
		// these are "help2" and "2".
		editor.putString("help"+helpId, "notShow");
        AppState2.settingsCache.put(String.valueOf(helpId), "notShow");
		editor.commit();

		// nextDialog is shown before onStop, so chained help screens follow each other.
		if (dialog.nextDialog!=null){
			dialog.nextDialog.show();			
		}
		if(context instanceof StatusCallback){
			((StatusCallback) context).onStop();
		}
	}
}
