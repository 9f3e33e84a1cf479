/*
 * A pager adapter over a fixed list of views that are built ahead of time. Each page object is the
 * view itself: it is added to the container when instantiated and removed when destroyed, and
 * isViewFromObject matches views by identity.
 */
package com.weldera.androidprison.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class DateViewPagerAdapter extends PagerAdapter {
    private List<View> viewLists;

    public DateViewPagerAdapter() {
    }

    public DateViewPagerAdapter(List<View> viewLists) {
        this.viewLists = viewLists;
    }


    @Override
    public int getCount() {
        return viewLists.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so a page is attached again only after destroyItem has
        // removed it from the container.
        container.addView(viewLists.get(position));
        return viewLists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewLists.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
