/*
 * Handles a plain color chosen in the style picker dialog. It records the color, name, index and
 * category on ScribbleActivity, marks the style as a color (type 0) and clears any wallpaper URL.
 * It then shows a rounded swatch in the display button, sets the paint view's positive color and
 * applies the color behind a progress dialog.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.RemoteApi;

class ScribbleColorPickListener
    implements com.evrinex.library.callback.ViewClickCallback
{

    final ScribbleStylePickerClickListener picker;

    ScribbleColorPickListener(ScribbleStylePickerClickListener picker)
    {
        super();
        this.picker = picker;
    }

    @Override
    public void onViewClick(View view, int color, String styleName, int index, int category)
    {
        picker.activity.selectedColor = color;
        picker.activity.selectedStyleName = styleName;
        picker.activity.styleType = 0;
        // selectedColor is assigned first so the swatch is built from the new color.
        picker.activity.styleDisplayButton.setImageBitmap(AppUtils.createRoundedBitmap(0, picker.activity.selectedColor, picker.activity, (int)picker.activity.getResources().getDimension(AppResources.DimenResources.scribble_buttons_display_button_width), (int)picker.activity.getResources().getDimension(AppResources.DimenResources.scribble_buttons_display_button_height)));
        picker.activity.wallpaperUrl = null;
        picker.activity.selectedIndex = index;
        picker.activity.selectedCategory = category;
        picker.activity.paintView.setPositiveColor(picker.activity.selectedColor);
        RemoteApi.getInstance().showProgressDialog(picker.activity, "", false);
        picker.activity.applyColor();
    }
}
