/*
 * Closes the given BaseDialog on any click of the view it is attached to.
 */
package com.evrinex.library.dialogs;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final BaseDialog dialog;
	
	DismissClickListener(BaseDialog dialog) { this.dialog = dialog; }
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
