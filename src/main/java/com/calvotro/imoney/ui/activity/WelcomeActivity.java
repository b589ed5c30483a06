package com.calvotro.imoney.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.imoney.R;
import com.calvotro.imoney.ui.fragment.Welcome1Fragment;
import com.calvotro.imoney.ui.fragment.Welcome2Fragment;
import com.calvotro.imoney.ui.fragment.Welcome3Fragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The user guide: three pages with dots. The third page picks the style and finishes the screen.
 * Started by the presentation manager on first launch (start(Context) from the Application) and
 * from Settings with ARG_START_FROM = 1 for a result.
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Set by the presentation manager before start(); invoked once when the guide finishes.
     */
    public static Function0<Unit> onUserGuideFinish;

    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;

    List<Fragment> fragmentList;
    int startFrom;

    public static void start(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // The caller is the Application, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        startFrom = getIntent().getIntExtra("ARG_START_FROM", 0);
        initViews();
    }

    private void initViews() {
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new Welcome1Fragment());
        fragmentList.add(new Welcome2Fragment());
        fragmentList.add(new Welcome3Fragment().setStartFrom(startFrom));
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            /**
             * After a restore the manager hands back its own instances; they replace the new ones
             * so the list holds the pages actually shown.
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (fragment instanceof Welcome3Fragment) {
                    ((Welcome3Fragment) fragment).setStartFrom(startFrom);
                }
                fragmentList.set(position, fragment);
                return fragment;
            }
        });
        indicator.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The style page sets its confirm button from the lock info.
                if (position == 2) {
                    ((Welcome3Fragment) fragmentList.get(2)).getLockInfo();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the locks on return, e.g. after installing a recommended app. Does nothing
        // while the page is not attached yet.
        ((Welcome3Fragment) fragmentList.get(2)).getLockInfo();
    }

    @Override
    public void finish() {
        super.finish();
        if (onUserGuideFinish != null) {
            Function0<Unit> callback = onUserGuideFinish;
            onUserGuideFinish = null;
            callback.invoke();
        }
    }
}
