/*
 * Builds the default parameters sent with requests: language and locale codes derived from the
 * country of the context's configured locale, a fixed vendor string and a fixed app version of 13.
 * getLang and getLocale share the same country switch and differ only in the Chinese codes, which
 * use an underscore and a lowercase script in lang and a hyphen and a capitalized script in
 * locale. getFeedBackApi delegates the URL lookup to NetController.
 */
package com.calvotro.imoney.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.calvotro.imoney.net.NetController;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonApi {

    public static Map<String, String> getDefaultRequestParams(Context mContext) {
        Map<String, String> params = new HashMap<>();

        // Each call builds a new HashMap, so a caller can add request-specific entries without
        // affecting other requests.
        params.put("lang", getLang(mContext));
        params.put("locale", getLocale(mContext));
        params.put("vendor", getChannel());
        params.put("app_ver", String.valueOf(13));

        return params;
    }

    public static String getLang(Context context) {
        String result = "en";

        Resources activityRes = context.getResources();
        Configuration activityConf = activityRes.getConfiguration();
        Locale locale = activityConf.locale;
        // Only the country is checked, not the language: a device set to English in Japan yields
        // jp, and an empty country falls through to en.
        String countryCode = locale.getCountry();

        switch (countryCode) {
            case "CN":
                result = "zh_hans";
                break;
            case "TW":
            case "HK":
                result = "zh_hant";
                break;
            case "JP":
                result = "jp";
                break;
            default:
                result = "en";
                break;
        }

        return result;
    }

    public static String getLocale(Context context) {
        String result = "en";

        Resources activityRes = context.getResources();
        Configuration activityConf = activityRes.getConfiguration();
        Locale locale = activityConf.locale;
        String countryCode = locale.getCountry();

        switch (countryCode) {
            case "CN":
                result = "zh-Hans";
                break;
            case "TW":
            case "HK":
                result = "zh-Hant";
                break;
            case "JP":
                result = "jp";
                break;
            default:
                result = "en";
                break;
        }

        return result;
    }

    public static String getChannel() {
        return "clover";
    }

    /**
     * The feedback page, the same one the More page opens (app version 0.2.1).
     */
    public static String getFeedBackApi(Context context) {
        return NetController.getInstance(context).getFeedBackUrl("0.2.1");
    }
}
