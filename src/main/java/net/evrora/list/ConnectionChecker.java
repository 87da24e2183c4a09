/*
 * Asks the system connectivity service for the active network and answers true only when one
 * exists and reports connected; with no active network the null info gives false.
 */
package net.evrora.list;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network is connected, so the app only tries the portal when it can be reached.
 */
class ConnectionChecker {

    static boolean check(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
