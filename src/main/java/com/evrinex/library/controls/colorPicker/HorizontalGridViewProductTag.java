package com.evrinex.library.controls.colorPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * Product-tag image grid of the Tool screen's product tag bar.
 */
public class HorizontalGridViewProductTag extends TwoWayAdapterView<ListAdapter> {

    public HorizontalGridViewProductTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
