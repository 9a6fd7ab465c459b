package com.evrinex.library;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;

class StreamScrollListener implements OnScrollListener
{
	final DesignsStreamActivity activity;

	StreamScrollListener(final DesignsStreamActivity act)
	{
		activity = act;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
		case OnScrollListener.SCROLL_STATE_IDLE:
			// While a scroll to top is pending, each stop keeps scrolling until row 0 is first. It
			// then snaps to row 0 and clears the flag.
			if (activity.scrollPosition != 0 && activity.scrolling)
			{
				activity.listView.smoothScrollToPosition(0);
			}
			else if (activity.scrollPosition == 0 && activity.scrolling)
			{
				activity.scrolling = false;
				activity.listView.setSelection(0);
			}

			// Images load in every state except a fling.
			activity.adapter.loadImages = true;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			activity.adapter.loadImages = true;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			activity.adapter.loadImages = false;
			break;
		}

	}	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, 
			int totalItemCount)
	{
		activity.scrollPosition = firstVisibleItem;

		// Loads the next page when fewer than layoutThreshold items remain from the first
		// visible row. For example, 40 items with row 35 first and threshold 10 triggers a load.
		// loading blocks repeat requests.
		if (AppState.isOnline() && activity.adapter.getCount() > 0 
				&& Math.abs((activity.adapter.getCount() - activity.scrollPosition)) < DesignsStreamActivity.layoutThreshold && !activity.loading)
		{
			activity.loading = true;
			// The next page starts at the offset of the first item not loaded yet.
			activity.loadItems(AppState2.getInstance().items.size(), DesignsStreamActivity.chunkSize, activity.roomTypeFilter, activity.itemsType, activity.sortCode);
		}
	}
}
