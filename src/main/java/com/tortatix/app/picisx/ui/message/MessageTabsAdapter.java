/*
 * Serves a fixed list of fragments to a pager: the page count is the list size, and each position
 * returns the fragment at that index of the caller's list.
 */
package com.tortatix.app.picisx.ui.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MessageTabsAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public MessageTabsAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
