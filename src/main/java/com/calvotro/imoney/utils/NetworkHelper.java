/*
 * Reports whether the Wi-Fi or the mobile network is connected.
 */
package com.calvotro.imoney.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    /**
     * 判断网络是否连接
     * @param context
     * @return
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        // Only these two types are checked, so a connection over another transport, such as
        // Ethernet, returns false.
        NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo infoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((infoWifi != null && infoWifi.isConnected())
                || (infoMobile != null && infoMobile.isConnected())) {
            return true;
        } else {
            return false;
        }
    }
}
