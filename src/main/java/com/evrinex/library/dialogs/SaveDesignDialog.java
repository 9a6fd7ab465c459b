/*
 * Collects the title, description, room type and check box state for saving a design, then hands
 * them to ToolActivity.startSave. The room list comes from AppState2.roomTypes and is picked
 * through RoomSpinnerClickListener. The chosen index is kept as a 1-based string in roomIndex. The
 * save button is bound to SaveDesignClickListener.
 */
package com.evrinex.library.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinex.library.ToolActivity;
import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.AppResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.util.AppState2;

public class SaveDesignDialog extends BaseDialog {

	ToolActivity activity;
	private ViewGroup frameLayout;
	EditText titleEdit;
	private EditText descEdit;
	CheckBox checkBox;
	
	/**
	 * Set to true once the constructor accepts a room index.
	 */
	boolean roomSelected = false;
	boolean isShared = false;
	String title = "";

	IconAndTextViewExtended roomSelectButton;
	TextView errorText;

	/**
	 * 1-based room index as a string, or null when no room is chosen; it is passed unchanged to
	 * startSave.
	 */
	protected String roomIndex;

	public SaveDesignDialog(ToolActivity activity, String title,
			String description, String index, boolean isShared, boolean isChecked) {

		super(activity, AppResources.StyleResources.custom_dialog);

		this.activity = activity;
		this.isShared = isShared;
		this.title = title;

		frameLayout = (ViewGroup) findViewById(AppResources.IdResources.saveDesignFrameLayout);
		titleEdit = (EditText) findViewById(IdResources.saveDesignTitleEditText);
		descEdit = (EditText) findViewById(IdResources.saveDesignDescEditText);
		checkBox = (CheckBox) findViewById(IdResources.saveDesignCheckBox);
		errorText = (TextView) findViewById(IdResources.save_design_error_tv);
		roomSelectButton = (IconAndTextViewExtended) findViewById(IdResources.saveDesignSelectRoomTitle);

		checkBox.setChecked(isChecked);
		// Position 0 is the select-room placeholder and roomTypes fill positions 1..n. Room index
		// "k" therefore maps to roomTypes.get(k - 1).
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this.activity, AppResources.LayoutResources.room_type_item_spinner);
		adapter.add(this.activity.getString(AppResources.StringResources.select_room));
		adapter.addAll(AppState2.roomTypes);

		// The same adapter instance backs every popup the room button opens.
		roomSelectButton.setOnClickListener(new RoomSpinnerClickListener(this, adapter));
		
		findViewById(IdResources.saveDesignBtn).setOnClickListener(new SaveDesignClickListener(this));

		// A null title or description leaves the layout's text in place.
		if(title != null) {
		    titleEdit.setText(title);
		}

		if(description != null) {
		    descEdit.setText(description);
		}
		
		// With exactly one room type, the picker is hidden and the index is forced to "1",
		// overriding any index passed in, so the label below shows roomTypes.get(0).
		if (AppState2.roomTypes.size() == 1) {
			index = "1";
			roomSelectButton.setVisibility(View.INVISIBLE);
		}

		// Null, "" and "0" mean no room, leaving roomIndex null. Any other value must be a decimal
		// in 1..roomTypes.size(). For example, "2" shows roomTypes.get(1).
		if (!(index == null || index.equals("")
				|| index.equals("0"))) {
			this.roomIndex = index;
			this.roomSelected = true;
			// A non-numeric index makes parseInt throw NumberFormatException.
			this.roomSelectButton.text1.setText(AppState2.roomTypes.get(Integer
					.parseInt(this.roomIndex) - 1));
		}

	}

	/**
	 * Clears any shown error, forwards the field values with roomIndex (null if no room is chosen)
	 * and the share flag to the activity, then closes the dialog. The dialog does no validation of
	 * its own here.
	 */
	public void save(boolean share) {
	    errorText.setText("");
	    errorText.setVisibility(View.INVISIBLE);
    	activity.startSave(descEdit.getText().toString(), titleEdit.getText().toString(),roomIndex, checkBox.isChecked(), share);
    	dismiss();
    }

	@Override
	protected int getDialogLayout() {
		return AppResources.LayoutResources.pop_saving_design_newd;
	}

	@Override
	protected int getDialogWidth() {
		return AppResources.DimenResources.dialog_save_design_width;
	}

	@Override
	protected int getDialogHeight() {
		return AppResources.DimenResources.dialog_find_friends_height;
	}

	@Override
	protected int getDialogTopMargin() {
		return AppResources.DimenResources.dialog_find_friends_search_margin_top;
	}

	@Override
	protected int getTitleLeftImage() {
		return 0;
	}

	@Override
	protected int getTitle() {
		return AppResources.StringResources.save_design;
	}

	@Override
	protected int getTitleColor() {
		return AppResources.ColorResources.C858282;
	}

	@Override
	protected int getBorderLine() {
		return AppResources.DrawableResources.find_friends_line_dark;
	}

	@Override
	protected boolean isBack() {
		return false;
	}

}
