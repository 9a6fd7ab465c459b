/*
 * Apply handler of ChangeLanguageDialog: it dismisses the popup first and then asks the
 * SettingsDialog to switch the activity to the stored language code.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.view.View;

class LanguageApplyListener implements View.OnClickListener
{ 
	final ChangeLanguageDialog dialog;
	private final SettingsDialog languageChanger;
	private final String languageCode;
	private final Activity activity;
	
	LanguageApplyListener(ChangeLanguageDialog dialog, final SettingsDialog i_languageChanger, final Activity i_activity, final String languageCode)
	{
		this.dialog = dialog;
		this.languageChanger = i_languageChanger;
		this.activity = i_activity;
		this.languageCode = languageCode;
	}	
  	
	public void onClick(View v)
	{
		// The popup is closed before the switch starts.
		dialog.dismiss();
		languageChanger.changeLanguage(activity, languageCode);
	}
}
