/*
 * Click handler that EditDesignDialog puts on an autosave item's duplicate button; it only shows
 * the autosave edit message as a toast on the profile page.
 */
package com.evrinex.library.dialogs;

import android.view.View;

import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.util.AppUtils;

class AutosaveEditListener implements View.OnClickListener
{
	final EditDesignDialog dialog;

	AutosaveEditListener(EditDesignDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void onClick(View v)
	{
		AppUtils.showToastResource(StringResources.autosave_edit_message, dialog.profilePage, false);
	}	
}
