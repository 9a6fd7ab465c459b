/*
 * Handles a pick from the language popup. It compares the chosen code with the saved pref_loc
 * value and, only when they differ, asks SettingsDialog to show a confirmation dialog with the
 * code and the display name; the popup closes in both cases.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.evrinex.library.util.HomeStylerUtils;

class LanguageItemClickListener implements AdapterView.OnItemClickListener {

    private final String[] languageCodes;
    private final String[] languageNames;
    private final PopupWindow popupWindow;
    private final Activity activity;

    final LanguageButtonClickListener buttonListener;

    LanguageItemClickListener(LanguageButtonClickListener buttonListener, Activity activity, String[] languageCodes, String[] languageNames, PopupWindow popupWindow) {
        this.buttonListener = buttonListener;
        this.activity = activity;
        this.languageCodes = languageCodes;
        this.languageNames = languageNames;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onItemClick(final AdapterView<?> av, final View v, final int index, final long id) {
        // Locale
        final String currentLanguage = HomeStylerUtils.getPreferences(
                activity).getString("pref_loc", "");
        // Picking the language already saved in pref_loc only closes the popup. index is the
        // tapped row and is used for both arrays.
        if (!currentLanguage.equals(languageCodes[index])) {
            buttonListener.dialog.showLanguageDialog(
                    activity,
                    languageCodes[index],
                    languageNames[index]);
        }
        popupWindow.dismiss();
    }
}
