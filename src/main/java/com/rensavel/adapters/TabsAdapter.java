package com.rensavel.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, one fragment per tab of a TabHost, kept in step both ways: a page swipe
 * selects its tab, and the tab host's change listener hands each tab change to onTabChanged.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    private final List<Class<?>> mClasses = new ArrayList<Class<?>>();
    private final List<Bundle> mArgs = new ArrayList<Bundle>();

    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The pager shows the content, so each tab gets an empty view of its own.
        tabSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(mContext);
            }
        });
        mClasses.add(clss);
        mArgs.add(args);
        mTabHost.addTab(tabSpec);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mClasses.size();
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
    }

    public void onTabChanged(String tabId) {
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Override
    public void onPageSelected(int position) {
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
