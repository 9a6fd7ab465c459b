/*
 * Delete button handler of EditDesignDialog that asks for confirmation in an alert. Yes goes to
 * ConfirmDeleteListener, which performs the deletion, and No goes to CancelDeleteListener.
 */
package com.evrinex.library.dialogs;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.AppResources.StyleResources;
import com.evrinex.library.myhome.MyDesignsAdapter;
import com.evrinex.library.util.parsedObjects.Item;

class DeleteDesignClickListener implements View.OnClickListener
{
	private final Item item;
	private final MyDesignsAdapter designAdapter;
	final EditDesignDialog	dialog;
	
	DeleteDesignClickListener(final EditDesignDialog currentDialog, final Item i_item, final MyDesignsAdapter i_designAdapter)
	{
		this.dialog = currentDialog;
		this.item = i_item;
		this.designAdapter = i_designAdapter;
	}
	
	public void onClick(View v)
	{
		// The profile page is wrapped with the Theme_Sherlock_Light style so the alert is drawn
		// with that theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(dialog.profilePage, StyleResources.Theme_Sherlock_Light));
		builder.setMessage(StringResources.are_you_sure_delete_design);

		builder.setPositiveButton(StringResources.yes, new ConfirmDeleteListener(this,item,designAdapter));

		builder.setNegativeButton(StringResources.no, new CancelDeleteListener(this));

		builder.create();

		builder.show();
	}
}
