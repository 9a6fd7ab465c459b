/*
 * Dismiss listener that EditDesignDialog registers on itself; it keeps a reference to that dialog
 * and takes no action when it closes.
 */
package com.evrinex.library.dialogs;

import android.content.DialogInterface;

class EditDesignDismissListener implements
		DialogInterface.OnDismissListener
{
	final EditDesignDialog dialog;
	
	EditDesignDismissListener(EditDesignDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void onDismiss(DialogInterface myDialog)
	{
	}
}
