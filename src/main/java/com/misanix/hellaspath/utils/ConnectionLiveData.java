package com.misanix.hellaspath.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

/**
 * Reports whether the device has a connected network. The current state is posted when the first
 * observer becomes active, and again on every change while observers are active.
 */
public class ConnectionLiveData extends LiveData<ConnectionLiveData.ConnectionModel> {

    public static class ConnectionModel {
        private final boolean connected;

        public ConnectionModel(boolean connected) {
            this.connected = connected;
        }

        public boolean isConnected() {
            return connected;
        }
    }

    private final ConnectivityManager connectivityManager;

    /**
     * A lost network may leave another one active, so each change re-reads the active network
     * instead of trusting the callback alone.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            postValue(new ConnectionModel(true));
        }

        @Override
        public void onLost(@NonNull Network network) {
            postValue(new ConnectionModel(isConnected()));
        }
    };

    public ConnectionLiveData(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    protected void onActive() {
        super.onActive();
        setValue(new ConnectionModel(isConnected()));

        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    @Override
    protected void onInactive() {
        connectivityManager.unregisterNetworkCallback(networkCallback);
        super.onInactive();
    }
}
