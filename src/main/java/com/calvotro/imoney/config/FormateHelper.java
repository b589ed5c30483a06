package com.calvotro.imoney.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class FormateHelper {

    /**
     * Language of the currency names: 0 = simplified Chinese, 1 = traditional Chinese, 2 = English,
     * 3 = Japanese. Decided by the UI language; Chinese is traditional for the Hant script or for
     * TW, HK and MO, simplified otherwise.
     */
    public static int getLanguage(Context context) {
        Locale locale = getLocale(context);
        String language = locale.getLanguage();

        if ("zh".equals(language)) {
            String countryCode = locale.getCountry();
            if ("Hant".equals(locale.getScript()) || "TW".equals(countryCode) || "HK".equals(countryCode) || "MO".equals(countryCode)) {
                return 1;
            }
            return 0;
        } else if ("ja".equals(language)) {
            return 3;
        }
        return 2;
    }

    public static boolean isLanguageZh(Context context) {
        return "zh".equals(getLocale(context).getLanguage());
    }

    /**
     * Drops trailing zeros after the decimal point, then a trailing dot: "12.50" gives "12.5",
     * "100.00" gives "100". Text without a dot is returned as it is.
     */
    public static String subZeroAndDot(String s) {
        if (s != null && s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    private static Locale getLocale(Context context) {
        Resources activityRes = context.getResources();
        Configuration activityConf = activityRes.getConfiguration();
        return activityConf.locale;
    }
}
