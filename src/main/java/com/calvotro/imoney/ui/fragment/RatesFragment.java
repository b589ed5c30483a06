/*
 * Shows exchange rates against a chosen base currency in a pull-to-refresh list, with a banner
 * header, a header of custom and favorite buttons, an optional mini line chart for one currency
 * and a drawn letter index bar at the side. Data arrives through EventBus messages handled on the
 * main thread: a money-list message fills the favorite, default, custom and full lists, and
 * refreshRatesList rebuilds the adapter sections and the index map. refreshRatesList then asks
 * Presenter for chart data, and the chart message adds or removes the chart header in
 * updateSimpleChart. initViews runs once per fragment instance because the root view is kept and
 * reused. Until it has run, adapter is null, so handlers only store their data and skip drawing.
 */
package com.calvotro.imoney.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.clover_app.UnLockCheckController;
import com.calvotro.clover_app.models.HonoredModel;
import com.calvotro.clover_app.models.MessageHonored;
import com.calvotro.clover_common.PackageHelper;
import com.calvotro.clover_common.ViewHelper;
import com.calvotro.imoney.R;
import com.calvotro.imoney.config.FormateHelper;
import com.calvotro.imoney.models.MessageCollectChange;
import com.calvotro.imoney.models.MessageCustomChange;
import com.calvotro.imoney.models.MessageMoneyList;
import com.calvotro.imoney.models.MessageRatesRefreshed;
import com.calvotro.imoney.models.MessageSimpleChartRefreshed;
import com.calvotro.imoney.models.MessageStyleChange;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.models.SimpleChartModel;
import com.calvotro.imoney.net.NetController;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.presenter.StyleControl.BaseStyleSetter;
import com.calvotro.imoney.ui.activity.CustomMoneyListActivity;
import com.calvotro.imoney.ui.activity.EditCollectActivity;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.activity.RatesDetailActivity;
import com.calvotro.imoney.ui.activity.SelectMoneyActivity;
import com.calvotro.imoney.ui.adapter.RatesListAdapter;
import com.calvotro.imoney.ui.views.DrawableCenterButton;
import com.calvotro.imoney.utils.AnalyticsHelper;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RatesFragment extends BaseFragment {

    /**
     * Pulling this frame requests fresh rates and fresh chart data; the rates-refreshed handler
     * ends the pull animation.
     */
    @BindView(R.id.ptr_frame)
    PtrClassicFrameLayout mFrame;
    @BindView(R.id.rates_list)
    ListView mRatesList;

    @BindView(R.id.rates_top_area)
    ViewGroup mViewTop;
    @BindView(R.id.rates_button_base)
    TextView mButtonBase;
    @BindView(R.id.rates_text_hint)
    TextView mTextHint;
    @BindView(R.id.rates_button_top)
    ImageButton buttonTop;
    @BindView(R.id.rates_lock_image)
    ImageView mImageIndex;

    /**
     * Kept across onCreateView calls so the view tree, headers and bindings are built only once.
     */
    ViewGroup rootView;

    /**
     * Stays null until initViews runs, and every handler uses that null as the sign that the views
     * are not ready yet.
     */
    RatesListAdapter adapter;

    /**
     * The currency every row is priced in; initViews reads it from preferences and setBaseModel
     * replaces and saves it.
     */
    MoneyModel baseMoney;

    /**
     * Favorites come from preferences, defaults from the rate_list resource, custom entries from
     * Presenter and the full list from the money-list message. refreshRatesList replaces the
     * favorite and full lists with their filtered copies.
     */
    List<MoneyListModel> collectMoneyList;
    List<MoneyListModel> defaultMoneyList;
    List<MoneyListModel> customMoneyList;
    List<MoneyListModel> allMoneyList;
    /**
     * A null value means the chart header should not be shown; the chart message sets it.
     */
    SimpleChartModel simpleChartData;

    /**
     * The rates header is always present, while the chart header is added and removed by
     * updateSimpleChart.
     */
    View headerRatesView;
    View headerChartView;

    ImageView imageBanner;

    DrawableCenterButton buttonCustom;
    DrawableCenterButton buttonFavorite;
    LineChart chart;
    XAxis xAxis;
    YAxis yAxisLeft;
    ImageView imageFlag;
    ImageView imageChartBackground;
    TextView textRate;
    TextView textCurrencyName;
    View viewChartBackground;

    /**
     * Maps each index label to a list position that includes the header count at the time the map
     * was built; indexHeaderCount stores that count so the touch handler can correct for headers
     * added later.
     */
    Map<String, Integer> indexPositions;
    int indexHeaderCount;

    HonoredModel honoredModel;

    /**
     * One data set is reused: setupChartStyle styles it and updateSimpleChart swaps in its values.
     */
    LineDataSet dataSet = new LineDataSet(null, "");

    // Draws the side index bar (favorites, custom, A-Z) and scrolls the list on touch
    private void updateIndexBar() {
        // Before layout the view measures zero, and Bitmap.createBitmap rejects a zero size, so
        // drawing waits for the call that initViews posts after layout.
        if (mImageIndex.getWidth() == 0 || mImageIndex.getHeight() == 0)
            return;
        Paint iconPaint = new Paint();
        iconPaint.setAlpha(100);

        Paint textPaint = new Paint();
        textPaint.setColor(getResources().getColor(styleController.getColorResByType(1)));
        textPaint.setTextSize(ViewHelper.sp2px(12));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Bitmap ret = Bitmap.createBitmap(mImageIndex.getWidth(), mImageIndex.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        String str = "abcdefghijklmnopqrstuvwxyz";
        final List<String> array = new ArrayList<>();
        // The star and hash labels appear only when their lists have entries, so the bar holds 26,
        // 27 or 28 labels that share the height equally.
        if (collectMoneyList != null && collectMoneyList.size() > 0) {
            array.add("★");
        }
        if (customMoneyList != null && customMoneyList.size() > 0) {
            array.add("#");
        }
        for (int p = 0; p < str.length(); p++) {
            array.add(String.valueOf(str.charAt(p)).toUpperCase());
        }
        // Example: a height of 560 px with 28 labels gives 20 px rows, so label i has its baseline
        // at i*20+20, from 20 down to 560.
        for (int i = 0; i < array.size(); i++) {
            final int mHeight = mImageIndex.getHeight() / array.size();
            canvas.drawText(array.get(i), mImageIndex.getWidth() / 2, i * mHeight + mHeight, textPaint);
        }

        mImageIndex.setImageBitmap(ret);

        // A new listener replaces the old one on each call, so it always uses the label list drawn
        // this time.
        mImageIndex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int mHeight = v.getHeight() / array.size();
                // Example: with 20 px rows and no padding, a touch at y=65 gives index 3, the
                // fourth label.
                int index = (int) ((event.getY() - v.getPaddingTop() - v.getPaddingBottom()) / mHeight);
                if (index >= 0 && index < array.size())
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            if (indexPositions != null) {
                                // Example: the map was built with 2 headers and gave "B" 40; after
                                // the chart header arrives there are 3, so the selection is
                                // 40-2+3=41. The star's 0 is passed through unchanged so it
                                // reaches the very top.
                                Integer pos = indexPositions.get(array.get(index));
                                // Headers added or removed since the map was built shift every
                                // entry but the star's.
                                if (pos != null) mRatesList.setSelection(pos == 0 ? 0 : pos - indexHeaderCount + mRatesList.getHeaderViewsCount());
                            }
                    }
                return true;
            }
        });
    }

    // Drops the base currency and the precious metals from the list
    private List<MoneyListModel> filterRegularMoneys(List<MoneyListModel> list) {
        List<MoneyListModel> retList = new ArrayList<>();
        // Symbols are compared exactly, so baseMoney must be set first. Order is kept, and the
        // result is a new list.
        for (MoneyListModel md : list) {
            if (md.getSymbol().equals(baseMoney.getSymbol()) ||
                    md.getSymbol().equals("GAU") ||
                    md.getSymbol().equals("GPT") ||
                    md.getSymbol().equals("GAG"))
                continue;
            retList.add(md);
        }
        return retList;
    }

    // Maps each index letter to the first list position of a symbol starting with it
    private void buildIndexPositions(List<MoneyListModel> regularMoneyList,
                                     int regularMoneyListPosition, int customMoneyListPosition) {
        boolean hasCustomMoney = false;
        int customMoneyitemNums = 0;
        if (null != customMoneyList && customMoneyList.size() > 0) {
            hasCustomMoney = true;
            customMoneyitemNums = customMoneyList.size();
        }
        // Header views come before adapter rows in ListView positions, so every stored position
        // includes them.
        int itemPositon = mRatesList.getHeaderViewsCount();
        indexHeaderCount = itemPositon;
        indexPositions = new HashMap<>();

        final int listSize = regularMoneyList.size();
        // Only the first symbol for each first character is kept, so a letter points at the top of
        // its run. Example: full list starting at adapter index 12 with 2 headers, "AUD" at i=0,
        // gives "A" position 14.
        for (int i = 0; i < listSize; i++) {
            String llitemName = regularMoneyList.get(i).getSymbol().substring(0, 1);
            if (indexPositions.get(llitemName) == null) {
                indexPositions.put(llitemName, i + regularMoneyListPosition + itemPositon);
            }
        }

        // The star always maps to 0, meaning the top of the list, not the first favorite row.
        indexPositions.put("★", 0);
        if (hasCustomMoney) {
            // customMoneyListPosition is the adapter index where the custom block starts, so
            // adding the headers gives its list position.
            indexPositions.put("#", customMoneyListPosition + itemPositon);
        }
    }

    /**
     * Runs on every resume and after a style change, so all chart colors and images follow the
     * current style settings.
     */
    private void setupChartStyle() {
        styleController.setTextStyle(textRate, 0);
        styleController.setTextStyle(textCurrencyName, 5);
        styleController.setViewBackground(viewChartBackground, 15);
        imageChartBackground.setImageResource(styleController.getImageResByType(13));
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(getResources().getColor(styleController.getColorResByType(7)));
        // The chart is display only: touch, double-tap zoom and scaling are all switched off.
        chart.setTouchEnabled(false);
        chart.setDrawBorders(true);
        chart.setBorderColor(getResources().getColor(styleController.getColorResByType(8)));
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.getLegend().setEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);
        chart.setNoDataText("");
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Forces exactly five evenly spaced labels between the axis bounds that updateSimpleChart
        // sets.
        xAxis.setLabelCount(5, true);

        xAxis.setGridColor(getResources().getColor(styleController.getColorResByType(8)));
        xAxis.setTextColor(getResources().getColor(styleController.getColorResByType(9)));
        // X values are seconds, so the formatter multiplies by 1000 before formatting the date as
        // month.day. Example: 86400 becomes 86400000 ms.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                SimpleDateFormat formatter = new SimpleDateFormat("M.d", Locale.getDefault());
                value = value * 1000;
                return formatter.format(new Date(Float.valueOf(String.valueOf(value)).longValue()));
            }
        });

        yAxisLeft = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        yAxisLeft.setTextColor(getResources().getColor(styleController.getColorResByType(9)));
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxisLeft.setLabelCount(2, true);
        yAxisLeft.setGridColor(getResources().getColor(styleController.getColorResByType(8)));
        yAxisLeft.setGranularity(0.01f);
        yAxisLeft.setYOffset(-4);
        // Entries are stored divided by 100 in updateSimpleChart, so the labels multiply back to
        // show the quote with three decimals. Example: an entry of 0.0712 is shown as 7.120.
        yAxisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.000");
                value = value * 100;
                return decimalFormat.format(value);
            }
        });

        dataSet.setDrawIcons(false);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setColor(getResources().getColor(styleController.getColorResByType(10)));
        dataSet.setLineWidth(1f);
        dataSet.setCircleRadius(2f);
        dataSet.setDrawCircleHole(false);
        dataSet.setValueTextSize(9f);
        dataSet.setDrawFilled(true);
        // The area under the line is filled down to the axis minimum, the bottom of the visible
        // range, not down to zero.
        dataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return chart.getAxisLeft().getAxisMinimum();
            }
        });
        // On API 18 and later the fill uses the style's drawable; older versions get a flat dark
        // gray.
        if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), styleController.getImageResByType(12));
            dataSet.setFillDrawable(drawable);
        } else {
            dataSet.setFillColor(Color.DKGRAY);
        }
    }

    private void initViews(LayoutInflater inflater, ViewGroup container, ViewGroup root) {
        // baseMoney must be loaded first, because the adapter's base model and the base button
        // text both read it.
        baseMoney = SharedPreferencesHelper.getRatesBaseMoney(getContext());
        adapter = new RatesListAdapter(getContext());
        adapter.setBaseModel(Presenter.getMoneyListModelByMoney(getContext(), baseMoney));
        long lastUpdateTime = SharedPreferencesHelper.getLastUpdateTime(getContext());
        // Zero means no refresh has been stored yet, so the hint keeps its layout text.
        if (lastUpdateTime != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastUpdateTime);
            SimpleDateFormat formatter = new SimpleDateFormat(getActivity().getString(R.string.rate_refresh_pattern), Locale.getDefault());
            mTextHint.setText(getString(R.string.rate_hint) + formatter.format(calendar.getTime()));
        }
        headerRatesView = inflater.inflate(R.layout.list_rates_header, null);
        headerChartView = inflater.inflate(R.layout.list_rates_chart, null);

        buttonCustom = (DrawableCenterButton) headerRatesView.findViewById(R.id.buttonCustom);
        buttonFavorite = (DrawableCenterButton) headerRatesView.findViewById(R.id.buttonFavorite);
        chart = (LineChart) headerChartView.findViewById(R.id.chart);
        imageFlag = (ImageView) headerChartView.findViewById(R.id.imageView);
        imageChartBackground = (ImageView) headerChartView.findViewById(R.id.imageBackground);
        textRate = (TextView) headerChartView.findViewById(R.id.textRate);
        textCurrencyName = (TextView) headerChartView.findViewById(R.id.textCurrencyName);
        viewChartBackground = headerChartView.findViewById(R.id.chartBackground);
        imageBanner = new ImageView(getContext());
        // showBannerAd sizes the banner through its layout params, which the list would only give
        // it when it lays the header out.
        imageBanner.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The banner is added first, so the header order is banner 0, rates header 1 and chart
        // header 2 when present. onItemClick and updateSimpleChart's count of two both rely on
        // this order.
        mRatesList.addHeaderView(imageBanner);
        buttonCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the app is locked, a dialog offers to switch the main pager to page 2;
                // once unlocked, the button opens the custom list screen and logs the click.
                if (!UnLockCheckController.isAppUnLocked(getContext())) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                            .setMessage(R.string.custom_alert_message)
                            .setPositiveButton(R.string.waiting_btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MainActivity) getActivity()).getViewPager().setCurrentItem(2);
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(R.string.waiting_btn_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create();

                    // AlertDialog creates its buttons only when shown, so the negative button's
                    // color is set in the show listener.
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                    .setTextColor(getContext().getResources().getColor(R.color.aqua_green));

                        }
                    });

                    alertDialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), CustomMoneyListActivity.class);
                    getContext().startActivity(intent);
                    AnalyticsHelper.logEvent(getClass().getName(), "Sections", "ClickButton", "Rates");
                }
            }
        });
        buttonFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), EditCollectActivity.class);
                getContext().startActivity(intent);
                AnalyticsHelper.logEvent(getClass().getName(), "Sections", "ClickButton", "Favorite");
            }
        });
        buttonTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRatesList.smoothScrollToPositionFromTop(0, 0, 300);
            }
        });
        mRatesList.addHeaderView(headerRatesView);
        mRatesList.setAdapter(adapter);
        mRatesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 and 1 are the banner and the rates header. When the chart header is
                // present (three headers), tapping it at position 2 opens the charted currency.
                if (i >= 2) {
                    int index;
                    // A tap on the chart header opens the charted currency, which is the first
                    // favorite or else the first default, found by its index in the adapter's
                    // data.
                    if (mRatesList.getHeaderViewsCount() == 3 && i == 2) {
                        index = adapter.getDataList().indexOf(collectMoneyList.size() == 0 ? defaultMoneyList.get(0) : collectMoneyList.get(0));
                    } else {
                        // Example: with three headers, a tap at position 5 maps to adapter index
                        // 2.
                        index = i - mRatesList.getHeaderViewsCount();
                    }
                    // Section header rows are not MoneyListModel instances, so taps on them open
                    // nothing.
                    if (adapter.getItem(index) instanceof MoneyListModel) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), RatesDetailActivity.class);

                        intent.putExtra("ARG_TO", baseMoney.getSymbol());
                        intent.putExtra("ARG_TO_NAME", adapter.getBaseModel().getName());
                        intent.putExtra("ARG_FROM", ((MoneyListModel) adapter.getItem(index)).getSymbol());
                        intent.putExtra("ARG_FROM_NAME", ((MoneyListModel) adapter.getItem(index)).getName());
                        intent.putExtra("ARG_IS_METAL", ((MoneyListModel) adapter.getItem(index)).isMetal());
                        float valueOf1;
                        if (!((MoneyListModel) adapter.getItem(index)).isMetal()) {
                            // Gives the base-currency amount for 100 units of the tapped currency.
                            // Example: tapped rate 0.5 and base rate 7 give 100/0.5*7 = 1400. For
                            // metals the result is divided by 100, giving 14.
                            valueOf1 = 100f / ((MoneyListModel) adapter.getItem(index)).getRate() * adapter.getBaseModel().getRate();
                        } else {
                            valueOf1 = 100f / ((MoneyListModel) adapter.getItem(index)).getRate() * adapter.getBaseModel().getRate();
                            valueOf1 = valueOf1 / 100f;
                        }
                        // The detail screen receives the amount as a string with two decimals,
                        // such as "1400.00".
                        DecimalFormat formatter = new DecimalFormat("##0.00");
                        String val = formatter.format(valueOf1);
                        intent.putExtra("ARG_VALUE", val);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        // The scroll-to-top button starts hidden. The scroll listener fades it in when scrolling
        // stops away from the first position and fades it out back at the top.
        buttonTop.setVisibility(View.GONE);
        final AlphaAnimation animationIn = new AlphaAnimation(0, 1);
        animationIn.setDuration(100);
        final AlphaAnimation animationOut = new AlphaAnimation(1, 0);
        animationOut.setDuration(100);
        mRatesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mRatesList.getFirstVisiblePosition() != 0) {
                        if (buttonTop.getVisibility() != View.VISIBLE) {
                            buttonTop.startAnimation(animationIn);
                            buttonTop.setVisibility(View.VISIBLE);
                        }
                    } else {
                        buttonTop.startAnimation(animationOut);
                        buttonTop.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mButtonBase.setText(getString(R.string.rate_button_title) + baseMoney.getSymbol());
        mButtonBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleChartData = null;
                // The selection screen gets the base button's horizontal center and top edge in
                // window coordinates, mode 1 and request code 1, so the result comes back to the
                // activity.
                int locations[] = new int[2];
                view.getLocationInWindow(locations);
                final int x = locations[0] + view.getWidth() / 2;
                final int y = locations[1];
                Intent intent = new Intent();
                intent.setClass(getContext(), SelectMoneyActivity.class);
                intent.putExtra("ARG_SYMBOL", baseMoney.getSymbol());
                intent.putExtra("ARG_POINTX", x);
                intent.putExtra("ARG_POINTY", y);
                intent.putExtra("ARG_MODE", 1);
                getActivity().startActivityForResult(intent, 1);
            }
        });
        mFrame.setLastUpdateTimeKey("KEY");
        mFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                NetController.getInstance(getContext()).requestRatesData();
                // The chart uses the same currency choice as refreshRatesList and
                // updateSimpleChart: the first favorite, or else the first default.
                String symbol = collectMoneyList.size() > 0 ? collectMoneyList.get(0).getSymbol() : defaultMoneyList.get(0).getSymbol();
                NetController.getInstance(getContext()).requestSimpleChartData(symbol, baseMoney.getSymbol());
            }
        });
        // Posting waits until the index view has been laid out, and isAdded skips drawing if the
        // fragment was detached in the meantime.
        mImageIndex.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    updateIndexBar();
                }
            }
        });

        // These are the same style calls that onMessageStyleChange repeats, so the two lists must
        // be kept in step.
        styleController.setViewBackground(root, 13);
        styleController.setViewBackground(mViewTop, 12);
        styleController.setButtonStyle(mButtonBase, 1);
        styleController.setButtonStyle(buttonCustom, 6);
        styleController.setButtonStyle(buttonFavorite, 7);
        styleController.setTextStyle(mTextHint, 4);
        buttonTop.setImageResource(styleController.getImageResByType(14));
        ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.divider));
        mRatesList.setDivider(sage);
        mRatesList.setDividerHeight(ViewHelper.dp2px(8));
        // Rates stored by an earlier refresh are drawn now, without waiting for the next one.
        if (lastUpdateTime != 0) {
            Presenter.getMoneyListModel(getContext());
        }
        // The cross-promotion answer can come before this page or its views, so its banner is
        // shown from the model the activity holds.
        onMessageHonored(new MessageHonored(((MainActivity) getActivity()).getHonoredModel()));
    }

    /**
     * Rebuilds the adapter in a fixed order: favorites, custom entries, a section header with the
     * defaults, then an "other" section header with the full list. The start of each block is read
     * from the adapter's data size just before that block is added; for example, 3 favorites put
     * the custom block at 3.
     */
    private void refreshRatesList() {
        int collectMoneyListPosition = 0;
        int customMoneyListPosition = 0;

        // Lists changed before the views exist are drawn when initViews asks for the list.
        if (null == adapter) {
            return;
        }
        adapter.clearList();
        if (null != collectMoneyList && collectMoneyList.size() > 0) {
            // Filtering replaces the field, so the base currency and metals also leave the
            // favorites that the chart and the tap handler use.
            collectMoneyList = filterRegularMoneys(collectMoneyList);
            adapter.addDataList(collectMoneyList);
        }
        if (null != customMoneyList && customMoneyList.size() > 0) {
            customMoneyListPosition = adapter.getDataList().size();
            adapter.addDataList(customMoneyList);
        }
        if (null != defaultMoneyList && defaultMoneyList.size() > 0) {
            adapter.addSectionHeaderItem(getString(R.string.default_money_list));
            adapter.addDataList(defaultMoneyList);
        }
        // The "other" section header is added even when the full list is empty.
        adapter.addSectionHeaderItem(getString(R.string.section_other));
        allMoneyList = filterRegularMoneys(allMoneyList);
        // Despite its name, this variable holds where the full list starts; buildIndexPositions
        // uses it for the letter entries.
        collectMoneyListPosition = adapter.getDataList().size();
        adapter.addDataList(allMoneyList);
        buildIndexPositions(allMoneyList, collectMoneyListPosition, customMoneyListPosition);
        adapter.notifyDataSetChanged();
        // The bar is redrawn because the star and hash labels depend on the lists that were just
        // rebuilt.
        updateIndexBar();
        String symbol = collectMoneyList.size() > 0 ? collectMoneyList.get(0).getSymbol() : defaultMoneyList.get(0).getSymbol();
        // The answer arrives as a chart message, which calls updateSimpleChart.
        Presenter.getSimpleChart(getContext(), symbol, baseMoney.getSymbol());
    }

    private void updateSimpleChart() {
        if (null == adapter) {
            return;
        }
        // Without data the chart header is removed. It is added back only when exactly the banner
        // and rates headers remain, so repeated chart messages never add it twice. The index bar
        // is redrawn because the header count changed.
        if (simpleChartData == null) {
            mRatesList.removeHeaderView(headerChartView);
            updateIndexBar();
            return;
        } else if (mRatesList.getHeaderViewsCount() == 2) {
            mRatesList.addHeaderView(headerChartView);
            updateIndexBar();
        }

        MoneyListModel chartData = collectMoneyList.size() == 0 ? defaultMoneyList.get(0) : collectMoneyList.get(0);
        MoneyListModel baseModel = adapter.getBaseModel();
        float value;
        // The rate text is for 100 units of the charted currency. Example: chart rate 0.5 and base
        // rate 7 give "100 X = 1400.00 BASE".
        value = 100f / chartData.getRate() * baseModel.getRate();
        DecimalFormat formatter = new DecimalFormat("##0.00");
        String val = formatter.format(value);
        textRate.setText("100 " + chartData.getSymbol() + " = " + val + " " + baseModel.getSymbol());
        String flagUrl = BaseStyleSetter.getFlagUrlBySymbol(chartData.getSymbol());
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(ViewHelper.dp2px(2)))
                .build();
        imageLoader.displayImage(flagUrl, imageFlag, options);
        // The currency name line is shown only when FormateHelper.isLanguageZh returns true.
        if (FormateHelper.isLanguageZh(getContext())) {
            textCurrencyName.setVisibility(View.VISIBLE);
            textCurrencyName.setText(chartData.getName());
        }

        // Each quote record holds the time in seconds at index 0 and the value at index 1. Values
        // are divided by 100, the same as the y-axis bounds below, so the line fits the axis.
        // Example: 712.0 is stored as 7.12.
        List<Entry> values = new ArrayList<>();
        for (int i = 0; i < simpleChartData.getQuotes().size(); i++) {
            List<Double> record = simpleChartData.getQuotes().get(i);
            float time = record.get(0).floatValue();
            float d = record.get(1).floatValue();
            float rate = d / 100;
            values.add(new Entry(time, rate));
        }

        dataSet.setValues(values);

        xAxis.setAxisMaximum(simpleChartData.getEndTime());
        xAxis.setAxisMinimum(simpleChartData.getStartTime());
        xAxis.setAvoidFirstLastClipping(true);
        yAxisLeft.setAxisMaximum(simpleChartData.getMaxValue() / 100f);
        yAxisLeft.setAxisMinimum(simpleChartData.getMinValue() / 100f);

        List<ILineDataSet> dataSetList = new ArrayList<>();
        dataSetList.add(dataSet);
        LineData data = new LineData(dataSetList);
        // After setData, the set read back is the same one just added. Its values are reset and
        // each layer is notified so the chart recomputes its bounds before drawing.
        chart.setData(data);
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            dataSet = (LineDataSet) chart.getData().getDataSetByIndex(0);
            dataSet.setValues(values);
            dataSet.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }
        // A zero-length animation redraws the chart with no visible motion.
        chart.animateY(0);
    }

    private void showBannerAd(final HonoredModel.BannerRatesTopEntity banner) {
        String imageUrl = banner.getPic_2x();
        int screenWidth = ViewHelper.getScreenWidth(getContext());
        // Height is scaled from a 320-wide design to the screen width. Example: screen 1080 and
        // banner height 50 give 1080/320*50 = 168.75, which becomes 168.
        int screenHeight = (int) (screenWidth / 320f * banner.getHeight());
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder().build();
        imageLoader.displayImage(imageUrl, imageBanner, options);
        // These change the params set in initViews; a null model sets both to zero, which hides
        // the banner.
        imageBanner.getLayoutParams().width = screenWidth;
        imageBanner.getLayoutParams().height = screenHeight;
        imageBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        imageBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap passes the banner's bundle id and URL to PackageHelper.getRecommendApp.
                PackageHelper.getRecommendApp(getContext(), banner.getBundle_id(), banner.getUrl());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a reused root is detached from its old container
        // before it is returned again.
        if (null == rootView) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_rate, container, false);
            ButterKnife.bind(this, rootView);
            initViews(inflater, container, rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before any views exist, is why the handlers check adapter for null.
        // Unregistering in onDestroy pairs with it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageMoneyData(MessageMoneyList messageMoneyList) {
        // The lists are rebuilt even before the views exist, so initViews' later request finds
        // them ready.
        collectMoneyList = Presenter.getMoneyListModelByMoneys(getContext(), SharedPreferencesHelper.getCollectMoneyList(getContext()));
        final String[] moneyList = getResources().getStringArray(R.array.rate_list);
        // The default list is built from the rate_list resource with the current rates.
        List<MoneyModel> dataModelList = new ArrayList<>();
        for (String symbol : moneyList) {
            dataModelList.add(new MoneyModel(symbol));
        }
        defaultMoneyList = Presenter.getMoneyListModelByMoneys(getContext(), dataModelList);
        customMoneyList = Presenter.getMoneyListModelByMoneys(getContext(), Presenter.getCustomMoneyModel(getContext()));
        allMoneyList = messageMoneyList.getResultList();
        if (null == adapter) {
            return;
        }
        // The base model is reloaded first so it carries the new rates before the rows are rebuilt
        // against it.
        adapter.setBaseModel(Presenter.getMoneyListModelByMoney(getContext(), baseMoney));
        refreshRatesList();
    }

    /**
     * Requires initViews to have run, since it writes to the base button and the adapter. It saves
     * the new base, then asks Presenter for the list again so the rows are rebuilt against it.
     */
    public RatesFragment setBaseModel(MoneyModel model) {
        baseMoney = model;
        SharedPreferencesHelper.setRatesBaseMoney(getContext(), baseMoney);
        mButtonBase.setText(getString(R.string.rate_button_title) + model.getSymbol());
        adapter.setBaseModel(Presenter.getMoneyListModelByMoney(getContext(), model));
        adapter.notifyDataSetChanged();
        Presenter.getMoneyListModel(getContext());
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageMoneyData(MessageRatesRefreshed messageRatesRefreshed) {
        // Before the views exist, initViews reads the update time and the stored rates itself.
        if (null == adapter) {
            return;
        }
        // The pull animation ends whether or not the refresh succeeded. Only on success are the
        // hint time set to now and the list reloaded.
        if (mFrame.isRefreshing()) {
            mFrame.refreshComplete();
        }
        if (messageRatesRefreshed.mIsSuccess) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat(getActivity().getString(R.string.rate_refresh_pattern), Locale.getDefault());
            mTextHint.setText(getString(R.string.rate_hint) + formatter.format(calendar.getTime()));
            Presenter.getMoneyListModel(getContext());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStyleChange(MessageStyleChange messageStyleChange) {
        // initViews applies the current style itself.
        if (null == adapter) {
            return;
        }
        // Setting the adapter again makes the list recreate every row with the new style.
        mRatesList.setAdapter(adapter);
        updateIndexBar();
        styleController.setViewBackground(rootView, 13);
        styleController.setViewBackground(mViewTop, 12);
        styleController.setButtonStyle(mButtonBase, 1);
        styleController.setTextStyle(mTextHint, 4);
        styleController.setButtonStyle(buttonCustom, 6);
        styleController.setButtonStyle(buttonFavorite, 7);
        buttonTop.setImageResource(styleController.getImageResByType(14));
        ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.divider));
        mRatesList.setDivider(sage);
        mRatesList.setDividerHeight(ViewHelper.dp2px(8));
        setupChartStyle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageHonored(MessageHonored messageHonored) {
        // The model is kept even when the banner view does not exist yet, and initViews replays it
        // from the activity.
        honoredModel = messageHonored.getHonoredModel();
        if (null == imageBanner) {
            return;
        }
        if (honoredModel == null) {
            imageBanner.getLayoutParams().width = 0;
            imageBanner.getLayoutParams().height = 0;
        } else {
            if (honoredModel.getBanner_rates_top() != null && !honoredModel.getBanner_rates_top().isEmpty()) {
                List<HonoredModel.BannerRatesTopEntity> bannerList = new ArrayList<>();
                for (HonoredModel.BannerRatesTopEntity b :
                        honoredModel.getBanner_rates_top()) {
                    // Banners for apps already installed are skipped, and one of the rest is
                    // picked at random. If none remain, the banner is left as it was.
                    if (!PackageHelper.isAppInstalled(getContext(), b.getBundle_id())) {
                        bannerList.add(b);
                    }
                }
                if (bannerList.size() > 0) {
                    Collections.shuffle(bannerList);
                    showBannerAd(bannerList.get(0));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCustomChange(MessageCustomChange messageCustomChange) {
        // The custom list is reread from Presenter and the whole list is rebuilt, including the
        // index map and the chart request.
        customMoneyList = Presenter.getMoneyListModelByMoneys(getContext(), Presenter.getCustomMoneyModel(getContext()));
        refreshRatesList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageColloetChange(MessageCollectChange messageCollectChange) {
        // The favorites are reread from preferences, and the rebuild filters them again.
        collectMoneyList = Presenter.getMoneyListModelByMoneys(getContext(), SharedPreferencesHelper.getCollectMoneyList(getContext()));
        refreshRatesList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageSimpleChartRefreshed(MessageSimpleChartRefreshed message) {
        // A null payload makes updateSimpleChart remove the chart header.
        simpleChartData = message.data;
        updateSimpleChart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restyling on every resume picks up style changes made while the fragment was not shown.
        setupChartStyle();
    }
}
