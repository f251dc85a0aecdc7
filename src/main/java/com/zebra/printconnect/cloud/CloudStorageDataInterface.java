package com.zebra.printconnect.cloud;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zebra.printconnect.file.FileInformationItem;
import com.zebra.printconnect.file.StorageDataInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common interface that cloud storage services (e.g. Dropbox, Box, etc.) implement to share
 * functionality related to accessing cloud storage directories and files
 */

public interface CloudStorageDataInterface extends StorageDataInterface {
    /**
     * Get the current directory that the cloud storage account is in. For example "Dropbox/zebra_environmental"
     * @return
     */

    String getCurrentStorageLocation();

    /**
     * Obtain the API with the current connection for either Dropbox or Box. Each class
     * will need to cast the object return to the appropriate API object.
     * @param context
     * @return
     */

    Object getApiHelper(Context context);

    /**
     * Create a {@link List<FileInformationItem>} to go along with {@link CloudStorageDataInterface#setCurrentDirFileList(List)}
     * @param context
     * @param apiHelper
     * @param location
     * @return
     */

    List<FileInformationItem> buildCurrentDirFileList(Context context, @NonNull Object apiHelper, String location);

    /**
     * Get the {@link List<FileInformationItem>} for the current cloud storage account directory
     * @return
     */

    List<FileInformationItem> getCurrentDirFileList();

    /**
     * Set the {@link List<FileInformationItem>} for the current cloud storage account directory
     * @param currentDirFileList
     */

    void setCurrentDirFileList(List<FileInformationItem> currentDirFileList);

    /**
     * Get the {@link List<FileInformationItem>} of all subdirectories from the current directory in the user's cloud storage account
     * @return
     */

    Map<String, List<FileInformationItem>> getPreloadedSubdirFileList();

    /**
     * Set the {@link List<FileInformationItem>} of all subdirectories from the current directory in the user's cloud storage account in preloadedSubdirFileList
     * @param preloadedSubdirFileList
     */

    void setPreloadedSubdirFileList(HashMap<String, List<FileInformationItem>> preloadedSubdirFileList);

}
