package com.evrinex.library.dialogs;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.evrinex.library.AppResources;

/**
 * Click listener that asks the user to confirm deleting a design.
 *
 */
class DeleteClickListener implements View.OnClickListener {
	
	final EditDesignDialog parent;
	
	/**
	 * Constructor, registers the parent
	 * 
	 * @param parent A reference to the parent
	 */
	DeleteClickListener(EditDesignDialog parent) {
		this.parent = parent;
	}

	@Override 
	public void onClick(View view) {
		// The dialog is themed through a wrapper around the parent's profile page, so it takes the
		// Sherlock light style whatever that page's own theme is.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper( parent.profilePage, 
				AppResources.StyleResources.Theme_Sherlock_Light ));
		builder.setMessage(AppResources.StringResources.are_you_sure_delete_design);
		// Both buttons get this listener so they can reach the edit dialog, its item and its
		// adapter.
		builder.setPositiveButton(AppResources.StringResources.yes, new ConfirmDeleteListener2(this)); 
		builder.setNegativeButton(AppResources.StringResources.no, new CancelDeleteListener2(this)); 
		builder.create();
		builder.show();
	}
}
