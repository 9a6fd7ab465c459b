package com.evrinex.library.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinex.library.util.AppState;

/**
 * An icon glyph (text1, in the icon font) next to a caption or counter (text2, in the regular
 * font). The layout may give the two TextViews as children, in that order; missing ones are
 * created here.
 */
public class IconAndTextViewExtended extends LinearLayout {

    public TextView text1;
    public TextView text2;

    public IconAndTextViewExtended(Context context) {
        super(context);
        setupTexts();
    }

    public IconAndTextViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupTexts();
    }

    private void setupTexts() {
        if (getChildCount() == 0) {
            addView(new TextView(getContext()));
        }
        if (getChildCount() == 1) {
            addView(new TextView(getContext()));
        }
        text1 = (TextView) getChildAt(0);
        text2 = (TextView) getChildAt(1);
        text1.setTypeface(AppState.iconTypeface);
        text2.setTypeface(AppState.regularTypeface);
        // The texts are parts of this button: it takes the clicks and passes its state to them.
        text1.setDuplicateParentStateEnabled(true);
        text2.setDuplicateParentStateEnabled(true);
    }
}
