/*
 * Runs on each dismissal of WarningDialog and calls the activity's onIdle when the dialog was not
 * accepted, that is after Cancel, Yes or any other close.
 */
package com.evrinex.library.dialogs;

import android.content.DialogInterface;

import com.evrinex.library.ToolActivity;

class WarningDismissListener implements DialogInterface.OnDismissListener
{
	final WarningDialog dialog;
	private final ToolActivity activity;
	
	WarningDismissListener(final WarningDialog dialog, final ToolActivity i_activity)
	{
		this.dialog = dialog;
		this.activity = i_activity;
	}
	
	public void onDismiss(DialogInterface dialog)
	{
		if( this.dialog.accepted == false )
		{
			activity.onIdle();
			this.dialog.accepted = false;
		}
	}
}
