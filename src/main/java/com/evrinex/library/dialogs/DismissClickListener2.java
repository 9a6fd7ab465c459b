package com.evrinex.library.dialogs;

import android.view.View;

/**
 * Click listener for dismissing the help screen
 *
 */
class DismissClickListener2 implements View.OnClickListener {
	
	final HelpDialog dialog;
	
	/**
	 * Constructor, registers the dialog
	 * 
	 * @param dialog The dialog to register
	 */
	
	DismissClickListener2(HelpDialog dialog) {
		this.dialog = dialog;
	}


    /**
     * Dismissing here fires HelpDismissListener2, so a tap counts as having seen the screen.
     */
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
