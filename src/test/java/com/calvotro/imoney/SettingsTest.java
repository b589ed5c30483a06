/*
 * Drives SettingActivity under Robolectric and checks, for each row it tests, what a click on that
 * row starts or stores. Covered here: the background picker and reset, the user agreement and
 * privacy web pages served by RatesServer, sound and haptic choices as the converter keyboard
 * later uses them, and the update check against the latest version RatesServer reports. setUp sets
 * that version to 13, which updateDecision treats as the app's own, so no update dialog appears in
 * the other tests. Helpers build a row view by setting type, clear queued started intents before a
 * click, find the showing AlertDialog, pick dialog items, and read private fields by reflection.
 */
package com.calvotro.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calvotro.clover_app.UnLockCheckController;
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.imoney.ui.activity.CustomMoneyListActivity;
import com.calvotro.imoney.ui.activity.EditCollectActivity;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.activity.SelectStyleActivity;
import com.calvotro.imoney.ui.activity.SetWidgetsActivity;
import com.calvotro.imoney.ui.activity.SettingActivity;
import com.calvotro.imoney.ui.activity.WebViewActivity;
import com.calvotro.imoney.ui.activity.WelcomeActivity;
import com.calvotro.imoney.ui.adapter.SettingListAdapter;
import com.calvotro.imoney.ui.fragment.ConvertFragment;
import com.calvotro.imoney.ui.fragment.ConvertWarpperFragment;
import com.calvotro.imoney.ui.views.CustomKeyboardView;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.calvotro.stubserver.RatesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The settings screen as the More page opens it, against the stand-in server (update endpoint,
 * web pages).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app;
    /**
     * Wildcard type, because one test holds a SettingActivity and later a MainActivity here.
     */
    ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        app = TestState.setUp();
        RatesServer.setLatestVersion(13);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // Restores the newer version and stops the server after each test.
        RatesServer.setLatestVersion(14);
        RatesServer.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, idling the main looper each round; unlike
        // a silent wait, it fails if the condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    SettingActivity openSettings() {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        controller = c;
        return c.get();
    }

    /** The row of that type, as the list shows it. */
    static View row(SettingActivity activity, int type) {
        ListView list = (ListView) activity.findViewById(R.id.list_setting);
        SettingListAdapter adapter = (SettingListAdapter) list.getAdapter();
        // Setting types in list order. The matching index is the position passed to getView, which
        // builds a fresh row view.
        int[] types = adapter.getSettingTypes();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) return adapter.getView(i, null, list);
        }
        throw new AssertionError("no row " + type);
    }

    static Intent clickRow(SettingActivity activity, int type) {
        // Intents left by earlier steps (app start, previous clicks) are cleared first, so the
        // returned intent is this click's or null.
        drain(activity);
        row(activity, type).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What the app start opened (the guide) is not a row's. */
    static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is an AlertDialog that is still showing, so dismissed
        // dialogs count as none.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static void chooseItem(int which) {
        ListView items = latestDialog().getListView();
        // Clicks the item in the dialog's list, then idles the looper so the work posted by the
        // click handler runs.
        items.performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void everyRowOpensWhatItNames() throws Exception {
        SettingActivity activity = openSettings();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(EditCollectActivity.class.getName(), clickRow(activity, SettingListAdapter.SETTING_TYPE_COLLCTED).getComponent().getClassName());
        assertEquals(SetWidgetsActivity.class.getName(), clickRow(activity, SettingListAdapter.SETTING_TYPE_WIDGET).getComponent().getClassName());

        // custom currencies: locked → the dialog, unlocked → the list
        assertNull(clickRow(activity, SettingListAdapter.SETTING_TYPE_CUSTOM));
        assertEquals(activity.getString(2131820667), ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        latestDialog().dismiss();
        UnLockCheckController.setAppUnLocked(activity);
        assertEquals(CustomMoneyListActivity.class.getName(), clickRow(activity, SettingListAdapter.SETTING_TYPE_CUSTOM).getComponent().getClassName());

        drain(activity);
        row(activity, SettingListAdapter.SETTING_TYPE_STYLE).performClick();
        ShadowActivity.IntentForResult style = shadow.getNextStartedActivityForResult();
        assertEquals(SelectStyleActivity.class.getName(), style.intent.getComponent().getClassName());
        assertEquals(1, style.requestCode);
        drain(activity);
        row(activity, SettingListAdapter.SETTING_TYPE_SHOW_WELCOME).performClick();
        ShadowActivity.IntentForResult guide = shadow.getNextStartedActivityForResult();
        assertEquals(WelcomeActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals(1, guide.intent.getIntExtra("ARG_START_FROM", 0));

        // background: pick an image (kept readable), then reset
        drain(activity);
        row(activity, SettingListAdapter.SETTING_TYPE_BACKGROUND).performClick();
        // Item 0 of the background dialog picks an image through ACTION_OPEN_DOCUMENT with request
        // code 11.
        chooseItem(0);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(11, picker.requestCode);
        // A result without a URI stores nothing. The next result carries read and persistable
        // grants, and the image is both stored and kept as a persisted permission.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        assertNull(SharedPreferencesHelper.getCustomBackgroundFile(activity));
        Uri image = Uri.parse("content://com.example.documents/document/image%3A7");
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        assertEquals(image.toString(), SharedPreferencesHelper.getCustomBackgroundFile(activity));
        assertEquals(image, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        row(activity, SettingListAdapter.SETTING_TYPE_BACKGROUND).performClick();
        // Item 1 clears the stored background.
        chooseItem(1);
        assertNull(SharedPreferencesHelper.getCustomBackgroundFile(activity));

        // user agreement and privacy policy: the stand-in server's pages in the web view
        Intent agreement = clickRow(activity, SettingListAdapter.SETTING_TYPE_USER_AGENT);
        // The page is fetched directly from the URL the intent carries, since the Robolectric web
        // view does not render it.
        assertTrue(fetch(agreement.getStringExtra("ARG_URL")).contains("User Agreement"));
        Intent privacy = clickRow(activity, SettingListAdapter.SETTING_TYPE_PRIVACY);
        assertEquals(activity.getString(2131820638), privacy.getStringExtra("ARG_TITLE"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        // The web view is the first child of its container; its last loaded URL must equal the one
        // in the intent.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.web_view_container)).getChildAt(0);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertEquals(privacy.getStringExtra("ARG_URL"), loaded);
        assertTrue(fetch(loaded).contains("Privacy Policy"));

        // a separator on the view of another row shows and opens nothing
        ListView list = (ListView) activity.findViewById(R.id.list_setting);
        SettingListAdapter adapter = new SettingListAdapter(activity).setSettingTypes(
                new int[]{SettingListAdapter.SETTING_TYPE_WIDGET, SettingListAdapter.SETTING_TYPE_SEPARATOR});
        // The separator view is built from the widget row's view as convertView. The check is that
        // the reused view is cleared: an empty title, and no activity started on a click.
        View separator = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals("", ((TextView) separator.findViewById(R.id.title)).getText().toString());
        drain(activity);
        separator.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static String fetch(String url) throws Exception {
        // Blocking OkHttp call; try-with-resources closes the response even if reading the body
        // throws.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void soundAndHapticChoicesAreStoredAndUsedByTheConverterKeys() throws Exception {
        SettingActivity settings = openSettings();
        row(settings, SettingListAdapter.SETTING_TYPE_SOUND).performClick();
        chooseItem(3);
        // Choice 3 is stored, and the row's label becomes entry 3 of the same string array.
        assertEquals(3, SharedPreferencesHelper.getSoundType(settings));
        assertEquals(settings.getResources().getStringArray(2130903047)[3],
                ((TextView) row(settings, SettingListAdapter.SETTING_TYPE_SOUND).findViewById(2131296706)).getText().toString());
        row(settings, SettingListAdapter.SETTING_TYPE_HAPTIC).performClick();
        chooseItem(1);
        assertEquals(1, SharedPreferencesHelper.getHapticFeedbackType(settings));
        controller.pause().stop().destroy();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        controller = main;
        ConvertFragment convert = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // Item 1 of the converter wrapper's fragment list is the ConvertFragment that owns the
            // input and keyboard.
            if (f instanceof ConvertWarpperFragment) convert = (ConvertFragment) ((ConvertWarpperFragment) f).getFragmentList().get(1);
        }
        EditText input = convert.getView().findViewById(R.id.edit_text_input);
        // The focus listener is called directly so the fragment brings up its keyboard.
        input.getOnFocusChangeListener().onFocusChange(input, true);
        CustomKeyboardView keys = (CustomKeyboardView) field(convert, "keyboardView");
        // KeyboardView's getter for the action listener is not public, so it is reached by
        // reflection. Calling onKey with '7' acts as a key press.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        ((KeyboardView.OnKeyboardActionListener) listener.invoke(keys)).onKey('7', new int[]{'7'});

        Object soundHelper = field(convert, "keyboardSoundHelper");
        // After choices 3 and 1, the key press played R.raw.effect3 and the sound helper holds
        // KEYBOARD_TAP.
        assertTrue(shadowOf((android.media.SoundPool) field(soundHelper, "soundPool")).wasResourcePlayed(R.raw.effect3));
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, field(soundHelper, "hapticType"));
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void updateDecision() throws Exception {
        // newer → the dialog; "ignore" remembers that version
        RatesServer.setLatestVersion(14);
        openSettings();
        waitFor(() -> latestDialog() != null);
        AlertDialog dialog = latestDialog();
        assertEquals("Ignore", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(14, CSAppSharedPreferencesHelper.getIgnoreVersion(app));
        controller.pause().stop().destroy();

        // ignored → no dialog on the next visit
        SettingActivity settings = openSettings();
        // About one second of idling with no condition. Afterwards the latest dialog must still be
        // the earlier one, which shows the ignored version raised no new dialog.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // same version, asked from the version row → "latest version"
        RatesServer.setLatestVersion(13);
        // The version row asks again with the same version reported and must answer with a toast,
        // not a dialog.
        row(settings, SettingListAdapter.SETTING_TYPE_VERSION).performClick();
        waitFor(() -> "This is the latest version".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(latestDialog() != null);
    }
}
