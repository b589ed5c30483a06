/*
 * Two small subclasses fill in the hooks of CSBaseUserGuideActivity: ThreePageGuide gives three
 * picture items and a bottom-button label per position, and OwnViewGuide gives six TextViews of
 * its own. Each test builds the activity with Robolectric and moves the ViewPager2 with
 * setCurrentItem without smooth scrolling. It then idles the main looper so posted work from the
 * page change runs before the dots, the button text or a reused page holder are read.
 */
package com.calvotro.clover_app.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.models.CSUserGuideItem;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide base pages through its items: one page and one dot per item, and the bottom button
 * follows the page shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSBaseUserGuideActivityTest {

    /** The smallest guide a caller writes: three picture pages and a button that says where it is. */
    public static class ThreePageGuide extends CSBaseUserGuideActivity {
        @Override
        protected int getItemBackgroundRes() {
            return R.color.cs_screen_bg;
        }

        @Override
        protected void updateBottomButton(int position, TextView button) {
            // Positions are zero-based, so 0 and 1 give "Page 1" and "Page 2" and the last of
            // three gives "Start", the labels the paging test reads back.
            button.setText(position == 2 ? "Start" : "Page " + (position + 1));
        }

        @Override
        protected void initBottomButton(TextView button) {
            button.setTextColor(Color.WHITE);
        }

        @Override
        protected List<CSUserGuideItem> getGuideItems() {
            List<CSUserGuideItem> items = new ArrayList<>();
            // The drawables are only page content; nothing below checks which picture a page
            // shows, only how many pages there are.
            items.add(new CSUserGuideItem(R.drawable.cs_guide_dot_on));
            items.add(new CSUserGuideItem(R.drawable.cs_guide_dot_off));
            items.add(new CSUserGuideItem(R.drawable.cs_bg_card));
            return items;
        }

        @Override
        protected String getToolbarTitle() {
            return "Welcome";
        }
    }

    /** Six pages of the caller's own views, more than the pager keeps, so page holders are reused. */
    public static class OwnViewGuide extends ThreePageGuide {
        @Override
        protected List<CSUserGuideItem> getGuideItems() {
            List<CSUserGuideItem> items = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                // Each page carries its own index in its text, which the reuse test reads back to
                // tell which item a holder is showing.
                TextView page = new TextView(this);
                page.setText("Page " + i);
                items.add(new CSUserGuideItem(page));
            }
            return items;
        }
    }

    @Test
    public void reusedPageShowsOnlyItsOwnView() {
        OwnViewGuide activity = Robolectric.buildActivity(OwnViewGuide.class).setup().visible().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // Stepping through pages 1 to 5 with an idle after each binds every page in turn, so by
        // page 5 holders that showed earlier views have been reused.
        for (int i = 1; i < 6; i++) {
            pager.setCurrentItem(i, false);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // ViewPager2 keeps its pages in a RecyclerView as its first child, which lets the holder
        // for adapter position 5 be looked up directly.
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        FrameLayout page = list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.view_custom);
        // Exactly one child in view_custom means the holder's earlier view was removed before page
        // 5's view went in; two would mean a reused holder kept a stale page.
        assertEquals(1, page.getChildCount());
        assertEquals("Page 5", ((TextView) page.getChildAt(0)).getText().toString());
    }

    @Test
    public void pagesThroughItems() {
        ThreePageGuide activity = Robolectric.buildActivity(ThreePageGuide.class).setup().visible().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        TabLayout dots = activity.findViewById(R.id.tab_layout);
        TextView button = activity.findViewById(R.id.button_bottom);

        // Adapter item count, tab count and current page must all agree with the three guide items
        // before any paging.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(3, dots.getTabCount());
        assertEquals(0, pager.getCurrentItem());
        // Position 0 is shown at start, so updateBottomButton has already run once and set "Page
        // 1".
        assertEquals("Page 1", button.getText().toString());

        pager.setCurrentItem(1, false);
        // Idling runs any work posted by the page change before the selected dot and the button
        // text are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Page 2", button.getText().toString());
        assertEquals(1, dots.getSelectedTabPosition());

        pager.setCurrentItem(2, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start", button.getText().toString());
        assertEquals(2, dots.getSelectedTabPosition());
    }
}
