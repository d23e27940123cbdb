package com.selnelia.histor.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

import com.selnelia.histor.filesmodel.HSApplication;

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
        if (mTitles == null || position >= mTitles.size()) {
            return null;
        }
        // read before the page's fragment is attached (TabLayout takes its tabs' words then)
        return HSApplication.getContext().getString(mTitles.get(position));
    }
}
