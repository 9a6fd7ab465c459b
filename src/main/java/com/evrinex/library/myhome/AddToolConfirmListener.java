/*
 * Confirms a custom tool typed into a popup. Blank or whitespace-only text shows an error toast
 * and leaves the popup open. Otherwise the popup closes, the text becomes a new entry in the
 * fragment's toolsWithCustom and tools maps, and the tools picker label is refreshed.
 */
package com.evrinex.library.myhome;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AppUtils;

import java.util.Date;

class AddToolConfirmListener implements View.OnClickListener {
    private final View confirmButton;
    private final PopupWindow popupWindow;
    private final EditText textInput;
    final ProfileDetailsFragment owner;

    AddToolConfirmListener(ProfileDetailsFragment profileDetailsFragment, EditText et, PopupWindow pw, View button) {
        this.owner = profileDetailsFragment;
        this.textInput = et;
        this.popupWindow = pw;
        this.confirmButton = button;
    }

    public void onClick(View v) {
        if ("".equals(this.textInput.getText().toString().trim())) {
            AppUtils.showToastResource(AppResources.StringResources.error_no_text_in_comment, this.owner.activity, false);
            return;
        }
        this.popupWindow.dismiss();
        // The key embeds the current time in milliseconds, so each add gets its own key unless two
        // adds fall in the same millisecond.
        this.owner.toolsWithCustom.put("newToolAdded_" + String.valueOf(new Date().getTime()), this.textInput.getText().toString());
        // size() - 1 is passed where the list item listeners pass a list position, and it is read
        // after the put above has grown the map.
        this.owner.tools.put(this.owner.findKeyForValue(this.textInput.getText().toString(), "tools", this.owner.toolsWithCustom.size() - 1), this.textInput.getText().toString());
        this.owner.otherToolsPicker.text1.setText(this.owner.valueOrResource(this.owner.joinValues(this.owner.tools), AppResources.StringResources.tools_empty));
        // The given button is clicked in code, so whatever it triggers runs only after the tool
        // has been recorded.
        this.confirmButton.performClick();
    }
}
