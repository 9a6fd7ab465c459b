/*
 * Loads a typeface from app assets once and applies it, with subpixel text positioning, to the
 * paints used both to measure and to draw text.
 */
package com.evrinex.library.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {

    public Typeface typeface;

    public CustomTypefaceSpan(Context context, String name) {
        // The name is a path under the assets fonts folder, so "a.ttf" loads "fonts/a.ttf".
        typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s",name));
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
