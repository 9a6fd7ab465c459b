/*
 * Dismiss listener that DuplicateClickListener passes to HomeStylerUtils.syncOfflineDesigns; when
 * it fires, the item's ID is removed from AppState2.itemsById and the profile page reloads its
 * designs.
 */
package com.evrinex.library.dialogs;

import android.content.DialogInterface;

import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.parsedObjects.Item;

class DuplicateDismissListener implements DialogInterface.OnDismissListener
{
	final DuplicateClickListener duplicateListener;
	private final Item item;	
	
	DuplicateDismissListener(DuplicateClickListener duplicateListener, Item item)
	{
		this.duplicateListener = duplicateListener;
		this.item = item;
	}
	
	public void onDismiss(DialogInterface dialog)
	{
		AppState2.itemsById.remove(this.item.getItemID());
		duplicateListener.dialog.profilePage.reloadDesigns();		
	}
}
