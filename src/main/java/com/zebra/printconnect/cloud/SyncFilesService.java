package com.zebra.printconnect.cloud;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zebra.printconnect.NetworkHelper;
import com.zebra.printconnect.R;
import com.zebra.printconnect.cloud.box.BoxStorageTemplateHelper;
import com.zebra.printconnect.cloud.dropbox.DropboxStorageTemplateHelper;
import com.zebra.printconnect.event.NotificationHelper;
import com.zebra.printconnect.file.FileInformationItem;
import com.zebra.printconnect.file.FileSetupHelper;
import com.zebra.printconnect.file.FileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An {@link IntentService} subclass that syncs the files of a cloud storage service on a
 * separate handler thread.
 */
public class SyncFilesService extends IntentService {

    private static final String TAG = "SYNC_FILES_SERVICE";

    public static final String ACTION_SYNC_FILES = "ACTION_SYNC_FILES";
    public static final String ACTION_CANCEL_SYNC = "ACTION_CANCEL_SYNC";

    public static final String CLOUD_SERVICE_NAME_KEY =
            "com.zebra.printconnect.cloud.SyncFilesService.CLOUD_SERVICE_NAME";
    public static final String NOTIFICATION_ID_KEY =
            "com.zebra.printconnect.cloud.SyncFilesService.NOTIFICATION_ID";

    public static final String SYNC_FILES_RESULT =
            "com.zebra.printconnect.cloud.SyncFilesService.REQUEST_PROCESSED";
    public static final String SNACKBAR_MESSAGE_KEY =
            "com.zebra.printconnect.cloud.SyncFilesService.SNACKBAR_MESSAGE";

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Names of the cloud services whose sync has been requested to be cancelled. Synchronized,
     * since the main thread adds to it while the worker thread reads and removes.
     * <p>
     * A repeated cancel request for a service that is already in the list has no effect.
     */
    private List<String> cancelledTaskList = Collections.synchronizedList(new ArrayList<String>());

    public SyncFilesService() {
        super("SyncFilesService");
    }

    /**
     * Cancels are handled here rather than in onHandleIntent. onStartCommand runs on the main
     * thread while onHandleIntent processes one queued intent at a time, so a queued cancel would
     * only be seen after the running sync had finished.
     */
    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {

        // The super call also queues the intent for onHandleIntent. A cancel intent reaches it too
        // and falls through there, since its action is not ACTION_SYNC_FILES.
        super.onStartCommand(intent, flags, startId);

        String action = intent.getAction();

        if (action != null) {

            if (action.equals(ACTION_CANCEL_SYNC)) {

                Bundle cancelledBundle = intent.getExtras();

                if (cancelledBundle != null) {

                    String cancelledCloudServiceName =
                            cancelledBundle.getString(
                                    SyncFilesService.CLOUD_SERVICE_NAME_KEY);

                    if (cancelledCloudServiceName != null) {

                        // A repeated cancel neither adds a duplicate nor calls cancelDownloads
                        // again.
                        if (!cancelledTaskList.contains(cancelledCloudServiceName)) {
                            cancelledTaskList.add(cancelledCloudServiceName);
                            // Interrupts downloads already in progress; the loop itself only
                            // checks the list between files.
                            CloudAccountHelper.cancelDownloads();
                        }
                    }
                }
            }
        }

        // The service is not restarted with pending work if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();

        /**
         * Sync stalls without network connectivity, so we will not try to sync to begin with.
         * The user gets a snackbar saying that no internet connection was found and the sync
         * is cancelled.
         */
        if (NetworkHelper.isNetworkConnected(getApplicationContext())) {

            if (action != null) {

                if (action.equals(ACTION_SYNC_FILES)) {

                    String cloudServiceName = null;
                    // Bundle.getInt returns 0 for a missing key, so -1 only remains when the
                    // intent has no extras at all.
                    int notificationId = -1;
                    Bundle intentBundle = intent.getExtras();

                    if (intentBundle != null) {
                        cloudServiceName = intentBundle.getString(CLOUD_SERVICE_NAME_KEY);
                        notificationId = intentBundle.getInt(NOTIFICATION_ID_KEY);
                    }

                    if (cloudServiceName != null &&
                            notificationId != -1) {

                        showSnackbar(String.format(
                                getString(R.string.syncing_files),
                                cloudServiceName));

                        CloudStorageTemplateHelperInterface cloudStorageTemplateHelperInterface = null;

                        // Matched against localized string resources, so senders must pass the
                        // name from the same resources.
                        if (cloudServiceName.equals(getString(R.string.dropbox))) {

                            cloudStorageTemplateHelperInterface = new DropboxStorageTemplateHelper();

                        } else if (cloudServiceName.equals(getString(R.string.box))) {

                            cloudStorageTemplateHelperInterface = new BoxStorageTemplateHelper();
                        }

                        if (cloudStorageTemplateHelperInterface != null) {

                            /**
                             * Get the latest file list and sync those files (if any).
                             */
                            List<FileInformationItem> selectedDirFileList =
                                    FileSetupHelper.getRecursiveFileRetrievalTaskResult(
                                            getApplicationContext(),
                                            cloudStorageTemplateHelperInterface.getStorageDataInterface());

                            // Runs synchronously on the worker thread; later sync requests wait in
                            // the queue until it returns.
                            syncCloudServiceFiles(
                                    cloudStorageTemplateHelperInterface,
                                    selectedDirFileList,
                                    notificationId,
                                    cloudServiceName);

                        } else {
                            Log.e(TAG, "Unknown cloud storage service");
                        }
                    }
                }
            }
        } else {

            // When offline, the sync request is dropped, not retried.
            showSnackbar(String.format(
                    getString(R.string.no_internet_connection_found),
                    getString(R.string.cancelling_sync)));
        }
    }

    /**
     * Create a cancel action for the sync notification
     *
     * @param cloudServiceName name of the cloud service whose files are being synced
     * @return the notification action that cancels the sync
     */
    private NotificationCompat.Action createNotificationCancelAction(String cloudServiceName) {

        /**
         * Create the cancel action which will add the associated CloudStorageServiceName to a
         * list that will be checked by the SyncFilesService before proceeding to sync one of it's
         * files.
         */
        Bundle syncFilesCancelBundle = new Bundle();
        syncFilesCancelBundle.putString(SyncFilesService.CLOUD_SERVICE_NAME_KEY, cloudServiceName);

        Intent syncFilesCancelServiceInt = new Intent(getApplicationContext(),
                SyncFilesService.class);
        syncFilesCancelServiceInt.setAction(SyncFilesService.ACTION_CANCEL_SYNC);
        syncFilesCancelServiceInt.putExtras(syncFilesCancelBundle);
        // Request code 1 and the intent are the same for every provider, so FLAG_UPDATE_CURRENT
        // replaces the extras of any existing cancel PendingIntent with this service name.
        PendingIntent cancelPendingIntent = PendingIntent.getService(
                getApplicationContext(),
                NotificationHelper.ACTION_CANCEL_REQUEST,
                syncFilesCancelServiceInt,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Action(
                R.drawable.icon_cancel,
                getString(R.string.cancel),
                cancelPendingIntent);
    }

    /**
     * Sync the list of files in the cloud
     *
     * @param cloudStorageTemplateHelperInterface Cloud storage template helper interface
     * @param recursiveFileList                   List of all files
     * @param notificationId                      integer for the notification progress status
     * @param cloudStorageServiceName             name of the cloud service to sync files from
     */
    private void syncCloudServiceFiles(CloudStorageTemplateHelperInterface cloudStorageTemplateHelperInterface,
                                       @Nullable List<FileInformationItem> recursiveFileList,
                                       int notificationId,
                                       String cloudStorageServiceName) {

        Log.i(TAG, cloudStorageServiceName + " sync started");
        // Cleared at the end of this method, and also by CloudStorageTemplateHandler.cancelSync.
        cloudStorageTemplateHelperInterface.setIsSyncing(true);

        int filesToSyncCount = 0;

        List<FileInformationItem> cloudFilesToSync = new ArrayList<>();

        // A null list is treated as empty: no progress notification is posted and the "already
        // synced" snackbar is shown.
        if (recursiveFileList == null) {
            recursiveFileList = new ArrayList<>();
        }

        /**
         * Check how many files we need to sync
         */
        for (FileInformationItem fileInformationItem : recursiveFileList) {

            /**
             * If the file is unsynced, sync it
             */
            if (fileInformationItem.getType() == FileType.FILE_CLOUD_UNSYNCED) {
                filesToSyncCount++;
                cloudFilesToSync.add(fileInformationItem);
            }
        }

        NotificationCompat.Action cancelAction = createNotificationCancelAction(cloudStorageServiceName);

        /**
         * Display progress update with 0 completed for the total number for sync attempts
         */
        if (filesToSyncCount > 0) {
            postNotificationProgress(cloudStorageServiceName, notificationId, 0, filesToSyncCount, cancelAction);

            /**
             * If there aren't any files to sync, notify the user of this immediately
             */
        } else {
            showSnackbar(String.format(
                    getString(R.string.files_already_synced),
                    cloudStorageServiceName));
        }

        int downloadAttemptCount = 0;
        int successfulSyncsCount = 0;

        // Cancellation is checked only before each file.
        for (int i = 0; i < cloudFilesToSync.size(); i++) {

            /**
             * If the user canceled the sync task
             */
            if (cancelledTaskList.contains(cloudStorageServiceName)) {

                Log.i(TAG, cloudStorageServiceName + " sync cancelled");
                // The entry is consumed so that a later sync of the same service is not cancelled
                // by it.
                cancelledTaskList.remove(cloudStorageServiceName);

                // Uses the fixed status id 1234, the same id finishSync uses.
                NotificationHelper.postNotificationEvent(getApplicationContext(),
                        NotificationHelper.GLOBAL_STATUS_NOTIFICATION_ID,
                        NotificationHelper.NotificationType.STATUS,
                        String.format(getString(R.string.sync_cancelled), cloudStorageServiceName));

                break;
            }

            try {
                FileInformationItem syncFileInformationItem = cloudFilesToSync.get(i);

                byte[] downloadedFileByteArray = CloudAccountHelper.downloadFileToCache(
                        getApplicationContext(),
                        cloudStorageTemplateHelperInterface,
                        syncFileInformationItem.getStorageLocation(),
                        syncFileInformationItem.getCloudStorageHash());

                if (downloadedFileByteArray != null) {
                    successfulSyncsCount++;
                }

                // Counted only when no CloudStorageException was thrown. For example, with 5 files
                // where one throws, progress ends at 4 of 5.
                downloadAttemptCount++;
                postNotificationProgress(cloudStorageServiceName, notificationId, downloadAttemptCount, filesToSyncCount, cancelAction);

            } catch (CloudStorageException storageException) {
                /**
                 * This can happen when the user logged out from this cloud service while it is
                 * syncing; the file is skipped and the sync continues with the next one
                 */
                Log.i(TAG, "Could not download file to cache, possible account logout");
            }

            /**
             * If we are at the last file, and we haven't cancelled any sync tasks, alert the user
             * that everything synced
             */
            if (i == cloudFilesToSync.size() - 1) {
                finishSync(cloudStorageServiceName, successfulSyncsCount, filesToSyncCount);
            }
        }

        // A cancel that came after the last check, or with nothing to sync, ends with this sync
        // too, so it does not cancel the next one.
        cancelledTaskList.remove(cloudStorageServiceName);

        // The progress notification is removed in every case, including cancel and an empty list.
        NotificationHelper.cancelProgressNotification(getApplicationContext(), notificationId);

        cloudStorageTemplateHelperInterface.setIsSyncing(false);
    }

    private void finishSync(String serviceName, int successfulSyncsCount, int filesToSyncCount) {
        Log.i(TAG, serviceName + " sync finished");

        /**
         * Report how many of the files were synced successfully
         */
        String actionCompleteMessage = String.format(getString(R.string.synced_files),
                successfulSyncsCount, filesToSyncCount, serviceName);

        NotificationHelper.postNotificationEvent(
                getApplicationContext(),
                NotificationHelper.GLOBAL_STATUS_NOTIFICATION_ID,
                NotificationHelper.NotificationType.STATUS,
                actionCompleteMessage);

        showSnackbar(String.format(getString(R.string.synced_files),
                successfulSyncsCount, filesToSyncCount, serviceName));
    }

    /**
     * Handle posting the notification progress status for the sync operation on file(s) in the
     * associated cloud storage service
     *
     * @param serviceName       name of the cloud service whose files are being synced
     * @param notificationId    integer for the notification progress status
     * @param numberFilesSynced number of file syncs completed (successful or unsuccessful) so far
     * @param numberFilesToSync max number of file syncs we need to do
     * @param cancelAction      action that cancels the sync
     */
    private void postNotificationProgress(String serviceName,
                                          int notificationId,
                                          int numberFilesSynced,
                                          int numberFilesToSync,
                                          @Nullable NotificationCompat.Action cancelAction) {

        NotificationHelper.postNotificationEvent(
                getApplicationContext(),
                notificationId,
                NotificationHelper.NotificationType.PROGRESS,
                String.format(getString(R.string.syncing_files), serviceName),
                numberFilesSynced,
                numberFilesToSync,
                cancelAction);
    }

    /**
     * Posts a Snackbar with the specified message
     *
     * @param message snackbar message
     */
    private void showSnackbar(String message) {

        // Sent through LocalBroadcastManager, so only receivers in this process that are
        // registered for SYNC_FILES_RESULT get it. A null message leaves the extra out.
        Intent intent = new Intent(SYNC_FILES_RESULT);

        if (message != null) {
            intent.putExtra(SNACKBAR_MESSAGE_KEY, message);
        }

        localBroadcastManager.sendBroadcast(intent);
    }
}
