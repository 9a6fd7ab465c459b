/*
 * Sends a duplicate request for the item with EditDesignDialog as the callback, then shows the
 * progress dialog, which setResult dismisses when a null or "duplicate design" result comes back.
 */
package com.evrinex.library.dialogs;

import android.view.View;

import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Item;

class DeleteDesignShareListener implements View.OnClickListener
{
	final EditDesignDialog dialog;
	private final Item item;
	
	DeleteDesignShareListener(EditDesignDialog dialog, final Item i_item)
	{
		this.dialog = dialog;
		this.item = i_item;
	}
	
	public void onClick(View v)
	{
		RemoteApi.getInstance().duplicateDesign(dialog, item.getItemID(), dialog.profilePage);
		RemoteApi.getInstance().showDefaultProgressDialog(dialog.profilePage); 			
	}
}
