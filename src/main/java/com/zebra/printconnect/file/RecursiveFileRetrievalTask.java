/*
 * Builds, in the background, the list of every file under the base folder saved in default
 * preferences under the key the storage interface supplies. Each outcome records a different error
 * code on that interface. When FileSetupHelper reports files as not accessible, the cached list is
 * returned instead. On the UI thread, onPostExecute stores the resulting list back on the
 * interface and passes it to RecursiveFileListFragment, together with the swipe layout.
 */
package com.zebra.printconnect.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

import com.zebra.printconnect.RecursiveFileListFragment;

import java.util.ArrayList;

/**
 * AsyncTask to retrieve all files underneath the specified parent folder
 *
 */
public class RecursiveFileRetrievalTask extends AsyncTask<Void, Void, ArrayList<FileInformationItem>> {
    private static final String TAG = "RCRSVE_FILE_RTRVL_TASK";

    private Context context;
    private StorageDataInterface storageDataInterface;
    private SwipeRefreshLayout swipeRefreshLayout;

    public RecursiveFileRetrievalTask(Context context, StorageDataInterface storageDataInterface, SwipeRefreshLayout swipeRefreshLayout) {
        super();
        this.context = context;
        this.storageDataInterface = storageDataInterface;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }


    @Override
    protected ArrayList<FileInformationItem> doInBackground(Void... arg0) {

        ArrayList<FileInformationItem> recursiveFileList = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A null default sends a missing preference to the "No path selected" branch along with an
        // empty one.
        String baseFolderStorageLocation = prefs.getString(storageDataInterface.getBaseFolderStorageLocationPrefName(), null);
        if (FileSetupHelper.areFilesAccessible(context)) {
            if ((baseFolderStorageLocation != null) && (baseFolderStorageLocation.length() > 0)) {
                try {
                    // For LocalStorageData this throws when the path is not a directory, which
                    // lands in the catch below and sets 1001.
                    ArrayList<Object> recursiveFiles = storageDataInterface.buildRecursiveFileList(context, baseFolderStorageLocation);
                    // An empty result sets 1003 and returns the empty list created above, not
                    // null.
                    if (recursiveFiles.size() > 0) {
                        //Valid list retrieved
                        storageDataInterface.setErrorCode(2001);
                        recursiveFileList = storageDataInterface.convertToFileInformationItemArray(context, recursiveFiles);
                    } else {
                        Log.e(TAG, "No files found");
                        storageDataInterface.setErrorCode(1003);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Retrieving file list failed");
                    storageDataInterface.setErrorCode(1001);
                }
            } else {
                Log.i(TAG, "No path selected");
                storageDataInterface.setErrorCode(1002);
            }
        } else {
            Log.i(TAG, "No internet connection");
            // This branch leaves the error code unchanged, so whatever an earlier run set stays in
            // place.
            recursiveFileList = FileSetupHelper.retrieveCachedFileList(context);
        }
        return recursiveFileList;
    }

    @Override
    protected void onPostExecute(ArrayList<FileInformationItem> recursiveFileList) {
        super.onPostExecute(recursiveFileList);
        // An empty list stored here makes LocalStorageTemplateHandler fetch the list again the
        // next time it misses a file.
        storageDataInterface.setRecursiveFileList(recursiveFileList);
        RecursiveFileListFragment.updateFileListView(context, recursiveFileList, swipeRefreshLayout);
    }
}
