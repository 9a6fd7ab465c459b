/*
 * Opens a drop-down list of languages below the settings dialog's anchor view when the language
 * button is tapped. Display names and locale codes come from two string arrays that are matched by
 * index, so both must list the languages in the same order. A pick is handed to
 * LanguageItemClickListener, while PopupDismissOnTouchListener closes the popup on outside
 * touches.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrinex.library.AppResources;

class LanguageButtonClickListener implements View.OnClickListener {


    private final Activity activity;

    final SettingsDialog dialog;

    LanguageButtonClickListener(final SettingsDialog dialog,final Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final LinearLayout layout = (LinearLayout) dialog.getLayoutInflater().inflate(
                AppResources.LayoutResources.spinner_layout, null);

        //Create popup window
        final PopupWindow popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // The popup is focusable because the last constructor argument is true. A background
        // drawable is set together with outside touchability, because older platform versions
        // deliver outside touches only to popups that have a background.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //Implement touch interceptors
        popupWindow.setTouchInterceptor(new PopupDismissOnTouchListener(this,popupWindow));

        //Set content view
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(dialog.findViewById(AppResources.IdResources.listAnchor), 0, 0);


        ListView listView = (ListView) layout.findViewById(AppResources.IdResources.PopUpViewList);


        final String[] languageName = activity.getResources().getStringArray(AppResources.ArrayResources.choose_language_items);
        final String[] languageCode = activity.getResources().getStringArray(AppResources.ArrayResources.choose_language_code);
        // With single-choice mode, the row index lets LanguageItemClickListener read
        // languageCode[index] and languageName[index] for the same entry, while the adapter shows
        // only the names.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new LanguageItemClickListener(this,activity,languageCode,languageName,popupWindow));

        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, (languageName)));


    }
}
