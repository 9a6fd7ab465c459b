package com.evrinex.library.controls.colorPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * Grid of one web-design project's images on the profile page.
 */
public class HorizontalGridViewWebDesigns extends TwoWayAdapterView<ListAdapter> {

    public HorizontalGridViewWebDesigns(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
