/*
 * Save handler of ShareTextDialog: it posts the photo with the text currently in the share field
 * through AppState2.facebookManager, then closes the dialog.
 */
package com.evrinex.library.dialogs;

import android.view.View;
import android.widget.EditText;

import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.util.AppState2;

class ShareSaveListener implements View.OnClickListener
{
	final ShareTextDialog dialog;
	
	ShareSaveListener(ShareTextDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		AppState2.facebookManager.postPhotoWithMessage(((EditText)dialog.findViewById(IdResources.editTextShareText)).getText().toString());
		dialog.dismiss();		
		
	}
}
