package com.evrinex.library.controls;

import android.content.Context;
import android.widget.ImageView;

/**
 * The room photo layer under the 3D surface of the Tool screen.
 */
public class ImageOverlay extends ImageView {

    public ImageOverlay(Context context) {
        super(context);
    }
}
