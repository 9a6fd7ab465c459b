/*
 * Handles a wallpaper chosen in the style picker. It records the URL and name, sets styleType 1
 * and starts downloading the image for a new ImageButton, whose download listener applies it. It
 * then updates the color and selection fields.
 */
package com.evrinex.library;

import android.view.View;
import android.widget.ImageButton;

import com.evrinex.library.util.ImageDownloader;

class ScribbleTexturePickListener
    implements com.evrinex.library.callback.ViewTextCallback
{

    final ScribbleStylePickerClickListener picker;

    ScribbleTexturePickListener(ScribbleStylePickerClickListener picker)
    {
        super();
        this.picker = picker;
    }

    @Override
    public void onViewText(View view, String wallpaperUrl, String styleName, int index, int category)
    {
        picker.activity.wallpaperUrl = wallpaperUrl;
        picker.activity.selectedStyleName = styleName;
        picker.activity.styleType = 1;
        // Wallpapers always use loader scale 100, while floors take their scale from the picker.
        picker.activity.textureLoader.setScale(100);
        ImageButton button = new ImageButton(picker.activity);
        // selectedIndex is reassigned only below, so this name carries the previous pick's index.
        ImageDownloader downloader = new ImageDownloader(picker.activity, "wallpaper_display_" + picker.activity.selectedIndex, false);
        downloader.scaleType = 0;
        downloader.listener = new ScribbleTextureDownloadListener(this, button);
        downloader.startDownload(picker.activity.wallpaperUrl, button, -1, -1, false, null);
        picker.activity.paintView.setPositiveColor(-16711936);
        picker.activity.selectedColor = -1;
        picker.activity.selectedIndex = index;
        picker.activity.selectedCategory = category;
    }
}
