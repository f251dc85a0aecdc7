/*
 * Contract a cloud provider implements: streaming a file into an output stream, tracking whether a
 * sync is running, naming its cache directory and service, and exposing its file list store.
 */
package com.zebra.printconnect.cloud;

import android.content.Context;

import com.zebra.printconnect.file.StorageDataInterface;

import java.io.FileOutputStream;

public interface CloudStorageTemplateHelperInterface {

    void downloadFile(Context context, String fileLocation, FileOutputStream fileOutputStream) throws CloudStorageException;

    boolean isSyncing();

    void setIsSyncing(boolean isSyncing);

    String getInternalStorageDirName();

    StorageDataInterface getStorageDataInterface();

    String getCloudStorageServiceName(Context context);
}
