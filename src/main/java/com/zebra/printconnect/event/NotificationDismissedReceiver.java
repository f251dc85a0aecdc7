package com.zebra.printconnect.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Event to detect when a Printer Connect notification has been dismissed
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent){
        // Fired by the delete intent on stacked status notifications, so the next status event
        // starts counting from one again.
        NotificationHelper.clearNotificationEventList();
    }
}
