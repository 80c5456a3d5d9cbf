package com.misanix.hellaspath.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * Reacts to connection changes. It checks whether the active network is WIFI or mobile
 * and whether the download network preference allows it, and notifies the listener accordingly.
 */
public class NetworkReceiver extends BroadcastReceiver {

    Listener listener;
    SharedPreferences prefs;

    public interface Listener {
        void onConnectionAvailable();
        void onConnectionLost();
    }

    public NetworkReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read on every broadcast, so a changed download network preference takes effect on the
        // next connectivity change.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        // No active network, or one that is not yet connected, leaves both flags false.
        NetworkInfo net = connMgr.getActiveNetworkInfo();
        if (net != null && net.isConnected()) {
            wifiConnected = net.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected = net.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        // notify whether the network allowed by the preference is now available
        String pref = prefs.getString("pref.misc.downloads.network", "wifi");
        // Only "any" accepts mobile data. "wifi", the default when unset, needs a Wi-Fi link. Any
        // other stored value counts as no allowed network, so onConnectionLost fires.
        boolean enabled = (pref.equals("any") && (wifiConnected || mobileConnected) ||
                ( pref.equals("wifi") && wifiConnected ));

        if(enabled) {
             if(listener != null) listener.onConnectionAvailable();
        }
        else {
            if(listener != null) listener.onConnectionLost();
        }
    }
}
