/*
 * Shows the exchange-rate detail screen for one currency or metal pair: a header with flags and
 * names, a row of chart types, duration tabs, summary figures and a line chart of quotes. onCreate
 * reads the pair from the intent and binds the header. Each onResume asks Presenter for the rates
 * info, which arrives on the main thread in onMessageRatesInfoData; that handler builds the type
 * list and tabs, attaches listeners and requests a chart. The chart arrives in onMessageChartData,
 * which fills the chart. selectedTypeIndex and selectedTabIndex tie these steps together and
 * choose what is requested and shared.
 */
package com.calvotro.imoney.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvotro.clover_common.CSShareHelper;
import com.calvotro.clover_common.IOHelper;
import com.calvotro.clover_common.ViewHelper;
import com.calvotro.imoney.R;
import com.calvotro.imoney.models.ChartModel;
import com.calvotro.imoney.models.MessageChartRefreshed;
import com.calvotro.imoney.models.MessageRatesInfoRefreshed;
import com.calvotro.imoney.models.RatesInfoModel;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.presenter.StyleControl.BaseStyleSetter;
import com.calvotro.imoney.ui.adapter.RatesTypeAdapter;
import com.calvotro.imoney.ui.views.ChartAdView;
import com.calvotro.imoney.ui.views.ChartMarkerView;
import com.calvotro.imoney.ui.views.CustomLineChart;
import com.calvotro.imoney.utils.LogHelper;
import com.calvotro.imoney.utils.NetworkHelper;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The header fields are held in plain fields and in the saved-state bundle under the same keys as
 * the intent extras, so a recreated activity shows the same pair.
 */
public class RatesDetailActivity extends SwipeBaseActivity {

    @BindView(R.id.buttonShare)
    View buttonShare;
    @BindView(R.id.viewEmpty)
    View viewEmpty;
    @BindView(R.id.flagFrom)
    ImageView flagFrom;

    /**
     * Built in onCreate: 2dp rounded corners, and the app icon when a flag URL is empty or fails
     * to load.
     */
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;



    @BindView(R.id.flagTo)
    ImageView flagTo;

    @BindView(R.id.textFromSymbol)
    TextView textFromSymbol;
    @BindView(R.id.textFromName)
    TextView textFromName;

    @BindView(R.id.textToSymbol)
    TextView textToSymbol;
    @BindView(R.id.textToName)
    TextView textToName;

    @BindView(R.id.textAmountFrom)
    TextView textAmountFrom;
    @BindView(R.id.textAmountTo)
    TextView textAmountTo;
    @BindView(R.id.textRateNow)
    TextView textRateNow;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Stays null while the type set is hidden; bindListeners attaches the type, scroll and
     * chart-touch listeners only when it exists.
     */
    RatesTypeAdapter typeAdapter;

    @BindView(R.id.chart)
    CustomLineChart chart;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.textSpot1Title)
    TextView textSpot1Title;
    @BindView(R.id.textSpot2Title)
    TextView textSpot2Title;
    @BindView(R.id.textSpot3Title)
    TextView textSpot3Title;
    @BindView(R.id.textSpot1Value)
    TextView textSpot1Value;
    @BindView(R.id.textSpot2Value)
    TextView textSpot2Value;
    @BindView(R.id.textSpot3Value)
    TextView textSpot3Value;
    @BindView(R.id.textStartEndTime)
    TextView textStartEndTime;

    /**
     * Null until the first successful rates-info message; shareDetail checks for this before
     * reading it.
     */
    RatesInfoModel ratesInfo;
    /**
     * Replaced by each successful chart message; populateChart and buildLabelPositions read it,
     * not a parameter copy.
     */
    ChartModel chartModel;
    @BindView(R.id.textHint)
    TextView textHint;
    @BindView(R.id.viewContainer)
    View viewContainer;
    @BindView(R.id.viewDivider)
    View viewDivider;
    @BindView(R.id.viewRates)
    View viewRates;
    @BindView(R.id.mainContainer)
    View mainContainer;
    /**
     * Switches the header to metal formatting; see bindHeader.
     */
    boolean isMetal;


    @BindView(R.id.viewLoading)
    View viewLoading;
    @BindView(R.id.viewShareContainer)
    View viewShareContainer;

    @BindView(R.id.switchSpots)
    TabLayout switchSpots;
    @BindView(R.id.textChartTitle)
    TextView textChartTitle;
    @BindView(R.id.buttonRefresh)
    Button buttonRefresh;


    /**
     * Index into ratesInfo's type set; it survives onResume refetches, so the same type is
     * requested again after returning to the screen.
     */
    int selectedTypeIndex = 0;
    /**
     * Index into the selected type's duration set, kept in step with the selected tab by the tab
     * listener.
     */
    int selectedTabIndex = 0;
    String fromCode;
    String fromName;
    String rateValue;
    String toCode;
    String toName;
    LinearLayoutManager layoutManager;

    /**
     * The menu share item and buttonShare both end in shareDetail.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            shareDetail();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns x-axis label positions in epoch seconds, the same unit as the chart's x values: the
     * start time, then a run of calendar boundaries, then the end time. The run begins at 08:00 on
     * the start day in the default time zone. Each branch moves to the unit's boundary, then steps
     * by getBarTimes, or by 7 days for weeks. The do-while always adds at least one step, and its
     * last step is the first one not before the end. Example, month type with barTimes 1, start 15
     * Mar, end 10 Jun: Apr 1, May 1, Jun 1, Jul 1, so there are six positions with start and end.
     */
    private float[] buildLabelPositions(ChartModel chartModel) {
        List<Float> specificPositions = new ArrayList<>();

        Date start = new Date(chartModel.getStartTime() * 1000L);
        Date end = new Date(chartModel.getEndTime() * 1000L);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day, 8, 0, 0);

        // Added before the switch, so the start is always the first label even when it is not on a
        // boundary.
        specificPositions.add((float) chartModel.getStartTime());

        switch (chartModel.getBarType()) {
            case 4:
                // year
                calendar.set(year, Calendar.JANUARY, 1, 8, 0, 0);
                do {
                    calendar.add(Calendar.YEAR, chartModel.getBarTimes());
                    specificPositions.add((float) (calendar.getTimeInMillis() / 1000));
                } while (calendar.before(endCal));

                break;
            case 3:
                // month
                calendar.set(year, month, 1, 8, 0, 0);
                do {
                    calendar.add(Calendar.MONTH, chartModel.getBarTimes());
                    specificPositions.add((float) (calendar.getTimeInMillis() / 1000));
                } while (calendar.before(endCal));
                break;
            case 2:
                // week
                calendar.set(Calendar.DAY_OF_WEEK, chartModel.getWeekStart() + 1);
                calendar.setFirstDayOfWeek(chartModel.getWeekStart());
                do {
                    calendar.add(Calendar.DATE, 7);
                    specificPositions.add((float) (calendar.getTimeInMillis() / 1000));
                } while (calendar.before(endCal));

                break;
            case 1:
                // day
                calendar.set(year, month, day, 0, 10, 0);
                do {
                    calendar.add(Calendar.DATE, chartModel.getBarTimes());
                    specificPositions.add((float) (calendar.getTimeInMillis() / 1000));
                } while (calendar.before(endCal));


                break;
            case 0:
                // hour
                do {
                    calendar.add(Calendar.HOUR_OF_DAY, chartModel.getBarTimes());
                    specificPositions.add((float) (calendar.getTimeInMillis() / 1000));
                } while (calendar.before(endCal));
                break;

        }
        // Always added last, so every result has at least three positions: start, one step, end.
        specificPositions.add((float) chartModel.getEndTime());

        // A null entry cannot occur here, so the 0.0f fallback is never used.
        return RatesDetailActivity.toPrimitive(
                specificPositions.toArray(new Float[specificPositions.size()]), 0.0f);
    }

    /**
     * Called from onMessageRatesInfoData after updateTypesAndTabs, so the first tab has already
     * been selected by TabLayout.addTab before the tab listener is attached and no chart request
     * fires for it.
     */
    private void bindListeners() {
        buttonShare.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                shareDetail();
            }
        });

        if (typeAdapter != null) {
            typeAdapter.setOnTypeClickListener(new RatesTypeAdapter.OnTypeClickListener() {
                @Override
                public void onItemClick(int position, android.view.View v) {
                    // Selecting a type also resets the duration to the first one and requests that
                    // chart.
                    LogHelper.stamp("onItemClick: " + position);
                    selectedTypeIndex = position;
                    textChartTitle.setText(ratesInfo.getTypeSet().get(selectedTypeIndex).getChartTitle());


                    //如果没选中第一个，那么，先选中第一个，这个会自动回调，
                    switchSpots.getTabAt(0).select();
                    // The new type's durations name the tabs; with tab 0 selected, trimming the
                    // extra tabs selects none of them.
                    updateTypesAndTabs(position);
                    // Requests the chart for the new type's first duration; the tab listener runs
                    // for the select() above only when another tab was selected, and it also sets
                    // selectedTabIndex back to 0.
                    Presenter.getChart(RatesDetailActivity.this, fromCode, toCode,
                            ratesInfo.getTypeSet().get(position).getType(),
                            ratesInfo.getTypeSet().get(position).getDurationSet().get(0).getDuration()
                    );
                }

                @Override
                public void scrollMid(int position) {
                    // Lets the adapter mark the item it reports as centred as the current one.
                    typeAdapter.changePosition(position);
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        layoutManager.findFirstVisibleItemPosition();
                    }
                }
            });
            // Keeps the ScrollView from taking over vertical moves while a finger is on the chart,
            // so dragging the highlight works. Returning false leaves the event to the chart's own
            // gesture handling.
            chart.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    } else {
                        scrollView.requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            });
        }
        // Requests a chart only when the position differs from the stored tab, so reselecting or
        // the tab-0 reset on an unchanged tab sends no request.
        switchSpots.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                LogHelper.stamp("onTabSelected: " + pos);
                if (pos != selectedTabIndex) {
                    Presenter.getChart(RatesDetailActivity.this, fromCode, toCode,
                            ratesInfo.getTypeSet().get(selectedTypeIndex).getType(),
                            ratesInfo.getTypeSet().get(selectedTypeIndex).getDurationSet().get(pos).getDuration()
                    );

                }
                // Updated even when no request is made, so shareDetail always titles the image
                // with the visible tab.
                selectedTabIndex = pos;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        chart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // Clears the highlight when a gesture ends, so the marker view disappears once the
                // finger lifts.
                chart.highlightValue(null);
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }
        });
    }


    /**
     * Refreshes the type list and the duration tabs for the type at position. Existing tabs are
     * retitled and reused, missing ones appended, surplus ones removed. Example: 3 tabs and 5
     * durations retitles tabs 0 to 2 and adds 3 and 4; 5 tabs and 2 durations retitles 0 and 1 and
     * removes 4, 3 and 2. Requires a non-empty type set and a valid position.
     */
    private void updateTypesAndTabs(int position) {
        if (!ratesInfo.isHideType()) {
            viewContainer.setVisibility(View.VISIBLE);
            // The adapter is created once; later calls swap its data so the RecyclerView keeps its
            // adapter and scroll state.
            if (typeAdapter == null) {
                typeAdapter = new RatesTypeAdapter(RatesDetailActivity.this, ratesInfo.getTypeSet());
                recyclerView.setAdapter(typeAdapter);
            } else {
                typeAdapter.setTypeSets(ratesInfo.getTypeSet());
                typeAdapter.notifyDataSetChanged();
            }
        } else {
            viewContainer.setVisibility(View.GONE);
        }


        // Always taken from the first type, whatever position is; this replaces the rate value
        // from the intent shown by bindHeader.
        textRateNow.setText(ratesInfo.getTypeSet().get(0).getSubtitle());
        textChartTitle.setText(ratesInfo.getTypeSet().get(position).getChartTitle());


        int count = switchSpots.getTabCount();
        int size = ratesInfo.getTypeSet().get(position).getDurationSet().size();


        for (int i = 0; i < size; i++) {
            TabLayout.Tab tab;
            if (i < count) {
                tab = switchSpots.getTabAt(i);
            } else {
                tab = switchSpots.newTab();
            }
            tab.setText(ratesInfo.getTypeSet().get(position).getDurationSet().get(i).getTitle());
            if (i >= count) {
                switchSpots.addTab(tab);
            }
        }
        if (count > size) {
            // remove from the end so the remaining indices stay valid
            for (int i = count - 1; i >= size; i--) {
                switchSpots.removeTabAt(i);
            }
        }

    }


    /**
     * Configures the chart and the type list once in onCreate; the data itself is set later by
     * populateChart. Scaling and double-tap zoom are off, so users only drag the highlight marker
     * across the line. The empty no-data text keeps the chart blank until the first chart message
     * arrives.
     */
    private void setupChart() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(Color.parseColor("#f5f7fc"));

        chart.setTouchEnabled(true);
        chart.setDrawBorders(true);
        chart.setBorderColor(Color.parseColor("#E3E4E7"));
        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MarkerView mv = new ChartMarkerView(this, R.layout.custom_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // no description text
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);


        chart.setNoDataText("");

        styleController.setToolBarStyle(toolbar, 1);

    }


    /**
     * Fills the header from the pair fields; called from onCreate and again from
     * onRestoreInstanceState once the fields are back. The type container is hidden until rates
     * info arrives.
     */
    private void bindHeader() {
        viewContainer.setVisibility(View.GONE);
        // set image
        imageLoader.displayImage(
                BaseStyleSetter.getFlagUrlBySymbol(fromCode), flagFrom, displayOptions);
        imageLoader.displayImage(
                BaseStyleSetter.getFlagUrlBySymbol(toCode), flagTo, displayOptions);
        if (isMetal) {
            // Metal codes drop their first letter and become title case, e.g. XAU shows as Au; a
            // metal code needs at least two characters.
            textFromSymbol.setText(fromCode.substring(1, 2).toUpperCase() + fromCode.substring(2).toLowerCase());
        } else {
            textFromSymbol.setText(fromCode);
        }

        textFromName.setText(fromName);
        textToSymbol.setText(toCode);
        textToName.setText(toName);
        if (isMetal) {
            // Metals are quoted per gram using the code without its first letter, e.g. 1g AU;
            // currencies use 100 units, e.g. 100 USD.
            textAmountFrom.setText("1g " + fromCode.substring(1));
        } else {
            textAmountFrom.setText("100 " + fromCode);
        }

        textAmountTo.setText(toCode);
        textRateNow.setText(String.valueOf(rateValue));

    }

    /**
     * Converts a boxed array to primitives, putting valueForNull wherever an element is null; a
     * null array gives null and an empty one an empty array.
     */
    public static float[] toPrimitive(Float[] array, float valueForNull) {
        if (array == null) {
            return null;
        } else if (array.length == 0) {
            return new float[0];
        }

        final float[] result = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            Float b = array[i];
            result[i] = (b == null ? valueForNull : b);
        }
        return result;
    }


    /**
     * 更新图标数据
     */
    private void populateChart() {
        // Assumes the model has at least three spots; fewer would throw before the chart is drawn.
        textSpot1Title.setText(chartModel.getSpots().get(0).getTitle());
        textSpot2Title.setText(chartModel.getSpots().get(1).getTitle());
        textSpot3Title.setText(chartModel.getSpots().get(2).getTitle());

        textSpot1Value.setText(chartModel.getSpots().get(0).getSubtitle());
        textSpot2Value.setText(chartModel.getSpots().get(1).getSubtitle());
        textSpot3Value.setText(chartModel.getSpots().get(2).getSubtitle());

        // Spot colors come as hex without the leading '#'; a malformed value makes
        // Color.parseColor throw.
        textSpot1Value.setTextColor(Color.parseColor("#" + chartModel.getSpots().get(0).getColor()));
        textSpot2Value.setTextColor(Color.parseColor("#" + chartModel.getSpots().get(1).getColor()));
        textSpot3Value.setTextColor(Color.parseColor("#" + chartModel.getSpots().get(2).getColor()));

        SimpleDateFormat time = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        // Model times are epoch seconds, hence the * 1000L to milliseconds.
        String timeStart = time.format(new Date(chartModel.getStartTime() * 1000L));
        String timeEnd = time.format(new Date(chartModel.getEndTime() * 1000L));
        textStartEndTime.setText(timeStart + " - " + timeEnd);


        final ArrayList<Entry> dataVals = new ArrayList<>();
        for (int i = 0; i < chartModel.getQuotes().size(); i++) {
            // Each quote is a pair [x, y]; x shares the unit of the start and end times, since the
            // axis range below is set from them.
            List<Double> item = chartModel.getQuotes().get(i);
            float x = item.get(0).floatValue();
            float y = item.get(1).floatValue();
            dataVals.add(new Entry(x, y));
        }
        //x轴

        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //强制x轴标签适应
        xAxis.setAxisMaximum(chartModel.getEndTime());
        xAxis.setAxisMinimum(chartModel.getStartTime());

        xAxis.setGridColor(Color.parseColor("#E3E4E7"));


        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setShowSpecificLabelPositions(true);

        xAxis.setSpecificLabelPositions(buildLabelPositions(chartModel));


        // Labels are epoch seconds turned back into dates; the pattern depends on the bar type,
        // and unknown types fall back to the year pattern.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                SimpleDateFormat timeFromat = new SimpleDateFormat();
                // hour=0,day=1,week=2,month=3,year=4
                switch (chartModel.getBarType()) {
                    case 4:
                        // year
                        timeFromat = new SimpleDateFormat("yyyy.M.d", Locale.getDefault());


                        break;
                    case 3:
                        // month
                        timeFromat = new SimpleDateFormat("yyyy.M.d", Locale.getDefault());


                        break;
                    case 2:
                        // week

                        timeFromat = new SimpleDateFormat("M.d", Locale.getDefault());

                        break;
                    case 1:
                        // day
                        timeFromat = new SimpleDateFormat("M.d", Locale.getDefault());

                        break;
                    case 0:
                        // hour
                        timeFromat = new SimpleDateFormat("HH:mm", Locale.getDefault());

                        break;
                    default:
                        timeFromat = new SimpleDateFormat("yyyy.M.d", Locale.getDefault());


                }

                return timeFromat.
                        format(new Date((long) (value * 1000)));

            }
        });
        final YAxis axisLeft = chart.getAxisLeft();
        final YAxis axisRight = chart.getAxisRight();
        axisRight.setEnabled(false);

        // With the range fixed to the model's min and max and exactly 8 evenly spread labels
        // forced, the step is (max - min) / 7. Example: 6.80 to 6.87 gives labels 6.800, 6.810 and
        // so on to 6.870, formatted to three decimals below.
        axisLeft.setGranularity(0.001f);
        axisLeft.setGridColor(Color.parseColor("#E3E4E7"));
        axisLeft.setAxisMaximum(chartModel.getMaxValue());
        axisLeft.setAxisMinimum(chartModel.getMinValue());
        axisLeft.setLabelCount(8, true);

        axisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.000");
                return decimalFormat.format(value);
            }
        });


        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(dataVals, "");

        set1.setDrawIcons(false);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);

        set1.disableDashedHighlightLine();
        set1.setHighLightColor(Color.parseColor("#5da7ed"));
        set1.setDrawHorizontalHighlightIndicator(false);

        set1.setColor(Color.parseColor("#5da7ed"));
        set1.setLineWidth(1f);
        set1.setCircleRadius(2f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        // fill down to the bottom of the left axis
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // Reads the axis at draw time, so the fill follows the minimum set above for the
                // current model.
                return chart.getAxisLeft().getAxisMinimum();
            }
        });

        // Older devices get a plain blue fill instead of the drawable.
        if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_red);
            set1.setFillDrawable(drawable);
        } else {
            set1.setFillColor(Color.BLUE);
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets
        // create a data object with the data sets
        LineData data = new LineData(dataSets);
        // set data
        chart.setData(data);

        // Runs right after setData, so it always finds set1, resets it with the same entries and
        // notifies the data and chart so bounds and the redraw are recalculated.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            LineDataSet set2 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set2.setValues(dataVals);
            set2.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }


        // A zero-length Y animation, so the new data appears without a visible grow-in.
        chart.animateY(0);

    }

    /**
     * Builds a share image from two snapshots, the rates block and the whole main container, plus
     * an update-time header and a title. Shares it with a text line through a FileProvider
     * authority. Needs loaded rates info with at least one type, otherwise it only shows a toast.
     */
    private void shareDetail() {
        if (ratesInfo == null || ratesInfo.getTypeSet().size() <= 0) {
            Toast.makeText(this, R.string.money_list_empty_hints, Toast.LENGTH_SHORT).show();
            return;
        }
        // The tabs and divider are hidden only while the bitmaps are captured, so they are left
        // out of the image, then shown again.
        switchSpots.setVisibility(View.INVISIBLE);
        viewDivider.setVisibility(View.INVISIBLE);
        Bitmap rate = IOHelper.viewToBitmap(viewRates);

        Bitmap all = IOHelper.viewToBitmap(mainContainer);
        switchSpots.setVisibility(View.VISIBLE);
        viewDivider.setVisibility(View.VISIBLE);

        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.money_update_time_format), Locale.getDefault());
        String headerHint = getString(R.string.money_update_time) + format.format(Calendar.getInstance().getTime());


        // The title pairs the chart title with the selected duration, in the form chart
        // title(duration title).
        String title = ratesInfo.getTypeSet().get(selectedTypeIndex).getChartTitle() +
                "(" + ratesInfo.getTypeSet().get(selectedTypeIndex).getDurationSet().get(selectedTabIndex).getTitle() +
                ")";

        String checkDate = format.format(Calendar.getInstance().getTime()) + ", " + title + getString(R.string.check_now);

        Bitmap shareImage = Presenter.getDetailShareImage(this, rate, all, headerHint, title);


        CSShareHelper.shareTextImage(this, getString(R.string.app_name), checkDate, getString(R.string.app_name), shareImage, "com.calvotro.imoney.fileProvider");

    }

    /**
     * The pair is read from the intent only on a fresh start; on recreation the fields stay null
     * here and onRestoreInstanceState, which runs after onCreate, fills them and binds the header
     * again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_detail_activity);
        ButterKnife.bind(this);
        if (savedInstanceState == null) {
            fromCode = getIntent().getStringExtra("ARG_FROM");
            fromName = getIntent().getStringExtra("ARG_FROM_NAME");
            toCode = getIntent().getStringExtra("ARG_TO");
            toName = getIntent().getStringExtra("ARG_TO_NAME");
            isMetal = getIntent().getBooleanExtra("ARG_IS_METAL", false);
            rateValue = getIntent().getStringExtra("ARG_VALUE");
        }

        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(ViewHelper.dp2px(2.0f)))
                .showImageForEmptyUri(ContextCompat.getDrawable(this, R.mipmap.icon_small))
                .showImageOnFail(ContextCompat.getDrawable(this, R.mipmap.icon_small))
                .build();

        //设置工具栏
        initToolbar(getString(R.string.money_detail_activity_name));


        LogHelper.stamp("from: " + fromCode + " to: " + toCode);
        setupChart();
        bindHeader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    /**
     * Delivered on the main thread. A failure shows the empty view but keeps whatever chart was
     * already drawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageChartData(MessageChartRefreshed message) {
        if (message.isSuccess) {
            chartModel = message.data;

            viewEmpty.setVisibility(View.GONE);
            viewLoading.setVisibility(View.GONE);
            viewDivider.setVisibility(View.VISIBLE);
            populateChart();
        } else {

            viewEmpty.setVisibility(View.VISIBLE);
            viewLoading.setVisibility(android.view.View.GONE);
        }


    }


    /**
     * Delivered on the main thread. Success with an empty or null type set hides sharing and the
     * type list. Otherwise it shows the update time, rebuilds the types and tabs, attaches
     * listeners and requests the chart for the stored type and tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageRatesInfoData(MessageRatesInfoRefreshed message) {
        if (message.isSuccess) {
            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.money_update_time_format2), Locale.getDefault());


            ratesInfo = message.data;

            if (ratesInfo.getTypeSet() == null || ratesInfo.getTypeSet().size() == 0) {
                viewEmpty.setVisibility(View.VISIBLE);
                viewShareContainer.setVisibility(View.GONE);
                buttonShare.setVisibility(View.GONE);
                viewDivider.setVisibility(View.GONE);
                viewContainer.setVisibility(View.GONE);
                viewLoading.setVisibility(View.GONE);
            } else {
                viewEmpty.setVisibility(View.GONE);
                viewLoading.setVisibility(View.GONE);
                viewDivider.setVisibility(View.VISIBLE);


                // updatedAt is in epoch seconds.
                Date updateTime = new Date(ratesInfo.getUpdatedAt() * 1000L);


                textHint.setText(getString(R.string.money_update_time) + " " + format.format(updateTime));


                updateTypesAndTabs(selectedTypeIndex);

                bindListeners();

                if (ratesInfo.getChartAds() != null) {
                    // Only the first chart ad is shown, overlaid on the window's decor view.
                    ChartAdView.show(ratesInfo.getChartAds().get(0), (ViewGroup) getWindow().getDecorView());
                }

                Presenter.getChart(RatesDetailActivity.this, fromCode, toCode,
                        ratesInfo.getTypeSet().get(selectedTypeIndex).getType(),
                        ratesInfo.getTypeSet().get(selectedTypeIndex).getDurationSet().get(selectedTabIndex).getDuration()
                );
            }

        } else {
            viewLoading.setVisibility(View.GONE);
            viewEmpty.setVisibility(View.VISIBLE);
            viewDivider.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fromCode = savedInstanceState.getString("ARG_FROM");
        fromName = savedInstanceState.getString("ARG_FROM_NAME");
        toCode = savedInstanceState.getString("ARG_TO");
        toName = savedInstanceState.getString("ARG_TO_NAME");
        isMetal = savedInstanceState.getBoolean("ARG_IS_METAL", false);
        rateValue = savedInstanceState.getString("ARG_VALUE");
        bindHeader();
    }

    /**
     * Rates info is fetched on every resume, so returning to the screen refreshes the rates and,
     * through the message handler, the chart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Presenter.getRatesInfo(RatesDetailActivity.this, fromCode, toCode);
    }

    /**
     * The keys match the intent extras and onRestoreInstanceState, so all three must change
     * together.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("ARG_FROM", fromCode);
        outState.putString("ARG_FROM_NAME", fromName);
        outState.putString("ARG_TO", toCode);
        outState.putString("ARG_TO_NAME", toName);
        outState.putBoolean("ARG_IS_METAL", isMetal);
        outState.putString("ARG_VALUE", rateValue);
        super.onSaveInstanceState(outState);
    }

    /**
     * Without a network connection only a toast is shown; otherwise the loading view stays until
     * onMessageRatesInfoData hides it.
     */
    @OnClick(R.id.buttonRefresh)
    public void refresh() {
        if (NetworkHelper.isConnected(RatesDetailActivity.this)) {
            Presenter.getRatesInfo(getBaseContext(), fromCode, toCode);
            viewEmpty.setVisibility(View.GONE);
            viewLoading.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(RatesDetailActivity.this, R.string.msg_money_no_network, Toast.LENGTH_SHORT).show();
        }
    }

}
