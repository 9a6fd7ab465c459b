/*
 * Help screen shown in place of NewDesignDialog, using the same size, title and fullscreen
 * settings. On dismissal, HelpDismissListener re-shows whatever dialog is stored in parentDialog.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.app.Dialog;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AppState;

public class HelpScreenDialog extends BaseDialog {

	/**
	 * Set by HelpClickListener after construction; while it is null, dismissal shows nothing.
	 */
	public Dialog parentDialog;

	public HelpScreenDialog(Activity activity) {

		// The fullscreen style applies only when AppState.smallestWidthBucket is 0.
		super(activity, AppState.smallestWidthBucket == 0 ? AppResources.StyleResources.custom_dialog_fullscreen : AppResources.StyleResources.custom_dialog);

		// Registered in the constructor, so every dismissal goes through HelpDismissListener,
		// whatever closes the screen.
		setOnDismissListener(new HelpDismissListener(this));

	}

	@Override
	protected int getDialogLayout() {
		return AppResources.LayoutResources.help_screen_new_design;
	}

	@Override
	protected int getDialogWidth() {
		return AppResources.DimenResources.dialog_new_design_width;
	}

	@Override
	protected int getDialogHeight() {
		return AppResources.DimenResources.dialog_new_design_height;
	}

	@Override
	protected int getDialogTopMargin() {
		return AppResources.DimenResources.dialog_find_friends_height;
	}

	@Override
	protected int getTitleLeftImage() {
		return 0;
	}

	@Override
	protected int getTitle() {
		return AppResources.StringResources.save_design;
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

	@Override
	protected boolean withTopBar() {
		return false;
	}

	@Override
	protected boolean isFullscreen() {
        return true;
	}


}
