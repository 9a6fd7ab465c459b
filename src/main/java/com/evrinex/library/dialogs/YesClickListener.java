/*
 * Yes handler of WarningDialog: it closes the dialog, deletes the autosave entry and asks the
 * activity to save; accepted stays false, so onIdle also runs.
 */
package com.evrinex.library.dialogs;

import android.view.View;

import com.evrinex.library.ToolActivity;
import com.evrinex.library.util.HomeStylerUtils;

class YesClickListener implements View.OnClickListener
{
	final WarningDialog dialog;
	private final ToolActivity activity;
	
	YesClickListener(final WarningDialog dialog, final ToolActivity i_activity)
	{
		this.dialog = dialog;
		this.activity = i_activity;
	}
	
	public void onClick(View v)
	{
		dialog.dismiss();	
		HomeStylerUtils.deleteAutosaveItem(activity.autosaveId);
		activity.requestSave();
	}
}
