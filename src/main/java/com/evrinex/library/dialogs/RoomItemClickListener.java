package com.evrinex.library.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AppState2;

/**
 * Handles a pick in the room list. It updates the save dialog's room state and button label, then
 * always closes the popup.
 */
class RoomItemClickListener implements AdapterView.OnItemClickListener {


    private final PopupWindow popupWindow;

    final RoomSpinnerClickListener spinnerListener;

    RoomItemClickListener(RoomSpinnerClickListener spinnerListener, PopupWindow popupWindow) {
        this.spinnerListener = spinnerListener;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onItemClick(final AdapterView<?> av, final View v, final int index, final long id) {
        // Row 0 is the "select room" prompt, so rooms start at row 1 and map to
        // roomTypes.get(index - 1). For example, row 3 shows roomTypes.get(2). roomIndex stores
        // the row number, not the list position.
        if (index != 0) {
            spinnerListener.dialog.roomIndex = String.valueOf(index);
            spinnerListener.dialog.roomSelected = true;
            spinnerListener.dialog.errorText.setVisibility(View.INVISIBLE);
            spinnerListener.dialog.roomSelectButton.text1.setText(AppState2.roomTypes.get(index - 1));
        } else {
            spinnerListener.dialog.roomSelected = false;
            spinnerListener.dialog.roomSelectButton.text1.setText(AppResources.StringResources.select_room);
        }
        popupWindow.dismiss();
    }
}
