/*
 * Hosts two tabbed ViewPager pages, phone data at index 0 and focus data at index 1, plus three
 * range buttons for 1, 7 and 30 days that show only on the focus page. A button press passes a day
 * offset, range length minus one, to FocusDataFragment.initData and turns the chosen button black;
 * getSelectedTab reads those colors back, so text color is the only record of the current range.
 * The adapter refreshes the two page fields whenever the pager instantiates a page.
 */
package com.weldera.androidprison.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.phone.androidprison.R;
import com.weldera.androidprison.Utils;

import java.util.ArrayList;
import java.util.List;

public class DataFragment extends BaseFragment {
    private TabLayout xTabLayout;
    private ViewPager viewPager;

    /**
     * Titles in page order; getCount takes its size, so it must stay the same length as
     * tabFragments.
     */
    private List<String> tabIndicators;
    private List<BaseFragment> tabFragments = new ArrayList<>();

    private TextView day1;
    private TextView day7;
    private TextView day30;

    private PhoneDataFragment phoneDataFragment;
    private FocusDataFragment focusDataFragment;

    @Override
    public View getViewByLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data, container, false);
    }

    @Override
    public void initViewAction(View view) {
        int statusHeight = Utils.getStatusBarHeight(getActivity());
        view.findViewById(R.id.root).setPadding(0, statusHeight, 0, 0);
        xTabLayout = view.findViewById(R.id.x_tab);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 is the phone data page, which has no range buttons; any other page shows
                // them.
                if (i == 0) {
                    day1.setVisibility(View.GONE);
                    day7.setVisibility(View.GONE);
                    day30.setVisibility(View.GONE);
                } else {
                    day1.setVisibility(View.VISIBLE);
                    day7.setVisibility(View.VISIBLE);
                    day30.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabIndicators = new ArrayList<>();
        tabIndicators.add("手机数据");
        tabIndicators.add("专注数据");

        phoneDataFragment = new PhoneDataFragment();
        focusDataFragment = new FocusDataFragment();

        tabFragments.add(phoneDataFragment);
        tabFragments.add(focusDataFragment);

        ContentPagerAdapter contentPagerAdapter = new ContentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(contentPagerAdapter);
        // A limit of 2 covers both pages, so neither page's view is torn down while switching tabs
        // and the focus page's views stay in place for selectTab.
        viewPager.setOffscreenPageLimit(2);
        xTabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

        day1 = view.findViewById(R.id.day_1);
        day7 = view.findViewById(R.id.day_7);
        day30 = view.findViewById(R.id.day_30);

        // Starts with the 7-day button black without loading data, so getSelectedTab returns 6
        // until another button is pressed.
        day7.setTextColor(Color.BLACK);
        // Offsets count days back from today: 0 is today only, 6 gives seven days and 29 gives
        // thirty, since FocusDataFragment covers day + 1 days.
        day1.setOnClickListener((view1 -> selectTab(0)));
        day7.setOnClickListener((view1 -> selectTab(7 - 1)));
        day30.setOnClickListener((view1 -> selectTab(30 - 1)));
    }

    /**
     * Passes 7 to the phone page's updateBarEntries; the focus page is left as it is.
     */
    public void updateData(){
        phoneDataFragment.updateBarEntries(7);
    }

    /**
     * Reloads the focus page first, which needs its views to exist, then recolors so the pressed
     * button is black and the other two gray; any offset other than 0, 6 or 29 reloads data but
     * leaves the colors unchanged.
     */
    private void selectTab(int tab) {
        focusDataFragment.initData(tab);
        if (tab == 0) {
            day1.setTextColor(Color.BLACK);
            day7.setTextColor(Color.GRAY);
            day30.setTextColor(Color.GRAY);
        } else if (tab == 6) {
            day1.setTextColor(Color.GRAY);
            day7.setTextColor(Color.BLACK);
            day30.setTextColor(Color.GRAY);
        } else if (tab == 29) {
            day1.setTextColor(Color.GRAY);
            day7.setTextColor(Color.GRAY);
            day30.setTextColor(Color.BLACK);
        }
    }

    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The manager hands back a page it already holds under this position's tag (one kept
            // from an earlier view, or restored), not getItem's; the fields follow the page shown.
            Object page = super.instantiateItem(container, position);
            // Only two pages exist, so anything that is not the phone page is taken to be the
            // focus page.
            if (page instanceof PhoneDataFragment) {
                phoneDataFragment = (PhoneDataFragment) page;
            } else {
                focusDataFragment = (FocusDataFragment) page;
            }
            return page;
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }

    /**
     * Recovers the current range from text colors, checked in the order 0, 6, 29, and falls back
     * to 0 if none is black.
     */
    private int getSelectedTab() {
        if (day1.getCurrentTextColor() == Color.BLACK) {
            return 0;
        } else if (day7.getCurrentTextColor() == Color.BLACK) {
            return 6;
        } else if (day30.getCurrentTextColor() == Color.BLACK) {
            return 29;
        }
        return 0;
    }

    /**
     * The phone charts are rebuilt only once that page exists; the focus page is always reloaded
     * with the range last marked black, which is 6 right after initViewAction.
     */
    public void initData() {
        if (phoneDataFragment != null){
            phoneDataFragment.initBarChart();
            phoneDataFragment.initPhoneUseBarChart();
        }
        selectTab(getSelectedTab());
    }
}
