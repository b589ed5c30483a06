/*
 * Checks the local-pro banner against state the presentation manager keeps in its companion, so
 * setup order matters. The context, app state and start info are set on CSPresentationManager
 * before the item is built. The item comes from an anonymous controller whose content is a plain
 * text view with no close control. Each show raises the "localPro" history count. onUserSigned
 * clears the current content view and resets that count to zero. Removing the local_pro variant
 * from the same state object stops the next show.
 */
package com.calvotro.clover_app.helpers.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.calvotro.clover_app.models.presentaion.CSAppStartInfoModel;
import com.calvotro.clover_app.models.presentaion.CSAppStateInfoModel;
import com.calvotro.clover_app.models.presentaion.CSPresentationItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

/**
 * The "local pro" banner on the manager's base: shown for users with the local_pro variant, gone
 * and counted afresh once the user signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSBaseLocalProPresentationControllerTest {

    @Test
    public void bannerShowsForLocalProAndGoesOnSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        CSAppStateInfoModel state = CSAppStateInfoModel.Companion.generateModel(false, false, false, Locale.US);
        // This state object is edited again just before the last show, and the final assertion
        // depends on that edit being seen.
        state.setUser_varient(List.of("local_pro"));
        CSPresentationManager.Companion.setContext(app);
        // an earlier test's presentation may still count as showing
        CSPresentationManager.Companion.setShowingPresentationFlag(false);
        CSPresentationManager.Companion.setAppStateInfo(state);
        CSAppStartInfoModel startInfo = CSAppStartInfoModel.Companion.getAppStartInfoModel(app, 13);
        CSPresentationManager.Companion.setCurrentAppStartInfo(startInfo);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CSPresentationItemModel item = new CSBaseLocalProPresentationController(app) {
            @Override
            public View generateContentView() {
                TextView view = new TextView(activity);
                view.setText("Go pro");
                return view;
            }

            @Override
            public int getCloseViewId() {
                // The text view has no close control, so no id is given.
                return View.NO_ID;
            }
        }.generatePresentationItem(startInfo).get(0);
        assertTrue(item.showPresentation(activity));
        assertNotNull(CSBaseLocalProPresentationController.Companion.getCurrentContentView());
        assertEquals(1, CSPresentationManager.Companion.getHistory("localPro").getTimes_from_install());

        CSBaseLocalProPresentationController.Companion.onUserSigned(activity);
        assertNull(CSBaseLocalProPresentationController.Companion.getCurrentContentView());
        // The count is back to zero rather than left at one, so showings after sign-in are counted
        // from scratch.
        assertEquals(0, CSPresentationManager.Companion.getHistory("localPro").getTimes_from_install());
        // The sign-in also ended the presentation for the manager, so the next trigger shows it.
        assertTrue(item.showPresentation(activity));
        // Ends the second showing so the manager is free again before the variant is removed.
        CSBaseLocalProPresentationController.Companion.onUserSigned(activity);
        state.setUser_varient(List.of());
        // With the variant list empty, the same item refuses to show even though nothing else is
        // showing.
        assertFalse(item.showPresentation(activity));
    }
}
