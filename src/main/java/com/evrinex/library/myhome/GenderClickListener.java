/*
 * Opens a dropdown popup that lists the gender names from the shared profile combos next to the
 * fragment's gender picker. The names are copied into an array, wrapped in an adapter, and shown
 * in the popup's list. A tap on an entry goes to the gender item listener, and a touch outside
 * closes the popup through the dismiss listener.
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
import com.evrinex.library.util.AppState2;

class GenderClickListener implements View.OnClickListener {
    final ProfileDetailsFragment owner;

    GenderClickListener(ProfileDetailsFragment profileDetailsFragment) {
        this.owner = profileDetailsFragment;
    }

    public void onClick(View v) {
        int i;
        // Focus moves to the interests field before the popup opens.
        this.owner.interestsEt.requestFocus();
        // The array is sized to the key count and filled by a running index, so list position i
        // holds the value of the i-th key in iteration order.
        String[] names = new String[AppState2.getInstance().profileCombos.getGender().keySet().size()];
        i = 0;
        for (String key : AppState2.getInstance().profileCombos.getGender().keySet()) {
            int next = i + 1;
            names[i] = AppState2.getInstance().profileCombos.getGender().get(key);
            i = next;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter(this.owner.activity, AppResources.LayoutResources.spinner_simple_item, names);
        adapter.setDropDownViewResource(AppResources.LayoutResources.spinner_simple_item);
        LinearLayout layout = (LinearLayout) this.owner.inflater.inflate(AppResources.LayoutResources.spinner_layout, null);
        PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setTouchInterceptor(new GenderDismissTouchListener(this, pw));
        pw.setContentView(layout);
        // The popup is shifted right by the picker's width and up by the layout's current height
        // plus 100 pixels.
        pw.showAsDropDown(this.owner.genderPicker, this.owner.genderPicker.getWidth(), -layout.getHeight() - 100);
        ListView listView = (ListView) layout.findViewById(AppResources.IdResources.PopUpViewList);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new GenderItemClickListener(this, adapter, pw));
        listView.setAdapter(adapter);
    }
}
