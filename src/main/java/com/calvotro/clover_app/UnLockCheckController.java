package com.calvotro.clover_app;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.calvotro.clover_app.helpers.AppPackageHelper;
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.clover_app.models.HonoredModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.List;

/**
 * The app's locked features stay locked until the app is unlocked: by a share (setAppUnLocked,
 * stored), or, when the cross-promotion data asks for a download instead (a lock entity with lock
 * 2), by having that app installed.
 */
public class UnLockCheckController {
    private static final String KEY_APP_UNLOCKED = "app_unlocked";
    private static final List<String> STYLE_NAMES = Arrays.asList("black", "white", "pink");

    public static boolean isAppUnLocked(Context context) {
        if (getPreferences(context).getBoolean(KEY_APP_UNLOCKED, false)) {
            return true;
        }
        HonoredModel.ThemesEntity lockEntity = getLockEntity(context, getStoredHonoredModel(context));
        return lockEntity != null && lockEntity.getLock() == 2
                && AppPackageHelper.isAppInstalled(context, lockEntity.getBundle_id());
    }

    public static void setAppUnLocked(Context context) {
        getPreferences(context).edit().putBoolean(KEY_APP_UNLOCKED, true).apply();
    }

    public static void showSuccessHint(Context context) {
        Toast.makeText(context, R.string.cs_unlock_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * The entry of the data's themes that carries a lock (lock other than 0), the first if several
     * do; null without data. Lock 2 asks to install the app bundle_id instead of sharing. A style's
     * own entry (black, white, pink) locks only that style, never the app.
     */
    public static HonoredModel.ThemesEntity getLockEntity(Context context, HonoredModel honoredModel) {
        if (honoredModel == null || honoredModel.getThemes() == null) {
            return null;
        }
        for (HonoredModel.ThemesEntity themesEntity : honoredModel.getThemes()) {
            if (themesEntity != null && themesEntity.getLock() != 0 && !STYLE_NAMES.contains(themesEntity.getName())) {
                return themesEntity;
            }
        }
        return null;
    }

    private static HonoredModel getStoredHonoredModel(Context context) {
        String json = CSAppSharedPreferencesHelper.getHonoredJson(context);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, HonoredModel.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(CSAppSharedPreferencesHelper.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
