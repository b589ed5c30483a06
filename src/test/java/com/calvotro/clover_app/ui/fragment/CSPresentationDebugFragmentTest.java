/*
 * CSPresentationManager is initialised with a config whose guide controller finishes at once and
 * whose privacy controller does nothing, and CSPresentationDebugFragment is hosted in a plain
 * FragmentActivity. The test then drives the screen only through its own views: pasting ad JSON,
 * firing the pre-in-view and in-view triggers, closing the popup and clearing history. The shadow
 * application's latest PopupWindow shows whether an ad appeared. The manager's history records
 * each showing, which the once-per-install condition in the JSON then enforces.
 */
package com.calvotro.clover_app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.helpers.presentation.CSPresentationManager;
import com.calvotro.clover_app.helpers.presentation.CSUserGuidePresentationController;
import com.calvotro.clover_app.helpers.presentation.CSUserPrivacyPresentationController;
import com.calvotro.clover_app.helpers.presentation.DefaultPresentationConfig;
import com.calvotro.clover_app.models.presentaion.CSAppStateInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The debug screen in a plain host: an ad typed into it shows on its in-view trigger over the
 * host's window, and the history reset lets it show again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSPresentationDebugFragmentTest {

    @Test
    public void adTypedIntoTheScreenShowsOnItsInViewTrigger() {
        Application app = RuntimeEnvironment.getApplication();
        // The manager is set up before the fragment is added so the screen works against this
        // configuration; the last argument is a URL handler that does nothing.
        CSPresentationManager.Companion.init(app, 13,
                CSAppStateInfoModel.Companion.generateModel(false, false, false, Locale.US),
                new DefaultPresentationConfig() {
                    @Override
                    public CSUserGuidePresentationController generateUserGuidePresentationController() {
                        // showUserGuideActivity calls onFinish straight away, so no guide activity
                        // is started during the test.
                        return new CSUserGuidePresentationController(app) {
                            @Override
                            public void showUserGuideActivity(Function0<Unit> onFinish) {
                                onFinish.invoke();
                            }
                        };
                    }

                    @Override
                    public CSUserPrivacyPresentationController generateUserPrivacyPresentationController() {
                        return new CSUserPrivacyPresentationController(app) {
                            // Empty privacy callbacks, so any privacy prompt the manager raises
                            // has no effect here.
                            public void openPrivacy(View view, Activity activity) {}
                            public void openUserAgent(View view, Activity activity) {}
                            public void onCancel(View view, Activity activity) {}
                            public void onConfirm(View view, Activity activity) {}
                        };
                    }
                }, url -> Unit.INSTANCE);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CSPresentationDebugFragment fragment = CSPresentationDebugFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling two seconds of main-looper time lets delayed work from init and from the
        // fragment's start run before its views are used.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View root = fragment.requireView();

        ((EditText) root.findViewById(R.id.edit_ad_json)).setText("[{\"ad_key\": \"ad.debug\", \"triggers\": [\"debug_view\"],"
                + " \"conditions\": {\"from_install_max_show_times\": 1},"
                + " \"hybrid\": {\"base_width\": 300, \"close\": {\"title\": \"Close ad\", \"countdown\": 0},"
                + " \"views\": [{\"style\": \"background\", \"bg_color\": \"FFCC00\"}]}}]");
        // The JSON declares ad.debug on trigger debug_view, limited to one showing since install,
        // with a close button and no countdown. Adding it must list the key in text_presentation.
        root.findViewById(R.id.add_ad_json).performClick();
        assertTrue(((TextView) root.findViewById(R.id.text_presentation)).getText().toString().contains("ad.debug"));

        ((EditText) root.findViewById(R.id.edit_trigger_inview_custom)).setText("debug_view");
        // The pre-in-view trigger leaves no popup, so the popup checked next can only come from
        // the in-view trigger.
        root.findViewById(R.id.trigger_pre_in_view).performClick();
        assertNull(shadowOf(app).getLatestPopupWindow());
        root.findViewById(R.id.trigger_in_view).performClick();
        PopupWindow ad = shadowOf(app).getLatestPopupWindow();
        assertTrue(ad.isShowing());
        // Clicking view_close dismisses the popup, after which the history counts exactly one
        // showing since install.
        ad.getContentView().findViewById(R.id.view_close).performClick();
        assertFalse(ad.isShowing());
        assertEquals(1, CSPresentationManager.Companion.getHistory("ad.debug").getTimes_from_install());

        // Shown once per install, so only the history reset lets it show again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // With its single showing used, the in-view trigger opens nothing, so the latest popup is
        // still the one already closed.
        root.findViewById(R.id.trigger_in_view).performClick();
        assertFalse(ad.isShowing());
        assertEquals(ad, shadowOf(app).getLatestPopupWindow());
        // clear_history resets the counts, and after a one-second idle the same trigger opens a
        // new popup that is showing.
        root.findViewById(R.id.clear_history).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.findViewById(R.id.trigger_in_view).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }
}
