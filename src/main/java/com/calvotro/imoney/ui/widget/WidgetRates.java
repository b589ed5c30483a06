/*
 * Builds and refreshes the home-screen rate widget. updateAppWidget reads the widget's saved
 * WidgetInfo and its height, picks the currency list, and converts each entry against the rates
 * base currency. It then fills one RemoteViews row per currency, up to the number the height fits.
 * The picker icon on each row sends a broadcast back to this same provider. onReceive flips the
 * saved rate type, saves it and redraws, so the next updateAppWidget call reads the new value from
 * storage.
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
import java.util.ArrayList;
import java.util.List;

/**
 * 实现桌面小工具的类
 * 显示汇率
 */
public class WidgetRates extends AppWidgetProvider {

     /**
      * Rebuilds one widget instance from scratch and pushes it. It is static so onReceive can
      * redraw outside the system update cycle.
      */
     public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
         //返回widget的属性 Bundle
         Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
         //获取小工具最大高度
         int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
         //每个汇率数据view 40dp
         int maxSize = (maxHeight - 40) / 40;
         //自定义币种图标的颜色值
         int[] cusColors = context.getResources().getIntArray(R.array.custom_money_colors);

         // This returns null when nothing is saved for this id, and the default values set below
         // cover that case.
         WidgetInfo widgetInfo = BaseWidgetConfigureActivity.loadWidgetInfo(context, appWidgetId);

         // Construct the RemoteViews object
         RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_rates);
         views.removeAllViews(R.id.mainAllViewContainer);

         //获取小工具数据列表
         List<MoneyModel> moneyModelList;
         // A saved list is used only when it is non-empty and marked custom. Otherwise the list is
         // assembled from collected, custom and default currencies, in that order.
         if (widgetInfo != null && null != widgetInfo.getMoneyList()
                 && widgetInfo.getMoneyList().size() > 0
                 && widgetInfo.isCustomMoneyList()) {//如果是自定义
             moneyModelList = widgetInfo.getMoneyList();
         } else {
             moneyModelList = new ArrayList<>();
             int j = 0;
             List<MoneyModel> collects = SharedPreferencesHelper.getCollectMoneyList(context);//常用
             if (collects != null && collects.size() > 0) {
                 moneyModelList.addAll(collects);
                 j += collects.size();
             }
             // Custom currencies are added whole, so j may pass maxSize; the row loop trims the
             // extra. For example, maxSize 4 with 1 collected and 5 custom currencies gives 6
             // entries but only 4 rows.
             if (j < maxSize) {//自定义币种
                 List<MoneyModel> customs = Presenter.getCustomMoneyModel(context);
                 if (customs != null && customs.size() > 0) {
                     moneyModelList.addAll(customs);
                     j += customs.size();
                 }
             }
             if (j < maxSize) {//默认
                 // Only the remaining row count is requested. With maxSize 4, 1 collected and 2
                 // custom currencies, this asks for 1 default currency.
                 List<MoneyModel> defaults = Presenter.getMoneyListModel(context, maxSize - j);
                 if (defaults != null) {
                     moneyModelList.addAll(defaults);
                 }
             }
         }


         //汇率显示格式
         int rateType = 0;
         int colorStyle = 0;
         int alpha = 100;
         if (widgetInfo != null) {
             rateType = widgetInfo.getRateType();
             colorStyle = widgetInfo.getWidgetStyle().getWidgetColor();
             alpha = widgetInfo.getWidgetStyle().getBackgroundAlpha();
         }

         //基准币种
         MoneyModel ratesBaseMoney = SharedPreferencesHelper.getRatesBaseMoney(context);
         // 加载汇率列表
         MoneyListModel baseModel = Presenter.getMoneyListModelByMoney(context, ratesBaseMoney);
         // Entries that resolve to nothing are left out, so each row takes text and icon from
         // this list alone.
         List<MoneyListModel> rateInitData = Presenter.getMoneyListModelByMoneys(context, moneyModelList);
         // With no rate data, the widget is pushed with an empty row container.
         if (rateInitData == null) {
             appWidgetManager.updateAppWidget(appWidgetId, views);
             return;
         }

         //各种样式对应的颜色值
         int iconTextColor;
         int barTextColor;
         int moneyRowView;
         int flagId;
         int scalePickerIcon;
         int topLine;
         // Any style other than white or pink takes the light_* resources. Pink falls to the last
         // branch, which uses the gray_* resources. Text colors are resolved here, while the other
         // four values stay resource ids for the setInt and setImageViewResource calls below.
         if (colorStyle != WidgetStyle.WIDGET_COLOR_WHITE && colorStyle != WidgetStyle.WIDGET_COLOR_PINK) {
             iconTextColor = context.getResources().getColor(R.color.light_widget_icon_text_color);
             barTextColor = context.getResources().getColor(R.color.light_widget_bar_text_color);
             moneyRowView = R.color.light_widget_money_row_view;
             flagId = R.drawable.app_flag_default;
             scalePickerIcon = R.drawable.ic_scale_picker_light;
             topLine = R.drawable.rates_item_view_light_top_line;

         } else if (colorStyle == WidgetStyle.WIDGET_COLOR_WHITE) {
             iconTextColor = context.getResources().getColor(R.color.gray_585858);
             barTextColor = context.getResources().getColor(R.color.gray_black_tree_ab);
             moneyRowView = R.color.gray_rates_view;
             flagId = R.drawable.app_flag_default_black;
             scalePickerIcon = R.drawable.ic_scale_picker_black;
             topLine = R.drawable.rates_item_view_black_top_line;
         } else {
             iconTextColor = context.getResources().getColor(R.color.gray_widget_icon_text_color);
             barTextColor = context.getResources().getColor(R.color.gray_widget_bar_text_color);
             moneyRowView = R.color.gray_widget_money_row_view;
             flagId = R.drawable.app_flag_default_gray;
             scalePickerIcon = R.drawable.ic_scale_picker_gray;
             topLine = R.drawable.rates_item_view_gray_top_line;
         }

         Intent deleteIntent = new Intent(context, WidgetRates.class);
         deleteIntent.setAction("ACTION_DEL");
         deleteIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

         // appWidgetId is used as the request code so each widget gets its own PendingIntent.
         // Intents that differ only in extras would otherwise share one. FLAG_UPDATE_CURRENT keeps
         // the id extra current, and onReceive uses that id.
         PendingIntent exchangePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, deleteIntent,
                 PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


         views.setTextColor(R.id.widgetBottomTv, iconTextColor);

         Intent intent = new Intent(context, MainActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         PendingIntent pendingIntent = PendingIntent.getActivity(context, intent.hashCode(),
                 intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
         views.setOnClickPendingIntent(R.id.widgetBottomTv, pendingIntent);


         for (int i = 0; i < rateInitData.size() && i < maxSize; i++) {

             MoneyListModel moneyListModel = rateInitData.get(i);
             RemoteViews itemViews = new RemoteViews(context.getPackageName(), R.layout.list_item_rate);
             // Rate type 0 fixes 100 units of the row currency and computes value = 100 / row rate
             // * base rate. With a row rate of 7.0 and a base rate of 1.0, that gives 14.29 beside
             // the base symbol. The pattern "##0.00" always prints two decimals, so 0.5 shows as
             // 0.50.
             if (rateType == 0) {
                 // 设置显示为汇率
                 float v = 100 / moneyListModel.getRate();
                 float baseRate = baseModel.getRate();
                 float ratio = v * baseRate;

                 itemViews.setTextViewText(R.id.rateFromMoneyValueTv, "100");
                 itemViews.setTextViewText(R.id.rateFromMoneyNameTv, moneyListModel.getSymbol());

                 itemViews.setTextViewText(R.id.rateToMoneyValueTv, new DecimalFormat("##0.00").format(ratio));
                 itemViews.setTextViewText(R.id.rateToMoneyNameTv, baseModel.getSymbol());
             } else {
                 // 设置显示为每100基准货币
                 float ratio = 100 / baseModel.getRate();
                 // The other rate type fixes 100 on the base side and computes value = 100 / base
                 // rate * row rate. The same rates of 7.0 and 1.0 give 700.00 beside the row
                 // symbol.
                 float baseRate = moneyListModel.getRate();
                 float v = ratio * baseRate;


                 itemViews.setTextViewText(R.id.rateFromMoneyValueTv, new DecimalFormat("##0.00").format(v));
                 itemViews.setTextViewText(R.id.rateFromMoneyNameTv, moneyListModel.getSymbol());

                 itemViews.setTextViewText(R.id.rateToMoneyValueTv, "100");
                 itemViews.setTextViewText(R.id.rateToMoneyNameTv, baseModel.getSymbol());
             }
             //图标处理
             Bitmap imageBitmap = null;
             // Built-in currencies get a flag image, found by symbol and loaded synchronously so
             // the bitmap is ready before the row is built. Custom currencies get an icon drawn
             // from their symbol and the color their stored index picks from custom_money_colors.
             // If the custom data is missing, the bitmap stays null and the row shows no icon.
             if (!moneyListModel.isCustom()) {
                 ImageLoader mImageLoader = ImageLoader.getInstance();
                 imageBitmap = mImageLoader.loadImageSync(BaseStyleSetter.getFlagUrlBySymbol(moneyListModel.getSymbol()));

             } else {
                 CustomMoneyData customMoneyData = Presenter.getCustomMoneyDataById(context, moneyListModel.getId());
                 if (customMoneyData != null) {
                     if (null != cusColors) {
                         int color = cusColors[customMoneyData.getColor()];

                         imageBitmap = Presenter.getCustomIcon(context, moneyListModel.getSymbol(), color);
                     }
                 }
             }

             itemViews.setImageViewBitmap(R.id.rateIcon, imageBitmap);

             itemViews.setInt(R.id.exchangePickerIconView, "setImageResource", scalePickerIcon);
             itemViews.setInt(R.id.rateViewContainer, "setBackgroundResource", moneyRowView);

             // Only the first row's picker icon gets the top-line background.
             if (i == 0) {
                 itemViews.setInt(R.id.exchangePickerIconView, "setBackgroundResource", topLine);
             }

             itemViews.setTextColor(R.id.rateFromMoneyValueTv, barTextColor);
             itemViews.setTextColor(R.id.rateFromMoneyNameTv, barTextColor);
             itemViews.setTextColor(R.id.rateToMoneyValueTv, barTextColor);
             itemViews.setTextColor(R.id.rateToMoneyNameTv, barTextColor);

             itemViews.setOnClickPendingIntent(R.id.exchangePickerIconView, exchangePendingIntent);

             // The last row drawn has its rateViewContainer hidden, whether the loop ends at
             // maxSize or at the end of the data.
             if (i == maxSize - 1 || i == rateInitData.size() - 1) {
                 itemViews.setViewVisibility(R.id.rateViewContainer, View.GONE);
             }

             views.addView(R.id.mainAllViewContainer, itemViews);
         }

         views.setImageViewResource(R.id.backgroundIv, flagId);
         // The stored alpha runs from 0 to 100 and is scaled to 0 to 255. A value of 100 gives
         // 255, and 50 gives 127 because 127.5 is truncated.
         views.setInt(R.id.backgroundIv, "setAlpha", (int) (2.55 * alpha));
         // Instruct the widget manager to update the widget
         appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }


    /**
     * A resize changes the max height option, so the row count has to be recomputed.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        //尺寸变化时更新
        updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Drops the saved WidgetInfo of each removed widget.
     */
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
        // Calling super first lets AppWidgetProvider send the standard widget broadcasts to
        // onUpdate, onDeleted and the other callbacks. Only the picker broadcast is handled below.
        super.onReceive(context, intent);

        String action = intent.getAction();
        //点击交换图标刷新小工具
        if (action != null && action.equals("ACTION_DEL")) {
            // The id comes from the extra set on the row PendingIntent. A missing extra yields
            // INVALID_APPWIDGET_ID.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            WidgetInfo widgetInfo = BaseWidgetConfigureActivity.loadWidgetInfo(context, appWidgetId);
            // When no settings are saved, new ones are created with type 1 (rates), then the toggled rate
            // type is saved.
            if (widgetInfo == null) {
                widgetInfo = new WidgetInfo();
                widgetInfo.setWidgetId(appWidgetId);
                widgetInfo.setWidgetType(1);
            }
            // Toggles the rate type: 0 becomes 1, and any other value becomes 0.
            if (widgetInfo.getRateType() == 0) {
                widgetInfo.setRateType(1);
            } else {
                widgetInfo.setRateType(0);
            }
            // Saving must come before the redraw, because updateAppWidget reloads WidgetInfo from
            // storage rather than taking this object.
            BaseWidgetConfigureActivity.saveWidgetInfo(context, widgetInfo);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
