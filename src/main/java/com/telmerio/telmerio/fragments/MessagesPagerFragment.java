/*
 * Shows the messages screen as tabs through MsgPagerAdapter on the child fragment manager, and
 * adds an options menu whose new-message item starts MessagesComposeActivity. onCreateView turns
 * the menu on, so the two menu callbacks run only after the view has been made.
 */
package com.telmerio.telmerio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.activities.MessagesComposeActivity;
import com.telmerio.telmerio.ui.adapters.MsgPagerAdapter;

/**
 * The messages screen: Inbox and Sent as swipeable tabs, with a compose action.
 */
public class MessagesPagerFragment extends PagerFragment {

    public MessagesPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's menu callbacks are never called, and the compose action
        // never appears.
        setHasOptionsMenu(true);
        getActivity().getActionBar().setTitle(getString(R.string.nav_item_messages));
        View view = inflater.inflate(R.layout.view_pager, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new MsgPagerAdapter(getActivity(), getChildFragmentManager()));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.message_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the compose item is handled here, and returning true ends the dispatch. Every other
        // item falls through to the superclass.
        if (item.getItemId() == R.id.messages_new_message) {
            startActivity(new Intent(getActivity(), MessagesComposeActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
