/*
 * Selects the target patch and nudges it by (-5, 0), then refreshes the patches.
 */
package com.evrinex.library;

import CyriLia.ConcealSession;

import android.view.View;
import android.view.View.OnClickListener;

class NudgeLeftClickListener implements OnClickListener
{
	final ConcealActivity activity;

	NudgeLeftClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{				
		ConcealSession.SelectPatch(ConcealSession.WhichPatch.TARGET_PATCH);
		ConcealSession.nudgeSelectedPatch(-5, 0);

		activity.updatePatches();
		
		// When auto-apply is checked the nudge is committed at once; otherwise only the preview is
		// redrawn.
		if (activity.autoApplyCheckBox.isChecked())
		{
			activity.applyPatch();
		}
		else
		{
			activity.updatePatchPreview(null);
		}
	}
}
