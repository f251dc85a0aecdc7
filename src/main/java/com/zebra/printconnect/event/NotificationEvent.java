/*
 * Holds one notification message together with a copy prefixed by the time the event was created,
 * formatted in the device's locale.
 */
package com.zebra.printconnect.event;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * NotificationEvent class
 */
public class NotificationEvent {
    private String rawNotificationString;
    private String timestampedNotificationString;

    /**
     * Constructor
     * @param context the context
     * @param rawNotificationString the notification string
     */
    public NotificationEvent(Context context, String rawNotificationString){
        this.rawNotificationString = rawNotificationString;

        // "h:mm a" gives 12-hour time with an AM/PM marker, for example 3:07 PM.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", context.getResources().getConfiguration().locale);
        Calendar c = Calendar.getInstance();
        String currentTimeString = sdf.format(c.getTime());

        // Example: "Printer connected" created at 3:07 PM becomes "[3:07 PM] Printer connected".
        // The time is fixed at construction and never updated.
        this.timestampedNotificationString = "[" + currentTimeString + "] " + rawNotificationString;
    }

    /**
     *
     * @return the rawNotificationString
     */
    public String getRawNotificationString(){ return this.rawNotificationString; }

    public String getTimestampedNotificationString(){ return this.timestampedNotificationString; }
}
