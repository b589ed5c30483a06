/*
 * Checks that CSBannerNotification attaches a tagged banner straight to the activity's decor view
 * and removes it after its delay. It also checks that an earlier, hand-closed banner whose time
 * runs out does not take down a newer banner of another category. Finally, a window banner from
 * showBannerPopup that is closed by hand must stay closed. Timing uses Robolectric's paused main
 * looper, advanced to points measured from the moment of showing.
 */
package com.calvotro.clover_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.clover_app.helpers.CSBannerPopupControllerKt;
import com.calvotro.clover_app.helpers.DIRECTION;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * A banner notification shows over the activity and goes away by itself after its delay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSBannerNotificationTest {

    /**
     * Looks only at the decor view's direct children for the tag "CSBannerNotification" and
     * returns null when no banner is attached.
     */
    private static View banner(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if ("CSBannerNotification".equals(child.getTag())) {
                return child;
            }
        }
        return null;
    }

    private static void idleUntil(long uptime) {
        // Advances the looper by the gap between the target and the current uptime, so each target
        // is absolute from shownAt and earlier idling is not counted twice. For example, after
        // reaching shownAt + 2800, a call with shownAt + 4000 idles 1200 ms.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    @Test
    public void showsAndAutoDismisses() {
        // visible() attaches the decor view to a window, which the banner lookups and the
        // attach-state checks depend on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        long shownAt = SystemClock.uptimeMillis();
        // The 3000 ms delay is what the 2800 and 4000 checks below bracket.
        CSBannerNotification.show(activity, "CATEGORY_DEFAULT", false, false,
                R.layout.cs_include_banner_notification, null, "Rates updated", "3 currencies",
                3000L, Gravity.TOP, true, activity.getString(R.string.cs_check), null, true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        View shown = banner(activity);
        assertNotNull(shown);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("Rates updated", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("3 currencies", ((TextView) shown.findViewById(R.id.subtitle)).getText().toString());

        // Still there shortly before the 3 s delay runs out.
        idleUntil(shownAt + 2800);
        assertNotNull(banner(activity));

        // Slid out and removed once the delay has passed.
        idleUntil(shownAt + 4000);
        assertNull(banner(activity));
    }

    /**
     * Shows a banner whose title is its category, with no subtitle and the given delay.
     */
    private static void show(Activity activity, String category, long delay) {
        CSBannerNotification.show(activity, category, false, false, R.layout.cs_include_banner_notification,
                null, category, null, delay, Gravity.TOP, false, null, null, true);
    }

    @Test
    public void bannerOfAnotherCategoryShowsOnceTheShownOneIsGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        long shownAt = SystemClock.uptimeMillis();
        show(activity, "early", 3000L);
        idleUntil(shownAt + 1000);
        // Closes the "early" banner by hand one second in, well before its 3 s delay ends.
        banner(activity).findViewById(R.id.button_close).performClick();
        show(activity, "kept", 0L);
        // An array, so the anonymous listener can count without assigning a local variable.
        int[] takenDown = {0};
        banner(activity).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {
            }

            @Override public void onViewDetachedFromWindow(View v) {
                takenDown[0]++;
            }
        });
        // the closed banner's time runs out: the shown one stays put
        idleUntil(shownAt + 4000);
        // Nothing detached the "kept" banner when the early banner's timer ran out at 3 s.
        assertEquals(0, takenDown[0]);

        CSBannerNotification.dismissAll(activity);
        show(activity, "after", 0L);
        // There is no idling before banner() is read, so after dismissAll the new banner is
        // attached at once.
        assertEquals("after", ((TextView) banner(activity).findViewById(R.id.title)).getText().toString());
        CSBannerNotification.dismissAll(activity);
    }

    @Test
    public void windowBannerClosedByHandStaysClosedWhenItsTimeEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        long shownAt = SystemClock.uptimeMillis();
        TextView banner = new TextView(activity);
        banner.setId(R.id.button_close);
        // The banner's own id is passed as the close id, so clicking the banner closes it; its
        // delay is 3000 ms.
        CSBannerPopupControllerKt.showBannerPopup(activity.getWindow(), banner, R.id.button_close, DIRECTION.TOP, 0, 3000L, null);
        idleUntil(shownAt + 1000);
        assertTrue(banner.isAttachedToWindow());

        banner.performClick();
        idleUntil(shownAt + 2000);
        assertFalse(banner.isAttachedToWindow());
        // Past the 3 s delay, the closed banner has not been re-attached.
        idleUntil(shownAt + 5000);
        assertFalse(banner.isAttachedToWindow());
    }
}
