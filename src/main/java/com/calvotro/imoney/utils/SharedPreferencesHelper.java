/*
 * Wraps Context.getSharedPreferences so that callers read and write settings through typed static
 * getters and setters instead of raw keys. Every setter writes through edit().apply(), which
 * changes the in-memory values at once and writes the file in the background. Getters return a
 * fixed default when a key is missing: 0, true, null or USD depending on the setting, and an empty
 * list for money lists. The rates and custom-money files are only handed out whole as
 * SharedPreferences, so callers manage their keys.
 */
package com.calvotro.imoney.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvotro.imoney.models.MoneyModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * All stored settings of the app. Rates and custom moneys live in their own preference files,
 * everything else in one settings file. Money lists are kept as Gson JSON.
 */
public class SharedPreferencesHelper {

    /**
     * Renaming a file or key constant leaves earlier values unread, and the getters then return
     * their defaults.
     */
    private static final String PREFERENCE_SETTINGS = "imoney_settings";
    // one float per currency symbol
    private static final String PREFERENCE_RATES = "imoney_rates";
    // key = custom money id, value = CustomMoneyData JSON
    private static final String PREFERENCE_CUSTOM_MONEY = "imoney_custom_money";

    /**
     * Both list keys hold a Gson JSON array of MoneyModel in the settings file.
     */
    private static final String KEY_COLLECT_MONEY_LIST = "collect_money_list";
    private static final String KEY_MAIN_MONEY_LIST = "main_money_list";
    /**
     * SharedPreferences throws ClassCastException when a key is read with a different type than it
     * was written with, so each key must keep the type its getter and setter use: int for the
     * index, float for the count.
     */
    private static final String KEY_SELECTED_MONEY_INDEX = "selected_money_index";
    private static final String KEY_SELECTED_MONEY_COUNT = "selected_money_count";
    private static final String KEY_RATES_BASE_MONEY = "rates_base_money";
    private static final String KEY_BASE_SYMBOL = "base_symbol";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    private static final String KEY_STYLE_TYPE = "style_type";
    private static final String KEY_SOUND_TYPE = "sound_type";
    private static final String KEY_HAPTIC_FEEDBACK_TYPE = "haptic_feedback_type";
    private static final String KEY_CUSTOM_BACKGROUND_FILE = "custom_background_file";
    private static final String KEY_FIRST_SHARE = "first_share";

    private static final String DEFAULT_BASE_SYMBOL = "USD";

    /**
     * Private, because the typed methods here are the only way into the settings file, while the
     * other two files are returned whole.
     */
    private static SharedPreferences getSettingsPreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getRatesPreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_RATES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getCustomMoneyPreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_CUSTOM_MONEY, Context.MODE_PRIVATE);
    }

    /**
     * Never null: nothing stored gives an empty list.
     */
    private static List<MoneyModel> getMoneyList(Context context, String key) {
        // A missing key gives null and skips parsing.
        String json = getSettingsPreference(context).getString(key, null);
        List<MoneyModel> list = null;
        if (json != null) {
            // The anonymous TypeToken subclass keeps the element type, so Gson builds MoneyModel
            // objects instead of generic maps. Gson yields null for the stored text "null", which
            // is what setMoneyList writes for a null list.
            list = new Gson().fromJson(json, new TypeToken<List<MoneyModel>>() {
            }.getType());
        }
        if (list == null) {
            // The fallback is a fresh list; changing it stores nothing until a setter is called.
            list = new ArrayList<>();
        }
        return list;
    }

    private static void setMoneyList(Context context, String key, List<MoneyModel> list) {
        // The whole list is serialized and replaces the previous value; nothing is merged.
        getSettingsPreference(context).edit().putString(key, new Gson().toJson(list)).apply();
    }

    //常用币种
    public static List<MoneyModel> getCollectMoneyList(Context context) {
        return getMoneyList(context, KEY_COLLECT_MONEY_LIST);
    }

    public static void setCollectMoneyList(Context context, List<MoneyModel> list) {
        setMoneyList(context, KEY_COLLECT_MONEY_LIST, list);
    }

    //主界面的五个币种
    public static List<MoneyModel> getMainMoneyList(Context context) {
        return getMoneyList(context, KEY_MAIN_MONEY_LIST);
    }

    public static void setMainMoneyList(Context context, List<MoneyModel> list) {
        setMoneyList(context, KEY_MAIN_MONEY_LIST, list);
    }

    public static int getSelectedMoneyIndex(Context context) {
        return getSettingsPreference(context).getInt(KEY_SELECTED_MONEY_INDEX, 0);
    }

    public static void setSelectedMoneyIndex(Context context, int index) {
        getSettingsPreference(context).edit().putInt(KEY_SELECTED_MONEY_INDEX, index).apply();
    }

    public static float getSelectedMoneyCount(Context context) {
        return getSettingsPreference(context).getFloat(KEY_SELECTED_MONEY_COUNT, 0);
    }

    public static void setSelectedMoneyCount(Context context, float count) {
        getSettingsPreference(context).edit().putFloat(KEY_SELECTED_MONEY_COUNT, count).apply();
    }

    /**
     * Never null: USD until a base has been chosen.
     */
    public static MoneyModel getRatesBaseMoney(Context context) {
        String json = getSettingsPreference(context).getString(KEY_RATES_BASE_MONEY, null);
        MoneyModel model = null;
        if (json != null) {
            // The base money is stored as a single MoneyModel in JSON, not as a list.
            model = new Gson().fromJson(json, MoneyModel.class);
        }
        // A stored model without a symbol also falls back to USD.
        if (model == null || model.getSymbol() == null) {
            model = new MoneyModel(DEFAULT_BASE_SYMBOL);
        }
        return model;
    }

    public static void setRatesBaseMoney(Context context, MoneyModel model) {
        getSettingsPreference(context).edit().putString(KEY_RATES_BASE_MONEY, new Gson().toJson(model)).apply();
    }

    //服务器汇率的基准币种
    public static void setBaseSymbol(Context context, String symbol) {
        // Written as a plain string; this helper has no getter for it.
        getSettingsPreference(context).edit().putString(KEY_BASE_SYMBOL, symbol).apply();
    }

    public static long getLastUpdateTime(Context context) {
        // 0 when no time has been stored.
        return getSettingsPreference(context).getLong(KEY_LAST_UPDATE_TIME, 0);
    }

    public static void setLastUpdateTime(Context context, long time) {
        getSettingsPreference(context).edit().putLong(KEY_LAST_UPDATE_TIME, time).apply();
    }

    // 0 = gray, 1 = white, 2 = pink
    public static int getStyleType(Context context) {
        return getSettingsPreference(context).getInt(KEY_STYLE_TYPE, 0);
    }

    public static void setStyleType(Context context, int type) {
        getSettingsPreference(context).edit().putInt(KEY_STYLE_TYPE, type).apply();
    }

    // 0 = no sound, 1..6 = effect1..6
    public static int getSoundType(Context context) {
        return getSettingsPreference(context).getInt(KEY_SOUND_TYPE, 0);
    }

    public static void setSoundType(Context context, int type) {
        getSettingsPreference(context).edit().putInt(KEY_SOUND_TYPE, type).apply();
    }

    // 0 = off, 1 = keyboard tap
    public static int getHapticFeedbackType(Context context) {
        return getSettingsPreference(context).getInt(KEY_HAPTIC_FEEDBACK_TYPE, 0);
    }

    public static void setHapticFeedbackType(Context context, int type) {
        getSettingsPreference(context).edit().putInt(KEY_HAPTIC_FEEDBACK_TYPE, type).apply();
    }

    /**
     * Null when no custom background is chosen; setting null clears it.
     */
    public static String getCustomBackgroundFile(Context context) {
        return getSettingsPreference(context).getString(KEY_CUSTOM_BACKGROUND_FILE, null);
    }

    public static void setCustomBackgroundFile(Context context, String file) {
        // putString with null removes the key
        getSettingsPreference(context).edit().putString(KEY_CUSTOM_BACKGROUND_FILE, file).apply();
    }

    public static boolean isFirstShare(Context context) {
        // True until setFirstShare(false) has been stored.
        return getSettingsPreference(context).getBoolean(KEY_FIRST_SHARE, true);
    }

    public static void setFirstShare(Context context, boolean firstShare) {
        getSettingsPreference(context).edit().putBoolean(KEY_FIRST_SHARE, firstShare).apply();
    }
}
