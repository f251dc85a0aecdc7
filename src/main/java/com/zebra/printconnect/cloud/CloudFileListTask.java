package com.zebra.printconnect.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.zebra.printconnect.file.FileChooser;
import com.zebra.printconnect.file.FileInformationItem;
import com.zebra.printconnect.file.FileType;

import java.util.HashMap;

/**
 * Asynchronously load all files within the directory of a cloud storage account,
 * along with the file lists of its subdirectories.
 */

public class CloudFileListTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private CloudStorageDataInterface cloudStorageDataInterface;
    private FileChooser fileChooser;
    private boolean didPreload;

    /**
     * Initialize the AsyncTask needed to run build the cloud storage account file list
     * @param context
     * @param cloudStorageDataInterface Instance of the {@link CloudStorageDataInterface} implementing class that will be used to load the file list
     * @param fileChooser The {@link FileChooser} asking for this file list to be loaded
     * @param didPreload Whether the {@link FileChooser}'s associated preferences dictated that files should be preloaded
     */

    public CloudFileListTask(Context context, CloudStorageDataInterface cloudStorageDataInterface, FileChooser fileChooser, boolean didPreload) {
        super();
        this.context = context;
        this.cloudStorageDataInterface = cloudStorageDataInterface;
        this.fileChooser = fileChooser;
        this.didPreload = didPreload;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String location;
        if (cloudStorageDataInterface.getCurrentStorageLocation() != null) {
            location = cloudStorageDataInterface.getCurrentStorageLocation();
        } else {    // File chooser hasn't been initialized. Use the default storage location
            location = cloudStorageDataInterface.getDefaultStorageLocation(context);
        }

        // A fresh map is installed before listing, so entries from an earlier directory do not
        // survive.
        cloudStorageDataInterface.setPreloadedSubdirFileList(new HashMap<>());

        cloudStorageDataInterface.setCurrentDirFileList(cloudStorageDataInterface.buildCurrentDirFileList(context, cloudStorageDataInterface.getApiHelper(context), location));

        // Add all subdirectories to the preloaded file list hash map
        if (cloudStorageDataInterface.getCurrentDirFileList() != null) {
            for (FileInformationItem thisItem : cloudStorageDataInterface.getCurrentDirFileList()) {
                if (thisItem.getType() == FileType.DIRECTORY || thisItem.getType() == FileType.DIRECTORY_UP) {
                    // Every subdirectory and the parent entry get their own listing, keyed by
                    // storage location. This goes only one level deep and costs one extra listing
                    // per directory item.
                    cloudStorageDataInterface.getPreloadedSubdirFileList().put(thisItem.getStorageLocation(), cloudStorageDataInterface.buildCurrentDirFileList(context, cloudStorageDataInterface.getApiHelper(context), thisItem.getStorageLocation()));
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // If files weren't preloaded, update the file list directly after loading it
        if (!didPreload) {
            fileChooser.updateListOnPostExecute(cloudStorageDataInterface.getCurrentDirFileList());
        }
    }
}
