/*
 * Tests the rates and convert home-screen widgets, their set-up screens and the Settings widget
 * list with Robolectric's AppWidgetManager shadow. place() creates a widget and sets its max
 * height, from which the providers work out how many rows fit. rateRows and convertRows flatten
 * the rendered rows into strings for list comparison, and all expected numbers follow from the
 * rates that setUp stores. Each widget's state is a WidgetInfo kept through
 * BaseWidgetConfigureActivity.saveWidgetInfo and loadWidgetInfo. The set-up screens, row and key
 * taps and provider broadcasts all write it, and the tests read it back. Taps on widget views need
 * the main looper idled before the redraw shows.
 */
package com.calvotro.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AlertDialog;

import com.calvotro.imoney.models.CustomMoneyData;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.models.RatesData;
import com.calvotro.imoney.models.WidgetInfo;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.ui.activity.EditCollectActivity;
import com.calvotro.imoney.ui.activity.SetWidgetsActivity;
import com.calvotro.imoney.ui.widget.BaseWidgetConfigureActivity;
import com.calvotro.imoney.ui.widget.WidgetConvert;
import com.calvotro.imoney.ui.widget.WidgetConvertConfigureActivity;
import com.calvotro.imoney.ui.widget.WidgetRates;
import com.calvotro.imoney.ui.widget.WidgetRatesConfigureActivity;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The home-screen widgets under Robolectric's AppWidgetManager, in the real AppApplication, with
 * rates in the rates preference (per 1 USD: CNY 7, EUR 0.9, JPY 150, GBP 0.8).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The test's application, used for preferences, resources and started activities.
     */
    private Application app;
    /**
     * The manager the providers update; updateAppWidgetOptions goes through it.
     */
    private AppWidgetManager manager;
    /**
     * Shadow of the manager that creates widgets and renders each id's current view.
     */
    private ShadowAppWidgetManager shadowManager;

    @Before
    public void setUp() throws Exception {
        // Clears the same leftovers as StylesTest, so a poster flag or FileProvider roots from an
        // earlier test can't block this one.
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        shadowManager = shadowOf(manager);
        // Rates per 1 USD; every expected figure below derives from them, for example 100 CNY =
        // 100 / 7 = 14.29 USD.
        saveRates("USD", 1f, "CNY", 7f, "EUR", 0.9f, "JPY", 150f, "GBP", 0.8f);
    }

    private void saveRates(Object... symbolsAndRates) {
        android.content.SharedPreferences.Editor edit = SharedPreferencesHelper.getRatesPreference(app).edit();
        // Arguments come in symbol and rate pairs. Rates must be boxed Float (1f), since a Double
        // fails the cast, and an odd count fails on the missing last rate.
        for (int i = 0; i < symbolsAndRates.length; i += 2) {
            edit.putFloat((String) symbolsAndRates[i], (Float) symbolsAndRates[i + 1]);
        }
        edit.commit();
    }

    private static List<MoneyModel> moneys(String... symbols) {
        List<MoneyModel> list = new ArrayList<>();
        for (String symbol : symbols) {
            list.add(new MoneyModel(symbol));
        }
        return list;
    }

    /** A widget placed on the home screen, max height in dp. */
    private int place(Class<?> provider, int layout, int height) {
        // Raw Class cast, since createWidget takes a class typed to a widget provider.
        int id = shadowManager.createWidget((Class) provider, layout);
        Bundle options = new Bundle();
        // Only the max height is set. The tests assume about 40 dp goes to other parts and 40 dp
        // to each row, so 120 gives (120 - 40) / 40 = 2 rows.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
        manager.updateAppWidgetOptions(id, options);
        return id;
    }

    private ViewGroup rows(int id) {
        // Reads the view the shadow rendered for the latest update, so it is fetched again after
        // every change.
        return shadowManager.getViewFor(id).findViewById(R.id.mainAllViewContainer);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** "100 X = y BASE" of each row. */
    private List<String> rateRows(int id) {
        List<String> out = new ArrayList<>();
        ViewGroup rows = rows(id);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Gives strings such as "100 CNY = 14.29 USD"; in flipped direction the values swap
            // sides, as in "700.00 CNY = 100 USD".
            out.add(text(row, R.id.rateFromMoneyValueTv) + " " + text(row, R.id.rateFromMoneyNameTv) + " = "
                    + text(row, R.id.rateToMoneyValueTv) + " " + text(row, R.id.rateToMoneyNameTv));
        }
        return out;
    }

    private List<String> convertRows(int id) {
        List<String> out = new ArrayList<>();
        ViewGroup rows = rows(id);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Value then symbol, such as "70 CNY"; the selected row shows the typed amount without
            // fixed decimals.
            out.add(text(rows.getChildAt(i), R.id.convertMoneyValueTv) + " " + text(rows.getChildAt(i), R.id.convertMoneyNameTv));
        }
        return out;
    }

    private void click(int widgetId, int viewId) {
        shadowManager.getViewFor(widgetId).findViewById(viewId).performClick();
        // Idling lets the broadcast sent by the tapped view reach the provider, which saves the
        // new state and redraws.
        ShadowLooper.idleMainLooper();
    }

    private static Intent configureIntent(Class<?> activity, int id) {
        // The configure activities read the widget id from this extra; without it they finish
        // cancelled, as the test near the end checks.
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /** The next activity started that is of the given class (the first start also opens the guide). */
    private Intent nextStarted(Class<?> activity) {
        Intent intent;
        // Drains the queue and discards intents of other classes, so a later call won't see them;
        // returns null once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void ratesWidgetSetUpPinkHalfAlphaShowsStoredRatesAndRefreshesWithNewRates() throws Exception {
        // The favourites, JPY then EUR, come before the built-in currencies in the widget rows.
        SharedPreferencesHelper.setCollectMoneyList(app, moneys("JPY", "EUR"));
        int id = place(WidgetRates.class, R.layout.widget_rates, 200);
        WidgetRatesConfigureActivity activity =
                Robolectric.buildActivity(WidgetRatesConfigureActivity.class, configureIntent(WidgetRatesConfigureActivity.class, id)).setup().get();
        ListView settings = activity.findViewById(R.id.list_widget_setting);
        // Three setting rows at first; the colour row is at index 1 and the alpha row at index 2.
        assertEquals(3, settings.getAdapter().getCount());

        // Colour row: pick "Pink" in the dialog; alpha row: 50 on the seek bar.
        settings.getAdapter().getView(1, null, settings).performClick();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 2 is the pink colour, stored below as widget colour 2.
        colours.getListView().performItemClick(null, 2, 2);
        settings.getAdapter().getView(2, null, settings).performClick();
        AlertDialog alpha = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) alpha.findViewById(R.id.seekbar)).setProgress(50);
        alpha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Saving finishes with RESULT_OK and returns the widget id in the result intent.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        WidgetInfo saved = BaseWidgetConfigureActivity.loadWidgetInfo(app, id);
        // Widget type 1 is the rates widget and type 2 the convert widget, as the Settings list
        // test also relies on.
        assertEquals(1, saved.getWidgetType());
        assertEquals(2, saved.getWidgetStyle().getWidgetColor());
        assertEquals(50, saved.getWidgetStyle().getBackgroundAlpha());

        // (200 - 40) / 40 = 4 rows: the favourites, then the first built-ins.
        assertEquals(Arrays.asList("100 JPY = 0.67 USD", "100 EUR = 111.11 USD", "100 USD = 100.00 USD",
                "100 CNY = 14.29 USD"), rateRows(id));
        // 50 % of 255 with the fraction dropped gives the image alpha 127.
        assertEquals(127, ((ImageView) shadowManager.getViewFor(id).findViewById(R.id.backgroundIv)).getImageAlpha());
        assertEquals(app.getResources().getColor(R.color.gray_widget_bar_text_color),
                ((TextView) rows(id).getChildAt(0).findViewById(R.id.rateFromMoneyNameTv)).getCurrentTextColor());

        // New rates as the server hands them to the app: the widget is redrawn on the pool thread.
        Map<String, Float> rates = new LinkedHashMap<>();
        rates.put("USD", 1f);
        rates.put("CNY", 8f);
        rates.put("EUR", 0.8f);
        rates.put("JPY", 200f);
        RatesData ratesData = new RatesData().setRates(rates);
        ratesData.setBase("USD");
        // Returns before the widget is redrawn on the pool thread, so the loop polls for up to 50
        // × 100 ms for the new first row. The new figures are 100 / 200 = 0.50, 100 / 0.8 = 125.00
        // and 100 / 8 = 12.50.
        Presenter.saveCurrenciesData(app, ratesData);
        for (int i = 0; i < 50 && !rateRows(id).get(0).equals("100 JPY = 0.50 USD"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("100 JPY = 0.50 USD", "100 EUR = 125.00 USD", "100 USD = 100.00 USD",
                "100 CNY = 12.50 USD"), rateRows(id));
    }

    @Test
    public void toggleFlipsTheDirectionAndKeepsARatesWidgetARatesWidget() {
        // 120 dp gives two rows.
        int id = place(WidgetRates.class, R.layout.widget_rates, 120);
        // With no favourites and no saved set-up, the rows are the first built-ins, USD and CNY.
        WidgetRates.updateAppWidget(app, manager, id);
        assertEquals(Arrays.asList("100 USD = 100.00 USD", "100 CNY = 14.29 USD"), rateRows(id));

        // The icon broadcasts ACTION_DEL to the provider; a widget with no set-up gets rates info.
        rows(id).getChildAt(1).findViewById(R.id.exchangePickerIconView).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("100.00 USD = 100 USD", "700.00 CNY = 100 USD"), rateRows(id));
        WidgetInfo info = BaseWidgetConfigureActivity.loadWidgetInfo(app, id);
        // The toggle saves a WidgetInfo of its own, rates type 1 with rate type 1 for the flipped
        // direction.
        assertEquals(1, info.getWidgetType());
        assertEquals(1, info.getRateType());

        // Another row's icon flips it back to the first direction.
        rows(id).getChildAt(0).findViewById(R.id.exchangePickerIconView).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("100 USD = 100.00 USD", "100 CNY = 14.29 USD"), rateRows(id));
    }

    @Test
    public void aRateRowTakesItsIconFromItsOwnCurrencyWhenAFavouriteIsGone() {
        // Custom currencies are stored as JSON under their id as a string; GLD is worth 2 USD, so
        // 100 GLD = 100 / 2 = 50.00 USD.
        SharedPreferencesHelper.getCustomMoneyPreference(app).edit()
                .putString("5", new Gson().toJson(new CustomMoneyData(5, "GLD", "Gold", "USD", 2f, 0))).commit();
        // Custom currency 9 was deleted but is still among the favourites: it gets no row.
        List<MoneyModel> favourites = new ArrayList<>();
        // Id 9 has no entry in the custom currency preference.
        favourites.add(new MoneyModel(9, "OLD"));
        favourites.add(new MoneyModel(5, "GLD"));
        SharedPreferencesHelper.setCollectMoneyList(app, favourites);
        int id = place(WidgetRates.class, R.layout.widget_rates, 120);
        WidgetRates.updateAppWidget(app, manager, id);
        assertEquals("100 GLD = 50.00 USD", rateRows(id).get(0));
        // The icon comes from GLD's own currency data, not from the row of the deleted favourite.
        assertNotNull(((ImageView) rows(id).getChildAt(0).findViewById(R.id.rateIcon)).getDrawable());
    }

    @Test
    public void convertWidgetShowsItsRowsAndAmountAndTakesKeysAndRowTaps() {
        int id = place(WidgetConvert.class, R.layout.widget_convert, 250);
        SharedPreferencesHelper.setMainMoneyList(app, moneys("USD", "CNY", "JPY"));
        // Row 1 (CNY) is selected with the typed amount "70". The other rows convert it: 70 / 7 =
        // 10.00 USD and 70 / 7 × 150 = 1500.00 JPY.
        BaseWidgetConfigureActivity.saveWidgetInfo(app, new WidgetInfo().setWidgetId(id).setWidgetType(2)
                .setSelected(1).setMoneyString("70").setMoney(70));
        WidgetConvert.updateAppWidget(app, manager, id);
        assertEquals(Arrays.asList("10.00 USD", "70 CNY", "1500.00 JPY"), convertRows(id));

        // Keys append to the typed string: "70" becomes "700", then "700.", then "700.5". That
        // gives 700.5 / 7 = 100.07 USD and 100.07 × 150 = 15010.71 JPY.
        click(id, R.id.widgetKey0);
        click(id, R.id.widgetKeyDot);
        click(id, R.id.widgetKey5);
        assertEquals(Arrays.asList("100.07 USD", "700.5 CNY", "15010.71 JPY"), convertRows(id));
        // Each delete removes one character, first "5" and then ".", leaving "700".
        click(id, R.id.widgetKeyDel);
        click(id, R.id.widgetKeyDel);
        assertEquals("700", BaseWidgetConfigureActivity.loadWidgetInfo(app, id).getMoneyString());

        // Tapping a row selects it with the amount it showed.
        rows(id).getChildAt(0).findViewById(R.id.convertRowLayout).performClick();
        ShadowLooper.idleMainLooper();
        // The USD row becomes selected with the 100 it showed, so CNY reads 700.00 and JPY
        // 15000.00.
        assertEquals(Arrays.asList("100 USD", "700.00 CNY", "15000.00 JPY"), convertRows(id));
        assertEquals(0, BaseWidgetConfigureActivity.loadWidgetInfo(app, id).getSelected());
    }

    @Test
    public void convertSetUpWithItsOwnListSavesAndDeletingTheWidgetRemovesIt() {
        int id = place(WidgetConvert.class, R.layout.widget_convert, 250);
        WidgetConvertConfigureActivity activity =
                Robolectric.buildActivity(WidgetConvertConfigureActivity.class, configureIntent(WidgetConvertConfigureActivity.class, id)).setup().get();
        ViewGroup preview = activity.findViewById(R.id.widget_preview_container).findViewById(R.id.mainAllViewContainer);
        // The preview is built before anything is saved and already shows three convert rows.
        assertEquals(3, preview.getChildCount());
        assertEquals("700.00", text(preview.getChildAt(1), R.id.convertMoneyValueTv));

        // Own list on, then the list row opens EditCollectActivity in widget mode (at most 5).
        ListView settings = activity.findViewById(R.id.list_widget_setting);
        // Turning on the own-list switch at row 0 adds a list row at index 1, bringing the count
        // to 4.
        settings.getAdapter().getView(0, null, settings).performClick();
        assertEquals(4, settings.getAdapter().getCount());
        settings.getAdapter().getView(1, null, settings).performClick();
        Intent edit = nextStarted(EditCollectActivity.class);
        // The extras open EditCollectActivity in widget mode with at most five currencies and the
        // current WidgetInfo.
        assertEquals(1, edit.getIntExtra("ARG_TYPE", 0));
        assertEquals(5, edit.getIntExtra("ARG_MAX_NUM", 0));
        WidgetInfo edited = (WidgetInfo) edit.getSerializableExtra("ARG_WIDGET_INFO");
        edited.setMoneyList(moneys("GBP", "EUR"));
        // Feeds the edited info back as if EditCollectActivity had returned it.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ARG_WIDGET_INFO", edited));

        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        WidgetInfo saved = BaseWidgetConfigureActivity.loadWidgetInfo(app, id);
        assertEquals(2, saved.getWidgetType());
        assertTrue(saved.isCustomMoneyList());
        // The own list now drives the rows: GBP is selected with amount 0, and EUR converts it to
        // 0.00.
        assertEquals(Arrays.asList("0 GBP", "0.00 EUR"), convertRows(id));

        // The home screen deletes the widget: its stored info goes.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, WidgetConvert.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        ShadowLooper.idleMainLooper();
        assertNull(BaseWidgetConfigureActivity.loadWidgetInfo(app, id));
    }

    @Test
    public void configureWithoutAWidgetIdFinishesCancelled() {
        // Started without EXTRA_APPWIDGET_ID.
        WidgetRatesConfigureActivity activity = Robolectric.buildActivity(WidgetRatesConfigureActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void settingsWidgetsListsBothAndOpensTheirSetUp() {
        int rates = place(WidgetRates.class, R.layout.widget_rates, 200);
        int convert = place(WidgetConvert.class, R.layout.widget_convert, 250);
        // The stored widget types decide which title each Settings row shows.
        BaseWidgetConfigureActivity.saveWidgetInfo(app, new WidgetInfo().setWidgetId(rates).setWidgetType(1));
        BaseWidgetConfigureActivity.saveWidgetInfo(app, new WidgetInfo().setWidgetId(convert).setWidgetType(2));

        SetWidgetsActivity activity = Robolectric.buildActivity(SetWidgetsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_widgets);
        // One row per placed widget, in the order they were placed.
        assertEquals(2, list.getAdapter().getCount());
        View ratesRow = list.getAdapter().getView(0, null, list);
        View convertRow = list.getAdapter().getView(1, null, list);
        assertEquals(app.getString(R.string.rates_widget), text(ratesRow, R.id.widget_title));
        assertEquals(app.getString(R.string.convert_widget), text(convertRow, R.id.widget_title));

        // Each row starts its own configure activity with that widget's id; nextStarted skips the
        // guide and any other intents.
        convertRow.performClick();
        Intent open = nextStarted(WidgetConvertConfigureActivity.class);
        assertEquals(convert, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        ratesRow.performClick();
        open = nextStarted(WidgetRatesConfigureActivity.class);
        assertEquals(rates, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void settingsWidgetsRowAfterAWidgetWithoutItsSetUp() {
        // No WidgetInfo is saved for this widget, so row 0 is built for a widget without set-up.
        place(WidgetRates.class, R.layout.widget_rates, 200);
        int convert = place(WidgetConvert.class, R.layout.widget_convert, 250);
        BaseWidgetConfigureActivity.saveWidgetInfo(app, new WidgetInfo().setWidgetId(convert).setWidgetType(2));
        SetWidgetsActivity activity = Robolectric.buildActivity(SetWidgetsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_widgets);
        // the list hands the first row's view back for the second
        View convertRow = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(app.getString(R.string.convert_widget), text(convertRow, R.id.widget_title));
    }

    @Test
    public void settingsWidgetsHintStopsWithTheScreen() {
        // frames run only as the clock is moved on; the hint's next picture is due 4 s in
        ShadowChoreographer.setPaused(true);
        ActivityController<SetWidgetsActivity> controller = Robolectric.buildActivity(SetWidgetsActivity.class).setup();
        ViewAnimator images = (ViewAnimator) controller.get().findViewById(R.id.image_widget);
        // One second into the screen's life, before the hint's next picture is due, the screen is
        // destroyed. Five more seconds pass the 4 s mark, so an unchanged picture shows the hint's
        // timer stopped with the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.pause().stop().destroy();
        int shown = images.getDisplayedChild();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(shown, images.getDisplayedChild());
    }
}
