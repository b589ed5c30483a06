/*
 * Shows a swipeable user guide where a subclass supplies the pages, their shared background, the
 * toolbar title and how the bottom button looks on each page. initViews fills a ViewPager2 through
 * the shared adapter, applies a scaling page animation, links a TabLayout to the pages, and on
 * every page change hands the new position to updateBottomButton. The toolbar's navigation icon
 * closes the screen.
 */
package com.calvotro.clover_app.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.adapter.CSCommonRVAdapter;
import com.calvotro.clover_app.helpers.CSActivityExtsKt;
import com.calvotro.clover_app.models.CSUserGuideItem;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public abstract class CSBaseUserGuideActivity extends AppCompatActivity {

    private void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.view_pager);
        bottomButton = findViewById(R.id.button_bottom);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(getToolbarTitle());

        adapter = new CSCommonRVAdapter(new CSUserGuideItem.CSUserGuideRVFactory(this));
        List<CSUserGuideItem> items = getGuideItems();
        // Every item gets the same background before the list reaches the adapter, so pages are
        // bound with it from the start.
        for(CSUserGuideItem item : items){
            item.setBackgroundRes(getItemBackgroundRes());
        }
        adapter.setDataList(items);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.setAdapter(adapter);
        ScaleInTransformer transformer = new ScaleInTransformer();
        viewPager.setPageTransformer(transformer);

        // initBottomButton runs once, then the button is set for page 0 directly, because the page
        // callback is only registered further down.
        initBottomButton(bottomButton);
        updateBottomButton(0, bottomButton);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateBottomButton(position, bottomButton);
            }
        });

        // The tab configurator is empty, so tabs carry no text or icon; the mediator still creates
        // one tab per page and keeps the selected tab in step with swipes.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {

        }).attach();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CSActivityExtsKt.fixApi26OrientationIssue(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_activity_user_guide);

        initViews();
    }

    ViewPager2 viewPager;
    protected CSCommonRVAdapter adapter;
    protected abstract int getItemBackgroundRes();
    protected abstract void updateBottomButton(int position, TextView button);
    protected abstract void initBottomButton(TextView button);

    TextView bottomButton;

    protected abstract List<CSUserGuideItem> getGuideItems();
    protected abstract String getToolbarTitle();

    /**
     * Shrinks neighbouring pages toward minScale while the centred page stays full size. position
     * is the page's offset from the current page in page widths: 0 is centred, -1 one page to the
     * left, 1 one page to the right.
     */
    public static class ScaleInTransformer implements ViewPager2.PageTransformer {
        private float minScale = 0.8f;

        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();
            page.setPivotX(pageWidth / 2);
            page.setPivotY(pageHeight / 2);
            Log.d("ScaleInTransformer", "page is \uff1a" + page + " \uff0cposition is : " + position);
            // Pages more than one width away sit at minScale, 0.8.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setScaleX(minScale);
                page.setScaleY(minScale);
                page.setPivotY(pageHeight / 2);
            } else if (position <= 1) { // [-1,1]
                // Left side: no shrinking until the page is more than half off; from -0.5 to -1
                // the scale falls linearly from 1 to 0.9. Example: -0.75 gives 0.8 + 0.75 * 0.2 =
                // 0.95. The pivot moves to the right edge so the page shrinks toward the centre.
                if (position < 0) {
                    float scaleFactor = 1;
                    if (position < -0.5) {
                        scaleFactor = minScale + (1.5f + position) * (1 - minScale);
                    }
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                    page.setPivotX(pageWidth);
                } else {
                    float scaleFactor = 1;
                    // Right side mirrors it: past 0.5 the scale drops to 0.9 at 1; for example
                    // 0.75 gives 0.8 + 0.75 * 0.2 = 0.95.
                    if (position > 0.5) {
                        scaleFactor = minScale + (1.5f - position) * (1 - minScale);
                    }
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                    // The pivot slides from the centre at 0 to the left edge at 1; at 0.75 it is
                    // width * 0.25 * 0.5, an eighth of the width.
                    page.setPivotX(pageWidth * ((1 - position) * 0.5f));
                }
            } else {
                // Pages beyond one width to the right shrink about their left edge.
                page.setPivotX(0);
                page.setScaleX(minScale);
                page.setScaleY(minScale);
            }
        }
    }
}
