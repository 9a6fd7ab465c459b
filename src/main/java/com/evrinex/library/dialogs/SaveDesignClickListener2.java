/*
 * Save handler of EditDesignDialog that copies the edited title and description into the item,
 * refreshes the list, persists the change and closes the dialog. Offline items are written to a
 * local serialized file, while other items get a metadata request plus a status request.
 */
package com.evrinex.library.dialogs;

import android.view.View;

import com.evrinex.library.myhome.MyDesignsAdapter;
import com.evrinex.library.util.DesignItem;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.OfflineSaveItem;

class SaveDesignClickListener2 implements View.OnClickListener
{
	final EditDesignDialog dialog;
	private final Item item;
	private final MyDesignsAdapter designAdapter;
	
	SaveDesignClickListener2(final EditDesignDialog currentDialog, final Item i_item, final MyDesignsAdapter i_adapter)
	{
		this.dialog = currentDialog;
		this.item = i_item;
		this.designAdapter = i_adapter;
	}
	
	public void onClick(View v)
	{
		item.setTitle(dialog.titleField.getText().toString());
		item.setDescription(dialog.textField.getText().toString());

		this.designAdapter.notifyDataSetChanged();
		
		// The cast requires offline items to be DesignItem instances; the file is keyed by item ID
		// with the ".offline.bin" suffix.
		if( item instanceof OfflineSaveItem )
		{
			//generic serialized object storage
			HomeStylerUtils.writeSerializedItem(item.getItemID(),dialog.profilePage, (DesignItem)item, ".offline.bin");
		}
		else
		{
			RemoteApi.getInstance().changeDesignMetadata(item.getItemID(), dialog.titleField.getText().toString(),
					dialog.textField.getText().toString(), dialog.profilePage);
			// Status is sent on every save, 1 if the box is checked and 0 otherwise, and set on
			// the local item without waiting for the reply.
			if (dialog.offlineCheckBox.isChecked())
			{
				RemoteApi.getInstance().changeDesignStatus(item.getItemID(), 1, dialog.profilePage);
				item.setStatus(1);
			}
			else
			{
				RemoteApi.getInstance().changeDesignStatus(item.getItemID(), 0, dialog.profilePage);
				item.setStatus(0);
				
			}					
		}
		dialog.dismiss();
	}
}
