/*
 * On OK, closes the dialog and unloads whatever assembly the renderer has selected at that moment,
 * which may differ from when the dialog opened.
 */
package com.evrinex.library;

import android.content.DialogInterface;

class UngroupConfirmListener implements DialogInterface.OnClickListener {

	final UngroupClickListener parent;

	UngroupConfirmListener(final UngroupClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		parent.activity.unloadCollection(parent.activity.renderer.getSelectedAssembly());
	}
}
