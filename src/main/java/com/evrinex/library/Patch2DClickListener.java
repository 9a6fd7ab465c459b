/*
 * Switches the conceal session to 2D patch mode. The buttons are flipped first, disabling 2D and
 * enabling 3D, and are flipped back if SetPatchMode returns false. Patches are refreshed only when
 * the mode was not already 2D.
 */
package com.evrinex.library;

import CyriLia.ConcealSession;

import android.view.View;
import android.view.View.OnClickListener;

class Patch2DClickListener implements OnClickListener
{
	final ConcealActivity activity;
	
	Patch2DClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.patch2DButton.setEnabled(false);
		activity.patch3DButton.setEnabled(true);
		if (ConcealSession.GetPatchMode() != ConcealSession.PatchMode.PATCH_2D ) {
			boolean set = ConcealSession.SetPatchMode(ConcealSession.PatchMode.PATCH_2D);
			if (!set) {
				activity.patch2DButton.setEnabled(true);
				activity.patch3DButton.setEnabled(false);
			}
			activity.updatePatches();
		}
	}
}
