/*
 * Opens the style picker dialog and logs the open together with the design id. It wires three
 * callbacks that receive a picked color, wallpaper or floor. The dialog can be cancelled by
 * touching outside it.
 */
package com.evrinex.library;

import android.app.Dialog;
import android.view.View;

import com.evrinex.library.controls.colorPicker.ColorPickerDialog;
import com.evrinex.library.util.AnalyticsLogger;

class ScribbleStylePickerClickListener
    implements android.view.View.OnClickListener
{

    final ScribbleActivity activity;

    ScribbleStylePickerClickListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        AnalyticsLogger.logMixPanelEvent("Style Wall Picker Open", new String[] {
            "Style Wall Trigger", "Change Color Button", "Design ID", activity.designId
        });
        // The current index and category are passed with two flags taken from styleType; a floor
        // (type 2) passes false for both.
        ColorPickerDialog colorPicker = new ColorPickerDialog(activity, activity.selectedIndex, activity.styleType != 2, activity.styleType == 0, activity.selectedCategory);
        colorPicker.setOnColorPickListener(new ScribbleColorPickListener(this));
        colorPicker.setOnTexturePickListener(new ScribbleTexturePickListener(this));
        colorPicker.setOnFloorPickListener(new ScribbleFloorPickListener(this));
        Dialog dialog = colorPicker.build();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
