package com.evrinex.library;

import android.view.MotionEvent;
import android.view.View;

/**
 * Watches touches on a view and fires at most one swipe method per gesture. A down event stores
 * the start point and clears the consumed flag; later events measure the distance from that point.
 * Once the distance passes 3 pixels on an axis, one swipe method runs and marks the gesture
 * consumed, with horizontal movement checked first. onTouch returns false, so the view's own touch
 * handling still receives every event.
 */
class SwipeTouchListener implements View.OnTouchListener
{
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private float moveX;
    private float moveY;
    final FullScreenActivity activity;

    /**
     * True once a swipe has fired in the current gesture; only ACTION_DOWN resets it.
     */
    private boolean swipeConsumed;

    SwipeTouchListener(FullScreenActivity activity)
    {
        this.activity = activity;
        swipeConsumed = false;
    }

    /**
     * Each swipe method only marks the gesture as consumed.
     */
    public final void swipeRight()
    {
        swipeConsumed = true;
    }

    public void swipeLeft()
    {
        swipeConsumed = true;
    }

    public void swipeUp()
    {
        swipeConsumed = true;
    }

    public void swipeDown()
    {
        swipeConsumed = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            // The cases have no break between them, so a down event also runs the up and move
            // blocks; with start and current point equal, both differences are 0 and no swipe
            // fires.
            case MotionEvent.ACTION_DOWN:
            {
                downX = event.getX();
                downY = event.getY();
                swipeConsumed = false;
            }
            case MotionEvent.ACTION_UP:
            {
                upX = event.getX();
                upY = event.getY();
            }
            case MotionEvent.ACTION_MOVE:
            {
                moveX = event.getX();
                moveY = event.getY();

                // Differences are start minus current: moving from x=100 to x=96 gives 4, over 3,
                // so swipeRight runs; moving to x=104 gives -4 and swipeLeft runs.
                float horizontalDifference = downX - moveX;
                float verticalDifference = downY - moveY;

                if(Math.abs(horizontalDifference) > 3 && !swipeConsumed)
                {
                    if (horizontalDifference < 0)
                    {
                        // left to right swipe
                        swipeLeft();
                        // The break leaves the switch, so the vertical check is skipped once a
                        // horizontal swipe fires.
                        break;
                    }
                    else if (horizontalDifference > 0)
                    {
                        // Right to left swipe
                        swipeRight();
                        break;
                    }
                }

                // Reached with an unconsumed gesture only when horizontal movement is 3 pixels or
                // less: moving from y=50 to y=60 gives -10 and calls swipeUp.
                if(Math.abs(verticalDifference) > 3 && !swipeConsumed )
                {
                    if (verticalDifference < 0)
                    {
                        // Bottom to top swipe
                        swipeUp();
                    }
                    else if (verticalDifference > 0)
                    {
                        // top to bottom swipe
                        swipeDown();
                    }
                }
            }
        }
        return false;
    }
}
