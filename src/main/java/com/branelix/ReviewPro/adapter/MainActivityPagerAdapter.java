/*
 * Serves a fixed list of fragments to a ViewPager by index. getItemPosition returns POSITION_NONE
 * for every page, so each notifyDataSetChanged call makes the pager drop all pages and instantiate
 * them again.
 */
package com.branelix.ReviewPro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MainActivityPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles = new ArrayList<String >();
    /**
     * The list is stored as given, and its size sets the page count.
     */
    public MainActivityPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        return super.instantiateItem(container, position);
    }
    @Override
    public int getItemPosition(Object   object)   {
        return   POSITION_NONE;
    }

}
