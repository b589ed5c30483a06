/*
 * Runs the presentation manager through whole app starts. startProcess ends any previous activity,
 * sets the default locale, calls CSPresentationManager.init with a config whose guide and privacy
 * controllers only record events, then launches a fresh activity and drains the main looper. Each
 * test reads the outcome from three places: the shared events list, the latest popup window the
 * shadow application saw, and per-key history counts. Ad data is written into shared preferences
 * before the start that should see it, so a start only reacts to what was saved before it.
 */
package com.calvotro.clover_app.helpers.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.clover_app.models.presentaion.CSAppStateInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The presentation manager over a plain Application: privacy prompt then guide on a first start
 * in Chinese, the guide only elsewhere, nothing on the next start, and ads from the cached
 * cross-promotion data only when their conditions hold. Each init stands for a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSPresentationManagerTest {
    private Application app;
    /**
     * Every callback that the stub controllers and the URL opener receive is appended here in
     * order, so tests can assert exact sequences.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Holds the finish callback the manager handed to the stub guide; it is null until the guide
     * is asked to show, and invoking it is how a test ends the guide.
     */
    private Function0<Unit> guideFinish;
    /**
     * Kept so that the next start can pause, stop and destroy the current activity before a new
     * one comes up.
     */
    private ActivityController<Activity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Tests change the JVM-wide default locale, so it is put back to US after each one;
        // otherwise later tests would start in Chinese.
        Locale.setDefault(Locale.US);
    }

    /** A new process: init as the app does, then the first activity comes up. */
    private Activity startProcess(Locale locale) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The locale is both made the default and passed to generateModel, so the app state and
        // anything reading the default agree.
        Locale.setDefault(locale);
        // The stub guide keeps its finish callback instead of ending by itself, so the test
        // decides when the guide is over.
        CSPresentationManager.Companion.init(app, 13,
                CSAppStateInfoModel.Companion.generateModel(false, false, false, locale),
                new DefaultPresentationConfig() {
                    @Override
                    public CSUserGuidePresentationController generateUserGuidePresentationController() {
                        return new CSUserGuidePresentationController(app) {
                            @Override
                            public void showUserGuideActivity(Function0<Unit> onFinish) {
                                events.add("guide");
                                guideFinish = onFinish;
                            }
                        };
                    }

                    @Override
                    public CSUserPrivacyPresentationController generateUserPrivacyPresentationController() {
                        return new CSUserPrivacyPresentationController(app) {
                            @Override
                            public void openPrivacy(View view, Activity activity) {
                                events.add("privacy-link");
                            }

                            @Override
                            public void openUserAgent(View view, Activity activity) {
                                events.add("agent-link");
                            }

                            @Override
                            public void onCancel(View view, Activity activity) {
                                events.add("cancel");
                            }

                            @Override
                            public void onConfirm(View view, Activity activity) {
                                events.add("confirm");
                            }
                        };
                    }
                }, url -> {
                    // Links handed to the app's opener are recorded with a url: prefix, which is
                    // how ad taps are checked.
                    events.add("url:" + url);
                    return Unit.INSTANCE;
                });
        controller = Robolectric.buildActivity(Activity.class).setup();
        // Runs tasks posted during launch, so presentations triggered by the start have appeared
        // before the caller looks.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private PopupWindow latestPopup() {
        // Returns null when no popup has shown yet, which the tests assert directly.
        return shadowOf(app).getLatestPopupWindow();
    }

    private void idle(long seconds) {
        // Advances the main looper's clock by the given seconds, running any delayed task that
        // falls due in that window.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void firstStartInChineseShowsPrivacyThenGuideAndNothingNextTime() {
        startProcess(Locale.CHINA);
        PopupWindow privacy = latestPopup();
        assertNotNull(privacy);
        assertTrue(privacy.isShowing());
        // The prompt is up but nothing is recorded yet: the guide waits for the prompt to close.
        assertTrue(events.isEmpty());

        View content = privacy.getContentView();
        content.findViewById(R.id.text_privacy_user_agent).performClick();
        content.findViewById(R.id.text_privacy_policy).performClick();
        content.findViewById(R.id.button_privacy_confirm).performClick();
        // The two link taps leave the prompt open; only confirm closes it.
        assertFalse(privacy.isShowing());
        assertEquals(List.of("agent-link", "privacy-link", "confirm"), events);

        // The guide follows one second after the prompt is closed.
        idle(1);
        assertEquals("guide", events.get(events.size() - 1));
        guideFinish.invoke();
        // Two more seconds after the guide finishes add no further event.
        idle(2);
        assertEquals(List.of("agent-link", "privacy-link", "confirm", "guide"), events);
        assertEquals(1, CSPresentationManager.Companion.getHistory("user.privacy").getTimes_from_install());
        assertEquals(1, CSPresentationManager.Companion.getHistory("user.guide").getTimes_from_install());

        // Second start: neither shows again.
        startProcess(Locale.CHINA);
        idle(2);
        // The same popup object as before means the second start opened no new popup.
        assertSame(privacy, latestPopup());
        // Still the four events from the first start.
        assertEquals(4, events.size());
    }

    @Test
    public void cancelOnThePrivacyPromptCallsOnCancelAndShowsNothingElse() {
        startProcess(Locale.SIMPLIFIED_CHINESE);
        PopupWindow privacy = latestPopup();
        privacy.getContentView().findViewById(R.id.button_privacy_cancel).performClick();
        idle(2);
        assertFalse(privacy.isShowing());
        // Only cancel is recorded: no guide follows a cancelled prompt, even after two seconds.
        assertEquals(List.of("cancel"), events);
    }

    @Test
    public void firstStartElsewhereShowsTheGuideOnly() {
        startProcess(Locale.US);
        // Outside Chinese there is no privacy prompt, and the guide is asked for within
        // startProcess itself, with no extra idling.
        assertEquals(List.of("guide"), events);
        assertEquals(null, latestPopup());
        guideFinish.invoke();
        idle(2);
        assertEquals(List.of("guide"), events);

        startProcess(Locale.US);
        idle(2);
        // The next start shows no second guide.
        assertEquals(List.of("guide"), events);
    }

    /**
     * Ad card layout: a base width of 300, a close control titled "Close ad" with a countdown of
     * 0, a background view, and a title/subtitle view whose bottom container holds a confirm
     * button titled "More".
     */
    private static final String HYBRID = "{\"base_width\": 300, \"close\": {\"title\": \"Close ad\", \"countdown\": 0},"
            + " \"views\": [{\"style\": \"background\", \"bg_color\": \"FFCC00\"},"
            + " {\"style\": \"title_subtitle\", \"title\": \"Hello\", \"subtitle\": \"World\","
            + " \"bottom_container\": {\"style\": \"container\", \"views\": [{\"style\": \"confirm\", \"title\": \"More\"}]}}]}";

    @Test
    public void cachedAdShowsOnlyWhenItsConditionsHold() {
        startProcess(Locale.US);
        guideFinish.invoke();
        idle(2);

        // ad.never needs 99 launches since install; this is only the test's second start, so no
        // popup appears.
        saveHonoredJson("{\"banner_popups\": [{\"ad_key\": \"ad.never\", \"link\": \"https://ad.example/never\","
                + " \"triggers\": [\"app_launch\"], \"groups\": [\"ad\"],"
                + " \"conditions\": {\"from_install_launch_times\": 99}, \"hybrid\": " + HYBRID + "}]}");
        startProcess(Locale.US);
        idle(2);
        assertEquals(null, latestPopup());

        // ad.now asks for 3 launches and the android device; the next start is the third, so the
        // ad shows.
        saveHonoredJson("{\"banner_popups\": [{\"ad_key\": \"ad.now\", \"link\": \"https://ad.example/now\","
                + " \"triggers\": [\"app_launch\"], \"groups\": [\"ad\"],"
                + " \"conditions\": {\"from_install_launch_times\": 3, \"devices\": [\"android\"]}, \"hybrid\": " + HYBRID + "}]}");
        startProcess(Locale.US);
        PopupWindow ad = latestPopup();
        assertNotNull(ad);
        assertTrue(ad.isShowing());
        View content = ad.getContentView();
        // The close title is taken from the close section of the layout JSON.
        assertEquals("Close ad", ((TextView) content.findViewById(R.id.text_close)).getText().toString());
        content.findViewById(R.id.view_close).performClick();
        assertFalse(ad.isShowing());
        // Closing records one showing for ad.now; ad.never was never shown and stays at zero.
        assertEquals(1, CSPresentationManager.Companion.getHistory("ad.now").getTimes_from_install());
        assertEquals(0, CSPresentationManager.Companion.getHistory("ad.never").getTimes_from_install());

        // Tapping the card opens the ad's link through the app's opener.
        startProcess(Locale.US);
        PopupWindow again = latestPopup();
        // The fourth start shows ad.now again in a new popup, so its condition still holds past 3
        // launches and one earlier showing does not block it.
        assertNotSame(ad, again);
        again.getContentView().findViewById(R.id.container_dialog).performClick();
        // Tapping the card closes the popup as well as opening the link.
        assertFalse(again.isShowing());
        assertTrue(events.contains("url:https://ad.example/now"));
    }

    @Test
    public void tiltEffectStopsWithItsAd() {
        startProcess(Locale.US);
        guideFinish.invoke();
        idle(2);
        // The background carries an effect named interpolating; the condition of 2 launches is met
        // by the next start.
        saveHonoredJson("{\"banner_popups\": [{\"ad_key\": \"ad.tilt\", \"triggers\": [\"app_launch\"], \"groups\": [\"ad\"],"
                + " \"conditions\": {\"from_install_launch_times\": 2}, \"hybrid\": {\"base_width\": 300, \"views\": [{\"style\": \"background\","
                + " \"bg_color\": \"FFCC00\", \"effect\": {\"name\": \"interpolating\", \"range_h\": 20}}]}}]}");
        startProcess(Locale.US);
        // One second of idling lets the ad and its effect start before the sensor listeners are
        // read.
        idle(1);
        List<?> listeners = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners();
        assertFalse(listeners.isEmpty());
        latestPopup().getContentView().findViewById(R.id.view_close).performClick();
        // Closing the ad leaves no listener on the sensor manager, so the effect's listener goes
        // with it.
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    @Test
    public void adWithoutHybridLeavesTheNextPresentationFree() {
        startProcess(Locale.US);
        guideFinish.invoke();
        idle(2);
        // ad.plain has a launch trigger but no layout, groups or conditions; ad.back waits for the
        // app_foreground trigger and has a layout.
        saveHonoredJson("{\"banner_popups\": [{\"ad_key\": \"ad.plain\", \"triggers\": [\"app_launch\"]},"
                + " {\"ad_key\": \"ad.back\", \"triggers\": [\"app_foreground\"], \"hybrid\": " + HYBRID + "}]}");
        startProcess(Locale.US);
        // The launch ad has no layout and shows no popup.
        assertEquals(null, latestPopup());

        // Back from the background, the foreground ad shows.
        controller.pause().stop().start().resume();
        // Runs the work queued by the return to the foreground before the popup is read.
        ShadowLooper.idleMainLooper();
        assertTrue(latestPopup().isShowing());
    }

    private void saveHonoredJson(String json) {
        // commit writes synchronously, so the value is stored before the next startProcess.
        app.getSharedPreferences(CSAppSharedPreferencesHelper.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(CSAppSharedPreferencesHelper.KEY_HONORED_JSON, json).commit();
    }
}
