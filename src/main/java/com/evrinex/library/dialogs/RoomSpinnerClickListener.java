/*
 * Opens the room list for SaveDesignDialog as a drop-down popup beside the room button, backed by
 * the adapter the dialog built. Each click inflates a fresh popup. Touches go through
 * DismissOnTouchListener and picks through RoomItemClickListener, and both are given this listener
 * and the popup.
 */
package com.evrinex.library.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrinex.library.AppResources;
import com.evrinex.library.AppResources.IdResources;

class RoomSpinnerClickListener implements View.OnClickListener {

	final SaveDesignDialog dialog;
	private final ArrayAdapter adapter;
	
	RoomSpinnerClickListener(SaveDesignDialog dialog, ArrayAdapter adapter) {
		this.dialog = dialog;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		LinearLayout viewGroup = (LinearLayout) dialog.getLayoutInflater().inflate(AppResources.LayoutResources.spinner_layout, null);
		// The last argument makes the popup focusable.
		final PopupWindow popup = new PopupWindow(viewGroup,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popup.setTouchable(true);
		popup.setOutsideTouchable(true);

		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setTouchInterceptor(new DismissOnTouchListener(this, popup));
		popup.setContentView(viewGroup);

		// An x offset equal to the button's width puts the popup's left edge at the button's right
		// edge, just below the button.
		popup.showAsDropDown(dialog.roomSelectButton,
				dialog.roomSelectButton.getWidth(), 0);

		ListView listView = (ListView) viewGroup
				.findViewById(IdResources.PopUpViewList);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new RoomItemClickListener(this, popup));
		listView.setAdapter(adapter);
	}
	
}
