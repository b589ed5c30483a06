/*
 * Feeds a list of fragments to a ViewPager, with the first page narrowed to 90 percent of the
 * pager width so the next page shows beside it. The list is kept by reference and updated in place
 * with the fragment instances the pager actually uses.
 */
package com.calvotro.imoney.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvotro.imoney.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ConvertViewPagerAdapter extends FragmentPagerAdapter {


    List<BaseFragment> fragmentList;

    public ConvertViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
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
    public float getPageWidth(int position) {
        // A width of 0.9 leaves a tenth of the pager for the following page; every other page
        // fills the pager.
        if (position == 0) {
            return 0.9f;
        }
        return 1.0f;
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
        // The base class may return a fragment restored by the FragmentManager instead of calling
        // getItem, so that instance is written back into the list at its position.
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        fragmentList.set(position, fragment);
        return fragment;
    }

    public ConvertViewPagerAdapter setFragmentList(List<BaseFragment> fragmentList) {
        this.fragmentList = fragmentList;
        return this;
    }
}
