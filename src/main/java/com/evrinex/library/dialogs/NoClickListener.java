/*
 * No handler of WarningDialog: it deletes the autosave entry, finishes the tool and marks the
 * dialog accepted before dismissing it.
 */
package com.evrinex.library.dialogs;

import android.view.View;

import com.evrinex.library.ToolActivity;
import com.evrinex.library.util.HomeStylerUtils;

class NoClickListener implements View.OnClickListener
{
	final WarningDialog dialog;
	private final ToolActivity activity;
	
	NoClickListener(final WarningDialog dialog, final ToolActivity i_activity)
	{
		this.dialog = dialog;
		this.activity = i_activity;
	}
	
	public void onClick(View v)
	{
		// we answered no to saving, so we remove the autosave item
		HomeStylerUtils.deleteAutosaveItem(activity.autosaveId);
		activity.finishTool();
		// Set before dismiss so WarningDismissListener sees true and skips onIdle.
		dialog.accepted = true;
		dialog.dismiss();
	}
}
