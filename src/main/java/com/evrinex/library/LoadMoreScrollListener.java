/*
 * Loads the next page of comments as the list scrolls near the end of the comments loaded so far.
 */
package com.evrinex.library;

import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener
{
    final FullScreenActivity activity;

    LoadMoreScrollListener(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // With 40 comments loaded and row 31 first on screen, the gap is 9, under 10, so a load
        // starts; the flag then blocks further loads until it is cleared.
        if (activity.commentsAdapter != null
                && (activity.commentsAdapter.getCount() > 0)
                && (Math.abs(activity.commentsAdapter.getCount() -firstVisibleItem) < 10)
                && !activity.loadingMoreComments)
        {
            activity.loadingMoreComments = true;
            // The offset grows by 20 before the call, so an offset of 0 becomes 20 and 20 is the
            // value requested.
            activity.loadComments(activity.commentsOffset = activity.commentsOffset + 20);
        }
    }
}
