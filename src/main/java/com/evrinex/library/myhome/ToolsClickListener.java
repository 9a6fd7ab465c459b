/*
 * Opens a multi-choice popup that lists every tool in the fragment's toolsWithCustom map followed
 * by a final "other" entry, with the tools already in tools shown as checked. The tool item
 * listener handles taps and turns a tap on the final entry into the custom tool popup. A touch
 * outside closes the list.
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

class ToolsClickListener implements View.OnClickListener {
    final ProfileDetailsFragment owner;

    ToolsClickListener(ProfileDetailsFragment profileDetailsFragment) {
        this.owner = profileDetailsFragment;
    }

    public void onClick(View v) {
        int i;
        this.owner.interestsEt.requestFocus();
        // One extra slot for the trailing "other" entry
        String[] names = new String[(this.owner.toolsWithCustom.keySet().size() + 1)];
        i = 0;
        // Names follow toolsWithCustom's key iteration, so tools added through the add-tool
        // confirm step appear here too; the loop leaves i equal to the map size, the index of the
        // extra slot.
        for (String key : this.owner.toolsWithCustom.keySet()) {
            int next = i + 1;
            names[i] = this.owner.toolsWithCustom.get(key);
            i = next;
        }
        // For example, with three tools the other label goes to index 3 of a four-slot array,
        // which is the position the item listener treats as the last entry.
        names[i] = this.owner.activity.getResources().getString(AppResources.StringResources.other);
        ArrayAdapter<String> adapter = new ArrayAdapter(this.owner.activity, android.R.layout.simple_list_item_multiple_choice, names);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_multiple_choice);
        LinearLayout viewGroup = (LinearLayout) this.owner.inflater.inflate(AppResources.LayoutResources.spinner_layout, null);
        PopupWindow pw = new PopupWindow(viewGroup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setTouchInterceptor(new ToolsDismissTouchListener(this, pw));
        pw.setContentView(viewGroup);
        // Unlike the other popups, this one is shifted left by the picker's width and up by the
        // layout's current height plus 200 pixels.
        pw.showAsDropDown(this.owner.otherToolsPicker, -this.owner.otherToolsPicker.getWidth(), -viewGroup.getHeight() - 200);
        ListView listView = (ListView) viewGroup.findViewById(AppResources.IdResources.PopUpViewList);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new ToolItemClickListener(this, adapter, pw, listView));
        listView.setAdapter(adapter);
        // Pre-check the tools that are already selected
        ArrayList<String> keys = new ArrayList();
        // Matching is by display name against the values in tools, so the other entry is checked
        // only if a chosen tool has exactly its text.
        for (i = 0; i < adapter.getCount(); i++) {
            if (this.owner.tools.values().contains(adapter.getItem(i))) {
                keys.add(String.valueOf(i));
            }
        }
        i = 0;
        while (i < keys.size()) {
            listView.setItemChecked(Integer.valueOf(keys.get(i)).intValue(), true);
            i++;
        }
    }
}
