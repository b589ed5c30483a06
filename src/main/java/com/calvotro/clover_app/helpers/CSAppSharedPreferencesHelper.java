/*
 * Reads and writes the library's settings in three private SharedPreferences files. The main file,
 * under PREFERENCE_NAME, holds counters, times, flags and URLs; a second holds the shown alert
 * ids; a third holds one JSON history per presentation name. Each method opens its file by name on
 * each call, so callers need nothing beyond a Context. Writes go through apply, which updates the
 * in-memory copy at once and saves to disk in the background, so a read right after a write sees
 * the new value. Model objects are stored as Gson JSON strings and parsed back on read.
 */
package com.calvotro.clover_app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvotro.clover_app.models.presentaion.CSAppStartInfoModel;
import com.calvotro.clover_app.models.presentaion.CSPresentationHistoryModel;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The library's own preferences, in the file "clover_app" (alert ids in "clover_app_alert_ids").
 */
public class CSAppSharedPreferencesHelper {
    /**
     * Public so the badge and unlock controllers open the same file directly; renaming it would
     * leave values already saved under the old file unread.
     */
    public static final String PREFERENCE_NAME = "clover_app";
    private static final String PREFERENCE_ALERT_IDS = "clover_app_alert_ids";
    /**
     * History of each presentation item and group, one JSON value per name.
     */
    private static final String PREFERENCE_PRESENTATION_HISTORY = "clover_app_presentation_history";
    /**
     * Holds the JSON of a CSAppStartInfoModel, read and written by getAppStartInfoModel and
     * saveAppStartInfo.
     */
    private static final String KEY_APP_START_INFO = "app_start_info";

    /**
     * The raw cross-promotion JSON, stored by the net controller when it arrives.
     */
    public static final String KEY_HONORED_JSON = "honored_json";
    private static final String KEY_OPEN_TIME = "open_time";
    private static final String KEY_LAST_ALERT_TIME = "last_alert_time";
    private static final String KEY_IGNORE_VERSION = "ignore_version";
    private static final String KEY_INSTALL_TOKEN = "install_token";
    /**
     * Prefix keys: the permission name is appended, so each permission gets its own entry, e.g.
     * permission_request_time_android.permission.CAMERA.
     */
    private static final String KEY_PERMISSION_REQUEST_TIME = "permission_request_time_";
    private static final String KEY_PERMISSION_FORBIDDEN = "permission_forbidden_";
    private static final String KEY_CUSTOM_BACKUP_DIR = "custom_backup_dir";
    private static final String KEY_CONFIRM_PRIVACY = "confirm_privacy";
    private static final String KEY_CUSTOM_CLOUD_PAGE_URL = "custom_cloud_page_url";
    private static final String KEY_CUSTOM_USER_URL = "custom_user_url";
    private static final String KEY_CUSTOM_SYNC_URL = "custom_sync_url";
    /**
     * Also a prefix: the lock key passed to isUseBiometric is appended. KEY_USE_FINGER, by
     * contrast, is a single flag.
     */
    private static final String KEY_USE_BIOMETRIC = "use_biometric_";
    private static final String KEY_USE_FINGER = "use_finger";

    /**
     * Opens the main file on each call; Android returns the same cached instance for a name within
     * a process.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null until the cross-promotion data has been fetched once.
     */
    public static String getHonoredJson(Context context) {
        return getPreferences(context).getString(KEY_HONORED_JSON, null);
    }

    /**
     * Alert ids already shown, each stored as a key.
     */
    public static SharedPreferences getAlertIdPreference(Context context) {
        // A separate file, so the ids can be listed or cleared without touching the main settings.
        return context.getSharedPreferences(PREFERENCE_ALERT_IDS, Context.MODE_PRIVATE);
    }

    public static int getOpenTime(Context context) {
        // Defaults to 0 before anything is stored; this class only keeps the value it is given and
        // does not count opens itself.
        return getPreferences(context).getInt(KEY_OPEN_TIME, 0);
    }

    public static void setOpenTime(Context context, int times) {
        getPreferences(context).edit().putInt(KEY_OPEN_TIME, times).apply();
    }

    /**
     * Milliseconds; 0 when no alert was shown yet.
     */
    public static long getLastAlertTime(Context context) {
        return getPreferences(context).getLong(KEY_LAST_ALERT_TIME, 0L);
    }

    public static void setLastAlertTime(Context context, long time) {
        getPreferences(context).edit().putLong(KEY_LAST_ALERT_TIME, time).apply();
    }

    /**
     * The update version the user chose to ignore; 0 when none.
     */
    public static int getIgnoreVersion(Context context) {
        // 0 doubles as "none", so an update numbered 0 cannot be told apart from no ignored
        // version.
        return getPreferences(context).getInt(KEY_IGNORE_VERSION, 0);
    }

    public static void setIgnoreVersion(Context context, int version) {
        getPreferences(context).edit().putInt(KEY_IGNORE_VERSION, version).apply();
    }

    /**
     * A random token made on the first call and kept from then on.
     */
    public static String getInstallToken(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String token = preferences.getString(KEY_INSTALL_TOKEN, null);
        // The first call stores a random UUID. Because apply updates memory at once, a later call
        // in the same process reads that token back instead of making another. If the file is
        // cleared, a new token is made on the next call.
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_INSTALL_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * Milliseconds of the last request of permission; 0 when never requested.
     */
    public static long getPermissionRequestTime(Context context, String permission) {
        // Returns 0 for a permission never saved, so a time window measured from it has long since
        // passed.
        return getPreferences(context).getLong(KEY_PERMISSION_REQUEST_TIME + permission, 0L);
    }

    public static void savePermissionRequestTime(Context context, String permission) {
        // Stores the current wall-clock time rather than a passed value, so the request window is
        // measured from this call.
        getPreferences(context).edit()
                .putLong(KEY_PERMISSION_REQUEST_TIME + permission, System.currentTimeMillis()).apply();
    }

    /**
     * True once the user denied permission with "don't ask again".
     */
    public static boolean isPermissionForbidden(Context context, String permission) {
        // Nothing in this class resets the flag once saveForbiddenPermission has set it.
        return getPreferences(context).getBoolean(KEY_PERMISSION_FORBIDDEN + permission, false);
    }

    public static void saveForbiddenPermission(Context context, String permission) {
        getPreferences(context).edit().putBoolean(KEY_PERMISSION_FORBIDDEN + permission, true).apply();
    }

    /**
     * Tree URIs of the backup folders the user picked; null when none.
     */
    public static Set<String> getCustomBackupDir(Context context) {
        // The returned set is the preferences' own instance and must not be modified;
        // addCustomBackupDir copies it before changing it.
        return getPreferences(context).getStringSet(KEY_CUSTOM_BACKUP_DIR, null);
    }

    public static void addCustomBackupDir(Context context, String treeUri) {
        SharedPreferences preferences = getPreferences(context);
        // The set returned by getStringSet must not be modified, so a copy is stored.
        Set<String> dirs = new HashSet<>(preferences.getStringSet(KEY_CUSTOM_BACKUP_DIR, new HashSet<String>()));
        // A tree URI already in the set is not added twice.
        dirs.add(treeUri);
        preferences.edit().putStringSet(KEY_CUSTOM_BACKUP_DIR, dirs).apply();
    }

    public static void setConfirmPrivacy(Context context, boolean confirmed) {
        getPreferences(context).edit().putBoolean(KEY_CONFIRM_PRIVACY, confirmed).apply();
    }

    public static String getCustomCloudPageUrl(Context context) {
        return getPreferences(context).getString(KEY_CUSTOM_CLOUD_PAGE_URL, null);
    }

    /**
     * Null removes the custom URL.
     */
    public static void setCustomCloudPageUrl(Context context, String url) {
        putOrRemove(context, KEY_CUSTOM_CLOUD_PAGE_URL, url);
    }

    public static String getCustomUserUrl(Context context) {
        return getPreferences(context).getString(KEY_CUSTOM_USER_URL, null);
    }

    public static void setCustomUserUrl(Context context, String url) {
        putOrRemove(context, KEY_CUSTOM_USER_URL, url);
    }

    public static String getCustomSyncUrl(Context context) {
        return getPreferences(context).getString(KEY_CUSTOM_SYNC_URL, null);
    }

    public static void setCustomSyncUrl(Context context, String url) {
        putOrRemove(context, KEY_CUSTOM_SYNC_URL, url);
    }

    /**
     * Per lock key; false until enabled.
     */
    public static boolean isUseBiometric(Context context, String key) {
        return getPreferences(context).getBoolean(KEY_USE_BIOMETRIC + key, false);
    }

    public static void setUseBiometric(Context context, String key, boolean use) {
        getPreferences(context).edit().putBoolean(KEY_USE_BIOMETRIC + key, use).apply();
    }

    public static boolean isUseFinger(Context context) {
        return getPreferences(context).getBoolean(KEY_USE_FINGER, false);
    }

    public static void setUseFinger(Context context, boolean use) {
        getPreferences(context).edit().putBoolean(KEY_USE_FINGER, use).apply();
    }

    /**
     * The launch counters saved by saveAppStartInfo; null before the first launch.
     */
    public static CSAppStartInfoModel getAppStartInfoModel(Context context) {
        String json = getPreferences(context).getString(KEY_APP_START_INFO, null);
        if (json == null) {
            return null;
        }
        // Gson throws JsonSyntaxException for malformed stored JSON, and this method lets it
        // propagate.
        return new Gson().fromJson(json, CSAppStartInfoModel.class);
    }

    public static void saveAppStartInfo(Context context, CSAppStartInfoModel model) {
        // Overwrites the previous JSON whole; the new model is not merged with the stored
        // counters.
        getPreferences(context).edit().putString(KEY_APP_START_INFO, new Gson().toJson(model)).apply();
    }

    /**
     * The history stored under presentationName (an item or a group); null when none.
     */
    public static CSPresentationHistoryModel getPresentationHistory(Context context, String presentationName) {
        // Reads from the history file, where each key is a presentation name and each value is the
        // JSON of one CSPresentationHistoryModel.
        String json = context.getSharedPreferences(PREFERENCE_PRESENTATION_HISTORY, Context.MODE_PRIVATE)
                .getString(presentationName, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, CSPresentationHistoryModel.class);
    }

    public static void savePresentationHistory(Context context, CSPresentationHistoryModel model) {
        // The key comes from the model itself, so a later lookup finds this entry only when
        // getPresentationName returns the name used to look it up.
        context.getSharedPreferences(PREFERENCE_PRESENTATION_HISTORY, Context.MODE_PRIVATE).edit()
                .putString(model.getPresentationName(), new Gson().toJson(model)).apply();
    }

    public static void deletePresentationHistory(Context context, String presentationName) {
        // Removes one name's history; other names stay.
        context.getSharedPreferences(PREFERENCE_PRESENTATION_HISTORY, Context.MODE_PRIVATE).edit().remove(presentationName).apply();
    }

    public static void clearPresentationHistory(Context context) {
        // Empties only the history file; the main settings and the alert ids are kept.
        context.getSharedPreferences(PREFERENCE_PRESENTATION_HISTORY, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Shared by the three custom URL setters: a null value deletes the key, so the getters fall
     * back to their null default.
     */
    private static void putOrRemove(Context context, String key, String value) {
        if (value == null) {
            getPreferences(context).edit().remove(key).apply();
        } else {
            getPreferences(context).edit().putString(key, value).apply();
        }
    }
}
