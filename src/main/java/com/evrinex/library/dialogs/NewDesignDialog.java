/*
 * Start menu for a new design with four actions: take a photo, pick an image from the device,
 * browse designs and open help. The constructor wires one listener per button, each holding this
 * dialog and the calling Activity. On screens under 360 dp tall it also tightens the help button
 * margins and changes the button text size. The overrides make the dialog fullscreen and leave out
 * the top bar.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.AppResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.util.AppState;

public class NewDesignDialog extends BaseDialog {

	
	public NewDesignDialog(Activity context) {
		
		// The fullscreen style is used only when AppState.smallestWidthBucket is 0.
		super(context, AppState.smallestWidthBucket == 0 ? AppResources.StyleResources.custom_dialog_fullscreen : AppResources.StyleResources.custom_dialog);
		
		View helpMe = findViewById(IdResources.helpMe);

		// Screen height in dp. 600 px at density 2.0 gives 300 dp, which takes the compact branch;
		// 720 px gives exactly 360 and keeps the layout's margins.
		float dpHeight = AppState.getScreenHeight() / getContext().getResources().getDisplayMetrics().density;
//		Tighter help button margins if low resolution
		if (dpHeight < 360.0f) {			
			// The cast requires helpMe to sit in a RelativeLayout; any other parent type throws
			// ClassCastException here.
			RelativeLayout.LayoutParams helpMeLayoutParams = (RelativeLayout.LayoutParams) helpMe.getLayoutParams();
			// 5 dp becomes 10 px at density 2.0; the int cast drops any fraction.
			helpMeLayoutParams.topMargin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getContext().getResources().getDisplayMetrics()));
			helpMeLayoutParams.bottomMargin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getContext().getResources().getDisplayMetrics()));

			helpMe.setLayoutParams(helpMeLayoutParams);			
		}
				
		findViewById(IdResources.newDesignCameraBtn).setOnClickListener(new CameraClickListener(this, context));
		findViewById(IdResources.newDesignDeviceBtn).setOnClickListener(new DeviceClickListener(this, context));
		findViewById(IdResources.emptyRoomsBtn).setOnClickListener(new DesignsClickListener(this, context));
		findViewById(IdResources.helpMe).setOnClickListener(new HelpClickListener(this, context));

		// For positive heights with the same density, truncation keeps this threshold equal to the
		// one above: 359.5 dp becomes 359 and 360.4 becomes 360, so both blocks run on the same
		// screens.
		int truncatedDpHeight = (int) (AppState.getScreenHeight() / context.getResources().getDisplayMetrics().density);
		
		//Adjust button text size if low resolution
		if (truncatedDpHeight < 360.0f) {			
			((IconAndTextViewExtended)findViewById(IdResources.emptyRoomsBtn)).text1.setTextSize(90.0f);
			((IconAndTextViewExtended)findViewById(IdResources.newDesignDeviceBtn)).text1.setTextSize(90.0f);
			((IconAndTextViewExtended)findViewById(IdResources.newDesignCameraBtn)).text1.setTextSize(90.0f);
		}

	}

	@Override
	protected int getDialogLayout() {
		return AppResources.LayoutResources.pop_new_design;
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
