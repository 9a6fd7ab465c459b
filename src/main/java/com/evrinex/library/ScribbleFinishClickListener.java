/*
 * Ends the wall-styling screen. It logs the finish and, depending on styleType, the chosen color
 * or wallpaper name. It then hands resultBitmap to AppState in a CacheEntry, stops the paint view
 * from drawing, finishes the activity and resets the paint session.
 */
package com.evrinex.library;

import CyriLia.PaintSession;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.CacheEntry;

class ScribbleFinishClickListener
    implements android.view.View.OnClickListener
{

    final ScribbleActivity activity;

    ScribbleFinishClickListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        AnalyticsLogger.logMixPanelEvent("Style Wall Finish", new String[] {
            "Wizard Finished", "Done"
        });
        // A floor (type 2) gets no selection event.
        if(activity.styleType == 0)
        {
            AnalyticsLogger.logEventWithParam("paint color selected", "choosen_color", activity.selectedStyleName);
        } else
        if(activity.styleType == 1)
        {
            AnalyticsLogger.logEventWithParam("paint wallpaper selected", "choosen_wallpaper", activity.selectedStyleName);
        }
        AppState.setBitmapHolder(new CacheEntry(activity.resultBitmap));
        activity.paintView.setWillNotDraw(true);
        activity.finish();
        PaintSession.reset();
    }
}
