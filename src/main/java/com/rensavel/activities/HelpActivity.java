/*
 * Shows three information pages as tabs of a TabHost, kept in step with a ViewPager by
 * TabsAdapter. Each page is an InfoFragment chosen by a "page" argument. A tab change is forwarded
 * to the adapter and reports an analytics event for that page. The selected tab tag survives
 * recreation through the saved state, and an analytics session is opened in onStart and closed in
 * onStop.
 */
package com.rensavel.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.rensavel.R;
import com.rensavel.adapters.TabsAdapter;
import com.rensavel.analytics.AnalyticsFacade;
import com.rensavel.fragments.InfoFragment;

public class HelpActivity extends FragmentActivity {

    public TabHost mTabHost;
    public ViewPager mViewPager;
    public TabsAdapter mTabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_activity);

        SurfaceView tempSurfaceView = (SurfaceView) findViewById(android.R.id.widget_frame);
        FrameLayout view = (FrameLayout) findViewById(android.R.id.content);
        view.removeView(tempSurfaceView);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        mViewPager = (ViewPager) findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        mTabHost.setOnTabChangedListener(mOnTabChangeLister);

        // setup tab
        Bundle infoArgument = new Bundle();
        // The "page" numbers do not follow tab order: imprint gets 0, the second tab 2, and the
        // third 1.
        infoArgument.putInt("page", 0);
        mTabsAdapter.addTab(mTabHost.newTabSpec(getString(R.string.imprint)).setIndicator(createTabIndicator(R.string.imprint)), InfoFragment.class, infoArgument);

        Bundle helpFragmentArgument = new Bundle();
        helpFragmentArgument.putInt("page", 2);
        mTabsAdapter.addTab(mTabHost.newTabSpec(getString(R.string.help)).setIndicator(createTabIndicator(R.string.help)), InfoFragment.class, helpFragmentArgument);

        Bundle termsFragmentArgument = new Bundle();
        termsFragmentArgument.putInt("page", 1);
        // The tag comes from t_c_s while the label shows terms; the change listener matches on the
        // t_c_s tag.
        mTabsAdapter.addTab(mTabHost.newTabSpec(getString(R.string.t_c_s)).setIndicator(createTabIndicator(R.string.terms)), InfoFragment.class, termsFragmentArgument);

        if (savedInstanceState != null) {
            // Restores the tab whose tag onSaveInstanceState stored under "tab".
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        mTabHost.setOnTabChangedListener(mOnTabChangeLister);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsFacade.openSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsFacade.endSession(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    private final TabHost.OnTabChangeListener mOnTabChangeLister = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            mTabsAdapter.onTabChanged(tabId);
            // tabId is the tab tag, a localized string, so it is compared against the same
            // resources; a tag matching none sends no event.
            if (tabId.equals(getString(R.string.imprint))) {
                AnalyticsFacade.sendInfo(HelpActivity.this);
            } else if (tabId.equals(getString(R.string.help))) {
                AnalyticsFacade.sendHelp(HelpActivity.this);
            } else if (tabId.equals(getString(R.string.t_c_s))) {
                AnalyticsFacade.sendTermsAndContions(HelpActivity.this);
            }
        }
    };

    private View createTabIndicator(int resId) {
        // Inflating with a null parent means the root layout params of tab_item are not applied.
        View barItem = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView indicator = (TextView) barItem.findViewById(R.id.bar_indicator);

        indicator.setText(getString(resId));

        return barItem;
    }
}
