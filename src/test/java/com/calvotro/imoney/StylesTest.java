/*
 * Checks the app's style choice under Robolectric with native graphics. Each test opens activities
 * through start(), which records their controllers so tearDown can destroy them newest first.
 * settle() alternates real sleeps with main-looper idling so that work from other threads and
 * posted UI updates land before the assertions. assertPagesIn reads the backgrounds of the More
 * toolbar, the rates page top and base button, the converter keyboard and a freshly opened
 * currency picker card, and compares them with colour resources. setUp clears the process-wide
 * leftovers, while the rates server runs once for the whole class.
 */
package com.calvotro.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.imoney.presenter.StyleController;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.activity.SelectMoneyActivity;
import com.calvotro.imoney.ui.activity.SelectStyleActivity;
import com.calvotro.imoney.ui.fragment.ConvertFragment;
import com.calvotro.imoney.ui.fragment.ConvertWarpperFragment;
import com.calvotro.imoney.ui.fragment.MoreFragment;
import com.calvotro.imoney.ui.fragment.RatesFragment;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.calvotro.stubserver.RatesServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 9: choosing a style restyles the open pages at once and is kept; a style locked by the
 * cross-promotion data is not applied.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StylesTest {
    /**
     * Cross-promotion data in which black and white have lock 0 and pink has lock 2 with a url and
     * a bundle_name. The locked-style test writes it into the helper's preference before any
     * activity starts, then expects the confirm label to contain the bundle_name and an opened
     * intent to carry the url.
     */
    static final String PINK_LOCKED = "{\"themes\":[{\"name\":\"black\",\"lock\":0},{\"name\":\"white\",\"lock\":0},"
            + "{\"name\":\"pink\",\"lock\":2,\"url\":\"http://apps.example/android\",\"bundle_id\":\"com.clover.daysmatter\",\"bundle_name\":\"倒数日\"}]}";
    Context context;
    /**
     * Every controller opened by start() or added by hand, in creation order, so that tearDown can
     * walk it backwards.
     */
    final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("imoney.api.url", "http://127.0.0.1:" + RatesServer.start(System.getProperty("imoney.api.url") == null ? 0
                : java.net.URI.create(System.getProperty("imoney.api.url")).getPort()) + "/");
    }

    @AfterClass
    public static void stopServer() {
        RatesServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Clears FileProvider's cached roots and resets the EventBus main-thread poster's
        // handlerActive flag. A flag left set by the previous test would stop later main-thread
        // events from being delivered.
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        // EventBus hands sticky events to each new subscriber when it registers, so one left by an
        // earlier test would reach this test's pages.
        EventBus.getDefault().removeAllStickyEvents();
        // the controller is process-wide: start each test as a fresh process does
        StyleController.getInstance(context).setStyleSetter(null);
    }

    @After
    public void tearDown() {
        // Newest first, so activities opened over MainActivity, such as the picker or the style
        // screen, are torn down before it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
    }

    <T extends Activity> T start(Class<T> type) throws InterruptedException {
        // setup() drives the activity through create, start and resume until it is visible. The
        // controller is kept for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    static void settle() throws InterruptedException {
        // Ten rounds of a 50 ms real sleep and 100 ms of looper time, about 0.5 s of wall time and
        // 1 s of main-looper time in all. The sleep lets other threads finish and post their
        // results, and the idle then runs what they posted along with any messages delayed up to
        // that point.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static <T> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments attached directly to the activity's manager are searched, so nested
            // fragments such as the converter page are reached through their wrapper instead.
            if (type.isInstance(f)) return type.cast(f);
        }
        // Fails the test, naming the class, when no fragment of that type is attached.
        throw new AssertionError(type.getSimpleName());
    }

    int colour(int id) {
        return context.getResources().getColor(id);
    }

    static int background(View view) {
        // Expects a plain ColorDrawable background; any other drawable fails the test with a
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static View keyboard(MainActivity main) {
        // Item 1 of the wrapper's fragment list is taken to be the converter page.
        ConvertFragment convert = (ConvertFragment) fragment(main, ConvertWarpperFragment.class).getFragmentList().get(1);
        // Looked up afresh on every call because restyling replaces the keyboard view; the first
        // test checks this with assertNotSame.
        return ((ViewGroup) convert.getView().findViewById(R.id.keyboard_warpper)).getChildAt(0);
    }

    /** Toolbar of More, top and base button of the rates page, converter keyboard, picker card. */
    void assertPagesIn(MainActivity main, int toolbar, int ratesTop, int baseButton, int keyboard, int card) throws Exception {
        assertEquals(colour(toolbar), background(fragment(main, MoreFragment.class).getView().findViewById(R.id.more_toolbar)));
        View rates = fragment(main, RatesFragment.class).getView();
        assertEquals(colour(ratesTop), background(rates.findViewById(R.id.rates_top_area)));
        // its rounded shape is also filled for the converter's buttons, in another colour
        assertEquals(colour(baseButton), ((GradientDrawable) rates.findViewById(R.id.rates_button_base).getBackground()).getColor().getDefaultColor());
        assertEquals(colour(keyboard), background(keyboard(main)));
        // A new picker is opened on each call, so its card shows the style that is current when it
        // is created; its controller is destroyed at teardown like the others.
        SelectMoneyActivity picker = start(SelectMoneyActivity.class);
        assertEquals(colour(card), ((CardView) picker.findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void choosingAStyleRestylesTheOpenPagesAndIsKept() throws Exception {
        // the app that unlocks pink is installed
        PackageInfo daysMatter = new PackageInfo();
        daysMatter.packageName = "com.clover.daysmatter";
        // Only packageName is set on the PackageInfo; its presence in the shadow package manager
        // is what lets pink be applied in this test, unlike in the locked-style test.
        shadowOf(context.getPackageManager()).installPackage(daysMatter);
        MainActivity main = start(MainActivity.class);
        // In the default style the base button shares the toolbar colour, while pink uses its own
        // button fill colour.
        assertPagesIn(main, R.color.gray_toolbar, R.color.gray_bg_rates_top, R.color.gray_toolbar, R.color.gray_bg_keyboard, R.color.gray_bg_card);
        View grayKeyboard = keyboard(main);

        // pink on the More page slides
        fragment(main, MoreFragment.class).getView().findViewById(R.id.slide_block_3).performClick();
        settle();
        // Slide block 3 on More is stored as style type 2; type 0 is the gray default that the
        // locked test expects to remain.
        assertEquals(2, SharedPreferencesHelper.getStyleType(context));
        assertPagesIn(main, R.color.pink_toolbar, R.color.pink_bg_rates_top, R.color.pink_button_base_fill, R.color.pink_bg_keyboard, R.color.pink_bg_card);
        // Restyling has swapped in a new keyboard view rather than recolouring the old one.
        assertNotSame(grayKeyboard, keyboard(main));

        // white in Settings → Style
        SelectStyleActivity select = start(SelectStyleActivity.class);
        // Picking a slide alone does nothing; confirm applies the choice.
        select.findViewById(R.id.slide_2).performClick();
        select.findViewById(R.id.confirm).performClick();
        settle();
        // The style screen finishes with RESULT_OK, and MainActivity, still open underneath, is
        // already restyled without being recreated.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertPagesIn(main, R.color.white_toolbar_bg, R.color.white_rates_top_bg, R.color.white_toolbar_bg, R.color.white_keyboard_bg, R.color.white_select_card_bg);

        // a new process starts in the stored style
        StyleController.getInstance(context).setStyleSetter(null);
        // A MainActivity started after the setter is cleared can only take white from the stored
        // style type.
        assertPagesIn(start(MainActivity.class), R.color.white_toolbar_bg, R.color.white_rates_top_bg, R.color.white_toolbar_bg, R.color.white_keyboard_bg, R.color.white_select_card_bg);
    }

    @Test
    public void styleScreenKeepsOneFormAfterRotation() throws Exception {
        ActivityController<SelectStyleActivity> select = Robolectric.buildActivity(SelectStyleActivity.class).setup();
        controllers.add(select);
        // recreate() stands in for a rotation; a screen that added its fragment again on restore
        // would hold two.
        select.recreate();
        settle();
        assertEquals(1, select.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aStyleLockedByCachedDataIsNotApplied() throws Exception {
        // commit() writes synchronously, so the cached data is in place before the style screen
        // reads it.
        context.getSharedPreferences(CSAppSharedPreferencesHelper.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(CSAppSharedPreferencesHelper.KEY_HONORED_JSON, PINK_LOCKED).commit();
        SelectStyleActivity select = start(SelectStyleActivity.class);
        assertEquals(View.VISIBLE, select.findViewById(R.id.lock_slide_clover).getVisibility());
        select.findViewById(R.id.slide_3).performClick();
        TextView confirm = select.findViewById(R.id.confirm);
        // For a locked style the confirm button names the other app, taken from bundle_name.
        assertTrue(confirm.getText().toString().contains("倒数日"));
        confirm.performClick();
        settle();
        // The style screen stays open and nothing is stored, so the style type is still the
        // default 0.
        assertFalse(select.isFinishing());
        assertEquals(0, SharedPreferencesHelper.getStyleType(context));
        // the other app is offered instead
        boolean offered = false;
        // Drains every intent the style screen started; the offer counts if any of them opens the
        // url from the cached data.
        for (Intent i; (i = shadowOf(select).getNextStartedActivity()) != null; ) {
            offered |= "http://apps.example/android".equals(i.getDataString());
        }
        assertTrue(offered);

        MainActivity main = start(MainActivity.class);
        View more = fragment(main, MoreFragment.class).getView();
        // MainActivity reads the same cached data, so pink's slide on More shows a lock.
        assertEquals(View.VISIBLE, more.findViewById(R.id.more_image_lock_3).getVisibility());
        more.findViewById(R.id.slide_block_3).performClick();
        settle();
        // The locked slide opens a dialog instead of applying pink, and the toolbar stays gray.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, SharedPreferencesHelper.getStyleType(context));
        assertEquals(colour(R.color.gray_toolbar), background(more.findViewById(R.id.more_toolbar)));
    }
}
