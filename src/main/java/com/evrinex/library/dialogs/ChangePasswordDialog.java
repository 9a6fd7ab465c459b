/*
 * Password change form built on BaseDialog, holding three text fields and a submit button. The
 * fields are package-visible because ChangePasswordClickListener reads them on submit and
 * ChangePasswordDismissListener clears the button on close. A previous dialog may be handed in so
 * that closing this one shows it again. The overridden hooks only return layout, size and style
 * resources.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.evrinex.library.AppResources.ColorResources;
import com.evrinex.library.AppResources.DimenResources;
import com.evrinex.library.AppResources.DrawableResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.LayoutResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.AppResources.StyleResources;

public class ChangePasswordDialog extends BaseDialog
{
	/**
	 * Current, new and confirmation entries, read as text at click time rather than cached.
	 */
	EditText currentPasswordField;
	EditText newPasswordField;
	EditText confirmPasswordField;
	/**
	 * Set to null by ChangePasswordDismissListener, so it is only usable while the form is
	 * showing.
	 */
	Button changePasswordButton;

	/**
	 * i_previousDialog may be null, in which case nothing is reshown on dismiss.
	 */
	public ChangePasswordDialog(final Activity i_passwordActivity, final Dialog i_previousDialog)
	{
		super(i_passwordActivity, StyleResources.custom_dialog);

		currentPasswordField = (EditText)this.findViewById(IdResources.currentPassword);
		newPasswordField = (EditText)this.findViewById(IdResources.newPassword);
		confirmPasswordField = (EditText)this.findViewById(IdResources.confirmPassword);
		changePasswordButton = (Button)this.findViewById(IdResources.changePasswordBtn);
		
		changePasswordButton.setOnClickListener(new ChangePasswordClickListener(this,i_passwordActivity));
		this.setOnDismissListener(new ChangePasswordDismissListener(this,i_previousDialog));
	}	

	@Override
	protected int getDialogLayout()
	{
		return LayoutResources.change_password;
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
		return StringResources.change_password;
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
