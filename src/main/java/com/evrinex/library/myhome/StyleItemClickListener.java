/*
 * Keeps the fragment's favoriteStyles map in step with the check marks in the multi-choice styles
 * list. Each tap adds or removes the tapped style, then the styles picker label is refreshed from
 * the map.
 */
package com.evrinex.library.myhome;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrinex.library.AppResources;

class StyleItemClickListener implements AdapterView.OnItemClickListener {
    private final ArrayAdapter adapter;
    private final ListView listView;
    final StylesClickListener owner;

    StyleItemClickListener(StylesClickListener stylesClickListener, ListView listView, ArrayAdapter adapter) {
        this.owner = stylesClickListener;
        this.listView = listView;
        this.adapter = adapter;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The loop looks only at the entry for the tapped position. A true entry puts the style
        // under the key from findKeyForValue, and a false entry removes that key. A tapped
        // position with no entry changes nothing.
        SparseBooleanArray checked = this.listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.keyAt(i) == pos) {
                if (checked.valueAt(i)) {
                    this.owner.owner.favoriteStyles.put(this.owner.owner.findKeyForValue((String) this.adapter.getItem(pos), "styles", pos), (String) this.adapter.getItem(pos));
                } else {
                    this.owner.owner.favoriteStyles.remove(this.owner.owner.findKeyForValue((String) this.adapter.getItem(pos), "styles", pos));
                }
            }
        }
        // The label is rebuilt on every tap, so it shows the map's contents after this change.
        this.owner.owner.favoriteStylesPicker.text1.setText(this.owner.owner.valueOrResource(this.owner.owner.joinValues(this.owner.owner.favoriteStyles), AppResources.StringResources.favorite_styles_empty));
    }
}
