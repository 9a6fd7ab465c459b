/*
 * Closes the dialog it is attached to; RedesignClickListener2 uses it as the positive button of
 * its web-design notice.
 */
package com.evrinex.library;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
    final RedesignClickListener2 owner;

    DismissDialogListener(RedesignClickListener2 owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
