/*
 * Opens the design at the list position given when EditDesignDialog was built, through its
 * DesignsFragment, then closes the edit dialog.
 */
package com.evrinex.library.dialogs;

import android.view.View;

class DesignButtonClickListener implements View.OnClickListener
{
	final EditDesignDialog dialog;
	private final int position;
	
	DesignButtonClickListener(EditDesignDialog mEditDesignDialog, int position)
	{
		this.dialog = mEditDesignDialog;	
		this.position = position;
	}
	
	public void onClick(View v)
	{
		dialog.designListHelper.openDesign(position);
		dialog.dismiss();			
	}
}
