/*
 * Shows the match centre as tabs: it sets the action bar title, inflates the shared view_pager
 * layout and gives its ViewPager a MatchCentrePager adapter.
 */
package com.telmerio.telmerio.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.ui.adapters.MatchCentrePager;

/**
 * The match centre screen: fixtures and results, and league tables, as swipeable tabs.
 */
public class MatchCentrePagerFragment extends PagerFragment {

    public MatchCentrePagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getActionBar().setTitle(getString(R.string.nav_item_matches));
        View view = inflater.inflate(R.layout.view_pager, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter works on the child fragment manager, so the tab fragments are nested in this
        // fragment. PagerFragment drops that manager on detach, so a re-added instance gets a new
        // one.
        pager.setAdapter(new MatchCentrePager(getActivity(), getChildFragmentManager()));
        return view;
    }
}
