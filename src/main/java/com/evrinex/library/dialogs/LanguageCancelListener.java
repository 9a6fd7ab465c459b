/*
 * Cancel handler of ChangeLanguageDialog: it asks the SettingsDialog to restore its previous
 * language index for the activity, dropping the pending choice, and then closes the popup.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.view.View;

class LanguageCancelListener implements View.OnClickListener
{
	final ChangeLanguageDialog dialog;
	private final SettingsDialog languageChanger;
	private final Activity activity;
	
	LanguageCancelListener(ChangeLanguageDialog dialog, final SettingsDialog i_languageChanger, final Activity i_activity)
	{
		this.dialog = dialog;
		this.languageChanger = i_languageChanger;
		this.activity = i_activity;
	} 	
  	
	public void onClick(View v)
	{
		languageChanger.restoreLanguageIndex(activity);
		dialog.dismiss();
		
	}
}
