package com.evrinex.library;

import android.view.View;
import android.widget.ImageButton;

import com.evrinex.library.util.ImageDownloader;

/**
 * Applies a floor texture using the scale k sent by the picker.
 */
class ScribbleFloorPickListener
    implements com.evrinex.library.callback.ViewItemCallback
{

    final ScribbleStylePickerClickListener picker;

    ScribbleFloorPickListener(ScribbleStylePickerClickListener scribblestylepickerclicklistener)
    {
        super();
        picker = scribblestylepickerclicklistener;
    }

    @Override
    public void onItemClick(View view, String s, String s1, int i, int j, int k)
    {
        picker.activity.floorUrl = s;
        picker.activity.selectedStyleName = s1;
        picker.activity.styleType = 2;
        picker.activity.textureLoader.setScale(k);
        ImageButton imagebutton = new ImageButton(picker.activity);
        String s2 = picker.activity.floorUrl;
        // selectedIndex still holds the previous pick here. It is replaced below.
        ImageDownloader imagedownloader = new ImageDownloader(picker.activity, "floor_display_" + picker.activity.selectedIndex, false);
        imagedownloader.scaleType = 0;
        imagedownloader.listener = new ScribbleFloorDownloadListener(this, imagebutton);
        // The unattached button only carries the downloaded image as its background.
        imagedownloader.startDownload(s2, imagebutton, -1, -1, false, null);
        picker.activity.paintView.setPositiveColor(-16711936);
        picker.activity.selectedColor = -1;
        picker.activity.selectedIndex = i;
        picker.activity.selectedCategory = j;
    }
}
