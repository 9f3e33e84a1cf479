/*
 * Pager adapter over a fixed list of prebuilt page views. instantiateItem adds the view at a
 * position to the container and returns that same view as the page key. isViewFromObject therefore
 * matches by identity, and destroyItem removes the view again.
 */
package com.weldera.androidprison.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class MViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> viewLists;


    public MViewPagerAdapter() {
    }

    public MViewPagerAdapter(ArrayList<View> views) {
        viewLists = views;
    }

    @Override
    public int getCount() {
        return viewLists.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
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
