/*
 * Negative-button handler of the delete confirmation alert; it closes only that alert, so the edit
 * dialog behind it stays open and nothing is deleted.
 */
package com.evrinex.library.dialogs;

import android.content.DialogInterface;

class CancelDeleteListener implements
		DialogInterface.OnClickListener
{
	final DeleteDesignClickListener parentListener;
	
	CancelDeleteListener(final DeleteDesignClickListener i_parentListener)
	{
		this.parentListener = i_parentListener;
	}
	public void onClick(DialogInterface dialog,
			int which)
	{
		dialog.dismiss();
	}
}
