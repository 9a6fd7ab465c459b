/*
 * Handles the decline choice of the autosave dialog on the home screen: it dismisses the dialog,
 * clears the item's new-autosave flag, writes the item back to its ".bin" file keyed by item id,
 * and logs the choice with that id.
 */
package com.evrinex.library;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.parsedObjects.AutosaveItem;

class AutosaveDiscardListener implements OnClickListener {

    //region Private Variables
    private final AutosaveItem item;
    final HomeActivity activity;
    //endregion

    //region Constructors
    AutosaveDiscardListener(HomeActivity activity, AutosaveItem item) {
        this.activity = activity;
        this.item = item;
    }
    //endregion

    //region public Methods

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        // The flag is cleared before the write so the stored copy no longer counts as a new
        // autosave.
        item.setNewAutosave(false);
        HomeStylerUtils.writeSerializedItem(item.getItemID(),
                activity, item, ".bin");
        AnalyticsLogger
                .logEventWithParam(
                        "autosave home dialog",
                        "autosave no thanks",
                        item.getItemID());
    }
    //endregion
}
