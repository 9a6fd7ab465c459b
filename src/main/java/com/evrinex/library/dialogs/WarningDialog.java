/*
 * Save-or-discard prompt for ToolActivity with Cancel, No and Yes buttons. Cancel only closes it,
 * No deletes the autosave entry and finishes the tool, and Yes deletes the autosave entry and
 * requests a save. On each dismissal WarningDismissListener calls the activity's onIdle unless the
 * accepted flag was set.
 */
package com.evrinex.library.dialogs;

import com.evrinex.library.ToolActivity;
import com.evrinex.library.AppResources.ColorResources;
import com.evrinex.library.AppResources.DimenResources;
import com.evrinex.library.AppResources.DrawableResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.LayoutResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.AppResources.StyleResources;

public class WarningDialog extends BaseDialog
{
	/**
	 * Starts false and is set true only by NoClickListener, so Cancel and Yes both leave onIdle to
	 * run on dismiss.
	 */
	boolean accepted = false;
	
	public WarningDialog(final ToolActivity i_activity)
	{
		super(i_activity, StyleResources.custom_dialog);
		
		this.findViewById(IdResources.btnCancel).setOnClickListener(new CancelClickListener(this));
		this.findViewById(IdResources.btnNo).setOnClickListener(new NoClickListener(this,i_activity));
		this.findViewById(IdResources.btnYes).setOnClickListener(new YesClickListener(this,i_activity));
		this.setOnDismissListener(new WarningDismissListener(this,i_activity));		
	}

	@Override
	protected int getDialogLayout()
	{
		return LayoutResources.pop_warning;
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
		return StringResources.save_design_question;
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
