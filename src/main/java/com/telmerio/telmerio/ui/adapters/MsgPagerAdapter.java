/*
 * Supplies two message-list pages to a ViewPager, titled Inbox and Sent.
 */
package com.telmerio.telmerio.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telmerio.telmerio.fragments.MessageListFragment;

public class MsgPagerAdapter extends FragmentPagerAdapter {

    Context ctxt = null;

    public MsgPagerAdapter(Context ctxt, FragmentManager mgr) {
        super(mgr);
        this.ctxt = ctxt;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // The position, 0 for Inbox or 1 for Sent, goes straight into the fragment's factory
        // method.
        return MessageListFragment.newInstance(position);
    }

    @Override
    public String getPageTitle(int position) {
        // Any other position gets an empty title.
        String title = "";
        switch (position) {
            case 0:
                title = "Inbox";
                break;
            case 1:
                title = "Sent";
                break;
        }

        return title;
    }
}
