/*
 * Confirmation popup shown before a language switch, built on BaseDialog, whose overridden hooks
 * supply the layout, size, margin, title and border resources. The constructor wires Cancel to
 * LanguageCancelListener, which restores the previous language index in the SettingsDialog. Apply
 * Now goes to LanguageApplyListener, which dismisses the popup and then calls changeLanguage with
 * the chosen code. Both listeners get the same SettingsDialog and Activity, so the choice is
 * settled against the caller's state.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;

import com.evrinex.library.controls.TextViewExtended;
import com.evrinex.library.AppResources.ColorResources;
import com.evrinex.library.AppResources.DimenResources;
import com.evrinex.library.AppResources.DrawableResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.LayoutResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.AppResources.StyleResources;

public class ChangeLanguageDialog extends BaseDialog
{
	public ChangeLanguageDialog(final Activity i_activity, final SettingsDialog i_languageChanger, final String i_languageCode, final String i_language)
	{
		super(i_activity, StyleResources.custom_dialog);
		findViewById(IdResources.btnCancel).setOnClickListener(new LanguageCancelListener(this,i_languageChanger,i_activity));
		findViewById(IdResources.btnApplyNow).setOnClickListener(new LanguageApplyListener(this,i_languageChanger,i_activity,i_languageCode));
		TextViewExtended txtQuestion = (TextViewExtended) findViewById(IdResources.txtQuestion);
        // The question label is optional; without it the dialog still works and shows only its
        // title.
        if (txtQuestion != null)
        {
	        // For a language passed as "Deutsch" the label reads the title string followed by ":
	        // Deutsch ? ".
	        String questionText = i_activity.getResources().getString( StringResources.change_language_dialog_title) + ": " + i_language + " ? ";
	        txtQuestion.setText(questionText);
        }
	}

	@Override
	protected int getDialogLayout()
	{
		return LayoutResources.pop_change_lang;
	}

	@Override
	protected int getDialogWidth()
	{
		return DimenResources.dialog_find_friends_width;
	}

	@Override
	protected int getDialogHeight()
	{
		return DimenResources.dialog_find_friends_height;
	}

	@Override
	protected int getDialogTopMargin()
	{
		return DimenResources.dialog_find_friends_search_margin_top;
	}

	@Override
	protected int getTitleLeftImage()
	{
		return 0;
	}

	@Override
	protected int getTitle()
	{
		return StringResources.change_language_dialog_title;
	}

	@Override
	protected int getTitleColor()
	{
		return ColorResources.C858282;
	}
	
	@Override
	protected boolean isBack()
	{
		return false;
	}

	@Override
	protected int getBorderLine()
	{
		return DrawableResources.find_friends_line_dark;
	}	
}
