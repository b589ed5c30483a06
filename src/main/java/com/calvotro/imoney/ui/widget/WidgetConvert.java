/*
 * Draws a home-screen currency converter and reacts to taps on it. updateAppWidget rebuilds the
 * whole RemoteViews from the widget's saved WidgetInfo. It picks up to MAX_NUM currencies and
 * reads their rates. It fills one row per currency, with the typed amount on the selected row and
 * converted amounts on the others, and attaches a broadcast PendingIntent to each row and keypad
 * key. Those broadcasts come back to onReceive, which changes the selected row or the amount
 * string, saves the WidgetInfo and calls updateAppWidget again, so the saved WidgetInfo is the
 * only state carried from one tap to the next.
 */
package com.calvotro.imoney.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.calvotro.imoney.R;
import com.calvotro.imoney.config.FormateHelper;
import com.calvotro.imoney.models.CustomMoneyData;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.models.WidgetInfo;
import com.calvotro.imoney.models.WidgetStyle;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.presenter.StyleControl.BaseStyleSetter;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * 实现桌面小工具的类
 * 换算器：最多五个币种，选中一行输入金额，其余行显示换算结果
 */
public class WidgetConvert extends AppWidgetProvider {

    /**
     * 小工具最多显示的币种数
     */
    public static final int MAX_NUM = 5;

    /**
     * Keys of the keypad, in the order of KEY_VALUES.
     */
    static final int[] KEY_IDS = {R.id.widgetKey0, R.id.widgetKey1, R.id.widgetKey2, R.id.widgetKey3,
            R.id.widgetKey4, R.id.widgetKey5, R.id.widgetKey6, R.id.widgetKey7, R.id.widgetKey8,
            R.id.widgetKey9, R.id.widgetKeyDot, R.id.widgetKeyDel};
    /**
     * Entry k is the ARG_KEY value sent by the view KEY_IDS[k], so both arrays must keep the same
     * length and order; onReceive handles "DEL" and "." on their own and appends any other value
     * as a digit.
     */
    static final String[] KEY_VALUES = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "DEL"};

    /**
     * Reads everything it shows from storage and the rate data on each call and pushes a full
     * update, so it can run any number of times: on system updates, on option changes and after
     * every tap handled in onReceive. Flag images are loaded synchronously on the calling thread.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        //自定义币种图标的颜色值
        int[] cusColors = context.getResources().getIntArray(R.array.custom_money_colors);

        // A null result is covered by the defaults set below.
        WidgetInfo widgetInfo = BaseWidgetConfigureActivity.loadWidgetInfo(context, appWidgetId);

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_convert);
        // Empties the row container so that only the rows added in the loop below appear.
        views.removeAllViews(R.id.mainAllViewContainer);

        //获取小工具数据列表
        List<MoneyModel> moneyModelList;
        // The widget's own list when it is flagged custom and not empty; otherwise the five
        // currencies of the converter page, or the first defaults before the converter saved any.
        if (widgetInfo != null && null != widgetInfo.getMoneyList()
                && widgetInfo.getMoneyList().size() > 0
                && widgetInfo.isCustomMoneyList()) {//如果是自定义
            moneyModelList = widgetInfo.getMoneyList();
        } else {
            moneyModelList = SharedPreferencesHelper.getMainMoneyList(context);//主界面的币种
            if (moneyModelList == null || moneyModelList.size() == 0) {//默认
                moneyModelList = Presenter.getMoneyListModel(context, MAX_NUM);
            }
        }

        int selected = 0;
        String moneyString = "0";
        float money = 0;
        int colorStyle = 0;
        int alpha = 100;
        // With no saved info, the widget starts on row 0 with 0, the light style and alpha 100.
        if (widgetInfo != null) {
            selected = widgetInfo.getSelected();
            moneyString = widgetInfo.getMoneyString();
            money = widgetInfo.getMoney();
            colorStyle = widgetInfo.getWidgetStyle().getWidgetColor();
            alpha = widgetInfo.getWidgetStyle().getBackgroundAlpha();
        }

        // 加载汇率列表
        List<MoneyListModel> rateInitData = Presenter.getMoneyListModelByMoneys(context, moneyModelList);
        // Without rate data the widget is still pushed, with no rows and no click handlers, so the
        // previous view is replaced.
        if (rateInitData == null) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }
        // A list of seven currencies shows only its first five rows.
        int size = Math.min(rateInitData.size(), MAX_NUM);
        // The list may have become shorter than the stored selection.
        if (selected >= size) {
            selected = 0;
        }

        //各种样式对应的颜色值 (same palettes as WidgetRates)
        int iconTextColor;
        int barTextColor;
        int moneyRowView;
        int flagId;
        // Any style other than white or pink, the default 0 included, takes the light palette. The
        // text colours are resolved to colour values for setTextColor, while the row and flag
        // values stay resource ids because they are applied with setBackgroundResource and
        // setImageViewResource.
        if (colorStyle != WidgetStyle.WIDGET_COLOR_WHITE && colorStyle != WidgetStyle.WIDGET_COLOR_PINK) {
            iconTextColor = context.getResources().getColor(R.color.light_widget_icon_text_color);
            barTextColor = context.getResources().getColor(R.color.light_widget_bar_text_color);
            moneyRowView = R.color.light_widget_money_row_view;
            flagId = R.drawable.app_flag_default;
        } else if (colorStyle == WidgetStyle.WIDGET_COLOR_WHITE) {
            iconTextColor = context.getResources().getColor(R.color.gray_585858);
            barTextColor = context.getResources().getColor(R.color.gray_black_tree_ab);
            moneyRowView = R.color.gray_rates_view;
            flagId = R.drawable.app_flag_default_black;
        } else {
            iconTextColor = context.getResources().getColor(R.color.gray_widget_icon_text_color);
            barTextColor = context.getResources().getColor(R.color.gray_widget_bar_text_color);
            moneyRowView = R.color.gray_widget_money_row_view;
            flagId = R.drawable.app_flag_default_gray;
        }

        views.setTextColor(R.id.widgetBottomTv, iconTextColor);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code comes from the intent's hash, and FLAG_CANCEL_CURRENT drops any earlier
        // matching PendingIntent before the new one is made.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, intent.hashCode(),
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widgetBottomTv, pendingIntent);

        // 键盘: each key broadcasts "ACTION_KEY" with its value. Intent matching ignores extras,
        // so every key of every widget gets its own request code.
        for (int k = 0; k < KEY_IDS.length; k++) {
            Intent keyIntent = new Intent(context, WidgetConvert.class);
            // onReceive matches this action string; FLAG_UPDATE_CURRENT below keeps one
            // PendingIntent per request code and refreshes its extras.
            keyIntent.setAction("ACTION_KEY");
            keyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            keyIntent.putExtra("ARG_KEY", KEY_VALUES[k]);
            // Key codes sit 10 above the widget's base of appWidgetId * 100: widget 7 gets 710 for
            // key 0 through 721 for DEL, clear of its row codes 700 to 704.
            PendingIntent keyPendingIntent = PendingIntent.getBroadcast(context, appWidgetId * 100 + 10 + k,
                    keyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(KEY_IDS[k], keyPendingIntent);
            views.setTextColor(KEY_IDS[k], barTextColor);
        }

        // The selected row's rate is the divisor for every other row; with no rows it is 0, which
        // turns every conversion into 0.
        float currentRate = size > 0 ? rateInitData.get(selected).getRate() : 0;
        for (int i = 0; i < size; i++) {

            MoneyListModel moneyListModel = rateInitData.get(i);
            // Each row is its own RemoteViews from the row layout, nested into the container at
            // the end of the loop.
            RemoteViews itemViews = new RemoteViews(context.getPackageName(), R.layout.item_widget_convert);

            // The selected row shows the amount as typed; the others 100 in a row of rate 7 to a
            // row of rate 1 give 100 / 7 * 1 = "14.29". A zero amount or rate gives 0.
            float targetVal;
            if (money == 0 || currentRate == 0) {
                targetVal = 0;
            } else {
                targetVal = money / currentRate * moneyListModel.getRate();
            }
            if (i == selected) {
                // The selected row keeps its raw amount, so tapping it again resends that amount
                // rather than a converted one.
                targetVal = money;
                itemViews.setTextViewText(R.id.convertMoneyValueTv, moneyString);
                // Only the selected row gets the palette background on its row layout; the others
                // keep the layout's own background.
                itemViews.setInt(R.id.convertRowLayout, "setBackgroundResource", moneyRowView);
            } else {
                // "##0.00" always shows two decimals and at least one integer digit, without
                // grouping: 0 gives "0.00" and 1234.5 gives "1234.50".
                itemViews.setTextViewText(R.id.convertMoneyValueTv, new DecimalFormat("##0.00").format(targetVal));
            }
            itemViews.setTextViewText(R.id.convertMoneyNameTv, moneyListModel.getSymbol());

            //图标处理
            Bitmap imageBitmap = null;
            if (!moneyListModel.isCustom()) {
                ImageLoader mImageLoader = ImageLoader.getInstance();
                // Non-custom currencies take their flag image from the URL derived from the
                // symbol.
                imageBitmap = mImageLoader.loadImageSync(BaseStyleSetter.getFlagUrlBySymbol(moneyListModel.getSymbol()));
            } else {
                CustomMoneyData customMoneyData = Presenter.getCustomMoneyDataById(context, moneyListModel.getId());
                if (customMoneyData != null) {
                    if (null != cusColors) {
                        // A custom currency's stored colour index picks an entry of
                        // custom_money_colors, and its icon is drawn from the symbol in that
                        // colour; with no stored data the bitmap stays null.
                        int color = cusColors[customMoneyData.getColor()];

                        imageBitmap = Presenter.getCustomIcon(context, moneyListModel.getSymbol(), color);
                    }
                }
            }
            itemViews.setImageViewBitmap(R.id.convertIcon, imageBitmap);

            // The separator takes the palette colour of the current style.
            itemViews.setInt(R.id.convertViewContainer, "setBackgroundResource", moneyRowView);
            itemViews.setTextColor(R.id.convertMoneyNameTv, barTextColor);
            itemViews.setTextColor(R.id.convertMoneyValueTv, barTextColor);

            // Tapping a row selects it, keeping the amount it shows (as ConvertFragment does).
            Intent selectIntent = new Intent(context, WidgetConvert.class);
            selectIntent.setAction("ACTION_SELECT");
            selectIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            selectIntent.putExtra("ARG_INDEX", i);
            // targetVal is the amount this row shows, which becomes the typed amount once the row
            // is selected. Request codes appWidgetId * 100 + i give rows 0 to 4 their own codes
            // below the key codes.
            selectIntent.putExtra("ARG_MONEY", targetVal);
            PendingIntent selectPendingIntent = PendingIntent.getBroadcast(context, appWidgetId * 100 + i,
                    selectIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            itemViews.setOnClickPendingIntent(R.id.convertRowLayout, selectPendingIntent);

            // The last row hides its separator.
            if (i == size - 1) {
                itemViews.setViewVisibility(R.id.convertViewContainer, View.GONE);
            }

            views.addView(R.id.mainAllViewContainer, itemViews);
        }

        // backgroundIv shows the style's drawable; its alpha of 100 becomes 255, and 50 becomes
        // 127 once the cast drops the fraction.
        views.setImageViewResource(R.id.backgroundIv, flagId);
        // Alpha is a percentage mapped to 0–255.
        views.setInt(R.id.backgroundIv, "setAlpha", (int) (2.55 * alpha));
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id is rebuilt on its own from its own saved info.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Rebuilds the view whenever the host reports new options for this widget.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        //尺寸变化时更新
        updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        BaseWidgetConfigureActivity.deleteWidgetInfo(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes the framework's widget broadcasts to the callbacks above and
        // ignores other actions, so the row and key actions are handled only below.
        super.onReceive(context, intent);

        String action = intent.getAction();
        //点击某一行：选中该行，金额为该行当前显示的数值
        //点击键盘：修改选中行的金额
        if (action != null && (action.equals("ACTION_SELECT") || action.equals("ACTION_KEY"))) {
            // A missing id yields INVALID_APPWIDGET_ID.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            WidgetInfo widgetInfo = BaseWidgetConfigureActivity.loadWidgetInfo(context, appWidgetId);
            if (widgetInfo == null) {
                // Without saved info a new WidgetInfo is made for this id, with widget type 2, the
                // same type the configure activity sets.
                widgetInfo = new WidgetInfo();
                widgetInfo.setWidgetId(appWidgetId);
                widgetInfo.setWidgetType(2);
            }
            if (action.equals("ACTION_SELECT")) {
                // The amount the tapped row showed, carried by its PendingIntent.
                float money = intent.getFloatExtra("ARG_MONEY", 0);
                // Two decimals as the row showed it, without trailing zeros: 14.2857 gives "14.29",
                // 100 gives "100".
                String moneyString = FormateHelper.subZeroAndDot(String.format(Locale.US, "%.2f", money));
                widgetInfo.setSelected(intent.getIntExtra("ARG_INDEX", 0));
                widgetInfo.setMoneyString(moneyString);
                // The float is parsed back from the rounded text, so the stored amount matches
                // what the row showed rather than the unrounded value.
                widgetInfo.setMoney(Float.valueOf(moneyString));
            } else {
                String key = intent.getStringExtra("ARG_KEY");
                String moneyString = widgetInfo.getMoneyString();
                // Starting from "0", the keys 5, . and 2 give "5", "5." and "5.2"; three DEL
                // presses then give "5.", "5" and "0".
                if ("DEL".equals(key)) {
                    // Deleting the last digit leaves "0".
                    if (moneyString.length() > 1) {
                        moneyString = moneyString.substring(0, moneyString.length() - 1);
                    } else {
                        moneyString = "0";
                    }
                } else if (".".equals(key)) {
                    // A second dot is ignored: "5.2" stays "5.2".
                    if (!moneyString.contains(".")) {
                        moneyString = moneyString + ".";
                    }
                } else if (key != null) {
                    // A lone "0" is replaced by the first digit typed.
                    if (moneyString.equals("0")) {
                        moneyString = key;
                    } else {
                        moneyString = moneyString + key;
                    }
                }
                widgetInfo.setMoneyString(moneyString);
                // "12." reads as 12.
                widgetInfo.setMoney(Float.valueOf(moneyString));
            }
            // Saved before the redraw because updateAppWidget reads the state back from storage,
            // not from this object.
            BaseWidgetConfigureActivity.saveWidgetInfo(context, widgetInfo);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
