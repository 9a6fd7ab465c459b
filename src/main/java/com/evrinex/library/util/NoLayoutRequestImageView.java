package com.evrinex.library.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView of a fixed-size grid cell: a new image or background arriving from a download does not
 * ask the whole grid to lay out again. Other changes (size, visibility) still do.
 */
public class NoLayoutRequestImageView extends ImageView {

    private boolean blockLayout;

    public NoLayoutRequestImageView(Context context) {
        super(context);
    }

    public NoLayoutRequestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        blockLayout = true;
        super.setImageDrawable(drawable);
        blockLayout = false;
    }

    @Override
    public void setImageResource(int resId) {
        blockLayout = true;
        super.setImageResource(resId);
        blockLayout = false;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        blockLayout = true;
        super.setBackgroundDrawable(background);
        blockLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!blockLayout) {
            super.requestLayout();
        }
    }
}
