/*
 * On dismiss of ChangePasswordDialog it detaches and clears the submit button, then shows the
 * previous dialog again if one was given.
 */
package com.evrinex.library.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

class ChangePasswordDismissListener implements DialogInterface.OnDismissListener
{
	final ChangePasswordDialog dialog;
	private final Dialog previousDialog;
	
	ChangePasswordDismissListener(final ChangePasswordDialog dialog, final Dialog i_previousDialog)
	{
		this.dialog = dialog;
		this.previousDialog = i_previousDialog;
	}
	
	public void onDismiss(DialogInterface dialog)
	{
		this.dialog.changePasswordButton.setOnClickListener(null);
		this.dialog.changePasswordButton = null;
		// The previous dialog is reshown whether the password was changed or the form was simply
		// closed.
		if(previousDialog != null)
		{
			previousDialog.show();
		}
	}
}
