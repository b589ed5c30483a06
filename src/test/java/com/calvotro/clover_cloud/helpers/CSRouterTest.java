/*
 * CSRouter.navigateTo is tested after init, and CSUrlControllerKt.dealWithUrl is tested with three
 * URL fragments. The router test reads the shadow application's started-activity queue to see
 * which URLs launch a page. The URL test counts in-app callbacks and reads the activity's started
 * intents and the latest alert dialog to tell the three routes apart.
 */
package com.calvotro.clover_cloud.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calvotro.clover_app.helpers.CSUrlControllerKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * URL routing: CSRouter pages from the collector, CSUrlController's #direct / #inapp / #askToOpen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSRouterTest {

    @Test
    public void navigateToRegisteredPageStartsItUnknownReturnsFalse() {
        Application app = RuntimeEnvironment.getApplication();
        CSRouter.INSTANCE.init(app, "imoney");
        assertTrue(CSRouter.INSTANCE.navigateTo("clover://open_page/router_test"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertFalse(CSRouter.INSTANCE.navigateTo("imoney://open_page/unknown"));
        assertFalse(CSRouter.INSTANCE.navigateTo("https://example.com/open_page/router_test"));
        // getNextStartedActivity pops the queue, so null here shows that neither refused URL
        // started anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void urlFragmentsPickTheTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> inApp = new ArrayList<>();
        // #inapp hands the URL to the callback and starts no activity.
        CSUrlControllerKt.dealWithUrl(activity, "https://example.com/a#inapp", url -> { inApp.add(url); return kotlin.Unit.INSTANCE; });
        assertEquals(1, inApp.size());
        assertNull(shadowOf(activity).getNextStartedActivity());

        CSUrlControllerKt.dealWithUrl(activity, "https://example.com/b#direct", url -> { inApp.add(url); return kotlin.Unit.INSTANCE; });
        // #direct starts an ACTION_VIEW intent instead of calling back.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        CSUrlControllerKt.dealWithUrl(activity, "https://example.com/c#askToOpen", url -> { inApp.add(url); return kotlin.Unit.INSTANCE; });
        // #askToOpen neither starts an activity nor calls back; it shows a dialog, and the
        // callback count stays at the one from #inapp.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, inApp.size());
    }
}
