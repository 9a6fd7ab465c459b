package com.evrinex.library.myhome;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * The floating heart of a like in the news stream: shown when its animation starts, removed from
 * the stream container when it ends.
 */
class NewsStreamHolder implements Animation.AnimationListener {
    final NewsStreamAdapter owner;
    private final TextView view;

    NewsStreamHolder(NewsStreamAdapter owner, TextView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        new Handler().post(new RemoveViewTask(this, view));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
