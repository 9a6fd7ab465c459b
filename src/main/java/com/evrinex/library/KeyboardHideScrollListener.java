/*
 * Closes the soft keyboard whenever the list's scroll state changes, such as when the user starts
 * dragging; individual scroll position updates are ignored.
 */
package com.evrinex.library;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

class KeyboardHideScrollListener implements AbsListView.OnScrollListener
{
    final FullScreenActivity activity;

    KeyboardHideScrollListener(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // The focused view supplies the window token that hideSoftInputFromWindow needs; with
        // nothing focused there is no token, so the call is skipped.
        if (activity.getWindow().getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(activity.getWindow()
                    .getCurrentFocus().getWindowToken(), 0);
        }
    }
}
