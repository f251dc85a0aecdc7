/*
 * Forwards a scanned-tag intent to NfcConnectionActivity and turns foreground tag dispatch on or
 * off for an activity. Both dispatch methods do nothing on a device without an NFC adapter.
 */
package com.zebra.printconnect;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;

public class NfcHelper {
    public static final String LAUNCHED_FROM_DASHBOARD = "launchedFromDashboard";

    public static void startConnectionActivity(final Activity activity, final Intent intent, final int requestCode, final boolean launchedFromDashboard) {
        Intent connectionIntent = new Intent(activity, NfcConnectionActivity.class);
        // Every extra of the incoming intent, including the NDEF messages, is copied so
        // NfcConnectionActivity can read the tag.
        connectionIntent.putExtras(intent);
        connectionIntent.putExtra(LAUNCHED_FROM_DASHBOARD, launchedFromDashboard);
        activity.startActivityForResult(connectionIntent, requestCode);
    }

    private static PendingIntent getPendingIntent(Activity activity) {
        // Targets the same activity class with SINGLE_TOP, so a tag scanned while that activity is
        // on top arrives through onNewIntent instead of a new instance.
        return PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    public static void enableForegroundDispatch(Activity activity) {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        if (null != mNfcAdapter) {
            // Null filters and tech lists send every discovered tag to this activity while it is
            // in the foreground.
            mNfcAdapter.enableForegroundDispatch(activity, getPendingIntent(activity), null, null);
        }
    }

    public static void disableForegroundDispatch(Activity activity) {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (null != mNfcAdapter) {
            mNfcAdapter.disableForegroundDispatch(activity);
        }
    }
}
