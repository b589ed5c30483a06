/*
 * Feeds a list of fragments to a ViewPager, one full-width page per entry, and keeps that list in
 * step with the fragment instances the pager really shows. getCount needs the list to be non-null.
 */
package com.calvotro.imoney.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvotro.imoney.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MainViewPagerAdapter extends FragmentPagerAdapter {


    List<BaseFragment> fragmentList;

    public MainViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    public List<BaseFragment> getFragmentList() {
        return fragmentList;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The base class may return a fragment restored by the FragmentManager without calling
        // getItem, so that instance replaces the list entry at position, which must already exist.
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        fragmentList.set(position, fragment);
        return fragment;
    }

    public MainViewPagerAdapter setFragmentList(List<BaseFragment> fragmentList) {
        this.fragmentList = fragmentList;
        return this;
    }
}
