/*
 * Listens on the in-process LocalBroadcastManager channel for SyncFilesService.SYNC_FILES_RESULT
 * and shows the text it carries as a snackbar over the activity's content view. register and
 * unregister must be called on the same instance, since unregister removes only this receiver.
 */
package com.zebra.printconnect.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Shows SyncFilesService's snackbar messages on its activity while that activity is in front
 * (register in onResume, unregister in onPause).
 */
public class SyncResultReceiver extends BroadcastReceiver {

    private final Activity activity;

    public SyncResultReceiver(Activity activity) {
        this.activity = activity;
    }

    public void register() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter(SyncFilesService.SYNC_FILES_RESULT));
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without the snackbar extra are ignored.
        String message = intent.getStringExtra(SyncFilesService.SNACKBAR_MESSAGE_KEY);
        if (message != null) {
            CloudAccountHelper.showSnackbar(activity, activity.findViewById(android.R.id.content), message);
        }
    }
}
