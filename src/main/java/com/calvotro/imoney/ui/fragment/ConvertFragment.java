/*
 * Runs a five-row currency converter: typing an amount or an arithmetic expression into one row
 * fills the other four rows with converted values. The row currencies live in savedMoney.
 * loadMoneyLists turns them into rate-bearing moneyListModels, and bindRows draws and wires the
 * rows. A column of picker lists over allMoneyModels, plus SelectMoneyActivity, replaces a row's
 * currency through setSavedMoney or setSelection. A custom animated keyboard, with a drag-select
 * mini keyboard for operators, edits whichever input last gained focus, and a shared
 * NumberTextWatcher recomputes the other rows on each change. EventBus messages reload lists,
 * rebind rows or restyle views, and the selected row and its amount are kept in shared preferences
 * across stops and view recreation.
 */
package com.calvotro.imoney.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.clover_app.UnLockCheckController;
import com.calvotro.clover_common.CSShareHelper;
import com.calvotro.clover_common.IOHelper;
import com.calvotro.clover_common.ViewHelper;
import com.calvotro.imoney.R;
import com.calvotro.imoney.config.FormateHelper;
import com.calvotro.imoney.models.CurrenciesData;
import com.calvotro.imoney.models.CustomMoneyData;
import com.calvotro.imoney.models.MessageCollectChange;
import com.calvotro.imoney.models.MessageCustomChange;
import com.calvotro.imoney.models.MessageRatesRefreshed;
import com.calvotro.imoney.models.MessageStyleChange;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.presenter.Calculator;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.presenter.StyleControl.BaseStyleSetter;
import com.calvotro.imoney.presenter.StyleController;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.activity.SelectMoneyActivity;
import com.calvotro.imoney.ui.adapter.CountryPickerListAdapter;
import com.calvotro.imoney.ui.application.AppApplication;
import com.calvotro.imoney.ui.views.CustomKeyboardView;
import com.calvotro.imoney.ui.views.ExtendedEditText;
import com.calvotro.imoney.ui.views.MiniKeyboardView;
import com.calvotro.imoney.ui.views.NoScrollViewPager;
import com.calvotro.imoney.ui.views.PickerListView;
import com.calvotro.imoney.ui.views.TouchLinearLayout;
import com.calvotro.imoney.utils.AnalyticsHelper;
import com.calvotro.imoney.utils.KeyboardSoundHelper;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConvertFragment extends BaseFragment {

    /**
     * Shared click handler for every row input: it opens the custom keyboard and hides the system
     * soft input. It is built in initViews before applyRowStyles hands it to the rows.
     */
    View.OnClickListener inputClickListener;

    /**
     * Tracks the finger over the mini operator keyboard; initViews installs it on mKeyboardMini.
     */
    View.OnTouchListener miniKeyboardTouchListener;

    /**
     * The currencies shown in the rows, index for index. onCreate trims the list to at most five
     * entries, and every row loop reads entries 0 to 4.
     */
    List<MoneyModel> savedMoney;

    /**
     * Picker data: collected currencies first, then custom ones, then the built-in symbols in
     * sorted order. loadMoneyLists rebuilds it, and it stays null until that method first finds
     * currency data.
     */
    List<MoneyModel> allMoneyModels;

    CustomKeyboardView keyboardView;

    Keyboard keyboard;

    /**
     * Row whose input holds the source amount. onCreate reads it from preferences, and it is set
     * again each time an unlocked input gains focus.
     */
    int selectedIndex = 0;
    // the lock state the rows were last bound with
    boolean rowsUnLocked;

    /**
     * The input the keyboards write into. It is set when an unlocked row's input gains focus and
     * is null until then, in which case onKey ignores keys.
     */
    EditText focusedEditText;

    String focusedSymbol;

    /**
     * One rate-bearing entry per row, parallel to savedMoney. The title code uses it only when it
     * holds exactly five entries.
     */
    List<MoneyListModel> moneyListModels;

    /**
     * A single watcher reused by every row and retargeted with setCurrentIndex before it is
     * attached.
     */
    NumberTextWatcher numberTextWatcher;

    ImageLoader imageLoader;

    DisplayImageOptions imageOptions;

    KeyboardSoundHelper keyboardSoundHelper;

    Calculator calculator;

    /**
     * Indicator and row of the current selection, kept so the previous ones can be cleared when
     * another input gains focus.
     */
    ImageView selectedIndicator;

    ViewGroup selectedRow;

    /**
     * Colour values indexed by a custom currency's colour number when its icon is drawn.
     */
    int[] customColors;
    NoScrollViewPager parentViewPager;
    NoScrollViewPager warpperParentViewPager;
    CountryPickerListAdapter countryAdapter;
    ValueAnimator hideKeyboardAnimator;
    ValueAnimator showKeyboardAnimator;
    /**
     * True while the custom keyboard is hidden or hiding. Each open or hide path sets it next to
     * the call.
     */
    boolean keyboardHidden = true;
    /**
     * When true, the next focus gain skips opening the keyboard and clears the flag. It starts
     * true so the focus requested by the first resetState does not pop the keyboard up.
     */
    boolean suppressKeyboardOpen = true;
    /**
     * True while either keyboard animator runs; row clicks are ignored during that time.
     */
    boolean animating = false;
    /**
     * Inflated once and returned again each time onCreateView runs.
     */
    ViewGroup rootView;
    @BindView(R.id.container) LinearLayout mContainer;
    @BindView(R.id.keyboard_warpper) FrameLayout mKeyboardWarpper;
    @BindView(R.id.country_selecter) TouchLinearLayout mCountrySelecter;
    @BindView(R.id.selecter_warpper) FrameLayout mSelecterWarpper;
    @BindView(R.id.keyboard_mini) MiniKeyboardView mKeyboardMini;
    @BindView(R.id.bg_select_top) ImageView mImageBgSelectTop;
    @BindView(R.id.bg_select_bottom) ImageView mImageBgSelectBottom;

    /**
     * Applies the current style to the five row views and shows the selection indicator only on
     * selectedIndex.
     */
    private void applyRowStyles() {
        for (int i = 0; i < 5; i++) {
            ViewGroup row = (ViewGroup) mContainer.getChildAt(i);
            TextView tvNational = row.findViewById(R.id.tv_national);
            TextView tvNationalName = row.findViewById(R.id.tv_national_name);
            TextView tvChanger = row.findViewById(R.id.tv_changer);
            ImageView imgCie = row.findViewById(R.id.img_cie);
            View viewHr = row.findViewById(R.id.view_hr);
            ImageView imgFlag = row.findViewById(R.id.img_flag);
            View viewContainer = row.findViewById(R.id.v_contions_con);

            if (i == selectedIndex) {
                imgCie.setVisibility(View.VISIBLE);
            } else {
                imgCie.setVisibility(View.INVISIBLE);
            }

            // Backgrounds, text and button styles all come from styleController, so
            // onMessageStyleChange repeats these same calls with the new controller.
            viewContainer.setBackgroundResource(styleController.getImageResByType(3));
            final EditText editText = row.findViewById(R.id.edit_text_input);

            editText.setOnClickListener(inputClickListener);
            // Hides the system soft keyboard on touch and returns false, so the touch still goes
            // on to the normal click and focus handling.
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    return false;
                }
            });

            styleController.setTextStyle(tvNational, 3);
            int hintColorId = styleController.getColorResByType(4);
            editText.setHintTextColor(getResources().getColor(hintColorId));
            styleController.setTextStyle(editText, 2);
            styleController.setTextStyle(tvNationalName, 2);

            styleController.setButtonStyle(tvChanger, 4);
            styleController.setViewBackground(viewHr, 11);

            int selectIconColor = styleController.getColorResByType(5);
            // The select icon takes the resource id the style controller returns for type 5.
            imgCie.setImageResource(selectIconColor);
        }
    }

    /**
     * Builds a fresh keyboard view from the current style's layout and creates the hide and show
     * animators, which slide it by its own height. Any earlier keyboard is removed from its parent
     * first, so a restyle does not stack two keyboards.
     */
    private void setupKeyboard(LayoutInflater inflater) {
        if (keyboardView != null) {
            ViewGroup parent = (ViewGroup) keyboardView.getParent();
            if (parent != null) {
                parent.removeView(keyboardView);
            }
        }

        // Inflated without a parent, so it is attached only by the addView below.
        keyboardView = (CustomKeyboardView) inflater.inflate(styleController.getLayoutResByType(1), null);
        keyboardView.setTheme(SharedPreferencesHelper.getStyleType(getContext()));
        // Index 0 places it before any children the wrapper already holds, so it is drawn beneath
        // them.
        mKeyboardWarpper.addView(keyboardView, 0);

        // The key layout also comes from the style, so a style change alters the key set as well
        // as the look.
        keyboard = new Keyboard(getContext(), styleController.getLayoutResByType(2));
        keyboardView.setKeyboard(keyboard);

        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] ints) {
                // Keys are dropped until an input has gained focus.
                if (focusedEditText == null) {
                    return;
                }

                // The sound plays for every key, including the share and hide keys.
                keyboardSoundHelper.play();
                Editable editable = focusedEditText.getText();
                int start = focusedEditText.getSelectionStart();

                switch (primaryCode) {
                    case Keyboard.KEYCODE_DELETE: {
                        if (editable != null && editable.length() > 0) {
                            // Deletes the character before the caret; with the caret at 0 nothing
                            // is removed.
                            if (start > 0) {
                                editable.delete(start - 1, start);
                            }
                        }
                    }
                    break;
                    case 101: {
                        doShare();
                    }
                    break;
                    case 102: {
                        // Hide key: slides the keyboard away and records it as hidden, so the next
                        // row click reopens it.
                        hideKeyboard();
                        keyboardHidden = true;
                    }
                    break;
                    case 401: {
                        editable.insert(start, "+");
                    }
                    break;
                    case 402: {
                        editable.insert(start, "-");
                    }
                    break;
                    case 403: {
                        editable.insert(start, "×");
                    }
                    break;
                    case 404: {
                        editable.insert(start, "÷");
                    }
                    break;
                    // Equals replaces the whole text with the calculator result. That result was
                    // computed from the text handed over after the previous key.
                    case 405: {
                        editable.clear();
                        editable.insert(0, String.valueOf(calculator.getRes()));
                    }
                    break;
                    case 203: {
                        editable.clear();
                    }
                    break;
                    // Any other code is inserted at the caret as the character with that code
                    // value.
                    default: {
                        char code = (char) primaryCode;
                        editable.insert(start, Character.toString(code));
                    }
                    break;
                }

                // Every key, including delete and clear, refreshes the calculator source, so a
                // later equals or focus loss evaluates the current text.
                calculator.setSrc(editable.toString());
            }

            @Override
            public void onPress(int primaryCode) {
                // key 200 brings up the mini operator keyboard
                if (primaryCode == 200) {
                    mKeyboardMini.setVisibility(View.VISIBLE);
                    // While the mini keyboard is up, the main keyboard is disabled and both parent
                    // pagers stop scrolling, so a drag toward an operator is not taken as a page
                    // swipe.
                    keyboardView.setEnable(false);
                    keyboardView.setClickable(false);

                    keyboardView.setViewGroup(mKeyboardMini);
                    if (parentViewPager != null) {
                        parentViewPager.setNoScroll(true);
                    }

                    if (warpperParentViewPager != null) {
                        warpperParentViewPager.setNoScroll(true);
                    }
                }
            }

            @Override
            public void onRelease(int primaryCode) {
                // Any key release re-enables the main keyboard and pager scrolling, undoing what
                // pressing key 200 set.
                keyboardView.setEnable(true);
                keyboardView.setClickable(true);
                keyboardView.setViewGroup(null);
                if (parentViewPager != null) {
                    parentViewPager.setNoScroll(false);
                }

                if (warpperParentViewPager != null) {
                    warpperParentViewPager.setNoScroll(false);
                }
            }

            @Override
            public void onText(CharSequence charSequence) {

            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeDown() {

            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeUp() {

            }
        });

        // The keyboard background is applied after the listener, on the freshly inflated view.
        styleController.setViewBackground(keyboardView, 9);

        // Hide runs from 0 to 1 and moves the keyboard down by that fraction of its height. For
        // example, at 0.5 a 400 px keyboard is offset by 200 px.
        hideKeyboardAnimator = ValueAnimator.ofFloat(0f, 1f);
        hideKeyboardAnimator.setDuration(200);
        hideKeyboardAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideKeyboardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                if (keyboardView != null) {
                    float dstTransY = keyboardView.getHeight() * f;
                    keyboardView.setTranslationY(dstTransY);
                }
            }
        });

        hideKeyboardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Once the keyboard is off screen it leaves the layout, and the currency pickers
                // and their bands are shown again.
                keyboardView.setVisibility(View.GONE);
                if (mCountrySelecter != null) {
                    mCountrySelecter.setVisibility(View.VISIBLE);
                }

                if (mImageBgSelectTop != null) {
                    mImageBgSelectTop.setVisibility(View.VISIBLE);
                }

                if (mImageBgSelectBottom != null) {
                    mImageBgSelectBottom.setVisibility(View.VISIBLE);
                }

                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // If the show animator is still running, this hide cancels itself as it starts;
                // the show animator does the same against a running hide.
                if (showKeyboardAnimator.isRunning()) {
                    animation.cancel();
                }

                animating = true;
            }
        });

        // Show runs from 1 to 0, sliding the keyboard from one full height below up to its resting
        // place.
        showKeyboardAnimator = ValueAnimator.ofFloat(1f, 0f);
        showKeyboardAnimator.setDuration(200);
        showKeyboardAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showKeyboardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                if (keyboardView != null) {
                    float dstTransY = keyboardView.getHeight() * f;
                    keyboardView.setTranslationY(dstTransY);
                }
            }
        });

        showKeyboardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // With the keyboard fully up, the pickers and both background bands are made
                // invisible.
                mCountrySelecter.setVisibility(View.INVISIBLE);
                mImageBgSelectTop.setVisibility(View.INVISIBLE);
                mImageBgSelectBottom.setVisibility(View.INVISIBLE);

                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                if (hideKeyboardAnimator.isRunning()) {
                    animation.cancel();
                }

                animating = true;

            }
        });
    }


    /**
     * Builds the screen once per inflated root. Lists are loaded before the rows are styled and
     * bound, because bindRows reads moneyListModels; then the picker column, the keyboard and the
     * mini keyboard are sized and wired.
     */
    private void initViews(LayoutInflater inflater, ViewGroup parent, View rootView) {
        // Loaded before bindRows, which indexes this array when it draws custom icons.
        customColors = getResources().getIntArray(R.array.colors_custom);

        inputClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKeyboard();
                keyboardHidden = false;

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
        loadMoneyLists();
        applyRowStyles();
        bindRows();

        // init country slecter
        int selecterHeight = (int) (ViewHelper.getScreenHeight(getContext()) * 0.3F);
        countryAdapter = new CountryPickerListAdapter(getContext());
        countryAdapter.setDataList(allMoneyModels);

        LinearLayout.LayoutParams warpperParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, selecterHeight);
        mSelecterWarpper.setLayoutParams(warpperParams);
        countryAdapter.setTotalHeight(selecterHeight);

        int selecterBgHeight = (int) (selecterHeight * 0.4);
        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, selecterBgHeight);
        topParams.gravity = Gravity.TOP;
        mImageBgSelectTop.setLayoutParams(topParams);

        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, selecterBgHeight);
        bottomParams.gravity = Gravity.BOTTOM;
        mImageBgSelectBottom.setLayoutParams(bottomParams);

        // Posted to the picker's queue, so the mini keyboard is sized after this setup has run. It
        // gets half the screen width and 75% of the picker height, for example 540 by 450 px on a
        // 1080 by 2000 px screen.
        mCountrySelecter.post(new Runnable() {
            @Override
            public void run() {
                int selecterHeight = (int) (ViewHelper.getScreenHeight(getContext()) * 0.3f);

                FrameLayout.LayoutParams miniKeyboardParams = new FrameLayout.LayoutParams(
                        (int) (ViewHelper.getScreenWidth(getContext()) * 0.5),
                        (int) (selecterHeight * 0.75)
                );

                miniKeyboardParams.gravity = Gravity.BOTTOM;
                mKeyboardMini.setLayoutParams(miniKeyboardParams);
            }
        });


        // Picker i mirrors row i, so the number of pickers must not exceed the size of savedMoney.
        int countryListCount = mCountrySelecter.getChildCount();
        for (int i = 0; i < countryListCount; i++) {
            final PickerListView picker = (PickerListView) mCountrySelecter.getChildAt(i);
            picker.setAdapter(countryAdapter);

            MoneyModel model = savedMoney.get(i);
            int modelIndex = 0;

            // Each picker starts at the list entry matching its row's currency: by id for custom
            // currencies, by symbol otherwise. With no match it starts at entry 0.
            if (allMoneyModels != null) {
                for (int i1 = 0; i1 < allMoneyModels.size(); i1++) {
                    if (model.isCustom()) {
                        if (model.getId() == allMoneyModels.get(i1).getId()) {
                            modelIndex = i1;
                            break;
                        }
                    } else {
                        if (model.getSymbol().equals(allMoneyModels.get(i1).getSymbol())) {
                            modelIndex = i1;
                            break;
                        }
                    }
                }
            }

            picker.setSelection(modelIndex);
            final int rowIndex = i;
            picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // The item two below the first visible one counts as the centred one. Tapping
                    // it opens SelectMoneyActivity with request code 2, passing the row's symbol
                    // and index and a point halfway across the picker at 86% of the app screen
                    // height.
                    if (i == picker.getFirstVisiblePosition() + 2) {
                        int x = picker.getLeft() + picker.getWidth() / 2;
                        int y = (int) (0.86 * ViewHelper.getAppScreenHeight(getContext()));

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SelectMoneyActivity.class);
                        intent.putExtra("ARG_SYMBOL", savedMoney.get(rowIndex).getSymbol());
                        intent.putExtra("ARG_POINTX", x);
                        intent.putExtra("ARG_POINTY", y);
                        intent.putExtra("ARG_CONVERT_INDEX", rowIndex);
                        intent.putExtra("ARG_MODE", 1);
                        getActivity().startActivityForResult(intent, 2);

                        AnalyticsHelper.logEvent(getClass().getName(), "Sections", "ClickSelecter", savedMoney.get(rowIndex).getSymbol());
                    } else {
                        // Any other tapped item is passed to setPosition minus two, the same
                        // offset that marks the centred item above.
                        picker.setPosition(i - 2);
                    }
                }
            });

            picker.setOnCurrentPosChangeListener(new PickerListView.OnCurrentPosChangeListener() {
                @Override
                public void onChange(int position) {
                    // The position is clamped to the list before the row takes that currency. For
                    // example, -1 becomes 0, and a position equal to the size becomes size - 1.
                    if (position < 0) {
                        position = 0;
                    }

                    if (position >= allMoneyModels.size()) {
                        position = allMoneyModels.size() - 1;
                    }

                    savedMoney.set(rowIndex, allMoneyModels.get(position));
                    // setSavedMoney reloads and rebinds every row; the list is then stored so the
                    // choice survives a restart.
                    setSavedMoney(savedMoney);

                    SharedPreferencesHelper.setMainMoneyList(getContext(), savedMoney);
                }
            });
        }

        // The keyboard has to exist before the mini-keyboard listener, which switches it back on.
        setupKeyboard(inflater);

        miniKeyboardTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Raw screen coordinates are compared with each key's on-screen bounds, so the hit
                // test works wherever the mini keyboard is placed.
                int eventX = (int) event.getRawX();
                int eventY = (int) event.getRawY();
                int action = event.getAction();
                switch (action) {
                    // Down and move only highlight the key under the finger: that key is pressed
                    // and every other key is released.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        for (int i = 0; i < mKeyboardMini.getChildCount(); i++) {
                            ViewGroup row = (ViewGroup) mKeyboardMini.getChildAt(i);
                            for (int j = 0; j < row.getChildCount(); j++) {
                                View childView = row.getChildAt(j);
                                int[] location = new int[2];
                                childView.getLocationOnScreen(location);

                                Rect rect = new Rect(location[0],
                                        location[1],
                                        location[0] + childView.getWidth(),
                                        location[1] + childView.getHeight());

                                if (rect.contains(eventX, eventY)) {
                                    row.getChildAt(j).setPressed(true);
                                } else {
                                    row.getChildAt(j).setPressed(false);
                                }
                            }
                        }
                    }
                    break;
                    // On lift, the key under the finger writes its operator or result at the
                    // caret, updates the calculator, hides the mini keyboard and re-enables the
                    // main one. Lifting outside every key only hides and re-enables.
                    case MotionEvent.ACTION_UP: {
                        Editable editable = focusedEditText.getText();
                        int start = focusedEditText.getSelectionStart();

                        if (parentViewPager != null) {
                            parentViewPager.setNoScroll(false);
                        }

                        if (warpperParentViewPager != null) {
                            warpperParentViewPager.setNoScroll(false);
                        }

                        for (int i = 0; i < mKeyboardMini.getChildCount(); i++) {
                            ViewGroup row = (ViewGroup) mKeyboardMini.getChildAt(i);

                            for (int j = 0; j < row.getChildCount(); j++) {
                                View child = row.getChildAt(j);
                                int[] location = new int[2];
                                child.getLocationOnScreen(location);

                                Rect rect = new Rect(location[0],
                                        location[1],
                                        location[0] + child.getWidth(),
                                        location[1] + child.getHeight());

                                if (rect.contains(eventX, eventY)) {
                                    switch (child.getId()) {
                                        case R.id.key_plus: {
                                            editable.insert(start, "+");
                                        }
                                        break;
                                        case R.id.key_multiply: {
                                            editable.insert(start, "×");
                                        }
                                        break;
                                        case R.id.key_divide: {
                                            editable.insert(start, "÷");
                                        }
                                        break;
                                        // Equals here also uses the result of the calculator
                                        // source set before this lift.
                                        case R.id.key_equal: {
                                            editable.clear();
                                            editable.insert(0, String.valueOf(calculator.getRes()));
                                        }
                                        break;
                                        case R.id.key_minus: {
                                            editable.insert(start, "-");
                                        }
                                        break;
                                    }

                                    calculator.setSrc(editable.toString());
                                    mKeyboardMini.setVisibility(View.GONE);
                                    keyboardView.setEnable(true);
                                    keyboardView.setPressed(false);

                                    // Returning from inside the loop stops the scan at the first
                                    // key that contains the point.
                                    return true;
                                }
                            }
                        }

                        mKeyboardMini.setVisibility(View.GONE);
                        keyboardView.setEnable(true);
                    }
                    break;
                }
                return true;
            }
        };

        mKeyboardMini.setOnTouchListener(miniKeyboardTouchListener);
        // Every mini key gets the same background drawable, while the mini keyboard's own
        // background comes from the style.
        for (int i = 0; i < mKeyboardMini.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) mKeyboardMini.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View child = row.getChildAt(j);
                child.setBackgroundResource(R.drawable.bg_keyboard_mini);
            }
        }

        mKeyboardMini.setBackgroundResource(styleController.getColorResByType(6));
        styleController.setViewBackground(mSelecterWarpper, 6);
        styleController.setViewBackground(mImageBgSelectTop, 5);
        styleController.setViewBackground(mImageBgSelectBottom, 5);
    }

    /**
     * Rebuilds allMoneyModels for the pickers and moneyListModels for the rows. It returns with
     * both lists unchanged when the application has no currency data yet.
     */
    private void loadMoneyLists() {
        List<CurrenciesData> currenciesDatas = AppApplication.getCurrenciesDatas();
        if (currenciesDatas == null) {
            return;
        }

        List<CustomMoneyData> customMoneyDatas = Presenter.getCustomMoneyDatas(getContext());
        allMoneyModels = new ArrayList<>();

        List<MoneyModel> collectData = SharedPreferencesHelper.getCollectMoneyList(getContext());
        List<MoneyModel> customData = Presenter.getCustomMoneyModel(getContext());
        // Collected currencies come first, followed by custom ones, so both sit ahead of the
        // built-in symbols in every picker.
        if (collectData != null && collectData.size() > 0) {
            allMoneyModels.addAll(collectData);
        }

        if (customData != null && customData.size() > 0) {
            allMoneyModels.addAll(customData);
        }

        List<MoneyModel> builtinMoneyModels = new ArrayList<>();
        for (int i = 0; i < currenciesDatas.size(); i++) {
            builtinMoneyModels.add(new MoneyModel(currenciesDatas.get(i).getSymbol()));
        }

        // Only the built-in part is sorted, by MoneyModel's natural order; collected and custom
        // entries keep their stored order ahead of it.
        Collections.sort(builtinMoneyModels);
        allMoneyModels.addAll(builtinMoneyModels);

        moneyListModels = new ArrayList<>();

        // Each of the five rows adds one entry. A custom currency with a non-zero id is looked up
        // by id among the custom data, and anything else is looked up by symbol.
        for (int i = 0; i < 5; i++) {
            boolean hasPreset = true;
            // hasPreset stays false when the custom id is no longer in the custom data.
            if (savedMoney.get(i).isCustom() && savedMoney.get(i).getId() != 0) {
                hasPreset = false;
                for (CustomMoneyData data : customMoneyDatas) {
                    if (data.getId() == savedMoney.get(i).getId()) {
                        moneyListModels.add(Presenter.getMoneyListModelByCustom(getContext(), data));
                        hasPreset = true;
                    }
                }
            } else {
                moneyListModels.add(Presenter.getMoneyListModelBySymbol(getContext(), savedMoney.get(i).getSymbol()));
            }

            if (!hasPreset) {
                // a deleted custom currency is replaced in its own slot
                savedMoney.set(i, new MoneyModel(currenciesDatas.get(i).getSymbol()));
                // The replacement is the built-in currency at the same index in the application's
                // list, so row 2 takes its third entry. The changed list is stored at once.
                moneyListModels.add(Presenter.getMoneyListModelBySymbol(getContext(), currenciesDatas.get(i).getSymbol()));
                SharedPreferencesHelper.setMainMoneyList(getContext(), savedMoney);
            }
        }
    }

    /**
     * Writes the selected row's title as its symbol followed by the evaluated result while an
     * expression is being typed. It uses selectedIndex, which focus gain keeps equal to the
     * watcher's row.
     */
    private void setRowTitle(String res) {
        LinearLayout v = (LinearLayout) mContainer.getChildAt(selectedIndex);
        TextView text = v.findViewById(R.id.tv_national);
        String name;

        // The symbol is shown only when moneyListModels holds exactly five entries; otherwise name
        // stays null.
        if (moneyListModels != null && moneyListModels.size() == 5) {
            if (moneyListModels.get(selectedIndex) != null) {
                name = savedMoney.get(selectedIndex).getSymbol();
            } else {
                name = null;
            }
        } else {
            name = null;
        }

        text.setText(name + " " + res);
    }

    /**
     * Shares a picture of the rows together with a line of amounts as text.
     */
    private void doShare() {
        // The container gets a style background only for the capture and is then set back to the
        // plain colour.
        styleController.setViewBackground(mContainer, 14);
        Bitmap bitmap = IOHelper.viewToBitmap(mContainer, mContainer.getWidth(), mContainer.getHeight());
        mContainer.setBackgroundResource(R.color.convert_bg);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getActivity().getString(R.string.date_flag),
                Locale.getDefault());
        String title = getString(R.string.main_share_ttitle) + simpleDateFormat.format(Calendar.getInstance().getTime());

        Bitmap shareBitmap = Presenter.getMainShareImage(getContext(), bitmap, title);

        // The text lists each row as amount, symbol and " = ", with an empty input written as 0,
        // e.g. "5 USD = 4.60 EUR = ".
        StringBuilder builder = new StringBuilder();
        if (moneyListModels != null) {
            for (int i = 0; i < moneyListModels.size(); i++) {
                ViewGroup row = (ViewGroup) mContainer.getChildAt(i);
                EditText editText = row.findViewById(R.id.edit_text_input);
                String count = editText.getText().toString();
                if (count.length() == 0) {
                    count = "0";
                }
                builder.append(count);
                builder.append(" ");
                builder.append(moneyListModels.get(i).getSymbol());
                builder.append(" = ");
            }

            // Removes the character two places before the end, which is the '=' of the trailing "
            // = ". For example, "… EUR = " becomes "… EUR  ".
            builder.delete(builder.length() - 2, builder.length() - 1);
        }

        // The text is then prefixed with the date and ", " and suffixed with the share sub-text
        // string.
        builder.insert(0, simpleDateFormat.format(Calendar.getInstance().getTime()) + ", ");
        builder.append(getString(R.string.main_share_sub));

        CSShareHelper.shareTextImage(getContext(),
                getString(R.string.app_share_title),
                builder.toString(),
                getString(R.string.app_share_title),
                shareBitmap, "com.calvotro.imoney.fileProvider");
    }

    /**
     * Binds all five rows to the saved currencies and the current unlock state: title and flag,
     * click behaviour, and, for unlocked rows, the focus handling that drives conversion. It runs
     * again whenever the currencies change or the unlock state differs from rowsUnLocked.
     */
    private void bindRows() {

        final boolean isUnLock = UnLockCheckController.isAppUnLocked(getContext());
        // Recorded so that onResume can tell whether the unlock state has changed since this bind.
        rowsUnLocked = isUnLock;
        final String[] symbols;
        if (!isUnLock) {
            // The lock list is fetched only when the app is locked; when unlocked it stays null
            // and is never read.
            symbols = AppApplication.getLockSymbols();
        } else {
            symbols = null;
        }

        for (int i = 0; i < 5; i++) {
            final ViewGroup row = (ViewGroup) mContainer.getChildAt(i);
            TextView tvNational = row.findViewById(R.id.tv_national);
            final EditText editText = row.findViewById(R.id.edit_text_input);
            final TextView tvNationalName = row.findViewById(R.id.tv_national_name);
            TextView tvChanger = row.findViewById(R.id.tv_changer);
            ImageView imgFlag = row.findViewById(R.id.img_flag);
            ImageView imgCie = row.findViewById(R.id.img_cie);

            String name;
            if (moneyListModels != null && moneyListModels.size() == 5) {
                if (moneyListModels.get(i) != null) {
                    name = savedMoney.get(i).getSymbol() + " " + moneyListModels.get(i).getName();
                } else {
                    name = null;
                }
            } else {
                name = null;
            }

            tvNational.setText(name);

            MoneyListModel model = moneyListModels != null && moneyListModels.size() == 5 ? moneyListModels.get(i) : null;
            // Built-in currencies load a flag image by URL. Custom ones draw a generated icon in
            // the customColors entry picked by the data's colour number, and keep the old image if
            // that data is gone.
            if (model != null) {
                if (!model.isCustom()) {
                    String url = BaseStyleSetter.getFlagUrlBySymbol(model.getSymbol());
                    imageLoader.displayImage(url, imgFlag, imageOptions);
                } else {
                    CustomMoneyData data = Presenter.getCustomMoneyDataById(getContext(), model.getId());
                    if (data != null) {
                        Bitmap bitmap = Presenter.getCustomIcon(getContext(),
                                data.getSymbol(),
                                customColors[data.getColor()]);
                        imgFlag.setImageBitmap(bitmap);
                    }
                }
            }

            // A row click puts the caret at the end. Unless an animation is running, it then
            // either toggles the keyboard for an already focused input, or focuses the input and
            // opens the keyboard if it is hidden.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setSelection(editText.getText().length());

                    if (animating) {
                        return;
                    }

                    // For an already focused input, openKeyboard runs first, and then
                    // keyboardHidden decides between opening and hiding.
                    if (editText.isFocused()) {
                        openKeyboard();
                        if (keyboardHidden) {
                            openKeyboard();
                            keyboardHidden = false;
                        } else {
                            hideKeyboard();
                            keyboardHidden = true;
                        }
                    } else {
                        editText.requestFocus();
                        if (keyboardHidden) {
                            openKeyboard();
                            keyboardHidden = false;
                        }
                    }
                }
            });

            // A row whose symbol is in the lock list gets its input hidden, the unlock hint and
            // changer shown, and a click that moves MainActivity's pager to page 2. This listener
            // replaces the one set just above.
            boolean unlock = true;
            if (!isUnLock) {
                for (String symbol : symbols) {
                    if (savedMoney.get(i).getSymbol().equals(symbol)) {
                        editText.setVisibility(View.INVISIBLE);
                        tvNationalName.setVisibility(View.VISIBLE);
                        tvChanger.setVisibility(View.VISIBLE);
                        tvNationalName.setText(getString(R.string.main_unlock_tips));
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity) getActivity()).getViewPager().setCurrentItem(2);
                            }
                        });
                        unlock = false;
                        break;
                    }
                }
            }

            // Unlocked rows show the input and hide the hint and changer again, so a row rebound
            // after unlocking loses its locked look.
            if (unlock) {
                editText.setVisibility(View.VISIBLE);
                tvNationalName.setVisibility(View.INVISIBLE);
                tvChanger.setVisibility(View.GONE);

                final int index = i;
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // get focused view.
                            focusedEditText = editText;
                            // The symbol is recorded together with the field, so both refer to the
                            // same row.
                            focusedSymbol = savedMoney.get(index).getSymbol();

                            // the first focus after a reset does not open the keyboard.
                            if (suppressKeyboardOpen) {
                                suppressKeyboardOpen = false;
                            } else {
                                openKeyboard();
                            }

                            // A value of 0, or text that does not parse as a number (such as an
                            // expression), clears the field so typing starts fresh.
                            float res = 0;
                            EditText view = (EditText) v;
                            try {
                                res = Float.valueOf(view.getText().toString());
                            } catch (NumberFormatException e) {

                            }

                            if (res == 0) {
                                editText.setText("");
                            }

                            // These edits happen before the watcher is attached, so they do not
                            // trigger a conversion of the other rows.
                            editText.setText(FormateHelper.subZeroAndDot(editText.getText().toString()));
                            // One watcher is shared by all rows; setCurrentIndex points it at this
                            // row before it is attached.
                            if (numberTextWatcher == null) {
                                numberTextWatcher = new NumberTextWatcher();
                            }

                            numberTextWatcher.setCurrentIndex(index);
                            ExtendedEditText et = (ExtendedEditText) v;
                            et.addTextChangedListener(numberTextWatcher);
                            selectedIndex = index;
                            // The index is stored at once, so a restart reselects this row.
                            SharedPreferencesHelper.setSelectedMoneyIndex(getContext(), selectedIndex);

                            //selected
                            if (selectedIndicator != null) {
                                selectedIndicator.setVisibility(View.INVISIBLE);
                            }
                            imgCie.setVisibility(View.VISIBLE);

                            if (selectedRow != null) {
                                selectedRow.setSelected(false);
                            }

                            row.setSelected(true);
                            selectedIndicator = imgCie;
                            selectedRow = row;

                            editText.setSelection(((EditText) v).getText().length());

                        } else {
                            // clearTextChangedListeners runs before the formatting below, pairing
                            // with the addTextChangedListener made on focus gain.
                            ExtendedEditText et = (ExtendedEditText) v;
                            et.clearTextChangedListeners();

                            // A plain number is kept as it is; any other text is evaluated with
                            // the calculator. The result is shown with two decimals, e.g. "7"
                            // gives "7.00" and "0.5" gives "0.50".
                            float res;
                            try {
                                res = Float.valueOf(editText.getText().toString());
                            } catch (NumberFormatException e) {
                                calculator.setSrc(editText.getText().toString());
                                res = (float) calculator.getRes();
                            }

                            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                            editText.setText(decimalFormat.format(res));
                            // Restores the title that an expression may have replaced with its
                            // result.
                            resetCountryName(index);
                        }
                    }
                });
            }
        }
    }

    /**
     * Saves a bitmap to the device image store and returns its content URI. It returns null when
     * either argument is null or the insert yields no path. On API level M and later without write
     * permission, it requests that permission with request code 0 and returns null, so the caller
     * must try again after the permission is granted.
     */
    public static Uri getImageUri(Activity inContext, Bitmap inImage) {
        if (inImage == null || inContext == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(inContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            inContext.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return null;
        } else {
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
            if (path == null) {
                return null;
            }
            return Uri.parse(path);
        }
    }

    public NoScrollViewPager getParentViewPager() {
        return parentViewPager;
    }

    public List<MoneyModel> getSavedMoney() {
        return savedMoney;
    }

    public NoScrollViewPager getWarpperParentViewPager() {
        return warpperParentViewPager;
    }

    /**
     * Shows the pickers at once and then slides the keyboard down; callers set keyboardHidden
     * themselves.
     */
    public void hideKeyboard() {
        if (mCountrySelecter != null) {
            mCountrySelecter.setVisibility(View.VISIBLE);
        }

        if (mImageBgSelectTop != null) {
            mImageBgSelectTop.setVisibility(View.VISIBLE);
        }

        if (mImageBgSelectBottom != null) {
            mImageBgSelectBottom.setVisibility(View.VISIBLE);
        }

        if (hideKeyboardAnimator != null) {
            hideKeyboardAnimator.start();
        }
    }

    /**
     * Returns true when the back press was used to hide the keyboard, and false when the keyboard
     * was already hidden and the press should go on.
     */
    public boolean onBackPressed() {
        if (!keyboardHidden) {
            hideKeyboard();
            keyboardHidden = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the row currencies. A missing or empty list is filled from the default resource
        // array and stored; a list longer than five is cut back to its first five and stored.
        savedMoney = SharedPreferencesHelper.getMainMoneyList(getContext());
        if (savedMoney == null || savedMoney.size() == 0) {
            savedMoney = new ArrayList<>();
            String[] defaultMains = getContext().getResources().getStringArray(R.array.main_default);
            for (String symbol : defaultMains) {
                savedMoney.add(new MoneyModel(symbol));
            }

            SharedPreferencesHelper.setMainMoneyList(getContext(), savedMoney);
        } else {
            if (savedMoney.size() > 5) {
                // Removing from the end keeps the earlier indexes from shifting during the loop.
                for (int i = savedMoney.size() - 1; i >= 5; i--) {
                    savedMoney.remove(i);
                }
                SharedPreferencesHelper.setMainMoneyList(getContext(), savedMoney);
            }
        }

        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Flag images are drawn with corners rounded by 4 dp.
        builder.displayer(new RoundedBitmapDisplayer(ViewHelper.dp2px(4.0F)));
        imageOptions = builder.build();

        calculator = new Calculator();
        // The restored index is used by resetState and saveStates on the first view creation.
        selectedIndex = SharedPreferencesHelper.getSelectedMoneyIndex(getContext());

        // Registered here and unregistered in onDestroy, so messages keep arriving while the view
        // is torn down and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once. Later calls detach the kept root from its old
        // parent so it can be returned again.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_convert, container, false);
            ButterKnife.bind(this, rootView);
            initViews(inflater, container, rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Runs on every view creation to refocus the selected row and restore its stored amount.
        resetState();

        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCollectChange(MessageCollectChange msg) {
        // Only the picker adapter gets the new list here; the rows keep their current binding.
        loadMoneyLists();
        countryAdapter.setDataList(allMoneyModels);
        countryAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCustomChange(MessageCustomChange msg) {
        loadMoneyLists();
        countryAdapter.setDataList(allMoneyModels);
        countryAdapter.notifyDataSetChanged();
        // an edited or deleted custom currency in a row: rebind the rows, recompute the amounts
        bindRows();
        resetState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageMoneyData(MessageRatesRefreshed msg) {
        // On a successful refresh, the lists are reloaded with the new rates and the other rows
        // are recomputed from the selected row's text.
        if (msg.mIsSuccess) {
            loadMoneyLists();

            float currentVal, targetVal;

            // The source is always the selectedIndex row, whichever field holds focus.
            ViewGroup row = (ViewGroup) mContainer.getChildAt(selectedIndex);
            EditText editText = row.findViewById(R.id.edit_text_input);
            String cs = editText.getText().toString();
            int currentId = selectedIndex;

            try {
                currentVal = Float.valueOf(cs);
                resetCountryName(currentId);
            } catch (NumberFormatException e) {
                if (cs.length() == 0) {
                    resetCountryName(currentId);
                    currentVal = 0;
                } else {
                    calculator.setSrc(cs);
                    currentVal = (float) calculator.getRes();

                    DecimalFormat decimalFormat;
                    String res;
                    try {
                        decimalFormat = new DecimalFormat("##0.00");
                        res = decimalFormat.format(currentVal);
                    } catch (NumberFormatException n) {
                        res = String.valueOf(currentVal);
                    }

                    setRowTitle(res);
                }
            }

            // Each other row gets amount / selected rate * its own rate. For example, 100 at rate
            // 2 into a row at rate 7 gives 350.00, and an amount of 0 writes 0.00 to every other
            // row.
            float currentRage = moneyListModels.get(currentId).getRate();
            for (int i = 0; i < 5; i++) {
                if (i != currentId) {
                    ViewGroup viewGroup = (ViewGroup) mContainer.getChildAt(i);
                    EditText et = viewGroup.findViewById(R.id.edit_text_input);
                    targetVal = currentVal / currentRage * moneyListModels.get(i).getRate();
                    if (currentVal == 0) {
                        targetVal = 0;
                    }

                    DecimalFormat decimalFormat;
                    decimalFormat = new DecimalFormat("##0.00");
                    String res = decimalFormat.format(targetVal);
                    et.setText(res);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStyleChange(MessageStyleChange msg) {
        // The controller is fetched again so that the restyle uses the new style.
        styleController = StyleController.getInstance(getActivity());
        for (int i = 0; i < 5; i++) {
            ViewGroup row = (ViewGroup) mContainer.getChildAt(i);
            TextView tvNational = row.findViewById(R.id.tv_national);
            TextView tvNationalName = row.findViewById(R.id.tv_national_name);
            TextView tvChanger = row.findViewById(R.id.tv_changer);
            ImageView imgCie = row.findViewById(R.id.img_cie);
            View viewHr = row.findViewById(R.id.view_hr);
            EditText editText = row.findViewById(R.id.edit_text_input);
            View viewContainer = row.findViewById(R.id.v_contions_con);

            viewContainer.setBackgroundResource(styleController.getImageResByType(3));

            // The text is cleared and then put back around the hint colour change.
            Editable editable = editText.getText();
            editText.setText(null);
            int hintColorId = styleController.getColorResByType(4);
            editText.setHintTextColor(getResources().getColor(hintColorId));
            editText.setText(editable);

            styleController.setTextStyle(tvNational, 3);
            styleController.setTextStyle(editText, 2);
            styleController.setTextStyle(tvNationalName, 2);
            styleController.setButtonStyle(tvChanger, 4);

            styleController.setViewBackground(viewHr, 11);

            int selectIconColor = styleController.getColorResByType(5);
            imgCie.setImageResource(selectIconColor);
        }

        // The pickers are shown again, since the keyboard is rebuilt below.
        mCountrySelecter.setVisibility(View.VISIBLE);
        mImageBgSelectTop.setVisibility(View.VISIBLE);
        mImageBgSelectBottom.setVisibility(View.VISIBLE);

        styleController.setViewBackground(mSelecterWarpper, 6);
        styleController.setViewBackground(mImageBgSelectTop, 5);
        styleController.setViewBackground(mImageBgSelectBottom, 5);

        // The keyboard is rebuilt because its layout comes from the style; setupKeyboard removes
        // the old one first.
        setupKeyboard(LayoutInflater.from(getContext()));

        mKeyboardMini.setBackgroundResource(styleController.getColorResByType(6));

        // Each picker gets the adapter again and is moved back to its row's currency, as initViews
        // does.
        int countryListCount = mCountrySelecter.getChildCount();
        for (int i = 0; i < countryListCount; i++) {
            PickerListView picker = (PickerListView) mCountrySelecter.getChildAt(i);
            picker.setAdapter(countryAdapter);

            MoneyModel model = savedMoney.get(i);
            int modelIndex = 0;

            if (allMoneyModels != null) {
                for (int i1 = 0; i1 < allMoneyModels.size(); i1++) {
                    if (model.isCustom()) {
                        if (model.getId() == allMoneyModels.get(i1).getId()) {
                            modelIndex = i1;
                            break;
                        }
                    } else {
                        if (model.getSymbol().equals(allMoneyModels.get(i1).getSymbol())) {
                            modelIndex = i1;
                            break;
                        }
                    }
                }
            }

            picker.setSelection(modelIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new sound helper is created on each resume for the current keyboardView, after the
        // previous one is released.
        if (keyboardSoundHelper != null) {
            keyboardSoundHelper.release();
        }
        keyboardSoundHelper = new KeyboardSoundHelper(getContext(), keyboardView);
        // an unlock made meanwhile (a share from the More page) opens the locked rows
        if (mContainer != null && rowsUnLocked != UnLockCheckController.isAppUnLocked(getContext())) {
            bindRows();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stores the selected index and amount whenever the screen stops.
        saveStates();
    }

    /**
     * When the keyboard is not visible, shows it with the slide-up animation; when it already is
     * visible, only snaps its offset back to 0.
     */
    public void openKeyboard() {
        if (keyboardView.getVisibility() != View.VISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
            showKeyboardAnimator.start();
        } else {
            keyboardView.setTranslationY(0);
        }
    }

    /**
     * Sets row index's title back to its symbol followed by the model's name. The title is cleared
     * when moneyListModels does not hold exactly five entries.
     */
    public void resetCountryName(int index) {

        ViewGroup v = (ViewGroup) mContainer.getChildAt(index);
        TextView text = v.findViewById(R.id.tv_national);
        String name;

        if (moneyListModels != null && moneyListModels.size() == 5) {
            if (moneyListModels.get(index) != null) {
                name = savedMoney.get(index).getSymbol() + " " + moneyListModels.get(index).getName();
            } else {
                name = null;
            }
        } else {
            name = null;
        }

        text.setText(name);
    }

    public void resetCountryNames() {
        for (int i = 0; i < 5; i++) {
            resetCountryName(i);
        }
    }

    /**
     * Focuses the selected row and loads its stored amount: empty for 0, otherwise two decimals,
     * e.g. 12.5 becomes "12.50". Focus is requested before the text is set, so once the focus
     * handler has attached the watcher, this setText recomputes the other rows.
     */
    public void resetState() {
        ViewGroup v = (ViewGroup) mContainer.getChildAt(selectedIndex);
        final EditText editText = v.findViewById(R.id.edit_text_input);
        editText.requestFocus();

        float res = SharedPreferencesHelper.getSelectedMoneyCount(getContext());
        if (res == 0) {
            editText.setText("");
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            editText.setText(decimalFormat.format(res));
        }
    }

    /**
     * Refocuses the selected row with the caret at the end, and returns early while no view has
     * been bound. A hidden keyboard sets suppressKeyboardOpen so the focus gain does not pop it
     * up; otherwise the keyboard is opened.
     */
    public void resetfocus() {
        if (mContainer == null) {
            return;
        }

        ViewGroup v = (ViewGroup) mContainer.getChildAt(selectedIndex);
        final EditText editText = v.findViewById(R.id.edit_text_input);
        if (keyboardHidden) {
            suppressKeyboardOpen = true;
        } else {
            openKeyboard();
        }

        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    /**
     * Persists the selected index and the parsed amount; an expression or an empty field is saved
     * as 0.
     */
    public void saveStates() {
        SharedPreferencesHelper.setSelectedMoneyIndex(getContext(), selectedIndex);
        ViewGroup v = (ViewGroup) mContainer.getChildAt(selectedIndex);
        EditText editText = v.findViewById(R.id.edit_text_input);
        String s = editText.getText().toString();

        float res = 0;
        try {
            res = Float.valueOf(s);
        } catch (NumberFormatException e) {

        }

        SharedPreferencesHelper.setSelectedMoneyCount(getContext(), res);
    }

    /**
     * Returns this so it can be chained with the other setters.
     */
    public ConvertFragment setParentViewPager(NoScrollViewPager parentViewPager) {
        this.parentViewPager = parentViewPager;
        return this;
    }

    /**
     * Replaces the row currencies and rebuilds everything that depends on them: the lists, the row
     * bindings, the selected amount and the app widgets. Returns this for chaining.
     */
    public ConvertFragment setSavedMoney(List<MoneyModel> savedMoney) {
        this.savedMoney = savedMoney;
        loadMoneyLists();
        bindRows();
        resetState();
        Presenter.refreshAllWidgets(getContext());

        return this;
    }

    /**
     * Puts model into row index, clamped to 0..4 so 7 becomes 4. It moves that row's picker to the
     * matching entry (entry 0 if nothing matches), then rebinds through setSavedMoney and stores
     * the list.
     */
    public void setSelection(int index, MoneyModel model) {
        if (index < 0) {
            index = 0;
        }

        if (index >= 5) {
            index = 4;
        }
        int modelIndex = 0;

        if (allMoneyModels != null) {
            for (int i1 = 0; i1 < allMoneyModels.size(); i1++) {
                if (model.isCustom()) {
                    if (model.getId() == allMoneyModels.get(i1).getId()) {
                        modelIndex = i1;
                        break;
                    }
                } else {
                    if (model.getSymbol().equals(allMoneyModels.get(i1).getSymbol())) {
                        modelIndex = i1;
                        break;
                    }
                }
            }
        }

        PickerListView picker = (PickerListView) mCountrySelecter.getChildAt(index);
        if (picker != null) {
            picker.setSelection(modelIndex);
        }

        // The model is written into the current list, which is then passed to setSavedMoney for
        // the rebind.
        savedMoney.set(index, model);
        setSavedMoney(savedMoney);
        SharedPreferencesHelper.setMainMoneyList(getContext(), savedMoney);
    }

    public ConvertFragment setWarpperParentViewPager(NoScrollViewPager warpperParentViewPager) {
        this.warpperParentViewPager = warpperParentViewPager;
        return this;
    }

    /**
     * Recomputes every other row each time the focused input changes. One instance serves all
     * rows, retargeted through currentIndex.
     */
    private class NumberTextWatcher implements TextWatcher {

        int currentIndex;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            float currentVal, targetVal;

            // A plain number restores the row's title, and empty text counts as 0. Anything else
            // is evaluated as an expression, and the title then shows the result.
            try {
                currentVal = Float.valueOf(s.toString());
                resetCountryName(currentIndex);
            } catch (NumberFormatException e) {
                if (s.toString().length() == 0) {
                    resetCountryName(currentIndex);
                    currentVal = 0;
                } else {
                    calculator.setSrc(s.toString());
                    currentVal = (float) calculator.getRes();

                    DecimalFormat decimalFormat;
                    String res;
                    try {
                        decimalFormat = new DecimalFormat("##0.00");
                        res = decimalFormat.format(currentVal);
                    } catch (NumberFormatException n) {
                        res = String.valueOf(currentVal);
                    }

                    setRowTitle(res);
                }
            }
            // The amount is stored on every change, an expression as its evaluated value.
            SharedPreferencesHelper.setSelectedMoneyCount(getContext(), currentVal);

            float currentRage = moneyListModels.get(currentIndex).getRate();
            for (int i = 0; i < 5; i++) {
                if (i != currentIndex) {
                    ViewGroup viewGroup = (ViewGroup) mContainer.getChildAt(i);
                    EditText editText = viewGroup.findViewById(R.id.edit_text_input);
                    // A zero amount or a zero source rate gives 0.00 and avoids dividing by zero.
                    // Otherwise, e.g., 100 at rate 2 into a row at rate 7 is 100 / 2 * 7 = 350.00.
                    if (currentVal == 0 || currentRage == 0) {
                        targetVal = 0;
                    } else {
                        float tempRate = currentVal / currentRage;
                        targetVal = tempRate * moneyListModels.get(i).getRate();
                    }

                    DecimalFormat decimalFormat;
                    decimalFormat = new DecimalFormat("##0.00");
                    String res = decimalFormat.format(targetVal);

                    editText.setText(res);
                }
            }
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        /**
         * Returns this so the call can be chained.
         */
        public NumberTextWatcher setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
            return this;
        }
    }

}
