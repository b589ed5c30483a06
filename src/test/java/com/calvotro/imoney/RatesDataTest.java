/*
 * Tests the rates download and caching paths end to end under Robolectric. NetController talks to
 * a RatesServer on a local port, and results are observed through EventBus: the three subscriber
 * methods collect every rates, rates-info and chart message into the shared events list in the
 * order they arrive. Each test triggers work through MainActivity startup,
 * NetController.requestRatesData or Presenter calls, then polls with waitFor while idling the main
 * looper so MAIN-thread deliveries land. Outcomes are checked three ways: against the server's
 * current answer (assertStoredRatesAreServers), against the stored SharedPreferences, and against
 * the text the rates list and converter rows show (checkPages).
 */
package com.calvotro.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvotro.imoney.models.ChartModel;
import com.calvotro.imoney.models.MessageChartRefreshed;
import com.calvotro.imoney.models.MessageRatesInfoRefreshed;
import com.calvotro.imoney.models.MessageRatesRefreshed;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.models.RatesData;
import com.calvotro.imoney.models.RatesInfoModel;
import com.calvotro.imoney.net.NetController;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.fragment.ConvertWarpperFragment;
import com.calvotro.imoney.ui.fragment.RatesFragment;
import com.calvotro.imoney.utils.JsonFileHelper;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.calvotro.stubserver.RatesServer;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Rates data: the download at start against the stand-in server (plain and encoded answers),
 * the failure path, and the chart / rates-info cache.
 */
@RunWith(RobolectricTestRunner.class)
public class RatesDataTest {
    /**
     * Set once per class in startServer; the server-down test restarts the server on this same
     * port, so later requests still reach it.
     */
    static int port;
    Context context;
    /**
     * Filled only on the main thread by the subscribers. Tests index it by arrival order, e.g.
     * events.get(0) is the first result, so it must start empty in each test; JUnit gives each
     * test a new instance.
     */
    final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // NetController keeps the address it was first built with (one per test JVM)
        port = TestState.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // The encode flag is static on RatesServer, so it is turned off before stopping; this
        // keeps plain answers from reaching whatever starts the server next.
        RatesServer.setEncode(false);
        RatesServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before the application context is taken, so each test starts from what
        // TestState.reset leaves rather than from the previous test's preferences and files.
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        // the singleton outlives one test's application
        NetController.getInstance(context).setContext(context);
        // Makes the three @Subscribe methods live for this test. tearDown unregisters the
        // instance; otherwise EventBus would keep delivering to finished test instances.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode queues messages posted from background threads on the main looper, so they reach
     * events only when waitFor idles it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRates(MessageRatesRefreshed message) {
        events.add(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInfo(MessageRatesInfoRefreshed message) {
        events.add(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChart(MessageChartRefreshed message) {
        events.add(message);
    }

    @Test
    public void startDownloadsRatesAndScreensShowThem() throws Exception {
        // The amount checkPages expects in the converter's base row, which it uses to compute the
        // other rows.
        SharedPreferencesHelper.setSelectedMoneyCount(context, 100f);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the first message, the startup download result. The condition that is never
        // true then acts as a fixed one-second pause, letting the stored rates and redrawn pages
        // settle before they are read.
        waitFor(() -> events.size() > 0);
        waitFor(() -> false, 1000);

        assertTrue(((MessageRatesRefreshed) events.get(0)).mIsSuccess);
        assertStoredRatesAreServers();
        checkPages(controller.get(), SharedPreferencesHelper.getRatesPreference(context));
        controller.pause().stop().destroy();
    }

    @Test
    public void serverDownKeepsStoredRatesThenRefreshReachesScreens() throws Exception {
        SharedPreferences stored = SharedPreferencesHelper.getRatesPreference(context);
        // Known rates are stored before start so the failed download has something to keep. For
        // example, EUR 0.5 must still read 0.5 afterwards.
        stored.edit().putFloat("USD", 1f).putFloat("EUR", 0.5f).putFloat("CNY", 8f).putFloat("JPY", 100f).putFloat("GBP", 0.25f).putFloat("CHF", 2f).commit();
        SharedPreferencesHelper.setSelectedMoneyCount(context, 100f);
        // With the server stopped, the startup request fails. The finally restarts it on the same
        // port even if setup or waiting throws, so the refresh below and later tests can reach it.
        RatesServer.stop();
        ActivityController<MainActivity> controller;
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> events.size() > 0);
        } finally {
            RatesServer.start(port);
        }
        // A failed download still posts a MessageRatesRefreshed, with mIsSuccess false.
        assertFalse(((MessageRatesRefreshed) events.get(0)).mIsSuccess);
        assertEquals(0.5f, stored.getFloat("EUR", 0), 0f);
        // Pages drawn from the hand-set rates. With CHF 2 and USD 1 the row reads "100 CHF = 50.00
        // USD", and the converter's EUR row reads 100 / 1 * 0.5 = 50.00.
        checkPages(controller.get(), stored);

        // pull to refresh: the pages follow the new rates
        NetController.getInstance(context).requestRatesData();
        // The second message is the refresh result; the fixed pause after it lets the pages
        // redraw.
        waitFor(() -> events.size() > 1);
        waitFor(() -> false, 1000);
        assertTrue(((MessageRatesRefreshed) events.get(1)).mIsSuccess);
        assertStoredRatesAreServers();
        // stored is the same preferences object, now holding the server's rates, so the views are
        // compared against the new values.
        checkPages(controller.get(), stored);
        controller.pause().stop().destroy();
    }

    @Test
    public void encodedAnswerIsDecoded() throws Exception {
        // The finally turns encoding off even if the wait throws, so a failure here does not leave
        // other tests receiving encoded answers.
        RatesServer.setEncode(true);
        try {
            NetController.getInstance(context).requestRatesData();
            waitFor(() -> events.size() > 0);
        } finally {
            RatesServer.setEncode(false);
        }
        assertTrue(((MessageRatesRefreshed) events.get(0)).mIsSuccess);
        // Matching the plain endpoint's rates shows that decoding produced the same values.
        assertStoredRatesAreServers();
    }

    @Test
    public void ratesInfoFileIsUsedUntilItExpires() throws Exception {
        // Seconds since the epoch, the unit of the expired_at values compared below.
        long now = System.currentTimeMillis() / 1000;
        JsonFileHelper.create(context, "INFO_USD_EUR", "{\"from\":\"USD\",\"to\":\"EUR\",\"expired_at\":" + (now + 3600) + "}");
        Presenter.getRatesInfo(context, "USD", "EUR");
        // A fixed pause long enough for a server answer to arrive. Exactly one message afterwards
        // means only the unexpired file was delivered.
        waitFor(() -> false, 1500);
        assertEquals(1, events.size());
        assertEquals(now + 3600, ((MessageRatesInfoRefreshed) events.get(0)).data.getExpiredAt());

        // expired: the file is shown, then the server's answer, which replaces the file
        events.clear();
        JsonFileHelper.create(context, "INFO_USD_EUR", "{\"from\":\"USD\",\"to\":\"EUR\",\"expired_at\":" + (now - 60) + "}");
        Presenter.getRatesInfo(context, "USD", "EUR");
        // Two messages, in order: the expired file, then the server's answer.
        waitFor(() -> events.size() > 1);
        assertEquals(now - 60, ((MessageRatesInfoRefreshed) events.get(0)).data.getExpiredAt());
        RatesInfoModel fresh = ((MessageRatesInfoRefreshed) events.get(1)).data;
        assertTrue(fresh.getExpiredAt() > now && fresh.getTypeSet().size() > 0);
        // The file write may finish after the message. The hand-written file has no type_set, so
        // this waits until the server's answer is on disk.
        waitFor(() -> JsonFileHelper.getRatesInfoJson(context, "USD", "EUR").contains("type_set"));
        assertEquals(fresh.getExpiredAt(), new Gson().fromJson(JsonFileHelper.getRatesInfoJson(context, "USD", "EUR"), RatesInfoModel.class).getExpiredAt());
    }

    @Test
    public void chartIsTakenFromMemoryUntilItExpires() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Gson builds a chart holding only an expiry an hour ahead. saveChartDataMap keeps it in
        // memory under the four request arguments.
        ChartModel cached = new Gson().fromJson("{\"expired_at\":" + (now + 3600) + "}", ChartModel.class);
        Presenter.saveChartDataMap("USD", "GBP", "mid", "1m", cached);
        Presenter.getChart(context, "USD", "GBP", "mid", "1m");
        waitFor(() -> false, 1500);
        assertEquals(1, events.size());
        // assertSame proves the very object held in memory was delivered, not one re-read from a
        // file.
        assertSame(cached, ((MessageChartRefreshed) events.get(0)).data);

        // expired, no file: the server's chart, kept in memory and in the file
        events.clear();
        Presenter.saveChartDataMap("USD", "GBP", "mid", "1m", new Gson().fromJson("{\"expired_at\":" + (now - 60) + "}", ChartModel.class));
        Presenter.getChart(context, "USD", "GBP", "mid", "1m");
        waitFor(() -> events.size() > 0);
        ChartModel fresh = ((MessageChartRefreshed) events.get(0)).data;
        assertTrue(fresh.getExpiredAt() > now && fresh.getQuotes().size() > 2);
        // The chart file may be written after the message is posted, so this waits for it.
        waitFor(() -> JsonFileHelper.getChartJson(context, "USD", "GBP", "mid", "1m") != null);
        assertNotNull(JsonFileHelper.getChartJson(context, "USD", "GBP", "mid", "1m"));
        events.clear();
        // A third request with the fresh, unexpired chart now in memory. Getting the same object
        // back shows the server's answer replaced the memory entry.
        Presenter.getChart(context, "USD", "GBP", "mid", "1m");
        waitFor(() -> events.size() > 0);
        assertSame(fresh, ((MessageChartRefreshed) events.get(0)).data);
    }

    /**
     * Finds the rates and converter fragments among MainActivity's fragments and compares the text
     * they show with values computed from stored. The "##0.00" format gives the two-decimal text
     * the rows use.
     */
    void checkPages(MainActivity activity, SharedPreferences stored) {
        RatesFragment rates = null;
        ConvertWarpperFragment convert = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RatesFragment) rates = (RatesFragment) f;
            if (f instanceof ConvertWarpperFragment) convert = (ConvertWarpperFragment) f;
        }
        DecimalFormat format = new DecimalFormat("##0.00");
        // rates page, base USD, "other" section (rebuilt on every money list): "100 CHF = x USD"
        ListView list = rates.getView().findViewById(R.id.rates_list);
        ListAdapter adapter = list.getAdapter();
        String row = null;
        // The adapter mixes section titles with MoneyListModel items, so the CHF row is found by
        // scanning for its symbol rather than by a fixed position.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MoneyListModel && "CHF".equals(((MoneyListModel) item).getSymbol())) {
                View view = adapter.getView(i, null, list);
                row = ((TextView) view.findViewById(R.id.title)).getText().toString();
                break;
            }
        }
        // A missing rate reads as 0 and makes the expected text Infinity, so a wrong store fails
        // visibly. Example: CHF 2, USD 1 gives 100 / 2 * 1 = "50.00".
        float chf = stored.getFloat("CHF", 0), usd = stored.getFloat("USD", 0);
        assertEquals("100 CHF = " + format.format(100 / chf * usd) + " USD", row);

        // converter: 100 USD in row 0, the others converted with the stored rates
        ViewGroup container = convert.getFragmentList().get(1).getView().findViewById(R.id.container);
        String[] symbols = {"USD", "EUR", "CNY", "JPY", "GBP"};
        for (int i = 1; i < 5; i++) {
            EditText edit = container.getChildAt(i).findViewById(R.id.edit_text_input);
            // Example: USD 1 and JPY 100 give 100 / 1 * 100 = "10000.00".
            float expected = 100f / usd * stored.getFloat(symbols[i], 0);
            assertEquals(symbols[i], format.format(expected), edit.getText().toString());
        }
    }

    /** Every rate the server gives now (its rates move slowly) is the one stored. */
    void assertStoredRatesAreServers() throws Exception {
        // Reads /api/currency straight from the server, bypassing the app, so the comparison uses
        // what the server answers at this moment.
        HttpURLConnection connection = (HttpURLConnection) URI.create("http://127.0.0.1:" + port + "/api/currency").toURL().openConnection();
        RatesData server;
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            server = new Gson().fromJson(reader, RatesData.class);
        }
        SharedPreferences stored = SharedPreferencesHelper.getRatesPreference(context);
        for (Map.Entry<String, Float> e : server.getRates().entrySet()) {
            // The tolerance is relative, 1e-4 of each value; a rate of 7.2 may differ by up to
            // 0.00072. The key is passed as the message to name the failing currency.
            assertEquals(e.getKey(), e.getValue(), stored.getFloat(e.getKey(), 0), e.getValue() * 1e-4);
        }
    }

    /**
     * Default limit of ten seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 10000);
    }

    /**
     * Polls every 50 ms, idling the main looper each round so MAIN subscribers and posted UI work
     * run. On timeout it returns without failing, so callers assert afterwards; with a condition
     * that is never true it is a fixed delay.
     */
    static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
