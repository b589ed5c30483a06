/*
 * DarkSwitchConfigure fills in the hooks of CSBaseWidgetConfigureActivity with a preview TextView
 * whose text follows a dark flag, and registers one setting switch whose callback sets that flag.
 * The test finds the switch row by its tag inside config_wrapper and toggles it. After each change
 * it reads the single child of preview_container to check that the preview was rebuilt from
 * getPreview. It also clicks save and expects onSaveClicked to have been counted once.
 */
package com.calvotro.clover_app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.calvotro.clover_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The widget-configure base refreshes its preview when a setting switch changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSBaseWidgetConfigureActivityTest {

    /** The smallest configure screen: one switch that turns the preview dark. */
    public static class DarkSwitchConfigure extends CSBaseWidgetConfigureActivity {
        /**
         * Written by the switch callback and read by getPreview on each rebuild; it starts false,
         * so the first preview says "light".
         */
        boolean dark;
        /**
         * Counts onSaveClicked calls so the test can check that one click on the save button
         * reached this hook exactly once.
         */
        int saved;

        @Override
        public String getActivityTitle() {
            return "Widget";
        }

        @Override
        public String getSettingStyleTitle() {
            return "Style";
        }

        @Override
        public View getPreview() {
            TextView preview = new TextView(this);
            preview.setText(dark ? "dark" : "light");
            return preview;
        }

        @Override
        public RemoteViews getRemoteViews() {
            return null;
        }

        @Override
        public View getAppSpecificView() {
            return null;
        }

        @Override
        public String getMiuiEditScheme() {
            return "";
        }

        @Override
        public void initView() {
            // With this set to true the test expects the save button to read add_to_launcher.
            setNewCreated(true);
            // The callback is a Kotlin function type, so the Java lambda returns Unit.INSTANCE;
            // the test finds the row by the same "dark" string as its tag.
            addSettingSwitchConfig("dark", "Dark", dark, checked -> {
                dark = checked;
                return kotlin.Unit.INSTANCE;
            });
        }

        @Override
        public void onSaveClicked() {
            saved++;
        }
    }

    /**
     * Asserting a single child also proves that each refresh replaces the old preview rather than
     * adding one beside it.
     */
    private static String previewText(DarkSwitchConfigure activity) {
        ViewGroup container = activity.findViewById(R.id.preview_container);
        assertEquals(1, container.getChildCount());
        return ((TextView) container.getChildAt(0)).getText().toString();
    }

    @Test
    public void switchRefreshesPreview() {
        DarkSwitchConfigure activity = Robolectric.buildActivity(DarkSwitchConfigure.class).setup().visible().get();
        assertEquals("light", previewText(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_config_out).getVisibility());
        TextView save = activity.findViewById(R.id.button_save);
        assertEquals(activity.getString(R.string.add_to_launcher), save.getText().toString());

        ViewGroup row = ((ViewGroup) activity.findViewById(R.id.config_wrapper)).findViewWithTag("dark");
        CompoundButton switcher = row.findViewById(R.id.switcher);
        // No looper idle follows, so the switch must update dark and rebuild the preview within
        // setChecked itself for the next assertions to hold.
        switcher.setChecked(true);
        assertTrue(activity.dark);
        assertEquals("dark", previewText(activity));

        // Switching back checks that the preview is rebuilt in both directions, not only when dark
        // turns on.
        switcher.setChecked(false);
        assertEquals("light", previewText(activity));

        save.performClick();
        assertEquals(1, activity.saved);
    }
}
