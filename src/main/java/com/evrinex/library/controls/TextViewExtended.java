package com.evrinex.library.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrinex.library.util.AppState;

/**
 * TextView in the app font. setType(0) shows it regular, setType(1) emphasised (bold).
 */
public class TextViewExtended extends TextView {

    public TextViewExtended(Context context) {
        super(context);
        setType(0);
    }

    public TextViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(0);
    }

    public void setType(int type) {
        // AppState.getTypeface(8, weight): weight 1 is regular and 2 is bold.
        setTypeface(AppState.getTypeface(8, type == 1 ? 2 : 1));
    }
}
