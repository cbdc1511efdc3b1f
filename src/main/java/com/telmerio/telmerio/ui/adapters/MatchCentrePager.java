/*
 * Supplies the two Match Centre tabs to a ViewPager. Position 0 is fixtures and results and
 * position 1 is league tables, and each has a fixed upper-case title.
 */
package com.telmerio.telmerio.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telmerio.telmerio.fragments.FixturesAndResultsFragment;
import com.telmerio.telmerio.fragments.LeagueTablesFragment;
import com.telmerio.telmerio.fragments.OrmliteExtensions.OrmLiteListFragment;

/**
 * This class handles the page adapter for the "Match Centre"
 * sub tabs.
 */
public class MatchCentrePager extends FragmentPagerAdapter {

    Context context;

    public MatchCentrePager(Context context, FragmentManager mgr) {
        super(mgr);

        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Builds a new fragment on each call, and FragmentPagerAdapter only asks for one when the
     * manager holds none for that position. Any position other than 0 or 1 throws, in line with
     * getCount returning 2.
     */
    @Override
    public Fragment getItem(int position) {

        OrmLiteListFragment fragment;

        switch (position) {
            case 0:
                fragment = new FixturesAndResultsFragment();
                break;
            case 1:
                fragment = new LeagueTablesFragment();
                break;

            default:
                throw new RuntimeException("invalid pager item");
        }

        return fragment;
    }

    @Override
    public String getPageTitle(int position) {

        // Positions outside 0 and 1 fall through the switch and get an empty title instead of an
        // exception.
        String title = "";

        switch (position) {
            case 0:
                title = "FIXTURES & RESULTS";
                break;
            case 1:
                title = "LEAGUE TABLES";
                break;
        }

        return title;
    }

}
