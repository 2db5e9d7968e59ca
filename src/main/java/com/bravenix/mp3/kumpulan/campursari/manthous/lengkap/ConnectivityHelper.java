/*
 * Answers connectivity questions through static methods, reading the active network from the
 * ConnectivityManager on each call. Until init has run, every check reports false.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the static calls of the screens and the cache. The app context is handed
 * on by the components that start: init is called from the services and screens.
 */
public final class ConnectivityHelper {

    static Context context;

    private ConnectivityHelper() {
    }

    static void init(Context c) {
        // Keeps the application context rather than the caller's, so the static field outlives the
        // component that called init.
        context = c.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        // Null before init or when the system service is missing; the three checks below then all
        // report false.
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo network = activeNetwork();
        // An active network has one type, so isWifi and isMobile are never both true.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
