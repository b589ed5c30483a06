/*
 * Drives the rates page that MainActivity hosts, under Robolectric with native graphics: the list
 * built from stored rates, its three headers (banner at 0, mini chart at 2), pull-to-refresh, base
 * change, row clicks, and offline starts. TestState.setUp supplies the application. tearDown
 * closes any activity the test built and stops RatesServer, which ratesListJob also stops
 * mid-test. Exceptions thrown inside RatesFragment's own subscribers are caught through
 * SubscriberExceptionEvent and collected, so each test can assert that none happened. Small
 * helpers locate the fragment, unwrap the list adapter, render rows as text and read stored rates.
 */
package com.calvotro.imoney;

import static com.calvotro.imoney.TestState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.calvotro.clover_app.models.MessageHonored;
import com.calvotro.imoney.models.MessageCollectChange;
import com.calvotro.imoney.models.MessageCustomChange;
import com.calvotro.imoney.models.MessageRatesRefreshed;
import com.calvotro.imoney.models.MessageSimpleChartRefreshed;
import com.calvotro.imoney.models.MessageStyleChange;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.models.SimpleChartModel;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.activity.RatesDetailActivity;
import com.calvotro.imoney.ui.activity.SelectMoneyActivity;
import com.calvotro.imoney.ui.adapter.MainViewPagerAdapter;
import com.calvotro.imoney.ui.adapter.RatesListAdapter;
import com.calvotro.imoney.ui.fragment.RatesFragment;
import com.calvotro.imoney.utils.JsonFileHelper;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.calvotro.stubserver.RatesServer;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The rates page as MainActivity hosts it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RatesPageTest {
    Application app;
    /**
     * Kept as a field so tearDown can close whatever activity the test built; it stays null when
     * none was built.
     */
    ActivityController<MainActivity> controller;
    /**
     * EventBus reports a throwing subscriber as a SubscriberExceptionEvent instead of failing the
     * post. These are collected here and checked by the tests.
     */
    final List<Throwable> subscriberErrors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = TestState.setUp();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (controller != null) controller.pause().stop().destroy();
        RatesServer.stop();
    }

    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent event) {
        // Filtered to RatesFragment, so errors raised in other subscribers are ignored.
        if (event.causingSubscriber instanceof RatesFragment) subscriberErrors.add(event.throwable);
    }

    /**
     * As waitFor, a frame at a time: the pull-to-refresh scroller posts itself again at once until
     * its time is up, which a plain idle of the paused looper never lets pass.
     */
    static void waitFrames(BooleanSupplier condition) throws InterruptedException {
        // Thirty-second deadline. Each round advances the clock by 16 ms, then runs exactly one
        // queued task, or sleeps 5 ms when the looper is idle so background threads can post. It
        // fails with an assertion on timeout.
        long deadline = System.currentTimeMillis() + 30000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
        }
        assertTrue(condition.getAsBoolean());
    }

    RatesFragment ratesFragment() {
        // Page 1 of the ViewPager adapter's fragment list is the rates page.
        return (RatesFragment) ((MainViewPagerAdapter) controller.get().getViewPager().getAdapter()).getFragmentList().get(1);
    }

    static ListView list(RatesFragment fragment) {
        return fragment.getView().findViewById(R.id.rates_list);
    }

    static RatesListAdapter adapter(ListView list) {
        // With headers added, ListView wraps its adapter in a HeaderViewListAdapter. The wrapped
        // RatesListAdapter counts positions without the headers.
        return (RatesListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row texts of the list, section titles as they are. */
    static List<String> rows(ListView list) {
        RatesListAdapter adapter = adapter(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each getView call with a null convertView builds a fresh row. Section title rows
            // also carry R.id.title, so they appear in the list as their titles.
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return rows;
    }

    static int position(RatesListAdapter adapter, String symbol) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MoneyListModel && symbol.equals(((MoneyListModel) adapter.getItem(i)).getSymbol())) return i;
        }
        // -1 when the symbol is absent. The result is an adapter position, so callers add the
        // header count before clicking.
        return -1;
    }

    float rate(String symbol) {
        // A missing rate reads as 0, so the expected text becomes Infinity and the check fails.
        return SharedPreferencesHelper.getRatesPreference(app).getFloat(symbol, 0);
    }

    @Test
    public void ratesListJob() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RatesFragment fragment = ratesFragment();
        ListView list = list(fragment);
        // Waits for the list to fill from the server, with more than 20 rows, and for all three
        // headers to be attached.
        waitFor(() -> adapter(list).getCount() > 20 && list.getHeaderViewsCount() == 3);
        // Position 2 of the header-aware adapter is the mini chart header.
        View chartHeader = ((HeaderViewListAdapter) list.getAdapter()).getView(2, null, list);
        LineChart chart = chartHeader.findViewById(R.id.chart);
        waitFor(() -> chart.getData() != null);

        // the banner of a promoted app, though its data came before the page; a tap opens its link
        ImageView banner = (ImageView) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        // The drawable must be loaded and the view laid out before the tap means anything.
        waitFor(() -> banner.getDrawable() != null && banner.getHeight() > 0);
        banner.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://apps.example/android?id=com."));

        // rows from the stored rates: 100 units in the base, metals per gram
        DecimalFormat format = new DecimalFormat("##0.00");
        List<String> rows = rows(list);
        // Example: EUR 0.8, USD 1 gives 100 / 0.8 * 1 = "125.00". Metals are divided by another
        // 100 for one gram: GAU 0.0125 gives 100 / 0.0125 / 100 = "80.00".
        assertTrue(rows.contains("100 EUR = " + format.format(100f / rate("EUR") * rate("USD")) + " USD"));
        assertTrue(rows.contains("1g AU = " + format.format(100f / rate("GAU") * rate("USD") / 100) + " USD"));
        // no favourites: the first of the default list against the base drives the mini chart
        assertTrue(((TextView) chartHeader.findViewById(R.id.textRate)).getText().toString().startsWith("100 EUR = "));
        waitFor(() -> JsonFileHelper.getSimpleChartJson(app, "EUR", "USD") != null);
        SimpleChartModel simple = new Gson().fromJson(JsonFileHelper.getSimpleChartJson(app, "EUR", "USD"), SimpleChartModel.class);
        // The chart shows one entry per quote in the simple chart file saved for EUR/USD.
        assertEquals(simple.getQuotes().size(), chart.getData().getEntryCount());

        // pull to refresh asks the server again and shows the new time
        PtrFrameLayout frame = fragment.getView().findViewById(R.id.ptr_frame);
        TextView hint = fragment.getView().findViewById(R.id.rates_text_hint);
        // Cleared first, so the wait below sees only text written by this refresh.
        hint.setText("");
        frame.autoRefresh();
        // Needs waitFrames, not waitFor, because the pull-to-refresh scroller only finishes as
        // frames pass.
        waitFrames(() -> !frame.isRefreshing() && hint.length() > 0);
        assertTrue(hint.getText().toString().startsWith(app.getString(R.string.rate_hint)));

        // a new base from the currency picker recomputes every row
        fragment.getView().findViewById(R.id.rates_button_base).performClick();
        // The picker is started for a result. receiveResult then hands back EUR as if the user had
        // chosen it there.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(SelectMoneyActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("ARG_MONEY", new MoneyModel("EUR")));
        // Example with base EUR 0.8 and USD 1: the USD row becomes 100 / 1 * 0.8 = "80.00 EUR".
        waitFor(() -> rows(list).contains("100 USD = " + format.format(100f / rate("USD") * rate("EUR")) + " EUR"));
        for (int i = 0; i < adapter(list).getCount(); i++) {
            if (adapter(list).getItem(i) instanceof MoneyListModel) assertTrue(rows(list).get(i).endsWith(" EUR"));
        }

        // a row opens the detail of its pair
        int cny = position(adapter(list), "CNY");
        // Click positions include the headers, so the header count is added to the adapter
        // position.
        list.performItemClick(null, cny + list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RatesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("CNY", detail.getStringExtra("ARG_FROM"));
        assertEquals("EUR", detail.getStringExtra("ARG_TO"));
        // The detail gets the same two-decimal value the row shows for 100 CNY in EUR.
        assertEquals(format.format(100f / rate("CNY") * rate("EUR")), detail.getStringExtra("ARG_VALUE"));

        // offline, a refresh ends and leaves the list as it was
        RatesServer.stop();
        // The count is taken before the offline refresh; it must be unchanged afterwards, and no
        // RatesFragment subscriber may have thrown.
        int count = adapter(list).getCount();
        frame.autoRefresh();
        waitFrames(() -> !frame.isRefreshing());
        assertEquals(count, adapter(list).getCount());
        assertTrue(subscriberErrors.isEmpty());
    }

    @Test
    public void groupingFromStoredRatesOffline() throws Exception {
        // The server is down before the activity exists, so the page must be drawn from what is
        // stored below.
        RatesServer.stop();
        android.content.SharedPreferences.Editor rates = SharedPreferencesHelper.getRatesPreference(app).edit();
        rates.putFloat("USD", 1f).putFloat("EUR", 0.8f).putFloat("CNY", 8f).putFloat("GAU", 0.0125f).apply();
        SharedPreferencesHelper.setLastUpdateTime(app, System.currentTimeMillis());
        // favourites: the base, a metal and EUR; a custom currency counted against CNY
        SharedPreferencesHelper.setCollectMoneyList(app, Arrays.asList(new MoneyModel("USD"), new MoneyModel("GAU"), new MoneyModel("EUR")));
        // TOK has rate 2 against CNY: 100 TOK = 50 CNY, and with CNY at 8 per USD that is 50 / 8 =
        // 6.25 USD.
        SharedPreferencesHelper.getCustomMoneyPreference(app).edit()
                .putString("7", "{\"id\":7,\"symbol\":\"TOK\",\"name\":\"Token\",\"rate\":2.0,\"base\":\"CNY\",\"color\":0}").apply();
        long now = System.currentTimeMillis() / 1000;
        // An unexpired simple chart with two quotes for EUR/USD, so the mini chart can be drawn
        // with no server; the check below expects exactly 2 entries.
        JsonFileHelper.saveSimpleChartJson(app, "EUR", "USD", new Gson().fromJson("{\"start_time\":" + (now - 3600) + ",\"end_time\":" + now
                + ",\"expired_at\":" + (now + 3600) + ",\"min_value\":120,\"max_value\":130,\"quotes\":[[" + (now - 3600) + ",124],[" + now + ",125]]}", SimpleChartModel.class));
        waitFor(() -> JsonFileHelper.getSimpleChartJson(app, "EUR", "USD") != null);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = list(ratesFragment());
        RatesListAdapter adapter = adapter(list);
        // drawn from the stored rates although no refresh got through
        waitFor(() -> adapter.getCount() > 0);
        List<String> rows = rows(list);
        // favourites without the base and the metal, then the custom one, then the default list
        assertEquals(Arrays.asList("100 EUR = 125.00 USD", "100 TOK = 6.25 USD", app.getString(R.string.default_money_list),
                "100 EUR = 125.00 USD"), rows.subList(0, 4));
        assertTrue(rows.contains("1g AU = 80.00 USD"));
        // the first favourite left drives the mini chart
        waitFor(() -> list.getHeaderViewsCount() == 3);
        View chartHeader = ((HeaderViewListAdapter) list.getAdapter()).getView(2, null, list);
        assertEquals("100 EUR = 125.00 USD", ((TextView) chartHeader.findViewById(R.id.textRate)).getText().toString());
        assertEquals(2, ((LineChart) chartHeader.findViewById(R.id.chart)).getData().getEntryCount());
        assertTrue(subscriberErrors.isEmpty());
    }

    @Test
    public void eventsBeforeTheViewsThenDrawsStoredLists() throws Exception {
        // This MainActivity's own download fills the stored rates, and a non-zero last update time
        // marks that it finished.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> SharedPreferencesHelper.getLastUpdateTime(app) != 0);
        // A second RatesFragment is capped at CREATED, so it has no view. Each message type it
        // handles is then posted, and its subscribers must not throw while their views are
        // missing.
        RatesFragment fragment = new RatesFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).setMaxLifecycle(fragment, Lifecycle.State.CREATED).commitNow();
        EventBus bus = EventBus.getDefault();
        bus.post(new MessageRatesRefreshed(true));
        bus.post(new MessageStyleChange());
        bus.post(new MessageHonored(null));
        bus.post(new MessageCollectChange());
        bus.post(new MessageCustomChange());
        bus.post(new MessageSimpleChartRefreshed(false));
        Presenter.getMoneyListModel(app);
        assertTrue(subscriberErrors.toString(), subscriberErrors.isEmpty());

        // Raising the fragment to RESUMED creates its view, and the list must then be drawn from
        // the stored rates without any further event.
        controller.get().getSupportFragmentManager().beginTransaction()
                .setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitNow();
        ListView list = list(fragment);
        assertTrue(rows(list).contains("100 EUR = " + new DecimalFormat("##0.00").format(100f / rate("EUR") * rate("USD")) + " USD"));
        assertTrue(subscriberErrors.toString(), subscriberErrors.isEmpty());
    }
}
