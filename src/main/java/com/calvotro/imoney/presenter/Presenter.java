/*
 * Acts as the bridge between stored data and the screens, and delivers most results by posting
 * EventBus messages rather than returning them. The chart, rates-info and simple-chart loaders run
 * on the shared thread pool. Each one posts any stored copy first and then asks NetController for
 * fresh data. Fresh charts and rates come back in through saveChartDataMap, saveCurrenciesData and
 * the post methods. The currency-list builders join the currencies list held by AppApplication
 * with the per-symbol rates in the rates preference and with custom currencies stored as JSON
 * strings in a second preference. They yield null or post nothing until loadCurrenciesData has
 * filled that list. Other helpers compose share images and letter icons on a Canvas.
 */
package com.calvotro.imoney.presenter;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.LruCache;
import android.view.View;

import com.calvotro.clover_common.CSShareHelper;
import com.calvotro.clover_common.CSThreadpoolExecutorHelper;
import com.calvotro.clover_common.ViewHelper;
import com.calvotro.imoney.config.FormateHelper;
import com.calvotro.imoney.models.ChartModel;
import com.calvotro.imoney.models.CountriesData;
import com.calvotro.imoney.models.CurrenciesData;
import com.calvotro.imoney.models.CustomMoneyData;
import com.calvotro.imoney.models.MessageChartRefreshed;
import com.calvotro.imoney.models.MessageMoneyList;
import com.calvotro.imoney.models.MessageRatesInfoRefreshed;
import com.calvotro.imoney.models.MessageRatesRefreshed;
import com.calvotro.imoney.models.MessageSimpleChartRefreshed;
import com.calvotro.imoney.models.MessageStyleChange;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.models.RatesData;
import com.calvotro.imoney.models.RatesInfoModel;
import com.calvotro.imoney.models.SimpleChartModel;
import com.calvotro.imoney.net.NetController;
import com.calvotro.imoney.ui.application.AppApplication;
import com.calvotro.imoney.ui.widget.WidgetConvert;
import com.calvotro.imoney.ui.widget.WidgetRates;
import com.calvotro.imoney.utils.JsonFileHelper;
import com.calvotro.imoney.utils.LogHelper;
import com.calvotro.imoney.utils.NetworkHelper;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Every member is static. The only state shared between calls is the two chart caches, which
 * getChart reads and saveChartDataMap writes under the same key.
 */
public class Presenter {

    /**
     * Each cache holds at most 36 entries, because LruCache counts every entry as size 1 unless
     * sizeOf is overridden.
     */
    private static int cacheSize = 12*3;
    /**
     * Holds each chart key's expiry in seconds, which getChart multiplies by 1000 to compare with
     * the clock in milliseconds. It is filled together with chartCache but evicts on its own, so
     * getChart checks both caches.
     */
    private static LruCache<String, Long> chartExpiryCache = new LruCache<String, Long>(cacheSize);
    private static LruCache<String, ChartModel> chartCache = new LruCache<String, ChartModel>(cacheSize);

    public Presenter(Context context) {
        Context appContext = context.getApplicationContext();
    }


    /**
     * The method returns at once, and results arrive only as MessageChartRefreshed events posted
     * from the pool thread. A live cache hit posts one event. Otherwise a stored file, if there is
     * one, is posted, and then a network request is made when the device is online. With no file
     * and no network, the caller gets a failure event. With no file but a network connection,
     * nothing is posted from this method.
     */
    public static void getChart(final Context context, final String base, final String target, final String type, final String duration) {
        // 不管文件有没有缓存，都请求网络
        CSThreadpoolExecutorHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Must be built the same way as in saveChartDataMap, or cached entries are never
                // found. For example, base "USD", target "EUR", type "mid" and duration "1w" give
                // "USD_EUR_mid_1w".
                String mapKey = base + "_" + target + "_" + type + "_" + duration;
                // For example, an expiredAt of 500 counts as valid until
                // System.currentTimeMillis() passes 500000. A missing expiry, an expired one, or a
                // chart evicted from chartCache all lead on to the file and network path.
                Long expiredAt = chartExpiryCache.get(mapKey);
                // 先检查map中有没有缓存
                if (expiredAt != null && expiredAt * 1000 > System.currentTimeMillis() && chartCache.get(mapKey) != null) {
                    // Taken only while the chart is still in chartCache; the file and network
                    // steps are skipped while the expiry holds.
                    postCachedChart(mapKey);
                    return;
                }

                // The file is read before the request, so a stored chart reaches the UI first. Any
                // fresh data from requestChartData is not posted here, so one call may end in two
                // refresh events.
                loadChartFromFile(context, base, target, type, duration);
                requestChartFromNet(context, base, target, type, duration);

            }
        });
    }

    /**
     * The chart is looked up again because LruCache can evict it between getChart's check and this
     * read. In that case no event is posted, and getChart has already returned without loading
     * from file or network.
     */
    private static void postCachedChart(String mapKey) {
        ChartModel chartModel = chartCache.get(mapKey);
        if (chartModel != null) {
            LogHelper.stamp("getChart: from map");
            EventBus.getDefault().post(new MessageChartRefreshed(true, chartModel));
        }
    }

    /**
     * A null or empty JSON string counts as no file. The failure event is posted only when there
     * is no file and the device is offline, so the UI has something to stop waiting on. When it is
     * online, the network reply is left to supply the data.
     */
    private static void loadChartFromFile(Context context, String base, String target, String type, String duration) {
        String string = JsonFileHelper.getChartJson(context, base, target, type, duration);
        if (string != null && !string.equals("")) {
            Gson gson = new Gson();
            ChartModel chartModel = gson.fromJson(string, new TypeToken<ChartModel>() {
            }.getType());
            LogHelper.stamp("getChart: from file");
            EventBus.getDefault().post(new MessageChartRefreshed(true, chartModel));
            return;
        }
        LogHelper.stamp("getChart: no file");
        if (!NetworkHelper.isConnected(context)) {
            EventBus.getDefault().post(new MessageChartRefreshed(false));
        }
    }

    /**
     * The request is skipped when offline. If a stored file was found, its event is then the only
     * one the caller receives.
     */
    private static void requestChartFromNet(Context context, String base, String target, String type, String duration) {
        if (NetworkHelper.isConnected(context)) {
            LogHelper.stamp("getChart: from net");
            NetController.getInstance(context).requestChartData(base, target, type, duration);
        }
    }

    /**
     * Each rate is read from the rates preference by symbol and is 0 when none has been saved. The
     * list is ordered by MoneyListModel's own comparison, which Collections.sort requires it to
     * define. If the currencies list is not loaded, nothing is posted.
     */
    public static void getMoneyListModel(Context context) {
        List<CurrenciesData> currenciesDatas = AppApplication.getCurrenciesDatas();
        if (currenciesDatas == null) return;

        List<MoneyListModel> datas = new ArrayList<MoneyListModel>();
        SharedPreferences ratesPreference = SharedPreferencesHelper.getRatesPreference(context);
        for (CurrenciesData currenciesData : currenciesDatas) {
            String iso = currenciesData.getSymbol();
            String name = getLocalizedName(context, currenciesData);
            float rate = ratesPreference.getFloat(iso, 0);
            List<String> country_codes = currenciesData.getCountry_codes();
            datas.add(new MoneyListModel(iso, name, rate, currenciesData.isIs_pro(), currenciesData.isIs_metal(), country_codes));
        }
        Collections.sort(datas);
        EventBus.getDefault().post(new MessageMoneyList(datas));
    }

    /**
     * FormateHelper's language index picks the name: 0 gives zh_hans, 1 gives zh_hant, 2 gives en,
     * 3 gives ja, and any other value falls back to en. A null entry gives a null name.
     */
    private static String getLocalizedName(Context context, CurrenciesData currenciesData) {
        if (currenciesData == null) return null;
        String name;
        int language = FormateHelper.getLanguage(context);
        switch (language) {
            case 0:
                name = currenciesData.getLocalized_names().getZh_hans();
                break;
            case 1:
                name = currenciesData.getLocalized_names().getZh_hant();
                break;
            case 2:
                name = currenciesData.getLocalized_names().getEn();
                break;
            case 3:
                name = currenciesData.getLocalized_names().getJa();
                break;
            default:
                name = currenciesData.getLocalized_names().getEn();
                break;
        }
        return name;
    }

    /**
     * A custom rate is stored relative to its base currency, so it is multiplied by the base's
     * stored rate to match the scale of the built-in rates. For example, a custom rate of 2.0 on a
     * base whose saved rate is 7.0 gives 14.0. If the base is null or not in the currencies list,
     * the custom rate is used as it stands. A base with no saved rate gives 0.
     */
    public static MoneyListModel getMoneyListModelByCustom(Context context, CustomMoneyData customMoneyData) {
        if (customMoneyData == null) {
            return null;
        }
        float c_rate = customMoneyData.getRate();
        String base = customMoneyData.getBase();
        MoneyListModel bmoneyListModel = getMoneyListModelBySymbol(context, base);
        float rate;
        if (bmoneyListModel != null) {
            rate = c_rate * bmoneyListModel.getRate();
        } else {
            rate = c_rate;
        }
        return new MoneyListModel(customMoneyData.getId(), customMoneyData.getSymbol(), customMoneyData.getName(), rate);
    }

    /**
     * Ids of rates widgets come first, followed by convert widgets, in the order AppWidgetManager
     * reports them.
     */
    public static List<Integer> getAllWidgetIds(Context context) {
        ComponentName widgetRatesName = new ComponentName(context, WidgetRates.class);
        ComponentName widgetConvertName = new ComponentName(context, WidgetConvert.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ratesIds = appWidgetManager.getAppWidgetIds(widgetRatesName);
        int[] convertIds = appWidgetManager.getAppWidgetIds(widgetConvertName);
        List<Integer> idsList = new ArrayList<>();
        for (int i = 0; i < ratesIds.length; i++) {
            int ratesId = ratesIds[i];
            idsList.add(ratesId);
        }
        for (int i = 0; i < convertIds.length; i++) {
            int convertId = convertIds[i];
            idsList.add(convertId);
        }

        return idsList;
    }

    /**
     * This runs on the pool thread and redraws every placed widget of both kinds through each
     * class's static updateAppWidget. saveCurrenciesData calls it so that widgets pick up the
     * rates just written.
     */
    public static void refreshAllWidgets(final Context context) {
        CSThreadpoolExecutorHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ComponentName widgetRatesName = new ComponentName(context, WidgetRates.class);
                ComponentName widgetConvertName = new ComponentName(context, WidgetConvert.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] ratesIds = appWidgetManager.getAppWidgetIds(widgetRatesName);
                int[] convertIds = appWidgetManager.getAppWidgetIds(widgetConvertName);
                for (int i = 0; i < ratesIds.length; i++) {
                    int ratesId = ratesIds[i];
                    WidgetRates.updateAppWidget(context, appWidgetManager, ratesId);
                }
                for (int i = 0; i < convertIds.length; i++) {
                    int convertId = convertIds[i];
                    WidgetConvert.updateAppWidget(context, appWidgetManager, convertId);
                }
            }
        });
    }

    public static void requestHonoredInfos(Context context) {
        NetController.getInstance(context).requestHonoredInfos();
    }

    /**
     * A stored copy is posted first, and the network is asked only when its expiry, held in
     * seconds, has passed. For example, expiredAt 100 triggers a request once the clock passes
     * 100000 ms. With no stored copy, a request is made but no failure event is posted, unlike
     * getSimpleChart. Connectivity is not checked here.
     */
    public static void getRatesInfo(final Context context, final String base, final String target) {
        CSThreadpoolExecutorHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String string = JsonFileHelper.getRatesInfoJson(context, base, target);
                if (string != null && !string.equals("")) {
                    Gson gson = new Gson();
                    RatesInfoModel ratesInfoModel = gson.fromJson(string, new TypeToken<RatesInfoModel>() {
                    }.getType());
                    Calendar calendar = Calendar.getInstance();
                    LogHelper.stamp("getRatesInfo: file");
                    EventBus.getDefault().post(new MessageRatesInfoRefreshed(true, ratesInfoModel));
                    // The long literal keeps the seconds-to-milliseconds product in long
                    // arithmetic.
                    if (ratesInfoModel.getExpiredAt() * 1000L < calendar.getTimeInMillis()) {
                        LogHelper.stamp("getRatesInfo: net, expired");
                        NetController.getInstance(context).requestRatesInfoData(base, target);
                    }
                } else {
                    LogHelper.stamp("getRatesInfo: net, nocache");
                    NetController.getInstance(context).requestRatesInfoData(base, target);
                }
            }
        });
    }

    /**
     * This follows the same file-then-network pattern as getRatesInfo, but expiry is decided by
     * the model's isExpired. When nothing is stored, a failure event is posted before the request,
     * so the UI can show an empty state until the network reply arrives.
     */
    public static void getSimpleChart(final Context context, final String base, final String symbol) {
        CSThreadpoolExecutorHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String string = JsonFileHelper.getSimpleChartJson(context, base, symbol);
                if (string != null && !string.equals("")) {
                    Gson gson = new Gson();
                    SimpleChartModel simpleChartModel = gson.fromJson(string, new TypeToken<SimpleChartModel>() {
                    }.getType());
                    LogHelper.stamp("getSimpleChart: file");
                    EventBus.getDefault().post(new MessageSimpleChartRefreshed(true, simpleChartModel));
                    if (simpleChartModel.isExpired()) {
                        LogHelper.stamp("getSimpleChart: net, expired");
                        NetController.getInstance(context).requestSimpleChartData(base, symbol);
                    }
                } else {
                    EventBus.getDefault().post(new MessageSimpleChartRefreshed(false));
                    LogHelper.stamp("getSimpleChart: net, nocache");
                    NetController.getInstance(context).requestSimpleChartData(base, symbol);
                }
            }
        });
    }

    /**
     * The output follows the order of symbols_wb, not the order of the currencies list. Symbols
     * not found are skipped, and a symbol repeated in the input gives repeated entries. The method
     * returns null, not an empty list, for a null or empty input or an unloaded currencies list.
     * Each lookup scans the whole currencies list.
     */
    public static List<MoneyListModel> getMoneyListModelBySymbol(Context context, List<String> symbols_wb) {
        List<CurrenciesData> currenciesDatas = AppApplication.getCurrenciesDatas();
        if(currenciesDatas == null || symbols_wb == null || symbols_wb.size() == 0 ) return null;

        List<MoneyListModel> datas = new ArrayList<MoneyListModel>();
        SharedPreferences ratesPreference = SharedPreferencesHelper.getRatesPreference(context);
        for (int i = 0; i < symbols_wb.size(); i++) {
            for (CurrenciesData currenciesData: currenciesDatas
                    ) {
                String iso = currenciesData.getSymbol();
                if (iso != null && iso.equals(symbols_wb.get(i))) {
                    String name = getLocalizedName(context, currenciesData);
                    float rate = ratesPreference.getFloat(iso, 0);
                    List<String> country_codes = currenciesData.getCountry_codes();
                    datas.add(new MoneyListModel(iso, name, rate, currenciesData.isIs_pro(), currenciesData.isIs_metal(), country_codes));
                }
            }
        }
        return datas;
    }

    /**
     * Returns null when the symbol is null, not found, or the currencies list is not loaded.
     */
    public static MoneyListModel getMoneyListModelBySymbol(Context context, String symbol) {
        if (symbol == null) return null;
        List<String> symbols_wb = new ArrayList<>();
        symbols_wb.add(symbol);
        List<MoneyListModel> moneyListModels = getMoneyListModelBySymbol(context, symbols_wb);
        if (moneyListModels != null && moneyListModels.size() > 0) {
            return moneyListModels.get(0);
        }
        return null;
    }

    /**
     * The input order is kept. Custom entries are resolved by id from the custom preference, and
     * their rates are scaled through getMoneyListModelByCustom. Custom ids with no stored data are
     * dropped. Built-in entries are matched by symbol and take their saved rate, which is 0 when
     * absent.
     */
    public static List<MoneyListModel> getMoneyListModelByMoneys(Context context, List<MoneyModel> moneyModels) {
        if (moneyModels == null) return null;
        List<CurrenciesData> currenciesDatas = AppApplication.getCurrenciesDatas();
        if (currenciesDatas == null) return null;

        List<MoneyListModel> datas = new ArrayList<MoneyListModel>();
        SharedPreferences ratesPreference = SharedPreferencesHelper.getRatesPreference(context);
        for (int i = 0; i < moneyModels.size(); i++) {
            MoneyModel moneyModel = moneyModels.get(i);
            if (moneyModel.isCustom()) {
                CustomMoneyData customMoneyData = Presenter.getCustomMoneyDataById(context, moneyModel.getId());
                if (customMoneyData != null) {
                    datas.add(Presenter.getMoneyListModelByCustom(context, customMoneyData));
                }
            } else {
                for (CurrenciesData currenciesData: currenciesDatas
                        ) {
                    String iso = currenciesData.getSymbol();
                    if (iso != null && iso.equals(moneyModels.get(i).getSymbol())) {
                        String name = getLocalizedName(context, currenciesData);
                        float rate = ratesPreference.getFloat(iso, 0);
                        List<String> country_codes = currenciesData.getCountry_codes();
                        datas.add(new MoneyListModel(iso, name, rate, currenciesData.isIs_pro(), currenciesData.isIs_metal(), country_codes));
                    }
                }
            }

        }
        return datas;
    }

    /**
     * This uses each stored custom rate unscaled, unlike getMoneyListModelByCustom, and marks the
     * model as custom with its id. The order is whatever the getAll map yields.
     */
    public static List<MoneyListModel> getCustomMoneyListModel(Context context) {
        List<CustomMoneyData> customMoneyDatas = getCustomMoneyDatas(context);
        List<MoneyListModel> moneyListModels = new ArrayList<MoneyListModel>();
        for (CustomMoneyData data : customMoneyDatas
                ) {
            MoneyListModel moneyListModel = new MoneyListModel(data.getSymbol(), data.getName(),data.getRate(),false,false);
            moneyListModel.setCustom(true);
            moneyListModel.setId(data.getId());
            moneyListModels.add(moneyListModel);
        }
        return moneyListModels;
    }

    /**
     * Each stored value must be a JSON String of CustomMoneyData, because it is cast and parsed.
     * Entries are parsed one by one until the first id match, and null is returned when none
     * matches.
     */
    public static CustomMoneyData getCustomMoneyDataById(Context context, int id) {
        SharedPreferences customMoneyPreference = SharedPreferencesHelper.getCustomMoneyPreference(context);
        Map<String, ?> all = customMoneyPreference.getAll();
        Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> next = iterator.next();
            String value = (String) next.getValue();
            Gson gson = new Gson();
            CustomMoneyData customMoneyData = gson.fromJson(value, new TypeToken<CustomMoneyData>() {
            }.getType());
            if (customMoneyData.getId() == id) {
                return customMoneyData;
            }
        }
        return null;
    }

    /**
     * Every entry in the custom preference is parsed. An empty preference gives an empty list,
     * never null.
     */
    public static List<CustomMoneyData> getCustomMoneyDatas(Context context) {
        List<CustomMoneyData> customMoneyDatas = new ArrayList<>();
        SharedPreferences customMoneyPreference = SharedPreferencesHelper.getCustomMoneyPreference(context);
        Map<String, ?> all = customMoneyPreference.getAll();
        Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> next = iterator.next();
            String value = (String) next.getValue();
            Gson gson = new Gson();
            CustomMoneyData customMoneyData = gson.fromJson(value, new TypeToken<CustomMoneyData>() {
            }.getType());
            customMoneyDatas.add(customMoneyData);
        }
        return customMoneyDatas;
    }

    /**
     * Each model carries both id and symbol, so later lookups treat it as custom by id.
     */
    public static List<MoneyModel> getCustomMoneyModel(Context context) {
        List<CustomMoneyData> customMoneyDatas = getCustomMoneyDatas(context);
        List<MoneyModel> moneyModels = new ArrayList<MoneyModel>();
        for (CustomMoneyData data : customMoneyDatas
                ) {
            moneyModels.add(new MoneyModel(data.getId(), data.getSymbol()));
        }
        return moneyModels;
    }

    /**
     * Takes the first num currencies in list order as symbol-only models. num must not exceed the
     * list size, and a num of 0 or less gives an empty list.
     */
    public static List<MoneyModel> getMoneyListModel(Context context, int num) {
        List<CurrenciesData> currenciesDatas = AppApplication.getCurrenciesDatas();
        if (currenciesDatas == null) return null;

        List<MoneyModel> datas = new ArrayList<MoneyModel>();
        for (int i = 0; i < num; i++) {
            datas.add(new MoneyModel(currenciesDatas.get(i).getSymbol()));
        }
        return datas;
    }

    /**
     * color is passed straight to setColor, so it must hold an ARGB color value. symbol must
     * be non-empty, because its first character is drawn.
     */
    public static Bitmap getCustomIcon(final Context appContext, String symbol, int color) {
        Resources resources = appContext.getResources();
        // mutate gives this drawable its own state, so setColor does not recolor other users of
        // the same drawable resource.
        GradientDrawable drawable = (GradientDrawable) resources.getDrawable(2131230826).mutate();
        drawable.setColor(color);
        // The icon is a square 20dp on each side. The text below is centered on 10dp, half that
        // size, in both directions.
        int iconSize = 20;
        int c_size_mdpi = ViewHelper.dp2px(iconSize);
        drawable.setBounds(0, 0, c_size_mdpi, c_size_mdpi);
        Bitmap bitmap = Bitmap.createBitmap(c_size_mdpi, c_size_mdpi, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(ViewHelper.sp2px(14));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(appContext.getResources().getColor(2131099960));
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // 文字在图标中垂直居中
        int baseline = ViewHelper.dp2px(10) - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;
        // Only the first character is drawn, uppercased. With CENTER alignment, x marks its
        // horizontal middle.
        canvas.drawText(symbol.substring(0, 1).toUpperCase(), ViewHelper.dp2px(10), baseline, paint);
        canvas.save();
        return bitmap;
    }

    /**
     * The chart is posted as a successful refresh without touching any cache. saveChartDataMap is
     * the method that stores it.
     */
    public static void postChart(Context context, ChartModel chartModel) {
        EventBus.getDefault().post(new MessageChartRefreshed(true, chartModel));
    }

    public static void postRatesInfo(Context context, RatesInfoModel ratesInfoModel) {
        EventBus.getDefault().post(new MessageRatesInfoRefreshed(true, ratesInfoModel));
    }

    public static void postSimpleChart(Context context, SimpleChartModel simpleChartModel) {
        EventBus.getDefault().post(new MessageSimpleChartRefreshed(true, simpleChartModel));
    }

    /**
     * postSticky keeps the last MessageStyleChange in EventBus, so subscribers that register
     * afterwards still receive it.
     */
    public static void postStyleChangeMessage() {
        EventBus.getDefault().postSticky(new MessageStyleChange());
    }

    /**
     * This maps back the other way from getMoneyListModelByMoneys and keeps the list order. It
     * returns null for a null input.
     */
    public static List<MoneyModel> getMoneyModelByMoneyList(Context context, List<MoneyListModel> moneyListModels) {
        if (moneyListModels == null) return null;
        List<MoneyModel> moneyModels = new ArrayList<>();
        for (MoneyListModel moneyListModel : moneyListModels
                ) {
            // Custom entries keep their id. Others are reduced to a symbol only.
            if (moneyListModel.isCustom()) {
                moneyModels.add(new MoneyModel(moneyListModel.getId(),moneyListModel.getSymbol()));
            } else {
                moneyModels.add(new MoneyModel(moneyListModel.getSymbol()));
            }
        }
        return moneyModels;
    }

    /**
     * Matching ignores case. First, the code of every country whose names contain the query is
     * collected. Then a model matches if its symbol contains the uppercased query, if its name
     * contains it, or if any of its country codes was collected. For example, "jap" matches a
     * country name "Japan", and so any currency listing that country's code. An empty query
     * matches every model. The input order is kept, and each model is added at most once.
     */
    public static List<MoneyListModel> searchMoneyList(List<MoneyListModel> unselectMoneyListModels, String s) {

        if (unselectMoneyListModels == null || s == null) return null;

        CountriesData countriesData = AppApplication.getCountriesData();
        List<String> new_country_codes = new ArrayList<>();

        if (countriesData != null) {
            Map<String, List<String>> countries = countriesData.getCountries();
            Iterator<Map.Entry<String, List<String>>> iterator = countries.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> next = iterator.next();
                List<String> countries_names = next.getValue();
                for (String country_name : countries_names
                        ) {
                    // The break stops after the first matching name, so each country code is
                    // collected once.
                    if (country_name.toLowerCase().contains(s.toLowerCase())) {
                        new_country_codes.add(next.getKey());
                        break;
                    }
                }
            }
        }

        List<MoneyListModel> search_datas = new ArrayList<>();

        for (MoneyListModel moneyListModel : unselectMoneyListModels
                ) {
            // The symbol is compared as it stands against the uppercased query, so only uppercase
            // symbols can match this way.
            if (moneyListModel.getSymbol().contains(s.toUpperCase())
                    || moneyListModel.getName().toUpperCase().contains(s.toUpperCase())
                    ) {
                search_datas.add(moneyListModel);
            } else if (moneyListModel.getCountry_codes() != null) {

                for (String country_code : new_country_codes
                        ) {
                    if (moneyListModel.getCountry_codes().contains(country_code)) {
                        search_datas.add(moneyListModel);
                        break;
                    }
                }
            }
        }
        return search_datas;
    }


    /**
     * The early return keeps an already loaded list from being parsed again. The list comes from
     * the bundled currencies.json asset.
     */
    public static void loadCurrenciesData(Context context) {
        if (AppApplication.getCurrenciesDatas() != null) return;
        String json = loadString(context,"currencies.json");
        Type type = new TypeToken<ArrayList<CurrenciesData>>() {
        }.getType();
        AppApplication.setCurrenciesDatas(new Gson().fromJson(json, type));

    }

    /**
     * This has no guard, so each call parses the asset again and replaces the stored countries
     * data.
     */
    public static void loadCountriesData(Context context) {
        String json = loadString(context, "countries.json");
        AppApplication.setCountriesData(new Gson().fromJson(json, CountriesData.class));

    }

    /**
     * The whole asset is read into a buffer sized by available() and decoded with the platform
     * default charset, which is UTF-8 on Android. Any IOException gives an empty string instead of
     * an exception.
     */
    public static String loadString(Context context, String path) {
        String result = "";
        try {
            AssetManager am = context.getAssets();
            InputStream is = null;
            is = am.open(path);
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            result = new String(buffer);
        } catch (IOException e) {
        }
        return result;
    }

    /*主界面截图*/
    public static Bitmap getMainShareImage(Context context,Bitmap bitmap, String date) {

        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return null;

        int marginLength16dp = ViewHelper.dp2px(16);
        int width16dp = ViewHelper.dp2px(16);

        Bitmap bottom_logo = BitmapFactory.decodeResource(context.getResources(), 2131230974);
        Bitmap top_logo = BitmapFactory.decodeResource(context.getResources(), 2131230977);
        Bitmap bottom_img = BitmapFactory.decodeResource(context.getResources(), 2131230975);

        int bitmapWidth = bitmap.getWidth();
        int top_logo_height = top_logo.getHeight();
        int bottom_logo_height = bottom_logo.getHeight();
        int total_height = bottom_logo_height + top_logo_height + 3 * marginLength16dp + 4 * marginLength16dp + bitmap.getHeight();

        Bitmap shareBitmap = Bitmap.createBitmap(bitmap.getWidth(), total_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shareBitmap);
        canvas.drawColor(Color.parseColor("#F5F5F5"));

        int top = marginLength16dp * 2;
        // This centers the top logo across the screenshot's width.
        int left = (bitmapWidth - top_logo.getWidth()) / 2;
        //logo
        canvas.drawBitmap(top_logo, left, top, null);

        //绘制直线 text
        int offset_height = top + top_logo.getHeight() + marginLength16dp * 2;
        if (date != null) {
            Paint p_date = new Paint();
            p_date.setTextAlign(Paint.Align.CENTER);
            p_date.setTextSize(ViewHelper.sp2px(12));
            p_date.setAntiAlias(true);// 设置画笔的锯齿效果
            p_date.setColor(context.getResources().getColor(2131099958));
            float date_width = p_date.measureText(date);

            int offset_width = width16dp;
            canvas.drawText(date, 0, date.length(), bitmapWidth / 2, offset_height, p_date);


            Paint pEnd = new Paint();
            pEnd.setColor(context.getResources().getColor(2131099958));
            // Each line stops 16dp short of the text and sits 6dp above the baseline. For example,
            // with width 1080, text width 200 and a 32px offset, the left line runs from 32 to
            // 408, the text spans 440 to 640, and the right line runs from 672 to 1048.
            canvas.drawLine(offset_width, offset_height - ViewHelper.dp2px(6), (bitmapWidth - date_width - 2 * offset_width) / 2, offset_height - ViewHelper.dp2px(6), pEnd);
            canvas.drawLine((bitmapWidth - date_width) / 2 + offset_width + date_width, offset_height - ViewHelper.dp2px(6), bitmapWidth - offset_width, offset_height - ViewHelper.dp2px(6), pEnd);

        }


        // The screenshot starts 16dp below the date baseline, and its left edge is at 0 because it
        // sets the output width.
        top = offset_height + marginLength16dp;
        canvas.drawBitmap(bitmap, 0, top, null);

        top = top + bitmap.getHeight() + marginLength16dp;
        canvas.drawBitmap(bottom_logo, width16dp, top, null);
        // The right-hand image is dropped a fifth of the bottom logo's height, so it lines up
        // lower than the logo's top.
        top = top + bottom_logo.getHeight() / 5;
        canvas.drawBitmap(bottom_img, bitmapWidth - bottom_img.getWidth() - width16dp, top, null);


        canvas.save();
        canvas.restore();
        bitmap.recycle();
        bottom_logo.recycle();
        return shareBitmap;
    }



    /*详细的汇率界面*/
    public static Bitmap getDetailShareImage(Context context,Bitmap matrixRotateBitmap, Bitmap chartBitmap, String qrate, String fromCurrency_base) {

        if (chartBitmap == null || matrixRotateBitmap == null) return null;

        int marginLength16dp = ViewHelper.dp2px(16);
        int width16dp = ViewHelper.dp2px(16);

        Bitmap bottom_logo = BitmapFactory.decodeResource(context.getResources(), 2131230974);
        Bitmap top_logo = BitmapFactory.decodeResource(context.getResources(), 2131230977);
        Bitmap bottom_img = BitmapFactory.decodeResource(context.getResources(), 2131230975);

        int bitmapWidth = chartBitmap.getWidth();
        int top_logo_height = top_logo.getHeight();
        int bottom_logo_height = bottom_logo.getHeight();
        int total_height = bottom_logo_height + matrixRotateBitmap.getHeight() + chartBitmap.getHeight() + top_logo_height + 5 * marginLength16dp
                + 3 * marginLength16dp;

        Bitmap shareBitmap = Bitmap.createBitmap(chartBitmap.getWidth(), total_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shareBitmap);
        canvas.drawColor(Color.parseColor("#F5F5F5"));

        int top = marginLength16dp * 2;
        int left = (bitmapWidth - top_logo.getWidth()) / 2;
        //logo
        canvas.drawBitmap(top_logo, left, top, null);

        //绘制直线 text
        int offset_height = top + top_logo.getHeight() + marginLength16dp * 2;
        if (qrate != null) {
            Paint p = new Paint();
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(ViewHelper.sp2px(12));
            p.setAntiAlias(true);// 设置画笔的锯齿效果
            p.setColor(context.getResources().getColor(2131099958));
            float qrate_width = p.measureText(qrate);

            int offset_width = width16dp;
            canvas.drawText(qrate, 0, qrate.length(), bitmapWidth / 2, offset_height, p);

            Paint pEnd = new Paint();
            pEnd.setColor(context.getResources().getColor(2131099958));
            canvas.drawLine(offset_width, offset_height - ViewHelper.dp2px(6), (bitmapWidth - qrate_width - 2 * offset_width) / 2, offset_height - ViewHelper.dp2px(6), pEnd);
            canvas.drawLine((bitmapWidth - qrate_width) / 2 + offset_width + qrate_width, offset_height - ViewHelper.dp2px(6), bitmapWidth - offset_width, offset_height - ViewHelper.dp2px(6), pEnd);

        }


        // The rotated bitmap sits 16dp below the header baseline, and the chart follows 16dp below
        // it.
        top = offset_height + marginLength16dp;
        canvas.drawBitmap(matrixRotateBitmap, 0, top, null);
        top = top + matrixRotateBitmap.getHeight() + marginLength16dp;
        canvas.drawBitmap(chartBitmap, 0, top, null);

        if (fromCurrency_base != null) {
            Paint p = new Paint();
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(ViewHelper.sp2px(16));
            p.setAntiAlias(true);// 设置画笔的锯齿效果
            p.setColor(context.getResources().getColor(2131099958));

            // The text is drawn after the chart at 32dp below the chart's top, so it is painted
            // over the chart rather than beside it.
            int base_height = top + marginLength16dp * 2;
            canvas.drawText(fromCurrency_base, 0, fromCurrency_base.length(), bitmapWidth / 2, base_height, p);
        }

        // The bottom logo goes 16dp below the chart, and the right-hand image is offset by a fifth
        // of the logo's height, as in the main share image.
        top = top + chartBitmap.getHeight() + marginLength16dp;
        canvas.drawBitmap(bottom_logo, width16dp, top, null);
        top = top + bottom_logo.getHeight() / 5;
        canvas.drawBitmap(bottom_img, bitmapWidth - bottom_img.getWidth() - width16dp, top, null);

        canvas.save();
        canvas.restore();
        chartBitmap.recycle();
        matrixRotateBitmap.recycle();
        bottom_logo.recycle();
        return shareBitmap;

    }

    /**
     * The image at url is loaded asynchronously and unscaled through Universal Image Loader.
     * Sharing happens only in onLoadingComplete, through CSShareHelper with the app's file
     * provider authority. If loading fails or is cancelled, nothing is shared and the caller is
     * not told.
     */
    public static void shareApp(Activity activity, String title, String content, String url) {
        ImageLoader.getInstance().loadImage(url, new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE)
                .build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                CSShareHelper.shareTextImage(activity, "Share", content, title, loadedImage, "com.calvotro.imoney.fileProvider");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * The key must match the one getChart builds, or stored charts are never found. chartModel
     * must be non-null, because its expiry is read. The two puts are separate, so a reader can
     * briefly see one without the other.
     */
    public static void saveChartDataMap(String base, String target, String type, String duration, ChartModel chartModel) {
        String mapKey = base + "_" + target + "_" + type + "_" + duration;
        chartExpiryCache.put(mapKey, chartModel.getExpiredAt());
        chartCache.put(mapKey, chartModel);
    }


    /**
     * Each rate is written as a float under its symbol, and symbols missing from the new data keep
     * their old values. apply updates the in-memory preference at once and writes to disk later,
     * so the widget refresh started below reads the new rates. The base symbol and the update time
     * are stored with the rates, and then MessageRatesRefreshed is posted.
     */
    public static void saveCurrenciesData(Context context, RatesData ratesData) {
        if (ratesData == null) return;
        SharedPreferences ratesPreference = SharedPreferencesHelper.getRatesPreference(context);
        SharedPreferences.Editor edit = ratesPreference.edit();
        Map<String, Float> rates = ratesData.getRates();
        Iterator<String> iterator = rates.keySet().iterator();
        while (iterator.hasNext()) {
            String symbol = iterator.next();
            edit.putFloat(symbol, rates.get(symbol));
        }
        edit.apply();

        SharedPreferencesHelper.setBaseSymbol(context, ratesData.getBase());

        Calendar instance = Calendar.getInstance();
        SharedPreferencesHelper.setLastUpdateTime(context, instance.getTimeInMillis());
        EventBus.getDefault().post(new MessageRatesRefreshed(true));
        refreshAllWidgets(context);
    }

    /**
     * This dispatches on isCustom. It returns null when the custom id or symbol is unknown or the
     * currencies list is not loaded. moneyModel itself must be non-null.
     */
    public static MoneyListModel getMoneyListModelByMoney(Context context, MoneyModel moneyModel) {
        MoneyListModel moneyListModelBySymbol = null;
        if (moneyModel.isCustom()) {
            CustomMoneyData customMoneyDataById = getCustomMoneyDataById(context, moneyModel.getId());
            moneyListModelBySymbol = getMoneyListModelByCustom(context, customMoneyDataById);
        } else {
            moneyListModelBySymbol = getMoneyListModelBySymbol(context, moneyModel.getSymbol());
        }
        return moneyListModelBySymbol;
    }

}
