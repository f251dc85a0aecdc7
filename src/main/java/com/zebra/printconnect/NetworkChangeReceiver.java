/*
 * Reacts to connectivity broadcasts only when the selected storage is cloud storage, and refreshes
 * the recursive file list when the connected state flips. Going offline shows the cached file
 * list, and coming online starts a retrieval task against the cloud storage interface.
 */
package com.zebra.printconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zebra.printconnect.cloud.CloudStorageDataInterface;
import com.zebra.printconnect.file.FileSetupHelper;
import com.zebra.printconnect.file.RecursiveFileRetrievalTask;
import com.zebra.printconnect.file.StorageDataInterface;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NETWORK_CHANGE_RECEIVER";
    /**
     * The last seen state is shared by all receiver instances: -1 is unknown, 0 offline and 1
     * online. Starting at -1 makes the first qualifying broadcast always count as a change.
     */
    private static int connectionStatus = -1;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        StorageDataInterface storageDataInterface = FileSetupHelper.getSelectedStorageTypeDataInterface(context);
        if (storageDataInterface instanceof CloudStorageDataInterface) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int oldStatus = connectionStatus;
                connectionStatus = NetworkHelper.isNetworkConnected(context) ? 1 : 0;
                // Repeated broadcasts with the same state do nothing, so a refresh runs only on a
                // real transition: 1 then 1 is ignored, while 1 then 0 loads the cache.
                if (oldStatus != connectionStatus) {
                    if (connectionStatus == 0) {
                        Log.i(TAG, "Refreshing recursive file list with cached files");
                        RecursiveFileListFragment.updateFileListView(context, FileSetupHelper.retrieveCachedFileList(context), null);
                    } else {
                        Log.i(TAG, "Refreshing recursive file list with cloud files");
                        RecursiveFileRetrievalTask task = new RecursiveFileRetrievalTask(context, storageDataInterface, null);
                        task.execute();
                    }
                }
            }
        }

    }
}
