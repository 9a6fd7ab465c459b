/*
 * Switches the conceal session to seamless-clone patch-transfer mode, then refreshes the
 * transfer-mode buttons and redraws the patch preview with a null argument.
 */
package com.evrinex.library;

import CyriLia.ConcealSession;

import android.view.View;
import android.view.View.OnClickListener;

class SeamlessModeClickListener implements OnClickListener
{
	final ConcealActivity activity;

	SeamlessModeClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		ConcealSession.SetPatchTransferMode(ConcealSession.PatchTransferMode.SEAMLESS_CLONE);
		activity.updateTransferModeButtons();
		activity.updatePatchPreview(null);		
	}
}
