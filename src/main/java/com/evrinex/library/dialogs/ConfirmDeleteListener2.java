package com.evrinex.library.dialogs;

import android.content.DialogInterface;

import com.evrinex.library.util.HomeStylerUtils;

/**
 * OK button handler for delete alert
 *
 */
class ConfirmDeleteListener2 implements DialogInterface.OnClickListener {
	
	final DeleteClickListener parent;

	/**
	 * Constructor, passes in the parent
	 * 
	 * @param parent A reference to this's parent
	 */
	ConfirmDeleteListener2(DeleteClickListener parent) {
		this.parent = parent;
	}

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    	
    	parent.parent.item.getRelativePosition();
    	
    	// The item leaves the adapter and the list is refreshed before the edit dialog closes. The
    	// autosave copy is then deleted and the profile page is told.
    	parent.parent.designAdapter.remove(parent.parent.item);
    	parent.parent.designAdapter.notifyDataSetChanged();
		parent.parent.dismiss();
    	
		// The parent's item field is still set after removal from the adapter, so its id can be
		// read here.
		HomeStylerUtils.deleteAutosaveItem(parent.parent.item.getItemID());
		parent.parent.profilePage.onDesignDeleted();
    	dialogInterface.dismiss();
    }
}
