/*
 * Reports whether the device has an active network that is currently connected.
 */
package com.zebra.printconnect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    public static boolean isNetworkConnected(final Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        // No active network gives a null info object, which counts as disconnected.
        return ((networkInfo != null) && networkInfo.isConnected());

    }

}
