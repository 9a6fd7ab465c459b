/*
 * Supplies the comment pages of a ViewPager for FullScreenActivity, with a page count fixed at
 * construction. Each page is built by the activity's createPage, added to the pager and returned
 * as its own key, so isViewFromObject can compare by identity. The adapter also keeps the pager it
 * last served and, in primaryItem, the page the pager reports as current.
 */
package com.evrinex.library;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class CommentPageAdapter extends PagerAdapter {
    FullScreenActivity activity;
    int count = 0;
    public RelativeLayout primaryItem;
    public ViewPager viewPager;

    public CommentPageAdapter(FullScreenActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }


    @Override
    public Object instantiateItem(View pager, int position) {
        viewPager = (ViewPager) pager;
        RelativeLayout layout = activity.createPage(position);
        ((ViewPager) pager).addView(layout);
        return layout;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == (View) o;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        primaryItem = (RelativeLayout) object;
    }

}
