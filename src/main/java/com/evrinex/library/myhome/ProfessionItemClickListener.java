/*
 * Stores the tapped profession as the fragment's single profession, refreshes the profession
 * picker label, and closes the popup.
 */
package com.evrinex.library.myhome;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;

import com.evrinex.library.AppResources;

class ProfessionItemClickListener implements AdapterView.OnItemClickListener {
    private final ArrayAdapter adapter;
    private final PopupWindow popupWindow;
    final ProfessionClickListener owner;

    ProfessionItemClickListener(ProfessionClickListener professionClickListener, ArrayAdapter adapter, PopupWindow popupWindow) {
        this.owner = professionClickListener;
        this.adapter = adapter;
        this.popupWindow = popupWindow;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Clearing first keeps only one profession, so a new pick replaces the old one instead of
        // being added to it.
        this.owner.owner.professions.clear();
        // The key comes from findKeyForValue with the tapped name, the "prof" category and the
        // list position.
        this.owner.owner.professions.put(this.owner.owner.findKeyForValue((String) this.adapter.getItem(pos), "prof", pos), (String) this.adapter.getItem(pos));
        this.owner.owner.professionPicker.text1.setText(this.owner.owner.valueOrResource(this.owner.owner.joinValues(this.owner.owner.professions), AppResources.StringResources.profession_empty));
        this.popupWindow.dismiss();
    }
}
