/*
 * Turns seek bar progress into the patch side size and passes it to the conceal session, then
 * refreshes the patches and the preview on every change.
 */
package com.evrinex.library;

import CyriLia.ConcealSession;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

class PatchSizeSeekBarListener implements OnSeekBarChangeListener {

	final ConcealActivity activity;
	
	PatchSizeSeekBarListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Offset by 20, so progress 0 gives a size of 20 and progress 80 gives 100.
		activity.patchSize = progress + 20;	
		ConcealSession.setPatchSideSize(activity.patchSize);
		
					
		activity.updatePatches();

		activity.updatePatchPreview(null);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
