/*
 * Sets the presentation manager's shared context, default app state and start info, builds the
 * notification item from CSNotificationPresentationController, and shows it on a live activity.
 * The show must report true and issue a system request whose first permission is
 * POST_NOTIFICATIONS. It must then leave the manager not showing, because the item ends as soon as
 * the request goes out rather than waiting for the user's answer. Its history then holds one
 * showing under "permission.notification".
 */
package com.calvotro.clover_app.helpers.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.calvotro.clover_app.models.presentaion.CSAppStartInfoModel;
import com.calvotro.clover_app.models.presentaion.CSAppStateInfoModel;
import com.calvotro.clover_app.models.presentaion.CSPresentationItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * The notification-permission presentation on the manager's base: shown once per install, it asks
 * for POST_NOTIFICATIONS and finishes at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSNotificationPresentationControllerTest {

    @Test
    public void asksForNotificationsOncePerInstall() {
        Application app = RuntimeEnvironment.getApplication();
        CSPresentationManager.Companion.setContext(app);
        CSPresentationManager.Companion.setAppStateInfo(CSAppStateInfoModel.Companion.generateModel(false, false, false, Locale.US));
        CSAppStartInfoModel startInfo = CSAppStartInfoModel.Companion.getAppStartInfoModel(app, 13);
        CSPresentationManager.Companion.setCurrentAppStartInfo(startInfo);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CSPresentationItemModel item = new CSNotificationPresentationController(app).generatePresentationItem(startInfo).get(0);
        assertEquals("permission.notification", item.getPresentationName());
        assertTrue(item.showPresentation(activity));
        // The shadow activity records the request, so the asked permission can be read back
        // without any dialog.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(CSPresentationManager.Companion.isShowingPresentation());
        assertEquals(1, CSPresentationManager.Companion.getHistory("permission.notification").getTimes_from_install());
        // Same item, same install: with one showing already recorded, a second show is refused.
        assertFalse(item.showPresentation(activity));
    }
}
