package com.zebra.printconnect.event;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.zebra.printconnect.R;

import java.util.ArrayList;

/**
 * Helper for NotificationManager
 */
public class NotificationHelper {
    /**
     * Caps the stored status events; once the list exceeds this, the summary count is shown as
     * "10+".
     */
    private static final int NOTIFICATION_EVENT_LIST_MAX_SIZE = 10;

    /**
     * Posting again with the same ID replaces the shown notification, so progress and status posts
     * that share this ID overwrite each other.
     */
    public static final int GLOBAL_STATUS_NOTIFICATION_ID = 1234; // General use notification ID
    public static final int SWIPE_DISMISS_REQUEST = 0;            // Indicates swipe to dismiss request code
    public static final int ACTION_CANCEL_REQUEST = 1;            // Indicates cancel request code
    /**
     * The newest event is kept at index 0. It is shared by all callers and cleared when the user
     * dismisses the stacked notification.
     */
    private static ArrayList<NotificationEvent> notificationEventList = new ArrayList<>(); // List of notification history

    /**
     * Notification types
     */
    public enum NotificationType {
        PROGRESS,   // Indicates notification related to ongoing progress
        STATUS      // Indicates notification related to printer information
    }


    /**
     * Post simple, single line notifications
     * @param context The application context
     * @param notificationId The notification ID
     * @param notificationType The notification type
     * @param notificationEvent The notification string
     */
    public synchronized static void postNotificationEvent(Context context, int notificationId,
                                              NotificationType notificationType, String notificationEvent){
        // With progress 0 of 0, a PROGRESS post shows an indeterminate bar and no count text.
        postNotificationEvent(context, notificationId, notificationType, notificationEvent, 0, 0, null);
    }

    /**
     * Post complicated notifications (e.g. progress bars, listed notification events)
     * @param context The application context
     * @param notificationId The notification ID
     * @param notificationType The notification type
     * @param notificationEvent The notification string
     */
    public synchronized static void postNotificationEvent(Context context, int notificationId,
                                              NotificationType notificationType, String notificationEvent,
                                              int progressCurrent, int progressMax, @Nullable NotificationCompat.Action action){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_notification_zebra_head)
                .setColor(context.getResources().getColor(R.color.zebra_blue))
                .setCategory(Notification.CATEGORY_STATUS);

        boolean isDeterminateProgress;
        String notificationEventListDisplaySize;

        // If this is a PROGRESS type notification, then add a progress bar
        if (notificationType == NotificationType.PROGRESS) {
            // A progressMax of zero makes the bar indeterminate; any other value shows a count
            // such as 3 of 10. Progress posts never touch the event list.
            isDeterminateProgress = (((progressMax != 0) ? true : false));

            // Set notification content text for determinate progress bar (i.e. show progress value, etc.)
            if (isDeterminateProgress) {
                // Current is passed first and max second, so the format string must take them in
                // that order.
                mBuilder.setContentText(String.format(context.getString(R.string.progress_message), progressCurrent, progressMax));
            }

            mBuilder.setProgress(progressMax, progressCurrent, !isDeterminateProgress);                             // Set progress bar
            mBuilder.setOngoing(true);                                                                              // Set notification to ongoing (hard to dismiss)
            mBuilder.setContentTitle(notificationEvent);                                                            // Single notification title (e.g. event string)

        // Otherwise add event details to the notification. This is a stacking notification
        } else {
            // Update the notification list
            notificationEventList.add(0, new NotificationEvent(context, notificationEvent));

            // Limit the size of the notificationEventList
            if(notificationEventList.size() > NOTIFICATION_EVENT_LIST_MAX_SIZE) {
                // The "+" shows that older events were dropped.
                notificationEventListDisplaySize = NOTIFICATION_EVENT_LIST_MAX_SIZE + "+";
                // Copied into a new list because subList is only a view; the copy lets the dropped
                // entries go.
                notificationEventList = new ArrayList<NotificationEvent>(notificationEventList.subList(0, NOTIFICATION_EVENT_LIST_MAX_SIZE));
            }else{
                notificationEventListDisplaySize = Integer.toString(notificationEventList.size());
            }

            // Initialize InboxStyle from the notification list of events
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            // Set notification summary text (either single or multiple event(s))
            inboxStyle.setSummaryText(String.format(
                    context.getString((notificationEventList.size() == 1) ?
                            R.string.new_event_message_singular : R.string.new_event_message_plural),
                    notificationEventListDisplaySize));

            // Add event infos to notification stack
            for(int i = 0; i < notificationEventList.size(); i++ ){
                // Lines follow list order, so the newest event is on top.
                inboxStyle.addLine(notificationEventList.get(i).getTimestampedNotificationString());
            }

            // If there is only one event string, then display it as a single line of text
            if(notificationEventList.size() == 1){
                // A just-added event guarantees the list is non-empty here. A lone event uses its
                // untimestamped text as the title, without the inbox style.
                mBuilder.setContentTitle(notificationEventList.get(0).getRawNotificationString())
                        .setContentText(context.getString(R.string.about_app_name));
                // If there is more than one event string, then display it in a stack list form
            } else if(notificationEventList.size() > 1) {
                mBuilder.setContentTitle(context.getString(R.string.about_app_name))      // Stacking notification title
                        .setStyle(inboxStyle)                                             // Tie in list of events from inbox style
                        .setContentInfo(notificationEventListDisplaySize);                // Set content info
            }

            // Set notification swipe-dismiss behavior
            Intent dismissedIntent = new Intent(context, NotificationDismissedReceiver.class);
            // A fixed request code with zero flags means every status post reuses one equivalent
            // PendingIntent. Progress notifications get no delete intent, so dismissing them
            // leaves the list alone.
            PendingIntent dismissedPI = PendingIntent.getBroadcast(context, SWIPE_DISMISS_REQUEST, dismissedIntent, 0);
            mBuilder.setDeleteIntent(dismissedPI);
        }

        // Add action button if any
        if(action != null){
            // Applies to both PROGRESS and STATUS notifications.
            mBuilder.addAction(action);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Passes the notification to the system for display
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Cancel the progress of the last notification event
     * @param context The application context
     * @param notificationId The notification Id
     */
    public static void cancelProgressNotification(Context context, int notificationId){
        // Removes whichever notification holds this ID, progress or status; the event list is not
        // touched.
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(notificationId);
    }

    /**
     * Clears the list of app Printer Connect notification events
     */
    public static void clearNotificationEventList(){
        // Not synchronized with the post methods, which hold the class lock.
        notificationEventList.clear();
    }
}
