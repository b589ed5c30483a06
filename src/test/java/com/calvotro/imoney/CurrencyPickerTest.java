/*
 * Exercises the currency picker under Robolectric with native graphics: its launch from the
 * converter, its search, its favourite stars and its letter index. Each test builds
 * SelectMoneyActivity, and MainActivity where needed, through controllers kept in fields so
 * tearDown can pause, stop and destroy them. The test registers itself on the default EventBus, so
 * MessageCollectChange posts land in posted and exceptions thrown inside subscribers land in
 * subscriberErrors. Helpers read the adapter's display list, skipping separator rows, and shown
 * maps an adapter position to its visible child view. Assertions check both that list and what
 * SharedPreferencesHelper has stored.
 */
package com.calvotro.imoney;

import static com.calvotro.imoney.TestState.waitFor;
import static com.calvotro.imoney.TestState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.calvotro.imoney.models.CustomMoneyData;
import com.calvotro.imoney.models.MessageCollectChange;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.activity.SelectMoneyActivity;
import com.calvotro.imoney.ui.adapter.MainViewPagerAdapter;
import com.calvotro.imoney.ui.adapter.SelectListAdapter;
import com.calvotro.imoney.ui.fragment.ConvertWarpperFragment;
import com.calvotro.imoney.ui.fragment.SelectFragment;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.calvotro.stubserver.RatesServer;
import com.google.gson.Gson;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The currency picker: SelectMoneyActivity as the converter starts it, its search and its stars.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurrencyPickerTest {
    Application app;
    ActivityController<MainActivity> main;
    ActivityController<SelectMoneyActivity> picker;
    /**
     * Every MessageCollectChange delivered while this test is registered, in order; tests count it
     * to check that each star change posts exactly once.
     */
    final List<Object> posted = new ArrayList<>();
    /**
     * Throwables carried by SubscriberExceptionEvent, which EventBus posts when some subscriber
     * throws during delivery; tests require this to stay empty after their posts.
     */
    final List<Throwable> subscriberErrors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = TestState.setUp();
        // Registration routes the two @Subscribe methods; the default bus is process-wide, so
        // tearDown must unregister or this instance would keep receiving posts in later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Not every test builds both activities, hence the null checks; the picker goes first
        // because it was started on top of the main screen.
        if (picker != null) picker.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        RatesServer.stop();
    }

    @Subscribe
    public void onCollectChange(MessageCollectChange message) {
        posted.add(message);
    }

    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent event) {
        subscriberErrors.add(event.throwable);
    }

    ListView startPicker(Intent intent) throws InterruptedException {
        // setup() runs create, start, resume and visible, so the list exists but may still be
        // empty while its data loads.
        picker = Robolectric.buildActivity(SelectMoneyActivity.class, intent).setup();
        ListView list = picker.get().findViewById(R.id.listSelect);
        // More than 50 rows means the currency data has arrived, and a child count above zero
        // means layout has produced visible rows for shown() to use.
        waitFor(() -> list.getCount() > 50 && list.getChildCount() > 0);
        return list;
    }

    static SelectListAdapter adapter(ListView list) {
        return (SelectListAdapter) list.getAdapter();
    }

    /** Display position of a currency row (not a header), -1 if absent. */
    static int position(ListView list, String symbol) {
        // Separator rows are skipped so a section header is never returned; the first match wins,
        // so a starred currency resolves to its copy in the favourites block rather than its
        // alphabetical row.
        List<MoneyListModel> rows = adapter(list).getDisplayDataList();
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).isSeprator() && symbol.equals(rows.get(i).getSymbol())) return i;
        }
        return -1;
    }

    static List<String> symbols(ListView list) {
        List<String> symbols = new ArrayList<>();
        for (MoneyListModel row : adapter(list).getDisplayDataList()) {
            if (!row.isSeprator()) symbols.add(row.getSymbol());
        }
        return symbols;
    }

    void search(String text) {
        ((EditText) picker.get().findViewById(R.id.editSearch)).setText(text);
        // Filtering runs after the text change, so the main looper is idled before any caller
        // reads the display list.
        idle();
    }

    static View shown(ListView list, int position) {
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible one: position 40 with 35 first visible gives child 5, and an off-screen
        // position gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void pickFromConverterReplacesThatRow() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ConvertWarpperFragment warpper = (ConvertWarpperFragment) ((MainViewPagerAdapter) activity.getViewPager().getAdapter()).getFragmentList().get(0);
        waitFor(() -> warpper.getFragmentList() != null && warpper.getFragmentList().get(1).getView() != null);
        View page = warpper.getFragmentList().get(1).getView();
        ViewGroup row3 = (ViewGroup) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(3);

        // a tap on the centre of the fourth picker opens the list for row 3, on its currency
        ListView wheel = (ListView) ((ViewGroup) page.findViewById(R.id.country_selecter)).getChildAt(3);
        // The third visible child of the wheel for row 3 is clicked; its adapter position is the
        // first visible position plus two.
        wheel.performItemClick(wheel.getChildAt(2), wheel.getFirstVisiblePosition() + 2, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectMoneyActivity.class.getName(), started.intent.getComponent().getClassName());
        // The converter starts the picker for a result with request code 2, passing the current
        // symbol and the row index so the answer can be routed back to that row.
        assertEquals(2, started.requestCode);
        assertEquals("JPY", started.intent.getStringExtra("ARG_SYMBOL"));
        assertEquals(3, started.intent.getIntExtra("ARG_CONVERT_INDEX", -1));

        // the list opens at that currency, with flag and name
        ListView list = startPicker(started.intent);
        // The picker opened on JPY, so its row is expected to be laid out without scrolling, and
        // its flag loads asynchronously, hence the wait.
        int jpy = position(list, "JPY");
        View jpyRow = shown(list, jpy);
        assertEquals("JPY Japanese Yen", ((TextView) jpyRow.findViewById(R.id.title)).getText().toString());
        waitFor(() -> ((ImageView) jpyRow.findViewById(R.id.flag)).getDrawable() != null);

        // picking CHF returns it with the row index, and the converter shows it in row 3
        search("CHF");
        // Searching first brings CHF into the laid-out rows, since shown() needs a visible child
        // to click.
        int chf = position(list, "CHF");
        list.performItemClick(shown(list, chf), chf, 0);
        assertTrue(picker.get().isFinishing());
        Intent result = shadowOf(picker.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        assertEquals(3, result.getIntExtra("ARG_CONVERT_INDEX", -1));
        // receiveResult hands the picker's result intent to MainActivity's onActivityResult with
        // the original request, which is what updates row 3.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals("CHF Swiss Franc", ((TextView) row3.findViewById(R.id.tv_national)).getText().toString());
        // The choice is persisted as well as displayed: index 3 of the stored main list now holds
        // CHF.
        assertEquals("CHF", SharedPreferencesHelper.getMainMoneyList(app).get(3).getSymbol());
        assertTrue(subscriberErrors.isEmpty());
    }

    /** A symbol set before the list has its data is scrolled to once the data is there. */
    @Test
    public void symbolSetBeforeTheDataIsShown() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            // The symbol is set on a bare fragment hosted by a plain FragmentActivity before it is
            // committed, so it is known before any data reaches the list.
            SelectFragment fragment = new SelectFragment().setCurrentSymble("JPY");
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ListView list = fragment.getView().findViewById(R.id.listSelect);
            waitFor(() -> list.getChildCount() > 0);
            int jpy = position(list, "JPY");
            // Success means the JPY row lies within the visible range once rows exist.
            assertTrue(list.getFirstVisiblePosition() <= jpy && jpy <= list.getLastVisiblePosition());
        } finally {
            host.pause().stop().destroy();
        }
    }

    @Test
    public void searchBySymbolNameAndCountry() throws Exception {
        // a custom currency among the favourites
        CustomMoneyData coin = new CustomMoneyData(5, "XYZ", "Coin", "EUR", 2f, 3);
        // The custom currency is stored as JSON under its id as the key, and the favourite
        // MoneyModel uses that same id 5 so the two are linked.
        SharedPreferencesHelper.getCustomMoneyPreference(app).edit().putString("5", new Gson().toJson(coin)).apply();
        SharedPreferencesHelper.setCollectMoneyList(app, List.of(new MoneyModel(5, "XYZ")));
        ListView list = startPicker(new Intent(app, SelectMoneyActivity.class).putExtra("ARG_SYMBOL", "USD"));
        search("JP");
        assertEquals(List.of("JPY"), symbols(list));
        search("yen");
        assertEquals(List.of("JPY"), symbols(list));
        // a country's name finds the currencies used there
        search("Germany");
        // A country name matches currencies by where they are used, not by symbol or name text.
        assertEquals(List.of("EUR"), symbols(list));
        // no match: an empty list
        search("zzz");
        assertEquals(0, list.getCount());
        // a custom favourite keeps its id in the favourites block while searching
        search("xyz");
        // XYZ appears twice: once in the favourites block and once in the main list; index 1 is
        // the favourite because index 0 is the favourites header.
        assertEquals(List.of("XYZ", "XYZ"), symbols(list));
        MoneyListModel favourite = adapter(list).getDisplayDataList().get(1);
        assertTrue(favourite.isCustom());
        assertEquals(5, favourite.getId());
        search("");
        // Clearing the search restores the full list.
        assertTrue(symbols(list).size() > 50);
    }

    @Test
    public void starringSavesAndPosts() throws Exception {
        ListView list = startPicker(new Intent(app, SelectMoneyActivity.class).putExtra("ARG_SYMBOL", "USD"));
        // starring EUR saves it, posts the change and puts it in the favourites block
        search("EUR");
        shown(list, position(list, "EUR")).findViewById(R.id.star).performClick();
        idle();
        // One star click gives one post and one stored favourite.
        assertEquals(1, posted.size());
        assertEquals(List.of("EUR"), symbolsOf(SharedPreferencesHelper.getCollectMoneyList(app)));
        search("");
        // With a favourite stored, the first display row is the header named by
        // R.string.collected, followed by the favourite itself.
        assertEquals(app.getString(R.string.collected), adapter(list).getDisplayDataList().get(0).getName());
        assertEquals("EUR", adapter(list).getDisplayDataList().get(1).getSymbol());

        // unstarring asks first; only OK removes it
        list.setSelection(0);
        idle();
        shown(list, 1).findViewById(R.id.star).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the confirmation dialog is open nothing has been removed from storage.
        assertEquals(1, SharedPreferencesHelper.getCollectMoneyList(app).size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, posted.size());
        assertTrue(SharedPreferencesHelper.getCollectMoneyList(app).isEmpty());
        // With no favourites left, the list no longer starts with the favourites header.
        assertNotEquals(app.getString(R.string.collected), adapter(list).getDisplayDataList().get(0).getName());
        assertTrue(subscriberErrors.isEmpty());
    }

    @Test
    public void indexJumpsToEveryLetter() throws Exception {
        ListView list = startPicker(new Intent(app, SelectMoneyActivity.class).putExtra("ARG_SYMBOL", "USD"));
        ImageView index = picker.get().findViewById(R.id.imageIndex);
        waitFor(() -> index.getDrawable() != null);
        // no favourites, no custom currencies: the index is A to Z, each letter a section header
        int step = index.getHeight() / 26;
        for (int i = 0; i < 26; i++) {
            String letter = String.valueOf((char) ('A' + i));
            // The first event is a DOWN and the rest are MOVEs, so the whole loop is one
            // continuing gesture, and no UP is ever sent.
            index.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 5, i * step + step / 2f, 0));
            idle();
            List<MoneyListModel> rows = adapter(list).getDisplayDataList();
            int header = 0;
            while (!(rows.get(header).isSeprator() && letter.equals(rows.get(header).getName()))) header++;
            assertTrue(letter, list.getFirstVisiblePosition() <= header && header <= list.getLastVisiblePosition());
        }
    }

    @Test
    public void starDuringSearchKeepsTheOtherFavourites() throws Exception {
        SharedPreferencesHelper.setCollectMoneyList(app, List.of(new MoneyModel("USD"), new MoneyModel("JPY")));
        ListView list = startPicker(new Intent(app, SelectMoneyActivity.class).putExtra("ARG_SYMBOL", "USD"));
        search("eur");
        shown(list, position(list, "EUR")).findViewById(R.id.star).performClick();
        idle();
        // The new favourite is appended after the existing ones, and the ones hidden by the search
        // are kept.
        assertEquals(List.of("USD", "JPY", "EUR"), symbolsOf(SharedPreferencesHelper.getCollectMoneyList(app)));
        // the search still shows only the favourites that match it
        assertEquals(List.of("EUR", "EUR"), symbols(list));

        search("jp");
        // With "jp" searched, row 1 is the JPY favourite under the favourites header; unstarring
        // it asks first, and OK is clicked.
        shown(list, 1).findViewById(R.id.star).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("USD", "EUR"), symbolsOf(SharedPreferencesHelper.getCollectMoneyList(app)));
        assertTrue(subscriberErrors.isEmpty());
    }

    /**
     * Turns stored MoneyModel favourites into their symbols, keeping order, for list comparisons.
     */
    static List<String> symbolsOf(List<MoneyModel> models) {
        List<String> symbols = new ArrayList<>();
        for (MoneyModel model : models) symbols.add(model.getSymbol());
        return symbols;
    }
}
