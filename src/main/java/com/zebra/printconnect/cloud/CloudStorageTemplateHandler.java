/*
 * Fetches a template's bytes for one cloud storage provider, and starts or cancels that provider's
 * background file sync. A lookup first matches the requested path against the provider's recursive
 * file list. It turns the matched item's storage location into an MD5 key and reads the cached
 * copy under that key from the provider's internal directory. Only when that read returns nothing
 * and the network is up does it download the file, then mark the item as synced. Sync and cancel
 * requests are sent as intents to SyncFilesService, keyed by the provider's service name.
 */
package com.zebra.printconnect.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.zebra.printconnect.NetworkHelper;
import com.zebra.printconnect.R;
import com.zebra.printconnect.file.FileInformationItem;
import com.zebra.printconnect.file.FileSetupHelper;
import com.zebra.printconnect.file.FileType;
import com.zebra.printconnect.file.TemplateHandlerInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CloudStorageTemplateHandler implements TemplateHandlerInterface {

    private static final String TAG = "CLOUD_STRGE_TMPLT_HNDLR";

    /**
     * Provider-specific helper that supplies the file list, cache directory name, sync flag and
     * service name; every method here goes through it.
     */
    private CloudStorageTemplateHelperInterface cloudStorageTemplateHelperInterface;

    public CloudStorageTemplateHandler(@NonNull CloudStorageTemplateHelperInterface cloudStorageTemplateHelperInterface) {
        this.cloudStorageTemplateHelperInterface = cloudStorageTemplateHelperInterface;
    }

    @Override
    public byte[] getTemplateByteArray(Context context,
                                       String templatePathQuery)
            throws CloudStorageException, IOException {

        // Trimmed so stray spaces around the query do not break the suffix match below.
        templatePathQuery = templatePathQuery.trim();
        FileInformationItem fileInformationItem = null;
        // Lower-cased with a fixed locale, like the item names it is compared with, so the
        // case-insensitive match does not depend on the device language.
        String fileName = FileSetupHelper.extractFileNameFromPath(templatePathQuery).toLowerCase(Locale.US);
        // Both stay null when no item matches, and are then passed as null to the cache read and
        // the download.
        String cloudFileStorageLoc = null;
        String storageLocationHash = null;

        List<FileInformationItem> recursiveFileList =
                cloudStorageTemplateHelperInterface.getStorageDataInterface().getRecursiveFileList();

        /**
         * If the recursive file list was set to null, fall back to the result of the recursive
         * file retrieval task
         */
        if (recursiveFileList == null) {
            recursiveFileList = FileSetupHelper.getRecursiveFileRetrievalTaskResult(context,
                    cloudStorageTemplateHelperInterface.getStorageDataInterface());
        }

        /**
         * Attempt to find the selected file by comparing the file name of the provided
         * templatePathQuery and that of each individual FileInformationItem. Only compares case
         * insensitively
         */
        if (recursiveFileList != null) {
            for (FileInformationItem fileInformationItemPassed : recursiveFileList) {
                String storageLocation = (fileInformationItemPassed.getDisplayPath() +
                        fileInformationItemPassed.getName()).toLowerCase(Locale.US);

                // An item matches when its name equals the query's file name and its display path
                // plus name ends with the whole query. For example, query "Labels/Ship.zpl"
                // matches display path "/Work/Labels/" with name "Ship.zpl", since
                // "/work/labels/ship.zpl" ends with "labels/ship.zpl". The break makes the first
                // match win.
                if (fileName.equals(fileInformationItemPassed.getName().toLowerCase(Locale.US)) &&
                        storageLocation.endsWith(templatePathQuery.toLowerCase(Locale.US))) {

                    fileInformationItem = fileInformationItemPassed;
                    cloudFileStorageLoc = fileInformationItem.getStorageLocation();

                    if (cloudFileStorageLoc != null) {
                        // The MD5 hash of the storage location is the key of the cached file, and
                        // the same key is handed to the download below.
                        storageLocationHash = CloudAccountHelper.calculateStorageLocationMD5Hash(cloudFileStorageLoc);
                    }

                    break;
                }
            }
        }

        // The local copy is tried first, so a template that is already synced is read without
        // using the network.
        byte[] templateByteArray = CloudAccountHelper.readFileFromAppDir(context,
                storageLocationHash,
                cloudStorageTemplateHelperInterface.getInternalStorageDirName());

        /**
         * File is not on device, check if we have network connectivity and if so proceed. Else,
         * throw a CloudStorageException.
         */
        if (templateByteArray == null) {
            // Only a cache miss reaches the network; being offline with no cached copy ends in
            // CloudStorageException rather than a null result.
            if (NetworkHelper.isNetworkConnected(context)) {

                /**
                 * Template is not on device, download it.
                 */
                templateByteArray = CloudAccountHelper.downloadFileToCache(context,
                        cloudStorageTemplateHelperInterface,
                        cloudFileStorageLoc,
                        storageLocationHash);

                /**
                 * Update the saved file list on device so that the next time the user searches for
                 * files, the item reflects this file's availability
                 */
                if (fileInformationItem != null) {
                    fileInformationItem.setFileType(FileType.FILE_CLOUD_SYNCED);
                    // The same list is stored back, now holding the item flagged as synced, so
                    // later searches see it as available on the device. The cast requires the list
                    // to be an ArrayList.
                    cloudStorageTemplateHelperInterface.getStorageDataInterface().setRecursiveFileList((ArrayList<FileInformationItem>) recursiveFileList);
                }

            } else {
                throw new CloudStorageException();
            }
        }

        return templateByteArray;
    }

    /**
     * Handles deciding whether to sync cloud files
     *
     * @param context               Context
     * @param snackbarContainerView View for if a snackbar should be displayed
     */
    public void syncFiles(Context context,
                          @Nullable View snackbarContainerView) {

        // A sync is started only when the helper reports that none is running; otherwise the user
        // is told one is already in progress.
        if (!cloudStorageTemplateHelperInterface.isSyncing()) {

            Intent syncFilesServiceIntent = new Intent(context, SyncFilesService.class);

            Bundle syncFilesBundle = new Bundle();
            syncFilesBundle.putString(SyncFilesService.CLOUD_SERVICE_NAME_KEY,
                    cloudStorageTemplateHelperInterface.getCloudStorageServiceName(context));
            // The notification id is the hash of the helper's class name, so each provider class
            // keeps one stable progress notification id across syncs.
            syncFilesBundle.putInt(SyncFilesService.NOTIFICATION_ID_KEY,
                    cloudStorageTemplateHelperInterface.getClass().getName().hashCode());

            syncFilesServiceIntent.putExtras(syncFilesBundle);
            syncFilesServiceIntent.setAction(SyncFilesService.ACTION_SYNC_FILES);

            // This only queues the request; the sync itself runs in the service and reports back
            // through local broadcasts.
            context.startService(syncFilesServiceIntent);

        } else {
            Log.e(TAG, "Sync attempted when already syncing");
            CloudAccountHelper.showSnackbar(
                    context,
                    snackbarContainerView,
                    context.getString(R.string.sync_in_progress));
        }
    }

    /**
     * Cancels a sync for this file provider
     */
    public void cancelSync(Context context) {
        Bundle syncFilesCancelBundle = new Bundle();
        syncFilesCancelBundle.putString(SyncFilesService.CLOUD_SERVICE_NAME_KEY,
                cloudStorageTemplateHelperInterface.getCloudStorageServiceName(context));

        Intent syncFilesCancelServiceInt = new Intent(context, SyncFilesService.class);
        syncFilesCancelServiceInt.setAction(SyncFilesService.ACTION_CANCEL_SYNC);
        syncFilesCancelServiceInt.putExtras(syncFilesCancelBundle);
        context.startService(syncFilesCancelServiceInt);

        // The flag is cleared at once, without waiting for the service to stop, so a new sync can
        // be requested right away.
        cloudStorageTemplateHelperInterface.setIsSyncing(false);
    }
}
