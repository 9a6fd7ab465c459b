/*
 * Opens a multi-choice popup of all style names from the shared profile combos beside the
 * fragment's favorite styles picker, with the styles already in favoriteStyles shown as checked.
 * Taps on entries go to the style item listener, which updates favoriteStyles, and a touch outside
 * closes the popup. The list's checked positions are what the item listener reads.
 */
package com.evrinex.library.myhome;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrinex.library.AppResources;

import java.util.ArrayList;

class StylesClickListener implements View.OnClickListener {
    final ProfileDetailsFragment owner;

    StylesClickListener(ProfileDetailsFragment profileDetailsFragment) {
        this.owner = profileDetailsFragment;
    }

    public void onClick(View v) {
        int i;
        this.owner.interestsEt.requestFocus();
        String[] names = new String[com.evrinex.library.util.AppState2.getInstance().profileCombos.getStyles().keySet().size()];
        i = 0;
        // The array is sized to the key count and filled by a running index, so list position i
        // holds the value of the i-th key.
        for (String key : com.evrinex.library.util.AppState2.getInstance().profileCombos.getStyles().keySet()) {
            int next = i + 1;
            names[i] = com.evrinex.library.util.AppState2.getInstance().profileCombos.getStyles().get(key);
            i = next;
        }
        // The platform's multiple-choice row layout draws a check mark for each checked position.
        ArrayAdapter<String> adapter = new ArrayAdapter(this.owner.activity, android.R.layout.simple_list_item_multiple_choice, names);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_multiple_choice);
        LinearLayout layout = (LinearLayout) this.owner.inflater.inflate(AppResources.LayoutResources.spinner_layout, null);
        PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setTouchInterceptor(new StylesDismissTouchListener(this, pw));
        pw.setContentView(layout);
        // The popup is shifted right by the picker's width and up by the layout's current height
        // plus 300 pixels.
        pw.showAsDropDown(this.owner.favoriteStylesPicker, this.owner.favoriteStylesPicker.getWidth(), -layout.getHeight() - 300);
        ListView listView = (ListView) layout.findViewById(AppResources.IdResources.PopUpViewList);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new StyleItemClickListener(this, listView, adapter));
        listView.setAdapter(adapter);
        // Pre-check the styles that are already selected
        ArrayList<String> keys = new ArrayList();
        // Matching is by display name. For example, with names [A, B, C] and favorites {k: "B"},
        // only position 1 is collected.
        for (i = 0; i < adapter.getCount(); i++) {
            if (this.owner.favoriteStyles.values().contains(adapter.getItem(i))) {
                keys.add(String.valueOf(i));
            }
        }
        // The collected positions are stored as strings and parsed back to ints before each one is
        // checked in the list.
        i = 0;
        while (i < keys.size()) {
            listView.setItemChecked(Integer.valueOf(keys.get(i)).intValue(), true);
            i++;
        }
    }
}
