/*
 * Reports paging to the full-screen activity. A newly selected page is passed on with a flag that
 * is true only when the controls are showing and no product info is open. Dragging marks paging,
 * cancels any pending hide of the controls and shows them; settling keeps paging marked. Coming to
 * rest clears paging and schedules the controls to hide again.
 */
package com.evrinex.library;

import android.support.v4.view.ViewPager;
import android.view.View;

class PagePageChangeListener implements ViewPager.OnPageChangeListener
{
    final FullScreenActivity activity;

    PagePageChangeListener(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position)
    {
        if (activity.controlsContainer.getVisibility() == View.VISIBLE
                && activity.productInfo == null) {
            FullScreenActivity.selectPage(activity, position, true);
        } else {
            FullScreenActivity.selectPage(activity, position, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                activity.isPaging = true;
                // Removing the pending runnable first stops a hide scheduled earlier from firing
                // while the user is still dragging.
                activity.handler.removeCallbacks(activity.hideControlsRunnable);
                activity.showControls();
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                activity.isPaging = false;
                activity.scheduleHideControls();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                activity.isPaging = true;
                break;
        }

    }
}
