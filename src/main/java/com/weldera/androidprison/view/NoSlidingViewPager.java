/*
 * ViewPager that can stop following finger swipes while pages still change through setCurrentItem.
 */
package com.weldera.androidprison.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off with setScrollable(false); setCurrentItem still
 * changes the page.
 */
public class NoSlidingViewPager extends ViewPager {
    private boolean scrollable = true;

    public NoSlidingViewPager(Context context) {
        super(context);
    }

    public NoSlidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When off, this returns false without calling super, so the pager never starts a drag;
        // the && short-circuits.
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When off, the pager never takes over a gesture, so the pages' own views keep their
        // touches.
        return scrollable && super.onInterceptTouchEvent(ev);
    }
}
