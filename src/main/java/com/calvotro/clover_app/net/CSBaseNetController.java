/*
 * Builds the service and page addresses and runs two requests on one shared OkHttp client. Both
 * requests are asynchronous: OkHttp calls back on its own threads, and each result is moved to the
 * main thread through CSThreadpoolExecutorHelper before postHonored, postUpdateInfo or
 * UpdateCheckController runs. Every address starts from getBaseUrl and carries app and lang, and
 * service calls also add platform, channel and package. context must be set before any URL or
 * request method runs, because the language, the version code and the preferences all read it.
 */
package com.calvotro.clover_app.net;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.calvotro.clover_app.UpdateCheckController;
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.clover_app.models.CSMessageUpdateInfo;
import com.calvotro.clover_app.models.HonoredModel;
import com.calvotro.clover_app.models.UpdateInfoModel;
import com.calvotro.clover_common.CSThreadpoolExecutorHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The maker's services shared by its apps: cross-promotion data ("honored"), the update check and
 * the web pages (user agreement, privacy policy, feedback). Subclasses name the app and deliver the
 * results. Results are handed over on the main thread.
 * <p>
 * Base address: system property clover.api.url, else imoney.api.url, else https://api.example/.
 * The raw honored JSON is kept where CSAppSharedPreferencesHelper.getHonoredJson reads it
 * (preference file "clover_app", key "honored_json").
 */
public abstract class CSBaseNetController {

    /**
     * Read on the caller's thread, on OkHttp threads when storing the preferences and on the main
     * thread, so it must stay set while a request is in flight.
     */
    protected Context context;

    /**
     * One client for all requests, so connections and threads are shared; a call fails after 20
     * seconds without connecting or 20 seconds of silence while reading.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected abstract void postHonored(HonoredModel honoredModel);

    protected abstract void postUpdateInfo(CSMessageUpdateInfo updateInfo);

    protected abstract String getChannel();

    protected abstract String getAppPackage();

    protected abstract int getPlatformId();

    protected abstract String getAppName();

    /**
     * A set clover.api.url wins, imoney.api.url is used only as its default, and the literal only
     * when neither is set. The value must parse as an http(s) URL, or HttpUrl.get throws in the
     * builders below.
     */
    public static String getBaseUrl() {
        return System.getProperty("clover.api.url", System.getProperty("imoney.api.url", "https://api.example/"));
    }

    public String getUserAgentUrl() {
        return pageUrl("clover/pages/user_agreement").build().toString();
    }

    public String getPrivacyUrl() {
        return pageUrl("clover/pages/privacy").build().toString();
    }

    /**
     * version is sent as the caller gives it, unlike the update check, which reads the installed
     * version code.
     */
    public String getFeedBackUrl(String version) {
        return pageUrl("clover/pages/feedback")
                .addQueryParameter("platform", String.valueOf(getPlatformId()))
                .addQueryParameter("channel", getChannel())
                .addQueryParameter("version", version)
                .build().toString();
    }

    /**
     * Fetches the cross-promotion data; on success stores the raw JSON and posts the model. On a
     * failure the stored JSON stays and nothing is posted.
     */
    public void requestHonoredInfos() {
        // Reading, parsing and storing all happen on the OkHttp callback thread; only postHonored
        // moves to the main thread.
        HttpUrl url = serviceUrl("clover/honored").build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is closed here explicitly; on the success path body().string()
                // consumes and closes it.
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    return;
                }
                final String json = response.body().string();
                final HonoredModel model;
                try {
                    // A body that does not match the model throws JsonParseException and is
                    // dropped; an empty body or a JSON null yields a null model, which the next
                    // line catches.
                    model = new Gson().fromJson(json, HonoredModel.class);
                } catch (JsonParseException e) {
                    return;
                }
                if (model == null) return;
                // The JSON is stored before the model is posted, so a postHonored that reads
                // getHonoredJson already sees the new data; apply updates the in-memory values at
                // once.
                context.getSharedPreferences(CSAppSharedPreferencesHelper.PREFERENCE_NAME, Context.MODE_PRIVATE)
                        .edit().putString(CSAppSharedPreferencesHelper.KEY_HONORED_JSON, json).apply();
                CSThreadpoolExecutorHelper.getMainThreadInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        postHonored(model);
                    }
                });
            }
        });
    }

    /**
     * Asks the update endpoint about this app's version and lets UpdateCheckController decide:
     * a newer version (not ignored, unless forced) posts its info; a forced check also posts
     * "latest" (success, no info) or a failure.
     */
    public void requestUpdateInfo(final boolean forceCheck) {
        // The installed version code is the version query, or 0 when the package lookup fails.
        HttpUrl url = serviceUrl("clover/update")
                .addQueryParameter("version", String.valueOf(getVersionCode()))
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure still reaches UpdateCheckController with null info, so a
                // forced check can report the failure.
                checkUpdate(null, forceCheck);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UpdateInfoModel info = null;
                try {
                    // An error status leaves info null, the same as a failed call; the finally
                    // closes the response on every path, a parse error included.
                    if (response.isSuccessful() && response.body() != null) {
                        info = new Gson().fromJson(response.body().string(), UpdateInfoModel.class);
                    }
                } catch (JsonParseException e) {
                    info = null;
                } finally {
                    response.close();
                }
                checkUpdate(info, forceCheck);
            }
        });
    }

    /**
     * A new UpdateCheckController is made for each result, on the main thread, with the same
     * installed version code that went into the request.
     */
    private void checkUpdate(final UpdateInfoModel info, final boolean forceCheck) {
        CSThreadpoolExecutorHelper.getMainThreadInstance().execute(new Runnable() {
            @Override
            public void run() {
                new UpdateCheckController(context, info, getVersionCode(), forceCheck)
                        .setOnUpdateCheckListener(new UpdateCheckController.OnUpdateCheckListener() {
                            @Override
                            public void OnUpdate(boolean success, UpdateInfoModel model) {
                                // A model always gives a success message; without one the
                                // controller's flag decides, so OnUpdate(true, null) means latest
                                // and OnUpdate(false, null) means the check failed.
                                postUpdateInfo(model != null ? new CSMessageUpdateInfo(model) : new CSMessageUpdateInfo(success));
                            }
                        })
                        .checkUpdate();
            }
        });
    }

    public void dealWithUpdateEvent(Activity activity, CSMessageUpdateInfo updateInfo) {
        // The four labels are fixed English strings, passed as they stand and not chosen by
        // getLanguage.
        UpdateCheckController.dealWithUpdateInfoMessage(activity, updateInfo, getAppPackage(),
                "Cancel", "Ignore", "This is the latest version", "Could not check for updates");
    }

    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * zh_hans, zh_hant, ja or en, from the configured locale.
     */
    private String getLanguage() {
        // For example, zh-TW gives zh_hant, zh-CN gives zh_hans, zh with script Hant and no
        // country gives zh_hant, and fr-FR gives en.
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country) || "Hant".equals(locale.getScript())) {
                return "zh_hant";
            }
            return "zh_hans";
        }
        if ("ja".equals(locale.getLanguage())) {
            return "ja";
        }
        return "en";
    }

    private HttpUrl.Builder pageUrl(String path) {
        return HttpUrl.get(getBaseUrl()).newBuilder()
                .addPathSegments(path)
                .addQueryParameter("app", getAppName())
                .addQueryParameter("lang", getLanguage());
    }

    /**
     * Callers add their own queries after these five, as the update check adds version.
     */
    private HttpUrl.Builder serviceUrl(String path) {
        return HttpUrl.get(getBaseUrl()).newBuilder()
                .addPathSegments(path)
                .addQueryParameter("app", getAppName())
                .addQueryParameter("platform", String.valueOf(getPlatformId()))
                .addQueryParameter("channel", getChannel())
                .addQueryParameter("package", getAppPackage())
                .addQueryParameter("lang", getLanguage());
    }
}
