package com.evrinex.library.dialogs;

import android.content.DialogInterface;

/**
 * Cancel button handler for delete alert
 *
 */
class CancelDeleteListener2 implements DialogInterface.OnClickListener {
		
	final DeleteClickListener parent;

	/**
	 * Constructor, sets the parent
	 * 
	 * @param parent A reference to this's parent
	 */
	CancelDeleteListener2(DeleteClickListener parent) {
		this.parent = parent;
	}

	/**
	 * Only closes the confirmation. The design and the edit dialog are left as they were.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
