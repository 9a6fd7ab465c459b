/*
 * Grid options popup for a ToolActivity with three rows: edit grid, snap to grid and show grid.
 * The two check boxes mirror the activity's snapToGrid and showGrid flags. Tapping a row toggles
 * the flag and updates its box, while toggling a box writes the flag directly. The edit row closes
 * this dialog and opens the real-scale dialog.
 */
package com.evrinex.library.dialogs;

import android.widget.CheckBox;

import com.evrinex.library.ToolActivity;
import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.AppResources;
import com.evrinex.library.AppResources.IdResources;

public class RealScaleOptionsDialog extends BaseDialog {
	
	private IconAndTextViewExtended editGridButton;
	private IconAndTextViewExtended snapToGridButton;
	private IconAndTextViewExtended showGridButton;
	
	private CheckBox snapToGridCheckBox;
	private CheckBox showGridCheckBox;

	public RealScaleOptionsDialog(ToolActivity context) {

		super(context, AppResources.StyleResources.custom_dialog);

		editGridButton = (IconAndTextViewExtended) findViewById(IdResources.realScaleOptionsEditGrid);
		snapToGridButton = (IconAndTextViewExtended) findViewById(IdResources.realScaleOptionsSnapToGrid);
		showGridButton = (IconAndTextViewExtended) findViewById(IdResources.realScaleOptionsShowGrid);
		
		snapToGridCheckBox = (CheckBox) findViewById(IdResources.realScaleOptionsSnapToGridCB);
		showGridCheckBox = (CheckBox) findViewById(IdResources.realScaleOptionsShowGridCB);

		// The boxes are synced before any change listener is attached, so this initial setChecked
		// does not call back into the activity.
		setSnapToGridChecked(context.snapToGrid);
		setShowGridChecked(context.showGrid);
		
		editGridButton.setOnClickListener(new GridOptionsClickListener(this, context));
		// The snap row gets EditGridClickListener, which toggles snap-to-grid; the edit row uses
		// GridOptionsClickListener above.
		snapToGridButton.setOnClickListener(new EditGridClickListener(this, context));
		snapToGridCheckBox.setOnCheckedChangeListener(new SnapToGridCheckListener(this, context));
		showGridButton.setOnClickListener(new ShowGridClickListener(this, context));
		showGridCheckBox.setOnCheckedChangeListener(new ShowGridCheckListener(this, context));
	}
	
	/**
	 * Called by EditGridClickListener after it flips the activity flag; a changed state also fires
	 * SnapToGridCheckListener.
	 */
	final void setSnapToGridChecked(boolean checked) {
		snapToGridCheckBox.setChecked(checked);
	}
	
	/**
	 * Called by ShowGridClickListener; a changed state also fires ShowGridCheckListener.
	 */
	final void setShowGridChecked(boolean checked) {
		showGridCheckBox.setChecked(checked);
	}

	@Override
	protected int getDialogLayout() {
		return AppResources.LayoutResources.real_scale_options_popup;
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
		return AppResources.StringResources.grid_options;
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
