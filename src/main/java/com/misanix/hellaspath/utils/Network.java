/*
 * Decides whether downloads may run by combining the active network's type with the user's network
 * preference.
 */
package com.misanix.hellaspath.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class Network {

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        NetworkInfo network = connectivityManager.getActiveNetworkInfo();

        boolean wifiConnected = false;
        boolean mobileConnected = false;
        if (network != null && network.isConnected()) {
            wifiConnected = network.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected = network.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        // The preference defaults to "wifi". "any" accepts Wi-Fi or mobile. Any other value, or a
        // connected network of another type, gives false.
        String networkPreference = prefs.getString("pref.misc.downloads.network", "wifi");
        if( networkPreference.equals("any") && (wifiConnected || mobileConnected) )
            return true ;

        if ( networkPreference.equals("wifi") && wifiConnected )
            return true;

        return false;
    }

}
