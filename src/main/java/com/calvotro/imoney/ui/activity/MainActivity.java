package com.calvotro.imoney.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.calvotro.clover_app.models.HonoredModel;
import com.calvotro.clover_app.models.MessageHonored;
import com.calvotro.imoney.R;
import com.calvotro.imoney.models.MessageStyleChange;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.net.NetController;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.ui.adapter.MainViewPagerAdapter;
import com.calvotro.imoney.ui.application.AppApplication;
import com.calvotro.imoney.ui.fragment.BaseFragment;
import com.calvotro.imoney.ui.fragment.ConvertFragment;
import com.calvotro.imoney.ui.fragment.ConvertWarpperFragment;
import com.calvotro.imoney.ui.fragment.MoreFragment;
import com.calvotro.imoney.ui.fragment.RatesFragment;
import com.calvotro.imoney.ui.views.NoScrollViewPager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The three pages: converter (0), rates (1) and more (2).
 */
public class MainActivity extends BaseActivity {
    NoScrollViewPager viewPager;
    ImageView imageBackground;
    MainViewPagerAdapter pagerAdapter;
    ConvertWarpperFragment convertWarpperFragment;
    RatesFragment ratesFragment;
    MoreFragment moreFragment;
    HonoredModel honoredModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // the root screen: titled with the app's name, no up arrow
        setToolbarTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        styleController.setToolBarStyle(toolbar, 0);
        viewPager = findViewById(R.id.main_view_pager);
        imageBackground = findViewById(R.id.main_background);
        styleController.setViewBackground(imageBackground, 0);

        convertWarpperFragment = new ConvertWarpperFragment();
        ratesFragment = new RatesFragment();
        moreFragment = new MoreFragment();
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(convertWarpperFragment);
        fragments.add(ratesFragment);
        fragments.add(moreFragment);
        pagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        NetController.getInstance(this).requestRatesData();
        Presenter.requestHonoredInfos(this);
    }

    public NoScrollViewPager getViewPager() {
        return viewPager;
    }

    public HonoredModel getHonoredModel() {
        return honoredModel;
    }

    public void clearBadge() {
        ((AppApplication) getApplication()).setShowBadge(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageHonored(MessageHonored message) {
        honoredModel = message.getHonoredModel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageStyleChange(MessageStyleChange styleChange) {
        styleController.setViewBackground(imageBackground, 0);
        styleController.setToolBarStyle(toolbar, 0);
    }

    private ConvertFragment getConvertFragment() {
        List<BaseFragment> fragments = ((ConvertWarpperFragment) pagerAdapter.getFragmentList().get(0)).getFragmentList();
        return fragments == null ? null : (ConvertFragment) fragments.get(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1 && data != null) {
            // new base currency of the rates page
            ((RatesFragment) pagerAdapter.getFragmentList().get(1)).setBaseModel((MoneyModel) data.getSerializableExtra("ARG_MONEY"));
        } else if (requestCode == 2 && data != null) {
            // new currency of a converter row
            ConvertFragment convertFragment = getConvertFragment();
            if (convertFragment != null) {
                convertFragment.setSelection(data.getIntExtra("ARG_CONVERT_INDEX", 0), (MoneyModel) data.getSerializableExtra("ARG_MONEY"));
            }
        } else if (requestCode == 3) {
            // settings changed the style or ran the guide
            Presenter.postStyleChangeMessage();
        }
    }

    @Override
    public void onBackPressed() {
        ConvertFragment convertFragment = getConvertFragment();
        if (viewPager.getCurrentItem() == 0 && convertFragment != null && convertFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
