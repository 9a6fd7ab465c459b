/*
 * Asks for an email address and submits a password reset through ResetSubmitListener. It can stack
 * on a parent dialog. The submitted flag, which the submit listener sets just before dismissal,
 * tells ResetDismissListener whether to close the parent too or show it again.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.evrinex.library.AppResources;

public class ResetPasswordDialog extends BaseDialog {

	/**
	 * Stays false on cancel or failed validation, so dismissing the dialog then re-shows the
	 * parent.
	 */
	boolean submitted = false;

	Dialog parentDialog;

	/**
	 * Holds the email address; ResetSubmitListener validates its text and sends it.
	 */
	EditText passwordBox;

	public ResetPasswordDialog(Activity activity, String email) {
		// No parent, so dismissal leaves other dialogs untouched.
		this(activity, null, email);
		passwordBox = (EditText) findViewById(AppResources.IdResources.resetPasswordBox);
	}

	public ResetPasswordDialog(Activity activity, Dialog parentDialog, String email) {	
		super(activity, AppResources.StyleResources.custom_dialog);

		this.parentDialog = parentDialog;
		
		passwordBox = (EditText) findViewById(AppResources.IdResources.resetPasswordBox);
		
		// A null email leaves whatever text the layout gives the box.
		if (email != null) { passwordBox.setText(email); }
		
		findViewById(AppResources.IdResources.btnSubmit).setOnClickListener(new ResetSubmitListener(this, activity));
		
		setOnDismissListener(new ResetDismissListener(this));
	}

	@Override
	protected int getDialogLayout() {
    	return AppResources.LayoutResources.reset_password;
    }
	
	@Override
	protected int getDialogWidth() {
    	return AppResources.DimenResources.dialog_find_friends_width;
    }
	
	@Override
	protected int getDialogHeight() {
    	return AppResources.DimenResources.dialog_find_friends_height;
    }

	@Override
	protected int getDialogTopMargin() {
    	return AppResources.DimenResources.dialog_find_friends_search_margin_top;
    }

	@Override
	protected int getTitleLeftImage() {
    	return 0;
    }
	
	@Override
	protected int getTitle() {
    	return AppResources.StringResources.reset_password;
    }

	@Override
	protected int getTitleColor() {
    	return AppResources.ColorResources.C858282;
    }
	
	@Override
	protected int getBorderLine() {
    	return AppResources.DrawableResources.find_friends_line_dark;
    }

	@Override
	protected boolean isBack() {
    	return false;
    }

	
	
}
