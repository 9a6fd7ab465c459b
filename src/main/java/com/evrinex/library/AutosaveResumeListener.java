/*
 * Handles the resume choice of the autosave dialog: like the decline choice it clears the
 * new-autosave flag and saves the item to its ".bin" file, then reopens the offline design from
 * the item's stored redesign response and logs the choice.
 */
package com.evrinex.library;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.parsedObjects.AutosaveItem;

class AutosaveResumeListener implements OnClickListener {

    //region Private Variables
    private final AutosaveItem item;
    final HomeActivity activity;
    //endregion

    //region Constructors
    AutosaveResumeListener(HomeActivity activity, AutosaveItem item) {
        this.activity = activity;
        this.item = item;
    }
    //endregion

    //region public Methods

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        item.setNewAutosave(false);
        HomeStylerUtils.writeSerializedItem(item.getItemID(),
                activity, item, ".bin");
        // Runs after the write, so the cleared flag is already on disk when the design reopens.
        item.redesignOfflineDesign(item.redesignResponse);
        AnalyticsLogger
                .logEventWithParam(
                        "autosave home dialog",
                        "autosave resume",
                        item.getItemID());
    }
    //endregion
}
