/*
 * Stores the tapped gender as the fragment's single gender, refreshes the gender picker label, and
 * closes the popup.
 */
package com.evrinex.library.myhome;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;

import com.evrinex.library.AppResources;

class GenderItemClickListener implements AdapterView.OnItemClickListener {
    private final ArrayAdapter adapter;
    private final PopupWindow popupWindow;
    final GenderClickListener owner;

    GenderItemClickListener(GenderClickListener genderClickListener, ArrayAdapter adapter, PopupWindow popupWindow) {
        this.owner = genderClickListener;
        this.adapter = adapter;
        this.popupWindow = popupWindow;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Clearing first keeps only one gender, so a new pick replaces the old one instead of
        // being added to it.
        this.owner.owner.genders.clear();
        // The key comes from findKeyForValue with the tapped name, the "gender" category and the
        // list position.
        this.owner.owner.genders.put(this.owner.owner.findKeyForValue((String) this.adapter.getItem(pos), "gender", pos), (String) this.adapter.getItem(pos));
        this.owner.owner.genderPicker.text1.setText(this.owner.owner.valueOrResource(this.owner.owner.joinValues(this.owner.owner.genders), AppResources.StringResources.gender_empty));
        this.popupWindow.dismiss();
    }
}
