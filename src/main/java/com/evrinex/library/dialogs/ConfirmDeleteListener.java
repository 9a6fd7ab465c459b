/*
 * Positive-button handler of the delete confirmation. It deletes offline items locally and sends
 * status 2 through RemoteApi for others, then drops the item from the adapter. It rewrites the
 * profile's working array from the visible items and shifts later relative positions down by one.
 * Finally it refreshes the list and closes the edit dialog.
 */
package com.evrinex.library.dialogs;

import android.content.DialogInterface;

import com.evrinex.library.myhome.MyDesignsAdapter;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.OfflineSaveItem;

class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
	private final Item item;
	private final MyDesignsAdapter designAdapter;
	final DeleteDesignClickListener parentListener;
	
	ConfirmDeleteListener(final DeleteDesignClickListener i_parentListener, final Item i_item, final MyDesignsAdapter i_designAdapter)
	{
		this.parentListener = i_parentListener;
		this.item = i_item;
		this.designAdapter = i_designAdapter;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// Read before the item leaves the adapter, because it is the starting index of the shift
		// below.
		int currentRelativePosition = item.getRelativePosition();
		if( item instanceof OfflineSaveItem )
		{
			HomeStylerUtils.deleteOfflineItem((OfflineSaveItem)item);
			AnalyticsLogger.logFlurryEvent("Delete Offline Design");
		}
		else
		{
			RemoteApi.getInstance().changeDesignStatus(item.getItemID(), 2, parentListener.dialog.profilePage);
		}
		designAdapter.remove(item);
		parentListener.dialog.profilePage.userDetails.getUserProfile().setMobileDesignsWorkingArray(designAdapter.getVisibleItems());
		// Example, when indexes match relative positions: with positions 0 to 4 and position 2
		// deleted, indexes 2 and 3 now hold the items at 3 and 4, which become 2 and 3.
		for (int i = currentRelativePosition; i < parentListener.dialog.profilePage.userDetails.getUserProfile().getMobileDesignsWorkingArray().size(); i++)
		{
			Item rel = parentListener.dialog.profilePage.userDetails.getUserProfile().getMobileDesignsWorkingArray().get(i);
			rel.setRelativePosition(rel.getRelativePosition() - 1);
		}

		parentListener.dialog.profilePage.refreshDesigns();
		designAdapter.notifyDataSetChanged();
		parentListener.dialog.dismiss();
	}
}
