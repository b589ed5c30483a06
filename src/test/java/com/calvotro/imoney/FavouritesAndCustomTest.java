/*
 * Drives the favourites editor and the custom-currency list and editor while MainActivity is
 * running, and checks that each change reaches the rates page, the converter wheels and the
 * currency picker. RatesServer runs once for the whole class. Each test resets TestState, points
 * the NetController singleton at the current application, clears sticky events and registers on
 * EventBus. Activities opened through start are kept in controllers and destroyed in reverse
 * order. settle alternates real sleeps with advancing the main looper so both background work and
 * delayed main-thread messages finish. Helpers reach fragments, adapters and views directly, and
 * drag builds touch gestures in list coordinates.
 */
package com.calvotro.imoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotro.imoney.models.CustomMoneyData;
import com.calvotro.imoney.models.MessageCollectChange;
import com.calvotro.imoney.models.MessageCustomChange;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.net.NetController;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.ui.activity.EditCollectActivity;
import com.calvotro.imoney.ui.activity.CustomMoneyListActivity;
import com.calvotro.imoney.ui.activity.EditCustomMoneyActivity;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.activity.SelectMoneyActivity;
import com.calvotro.imoney.ui.adapter.CountryPickerListAdapter;
import com.calvotro.imoney.ui.adapter.RatesListAdapter;
import com.calvotro.imoney.ui.adapter.SelectListAdapter;
import com.calvotro.imoney.ui.fragment.ConvertFragment;
import com.calvotro.imoney.ui.fragment.ConvertWarpperFragment;
import com.calvotro.imoney.ui.fragment.RatesFragment;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.calvotro.stubserver.RatesServer;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.annotation.GraphicsMode;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 8: the favourites editor and the custom currencies, each through its activity while the
 * main screen is open, as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesAndCustomTest {
    Context context;
    /**
     * Both MessageCollectChange and MessageCustomChange posts are collected in delivery order; the
     * delete test checks that order.
     */
    final List<Object> posted = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        TestState.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RatesServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        // the singleton outlives one test's application
        NetController.getInstance(context).setContext(context);
        // The default bus keeps sticky events across tests, so any subscriber that registers for
        // sticky delivery would otherwise receive one left over from an earlier test.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The newest activity, the one on top, is torn down first, and the main screen, started
        // first, is torn down last.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
    }

    /**
     * Every controller built by start, plus any added by hand, so tearDown can release it.
     */
    final List<ActivityController<?>> controllers = new ArrayList<>();

    <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // Settling before returning lets the activity finish the loading it starts during setup.
        settle();
        return controller.get();
    }

    @Subscribe
    public void onCollectChange(MessageCollectChange message) {
        posted.add(message);
    }

    @Subscribe
    public void onCustomChange(MessageCustomChange message) {
        posted.add(message);
    }

    /**
     * Ten rounds, each of 50 ms real sleep for other threads and then 100 ms of main-looper time:
     * about half a second of wall time and one second of posted-message time.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The main screen once the first rates have come from the stand-in server. */
    MainActivity startMain() throws InterruptedException {
        MainActivity main = start(MainActivity.class, null);
        // Up to 60 settle rounds pass until a USD rate is stored; if none arrives, the loop simply
        // ends and later assertions fail instead.
        for (int i = 0; i < 60 && !SharedPreferencesHelper.getRatesPreference(context).contains("USD"); i++) {
            settle();
        }
        // One more round lets the screens redraw from the rates just stored.
        settle();
        return main;
    }

    static <T> T fragment(MainActivity main, Class<T> type) {
        // Only the top-level fragments of the activity's support manager are searched, and the
        // first instance of the type wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Currency rows of the rates page, in order (section titles left out). */
    static List<MoneyListModel> ratesRows(MainActivity main) {
        ListView list = fragment(main, RatesFragment.class).getView().findViewById(R.id.rates_list);
        // The ListView wraps its adapter in a HeaderViewListAdapter because it has header or
        // footer views, so the wrapper is unwrapped to reach the data list, which mixes section
        // titles with MoneyListModel rows.
        RatesListAdapter adapter = (RatesListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<MoneyListModel> rows = new ArrayList<>();
        for (Object o : adapter.getDataList()) {
            if (o instanceof MoneyListModel) rows.add((MoneyListModel) o);
        }
        return rows;
    }

    static ConvertFragment converter(MainActivity main) {
        // Fragment 1 of the wrapper's list is the converter page.
        return (ConvertFragment) fragment(main, ConvertWarpperFragment.class).getFragmentList().get(1);
    }

    static List<MoneyModel> converterPicker(MainActivity main) {
        ViewGroup selecter = converter(main).getView().findViewById(R.id.country_selecter);
        // Reads the data of the first wheel in the selector.
        return ((CountryPickerListAdapter) ((ListView) selecter.getChildAt(0)).getAdapter()).getDataList();
    }

    List<MoneyListModel> pickerRows() throws InterruptedException {
        // Each call opens a new picker with ARG_MODE 1 and adds it to controllers, so it stays
        // open until tearDown.
        SelectMoneyActivity picker = start(SelectMoneyActivity.class, new Intent().putExtra("ARG_MODE", 1));
        ListView list = picker.findViewById(R.id.listSelect);
        return ((SelectListAdapter) list.getAdapter()).getDisplayDataList();
    }

    static List<String> symbols(List<? extends Object> models) {
        List<String> out = new ArrayList<>();
        for (Object m : models) {
            // MoneyModel and MoneyListModel both give symbols, and anything else, such as a
            // section title, is skipped.
            if (m instanceof MoneyModel) out.add(((MoneyModel) m).getSymbol());
            else if (m instanceof MoneyListModel) out.add(((MoneyListModel) m).getSymbol());
        }
        return out;
    }

    /** Finger down on a child of one row of the list, then moved to another row, then up. */
    static void drag(ListView list, int fromRow, int childId, int toRow) {
        // Both centres are measured before any event, because the list may lay itself out again
        // once the drag starts.
        float[] from = centre(list, fromRow, childId);
        float[] to = centre(list, toRow, childId);
        // All three events share one down time, so the list sees them as one gesture; with toRow
        // equal to fromRow the result is a tap on that child.
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, from, down);
        touch(list, MotionEvent.ACTION_MOVE, to, down);
        touch(list, MotionEvent.ACTION_UP, to, down);
    }

    static float[] centre(ListView list, int row, int childId) {
        // The child's drawing rect is in its own coordinates, and offsetDescendantRectToMyCoords
        // moves it into the list's, where touch events are dispatched.
        View child = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(childId);
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        list.offsetDescendantRectToMyCoords(child, rect);
        return new float[]{rect.exactCenterX(), rect.exactCenterY()};
    }

    static void touch(ListView list, int action, float[] at, long down) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        list.dispatchTouchEvent(event);
        // The event is recycled back to MotionEvent's pool once dispatch has finished with it.
        event.recycle();
    }

    @Test
    public void editFavouritesReordersAndRemovesEverywhere() throws Exception {
        SharedPreferencesHelper.setCollectMoneyList(context, new ArrayList<>(Arrays.asList(
                new MoneyModel("USD"), new MoneyModel("EUR"), new MoneyModel("JPY"))));
        // The rates base is CNY, not one of the three favourites.
        SharedPreferencesHelper.setRatesBaseMoney(context, new MoneyModel("CNY"));
        MainActivity main = startMain();

        EditCollectActivity edit = start(EditCollectActivity.class, null);
        ListView list = (ListView) edit.findViewById(R.id.list_collect);
        // Dragging row 1's handle onto row 0 swaps EUR above USD, and the new order is stored at
        // once, before any settle.
        drag(list, 1, R.id.drag_handle, 0);
        assertEquals(Arrays.asList("EUR", "USD", "JPY"), symbols(SharedPreferencesHelper.getCollectMoneyList(context)));
        // A tap on row 2's remove button removes JPY; a settle is needed before the store and the
        // last post reflect it.
        drag(list, 2, R.id.remove_btn, 2);
        settle();
        assertEquals(Arrays.asList("EUR", "USD"), symbols(SharedPreferencesHelper.getCollectMoneyList(context)));
        assertTrue(posted.get(posted.size() - 1) instanceof MessageCollectChange);

        // The first two rates rows and the first two converter-wheel entries follow the edited
        // favourites order.
        assertEquals(Arrays.asList("EUR", "USD"), symbols(ratesRows(main)).subList(0, 2));
        assertEquals(Arrays.asList("EUR", "USD"), symbols(converterPicker(main)).subList(0, 2));
        List<MoneyListModel> picker = pickerRows();
        // header of the favourites first, then the favourites
        assertEquals(Arrays.asList("EUR", "USD"), symbols(picker).subList(1, 3));
    }

    @Test
    public void addCustomCurrencyThenItShowsEverywhere() throws Exception {
        MainActivity main = startMain();
        // This controller is built by hand, not through start, so the test can pause and resume
        // this same list later to make it reload.
        ActivityController<CustomMoneyListActivity> listController =
                Robolectric.buildActivity(CustomMoneyListActivity.class).setup();
        controllers.add(listController);
        CustomMoneyListActivity list = listController.get();
        settle();
        // performIdentifierAction returns true when the add item is handled; the editor it starts
        // is then built from that intent.
        assertTrue(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0));
        EditCustomMoneyActivity add = start(EditCustomMoneyActivity.class, shadowOf(list).getNextStartedActivity());
        Toolbar toolbar = (Toolbar) add.findViewById(R.id.toolbar);
        EditText symbol = (EditText) add.findViewById(R.id.edit_symbol);
        EditText rate = (EditText) add.findViewById(R.id.edit_rate);
        // The symbol is typed in lower case; the saved currency has it in upper case.
        symbol.setText("btc");
        ((EditText) add.findViewById(R.id.edit_name)).setText("Bitcoin");
        rate.setText("30000");
        RecyclerView colours = (RecyclerView) add.findViewById(R.id.recycler_color);
        // each swatch shows its own colour
        int[] palette = context.getResources().getIntArray(R.array.color_money_list);
        for (int i = 0; i < 3; i++) {
            ImageView swatch = colours.getChildAt(i).findViewById(R.id.image);
            assertEquals(palette[i], ((GradientDrawable) swatch.getDrawable()).getColor().getDefaultColor());
        }
        // Choosing swatch 0 is why the saved colour is 0 and the icon later shows
        // custom_money_color_0.
        colours.getChildAt(0).performClick();
        settle();
        assertEquals("B", ((TextView) add.findViewById(R.id.text_icon)).getText().toString());
        assertTrue(save(toolbar).isEnabled());

        // a harmless mistake: an empty symbol keeps save disabled, a cleared rate keeps the last
        symbol.setText("");
        settle();
        assertFalse(save(toolbar).isEnabled());
        assertFalse(toolbar.getMenu().performIdentifierAction(R.id.action_save, 0));
        symbol.setText("btc");
        // Clearing the rate still allows saving, and the rate stays 30000.
        rate.setText("");
        settle();

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_save, 0));
        settle();
        assertTrue(add.isFinishing());
        assertTrue(posted.stream().anyMatch(o -> o instanceof MessageCustomChange));
        List<CustomMoneyData> saved = Presenter.getCustomMoneyDatas(context);
        assertEquals(1, saved.size());
        CustomMoneyData btc = saved.get(0);
        assertEquals("BTC", btc.getSymbol());
        // No base was chosen, and the saved base is USD.
        assertEquals("USD", btc.getBase());
        assertEquals(30000f, btc.getRate(), 0f);
        assertEquals(0, btc.getColor());
        listController.pause().resume();
        settle();
        ListView customList = (ListView) list.findViewById(R.id.list_custom);
        assertEquals(1, customList.getAdapter().getCount());
        assertEquals("BTC", ((TextView) customList.getChildAt(0).findViewById(R.id.label_symbol)).getText().toString());

        // the rates page: 30000 × the USD rate, with its red letter icon
        float usd = SharedPreferencesHelper.getRatesPreference(context).getFloat("USD", 0);
        assertTrue(usd > 0);
        ListView ratesList = fragment(main, RatesFragment.class).getView().findViewById(R.id.rates_list);
        RatesListAdapter rates = (RatesListAdapter) ((HeaderViewListAdapter) ratesList.getAdapter()).getWrappedAdapter();
        int row = -1;
        for (int i = 0; i < rates.getCount(); i++) {
            Object o = rates.getDataList().get(i);
            if (o instanceof MoneyListModel && ((MoneyListModel) o).isCustom() && ((MoneyListModel) o).getId() == btc.getId()) row = i;
        }
        assertTrue(row >= 0);
        assertEquals(30000f * usd, ((MoneyListModel) rates.getDataList().get(row)).getRate(), 0.01f);
        // getView with a null convertView builds a fresh row whose flag can be sampled.
        assertRedIcon((ImageView) rates.getView(row, null, ratesList).findViewById(R.id.image_flag));
        assertTrue(symbols(converterPicker(main)).contains("BTC"));
        assertTrue(symbols(pickerRows()).contains("BTC"));

        // picked for the second converter row: 2 in the first row gives 2 / its rate × 30000 × USD
        ConvertFragment convert = converter(main);
        // Row 1 of the converter is set straight to the custom currency by its id.
        convert.setSelection(1, new MoneyModel(btc.getId(), "BTC"));
        settle();
        ViewGroup rows = convert.getView().findViewById(R.id.container);
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.tv_national)).getText().toString().startsWith("BTC"));
        assertRedIcon((ImageView) rows.getChildAt(1).findViewById(R.id.img_flag));
        EditText first = rows.getChildAt(0).findViewById(R.id.edit_text_input);
        first.requestFocus();
        first.setText("2");
        settle();
        String firstSymbol = SharedPreferencesHelper.getMainMoneyList(context).get(0).getSymbol();
        float firstRate = SharedPreferencesHelper.getRatesPreference(context).getFloat(firstSymbol, 0);
        // Expected value: the amount 2 divided by the first row's rate, times 30000 times the USD
        // rate, in "##0.00"; with a first rate of 1 and a USD rate of 0.14 this is 8400.00.
        assertEquals(new DecimalFormat("##0.00").format(2 / firstRate * 30000f * usd),
                ((EditText) rows.getChildAt(1).findViewById(R.id.edit_text_input)).getText().toString());
    }

    void assertRedIcon(ImageView icon) {
        // The icon must be a BitmapDrawable; the pixel a fifth of the way across at half height is
        // compared with custom_money_color_0, the colour of swatch 0.
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // left of the letter, inside the circle
        assertEquals(context.getResources().getColor(R.color.custom_money_color_0),
                bitmap.getPixel(bitmap.getWidth() / 5, bitmap.getHeight() / 2));
    }

    static MenuItem save(Toolbar toolbar) {
        // Looks up the save item so its enabled state can be checked.
        return toolbar.getMenu().findItem(R.id.action_save);
    }

    @Test
    public void editAndDeleteCustomCurrency() throws Exception {
        CustomMoneyData btc = new CustomMoneyData(77, "BTC", "Bitcoin", "USD", 30000f, 0);
        // The custom currency is stored under key "77", and the favourite MoneyModel shares id 77
        // so the two resolve to each other.
        SharedPreferencesHelper.getCustomMoneyPreference(context).edit().putString("77", new Gson().toJson(btc)).apply();
        SharedPreferencesHelper.setCollectMoneyList(context, new ArrayList<>(Arrays.asList(
                new MoneyModel("USD"), new MoneyModel(77, "BTC"))));
        MainActivity main = startMain();
        ConvertFragment convert = converter(main);
        // Converter row 4 shows the custom currency, and typing 2 in row 0 gives it a computed
        // amount to watch.
        convert.setSelection(4, new MoneyModel(77, "BTC"));
        ViewGroup rows = convert.getView().findViewById(R.id.container);
        EditText first = rows.getChildAt(0).findViewById(R.id.edit_text_input);
        first.requestFocus();
        first.setText("2");
        settle();
        CustomMoneyListActivity list = start(CustomMoneyListActivity.class, null);
        ListView customList = (ListView) list.findViewById(R.id.list_custom);
        customList.performItemClick(customList.getChildAt(0), 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Clicking the first custom row starts the editor with ARG_MODE 2, the mode in which the
        // editor shows the delete button.
        assertEquals(2, intent.getIntExtra("ARG_MODE", 0));

        EditCustomMoneyActivity edit = start(EditCustomMoneyActivity.class, intent);
        Toolbar toolbar = (Toolbar) edit.findViewById(R.id.toolbar);
        ((EditText) edit.findViewById(R.id.edit_rate)).setText("25000");
        settle();
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_save, 0));
        // The new rate is stored as soon as save returns, before any settle.
        assertEquals(25000f, Presenter.getCustomMoneyDataById(context, 77).getRate(), 0f);
        // the converter row follows the new rate at once
        settle();
        float firstRate = SharedPreferencesHelper.getRatesPreference(context).getFloat(
                SharedPreferencesHelper.getMainMoneyList(context).get(0).getSymbol(), 0);
        float usd = SharedPreferencesHelper.getRatesPreference(context).getFloat("USD", 0);
        // Row 4 is recomputed with the new rate: 2 divided by the first row's rate, times 25000
        // times the USD rate.
        assertEquals(new DecimalFormat("##0.00").format(2 / firstRate * 25000f * usd),
                ((EditText) rows.getChildAt(4).findViewById(R.id.edit_text_input)).getText().toString());

        // The same intent opens a second editor for the same currency, this time to delete it.
        EditCustomMoneyActivity delete = start(EditCustomMoneyActivity.class, intent);
        View button = delete.findViewById(R.id.button_delete);
        assertEquals(View.VISIBLE, button.getVisibility());
        // the delete button keeps its own red although the icon's oval is tinted after it
        assertEquals(context.getResources().getColor(R.color.myRed),
                ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        // Clearing posted means indices 0 and 1 hold only the delete's posts: the custom change
        // first, then the favourites change.
        posted.clear();
        button.performClick();
        assertTrue(delete.isFinishing());
        assertNull(Presenter.getCustomMoneyDataById(context, 77));
        // Deleting the currency also removes it from the stored favourites.
        assertEquals(Arrays.asList("USD"), symbols(SharedPreferencesHelper.getCollectMoneyList(context)));
        assertTrue(posted.get(0) instanceof MessageCustomChange);
        assertTrue(posted.get(1) instanceof MessageCollectChange);
        // the row shows the currency that replaced it
        settle();
        // Row 4 no longer holds BTC, and its label starts with the replacement's symbol followed
        // by a space.
        String replaced = SharedPreferencesHelper.getMainMoneyList(context).get(4).getSymbol();
        assertFalse(replaced.equals("BTC"));
        assertTrue(((TextView) rows.getChildAt(4).findViewById(R.id.tv_national)).getText().toString().startsWith(replaced + " "));
    }

    @Test
    public void customRateGoesThroughItsBase() {
        // The rate is 2 per EUR and EUR is stored at 0.92, so the expected rate is 2 × 0.92 =
        // 1.84.
        SharedPreferencesHelper.getRatesPreference(context).edit().putFloat("EUR", 0.92f).apply();
        CustomMoneyData coin = new CustomMoneyData(5, "XYZ", "Coin", "EUR", 2f, 3);
        SharedPreferencesHelper.getCustomMoneyPreference(context).edit().putString("5", new Gson().toJson(coin)).apply();

        assertEquals(1.84f, Presenter.getMoneyListModelByCustom(context, coin).getRate(), 1e-4f);
        // as a favourite
        assertEquals(1.84f, Presenter.getMoneyListModelByMoneys(context,
                Arrays.asList(new MoneyModel(5, "XYZ"))).get(0).getRate(), 1e-4f);
        // an unknown base leaves the custom rate as it is
        coin.setBase("???");
        // setBase changes only the local object, not the stored JSON; "???" has no stored rate, so
        // the raw rate 2 comes back unchanged.
        assertEquals(2f, Presenter.getMoneyListModelByCustom(context, coin).getRate(), 0f);
    }
}
