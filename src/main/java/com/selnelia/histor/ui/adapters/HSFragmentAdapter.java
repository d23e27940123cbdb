package com.selnelia.histor.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of (platform) fragments for a ViewPager; titles are string ids, or null for none. */
public class HSFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;
    private final List<Integer> mTitles;

    public HSFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<Integer> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment f = mFragments.get(position);
        if (mTitles == null || position >= mTitles.size() || f.getActivity() == null) {
            return null;
        }
        return f.getActivity().getString(mTitles.get(position));
    }
}
