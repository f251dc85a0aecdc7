package com.zebra.printconnect.cloud;

import android.content.Context;
import android.util.Log;

import com.zebra.printconnect.NetworkHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Downloads a cloud file into the app's internal storage directory and returns its contents
 */
public class DownloadFileCallable implements Callable {

    private static final String TAG = "DOWNLOAD_FILE_RUNNABLE";

    private Context context;
    private CloudStorageTemplateHelperInterface cloudStorageTemplateHelperInterface;
    private String storageLocationHash;
    private String storageLocation;
    private String hash;

    /**
     * @param context                             Context
     * @param cloudStorageTemplateHelperInterface CloudStorageTemplateHelperInterface
     * @param storageLocationHash                 hash of the storage location
     * @param storageLocation                     storage location
     * @param hash                                hash returned by cloud service provider for this file
     */
    public DownloadFileCallable(Context context,
                                CloudStorageTemplateHelperInterface cloudStorageTemplateHelperInterface,
                                String storageLocationHash,
                                String storageLocation,
                                String hash) {
        this.context = context;
        this.cloudStorageTemplateHelperInterface = cloudStorageTemplateHelperInterface;
        this.storageLocationHash = storageLocationHash;
        this.storageLocation = storageLocation;
        this.hash = hash;
    }

    @Override
    public Object call() throws Exception {
        byte[] templateByteArray = null;
        // When offline, nothing is opened or written and null is returned.
        boolean isNetworkConnected = NetworkHelper.isNetworkConnected(context);

        try {

            if (isNetworkConnected) {

                if (storageLocation != null && hash != null) {

                    // Downloads only when the stored hash for this location differs from the hash
                    // the provider reports.
                    if (!CloudAccountHelper.isHashCurrent(
                            context,
                            storageLocation,
                            hash,
                            cloudStorageTemplateHelperInterface.getInternalStorageDirName())) {

                        // Opening the output file empties it, so it is opened only for a download.
                        // If it cannot be opened, the FileNotFoundException below ends the call
                        // with null.
                        File cachedFile = CloudAccountHelper.getAppDirFile(
                                context,
                                storageLocationHash,
                                cloudStorageTemplateHelperInterface.getInternalStorageDirName());
                        FileOutputStream fileOutputStream = new FileOutputStream(cachedFile);

                        try {
                            cloudStorageTemplateHelperInterface.downloadFile(context,
                                    storageLocation,
                                    fileOutputStream);

                        } catch (CloudStorageException e) {
                            // The emptied or partial file is removed, so it is never read as the
                            // template, and the failure goes to the caller.
                            Log.e(TAG, "Download failed");
                            cachedFile.delete();
                            throw e;
                        } finally {
                            // The helper may have closed it already; closing again does nothing.
                            fileOutputStream.close();
                        }
                    }

                    /**
                     * Make sure we are returning the latest version of the file
                     */
                    templateByteArray = CloudAccountHelper.readFileFromAppDir(
                            context,
                            storageLocationHash,
                            cloudStorageTemplateHelperInterface.getInternalStorageDirName());

                } else {
                    Log.e(TAG, "File location and/or hash were null");
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found in internal storage");
        }

        // Null when offline, when the location or hash is null, or when the app-dir file cannot be
        // opened. A failed download throws its CloudStorageException.
        return templateByteArray;
    }
}
