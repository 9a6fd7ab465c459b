package com.evrinex.library.dialogs;

import android.view.View;

import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.parsedObjects.Item;

import java.util.ArrayList;

class DuplicateClickListener implements View.OnClickListener
{
	final EditDesignDialog dialog;
	private final Item item;
	
	DuplicateClickListener(final EditDesignDialog dialog, final Item i_item)
	{
		this.dialog = dialog;
		this.item = i_item;
	}
	
	public void onClick(View v)
	{
		// once we clicked we do not need the dialog anymore
		dialog.dismiss();
		
		// create a list with the item
		ArrayList<String> selectedItems = new ArrayList<String>();
		selectedItems.add(item.getItemID());
		
		// call the sync routine to sync this one selected item
		HomeStylerUtils.syncOfflineDesigns(dialog.profilePage, selectedItems, new DuplicateDismissListener(this,item));	
	}	
}
