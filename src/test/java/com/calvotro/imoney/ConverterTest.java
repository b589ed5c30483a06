/*
 * The UI tests start MainActivity against RatesServer and wait through TestState.waitFor until the
 * converter page and a USD rate exist. They then drive the page only with touch events on its
 * keyboard, rows, wheel pickers and inner list, and check row titles, amounts, focus and saved
 * preferences. Small helpers find a row in the container and read its title or amount, and
 * converted computes expected text from the stored rates. The class registers with the default
 * EventBus so exceptions thrown in subscribers are collected and must stay empty. The last three
 * tests check MoneyModel equality, Calculator and FormateHelper.subZeroAndDot without any UI.
 */
package com.calvotro.imoney;

import static com.calvotro.imoney.TestState.waitFor;
import static com.calvotro.imoney.TestState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotro.clover_app.UnLockCheckController;
import com.calvotro.imoney.config.FormateHelper;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.presenter.Calculator;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.adapter.MainViewPagerAdapter;
import com.calvotro.imoney.ui.fragment.ConvertFragment;
import com.calvotro.imoney.ui.fragment.ConvertWarpperFragment;
import com.calvotro.imoney.ui.views.CustomKeyboardView;
import com.calvotro.imoney.ui.views.PickerListView;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.calvotro.stubserver.RatesServer;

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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The converter page as MainActivity hosts it, against the stand-in server; then the rules it
 * rests on (Calculator, FormateHelper.subZeroAndDot, PickerListView).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConverterTest {
    /**
     * At least one integer digit and exactly two decimals, e.g. 92.4561 formats as "92.46" and 0.5
     * as "0.50", matching the two-decimal amounts the rows show.
     */
    static final DecimalFormat FORMAT = new DecimalFormat("##0.00");
    Application app;
    ActivityController<MainActivity> controller;
    /**
     * Filled by onSubscriberException, so a crash inside an event handler fails the test instead
     * of going unnoticed.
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
        // Null when a test never started the activity; otherwise the activity is torn down before
        // the next test builds its own.
        if (controller != null) controller.pause().stop().destroy();
        RatesServer.stop();
    }

    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent event) {
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws, and keeping it lets
        // the tests fail on errors the bus would otherwise only log.
        subscriberErrors.add(event.throwable);
    }

    /** Starts MainActivity and waits for the converter page with the first rates. */
    View startConverter() throws InterruptedException {
        // setup runs create, start and resume, but the page fragments may still be loading, hence
        // the wait below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainViewPagerAdapter pages = (MainViewPagerAdapter) controller.get().getViewPager().getAdapter();
        // The main pager's first page is the ConvertWarpperFragment. Its own fragment list holds
        // the currency list page at 0 and the converter at 1.
        ConvertWarpperFragment warpper = (ConvertWarpperFragment) pages.getFragmentList().get(0);
        // The wait holds until the inner fragments exist, the converter's view is created and a
        // non-zero USD rate is stored, since every expected amount divides by a stored rate.
        waitFor(() -> warpper.getFragmentList() != null && warpper.getFragmentList().get(1).getView() != null
                && rate("USD") != 0);
        return ((ConvertFragment) warpper.getFragmentList().get(1)).getView();
    }

    float rate(String symbol) {
        // Rates are read from the preference file the app stores them in; 0 means a rate is not
        // stored yet.
        return SharedPreferencesHelper.getRatesPreference(app).getFloat(symbol, 0);
    }

    static ViewGroup row(View page, int index) {
        // Rows are children of container in display order, so index 0 is the top row.
        return (ViewGroup) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(index);
    }

    static String title(View page, int index) {
        return ((TextView) row(page, index).findViewById(R.id.tv_national)).getText().toString();
    }

    static String amount(View page, int index) {
        return ((EditText) row(page, index).findViewById(R.id.edit_text_input)).getText().toString();
    }

    /**
     * Taps keys of the converter keyboard as a finger would: digits, '.', '+', '×', and '<' delete,
     * 'C' clear, 'S' share, 'H' hide.
     */
    static void type(View page, String keys) {
        CustomKeyboardView keyboard = (CustomKeyboardView) ((ViewGroup) page.findViewById(R.id.keyboard_warpper)).getChildAt(0);
        for (char c : keys.toCharArray()) {
            // '+' maps to 401, '×' to 403, '<' to KEYCODE_DELETE, 'C' to 203, 'S' to 101 and 'H'
            // to 102. Any other char, such as '5' or '.', is used as its own character code.
            int code = c == '+' ? 401 : c == '×' ? 403 : c == '<' ? Keyboard.KEYCODE_DELETE : c == 'C' ? 203 : c == 'S' ? 101 : c == 'H' ? 102 : c;
            Keyboard.Key key = null;
            for (Keyboard.Key k : keyboard.getKeyboard().getKeys()) {
                // The loop keeps the last key whose first code matches.
                if (k.codes[0] == code) key = k;
            }
            int[] at = new int[2];
            keyboard.getLocationOnScreen(at);
            // Screen coordinates of the key centre are the keyboard position plus the key offset
            // plus half its size, e.g. keyboard y 1200, key y 80 and height 100 give y 1330.
            float x = at[0] + key.x + key.width / 2f, y = at[1] + key.y + key.height / 2f;
            long time = SystemClock.uptimeMillis();
            // Down and up go through the root view at one point 20 ms apart, as a finger would, so
            // the keyboard's own touch handling decides which key was pressed.
            keyboard.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
            // Idling after each key lets posted UI updates settle before the next key or
            // assertion.
            idle();
        }
    }

    /** The symbol of the wheel row that lies exactly in the middle, null while none does. */
    static String centred(PickerListView picker) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            View child = picker.getChildAt(i);
            // A child is centred when its top, measured inside the padding, lies two row heights
            // down, making it the third of five rows; e.g. a row height of 60 needs 120.
            if (child.getTop() - picker.getPaddingTop() == 2 * child.getHeight()) {
                return ((TextView) child.findViewById(R.id.label_symbol)).getText().toString();
            }
        }
        return null;
    }

    String converted(float value, String from, String to) {
        // Converts through the stored rates as value / rate(from) * rate(to), e.g. with USD 1 and
        // EUR 0.9, 100 USD gives "90.00".
        return FORMAT.format(value / rate(from) * rate(to));
    }

    @Test
    public void conversionJob() throws Exception {
        View page = startConverter();
        // first start: the rows of main_default, the USD row focused
        String[] symbols = app.getResources().getStringArray(R.array.main_default);
        // The first five titles start with the main_default symbols in order, each followed by a
        // space.
        for (int i = 0; i < 5; i++) {
            assertTrue(title(page, i).startsWith(symbols[i] + " "));
        }
        assertEquals("USD US Dollar", title(page, 0));
        assertTrue(row(page, 0).findViewById(R.id.edit_text_input).isFocused());

        // 100 in the USD row fills the others with 100 × rate
        type(page, "100");
        for (int i = 1; i < 5; i++) {
            assertEquals(converted(100, "USD", symbols[i]), amount(page, i));
        }
        // delete and clear keys
        type(page, "<");
        // Delete drops the last digit, so 100 becomes 10 and the other rows follow at once.
        assertEquals("10", amount(page, 0));
        assertEquals(converted(10, "USD", "EUR"), amount(page, 1));
        type(page, "C");
        assertEquals("", amount(page, 0));
        // After clear the input row is empty while the others show 0.00.
        assertEquals("0.00", amount(page, 1));

        // an expression: its result in the row title and in the other rows
        type(page, "12+3×2");
        // × binds before +, so 12+3×2 is 12 + 6 = 18, shown with two decimals in the input row's
        // title.
        assertEquals("USD 18.00", title(page, 0));
        assertEquals(converted(18, "USD", "EUR"), amount(page, 1));

        // the share key hands the picture of the rows and their text to the share sheet
        type(page, "S");
        // The share key starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying a PNG
        // stream and a text line with the expression and its EUR result.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("12+3×2 USD = " + amount(page, 1) + " EUR"));

        // hiding the keyboard shows the pickers; tapping a row brings the keyboard back
        View pickers = page.findViewById(R.id.country_selecter);
        View keyboard = ((ViewGroup) page.findViewById(R.id.keyboard_warpper)).getChildAt(0);
        // the fifth row shows above the keyboard
        View fifth = row(page, 4).findViewById(R.id.tv_national);
        int[] rowAt = new int[2], keysAt = new int[2];
        fifth.getLocationOnScreen(rowAt);
        keyboard.getLocationOnScreen(keysAt);
        // The bottom of the fifth row's title must sit at or above the keyboard's top, so no row
        // is hidden under it.
        assertTrue(rowAt[1] + fifth.getHeight() <= keysAt[1]);
        // C12+H clears, types an unfinished 12+ and hides the keyboard, which brings up the
        // pickers.
        type(page, "C12+H");
        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals(View.VISIBLE, pickers.getVisibility());
        // leaving the row with an unfinished expression keeps its value
        row(page, 1).performClick();
        idle();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(View.INVISIBLE, pickers.getVisibility());
        assertEquals("12.00", amount(page, 0));

        // the EUR row and its amount survive a restart
        type(page, "C50");
        // The click above moved focus to the EUR row, so C50 types there and the USD row shows 50
        // EUR in dollars.
        assertEquals(converted(50, "EUR", "USD"), amount(page, 0));
        // Destroying and restarting the activity checks that the focused row and its typed amount
        // are kept across a restart.
        controller.pause().stop().destroy();
        page = startConverter();
        assertTrue(row(page, 1).findViewById(R.id.edit_text_input).isFocused());
        assertEquals("50", amount(page, 1));
        View restarted = page;
        // The restarted USD row may fill in after the page appears, so the test waits for it
        // rather than asserting at once.
        waitFor(() -> amount(restarted, 0).equals(converted(50, "EUR", "USD")));

        // a swipe from row 3 to the inner list, then a pick, replaces row 3
        ConvertWarpperFragment warpper = (ConvertWarpperFragment) ((MainViewPagerAdapter) controller.get().getViewPager().getAdapter()).getFragmentList().get(0);
        row(page, 3).getLocationOnScreen(rowAt);
        // Pressing at x 20 on row 3's middle, then moving ten times by 20 px to x 220 at 10 ms
        // steps with the last event as ACTION_UP, makes a horizontal swipe.
        float y = rowAt[1] + row(page, 3).getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        page.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int step = 1; step <= 10; step++) {
            page.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 20 + step * 20, y, 0));
        }
        ListView list = warpper.getFragmentList().get(0).getView().findViewById(R.id.listSelect);
        // The swipe must bring the inner pager to item 0, the currency list, and more than 50
        // entries means the list has loaded.
        waitFor(() -> warpper.getViewPager().getCurrentItem() == 0 && list.getCount() > 50);
        // CurrencyPickerTest.position gives CHF's list position. Clicking there must replace row
        // 3's currency both in its title and in the saved main list.
        list.performItemClick(null, CurrencyPickerTest.position(list, "CHF"), 0);
        idle();
        assertEquals("CHF Swiss Franc", title(page, 3));
        assertEquals("CHF", SharedPreferencesHelper.getMainMoneyList(app).get(3).getSymbol());
        assertTrue(subscriberErrors.isEmpty());
    }

    @Test
    public void lockedRowOpensAfterAnUnlock() throws Exception {
        // Five rows are stored with GAU last; before any unlock that row shows the unlock tip
        // instead of an amount field.
        SharedPreferencesHelper.setMainMoneyList(app, List.of(new MoneyModel("USD"), new MoneyModel("EUR"),
                new MoneyModel("CNY"), new MoneyModel("JPY"), new MoneyModel("GAU")));
        View page = startConverter();
        // a metal is locked: the unlock tip in place of its amount
        assertEquals(View.INVISIBLE, row(page, 4).findViewById(R.id.edit_text_input).getVisibility());
        assertEquals(app.getString(R.string.main_unlock_tips),
                ((TextView) row(page, 4).findViewById(R.id.tv_national_name)).getText().toString());
        // unlocked by a share while the app was in the background
        UnLockCheckController.setAppUnLocked(app);
        // A pause and resume is all it takes for the page to pick up the unlocked state and show
        // the amount field.
        controller.pause().resume();
        assertEquals(View.VISIBLE, row(page, 4).findViewById(R.id.edit_text_input).getVisibility());
        assertEquals(View.INVISIBLE, row(page, 4).findViewById(R.id.tv_national_name).getVisibility());
    }

    @Test
    public void pickerReportsCentredItem() throws Exception {
        View page = startConverter();
        // 100 goes into the USD row, then H hides the keyboard so the pickers show.
        type(page, "100H");
        // a slow drag short of one and a half rows: the wheel snaps the nearest row to the middle
        // and reports that item
        PickerListView picker = (PickerListView) ((ViewGroup) page.findViewById(R.id.country_selecter)).getChildAt(2);
        String before = title(page, 2);
        int rowHeight = picker.getChildAt(0).getHeight();
        // Child 3 is the row just below the centred one (index 2 of five), which an upward drag
        // should bring to the middle.
        String next = ((TextView) picker.getChildAt(3).findViewById(R.id.label_symbol)).getText().toString();
        assertTrue(title(page, 2).startsWith(centred(picker) + " "));
        long time = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 100 ms apart, each 0.14 row higher, reach 1.4 rows up. The release at 1.4
            // rows, short of 1.5, should snap by one row; e.g. a row height of 60 gives 8.4 px per
            // step and 84 px in all.
            picker.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 100, MotionEvent.ACTION_MOVE, x, y - step * rowHeight * 0.14f, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_UP, x, y - rowHeight * 1.4f, 0));
        // The wait ends once the third row's title has changed and some row sits exactly centred,
        // which means the snap has finished.
        waitFor(() -> !title(page, 2).equals(before) && centred(picker) != null);
        // the row in the middle (third of five) is the row's new currency, and the amounts follow it
        String centred = centred(picker);
        assertEquals(next, centred);
        assertTrue(title(page, 2).startsWith(centred + " "));
        // The row's amount becomes 100 USD converted into the new currency, and the choice is
        // saved as row 2's symbol.
        assertEquals(converted(100, "USD", centred), amount(page, 2));
        assertEquals(centred, SharedPreferencesHelper.getMainMoneyList(app).get(2).getSymbol());
        assertTrue(subscriberErrors.isEmpty());
    }

    @Test
    public void moneyModelsOfOneSymbolAreOneKey() {
        // Fresh objects built from the same arguments must be found in the set, so MoneyModel
        // equality and hash code go by content for both constructors.
        Set<MoneyModel> models = new HashSet<>(List.of(new MoneyModel("USD"), new MoneyModel(3, "XYZ")));
        assertTrue(models.contains(new MoneyModel("USD")));
        assertTrue(models.contains(new MoneyModel(3, "XYZ")));
    }

    @Test
    public void calculatorPrecedenceAndBadInput() {
        Calculator calculator = new Calculator();
        // Each pair holds an input and the expected getRes as a string. 10-4-3 checks
        // left-to-right subtraction: (10-4)-3 = 3, not 10-(4-3) = 9.
        String[][] cases = {
                {"12+3×2", "18.0"}, {"2×3+4÷2", "8.0"}, {"10-4-3", "3.0"}, {"-2×3", "-6.0"}, {"7.5", "7.5"},
                // unfinished input is read as far as it goes
                {"12+", "12.0"}, {"12×", "12.0"}, {"", "0.0"},
                // unreadable input and division by zero give 0
                {"1.2.3", "0.0"}, {"2×÷3", "0.0"}, {"5÷0", "0.0"}, {"abc", "0.0"},
        };
        for (String[] c : cases) {
            calculator.setSrc(c[0]);
            // The input doubles as the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], String.valueOf(calculator.getRes()));
        }
    }

    @Test
    public void subZeroAndDot() {
        // Trailing zeros after the point are dropped, then the point itself: 12.50 gives 12.5 and
        // 100.00 gives 100. Input without a point, and the empty string, come back unchanged.
        assertEquals("12.5", FormateHelper.subZeroAndDot("12.50"));
        assertEquals("100", FormateHelper.subZeroAndDot("100.00"));
        assertEquals("100", FormateHelper.subZeroAndDot("100"));
        assertEquals("0", FormateHelper.subZeroAndDot("0.00"));
        assertEquals("", FormateHelper.subZeroAndDot(""));
    }
}
