/*
 * Hosts a two-page inner pager inside the activity's main pager: SelectFragment at page 0 and
 * ConvertFragment at page 1. A touch on page 1 records which of five rows was hit. A currency then
 * picked on page 0 replaces that slot of the saved list, which is persisted before the pager
 * returns to page 1, and settling back on page 1 clears the row. The root view is built once and
 * reused, pager setup runs from an idle handler, and style-change events repaint the background.
 */
package com.calvotro.imoney.ui.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.clover_common.ViewHelper;
import com.calvotro.imoney.R;
import com.calvotro.imoney.models.MessageStyleChange;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.adapter.ConvertViewPagerAdapter;
import com.calvotro.imoney.ui.views.NoScrollViewPager;
import com.calvotro.imoney.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConvertWarpperFragment extends BaseFragment {

    List<BaseFragment> fragments;
    /**
     * Touched row on page 1, normally 0 to 4, or -1 when none; shared by the touch, page-change
     * and pick listeners.
     */
    int selectedIndex = -1;

    int currentPage;
    /**
     * Set when a row is picked and kept until page 1 settles again, so later touches do not move
     * the selection.
     */
    boolean selectionMade = false;
    List<MoneyModel> savedMoneyList;

    int screenHeight;
    /**
     * Height in px of one of the five rows, measured in the posted task; 0 until then.
     */
    int itemHeight;

    @BindView(R.id.view_pager)
    NoScrollViewPager mViewPager;
    ConvertViewPagerAdapter pagerAdapter;

    NoScrollViewPager mainViewPager;
    ViewGroup rootView;

    private void setupPager(LayoutInflater inflater, ViewGroup container, View rootView) {
        // The host activity must be a MainActivity, or this cast throws.
        mainViewPager = ((MainActivity) getActivity()).getViewPager();
        fragments = new ArrayList<>();
        SelectFragment selectFragment = new SelectFragment();
        final ConvertFragment convertFragment = new ConvertFragment();

        selectFragment.setOnMoneySelectedListener(new SelectFragment.OnMoneySelectedListener() {
            @Override
            public void onMoneySelected(MoneyModel moneyModel) {
                // The list is persisted and handed back even when no row is selected, in which
                // case it is unchanged.
                if (moneyModel != null) {
                    savedMoneyList = convertFragment.getSavedMoney();
                    if (savedMoneyList != null && selectedIndex != -1 && savedMoneyList.size() > 0) {
                        savedMoneyList.set(selectedIndex, moneyModel);
                    }

                    SharedPreferencesHelper.setMainMoneyList(getContext(), savedMoneyList);
                    convertFragment.setSavedMoney(savedMoneyList);
                    if (selectedIndex != -1) {
                        convertFragment.setSelection(selectedIndex, moneyModel);
                    }
                    mViewPager.setCurrentItem(1);
                }
            }
        });

        convertFragment.setParentViewPager(mViewPager);
        convertFragment.setWarpperParentViewPager(mainViewPager);

        // List order gives page 0 to SelectFragment and page 1 to ConvertFragment.
        fragments.add(selectFragment);
        fragments.add(convertFragment);
        pagerAdapter = new ConvertViewPagerAdapter(getChildFragmentManager(), fragments);
        // the pager passes the focus to the first row of its page while it is set up
        int storedIndex = SharedPreferencesHelper.getSelectedMoneyIndex(getContext());
        mViewPager.setAdapter(pagerAdapter);
        // The page listener is added later, in the posted task, so this first selection does not
        // reach it.
        mViewPager.setCurrentItem(1);

        currentPage = 1;
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // measure only while attached to a context
                if (getContext() != null) {
                    screenHeight = ViewHelper.getScreenHeight(getContext());
                    // Five rows share 70% of the screen minus 56 dp and 24 dp: a 2000 px screen
                    // with those at 168 and 72 px gives (1400 - 168 - 72) / 5 = 232 px per row.
                    itemHeight = (int) ((screenHeight * 0.7f - ViewHelper.dp2px(56) - ViewHelper.dp2px(24)) / 5);
                }


                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        switch (position) {
                            case 0:
                                // While page 0 is partly in view, SelectFragment is given the
                                // symbol of the selected row.
                                if (selectedIndex != -1) {
                                    savedMoneyList = convertFragment.getSavedMoney();
                                    if (savedMoneyList != null && savedMoneyList.size() > 0)
                                        selectFragment.setCurrentSymble(savedMoneyList.get(selectedIndex).getSymbol());
                                }
                                break;
                            case 1:
                                // Fully settled on page 1: the selection ends and the next touch
                                // can pick a row again.
                                if (positionOffsetPixels == 0 && positionOffset == 0) {
                                    selectedIndex = -1;
                                    selectionMade = false;
                                    convertFragment.resetfocus();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {

                        currentPage = position;
                        // Page 0 sets setNoScroll(true) on the main pager, clears the search and
                        // hides the keyboard; page 1 sets setNoScroll(false) and clears the
                        // current symbol.
                        switch (position) {
                            case 0:
                                mainViewPager.setNoScroll(true);
                                selectFragment.clearSearch();
                                convertFragment.hideKeyboard();
                                break;
                            case 1:
                                mainViewPager.setNoScroll(false);
                                selectFragment.setCurrentSymble(null);
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent evt) {

                switch (evt.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (selectionMade) {
                            return false;
                        }
                        if (currentPage == 1) {
                            float y = evt.getY();

                            // Row from the touch height: y = 500 with 232 px rows gives 500 / 232
                            // = 2.15, so row 2.
                            selectedIndex = (int) (y / itemHeight);
                            selectionMade = true;

                            // A touch below the fifth row, such as y = 1200 giving 5, falls back
                            // to the stored row index.
                            if (selectedIndex >= 5 || selectedIndex < 0) {
                                selectedIndex = SharedPreferencesHelper.getSelectedMoneyIndex(getContext());
                            }
                            // The arrow points at the row's middle: row 2 gives 2 * 232 + 116 =
                            // 580.
                            selectFragment.setArrowPoint(new Point(0, (int) (selectedIndex * itemHeight + itemHeight * 0.5)));

                        }

                        break;
                }
                // Always false, so the pager still gets the event and can swipe.
                return false;
            }
        });

        // The first five ids line up with row indexes 0 to 4, so the selected row's view stays in
        // place while the others slide.
        final int[] pageIds = new int[]{
                R.id.text_flag_1,
                R.id.text_flag_2,
                R.id.text_flag_3,
                R.id.text_flag_4,
                R.id.text_flag_5,
                R.id.selecter_warpper,
                R.id.keyboard_warpper};

        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View page, float position) {
                int pageWidth = page.getWidth();
                float translationFactor = pageWidth * 0.3f;

                // From 0.1 on, views shift by 30% of the page width per unit past 0.1: width 1000
                // at position 0.6 gives 300 * 0.5 = 150 px; below 0.1 they return to 0.
                if (position >= 0.1f) {
                    for (int i = 0; i < pageIds.length; i++) {
                        if (selectedIndex == i) continue;
                        View sub = page.findViewById(pageIds[i]);
                        if (sub == null) continue;
                        sub.setTranslationX(translationFactor * (position - 0.1f));
                    }
                } else {
                    for (int i = 0; i < pageIds.length; i++) {
                        if (selectedIndex == i) continue;
                        View sub = page.findViewById(pageIds[i]);
                        if (sub == null) continue;
                        sub.setTranslationX(0);
                    }
                }
            }
        });

        // Before any touch, ConvertFragment starts with focus on the stored row.
        convertFragment.selectedIndex = storedIndex;
        convertFragment.resetfocus();

        // set the background / theme
        styleController.setViewBackground(rootView, 5);
    }

    private boolean initPagerLater(LayoutInflater inflater, ViewGroup container) {
        setupPager(inflater, container, rootView);
        // Returning false removes the idle handler, so setup runs once per root view.
        return false; // this determines if it runs again
    }

    public List<BaseFragment> getFragmentList() {
        return this.fragments;
    }

    public NoScrollViewPager getViewPager() {
        return this.mViewPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not just the view's, and unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The pager itself is set up later, once the main thread is idle.

        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(2131492955, container, false);
            ButterKnife.bind(this, rootView);
            // Once per root view: a kept root view keeps its pager, pages and listeners.
            Looper.myQueue().addIdleHandler(() -> initPagerLater(inflater, container));
        } else {
            // view is already defined so just use that
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // A view can have only one parent, so the kept root is detached from its old
                // container before it is returned again.
                parent.removeView(rootView);
            }
            ButterKnife.bind(this, rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStyleChange(MessageStyleChange dataIntent) {
        // Delivered on the main thread, so the background is repainted directly, with the same
        // style argument as at setup.
        styleController.setViewBackground(rootView, 5);
    }
}
