/*
 * Implements the cloud storage template helper contract for Dropbox. It supplies a display name
 * from string resources, a fixed internal cache directory name, the shared Dropbox storage-data
 * singleton, and a download that streams a remote file into a stream the caller provides. After a
 * successful download it records the file's name, path and revision through
 * CloudAccountHelper.updateHashInDatabase. The syncing flag is static, so every instance of this
 * helper reads and writes the same value.
 */
package com.zebra.printconnect.cloud.dropbox;

import android.content.Context;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.zebra.printconnect.R;
import com.zebra.printconnect.cloud.CloudAccountHelper;
import com.zebra.printconnect.cloud.CloudStorageException;
import com.zebra.printconnect.cloud.CloudStorageTemplateHelperInterface;
import com.zebra.printconnect.file.StorageDataInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Dropbox Cloud Storage helper
 */
public class DropboxStorageTemplateHelper implements CloudStorageTemplateHelperInterface {
    private static final String TAG = "DBX_STRG_TMPLT_HELPER";

    /**
     * Static, so a flag set through one helper instance is seen by every other instance.
     */
    private static boolean isSyncing = false;   // Indicates whether or not a sync operation has begun

    @Override
    public boolean isSyncing() {
        return isSyncing;
    }

    @Override
    public void setIsSyncing(boolean isSyncing) {
        DropboxStorageTemplateHelper.isSyncing = isSyncing;
    }

    @Override
    public String getCloudStorageServiceName(Context context) {
        return context.getString(R.string.dropbox);
    }

    @Override
    public String getInternalStorageDirName() {
        return "dropbox";
    }

    @Override
    public StorageDataInterface getStorageDataInterface() {
        return DropboxStorageData.getInstance();
    }

    @Override
    public void downloadFile(Context context, String storageLocation, FileOutputStream fileOutputStream) throws CloudStorageException {
        try {
            // getFile writes the remote file's bytes into fileOutputStream and returns its
            // metadata; the two nulls ask for no particular revision and no progress listener.
            DropboxAPI.DropboxFileInfo dropboxFileInfo = DropboxHelper.getDbApi(context)
                    .getFile(storageLocation, null, fileOutputStream, null);
            String filename = dropboxFileInfo.getMetadata().fileName();
            String dropboxPath = dropboxFileInfo.getMetadata().path;
            // The Dropbox revision string is what gets stored as the file's hash.
            String dropboxHash = dropboxFileInfo.getMetadata().rev;
            CloudAccountHelper.updateHashInDatabase(context, this, filename, dropboxPath, dropboxHash);
        } catch (DropboxException e) {
            // Callers only have to handle CloudStorageException, whatever the Dropbox failure was.
            throw new CloudStorageException(e);
        } finally {
            // The stream is closed on success and on failure, so this method owns closing it and
            // the caller must not write to it afterwards.
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                // A failed close is only logged, so it never replaces a CloudStorageException
                // already being thrown.
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }
}
