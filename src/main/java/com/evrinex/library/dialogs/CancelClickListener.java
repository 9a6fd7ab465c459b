/*
 * Cancel handler for WarningDialog that just dismisses it, leaving accepted false so
 * WarningDismissListener still calls onIdle.
 */
package com.evrinex.library.dialogs;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
	final WarningDialog dialog;
	
	CancelClickListener(WarningDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void onClick(View v)
	{
		dialog.dismiss();
	}
}
