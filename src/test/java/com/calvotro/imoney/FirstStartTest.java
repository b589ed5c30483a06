package com.calvotro.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvotro.clover_app.helpers.presentation.CSPresentationManager;
import com.calvotro.imoney.net.NetController;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.activity.WebViewActivity;
import com.calvotro.imoney.ui.activity.WelcomeActivity;
import com.calvotro.imoney.ui.application.AppApplication;
import com.calvotro.stubserver.RatesServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

/**
 * The first start through the real AppApplication: its presentation manager watches MainActivity
 * come up and shows the privacy prompt (Chinese only), then the user guide, once per install;
 * from the second launch, the pop-up the stand-in server serves.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = RatesServer.start(System.getProperty("imoney.api.url") == null ? 0
                : java.net.URI.create(System.getProperty("imoney.api.url")).getPort());
        System.setProperty("imoney.api.url", "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        RatesServer.stop();
    }

    private AppApplication app() {
        return (AppApplication) RuntimeEnvironment.getApplication();
    }

    private ActivityController<MainActivity> launch() {
        // NetController keeps the context it was first made with
        NetController.getInstance(app()).setContext(app());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The next activity started by the app of the given class. */
    private Intent nextStarted(Class<? extends Activity> activity) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Goes through the guide's three pages and confirms the style; the guide finishes. */
    private void runGuide(Intent guide, ActivityController<MainActivity> main) {
        assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The first page loops its animations for good: frames run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        main.pause();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup();
        main.stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WelcomeActivity activity = welcome.get();
        ImageView dot = activity.findViewById(R.id.page1_image_dot_2);
        assertEquals(3, activity.getViewPager().getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.indicator));
        activity.findViewById(R.id.page1_image_close).performClick();
        assertEquals(1, activity.getViewPager().getCurrentItem());
        activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.page1_image_close).performClick();
        assertEquals(2, activity.getViewPager().getCurrentItem());
        activity.findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(WelcomeActivity.onUserGuideFinish);

        // Back on the main screen; nothing else follows.
        welcome.pause();
        main.restart().start().resume();
        welcome.stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(CSPresentationManager.Companion.isShowingPresentation());
        // the first page's animations end with the guide
        String frame = dot.getScaleX() + " " + dot.getImageAlpha() + " " + dot.getVisibility();
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(frame, dot.getScaleX() + " " + dot.getImageAlpha() + " " + dot.getVisibility());
        }
        assertNull(nextStarted(WelcomeActivity.class));
    }

    /** A later start of the process: the Application is set up again and the main screen comes up. */
    private ActivityController<MainActivity> restart(ActivityController<MainActivity> main) {
        main.pause().stop().destroy();
        app().onCreate();
        return launch();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void firstStartInChinesePrivacyThenGuideThenMainAndNeitherOnTheNextStart() {
        ActivityController<MainActivity> main = launch();
        PopupWindow privacy = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(privacy);
        assertTrue(privacy.isShowing());
        assertNull(nextStarted(WelcomeActivity.class));

        // The back key leaves it shown.
        View window = privacy.getContentView().getRootView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(privacy.isShowing());

        // The agreement link opens the app's web page screen.
        privacy.getContentView().findViewById(R.id.text_privacy_user_agent).performClick();
        assertNotNull(nextStarted(WebViewActivity.class));

        privacy.getContentView().findViewById(R.id.button_privacy_confirm).performClick();
        assertFalse(privacy.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        runGuide(nextStarted(WelcomeActivity.class), main);

        main = restart(main);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(nextStarted(WelcomeActivity.class));
        // no privacy prompt again: the window shown is the served pop-up, and its button closes it
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.view_close).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void firstStartElsewhereShowsTheGuideOnlyAndOnlyOnce() {
        ActivityController<MainActivity> main = launch();
        assertNull(shadowOf(app()).getLatestPopupWindow());
        runGuide(nextStarted(WelcomeActivity.class), main);

        main = restart(main);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(nextStarted(WelcomeActivity.class));
        // from the second launch the served pop-up shows, and its countdown closes it
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("倒数日", ((TextView) popup.getContentView().findViewById(R.id.text_title)).getText().toString());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(popup.isShowing());
    }

    /** Thrown instead of ending the test JVM. */
    static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    @SuppressWarnings("removal")
    public void cancelOnThePrivacyPromptEndsTheApp() {
        launch();
        PopupWindow privacy = shadowOf(app()).getLatestPopupWindow();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            privacy.getContentView().findViewById(R.id.button_privacy_cancel).performClick();
            fail("the app goes on");
        } catch (ExitCalled e) {
            assertEquals(0, e.status);
        } finally {
            System.setSecurityManager(previous);
        }
        assertFalse(privacy.isShowing());
        assertNull(nextStarted(WelcomeActivity.class));
    }
}
