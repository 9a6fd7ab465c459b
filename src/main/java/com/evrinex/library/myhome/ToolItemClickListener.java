/*
 * Handles taps in the tools popup list. A tap on any entry but the last adds or removes that tool
 * in the fragment's tools map according to its check state, then refreshes the tools picker label.
 * A tap on the last entry closes this popup and opens the fragment's other-tools popup anchored on
 * the tools picker.
 */
package com.evrinex.library.myhome;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrinex.library.AppResources;

class ToolItemClickListener implements AdapterView.OnItemClickListener {
    private final ArrayAdapter adapter;
    private final ListView listView;
    final ToolsClickListener owner;
    private final PopupWindow popupWindow;

    ToolItemClickListener(ToolsClickListener toolsClickListener, ArrayAdapter adapter, PopupWindow pw, ListView listView) {
        this.owner = toolsClickListener;
        this.adapter = adapter;
        this.popupWindow = pw;
        this.listView = listView;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The last entry is "other", which opens the custom tool input instead
        if (pos != this.adapter.getCount() - 1) {
            SparseBooleanArray checked = this.listView.getCheckedItemPositions();
            // Only the tapped position's check entry is used: true puts the tool under the key
            // from findKeyForValue with the "tools" category, and false removes that key.
            for (int i = 0; i < checked.size(); i++) {
                if (checked.keyAt(i) == pos) {
                    if (checked.valueAt(i)) {
                        this.owner.owner.tools.put(this.owner.owner.findKeyForValue((String) this.adapter.getItem(pos), "tools", pos), (String) this.adapter.getItem(pos));
                    } else {
                        this.owner.owner.tools.remove(this.owner.owner.findKeyForValue((String) this.adapter.getItem(pos), "tools", pos));
                    }
                }
            }
            // The label is rebuilt after every tap, then the method returns so the popup stays
            // open for more picks.
            this.owner.owner.otherToolsPicker.text1.setText(this.owner.owner.valueOrResource(this.owner.owner.joinValues(this.owner.owner.tools), AppResources.StringResources.tools_empty));
            return;
        }
        // The list popup is dismissed before the other-tools popup is shown, so the two are never
        // open together.
        this.popupWindow.dismiss();
        this.owner.owner.showOtherToolsPopup(this.owner.owner.otherToolsPicker);
    }
}
