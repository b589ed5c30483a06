/*
 * Tests RatesDetailActivity, and the chart behind it, with Robolectric in native graphics mode, so
 * views really draw into bitmaps. Screens are opened through open() with the pair's extras, and
 * asynchronous results are awaited with TestState.waitFor. Chart JSON written through
 * JsonFileHelper is read back as the data the screen should show. chartDataPath registers the test
 * itself on EventBus to collect MessageChartRefreshed posts, and other tests post chart or
 * rates-info messages directly to drive the screen. setOnline fakes connectivity on each context
 * it is given, and labelPositionsPerBarType pins the time zone and locale and restores them.
 */
package com.calvotro.imoney;

import static com.calvotro.imoney.TestState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotro.imoney.models.ChartModel;
import com.calvotro.imoney.models.MessageChartRefreshed;
import com.calvotro.imoney.models.MessageRatesInfoRefreshed;
import com.calvotro.imoney.models.RatesInfoModel;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.ui.activity.RatesDetailActivity;
import com.calvotro.imoney.ui.views.ChartAdView;
import com.calvotro.imoney.ui.views.CustomLineChart;
import com.calvotro.imoney.utils.JsonFileHelper;
import com.calvotro.stubserver.RatesServer;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The rate detail screen against the stand-in server, and the chart data and labels it rests on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RateDetailTest {
    Application app;
    ActivityController<RatesDetailActivity> controller;
    /**
     * Synchronized because default-mode subscribers run on the poster's thread, which can differ
     * from the test thread that reads and clears the list.
     */
    final List<MessageChartRefreshed> charts = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = TestState.setUp();
    }

    @After
    public void tearDown() {
        // Only chartDataPath registers this instance.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        if (controller != null) controller.pause().stop().destroy();
        RatesServer.stop();
    }

    @Subscribe
    public void onChart(MessageChartRefreshed message) {
        // Collects each chart result that Presenter.getChart posts.
        charts.add(message);
    }

    /**
     * Sets the mobile and Wi-Fi network info on each given context's ConnectivityManager. Callers
     * pass every context the code under test might take the service from.
     */
    static void setOnline(boolean online, Context... contexts) {
        for (Context context : contexts) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
                shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                        online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                        online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
            }
        }
    }

    RatesDetailActivity open(String from, String to) {
        // Names are derived from the codes, for example "USD name".
        Intent intent = new Intent(app, RatesDetailActivity.class)
                .putExtra("ARG_FROM", from).putExtra("ARG_FROM_NAME", from + " name")
                .putExtra("ARG_TO", to).putExtra("ARG_TO_NAME", to + " name")
                .putExtra("ARG_IS_METAL", false).putExtra("ARG_VALUE", "724.00");
        controller = Robolectric.buildActivity(RatesDetailActivity.class, intent).setup();
        return controller.get();
    }

    static String text(RatesDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the chart JSON for that pair, type and period has been written, then parses it
     * as the expected data.
     */
    ChartModel savedChart(String from, String to, String type, String duration) throws InterruptedException {
        waitFor(() -> JsonFileHelper.getChartJson(app, from, to, type, duration) != null);
        return new Gson().fromJson(JsonFileHelper.getChartJson(app, from, to, type, duration), ChartModel.class);
    }

    static void draw(View view) {
        // Draws into an offscreen bitmap of the view's size, and the tests draw before reading
        // axis entries or the marker. Bitmap.createBitmap throws if the view has zero width or
        // height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void detailJob() throws Exception {
        RatesDetailActivity activity = open("USD", "CNY");
        CustomLineChart chart = (CustomLineChart) activity.findViewById(R.id.chart);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.switchSpots);
        RecyclerView types = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Waits for the chart data and for the three type rows from the server.
        waitFor(() -> chart.getData() != null && types.getChildCount() == 3);
        assertEquals("100 USD", text(activity, R.id.textAmountFrom));
        // the pair's chart ad over the screen
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The pair's chart ad is added as the last child of the decor view.
        waitFor(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof ChartAdView);
        assertEquals("倒数日", ((TextView) decor.getChildAt(decor.getChildCount() - 1).findViewById(R.id.chart_title)).getText().toString());

        // types and periods from the server; the first period of the first type is drawn
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) titles.add(((TextView) types.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(List.of("Mid-market", "Bank buy", "Bank sell"), titles);
        assertEquals(4, tabs.getTabCount());
        assertEquals("1M", tabs.getTabAt(2).getText().toString());
        ChartModel day = savedChart("USD", "CNY", "mid", "1d");
        // The default first period is 1d of the mid type; each saved quote becomes one chart
        // entry.
        assertEquals(day.getQuotes().size(), chart.getData().getEntryCount());
        // the three spots with their colours
        assertEquals(day.getSpots().get(0).getTitle(), text(activity, R.id.textSpot1Title));
        assertEquals(day.getSpots().get(2).getSubtitle(), text(activity, R.id.textSpot3Value));
        // Spot colours come as hex without '#', for example "E94B4B", which becomes "#E94B4B".
        assertEquals(Color.parseColor("#" + day.getSpots().get(1).getColor()),
                ((TextView) activity.findViewById(R.id.textSpot2Value)).getCurrentTextColor());

        // another period: its series, labels a week apart for the week bars
        tabs.getTabAt(2).select();
        ChartModel month = savedChart("USD", "CNY", "mid", "1m");
        waitFor(() -> chart.getData().getEntryCount() == month.getQuotes().size());
        draw(chart);
        float[] labels = chart.getXAxis().mEntries;
        // X values are epoch seconds stored as floats. Near 1.7e9, floats are spaced 128 apart, so
        // a difference of two labels can be off by up to 256 from 604800 (7 × 86400). The first
        // and last gaps are skipped because the start and end labels are not on the weekly grid.
        for (int i = 1; i < labels.length - 2; i++) assertEquals(7 * 86400f, labels[i + 1] - labels[i], 256f);

        // the marker shows the touched point
        long t = SystemClock.uptimeMillis();
        // A down event at the centre highlights a point; the next draw updates the marker for it.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        draw(chart);
        Highlight touched = chart.getHighlighted()[0];
        MarkerView marker = (MarkerView) chart.getMarker();
        // Three decimals with grouping, for example 1234.5 gives "1,234.500".
        assertEquals(new DecimalFormat("###,###,##0.000").format(touched.getY()), ((TextView) marker.findViewById(R.id.tv_value)).getText().toString());
        // X is in seconds, so it is multiplied by 1000 for Date.
        assertEquals(new SimpleDateFormat("yyyy.M.d HH:mm", Locale.getDefault()).format(new Date((long) (touched.getX() * 1000L))),
                ((TextView) marker.findViewById(R.id.tv_date)).getText().toString());

        // share: an image and a text naming the chart
        activity.findViewById(R.id.buttonShare).performClick();
        // The next started activity is the chooser, which wraps the send intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text names the pair, the type's title and the selected period's title.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("USD/CNY Mid-market(1M)"));

        // another type starts again at its first period
        types.getChildAt(1).performClick();
        ChartModel buy = savedChart("USD", "CNY", "buy", "1d");
        waitFor(() -> chart.getData().getEntryCount() == buy.getQuotes().size());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals("USD/CNY Bank buy", text(activity, R.id.textChartTitle));
    }

    /**
     * Builds one type's JSON. Example: type("buy", "1w", "1m") gives durations 1w and 1m with
     * titles "1W" and "1M", and the chart title "USD/CNY buy".
     */
    static String type(String type, String... durations) {
        StringBuilder set = new StringBuilder();
        for (String d : durations) set.append(set.length() == 0 ? "" : ",").append("{\"duration\":\"").append(d).append("\",\"title\":\"").append(d.toUpperCase()).append("\"}");
        return "{\"type\":\"" + type + "\",\"title\":\"" + type + "\",\"chart_title\":\"USD/CNY " + type + "\",\"duration_set\":[" + set + "]}";
    }

    /** A type with other periods than the shown one's gets tabs for its own periods. */
    @Test
    public void typeWithOtherPeriodsGetsItsTabs() throws Exception {
        RatesDetailActivity activity = open("USD", "CNY");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.switchSpots);
        RecyclerView types = (RecyclerView) activity.findViewById(R.id.recyclerView);
        waitFor(() -> types.getChildCount() == 3 && tabs.getTabCount() == 4);
        // Posts rates info in which buy has only 1w and 1m, replacing the server's types.
        EventBus.getDefault().post(new MessageRatesInfoRefreshed(true, new Gson().fromJson("{\"updated_at\":1,\"type_set\":["
                + type("mid", "1d", "1w", "1m", "1y") + "," + type("buy", "1w", "1m") + "," + type("sell", "1d", "1w", "1m", "1y") + "]}", RatesInfoModel.class)));
        // 1Y under mid is selected, and buy has no 1y, so buy gets its own two tabs, with 1M
        // second.
        tabs.getTabAt(3).select();
        types.getChildAt(1).performClick();
        assertEquals(2, tabs.getTabCount());
        assertEquals("1M", tabs.getTabAt(1).getText().toString());
        assertEquals("USD/CNY buy", text(activity, R.id.textChartTitle));
    }

    @Test
    public void offlineWithoutCacheThenRefresh() throws Exception {
        // Stopped before opening, so loading EUR/JPY fails and the empty view shows with the
        // refresh button.
        RatesServer.stop();
        RatesDetailActivity activity = open("EUR", "JPY");
        View empty = activity.findViewById(R.id.viewEmpty);
        View refresh = activity.findViewById(R.id.buttonRefresh);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.viewLoading).getVisibility());
        assertTrue(refresh.isShown());

        // While offline, refresh shows the no-network toast.
        setOnline(false, app, activity, activity.getBaseContext());
        refresh.performClick();
        assertEquals(app.getString(R.string.msg_money_no_network), ShadowToast.getTextOfLatestToast());

        setOnline(true, app, activity, activity.getBaseContext());
        // Brings the server back, and the looper runs pending work before refresh is tried again.
        TestState.startServer();
        shadowOf(Looper.getMainLooper()).idle();
        refresh.performClick();
        CustomLineChart chart = (CustomLineChart) activity.findViewById(R.id.chart);
        waitFor(() -> chart.getData() != null);
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Presenter.getChart: the network first, then the memory cache, the file, or a failure. */
    @Test
    public void chartDataPath() throws Exception {
        // Registers so that chart posts land in charts.
        EventBus.getDefault().register(this);
        Presenter.getChart(app, "GBP", "JPY", "mid", "1w");
        ChartModel fromNet = savedChart("GBP", "JPY", "mid", "1w");
        waitFor(() -> charts.size() == 1 && charts.get(0).isSuccess);
        ChartModel first = charts.get(0).data;
        assertEquals(fromNet.getQuotes(), first.getQuotes());

        // again while it has not expired: from memory, the server is not asked
        RatesServer.stop();
        charts.clear();
        Presenter.getChart(app, "GBP", "JPY", "mid", "1w");
        waitFor(() -> charts.size() == 1);
        assertSame(first, charts.get(0).data);

        // offline with a file only: the file
        setOnline(false, app);
        // Buy has no entry in memory, so with the device offline only this file can answer;
        // savedChart waits until the file reads back.
        JsonFileHelper.saveChartJson(app, "GBP", "JPY", "buy", "1w", fromNet);
        savedChart("GBP", "JPY", "buy", "1w");
        charts.clear();
        Presenter.getChart(app, "GBP", "JPY", "buy", "1w");
        waitFor(() -> charts.size() == 1);
        assertTrue(charts.get(0).isSuccess);
        assertEquals(fromNet.getQuotes(), charts.get(0).data.getQuotes());

        // offline with nothing: a failure
        charts.clear();
        // Sell has neither a memory entry nor a file: exactly one failure is posted, and the 200
        // ms sleep checks that no second message follows.
        Presenter.getChart(app, "GBP", "JPY", "sell", "1w");
        waitFor(() -> charts.size() == 1);
        assertFalse(charts.get(0).isSuccess);
        Thread.sleep(200);
        assertEquals(1, charts.size());
    }

    static long utc(int y, int mo, int d, int h, int mi) {
        // Epoch seconds of that wall time in UTC.
        return LocalDateTime.of(y, mo, d, h, mi).toEpochSecond(ZoneOffset.UTC);
    }

    static ChartModel model(int barType, int barTimes, long start, long end) {
        // Two quotes, at start and at end, with min 1, max 2 and three identical spots.
        String spot = "{\"title\":\"t\",\"subtitle\":\"s\",\"color\":\"E94B4B\"}";
        return new Gson().fromJson("{\"bar_type\":" + barType + ",\"bar_times\":" + barTimes + ",\"week_start\":1,\"start_time\":" + start
                + ",\"end_time\":" + end + ",\"min_value\":1,\"max_value\":2,\"quotes\":[[" + start + ",1.4],[" + end + ",1.6]],\"spots\":["
                + spot + "," + spot + "," + spot + "]}", ChartModel.class);
    }

    /**
     * X labels: start, the bar ticks in between (hour, day, week from Monday, month, year), end,
     * in the format of the bar type. (Times as floats move by up to a minute or two.)
     */
    @Test
    public void labelPositionsPerBarType() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // Pins UTC and the US locale so that label positions and formats are predictable; finally
        // restores both.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        try {
            // With the server stopped, the activity's own load cannot replace the posted models.
            RatesServer.stop();
            RatesDetailActivity activity = open("AUD", "NZD");
            CustomLineChart chart = (CustomLineChart) activity.findViewById(R.id.chart);
            long start = utc(2024, 1, 10, 6, 0);
            // Each case holds a model, a pattern for the first label and the expected label
            // positions. Example: bar type 0 with bar times 4 from 06:00 on Jan 10 gives start,
            // then 12:00, 16:00, 20:00, 00:00 and 04:00, then the end at 06:00 on Jan 11: seven
            // labels. In the patterns, '.' matches any character.
            Object[][] cases = {
                    {model(0, 4, start, utc(2024, 1, 11, 6, 0)), "\\d\\d:\\d\\d", new long[]{start, utc(2024, 1, 10, 12, 0),
                            utc(2024, 1, 10, 16, 0), utc(2024, 1, 10, 20, 0), utc(2024, 1, 11, 0, 0), utc(2024, 1, 11, 4, 0), utc(2024, 1, 11, 6, 0)}},
                    {model(1, 1, start, utc(2024, 1, 14, 6, 0)), "1.10", new long[]{start, utc(2024, 1, 11, 0, 10),
                            utc(2024, 1, 12, 0, 10), utc(2024, 1, 13, 0, 10), utc(2024, 1, 14, 0, 10), utc(2024, 1, 14, 6, 0)}},
                    {model(2, 1, start, utc(2024, 2, 7, 6, 0)), "1.10", new long[]{start, utc(2024, 1, 15, 8, 0),
                            utc(2024, 1, 22, 8, 0), utc(2024, 1, 29, 8, 0), utc(2024, 2, 5, 8, 0), utc(2024, 2, 7, 6, 0)}},
                    {model(3, 2, start, utc(2024, 12, 31, 0, 0)), "2024.1.10", new long[]{start, utc(2024, 3, 1, 8, 0),
                            utc(2024, 5, 1, 8, 0), utc(2024, 7, 1, 8, 0), utc(2024, 9, 1, 8, 0), utc(2024, 11, 1, 8, 0), utc(2024, 12, 31, 0, 0)}},
                    {model(4, 1, utc(2020, 1, 10, 6, 0), start), "2020.1.10", new long[]{utc(2020, 1, 10, 6, 0), utc(2021, 1, 1, 8, 0),
                            utc(2022, 1, 1, 8, 0), utc(2023, 1, 1, 8, 0), utc(2024, 1, 1, 8, 0), start}},
            };
            for (Object[] c : cases) {
                EventBus.getDefault().post(new MessageChartRefreshed(true, (ChartModel) c[0]));
                draw(chart);
                float[] labels = chart.getXAxis().mEntries;
                long[] expected = (long[]) c[2];
                assertEquals(expected.length, labels.length);
                // Floats near these epoch seconds are multiples of 128, so a correct label lies
                // within 64 s of the exact time.
                for (int i = 0; i < expected.length; i++) assertEquals(expected[i], labels[i], 64f);
                assertTrue(chart.getXAxis().getFormattedLabel(labels[0]).matches((String) c[1]));
            }
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    static LineDataSet line(int colour, float y0, float y1) {
        // A two-point line from x 0 to 10, four pixels wide. With no circles or values drawn, only
        // the line carries its colour. The list is mutable so the chart can change it.
        LineDataSet set = new LineDataSet(new ArrayList<>(List.of(new Entry(0, y0), new Entry(10, y1))), "");
        set.setColor(colour);
        set.setLineWidth(4f);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        return set;
    }

    /** Pixels of that colour in the view as drawn. */
    static int pixels(View view, int colour) {
        // Counts exact colour matches only; antialiased edge pixels are not counted.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] all = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(all, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int p : all) if (p == colour) n++;
        return n;
    }

    /** The chart's line cache: a redraw shows every set, a line of several colours, and the line where the animation has got to. */
    @Test
    public void chartRedrawsWhatItHolds() {
        CustomLineChart chart = new CustomLineChart(app);
        // Lays the chart out at 300 × 200 without a parent, so that it has a size to draw at.
        chart.layout(0, 0, 300, 200);
        chart.setData(new LineData(new ArrayList<>(List.of(line(Color.RED, 1, 2), line(Color.BLUE, 2, 1)))));
        // The first draw fills the line cache; the counts come from the later draws, which the
        // cache must get right.
        pixels(chart, Color.RED);
        assertTrue(pixels(chart, Color.RED) > 0);
        assertTrue(pixels(chart, Color.BLUE) > 0);

        LineDataSet twoColours = line(Color.RED, 1, 2);
        // Adds a second colour to the set, so one line is drawn in two colours.
        twoColours.getColors().add(Color.BLUE);
        chart.setData(new LineData(new ArrayList<>(List.of(twoColours))));
        pixels(chart, Color.RED);
        assertTrue(pixels(chart, Color.RED) > 0);

        chart.setData(new LineData(new ArrayList<>(List.of(line(Color.RED, 1, 2)))));
        chart.animateY(1000);
        // At the start of the animation the Y phase is 0, so no red pixels show.
        assertEquals(0, pixels(chart, Color.RED));
        // Idling past the 1000 ms animation lets it finish, after which the line shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(pixels(chart, Color.RED) > 0);
    }
}
