/*
 * Small popup over the tool screen that offers concealing and brightness editing. The constructor
 * binds each button to a listener that dismisses this dialog and then calls the matching
 * ToolActivity method. The overrides return the layout, size, title and border resources.
 */
package com.evrinex.library.dialogs;

import android.view.View;

import com.evrinex.library.ToolActivity;
import com.evrinex.library.AppResources;
import com.evrinex.library.AppResources.IdResources;

public class ImageOptionsDialog extends BaseDialog {
	
	private View concealButton;
	private View brightnessButton;

	/**
	 * Takes a ToolActivity rather than any Activity because both listeners call its openConceal
	 * and openBrightness.
	 */
	public ImageOptionsDialog(ToolActivity context) {
		super(context, AppResources.StyleResources.custom_dialog);
		// findViewById returns null for an id missing from the dialog's content, and the
		// setOnClickListener calls below would then throw.
		concealButton = findViewById(IdResources.imageOptionsConcealer);
		brightnessButton = findViewById(IdResources.imageOptionsBrightness);
		
		concealButton.setOnClickListener(new ConcealClickListener(this, context));
		brightnessButton.setOnClickListener(new BrightnessClickListener(this, context));
	}

	@Override
	protected int getDialogLayout() {
		return AppResources.LayoutResources.image_options_popup;
	}
	
	@Override
	protected int getDialogWidth() {
		return AppResources.DimenResources.wall_or_floor_popup_width;
	}
	
	@Override
	protected int getDialogHeight() {
		return AppResources.DimenResources.wall_or_floor_popup_height;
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
		return AppResources.StringResources.edit_image;
	}
	
	@Override
	protected int getTitleColor() {
		return AppResources.ColorResources.title;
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
