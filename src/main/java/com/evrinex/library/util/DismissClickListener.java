/*
 * Dialog button handler whose only action is to close the dialog it was clicked in.
 */
package com.evrinex.library.util;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener 
{
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
	}
}
