/*
 * Backs a ViewPager with an ordered list of tab fragments; callers append fragments, and the pager
 * reads count, pages and titles by position.
 */
package com.lorvadex.attendance.bus.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lorvadex.attendance.bus.fragments.TabStripFragment;
import com.lorvadex.utilities.Strings;

import java.util.ArrayList;
import java.util.List;

public class AttendanceFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<TabStripFragment> _fragmentList = new ArrayList<>();

    public AttendanceFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * notifyDataSetChanged makes the pager re-read getCount so the new tab shows.
     */
    public void addFragment(TabStripFragment fragment) {
        _fragmentList.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return _fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return _fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = _fragmentList.get(position).getTitle();
        // A null or blank title becomes an empty string, so the tab strip never gets null.
        return Strings.isNotNullOrWhitespace(title) ? title : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TabStripFragment fragment = (TabStripFragment) super.instantiateItem(container, position);
        // The fragment manager may return an existing fragment instead of the listed one; storing
        // it keeps the list matching what the pager shows.
        _fragmentList.set(position, fragment);
        return fragment;
    }
}
