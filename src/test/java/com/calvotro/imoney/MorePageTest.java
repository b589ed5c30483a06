/*
 * Tests the More page inside a MainActivity built by Robolectric, against the local rates server.
 * Each test builds the activity into the controller field, finds the hosted fragments through the
 * support fragment manager and reads their private views by reflection. Network results arrive off
 * the test thread, so waitFor polls a condition while draining the main looper before it asserts.
 * The unlock test moves the fragment's recorded pause time back by reflection to stand for time
 * spent away, instead of sleeping. After every test, tearDown takes the activity through pause,
 * stop and destroy and stops the server.
 */
package com.calvotro.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.calvotro.clover_app.HonoredView;
import com.calvotro.clover_app.UnLockCheckController;
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.fragment.ConvertFragment;
import com.calvotro.imoney.ui.fragment.ConvertWarpperFragment;
import com.calvotro.imoney.ui.fragment.MoreFragment;
import com.calvotro.imoney.ui.fragment.RatesFragment;
import com.calvotro.stubserver.RatesServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The More page as MainActivity hosts it (page 2), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MorePageTest {
    /**
     * The Application returned by TestState.setUp for the current test; used for strings,
     * preferences and the content resolver.
     */
    Application app;
    /**
     * Stays null until a test builds the activity; tearDown checks this before driving the
     * lifecycle down.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = TestState.setUp();
        // Clears sticky events left by an earlier test, so a subscriber registered by the new
        // activity cannot receive them.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        // Skipped when a test failed before building the activity.
        if (controller != null) controller.pause().stop().destroy();
        RatesServer.stop();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), and drains the main looper after each sleep
     * so callbacks posted from background threads run. The final assert fails the test if the
     * condition never held. Example: a condition that first holds on the third check returns after
     * two sleeps, about 100 ms.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    <T> T page(Class<T> type) {
        // Returns the first attached fragment of that type; get() throws NoSuchElementException
        // when none is attached, which fails the test.
        return type.cast(controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get());
    }

    /**
     * Looks the field up on the given declaring class, not on the owner's runtime class, so a
     * field declared on a superclass can be read too.
     */
    static Object field(Object owner, Class<?> declaring, String name) throws Exception {
        Field field = declaring.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void honoredDataIsFetchedPostedAndShown() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MoreFragment more = page(MoreFragment.class);
        HonoredView honoredView = (HonoredView) field(more, MoreFragment.class, "honoredView");
        ImageView banner = (ImageView) field(page(RatesFragment.class), RatesFragment.class, "imageBanner");
        // The More page's list and the rates page's banner both fill only after the honored data
        // arrives, so the test waits until both have content.
        waitFor(() -> honoredView.getChildCount() > 0 && banner.getLayoutParams().height > 0);

        // The fetched JSON is stored through the preferences helper, and the parsed model is kept
        // on the activity.
        assertNotNull(CSAppSharedPreferencesHelper.getHonoredJson(app));
        assertNotNull(controller.get().getHonoredModel());
        // innerText gathers the text of the view's descendants; it is passed as the assertion
        // message so that a failure prints what was shown.
        String shown = org.robolectric.shadows.ShadowView.innerText(honoredView);
        assertTrue(shown, shown.contains("Featured") && shown.contains("More apps"));
        // the rates page shows a banner from the same post
        assertTrue(banner.getLayoutParams().width > 0);
    }

    @Test
    public void shareOpensTheShareSheetWithImageAndText() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        page(MoreFragment.class).getView().findViewById(R.id.more_button_share).performClick();
        // A one-element array lets the lambda record the chooser, since a lambda can only capture
        // effectively final locals.
        Intent[] chooserHolder = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Drains every queued started activity on each poll and keeps the chooser if one is
            // among them.
            while ((next = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_CHOOSER.equals(next.getAction())) chooserHolder[0] = next;
            }
            return chooserHolder[0] != null;
        });

        Intent chooser = chooserHolder[0];
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(app.getString(R.string.about_content), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.calvotro.imoney.fileProvider", image.getAuthority());
        // Reading one byte shows that a non-empty file stands behind the FileProvider URI.
        try (InputStream in = app.getContentResolver().openInputStream(image)) {
            assertTrue(in.read() >= 0);
        }
    }

    /** Share from the unlock button, stay away (at least) awayMillis, come back. */
    void shareToUnlockAndComeBack(MoreFragment more, long awayMillis) throws Exception {
        more.getView().findViewById(R.id.more_button_share_now).performClick();
        controller.pause();
        // The field is declared on BaseShareUnlockFragment, so it is looked up there. Moving it
        // back by awayMillis makes the fragment measure that much more time away when it resumes.
        Field pausedAt = com.calvotro.imoney.ui.fragment.BaseShareUnlockFragment.class.getDeclaredField("pausedAtMillis");
        pausedAt.setAccessible(true);
        pausedAt.setLong(more, pausedAt.getLong(more) - awayMillis);
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unlocksOnlyAfterEightSecondsAway() throws Exception {
        // the stand-in's data as shipped: its themes lock only the pink style
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MoreFragment more = page(MoreFragment.class);
        View shareArea = more.getView().findViewById(R.id.more_share_area);
        // Waits for the honored data before the converter page is used.
        waitFor(() -> controller.get().getHonoredModel() != null);
        // Second page of the converter wrapper; row 4 is set to GAU, whose input stays invisible
        // while the app is locked.
        ConvertFragment convert = (ConvertFragment) page(ConvertWarpperFragment.class).getFragmentList().get(1);
        convert.setSelection(4, new MoneyModel("GAU"));
        View gauInput = ((android.view.ViewGroup) convert.getView().findViewById(R.id.container)).getChildAt(4).findViewById(R.id.edit_text_input);
        assertEquals(View.INVISIBLE, gauInput.getVisibility());

        // the pause and resume themselves take real time: a second of slack below 8 s, none above
        shareToUnlockAndComeBack(more, 7_000);
        // 7 s of moved-back time plus the real pause and resume delay stays under 8 s, so the app
        // stays locked and the share area stays visible.
        assertFalse(UnLockCheckController.isAppUnLocked(app));
        assertEquals(View.VISIBLE, shareArea.getVisibility());

        // 8001 ms alone already passes 8 s, whatever the real delay.
        shareToUnlockAndComeBack(more, 8_001);
        assertTrue(UnLockCheckController.isAppUnLocked(app));
        assertEquals(View.GONE, shareArea.getVisibility());
        assertEquals(app.getString(R.string.cs_unlock_success), ShadowToast.getTextOfLatestToast());
        // the locked converter row opens at once
        assertEquals(View.VISIBLE, gauInput.getVisibility());
    }
}
