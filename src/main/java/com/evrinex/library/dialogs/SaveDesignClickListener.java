/*
 * Validates and saves a design when the save dialog's button is tapped. The checks run in order: a
 * blank title, then no selected room, each reported through showError. A shared design whose title
 * was left unchanged opens an overwrite prompt, and anything else calls save(false) and dismisses
 * the dialog.
 */
package com.evrinex.library.dialogs;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.AppState;

class SaveDesignClickListener implements View.OnClickListener {

    final SaveDesignDialog parent;

    SaveDesignClickListener(final SaveDesignDialog parent) {
        this.parent = parent;
    }

    /**
     * Shows the string resource as a toast when AppState.showErrorsAsToast is set; otherwise it
     * puts the text in the dialog's own error label and makes that label visible.
     */
    public void showError(int error) {
        if (AppState.showErrorsAsToast) {
            AppUtils.showToastResource(error, parent.activity, false);
        } else {
            parent.errorText.setText(error);
            parent.errorText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(final View v) {
        if (parent.titleEdit.getText().toString().trim().equals("")) {
            showError(AppResources.StringResources.save_design_error_no_title);
        } else if (!parent.roomSelected) {
            showError(AppResources.StringResources.save_design_error_no_room_selected);
        } else if (parent.isShared && parent.title.equalsIgnoreCase(parent.titleEdit.getText().toString())) {

            // The title check ignores case but not surrounding spaces, so "KITCHEN" matches
            // "kitchen" while " kitchen" with a leading space does not.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(parent.activity, AppResources.StyleResources.Theme_Sherlock_Light));

            builder.setMessage(AppResources.StringResources.overwrite_design_question);
            builder.setPositiveButton(AppResources.StringResources.overwrite,new OverwriteConfirmListener(this));
            builder.setNegativeButton(AppResources.StringResources.back, new CancelOverwriteListener(this));

            builder.create();
            builder.show();
            // hide keeps the save dialog alive, so CancelOverwriteListener can show it again and
            // OverwriteConfirmListener can still call save on it.
            parent.hide();

        } else {
            parent.save(false);
            parent.dismiss();
        }
    }

}
