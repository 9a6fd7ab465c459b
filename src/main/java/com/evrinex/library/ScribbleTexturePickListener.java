package com.evrinex.library;

import android.view.View;
import android.widget.ImageButton;

import com.evrinex.library.util.ImageDownloader;

/**
 * Applies a wallpaper: downloads it into a hidden button, then paints it in the callback.
 */
class ScribbleTexturePickListener
    implements com.evrinex.library.callback.ViewTextCallback
{

    final ScribbleStylePickerClickListener picker;

    ScribbleTexturePickListener(ScribbleStylePickerClickListener scribblestylepickerclicklistener)
    {
        super();
        picker = scribblestylepickerclicklistener;
    }

    @Override
    public void onViewText(View view, String s, String s1, int i, int j)
    {
        picker.activity.wallpaperUrl = s;
        picker.activity.selectedStyleName = s1;
        picker.activity.styleType = 1;
        // Wallpaper always uses scale 100. Floor uses the picker's value.
        picker.activity.textureLoader.setScale(100);
        ImageButton imagebutton = new ImageButton(picker.activity);
        String s2 = picker.activity.wallpaperUrl;
        // selectedIndex still holds the previous pick here. It is replaced below.
        ImageDownloader imagedownloader = new ImageDownloader(picker.activity, "wallpaper_display_" + picker.activity.selectedIndex, false);
        imagedownloader.scaleType = 0;
        imagedownloader.listener = new ScribbleTextureDownloadListener(this, imagebutton);
        // The unattached button only carries the downloaded image as its background.
        imagedownloader.startDownload(s2, imagebutton, -1, -1, false, null);
        picker.activity.paintView.setPositiveColor(-16711936);
        picker.activity.selectedColor = -1;
        picker.activity.selectedIndex = i;
        picker.activity.selectedCategory = j;
    }
}
