/*
 * Handles a floor chosen in the style picker. It records the floor URL and name, sets styleType 2
 * and sets the loader scale passed by the picker. It then starts downloading the floor image for a
 * new ImageButton, whose download listener applies it. The selection fields are updated right
 * after the download starts.
 */
package com.evrinex.library;

import android.view.View;
import android.widget.ImageButton;

import com.evrinex.library.util.ImageDownloader;

/**
 * Applies a floor texture using the scale sent by the picker.
 */
class ScribbleFloorPickListener
    implements com.evrinex.library.callback.ViewItemCallback
{

    final ScribbleStylePickerClickListener picker;

    ScribbleFloorPickListener(ScribbleStylePickerClickListener picker)
    {
        super();
        this.picker = picker;
    }

    @Override
    public void onItemClick(View view, String floorUrl, String styleName, int index, int category, int scale)
    {
        picker.activity.floorUrl = floorUrl;
        picker.activity.selectedStyleName = styleName;
        picker.activity.styleType = 2;
        picker.activity.textureLoader.setScale(scale);
        ImageButton button = new ImageButton(picker.activity);
        // selectedIndex is reassigned only below, so this name uses the index of the previous
        // pick.
        ImageDownloader downloader = new ImageDownloader(picker.activity, "floor_display_" + picker.activity.selectedIndex, false);
        downloader.scaleType = 0;
        downloader.listener = new ScribbleFloorDownloadListener(this, button);
        downloader.startDownload(picker.activity.floorUrl, button, -1, -1, false, null);
        picker.activity.paintView.setPositiveColor(-16711936);
        picker.activity.selectedColor = -1;
        picker.activity.selectedIndex = index;
        picker.activity.selectedCategory = category;
    }
}
